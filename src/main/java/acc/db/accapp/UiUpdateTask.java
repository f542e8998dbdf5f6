/*
 * Runnable that applies a numeric value to a view, with mode choosing how target is cast and which
 * view changes. Modes 0 and 1 and any value above 2 show "label: formatted value" centred on a
 * TextView; mode 2 attaches a table adapter and sets a title. It changes views, so it must run on
 * the thread that owns them.
 */
package acc.db.accapp;

import android.view.Gravity;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class UiUpdateTask implements Runnable
{
	public final int mode;
	public final Object target;
	
	public final double value;

	public UiUpdateTask(Object context, double value, int kind)
	{
		mode = kind;
		target = context;
		this.value = value;
	}

	@Override
	public final void run()
	{
		switch(mode)
		{
			case 0:
				// Mode 0 takes its label from the BillActivity string resource and writes to the
				// fourth field; mode 1 uses the dialog field itself as the label text.
				SyncThread syncThread = (SyncThread) target;
				try
				{
					((TextView) syncThread.fourth).setText(((BillActivity) syncThread.first).getLang(R.string.balance) + ": "
							+ AccountUtils.formatAmountDigits(value, true));
					((TextView) syncThread.fourth).setVisibility(TextView.VISIBLE);
					((TextView) syncThread.fourth).setGravity(Gravity.CENTER);
				}
				catch(Exception ex)
				{
					ArbGlobal.addError("Acc856", ex);
				}
				return;
			case 1:
				PosGuidCheckThread guidThread = (PosGuidCheckThread) target;
				try
				{
					((TextView) guidThread.extra).setText((String) guidThread.dialog + ": "
							+ AccountUtils.formatAmountDigits(value, true));
					((TextView) guidThread.extra).setVisibility(TextView.VISIBLE);
					((TextView) guidThread.extra).setGravity(Gravity.CENTER);
				}
				catch(Exception ex)
				{
					ArbGlobal.addError("Acc856", ex);
				}
				return;
			case 2:
				MapTable mapTable = (MapTable) target;
				try
				{
					mapTable.tableList.setAdapter(mapTable.tableAdapter);
					// In billing modes 2 and 3 only the adapter is set. Otherwise a value of 0
					// shows the finished text, and any other value shows the amount formatted with
					// false as the second argument instead of true.
					if(AccountUtils.billingMode != 2
							&& AccountUtils.billingMode != 3)
					{
						if(value == 0)
							mapTable.titleView.setText(AppContext.getLang(R.string.finished_text));
						else
							mapTable.titleView.setText(AccountUtils.formatAmountDigits(value, false));
					}
				}
				catch(Exception ex)
				{
					ArbGlobal.addError("Acc464", ex);
				}
				return;
			default:
				BackgroundTask4 bgTask = (BackgroundTask4) target;
				try
				{
					((PosSalesBase) bgTask.owner).balanceView.setText(((PosSalesBase) bgTask.owner).getLang(R.string.balance) + ": "
									+ AccountUtils.formatAmountDigits(value, true));
					((PosSalesBase) bgTask.owner).balanceView.setVisibility(TextView.VISIBLE);
					((PosSalesBase) bgTask.owner).balanceView.setGravity(Gravity.CENTER);
				}
				catch(Exception ex)
				{
					ArbGlobal.addError("Acc856", ex);
				}
		}
	}
}
