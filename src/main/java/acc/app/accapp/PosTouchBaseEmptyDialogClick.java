/*
 * Dialog click listener whose onClick does nothing, so a button that uses it gets only the
 * dialog's own default behaviour.
 */
package acc.app.accapp;

import android.content.DialogInterface;

public final class PosTouchBaseEmptyDialogClick implements DialogInterface.OnClickListener {

    //===========================================================================
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }


}
