/*
 * Builds a localized menu from string-resource ids, optionally with icons, and forwards clicks to
 * listener. labelIds must be set before startMenu, and iconIds, when set, needs at least as many
 * entries as labelIds.
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbMenu;
import arb.mhm.arbstandard.R;

public final class ActionMenu extends ArbMenu
{	
	public CallbackDispatcher listener;
	public int[] iconIds;
	public int[] labelIds;

	public ActionMenu()
	{
	}
	
	@Override
	public final void startMenu()
    {
    	menu = AppContext.getLang(R.string.arb_menu);
    	
    	int index = 0;
    	while(index < labelIds.length)
    	{
    		// Without icons, addRow gets the row's position as its first argument; with icons, it
    		// gets the icon id at that position.
    		if(iconIds == null)
    			addRow(index, AppContext.getLang(labelIds[index]));
    		else
    			addRow(iconIds[index], AppContext.getLang(labelIds[index]));
    		index++;
    	}
    }

	@Override
	public final void setSizeTextView(TextView view)
	{
		AppContext.applyTextSize(AppContext.mainActivity, view);
	}

	@Override
	public final void clickMenu(int message)
	{
		if(listener != null)
			listener.handleMenuClick(message);
	}
}
