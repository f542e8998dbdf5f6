/*
 * Runs one of twenty-five background jobs on a worker thread, chosen by taskId in run() and acting
 * on the target and argument given to the constructor. Each branch casts target and argument to
 * the types that job expects, so the caller must pair the id with matching objects or a
 * ClassCastException follows. Most jobs do database or file work here, then hand results to the UI
 * thread through runOnUiThread with a runnable that receives this runner. Many also close a
 * ProgressDialog or wait dialog in finally, so it closes even when the job fails. Exceptions are
 * logged through ArbGlobal.addError with a job-specific code and not rethrown.
 */
package acc.db.tasks;

import acc.db.accapp.ActivationHelper;
import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppConstants;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppMenuBase;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.BaseRecordActivity;
import acc.db.accapp.AccountSelection;
import acc.db.accapp.CursorUiTask;
import acc.db.accapp.DataListAdapter;
import acc.db.accapp.DatabaseLoadTask;
import acc.db.accapp.DatabaseRepair;
import acc.db.accapp.DbMigration;
import acc.db.accapp.DbOpenStatus;
import acc.db.accapp.DbTaskRunnable;
import acc.db.accapp.DialogActionListener;
import acc.db.accapp.EntryBonds;
import acc.db.accapp.ItemListAdapter;
import acc.db.accapp.ItemPreviewDialog;
import acc.db.accapp.ItemTotals2;
import acc.db.accapp.ListItem;
import acc.db.accapp.ListMaterialsClickListener;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.MapDelivery;
import acc.db.accapp.MaterialsListReport;
import acc.db.accapp.MigrateBilling;
import acc.db.accapp.OfflineSync;
import acc.db.accapp.OrderListAdapter;
import acc.db.accapp.PosAdmin;
import acc.db.accapp.PosOrder;
import acc.db.accapp.PosOrderToggleRunnable;
import acc.db.accapp.PosTouchBase;
import acc.db.accapp.R;
import acc.db.accapp.RecyclingDatabase;
import acc.db.accapp.ReportData;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.ReportPreviewClickListener;
import acc.db.accapp.ReportPrinter;
import acc.db.accapp.UiUpdateTask3;
import acc.db.accapp.SettingRename;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.SyncDialogScreen;
import acc.db.accapp.UiRunnable;
import acc.db.accapp.UiTaskRunnable;
import acc.db.accapp.UiUpdateTask2;
import acc.db.accapp.UpdateChecker;
import acc.db.accapp.ViewClickHandler;
import acc.db.accapp.VisitedList;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

// Background thread that runs one of several jobs, chosen by `taskId`,
// on `target` with the extra `argument`.
public final class BackgroundTaskRunner extends Thread {
    /**
     * Selects the branch in run(); values 21 to 24 go to the private helpers, and any value not
     * matched by a case, negative ones included, falls to the default branch, which treats target
     * as a VisitedList.
     */
    public final int taskId;
    /**
     * The object the job works on; its expected type depends on taskId, for example
     * SyncDialogScreen for 1 and PosOrder for 16.
     */
    public final Object target;
    /**
     * Job-specific extra: usually the ProgressDialog to close, but a String query or text for 0,
     * 3, 16 and 18, a View for 4 and 8, a ListItem for 10, an activity for 2 and 24.
     */
    public final Object argument;

    /**
     * Only stores the fields; the job runs when start() launches the thread, while calling run()
     * directly would do the work on the caller's thread.
     */
    public BackgroundTaskRunner(Object target, Object argument, int taskId) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (taskId) {
            case 0:
                try {
                    BillColorAdapter th = (BillColorAdapter)target;
                    // On failure the connection is re-checked with checkConnect after logging.
                    th.applyBillColors((String) argument);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc231", e);
                    AppContext.getDb().checkConnect();
                }
                break;

            case 1:
                try {
                    SyncDialogScreen th = (SyncDialogScreen)target;
                    String txtMessage = "";

                    // Trial expired: the text shows records used against the free limit, each
                    // number wrapped in a colored font tag; with 40 used and a limit of 100 it
                    // reads used-records label, 40, from-limit label, 100.
                    if (LicenseHelper.isTrialExpired()) {
                        int count = AppContext.getRecordCount();
                        ArbGlobal.addMes("isDemo: True");
                        txtMessage = AppContext.getLang(R.string.used_records) + ": " +
                                "<font color='#312783'>" +
                                Integer.toString(count) + "</font> " + AppContext.getLang(R.string.from_limit) +
                                " <font color='#1b5d1b'>" + Integer.toString(LicenseHelper.getFreeRecordLimit()) +"</font>";
                    } else {
                        txtMessage = LicenseHelper.getTrialMessage();
                    }

                    // The built message goes to the UI thread inside a CursorUiTask with code 1.
                    th.activity.runOnUiThread(new CursorUiTask(this, txtMessage, 1));

                } catch (Exception e) {
                    ArbGlobal.addError("DB054", e);
                }
                break;

            case 2:
                try {
                    // This job reads the activity from argument, not from target.
                    BaseActivity2 activity2 = (BaseActivity2)argument;
                    ActivationHelper.checkLicense(activity2, false);
                } catch (Exception e) {
                    ArbGlobal.addError("DB055", e);
                }
                break;

            case 3: {
                // The cast is done before try so that finally can always close the wait dialog,
                // even when loadFromQuery throws.
                BaseRecordActivity th = (BaseRecordActivity)target;
                try {
                    String query = (String)argument;
                    th.loadFromQuery(query);
                } catch (Exception e) {
                    ArbGlobal.addError("DB209", e);
                } finally {
                    th.closeDialogWait(null);
                }
                break;
            }

            case 4: {
                View view = (View)argument;
                BaseRecordActivity th = (BaseRecordActivity)target;
                try {
                    // Only a successful connection check posts TaskRunner code 3 to the UI thread;
                    // the wait dialog is closed for the clicked view either way.
                    if (AppContext.getDb().checkConnect())
                        th.runOnUiThread(new TaskRunner(this,3));

                } catch (Exception e) {
                    ArbGlobal.addError("DB457", e, th.tableName);
                } finally {
                    th.closeDialogWait(view);
                }

                break;
            }

            case 5: {
                Dialog dialog = (ProgressDialog) argument;
                AppMenuBase th = (AppMenuBase)target;
                try {
                    // Waits one second before opening the connection.
                    Thread.sleep(1000);
                    // txtPath is never changed, so showDatabaseManagement always receives an empty
                    // path from here.
                    String txtPath = "";

                    // The open status picks the path: Open reloads language data and shows the
                    // program; anything else opens database management, then Recovery starts a
                    // migration from version 0 and Error shows lastError only when it is
                    // non-empty.
                    DbOpenStatus dbOpenStatus = th.openConnection2();

                    if (dbOpenStatus == DbOpenStatus.Open) {
                        th.reloadLanguageDB();

                        th.showProgram();
                    } else {
                        th.showDatabaseManagement(SettingsStore.isLogAutomaticallyDB, txtPath);

                        if (dbOpenStatus == DbOpenStatus.Recovery) {
                            DbMigration dbMigration = new DbMigration();
                            dbMigration.version = 0;
                            dbMigration.loadVersion(th);
                        } else if (dbOpenStatus == DbOpenStatus.Error && !AppContext.lastError.equals(""))
                            th.showMesDialog(AppContext.lastError);
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB204", e);
                    // An exception also lands on the database management screen, given the
                    // exception itself.
                    th.showDatabaseManagement(e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 6:
                try {
                    // Sleeps one second, then posts TaskRunner code 11 to the UI thread.
                    ArbGlobal.sleepThread(1000);
                    AppMenuBase th = (AppMenuBase)target;
                    th.runOnUiThread(new TaskRunner(this,11));
                } catch (Exception e) {
                    ArbGlobal.addError("DB204", e);
                }
                break;

            case 7: {
                Dialog dialog = (ProgressDialog) argument;
                try {
                    if (AppContext.getDb().checkConnect()) {
                        // Image loading and repair run only when the connection check succeeds;
                        // the three tables before Branchs pass empty column names, while Branchs
                        // passes a screen column and three photo columns.
                        OfflineSync.loadImagesForTable("Groups","","","","");
                        OfflineSync.loadImagesForTable("Materials","","","","");
                        OfflineSync.loadImagesForTable("Notes","","","","");
                        OfflineSync.loadImagesForTable("Branchs","ScreenGUID","Photo00GUID",
                                "Photo01GUID","Photo02GUID");

                        // After loading, material images are repaired; the dialog is dismissed in
                        // finally whether or not this ran.
                        DatabaseRepair dbSyncNew = new DatabaseRepair(AppContext.getDb());
                        dbSyncNew.repairMaterialImages();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB316", e);
                } finally {
                    dialog.dismiss();
                }
                break;
            }

            case 8: {
                View view = (View)argument;
                EntryBonds th = (EntryBonds)target;

                // The GUID and list position are captured before any database work so the same
                // bond is reloaded afterwards.
                String entryGUID = th.currentGuid;
                int bondPosition = th.currentPosition;

                try {
                    // Without a connection the wait dialog closes and a saving error shows;
                    // finally closes the wait dialog a second time.
                    if (!AppContext.checkConnection(th)) {
                        th.closeDialogWait(view);
                        AppContext.showMessage(R.string.meg_error_saving);
                    } else {
                        if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                            String text = " update EntryBonds set " +
                                    " IsPosted = ?, " +
                                    " ModifiedDate = ?, " +
                                    " UserGUID = ? " +
                                    " where GUID = ? ";

                            // Bind indexes follow the placeholders: 1 IsPosted set true, 2 the
                            // current time, 3 the current user, 4 the bond GUID in the where
                            // clause.
                            ArbDbStatement dbStatement = AppContext.getDb().compileStatement(text);
                            dbStatement.bindBool(1, true);
                            dbStatement.bindDateTime(2, AppContext.getDateTimeNow());
                            dbStatement.bindGuid(3, AppContext.userGuid);
                            dbStatement.bindGuid(4, entryGUID);
                            dbStatement.executeUpdate();

                            // Reloads the same bond at its saved position so the screen reflects
                            // the posted state, then reports success.
                            th.loadByPosition(bondPosition, entryGUID);
                            th.showMes(R.string.mes_post_successfully);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc419", e);
                } finally {
                    th.closeDialogWait(view);
                }
                break;
            }

            case 9: {
                ItemPreviewDialog th = (ItemPreviewDialog)target;
                Dialog dialog = (ProgressDialog) argument;
                try {
                    // Pages are rendered into th.bitmaps before the UI runnable with code 9 is
                    // posted, so that runnable can read them.
                    th.bitmaps = th.callback.renderPages(1);

                    th.context.runOnUiThread(new UiTaskRunnable(this, 9));

                } catch (Exception e) {
                    ArbGlobal.addError("Acc358", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 10:
                try {
                    DatabaseLoadTask th = (DatabaseLoadTask)target;
                    // After a one millisecond pause the ListItem is passed to notifyResult; the
                    // progress dialog is cancelled only when isPrintPending is set.
                    Thread.sleep(1);
                    th.notifyResult((ListItem)argument);
                    if (SettingsStore.isPrintPending) th.progressDialog.cancel();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc254", e);
                }
                break;

            case 11: {
                ListMaterialsClickListener th = (ListMaterialsClickListener)target;
                Dialog dialog = (ProgressDialog) argument;
                try {
                    // The report is posted to the UI thread with code 19 only when buildRequest
                    // returns a non-null result.
                    MaterialsListReport materialsListReport = th.materials.buildRequest();
                    if (materialsListReport != null)
                        th.materials.runOnUiThread(new CursorUiTask(this, materialsListReport,19));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc454", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 12: {
                Dialog dialog = (ProgressDialog) argument;
                try {
                    AppMenuBase th = (AppMenuBase)target;
                    // The dialog is cancelled in finally whether or not startDemoDB2 throws.
                    th.startDemoDB2();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc528", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 13: {
                Dialog dialog = (ProgressDialog) argument;
                try {
                    // Without payment enabled a live connection is required before continuing.
                    if (!SettingsStore.isPaymentEnabled)
                        if (!AppContext.getDb().checkConnect()) return;

                    ViewClickHandler th = (ViewClickHandler)target;
                    // The new setting is the opposite of the current one, but switching on also
                    // needs loadFavorites(true) to succeed: from false it becomes true, or stays
                    // false if loading fails; from true it becomes false. The early return above
                    // still runs finally, so the dialog is cancelled.
                    boolean isPayment = !SettingsStore.isPaymentEnabled;
                    if (isPayment) {
                        if (!((AppMenuBase) th.target).loadFavorites(true)) isPayment = false;
                    }

                    SettingsStore.isPaymentEnabled = isPayment;
                    // The result is both kept in memory and saved under isFavMain before
                    // UiTaskRunnable code 17 is posted.
                    SettingsStore.saveBooleanOption("isFavMain", isPayment);
                    ((AppMenuBase) th.target).runOnUiThread(new UiTaskRunnable(this,17));

                } catch (Exception e) {
                    ArbGlobal.addError("Acc997", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 14: {
                Dialog dialog = (ProgressDialog) argument;
                try {
                    MapDelivery dateList = (MapDelivery)target;
                    // reloadBills is called statically with the delivery screen as its argument.
                    MapDelivery.reloadBills(dateList);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 15: {
                Dialog dialog = (ProgressDialog) argument;
                MigrateBilling th = (MigrateBilling) target;
                try {
                    // Loads merged balances and wraps their items in an adapter, then hands
                    // adapter and totals to DbTaskRunnable code 4.
                    ItemTotals2 loadTots = AccountUtils.loadMergeBalance();
                    DataListAdapter customOrderAdapter = new DataListAdapter(th, loadTots.items);
                    th.runOnUiThread(new DbTaskRunnable(this,customOrderAdapter,loadTots,4));

                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 16: {
                PosOrder th = (PosOrder)target;
                try {
                    String text = (String)argument;
                    // Without a connection the order toggle is posted with 0; with one a new order
                    // adapter for the text is built first and the toggle is posted with 1.
                    if (!AppContext.checkConnection(th)) {
                        th.showMes(R.string.meg_error_connecting_database);
                        th.closeDialogWait(null);
                        th.runOnUiThread(new PosOrderToggleRunnable(this,0));
                    } else {
                        th.orderAdapter = new OrderListAdapter(th, text, th.orderList);
                        th.runOnUiThread(new PosOrderToggleRunnable(this,1));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1221", e);
                } finally {
                    th.closeDialogWait(null);
                }
                break;
            }

            case 17: {
                PosAdmin th = (PosAdmin)target;
                Dialog dialog = (ProgressDialog) argument;
                try {
                    // Same balance load as job 15, but only the adapter goes to the UI, through
                    // CursorUiTask code 28.
                    ItemTotals2 loadTots = AccountUtils.loadMergeBalance();
                    DataListAdapter customOrderAdapter = new DataListAdapter(th, loadTots.items);
                    th.runOnUiThread(new CursorUiTask(this,customOrderAdapter,28));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 18: {
                String guid = (String)argument;
                PosTouchBase th = (PosTouchBase)target;
                try {
                    if (!AppContext.checkConnection(th)) {
                        th.showMes(R.string.meg_error_connecting_database);
                    } else {
                        // Load, save as new and reload run in one transaction: success commits,
                        // any exception rolls back and shows the message, or toString when the
                        // message is null.
                        AppContext.getDb().transactionBegin();

                        th.loadRecordById(-1, guid);
                        th.onSaveNew(false, false);
                        th.loadRecordById(-1, guid);

                        AppContext.getDb().transactionSuccess();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc713", e);
                    AppContext.getDb().transactionRollback();
                    th.showMesDialog(R.string.meg_error_saving, e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    th.closeDialogWait(null);
                }
                break;
            }

            case 19: {
                DialogActionListener th = (DialogActionListener)target;
                Dialog dialog = (ProgressDialog) argument;
                try {
                    // The success message shows only when posting the negative stock entries
                    // returns true.
                    if (RecyclingDatabase.postNegativeStockEntries((RecyclingDatabase) th.target)) {
                        RecyclingDatabase db = (RecyclingDatabase) th.target;
                        db.showMesDialog(R.string.meg_successfully_registered);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1147", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 20: {
                Dialog dialog = (ProgressDialog) argument;
                ReportPreview th = (ReportPreview)target;
                try {
                    // Finds the list view and builds ReportData from the copied rows and SQL
                    // query, then posts UiRunnable code 15.
                    th.listView = (ListView) th.findViewById(R.id.lvContent);

                    th.reportSearch = new ReportData(th, th.listView, th.getDatabase(), th.rowsCopy, th.sqlQuery);
                    th.runOnUiThread(new UiRunnable(this,15));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1041", e);
                } finally {
                    dialog.cancel();
                }
                break;
            }

            case 21:
                // Jobs 21 to 24 delegate to the private methods below.
                finishDialogTask();
                break;

            case 22:
                finishStartup();
                break;

            case 23:
                createModel();
                break;

            case 24:
                downloadUpdate();
                break;

            default: {
                Dialog dialog = (ProgressDialog) argument;
                VisitedList visitedList = (VisitedList)target;
                try {
                    // busy is true while the adapter is built and reset to false in finally, even
                    // when building fails.
                    visitedList.busy = true;
                    visitedList.adapter = new DataListAdapter(visitedList, visitedList.listView);
                    visitedList.runOnUiThread(new UiRunnable(this, 22));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1172", e);
                } finally {
                    visitedList.busy = false;
                    dialog.cancel();
                }
                break;
            }

        }
    }

    /** Rebuilds the item list adapter of the rename settings screen. */
    private void createModel() {
        // argument holds the progress dialog and target the rename settings screen; the adapter is
        // built here and UiRunnable code 19 is posted.
        ProgressDialog dialog = (ProgressDialog) argument;
        SettingRename settingRename = (SettingRename)target;

        try {
            settingRename.adapter = new ItemListAdapter(settingRename);
            settingRename.runOnUiThread(new UiRunnable(this, 19));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1175", e);
        } finally {
            dialog.cancel();
        }
    }

    /** Downloads the update APK into the public downloads folder. */
    private void downloadUpdate() {
        UpdateChecker updateChecker = (UpdateChecker)target;

        try {
            ArbGlobal.addMes("downloadUpdate: 00");
            // The download address is downloadUrl with the info text and .apk appended; with info
            // abc the file name is abc.apk.
            String url = updateChecker.downloadUrl + (String) updateChecker.info + ".apk";
            ArbGlobal.addMes(url);

            URL httpUrl = new URL(url);

            ArbGlobal.addMes("downloadUpdate: 01");

            File fileDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The file goes to the public Downloads folder under the same name; an existing file
            // is deleted first so the copy starts fresh.
            File fileDestination = new File(fileDownload+ "//" + (String) updateChecker.info + ".apk");

            ArbGlobal.addMes(fileDestination.getPath());

            if (fileDestination.exists()) fileDestination.delete();

            ArbGlobal.addMes("downloadUpdate: 02");

            URLConnection connection = httpUrl.openConnection();
            // The response stream is copied straight into the destination file by
            // ArbFile.copyFileSystem.
            ArbFile.copyFileSystem(connection.getInputStream(),fileDestination);

            ArbGlobal.addMes("downloadUpdate: Full");
            ArbGlobal.addMes("downloadUpdate: Full");

            // Here argument holds the menu activity, not a dialog; the progress dialog comes from
            // updateChecker.owner and is dismissed in finally.
            AppMenuBase context = ((AppMenuBase)argument);
            context.runOnUiThread(new UiUpdateTask3(this, fileDestination, 13));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1152", e);
        } finally {
            ((ProgressDialog) updateChecker.owner).dismiss();
        }
    }

    // Helper methods
    private void finishDialogTask() {
        // Creates a print job from the preview and posts it with UiUpdateTask3 code 7 only when
        // non-null; the dialog is cancelled in finally.
        ReportPreviewClickListener th = (ReportPreviewClickListener)target;
        ProgressDialog dialog = (ProgressDialog) argument;

        try {
            final ReportPrinter rptPrint = th.preview.createPrintJob();
            if (rptPrint != null) th.preview.runOnUiThread(new UiUpdateTask3(this, rptPrint, 7));
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        } finally {
            dialog.cancel();
        }
    }

    /**
     * Reads defaultIndex and isPrintReceiptOn before onSettingsReady and saveAllSettings run, so
     * UiUpdateTask2 code 2 gets the values from before those calls; the dialog is cancelled inside
     * try, so an exception leaves it open.
     */
    private void finishStartup() {
        AccountSelection th = (AccountSelection)target;
        try {
            Thread.sleep(1);
            int defaultIndex = SettingsStore.defaultIndex;
            boolean isPrintSuccess = SettingsStore.isPrintReceiptOn;
            th.onSettingsReady();
            AccountSelection.saveAllSettings();
            th.runOnUiThread(new UiUpdateTask2(th, defaultIndex, isPrintSuccess, 2));
            ((ProgressDialog) argument).cancel();
        } catch (Exception e) {
            ArbGlobal.addError("Acc526", e);
        }
    }
}
