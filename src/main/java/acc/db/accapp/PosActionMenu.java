/*
 * Pop-up action menu for a POS sales screen. startMenu adds rows by id according to the billing
 * mode, view permissions and the show flags, and clickMenu maps the chosen id back to an action on
 * the host screen. showMenu must run first, since both methods and the text sizing use host. Row
 * ids do not follow display order: rows are added as 6, 4, 2, 3, 5, 7, 8, 9, 10 and finally 1,
 * Exit, which is always present.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class PosActionMenu extends ArbMenu
{
    public PosActionMenu()
    {

    }

    public PosSalesBase host;
    public void showMenu(PosSalesBase host , View anchor)
    {
        this.host = host;
        execute(host , anchor);
    }

    /**
     * Callers can clear these flags before showMenu to hide the matching rows; rows 7 to 10 and
     * Exit have no such flag.
     */
    public boolean showPrimaryRow =true;
    public boolean showSearchRow =true;
    public boolean showSettingsRow =true;
    public boolean showCostRow =true;
    public boolean showStatusRow =true;

    @Override
    public void setSizeTextView(TextView view)
    {
        AppContext.applyTextSize(host , view);
    }

    @Override
    public void startMenu()
    {
        menu = AppContext.getLang("menu");
        if(showSearchRow)
            {
                int type;
                // && binds tighter than ||, so the row shows for modes 1, 11 and 2 outright, and
                // for mode 7 only if search_window is an allowed view.
                if (((type = AccountUtils.billingMode) == 1) ||
                        (type == 11) ||
                        (AccountUtils.billingMode == 7) && (AccountUtils.hasViewId("search_window")) ||
                        (AccountUtils.billingMode == 2))
                    addRow(6 , AppContext.getLang(R.string.select_from_warehouse));
            }
        if(showCostRow)
            {
                int mode;
                // Needs both a mode of 1, 12 or 10 and the show_cost_prices_materials view; for
                // example, mode 12 without that view gets no row.
                if ((((mode = AccountUtils.billingMode) == 1) ||
                        (mode == 12) ||
                        (mode == 10)) &&
                                (AccountUtils.hasViewId("show_cost_prices_materials")))
                    addRow(4 , AppContext.getLang(R.string.show_cost_prices_materials));
            }

        if(showPrimaryRow)
        addRow(2 , AppContext.getLang(R.string.main_order));

        if(showStatusRow)
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11)
            addRow(3 , AppContext.getLang(R.string.showNotes));

        if(showSettingsRow)
            if ((AccountUtils.hasViewId("setting")))
                if ((AccountUtils.billingMode == 1) ||
                        (AccountUtils.billingMode == 11) ||
                        (AccountUtils.billingMode == 14))
                    addRow(5 , AppContext.getLang(R.string.settings));
        if (AccountUtils.allBranches)
            // إذا كان سيرفر ميكروسوفت فلا يظهر ذلك
            if (AppContext.connection.type != ArbSQLClass.TypeSQL.MSSQL)
                if ((AccountUtils.billingMode == 1) ||
                        (AccountUtils.billingMode == 11))
                    addRow(7 , AppContext.getLang(R.string.UpdateCopy));
        // Reads host.currentGuid, so host must be set. The row needs admin visibility, the view
        // permission, and a current GUID other than the all-zero literal.
        if (SettingsStore.isAdminVisible())
            if ((AccountUtils.hasViewId("record_usage_status")))
                if (!host.currentGuid.equals
                                ("00000000-0000-0000-0000-000000000000"))
                    addRow(8 , AppContext.getLang(R.string.record_usage_status));

        int billingMode = AccountUtils.billingMode;
        if (billingMode == 1 || billingMode == 11 ||
                billingMode == 7 || (billingMode == 3))
            addRow(9 , AppContext.getLang(R.string.show_details));

        if(SettingsStore.isShowHints)
        addRow(10 , AppContext.getLang(R.string.description_help));

        addRow(1 , AppContext.getLang(R.string.Exit));

    }

    @Override
    public void clickMenu(int position)
    {
        switch (position)
        {
            case 1:
            {
                host.finish();
                break;
            }
            case 2:
            {
                host.onBillLoaded();
                break;
            }
            case 3:
            {
                host.showNotesDialog();
                break;
            }
            case 4:
            {
                // An empty bill only shows a message; otherwise a wait message is shown before
                // ReportThread type 0 starts.
                if (host.billTable.countPricedRows() == 0)
                    host.showMes(R.string.this_bill_is_empty);
                else
                    {
                        host.showDialogMessage(null , R.string.dont_do_other_add , false);
                        new ReportThread(host , 0).start();
                        }
                break;
            }
            case 5:
            {
                //  إعدادات خاصة
                Intent I = new Intent(host , SettingPOS.class);
                host.startActivity(I);
                break;
            }
            case 6:
            {
                //  تحديد من المستودع
                try
                {
                    // The host is stored in the static PosMenu.sharedMenu before the activity is
                    // launched, and the extras pass the pattern, menu type 0 and the price field.
                    PosMenu.sharedMenu = host;
                    String priceField = host.getPriceField();
                    Intent I = new Intent(host , PosMenu.class);
                    I.putExtra("PatternsGUID" , host.patternsGuid);
                    I.putExtra("TypeMenu" , 0);
                    I.putExtra("PriceFieldMenu" , priceField);
                    host.startActivity(I);
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc1086", e);
                }
                break;
            }
            case 7:
            {
                try
                {
                    // Copying runs only for a saved bill whose IsExport is false. The modified
                    // flag is cleared, the form emptied, the same record reloaded by GUID and all
                    // modes set to 1. saveBill(true, true) then runs before the view is refreshed
                    // and the copied message is shown.
                    if (!host.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        String guid = host.currentGuid;
                        if (!AppContext.getDb().getValueBool("Pos", "IsExport", "GUID = '" + guid + "'", true))
                        {
                            host.isModified = false;
                            host.clearForm();
                            host.loadRecordById(-1, guid);
                            host.setAllModes(1);
                            host.saveBill(true, true);
                            host.refreshView();
                            host.showMesDialog(R.string.mes_bill_copied);
                        }
                    }
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc1085", e);
                }
                break;
            }
            case 8:
            {
                AppContext.mainActivity.openStatusRecordReport(host.currentGuid);
                break;
            }
            case 9:
            {
                InvoiceItemAdapter t = host.billTable;
                // With no rows only a message appears; otherwise the table switches to the
                // expanded view and the keyboard is hidden.
                if (t.rowCount == 0)
                    host.showMesDialog(R.string.meg_nothing_to_show);
                else
                {
                    t.setExpandedView(host , true);
                    host.hideKeyboard();
                    }
                break;
            }
            case 10:
                host.clickHelpForm();
                break;

        }
    }

}
