/*
 * Runs a bill-entry screen. startSetting finds and sets up the header widgets (date, remarks,
 * account, customer, store, cost, payment, currency and rate), attaches their listeners, and hides
 * rows according to billing mode and a stored per-user view level. Saving goes through
 * validateForSave, a long chain of checks that shows a message and returns false at the first
 * failure. persistBill then gathers the header values and totals and either inserts a bill under a
 * new GUID or updates the current one. Currency state is spread over currencySpinner, the rate
 * field totalEdit3 and the cached currencyIndex, and refreshCurrency and updateCurrencyRate keep
 * these three in step. loadRecordById reads one Bills row along with counts of its linked records,
 * and the search dialogs list bills or linked Pos rows through BillItemsLoader.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.StoresEdit;

import acc.db.tasks.BillItemsLoader;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The class is abstract, so a subclass completes it. options, itemAdapter, dateEdit, costEdit,
 * currentGuid, entryGuid, referenceGuid and the total fields used below are not declared in this
 * class and come from the superclass chain.
 */
public abstract class BillActivity extends BaseBillActivity
{
    /**
     * True only during the part of startSetting that attaches the selection listeners, runs
     * refreshCurrency and updates button visibility; false at all other times.
     */
    public boolean settingUp;

    /**
     * Account the bill's payment is posted to. It is preset to the pattern's cash account, and
     * validateForSave can switch it to match the pay type.
     */
    public AccountsEdit accountsEdit;
    /**
     * Selected customer. Its hold4 slot carries the customer's AccountGUID, which validateForSave
     * reads back through getHold4.
     */
    public CustomersEdit customersEdit;

    public StoresEdit storesEdit2;
        public PaymentSpinner paymentSpinner;
    public CurrencySpinner currencySpinner;
    /**
     * Holds the currency rate. getCurrencyRate reads it, while updateCurrencyRate and
     * refreshCurrency write it.
     */
    public ArbDBEditTotal totalEdit3;

    /**
     * Spinner index whose rate was last fetched. It is -1 when the default currency is selected or
     * when a fresh lookup is forced, and updateCurrencyRate compares against it so it can skip
     * refetching.
     */
    public int currencyIndex;

    /**
     * Builds print options whose title is the pattern's name and whose subtitle is the selected
     * customer's name; no other field is set here.
     */
    public static PrintOptions createReportParams(BillActivity mainClass)
    {
        PrintOptions payload = new PrintOptions(0);

        payload.title = mainClass.options.name;
        payload.subtitle = mainClass.customersEdit.getName();

        return payload;
    }

    @Override
    public void startSetting()
    {
        // These flags are set before super.startSetting runs near the end of the widget setup, so
        // that call already sees the form as a bill form with entry lines and with search and
        // report turned off.
        this.isBillForm = true;

        this.hasEntryLines = true;
        this.showSearch = false;
        this.showReport = false;

        // The additional section follows the global AccountSelection setting. This code only ever
        // makes the layout visible and never hides it.
        this.showAdditional = AccountSelection.isShowAdditionalBill;
        this.additionalVisible = this.showAdditional;

        if (this.showAdditional)
            findViewById(R.id.layoutViewAdditional).setVisibility(View.VISIBLE);

        // ----------------------------------

        dateEdit = (CalendarEdit)findViewById(R.id.dateEdit);
        dateEdit.setDataAndRefresh(this);

        // The date stays editable only when the pattern allows modified dates and the user also
        // holds the "allow_changes_date" view id; failing either condition disables the field.
        if ((!options.allowModifiedDate) || (!AccountUtils.hasViewId("allow_changes_date")))
        {
            dateEdit.setEnabled(false);
        }

        // ----------------------------------

        remarksEdit = (ArbDBEditText) findViewById(R.id.remarksEdit);
        remarksEdit.setHint(getLang(R.string.message_notes_hint));

        // ----------------------------------

        accountsEdit = (AccountsEdit)findViewById(R.id.accountsEdit);
        // Assigns Accounts column names to the edit's five hold slots, next to the label view that
        // shows the account name.
        accountsEdit.labelView = (TextView) findViewById(R.id.labelAccountName);
        accountsEdit.hold1Field = "CurrencyGUID";
        accountsEdit.hold2Field = "UseCurrencyID";
        accountsEdit.hold3Field = "UseTieID";
        accountsEdit.hold4Field = "IsUseTieDef";
        accountsEdit.hold5Field = "CurrencyVal";

        // The filter keeps visible accounts of Type 1 or 4. The subquery drops every GUID that
        // appears as some account's ParentGuid, so only accounts with no children are offered.
        accountsEdit.loadAccountsWithFilter(this, " (IsView = 1) and (Type = 1 or Type = 4) " +
                "and (Accounts.GUID not in (select ParentGuid from Accounts)) ");
        // The edit is cleared before the pattern's cash account is set, so a failed setGUID leaves
        // it empty rather than holding a stale account.
        accountsEdit.clear();

        accountsEdit.setGUID(options.cashAccount);

        // Both conditions are needed for read-only: the pattern flag accReadonly, and the user not
        // being in allBranches mode.
        if (options.accReadonly)
        {
            if (!AccountUtils.allBranches)
            {
                accountsEdit.setReadOnly();
            }
        }

        // ----------------------------------

        customersEdit = (CustomersEdit)findViewById(R.id.customersEdit);
        customersEdit.labelView = (TextView) findViewById(R.id.customerLabel);
        // DefPrice goes into hold1. AccountGUID goes into hold4, which validateForSave compares
        // with the payment account when the pay type is 1.
        customersEdit.hold1Field = "DefPrice";
        customersEdit.hold4Field = "AccountGUID";

        customersEdit.loadCustomers(this);
        customersEdit.clear();

        // An empty filter is given the base "(IsView = 1)" clause, so the balance-type clauses
        // below can always begin with " and".
        if (customersEdit.extraWhere.equals(""))
            customersEdit.extraWhere = "(IsView = 1)";

        // Bill types 0 and 2, and type 4 when options.type is 1, limit customers to accounts with
        // TypeBalance 0 or 2. Types 1 and 3, and 5 with type 1, use TypeBalance 0 or 1. Every
        // other combination keeps only the base filter.
        if (options.billType == 0 || options.billType == 2 || ((options.type == 1) && options.billType == 4))
        {
            customersEdit.extraWhere = customersEdit.extraWhere + " and  AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 2) ";
        }
        else if (options.billType == 1 || options.billType == 3 || ((options.type == 1) && options.billType == 5))
        {
            customersEdit.extraWhere = customersEdit.extraWhere + " and  AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
        }

        // ----------------------------------

        storesEdit2 = (StoresEdit)findViewById(R.id.storesEdit);
        storesEdit2.labelView = (TextView) findViewById(R.id.storeLabel);
        // The store edit is configured first and then preset to the pattern's store.
        storesEdit2.configure(this);
        storesEdit2.setGUID(options.storeGuid);

        // ----------------------------------

        costEdit = (CostEdit)findViewById(R.id.costEdit);
        costEdit.loadCosts(this);
        costEdit.setHint(getLang(R.string.message_cost_hint));

        // ----------------------------------

        paymentSpinner = (PaymentSpinner)findViewById(R.id.paymentSpinner);
        // Which payment choices are offered depends on the pattern's bank, card, gift and paypal
        // flags.
        paymentSpinner.loadSelected(this, options.bankEnabled, options.cardEnabled, options.giftEnabled, options.paypalEnabled);

        currencySpinner = (CurrencySpinner) findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);

        totalEdit3 = (ArbDBEditTotal)findViewById(R.id.totalEdit3);

        // ----------------------------------

        bindButtons(true);
        // Buttons are bound and the superclass finishes its setup before the listeners below are
        // attached, so any selection changes made during that call happen before the listeners
        // exist.
        super.startSetting();

        // ----------------------------------

        settingUp = true;

        // Customer, account and payment changes all go to AccountSelectionListener instances that
        // differ only in their second argument.
        customersEdit.setOnSetGuid(new AccountSelectionListener(this, 0));
        accountsEdit.setOnSetGuid(new AccountSelectionListener(this, 1));

        // refreshCurrency runs after the account listeners are attached but before the currency
        // spinner gets its listener. The spinner selection it makes therefore reaches no currency
        // listener.
        refreshCurrency();

        paymentSpinner.setOnSetSpinner(new AccountSelectionListener(this, 2));
        currencySpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 4));
        // barcodeEdit can be null at this point, so the key listener is attached only when the
        // view exists.
        if (barcodeEdit != null)
            barcodeEdit.setOnKeyListener(new KeyHandler(this, 2));

        // ----------------------------------

        LinearLayout layoutRate = (LinearLayout)findViewById(R.id.layoutRate);

        // The rate and currency layouts share a ViewClickHandler with the same code 7 and differ
        // only in the tag set on each view (6 and 7).
        layoutRate.setTag(6);
        layoutRate.setOnClickListener(new ViewClickHandler(this, 7));

        LinearLayout layoutCurrency = (LinearLayout)findViewById(R.id.layoutCurrency);

        layoutCurrency.setTag(7);
        layoutCurrency.setOnClickListener(new ViewClickHandler(this, 7));

        updateButtonVisibility();
        // Setup-time changes are finished, so the flag drops back to false before the label,
        // view-level and billing-mode adjustments that follow.
        settingUp = false;

        // ----------------------------------

        if (!(options.billType == 1 || options.billType == 3 || ((options.type == 1) && options.billType == 5)))
        {
            ((TextView)findViewById(R.id.customerLabel)).setText(getLang(R.string.message_supplier_name));
        }

        // Passing mod 0 reapplies the stored view level without changing it or saving it.
        updateIndexView(0);

        // Billing mode 13 locks the store: its label is disabled and the edit becomes read-only.
        if (AccountUtils.billingMode == 13)
        {
            findViewById(R.id.storeLabel).setEnabled(false);
            storesEdit2.setReadOnly();
        }

        // Subtotal and net total are read-only because they are not typed in.
        subtotalEdit.setReadOnly();
        netTotalEdit.setReadOnly();

        updateView();

        // Modes 11 and 14 hide the customer, account, store, cost, balance and totals rows.
        // Because this runs after updateIndexView, it overrides whatever visibility that call set
        // for the same views.
        if (AccountUtils.billingMode == 11 || AccountUtils.billingMode == 14)
        {
            findViewById(R.id.customerLabel).setVisibility(View.GONE);
            findViewById(R.id.layoutCustomer).setVisibility(View.GONE);
            findViewById(R.id.labelAccountName).setVisibility(View.GONE);
            findViewById(R.id.accountsEdit).setVisibility(View.GONE);

            findViewById(R.id.storeLabel).setVisibility(View.GONE);
            findViewById(R.id.layoutStore).setVisibility(View.GONE);

            findViewById(R.id.textCost).setVisibility(View.GONE);
            findViewById(R.id.layoutCost).setVisibility(View.GONE);

            findViewById(R.id.layoutBalance).setVisibility(View.GONE);
            findViewById(R.id.layoutTotals).setVisibility(View.GONE);
        }
    }

    /**
     * Steps the shared collapse level AccountSelection.indexViewBill by mod (+1, -1 or 0) and
     * hides header rows in groups, each level hiding one more group. In demo mode the levels run
     * 0–4, with the currency and rate row as its own group at level 2. Otherwise the levels run
     * 0–3 and the currency row is always hidden. A nonzero mod saves the new level for the user.
     * Any exception is logged and the views stay as they were at the failure.
     */
    public final void updateIndexView(int mod)
    {
        if (SettingsStore.isDemoMode)
        {
            try
            {
                // The bounds check returns before any view is touched. At level 4, mod 1 does
                // nothing; at level 0, mod -1 does nothing. This keeps the level between 0 and 4.
                if ((mod == 1 && AccountSelection.indexViewBill >= 4) || (mod == -1 && AccountSelection.indexViewBill == 0))
                    return;

                if (mod == 1)
                {
                    AccountSelection.indexViewBill = AccountSelection.indexViewBill + 1;
                }

                if (mod == -1)
                {
                    AccountSelection.indexViewBill = AccountSelection.indexViewBill - 1;
                }

                // -------------------------------------------------------------------------------------------------------------

                if (AccountSelection.indexViewBill > 0)
                {
                    findViewById(R.id.textCost).setVisibility(View.GONE);
                    findViewById(R.id.layoutCost).setVisibility(View.GONE);
                    findViewById(R.id.layoutStore).setVisibility(View.GONE);
                    findViewById(R.id.storeLabel).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.textCost).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutStore).setVisibility(View.VISIBLE);
                    findViewById(R.id.storeLabel).setVisibility(View.VISIBLE);
                }

                // Level 2 and above hide the currency spinner, the rate field and their labels.
                if (AccountSelection.indexViewBill > 1)
                {
                    findViewById(R.id.currencySpinner).setVisibility(View.GONE);
                    findViewById(R.id.textCurrency).setVisibility(View.GONE);
                    findViewById(R.id.totalEdit3).setVisibility(View.GONE);
                    findViewById(R.id.textRate).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.currencySpinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.textCurrency).setVisibility(View.VISIBLE);
                    findViewById(R.id.totalEdit3).setVisibility(View.VISIBLE);
                    findViewById(R.id.textRate).setVisibility(View.VISIBLE);
                }

                // Level 3 and above hide the payment type and the account.
                if (AccountSelection.indexViewBill > 2)
                {
                    findViewById(R.id.textPayType).setVisibility(View.GONE);
                    findViewById(R.id.paymentSpinner).setVisibility(View.GONE);
                    findViewById(R.id.labelAccountName).setVisibility(View.GONE);
                    findViewById(R.id.accountsEdit).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.textPayType).setVisibility(View.VISIBLE);
                    findViewById(R.id.paymentSpinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.labelAccountName).setVisibility(View.VISIBLE);
                    findViewById(R.id.accountsEdit).setVisibility(View.VISIBLE);
                }

                // Level 4 also hides the customer and the date, which leaves the demo view fully
                // collapsed.
                if (AccountSelection.indexViewBill > 3)
                {
                    findViewById(R.id.customerLabel).setVisibility(View.GONE);
                    findViewById(R.id.layoutCustomer).setVisibility(View.GONE);
                    findViewById(R.id.textDate).setVisibility(View.GONE);
                    findViewById(R.id.layoutDate).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.customerLabel).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutCustomer).setVisibility(View.VISIBLE);
                    findViewById(R.id.textDate).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
                }

                // buttonMore is enabled whenever the level is above 0, and buttonLess whenever it
                // is below the top level, 4.
                findViewById(R.id.buttonMore).setEnabled(AccountSelection.indexViewBill != 0);
                findViewById(R.id.buttonLess).setEnabled(AccountSelection.indexViewBill != 4);

                // Only a real step is saved, so the mod 0 call from startSetting never writes the
                // option.
                if (mod != 0)
                {
                    SettingsStore.saveIntOptionForUser("indexViewBill", AccountSelection.indexViewBill);
                }
            }
            catch (Exception e)
            {
                ArbGlobal.addError("Acc463", e);
            }
        }
        else
        {
            try
            {
                // Outside demo mode the top level is 3. For example, at level 3, mod 1 returns
                // straight away.
                if ((mod == 1 && AccountSelection.indexViewBill >= 3) || (mod == -1 && AccountSelection.indexViewBill == 0))
                    return;

                if (mod == 1)
                {
                    AccountSelection.indexViewBill = AccountSelection.indexViewBill + 1;
                }

                if (mod == -1)
                {
                    AccountSelection.indexViewBill = AccountSelection.indexViewBill - 1;
                }

                // -------------------------------------------------------------------------------------------------------------

                if (AccountSelection.indexViewBill > 0)
                {
                    findViewById(R.id.textCost).setVisibility(View.GONE);
                    findViewById(R.id.layoutCost).setVisibility(View.GONE);
                    findViewById(R.id.layoutStore).setVisibility(View.GONE);
                    findViewById(R.id.storeLabel).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.textCost).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutStore).setVisibility(View.VISIBLE);
                    findViewById(R.id.storeLabel).setVisibility(View.VISIBLE);
                }

                if (AccountSelection.indexViewBill > 1)
                {
                    findViewById(R.id.textPayType).setVisibility(View.GONE);
                    findViewById(R.id.paymentSpinner).setVisibility(View.GONE);
                    findViewById(R.id.labelAccountName).setVisibility(View.GONE);
                    findViewById(R.id.accountsEdit).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.textPayType).setVisibility(View.VISIBLE);
                    findViewById(R.id.paymentSpinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.labelAccountName).setVisibility(View.VISIBLE);
                    findViewById(R.id.accountsEdit).setVisibility(View.VISIBLE);
                }

                if (AccountSelection.indexViewBill > 2)
                {
                    findViewById(R.id.customerLabel).setVisibility(View.GONE);
                    findViewById(R.id.layoutCustomer).setVisibility(View.GONE);
                    findViewById(R.id.textDate).setVisibility(View.GONE);
                    findViewById(R.id.layoutDate).setVisibility(View.GONE);
                }
                else
                {
                    findViewById(R.id.customerLabel).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutCustomer).setVisibility(View.VISIBLE);
                    findViewById(R.id.textDate).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
                }

                // Outside demo mode the currency and rate row is hidden at every level, including
                // level 0.
                findViewById(R.id.currencySpinner).setVisibility(View.GONE);
                findViewById(R.id.textCurrency).setVisibility(View.GONE);
                findViewById(R.id.totalEdit3).setVisibility(View.GONE);
                findViewById(R.id.textRate).setVisibility(View.GONE);

                findViewById(R.id.buttonMore).setEnabled(AccountSelection.indexViewBill != 0);
                // buttonLess is disabled at this branch's top level, 3.
                findViewById(R.id.buttonLess).setEnabled(AccountSelection.indexViewBill != 3);

                if (mod != 0)
                {
                    SettingsStore.saveIntOptionForUser("indexViewBill", AccountSelection.indexViewBill);
                }
            }
            catch (Exception e)
            {
                ArbGlobal.addError("Acc463", e);
            }
        }
    }

    /**
     * The superclass checks run first. After them, itemAdapter.checkPriceAlerts can veto, and an
     * exception also counts as failure once it has been logged.
     */
    @Override
    public final boolean checkPreconditions(View v)
    {
        if (!super.checkPreconditions(v))
        {
            return false;
        }

        try
        {
            if (!itemAdapter.checkPriceAlerts())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1127", e);
            return false;
        }

        return true;
    }

    /**
     * Returns at once when the price column name is unchanged. Otherwise it stores the new name
     * and recomputes the material edit's priceMode from getPriceColumn.
     */
    public final void setFilterText(String priceCol)
    {
        if (priceColumnName.equals(priceCol))
        {
            return;
        }

        try
        {
            priceColumnName = priceCol;

            MaterialsEdit edit = materialEdit;
            edit.priceMode = getPriceColumn();

            // A price column of "0" means no active price field
            edit.priceMode = !edit.priceMode.equals("0") ? edit.priceMode : "";
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc407", e);
        }
    }

    /**
     * Without allBranches only an information message is shown. Otherwise a non-cancelable dialog
     * offers yes and details, which go to DialogClickListener codes 0 and 1, and no, which goes to
     * DialogClickListener4(21).
     */
    @Override
    public final void onItemsChanged()
    {
        try
        {
            if (!AccountUtils.allBranches)
            {
                showMesDialog(R.string.bill_add_info);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getLang(R.string.bills_confirm_expired));
            builder.setCancelable(false);

            builder.setPositiveButton(getLang(R.string.button_yes), new DialogClickListener(this, 0));
            builder.setNeutralButton(getLang(R.string.button_no), new DialogClickListener4(21));
            builder.setNegativeButton(getLang(R.string.button_details), new DialogClickListener(this, 1));

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1170", e);
        }
    }

    /**
     * Does nothing unless the pattern's showCustomerInfo is set. clearForm calls it with two zero
     * GUIDs, which only hides the label.
     */
    public final void loadAccountName(String CustomersGUID, String accCommGUID)
    {
        if (!options.showCustomerInfo)
        {
            return;
        }

        try
        {
            TextView lb = (TextView)findViewById(R.id.textViewAccountName);

            // INVISIBLE hides the label but keeps the space it takes in the layout.
            if (CustomersGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                lb.setVisibility(View.INVISIBLE);
                return;
            }

            String AccGUID = accCommGUID;

            // When no account GUID is passed, either zero or empty, the customer's AccountGUID is
            // read from the Customers table instead.
            if (AccGUID.equals("00000000-0000-0000-0000-000000000000") || AccGUID.equals(""))
            {
                AccGUID = AppContext.getDb().getValueGuid("Customers",
                        "AccountGUID",
                        "GUID = '" + CustomersGUID + "'");
            }

            // The label update is handed to a SyncThread started with start(), which receives the
            // account GUID, the customer GUID, the label and code 3.
            SyncThread loadingThread = new SyncThread(BillActivity.this, AccGUID, CustomersGUID, lb, 3);
            loadingThread.start();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1119", e);
        }
    }

    @Override
    public final void onPrintSetup(BillEntryBuilder builder)
    {
        try
        {
            // Passes the selected payment account to the entry builder as the fallback for the
            // cash account.
            builder.defCashAccGuidFallback = accountsEdit.getGUID();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1171", e);
        }
    }

    /**
     * A field reading 0 gives 1, and an exception also gives 1, so the rate passed to
     * calculateTotals in this class is never 0.
     */
    @Override
    public final double getCurrencyRate()
    {
        try
        {
            double rate = totalEdit3.getDouble();
            return (rate != 0) ? rate : 1;
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc463", e);
            return 1;
        }
    }

    /**
     * Selecting the default currency disables the rate field, sets it to 1.0 and resets the cache
     * to -1. Any other currency enables the field and fetches the rate only when the index differs
     * from the cached one. Example: with the cache at -1, picking index 2 fetches the rate and
     * caches 2. Picking 2 again returns early and keeps any rate the user typed. Picking the
     * default resets everything to 1.0 and -1.
     */
    public final void updateCurrencyRate(int currencyIndex)
    {
        try
        {
            if (currencySpinner.defaultIndex == currencyIndex)
            {
                totalEdit3.setEnabled(false);

                totalEdit3.setPrice(1.0);
                this.currencyIndex = -1;
            }
            else
            {
                totalEdit3.setEnabled(true);

                if (this.currencyIndex == currencyIndex)
                {
                    return;
                }

                this.currencyIndex = currencyIndex;

                // The lookup uses the spinner's current GUID and the bill's date, not the index
                // argument. The result is written as formatted text.
                double rate = AppContext.getCurrencyRate(currencySpinner.getGUID(), dateEdit.getDate());

                totalEdit3.setText(AccountUtils.formatAmountDigits(rate, false));
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc520", e);
        }
    }

    /**
     * If reading the spinner fails, the default currency's GUID is returned, so callers always get
     * a currency.
     */
    @Override
    public final String getCurrencyGuid()
    {
        try
        {
            return currencySpinner.getGUID();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc463", e);
            return AppContext.defaultCurrency.guid;
        }
    }

    /**
     * For the base currency, the spinner's selection is refreshed, its index is cached and the
     * rate is set to 1.0. For any other pattern currency, the spinner is moved to it and the cache
     * is cleared to -1, so updateCurrencyRate cannot take its same-index shortcut for a real
     * spinner index and fetches the dated rate.
     */
    public final void refreshCurrency()
    {
        try
        {
            if (AppContext.isBaseCurrency(options.currencyGuid))
            {
                currencySpinner.refreshSelection();

                currencyIndex = currencySpinner.getIndex();
                totalEdit3.setPrice(1.0);
            }
            else
            {
                currencySpinner.setGUID(options.currencyGuid);

                currencyIndex = -1;
                updateCurrencyRate(currencySpinner.getIndex());
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1031", e);
        }
    }

    /**
     * Builds the bill search query for the dialog and binds the result. customerName serves as
     * free search text, matched as a bill GUID or as a bill number. The page limit goes in as TOP
     * on SQL Server and as LIMIT otherwise.
     */
    public final void loadBillsList(SearchDialog sd, String customerGuid, String customerName, boolean doShow)
    {
        BillItemsLoader loader = new BillItemsLoader(8);

        String sql;

        if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
        {
            sql = " select  top " + SettingsStore.pageLimit;
        }
        else
        {
            sql = " select ";
        }

        sql = sql + "  Bills.Number,    Bills.Date as Date,    Bills.DateTime,  ";

        if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
        {
            // On SQL Server the bill numbers are wrapped in CONVERT to varchar, because + between
            // a number and text there is numeric addition rather than concatenation.
            sql = sql + "  CONVERT(varchar, BillsPatterns.Number) + '_' + CONVERT(varchar, Bills.Number) as Code,    BillsPatterns.Name + '_' + CONVERT(varchar, Bills.Number) as Name,   BillsPatterns.LatinName + '_' + CONVERT(varchar, Bills.Number) as LatinName, ";
        }
        else
        {
            sql = sql + "  BillsPatterns.Number + '_' + Bills.Number as Code,    BillsPatterns.Name + '_' + Bills.Number as Name,   BillsPatterns.LatinName + '_' + Bills.Number as LatinName, ";
        }

        // Only bills whose pattern Type is 1, that are not in the recycle bin, and whose IsInput
        // equals the pattern's isInput are listed. Customers is left-joined, so bills without a
        // customer still appear, with a null Notes.
        sql = sql + "  Bills.GUID,   Customers.Name as Notes,    Bills.BillsPatternsGUID as Extra0GUID,   BillsPatterns.IsInput,   Bills.PayType as Hold1,   Bills.CustGUID as Extra1GUID  from Bills  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID  left join Customers on Customers.GUID = Bills.CustGUID  where BillsPatterns.Type = 1 and Bills.IsRecycleBin = 0 " + " and IsInput = " + ArbConvert.BoolToSql(options.isInput);

        // The customer filter applies only to a non-zero customer other than the pattern's
        // default. Choosing the default customer therefore lists every customer's bills.
        if (!customerGuid.equals("00000000-0000-0000-0000-000000000000") && !customerGuid.equals(options.defaultCustomer))
        {
            sql = sql + " and Bills.CustGUID = '" + customerGuid + "'";
        }

        // Search text that is a GUID matches Bills.GUID. Otherwise text that converts to a
        // positive integer matches Bills.Number, so "125" adds Bills.Number = 125. Any other text
        // adds no filter.
        if (!customerName.equals("") && ArbSQLGlobal.isValueGUID(customerName))
        {
            sql = sql + " and Bills.GUID = '" + customerName + "'";
        }
        else
        {
            if (!customerName.equals("") && (ArbConvert.StrToInt(customerName)) > 0)
            {
                sql = sql + " and Bills.Number = " + (ArbConvert.StrToInt(customerName));
            }
        }

        // Rows are sorted newest first before the limit is applied, so the page holds the most
        // recent pageLimit bills.
        sql = sql + " order by Bills.DateTime DESC ";

        if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
        {
            sql = sql + " LIMIT " + SettingsStore.pageLimit;
        }

        loader.loadData(null, sd.dialog, AppContext.getDb(), sql, false, "", AppContext.getNameField(), -1, SettingsStore.isVisible);

        // Result callback code 0 marks this as the bill list, as opposed to code 1 used for the
        // Pos list.
        loader.menu = new ResultCallback2(this, sd, 0);

        // With doShow the dialog opens with the loader. Without it, the loader only replaces the
        // adapter of the datagrid list already inside sd.dialog.
        if (doShow)
        {
            sd.showWithAdapter(loader, true);
        }
        else
        {
            ((ListView)sd.dialog.findViewById(R.id.datagrid)).setAdapter(loader);
        }
    }

    @Override
    public void clickOriginalBills(View v)
    {
        try
        {
            // The customer GUID is read once here and passed both to the UpdateChecker detail
            // helper and to the first load, which starts with empty search text.
            String customerGuid = customersEdit.getGUID();

            SearchDialog sd = new SearchDialog(this);

            sd.searchEnabled = true;
            sd.showSearchIcon = false;

            sd.detailHelper = new UpdateChecker(this, sd, customerGuid, 0);
            loadBillsList(sd, customerGuid, "", true);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc136", e);
        }
    }

    @Override
    public void clickIntegratedBilling(View v)
    {
        try
        {
            // Lists the Pos rows whose ExportGUID is the bill currently loaded.
            String sql = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, TypeBill, Notes as Notes from Pos  where ExportGUID = '" + currentGuid + "'";

            SearchDialog sd = new SearchDialog(this);

            BillItemsLoader loader = new BillItemsLoader(8);
            loader.loadData(null, sd.dialog, AppContext.getDb(), sql, true, "", "Name", -1, SettingsStore.isVisible);

            sd.showWithAdapter(loader, true);

            // In this path the menu callback is attached after the dialog is shown, whereas
            // loadBillsList attaches it before.
            loader.menu = new ResultCallback2(this, sd, 1);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc136", e);
        }
    }

    @Override
    public final void printPreview(View v, boolean askOptionsFirst, boolean showAfterSave, boolean showDetailsAfter, boolean isSave)
    {
        // Offline mode inverts askOptionsFirst, so the same click asks in one mode and skips the
        // question in the other.
        if (SettingsStore.isOfflineMode)
        {
            askOptionsFirst = !askOptionsFirst;
        }

        // Saving happens only when isSave is set and the form is not browse-only. That path
        // validates first and runs SaveThread with code 0. Every other case runs SaveTask with
        // code 1 and no validation.
        if ((isSave) && (!isBrowseOnly()))
        {
            if (!validateForSave())
            {
                return;
            }

            try
            {
                showDialogMessage(v, R.string.message_progress_printing, false);
                SaveThread loadingThread = new SaveThread(this, v, isSave, askOptionsFirst,
                        showAfterSave, showDetailsAfter, 0);
                loadingThread.start();
            }
            catch (Exception e)
            {
                ArbGlobal.addError("Acc896", e);
            }
        }
        else
        {
            showDialogMessage(v, R.string.message_progress_printing, false);
            SaveTask loadingThread = new SaveTask(this, askOptionsFirst, showAfterSave, showDetailsAfter, v, 1);
            loadingThread.start();
        }
    }

    /**
     * Saves the form as a bill. isInsert makes a new GUID and inserts; otherwise the current
     * currentGuid is updated. A zero rate is stored as 1. Always returns true; failures come back
     * as exceptions.
     */
    public final boolean persistBill(boolean isPosted, boolean callPostTrigger, boolean isInsert) throws Exception
    {
        String date = dateEdit.getDate();
        String time = dateEdit.getDateTime();

        // The totals use getCurrencyRate, which already maps a 0 rate to 1. The rate stored with
        // the bill is read separately from the same field just below.
        double currencyRate = getCurrencyRate();

        BillTotals totals = calculateTotals(currencyRate);

        String notes = remarksEdit.getStr();

        String accCommGUID = accountsEdit.getGUID();
        String customerGUID = customersEdit.getGUID();
        String storeGUID = storesEdit2.getGUID();
        String costGUID = costEdit.getGUID();
        int payType = paymentSpinner.getNumber();
        String currencyGUID = currencySpinner.getGUID();
        double currencyPrice = totalEdit3.getDouble();

        if (currencyPrice == 0)
        {
            currencyPrice = 1;
        }

        // notes is the remarks text and entryNotes is the separate notesEdit text; they are passed
        // in different argument positions.
        String entryNotes = notesEdit.getStr();

        if (isInsert)
        {
            // The new GUID goes into both currentGuid and lastGuid before the insert, so the UI
            // task that follows sees the new record.
            lastGuid = currentGuid = ArbSQLGlobal.newGuid();

            // runOnUiThread runs the task at once when called on the UI thread and otherwise
            // queues it. From a worker thread, insertBill can therefore start before this task
            // runs.
            runOnUiThread(new BackgroundRunnable(this, 0));

            insertBill(isPosted, callPostTrigger, currentGuid, date, time, patternGuid,
                    payType, entryNotes, accCommGUID, customerGUID, storeGUID, costGUID, totals,
                    currencyGUID, currencyPrice, notes, secondaryFilter, false);
            return true;
        }

        // On the update path, lastGuid is set to the current GUID and the existing record is
        // updated rather than a new one inserted.
        runOnUiThread(new BackgroundRunnable(this, 1));

        lastGuid = currentGuid;

        updateBill(lastGuid, date, time, patternGuid, payType, entryNotes, accCommGUID,
                customerGUID, storeGUID, costGUID, totals,
                currencyGUID, currencyPrice, notes, false);
        return true;
    }

    @Override
    public final boolean saveRecord(boolean isPosted, boolean callPostTrigger) throws Exception
    {
        // The superclass save runs first and its result is ignored; the result of persistBill is
        // returned.
        super.saveRecord(isPosted, callPostTrigger);

        return persistBill(isPosted, callPostTrigger, false);
    }

    @Override
    public final boolean onSaveNew(boolean isPosted, boolean callPostTrigger) throws Exception
    {
        // Same shape as saveRecord, but persistBill takes the insert path, which generates a new
        // GUID.
        super.onSaveNew(isPosted, callPostTrigger);

        return persistBill(isPosted, callPostTrigger, true);
    }

    /**
     * Checks run in a fixed order and the first failure returns false, mostly after showing a
     * message. Some checks, such as validateItems and isDateInRange, return false without a
     * message from this code. If all pass, the superclass decides. An exception is logged and
     * counts as failure.
     */
    @Override
    public final boolean validateForSave()
    {
        BillItemAdapter bill = itemAdapter;
        BillPatternSettings options = this.options;

        try
        {
            // Items are prepared before totals are computed, so calculateTotals sees the prepared
            // rows.
            prepareItems(false);

            // With auto-entry on and no entry yet, an entry GUID is generated before any check
            // runs. It therefore stays set even when a later check fails.
            if (options.isAutoEntry && entryGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                entryGuid = ArbSQLGlobal.newGuid();
            }

            int payType = paymentSpinner.getNumber();
            String customerGuid = customersEdit.getGUID();
            String accCommGUID = accountsEdit.getGUID();
            String storeGuid = storesEdit2.getGUID();
            String costGuid = costEdit.getGUID();
            BillTotals totals = calculateTotals(getCurrencyRate());
            String notes = remarksEdit.getStr();
            String currencyGUID = currencySpinner.getGUID();
            double currencyPrice = totalEdit3.getDouble();

            if (bill.countPricedRows() == 0)
            {
                showMesDialog(R.string.message_bill_no_items);
                return false;
            }

            // ---------------------------------------

            if (!bill.validateItems())
            {
                return false;
            }

            if (!isDateInRange(dateEdit.getDateNoTime()))
            {
                return false;
            }

            if (hasNegativeItemPrice())
            {
                return false;
            }

            // ----------------------------------------------------------------------

            if (AccountSelection.isAccountSaveBill)
            {
                if (payType == 0 && !(accCommGUID.equals(options.cashAccount)))
                {
                    accountsEdit.setGUID(options.cashAccount);
                }
                else if (payType == 2 && !(accCommGUID.equals(options.bankAccount)))
                {
                    accountsEdit.setGUID(options.bankAccount);
                }
                else if (payType == 3 && !(accCommGUID.equals(options.cardAccount)))
                {
                    accountsEdit.setGUID(options.cardAccount);
                }
                else if (payType == 4 && !(accCommGUID.equals(options.giftAccount)))
                {
                    accountsEdit.setGUID(options.giftAccount);
                }
                else if (payType == 5 && !(accCommGUID.equals(options.paypalAccount)))
                {
                    accountsEdit.setGUID(options.paypalAccount);
                }
                else if (payType == 1 && !customerGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    String customerAccGuid = customersEdit.getHold4();

                    if (!accCommGUID.toUpperCase().equals(customerAccGuid.toUpperCase()))
                    {
                        accountsEdit.setGUID(customerAccGuid);
                    }
                }

                if (!(accCommGUID.equals(accountsEdit.getGUID())))
                {
                    showMesDialog(R.string.message_account_bill);
                    accCommGUID = accountsEdit.getGUID();
                }
            }

            // ---------------------------------------------------

            if (payType == 1)
            {
                if (isSaleType() && !AccountUtils.hasViewId("allow_futures"))
                {
                    showMesDialog(R.string.message_future_bill_not_allowed);
                    return false;
                }

                if (customerGuid.equals("00000000-0000-0000-0000-000000000000") || customerGuid.equals(options.defaultCustomer))
                {
                    showMesDialog(R.string.message_must_enter_name);
                    return false;
                }
            }

            // Each pay type on a sale bill needs its own allow_payment_* view id, so a missing one
            // blocks the save with that type's message.
            if (payType == 0 && isSaleType() && !AccountUtils.hasViewId("allow_payment_cash"))
            {
                showMesDialog(R.string.message_cash_bill_not_allowed);
                return false;
            }

            if (payType == 2 && isSaleType() && !AccountUtils.hasViewId("allow_payment_bank"))
            {
                showMesDialog(R.string.message_bank_bill_not_allowed);
                return false;
            }

            if (payType == 3 && isSaleType() && !AccountUtils.hasViewId("allow_payment_card"))
            {
                showMesDialog(R.string.message_card_bill_not_allowed);
                return false;
            }

            if (payType == 3 && isSaleType() && !AccountUtils.hasViewId("allow_payment_card"))
            {
                showMesDialog(R.string.message_card_bill_not_allowed);
                return false;
            }

            if (payType == 4 && isSaleType() && !AccountUtils.hasViewId("allow_payment_gift"))
            {
                showMesDialog(R.string.message_gift_bill_not_allowed);
                return false;
            }

            if (payType == 5 && isSaleType() && !AccountUtils.hasViewId("allow_payment_paypal"))
            {
                showMesDialog(R.string.message_paypal_bill_not_allowed);
                return false;
            }

            // ---------------------------------------------------

            if (options.imposeCustomer && customerGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                showMesDialog(R.string.message_must_enter_name);
                return false;
            }

            // An account is required only once an entry GUID exists, for example one generated by
            // auto-entry above.
            if (!(entryGuid.equals("00000000-0000-0000-0000-000000000000")) && accCommGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
                showMesDialog(R.string.message_must_enter_account_comm);
                return false;
            }

            if (storeGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                showMesDialog(R.string.bill_must_select_store);
                return false;
            }

            // A cost center is required only when the pattern sets forceCostCenter; the store
            // check just above applies to every bill.
            if (costGuid.equals("00000000-0000-0000-0000-000000000000") && options.forceCostCenter)
            {
                showMesDialog(R.string.message_must_enter_cost_center);
                return false;
            }

            if (discountTotal.getDouble() < 0)
            {
                showMesDialog(R.string.message_disc_less_than_zero);
                return false;
            }

            if (this.extraTotal.getDouble() < 0)
            {
                showMesDialog(R.string.message_extra_less_than_zero);
                return false;
            }

            if (taxTotal.getDouble() < 0)
            {
                showMesDialog(R.string.message_tax_less_than_zero);
                return false;
            }

            // Derived totals are checked separately from the typed fields above, so a negative
            // value from the calculation is caught as well.
            if (totals.extraValue < 0 || totals.vatValue < 0 || totals.cashPaid < 0)
            {
                showMesDialog(R.string.message_params_less_than_zero);
                return false;
            }

            // Cash-type bills must leave cashTotal at 0, and bank-type bills must leave bankTotal
            // at 0.
            if (payType == 0 && cashTotal.getDouble() != 0)
            {
                showMesDialog(R.string.message_cash_paid_not_allowed);
                return false;
            }

            if (payType == 2 && bankTotal.getDouble() != 0)
            {
                showMesDialog(R.string.message_bank_paid_not_allowed);
                return false;
            }

            // The remarks text is what is checked here. It is also the text compared with
            // NumberRegester further down.
            if (options.notesRequired && notes.equals(""))
            {
                showMesDialog(R.string.message_notes_must_enter);
                return false;
            }

            if (totals.netTotal < 0 || totals.discValue < 0 || totals.itemsTotal < 0)
            {
                showMesDialog(R.string.message_bill_no_payment_above);
                return false;
            }

            // --------------------------------------------------

            if (!(AccountSelection.isAllowPaymentHigherBill))
            {
                if (totals.remaining < 0)
                {
                    showMesDialog(R.string.message_bill_no_payment_above);
                    return false;
                }
            }

            if (!options.allowRepeatNumberRegister)
            {
                // The remarks text is checked against other bills' register numbers, excluding
                // this bill itself.
                if (!isNumberAvailable(currentGuid, customerGuid, notes))
                {
                    showMesDialog(R.string.bills_already_exists);
                    return false;
                }
            }

            // The raw field value is checked here, so a typed 0 rate fails even though
            // getCurrencyRate would treat it as 1.
            if (currencyPrice == 0)
            {
                showMesDialog(R.string.message_currency_price_less_than_zero);
                return false;
            }

            // The default currency must keep a rate of exactly 1. For example, the default
            // currency with a rate of 3.75 is rejected. GUIDs are compared case-insensitively.
            if (currencyPrice != 1 && currencyGUID.toUpperCase().equals((AppContext.defaultCurrency.guid).toUpperCase()))
            {
                showMesDialog(R.string.message_currency_price_less_than_zero);
                return false;
            }

            if (options.validateNumberRegister && !checkBillReferences(payType, currentGuid, customerGuid))
            {
                return false;
            }

            // A nonzero limit keeps the remaining amount within plus or minus the limit. With a
            // limit of 500, remaining 600 and -600 are rejected and 400 passes.
            if (!(AccountSelection.limitAmountAlert2 == 0))
            {
                if ((totals.remaining > 0) && (totals.remaining > AccountSelection.limitAmountAlert2))
                {
                    showMesDialog(R.string.message_bill_more_than_alert);
                    return false;
                }

                if ((totals.remaining < 0) && (totals.remaining < ((-1) * AccountSelection.limitAmountAlert2)))
                {
                    showMesDialog(R.string.message_bill_more_than_alert);
                    return false;
                }
            }

            // When canEditPayType is false and the access level is 2 or 3, any positive extra,
            // discount or tax blocks the save.
            if (!canEditPayType() && (SettingsStore.getAccessLevel() == 3 || SettingsStore.getAccessLevel() == 2))
            {
                if (this.extraTotal.getDouble() > 0)
                {
                    showMesDialog(R.string.message_you_cant_add_extra);
                    return false;
                }

                if (discountTotal.getDouble() > 0)
                {
                    showMesDialog(R.string.message_you_cant_add_disc);
                    return false;
                }

                if (taxTotal.getDouble() > 0)
                {
                    showMesDialog(R.string.message_you_cant_add_tax);
                    return false;
                }
            }

            // Discount and profit-limit checks apply only to sale bills that are not returns.
            if (isSaleType() && !(isReturnBill()))
            {
                if (!AccountUtils.checkDiscount(totals.itemsTotal, totals.discValue, totals.discPercent, "")) return false;

                if (!bill.checkProfitLimits())
                {
                    return false;
                }
            }

            if (!bill.checkMaterialsAssigned())
            {
                return false;
            }

            return super.validateForSave();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1127", e);
            return false;
        }
    }

    /**
     * Blank text after trimming always counts as available. Otherwise it counts non-recycled bills
     * with the same NumberRegester, restricted to the customer when that GUID is non-zero and
     * excluding the given bill when that GUID is non-zero. Any match returns false. Example:
     * editing bill X, whose register "A1" no other bill uses, gives a count of 0 and returns true.
     */
    public static boolean isNumberAvailable(String billGUID, String customerGUID, String billNumber) throws Exception
    {
        if (billNumber.trim().equals(""))
        {
            return true;
        }

        // Single quotes are doubled so the text stays inside the SQL string literal; for example,
        // O'Neil becomes O''Neil.
        String sql = "Bills.IsRecycleBin = 0 and NumberRegester = '" + billNumber.replace("'", "''") + "'";

        if (!(customerGUID.equals("00000000-0000-0000-0000-000000000000")))
        {
            sql = sql + " and CustGUID = '" + customerGUID + "'";
        }

        if (!(billGUID.equals("00000000-0000-0000-0000-000000000000")))
        {
            sql = sql + " and GUID <> '" + billGUID + "'";
        }

        int bills = AppContext.getDb().getCount("Bills", sql);

        if (bills != 0)
        {
            return false;
        }

        return true;
    }

    /**
     * A reference bill must be set, and no other live bill may already point to it. The reference
     * bill's customer and pay type are then read and passed, together with this bill's values, to
     * itemAdapter.validateSaleQuantities over BillItems.
     */
    public final boolean checkBillReferences(int payType, String billGuid, String billOwnerGuid) throws Exception
    {
        if (referenceGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            showMesDialog(R.string.bills_must_enter_refID);
            return false;
        }

        String sql = "ReferenceGUID = '" + referenceGuid + "' and (IsRecycleBin = 0) ";

        // Excluding the bill's own GUID lets a saved bill keep its reference when it is edited.
        if (!(billGuid.equals("00000000-0000-0000-0000-000000000000")))
        {
            sql = sql + " and GUID <> '" + billGuid + "'";
        }

        int refCount = AppContext.getDb().getCount("Bills", sql);

        if (refCount > 0)
        {
            showMesDialog(R.string.bills_ref_bill_already_has_reference);
            return false;
        }

        //---------------------------------------

        sql = "select CustGUID, PayType from Bills where GUID = '" + referenceGuid + "'";

        ArbDbCursor cr = AppContext.getDb().rawQuery(sql);

        String referenceBillOwnerGuid;
        int referenceBillPayType;

        try
        {
            cr.moveToFirst();

            // A reference GUID with no matching row falls back to the zero customer GUID and pay
            // type 0, and the quantity check still runs.
            if (!(cr.isAfterLast()))
            {
                referenceBillOwnerGuid = cr.getGuid("CustGUID");
                referenceBillPayType = cr.getInt("PayType");
            }
            else
            {
                referenceBillOwnerGuid = "00000000-0000-0000-0000-000000000000";
                referenceBillPayType = 0;
            }
        }
        finally
        {
            // The cursor is closed in finally, so it is released even when reading a column
            // throws.
            if (cr != null)
            {
                cr.close();
            }
        }

        return itemAdapter.validateSaleQuantities("BillItems", referenceGuid, referenceBillOwnerGuid,
                billOwnerGuid, referenceBillPayType, payType,
                isReturnBill());
    }

    public final void updateEntryBondsButton(int entryCount)
    {
        try
        {
            // The button is hidden when there is no entry GUID, when the count is 0 or less, or
            // when the user lacks the "entry_bonds" view id. onAfterAdd and clearForm pass 0,
            // which always hides it.
            if (entryGuid.equals("00000000-0000-0000-0000-000000000000") || entryCount <= 0 || !AccountUtils.hasViewId("entry_bonds"))
            {
                findViewById(R.id.buttonEntryBonds).setVisibility(View.GONE);
                return;
            }

            ArbDbButton button = (ArbDbButton) findViewById(R.id.buttonEntryBonds);

            // The label is the localized text followed by the count, for example "<entry_bonds
            // text>: 3".
            button.setText(getLang(R.string.entry_bonds) + ": " + Integer.toString(entryCount));

            button.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc475", e);
        }
    }

    /**
     * Returns false only when the sync server is not allowed, the bill type is 1 or 3, and
     * options.type is 1. Every other combination returns true.
     */
    public final boolean canEditPayType()
    {
        if (SettingsStore.isSyncServerAllowed())
        {
            return true;
        }

        if ((options.billType != 1) && (options.billType != 3))
        {
            return true;
        }

        return !(options.type == 1);
    }

    @Override
    public void clickPrint(View v)
    {
        // Printing always goes through the save path (isSave true). Whether a preview shows
        // afterwards follows the global isPrintPreview setting.
        printPreview(v, false, AccountSelection.isPrintPreview, false, true);
    }

    /**
     * Validation runs on the calling thread before SaveThread2 starts with code 0; postBill
     * differs only in using code 1.
     */
    public void generateEntry(View v)
    {
        if (!validateForSave())
        {
            return;
        }

        try
        {
            showDialogMessage(v, R.string.message_progress_saving, false);
            SaveThread2 saveTask = new SaveThread2(this, v, 0);
            saveTask.start();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc799", e);
        }

    }

    @Override
    public void clickEntryBonds(View v)
    {
        try
        {
            Intent mainIntent = new Intent(this, EntryBonds.class);

            // The entry GUID is passed to EntryBonds under the extra key "GUID".
            mainIntent.putExtra("GUID", entryGuid);

            startActivity(mainIntent);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc777", e);
        }
    }

    public void postBill(View v)
    {
        if (!validateForSave())
        {
            return;
        }

        try
        {
            showDialogMessage(v, R.string.message_progress_saving, false);
            SaveThread2 saveTask = new SaveThread2(this, v, 1);
            saveTask.start();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc799", e);
        }
    }

    @Override
    public final void deleteRecordRow() throws Exception
    {

        // deleteFinal selects deleteBill over deleteBill2. Both receive the current bill, the
        // selected store and the negation of isInput.
        if (options.deleteFinal)
        {
            AccountUtils.deleteBill(currentGuid, storesEdit2.getGUID(), !options.isInput);
        }
        else
        {
            AccountUtils.deleteBill2(currentGuid, storesEdit2.getGUID(), !options.isInput);
        }

        executeSql("");
    }

    @Override
    public final String getDefaultStoreGuid()
    {
        return storesEdit2.getGUID();
    }

    @Override
    public final String getDefaultCostGuid()
    {
        return costEdit.getGUID();
    }

    @Override
    public final void onAfterAdd()
    {
        // After the superclass resets the form, the reference is cleared, the details are hidden
        // with saving enabled, and the entry-bonds button is hidden.
        super.onAfterAdd();

        referenceGuid = "00000000-0000-0000-0000-000000000000";
        setDetailsVisible(false, false);
        updateEntryBondsButton(0);
    }

    /**
     * The details layout is shown only when isNew is true. Saving is enabled only when both isNew
     * and isPicker are false. Example: (false, false) hides the details and enables save, while
     * (true, false) shows them and disables save.
     */
    public final void setDetailsVisible(boolean isNew, boolean isPicker)
    {
        boolean a = (!isNew) && (!isPicker);

        View v = findViewById(R.id.layoutDetails);

        if (isNew)
        {
            v.setVisibility(View.VISIBLE);
        }
        else
        {
            v.setVisibility(View.GONE);
        }

        setSaveEnabled(a);
    }

    @Override
    public final void clearForm()
    {
        BillPatternSettings options = this.options;

        // The superclass clears first; the lines below then reapply the pattern's defaults on top
        // of that state.
        super.clearForm();

        try
        {
            setFilterText("");
            loadAccountName("00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000");

            entryGuid = "00000000-0000-0000-0000-000000000000";

            // The default customer is applied only when the pattern has one and its default pay
            // type is 0. Otherwise the customer is cleared, and pay type 1 also resets the account
            // to the cash account.
            if ((!options.defaultCustomer.equals("00000000-0000-0000-0000-000000000000")) && options.payType == 0)
            {
                customersEdit.setGUID(options.defaultCustomer);
            }
            else
            {
                customersEdit.clear();

                if (options.payType == 1)
                {
                    accountsEdit.setGUID(options.cashAccount);
                }
            }

            paymentSpinner.setNumber(options.payType);

            costEdit.setGUID(options.costGuid);

            remarksEdit.setText("");

            taxTotal.setHint("");

            // A nonzero default tax is filled in, and setKeyListener(null) stops keyboard input to
            // the field. A zero default leaves the field as the superclass cleared it, apart from
            // the hint.
            if (options.defaultTax != 0)
            {
                taxTotal.setText(AccountUtils.formatAmountDigits(options.defaultTax, false));
                taxTotal.setKeyListener(null);
            }

            setColor(16777215);

            setDetailsVisible(false, false);

            // Currency and rate are reset before refreshTotals runs.
            refreshCurrency();
            refreshTotals();

            updateEntryBondsButton(0);

            updateView();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc407", e);
        }
    }

    @Override
    public final void loadRecordById(int version, String guid) throws Exception
    {
        // Records linked to an extra row are not loaded. ExtraCount comes from BillExtra.
        // TransferCount and AssembleCount count operations that use the bill as input or output.
        // EntryNum is the number of the bill's entry.
        super.loadRecordById(version, guid);

        String query = "GUID, Number, Date," +
                " PayType, Notes, Color," +
                " Printer, ReferenceGUID," +
                " NumberRegester, EditorGUID," +
                " IsPosted, CustAccGUID," +
                " CustGUID, StoreGUID, CostGUID," +
                " EntryGUID, IsImport, Total," +
                " Disc, DiscCelsius, Extra," +
                " ExtraCelsius, Tax, TaxCelsius, PayCash," +
                " PayBank, PayPoints, CurrencyGUID," +
                " CurrencyVal, SecurityID," +
                " IsRecycleBin, ModifiedDate, UserGUID, ";

        query = query + " (select count(*) from BillExtra where BillExtra.ParentGUID = Bills.GUID) as ExtraCount, ";

        query = query + " (select count(*) from TransferOperation where TransferOperation.BillOutGUID = Bills.GUID or TransferOperation.BillInGUID = Bills.GUID) as TransferCount, ";

        query = query + " (select count(*) from AssembleOperation where AssembleOperation.BillOutGUID = Bills.GUID or AssembleOperation.BillInGUID = Bills.GUID) as AssembleCount, ";

        query = query + " (select Number from EntryBonds where EntryBonds.GUID = Bills.EntryGUID) as EntryNum ";

        String sql = " select " + query + " from Bills where GUID = '" + guid + "'";

        ArbDbCursor c = AppContext.getDb().rawQuery(sql);
        c.moveToFirst();

        if (!(c.isAfterLast()))
        {
            // A bill with any BillExtra rows shows the not-allowed message and posts UI task 2. It
            // then returns before the record and items are read.
            if (c.getInt("ExtraCount") > 0)
            {
                showMesDialog(getLang(R.string.bill_showed_full_not_allowed) + "\n" + getLang(R.string.bill_showed_full_not_allowed_extra));

                runOnUiThread(new BackgroundRunnable(this, 2));
                return;
            }

            referenceGuid = c.getGuid("ReferenceGUID");

            // With no reference, runOnUiAction receives empty text. Otherwise it receives the
            // reference bill's pattern name joined to the bill number, built the same way as in
            // loadBillsList.
            if (referenceGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                runOnUiAction("");
            }
            else
            {
                sql = " select ";

                if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                {
                    sql = sql + "  BillsPatterns.Name + '_' + CONVERT(varchar, Bills.Number) as Name,   BillsPatterns.LatinName + '_' + CONVERT(varchar, Bills.Number) as LatinName ";
                }
                else
                {
                    sql = sql + "  BillsPatterns.Name + '_' + Bills.Number as Name,   BillsPatterns.LatinName + '_' + Bills.Number as LatinName ";
                }

                sql = sql + " from Bills  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID  where Bills.GUID = '" + referenceGuid + "'";

                // The name column is chosen by AppContext.getNameField, with empty text as the
                // fallback when nothing is found.
                String refNumber = AppContext.getDb().getValueSQL(sql, AppContext.getNameField(), "");

                runOnUiAction(refNumber);
            }

            readRecordInfo(c);

            // The items are queried with the GUID read from the row. The cursor is then passed to
            // CursorUiTask code 13 on the UI thread. If no row matched, none of this runs.
            String billGuid = c.getGuid("GUID");

            itemAdapter.queryItems(billGuid);

            runOnUiThread(new CursorUiTask(this, c, 13));
        }
    }
}
