/*
 * Worker thread that counts Fav rows for the button's first value and the current user GUID. It
 * posts whether any row exists to the UI thread through ActionRunnable, with code 1 and itself as
 * source.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class FavoriteCheckThread extends Thread
{
	public final ButtonPartBase owner;
	public final int buttonIndex;

    public FavoriteCheckThread(ButtonPartBase activity, int index)
	{
		this.owner = activity;
		this.buttonIndex = index;
	}

	@Override
	public final void run()
	{
		final ButtonPartBase screen = owner;
		try
		{
			boolean isFavorite = AppContext.getDb().getCount("Fav", "ButGUID = " + "'" + screen.buttons[buttonIndex].first + "'" + " and UserGUID = " + "'" + AppContext.userGuid + "'") > 0;
			screen.runOnUiThread(new ActionRunnable(isFavorite, 1, this));
		}
		catch (Exception e)
		{
			ArbGlobal.addError("DB385", e);
		}
	}
}
