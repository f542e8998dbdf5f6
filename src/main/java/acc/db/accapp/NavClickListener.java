/*
 * Dispatches navigation clicks by the action code given at construction, acting through the shared
 * main activity or a new MainMenu. Codes lead to showing new items, a refresh, opening the active
 * screen, a backup, the settings folder screen, or resetting processor counters. Failures in the
 * guarded branches are logged rather than thrown to the click handler.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class NavClickListener implements View.OnClickListener {
    public final int action;

    public NavClickListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                AppContext.mainActivity.showNewWhat(false);
                break;
            case 1:
                // the main menu's refresh (MainMenu code 1)
                new MainMenu().clickMenu(1);
                break;
            case 2:
                try {
                    AppContext.mainActivity.openActive1();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB171", ex);
                }
                break;
            case 3:
                try {
                    // the main menu's backup (MainMenu code 8)
                    new MainMenu().clickMenu(8);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB200", ex);
                }
                break;
            case 4:
                try {
                    Intent intent = new Intent(AppContext.mainActivity, SettingFolder.class);
                    AppContext.mainActivity.startActivity(intent);
                } catch (Exception ex) {
                    ArbGlobal.addError("DB171", ex);
                }
                break;
            case 5:
                // Counters are reset here only while the trial has not expired; the default branch
                // below resets them with no such check.
                if (!LicenseHelper.isTrialExpired()) {
                    ArbDbProcessorActivity.resetCounters();
                }
                break;
            case 6:
                // no action for this entry
                break;
            default:
                // Any code above 6 ends up here.
                ArbDbProcessorActivity.resetCounters();
                break;
        }
    }
}
