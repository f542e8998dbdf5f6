/*
 * Background thread whose int mode selects one of six jobs, using four Object slots whose meaning
 * depends on that mode. Mode 1 copies many tables from the main database into the sync database,
 * fast or full, in one transaction. Mode 2 syncs one table by GUID list plus the tables that hang
 * off it. Mode 0 checks the connection, mode 3 fetches an account balance for a bill screen, mode
 * 4 loads a manual inventory, and any other mode inserts a visit row. Results go to the owning
 * activity's UI thread through TaskRunner, UiUpdateTask or UiUpdateTask3 with a code, and every
 * mode except 3 closes the progress dialog it was given.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import acc.db.tasks.TaskRunner;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClient;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.Serializable;
import java.util.ArrayList;

public final class SyncThread extends Thread {
    public final int mode;

    /**
     * The slot types depend on mode: mode 1 expects an OfflineSync in first, a BaseActivity2 in
     * second, a ProgressDialog in fourth and a SyncMode in fifth.
     */
    public final Object first;
    public final Object second;
    public final KeyEvent.Callback fourth;
    public final Object fifth;

    /**
     * General constructor: p3 is stored in fifth, p4 in fourth and p5 is the mode. Callers must
     * pass the types that run casts to for that mode, or a ClassCastException is thrown on this
     * thread.
     */
    public SyncThread(Object p1, Object p2, Serializable p3, KeyEvent.Callback p4, int p5) {
        super();

        mode = p5;
        
        first = p1;
        second = p2;
        fourth = p4;
        fifth = p3;
    }
    
    /**
     * Always builds a mode 2 job. guids is either empty or a list that can sit inside an SQL IN
     * (...) clause.
     */
    public SyncThread(String subTable, BaseActivity2 activity, String guids, ProgressDialog mProgressDialog) {
        super();

        mode = 2;
        
        second = subTable;
        fifth = activity;
        first = guids;
        fourth = mProgressDialog;
    }

    /**
     * Returns early without syncing when there is no database, the connection check fails or
     * offline sync setup fails. Those returns sit inside the try, so the finally block still
     * dismisses the dialog.
     */
    private void runBigSync() {
        BaseActivity2 activity = (BaseActivity2) second;
        OfflineSync offSyncCls = (OfflineSync) first;
        ProgressDialog mProgressDialog = (ProgressDialog) fourth;
        try {
            boolean isFast = true;

            AppContext.statusText = "";
            AppContext.syncProgress = 1;

            ArbDbSQL db = AppContext.getDb();

            if (db == null) {
                AppContext.showMessage(R.string.mes_not_connected_to_server);
                return;
            }

            if (!AppContext.getDb().checkConnect())
                return;

            // Set before setup. It is cleared in finally only when billingMode is 2, so for other
            // billing modes it stays true after this thread ends.
            ArbSQLClient.isBigSync = true;
            if (!OfflineSync.initOfflineSync(activity))
                return;

            SyncMode syncMode = (SyncMode) fifth;
            // Auto is fast only when the coupon setting is on, the master matches and no full sync
            // is forced. For example, Auto with coupons on but forceFullSync set runs a full sync.
            // Full is always full, and any other mode is fast.
            if (syncMode == SyncMode.Auto) {
                isFast = SettingsStore.isCouponEnabled;
                if (isFast) {
                    if (!OfflineSync.isSameMaster(offSyncCls))
                        isFast = false;
                    if (AppContext.forceFullSync)
                        isFast = false;
                }
            } else if (syncMode == SyncMode.Full)
                isFast = false;
            else
                isFast = true;

            if (isFast)
                AppContext.showMessage(R.string.quick_sync);
            else
                AppContext.showMessage(R.string.sync_running);

            ArbGlobal.addMes("******isFast: " + isFast);

            // Becomes false only when the table transaction throws. It stays true when
            // skipTableSync skips the whole block.
            boolean isFeed = true;

            if (!SettingsStore.skipTableSync) {
                // isPos holds for every billing mode except 12. isFav needs the locked setting and
                // billing mode 1, 11 or 12.
                boolean isPos = AccountUtils.billingMode != 12;
                boolean isCost = SettingsStore.isBusinessFeature;
                boolean isEmp = SettingsStore.isSingleUser;
                boolean IsProp = SettingsStore.isReceiptEnabled ||
                        SettingsStore.isTableEnabled;
                boolean isFav = SettingsStore.isLocked &&
                        (AccountUtils.billingMode == 1
                                || AccountUtils.billingMode == 12
                                || AccountUtils.billingMode == 11);

                TableSyncer tableSyncer = new TableSyncer(AppContext.getDb(), AppContext.getSyncDb());
                tableSyncer.setConverter(new CallbackDispatcher(this, 4));

                String TT = "";
                // When locked and the isLockFiscalYear option reads false (its default when
                // unset), offline customers and documents are synced first. This happens outside
                // the sync-db transaction begun below.
                if (SettingsStore.isLocked)
                    if (!ArbConvert.StrToBool(SettingsStore.queryOption(AppContext.getDb(),
                            "isLockFiscalYear", "false", "00000000-0000-0000-0000-000000000000"))) {
                        OfflineSync.syncOfflineCustomers(offSyncCls);
                        OfflineSync.syncOfflineDocuments(offSyncCls, tableSyncer);
                    }

                ArrayList<TableNames> myNewDataX = new ArrayList<>();

                // Unless all users are synced, Options rows are narrowed by UserGUID to the
                // current user plus one fixed GUID. The TimeZoneDB key is excluded either way.
                if (!SettingsStore.isSyncAllUsers)
                    TT = " KeyName <> 'TimeZoneDB' and ((UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '" + AppContext.userGuid + "'))";
                else
                    TT = " KeyName <> 'TimeZoneDB'";

                TableNames tableNames = new TableNames("Options");
                tableNames.filter = TT;
                myNewDataX.add(tableNames);

                if (!SettingsStore.isSyncAllUsers)
                    TT = "(1 = 1) and (ParentGUID = '" + AppContext.userGuid + "')";
                else
                    TT = "(1 = 1)";

                // This entry holds its condition in sortKey, which the loop passes as the filter
                // for the entry's secondaryTable, not for its primary table.
                tableNames = new TableNames();
                tableNames.sortKey = TT;
                myNewDataX.add(tableNames);

                tableNames = new TableNames("PaymentTerms");
                // Keeps only payment terms whose RefGUID matches a customer's account or a bill
                // pattern.
                tableNames.filter = " RefGUID in (select AccountGUID from Customers) or RefGUID in (select GUID from BillsPatterns) ";
                myNewDataX.add(tableNames);

                myNewDataX.add(new TableNames("Currency"));
                myNewDataX.add(new TableNames("CurrencyBulletin"));
                myNewDataX.add(new TableNames("Branchs"));
                myNewDataX.add(new TableNames("ListOptions"));
                myNewDataX.add(new TableNames("Translation"));
                myNewDataX.add(new TableNames("Printers"));

                myNewDataX.add(new TableNames("BillsPatterns"));
                myNewDataX.add(new TableNames("BondsPatterns"));
                myNewDataX.add(new TableNames("TransferPatterns"));
                myNewDataX.add(new TableNames("AssemblePatterns"));

                myNewDataX.add(new TableNames("Stores", "StoreItems"));

                myNewDataX.add(new TableNames("Hosts"));

                myNewDataX.add(new TableNames("Groups", "GroupItems"));
                myNewDataX.add(new TableNames("Parts", "PartItems"));

                myNewDataX.add(new TableNames("Taxes"));

                myNewDataX.add(new TableNames("Prices"));
                myNewDataX.add(new TableNames(0));
                myNewDataX.add(new TableNames((Object) null));

                myNewDataX.add(new TableNames("Accounts", "AccountItems"));

                myNewDataX.add(new TableNames("Addy"));
                myNewDataX.add(new TableNames("Customers"));

                // Optional tables are appended only when their feature settings allow.
                if (isFav)
                    myNewDataX.add(new TableNames("Fav"));
                if (IsProp)
                    myNewDataX.add(new TableNames("Property", "PropertyItems"));
                if (isCost)
                    myNewDataX.add(new TableNames("Cost", "CostItems"));
                if (isEmp)
                    myNewDataX.add(new TableNames("Employees"));

                // Point-of-sale tables are skipped when billing mode is 12.
                if (isPos) {
                    myNewDataX.add(new TableNames("PosPatterns"));
                    myNewDataX.add(new TableNames("PosBondsPatterns"));
                    myNewDataX.add(new TableNames("Notes"));
                    myNewDataX.add(new TableNames("NotesCancel"));
                    myNewDataX.add(new TableNames("Tables"));
                    myNewDataX.add(new TableNames("Showrooms"));
                }


                // One transaction covers every table in the list, so an exception in any of them
                // rolls back all tables synced earlier in this run.
                AppContext.getSyncDb().transactionBegin();

                try {
                    // Dependent tables are only synced when their main table reported changes
                    for (int i = 0; i < myNewDataX.size(); i++) {
                        // Each slot is compared with "", so the TableNames fields must hold
                        // non-null strings. A null there throws, and the catch below turns that
                        // into a rollback.
                        PendingCounts pCnt = tableSyncer.syncTable(myNewDataX.get(i).primaryTable,
                                myNewDataX.get(i).filter, isFast);
                        if (!myNewDataX.get(i).secondaryTable.equals(""))
                            if (pCnt.hasAny())
                                tableSyncer.syncTable(myNewDataX.get(i).secondaryTable,
                                        myNewDataX.get(i).sortKey, isFast);

                        // The tertiary to senary tables are synced with no filter at all.
                        if (!myNewDataX.get(i).tertiaryTable.equals(""))
                            if (pCnt.hasAny())
                                tableSyncer.syncTable(myNewDataX.get(i).tertiaryTable,
                                        "", isFast);

                        if (!myNewDataX.get(i).quaternaryTable.equals(""))
                            if (pCnt.hasAny())
                                tableSyncer.syncTable(myNewDataX.get(i).quaternaryTable,
                                        "", isFast);

                        if (!myNewDataX.get(i).quinaryTable.equals(""))
                            if (pCnt.hasAny())
                                tableSyncer.syncTable(myNewDataX.get(i).quinaryTable,
                                        "", isFast);

                        if (!myNewDataX.get(i).senaryTable.equals(""))
                            if (pCnt.hasAny())
                                tableSyncer.syncTable(myNewDataX.get(i).senaryTable,
                                        "", isFast);
                    }

                    AppContext.getSyncDb().transactionSuccess();
                } catch (Exception eR) {
                    // Marks the run as failed so an automatic sync reports back to the UI below,
                    // and shows the exception message.
                    isFeed = false;
                    ArbGlobal.addError("DB106", eR);
                    AppContext.getSyncDb().transactionRollback();
                    AppContext.showMessage(eR.getMessage());
                }

                // Runs after both a commit and a rollback, whenever table sync was not skipped.
                OfflineSync.saveSyncInfo(activity,AppContext.getSyncDb());
            }

            // Only a failed automatic sync posts back to the UI thread
            if (!isFeed)
                if (syncMode == SyncMode.Auto)
                    activity.runOnUiThread(new TaskRunner(this, 17));

        } catch (Exception er) {
            // Errors outside the table transaction are only logged; no UI task is posted for them.
            ArbGlobal.addError("DB273", er);
        } finally {
            if (AccountUtils.billingMode == 2) {
                ArbSQLClient.isBigSync = false;
                ArbGlobal.addMes("isBigSync: False");
            }

            // Wrapped so that a failure while dismissing is logged instead of escaping the thread.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                ArbGlobal.addError("DB336", e);
            }
        }
    }

    @Override
    public final void run() {
        Dialog mProgressDialog;
        switch (mode) {
            // On a good connection, posts TaskRunner code 10 to the menu; otherwise shows the
            // connection error. The dialog is cancelled in finally either way.
            case 0: {
                AppMenuBase currentSS = (AppMenuBase) first;
                mProgressDialog = (ProgressDialog) fourth;
                try {
                    if (!AppContext.checkConnection(currentSS))
                        currentSS.showMes(R.string.meg_error_connecting_database);
                    else {
                        currentSS.runOnUiThread(new TaskRunner(this, 10));
                    }
                } catch (Exception eR) {
                    ArbGlobal.addError("DB352", eR);
                } finally {
                    mProgressDialog.cancel();
                }

                break;
            }
            case 1:
                runBigSync();
                break;

            case 2:
                String guids = (String) first;
                mProgressDialog = (ProgressDialog) fourth;
                BaseActivity2 activity = (BaseActivity2) fifth;
                String subTable = (String) second;

                try {
                    ArbGlobal.addMes("SyncOffline: " + subTable);
                    TableSyncer syncCls = new TableSyncer(AppContext.getDb(), AppContext.getSyncDb());
                    // With guids "'a','b'" the filter is " GUID in ('a','b')". An empty list syncs
                    // the whole table without a filter.
                    syncCls.syncTableOrdered(subTable, (guids.equals("") ? "" :
                            " GUID in (" + guids + ")"), true, false);
                    // An empty list is replaced by a subquery so the dependent filters still cover
                    // every row, e.g. " ParentGUID in (select GUID from Stores)".
                    if (guids.equals(""))
                        guids = "select GUID from " + subTable;
                    // Each table pulls in its own dependents; TransferPatterns and
                    // AssemblePatterns also pull in the bill patterns named by PatternsInGUID and
                    // PatternsOutGUID. Tables not listed here sync only themselves.
                    if (subTable.equals("Materials")) {
                        //Materials
                        syncCls.syncTableOrdered("BarcodeMat",
                                " MaterialGUID in (" + guids + ")", true, false);

                        syncCls.syncTableOrdered("AssembleMaterial",
                                " ParentGUID in (" + guids + ")", true, false);

                    } else if (subTable.equals("Customers")) {
                        // Customers pull in their linked Accounts rows through AccountGUID rather
                        // than through ParentGUID.
                        syncCls.syncTableOrdered("Accounts",
                                " GUID in (select Customers.AccountGUID from Customers where Customers.GUID in ("
                                        + guids + ")) ", true, false);
                    }
                    else if (subTable.equals("Accounts"))
                        syncCls.syncTableOrdered("AccountItems",
                                " ParentGUID in (" + guids + ")", true, false);
                    else if (subTable.equals("Stores"))
                        syncCls.syncTableOrdered("StoreItems",
                                " ParentGUID in (" + guids + ")", true, false);
                    else if (subTable.equals("Cost"))
                        syncCls.syncTableOrdered("CostItems",
                                " ParentGUID in (" + guids + ")", true, false);
                    else if (subTable.equals("Groups"))
                        syncCls.syncTableOrdered("GroupItems",
                                " ParentGUID in (" + guids + ")", true, false);
                    else if (subTable.equals("Parts"))
                        syncCls.syncTableOrdered("PartItems",
                                " ParentGUID in (" + guids + ")", true, false);
                    else if (subTable.equals("Property"))
                        syncCls.syncTableOrdered("PropertyItems",
                                " ParentGUID in (" + guids + ")", true, false);
                    else if (subTable.equals("OffersForm")) {
                        // OffersForm is the only table here with three dependent tables.
                        syncCls.syncTableOrdered("OffersFormItems",
                                " ParentGUID in (" + guids + ")", true, false);
                        syncCls.syncTableOrdered("OffersFormWithout",
                                " ParentGUID in (" + guids + ")", true, false);
                        syncCls.syncTableOrdered("OffersFormSource",
                                " ParentGUID in (" + guids + ")", true, false);
                    }
                    else if (subTable.equals("TransferPatterns"))
                        syncCls.syncTableOrdered("BillsPatterns", " GUID in " +
                                        "(select PatternsInGUID from TransferPatterns where GUID in " +
                                        "(" + guids + ")) or GUID in (select PatternsOutGUID from " +
                                        "TransferPatterns where GUID in (" + guids + ")) ",
                                true, false);
                    else if (subTable.equals("AssemblePatterns"))
                        syncCls.syncTableOrdered("BillsPatterns", " GUID in " +
                                        "(select PatternsInGUID from AssemblePatterns where GUID in " +
                                        "(" + guids + ")) or GUID in (select PatternsOutGUID from " +
                                        "AssemblePatterns where GUID in (" + guids + ")) ",
                                true, false);

                    // The UI post has its own try, so its failure is logged apart from sync
                    // errors, and the dialog is still dismissed in finally.
                    try {
                        activity.runOnUiThread(new TaskRunner(this, 18));
                    } catch (Exception er) {
                        ArbGlobal.addError("DB193", er);
                    }
                } catch (Exception er) {
                    ArbGlobal.addError("DB197", er);
                } finally {

                    mProgressDialog.dismiss();
                }


                break;

            // second holds the account GUID, and fifth a second string passed on to
            // getAccountBalance. The balance is posted with UiUpdateTask code 0, and no dialog is
            // involved.
            case 3:
                String guid = (String) second;
                BillActivity cSS = (BillActivity) first;
                try {
                    double bBalance = AccountUtils2.getAccountBalance(guid, (String) fifth, false);
                    cSS.runOnUiThread(new UiUpdateTask(this,bBalance,0));
                } catch (Exception er) {
                    ArbGlobal.addError("Acc857", er);
                }

                break;

            // loadInventory runs on this background thread, and the dialog is cancelled after it
            // returns.
            case 4:
                String pName = (String) second;
                String custName = (String) fifth;
                ManualInventory ssV = (ManualInventory) first;
                ssV.loadInventory(pName,custName);
                mProgressDialog = (ProgressDialog) fourth;
                mProgressDialog.cancel();
                break;

            default:
                // The GUID is created first so that the same value can be handed to the UI task
                // after the insert.
                String strG = ArbSQLGlobal.newGuid();
                VisitedList vL = (VisitedList) first;
                mProgressDialog = (ProgressDialog) fourth;
                try {
                    // Returning here skips the insert and the UI post, but finally still cancels
                    // the dialog.
                    if (!AppContext.getDb().checkConnect())
                        return;
                    // Numbering restarts for each user and day, because the max is taken only over
                    // the current user's rows for today.
                    String whereS = " UserGUID = '" + AppContext.userGuid + "' and Date = '" + AppContext.getDateNow() + "'";
                    // The next number is the current max plus one, e.g. a max of 3 gives visit
                    // number 4.
                    int max = 1 + AppContext.getDb().getValueMax("VisitsList",
                            "Number", whereS);
                    ArbDbStatement stmt = AppContext.getDb().compileStatement(
                            " insert into VisitsList  " +
                                    "(GUID, Number, Date, CustomerGUID, Notes, " +
                                    "Latitude, Longitude, IsConform, ModifiedDate, UserGUID) values  " +
                                    "(?, ?, ?, ?, ?, " +
                                    "?, ?, ?, ?, ?)");

                    stmt.bindGuid(1, strG);

                    stmt.bindInt(2, max);

                    stmt.bindDate(3, AppContext.getDateNow());

                    stmt.bindGuid(4, (String) second);

                    stmt.bindStr(5, (String) fifth);

                    // A new visit stores latitude and longitude as "0" strings and IsConform as
                    // false.
                    stmt.bindStr(6, "0");

                    stmt.bindStr(7, "0");

                    stmt.bindBool(8, false);

                    stmt.bindDateTime(9, AppContext.getDateTimeNow());

                    stmt.bindGuid(10, AppContext.userGuid);

                    stmt.executeInsert();

                } catch (Exception er) {
                    ArbGlobal.addError("Acc753", er);
                    // An insert failure returns before the UI post. The dialog is still cancelled
                    // by finally.
                    return;
                } finally {
                    mProgressDialog.cancel();
                }

                // Reached only after a successful insert, and it passes the new row's GUID with
                // code 14.
                UiUpdateTask3 sTask = new UiUpdateTask3(this,strG,14);
                vL.runOnUiThread(sTask);

                break;
        }
    }
}
