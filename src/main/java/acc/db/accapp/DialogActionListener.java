/*
 * Carries out the confirmed choice of a dialog. actionType picks one of fifteen branches, and
 * target holds the object that branch casts to, so the two must be paired correctly when the
 * listener is built. The branches act on the shared database from AppContext.getDb() or on
 * settings in SettingsStore, or they start background work under a progress dialog, and then
 * refresh or close the owning screen. Most branches catch their own exceptions, and most of those
 * log them through ArbGlobal.addError with a fixed code.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.BackgroundTaskRunner;
import acc.db.tasks.RoleSystemSettings;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick; any value outside 0 to 13 falls to the activation branch.
     */
    public final int actionType;
    /**
     * Cast in onClick to the type its branch expects; a mismatched pairing throws
     * ClassCastException, which is caught only where the cast sits inside the branch's try.
     */
    public final Object target;

    /**
     * Builds the demo-database removal branch (0) with the prompt as target; the activity argument
     * is not stored.
     */
    public DialogActionListener(DemoDatabasePrompt prompt, BaseActivity2 activity) {
        this.actionType = 0;
        this.target = prompt;
    }

    public DialogActionListener(Object target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (this.actionType) {
            case 0:
                try {
                    // The isDemoDB option is switched off before the marker check, so it is
                    // cleared even when the check fails and nothing else runs.
                    ArbGlobal.addMes("deleteDemoDB:Start");
                    String hostGuid = SettingsStore.cachedHostGUID;
                    SettingsStore.saveOption("isDemoDB", Boolean.toString(false), "00000000-0000-0000-0000-000000000000");
                    String materials = "Materials";
                    // Deletion goes ahead only when one specific Materials row exists; otherwise
                    // the branch returns and leaves the data as it is.
                    if (AppContext.getDb().getCount(materials, "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'") > 0) {
                        ArbGlobal.addMes("deleteDemoDB:Ok");
                        // Accounts are picked through a subquery on Customers, so this must run
                        // before the Customers delete below, or the linked accounts could no
                        // longer be found. The customer in cachedCustomerGUID and its account are
                        // kept.
                        AppContext.getDb().execSQL("delete from Accounts where GUID in ( select AccountGUID from Customers where GUID <> '" + SettingsStore.cachedCustomerGUID + "' )");
                        AppContext.getDb().execSQL("delete from Customers where GUID <> '" + SettingsStore.cachedCustomerGUID + "'");
                        AppContext.getDb().execSQL("delete from " + materials + " where GroupGUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'");
                        AppContext.getDb().execSQL("delete from " + materials + " where GroupGUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78'");
                        AppContext.getDb().execSQL("delete from " + materials + " where GroupGUID = '0AFAB7A5-BDAC-42E4-AD38-DBED3A71D283'");
                        AppContext.getDb().execSQL("delete from " + materials + " where GroupGUID = '9FAEAFD2-6325-4BF5-81E7-D89F633C3428'");
                        AppContext.getDb().execSQL("delete from " + materials + " where GroupGUID = 'BECAD942-6795-40B1-A1FD-D5DE549BCC44'");
                        AppContext.getDb().execSQL("delete from Groups where GUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'");
                        AppContext.getDb().execSQL("delete from Groups where GUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78'");
                        AppContext.getDb().execSQL("delete from Groups where GUID = '0AFAB7A5-BDAC-42E4-AD38-DBED3A71D283'");
                        AppContext.getDb().execSQL("delete from Groups where GUID = '9FAEAFD2-6325-4BF5-81E7-D89F633C3428'");
                        AppContext.getDb().execSQL("delete from Groups where GUID = 'BECAD942-6795-40B1-A1FD-D5DE549BCC44'");
                        // Every host except one fixed GUID is removed; the transaction tables
                        // below are emptied outright.
                        AppContext.getDb().execSQL("delete from Hosts where GUID <> '935FE445-F40F-4246-96A5-703A24198D81'");
                        AppContext.getDb().execSQL("delete from Notes");
                        AppContext.getDb().execSQL("delete from Parts");
                        AppContext.getDb().execSQL("delete from Tables");
                        AppContext.getDb().execSQL("delete from Pos");
                        AppContext.getDb().execSQL("delete from PosItems");
                        AppContext.getDb().execSQL("delete from EntryBondsItems");
                        AppContext.getDb().execSQL("delete from EntryBonds");
                        AppContext.getDb().execSQL("delete from BillItems");
                        AppContext.getDb().execSQL("delete from Bills");
                        AppContext.getDb().execSQL("delete from Bonds");
                        // logout runs only after every delete succeeded. A failing statement jumps
                        // to the catch, which returns silently and leaves the later tables
                        // untouched.
                        AppContext.mainActivity.logout();
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                ((AppMenuBase) target).quit();
                return;
            case 2:
                try {
                    // Removes every favourite of the current user, then lets the owning activity
                    // update through removeAfterFav.
                    AppContext.getDb().execSQL("delete from Fav where UserGUID = '" + AppContext.userGuid + "'");
                    ((LongClickHandler2) target).activity.removeAfterFav();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("DB102", e);
                    return;
                }
            case 3:
                ActionClickListener4 listener = (ActionClickListener4) target;
                try {
                    CheckListPart host = listener.host;
                    // The report's saved filter values (the layout ReportBaseActivity restores them
                    // into) are deleted in the background; the screen closes right after.
                    AccountSelection.startBackgroundJob(host, R.id.clockLayout, host.prefix, false, true);
                    AppContext.showMessage(R.string.arb_mes_all_objects_delete_in_background);
                    listener.host.finish();
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 4:
                AppMenuBase menu = (AppMenuBase) target;
                try {
                    // The backup file is created and handed straight to the share helper; a
                    // failure in either step is logged as Acc1126.
                    AccountUtils.shareBackup(menu, BackupFiles.createBackupFile(menu, AppContext.getDb(), true, true));
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1126", e);
                    return;
                }
            case 5:
                ManualInventory inventory = (ManualInventory) target;
                // A zero GUID from the stores field shows the empty-report message and starts
                // nothing. Otherwise task kind 6 runs in the background behind an indeterminate
                // progress dialog.
                String reportGuid = inventory.storesEdit.getReportGUID();
                if (reportGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    inventory.showMes(R.string.arb_mes_report_empty);
                    return;
                }
                new BackgroundTask4(inventory, reportGuid, ProgressDialog.show(inventory, "", inventory.getLang(R.string.arb_to_account), true), 6).start();
                return;
            case 6:
                MigrateBilling billing = (MigrateBilling) target;
                try {
                    billing.getClass();
                    // Picks open POS orders (StateBill 0) that are neither exported nor in the
                    // recycle bin, in Number order.
                    String sql = "select Pos.GUID, Pos.Number from Pos " + " where (Pos.IsRecycleBin = 0) and Pos.IsExport = 0 and Pos.StateBill = " + Integer.toString(0);
                    String orderedSql = sql + " order by Pos.Number";
                    String strMes = "";
                    ArbDbCursor cursor = AppContext.getDb().rawQuery(orderedSql);
                    try {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String rmGUID = cursor.getGuid("GUID");
                            boolean result = false;
                            // Each order is saved on its own: an exception marks only this order
                            // as failed, and the loop goes on to the rest.
                            try {
                                AccountUtils.endSavePos(billing, rmGUID, false, false, false, -1, -1);
                                result = true;
                            } catch (Exception ignored) {
                            }
                            if (result) {
                                // A saved order moves to StateBill 2, which the query excludes, so
                                // a second run retries only the failures. For example, with orders
                                // 5, 6 and 7 where 6 fails, strMes ends as a newline plus " 6",
                                // and only 6 stays in state 0.
                                AppContext.getDb().execSQL(" update Pos set  StateBill = " + Integer.toString(2) + " where GUID = '" + cursor.getGuid("GUID") + "'");
                            } else {
                                strMes = strMes + "\n " + cursor.getInt("Number");
                            }
                            cursor.moveToNext();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Users are reloaded after the cursor is closed. Any failed numbers are shown
                    // as one message that follows the cannot-save-entry text.
                    billing.loadUsers();
                    if (!strMes.equals("")) {
                        billing.showMes(billing.getLang(R.string.arb_cannot_save_entry) + ": " + strMes);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc334", e);
                    return;
                }
            case 7:
                ((PosSalesBase) target).isFetchingCustomer = false;
                return;
            case 8:
                PosTouchBase posActivity = (PosTouchBase) target;
                try {
                    // Flips the stored style for this POS pattern: style 1 saves 0, and any other
                    // style saves 1. The screen then closes.
                    if (posActivity.posStyle == 1) {
                        String posName = posActivity.patternsGuid;
                        int purchaseId = AccountSelection.alertPurchaseID;
                        SettingsStore.saveIntOptionForUser("stylePos_" + posName, 0);
                    } else {
                        String posName = posActivity.patternsGuid;
                        int purchaseId = AccountSelection.alertPurchaseID;
                        SettingsStore.saveIntOptionForUser("stylePos_" + posName, 1);
                    }
                    posActivity.finish();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1089", e);
                    return;
                }
            case 9:
                DataListAdapter dataListAdapter = (DataListAdapter) target;
                dataListAdapter.getClass();
                try {
                    // Deletes the reconciliation row at index itemCount of the adapter's items,
                    // which must be a ReconciliationRow array, then reloads through startLoading.
                    AppContext.getDb().execSQL(" delete from BalanceReconciliation where GUID = '" + ((ReconciliationRow[]) dataListAdapter.items)[dataListAdapter.itemCount].guid + "'");
                    ((ReconciliationBalance) dataListAdapter.activity).startLoading();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc810", e);
                    return;
                }
            case 10:
                try {
                    RecyclingDatabase recycling = (RecyclingDatabase) target;
                    // Starts task kind 19 with this listener and a progress dialog; an exception
                    // while starting it is logged as Acc1126.
                    new BackgroundTaskRunner(this, ProgressDialog.show(recycling, "", recycling.getLang(R.string.arb_to_account), true), 19).start();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1126", e);
                    return;
                }
            case 11:
                RoleClickListener roleListener = (RoleClickListener) target;
                try {
                    BaseDialogAdapter dialogAdapter = roleListener.v.roleListTask;
                    // Every non-null role in the dialog list is updated with false, and null slots
                    // are skipped. The roles are reloaded once after the loop, not once per item.
                    for (int index = 0; index < dialogAdapter.items.length; index++) {
                        ListItem tItem = dialogAdapter.items[index];
                        if (tItem != null) {
                            RoleSystemSettings.updateRoleSystem(tItem.guid, false);
                        }
                    }
                    roleListener.v.loadRoles(false);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1180", e);
                    return;
                }
            case 12:
                SettingPrinter printer = (SettingPrinter) target;
                printer.getClass();
                try {
                    // A failed folder delete is logged as DB339, and the success message is still
                    // shown. Only if that logging itself throws does the branch return without a
                    // message.
                    AccountUtils.deleteFolderTree(AppConstants.getDatabaseFolder() + "reports");
                } catch (Exception e) {
                    try {
                        ArbGlobal.addError("DB339", e);
                    } catch (Exception inner) {
                        ArbGlobal.addError("Acc403", inner);
                        return;
                    }
                }
                try {
                    printer.showMes(R.string.arb_mes_reports_delete_succ);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc403", e);
                    return;
                }
            case 13:
                try {
                    // Customer references are repaired first, then the user is told, then the app
                    // restarts. A failure at any step is logged as Acc458 and skips the remaining
                    // steps.
                    OfflineSync.fixCustomerReferences();
                    ((SettingSync) ((LongClickHandler4) target).target).showMes(R.string.arb_entries_recreated_will_restart);
                    AppContext.mainActivity.restartApp();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458", e);
                    return;
                }
            default:
                int defaultId = ActivationActivity.DEFAULT_ID;
                ((ActivationActivity) target).activate(true, 0, false);
                return;
        }
    }
}
