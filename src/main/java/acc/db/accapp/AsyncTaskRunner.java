/*
 * Runs one of several background jobs on its own thread, with taskType choosing a branch of run:
 * values 0 to 16 each select a case, and any other value opens the cash drawer through a receipt
 * printer. Every branch casts target to the type that job expects, so the constructor's two
 * arguments must agree. Jobs read or write the shared database through AppContext.getDb(), often
 * after AppContext.checkConnection succeeds. Results reach the screen by posting small Runnable
 * objects with runOnUiThread. Many branches close the caller's wait dialog in a finally block, so
 * it is dismissed even when the job fails.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbEditText;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.TaskRunner;
import app.printer.LegacyEpsonPrinter;
import printer.PrinterConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Background worker thread; {@code taskType} selects which job is run against {@code target}.
 */
public final class AsyncTaskRunner extends Thread {

    @Override
    public final void run() {
        // Cases 1, 4, 7 and 13 sleep and then cast target outside any try block, so a target of
        // the wrong type there ends the thread with an uncaught exception.
        switch (taskType) {
            // Deletes the current record only after confirming that no usage table still
            // references its GUID; any reference aborts the delete and lists the referencing rows
            // instead.
            case 0:
                BaseRecordActivity record = (BaseRecordActivity) this.target;
                if (AppContext.checkConnection(record)) {
                    try {
                        // Only in attachment mode, and only for a GUID other than the all-zero
                        // one, does checkRecordUsage get to veto the delete before the table scan.
                        if (!record.currentGuid.equals("00000000-0000-0000-0000-000000000000") && record.isAttachmentMode && !record.checkRecordUsage(record.currentGuid)) {
                            record.closeDialogWait(null);
                            return;
                        }
                        if (record.usageTables != null) {
                            for (int i = 0; i < record.usageTables.size(); i++) {
                                String table = record.usageTables.get(i).key;
                                String field = record.usageTables.get(i).value;
                                // An empty field name is derived from the record's own table by
                                // dropping its last character, e.g. tableName "Materials" gives
                                // field "MaterialGUID".
                                if (field.equals("")) {
                                    field = record.tableName.substring(0, record.tableName.length() - 1) + "GUID";
                                }
                                String sql = "select * from " + table + " where " + field + " = '" + record.currentGuid + "'";
                                ArbDbCursor rs = AppContext.getDb().rawQuery(sql);
                                rs.moveToFirst();
                                if (rs.getCountRow() > 0) {
                                    String mes = ": " + record.getLang(table);
                                    String guidList = "";
                                    // Each referencing row either adds its Name directly or,
                                    // lacking one, contributes a quoted GUID to guidList for the
                                    // detail query below, e.g. two bills give "'a','b'".
                                    while (!rs.isAfterLast()) {
                                        if (rs.isFieldFound("Name"))
                                            mes += "\n" + rs.getStr("Name");
                                        else if (rs.isFieldFound("ParentGUID")) {
                                            if (!guidList.equals("")) guidList += ",";
                                            guidList += "'" + rs.getGuid("parentGUID") + "'";
                                        } else if (table.equals("Bills") || table.equals("Pos")) {
                                            if (!guidList.equals("")) guidList += ",";
                                            guidList += "'" + rs.getGuid("GUID") + "'";
                                        }
                                        rs.moveToNext();
                                    }
                                    if (!guidList.equals("")) {
                                        String detailSql = "";
                                        // The item tables BillItems and PosItems are only reached
                                        // here through a ParentGUID column, so their guidList
                                        // holds header GUIDs that are resolved to pattern names
                                        // and numbers.
                                        if (table.equals("Bills") || table.equals("BillItems")) {
                                            detailSql = " select BillsPatterns.Name, Bills.Number from Bills " +
                                                    " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                                                    " where Bills.GUID in (" + guidList + ") ";
                                        } else if (table.equals("Pos") || table.equals("PosItems")) {
                                            detailSql = " select PosPatterns.Name, Pos.Number from Pos " +
                                                    " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                                                    " where Pos.GUID in (" + guidList + ")";
                                        } else if (table.equals("EntryBondsItems"))
                                            detailSql = " select '" + record.getLang("Entry Bond") + "' as Name, Number from EntryBonds " +
                                                    " where GUID in (" + guidList + ")";
                                        else if (table.equals("AssembleMaterial"))
                                            detailSql = " select Name, 0 as Number from Materials " +
                                                    " where GUID in (" + guidList + ")";
                                        if (!detailSql.equals("")) {
                                            ArbDbCursor rsMes = AppContext.getDb().rawQuery(detailSql);
                                            rsMes.moveToFirst();
                                            while (!rsMes.isAfterLast()) {
                                                mes += "\n" + rsMes.getStr("Name");
                                                // The number is appended only when positive, so the
                                                // AssembleMaterial query, which returns 0 as Number,
                                                // shows names alone.
                                                if (rsMes.getInt("Number") > 0)
                                                    mes += ":" + rsMes.getStr("Number");
                                                rsMes.moveToNext();
                                            }
                                        }
                                    }
                                    record.showMesDialog(record.getLang(R.string.msg_record_in_use) + mes);
                                    record.closeDialogWait(null);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure during the usage scan cancels the delete rather than risk
                        // removing a referenced record.
                        ArbGlobal.addError("DB457", e, record.tableName);
                        record.closeDialogWait(null);
                        return;
                    }
                    String mesError = "";
                    boolean deleted = false;
                    // The delete runs in a transaction so a failure rolls back partial row
                    // changes.
                    try {
                        AppContext.getDb().transactionBegin();
                        record.deleteRecordRow();
                        AppContext.getDb().transactionSuccess();
                        deleted = true;
                    } catch (Exception e) {
                        AppContext.getDb().transactionRollback();
                        mesError = e.getMessage();
                        ArbGlobal.addError("DB207", e);
                        AppContext.checkConnection(record);
                        // The finally block still runs after this return, closing the dialog and
                        // showing the failure message with the exception text.
                        return;
                    } finally {
                        record.closeDialogWait(null);
                        // Checked through the flag rather than in the catch so the dialog shows
                        // after closeDialogWait.
                        if (!deleted) record.showMesDialog(R.string.msg_delete_failed, mesError);
                    }
                    // Reached only after a committed delete; the follow-up task is posted after
                    // the wait dialog has already been closed.
                    record.runOnUiThread(new TaskRunner(this, 4));
                    return;
                }
                record.closeDialogWait(null);
                return;
            case 1:
                // Waits half a second before clearing the confirm-exit flag on the target
                // activity.
                ArbGlobal.sleepThread(500);
                ((BaseActivity) this.target).setConfirmExit(false);
                return;
            case 2:
                Bills bill = (Bills) this.target;
                try {
                    if (AppContext.checkConnection(bill)) {
                        // Compares the bill's net total against the cost of its items at the end
                        // date and shows both, their difference and, when possible, the percentage.
                        double balanceTill = bill.itemAdapter.getCostAt(bill.dateEdit.getDateEnd());
                        double countedTotal = bill.netTotalEdit.getDouble();
                        double difference = countedTotal - balanceTill;
                        String mes = bill.getLang(R.string.book_balance) + ": " + AccountUtils.formatAmountDigits(balanceTill, false);
                        mes = (mes + "\n") + "\n";
                        mes = (((mes + bill.getLang(R.string.counted_total) + ": " + AccountUtils.formatAmountDigits(countedTotal, false)) + "\n") + "\n") + bill.getLang(R.string.difference) + ": " + AccountUtils.formatAmountDigits(difference, false);
                        // The percentage line is skipped when the cost is zero, since it divides
                        // by balanceTill.
                        if (balanceTill != 0.0) {
                            mes = ((mes + "\n") + "\n") + bill.getLang(R.string.difference_percent) + ": " + AccountUtils.formatAmountDigits(difference * 100.0 / balanceTill, false) + "%";
                        }
                        bill.showMesDialog(mes);
                    } else {
                        AppContext.showMessage(R.string.meg_error_connecting_database);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc259", e);
                } finally {
                    bill.closeDialogWait(null);
                }
                return;
            case 3:
                DialogClickListener clickListener = (DialogClickListener) this.target;
                try {
                    if (AppContext.checkConnection(clickListener.owner)) {
                        // Pos rows exported under the owner's GUID are marked unexported before
                        // that owner row is deleted, then a sync is started and task 21 is posted.
                        AppContext.getDb().execSQL("update Pos set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000' where ExportGUID = '" + clickListener.owner.currentGuid + "'");
                        clickListener.owner.deleteRecordRow();
                        new DatabaseSyncStarter().startSync();
                        clickListener.owner.runOnUiThread(new TaskRunner(this, 21));
                    } else {
                        clickListener.owner.showMes(R.string.meg_error_connecting_database);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc419", e);
                } finally {
                    clickListener.owner.closeDialogWait(null);
                }
                return;
            case 4:
                // After two seconds the currency card is marked uninitialized.
                ArbGlobal.sleepThread(2000);
                ((CardCurrency) this.target).initialized = false;
                return;
            case 5:
                try {
                    CardPrinters cardPrinters = (CardPrinters) this.target;
                    IpScanner scanner = new IpScanner();
                    // Port 9100 is the usual raw printing port that findServerIp probes for.
                    scanner.port = 9100;
                    scanner.cancelled = false;
                    // The scanner is stored on the card while findServerIp blocks this thread, and
                    // its listener forwards progress through a CallbackDispatcher.
                    cardPrinters.pendingTask = scanner;
                    scanner.listener = new CallbackDispatcher(this, 14);
                    String iIp = scanner.findServerIp();
                    // An empty address means no printer answered; otherwise the found address is
                    // passed to the UI task.
                    if (iIp.equals("")) {
                        AppContext.showMessage(R.string.msg_no_ip_address);
                        AppContext.mainActivity.runOnUiThread(new TaskRunner(this, 26));
                    } else {
                        ArbGlobal.addMes("ip: " + iIp);
                        AppContext.mainActivity.runOnUiThread(new CursorUiTask(this, iIp, 17));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc315", e);
                }
                return;
            case 6:
                try {
                    ArbGlobal.sleepThread(1000);
                    // The current user's MAC value is read after a one-second pause; an empty
                    // value leaves the activity unchanged.
                    String mac = AppContext.getDb().getValueStr("Users", "Mac", "GUID = '" + AppContext.userGuid + "'", "");
                    if (!mac.equals("")) {
                        ChangeFingerprint changeFingerprint = (ChangeFingerprint) this.target;
                        changeFingerprint.macAddress = mac;
                        changeFingerprint.runOnUiThread(new UiTaskRunnable(this, 2));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1183", e);
                    return;
                }
            case 7:
                ArbGlobal.sleepThread(300);
                ((ManualInventory) this.target).runOnUiThread(new UiTaskRunnable(this, 22));
                return;
            case 8:
                incrementPrinterCount();
                return;
            case 9:
                checkPassword();
                return;
            case 10:
                ShowMessageRunnable request = (ShowMessageRunnable) this.target;
                try {
                    // Size options are loaded on this thread; the finally block hides the dialog
                    // and clears sizeLookupBusy whether or not loading failed.
                    request.host.loadSizeOptions(request.message, request.listener);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc713", e);
                } finally {
                    request.host.hideDialog(null, true);
                    request.host.sizeLookupBusy = false;
                }
                return;
            case 11:
                runSaveTask();
                return;
            case 12:
                loadHostSettings();
                return;
            case 13:
                ArbGlobal.sleepThread(300);
                ((PosSearch) this.target).runOnUiThread(new UiRunnable(this, 8));
                return;
            case 14:
                runPosTouchTask();
                return;
            case 15:
                testLoadSelect();
                return;
            case 16:
                readProcessOutput();
                return;
            // Reached by every taskType outside 0 to 16, including negatives.
            default:
                LegacyEpsonPrinter printer = (LegacyEpsonPrinter) this.target;
                try {
                    // The receiving flag is set before the printer is created; if opening the
                    // connection fails, the printer object is released again.
                    printer.receiving = true;
                    if (printer.createPrinter()) {
                        printer.openDrawer();
                        if (!printer.openConnection())
                            printer.releasePrinter();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Printer007", e);
                }
                return;
        }
    }

    /**
     * Bumps the Printer counter of order items: with the all-zero GUID selected it updates every
     * GUID from getSelectedGuids, resets pendingCount and posts action 10; otherwise it updates
     * the single item and reloads that parent's orders.
     */
    private final void incrementPrinterCount() {
        PosOrder order = (PosOrder) this.target;
        try {
            if (AppContext.checkConnection(order)) {
                String guid = order.orderAdapter.getSelectedGuid();
                if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.getDb().execSQL(" update PosItems" +
                            " set " +
                            " Printer = Printer + 1 " +
                            " where GUID in (" + order.orderAdapter.getSelectedGuids() + ")");
                    order.pendingCount = 0;
                    order.runOnUiThread(new ActionRunnable(true, 10, order));
                } else {
                    AppContext.getDb().execSQL(" update PosItems" +
                            " set " +
                            " Printer = Printer + 1 " +
                            " where GUID = '" + guid + "'");
                    order.loadOrdersFor(order.orderAdapter.parentGuid);
                }
            } else {
                order.showMes(R.string.meg_error_connecting_database);
                order.closeDialogWait(null);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1222", e);
        } finally {
            order.closeDialogWait(null);
        }
    }

    /**
     * Verifies the typed password against the current user's stored one; a count of zero matching
     * Users rows shows a message and posts UI action 0, as does a failed connection.
     */
    private final void checkPassword() {
        ButtonClickHandler buttonClickHandler = (ButtonClickHandler) this.target;
        try {
            if (AppContext.checkConnection((PosSalesBase) buttonClickHandler.data)) {
                String pass = ((ArbEditText) buttonClickHandler.owner).getStr().trim();
                // The input is trimmed, encrypted, trimmed again and has its quotes doubled, so it
                // is compared in the same form as the stored Password column.
                String sql = " GUID = '" + AppContext.userGuid + "' and " +
                        " Password = '" + quoteLiteral(ArbSQLGlobal.encrypt(pass).trim()) + "' ";
                if (AppContext.getDb().getCount("Users", sql) == 0) {
                    ((PosSalesBase) buttonClickHandler.data).showMes(R.string.meg_check_Password);
                    ((PosSalesBase) buttonClickHandler.data).runOnUiThread(new UiRunnable((PosSalesBase) buttonClickHandler.data, 0));
                }
            } else {
                ((PosSalesBase) buttonClickHandler.data).showMes(R.string.meg_error_connecting_database);
                ((PosSalesBase) buttonClickHandler.data).runOnUiThread(new UiRunnable((PosSalesBase) buttonClickHandler.data, 0));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc914", e);
        }
    }

    /**
     * Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil.
     */
    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Loads colour options on this thread and, in every outcome, hides the dialog and clears
     * colorLookupBusy.
     */
    private void runSaveTask() {
        ShowMessageRunnable request = (ShowMessageRunnable) this.target;
        try {
            request.host.loadColorOptions(request.message, request.listener);
        } catch (Exception e) {
            ArbGlobal.addError("Acc713", e);
        } finally {
            request.host.hideDialog(null, true);
            request.host.colorLookupBusy = false;
        }
    }

    /**
     * Reads the print, close and edit permissions of the current host; with no matching row all
     * three stay false.
     */
    private void loadHostSettings() {
        PosMenu menu = (PosMenu) this.target;
        try {
            boolean isDocumentPrinted = false;
            boolean isDocumentClosed = false;
            ArbDbCursor rs = null;
            try {
                String sql = "select IsPrint, IsClose, IsEdit from Hosts where GUID = '" + SettingsStore.hostGuid + "'";
                rs = AppContext.getDb().rawQuery(sql);
                rs.moveToFirst();
                if (!rs.isAfterLast()) {
                    isDocumentPrinted = rs.getBool("IsPrint");
                    isDocumentClosed = rs.getBool("IsClose");
                    // IsEdit is written to a static flag immediately, while the other two values
                    // travel to the UI action.
                    AccountSelection.isAllowModifyAfterPrinting = rs.getBool("IsEdit");
                }
                rs.close();
                // Nulling the cursor after closing it stops the finally block from closing it a
                // second time.
                rs = null;
                // The UI action is posted only when the query succeeded; the wait dialog closes in
                // every case.
                menu.runOnUiThread(new DeferredAction2(this, isDocumentPrinted, isDocumentClosed, 5));
            } catch (Exception e) {
                ArbGlobal.addError("Acc669", e);
            } finally {
                if (rs != null) rs.close();
            }
        } finally {
            menu.closeDialogWait(null);
        }
    }

    /**
     * Runs the material query for the string held in the task's target, then always hides the
     * dialog and clears loadingMaterials.
     */
    private void runPosTouchTask() {
        UiUpdateTask3 localTask = (UiUpdateTask3) this.target;
        try {
            ((PosTouchBase) localTask.source).queryMaterials((String) localTask.target);
        } catch (Exception e) {
            ArbGlobal.addError("Acc713", e);
        } finally {
            ((PosTouchBase) localTask.source).hideDialog(null, true);
            ((PosTouchBase) localTask.source).loadingMaterials = false;
        }
    }

    /**
     * Runs the same GUID lookup 202 times in total and logs the first and last results, then
     * appends and clears the global message buffer.
     */
    private void testLoadSelect() {
        TestActivity testActivity = (TestActivity) this.target;
        testActivity.addMes("loadSelect:Start");
        try {
            if (AppContext.checkConnection(testActivity)) {
                testActivity.addMes("loadSelect:01");
                String guid = AppContext.getDb().getValueGuid("Pos", "GUID", "Number = 1");
                testActivity.addMes(guid);
                for (int k = 0; k < 200; k++)
                    AppContext.getDb().getValueGuid("Pos", "GUID", "Number = 1");
                guid = AppContext.getDb().getValueGuid("Pos", "GUID", "Number = 1");
                testActivity.addMes(guid);
            } else {
                // current activity is not ready
                testActivity.addMes("loadSelect:00");
            }
        } catch (Exception e) {
            testActivity.addMes(e.getMessage());
        } finally {
            testActivity.addMes("loadSelect:END");
            testActivity.addMes(ArbGlobal.messageMain);
            ArbGlobal.messageMain = "";
        }
    }

    /**
     * Reads and discards lines from the printer socket until the stream ends or fails; either way
     * the connection is marked disconnected.
     */
    private void readProcessOutput() {
        PrinterConnection connection = (PrinterConnection) this.target;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.socket.getInputStream()));
            while (true)
                if (reader.readLine() == null) {
                    // The earlier state is captured before clearing it, so the posted task
                    // receives whether the link was up, together with the exception or null.
                    boolean wasConnected = connection.connected;
                    connection.connected = false;
                    if (connection.messenger == null) break;
                    BackgroundTask task = new BackgroundTask(connection, null, wasConnected, 3);
                    connection.context.runOnUiThread(task);
                    break;
                }
        } catch (Exception e) {
            boolean wasConnected = connection.connected;
            connection.connected = false;
            if (connection.messenger != null) {
                BackgroundTask task = new BackgroundTask(connection, e, wasConnected, 3);
                connection.context.runOnUiThread(task);
            }
        }
    }

    /**
     * Chooses the branch of run; target must be of the type that branch casts to.
     */
    public final int taskType;
    public final Object target;

    public AsyncTaskRunner(Object target, int type) {
        super();
        this.taskType = type;
        this.target = target;
    }
}
