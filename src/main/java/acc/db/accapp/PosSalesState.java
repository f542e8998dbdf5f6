/*
 * Holds a POS sales screen's dialog, view, flags, count, amount and item; every field starts at
 * its Java default.
 */
package acc.db.accapp;

import android.view.View;

public final class PosSalesState {

    public AlignedDialog dialog;
    public View view;

    public boolean hasChanges;
    public boolean isLocked;
    public boolean isEnabled;
    public boolean isReadOnly;

    public int count;
    public double amount;

    public PosSalesBase item;
}
