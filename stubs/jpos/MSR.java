package jpos;

import jpos.events.DataListener;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the JavaPOS magnetic stripe reader control (a device, not rebuilt here). */
public class MSR extends BaseJposControl {

    public final List<DataListener> dataListeners = new ArrayList<>();

    public void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }
}
