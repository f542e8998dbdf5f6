/*
 * Serves two unrelated callbacks, and the two untyped fields must match the one that fires. For
 * onStateChanged, ownerRef is cast to AppMenuBase and target to UpdateChecker. For onResult,
 * target is cast to Bonds and ownerRef to SearchDialog. onResult opens BondsPos with the picked
 * GUID and the pattern GUID read from PosBonds, then dismisses the search dialog.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import arb.mhm.arbstandard.ArbGlobal;
import acc.db.tasks.BackgroundTaskRunner;

public final class ActionHandler implements ResultCallback3, OnStateChangeListener
{
    public Object target;
	public Object ownerRef;
    public ActionHandler(Object target, Object ownerRef)
	{
		this.target = target;
		this.ownerRef = ownerRef;
	}

    public ActionHandler()
	{
	}

	@Override
	public final void onStateChanged(boolean connected, int signalStrength)
	{
		if (connected && signalStrength == 100)
		{
			final AppMenuBase menuRef = (AppMenuBase) this.ownerRef;
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					boolean bl = menuRef.getPackageManager().canRequestPackageInstalls();
					// The settings screen is only started here; the method does not wait for the
					// user's choice and goes on to the update task.
					if (!bl)
					{
						Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
						Uri uri = Uri.parse("package:" + menuRef.getPackageName());
						intent.setData(uri);
						menuRef.startActivity(intent);
					}

				}
                UpdateChecker updateChecker = (UpdateChecker) target;
				// A null URL or info throws here and lands in the catch.
				if (updateChecker.downloadUrl.equals("") || ((String) updateChecker.info).equals(""))
				{
					return;
				}
				updateChecker.owner = ProgressDialog.show(menuRef, "", AppContext.getLang(R.string.loading_please_wait), true);
				new BackgroundTaskRunner(updateChecker, menuRef, 24).start();

			}
			catch (Exception e)
			{
				ArbGlobal.addError("Acc1154", e);
			}
		}

	}

	@Override
	public final void onResult(ListItem item)
	{
		final Bonds activityRef = (Bonds) target;
		try
		{
			String selectedGuid = item.guid;
			Intent intent = new Intent(activityRef, BondsPos.class);
			intent.putExtra("GUID", selectedGuid);
			String patternGuid = AppContext.getDb().getValueGuid("PosBonds", "BondsPatternsGUID", "GUID = '" + selectedGuid + "'");
			intent.putExtra("PatternsGUID", patternGuid);
			activityRef.startActivity(intent);
			((SearchDialog)ownerRef).dismissDialog();
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc149", e);
		}
	}
}
