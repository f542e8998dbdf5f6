/*
 * Popup menu for a MigrateBilling screen with two file actions. Row 8 is always shown, and row 10
 * only when Latin is enabled. Either row sets reportFlag, runs ensureWritable and then opens a
 * file chooser, with the request code depending on mode. startFor must be called first, because
 * clickMenu and setSizeTextView both read finance.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class MigrateBillingMenu extends PopupMenuBase {
    public MigrateBilling finance;
    public final int mode;

    public MigrateBillingMenu(int mode) {
        this.mode = mode;
    }

    public final void startFor(MigrateBilling finance, View v) {
        // finance is set before execute, since building and sizing the menu rows read it.
        this.finance = finance;
        super.execute(finance, v);
    }

    @Override
    public final void startMenu() {
        menu = AppContext.getLang("menu");
        addRow(8, AppContext.getLang(R.string.offline_mode_add));
        if (PopupMenuBase.isLatinEnabled())
            addRow(10, AppContext.getLang(R.string.online_mode_add));
    }

    @Override
    public final void clickMenu(int id) {
        try {
            if (id == 8) {
                // Row 8 copies the offline setting and row 10 inverts it. With isOfflineMode true,
                // row 8 gives reportFlag true and row 10 gives false.
                finance.reportFlag = SettingsStore.isOfflineMode;
                AccountUtils.ensureWritable(finance, finance.getLang(R.string.open_failed), true);
            } else if (id == 10) {
                finance.reportFlag = !SettingsStore.isOfflineMode;
                AccountUtils.ensureWritable(finance, finance.getLang(R.string.open_failed), true);
            } else {
                // Any other id does nothing and picks no file.
                return;
            }
            // Mode 0 picks the report file for request 15, every other mode for 17 (MigrateBilling.onActivityResult).
            AppContext.openFileChooser(finance, "file/*", mode == 0 ? 15 : 17, false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1097", ex);
        }

    }

    @Override
    public final void setSizeTextView(TextView view) {
        AppContext.applyTextSize(finance, view);
    }
}
