/*
 * Popup menu for an EntryBonds screen: showMenu stores the host before executing the menu, and
 * both startMenu and clickMenu read that host, so showMenu must come first. Row IDs link the added
 * rows to the actions in clickMenu.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class EntryBondsMenu extends ArbMenu {
    public EntryBonds host;
    public boolean hidePost;

    @Override
    public final void setSizeTextView(TextView txtView) {
        AppContext.applyTextSize(host, txtView);
    }

    @Override
    public final void clickMenu(int ID){
        // IDs not listed here do nothing; errors from the chosen action are logged under Acc1092.
        try {
            if (ID == 2)
                host.finish();
            else if (ID == 1)
                host.postBond(null);
            else if (ID == 4)
                host.finishNewRecord();
            else if (ID == 8)
                AppContext.mainActivity.openStatusRecordReport(host.currentGuid);
            else if (ID == 10)
                host.clickHelpForm();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1092", ex);
        }
    }

    @Override
    public final void startMenu() {
        menu = AppContext.getLang("menu");

        addRow(4, AppContext.getLang(R.string.new_rec));

        if (!hidePost)
            addRow(1, AppContext.getLang(R.string.report2));

        // The usage status row needs three conditions: the admin option, view permission and a
        // current record GUID other than the all-zero GUID.
        if (SettingsStore.isAdminVisible() &&
                AccountUtils.hasViewId("record_usage_status") &&
                !host.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
            addRow(8, AppContext.getLang(R.string.record_usage_status));

        if (SettingsStore.isShowHints)
            addRow(10, AppContext.getLang(R.string.action_help_form));

        addRow(2, AppContext.getLang(R.string.exit));
    }

    public final void showMenu(EntryBonds host, View anchorView) {
        this.host = host;
        super.execute(host, anchorView);
    }
}
