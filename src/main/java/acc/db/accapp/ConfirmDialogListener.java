/*
 * Forwards a dialog button click to DbHelper.handleConfirm with the owner, key and index fixed at
 * construction; which button was pressed is not used.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final BaseActivity2 owner;
    public final String key;
    public final int index;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DbHelper.handleConfirm(owner, key, index);
    }

    public ConfirmDialogListener(BaseActivity2 owner, String key, int index) {
        this.owner = owner;
        this.key = key;
        this.index = index;
    }
}
