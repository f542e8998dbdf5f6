/*
 * Long-click handler whose behaviour is fixed by mode: 1 shows the processor message, 0 and 2 do
 * nothing, and any other value opens CardCustomers; every case returns true, consuming the long
 * click.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class LongClickHandler implements View.OnLongClickListener
{
	public final int mode;

	public LongClickHandler(int index)
	{
		mode = index;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		switch(mode)
		{
			case 0:
				return true;
			case 1:
				AppContext.mainActivity.showProcessorMes();
				return true;
			case 2:
				return true;
			default:
				try
				{
					AppContext.mainActivity.showActivityReconnect(CardCustomers.class);
				}
				catch(Exception ex)
				{
					ArbGlobal.addError("DB388", ex);
				}
				return true;
		}
	}
}
