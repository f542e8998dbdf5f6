/*
 * An Android screen for merging and sending billing. It shows a users check list, a GUID picker,
 * option checkboxes and report folders. startMigration validates input, saves the check states and
 * hands work to BillingMigrationThread. runMigration and runCheckedMigration copy checkbox states
 * into a BillMigrator and run migrate inside a database transaction; the checked variant first
 * re-saves every open unexported bill. updateTaxIds stamps TaxID values and queues PendingTask
 * entries through addTask and queueTaxTask, and runTasks then starts one thread per queued entry.
 * selectedGuid is shared state read by startMigration and runTasks and refreshed by queueTaxTask.
 */
package acc.db.accapp;

import acc.db.acclib.PrintersEdit;
import acc.db.tasks.BackgroundTaskRunner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Extends CheckListPart, which supplies prefix, loadCheckBoxes, saveChecks and the getLang and
 * showMes helpers used throughout.
 */
public class MigrateBilling extends CheckListPart {
    public ArbDBEditText sourceEdit;
    public ArbDBEditText targetEdit;
    public CheckBox chkPrices;
    public CheckBox chkStock;
    public CheckBox chkDiscounts;
    public CheckBox chkPayments;
    public CheckBox chkBills;
    public CheckBox chkTaxes;
    public CheckBox chkReturns;
    public CheckBox chkTransfers;
    public CheckBox chkNegativeQty;
    public CheckBox chkTaxRenumber;
    public ListView userList;
    public PrintersEdit guidPicker;

    /**
     * Starts as the all-zeros GUID, which startMigration and queueTaxTask compare against; while
     * it holds that value they show the select-printer message instead of proceeding.
     */
    public String selectedGuid;
    /**
     * Raw list of PendingTask objects: addTask appends to it and runTasks walks every entry
     * currently in it.
     */
    public final ArrayList pendingTasks;
    /**
     * Passed to SettingsStore.getSelectedIndex when building report folder names in
     * onActivityResult.
     */
    public boolean reportFlag;
    public CheckBox chkExtra;
    public static final int NONE_MODE = 0;

    public MigrateBilling() {
        selectedGuid = "00000000-0000-0000-0000-000000000000";
        pendingTasks = new ArrayList();
        reportFlag = false;
    }

    /**
     * Starts UpdateQuickBalanceThread and then posts UiTaskRunnable code 26 to the UI thread
     * without waiting, so the UI runnable can run before the thread has finished.
     */
    public static void performUpdate(MigrateBilling billing) {
        new UpdateQuickBalanceThread().start();
        billing.runOnUiThread(new UiTaskRunnable(billing, 26));
    }

    /**
     * Checks run in order and the first failing one shows its message and stops. The order is: no
     * users selected, offline without the allow_offline_merge view id, selectedGuid still all
     * zeros, then assembly enabled without a default. userGuids must be non-null, since equals is
     * called on it; a null would throw and be logged as Acc1189.
     */
    public static void startMigration(MigrateBilling billing, View view, boolean flag, String userGuids) {
        try {
            if (userGuids.equals("")) {
                billing.showMes(R.string.msg_select_users);
            } else if (AppContext.isOffline && !AccountUtils.hasViewId("allow_offline_merge")) {
                billing.showMes(R.string.mes_you_not_have_permission_offline_merge);
            } else if (billing.selectedGuid.equals("00000000-0000-0000-0000-000000000000")) {
                billing.showMes(R.string.mes_please_select_printer);
            } else if (billing.chkTransfers.isChecked()
                    && AccountSelection.assemblePosDef.equals("00000000-0000-0000-0000-000000000000")) {
                billing.showMes(R.string.mes_please_make_sure_settings_assembly_materials);
            } else {
                // Check states are saved, and the settings layout goes through startBackgroundJob
                // with the true flag, before the worker thread reads anything.
                billing.saveChecks();
                AccountSelection.startBackgroundJob(billing, R.id.layout_setting,
                        billing.prefix, true, false);
                // view may be null; when given, it is disabled so the same button cannot start a
                // second run while this one is in progress.
                if (view != null) {
                    view.setEnabled(false);
                }
                ProgressDialog progress = ProgressDialog.show(billing, "", billing.getLang(R.string.loading_please_wait), true);
                new BillingMigrationThread(billing, flag, userGuids, view, progress).start();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1189", e);
        }
    }

    /**
     * Runs on the caller's thread within one transaction: success commits, and any exception rolls
     * back, logs Acc1205 and shows the message in a dialog. It uses BillMigrator mode 0;
     * runCheckedMigration is the same path with mode 1 plus a pre-check.
     */
    public static void runMigration(MigrateBilling billing, boolean flag, String userGuids) {
        AppContext.getDb().transactionBegin();
        try {
            BillMigrator migrator = new BillMigrator(0);
            migrator.billGuids = "";
            migrator.bondGuids = "";
            migrator.hideEditor = false;
            migrator.includePrice = false;
            migrator.cashAnonymous = false;
            migrator.bankAnonymous = false;
            migrator.checkExported = false;
            migrator.forceRefresh = false;
            // The reset values above are immediately overwritten: hideEditor comes from chkBills,
            // includePrice from chkPrices, cashAnonymous from chkStock, bankAnonymous from
            // chkPayments, checkExported from chkTaxes and forceRefresh from chkReturns.
            migrator.view = billing;
            migrator.hideEditor = billing.chkBills.isChecked();
            migrator.includePrice = billing.chkPrices.isChecked();
            migrator.cashAnonymous = billing.chkStock.isChecked();
            billing.chkDiscounts.isChecked();
            migrator.bankAnonymous = billing.chkPayments.isChecked();
            migrator.checkExported = billing.chkTaxes.isChecked();
            migrator.forceRefresh = billing.chkReturns.isChecked();
            billing.chkNegativeQty.isChecked();
            migrator.migrate(userGuids, flag);
            AppContext.getDb().transactionSuccess();
        } catch (Exception e) {
            AppContext.getDb().transactionRollback();
            ArbGlobal.addError("Acc1205", e);
            billing.showMesDialog("Error", e.getMessage());
        }
    }

    /**
     * Before migrating, every Pos row outside the recycle bin with IsExport = 0 and StateBill = 2
     * is re-saved with endSavePos in Number order. If any save throws, the migration is not
     * started at all. For example, if bills 5 and 9 fail, the dialog shows the error text followed
     * by "\n 5\n 9".
     */
    public static void runCheckedMigration(MigrateBilling billing, boolean flag, String userGuids) {
        BillMigrator migrator = new BillMigrator(1);
        migrator.billGuids = "";
        migrator.bondGuids = "";
        migrator.hideEditor = false;
        migrator.includePrice = false;
        migrator.cashAnonymous = false;
        migrator.bankAnonymous = false;
        migrator.checkExported = false;
        migrator.forceRefresh = false;

        ArbDbCursor cursor = null;
        try {
            try {
                cursor = AppContext.getDb().rawQuery(
                        " select Number, GUID from Pos where (Pos.IsRecycleBin = 0) and IsExport = 0 and StateBill = 2 order by Number");
                cursor.moveToFirst();
                String failedNumbers = "";
                while (!cursor.isAfterLast()) {
                    int number = cursor.getInt("Number");
                    String guid = cursor.getGuid("GUID");
                    // Each bill number is logged before its check, so the log shows which bill was
                    // being processed when a failure occurred.
                    ArbGlobal.addMes("***checkBeforeBill: " + number);
                    boolean passed = false;
                    try {
                        AccountUtils.endSavePos(billing, guid, false, false, false, -1, -1);
                        passed = true;
                    } catch (Exception e) {
                        // a bill that fails the check is listed in the message below
                    }
                    if (!passed) {
                        failedNumbers = failedNumbers + "\n " + number;
                    }
                    cursor.moveToNext();
                }
                if (!failedNumbers.equals("")) {
                    billing.showMesDialog(billing.getLang(R.string.mes_there_error_bill) + ": " + failedNumbers);
                    // Returning here still runs the finally block, so the cursor is closed on this
                    // early exit too.
                    return;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1210", e);
        }

        // The transaction is opened only after the cursor loop, so the pre-check saves are not
        // part of the migration's rollback scope.
        AppContext.getDb().transactionBegin();
        try {
            migrator.view = billing;
            migrator.hideEditor = billing.chkBills.isChecked();
            migrator.includePrice = billing.chkPrices.isChecked();
            migrator.cashAnonymous = billing.chkStock.isChecked();
            billing.chkDiscounts.isChecked();
            migrator.bankAnonymous = billing.chkPayments.isChecked();
            migrator.checkExported = billing.chkTaxes.isChecked();
            migrator.forceRefresh = billing.chkReturns.isChecked();
            billing.chkNegativeQty.isChecked();
            migrator.migrate(userGuids, flag);
            AppContext.getDb().transactionSuccess();
        } catch (Exception e) {
            AppContext.getDb().transactionRollback();
            ArbGlobal.addError("Acc1206", e);
            billing.showMesDialog("Error", e.getMessage());
        }
    }

    /**
     * Builds a PendingTask and appends it without running it. In offline mode the flag is
     * inverted, so addTask(4, guids, false) stores true when SettingsStore.isOfflineMode is set.
     */
    public final void addTask(int kind, String text, boolean flag) {
        // offline mode reverses the requested flag
        if (SettingsStore.isOfflineMode) {
            flag = !flag;
        }
        PendingTask task = new PendingTask();
        task.kind = kind;
        task.text = text;
        task.flag = flag;
        this.pendingTasks.add(task);
    }

    /**
     * posGuids and bondGuids are pasted directly into SQL IN lists, so each must already be a
     * valid comma-separated list of quoted values, or empty. With an empty posGuids, the
     * negative-quantity and TaxID steps are skipped, but generateAssembleOperations and runTasks
     * still run.
     */
    public final void updateTaxIds(int taxId, String posGuids, String bondGuids) throws Exception {
        String sql;
        // Counts PosItems lines with negative Qty whose parent Pos row has an ExportGUID in
        // posGuids. If any exist, it queues a kind 4 task with flag false, plus a second with flag
        // true when chkReturns is ticked.
        if (this.chkNegativeQty.isChecked() && !posGuids.equals("")) {
            String countWhere = "(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in ("
                    + posGuids + "))";
            if (AppContext.getDb().getCount("PosItems", countWhere) > 0) {
                addTask(4, posGuids, false);
                if (this.chkReturns.isChecked()) {
                    addTask(4, posGuids, true);
                }
            }
        }

        // Assembly operations are generated twice over the same GUID list: once with the assemble
        // default and mode 1, then with the disassembly default and mode 2.
        if (this.chkTransfers.isChecked()) {
            AccountUtils.generateAssembleOperations(this, posGuids,
                    AccountSelection.assemblePosDef, 1);
            AccountUtils.generateAssembleOperations(this, posGuids,
                    AccountSelection.disassemblyPosDef, 2);
        }

        if (!posGuids.equals("")) {
            int nextId;
            // A taxId of -1 means "allocate a new one": if the highest TaxID in Pos is 41, the
            // rows get 42. Any other value is used as given.
            if (taxId != -1) {
                nextId = taxId;
            } else {
                int maxId = AppContext.getDb().getValueMax("Pos", "TaxID", "");
                nextId = maxId + 1;
            }

            // Only rows whose TaxID is still 0 are stamped, so rows that already have a number
            // keep it.
            sql = "update Pos set TaxID = " + Integer.toString(nextId) +
                    " where (TaxID = 0) and (Pos.ExportGUID in (" + posGuids + ")) ";
            AppContext.getDb().execSQL(sql);

            // Bonds receive the same TaxID as the bills, and only when bondGuids is non-empty.
            if (!bondGuids.equals("")) {
                sql = "update PosBonds set TaxID = " + Integer.toString(nextId) +
                        " where (TaxID = 0) and (PosBonds.ExportGUID in (" + bondGuids + ")) ";
                AppContext.getDb().execSQL(sql);
            }

            // queueTaxTask may also replace selectedGuid from the picker before runTasks reads it
            // below.
            if (this.chkTaxRenumber.isChecked()) {
                queueTaxTask(nextId);
            }
        }

        // Queued tasks are started only after the UPDATE statements have been issued, so the
        // started threads run after those updates.
        runTasks();
    }

    /**
     * Dispatches each entry on its kind: 2 starts a print thread titled with the bill margins
     * string, 4 a DatabaseSaveThread, 3 a BackgroundTaskThread titled bond, and 6 an
     * AccountSyncThread. Entries of any other kind are skipped. Each thread is started without
     * waiting, so several can run at once, and all of them receive the current selectedGuid.
     */
    public final void runTasks() {
        for (int i = 0; i < this.pendingTasks.size(); i++) {
            if (((PendingTask) this.pendingTasks.get(i)).kind == 2) {
                PrintOptions options = new PrintOptions(0);
                options.title = getLang(R.string.bill_margins);
                options.subtitle = "";
                AppContext.printerManager.startPrintThread(this,
                        ((PendingTask) this.pendingTasks.get(i)).text,
                        this.selectedGuid,
                        ((PendingTask) this.pendingTasks.get(i)).flag,
                        AppContext.userGuid,
                        true,
                        false,
                        AccountSelection.isPrintPreview,
                        false,
                        options);
            } else if (((PendingTask) this.pendingTasks.get(i)).kind == 4) {
                // The task's text (the GUID list) and its flag, as possibly inverted by addTask,
                // are passed to the thread unchanged.
                PrinterManager printers = AppContext.printerManager;
                String text = ((PendingTask) this.pendingTasks.get(i)).text;
                boolean flag = ((PendingTask) this.pendingTasks.get(i)).flag;
                boolean isPrintPreview = AccountSelection.isPrintPreview;
                try {
                    new DatabaseSaveThread(printers, this, text, this.selectedGuid, flag, isPrintPreview).start();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc885", e);
                }
            } else if (((PendingTask) this.pendingTasks.get(i)).kind == 3) {
                PrintOptions options = new PrintOptions(0);
                options.title = getLang(R.string.bond);
                options.subtitle = "";
                PrinterManager printers = AppContext.printerManager;
                String text = ((PendingTask) this.pendingTasks.get(i)).text;
                boolean flag = ((PendingTask) this.pendingTasks.get(i)).flag;
                String userGuid = AppContext.userGuid;
                boolean isPrintPreview = AccountSelection.isPrintPreview;
                try {
                    new BackgroundTaskThread(printers, this, text, this.selectedGuid, flag,
                            userGuid, isPrintPreview, false, options).start();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc884", e);
                }
            } else if (((PendingTask) this.pendingTasks.get(i)).kind == 6) {
                PrinterManager printers = AppContext.printerManager;
                // Kind 6 tasks carry the TaxID as text, written by queueTaxTask with
                // Integer.toString, and it is parsed back to an int here.
                int taxId = ArbConvert.StrToInt(((PendingTask) this.pendingTasks.get(i)).text);
                boolean flag = ((PendingTask) this.pendingTasks.get(i)).flag;
                String userGuid = AppContext.userGuid;
                boolean isPrintPreview = AccountSelection.isPrintPreview;
                try {
                    new AccountSyncThread(printers, this, taxId, this.selectedGuid, flag,
                            userGuid, isPrintPreview).start();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc890", e);
                }
            }
        }
    }

    /**
     * Returns silently when no Pos row has this TaxID. Otherwise it takes selectedGuid from
     * guidPicker, and with an all-zeros picker value it shows the select-printer message and
     * queues nothing. Otherwise it queues one kind 6 task, or two (flags false and true) when
     * chkReturns is ticked. Failures are logged as Acc606.
     */
    public final void queueTaxTask(int taxId) {
        try {
            String countWhere = "TaxID = " + Integer.toString(taxId);
            if (AppContext.getDb().getCount("Pos", countWhere) == 0) {
                return;
            }

            this.selectedGuid = this.guidPicker.getGUID();
            if (this.selectedGuid.equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.mes_please_select_printer);
                return;
            }

            addTask(6, Integer.toString(taxId), false);
            if (this.chkReturns.isChecked()) {
                addTask(6, Integer.toString(taxId), true);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc606", e);
        }
    }

    /**
     * Shows an indeterminate progress dialog and starts BackgroundTaskRunner with code 15, passing
     * the dialog along with this screen.
     */
    public final void loadUsers() {
        try {
            ProgressDialog progress = ProgressDialog.show(this, "", this.getLang(R.string.loading_please_wait), true);
            new BackgroundTaskRunner(this, progress, 15).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1204", e);
        }
    }

    /**
     * Builds the users query from the visible users and fills the users check list from it. The
     * list is limited to the current user unless the merger_and_send_user_billing view id is held
     * and billingMode is not 7. It is further limited to the current branch when a branch is set,
     * helper.isNew is true and allBranches is false.
     */
    public final void loadUserList() {
        try {
            String sql = " select GUID, " + AppContext.getNameField() + " as Name from Users ";
            sql += " where IsView = 1 ";
            boolean includeAllUsers = AccountUtils.hasViewId("merger_and_send_user_billing")
                    && AccountUtils.billingMode != 7;
            if (!includeAllUsers) {
                sql += " and GUID = '" + AppContext.userGuid + "'";
            }

            boolean filterBranch = !AppContext.branch.guid.equals("00000000-0000-0000-0000-000000000000")
                    && AccountUtils.helper.isNew
                    && !AccountUtils.allBranches;
            if (filterBranch) {
                sql += " and BranchGUID = '" + AppContext.branch.guid + "'";
            }

            sql += " order by Ord, " + AppContext.getNameField();
            // loadCheckBoxes returns how many users were loaded into the R.id.layoutUsers check
            // list.
            int userCount = this.loadCheckBoxes(AppContext.getDb(),
                    sql, "", "", "", false, R.id.layoutUsers, R.string.users);

            // With two or fewer users, the box gets MATCH_PARENT width, WRAP_CONTENT height and
            // zero weight, so it stops taking a share of the spare height.
            if (userCount <= 2) {
                try {
                    LinearLayout header = (LinearLayout) findViewById(R.id.layoutBoxUsers);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                    params.weight = 0.0f;
                    header.setLayoutParams(params);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc958", e);
                }
            }

            // loadUsers runs last, after the check list has been filled.
            loadUsers();
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.migrate_billing);

        try {
            // prefix must be set before setLayoutMainLang and startBackgroundJob, which receive or
            // may read it.
            this.prefix = "merger_and_send_billing";
            this.setLayoutMainLang();

            TextView titleText = (TextView) findViewById(R.id.textTitle);
            titleText.setText(this.getLang(R.string.merger_and_send_billing));

            ImageView backButton = (ImageView) findViewById(R.id.imageMenu);
            // Each action button gets click and long-click listeners sharing one class, told apart
            // by the index 0, 1 or 2; the third button has no long-click handler.
            backButton.setOnClickListener(new BackOrRunClickListener(this, 0));

            ArbDbButton migrateButton = (ArbDbButton) findViewById(R.id.buttonMigrateAll);
            migrateButton.loadIcon(R.drawable.but_merger);
            migrateButton.setOnClickListener(new MigrateBillingClickListener(this, 0));
            migrateButton.setOnLongClickListener(new MigrateLongClickListener(this, 0));

            ArbDbButton resetButton = (ArbDbButton) findViewById(R.id.buttonPrintTax);
            resetButton.loadIcon(R.drawable.but_taxes);
            resetButton.setOnClickListener(new MigrateBillingClickListener(this, 1));
            resetButton.setOnLongClickListener(new MigrateLongClickListener(this, 1));

            ArbDbButton runClosedButton = (ArbDbButton) findViewById(R.id.buttonMigrateWithout);
            runClosedButton.loadIcon(R.drawable.but_merger);
            runClosedButton.setOnClickListener(new MigrateBillingClickListener(this, 2));

            this.sourceEdit = (ArbDBEditText) findViewById(R.id.editTotalClose);
            this.targetEdit = (ArbDBEditText) findViewById(R.id.editTotalOpen);
            // Both total fields are read-only.
            this.sourceEdit.setReadOnly();
            this.targetEdit.setReadOnly();

            this.chkPrices = (CheckBox) findViewById(R.id.checkMergePrice);
            this.chkStock = (CheckBox) findViewById(R.id.checkMergeOneCash);
            this.chkPayments = (CheckBox) findViewById(R.id.checkMergeOneBank);
            this.chkBills = (CheckBox) findViewById(R.id.checkMergeOneUsers);
            this.chkDiscounts = (CheckBox) findViewById(R.id.chk_discounts);
            this.chkTaxes = (CheckBox) findViewById(R.id.checkMigrateBill);
            this.chkReturns = (CheckBox) findViewById(R.id.checkMigrateBillLatin);
            this.chkTransfers = (CheckBox) findViewById(R.id.checkAssemble);
            this.chkNegativeQty = (CheckBox) findViewById(R.id.checkCancellationMaterials);
            this.chkTaxRenumber = (CheckBox) findViewById(R.id.checkPrintTax);
            CheckBox proActionsBox = (CheckBox) findViewById(R.id.checkDetailsMaterials);
            this.chkExtra = (CheckBox) findViewById(R.id.checkBackup);

            // The picker is seeded from SettingsStore.cachedUserGUID; selectedGuid itself is not
            // assigned here.
            this.guidPicker = (PrintersEdit) findViewById(R.id.editPrinter);
            this.guidPicker.configure(this);
            this.guidPicker.setGUID(SettingsStore.cachedUserGUID);

            this.userList = (ListView) findViewById(R.id.listAdmin);

            // The user list is loaded before startBackgroundJob runs with the false flag;
            // startMigration later calls the same job with true.
            this.restartButtonMain();
            this.loadUserList();
            AccountSelection.startBackgroundJob(this, R.id.layout_setting,
                    this.prefix, false, false);
            this.setLayoutMainColor();
            this.gravityTextView(R.id.layout_setting);
            titleText.setOnClickListener(new NavClickListener(5));
            titleText.setOnLongClickListener(new LongClickHandler2(this, 1));

            // billingMode 14 hides the payment-type, users, printer, merge-option and totals
            // sections together.
            if (AccountUtils.billingMode == 14) {
                this.findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
                this.findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
                this.findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
                this.findViewById(R.id.layoutFuturesPOS).setVisibility(View.GONE);
                this.findViewById(R.id.layoutBondPOS).setVisibility(View.GONE);
                this.findViewById(R.id.layoutUsers).setVisibility(View.GONE);
                this.findViewById(R.id.layoutPrinter).setVisibility(View.GONE);
                this.findViewById(R.id.layoutMergeOneCash).setVisibility(View.GONE);
                this.findViewById(R.id.layoutMergeOneBank).setVisibility(View.GONE);
                this.findViewById(R.id.layoutMergeOneUsers).setVisibility(View.GONE);
                this.findViewById(R.id.layoutMigrateBillLatin).setVisibility(View.GONE);
                this.findViewById(R.id.layoutTotalTop).setVisibility(View.GONE);
            }

            // Each of these three settings hides one payment section independently of billingMode.
            if (!SettingsStore.isHelpActive) {
                this.findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
            }

            if (!SettingsStore.isReadonly) {
                this.findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
            }

            if (!SettingsStore.isLicensed) {
                this.findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc334", e);
        }
    }

    /**
     * Closes the screen without saving anything.
     */
    public void clickCancel(View view) {
        this.finish();
    }

    /**
     * Does nothing while SettingsStore.isSyncRunning is set. Otherwise it shows a confirmation
     * that cannot be dismissed by tapping outside; OK runs DialogActionListener action 6.
     */
    public void clickCloseAllInvoices(View view) {
        if (SettingsStore.isSyncRunning) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(this.getLang(R.string.mes_are_you_sure_close_all_invoices));
        dialog.setCancelable(false);
        dialog.setPositiveButton(this.getLang(R.string.acc_ok),
                new DialogActionListener(this, 6));
        dialog.setNegativeButton(this.getLang(R.string.cancel),
                new DialogButtonListener(1));
        dialog.create().show();
    }

    /**
     * Request 15 imports into the "Migrate" report folder and 17 into "MigrateTax". Each folder
     * name is built from reportFlag's selected index and the A4 setting. Other request codes, and
     * any result other than RESULT_OK, are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    String folder = AccountUtils.appendReportSuffix(
                            SettingsStore.getSelectedIndex(this.reportFlag),
                            "Migrate",
                            AppContext.isA4Print());
                    boolean isOnline = AppContext.isA4Print();
                    AccountUtils.importReport(this, data, folder, isOnline);
                }
            } else if (requestCode == 17) {
                if (resultCode == RESULT_OK) {
                    // The MigrateTax folder name is logged before the import, using the same
                    // arguments as the folder built below.
                    this.addMes(AccountUtils.appendReportSuffix(
                            SettingsStore.getSelectedIndex(this.reportFlag),
                            "MigrateTax",
                            AppContext.isA4Print()));
                    String folder = AccountUtils.appendReportSuffix(
                            SettingsStore.getSelectedIndex(this.reportFlag),
                            "MigrateTax",
                            AppContext.isA4Print());
                    boolean isOnline = AppContext.isA4Print();
                    AccountUtils.importReport(this, data, folder, isOnline);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc347", e);
        }
    }

}
