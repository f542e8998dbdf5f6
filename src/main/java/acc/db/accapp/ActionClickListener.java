/*
 * Turns a click into one of eight actions chosen by actionType, casting target to the object that
 * action works on: a ReportData, MaterialSearchDialog, AccountSelection, SettingFolder,
 * ItemListAdapter, SettingSync, StylePrint or PosSalesState. Five of the actions read the clicked
 * view's tag to pick the detail, an Integer in most of them and a String for print styles.
 * Failures in the guarded branches are logged through ArbGlobal.addError with a branch-specific
 * code and do not reach the caller.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;
import acc.db.acclva.ActivationRecordReport;
import acc.db.acclva.SalesActiveReport;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.InputStream;

public final class ActionClickListener implements android.view.View.OnClickListener
{
    /**
     * Selects the branch in onClick: values 0 to 6 each have their own case, and every other value
     * falls through to the PosSalesState branch.
     */
    public final int actionType;
    /**
     * Cast in onClick to the type that actionType expects; a mismatched pair fails with
     * ClassCastException, which only the guarded branches log.
     */
    public final Object target;

    public ActionClickListener(Object target, int actionType)
    {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        switch (actionType)
        {
            case 0:
                dispatchTagAction(view);
                return;
            case 1:
                MaterialSearchDialog dialog = (MaterialSearchDialog) target;
                try {
                    int tag = (Integer) view.getTag();
                    // Tags 2 to 5 pass the same number on as the search type, so tag 3 gives
                    // setSearchType(3); tag 0 and any unlisted tag close the dialog.
                    switch (tag) {
                        case 2:
                            dialog.setSearchType(2);
                            return;
                        case 3:
                            dialog.setSearchType(3);
                            return;
                        case 4:
                            dialog.setSearchType(4);
                            return;
                        case 5:
                            dialog.setSearchType(5);
                            return;
                        case 0:
                            dialog.object.dismiss();
                            return;
                        default:
                            dialog.object.dismiss();
                            return;
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc300", e);
                    return;
                }
            // This branch and the next have no try block, so a wrong target type or a failure in
            // finish or closeActivity is not logged here and goes to the caller.
            case 2:
                AccountSelection activity = (AccountSelection) target;
                activity.finish();
                return;
            case 3:
                SettingFolder settingFolder = (SettingFolder) target;
                settingFolder.closeActivity();
                return;
            case 4:
                ItemListAdapter adapter = (ItemListAdapter) target;
                try {
                    int position = (Integer) view.getTag();
                    // Acts only on a non-negative position whose item exists and whose first value
                    // is neither empty nor the fixed GUID constant; a tag past the end of items
                    // throws and is logged as Acc217.
                    if (position >= 0 && ((ConfigValues[])adapter.items)[position] != null && !((ConfigValues[])adapter.items)[position].first.equals("") && !((ConfigValues[])adapter.items)[position].first.equals("00000000-0000-0000-0000-000000000000")) {
                        // The tapped position is stored in itemCount and the list is redrawn
                        // before the confirmation dialog opens for that row's first value.
                        adapter.itemCount = position;
                        adapter.refreshUi();
                        adapter.showConfirmDialog(((ConfigValues[])adapter.items)[position].first);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc217", e);
                    return;
                }
            case 5:
                SettingSync settingSync = (SettingSync) target;
                try {
                    // When dropOfflineTables returns false nothing is shown or restarted; only on
                    // true does the success message appear before the whole app restarts.
                    if (OfflineSync.dropOfflineTables())
                    {
                        settingSync.showMes(R.string.mes_modified_successfully);
                        AppContext.mainActivity.restartApp();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458", e);
                }
                return;
            case 6:
                StylePrint stylePrint = (StylePrint) target;
                try {
                    // The tag names an asset report: a tag of A5 opens reports/A5.rpg, which is
                    // copied onto stylePrint.reportFile before the screen closes. If the asset
                    // cannot be opened, the screen stays open and the error is logged.
                    String tag = (String) view.getTag();
                    InputStream ris = AppContext.mainActivity.getAssets().open("reports/" + tag + ".rpg");
                    AccountUtils.copyReportFile(ris, stylePrint.reportFile);
                    stylePrint.finish();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc769", e);
                }
                return;
            default:
                PosSalesState state = (PosSalesState) target;
                try {
                    // Applies the tagged price level first. It goes on to the cash dialog only
                    // when the calculator setting is on and state.count is zero; otherwise it
                    // calls the payment type handler with its last flag set to true.
                    int tag = (Integer) view.getTag();
                    state.item.onPriceLevelChanged(tag);
                    if (AccountSelection.isShowCalculatorAfterPrinting && state.count == 0) {
                        state.item.showCashDialog(state.amount, state.view, state.hasChanges, state.isEnabled, state.isReadOnly, state.isLocked);
                    } else {
                        state.item.onPaymentTypeChanged(state.view, state.hasChanges, state.isLocked, state.isEnabled, state.isReadOnly, true);
                    }
                    // Dismissed last, so an exception from an earlier step leaves the dialog open.
                    state.dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc639", e);
                }
        }
    }

    // Runs the action selected by the clicked view's tag for the active report row.
    private void dispatchTagAction(View view)
    {
        final ReportData owner = (ReportData)this.target;
        try {
            // Each tag reads one field of the active row, which is fetched anew through
            // ReportData.getActiveRow on every access. For example, tag 4 sends guidB as GUID to
            // CardAccounts, while tag 2 sends the same guidB as AccountGUID to TrialBalanceReport.
            // The tags are tested in separate if statements, but their values differ, so at most
            // one matches, and an unknown tag only dismisses the row dialog.
            int tag = (Integer) view.getTag();

            if (tag == 1) {
                // Tags 1, 6, 8 and 13 hand a GUID to ReportData's own open methods instead of
                // starting an intent.
                owner.openEntryBond(owner.rows[ReportData.getActiveRow(owner)].guidD);
            }

            if (tag == 4) {
                Intent track = new Intent(owner.activity, CardAccounts.class);
                track.putExtra("GUID", owner.rows[ReportData.getActiveRow(owner)].guidB);
                owner.activity.startActivity(track);
            }
            if (tag == 11) {
                Intent execInfo = new Intent(owner.activity, CardEmployees.class);
                execInfo.putExtra("GUID", owner.rows[ReportData.getActiveRow(owner)].guidI);
                owner.activity.startActivity(execInfo);
            }
            if (tag == 12) {
                // When procedures are in use, tag 12 returns at once, though the finally block
                // still dismisses the row dialog.
                if (SettingsStore.usesProcedures()) {
                    return;
                }

                Intent procInfo = new Intent(owner.activity, CardPermanences.class);
                procInfo.putExtra("GUID", owner.rows[ReportData.getActiveRow(owner)].guidJ);
                owner.activity.startActivity(procInfo);
            }
            if (tag == 9) {
                Intent custInfo = new Intent(owner.activity, CardCustomers.class);
                custInfo.putExtra("GUID", owner.rows[ReportData.getActiveRow(owner)].guidC);
                owner.activity.startActivity(custInfo);
            }
            if (tag == 17) {
                Intent statement = new Intent(owner.activity, CustomerAccountStatementReport.class);
                statement.putExtra("AccountGUID", owner.rows[ReportData.getActiveRow(owner)].guidC);
                owner.activity.startActivity(statement);
            }
            if (tag == 2) {
                Intent trial = new Intent(owner.activity, TrialBalanceReport.class);
                trial.putExtra("AccountGUID", owner.rows[ReportData.getActiveRow(owner)].guidB);
                owner.activity.startActivity(trial);
            }
            if (tag == 3) {
                Intent statement = new Intent(owner.activity, LedgerReport.class);
                statement.putExtra("AccountGUID", owner.rows[ReportData.getActiveRow(owner)].guidB);
                owner.activity.startActivity(statement);
            }
            if (tag == 15) {
                Intent statement = new Intent(owner.activity, ReconciliationBalance.class);
                statement.putExtra("AccountGUID", owner.rows[ReportData.getActiveRow(owner)].guidK);
                owner.activity.startActivity(statement);
            }
            if (tag == 5) {
                Intent materialInfo = new Intent(owner.activity, CardMaterials.class);
                materialInfo.putExtra("GUID", owner.rows[ReportData.getActiveRow(owner)].guidA);
                owner.activity.startActivity(materialInfo);
            }
            if (tag == 6) {
                owner.openBill(owner.rows[ReportData.getActiveRow(owner)].guidF);
            }
            if (tag == 7) {
                Intent inventory = new Intent(owner.activity, MaterialsInventoryReport.class);
                inventory.putExtra("MaterialGUID", owner.rows[ReportData.getActiveRow(owner)].guidA);
                owner.activity.startActivity(inventory);
            }
            if (tag == 10) {
                Intent movement = new Intent(owner.activity, ArticleMovementReport.class);
                movement.putExtra("MaterialGUID", owner.rows[ReportData.getActiveRow(owner)].guidA);
                owner.activity.startActivity(movement);
            }
            if (tag == 8) {
                owner.openPosEntry(owner.rows[ReportData.getActiveRow(owner)].guidE);
            }
            if (tag == 13) {
                owner.openPosBond(owner.rows[ReportData.getActiveRow(owner)].guidH);
            }
            if (tag == 14) {
                Intent usage = new Intent(owner.activity, RecordUsageStatusReport.class);

                // The first of the POS bill, POS bond, bill and bond GUIDs that is neither empty nor the
                // all-zero GUID becomes BillGUID; when none qualifies the report opens with no
                // extra.
                if (!owner.rows[ReportData.getActiveRow(owner)].guidE.equals("00000000-0000-0000-0000-000000000000") && !owner.rows[ReportData.getActiveRow(owner)].guidE.equals("")) {
                    usage.putExtra("BillGUID", owner.rows[ReportData.getActiveRow(owner)].guidE);
                } else if (!owner.rows[ReportData.getActiveRow(owner)].guidH.equals("00000000-0000-0000-0000-000000000000") && !owner.rows[ReportData.getActiveRow(owner)].guidH.equals("")) {
                    usage.putExtra("BillGUID", owner.rows[ReportData.getActiveRow(owner)].guidH);
                } else if (!owner.rows[ReportData.getActiveRow(owner)].guidF.equals("00000000-0000-0000-0000-000000000000") && !owner.rows[ReportData.getActiveRow(owner)].guidF.equals("")) {
                    usage.putExtra("BillGUID", owner.rows[ReportData.getActiveRow(owner)].guidF);
                } else if (!owner.rows[ReportData.getActiveRow(owner)].guidG.equals("00000000-0000-0000-0000-000000000000") && !owner.rows[ReportData.getActiveRow(owner)].guidG.equals("")) {
                    usage.putExtra("BillGUID", owner.rows[ReportData.getActiveRow(owner)].guidG);
                }

                owner.activity.startActivity(usage);
            }
            // Tags 16, 21 and 22 act only while LicenseHelper.isActivationLocked() returns true;
            // 16 and 21 pass the row's count as ID rather than a GUID.
            if (tag == 16 && LicenseHelper.isActivationLocked()) {
                Intent activationView = new Intent(owner.activity, ActivationActivity.class);
                activationView.putExtra("ID", owner.rows[ReportData.getActiveRow(owner)].count);
                owner.activity.startActivity(activationView);
            }
            if (tag == 21 && LicenseHelper.isActivationLocked()) {
                Intent recordView = new Intent(owner.activity, ActivationRecordReport.class);
                recordView.putExtra("ID", owner.rows[ReportData.getActiveRow(owner)].count);
                owner.activity.startActivity(recordView);
            }
            if (tag == 22 && LicenseHelper.isActivationLocked()) {
                Intent salesActive = new Intent(owner.activity, SalesActiveReport.class);
                salesActive.putExtra("GUID", owner.rows[ReportData.getActiveRow(owner)].guidC);
                owner.activity.startActivity(salesActive);
            }
            // Tags 19 and 20 differ only in the message. The dialog cannot be cancelled, so the
            // user must choose either OK, which passes this listener and the tag to
            // ItemActionClickListener, or Cancel.
            if (tag == 19 || tag == 20) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(owner.activity);
                if (tag == 20) {
                    dialog.setMessage(owner.activity.getLang(R.string.mes_open_row_alt));
                } else {
                    dialog.setMessage(owner.activity.getLang(R.string.mes_open_row));
                }
                dialog.setCancelable(false);
                dialog.setPositiveButton(
                        owner.activity.getLang(R.string.acc_ok),
                        new ItemActionClickListener(this, tag, 2));
                dialog.setNegativeButton(
                        owner.activity.getLang(R.string.acc_cancel),
                        new DialogButtonListener(5));
                AlertDialog d = dialog.create();
                d.show();
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1100", e);
        }
        finally
        {
            // Runs on every path, including the tag 12 early return and caught exceptions, so the
            // row dialog closes after any tag, even while a follow-up alert is showing.
            owner.dialog.dismiss();
        }
    }
}
