package acc.db.accapp;

import android.view.View;

/**
 * A check box or radio button of a form was clicked: every action marks the form as changed, so
 * leaving it asks for confirmation (as the text watchers of BaseActivity.applyToLayout do).
 */
public final class ReloadClickListener implements View.OnClickListener
{
	public final int action;
	public final BaseActivity owner;


	public ReloadClickListener(BaseActivity owner, int action)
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
				owner.setConfirmExit(true);
			}
			break;
			default:
				owner.setConfirmExit(true);
		}
	}
}
