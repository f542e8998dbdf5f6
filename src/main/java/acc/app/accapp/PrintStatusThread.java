/*
 * Runs on a background thread to read the IsPrint, IsClose and IsEdit flags from the Hosts row for
 * the current host, storing IsEdit in BaseSettingActivity.editEnabled. The two print flags go to
 * the menu's UI thread in a PrintStatusUpdater. If no row matches, both stay false.
 * closeDialogWait runs at the end in every case.
 */
package acc.app.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import core.AppContext;

public final class PrintStatusThread extends Thread
{
	public final PosMenu menu;
	public PrintStatusThread(PosMenu menu)
	{
		this.menu = menu;
	}
	@Override
	public final void run()
	{
		boolean isPrint = false, isClose = false; 
		try
		{
			String query = "select IsPrint, IsClose, IsEdit from Hosts where GUID = '" 
			+ AppContext.hostGuid + "'";
			ArbDbCursor cursor = null;
			try
			{
				cursor = AppContext.getDatabase().rawQuery(query);
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
				{
					isPrint = cursor.getBool("IsPrint");
					isClose = cursor.getBool("IsClose");
					BaseSettingActivity.editEnabled = cursor.getBool("IsEdit");
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
			menu.runOnUiThread(new PrintStatusUpdater(this, isPrint, isClose));
		} 
		catch (Exception e) 
		{
			ArbGlobal.addError("Acc669", e);
		}
		finally
		{
			menu.closeDialogWait(null);
		}
	}
}
