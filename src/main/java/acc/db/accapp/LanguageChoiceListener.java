/*
 * Handles a language choice from a dialog. It stores isPrintReceiptOn as the inverse of
 * isUseLatinName, and sets isSearchRunning to whether defaultIndex is 1. Both values are saved
 * under "isUseLatinName" and "isUseRightLang", then the settings activity exits. The button
 * pressed is ignored.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

public final class LanguageChoiceListener implements DialogInterface.OnClickListener {
    public final AccountSelection settingsActivity;
    public final boolean isUseLatinName;

    public LanguageChoiceListener(AccountSelection settingsActivity, boolean isUseLatinName) {
        this.settingsActivity = settingsActivity;
        this.isUseLatinName = isUseLatinName;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            SettingsStore.isPrintReceiptOn = !this.isUseLatinName;
            // Only defaultIndex 1 turns isSearchRunning on. Any other value turns it off.
            if (SettingsStore.defaultIndex == 1) {
                SettingsStore.isSearchRunning = true;
            } else {
                SettingsStore.isSearchRunning = false;
            }
            SettingsStore.saveBooleanOption("isUseLatinName", SettingsStore.isPrintReceiptOn);
            SettingsStore.saveBooleanOption("isUseRightLang",
                    SettingsStore.isSearchRunning);
            this.settingsActivity.exitWithSettingsChange();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1065", ex);
        }
    }
}
