/*
 * Drives the touch-screen point-of-sale bill screen of an Android app: it picks a layout for the
 * sales pattern passed in the intent, binds the bill widgets, fills the groups and materials lists
 * from SQL, and keeps the bill fields (customer, table, waiter, dates, spinners, discount, extra,
 * tax, payments) in those widgets. Saving, order printing, bill printing and closing run on worker
 * threads inside database transactions and then post their screen updates back with runOnUiThread.
 * Shared flags coordinate the UI callbacks and the workers: printing, billSaved, loadingBill,
 * loadingCustomer, loadingMaterials and updatingTotals. onCreate picks the content view, and
 * startSetting binds the views and listeners and ends by loading the top-level groups. reset
 * clears the screen back to the pattern's defaults.
 */
package acc.app.accapp;

import a.AppContext2;
import a.BackgroundSyncThread;
import a.BillNumberLoader;
import a.BillPrintTask;
import a.CallLogSelectListener;
import a.CustomerDisplay;
import a.DetailedSearchDialog;
import a.DialogDismissListener;
import a.GroupsAdapter;
import a.LocationListener;
import a.MaterialsAdapter;
import a.MergeBillsDialog;
import a.NoTableDialogTask;
import a.OrdersMenu;
import a.PopupMenuHelper;
import a.PosDelayedTask;
import a.PosRefreshTask;
import a.PrintOrderTask;
import a.SqlFormat;
import a.TableSyncTask;
import a.ViewBillsThread;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.TablesEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbEdit;
import acc.db.arbdatabase.CustomerLookup;
import acc.db.arbdatabase.ListDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import b.ListDialogFactory;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AccountSelection;
import d.AppContext;
import d.AppSettings;
import d.BarcodeParser;
import d.BillData;
import d.BillLoadThread;
import d.DateRange;
import d.DbConnectionFactory;
import d.EditDialog;
import d.LocationDialog;
import d.TaxInfo;
import d.UserInfo;

public class PosTouchBase extends BaseSalesActivity
{
    //====================== Login
    public EditDialog loginDialog;
    //====================== Locals
    public int posStyle;
    public TextView dateText;
    public TablesEdit tablesEdit;
    public CustomersEdit customersEdit;
    public WaitersEdit waitersEdit;
    public CalendarEdit dateEdit;
    public CalendarEdit deliveryDateEdit;
    public TextView numberText;
    public TextView numberDayText;
    public MaterialsAdapter billsAdapter;
    public StateBillSpinner stateBillSpinner;
    public PaymentSpinner paymentSpinner;
    public TypeBillSpinner typeBillSpinner;
    public GroupsAdapter groupsAdapter;
    public ImageView deleteImage;
    public ArbDbButton printOrdersButton;
    public TextView addressText;
    public EditDialog addressDialog;
    /**
     * GUID of the table the loaded bill was saved on, written by loadBill and reset; syncTableBill
     * compares it with the table edit to tell whether the bill was moved to another table. The
     * all-zero GUID here, as everywhere in this class, is compared against as "none".
     */
    public String tableGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * When set, openTableBill does nothing and the menu button closes the activity instead of
     * opening the popup menu.
     */
    public boolean tableBusy = false;
    /**
     * These three defaults are copied from the static settings once, when the activity object is
     * built; later changes to the settings do not reach this screen until it is created again.
     */
    public int defaultRowStyle = BaseSettingActivity.groupsRowStyle;
    public int defaultMatStyle = BaseSettingActivity.materialsRowStyle;
    public boolean defaultGroupsPane = BaseSettingActivity.groupsPane;
    /**
     * Guard read by setCustomerAndHold: while it is true, setting a customer only reloads prices
     * and the address text and skips the payment type, default discount and address dialog steps.
     * reset and loadBill raise it around programmatic customer changes.
     */
    public boolean loadingCustomer = false;
    /**
     * One-shot flag consumed by the tables listener: the next table selection clears it and prints
     * the orders instead of loading that table's open bill.
     */
    public boolean ignoreTableChange = false;
    /**
     * Lets printOrder skip the rule that business types 2 and 5 need a table before orders are
     * printed.
     */
    public boolean skipTableCheck = false;
    /**
     * Picks the three-page (true) or two-page (false) bill list layout that changeBillPage uses
     * for business types 2 and 3.
     */
    public boolean compactBills = false;
    /**
     * Customer whose address choice was last offered; showCustomerAddress in automatic mode
     * returns at once for the same customer, so the dialog pops up once per customer change.
     */
    public String customerAddressGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Re-entrancy guard for textWatcher, cleared in its finally block even if recalcTotals throws.
     */
    public boolean updatingTotals = false;
    //====================== Recalculate totals when an amount changes
    public final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public final void afterTextChanged(Editable editable)
        {
            PosTouchBase act = PosTouchBase.this;
            // If recalcTotals writes into one of the watched amount edits, the nested
            // afterTextChanged call sees the flag and returns, so totals are computed once per
            // user edit instead of recursing.
            if (act.updatingTotals)
            {
                return;
            }
            act.updatingTotals = true;
            try
            {
                act.recalcTotals();
            }
            finally
            {
                PosTouchBase.this.updatingTotals = false;
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence sequence, int start, int count, int after)
        {
        }

        @Override
        public final void onTextChanged(CharSequence sequence, int start, int before, int count)
        {
        }
    };
    /**
     * Set by refreshMaterials so that a second refresh request arriving while one is running is
     * dropped rather than queued.
     */
    public boolean loadingMaterials = false;
    /**
     * SQL text of the last materials load; loadMaterials returns early when the newly built text
     * is identical, which avoids rebuilding the adapter for the same group, price column and
     * filters.
     */
    public String lastMaterialsSql = "";
    /**
     * Only the first reset reads the bill number synchronously through updateBillNumber; later
     * resets load it on a BillNumberLoader thread.
     */
    public boolean firstStart = true;
    /**
     * True while printOrder's worker is saving and printing orders; the saveAndPrint worker spins
     * until it turns false so the two saves do not overlap.
     */
    public boolean printing = false;
    /**
     * Set when printOrder has already saved the bill, so the next saveAndPrint or cancelBill skips
     * a second save and clears the flag; onSaveFinished also clears it on success.
     */
    public boolean billSaved = false;
    /**
     * True while the materials list is the visible pane; finish uses it to step back to the groups
     * pane instead of closing.
     */
    public boolean materialsMode = false;
    /**
     * Guard used by the tables listener and loadBill; while true, a table selection does not try
     * to load another bill.
     */
    public boolean loadingBill = false;

    //====================== Login dialog
    public static void showLoginDialog(PosTouchBase act)
    {
        String empty = "";
        try
        {
            act.loginDialog = new EditDialog(act, R.layout.arb_db_login, R.string.login);
            ((ArbDBEditText) act.loginDialog.findViewById(R.id.editUsername))
                    .setText(!AppSettings.lastUserName.equals("") ? AppSettings.lastUserName : empty);
            Button butOK = (Button) act.loginDialog.findViewById(R.id.buttonOK);
            butOK.setTag(1);
            butOK.setOnClickListener(act.new LoginClickListener());
            Button butCancel = (Button) act.loginDialog.findViewById(R.id.buttonCancel);
            butCancel.setTag(0);
            butCancel.setOnClickListener(act.new LoginClickListener());
            act.loginDialog.setOnDismissListener(new DialogDismissListener());
            // The dialog can only be closed through its buttons, so a login cannot be skipped by
            // tapping outside it.
            act.loginDialog.setCanceledOnTouchOutside(false);
            act.loginDialog.show();
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc737", E);
        }
    }

    @Override
    public final String getBillDate()
    {
        AppContext.getDateNow();
        // The bill date comes from the date edit rather than the clock, so a bill loaded from
        // another day keeps that day when saved.
        return dateEdit.getDate();
    }

    @Override
    public final void reset()
    {
        // paidAmount and loaded are cleared before anything else, and resetting stays true for the
        // whole method; the finally block lowers it and sets loaded even if a step below throws,
        // then calls refreshDone.
        this.paidAmount = 0.0;
        this.loaded = false;
        this.resetting = true;
        try
        {
            // The base class reset runs first; the steps after it then overwrite the widgets with
            // this pattern's defaults.
            super.reset();
            tableGuid = "00000000-0000-0000-0000-000000000000";
            this.selectedMaterialIndex = -1;
            // Clears any customer price override so getPriceTypeName and getPriceType fall back to
            // the bill-type prices; setDisplayedGroup returns early when the value is already
            // empty, so this reloads materials only when an override was active.
            this.setDisplayedGroup("", -1);
            setDeleteEnabled(false);
            this.setupDateTimeReset(true);

            //================== Celsius flags
            discountCelsius = orderState.discountCelsius;
            taxCelsius = orderState.taxCelsius;
            extraCelsius = orderState.extraCelsius;
            discountCelsiusFlag = discountCelsius;
            extraCelsiusFlag = extraCelsius;

            //================== Customer
            this.loadingCustomer = true;
            customersEdit.setHint("");
            customersEdit.setGUID(orderState.customerGuid);
            setCustomerAndHold(orderState.customerGuid, "00000000-0000-0000-0000-000000000000", 0.0);
            this.loadingCustomer = false;

            //================== Waiter
            int type = SqlFormat.businessType;
            // For business types 2, 3 and 5 the waiter defaults to the logged-in host; for all
            // other types the waiter field is left empty.
            if (type != 2 && type != 3 && type != 5)
            {
                waitersEdit.clear();
            }
            else
            {
                waitersEdit.setGUID(AppContext.hostGuid);
            }

            //================== Table
            tablesEdit.clear();
            if (!BaseSettingActivity.allowChangeTable)
            {
                tablesEdit.setEnabled(true);
            }

            //================== Dates
            dateEdit.setNow();
            setDateTimeText(AppContext.getDateTimeNow());
            deliveryDateEdit.setNow();

            //================== Clear edits
            notesEdit.setText("");
            discountEdit.setText("");
            discountCelsiusEdit.setText("");
            extraCelsiusEdit.setText("");
            extraEdit.setText("");
            taxEdit.setText("");
            totalEdit.setText("");
            netTotalEdit.setText("");
            cashEdit.setText("");
            bankEdit.setText("");
            pointsEdit.setText("");

            //================== Spinners
            stateBillSpinner.setNumber(this.orderState.stateBill);
            typeBillSpinner.setNumber(this.orderState.typeBill);
            paymentSpinner.setNumber(this.orderState.payType);
            this.customerAddressGuid = "00000000-0000-0000-0000-000000000000";

            //================== Default tax, discount and extra
            double tax = this.orderState.defaultTax;
            if (tax != 0.0)
            {
                taxEdit.setText(SqlFormat.formatNumber(tax, false));
                taxEdit.setKeyListener(null);
                taxButton.setEnabled(false);
            }
            // setDiscountDisplay picks the percentage or the amount edit from the pattern's
            // discountIsCelsius flag and locks it.
            double discount = this.orderState.defaultDiscount;
            if (discount != 0.0)
            {
                this.setDiscountDisplay(discount);
            }
            double extra = this.orderState.defaultExtra;
            if (extra != 0.0)
            {
                // A default extra goes into the percentage edit and locks both that edit and its
                // button, or into the plain extra edit, which is locked but has no button to
                // disable here.
                if (this.orderState.extraIsCelsius)
                {
                    extraCelsiusEdit.setText(SqlFormat.formatNumber(extra, false));
                    extraCelsiusEdit.setKeyListener(null);
                    extraCelsiusButton.setEnabled(false);
                }
                else
                {
                    extraEdit.setText(SqlFormat.formatNumber(extra, false));
                    extraEdit.setKeyListener(null);
                }
            }

            //================== Materials
            GroupsAdapter adapter = this.groupsAdapter;
            if (adapter != null)
            {
                if (this.defaultGroupsPane && SqlFormat.businessType == 5)
                {
                    this.setMaterialsMode(false);
                }
                else
                {
                    this.refreshMaterials(adapter.getSelectedGuid());
                }
            }

            //========================= Load bills number
            if (this.firstStart)
            {
                // First start: updateBillNumber reads the number range on this thread and posts
                // the labels to the UI thread.
                this.updateBillNumber();
            }
            else
            {
                try
                {
                    // Later resets load the number on a background BillNumberLoader thread; a
                    // failure to start it is logged and the reset goes on.
                    new BillNumberLoader(this).start();
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc878", E);
                }
            }
            // Cleared before recalcTotals so any later reset takes the background path even if the
            // totals step throws.
            this.firstStart = false;
            this.recalcTotals();
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc095", E);
        }
        finally
        {
            this.resetting = false;
            this.loaded = true;
            this.refreshDone();
        }
    }

    @Override
    public final double getMaterialPrice(String guid)
    {
        // Sentinel returned when the materials adapter is missing, not yet loaded, has no matching
        // row, or the lookup throws; callers must treat it as "no price" rather than an amount.
        double result = -9999999.0;
        try
        {
            MaterialsAdapter adapter = this.billsAdapter;
            if (adapter != null && adapter.loaded)
            {
                for (int i = 0; i < adapter.items.length; i++)
                {
                    // GUIDs are compared case-insensitively, so "ab12" matches a row whose guid is
                    // "AB12"; the first match wins and the loop stops.
                    if (adapter.items[i].guid.toUpperCase().equals(guid.toUpperCase()))
                    {
                        result = ArbConvert.StrToDouble(adapter.items[i].price);
                        break;
                    }
                }
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc1117", E);
        }
        return result;
    }

    /**
     * Called when a customer is set, from the customers listener with the hold4 (account GUID) and
     * hold5 (default discount) values, and from reset with the pattern's customer. It reloads
     * customer prices, the address label and the displayed price group, and only when
     * loadingCustomer is false also adjusts the payment type, discount and address dialog. The
     * finally block always leaves loadingCustomer false.
     */
    public final void setCustomerAndHold(String guid, String accountGuid, double defaultDiscount)
    {
        try
        {
            loadCustomerPrice(guid, accountGuid);
            updateAddressText();

            //====================== Customer price
            int priceType = ArbConvert.StrToInt(customersEdit.getHold1());
            if (priceType > 0)
            {
                setDisplayedGroup(DbConnectionFactory.priceNames[priceType], priceType);
            }
            else
            {
                setDisplayedGroup("", -1);
            }

            if (!loadingCustomer)
            {
                // Raised before the steps below so that any listener they trigger re-entering
                // setCustomerAndHold skips these steps.
                loadingCustomer = true;
                // Only relevant when the pattern's pay type differs from the customer pay type:
                // the pattern's own default customer gets the pattern pay type, any other customer
                // gets the customer pay type.
                if (orderState.payType != orderState.customerPayType)
                {
                    if (guid.equals(orderState.customerGuid))
                    {
                        paymentSpinner.setNumber(orderState.payType);
                    }
                    else
                    {
                        paymentSpinner.setNumber(orderState.customerPayType);
                    }
                }
                // Only a positive default discount is shown; zero leaves whatever discount is
                // already on the screen.
                if (defaultDiscount > 0.0)
                {
                    setDiscountDisplay(defaultDiscount);
                }
                // Passes auto=true, so showCustomerAddress applies its automatic-mode filters
                // before offering the two-address dialog.
                showCustomerAddress(guid, true);
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc523", E);
        }
        finally
        {
            loadingCustomer = false;
        }
    }

    @Override
    public final boolean checkDelivery()
    {
        // Type index 3 is the one getPriceTypeName maps to the delivery price; with checkDelivery
        // set, such a bill with no waiter is refused with a message.
        if (this.orderState.checkDelivery &&
                this.getTypeBillIndex() == 3 &&
                this.waitersEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
        {
            this.showMes(R.string.meg_check_delivery);
            return false;
        }
        return true;
    }

    public final void syncOrderType()
    {
        // takeawayState -1 turns this off. Otherwise, when the type index is 1 (the one mapped to
        // the takeaway price), the state spinner is set to the pattern's takeaway state.
        if (this.orderState.takeawayState != -1)
        {
            int index = this.stateBillSpinner.getIndex();
            if (this.getTypeBillIndex() == 1)
            {
                int state = this.orderState.takeawayState;
                if (state != index)
                {
                    this.stateBillSpinner.setNumber(state);
                }
            }
        }
        // With recalcOnPrint, the item details and totals are rebuilt here, which is reached
        // through checkBeforePrint, printBill and the save button before any save.
        if (BaseSettingActivity.recalcOnPrint)
        {
            this.updateDetails();
            this.recalcTotals();
        }
    }

    @Override
    public final boolean checkTable()
    {
        // Type index 0 is the one getPriceTypeName maps to the table price; with checkTable set,
        // such a bill without a table is refused with a message.
        if (this.orderState.checkTable &&
                this.getTypeBillIndex() == 0 &&
                this.tablesEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
        {
            this.showMes(R.string.meg_check_table);
            return false;
        }
        return true;
    }

    /**
     * Saves the current bill and prints its kitchen orders. Table and pre-print checks run on the
     * calling thread; saving runs on a worker inside a transaction, and finishPrint prints only if
     * the save succeeded. The printing flag is held for the worker's whole run so saveAndPrint can
     * wait for it.
     */
    public final void printOrder(final View view, boolean latin, final boolean preview, final boolean a4)
    {
        // latinDefault inverts the requested language: latin=true with latinDefault=true prints
        // the non-Latin order, and latin=false prints the Latin one.
        final boolean latinFinal = AppSettings.latinDefault ? !latin : latin;

        //===================== Check table
        boolean cancel;
        int type = SqlFormat.businessType;
        // Business types 2 and 5 must have a table unless skipTableCheck is set; with no table,
        // NoTableDialogTask runs on the UI thread and nothing is saved or printed. An exception
        // while reading the table also cancels.
        if ((type == 2 || type == 5) && !this.skipTableCheck)
        {
            try
            {
                if (!tablesEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                {
                    cancel = false;
                }
                else
                {
                    //===================== No table
                    this.runOnUiThread(new NoTableDialogTask(this));
                    cancel = true;
                }
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc656", E);
                cancel = true;
            }
        }
        else
        {
            cancel = false;
        }
        if (cancel)
        {
            return;
        }
        // checkBeforePrint runs syncOrderType first (see its override), so the state spinner and
        // totals are settled before the save.
        if (!this.checkBeforePrint())
        {
            return;
        }

        // Set before the worker starts and cleared in the worker's outer finally, so every path
        // out of run() releases a waiting saveAndPrint.
        this.printing = true;
        try
        {
            this.showDialogWait(view, R.string.print_please_wait, false);
            new Thread()
            {
                @Override
                public final void run()
                {
                    try
                    {
                        // checkSave decides whether there is anything to save; when it refuses,
                        // the wait dialog is closed and nothing is printed.
                        if (!checkSave(view))
                        {
                            closeDialogWait(view);
                            return;
                        }
                        // A true result means deleteEmptyBill has already removed the table's open
                        // bill, sent its order print and posted a reset, so there is nothing left
                        // to save here.
                        if (deleteEmptyBill())
                        {
                            closeDialogWait(view);
                            return;
                        }
                        // Captured before the save because saveBillData gives a new bill its GUID;
                        // isNew decides whether finishPrint calls onNewBillSaved and whether
                        // undoNewBill runs on failure.
                        boolean isNew = billGuid.equals("00000000-0000-0000-0000-000000000000");
                        AppContext.database().transactionBegin();
                        boolean saved = false;
                        try
                        {
                            try
                            {
                                saved = saveBillData(false, false);
                                if (saved)
                                {
                                    billSaved = true;
                                }
                                // The transaction is committed even when saveBillData returns
                                // false; saved then stays false and the finally block prints
                                // nothing.
                                AppContext.database().transactionSuccess();
                            }
                            catch (Exception E)
                            {
                                // On an exception the transaction is rolled back, an error dialog
                                // is shown and, for a bill that had no GUID before this attempt,
                                // undoNewBill is called.
                                saved = false;
                                ArbGlobal.addError("Acc468", E);
                                AppContext.database().transactionRollback();
                                showMesDialog(R.string.meg_error_saving);
                                closeDialogWait(view);
                                if (isNew)
                                {
                                    undoNewBill();
                                }
                            }
                        }
                        finally
                        {
                            //======== Print the orders of the saved bill
                            if (saved)
                            {
                                try
                                {
                                    // finishPrint runs on this worker thread and posts its UI work
                                    // itself; its exceptions are logged so closeDialogWait below
                                    // still runs.
                                    PosTouchBase.finishPrint(PosTouchBase.this, isNew, latinFinal, preview, a4);
                                }
                                catch (Exception E)
                                {
                                    ArbGlobal.addError("Acc272", E);
                                }
                            }
                            closeDialogWait(view);
                        }
                    }
                    finally
                    {
                        printing = false;
                    }
                }
            }.start();
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc257", E);
        }
    }

    /**
     * Routes a bill print through the first matching option: pay dialog, tax print dialog, quick
     * pay (cash payment number 0 only), else saveAndPrint. The three dialog options all need
     * hasTitle false, a bill not deleted and mobileSync true. Callers pass closeBillOnPrint as
     * hasTable and the preview setting as hasDelivery; saveAndPrint forwards these to finishSave
     * as closeBill and preview.
     */
    public final void printBill(View view, boolean latinFirst, boolean hasTable, boolean hasDelivery, boolean onlyA4, boolean mobileSync, boolean hasTitle)
    {
        //====================== Sync order state & type
        this.syncOrderType();

        if (BaseSettingActivity.payDialogOnPrint &&
                !hasTitle &&
                !this.isBillDeleted() &&
                mobileSync)
        {
            // The last-but-one argument is true when the selected customer differs from the
            // pattern's default customer.
            this.payAndPrint(this.netTotalEdit.getDouble(), view, latinFirst, hasDelivery, onlyA4, hasTable,
                    !this.orderState.customerGuid.equals(this.customersEdit.getGUID()), false);
            return;
        }
        if (BaseSettingActivity.taxPrintDialog &&
                !hasTitle &&
                !this.isBillDeleted() &&
                mobileSync)
        {
            int payType = this.paymentSpinner.getNumber();
            double cash = this.netTotalEdit.getDouble();
            new BillPrintTask(this, cash, view, latinFirst, hasDelivery, onlyA4, hasTable, payType);
            return;
        }
        if (BaseSettingActivity.quickPayOnPrint &&
                !hasTitle &&
                !this.isBillDeleted() &&
                mobileSync &&
                this.paymentSpinner.getNumber() == 0)
        {
            this.quickPay(this.netTotalEdit.getDouble(), view, latinFirst, hasDelivery, onlyA4, hasTable);
            return;
        }

        //====================== Default print
        this.saveAndPrint(view, latinFirst, hasTable, hasDelivery, onlyA4, mobileSync);
    }

    /**
     * Called after orders are printed when syncTableOnOrder is set. It does nothing when the
     * loaded bill had no table or the table edit still shows that table; otherwise, for a saved
     * bill with table sync on and an MSSQL database, TableSyncTask runs on the UI thread with the
     * bill and its old table.
     */
    public final void syncTableBill(boolean latin)
    {
        try
        {
            if (tableGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                return;
            }
            if (tableGuid.equals(tablesEdit.getGUID()))
            {
                return;
            }
            String oldTableGuid = tableGuid;
            if (!oldTableGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    !billGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    AppSettings.syncTables &&
                    AppContext.database().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            {
                String guid = billGuid;
                this.runOnUiThread(new TableSyncTask(guid, oldTableGuid, latin));
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc272", E);
        }
    }

    /**
     * Builds the materials query for one group, loads it into a new MaterialsAdapter on the
     * calling thread, then posts the list swap and a delayed PosDelayedTask to the UI thread. The
     * all-zero group GUID loads nothing, and a query equal to the last one is skipped.
     */
    public final void loadMaterials(String guid)
    {
        try
        {
            if (guid.equals("00000000-0000-0000-0000-000000000000"))
            {
                return;
            }
            int type = SqlFormat.businessType;
            // Business types 2, 3 and 5 restrict the list to materials flagged for waiters, in
            // both query forms.
            boolean showWaiters = type == 2 || type == 3 || type == 5;
            String select;
            // On MSSQL the work is done by a stored procedure whose arguments are positional, so
            // any change to this argument list must match its parameter order exactly.
            if (AppContext.getDbInfo().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            {
                String profit = SqlFormat.currentUser.profitField;
                select = " execute proPosMaterialsAndroid '" + guid + "', '" +
                        this.getStoreGuid() + "', " +
                        ArbConvert.BoolToSql(AppSettings.showZeroQty) + ", 1, " +
                        ArbConvert.BoolToSql(!BaseSettingActivity.isStockOnly() && BarcodeParser.isEnabled()) + ", '" +
                        profit + "', 0, " +
                        ArbConvert.BoolToSql(BaseSettingActivity.isStockOnly() && !isViewPos()) + ", " +
                        this.getPriceType() + " , " +
                        ArbConvert.BoolToSql(showWaiters);
                // The column list is passed as one quoted string argument: with both price and
                // quantity enabled it becomes " as Color  as Price  as Qty ".
                String colorString = " as Color ";
                if (BaseSettingActivity.showPrice)
                {
                    colorString = " as Color  as Price ";
                }
                if (AppSettings.showQty && AppSettings.useStores)
                {
                    colorString += " as Qty ";
                }
                select += ", '" + colorString + "'";

                //====================== Use latin
                select += ", " + ArbConvert.BoolToSql(AppSettings.useLatin);

                //====================== Default printer name
                select += ", '" + AppContext.printer.name + "'";

                //====================== Sub groups
                select += ", " + ArbConvert.BoolToSql(AppSettings.subGroupsOrder);

                //====================== Number of mins pos price
                select += ", " + this.orderState.minutesPrice;
            }
            else
            {
                //====================== Fields
                select = " select Materials.GUID, Materials.Number, Materials.Code, " +
                        AppContext.getNameColumn() + " as Name, ";

                //====================== Price column
                if (BaseSettingActivity.showPrice)
                {
                    // The price column is whatever getPriceTypeName returns (the customer price
                    // override or the bill-type price), divided by getCurrencyFactor so prices are
                    // shown in the bill's currency.
                    select += getPriceTypeName() + "/" + getCurrencyFactor() + " as Price, ";
                }

                //====================== Quantity column
                if (AppSettings.showQty && AppSettings.useStores)
                {
                    // Stock is the sum of the inventory and POS stores for this store; Coalesce
                    // turns a missing row in either join into 0, so a material in neither shows 0.
                    select += " Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Qty, ";
                }
                select += " Materials.Color as Color, Materials.CurrencyGUID as CurrencyGUID, Materials.CurrencyVal as CurrencyVal from Materials ";

                //====================== Stores
                select += " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + this.getStoreGuid() + "') ";
                // Both stores are left-joined on the current store so that materials with no stock
                // rows are still listed unless the stock-only filter below removes them.
                select += " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + this.getStoreGuid() + "') ";

                // Only materials of the given group that are visible both in general and in the
                // POS are listed.
                select += " where (Materials.GroupGUID = '" + guid + "') and (Materials.IsView = 1)  and (Materials.IsViewPos = 1) ";

                //====================== Check waiters
                if (showWaiters)
                {
                    select += " and (Materials.IsViewWaiters = 1) ";
                }

                //====================== Check quantity
                if (BaseSettingActivity.isStockOnly() && !isViewPos())
                {
                    // Stock-only mode hides materials whose combined quantity is 0 or below,
                    // unless isViewPos is true.
                    select += " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ";
                }
                select += " order by Materials.Ord, " + AppContext.getNameColumn();

                //====================== LIMIT
                select += " LIMIT " + Integer.toString(AppSettings.materialsLimit);
            }

            //====================== Check changing
            if (this.lastMaterialsSql.equals(select))
            {
                // Identical SQL means the same group, prices and filters, so the current adapter
                // is kept and nothing is reloaded.
                return;
            }
            // Stored before the load, so a load that then throws is not retried for the same SQL
            // until something in the query changes.
            this.lastMaterialsSql = select;

            // The new adapter becomes billsAdapter before it is loaded; getMaterialPrice checks
            // its loaded flag and returns the sentinel until the load has finished.
            MaterialsAdapter adapter = new MaterialsAdapter();
            this.billsAdapter = adapter;
            adapter.showCode = this.orderState.showCode;
            // Row percentage display is turned on when either the global discount or extra
            // percentage is non-zero.
            adapter.hasPercent = AppSettings.discountPercent != 0.0 || AppSettings.extraPercent != 0.0;
            adapter.rowStyle = this.defaultMatStyle;
            if (this.multiDisplay)
            {
                adapter.multiDisplay = true;
                adapter.columns = this.orderState.multiDisplayColumns;
            }
            adapter.activity = this;
            // The query runs on the calling thread; only the ListView update below is moved to the
            // UI thread.
            adapter.load(this, null, AppContext.database(), select, false,
                    DbConnectionFactory.getTableName(), "Name", itemLayout, AppSettings.showImages);

            this.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    try
                    {
                        ListView listView = (ListView) findViewById(R.id.listMats);
                        listView.setAdapter(billsAdapter);

                        //================ Show not found text
                        if (billsAdapter.count == 0)
                        {
                            listView.setVisibility(View.GONE);
                            findViewById(R.id.textMats).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            listView.setVisibility(View.VISIBLE);
                            findViewById(R.id.textMats).setVisibility(View.GONE);
                        }
                        // Switching to materials mode here means selecting a group in the
                        // groups-pane layout always brings the materials pane forward.
                        setMaterialsMode(true);
                    }
                    catch (Exception E)
                    {
                        ArbGlobal.addError("Acc271", E);
                    }
                }
            });

            this.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    try
                    {
                        // The Handler is created inside a UI-thread runnable, so it binds to the
                        // UI looper and PosDelayedTask runs there one second (1000 ms) after the
                        // list is shown.
                        new Handler().postDelayed(new PosDelayedTask(PosTouchBase.this), 1000L);
                    }
                    catch (Exception E)
                    {
                        ArbGlobal.addError("Acc271", E);
                    }
                }
            });
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc271", E);
        }
    }

    /**
     * Gives every action view on the bill toolbar a numeric tag and its own
     * PosButtonsClickListener, which dispatches on that tag; visibility follows the pattern and
     * global settings. A new button needs both a unique tag here and a matching branch in
     * PosButtonsClickListener.onClick.
     */
    public final void bindButtons()
    {
        try
        {
            LinearLayout upView = (LinearLayout) findViewById(R.id.layoutPosUpView);
            // Tags 6 and 7 step the bill list page up and down through changeBillPage.
            upView.setTag(6);
            upView.setOnClickListener(new PosButtonsClickListener());
            LinearLayout downView = (LinearLayout) findViewById(R.id.layoutPosDownView);
            downView.setTag(7);
            downView.setOnClickListener(new PosButtonsClickListener());

            //====================== Gift
            LinearLayout giftView = (LinearLayout) findViewById(R.id.layoutPosGift);
            giftView.setTag(5);
            giftView.setOnClickListener(new PosButtonsClickListener());
            // Hiding only changes visibility; the gift view keeps its listener either way.
            if (!orderState.showGift)
            {
                giftView.setVisibility(View.GONE);
            }

            LinearLayout addView = (LinearLayout) findViewById(R.id.layoutPosAdd);
            addView.setTag(0);
            addView.setOnClickListener(new PosButtonsClickListener());
            LinearLayout minusView = (LinearLayout) findViewById(R.id.layoutPosMinus);
            minusView.setTag(1);
            minusView.setOnClickListener(new PosButtonsClickListener());

            //====================== Notes
            LinearLayout notesView = (LinearLayout) findViewById(R.id.layoutPosNotes);
            notesView.setTag(2);
            notesView.setOnClickListener(new PosButtonsClickListener());
            // A long press opens the notes list with Latin names (showNotesDialog(true)); a plain
            // tap uses the normal name column.
            notesView.setOnLongClickListener(new NotesLongClickListener());
            if (!orderState.showNotes)
            {
                notesView.setVisibility(View.GONE);
            }

            //====================== Delete
            LinearLayout deleteView = (LinearLayout) findViewById(R.id.layoutPosDelete);
            deleteView.setTag(3);
            deleteView.setOnClickListener(new PosButtonsClickListener());
            if (!orderState.showDelete)
            {
                deleteView.setVisibility(View.GONE);
            }

            //====================== Merge
            LinearLayout mergeView = (LinearLayout) findViewById(R.id.layoutMerge);
            mergeView.setTag(8);
            mergeView.setOnClickListener(new PosButtonsClickListener());
            // Merge needs both a restaurant setup and the pattern's showMerge flag.
            if (!AppSettings.isRestaurant() || !orderState.showMerge)
            {
                mergeView.setVisibility(View.GONE);
            }

            //====================== Open drawer
            LinearLayout drawerView = (LinearLayout) findViewById(R.id.layoutOpenDrawer);
            drawerView.setTag(4);
            drawerView.setOnClickListener(new PosButtonsClickListener());
            int type = SqlFormat.businessType;
            // The drawer button is only made visible, never hidden, here, so its layout default
            // applies outside business types 1 and 11.
            if ((type == 1 || type == 11) && BaseSettingActivity.showOpenDrawer)
            {
                drawerView.setVisibility(View.VISIBLE);
            }

            //====================== Search details
            LinearLayout searchDetailsView = (LinearLayout) findViewById(R.id.layoutSerachDetails);
            searchDetailsView.setTag(17);
            searchDetailsView.setOnClickListener(new PosButtonsClickListener());
            // Detailed search is shown only with the pattern flag and when the app is in server
            // mode.
            if (orderState.showDetailsSearch && AppContext.isServerMode())
            {
                searchDetailsView.setVisibility(View.VISIBLE);
            }

            //====================== Delivery
            LinearLayout deliveryView = (LinearLayout) findViewById(R.id.layoutDelivery);
            deliveryView.setTag(10);
            deliveryView.setOnClickListener(new PosButtonsClickListener());
            if (!orderState.showDelivery)
            {
                deliveryView.setVisibility(View.GONE);
            }

            //====================== Search
            LinearLayout searchView = (LinearLayout) findViewById(R.id.layoutPosSearch);
            searchView.setTag(11);
            searchView.setOnClickListener(new PosButtonsClickListener());
            if (!orderState.showSearch)
            {
                searchView.setVisibility(View.GONE);
            }

            //====================== Address
            LinearLayout addressView = (LinearLayout) findViewById(R.id.layoutPosAddress);
            addressView.setTag(12);
            addressView.setOnClickListener(new PosButtonsClickListener());
            if (orderState.showAddress)
            {
                addressView.setVisibility(View.VISIBLE);
            }

            //====================== Sync
            LinearLayout syncView = (LinearLayout) findViewById(R.id.layoutPosSync);
            syncView.setTag(13);
            syncView.setOnClickListener(new PosButtonsClickListener());

            //====================== Return
            LinearLayout returnView = (LinearLayout) findViewById(R.id.layoutPosReturn);
            returnView.setTag(14);
            returnView.setOnClickListener(new PosButtonsClickListener());
            // Returns are offered when the pattern names a return pattern and isViewPos is false.
            if (!orderState.returnPatternGuid.equals("00000000-0000-0000-0000-000000000000") && !isViewPos())
            {
                returnView.setVisibility(View.VISIBLE);
            }

            //====================== Paid
            LinearLayout paidView = (LinearLayout) findViewById(R.id.layoutPosPaid);
            paidView.setTag(15);
            paidView.setOnClickListener(new PosButtonsClickListener());
            if (BaseSettingActivity.showPaid && AppSettings.isClientMode())
            {
                paidView.setVisibility(View.VISIBLE);
            }

            //====================== Call log
            LinearLayout callLogView = (LinearLayout) findViewById(R.id.layoutPosCallLog);
            callLogView.setTag(16);
            callLogView.setOnClickListener(new PosButtonsClickListener());
            if (BaseSettingActivity.showCallLog)
            {
                callLogView.setVisibility(View.VISIBLE);
            }
            // Sync is shown when sync is enabled and the connection type is not SQLite2; the sync
            // view's listener is bound either way.
            if (AppContext.isSyncEnabled && AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2)
            {
                syncView.setVisibility(View.VISIBLE);
            }

            //====================== Location
            if (SqlFormat.businessType == 7 || orderState.showLocation)
            {
                // The location view gets its tag and listener only inside this branch, so when
                // hidden it has no click handler.
                LinearLayout locationView = (LinearLayout) findViewById(R.id.layoutLocation);
                locationView.setTag(9);
                locationView.setOnClickListener(new PosButtonsClickListener());
                locationView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc957", E);
        }
    }

    /**
     * Loads the groups list. With subGroups and the all-zero GUID it lists only parent groups that
     * have visible children; with subGroups and another GUID it lists that parent's children;
     * without subGroups it lists groups that hold visible materials (in stock, in stock-only
     * mode). Pattern, global and per-user group filters are then applied, and the list is
     * preselected and shown.
     */
    @Override
    public final void loadGroups(String guid)
    {
        try
        {
            // The waiters filter is applied twice in the parent-only case: inside the subquery
            // over child groups and again on the outer query at the end.
            String waitersFilter = "";
            boolean hasParent;
            if (orderState.subGroups)
            {
                // hasParent is true only when browsing inside a parent group with subGroups on;
                // the adapter gets it and it selects which row is preselected below.
                hasParent = !guid.equals("00000000-0000-0000-0000-000000000000");
            }
            else
            {
                hasParent = false;
            }
            ListView listView = (ListView) findViewById(R.id.listGroups);
            String select = " select GUID, Number, Code, " + AppContext.getNameColumn() +
                    " as Name, Color as Color, ParentGUID as Extra0GUID from Groups ";
            select += " where (IsView = 1) and (IsViewPos = 1) ";
            int type = SqlFormat.businessType;
            if (type == 2 || type == 3 || type == 5)
            {
                waitersFilter = " and (IsViewWaiters = 1) ";
            }
            if (orderState.subGroups && guid.equals("00000000-0000-0000-0000-000000000000"))
            {
                //====================== Parent groups only
                select += " and GUID in (select ParentGUID from Groups where IsView = 1 and IsViewPos = 1 " + waitersFilter + ") ";
            }
            else
            {
                if (orderState.subGroups)
                {
                    select += " and Groups.ParentGUID = '" + guid + "' ";
                }
                if (BaseSettingActivity.isStockOnly() && !isViewPos())
                {
                    select += " and GUID in ( select Materials.GroupGUID from Materials  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" +
                            getStoreGuid() +
                            "')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" +
                            getStoreGuid() +
                            "')  where (IsView = 1) and (IsViewPos = 1) and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0)) ";
                }
                else
                {
                    select += " and GUID in (select GroupGUID from Materials where (IsView = 1) and (IsViewPos = 1)) ";
                }
            }

            //====================== Groups filter
            if (!BaseSettingActivity.posGroups.equals("00000000-0000-0000-0000-000000000000") ||
                    !orderState.groupsFilter.equals("00000000-0000-0000-0000-000000000000"))
            {
                if (!orderState.groupsFilter.equals("00000000-0000-0000-0000-000000000000"))
                {
                    select += " and (GUID in (" + AppContext2.toSqlList(orderState.groupsFilter) + "))";
                }
                else if (BaseSettingActivity.excludeGroups)
                {
                    select += " and (GUID not in (" + AppContext2.toSqlList(BaseSettingActivity.posGroups) + "))";
                }
                else
                {
                    select += " and (GUID in (" + AppContext2.toSqlList(BaseSettingActivity.posGroups) + "))";
                }
            }

            //====================== User groups
            UserInfo user = SqlFormat.currentUser;
            // Users limited to some groups see only those, unless they are admins or their list is
            // the all-zero GUID.
            if (user.limitGroups && !SqlFormat.isAdmin && !user.groupGuids.equals("00000000-0000-0000-0000-000000000000"))
            {
                select += " and (GUID in (" + AppContext2.toSqlList(SqlFormat.currentUser.groupGuids) + "))";
            }
            select += waitersFilter;
            select += " order by Ord, " + AppContext.getNameColumn();

            // A new adapter replaces groupsAdapter, and every caller that reads getSelectedGuid
            // then sees this list's selection.
            GroupsAdapter adapter = new GroupsAdapter();
            this.groupsAdapter = adapter;
            adapter.hasParent = hasParent;
            adapter.subGroups = orderState.subGroups;
            adapter.rowStyle = defaultRowStyle;
            adapter.touchMode = true;
            adapter.activity = this;
            adapter.load(this, null, AppContext.database(), select, false,
                    DbConnectionFactory.getTableName(), "Name", itemLayout, AppSettings.showImages);
            listView.setAdapter(groupsAdapter);
            // Without the groups pane a group is preselected: row 1 inside a parent when subGroups
            // is on, row 0 when it is off; at the top level with subGroups nothing is preselected.
            if (!defaultGroupsPane)
            {
                if (orderState.subGroups)
                {
                    if (hasParent)
                    {
                        groupsAdapter.select(1);
                    }
                }
                else
                {
                    groupsAdapter.select(0);
                }
            }
            // Without subGroups, an empty list hides both lists and shows both "not found" texts,
            // which link to the card screens.
            if (groupsAdapter.count == 0 && !orderState.subGroups)
            {
                listView.setVisibility(View.GONE);
                findViewById(R.id.textGroups).setVisibility(View.VISIBLE);
                findViewById(R.id.listMats).setVisibility(View.GONE);
                findViewById(R.id.textMats).setVisibility(View.VISIBLE);
            }
            else
            {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.textGroups).setVisibility(View.GONE);
            }
            // With exactly one row the whole groups panel is hidden.
            if (groupsAdapter.rowCount == 1)
            {
                findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
            }
            else
            {
                findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc054", E);
        }
    }

    @Override
    public void cloaseBillPaid(final View view)
    {
        // After the base handling, the bill is saved and closed on a worker through cancelBill,
        // the same path openCashDrawerNew uses.
        super.cloaseBillPaid(view);
        if (!this.checkBeforePrint())
        {
            return;
        }
        this.showDialogWait(view, R.string.print_please_wait, false);
        new Thread()
        {
            @Override
            public final void run()
            {
                try
                {
                    // cancelBill runs only when checkConnection succeeds; otherwise a connection
                    // error message is shown. The wait dialog is closed in every case.
                    if (AppContext.checkConnection(PosTouchBase.this))
                    {
                        PosTouchBase.cancelBill(PosTouchBase.this, view);
                        return;
                    }
                    showMes(R.string.meg_error_connecting_database);
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc713", E);
                }
                finally
                {
                    closeDialogWait(view);
                }
            }
        }.start();
    }

    /**
     * Used by printOrder for business types 2, 3 and 5 when isTableInUse reports another open bill
     * on the chosen table. If the table's open bill is this bill, or this bill is still new, that
     * open bill is deleted, its order print is sent, a reset is posted and true is returned;
     * otherwise false. For example, a new bill on a table that already has open bill X deletes X.
     */
    public final boolean deleteEmptyBill()
    {
        int type = SqlFormat.businessType;
        if (type != 2 && type != 5 && type != 3)
        {
            return false;
        }
        if (!this.isTableInUse())
        {
            return false;
        }
        String guid = tablesEdit.getGUID();
        if (guid.equals("00000000-0000-0000-0000-000000000000"))
        {
            return false;
        }
        try
        {
            //=========== Search for any open bill on the same table
            String where = " TableGUID = '" + guid + "' and IsRecycleBin = 0 and StateBill < " + Integer.toString(2);
            String openBillGuid = AppContext.database().getValueGuid("Pos", "GUID", where);
            if (!openBillGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    (this.billGuid.equals(openBillGuid) ||
                            this.billGuid.equals("00000000-0000-0000-0000-000000000000")))
            {
                // A failed delete rolls back and still returns true, so printOrder stops without
                // saving or printing.
                AppContext.database().transactionBegin();
                try
                {
                    this.billItems.deleteBill(openBillGuid);
                    AppContext.database().transactionSuccess();
                }
                catch (Exception E)
                {
                    AppContext.database().transactionRollback();
                    ArbGlobal.addError("Acc1122", E);
                    showMesDialog(R.string.meg_error_saving);
                    return true;
                }
                // A socket server sends the order print to its clients through sync; otherwise
                // PrintOrderTask prints it on the UI thread.
                if (AppContext2.isSocketServer())
                {
                    //===================== Print order to android clients
                    try
                    {
                        AppContext2.sync.setPrintOrderSocket(openBillGuid);
                    }
                    catch (Exception E)
                    {
                        ArbGlobal.addError("Acc992", E);
                    }
                }
                else
                {
                    this.runOnUiThread(new PrintOrderTask(this, openBillGuid));
                }
                // The reset and refresh are posted to the UI thread since this method runs on
                // printOrder's worker.
                this.runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        try
                        {
                            reset();
                            refreshDone();
                        }
                        catch (Exception E)
                        {
                            ArbGlobal.addError("Acc270", E);
                        }
                    }
                });
                return true;
            }
            return false;
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc656", E);
            return false;
        }
    }

    /**
     * Shows a discount and locks it: a value of 0 or less is ignored, otherwise it goes into the
     * percentage or amount edit chosen by the pattern's discountIsCelsius, that edit loses its key
     * listener and its button is disabled.
     */
    public final void setDiscountDisplay(double value)
    {
        if (value <= 0.0)
        {
            return;
        }
        View button;
        if (orderState.discountIsCelsius)
        {
            discountCelsiusEdit.setText(SqlFormat.formatNumber(value, false));
            discountCelsiusEdit.setKeyListener(null);
            button = discountCelsiusButton;
        }
        else
        {
            discountEdit.setText(SqlFormat.formatNumber(value, false));
            discountEdit.setKeyListener(null);
            button = discountButton;
        }
        button.setEnabled(false);
    }

    /**
     * Sets the customer price override: guid is the price name getPriceTypeName returns when not
     * empty, index is the number getPriceType returns when not -1. Passing the current value does
     * nothing; a change reloads the materials of the selected group with the new price.
     */
    public final void setDisplayedGroup(String guid, int index)
    {
        if (this.displayedGroup.equals(guid))
        {
            return;
        }
        try
        {
            this.displayedGroup = guid;
            this.displayedGroupIndex = index;
            try
            {
                GroupsAdapter adapter = this.groupsAdapter;
                if (adapter != null)
                {
                    this.refreshMaterials(adapter.getSelectedGuid());
                }
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc520", E);
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc407", E);
        }
    }

    public final void setPrintOrdersEnabled(boolean value)
    {
        // The boolean is turned into mode 1 (enabled) or 2 (disabled) for setPrintOrdersMode, and
        // the button's enabled state is also set to match.
        int mode = value ? 1 : 2;
        try
        {
            this.setPrintOrdersMode(mode);
            findViewById(R.id.butPrintOrders).setEnabled(value);
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc814", E);
        }
    }

    /**
     * Moves the bill list page by step (-1, 0 or 1) and shows or hides the page layouts to match;
     * step 0 only reapplies the stored page, and only non-zero steps start ViewBillsThread.
     * billPage is a static setting, so the page persists across screens. Business types 14 and 5
     * return at once, although the finally block still hides layout 04 for type 14.
     */
    public final void changeBillPage(int step)
    {
        try
        {
            int type = SqlFormat.businessType;
            if (type == 14 || type == 5)
            {
                return;
            }
            // Outside types 2 and 3 there are seven pages, 0 to 6, and page p hides the first p of
            // the six layouts: page 2 hides 00 and 01 and shows 02 to 05, page 6 hides all six.
            if (type != 2 && type != 3)
            {
                //====================== Six pages
                if (step == 1 && BaseSettingActivity.billPage >= 6)
                {
                    return;
                }
                if (step == -1 && BaseSettingActivity.billPage == 0)
                {
                    return;
                }
                if (step == 1)
                {
                    BaseSettingActivity.billPage++;
                }
                if (step == -1)
                {
                    BaseSettingActivity.billPage--;
                }
                findViewById(R.id.layoutViewBill00).setVisibility(BaseSettingActivity.billPage > 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill01).setVisibility(BaseSettingActivity.billPage > 1 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill02).setVisibility(BaseSettingActivity.billPage > 2 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill03).setVisibility(BaseSettingActivity.billPage > 3 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill04).setVisibility(BaseSettingActivity.billPage > 4 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill05).setVisibility(BaseSettingActivity.billPage > 5 ? View.GONE : View.VISIBLE);
                findViewById(R.id.imagePosUpView).setEnabled(BaseSettingActivity.billPage != 0);
                findViewById(R.id.imagePosDownView).setEnabled(BaseSettingActivity.billPage != 6);
                if (step != 0)
                {
                    new ViewBillsThread().start();
                }
                return;
            }
            // Types 2 and 3 use only layouts 00, 02 and 04 (compact) or 00 and 04, so a stored
            // page higher than the mode allows is clamped first; for example page 5 carried from
            // another screen becomes 2 here.
            if (compactBills)
            {
                //====================== Three pages
                if (BaseSettingActivity.billPage > 2)
                {
                    BaseSettingActivity.billPage = 2;
                }
                if (step == 1 && BaseSettingActivity.billPage >= 2)
                {
                    return;
                }
                if (step == -1 && BaseSettingActivity.billPage == 0)
                {
                    return;
                }
                if (step == 1)
                {
                    BaseSettingActivity.billPage++;
                }
                if (step == -1)
                {
                    BaseSettingActivity.billPage--;
                }
                findViewById(R.id.layoutViewBill00).setVisibility(BaseSettingActivity.billPage > 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill02).setVisibility(BaseSettingActivity.billPage > 1 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill04).setVisibility(BaseSettingActivity.billPage > 2 ? View.GONE : View.VISIBLE);
                findViewById(R.id.imagePosUpView).setEnabled(BaseSettingActivity.billPage != 0);
                findViewById(R.id.imagePosDownView).setEnabled(BaseSettingActivity.billPage != 2);
            }
            else
            {
                //====================== Two pages
                if (BaseSettingActivity.billPage > 1)
                {
                    BaseSettingActivity.billPage = 1;
                }
                if (step == 1 && BaseSettingActivity.billPage >= 1)
                {
                    return;
                }
                if (step == -1 && BaseSettingActivity.billPage == 0)
                {
                    return;
                }
                if (step == 1)
                {
                    BaseSettingActivity.billPage++;
                }
                if (step == -1)
                {
                    BaseSettingActivity.billPage--;
                }
                findViewById(R.id.layoutViewBill00).setVisibility(BaseSettingActivity.billPage > 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.layoutViewBill04).setVisibility(BaseSettingActivity.billPage > 1 ? View.GONE : View.VISIBLE);
                findViewById(R.id.imagePosUpView).setEnabled(BaseSettingActivity.billPage != 0);
                findViewById(R.id.imagePosDownView).setEnabled(BaseSettingActivity.billPage != 1);
            }
            // Layout 05 is never shown in the two- and three-page modes.
            findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
            if (step != 0)
            {
                new ViewBillsThread().start();
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc463", E);
        }
        finally
        {
            if (SqlFormat.businessType == 14)
            {
                findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
            }
        }
    }

    //====================== Form
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The pattern GUID must be in the intent extras; if getExtras is null, the exception is
        // logged, no layout is set and layoutReady stays false.
        super.onCreate(savedInstanceState);
        try
        {
            //====================== Get Pattern
            this.patternGuid = getIntent().getExtras().getString("PatternsGUID");
            // The style is stored per pattern under "stylePos_" plus the pattern GUID, default -1;
            // confirmShapeChange writes it, and 1 selects the quick layout unless multiDisplay is
            // set.
            this.posStyle = AppSettings.getInt("stylePos_" + this.patternGuid, -1);
            if (this.posStyle == 1 && !this.multiDisplay)
            {
                int detailedId;
                if (AppSettings.isLandscape)
                {
                    setContentView(R.layout.pos_quick_landscape);
                    detailedId = R.layout.box_details_rest;
                }
                else
                {
                    setContentView(R.layout.pos_quick_portrait);
                    detailedId = R.layout.box_details_sales;
                }
                this.detailsLayout = detailedId;
                this.setupViews();
            }
            else
            {
                // Every style other than 1, and style 1 with multiDisplay, uses the touch layout.
                this.touchMode = true;

                //====================== Row layout
                this.itemLayout = AppSettings.showImages
                        ? this.defaultRowStyle == 2 && this.defaultGroupsPane && this.multiDisplay
                        ? R.layout.arb_db_row_touch_big
                        : R.layout.arb_db_row_touch
                        : R.layout.arb_db_row_touch_notimage;

                //====================== SetContentView Portrait or Landscape
                this.detailsLayout = R.layout.box_details_touch;
                setContentView(AppSettings.isLandscape ? R.layout.pos_touch_landscape
                        : AppSettings.isRestaurant() ? R.layout.pos_touch_rest_portrait
                        : R.layout.pos_touch_sale_portrait);
                this.setupViews();
                // The touch layout hides the add and minus buttons.
                findViewById(R.id.layoutPosAdd).setVisibility(View.GONE);
                findViewById(R.id.layoutPosMinus).setVisibility(View.GONE);

                //====================== Disable EditDate
                if (BaseSettingActivity.lockDate)
                {
                    dateEdit.setReadOnly();
                }
            }
            // Only reached when the layout was built without an exception.
            this.layoutReady = true;
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc950", E);
        }

        //====================== Update orders
        if (this.orderState.updateOrders)
        {
            new BackgroundSyncThread(this).start();
        }
    }

    public void openCashDrawerNew(final View view)
    {
        // The drawer open call comes first and always runs; in client mode without
        // clientOpenDrawer the method stops after it, otherwise it also saves and closes the bill
        // through cancelBill on a worker, like cloaseBillPaid.
        AppContext2.cashDrawer.open(this, AppContext.userGuid);
        if (!BaseSettingActivity.clientOpenDrawer && AppSettings.isClientMode())
        {
            return;
        }
        if (!this.checkBeforePrint())
        {
            return;
        }
        this.showDialogWait(view, R.string.print_please_wait, false);
        new Thread()
        {
            @Override
            public final void run()
            {
                try
                {
                    if (AppContext.checkConnection(PosTouchBase.this))
                    {
                        PosTouchBase.cancelBill(PosTouchBase.this, view);
                        return;
                    }
                    showMes(R.string.meg_error_connecting_database);
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc713", E);
                }
                finally
                {
                    closeDialogWait(view);
                }
            }
        }.start();
    }

    /**
     * Locks the opening materials of a loaded bill: the first item when it is the opening material
     * and the second when it is the second opening material, matched case-insensitively. Only
     * positions 0 and 1 are checked, the order in which the tables listener adds these items. A
     * new bill, no opening material setting or no items does nothing.
     */
    @Override
    public final void markOpeningItems(String guid)
    {
        if (guid.equals("00000000-0000-0000-0000-000000000000"))
        {
            return;
        }
        if (BaseSettingActivity.openingMaterial.equals("00000000-0000-0000-0000-000000000000"))
        {
            return;
        }
        if (billItems.count == 0)
        {
            return;
        }
        try
        {
            //====================== Lock the opening materials
            if (billItems.items[0].materialGuid.toUpperCase().equals(BaseSettingActivity.openingMaterial.toUpperCase()))
            {
                billItems.items[0].locked = true;
            }
            if (!BaseSettingActivity.openingMaterial2.equals("00000000-0000-0000-0000-000000000000"))
            {
                if (billItems.count > 1 &&
                        billItems.items[1].materialGuid.toUpperCase().equals(BaseSettingActivity.openingMaterial2.toUpperCase()))
                {
                    billItems.items[1].locked = true;
                }
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc825", E);
        }
    }

    /**
     * Offers notes for the selected bill item and adds the chosen note's text and price to it.
     * Notes tied to the material or its group are used when any exist, else the general notes that
     * have no material and no group; when neither exists, or no item is selected, nothing opens.
     */
    public final void showNotesDialog(final boolean latin)
    {
        try
        {
            //====================== Material item
            String guid = "00000000-0000-0000-0000-000000000000";
            int selected = billItems.selectedIndex;
            if (selected != -1)
            {
                try
                {
                    guid = billItems.items[selected].materialGuid;
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc725", E);
                }
            }
            if (guid.equals("00000000-0000-0000-0000-000000000000"))
            {
                return;
            }

            //====================== Notes of the material or its group, else general notes
            String where;
            // The same where clause is counted and, if non-empty, reused for the query, so the
            // list shows exactly the rows that were counted.
            if (AppContext.getReadDb().getCount("Notes",
                    "IsView = 1 and (MaterialGUID = '" + guid +
                            "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + guid + "'))") > 0)
            {
                where = "IsView = 1 and (MaterialGUID = '" + guid +
                        "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + guid + "'))";
            }
            else
            {
                where = "IsView = 1 and MaterialGUID = '00000000-0000-0000-0000-000000000000' and GroupGUID = '00000000-0000-0000-0000-000000000000' ";
            }
            if (AppContext.getReadDb().getCount("Notes", where) == 0)
            {
                return;
            }

            String nameColumn = AppContext.getNameColumn();
            // latin chooses the Latin name column; the note's Price is read as hold and added to
            // the item with addNotePrice.
            String select = " select GUID, Number, '' as Code, " + (latin ? AppContext.getLatinNameColumn() : nameColumn) +
                    " as Name, Color as Color, Price as Hold from Notes ";
            select += " where " + where;
            select += " order by Ord ";

            final CustomerLookup lookup = new CustomerLookup(this);
            ListDialogFactory adapter = new ListDialogFactory(12);
            adapter.load(null, lookup.layout, AppContext.getReadDb(), select, true,
                    DbConnectionFactory.getTableName(), "Name", -1, AppSettings.showNotesImages);
            lookup.show(adapter, true);
            // Choosing a note adds its name and price to the selected item and closes the lookup;
            // errors are logged and the lookup stays open.
            adapter.selectListener = new ListDialog.ItemSelectListener()
            {
                @Override
                public final void onSelect(AccountSelection selection)
                {
                    try
                    {
                        billItems.addNote(selection.name);
                        billItems.addNotePrice(ArbConvert.StrToDouble(selection.hold1));
                        lookup.dismiss();
                    }
                    catch (Exception E)
                    {
                        ArbGlobal.addError("Acc830", E);
                    }
                }
            };
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc831", E);
        }
    }

    /**
     * Saves and prints a bill. With mobileSync and an unlocked bill, the worker waits for any
     * order printing, saves inside a transaction, runs finishBillSave and hands off to finishSave,
     * which prints and then quits, reloads or starts a new bill. Otherwise the current bill is
     * only printed, with saved=false.
     */
    @Override
    public final void saveAndPrint(final View view, boolean latinFirst, final boolean hasTable, final boolean hasDelivery, final boolean onlyA4, final boolean mobileSync)
    {
        if (AppSettings.latinDefault)
        {
            // XOR with true inverts latinFirst when Latin is the default language, matching
            // printOrder's handling.
            latinFirst ^= true;
        }
        if (mobileSync && !this.isBillLocked())
        {
            if (!this.checkBeforePrint())
            {
                return;
            }
            try
            {
                if (hasTable)
                {
                    // With hasTable (closeBillOnPrint from the callers), the editor is set to the
                    // current user before saving.
                    this.editorEdit.setGUID(AppContext.userGuid);
                }
                this.showDialogWait(view, R.string.print_please_wait, false);
                final boolean latin = latinFirst;
                new Thread()
                {
                    @Override
                    public final void run()
                    {
                        //====================== Wait for the order printing
                        try
                        {
                            // Busy-waits in 1 ms sleeps until printOrder's worker clears printing,
                            // so an order save in progress finishes before this save starts.
                            while (printing)
                            {
                                Thread.sleep(1L);
                            }
                        }
                        catch (Exception E)
                        {
                            ArbGlobal.addError("Acc1155", E);
                        }
                        if (!checkSave(view))
                        {
                            closeDialogWait(view);
                            return;
                        }
                        boolean isNew = billGuid.equals("00000000-0000-0000-0000-000000000000");
                        String guid = billGuid;
                        boolean ok = false;
                        boolean saved = false;
                        try
                        {
                            // A pattern service is applied for the current type index before the
                            // transaction opens.
                            if (!orderState.serviceGuid.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                applyService(typeBillSpinner.getIndex());
                            }
                            AppContext.database().transactionBegin();
                            // A bill that printOrder already saved (billSaved) or that is deleted
                            // is not saved again; its GUID is reused, billSaved is cleared and the
                            // run counts as ok with saved=false.
                            if (!isBillDeleted() && !billSaved && mobileSync)
                            {
                                //===================== Lock table
                                if (BaseSettingActivity.lockWhileSaving)
                                {
                                    // savingLocked is raised only for the save call and always
                                    // lowered in the finally block.
                                    savingLocked = true;
                                }
                                try
                                {
                                    saved = saveBillData(false, false);
                                    if (saved)
                                    {
                                        guid = billGuid;
                                    }
                                    ok = saved;
                                }
                                finally
                                {
                                    savingLocked = false;
                                }
                            }
                            else
                            {
                                guid = billGuid;
                                billSaved = false;
                                ok = true;
                            }
                            if (ok && saved)
                            {
                                // finishBillSave runs inside the same transaction only after a
                                // real save; false throws, which rolls the whole save back.
                                if (!AppContext2.finishBillSave(guid, hasTable))
                                {
                                    throw new Exception(getLang(R.string.meg_error_saving));
                                }
                            }
                            AppContext.database().transactionSuccess();
                        }
                        catch (Exception E)
                        {
                            ok = false;
                            ArbGlobal.addError("Acc713", E);
                            AppContext.database().transactionRollback();
                            // After a rollback the connection is checked, and a bill that had no
                            // GUID before this attempt is undone.
                            AppContext.checkConnection(PosTouchBase.this);
                            if (isNew)
                            {
                                undoNewBill();
                            }
                        }
                        finally
                        {
                            if (ok)
                            {
                                // The arguments land in finishSave as closeBill = hasTable,
                                // preview = hasDelivery and a4 = onlyA4; finishSave runs on this
                                // worker thread.
                                PosTouchBase.finishSave(PosTouchBase.this, isNew, latin, saved, hasTable, guid, hasDelivery, onlyA4);
                            }
                            else
                            {
                                showMesDialog(R.string.meg_error_saving);
                            }
                            closeDialogWait(view);
                        }
                    }
                }.start();
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc1072", E);
            }
            return;
        }

        //====================== Print without saving
        this.showDialogWait(view, R.string.print_please_wait, false);
        final boolean latinValue = latinFirst;
        new Thread()
        {
            @Override
            public final void run()
            {
                try
                {
                    printBillDoc(billGuid, orderState.billTitle, false, latinValue, AppContext.userGuid,
                            hasDelivery, onlyA4, orderState.printTaxInfo, getTaxInfo());
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc1130", E);
                }
                finally
                {
                    closeDialogWait(view);
                }
            }
        }.start();
    }

    @Override
    public final void setCustomerFromDialog(String guid)
    {
        try
        {
            //====================== Dispose search dialog
            CustomersEdit edit = this.customersEdit;
            try
            {
                // The customer search dialog is dismissed and cleared before the customer is set,
                // so it does not stay over the bill screen.
                Dialog dialog = edit.searchDialog;
                if (dialog != null)
                {
                    dialog.dismiss();
                    edit.searchDialog = null;
                }
            }
            catch (Exception E)
            {
                ArbGlobal.addError("DB200", E);
            }

            //====================== Force reload address
            this.customersEdit.setGUID(guid);
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc1088", E);
        }
    }

    /**
     * Called on a save worker after a successful save. A new bill first gets onNewBillSaved with
     * the saved key and GUID, then the bill is printed. Business type 3 then quits; otherwise the
     * bill is reloaded when closeBill and newBillAfterSave are both false, else a new bill starts.
     */
    public static void finishSave(PosTouchBase act, boolean isNew, boolean latin, boolean saved, boolean closeBill, String guid, boolean preview, boolean a4)
    {
        try
        {
            if (isNew)
            {
                act.onNewBillSaved(act.savedBillKey, act.savedBillGuid);
            }

            //====================== Print
            act.printBillDoc(guid, act.orderState.billTitle, saved, latin, AppContext.userGuid, preview, a4,
                    act.orderState.printTaxInfo, act.getTaxInfo());
            if (SqlFormat.businessType == 3)
            {
                act.quit();
            }
            else if (!closeBill && !AppSettings.newBillAfterSave)
            {
                act.loadBill(guid);
            }
            else
            {
                act.startNewBill();
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc272", E);
        }
    }

    /**
     * Saves the bill (unless already saved by printOrder) and marks it closed with StateBill 2,
     * CloseType 0 and the current user as user and editor, all in one transaction, then starts a
     * new bill. Runs on a worker thread.
     */
    public static void cancelBill(PosTouchBase act, View view)
    {
        String tempBillGuid = act.billGuid;
        boolean saveOk = false;
        try
        {
            //=========================== Check if no orders
            if (!act.checkSave(view))
            {
                // A refused checkSave still runs the finally block with saveOk false, which shows
                // the saving-error dialog.
                return;
            }
            AppContext.database().transactionBegin();
            if (!act.isBillDeleted() && !act.billSaved)
            {
                //===================== Lock table
                if (BaseSettingActivity.lockWhileSaving)
                {
                    act.savingLocked = true;
                }
                try
                {
                    act.editorEdit.setGUID(AppContext.userGuid);
                    saveOk = act.saveBillData(false, false);
                    if (saveOk)
                    {
                        // tempBillGuid starts as the GUID before saving and is replaced after a
                        // successful save, since a new bill gets its GUID inside saveBillData.
                        tempBillGuid = act.billGuid;
                    }
                }
                finally
                {
                    act.savingLocked = false;
                }
            }
            else
            {
                act.billSaved = false;
                tempBillGuid = act.billGuid;
                saveOk = true;
            }

            //===================== Mark the bill as paid
            if (saveOk)
            {
                // The update is applied only when the save (or the earlier save by printOrder)
                // succeeded; any exception rolls back both the save and this update.
                String s = " update Pos set  CloseType = 0 , UserGUID = '" + AppContext.userGuid + "'" +
                        ", EditorGUID = '" + AppContext.userGuid + "'" +
                        ", StateBill = " + Integer.toString(2) +
                        " where GUID = '" + tempBillGuid + "'";
                AppContext.database().execSQL(s);
            }
            AppContext.database().transactionSuccess();
        }
        catch (Exception E)
        {
            saveOk = false;
            ArbGlobal.addError("Acc713", E);
            AppContext.database().transactionRollback();
        }
        finally
        {
            if (saveOk)
            {
                act.startNewBill();
            }
            else
            {
                act.showMesDialog(R.string.meg_error_saving);
            }
        }
    }

    /**
     * Called on printOrder's worker after orders are saved. A new bill gets onNewBillSaved, then
     * optional table sync, then printOnSave. Without printBillOnOrder (and type not 3), a true
     * printOnSave result ends here with no refresh; with it, printOnSave is called with a null
     * activity and type 3 quits. Every other path posts PosRefreshTask.
     */
    public static void finishPrint(PosTouchBase act, boolean isNew, boolean latin, boolean preview, boolean a4)
    {
        try
        {
            if (isNew)
            {
                act.onNewBillSaved(act.savedBillKey, act.savedBillGuid);
            }
            if (BaseSettingActivity.syncTableOnOrder)
            {
                act.syncTableBill(latin);
            }
            if (!act.orderState.printBillOnOrder && SqlFormat.businessType != 3)
            {
                if (act.printOnSave(act, latin, preview, a4))
                {
                    return;
                }
            }
            else
            {
                act.printOnSave(null, latin, preview, a4);
                if (SqlFormat.businessType == 3)
                {
                    act.quit();
                    return;
                }
            }
            act.runOnUiThread(new PosRefreshTask(act));
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc272", E);
        }
    }

    /**
     * Looks up a host by password and name for the waiter login. The password is encrypted,
     * trimmed and quoted for the query; each returned host is then matched on Name or LatinName,
     * exactly or ignoring case, and the first match's GUID is returned. No match or any error
     * gives the all-zero GUID.
     */
    public static String findUserGuid(PosTouchBase act, String name, String password)
    {
        String result = "00000000-0000-0000-0000-000000000000";
        try
        {
            String where = " Password = " + quoteText(AppContext.encrypt(password).trim()) + " ";
            ArbDbCursor cursor = null;
            try
            {
                String sql = "select GUID, Name, LatinName from Hosts where " + where;
                cursor = AppContext.getReadDb().rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    String name1 = cursor.getStr("Name");
                    String latinName = cursor.getStr("LatinName");
                    if (name.equals(name1) ||
                            name.equals(latinName) ||
                            name.toUpperCase().equals(name1.toUpperCase()) ||
                            name.toUpperCase().equals(latinName.toUpperCase()))
                    {
                        result = cursor.getGuid("GUID");
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc1087", E);
        }
        return result;
    }

    private static String quoteText(String value)
    {
        // Doubles single quotes so the value stays one SQL string literal: it's becomes 'it''s'.
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public final String getCustomerGuid()
    {
        return this.customersEdit.getGUID();
    }

    @Override
    public final String getBillDateEnd()
    {
        return this.dateEdit.getDateEnd();
    }

    @Override
    public final boolean saveFirst(boolean fast, boolean onSave) throws Exception
    {
        // saveFirst ends in saveBill with endPage true, which calls saveExisting; saveSecond below
        // passes false and calls saveNew.
        super.saveFirst(fast, onSave);
        return this.saveBill(fast, onSave, true);
    }

    @Override
    public final String getReferenceText()
    {
        return this.referenceEdit.getStr();
    }

    @Override
    public final int getPaymentType()
    {
        return this.paymentSpinner.getNumber();
    }

    /**
     * Returns the price column for material prices: a non-empty customer override in
     * displayedGroup wins; else type index 3 gives priceDelivery, 2 priceOther, 1 priceTakeaway
     * and any other index priceTable. Errors also fall back to priceTable.
     */
    @Override
    public final String getPriceTypeName()
    {
        try
        {
            if (!this.displayedGroup.equals(""))
            {
                return this.displayedGroup;
            }
            int index = this.typeBillSpinner.getIndex();
            if (index == 3)
            {
                return this.orderState.priceDelivery;
            }
            if (index == 2)
            {
                return this.orderState.priceOther;
            }
            if (index == 1)
            {
                return this.orderState.priceTakeaway;
            }
            return this.orderState.priceTable;
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc956", E);
            return this.orderState.priceTable;
        }
    }

    @Override
    public final void openCustomerDialog()
    {
        // billSaved is cleared for every business type; only types other than 2, 3 and 5 then
        // reload the last saved bill (savedBillGuid) on a BillLoadThread started from the UI
        // thread, with loadPending cleared first.
        this.billSaved = false;
        int type = SqlFormat.businessType;
        if (type != 2 && type != 3 && type != 5)
        {
            this.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    try
                    {
                        PosTouchBase act = PosTouchBase.this;
                        String guid = act.savedBillGuid;
                        act.loadPending = false;
                        new BillLoadThread(act, guid, false).start();
                    }
                    catch (Exception E)
                    {
                        ArbGlobal.addError("Acc272", E);
                    }
                }
            });
        }
    }

    @Override
    public final int getStateBillIndex()
    {
        return this.stateBillSpinner.getIndex();
    }

    @Override
    public final int getTypeBillIndex()
    {
        return this.typeBillSpinner.getIndex();
    }

    /**
     * Lets the user pick between a customer's two addresses. With auto=true it returns for the
     * setting off, no customer, the pattern's default customer or the customer last offered. The
     * dialog opens only when both addresses are non-empty and differ; a manual request otherwise
     * shows "not found".
     */
    public final void showCustomerAddress(String guid, boolean auto)
    {
        try
        {
            if (auto)
            {
                if (!BaseSettingActivity.showAddressOnSelect)
                {
                    return;
                }
                if (guid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    return;
                }
                if (guid.equals(orderState.customerGuid))
                {
                    return;
                }
                if (guid.equals(this.customerAddressGuid))
                {
                    return;
                }
            }
            // Recorded before the query, so in automatic mode the same customer is not offered
            // again even when no dialog appears.
            this.customerAddressGuid = guid;
            String sql = " select Address, Address2 from Customers  where GUID = '" + guid + "'";
            ArbDbCursor cursor = AppContext.getReadDb().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                String address1 = cursor.getStr("Address");
                String address2 = cursor.getStr("Address2");
                if (address1.equals(address2) || address1.equals("") || address2.equals(""))
                {
                    if (!auto)
                    {
                        showMes(R.string.not_found);
                    }
                    return;
                }
                Dialog dialog = this.addressDialog;
                // A dialog already on screen is left alone and no second one is opened.
                if (dialog != null && dialog.isShowing())
                {
                    return;
                }

                //====================== Choose address dialog
                this.addressDialog = new EditDialog(this, R.layout.cust_address, R.string.address);
                Button butAddress1 = (Button) this.addressDialog.findViewById(R.id.butAddress1);
                butAddress1.setText(address1);
                butAddress1.setTag(0);
                butAddress1.setOnClickListener(new AddressClickListener());
                Button butAddress2 = (Button) this.addressDialog.findViewById(R.id.butAddress2);
                butAddress2.setText(address2);
                butAddress2.setTag(1);
                butAddress2.setOnClickListener(new AddressClickListener());
                // The button matching the current addressIndex is highlighted with a fixed
                // background color.
                if (addressIndex == 0)
                {
                    butAddress1.setBackgroundColor(-16736285);
                }
                else
                {
                    butAddress2.setBackgroundColor(-16736285);
                }
                this.addressDialog.setCanceledOnTouchOutside(true);
                this.addressDialog.show();
            }
            cursor.close();
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc328", E);
        }
    }

    /**
     * Numeric counterpart of getPriceTypeName, used by the MSSQL materials procedure call: a
     * customer override index other than -1 wins, else type index 3, 2 and 1 give the delivery,
     * other and takeaway price types and any other index the table price type.
     */
    public final int getPriceType()
    {
        try
        {
            int priceType = this.displayedGroupIndex;
            if (priceType != -1)
            {
                return priceType;
            }
            int index = this.typeBillSpinner.getIndex();
            if (index == 3)
            {
                return this.orderState.priceTypeDelivery;
            }
            if (index == 2)
            {
                return this.orderState.priceTypeOther;
            }
            if (index == 1)
            {
                return this.orderState.priceTypeTakeaway;
            }
            return this.orderState.priceTypeTable;
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc956", E);
            return this.orderState.priceTypeTable;
        }
    }

    public final TaxInfo getTaxInfo()
    {
        // The tax info carries the pattern GUID and the customer's display name for printBillDoc.
        TaxInfo info = new TaxInfo(0);
        info.patternGuid = this.orderState.guid;
        info.customerName = this.customersEdit.getName();
        return info;
    }

    /**
     * Reports whether another open bill uses the selected table. It checks only when the pattern's
     * checkTableUsed is set, and never for state index 2. The current bill is excluded by GUID;
     * getValueInt returns -1 when no row matches, so any other value means in use. An exception
     * returns true, which makes saveBill refuse the save.
     */
    public final boolean isTableInUse()
    {
        try
        {
            if (this.orderState.checkTableUsed)
            {
                if (this.stateBillSpinner.getIndex() == 2)
                {
                    return false;
                }
                String guid = tablesEdit.getGUID();
                if (!guid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    //=========== Search for any other open bill on the same table
                    String where = " TableGUID = '" + guid + "' and IsRecycleBin = 0 and StateBill < " +
                            Integer.toString(2);
                    if (!this.billGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        where += " and GUID <> '" + this.billGuid + "' ";
                    }
                    if (AppContext.database().getValueInt("Pos", "StateBill", where, -1) != -1)
                    {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc843", E);
            return true;
        }
    }

    public final boolean saveBill(boolean fast, boolean paidClick, boolean endPage) throws Exception
    {
        // Every field is read from the widgets before the table check, so saveExisting and saveNew
        // get the values as they stood when the save began.
        String dateTime = dateEdit.getDate();
        String time = dateEdit.getDateTime();
        String deliveryTime = deliveryDateEdit.getDateTime();
        String customerGuid = customersEdit.getGUID();
        String hostGuid = waitersEdit.getGUID();
        int type = SqlFormat.businessType;
        // Waiter to save: business types 2 and 3 use the logged-in host; type 5 without
        // waiterLogin also uses it; every other case uses the waiters edit, so type 5 with
        // waiterLogin saves the waiter chosen at login.
        String waiterGuid = type == 2 || type == 3 ? AppContext.hostGuid : hostGuid;
        String hostGuidF = SqlFormat.businessType == 5 && !BaseSettingActivity.waiterLogin ? AppContext.hostGuid : waiterGuid;
        String tableGuid = tablesEdit.getGUID();
        String notes = notesEdit.getStr();
        int stateBill = this.stateBillSpinner.getIndex();
        int extraPay = this.typeBillSpinner.getIndex();
        int cash = this.paymentSpinner.getNumber();
        String reference = this.referenceEdit.getStr();

        //====================== Get bill data
        BillData x = this.getBillData();

        //====================== Check table
        if (this.isTableInUse())
        {
            this.showMes(R.string.meg_table_used_save);
            return false;
        }
        // endPage true (saveFirst) updates through saveExisting, false (saveSecond) goes through
        // saveNew; both return true.
        if (endPage)
        {
            this.saveExisting(fast, paidClick, dateTime, time, deliveryTime, customerGuid, hostGuidF, tableGuid, extraPay, cash, notes, stateBill, reference, x);
            return true;
        }
        this.saveNew(dateTime, time, deliveryTime, customerGuid, hostGuidF, tableGuid, extraPay, cash, notes, stateBill, reference, x);
        return true;
    }

    public void clickDelivery(View view)
    {
        try
        {
            // With no waiter chosen and exactly one delivery host in the database, that host
            // becomes the waiter.
            boolean noHost = this.waitersEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");
            if (noHost && AppContext.getReadDb().getCount("Hosts", "IsDelivery = 1") == 1)
            {
                this.waitersEdit.setGUID(AppContext.getReadDb().getValueGuid("Hosts", "GUID", "IsDelivery = 1"));
            }
            this.typeBillSpinner.setSelection(3);
            // The bill is closed after printing when closeDeliveryBill is set or the app is not in
            // client mode.
            boolean closeBill = BaseSettingActivity.closeDeliveryBill || !AppSettings.isClientMode();
            this.printBill(view, false, closeBill, BaseSettingActivity.previewPrint, false, true, false);
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc846", E);
        }
    }

    public void clickGroups(View view)
    {
        this.setMaterialsMode(false);
    }

    public void clickPaid(View view)
    {
        // Opens the pay dialog with amount 0 and the last flag true; the flag before it tells
        // whether the customer differs from the pattern's default customer.
        this.payAndPrint(0.0, view, false, false, false, true,
                !this.orderState.customerGuid.equals(this.customersEdit.getGUID()), true);
    }

    public void clickPrint(View view)
    {
        this.printBill(view, BaseSettingActivity.latinFirst, this.orderState.closeBillOnPrint, BaseSettingActivity.previewPrint, false, true, false);
    }

    @Override
    public final void loadBill(String guid) throws Exception
    {
        // Both flags stay raised until the finally block; loadingBill makes the tables listener
        // ignore the table set below.
        this.loadingBill = true;
        this.loadingRecord = true;
        try
        {
            // The customer display is cleared before the base class loads the bill items.
            CustomerDisplay.reset();
            super.loadBill(guid);
            this.setDeleteEnabled(false);
            this.selectedMaterialIndex = -1;

            String where = " where GUID = '" + guid + "'";
            String sql = " select Number, NumberDay, GUID, EditorGUID, Printer, ReferenceGUID, NumberRegester, CustomerGUID, AddressID, HostGUID, TableGUID, Date, DateTime, StateBill, TypeBill, PayType, WebGUID, Notes, Total, Disc, Paid, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, PayPoints, SecurityID, IsRecycleBin, CurrencyVal, ModifiedDate, UserGUID from " +
                    this.billTable + where;
            // The cursor is handed to the UI-thread block below, which reads the bill fields from
            // it and closes it.
            final ArbDbCursor cursor = AppContext.database().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
            {
                this.referenceGuid = cursor.getGuid("ReferenceGUID");
                this.setReferenceGuid(this.referenceGuid);
                this.loadFromCursor(cursor);
                // If loadBill runs off the UI thread, this block is posted and may run after the
                // lines that follow it and after loadingBill is cleared; called on the UI thread,
                // runOnUiThread runs it at once.
                this.runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        try
                        {
                            //====================== Currency
                            if (orderState.useCurrency)
                            {
                                // With currency off the rate is 1.0, so the divisions by
                                // getCurrencyFactor below are expected to leave amounts as stored.
                                currencyVal = cursor.getDouble("CurrencyVal");
                            }
                            else
                            {
                                currencyVal = 1.0;
                            }

                            //====================== Customer
                            loadingCustomer = true;
                            customersEdit.setGuidWithAddress(cursor.getGuid("CustomerGUID"), customerMode);
                            addressIndex = cursor.getInt("AddressID");
                            loadingCustomer = false;

                            //====================== Table, waiter and date
                            tablesEdit.setGUID(cursor.getGuid("TableGUID"));
                            waitersEdit.setGUID(cursor.getGuid("HostGUID"));
                            dateEdit.setDateTime(cursor.getDate("DateTime"));
                            setDateTimeText(cursor.getDateTime("DateTime"));
                            // Records the table the bill was saved on; syncTableBill later
                            // compares it with the table edit.
                            tableGuid = cursor.getGuid("TableGUID");

                            notesEdit.setText(cursor.getStr("Notes"));
                            editorEdit.setGUID(cursor.getGuid("EditorGUID"));
                            referenceEdit.setText(cursor.getStr("NumberRegester"));

                            //====================== Bill number
                            numberText.setText(getLang(R.string.bill_number) + ": " + cursor.getStr("Number"));

                            //====================== Daily bill number
                            String text;
                            if (BaseSettingActivity.dayNameNumber)
                            {
                                text = AppContext2.getDayName(cursor.getInt("NumberDay")) + ": " + cursor.getStr("NumberDay");
                            }
                            else
                            {
                                text = getLang(R.string.no_daily) + ": " + cursor.getStr("NumberDay");
                            }
                            numberDayText.setText(text);

                            //====================== Discount
                            double discountVal = cursor.getDouble("Disc") / getCurrencyFactor();
                            double discountCels = cursor.getDouble("DiscCelsius");
                            // A non-zero DiscCelsius marks the discount as a percentage, and that
                            // value is shown instead of the amount; extra and tax below follow the
                            // same rule.
                            discountCelsius = discountCels != 0.0;
                            if (discountCelsius)
                            {
                                discountEdit.setText(SqlFormat.formatAmount(discountCels));
                            }
                            else
                            {
                                discountEdit.setText(SqlFormat.formatAmount(discountVal));
                            }

                            //====================== Extra
                            double extraVal = cursor.getDouble("Extra") / getCurrencyFactor();
                            double extraCels = cursor.getDouble("ExtraCelsius");
                            extraCelsius = extraCels != 0.0;
                            if (extraCelsius)
                            {
                                extraEdit.setText(SqlFormat.formatAmount(extraCels));
                            }
                            else
                            {
                                extraEdit.setText(SqlFormat.formatAmount(extraVal));
                            }

                            //====================== Tax
                            double taxVal = cursor.getDouble("Tax") / getCurrencyFactor();
                            double taxCels = cursor.getDouble("TaxCelsius");
                            taxCelsius = taxCels != 0.0;
                            // When both tax values are zero, the percentage flag is taken from the
                            // pattern, so a bill without tax keeps the pattern's tax mode.
                            if (taxVal == 0.0 && taxCels == 0.0)
                            {
                                taxCelsius = orderState.taxCelsius;
                            }
                            if (taxCelsius)
                            {
                                taxEdit.setText(SqlFormat.formatAmount(taxCels));
                            }
                            else
                            {
                                taxEdit.setText(SqlFormat.formatAmount(taxVal));
                            }

                            //====================== Spinners
                            stateBillSpinner.setNumber(cursor.getInt("StateBill"));
                            paymentSpinner.setNumber(cursor.getInt("PayType"));
                            typeBillSpinner.setNumber(cursor.getInt("TypeBill"));

                            //====================== Payments
                            cashEdit.setPrice(cursor.getDouble("PayCash") / getCurrencyFactor());
                            bankEdit.setPrice(cursor.getDouble("PayBank") / getCurrencyFactor());
                            pointsEdit.setPrice(cursor.getDouble("PayPoints") / getCurrencyFactor());
                            paidAmount = cursor.getDouble("Paid") / getCurrencyFactor();

                            //====================== Number
                            setNumberLabel(getLang(R.string.bill_number), cursor.getStr("Number"));

                            //====================== Print orders
                            if (BaseSettingActivity.lockDate)
                            {
                                if (cursor.getInt("StateBill") == 2)
                                {
                                    setPrintOrdersEnabled(false);
                                }
                                else
                                {
                                    setPrintOrdersEnabled(true);
                                }
                            }
                            if (!BaseSettingActivity.keepPrintOrders)
                            {
                                if (cursor.getInt("StateBill") == 2)
                                {
                                    setPrintOrdersEnabled(false);
                                }
                                else
                                {
                                    setPrintOrdersEnabled(true);
                                }
                            }

                            //====================== Edit table
                            if (!BaseSettingActivity.allowChangeTable)
                            {
                                tablesEdit.setEnabled(cursor.getGuid("TableGUID").equals("00000000-0000-0000-0000-000000000000"));
                            }

                            //====================== Printed bill
                            if (!AppSettings.isClientMode() && cursor.getInt("Printer") > 0)
                            {
                                showPrintDialog(false);
                            }
                            if (cursor != null)
                            {
                                cursor.close();
                            }
                            updateAddressText();
                        }
                        catch (Exception E)
                        {
                            // Errors are logged and shown, and resetAfterError is posted to the UI
                            // thread from the finally block even if the message itself throws.
                            try
                            {
                                ArbGlobal.addError("Acc816", E);
                                showMesDialog(R.string.mes_there_error_with_transition, E.getMessage());
                            }
                            finally
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        resetAfterError();
                                    }
                                });
                            }
                        }
                    }
                });
                // These run on the calling thread right after the UI block is posted; when
                // loadBill runs off the UI thread they may finish before the widgets above are
                // filled.
                this.setupDateTimeReset(true);
                this.refreshItems();
                this.refreshDone();
            }
        }
        finally
        {
            this.loadingBill = false;
        }
    }

    @Override
    public final void refreshMaterials(String guid)
    {
        // A request while loadingMaterials is set is dropped, not deferred.
        if (this.loadingMaterials)
        {
            return;
        }
        this.loadingMaterials = true;
        // Non-MSSQL databases load on this thread and clear the flag here; on MSSQL the work goes
        // to PosTouchBaseLoadTask on the UI thread.
        if (AppContext.getDbInfo().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
        {
            this.loadMaterials(guid);
            this.loadingMaterials = false;
            return;
        }
        this.runOnUiThread(new PosTouchBaseLoadTask(this, guid));
    }

    public final void updateAddressText()
    {
        try
        {
            // addressIndex 1 shows hold3 (Address2) and any other value shows hold2 (Address), the
            // hold fields bound in startSetting. The label is made visible when it has text and is
            // never hidden here.
            if (addressIndex == 1)
            {
                this.addressText.setText(this.customersEdit.getHold3());
            }
            else
            {
                this.addressText.setText(this.customersEdit.getHold2());
            }
            if (!this.addressText.getText().toString().equals(""))
            {
                this.addressText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc523", E);
        }
    }

    @Override
    public final void onSaveFinished(boolean success)
    {
        super.onSaveFinished(success);
        if (success)
        {
            // billSaved is cleared only after a successful save, so a failed save leaves an
            // earlier printOrder save marked.
            this.billSaved = false;
        }
    }

    public final void applyDetailsWeight()
    {
        int weight = BaseSettingActivity.detailsWeight;
        // Weights 0 and 10 keep the layout as designed; any other value v becomes v / 10, so 15
        // gives a weight of 1.5. Landscape sizes the details panel by width, portrait by height.
        if (weight != 10 && weight != 0)
        {
            try
            {
                LinearLayout layout;
                LinearLayout.LayoutParams params;
                if (AppSettings.isLandscape)
                {
                    layout = (LinearLayout) findViewById(R.id.layoutDetailsPos);
                    params = new LinearLayout.LayoutParams(0, -1);
                    params.weight = BaseSettingActivity.detailsWeight / 10.0F;
                }
                else
                {
                    layout = (LinearLayout) findViewById(R.id.layoutDetailsPos);
                    params = new LinearLayout.LayoutParams(-1, 0);
                    params.weight = BaseSettingActivity.detailsWeight / 10.0F;
                }
                layout.setLayoutParams(params);
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc959", E);
            }
        }
    }

    @Override
    public void finish()
    {
        try
        {
            // With a groups pane by default, Back while the materials pane is showing returns to
            // the groups pane instead of closing.
            if (defaultGroupsPane && this.materialsMode)
            {
                //====================== Hide materials
                this.setMaterialsMode(false);
                return;
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc732", E);
        }
        super.finish();
    }

    public final void openTableBill()
    {
        // Does nothing while a table is busy; otherwise PosTouchBaseMenuCancelTask runs on the UI
        // thread. startSetting calls this for a table passed in the intent.
        if (this.tableBusy)
        {
            return;
        }
        this.runOnUiThread(new PosTouchBaseMenuCancelTask(this));
    }

    @Override
    public AccessLevel getAccess(AccessLevel level)
    {
        int type = SqlFormat.businessType;
        // Business types 2, 3 and 5 are always allowed; other types keep the level they were
        // given. getAccessDenied below uses the same rule.
        if (type != 2 && type != 3 && type != 5)
        {
            return level;
        }
        return AccessLevel.Allow;
    }

    public final void applyGroupsWeight()
    {
        int weight = BaseSettingActivity.groupsWeight;
        if (weight != 10 && weight != 0)
        {
            try
            {
                LinearLayout layout = (LinearLayout) findViewById(R.id.layoutGroupsView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0);
                // Weights 0 and 10 leave the groups panel as designed; otherwise the value is
                // divided by 10 and the panel takes that share of the height.
                params.weight = BaseSettingActivity.groupsWeight / 10.0F;
                layout.setLayoutParams(params);
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc958", E);
            }
        }
    }

    @Override
    public AccessLevel getAccessDenied(AccessLevel level)
    {
        int type = SqlFormat.businessType;
        if (type != 2 && type != 3 && type != 5)
        {
            return level;
        }
        return AccessLevel.Allow;
    }

    //====================== Misc routine
    public void updateBillNumber() throws Exception
    {
        // The number range is read on the calling thread for the date in the date edit; only the
        // two labels are set on the UI thread.
        final DateRange range = this.getDateRange(dateEdit.getDate(), true, true);
        this.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                try
                {
                    //====================== Set bill number
                    numberText.setText(getLang(R.string.bill_number) + ": " + Integer.toString(range.number));

                    //====================== Set Daily bill number
                    String text;
                    // With dayNameNumber the daily label starts with AppContext2.getDayName of the
                    // daily number; otherwise it starts with the localized "no daily" text.
                    if (BaseSettingActivity.dayNameNumber)
                    {
                        text = AppContext2.getDayName(range.dailyNumber) + ": " + Integer.toString(range.dailyNumber);
                    }
                    else
                    {
                        text = getLang(R.string.no_daily) + ": " + Integer.toString(range.dailyNumber);
                    }
                    numberDayText.setText(text);
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc813", E);
                }
            }
        });
    }

    @Override
    public final boolean checkBeforePrint()
    {
        // syncOrderType runs before the base checks so they see the corrected state and, with
        // recalcOnPrint, the recalculated totals.
        this.syncOrderType();
        return super.checkBeforePrint();
    }

    @Override
    public final void setCustomerGuid(String guid)
    {
        this.customersEdit.setGUID(guid);
    }

    public final void setDeleteEnabled(boolean value)
    {
        // deleteMode changes at once; the posted block reads the field when it runs, so quick
        // toggles leave the image showing the last value.
        this.deleteMode = value;
        this.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                try
                {
                    deleteImage.setEnabled(deleteMode);
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc864", E);
                }
            }
        });
    }

    public final void setDateTimeText(String dateTime)
    {
        // Keeps characters 11 to 15, which for a "yyyy-MM-dd HH:mm:ss" string is the HH:mm part; a
        // string shorter than 16 characters throws.
        this.dateText.setText(getLang(R.string.acc_date) + ": " + dateTime.substring(11, 16));
    }

    public final void setMaterialsMode(boolean value)
    {
        this.materialsMode = value;
        // Without a groups pane by default only the flag changes and both panes stay as laid out.
        if (this.defaultGroupsPane)
        {
            if (value)
            {
                findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
                findViewById(R.id.layoutMatsView).setVisibility(View.VISIBLE);
                findViewById(R.id.butGroups).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutMatsView).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void previewA4(View view)
    {
        super.previewA4(view);
        // Preview flags: A4 previews pass true as hasDelivery (the preview flag finishSave gets)
        // and, for A4, onlyA4; with mobileSync true the bill is saved first.
        printBill(view, BaseSettingActivity.latinFirst, orderState.closeBillOnPrint, true, true, true, false);
    }

    @Override
    public void previewBill(View view)
    {
        super.previewBill(view);
        printBill(view, BaseSettingActivity.latinFirst, orderState.closeBillOnPrint, true, false, true, false);
    }

    @Override
    public void previewLatin(View view)
    {
        super.previewLatin(view);
        printBill(view, !BaseSettingActivity.latinFirst, orderState.closeBillOnPrint, true, false, true, false);
    }

    @Override
    public void previewOrder(View view)
    {
        super.previewOrder(view);
        // Order previews go to printOrder with preview=true; the latin argument is still inverted
        // there when Latin is the default.
        printOrder(view, false, true, false);
    }

    @Override
    public void previewOrderA4(View view)
    {
        super.previewOrderA4(view);
        printOrder(view, false, true, true);
    }

    @Override
    public void previewOrderLatin(View view)
    {
        super.previewOrderLatin(view);
        printOrder(view, true, true, false);
    }

    @Override
    public void previewWithout(View view)
    {
        super.previewWithout(view);
        // mobileSync false skips every pay dialog in printBill and makes saveAndPrint print the
        // bill without saving it; printingWithout below does the same without preview.
        printBill(view, BaseSettingActivity.latinFirst, orderState.closeBillOnPrint, true, false, false, false);
    }

    @Override
    public void printingBill(View view)
    {
        super.printingBill(view);
        // Normal print uses the configured first language and preview setting, with mobileSync
        // true so the bill is saved first.
        printBill(view, BaseSettingActivity.latinFirst, orderState.closeBillOnPrint, BaseSettingActivity.previewPrint, false, true, false);
    }

    @Override
    public void printingLatin(View view)
    {
        super.printingLatin(view);
        // Prints in the other language by passing the inverse of latinFirst.
        printBill(view, !BaseSettingActivity.latinFirst, orderState.closeBillOnPrint, BaseSettingActivity.previewPrint, false, true, false);
    }

    @Override
    public void printingOrderLatin(View view)
    {
        super.printingOrderLatin(view);
        printOrder(view, true, BaseSettingActivity.previewPrint, false);
    }

    @Override
    public void printingWithout(View view)
    {
        super.printingWithout(view);
        printBill(view, BaseSettingActivity.latinFirst, orderState.closeBillOnPrint, BaseSettingActivity.previewPrint, false, false, false);
    }

    @Override
    public final void confirmShapeChange()
    {
        //====================== Create the AlertDialog object and return it
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getLang(R.string.mes_change_shape_must_window));
        builder.setCancelable(false);

        //====================== Adding buttons
        builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public final void onClick(DialogInterface dialog, int id)
            {
                try
                {
                    //====================== Set mode
                    if (posStyle == 1)
                    {
                        BaseSettingActivity.saveStylePos(patternGuid, 0);
                    }
                    else
                    {
                        BaseSettingActivity.saveStylePos(patternGuid, 1);
                    }

                    //====================== Finish
                    finish();
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc1089", E);
                }
            }
        });
        builder.setNegativeButton(getLang(R.string.cancel), new PosTouchBaseEmptyDialogClick());
        builder.create().show();
    }

    @Override
    public final void refreshDateTime()
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public final void run()
            {
                try
                {
                    // The date edit and the time label are both refreshed to now on the UI thread.
                    dateEdit.setNow();
                    setDateTimeText(AppContext.getDateTimeNow());
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc825", E);
                }
            }
        });
    }

    @Override
    public final void startSetting()
    {
        // descriptor is extended after each setup step and passed to the error log, so a logged
        // failure shows the last step reached.
        String descriptor = null;
        try
        {
            descriptor = "00-01";
            // These fields point the base class at the Pos table with automatic numbering,
            // numbered by Number and sorted by Date.
            this.posMode = true;
            this.autoNumber = true;
            this.numberColumn = "Number";
            this.dateColumn = "Date";
            this.sortColumn = "Date";
            this.billTable = "Pos";
            descriptor = "00-01-02";
            user(this.patternGuid, true, false);
            descriptor = "00-01-02" + "-03";
            // Business type 3 never shows the tables field, whatever the pattern says.
            if (SqlFormat.businessType == 3)
            {
                this.orderState.showTables = false;
            }
            descriptor += "-04";

            //====================== Dates
            this.dateEdit = (CalendarEdit) findViewById(R.id.editDate);
            this.dateEdit.setup(this);
            this.dateText = (TextView) findViewById(R.id.textDate);
            this.dateText.setText(getLang(R.string.acc_date) + ": " + AppContext.getDateFormatted());
            this.deliveryDateEdit = (CalendarEdit) findViewById(R.id.editDeliveryDate);
            this.deliveryDateEdit.setup(this);

            //====================== Payment and type of bill
            this.paymentSpinner = (PaymentSpinner) findViewById(R.id.spinnerPayment);
            this.paymentSpinner.setup(this, orderState.cashEnabled, orderState.bankEnabled, orderState.pointsEnabled);
            this.typeBillSpinner = (TypeBillSpinner) findViewById(R.id.spinnerTypeBill);
            this.typeBillSpinner.setup(this, false);

            //====================== Tables
            this.tablesEdit = (TablesEdit) findViewById(R.id.editTables);
            // The tables edit returns IsMaterialOpen as hold1; the tables listener reads it to
            // decide whether to add the opening materials.
            this.tablesEdit.hold1Field = "IsMaterialOpen";
            this.tablesEdit.setup(this);
            this.addressText = (TextView) findViewById(R.id.textAddressCust);
            this.addressText.setText("");
            descriptor += "-05";

            descriptor += "-05A";
            // Tables, hosts and print orders are shown only in a restaurant setup and with the
            // matching pattern flag.
            if (!this.orderState.showTables || !AppSettings.isRestaurant())
            {
                findViewById(R.id.layoutTables).setVisibility(View.GONE);
            }
            descriptor += "-05B";
            if (!this.orderState.showHosts || !AppSettings.isRestaurant())
            {
                findViewById(R.id.layoutHosts).setVisibility(View.GONE);
            }
            descriptor += "-05C";
            if (!this.orderState.showTypeBill)
            {
                findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);
            }
            descriptor += "-05D";
            if (!this.orderState.showDate)
            {
                findViewById(R.id.layoutDate).setVisibility(View.GONE);
            }
            descriptor += "-05E";
            if (!this.orderState.showDeliveryDate)
            {
                findViewById(R.id.layoutDeliveryDate).setVisibility(View.GONE);
            }
            descriptor += "-05F";
            if (!this.orderState.showPrintOrders || !AppSettings.isRestaurant())
            {
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
            }
            descriptor += "-06A";
            if (!this.orderState.showDetailsNotes)
            {
                findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            }
            descriptor += "-06B";
            if (!this.orderState.showPayType)
            {
                findViewById(R.id.layoutPayType).setVisibility(View.GONE);
            }
            descriptor += "-06C";
            if (!this.orderState.showStateBill)
            {
                findViewById(R.id.layoutStateBill).setVisibility(View.GONE);
            }
            descriptor += "-06D";
            if (SqlFormat.businessType == 10)
            {
                findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
                findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
                findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            }
            descriptor += "-07";

            //====================== Customers
            this.loadingCustomer = true;
            this.customersEdit = (CustomersEdit) findViewById(R.id.editCustomers);
            if (SqlFormat.businessType != 5)
            {
                this.customersEdit.nameText = (TextView) findViewById(R.id.textCustomers);
            }
            // Hold fields returned with each customer: hold1 DefPrice (price override), hold2 and
            // hold3 the two addresses, hold4 AccountGUID, hold5 DefDiscount; setCustomerAndHold
            // and updateAddressText read them by these positions.
            this.customersEdit.hold1Field = "DefPrice";
            this.customersEdit.hold2Field = "Address";
            this.customersEdit.hold3Field = "Address2";
            this.customersEdit.hold4Field = "AccountGUID";
            this.customersEdit.hold5Field = "DefDiscount";
            this.customersEdit.autoSearch = BaseSettingActivity.customerAutoSearch;
            this.customersEdit.showBalance = true;
            this.customersEdit.setupCustomers(this);
            this.customersEdit.setFilter(this.orderState.customerFilter, this.orderState.showCode);

            //====================== Editor
            this.editorEdit = (UsersEdit) findViewById(R.id.editEditor);
            this.editorEdit.setup(this);
            descriptor += "-08";
            this.balanceText = (TextView) findViewById(R.id.textBalanceTop);
            this.referenceEdit = (ArbDBEditText) findViewById(R.id.editNumberRegester);
            descriptor += "-09";
            this.customersEdit.setOnSetGuid(new ArbDbEdit.OnSetGuidListener()
            {
                @Override
                public final void onSetGuid(AccountSelection selection, String oldGuid)
                {
                    ArbGlobal.addMes("hold5: " + selection.hold5);
                    // Passes the account GUID and the default discount, parsed from the hold5
                    // text, into setCustomerAndHold.
                    setCustomerAndHold(selection.guid, selection.hold4, ArbConvert.StrToDouble(selection.hold5));
                }
            });
            this.loadingCustomer = false;

            //====================== Waiters
            this.waitersEdit = (WaitersEdit) findViewById(R.id.editHosts);
            // The waiters edit is limited to waiters before setup.
            this.waitersEdit.waitersOnly = true;
            this.waitersEdit.setup(this);
            descriptor += "-10";

            //====================== Numbers
            this.numberText = (TextView) findViewById(R.id.textNumber);
            this.numberDayText = (TextView) findViewById(R.id.textNumberDay);
            descriptor += "-11";
            if (!AppSettings.showBillNumber)
            {
                this.numberText.setVisibility(View.GONE);
            }
            this.setupNumberViews();
            descriptor += "-12";

            this.stateBillSpinner = (StateBillSpinner) findViewById(R.id.spinnerState);
            this.stateBillSpinner.setup(this, false);
            descriptor += "-13";

            //====================== Groups & materials text
            TextView groupsText = (TextView) findViewById(R.id.textGroups);
            // Tag 0 opens the groups card screen and tag 1 the materials card screen through
            // OpenCardListener.
            groupsText.setTag(0);
            groupsText.setOnClickListener(new OpenCardListener());
            TextView matsText = (TextView) findViewById(R.id.textMats);
            matsText.setTag(1);
            matsText.setOnClickListener(new OpenCardListener());
            descriptor += "-14";
            this.bindButtons();
            descriptor += "-15";

            //====================== Delete
            this.deleteImage = (ImageView) findViewById(R.id.imagePosDelete);
            // The delete image must be found before setDeleteEnabled posts its update, or the
            // posted block would use a null field.
            this.setDeleteEnabled(false);

            //====================== Buttons
            ArbDbButton butGroups = (ArbDbButton) findViewById(R.id.butGroups);
            butGroups.setDrawable(R.drawable.but_groups);
            butGroups.setOnClickListener(new GroupsClickListener());
            ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
            butPrint.setThemedDrawable(this, R.drawable.but_print);
            butPrint.setOnClickListener(new PrintClickListener());
            butPrint.setOnLongClickListener(new BaseSalesActivity.PrintLongClickListener());
            ArbDbButton butPrintWaiter = (ArbDbButton) findViewById(R.id.butPrintWaiter);
            butPrintWaiter.setThemedDrawable(this, R.drawable.but_print);
            butPrintWaiter.setOnClickListener(new PrintClickListener());
            butPrintWaiter.setOnLongClickListener(new BaseSalesActivity.PrintLongClickListener());
            this.printOrdersButton = (ArbDbButton) findViewById(R.id.butPrintOrders);
            this.printOrdersButton.setOnClickListener(new PrintOrdersClickListener());
            this.printOrdersButton.setOnLongClickListener(new PrintOrdersLongClickListener());
            descriptor += "-16";
            ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
            butSave.setThemedDrawable(this, R.drawable.but_save);
            butSave.setOnClickListener(new SaveClickListener());
            descriptor += "-17";
            this.setupButtons();
            descriptor += "-18";
            // Business type 5 hides the print button, the bill arrows and three of the bill list
            // layouts.
            if (SqlFormat.businessType == 5)
            {
                findViewById(R.id.layoutPrint).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBillArrow).setVisibility(View.GONE);
            }
            descriptor += "-19";
            if (this.orderState.showPrintTitle)
            {
                LinearLayout printTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
                printTitle.setVisibility(View.VISIBLE);
                printTitle.setOnClickListener(new PrintTitleClickListener());
            }
            descriptor += "-20";
            if (this.orderState.showNumberRegester && AppContext.isServerMode())
            {
                findViewById(R.id.layoutNumberRegester).setVisibility(View.VISIBLE);
            }
            if (this.orderState.showOriginalBills)
            {
                findViewById(R.id.layoutOriginalBills).setVisibility(View.VISIBLE);
            }
            descriptor += "-21";
            // Applies the stored bill page without starting ViewBillsThread, before the base setup
            // runs.
            this.changeBillPage(0);
            super.startSetting();
            // Loads the top-level groups, using the all-zero GUID, which in subGroups mode lists
            // only parent groups.
            this.loadGroups("00000000-0000-0000-0000-000000000000");
            descriptor += "-22";

            //====================== Adapter columns
            if (!orderState.showUnity)
            {
                findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showBarcode)
            {
                findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showSize)
            {
                findViewById(R.id.layoutSizeAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showColor)
            {
                findViewById(R.id.layoutColorAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showNotesColumn)
            {
                findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showVat)
            {
                findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showVatCelsius)
            {
                findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showDisc)
            {
                findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showDiscCelsius)
            {
                findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showExtra)
            {
                findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showExtraCelsius)
            {
                findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
            }
            if (!orderState.showBonusQty)
            {
                findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
            }

            //================ Show editor
            if (orderState.showEditor && SqlFormat.businessType == 1)
            {
                findViewById(R.id.layoutEditor).setVisibility(View.VISIBLE);
            }

            //================ Show save
            if (!BaseSettingActivity.showSave)
            {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            }
            descriptor += "-23";

            //===================================== Recalculate on amount change
            discountEdit.addTextChangedListener(textWatcher);
            extraEdit.addTextChangedListener(textWatcher);
            taxEdit.addTextChangedListener(textWatcher);
            cashEdit.addTextChangedListener(textWatcher);
            bankEdit.addTextChangedListener(textWatcher);
            pointsEdit.addTextChangedListener(textWatcher);
            descriptor += "-24";
            discountCelsiusEdit.addTextChangedListener(discountCelsiusWatcher);
            extraCelsiusEdit.addTextChangedListener(extraCelsiusWatcher);

            //===================================== Table selected
            tablesEdit.setOnSetGuid(new ArbDbEdit.OnSetGuidListener()
            {
                @Override
                public final void onSetGuid(AccountSelection selection, String oldGuid)
                {
                    PosTouchBase act = PosTouchBase.this;
                    if (act.ignoreTableChange)
                    {
                        act.ignoreTableChange = false;
                        if (!selection.guid.equals("00000000-0000-0000-0000-000000000000"))
                        {
                            act.printOrder(act.printOrdersButton, false, BaseSettingActivity.previewPrint, false);
                        }
                        return;
                    }
                    String tableGuid = selection.guid;
                    boolean openMaterials = ArbConvert.StrToBool(selection.hold1);
                    // No table, or a table set while a bill is loading (including by loadBill
                    // itself), is ignored.
                    if (tableGuid.equals("00000000-0000-0000-0000-000000000000") || act.loadingBill)
                    {
                        return;
                    }
                    act.loadingBill = true;
                    try
                    {
                        //====================== Load the open bill of the table
                        boolean newBill = act.selectedMaterialIndex == -1;
                        // Only a bill with no GUID and no selected item looks up the table's open
                        // bill; an existing bill keeps its items and just changes table.
                        if (act.billGuid.equals("00000000-0000-0000-0000-000000000000") && newBill)
                        {
                            String where = " TableGUID = '" + tableGuid +
                                    "' and IsRecycleBin = 0 and IsExport = 0 and StateBill < " +
                                    Integer.toString(2);
                            String openBillGuid = AppContext.database().getValueGuid("Pos", "GUID", where);
                            if (!openBillGuid.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                act.loadBillOrDefault(-1, openBillGuid, true);
                                return;
                            }
                        }
                        act.typeBillSpinner.setIndex(0);

                        //====================== Add opening materials
                        if (openMaterials &&
                                !BaseSettingActivity.openingMaterial.equals("00000000-0000-0000-0000-000000000000") &&
                                act.billGuid.equals("00000000-0000-0000-0000-000000000000"))
                        {
                            // Opening materials go in only when the bill has no quantity yet; each
                            // added line is locked through the index left in selectedMaterialIndex
                            // after the add, otherwise a message says they cannot be added.
                            if (act.billItems.getTotals().quantity == 0.0)
                            {
                                act.addMaterialItem(BaseSettingActivity.openingMaterial, 1.0, 0.0, "", "", "", true);
                                int index = act.selectedMaterialIndex;
                                if (index >= 0)
                                {
                                    act.materialItems[index].locked = true;
                                }
                                if (!BaseSettingActivity.openingMaterial2.equals("00000000-0000-0000-0000-000000000000"))
                                {
                                    act.addMaterialItem(BaseSettingActivity.openingMaterial2, 1.0, 0.0, "", "", "", true);
                                    int index2 = act.selectedMaterialIndex;
                                    if (index2 >= 0)
                                    {
                                        act.materialItems[index2].locked = true;
                                    }
                                }
                            }
                            else
                            {
                                act.showMes(R.string.mes_opening_materials_connot_added);
                            }
                        }
                    }
                    catch (Exception E)
                    {
                        ArbGlobal.addError("Acc1161", E);
                    }
                    finally
                    {
                        act.loadingBill = false;
                    }
                }
            });

            //====================== Clear data
            this.setupDateTimeReset(true);
            this.updateBillNumberLabel();
            this.refreshDone();
            this.applyGroupsWeight();
            this.applyDetailsWeight();
            this.setMaterialsMode(false);
            descriptor += "-25";

            paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                }

                @Override
                public final void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

            //====================== Reload materials with the type's price
            typeBillSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    PosTouchBase act = PosTouchBase.this;
                    try
                    {
                        GroupsAdapter adapter = act.groupsAdapter;
                        if (adapter != null)
                        {
                            act.refreshMaterials(adapter.getSelectedGuid());
                        }
                    }
                    catch (Exception E)
                    {
                        ArbGlobal.addError("Acc520", E);
                    }
                }

                @Override
                public final void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
            this.applyConfig();
            descriptor += "-26";
            if (!BaseSettingActivity.showCustomers)
            {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }

            //========================= Menu
            ImageView butMenu = (ImageView) findViewById(R.id.imageMenu);
            butMenu.setImageResource(R.drawable.arb_db_menu);
            butMenu.setOnClickListener(new MenuClickListener());
            butMenu.setOnLongClickListener(new MenuLongClickListener());
            descriptor += "-27";
            if (SqlFormat.businessType == 14)
            {
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
                findViewById(R.id.layoutViewBillArrow).setVisibility(View.INVISIBLE);
            }
            descriptor += "-28";
            // A blocked access level hides both save and print orders.
            if (getAccessLevel() == AccessLevel.Block)
            {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
            }
        }
        catch (Exception E)
        {
            ArbGlobal.addError("Acc953", E, descriptor);
        }

        //====================== Open the table passed by the caller
        try
        {
            // A table GUID passed in the intent is set and its bill opened; an empty or all-zero
            // value, or no extras at all (the catch below), opens nothing.
            String tableGuid = this.getIntent().getExtras().getString("TableGUID");
            if (tableGuid != null &&
                    !tableGuid.equals("") &&
                    !tableGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                this.tablesEdit.setGUID(tableGuid);
                this.openTableBill();
            }
        }
        catch (Exception E)
        {
            // no table passed
        }
    }

    @Override
    public final void setPaymentIndex(int index)
    {
        this.paymentSpinner.setNumber(index);
    }

    @Override
    public final void setTypeBillIndex(int index)
    {
        this.typeBillSpinner.setIndex(index);
    }

    @Override
    public final boolean saveSecond(boolean fast, boolean onSave) throws Exception
    {
        super.saveSecond(fast, onSave);
        return this.saveBill(fast, onSave, false);
    }

    public final class LoginClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            try
            {
                //====================== OK
                if ((Integer) view.getTag() == 1)
                {
                    ArbDBEditText userEdit = (ArbDBEditText) loginDialog.findViewById(R.id.editUsername);
                    ArbDBEditText passEdit = (ArbDBEditText) loginDialog.findViewById(R.id.editPassword);
                    // Both fields are trimmed before findUserGuid compares them; a failed match
                    // clears the password and returns, leaving the dialog open for another try.
                    String guid = findUserGuid(PosTouchBase.this, userEdit.getStr().trim(), passEdit.getStr().trim());
                    if (guid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        passEdit.setText("");
                        showMes(R.string.meg_check_Password);
                        return;
                    }

                    //====================== Assign waiter
                    waitersEdit.setGUID(guid);
                    printOrder(printOrdersButton, false, BaseSettingActivity.previewPrint, false);
                }

                //====================== Close dialog
                loginDialog.dismiss();
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc738", E);
            }
        }
    }

    public final class PrintOrdersClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // Business type 5 checks adminOnlyOrders first, then waiterLogin; in the waiterLogin
            // case the login dialog prints the orders after a valid login.
            if (SqlFormat.businessType == 5 && BaseSettingActivity.adminOnlyOrders)
            {
                showMesDialog(R.string.mes_only_system_administrator);
                return;
            }
            if (SqlFormat.businessType == 5 && BaseSettingActivity.waiterLogin)
            {
                PosTouchBase.showLoginDialog(PosTouchBase.this);
                return;
            }
            printOrder(view, false, BaseSettingActivity.previewPrint, false);
        }
    }

    public final class NotesLongClickListener implements View.OnLongClickListener
    {
        @Override
        public final boolean onLongClick(View view)
        {
            // Long press opens the notes list with Latin names.
            showNotesDialog(true);
            return true;
        }
    }

    public final class PrintTitleClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // hasTitle true skips every pay dialog in printBill, so the bill goes straight to
            // saveAndPrint.
            printBill(view, false, false, BaseSettingActivity.previewPrint, false, true, true);
        }
    }

    public final class PrintOrdersLongClickListener implements View.OnLongClickListener
    {
        @Override
        public final boolean onLongClick(View view)
        {
            // For business type 5 with adminOnlyOrders, a long press opens the login dialog with
            // waiterLogin, or prints the orders directly without it; every other case opens the
            // orders menu.
            if (SqlFormat.businessType == 5 && BaseSettingActivity.adminOnlyOrders)
            {
                if (BaseSettingActivity.waiterLogin)
                {
                    PosTouchBase.showLoginDialog(PosTouchBase.this);
                }
                else
                {
                    printOrder(view, false, BaseSettingActivity.previewPrint, false);
                }
                return true;
            }
            new OrdersMenu().show(PosTouchBase.this, view);
            return true;
        }
    }

    public final class GroupsClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            clickGroups(view);
        }
    }

    public final class PrintClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            clickPrint(view);
        }
    }

    public final class SaveClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // Order state is synced before the base class save runs.
            syncOrderType();
            clickSave(view);
        }
    }

    public final class PosButtonsClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // Tags come from bindButtons; a view with a tag that has no branch here does nothing
            // when clicked.
            int tag = (Integer) view.getTag();
            if (tag == 0)
            {
                billItems.increaseQty();
            }
            else if (tag == 1)
            {
                billItems.decreaseQty();
            }
            else if (tag == 2)
            {
                showNotesDialog(false);
            }
            else if (tag == 3)
            {
                // Tag 3 toggles delete mode; setDeleteEnabled updates the delete image on the UI
                // thread.
                setDeleteEnabled(!deleteMode);
            }
            else if (tag == 4)
            {
                openCashDrawerNew(view);
            }
            else if (tag == 5)
            {
                //===================== Set gift
                int selected = billItems.selectedIndex;
                if (selected != -1)
                {
                    try
                    {
                        if (billItems.canEdit(selected))
                        {
                            billItems.items[billItems.selectedIndex].price = 0.0;
                            billItems.refreshRow();
                            billItems.calcTotals();
                            billItems.notifyChanged();
                        }
                    }
                    catch (Exception E)
                    {
                        ArbGlobal.addError("Acc722", E);
                    }
                }
            }
            else if (tag == 6)
            {
                changeBillPage(-1);
            }
            else if (tag == 7)
            {
                changeBillPage(1);
            }
            else if (tag == 8)
            {
                try
                {
                    // Merge works on the bills of the currently selected table.
                    new MergeBillsDialog(PosTouchBase.this, tablesEdit.getGUID());
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc331", E);
                }
            }
            else if (tag == 10)
            {
                clickDelivery(view);
            }
            else if (tag == 17)
            {
                new DetailedSearchDialog(PosTouchBase.this, orderState, referenceGuid);
            }
            else if (tag == 9)
            {
                try
                {
                    LocationDialog dialog = new LocationDialog();
                    dialog.listener = new LocationListener(PosTouchBase.this);
                    dialog.show(PosTouchBase.this);
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc982", E);
                }
            }
            else if (tag == 11)
            {
                try
                {
                    PosTouchBase act = PosTouchBase.this;
                    // The item picker always uses the table price, the current store, the
                    // pattern's groups filter and isViewPos, whatever the bill type.
                    new ItemPicker(act, act.orderState.priceTable, act.getStoreGuid(), act.orderState.groupsFilter, act.isViewPos()).onSelect = new ItemPickerCallback(act);
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc331", E);
                }
            }
            else if (tag == 14)
            {
                returnBill();
            }
            else if (tag == 15)
            {
                clickPaid(view);
            }
            else if (tag == 16)
            {
                //===================== Call log
                try
                {
                    // The call log is limited to the current branch when one is set; (1 = 1) keeps
                    // the where clause valid otherwise.
                    String where = !AppContext.branch.guid.equals("00000000-0000-0000-0000-000000000000")
                            ? " BranchGUID = " + SqlFormat.quote(AppContext.branch.guid) : "(1 = 1)";
                    String nameColumn = AppContext.getNameColumn();
                    ArbSQLClass.TypeSQL typeSQL = AppContext.database().typeSQL;
                    // Returns the 9 most recent calls, using top 9 on MSSQL and LIMIT 9 elsewhere;
                    // each call is joined to a customer whose phone or mobile matches, and calls
                    // with no customer get the all-zero GUID.
                    String select = (typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select  top 9 " : " select ") +
                            " CallLog.GUID, Coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as Extra0GUID, Customers.Number, Customers.Code, Customers." +
                            nameColumn +
                            " as Name, CallLog.DateTime, CallLog.DateTime as Time, CallLog.Phone as Notes from CallLog  left join Customers on (Customers.Phone = CallLog.Phone or Customers.Mobile = CallLog.Phone) ";
                    select += " where " + where;
                    select += " order by CallLog.DateTime DESC ";
                    if (AppContext.database().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                    {
                        select += " LIMIT 9 ";
                    }

                    //====================== Open dialog
                    CustomerLookup lookup = new CustomerLookup(PosTouchBase.this);
                    ListDialogFactory adapter = new ListDialogFactory(9);
                    adapter.load(null, lookup.layout, AppContext.database(), select, false,
                            DbConnectionFactory.getTableName(), "Name", -1, false);
                    lookup.show(adapter, true);
                    adapter.selectListener = new CallLogSelectListener(PosTouchBase.this, lookup);
                }
                catch (Exception E)
                {
                    ArbGlobal.addError("Acc831", E);
                }
            }
            else if (tag == 12)
            {
                // Tag 12 opens the address choice on demand (auto=false), so a customer without
                // two distinct addresses gets a "not found" message.
                showCustomerAddress(customersEdit.getGUID(), false);
            }
            else if (tag == 13)
            {
                // Tag 13 runs the sync inside this activity.
                AppContext2.sync.syncInActivity(PosTouchBase.this);
            }
        }
    }

    public final class OpenCardListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            // Tag 0 is the groups "not found" text and opens the groups card; the materials text
            // opens the materials card.
            if ((Integer) view.getTag() == 0)
            {
                PosTouchBase.this.startActivity(new Intent(PosTouchBase.this, CardGroups.class));
            }
            else
            {
                PosTouchBase.this.startActivity(new Intent(PosTouchBase.this, CardMaterials.class));
            }
        }
    }

    public final class AddressClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            try
            {
                // The button tag (0 or 1) becomes addressIndex, which updateAddressText uses to
                // pick the address shown.
                addressIndex = (Integer) view.getTag();
                updateAddressText();
                addressDialog.dismiss();
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc723", E);
            }
        }
    }

    public final class MenuLongClickListener implements View.OnLongClickListener
    {
        @Override
        public final boolean onLongClick(View view)
        {
            try
            {
                PopupMenuHelper menu = new PopupMenuHelper();
                // In multiDisplay the long-press menu hides cancel and save.
                if (multiDisplay)
                {
                    menu.showCancel = false;
                    menu.showSave = false;
                }
                menu.show(PosTouchBase.this, view);
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc952", E);
            }
            return true;
        }
    }

    public final class MenuClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View view)
        {
            try
            {
                // While a table is busy the menu button closes the screen instead; in multiDisplay
                // the menu also hides print, edit and delete.
                if (tableBusy)
                {
                    finish();
                }
                else
                {
                    PopupMenuHelper menu = new PopupMenuHelper();
                    if (multiDisplay)
                    {
                        menu.showCancel = false;
                        menu.showSave = false;
                        menu.showPrint = false;
                        menu.showEdit = false;
                        menu.showDelete = false;
                    }
                    menu.show(PosTouchBase.this, view);
                }
            }
            catch (Exception E)
            {
                ArbGlobal.addError("Acc955", E);
            }
        }
    }
}
