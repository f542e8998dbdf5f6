/*
 * Builds and handles the options menu of a bill screen: openFor stores the Bills screen and opens
 * the menu, startMenu adds rows under numeric IDs chosen by flags, settings and permissions, and
 * clickMenu maps the chosen ID back to an action on that screen. The three public flags are read
 * only while the rows are built, so they take effect when set before the menu is shown.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class BillsMenu extends ArbMenu {
    /**
     * Set by openFor and read by every override; it stays null until openFor runs.
     */
    public Bills bills;
    public boolean hidePost;
    public boolean showEntry;
    public boolean showCostPrices;

    public BillsMenu() {
    }

    public final void openFor(Bills content, View anchor) {
        bills = content;
        super.execute(content, anchor);
    }

    @Override
    public final void setSizeTextView(TextView view) {
        AppContext.applyTextSize(bills, view);
    }

    @Override
    public final void startMenu() {
        menu = AppContext.getLang("menu");
        addRow(4, AppContext.getLang(R.string.properties));
        if (!hidePost) {
            addRow(1, AppContext.getLang(R.string.post_document));
        }

        if (showEntry) {
            addRow(5, AppContext.getLang(R.string.generate_entry));
        }

        if (AccountUtils.hasViewId("show_cost_prices_materials")) {
            if (showCostPrices) {
                addRow(3, AppContext.getLang(R.string.show_cost_prices_cur));
            }
        }

        // The status row needs admin visibility, the record_usage_status permission and a current
        // GUID other than the all-zero value.
        if (SettingsStore.isAdminVisible() && AccountUtils.hasViewId("record_usage_status") && !bills.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            addRow(6, AppContext.getLang(R.string.status_charts_instant));
        }

        addRow(7, AppContext.getLang(R.string.actions));
        if (SettingsStore.isShowHints) {
            addRow(10, AppContext.getLang(R.string.help));
        }

        addRow(2, AppContext.getLang(R.string.close));
    }

    @Override
    public final void clickMenu(int menuId) {
        try {
            if (menuId == 3) {
                // Cost prices are built only when at least one row is priced, and the wait dialog
                // is shown before the background runner starts.
                if (bills.itemAdapter.countPricedRows() == 0) {
                    bills.showMes(R.string.no_items);
                } else {
                    bills.showDialogMessage(null, R.string.building_page, false);
                    (new AsyncTaskRunner(bills, 2)).start();
                }
            } else if (menuId == 2) {
                bills.finish();
            } else if (menuId == 1) {
                bills.postBill(null);
            } else if (menuId == 5) {
                bills.generateEntry(null);
            } else if (menuId == 4) {
                bills.showProperties();
            } else if (menuId == 6) {
                AppContext.mainActivity.openStatusRecordReport(bills.currentGuid);
            } else if (menuId == 7) {
                // Actions require at least one item row; otherwise a dialog reports that there are
                // no items.
                if (bills.itemAdapter.rowCount == 0) {
                    bills.showMesDialog(R.string.no_items);
                } else {
                    bills.itemAdapter.bindRowClick(bills);
                    bills.hideKeyboard();
                }
            } else if (menuId == 10) {
                bills.clickHelpForm();
            }
        } catch (Exception e) {
            // A failure in any action is logged under one code and not rethrown.
            ArbGlobal.addError("Acc1083", e);
        }
    }
}
