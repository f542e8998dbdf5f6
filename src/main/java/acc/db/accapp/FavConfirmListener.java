package acc.db.accapp;

import android.content.DialogInterface;

/**
 * The positive button of the favourite question (ButtonPartBase.confirmFavorite): adds the button
 * to the user's favourites, or removes it, off the UI thread.
 */
public final class FavConfirmListener implements DialogInterface.OnClickListener {

    public final ButtonPartBase activity;
    public final boolean isAdd;
    public final int index;

    public FavConfirmListener(ButtonPartBase activity, boolean isAdd, int index) {
        this.activity = activity;
        this.isAdd = isAdd;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ButtonPartBase.startFavoriteUpdate(activity, isAdd, index);
    }
}
