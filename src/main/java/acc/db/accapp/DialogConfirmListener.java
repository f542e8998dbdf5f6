package acc.db.accapp;

import android.content.DialogInterface;

/**
 * Dialog button listener that passes its stored owner, confirmed flag and requestCode to
 * ButtonPartBase.onDialogConfirmed, whichever button was pressed.
 */
public final class DialogConfirmListener implements android.content.DialogInterface.OnClickListener
{
    public final ButtonPartBase owner;
    public final boolean confirmed;
    public final int requestCode;

    public DialogConfirmListener(ButtonPartBase owner, boolean confirmed, int requestCode)
    {
        this.owner = owner;
        this.confirmed = confirmed;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ButtonPartBase.onDialogConfirmed(owner, confirmed, requestCode);
    }
}
