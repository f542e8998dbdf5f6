package acc.db.accapp;

import android.content.DialogInterface;

/**
 * The positive button of the favourite question (ButtonPartBase.confirmFavorite): passes its
 * stored owner, add flag and button index to ButtonPartBase.startFavoriteUpdate, which adds the
 * button to the user's favourites, or removes it, off the UI thread.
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
        ButtonPartBase.startFavoriteUpdate(owner, confirmed, requestCode);
    }
}
