/*
 * Runnable that updates a SyncDialogScreen, reached through host.target, with ReportOptions values
 * chosen by mode. Mode 0 fills the id label, status text and start button from data.index and the
 * stored licence settings, logging failures as DB054. Any other mode stores data.text as the
 * registration key, saves settings, shows the registered message and restarts the app, logging
 * failures as DB053.
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class LoadTask implements Runnable
{
    public final int mode;
    public final BackgroundTask2 host;
    public final ReportOptions data;

    public LoadTask(BackgroundTask2 owner, ReportOptions info, final int mode)
    {
        this.mode = mode;
        host = owner;
        data = info;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
            {
                try
                {
                    SyncDialogScreen target = (SyncDialogScreen)host.target;
                    final TextView label = target.idEdit;
                    final ReportOptions data = this.data;
                    if (label != null)
                    {
                        // A zero index with enabledE shows the pif message; a zero index without
                        // it allows the long click (manual registration) and shows pro.
                        if (data.enabledE && data.index == 0)
                        {
                            target.statusText.setText(target.activity.getLang(R.string.pif));
                        } else
                        {
                            if (data.index != 0)
                            {
                                label.setText(Integer.toString(data.index));
                                // The licensed user is shown only when displayLicensed is neither
                                // empty nor the literal text null.
                                if ((!SettingsStore.displayLicensed.equals("")) && !SettingsStore.displayLicensed.equals("null"))
                                {
                                    ((SyncDialogScreen)host.target).statusText.setText(AppContext.getLang(R.string.the_user) + "\n" +
                                            SettingsStore.displayLicensed);
                                }
                                ArbGlobal.addMes("OLD :" + SettingsStore.activityID);
                                // A stored activity ID that is nonzero and differs from the index
                                // replaces the status with it. For example, index 5 with a stored
                                // ID of 3 shows OLD :3; a stored ID of 0 never triggers this.
                                if (data.index != SettingsStore.activityID && SettingsStore.activityID != 0)
                                {
                                    ((SyncDialogScreen)host.target).statusText.setText("OLD :" + SettingsStore.activityID);
                                }
                            } else
                            {
                                target.canLongClick = true;
                                target.statusText.setText(target.activity.getLang(R.string.pro));
                            }
                        }
                    }
                    final TextView startButton = ((SyncDialogScreen)host.target).startButton;
                    // The start button is relabelled clean whenever the index is nonzero, even
                    // when the id label is null.
                    if (startButton != null && data.index != 0)
                    {
                        startButton.setText(AppContext.getLang(R.string.clean));
                    }
                } catch (Exception innerE)
                {
                    ArbGlobal.addError("DB054", innerE);
                }
                break;
            }
            default:
            {
                SyncDialogScreen target = (SyncDialogScreen)host.target;
                final String key = data.text;
                try
                {
                    // The key is saved to settings before restartApp is called.
                    SettingsStore.keyRegister = key;
                    SettingsStore.saveSettings();
                    AppContext.showMessage(R.string.registed_to);
                    target.activity.restartApp();
                } catch (Exception error)
                {
                    ArbGlobal.addError("DB053", error);
                }
                break;
            }
        }
    }
}
