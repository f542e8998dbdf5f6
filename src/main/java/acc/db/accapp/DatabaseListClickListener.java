/*
 * Forwards a click on a database list button to its DatabaseListDialog, chosen by mode; any
 * exception is logged under its code rather than thrown.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Buttons of the database list: 0 adds a database (or reads a pasted shared connection), 1 hides
 * the selected one, 2 opens the selected one, 3 closes the list and the program.
 */
public final class DatabaseListClickListener implements View.OnClickListener {

    public final DatabaseListDialog owner;
    public final int mode;

    public DatabaseListClickListener(DatabaseListDialog owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (mode) {
                case 0:
                    // Text in the paste field means a shared connection, so the password is asked
                    // for first; with no field or a blank one, an empty field dialog opens.
                    if (owner.serverEdit != null && !owner.serverEdit.getText().toString().trim().equals(""))
                        owner.askPassword();
                    else
                        owner.showFields(null);
                    break;
                case 1:
                    // -1 means no row is selected, and the click does nothing.
                    if (owner.adapter.selectedPosition != -1)
                        owner.adapter.confirmDelete(owner.adapter.selectedPosition);
                    break;
                case 2:
                    if (owner.adapter.selectedPosition != -1)
                        owner.select(owner.adapter.selectedPosition);
                    break;
                // Mode 3 and any other value close the list and quit.
                default:
                    owner.dialog.dismiss();
                    AppContext.mainActivity.quit();
                    break;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB169", ex);
        }
    }
}
