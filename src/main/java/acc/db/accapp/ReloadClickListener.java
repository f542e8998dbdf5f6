package acc.db.accapp;

import android.view.View;

/**
 * Every action reloads the list the same way.
 */
public final class ReloadClickListener implements View.OnClickListener
{
	public final int action;
	public final DataListActivity owner;


	public ReloadClickListener(DataListActivity owner, int action)
	{
		this.action = action;
		this.owner = owner;
	}


	@Override
	public final void onClick(View view)
	{
		switch (action)
		{
			case 0:
			{
				owner.reload(true);
			}
			break;
			default:
				owner.reload(true);
		}
	}
}
