package jpos;

import android.content.Context;

/** Stand-in for the Bixolon JavaPOS holder of the Android context the controls were made with. */
public final class JavaPOSContext {

    private static final JavaPOSContext instance = new JavaPOSContext();
    private Context context;

    public static JavaPOSContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
