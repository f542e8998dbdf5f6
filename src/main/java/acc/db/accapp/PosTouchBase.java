/*
 * A touch-screen point-of-sale screen built on PosSalesBase: it picks a layout from a per-pattern
 * style, wires its buttons, edits and spinners, loads product groups and their materials into grid
 * adapters, and builds, saves, closes and prints rows of the Pos table. onCreate sets the content
 * view and calls initViews. startSetting loads the pattern into settings, binds the widgets and
 * loads the root groups. clearForm resets a bill to the pattern defaults. Print and save requests
 * pass through printBill and onPaymentTypeChanged to dialogs or background save threads. Instance
 * flags such as suppressCustomerEvents, loadingMaterials, paymentInProgress and splitScreenActive
 * guard re-entry between these paths, while AccountUtils.billingMode, AccountSelection and
 * SettingsStore choose most branches.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.TablesEdit;
import acc.db.acclib.TypeBillSpinner;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import acc.db.tasks.BillItemsLoader;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;


public class PosTouchBase extends PosSalesBase {

    public static final int DEFAULT_MODE = 0;

    public ImageView logoView;
    public PaymentSpinner paymentSpinner;
    public ArbDBEditText hold1Edit;
    public ArbDBEditText hold2Edit;
    public CalendarEdit dateEndEdit;
    public TextView dateLabel;
    public StateBillSpinner stateBillSpinner;
    public TypeBillSpinner typeBillSpinner;
    public WaitersEdit waiterEdit;
    public TablesEdit tableEdit;
    public CustomersEdit customerEdit;
    public TextView infoLabel;
    public TextView infoLabel2;
    public TextView holdLabel;
    /**
     * Table the bill was last tied to. notifyTableChanged does nothing while this holds the
     * all-zero GUID or still equals the table edit's GUID, and clearForm resets it for every new
     * bill.
     */
    public String lastTableGuid = "00000000-0000-0000-0000-000000000000";
    public ArbDbButton saveButton;
    /**
     * Adapter for the groups list. loadGroups replaces it on every call, and setPriceLevel and
     * clearForm read its selected GUID to reload materials, so it is null until the first
     * loadGroups.
     */
    public DatabaseLoadTask groupAdapter;
    /**
     * Adapter for the materials grid, replaced only when queryMaterials runs a query that differs
     * from lastMaterialSql. getPriceByName searches its items.
     */
    public BranchReportPage materialAdapter;
    public boolean extrasLoaded = false;
    public int posStyle;
    /**
     * viewMode, rowLimit and compactLayout copy the static AccountSelection values once, when the
     * instance is built, so later changes to those statics don't reach an open screen.
     */
    public int viewMode = AccountSelection.groupCount;
    public int rowLimit = AccountSelection.materialCount;
    public boolean compactLayout = AccountSelection.isShowGroupsOneScreen;
    public AlignedDialog hostDialog;
    /**
     * While true, loadCustomerBill applies the customer and price level but stops before the
     * payment-type, discount and address steps. Code that sets the customer edit itself
     * (clearForm, startSetting) raises it around that work.
     */
    public boolean suppressCustomerEvents = false;
    public boolean autoSyncEnabled = false;
    public boolean skipWaiterCheck = false;
    public boolean skipLoadFlag = false;
    public AlignedDialog addressDialog;
    /**
     * Last customer whose addresses were looked up. showCustomerAddress in forced mode skips a
     * customer equal to this value, so the address dialog comes up at most once per customer until
     * clearForm resets the field.
     */
    public String selectedCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public boolean isClosing = false;
    /**
     * One watcher instance, attached in startSetting to the discount, extra, tax, cash, bank and
     * points edits, so typing in any of them goes through the same handler.
     */
    public final TextChangeHandler amountWatcher = new TextChangeHandler(this, 10);
    /**
     * Re-entry guard for loadMaterials. A call that arrives while it is set is dropped, not
     * queued. The direct path clears it right after the query, but the MSSQL path returns with the
     * flag still set.
     */
    public boolean loadingMaterials = false;
    /**
     * Text of the last materials query. queryMaterials returns early when a new command is
     * identical, so choosing the same group at the same price level does not rebuild the grid.
     */
    public String lastMaterialSql = "";
    public boolean orderPrinting = false;
    /**
     * closeTableBill treats a bill marked by this flag like an already saved one and clears the
     * flag. onSaved(true) clears it as well.
     */
    public boolean paymentInProgress = false;
    /**
     * Set by showMaterialsOnly. finish() reads it so that, in compact layout, leaving the
     * materials view returns to the groups view instead of closing the screen.
     */
    public boolean splitScreenActive = false;
    /**
     * True only while loadRecordById runs. The finally block clears it even when the load throws.
     */
    public boolean loadingBill = false;

    /**
     * Opens the host login dialog on the given screen and keeps it in hostDialog. The username is
     * prefilled from SettingsStore.loginUser. OK and Cancel share listener kind 5 and are told
     * apart by their tags, 1 and 0, which are set before the listeners. Touching outside does not
     * close the dialog. Any failure is logged as Acc737 and no dialog is left showing.
     */
    public static void showHostDialog(PosTouchBase base) {
        String empty = "";
        try {
            base.hostDialog = new AlignedDialog(base, R.layout.arb_db_login, R.string.login);
            ((ArbDBEditText) base.hostDialog.findViewById(R.id.editUsername))
                    .setText(!SettingsStore.loginUser.equals("") ? SettingsStore.loginUser : empty);
            Button buttonOk = (Button) base.hostDialog.findViewById(R.id.buttonOK);
            buttonOk.setTag(Integer.valueOf(1));
            buttonOk.setOnClickListener(new PosClickListener(base, 5));
            Button buttonCancel = (Button) base.hostDialog.findViewById(R.id.buttonCancel);
            buttonCancel.setTag(Integer.valueOf(0));
            buttonCancel.setOnClickListener(new PosClickListener(base, 5));
            base.hostDialog.setOnDismissListener(new DismissListener(3));
            base.hostDialog.setCanceledOnTouchOutside(false);
            base.hostDialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc737", e);
        }
    }

    /**
     * Runs after a bill is stored. It optionally rewrites the bill state, prints the bill through
     * the pattern's bill printer with the pattern name as title and the customer name as subtitle,
     * and then picks the next screen. The branch order matters: billingMode 3 quits before
     * keepOpen is looked at. Otherwise, when keepOpen is false and customer names are not shown,
     * the same bill is reloaded by row. In every other case a new bill starts. Failures are logged
     * as Acc272 and not thrown.
     */
    public static void saveBillAndPrint(PosTouchBase base, boolean updateState, boolean printFlag, boolean latinFlag,
            boolean keepOpen, String billGuid, int row, boolean a4Flag, boolean itemsFlag) {
        try {
            if (updateState) {
                base.updateState(base.billState, base.isReturn);
            }
            // printCopy and the printer name are read from the pattern settings at print time, so
            // a pattern change applies to the next print without reopening the screen.
            PosSettings configSettings = base.settings;
            String printerName = configSettings.billPrinter;
            String userGuid = AppContext.userGuid;
            boolean printCopy = configSettings.printCopy;
            PrintOptions info = new PrintOptions(0);
            info.title = base.settings.name;
            info.subtitle = base.customerEdit.getName();
            base.printBillData(billGuid, printerName, latinFlag, printFlag, userGuid, a4Flag, itemsFlag, printCopy, info);
            if (AccountUtils.billingMode == 3) {
                base.quit();
            } else if (!keepOpen && !SettingsStore.isShowCustomerName) {
                base.loadByPosition(row, billGuid);
            } else {
                base.startNewBill();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc272", e);
        }
    }

    /**
     * Closes the current bill in one database transaction. A bill that is already saved, or that a
     * payment flow has marked, is used as it is. An unsaved bill is first saved with the current
     * user as editor. The Pos row is then updated to CloseType 0 and StateBill 2, with the current
     * user as both user and editor. The outer finally picks the screen: a new bill when closing
     * worked, the saving-error dialog otherwise. Any Throwable from these steps is rethrown
     * unchecked through sneakyThrow.
     */
    public static void closeTableBill(PosTouchBase base, View view) {
        try {
            String billGuid = base.currentGuid;
            boolean closed = false;
            try {
                try {
                    // Returning here skips the transaction but still runs the outer finally. Since
                    // closed is still false there, the saving-error dialog appears.
                    if (!base.checkPreconditions(view)) {
                        return;
                    }
                    AppContext.getDb().transactionBegin();
                    // A bill already saved, or one flagged by paymentInProgress, goes straight to
                    // the close update. The flag is cleared so the next bill does not inherit it.
                    if (base.isBillSaved() || base.paymentInProgress) {
                        base.paymentInProgress = false;
                        billGuid = base.currentGuid;
                        closed = true;
                    } else {
                        // saveWithoutPrint turns off printing for this one save. The inner finally
                        // resets noPrint whether saveBill returns, fails or throws, so the flag
                        // never carries over to later saves.
                        if (SettingsStore.saveWithoutPrint) {
                            base.noPrint = true;
                        }
                        try {
                            base.editorEdit.setGUID(AppContext.userGuid);
                            // When saveBill returns false, closed stays false. The transaction is
                            // still marked successful with no update written, and the finally
                            // shows the error dialog.
                            if (base.saveBill(false, false)) {
                                billGuid = base.currentGuid;
                                closed = true;
                            }
                        } finally {
                            base.noPrint = false;
                        }
                    }
                    if (closed) {
                        // The close update runs in the same transaction as the save above, so the
                        // saved bill and its closed state are committed together at
                        // transactionSuccess, or neither is.
                        String strCmd = " update Pos set  CloseType = 0 , UserGUID = '" + sqlText(AppContext.userGuid) + "'";
                        strCmd = strCmd + ", EditorGUID = '" + sqlText(AppContext.userGuid) + "'";
                        strCmd = strCmd + ", StateBill = " + Integer.toString(2);
                        strCmd = strCmd + " where GUID = '" + sqlText(billGuid) + "'";
                        AppContext.getDb().execSQL(strCmd);
                    }
                    AppContext.getDb().transactionSuccess();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc713", e);
                    // Any failure rolls back both the save and the close update, so closed is
                    // cleared and the bill stays on screen.
                    AppContext.getDb().transactionRollback();
                    closed = false;
                }
            } finally {
                if (closed) {
                    base.startNewBill();
                } else {
                    base.showMesDialog(R.string.meg_error_saving);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds a host by password and name. The password is encrypted with ArbSQLGlobal.encrypt,
     * trimmed, quote-escaped and matched exactly in SQL. Each returned row's Name or LatinName is
     * then compared with name, first exactly and then in upper case. The first matching row's GUID
     * is returned. No match, or any exception (logged as Acc1087), gives the all-zero GUID held in
     * result. The finally closes the cursor on every path, including the early return from inside
     * the loop.
     */
    public static String findHostGuid(PosTouchBase base, String name, String password) {
        String result = "00000000-0000-0000-0000-000000000000";
        try {
            String where = " Password = '" + sqlText(ArbSQLGlobal.encrypt(password).trim()) + "' ";
            ArbDbCursor cursor = null;
            try {
                String strCmd = "select GUID, Name, LatinName from Hosts where " + where;
                cursor = AppContext.getDb().rawQuery(strCmd);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String hostName = cursor.getStr("Name");
                    String latinName = cursor.getStr("LatinName");
                    // The upper-case comparisons make the name match case-insensitive. For
                    // example, "ali" matches a row whose Name is "ALI" even though the exact
                    // equals tests fail.
                    if (name.equals(hostName) || name.equals(latinName)
                            || name.toUpperCase().equals(hostName.toUpperCase())
                            || name.toUpperCase().equals(latinName.toUpperCase())) {
                        return cursor.getGuid("GUID");
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1087", e);
        }
        return result;
    }

    /**
     * Registers this screen as AppContext.posSales and reads the style stored for the user under
     * "stylePos_" plus the pattern GUID. A style other than 1, or isSimpleStyle, takes the grid
     * path: the materials row layout is chosen from the cache setting and the view mode, the
     * content view from orientation and screen size, and the add and minus panels are hidden.
     * Style 1 without simple style takes the quick layouts. isCreated is set only if nothing
     * throws, while the background thread starts whenever settings.startBackground is true, even
     * after a logged failure.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppContext.posSales = this;
            patternsGuid = getExtrasGUID("PatternsGUID");
            posStyle = SettingsStore.readIntForUser(-1, "stylePos_" + patternsGuid);
            if (posStyle != 1 || isSimpleStyle) {
                gridStyle = true;
                if (SettingsStore.isCacheEnabled) {
                    // The large image row is used only when caching is on, viewMode is 2 and the
                    // screen is both compact and simple. Any other cached case uses the normal
                    // touch row. Without the cache the row layout has no image.
                    if (viewMode == 2 && compactLayout && isSimpleStyle) {
                        materialRowLayout = R.layout.arb_db_row_touch_big;
                    } else {
                        materialRowLayout = R.layout.arb_db_row_touch;
                    }
                } else {
                    materialRowLayout = R.layout.arb_db_row_touch_notimage;
                }
                invoiceRowLayout = R.layout.box_details_touch;
                if (isScreenLandscape()) {
                    setContentView(R.layout.pos_touch_landscape);
                } else if (SettingsStore.isLargeScreen()) {
                    setContentView(R.layout.pos_touch_rest_portrait);
                } else {
                    setContentView(R.layout.pos_touch_sale_portrait);
                }
                initViews();
                findViewById(R.id.layoutPosAdd).setVisibility(View.GONE);
                findViewById(R.id.layoutPosMinus).setVisibility(View.GONE);
                // Requests-only mode makes the date read-only. Without the allow_changes_date view
                // permission the date edit is also disabled.
                if (AccountSelection.isUsePosRequestsOnly) {
                    dateEdit.setReadOnly();
                }
                if (!AccountUtils.hasViewId("allow_changes_date")) {
                    dateEdit.setEnabled(false);
                }
            } else {
                if (isScreenLandscape()) {
                    setContentView(R.layout.pos_quick_landscape);
                    invoiceRowLayout = R.layout.box_details_rest;
                } else {
                    setContentView(R.layout.pos_quick_portrait);
                    invoiceRowLayout = R.layout.box_details_sales;
                }
                initViews();
            }
            isCreated = true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc950", e);
        }
        if (settings.startBackground) {
            new PosBackgroundThread(this, 1).start();
        }
    }

    /**
     * The drawer is opened first, for the current user, so it opens even if the save below never
     * runs. Saving continues only when isCloseAfterDrawer is set or the sync server is not
     * allowed. For example, with isCloseAfterDrawer false and sync allowed, only the drawer opens.
     * The save then runs on PosTouchSaveThread2 in mode 1, behind a wait message, after
     * validateForSave passes.
     */
    public void openCashDrawerNew(View v) {
        AppContext.printerManager.openCashDrawer(this, AppContext.userGuid);
        if (!AccountSelection.isCloseAfterDrawer &&
                SettingsStore.isSyncServerAllowed())
            return;

        if (!validateForSave())
            return;
        showDialogMessage(v, R.string.print_please_wait, false);
        PosTouchSaveThread2 saveThread = new PosTouchSaveThread2(this, v, 1);
        saveThread.start();
    }

    /**
     * The split flag is stored in every layout, but the panels change only in compact layout. true
     * hides the groups list and shows the materials and the Groups button. false shows the groups
     * and hides the materials, but leaves the Groups button's visibility as it was.
     */
    public final void showMaterialsOnly(boolean bv) {
        splitScreenActive = bv;
        if (compactLayout) {
            if (bv) {
                findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
                findViewById(R.id.layoutMatsView).setVisibility(View.VISIBLE);
                findViewById(R.id.butGroups).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutMatsView).setVisibility(View.GONE);
            }
        }
    }

    public void clickGroups(View v) {
        showMaterialsOnly(false);
    }

    /**
     * detailsWidth is read as tenths of a layout weight, and 0 or 10 leave the layout's own
     * parameters in place. For example, detailsWidth 4 gives weight 0.4. In landscape the weight
     * shares out width, because width is 0 and height fills the parent. In portrait it shares out
     * height the same way.
     */
    public final void applyInvoiceHeight() {
        if (AccountSelection.detailsWidth != 10 &&
                AccountSelection.detailsWidth != 0)
            try {
                LinearLayout.LayoutParams invoiceParms;
                LinearLayout invoiceLayout = (LinearLayout) findViewById(R.id.layoutDetailsPos);
                if (isScreenLandscape())
                    invoiceParms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                else
                    invoiceParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                invoiceParms.weight = AccountSelection.detailsWidth / 10f;
                invoiceLayout.setLayoutParams(invoiceParms);
            } catch (Exception e) {
                ArbGlobal.addError("Acc959", e);
            }
    }

    /**
     * Same rule for the groups panel, always sharing vertical space. For example, groupHeight 6
     * gives weight 0.6. A missing view or a layout that is not a LinearLayout is logged as Acc958
     * and the panel keeps its XML size.
     */
    public final void applyMaterialHeight() {
        if (AccountSelection.groupHeight != 10 &&
                AccountSelection.groupHeight != 0)
            try {
                LinearLayout materialLayout = (LinearLayout) findViewById(R.id.layoutGroupsView);
                LinearLayout.LayoutParams materialParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                materialParms.weight = AccountSelection.groupHeight / 10f;
                materialLayout.setLayoutParams(materialParms);
            } catch (Exception e) {
                ArbGlobal.addError("Acc958", e);
            }
    }

    /**
     * In billingMode 2, 3 or 5 the add permission becomes 2 whatever value comes in. All other
     * modes return the given value unchanged.
     */
    @Override
    public int adjustAddPermission(int pos) {
        if (AccountUtils.billingMode == 2 ||
                AccountUtils.billingMode == 3 ||
                AccountUtils.billingMode == 5)
            pos = 2;
        return pos;
    }

    /**
     * Same override for the modify permission: billingModes 2, 3 and 5 force 2, and other modes
     * pass rowIndex through.
     */
    @Override
    public int adjustModifyPermission(int rowIndex) {
        if (AccountUtils.billingMode == 2 ||
                AccountUtils.billingMode == 3 ||
                AccountUtils.billingMode == 5)
            rowIndex = 2;
        return rowIndex;
    }

    /**
     * Wires the action panels. Each gets a distinct Integer tag from 0 to 17 and a
     * PosClickListener of kind 2, so one listener kind tells the panels apart by tag. Visibility
     * works two ways: some panels are set to GONE when a setting is off, and the rest are only
     * ever set to VISIBLE when a condition holds, so otherwise they keep their XML visibility. The
     * settings tested don't always match the panel ids by name, so check the code, not the ids,
     * before changing a rule. The first missing view stops the wiring of all later panels and logs
     * Acc957.
     */
    public final void setupActionButtons() {

        PosSettings configSettings = settings;
        try {

            LinearLayout buttonColumns = null;

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosUpView);
            buttonColumns.setTag(Integer.valueOf(6));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosDownView);
            buttonColumns.setTag(Integer.valueOf(7));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosGift);
            buttonColumns.setTag(Integer.valueOf(5));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            // The gift panel follows showNotes. Further down, the notes panel follows
            // showQtyButtons and the delete panel follows showPriceLevel.
            if (!configSettings.showNotes) {
                buttonColumns.setVisibility(View.GONE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosAdd);
            buttonColumns.setTag(Integer.valueOf(0));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosMinus);
            buttonColumns.setTag(Integer.valueOf(1));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosNotes);
            buttonColumns.setTag(Integer.valueOf(2));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));
            buttonColumns.setOnLongClickListener(new PosItemLongClickListener(this, 1));

            if (!configSettings.showQtyButtons) {
                buttonColumns.setVisibility(View.GONE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosDelete);
            buttonColumns.setTag(Integer.valueOf(3));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            if (!configSettings.showPriceLevel) {
                buttonColumns.setVisibility(View.GONE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutMerge);
            buttonColumns.setTag(Integer.valueOf(8));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            // The merge panel needs both a large screen and showBranch.
            if (!SettingsStore.isLargeScreen() || !configSettings.showBranch) {
                buttonColumns.setVisibility(View.GONE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutOpenDrawer);
            buttonColumns.setTag(Integer.valueOf(4));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            int userType = AccountUtils.billingMode;
            // The drawer panel is shown only in billingMode 1 or 11, and only when
            // isShowOpenDrawer is set.
            if ((userType == 1 || userType == 11) && AccountSelection.isShowOpenDrawer) {
                buttonColumns.setVisibility(View.VISIBLE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutSerachDetails);
            buttonColumns.setTag(Integer.valueOf(17));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            if (configSettings.showGroups && !AppContext.isOffline) {
                buttonColumns.setVisibility(View.VISIBLE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutDelivery);
            buttonColumns.setTag(Integer.valueOf(10));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            if (!configSettings.showDiscount) {
                buttonColumns.setVisibility(View.GONE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosSearch);
            buttonColumns.setTag(Integer.valueOf(11));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            if (!configSettings.showExtra) {
                buttonColumns.setVisibility(View.GONE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosAddress);
            buttonColumns.setTag(Integer.valueOf(12));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            if (configSettings.showDuplicate) {
                buttonColumns.setVisibility(View.VISIBLE);
            }

            // The sync panel is kept in its own variable because buttonColumns is reused for the
            // next panels, while this panel's visibility is decided only after them.
            LinearLayout notePadColumn = (LinearLayout) findViewById(R.id.layoutPosSync);
            notePadColumn.setTag(Integer.valueOf(13));
            notePadColumn.setOnClickListener(new PosClickListener(this, 2));

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosReturn);
            buttonColumns.setTag(Integer.valueOf(14));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            // The return panel is shown when the pattern has a weight GUID other than the all-zero
            // one and allowZeroQty() is false.
            if (!configSettings.weightGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    !allowZeroQty()) {
                buttonColumns.setVisibility(View.VISIBLE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosPaid);
            buttonColumns.setTag(Integer.valueOf(15));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            if (AccountSelection.isShowButtonPaid &&
                    SettingsStore.isSyncServerAllowed()) {
                buttonColumns.setVisibility(View.VISIBLE);
            }

            buttonColumns = (LinearLayout) findViewById(R.id.layoutPosCallLog);
            buttonColumns.setTag(Integer.valueOf(16));
            buttonColumns.setOnClickListener(new PosClickListener(this, 2));

            if (AccountSelection.isShowCallLog) {
                buttonColumns.setVisibility(View.VISIBLE);
            }

            // The sync panel becomes visible only for a Web connection type.
            if ((AppContext.connection.type == ArbSQLClass.TypeSQL.Web) &&
                    AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2) {
                notePadColumn.setVisibility(View.VISIBLE);
            }

            // The location panel is given its tag and listener only in billingMode 7 or when
            // showColor is set. In other cases it has no click handler at all.
            if (AccountUtils.billingMode == 7 ||
                    configSettings.showColor) {
                buttonColumns = (LinearLayout) findViewById(R.id.layoutLocation);
                buttonColumns.setTag(Integer.valueOf(9));
                buttonColumns.setOnClickListener(new PosClickListener(this, 2));
                buttonColumns.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc957", e);
        }
    }

    /**
     * Stores the price column name in priceField and its number in priceLevel, then reloads the
     * selected group's materials so the grid prices follow. Only the name is compared, so a call
     * with the same name but another number returns at once and changes nothing. clearForm calls
     * it with (-1, "") and loadCustomerBill with the customer's level. A missing groups adapter
     * simply skips the reload.
     */
    public final void setPriceLevel(int tableHold2Number, String tableHold2Name) {

        if (priceField.equals(tableHold2Name))
            return;

        try {
            priceField = tableHold2Name;
            priceLevel = tableHold2Number;

            try {
                // Reload the materials of the selected group
                DatabaseLoadTask adapter = this.groupAdapter;
                if (adapter != null)
                    loadMaterials(adapter.getSelectedGuid());
            } catch (Exception e) {

                ArbGlobal.addError("Acc520", e);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc407", e);
        }
    }

    /**
     * Builds the Groups query and hands it to a new DatabaseLoadTask bound to listGroups. With
     * sub-groups on and the all-zero parent, only groups that are the parent of a visible group
     * are listed. With a parent, only that parent's children are listed. Otherwise, only groups
     * that own visible materials are listed, narrowed to stock above zero in the current store
     * when warehouse hiding is on and zero quantity is not allowed. Pattern or global group lists,
     * a locked helper's single group, and the waiter-visibility filter then narrow the result,
     * which is ordered by Ord and then name.
     */
    @Override
    public final void loadGroups(String parentGroupGUIDNew) {

        PosSettings configSettings = settings;
        try {
            // Filter Groups By (IsZeroGroup)
            boolean isZeroGroup = configSettings.useSubGroups && (!parentGroupGUIDNew.equals("00000000-0000-0000-0000-000000000000"));

            ListView groupsListView = (ListView) findViewById(R.id.listGroups);

            String strQuery = " select GUID, Number, Code, " +
                    AppContext.getNameField() + " as Name, Color as Color, ParentGUID as Extra0GUID" +
                    " from Groups ";

            strQuery = strQuery + " where (IsView = 1) and (IsViewPos = 1) ";
            String filterUserGroups = "";
            // In billingModes 2, 3 and 5 the waiter filter goes into the parent subquery below and
            // is also appended to the outer query, so both levels keep only groups visible to
            // waiters.
            if (AccountUtils.billingMode == 2 ||
                    AccountUtils.billingMode == 3 ||
                    AccountUtils.billingMode == 5)
                filterUserGroups = " and (IsViewWaiters = 1) ";

            if (configSettings.useSubGroups &&
                    parentGroupGUIDNew.equals("00000000-0000-0000-0000-000000000000")) {
                strQuery = strQuery + " and GUID in (select ParentGUID from Groups where IsView = 1 and IsViewPos = 1 " + filterUserGroups + ") ";
            } else {
                if (configSettings.useSubGroups)
                    strQuery = strQuery + " and Groups.ParentGUID = '" + sqlText(parentGroupGUIDNew) + "' ";

                // if Display Zero Materials False Exclude Groups With Zero Material.
                if (AccountSelection.isMatWarehouseHidden() &&
                        !allowZeroQty()) {
                    // Stock is the sum of StoresInventory and StoresPos quantities for the current
                    // store, with a missing row counting as 0. For example, 0 in inventory and 3
                    // in Pos stock gives 3, so the group is kept.
                    strQuery = strQuery + " and GUID in ( select Materials.GroupGUID from Materials " +
                            " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + sqlText(getStoreGuid()) + "') " +
                            " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + sqlText(getStoreGuid()) + "') " +
                            " where (IsView = 1) and (IsViewPos = 1)" +
                            " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0)) ";
                } else {
                    strQuery = strQuery + " and GUID in (select GroupGUID from Materials where (IsView = 1) and (IsViewPos = 1)) ";
                }
            }

            // Add Filter Of groups hide items
            if (!AccountSelection.groupsPosDef.equals("00000000-0000-0000-0000-000000000000") ||
                    !configSettings.groupsFilter.equals("00000000-0000-0000-0000-000000000000")) {
                if (!configSettings.groupsFilter.equals("00000000-0000-0000-0000-000000000000")) {
                    strQuery = strQuery + " and (GUID in (" + BillMigrator.quoteGuidList(configSettings.groupsFilter) + "))";
                } else if (AccountSelection.isNotShowGroups) {
                    strQuery = strQuery + " and (GUID not in (" + BillMigrator.quoteGuidList(AccountSelection.groupsPosDef) + "))";
                } else {
                    strQuery = strQuery + " and (GUID in (" + BillMigrator.quoteGuidList(AccountSelection.groupsPosDef) + "))";
                }
            }

            // Add Filter Of groups IsHide for other users if only for one user
            if (AccountUtils.helper.isLocked &&
                    !AccountUtils.allBranches &&
                    !AccountUtils.helper.customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                strQuery = strQuery + " and (GUID in (" + BillMigrator.quoteGuidList(AccountUtils.helper.customerGuid) + "))";

            strQuery = strQuery + filterUserGroups;

            strQuery = strQuery + " order by Ord, " + AppContext.getNameField();

            // limit and showIndicator are each set twice, so the later values stay: limit becomes
            // viewMode, and the indicator is shown only when sub-groups are on.
            DatabaseLoadTask adapter = new DatabaseLoadTask();
            adapter.limit = AccountSelection.groupCount;
            adapter.showIndicator = false;
            groupAdapter = adapter;
            adapter.rootOnly = isZeroGroup;
            adapter.showIndicator = configSettings.useSubGroups;
            adapter.limit = viewMode;
            adapter.highlightSelected = true;
            String language = AppConstants.getDatabaseFolder();
            adapter.listener2 = this;
            adapter.loadData(this, null, AppContext.getDb(), strQuery, false,
                    language, "Name", materialRowLayout, SettingsStore.isCacheEnabled);

            groupsListView.setAdapter(groupAdapter);

            // In non-compact layout the first group is opened automatically: position 0 in a flat
            // list, position 1 in a child list. A root list of parents is left unselected. Compact
            // layout never preselects, so the groups view stays on screen.
            if (!compactLayout) {
                if (configSettings.useSubGroups) {
                    if (isZeroGroup)
                        groupAdapter.selectPosition(1);
                } else {
                    groupAdapter.selectPosition(0);
                }
            }

            // With no groups and no sub-groups, both lists are replaced by their empty-text views.
            // With sub-groups on, the list stays visible even when empty.
            if ((groupAdapter.loadedCount == 0) && !configSettings.useSubGroups) {
                groupsListView.setVisibility(View.GONE);
                findViewById(R.id.textGroups).setVisibility(View.VISIBLE);
                findViewById(R.id.listMats).setVisibility(View.GONE);
                findViewById(R.id.textMats).setVisibility(View.VISIBLE);
            } else {
                groupsListView.setVisibility(View.VISIBLE);
                findViewById(R.id.textGroups).setVisibility(View.GONE);
            }

            // An adapter that reports a single column hides the whole groups panel.
            if (groupAdapter.columnCount == 1) {
                findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc054", e);
        }
    }

    /**
     * Resets the screen to the pattern defaults for a new bill. eventsEnabled is off and
     * isClearing is on for the whole reset, and the finally turns them back and refreshes the view
     * even when a step throws. The base clearForm runs first. Then come table and price state, the
     * customer (with events suppressed), waiter, table, dates, text fields, spinners, and the
     * default tax, discount and extra, each locked against typing once written. Materials reload
     * and the total is recalculated last.
     */
    @Override
    public final void clearForm() {

        PosSettings configSettings = settings;
        lastTotal = 0.0;
        eventsEnabled = false;
        isClearing = true;

        try {
            super.clearForm();

            setEditEnabled(true);

            lastTableGuid = "00000000-0000-0000-0000-000000000000";
            selectedIndex = -1;
            // If priceField is already empty this returns without reloading. The materials reload
            // further down covers the new bill in either case.
            setPriceLevel(-1, "");

            logoLoaded = false;
            runOnUiThread(new PosRefreshRunnable(this, 7));

            refreshTotals(true);

            discountIsPercent = configSettings.discountIsPercent;
            taxIsPercent = configSettings.taxIsPercent;
            extraIsPercent = configSettings.extraIsPercent;
            discTableOn = discountIsPercent;
            extraTableOn = extraIsPercent;

            // Suppression makes loadCustomerBill stop after applying the customer and price level.
            // Its finally also clears the flag, so this reset to false only repeats that.
            suppressCustomerEvents = true;
            customerEdit.setHint("");
            customerEdit.setGUID(configSettings.customerGuid);
            loadCustomerBill(configSettings.customerGuid, "00000000-0000-0000-0000-000000000000", 0.0);
            suppressCustomerEvents = false;

            int userType = AccountUtils.billingMode;
            // In billingModes 2, 3 and 5 the signed-in host is preset as waiter. All other modes
            // start with no waiter.
            if (userType != 2 && userType != 3 && userType != 5) {
                waiterEdit.clear();
            } else {
                waiterEdit.setGUID(SettingsStore.hostGuid);
            }

            tableEdit.clear();
            if (!AccountSelection.isChangeTables) {
                tableEdit.setEnabled(true);
            }

            dateEdit.setToNow();
            showTime(AppContext.getDateTimeNow());

            dateEndEdit.setToNow();

            hold1Edit.setText("");
            hold2Edit.setText("");
            notesEdit.setText("");

            discountEdit.setText("");
            discountValueEdit.setText("");
            extraValueEdit.setText("");
            extraEdit.setText("");
            taxEdit.setText("");
            materialsTotalEdit.setText("");
            netTotalEdit.setText("");
            cashEdit.setText("");
            bankEdit.setText("");
            pointsEdit.setText("");

            stateBillSpinner.setNumber(configSettings.defaultStateBill);

            typeBillSpinner.setNumber(configSettings.defaultTypeBill);

            paymentSpinner.setNumber(configSettings.defaultPayType);

            selectedCustomerGuid = "00000000-0000-0000-0000-000000000000";

            // Set default credit 2
            if (configSettings.defaultTax != 0.0) {
                taxEdit.setText(AccountUtils.formatAmountDigits(configSettings.defaultTax, false));
                taxEdit.setKeyListener(null);
                taxTypeButton.setEnabled(false);
            }

            // setPaidAmount writes the default discount into the table or plain discount field and
            // locks it. The pattern's percent flag decides how it is read.
            if (configSettings.defaultDiscount != 0.0) {
                setPaidAmount(configSettings.defaultDiscount, configSettings.discountIsPercent);
            }
            // Set default credit
            if (configSettings.defaultExtra != 0.0) {
                // extraIsTable chooses which field receives the default extra. Only the table
                // variant also disables its type button.
                if (configSettings.extraIsTable) {
                    extraValueEdit.setText(AccountUtils.formatAmountDigits(configSettings.defaultExtra, false));
                    extraValueEdit.setKeyListener(null);
                    extraTableTypeButton.setEnabled(false);
                } else {
                    extraEdit.setText(AccountUtils.formatAmountDigits(configSettings.defaultExtra, false));
                    extraEdit.setKeyListener(null);
                }
            }
            DatabaseLoadTask adapter = this.groupAdapter;
            if (adapter != null) {
                // In compact layout under billingMode 5 the screen goes back to the groups view
                // instead of reloading the selected group's materials.
                if (compactLayout && AccountUtils.billingMode == 5) {
                    showMaterialsOnly(false);
                } else {
                    loadMaterials(adapter.getSelectedGuid());
                }
            }

            calcTotal();

        } catch (Exception ez) {
            ArbGlobal.addError("Acc095", ez);
        } finally {

            isClearing = false;
            eventsEnabled = true;
            refreshView();
        }
    }

    /**
     * All print variants below call the base handler first and then printBill. The argument order
     * is Latin, with items, print, A4, total, note. Previews pass true for the print flag, while
     * the printing variants pass AccountSelection.isPrintPreview.
     */
    @Override
    public void previewBill(View v) {
        super.previewBill(v);

        printBill(v, AccountSelection.isPrintLatinDefault, settings.printWithItems, true, false, true, false);
    }

    @Override
    public void printingBill(View v) {
        super.printingBill(v);

        printBill(v, AccountSelection.isPrintLatinDefault, settings.printWithItems, AccountSelection.isPrintPreview, false, true, false);
    }

    @Override
    public void previewA4(View v) {
        super.previewA4(v);

        printBill(v, AccountSelection.isPrintLatinDefault, settings.printWithItems, true, true, true, false);
    }

    @Override
    public void previewWithout(View v) {
        super.previewWithout(v);

        printBill(v, AccountSelection.isPrintLatinDefault, settings.printWithItems, true, false, false, false);
    }

    @Override
    public void printingWithout(View v) {
        super.printingWithout(v);

        printBill(v, AccountSelection.isPrintLatinDefault, settings.printWithItems, AccountSelection.isPrintPreview, false, false, false);
    }

    /**
     * The Latin variants invert isPrintLatinDefault, so they print in whichever language is not
     * the default. previewA4Latin below forces Latin regardless.
     */
    @Override
    public void previewLatin(View v) {
        super.previewLatin(v);

        printBill(v, !AccountSelection.isPrintLatinDefault, settings.printWithItems, true, false, true, false);
    }

    @Override
    public void printingLatin(View v) {
        super.printingLatin(v);

        printBill(v, !AccountSelection.isPrintLatinDefault, settings.printWithItems, AccountSelection.isPrintPreview, false, true, false);
    }

    @Override
    public void previewA4Latin(View v) {
        super.previewA4Latin(v);

        printBill(v, true, settings.printWithItems, true, true, true, false);
    }

    /**
     * Order variants call printOrder with Latin, print and A4 flags. Every preview passes true for
     * print, and printingOrderLatin passes isPrintPreview.
     */
    @Override
    public void previewOrder(View v) {
        super.previewOrder(v);

        printOrder(v, false, true, false);
    }

    @Override
    public void printingOrderLatin(View v) {
        super.printingOrderLatin(v);

        printOrder(v, true, AccountSelection.isPrintPreview, false);
    }

    @Override
    public void previewOrderLatin(View v) {
        super.previewOrderLatin(v);

        printOrder(v, true, true, false);
    }

    @Override
    public void previewOrderA4(View v) {
        super.previewOrderA4(v);

        printOrder(v, false, true, true);
    }

    @Override
    public void previewOrderA4Latin(View v) {
        super.previewOrderA4Latin(v);

        printOrder(v, true, true, true);
    }

    /**
     * Opens the payment dialog with a zero amount. The flag before last is true whenever the
     * chosen customer differs from the pattern's default customer.
     */
    public void clickPaid(View v) {

        showPayDialog(0.0, v, false, false, false, true,
                !settings.customerGuid.equals(customerEdit.getGUID()), true);
    }

    /**
     * Prints the kitchen order through a save thread. Offline mode inverts the Latin flag. In
     * billingModes 2 and 5 a bill without a table is refused, unless skipWaiterCheck is set: a UI
     * notice (refresh kind 6) is posted and nothing prints. validateForSave, which also applies
     * the default state, must pass before the wait message appears and PosTouchSaveThread starts.
     * orderPrinting is set here, and this method never clears it.
     */
    public final void printOrder(final View v, final boolean bIsLatin, final boolean bIsPrint, final boolean bIsA4) {
        final boolean flipLatin;
        if (SettingsStore.isOfflineMode) {
            flipLatin = !bIsLatin;
        } else {
            flipLatin = bIsLatin;
        }

        if ((AccountUtils.billingMode == 2 ||
                AccountUtils.billingMode == 5) &&
                !skipWaiterCheck) {
            try {
                if (tableEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    runOnUiThread(new PosRefreshRunnable(this, 6));
                    return;
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc656", e);
                return;
            }
        }

        if (!validateForSave()) {
            return;
        }
        orderPrinting = true;
        try {

            showDialogMessage(v, R.string.print_please_wait, false);
            PosTouchSaveThread saveThread = new PosTouchSaveThread(this, v, flipLatin, bIsPrint, bIsA4);
            saveThread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc257", e);
        }
    }

    /**
     * The main print entry. applyDefaultState runs first so the takeaway state and any
     * recalculation are in place before a path is chosen. For an unsaved total print that is not a
     * note, four paths are checked in order: the payment dialog, the bill-type dialog, the cash
     * calculator (only when pay type is 0), and then the direct path. Saved bills, notes and
     * non-total prints always take the direct path through onPaymentTypeChanged.
     */
    public final void printBill(final View v, final boolean bIsLatin, final boolean bIsWithItem, final boolean bIsPrint, final boolean bIsA4, final boolean bIsTotal, final boolean bIsNote) {

        applyDefaultState();

        if (AccountUtils.billingMode == 2 &&
                !AccountSelection.allowCloseTable.equals("00000000-0000-0000-0000-000000000000")) {
            // In billingMode 2 with allowCloseTable set, the table's hold2 value must match it
            // ignoring case, or printing is refused. startSetting maps hold2 to the table's
            // ShowroomGUID column.
            if (!tableEdit.getHold2().toLowerCase().equals(AccountSelection.allowCloseTable.toLowerCase())) {
                showMesDialog(R.string.mes_table_of_other_group);
                return;
            }
        }

        if (AccountSelection.isShowPaymentPrint &&
                !bIsNote &&
                !isBillSaved() &&
                bIsTotal) {
            double totalInt = netTotalEdit.getDouble();
            boolean returnInt = !settings.customerGuid.equals(customerEdit.getGUID());
            showPayDialog(totalInt, v, bIsLatin, bIsPrint, bIsA4, bIsWithItem, returnInt, false);
        } else if (AccountSelection.isShowTypeBillPrint &&
                !bIsNote &&
                !isBillSaved() &&
                bIsTotal) {
            int payTypeInt = paymentSpinner.getNumber();
            double totalInt = netTotalEdit.getDouble();
            PosSalesState salesState = new PosSalesState();
            try {
                if (salesState.dialog == null ||
                        !salesState.dialog.isShowing()) {
                    // The state object carries the print options to ActionClickListener kind 7:
                    // count is the pay type, hasChanges the Latin flag, isLocked the with-items
                    // flag, isEnabled the print flag, isReadOnly the A4 flag and amount the net
                    // total.
                    salesState.count = payTypeInt;
                    salesState.item = this;
                    salesState.view = v;
                    salesState.hasChanges = bIsLatin;
                    salesState.isLocked = bIsWithItem;
                    salesState.isEnabled = bIsPrint;
                    salesState.isReadOnly = bIsA4;
                    salesState.amount = totalInt;
                    AlignedDialog dialog = new AlignedDialog(this, R.layout.pos_touch_base_dialog, R.string.type_bill);
                    salesState.dialog = dialog;
                    // OK, Cancel and Close share one listener kind and are told apart by tags 0, 1
                    // and 3.
                    Button buttonOK = (Button) dialog.findViewById(R.id.pos_touch_base_button_ok);
                    buttonOK.setTag(Integer.valueOf(0));
                    buttonOK.setOnClickListener(new ActionClickListener(salesState, 7));

                    Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);
                    buttonCancel.setTag(Integer.valueOf(1));
                    buttonCancel.setOnClickListener(new ActionClickListener(salesState, 7));

                    Button ButtonClose = (Button) dialog.findViewById(R.id.button_close);
                    ButtonClose.setTag(Integer.valueOf(3));
                    ButtonClose.setOnClickListener(new ActionClickListener(salesState, 7));

                    dialog.setOnDismissListener(new DismissListener(4));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc545", e);
            }

            // This path returns after showing the dialog. The save and print are left to the
            // dialog's buttons.
            return;
        } else if (AccountSelection.isShowCalculatorAfterPrinting &&
                !bIsNote &&
                !isBillSaved() &&
                bIsTotal &&
                paymentSpinner.getNumber() == 0) {
            double totalInt = netTotalEdit.getDouble();
            showCashDialog(totalInt, v, bIsLatin, bIsPrint, bIsA4, bIsWithItem);
        } else {
            onPaymentTypeChanged(v, bIsLatin, bIsWithItem, bIsPrint, bIsA4, bIsTotal);
        }
    }

    /**
     * When a takeaway state is configured (not -1) and the bill type index is 1, the state spinner
     * is moved to that state unless it already holds it. With recalcBeforeSave on, tax is
     * recalculated before the total.
     */
    public final void applyDefaultState() {

        PosSettings configSettings = settings;
        if (configSettings.takeawayState != -1) {
            int stateInt = stateBillSpinner.getIndex();
            int billInt = typeBillSpinner.getIndex();
            if (billInt == 1) {
                if (configSettings.takeawayState != stateInt) {
                    stateBillSpinner.setNumber(configSettings.takeawayState);
                }
            }
        }

        if (SettingsStore.recalcBeforeSave) {
            calcTax();
            calcTotal();
        }
    }

    /**
     * Restricts waiters only in billingMode 2 with checkWaiter on. The bill's waiter must then be
     * empty or equal to the signed-in host. For example, waiter X on a bill while host Y is signed
     * in gives false, and callers show mes_waiter_not_allowed.
     */
    public final boolean isWaiterAllowed() {

        if (AccountUtils.billingMode != 2) {
            return true;
        }

        if (!SettingsStore.checkWaiter) {
            return true;
        }

        String strWaiterGUID = waiterEdit.getGUID();

        if (strWaiterGUID.equals("00000000-0000-0000-0000-000000000000")) {
            return true;
        }

        if (strWaiterGUID.equals(SettingsStore.hostGuid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offers notes for the material of the selected invoice row, whose note field holds that
     * material's GUID. Notes tied to the material or to its group come first. Without any, general
     * notes (both GUIDs all-zero) are used, and with none at all nothing opens. newItems picks the
     * alternate name column. The notes load into a BillItemsLoader of kind 12 shown in a
     * SearchDialog, and a pick is handled by ItemPickerCallback kind 2, attached after the dialog
     * is shown.
     */
    public final void showNotes(boolean newItems) {

        try {

            // Notes are shown for the selected material of the invoice
            String materialGUID = "00000000-0000-0000-0000-000000000000";
            int selected = billTable.selectedRowIndex;
            // With no row selected (-1), or a row that can't be read, the GUID stays all-zero and
            // the method returns below without any query.
            if (selected != -1) {
                try {
                    materialGUID = billTable.rows[selected].note;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc725", e);
                }
            }

            if (materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }

            String strWhere;

            if (AppContext.getDb().getCount("Notes",
                    "IsView = 1 and (MaterialGUID = '" + sqlText(materialGUID) + "' or GroupGUID in " +
                            "(select GroupGUID from Materials where GUID = '" + sqlText(materialGUID) + "'))") > 0) {
                strWhere = "IsView = 1 and (MaterialGUID = '" + sqlText(materialGUID) + "' or GroupGUID in " +
                        "(select GroupGUID from Materials where GUID = '" + sqlText(materialGUID) + "'))";
            } else {
                strWhere = "IsView = 1 and MaterialGUID = '00000000-0000-0000-0000-000000000000' and GroupGUID = '00000000-0000-0000-0000-000000000000' ";
            }

            // The first count only chooses the filter. This second count stops when even the
            // general notes are empty.
            if (AppContext.getDb().getCount("Notes", strWhere) == 0) {
                return;
            }

            String nameColumn = AppContext.getNameField();
            String strCmd = " select GUID, Number, '' as Code, " +
                    ((newItems) ? AppContext.getAltNameField() : nameColumn) + " as Name, Color as Color, Price as Hold" +
                    " from Notes ";

            strCmd = strCmd + " where " + strWhere;

            strCmd = strCmd + " order by Ord ";

            SearchDialog callBack = new SearchDialog(this);

            BillItemsLoader notesLoader = new BillItemsLoader(12);
            notesLoader.loadData(null, callBack.dialog, AppContext.getDb(), strCmd, true, AppConstants.getDatabaseFolder(), "Name", -1, SettingsStore.isVisible);
            callBack.showWithAdapter(notesLoader, true);

            notesLoader.menu = new ItemPickerCallback(this, callBack, 2);
        } catch (Exception ez) {
            ArbGlobal.addError("Acc831", ez);
        }
    }

    /**
     * Loads the materials of a group, at most one load at a time. For databases other than MSSQL
     * the query runs right here and the guard clears at once. For MSSQL the work is posted to the
     * UI thread as UiUpdateTask3 kind 3 and this method returns with loadingMaterials still set.
     */
    @Override
    public final void loadMaterials(String strGroupGUID) {

        if (loadingMaterials)
            return;
        loadingMaterials = true;

        if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            queryMaterials(strGroupGUID);
            loadingMaterials = false;
            return;
        }

        runOnUiThread(new UiUpdateTask3(this, strGroupGUID, 3));
    }

    /**
     * Builds the materials query and fills a new grid adapter. MSSQL calls the
     * proPosMaterialsAndroid procedure, and other databases run a direct SELECT with LIMIT. The
     * all-zero group returns at once. billingModes 2, 3 and 5 keep only materials visible to
     * waiters. An identical query to the last one returns before the adapter is rebuilt, and any
     * failure is logged as Acc1215 without a new grid.
     */
    public final void queryMaterials(String strGroupGUID) {

        try {
            if (strGroupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }

            boolean posFilter = false;

            if (AccountUtils.billingMode == 2 ||
                    AccountUtils.billingMode == 3 ||
                    AccountUtils.billingMode == 5) {
                posFilter = true;
            }

            boolean bSqlServer = AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL;

            PosSettings configSettings = settings;

            String strCmd = "";

            if (bSqlServer) { // SqlServer

                String PosNumberRegester = getNumberRegister();
                // Procedure arguments in order: group, store, show-all-units, 1, a flag that is
                // true only when stores, serials, expiry, colors and warehouse hiding are all off
                // and the user has allow_sale_none_material, register number, 0, hide-zero-stock
                // flag, price level, waiter filter, alias text, cache flag, server name,
                // show-prices flag and materials option.
                strCmd = " execute proPosMaterialsAndroid '" + sqlText(strGroupGUID) + "', '" +
                        sqlText(getStoreGuid()) + "', " +
                        ArbConvert.BoolToSql(SettingsStore.showAllUnits) + ", 1, " +
                        ArbConvert.BoolToSql(!SettingsStore.useStores &&
                                !SettingsStore.useSerials &&
                                !SettingsStore.useExpiry &&
                                !SettingsStore.useColors &&
                                !AccountSelection.isMatWarehouseHidden() &&
                                AccountUtils.hasViewId("allow_sale_none_material")) + ", '" +
                        sqlText(PosNumberRegester) + "', 0, " +
                        ArbConvert.BoolToSql(AccountSelection.isMatWarehouseHidden() &&
                                !allowZeroQty()) + ", ";

                int levelNumberInt;
                try {
                    // An explicit priceLevel wins. At -1 the level follows the bill type index: 3
                    // delivery, 2 other, 1 takeaway, anything else local. For example, -1 with
                    // type index 1 gives priceLevelTakeaway. Any failure falls back to the local
                    // level.
                    levelNumberInt = priceLevel;
                    if (levelNumberInt == -1) {
                        int typeBillInt = typeBillSpinner.getIndex();
                        if (typeBillInt == 3) {
                            levelNumberInt = configSettings.priceLevelDelivery;
                        } else if (typeBillInt == 2) {
                            levelNumberInt = configSettings.priceLevelOther;
                        } else if (typeBillInt == 1) {
                            levelNumberInt = configSettings.priceLevelTakeaway;
                        } else {
                            levelNumberInt = configSettings.priceLevelLocal;
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc956", e);
                    levelNumberInt = configSettings.priceLevelLocal;
                }
                strCmd = strCmd + levelNumberInt + " , " +
                        ArbConvert.BoolToSql(posFilter);

                // strColor and strQty are joined into one quoted text argument, so the procedure
                // receives the column alias text rather than extra parameters.
                String strColor = " as Color ";
                if (AccountSelection.isShowPrice) {
                    strColor = " as Color  as Price ";
                }

                String strQty = "";
                if (SettingsStore.isNetworkAvailable && SettingsStore.isLargeScreen()) {
                    strQty = " as Qty ";
                }
                strCmd = strCmd + ", '" + strColor + strQty + "'";
                strCmd = strCmd + ", " + ArbConvert.BoolToSql(SettingsStore.isCacheEnabled);
                strCmd = strCmd + ", '" + sqlText(AppContext.connection.server) + "'";
                strCmd = strCmd + ", " + ArbConvert.BoolToSql(SettingsStore.isShowPrices);
                strCmd = strCmd + ", " + configSettings.materialsOption;

            } else { // Local

                strCmd = " select Materials.GUID, Materials.Number, Materials.Code, " +
                        AppContext.getNameField() + " as Name, ";

                if (AccountSelection.isShowPrice) {
                    // The price is divided by the bill's currency rate. For example, a stored
                    // price of 100 at rate 4 shows as 25.
                    strCmd = strCmd + getPriceField() + "/" + getCurrencyVal() + " as Price, ";
                }

                if (SettingsStore.isNetworkAvailable && SettingsStore.isLargeScreen()) {
                    strCmd = strCmd + " Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Qty, ";
                }
                strCmd = strCmd + " Materials.Color as Color, Materials.CurrencyGUID as CurrencyGUID, Materials.CurrencyVal as CurrencyVal from Materials ";

                strCmd = strCmd + " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + sqlText(getStoreGuid()) + "') ";
                strCmd = strCmd + " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + sqlText(getStoreGuid()) + "') ";

                strCmd = strCmd + " where (Materials.GroupGUID = '" + sqlText(strGroupGUID) + "') and (Materials.IsView = 1) " +
                        " and (Materials.IsViewPos = 1) ";

                if (posFilter) {
                    strCmd = strCmd + " and (Materials.IsViewWaiters = 1) ";
                }

                // if Display Zero Materials False Exclude Materials With Zero Qty.
                if (AccountSelection.isMatWarehouseHidden() &&
                        !allowZeroQty()) {
                    // Same stock rule as loadGroups: inventory plus Pos stock for the current
                    // store must exceed 0, with missing rows counted as 0.
                    strCmd = strCmd + " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ";
                }

                strCmd = strCmd + " order by Materials.Ord, " + AppContext.getNameField();
                strCmd = strCmd + " LIMIT " + Integer.toString(SettingsStore.pageLimit);
            }

            // The same previous query
            if (lastMaterialSql.equals(strCmd)) {
                return;
            }

            lastMaterialSql = strCmd;

            BranchReportPage adapter = new BranchReportPage();
            // viewMode (titleRes, copied to columnCount when the grid loads) is overwritten below by
            // rowLimit, so only the later value takes effect.
            adapter.titleRes = AccountSelection.materialCount;
            materialAdapter = adapter;
            // The grid's column count comes from the pattern. Images get a fixed size when either
            // configured dimension is non-zero.
            adapter.columnCount = configSettings.gridColumns;
            if (SettingsStore.imageWidth != 0.0 ||
                    SettingsStore.imageHeight != 0.0)
                adapter.fixedImageSize = true;
            else
                adapter.fixedImageSize = false;
            adapter.titleRes = rowLimit;
            // Simple style switches the adapter to image mode, using the pattern's image mode.
            if (isSimpleStyle) {
                adapter.imageMode = true;
                adapter.imageType = configSettings.imageMode;
            }
            String language = AppConstants.getDatabaseFolder();
            adapter.reportData = this;
            adapter.loadData(this, null, AppContext.getDb(), strCmd, false,
                    language, "Name", materialRowLayout, SettingsStore.isCacheEnabled);
            // Two UI refreshes, kinds 0 and 1, are posted in that order after the adapter has
            // loaded its data.
            runOnUiThread(new PosRefreshRunnable(this, 0));
            runOnUiThread(new PosRefreshRunnable(this, 1));

        } catch (Exception e) {
            ArbGlobal.addError("Acc1215", e);
        }
    }

    /**
     * Finds a price in the current materials grid by name, ignoring case, and only when that grid
     * shows prices. The first match's price text is converted with StrToDouble. No adapter, prices
     * hidden, no match or an exception all return -9.999999E06, so callers must test for that
     * value and not for 0.
     */
    @Override
    public final double getPriceByName(final String materialName) {
        try {
            double notFound = -9.999999E06;

            BranchReportPage adapter = this.materialAdapter;
            if (adapter != null) {
                if (adapter.showPrice) {
                    for (int i = 0; i < adapter.items.length; i++) {
                        if (adapter.items[i].name.toUpperCase().equals(materialName.toUpperCase())) {
                            return ArbConvert.StrToDouble(adapter.items[i].price);
                        }
                    }
                }
                return notFound;
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc1117", e);
        }
        return -9.999999E06;
    }

    public void clickPrint(View v) {

        printBill(v, AccountSelection.isPrintLatinDefault, settings.printWithItems, AccountSelection.isPrintPreview, false, true, false);
    }

    @Override
    public final String getCustomerGuid() {
        return customerEdit.getGUID();
    }

    /**
     * Takes characters 11 to 15 of a date-time text. For a value in "yyyy-MM-dd HH:mm:ss" form
     * that is "HH:mm". A string shorter than 16 characters throws here.
     */
    public final void showTime(final String currentDate) {
        String newTxt = getLang(R.string.acc_date) + ": " + currentDate.substring(11, 16);
        dateLabel.setText(newTxt);
    }

    /**
     * With addressIndex 1 the label shows hold3, which startSetting maps to Address2. Otherwise it
     * shows hold2 (Address). The label is only ever made visible here, so it stays shown after a
     * later empty text.
     */
    public final void showCustomerHold() {
        try {
            if (addressIndex == 1) {
                holdLabel.setText(customerEdit.getHold3());
            } else {
                holdLabel.setText(customerEdit.getHold2());
            }
            if (!holdLabel.getText().toString().equals("")) {
                holdLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc523", e);
        }
    }

    /**
     * Writes a discount and locks its field. Amounts of zero or less are ignored. discountIsTable
     * chooses the table value field, whose mode is stored in discTableOn, or the plain field,
     * whose mode is stored in discountIsPercent. For example, (10, true) with the plain field sets
     * discountEdit to the formatted 10 in percent mode.
     */
    public final void setPaidAmount(final double amount, final boolean enableInvoice1) {

        if (amount <= 0.0) {
            return;
        }

        AppCompatEditText myInputView;
        if (settings.discountIsTable) {
            discTableOn = enableInvoice1;
            discountValueEdit.setText(AccountUtils.formatAmountDigits(amount, false));
            myInputView = discountValueEdit;
        } else {
            discountIsPercent = enableInvoice1;
            discountEdit.setText(AccountUtils.formatAmountDigits(amount, false));
            myInputView = discountEdit;
        }
        myInputView.setKeyListener(null);
    }

    @Override
    public final void onItemsChanged() {
        runOnUiThread(new PosRefreshRunnable(this, 3));
    }

    @Override
    public final String getNumberRegister() {
        return numberRegisterEdit.getStr();
    }

    /**
     * An explicit priceField wins. Otherwise the column follows the bill type index with the same
     * mapping queryMaterials uses for price levels, falling back to the local field on any
     * failure.
     */
    @Override
    public final String getPriceField() {

        String result;

        PosSettings configSettings = settings;
        try {
            result = priceField;
            if (!result.equals(""))
                return result;

            int typeId = typeBillSpinner.getIndex();
            if (typeId == 3) {
                result = configSettings.priceFieldDelivery;
            } else if (typeId == 2) {
                result = configSettings.priceFieldOther;
            } else if (typeId == 1) {
                result = configSettings.priceFieldTakeaway;
            } else {
                result = configSettings.priceFieldLocal;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc956", e);
            result = configSettings.priceFieldLocal;
        }

        return result;
    }

    @Override
    public final String getPaymentMethod() {
        return dateEdit.getDateEnd();
    }

    @Override
    public final int getPayType() {
        return paymentSpinner.getNumber();
    }

    @Override
    public final int getHoldState() {
        return stateBillSpinner.getIndex();
    }

    @Override
    public final int getBillType() {
        return typeBillSpinner.getIndex();
    }

    @Override
    public final String getPaymentFilter() {
        AppContext.getDateNow();
        return dateEdit.getDate();
    }

    /**
     * When requireTable is on and the bill type index is 0, a table must be chosen. Otherwise the
     * cashier sees meg_check_table and the commit is refused.
     */
    @Override
    public final boolean canCommitPayment() {
        if (settings.requireTable && (typeBillSpinner.getIndex() == 0)) {
            if (tableEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.meg_check_table);
                return false;
            }
        }
        return true;
    }

    /**
     * When requireDriver is on and the bill type index is 3, the waiter field must hold a driver.
     * Otherwise meg_check_delivery is shown and the result is false.
     */
    @Override
    public final boolean canSelectItems() {
        PosSettings configSettings = settings;
        if (configSettings.requireDriver && (typeBillSpinner.getIndex() == 3)) {
            if (waiterEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.meg_check_delivery);
                return false;
            }
        }
        return true;
    }

    /**
     * Delivery shortcut. If no waiter is set and exactly one host has IsDelivery = 1, that host is
     * filled in. Then bill type position 3 is selected and the bill is printed as a non-Latin
     * total, with bNotes passed as the with-items flag.
     */
    public void clickDelivery(View v) {

        try {
            if (waiterEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                if (AppContext.getDb().getCount("Hosts", "IsDelivery = 1") == 1) {
                    String deliveryCustomerGUID = AppContext.getDb().getValueGuid("Hosts", "GUID", "IsDelivery = 1");
                    waiterEdit.setGUID(deliveryCustomerGUID);
                }
            }
            typeBillSpinner.setSelection(3);

            boolean bNotes = false;
            if (AccountSelection.isCloseAfterDeliver || !SettingsStore.isSyncServerAllowed()) {
                bNotes = true;
            }
            printBill(v, false, bNotes, AccountSelection.isPrintPreview, false, true, false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc846", e);
        }
    }

    /**
     * Sets the Pos table metadata, loads the pattern into settings and binds every widget. logText
     * gathers checkpoint codes, so an Acc953 error shows how far setup got. super.startSetting
     * runs after the widgets are bound and before the root groups load. A second block then
     * preselects a table passed in the extras, and its errors are ignored.
     */
    @Override
    public final void startSetting() {

        String logText = null;

        try {
            logText = "00-01";
            displayReturn = true;
            isPosForm = true;

            numberColumn = "Number";

            dateField = "Date";

            orderField = "Date";

            tableName = "Pos";

            logText = logText + "-02";

            loadPattern(patternsGuid, true, false);

            logText = logText + "-03";

            PosSettings configSettings = settings;

            // billingMode 3 turns off showCashButton on the loaded settings object before panel
            // visibility reads it.
            if (AccountUtils.billingMode == 3) {
                configSettings.showCashButton = false;
            }

            logText = logText + "-04";

            dateEdit = (CalendarEdit) findViewById(R.id.editDate);
            dateEdit.setDataAndRefresh(this);

            dateLabel = (TextView) findViewById(R.id.textDate);
            dateLabel.setText(getLang(R.string.acc_date) + ": " + ArbGlobal.getTimeNowUS());

            dateEndEdit = (CalendarEdit) findViewById(R.id.editDeliveryDate);
            dateEndEdit.setDataAndRefresh(this);

            paymentSpinner = (PaymentSpinner) findViewById(R.id.spinnerPayment);
            paymentSpinner.loadSelected(this, configSettings.allowPayCash,
                    configSettings.allowPayBank,
                    configSettings.allowPayCredit,
                    configSettings.allowPayPoints);

            typeBillSpinner = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
            typeBillSpinner.populate(this, false);

            tableEdit = (TablesEdit) findViewById(R.id.editTables);
            tableEdit.showSearchIcon = true;
            tableEdit.hold1Field = "IsMaterialOpen";
            tableEdit.hold2Field = "ShowroomGUID";

            tableEdit.configure(this);

            holdLabel = (TextView) findViewById(R.id.textAddressCust);
            holdLabel.setText("");

            logText = logText + "-05";

            logText = logText + "-05A";

            // Panels are hidden by setting flags whose names don't match the panel ids, for
            // example showCashButton hides layoutTables. Several panels also need a large screen.
            if (!configSettings.showCashButton || !SettingsStore.isLargeScreen()) {
                findViewById(R.id.layoutTables).setVisibility(View.GONE);
            }

            logText = logText + "-05B";

            if (!configSettings.showBankButton || !SettingsStore.isLargeScreen()) {
                findViewById(R.id.layoutHosts).setVisibility(View.GONE);
            }

            logText = logText + "-05C";

            if (!configSettings.showReturnButton) {
                findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);
            }

            logText = logText + "-05D";

            if (!configSettings.showUnprintCheck) {
                findViewById(R.id.layoutDate).setVisibility(View.GONE);
            }

            logText = logText + "-05E";

            if (!configSettings.showNotesPanel) {
                findViewById(R.id.layoutDeliveryDate).setVisibility(View.GONE);
            }

            logText = logText + "-05F";

            if (!configSettings.showSaveButton || !SettingsStore.isLargeScreen()) {
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
            }

            logText = logText + "-06A";

            if (!configSettings.showPaidButton) {
                findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            }

            logText = logText + "-06B";

            if (!configSettings.showPayType) {
                findViewById(R.id.layoutPayType).setVisibility(View.GONE);
            }

            logText = logText + "-06C";

            if (!configSettings.showBalance) {
                findViewById(R.id.layoutStateBill).setVisibility(View.GONE);
            }

            logText = logText + "-06D";

            if (AccountUtils.billingMode == 10) {
                findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
                findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
                findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            }

            logText = logText + "-07";

            // Customer events stay suppressed from the moment the customer edit is bound until its
            // GUID listener is attached below.
            suppressCustomerEvents = true;
            customerEdit = (CustomersEdit) findViewById(R.id.editCustomers);
            if (AccountUtils.billingMode != 5) {
                customerEdit.labelView = (TextView) findViewById(R.id.textCustomers);
            }
            // The hold fields map customer columns. hold1 (DefPrice) becomes the price level in
            // loadCustomerBill, and hold2 and hold3 (Address, Address2) feed showCustomerHold.
            customerEdit.hold1Field = "DefPrice";
            customerEdit.hold2Field = "Address";
            customerEdit.hold3Field = "Address2";
            customerEdit.hold4Field = "AccountGUID";
            customerEdit.hold5Field = "DefDiscount";
            customerEdit.searchField1 = SettingsStore.customerSearchPhone ? "Phone" : "";
            customerEdit.showSearchIcon = true;
            customerEdit.loadCustomers(this);
            customerEdit.autoSingleRecord = configSettings.customerSearch;

            editorEdit = (UsersEdit) findViewById(R.id.editEditor);

            editorEdit.configure(this);
            logText = logText + "-08";

            usersLabel = (TextView) findViewById(R.id.textBalanceTop);

            numberRegisterEdit = (ArbDBEditText) findViewById(R.id.editNumberRegester);

            logText = logText + "-09";

            customerEdit.onSetGuidListener = (new PosTouchCallback(this, 0));
            suppressCustomerEvents = false;

            waiterEdit = (WaitersEdit) findViewById(R.id.editHosts);
            waiterEdit.showSearchIcon = true;

            waiterEdit.configure(this);
            hold1Edit = (ArbDBEditText) findViewById(R.id.hold1_edit);

            hold2Edit = (ArbDBEditText) findViewById(R.id.hold2_edit);

            logText = logText + "-10";

            infoLabel = (TextView) findViewById(R.id.textNumber);
            infoLabel2 = (TextView) findViewById(R.id.textNumberDay);

            logText = logText + "-11";

            // The bill number label is shown only when isAutoBackup is on.
            if (!SettingsStore.isAutoBackup) {
                infoLabel.setVisibility(View.GONE);
            }

            setupBillInfo();

            logText = logText + "-12";

            stateBillSpinner = (StateBillSpinner) findViewById(R.id.spinnerState);
            stateBillSpinner.populate(this, false);

            logText = logText + "-13";

            // The two empty-text labels share listener kind 0 and are told apart by tags 0 and 1.
            View holdLeft = (TextView) findViewById(R.id.textGroups);
            holdLeft.setTag(Integer.valueOf(0));
            holdLeft.setOnClickListener(new PosClickListener(this, 0));

            View holdRight = (TextView) findViewById(R.id.textMats);
            holdRight.setTag(Integer.valueOf(1));
            holdRight.setOnClickListener(new PosClickListener(this, 0));

            logText = logText + "-14";
            setupActionButtons();

            logText = logText + "-15";

            logoView = (ImageView) findViewById(R.id.imagePosDelete);
            logoLoaded = false;
            runOnUiThread(new PosRefreshRunnable(this, 7));

            ArbDbButton buttonAdd = (ArbDbButton) findViewById(R.id.butGroups);
            buttonAdd.loadIcon(R.drawable.but_groups);
            buttonAdd.setOnClickListener(new PosClickListener(this, 3));

            // Both print buttons share click kind 6 and the same long-click handler, so they
            // behave the same.
            ArbDbButton buttonReturn = (ArbDbButton) findViewById(R.id.butPrint);
            buttonReturn.setIconIfLandscape(this, R.drawable.but_print);
            buttonReturn.setOnClickListener(new PosClickListener(this, 6));
            buttonReturn.setOnLongClickListener(new PosTouchLongClickListener(this, 1));

            ArbDbButton buttonSale2 = (ArbDbButton) findViewById(R.id.butPrintWaiter);
            buttonSale2.setIconIfLandscape(this, R.drawable.but_print);
            buttonSale2.setOnClickListener(new PosClickListener(this, 6));
            buttonSale2.setOnLongClickListener(new PosTouchLongClickListener(this, 1));

            saveButton = (ArbDbButton) findViewById(R.id.butPrintOrders);
            saveButton.setOnClickListener(new PosClickListener(this, 7));
            saveButton.setOnLongClickListener(new PosItemLongClickListener(this, 2));

            logText = logText + "-16";

            ArbDbButton buttonOpen = (ArbDbButton) findViewById(R.id.butSave);
            buttonOpen.setIconIfLandscape(this, R.drawable.but_save);
            buttonOpen.setOnClickListener(new PosClickListener(this, 9));

            logText = logText + "-17";

            setupSaleButtons();

            logText = logText + "-18";

            if (AccountUtils.billingMode == 5) {
                findViewById(R.id.layoutPrint).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBillArrow).setVisibility(View.GONE);
            }

            logText = logText + "-19";

            if (configSettings.showSection) {
                View sectionView = (LinearLayout) findViewById(R.id.layoutPrintTitle);
                sectionView.setVisibility(View.VISIBLE);
                sectionView.setOnClickListener(new PosClickListener(this, 8));
            }

            logText = logText + "-20";

            if (configSettings.showTables && !AppContext.isOffline) {
                findViewById(R.id.layoutNumberRegester).setVisibility(View.VISIBLE);
            }

            if (configSettings.showRooms) {
                findViewById(R.id.layoutOriginalBills).setVisibility(View.VISIBLE);
            }

            if (configSettings.showTableInfo) {
                int userType = AccountUtils.billingMode;
                if (userType == 1 || userType == 11 || userType == 3) {
                    findViewById(R.id.pos_table_info_layout).setVisibility(View.VISIBLE);
                }
            }

            logText = logText + "-21";

            // Step 0 applies the stored column index without changing it or saving it.
            changeVisibleColumns(0);

            super.startSetting();

            // Root groups load after the base setup, so settings and the materials row layout are
            // in place when the adapter is built.
            loadGroups("00000000-0000-0000-0000-000000000000");
            logText = logText + "-22";

            if (!configSettings.showUnitSpinner) {
                findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.isReadOnlyRows) {
                findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showTaxColumn) {
                findViewById(R.id.layoutSizeAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showExtraColumn) {
                findViewById(R.id.layoutColorAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showStoreFields) {
                findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showBonusFields) {
                findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showSecondBonus) {
                findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showDiscountFields) {
                findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showDiscountAmountFields) {
                findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showDiscountPercentFields) {
                findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showExtraAmountFields) {
                findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
            }

            if (!configSettings.showExtraPercentFields) {
                findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
            }

            if (configSettings.showEditor &&
                    AccountUtils.billingMode == 1) {
                findViewById(R.id.layoutEditor).setVisibility(View.VISIBLE);
            }

            findViewById(R.id.row_layout1).setVisibility(View.GONE);

            if (!AccountSelection.isShowButtonSavePos)
                findViewById(R.id.layoutSave).setVisibility(View.GONE);

            logText = logText + "-23";

            discountEdit.addTextChangedListener(amountWatcher);
            extraEdit.addTextChangedListener(amountWatcher);
            taxEdit.addTextChangedListener(amountWatcher);
            cashEdit.addTextChangedListener(amountWatcher);
            bankEdit.addTextChangedListener(amountWatcher);
            pointsEdit.addTextChangedListener(amountWatcher);

            logText = logText + "-24";
            // The discount value edit uses the inherited quantity watcher and the extra value edit
            // the price watcher, not amountWatcher.
            discountValueEdit.addTextChangedListener(qtyWatcher);
            extraValueEdit.addTextChangedListener(priceWatcher);

            tableEdit.onSetGuidListener = (new PosTouchCallback(this, 1));

            refreshTotals(true);

            setupToolbar();

            refreshView();

            applyMaterialHeight();
            applyInvoiceHeight();

            showMaterialsOnly(false);

            logText = logText + "-25";

            paymentSpinner.setOnItemSelectedListener(new PosSpinnerListener(this, 0));
            typeBillSpinner.setOnItemSelectedListener(new PosSpinnerListener(this, 1));

            applyUserButtons();

            logText = logText + "-26";

            // View telephone number
            if (!AccountSelection.isFieldCustomerPos)
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);

            if (AccountSelection.isCustMapOnlyDistribution && AccountUtils.billingMode == 7) {
                customerEdit.setReadOnly();
            }

            ImageView telImage = (ImageView) findViewById(R.id.imageMenu);
            telImage.setImageResource(R.drawable.arb_db_menu);
            telImage.setOnClickListener(new PosClickListener(this, 4));
            telImage.setOnLongClickListener(new PosItemLongClickListener(this, 0));

            logText = logText + "-27";

            if (AccountUtils.billingMode == 14) {
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBillArrow).setVisibility(View.INVISIBLE);
            }

            logText = logText + "-28";

            // An add permission of 1 hides both the save panel and the print-orders panel.
            if (getAddPermission() == 1) {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
            }

        } catch (Exception ez) {
            ArbGlobal.addError("Acc953", ez, logText);
        }

        try {
            // A TableGUID extra preselects the table, with confirmTable turned off first. The load
            // through refresh kind 4 is posted only while extrasLoaded is false.
            String fromTableGUID = getExtrasGUID("TableGUID");
            if (!fromTableGUID.equals("00000000-0000-0000-0000-000000000000")) {
                confirmTable = false;
                tableEdit.setGUID(fromTableGUID);
                if (!extrasLoaded) {
                    runOnUiThread(new PosRefreshRunnable(this, 4));
                }
            }
        } catch (Exception ez) {
        }
    }

    /**
     * Moves the stored column index (AccountSelection.indexViewRest) by step (-1, 0 or +1) and
     * shows or hides the bill columns to match. billingModes 14 and 5 change nothing, though the
     * finally still runs. The up and down arrows are disabled at the ends of the range. The index
     * is saved for the user only when step is not 0.
     */
    public final void changeVisibleColumns(int step) {
        try {
            int userType = AccountUtils.billingMode;
            if (userType == 14 || userType == 5) {
                return;
            }
            // Modes other than 2 and 3 use the range 0 to 6, and each step hides one more of
            // columns 00 to 04. For example, index 3 hides 00, 01 and 02 and keeps 03 and 04.
            // Column 05 shows only up to index 5 and only when the bill is not read-only.
            if (userType != 2 && userType != 3) {
                if (step == 1 && AccountSelection.indexViewRest >= 6) {
                    return;
                }
                if (step == -1 && AccountSelection.indexViewRest == 0) {
                    return;
                }
                if (step == 1) {
                    AccountSelection.indexViewRest++;
                }
                if (step == -1) {
                    AccountSelection.indexViewRest--;
                }
                findViewById(R.id.layoutViewBill00).setVisibility(AccountSelection.indexViewRest > 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill01).setVisibility(AccountSelection.indexViewRest > 1 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill02).setVisibility(AccountSelection.indexViewRest > 2 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill03).setVisibility(AccountSelection.indexViewRest > 3 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill04).setVisibility(AccountSelection.indexViewRest > 4 ? View.GONE : View.VISIBLE);
                if (AccountSelection.indexViewRest <= 5 && !isReadOnly()) {
                    findViewById(R.id.layoutViewBill05).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
                }
                findViewById(R.id.imagePosUpView).setEnabled(AccountSelection.indexViewRest != 0);
                findViewById(R.id.imagePosDownView).setEnabled(AccountSelection.indexViewRest != 6);
                if (step != 0) {
                    SettingsStore.saveIntOptionForUser("indexViewRest", AccountSelection.indexViewRest);
                }
                return;
            }
            View lastColumn;
            // Modes 2 and 3 use a shorter range. With skipLoadFlag the index is clamped to 0 to 2
            // and hides 00, 02 and 04 in turn. For example, a stored 5 becomes 2 and hides all
            // three. Without it the range is 0 to 1, hiding 00 and then 04. Column 05 is always
            // hidden in these modes.
            if (skipLoadFlag) {
                if (AccountSelection.indexViewRest > 2) {
                    AccountSelection.indexViewRest = 2;
                }
                if (step == 1 && AccountSelection.indexViewRest >= 2) {
                    return;
                }
                if (step == -1 && AccountSelection.indexViewRest == 0) {
                    return;
                }
                if (step == 1) {
                    AccountSelection.indexViewRest++;
                }
                if (step == -1) {
                    AccountSelection.indexViewRest--;
                }
                findViewById(R.id.layoutViewBill00).setVisibility(AccountSelection.indexViewRest > 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill02).setVisibility(AccountSelection.indexViewRest > 1 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill04).setVisibility(AccountSelection.indexViewRest > 2 ? View.GONE : View.VISIBLE);
                findViewById(R.id.imagePosUpView).setEnabled(AccountSelection.indexViewRest != 0);
                findViewById(R.id.imagePosDownView).setEnabled(AccountSelection.indexViewRest != 2);
                lastColumn = findViewById(R.id.layoutViewBill05);
            } else {
                if (AccountSelection.indexViewRest > 1) {
                    AccountSelection.indexViewRest = 1;
                }
                if (step == 1 && AccountSelection.indexViewRest >= 1) {
                    return;
                }
                if (step == -1 && AccountSelection.indexViewRest == 0) {
                    return;
                }
                if (step == 1) {
                    AccountSelection.indexViewRest++;
                }
                if (step == -1) {
                    AccountSelection.indexViewRest--;
                }
                findViewById(R.id.layoutViewBill00).setVisibility(AccountSelection.indexViewRest > 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill04).setVisibility(AccountSelection.indexViewRest > 1 ? View.GONE : View.VISIBLE);
                findViewById(R.id.imagePosUpView).setEnabled(AccountSelection.indexViewRest != 0);
                findViewById(R.id.imagePosDownView).setEnabled(AccountSelection.indexViewRest != 1);
                lastColumn = findViewById(R.id.layoutViewBill05);
            }
            lastColumn.setVisibility(View.GONE);
            if (step != 0) {
                SettingsStore.saveIntOptionForUser("indexViewRest", AccountSelection.indexViewRest);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc463", e);
        } finally {
            // The finally runs even after the early return for mode 14, so column 04 is hidden in
            // that mode every time.
            if (AccountUtils.billingMode == 14) {
                findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both this and onPriceLevelChanged set the payment spinner by number. onTableSelected instead
     * sets the bill type by index.
     */
    @Override
    public final void onTableChanged(final int tableNumber) {
        paymentSpinner.setNumber(tableNumber);
    }

    @Override
    public final void onPriceLevelChanged(final int priceLevel) {
        paymentSpinner.setNumber(priceLevel);
    }

    @Override
    public final void onTableSelected(final int tableLevel) {
        typeBillSpinner.setIndex(tableLevel);
    }

    /**
     * Also enables or disables the print-orders button with the rest of the editing controls.
     */
    @Override
    public final void setEditEnabled(final boolean enabled) {
        try {
            super.setEditEnabled(enabled);

            findViewById(R.id.butPrintOrders).setEnabled(enabled);
        } catch (Exception ez) {
            ArbGlobal.addError("Acc814", ez);
        }
    }

    @Override
    public final void onSaved(final boolean proposeDate) {

        super.onSaved(proposeDate);

        if (proposeDate) {
            paymentInProgress = false;
        }
    }

    /**
     * An open customer search dialog is dismissed and forgotten before the scanned GUID is set. If
     * closing the dialog fails, it is logged as DB200 and the GUID is still applied.
     */
    @Override
    public final void onGuidScanned(String guid) {
        try {
            DbSearchEditText edit = this.customerEdit;
            try {
                Dialog dialog = edit.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    edit.dialog = null;
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB200", e);
            }
            this.customerEdit.setGUID(guid);

        } catch (Exception e) {
            ArbGlobal.addError("Acc1088", e);
        }
    }

    @Override
    public final void onBillClosed(String text) {
        DbSearchEditText edit = this.customerEdit;
        edit.openSearchDialog(text, "", true, true);
    }

    @Override
    public final void onBillOpened(String customerGuid) {
        customerEdit.setGUID(customerGuid);
    }

    /**
     * Offline mode inverts the Latin flag here as well. An unsaved total print is validated first
     * and then saved by PosSaveThread, which also receives the total and with-items flags. With
     * items, the current user becomes the editor. Every other case prints through
     * PosTouchSaveThread. Its argument order here (flags first, view last) differs from the call
     * in printOrder, so each call selects a different constructor.
     */
    @Override
    public final void onPaymentTypeChanged(final View v,
                                           boolean bIsLatin,
                                           final boolean bIsWithItem,
                                           final boolean bIsPrint,
                                           final boolean bIsA4,
                                           final boolean bIsTotal) {

        if (SettingsStore.isOfflineMode) {
            bIsLatin = !bIsLatin;
        }

        if (bIsTotal && !isBillSaved()) {
            if (!validateForSave()) {
                return;
            }
            try {
                if (bIsWithItem) {
                    editorEdit.setGUID(AppContext.userGuid);
                }
                showDialogMessage(v, R.string.print_please_wait, false);
                PosSaveThread saveThread = new PosSaveThread(this, v, bIsTotal, bIsWithItem, bIsLatin, bIsPrint, bIsA4);
                saveThread.start();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1072", e);
            }
            return;
        }
        showDialogMessage(v, R.string.print_please_wait, false);
        PosTouchSaveThread saveThread = new PosTouchSaveThread(this, bIsLatin, bIsPrint, bIsA4, v);
        saveThread.start();
    }

    /**
     * The base handler runs first. saveBillInternal then stores a new bill (true) here and an
     * edited bill (false) in saveRecord.
     */
    @Override
    public final boolean onSaveNew(boolean bIsReturn, boolean isPrint) throws Exception {
        super.onSaveNew(bIsReturn, isPrint);
        return saveBillInternal(bIsReturn, isPrint, true);
    }

    @Override
    public final boolean saveRecord(boolean bIsReturn, boolean bPrint) throws Exception {
        super.saveRecord(bIsReturn, bPrint);
        return saveBillInternal(bIsReturn, bPrint, false);
    }

    /**
     * Takes over the open bill on the chosen table, in billingModes 2, 3 and 5 only. It works when
     * the table has an open bill, the waiter is allowed, and the screen shows either that bill or
     * no bill. insertItems then runs in a transaction, and the order parts print through the main
     * activity's socket for ClientSQL or locally otherwise. true means the case was handled,
     * including a failed insert, which rolls back and shows the error. false lets the caller carry
     * on.
     */
    public final boolean openTableBill() {

        int userType = AccountUtils.billingMode;
        if (userType != 2 && userType != 5 && userType != 3) {
            return false;
        }
        if (tableEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }

        try {
            PosSalesBaseInfo saleInfo = findOpenBillForTable();
            if (!saleInfo.found) {
                return false;
            }

            if (!isWaiterAllowed()) {
                showMes(R.string.mes_waiter_not_allowed);
                return false;
            }

            String openPosGuid = saleInfo.billGuid;
            // If another saved bill is already on screen, the open table bill is not merged and
            // false is returned.
            if (!openPosGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    (currentGuid.equals(openPosGuid) ||
                            currentGuid.equals("00000000-0000-0000-0000-000000000000"))) {

                AppContext.getDb().transactionBegin();
                try {
                    billTable.insertItems(openPosGuid);

                    AppContext.getDb().transactionSuccess();

                } catch (Exception e) {
                    AppContext.getDb().transactionRollback();
                    ArbGlobal.addError("Acc1122", e);
                    showMesDialog(R.string.meg_error_saving, e.getMessage() != null ? e.getMessage() : e.toString());
                    return true;
                }

                if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {

                    try {
                        AppContext.mainActivity.setPrintOrderSocket(openPosGuid);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc992", e);
                    }
                } else {
                    printOrderParts(openPosGuid, false);
                }

                runOnUiThread(new PosRefreshRunnable(this, 5));

                return true;
            }
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("Acc656", e);
            return false;
        }
    }

    @Override
    public final void onBillUpdated(int oldType, int nuwType) {

        runOnUiThread(new CounterTextUpdater(this, oldType, nuwType, 1));
    }

    /**
     * applyDefaultState runs before the base checks, so validation sees the takeaway state and
     * recalculated totals.
     */
    @Override
    public final boolean validateForSave() {

        applyDefaultState();

        return super.validateForSave();
    }

    /**
     * When the bill moves away from a known table and already has a GUID, and table-transfer
     * printing is on with MSSQL, a TableChangeRunnable is posted with the bill, the old table and
     * the closing flag. An all-zero last table, or an unchanged table, does nothing.
     */
    public final void notifyTableChanged(boolean isClosing) {
        try {
            if (lastTableGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }

            if (lastTableGuid.equals(tableEdit.getGUID())) {
                return;
            }

            final String oldTableGuid = lastTableGuid;

            if (!oldTableGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    !currentGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    AccountSelection.isTableTransferPrint &&
                    AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                // Current bill being saved and has an open table
                final String currentPos = currentGuid;
                runOnUiThread(new TableChangeRunnable(currentPos, oldTableGuid, isClosing));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc272", ex);
        }
    }

    /**
     * Loads a bill by GUID after the base load. It reads the listed Pos columns, sets
     * referenceGuid and the title, fills the fields, and sets the currency rate (1.0 when currency
     * is off). The cursor then goes to UiUpdateTask3 kind 4 on the UI thread, and totals and the
     * view are refreshed. If no row matches, only the base load and the logo refresh take effect.
     */
    @Override
    public final void loadRecordById(int rowValue, final String invoiceGUID) throws Exception {
        loadingBill = true;
        isLoading = true;
        try {
            super.loadRecordById(rowValue, invoiceGUID);

            logoLoaded = false;
            runOnUiThread(new PosRefreshRunnable(this, 7));

            selectedIndex = -1;

            String creteria = " where GUID = '" + sqlText(invoiceGUID) + "'";

            String strViewItems = "Number, NumberDay, GUID, CustName, CustPhone, EditorGUID, Printer, ReferenceGUID, " +
                    "NumberRegester, CustomerGUID, AddressID, HostGUID, TableGUID, Date, DateTime, StateBill, TypeBill, " +
                    "PayType, WebGUID, Notes, Total, Disc, Paid, DiscCelsius, Extra, " +
                    "ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, PayPoints, SecurityID, " +
                    "IsRecycleBin, CurrencyVal, IsExport, ModifiedDate, UserGUID";
            String strCmd = " select " + strViewItems + " from " + tableName;
            strCmd = strCmd + creteria;

            ArbDbCursor itemCursor = AppContext.getDb().rawQuery(strCmd);
            itemCursor.moveToFirst();
            if (!itemCursor.isAfterLast()) {

                referenceGuid = itemCursor.getGuid("ReferenceGUID");
                showPosTitle(referenceGuid);
                loadBillFields(itemCursor);

                if (settings.useCurrency) {
                    currencyVal = itemCursor.getDouble("CurrencyVal");
                } else {
                    currencyVal = 1.0;
                }

                runOnUiThread(new UiUpdateTask3(this, itemCursor, 4));

                refreshTotals(true);
                refreshView();
            }
        } finally {
            loadingBill = false;
        }
    }

    /**
     * Asks the user to confirm a change that needs the window again. The dialog cannot be
     * cancelled. OK goes to DialogActionListener kind 8 and Cancel to DialogClickListener4 kind 4.
     */
    @Override
    public final void onBillLoaded() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getLang(R.string.mes_change_shape_must_window));
        builder.setCancelable(false);
        builder.setPositiveButton(getLang(R.string.acc_ok), new DialogActionListener(this, 8));
        builder.setNegativeButton(getLang(R.string.cancel), new DialogClickListener4(4));

        builder.create().show();
    }

    /**
     * Locks the opening rows of a table bill. Row 0 is locked when its material GUID matches
     * openTableMaterials1 ignoring case, and row 1 when openTableMaterials2 is set, there are at
     * least two rows and it matches. An all-zero argument, an unset first material or an empty
     * table do nothing.
     */
    @Override
    public final void onBillSelected(final String newInvoiceType) {

        if (newInvoiceType.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }

        if (AccountSelection.openTableMaterials1.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }

        if (billTable.rowCount == 0) {
            return;
        }

        try {
            if (billTable.rows[0].note.toUpperCase().equals(AccountSelection.openTableMaterials1.toUpperCase())) {
                billTable.rows[0].locked = true;
            }
            if (!AccountSelection.openTableMaterials2.equals("00000000-0000-0000-0000-000000000000")) {

                if (billTable.rowCount > 1 &&
                        billTable.rows[1].note.toUpperCase().equals(AccountSelection.openTableMaterials2.toUpperCase())) {
                    billTable.rows[1].locked = true;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc825", ex);
        }

    }

    /**
     * Runs after a bill update. It optionally rewrites the state, then reports a table change when
     * notifyTableChange is on. GUID and state are read before saveAndPrint, so the
     * TotalTextUpdater receives the values from before the save. In billingMode 3, saveAndPrint
     * gets null and the screen quits without posting the updater.
     */
    public static void onBillUpdate(PosTouchBase base, boolean updateState, boolean goToTables, boolean printFlag, boolean closeFlag) {

        try {
            if (updateState) {
                base.updateState(base.billState, base.isReturn);
            }
            if (SettingsStore.notifyTableChange) {
                base.notifyTableChanged(goToTables);
            }
            final String posGUID = base.currentGuid;
            final int oldState = base.billState;
            if (AccountUtils.billingMode == 3) {
                base.saveAndPrint(null, goToTables, printFlag, closeFlag);
                base.quit();
            } else {
                base.saveAndPrint(base, goToTables, printFlag, closeFlag);
                base.runOnUiThread(new TotalTextUpdater(base, posGUID, oldState));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc272", e);
        }
    }

    /**
     * Reads every widget value first, then stores the bill. Waiter checks and the open-table check
     * run before anything is written. For example, in mode 2 with checkWaiter, a foreign waiter
     * gives mes_waiter_not_allowed, and a table holding another open bill gives
     * meg_table_used_save. In both cases false is returned. Otherwise the bill is saved as new or
     * edited and true is returned.
     */
    public final boolean saveBillInternal(boolean bIsReturn, boolean isPrint, boolean bIsNew) throws Exception {
        String invoiceDate = dateEdit.getDate();
        String invoiceDateTime = dateEdit.getDateTime();
        String invoiceDateEnd = dateEndEdit.getDate();
        String invoiceCustomerGuid = customerEdit.getGUID();
        String invoiceWaiter = waiterEdit.getGUID();
        String invoiceHold1 = hold1Edit.getStr();
        String invoiceHold2 = hold2Edit.getStr();
        int userType = AccountUtils.billingMode;
        // billingModes 2 and 3 always store the signed-in host as waiter. Mode 5 does the same
        // unless isSaveOrdersPassword is set. isWaiterAllowed still reads waiterEdit, not this
        // replaced value.
        if (userType == 2 || userType == 3) {
            invoiceWaiter = SettingsStore.hostGuid;
        }

        if (AccountUtils.billingMode == 5 &&
                !AccountSelection.isSaveOrdersPassword) {
            invoiceWaiter = SettingsStore.hostGuid;
        }
        String strBillGUID = tableEdit.getGUID();
        String linearLayoutInfo = notesEdit.getStr();
        int stateBillSpinnerNumber = stateBillSpinner.getIndex();
        int posTouchASpinnerNumber = typeBillSpinner.getIndex();
        int menuNumber = paymentSpinner.getNumber();
        String PosNumberRegester = numberRegisterEdit.getStr();
        AccountTotals invoiceInfo = getTotals(getCurrencyVal());
        int message;
        if (!isWaiterAllowed()) {
            message = R.string.mes_waiter_not_allowed;
        } else {
            PosSalesBaseInfo saleInfo = findOpenBillForTable();
            if (!saleInfo.found) {
                if (bIsNew) {
                    saveNewBill(bIsReturn, isPrint, invoiceDate, invoiceDateTime, invoiceDateEnd, invoiceCustomerGuid, invoiceWaiter, strBillGUID, posTouchASpinnerNumber, menuNumber, linearLayoutInfo, stateBillSpinnerNumber, PosNumberRegester, invoiceHold1, invoiceHold2, invoiceInfo);
                    return true;
                }
                saveEditBill(invoiceDate, invoiceDateTime, invoiceDateEnd, invoiceCustomerGuid, invoiceWaiter, strBillGUID, posTouchASpinnerNumber, menuNumber, linearLayoutInfo, stateBillSpinnerNumber, PosNumberRegester, invoiceHold1, invoiceHold2, invoiceInfo);
                return true;
            }
            message = R.string.meg_table_used_save;
        }
        showMes(message);
        return false;
    }

    /**
     * Looks for another open bill on the chosen table. With checkOpenTable off, with state index
     * 2, or with no table, found is false. Otherwise Pos rows for that table are read, limited to
     * rows that are not exported, not in the recycle bin and below a state bound, excluding the
     * current bill. found is true when any row exists, and the last row read supplies billGuid and
     * stateBill.
     */
    public final PosSalesBaseInfo findOpenBillForTable() throws Exception {

        PosSalesBaseInfo result = new PosSalesBaseInfo();
        result.stateBill = 0;
        result.found = true;
        result.billGuid = "00000000-0000-0000-0000-000000000000";

        PosSettings configSettings = settings;

        if (configSettings.checkOpenTable) {
            result.stateBill = stateBillSpinner.getIndex();
            if (result.stateBill == 2) {
                result.found = false;
                return result;
            }

            String tableGUID = tableEdit.getGUID();
            if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")) {

                String creteria = TextBuilder.concatIntString(2,
                        TextBuilder.concat3(" TableGUID = '", sqlText(tableGUID), "' and IsExport = 0 and IsRecycleBin = 0 and StateBill < "));

                if (!currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                    creteria = TextBuilder.concat3(TextBuilder.concat2(creteria, " and GUID <> '"), sqlText(currentGuid), "' ");

                // -1 marks "no row read". Any row overwrites it with its own state, which sets
                // found below.
                result.stateBill = -1;
                ArbDbCursor itemCursor = null;
                try {

                    String strCmd = "select GUID, StateBill from Pos where " + creteria;
                    itemCursor = AppContext.getDb().rawQuery(strCmd);
                    itemCursor.moveToFirst();
                    while (!itemCursor.isAfterLast()) {

                        result.billGuid = itemCursor.getGuid("GUID");
                        result.stateBill = itemCursor.getInt("StateBill");

                        itemCursor.moveToNext();
                    }
                } finally {
                    if (itemCursor != null) itemCursor.close();
                }

                if (result.stateBill != -1) {
                    result.found = true;
                    return result;
                }
            }
        }

        result.found = false;

        return result;
    }

    /**
     * Shows a dialog to choose between a customer's two addresses. In forced (automatic) mode it
     * returns silently when the feature is off or the customer is empty, plus the cases noted
     * below. A manual call always queries. The dialog opens only when both addresses are non-empty
     * and different. A manual call with fewer shows not_found. A dialog already on screen is not
     * replaced, and the current addressIndex button gets a fixed highlight color.
     */
    public final void showCustomerAddress(String customerGUID, boolean force) {

        try {
            if (force) {
                if (!AccountSelection.isShowAddressCust) return;
                if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) return;
                // don't show address of default customer
                if (customerGUID.equals(settings.customerGuid)) return;
                // don't show again for the customer already asked
                if (customerGUID.equals(selectedCustomerGuid)) return;
            }

            // Recorded before the query, so a customer with a single address is also not asked
            // again in forced mode.
            selectedCustomerGuid = customerGUID;

            String strCmd = " select Address, Address2 from Customers ";
            strCmd = strCmd + " where GUID = '" + sqlText(customerGUID) + "'";

            ArbDbCursor itemCursor = AppContext.getDb().rawQuery(strCmd);
            try {
                itemCursor.moveToFirst();
                if (!itemCursor.isAfterLast()) {

                    String address1 = itemCursor.getStr("Address");
                    String address2 = itemCursor.getStr("Address2");

                    if (address1.equals(address2) ||
                            address1.equals("") ||
                            address2.equals("")) {
                        if (!force) {
                            showMes(R.string.not_found);
                        }
                        return;
                    }

                    if (addressDialog != null &&
                            addressDialog.isShowing()) {
                        return;
                    }

                    addressDialog = new AlignedDialog(this, R.layout.cust_address, R.string.address);

                    Button buttonAddress1 = (Button) addressDialog.findViewById(R.id.butAddress1);
                    buttonAddress1.setText(address1);
                    // The two address buttons share listener kind 1 and are told apart by tags 0
                    // and 1, matching addressIndex values.
                    buttonAddress1.setTag(Integer.valueOf(0));
                    buttonAddress1.setOnClickListener(new PosClickListener(this, 1));

                    Button buttonAddress2 = (Button) addressDialog.findViewById(R.id.butAddress2);
                    buttonAddress2.setText(address2);
                    buttonAddress2.setTag(Integer.valueOf(1));
                    buttonAddress2.setOnClickListener(new PosClickListener(this, 1));

                    if (addressIndex == 0) {
                        buttonAddress1.setBackgroundColor(-16736285);
                    } else {
                        buttonAddress2.setBackgroundColor(-16736285);
                    }

                    addressDialog.setCanceledOnTouchOutside(true);
                    addressDialog.show();
                }
            } finally {
                itemCursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc328", e);
        }
    }

    /**
     * Applies a customer and address, shows the address label, and sets the price level from the
     * customer's DefPrice, used as an index into AppConstants.priceLevels. For example, "2" gives
     * setPriceLevel(2, priceLevels[2]), and 0 or less clears the level. The rest runs only when
     * events are not suppressed. Because the finally also runs on that early return, the caller's
     * suppression flag is cleared on the way out.
     */
    public final void loadCustomerBill(final String custGuid, String addressGuid, double currentCreditAndCel) {

        PosSettings configSettings = settings;
        try {
            applyCustomer(custGuid, addressGuid);

            showCustomerHold();

            int defaultHold1CustomerInt = ArbConvert.StrToInt(customerEdit.getHold1());
            if (defaultHold1CustomerInt > 0) {
                setPriceLevel(defaultHold1CustomerInt, AppConstants.priceLevels[defaultHold1CustomerInt]);
            } else {
                setPriceLevel(-1, "");
            }

            if (suppressCustomerEvents) {
                return;
            }

            suppressCustomerEvents = true;

            // Only when the default and customer pay types differ: the default customer gets the
            // default pay type, and any other customer gets the customer pay type.
            if (configSettings.defaultPayType != configSettings.customerPayType) {
                if (custGuid.equals(configSettings.customerGuid)) {
                    paymentSpinner.setNumber(configSettings.defaultPayType);
                } else {
                    paymentSpinner.setNumber(configSettings.customerPayType);
                }
            }

            if (currentCreditAndCel > 0.0) {
                setPaidAmount(currentCreditAndCel, true);
            }

            showCustomerAddress(custGuid, true);
        } catch (Exception e) {
            ArbGlobal.addError("Acc523", e);
        } finally {
            suppressCustomerEvents = false;
        }
    }

    /**
     * The base handler runs first. Once validation passes, PosTouchSaveThread2 runs in mode 0,
     * unlike the drawer path, which uses mode 1.
     */
    @Override
    public void cloaseBillPaid(View v) {

        super.cloaseBillPaid(v);

        if (!validateForSave()) {
            return;
        }
        showDialogMessage(v, R.string.print_please_wait, false);
        PosTouchSaveThread2 saveThread = new PosTouchSaveThread2(this, v, 0);
        saveThread.start();
    }

    /**
     * In compact layout with only materials shown, finishing goes back to the groups view and the
     * screen stays open. Any other state finishes normally.
     */
    @Override
    public void finish() {
        try {
            if (compactLayout && splitScreenActive) {
                showMaterialsOnly(false);
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc732", e);
        }
        super.finish();
    }

    /**
     * Doubles single quotes for use inside SQL string literals. For example, it's becomes it''s.
     * null is returned as null.
     */
    private static String sqlText(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Throws any Throwable, checked or not, without declaring it: the generic cast is erased at
     * run time. It never returns normally. The RuntimeException return type lets callers write
     * "throw sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
