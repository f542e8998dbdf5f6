/*
 * Runs an Android screen for entering one bond (a payment or receipt, depending on the pattern).
 * Each bond is a single row in the Bonds table plus a journal entry with one line written through
 * JournalWriter. onCreate reads the BondsPatterns row named by the PatternsGUID extra into
 * pattern, decides hasChildAccounts, and only then calls startSetting, which binds the edits and
 * listeners that later code relies on. insert and update write the bond row and then call
 * saveJournal. loadRecord rebuilds the form from the journal lines, dividing by the stored rate
 * and splitting amount rows from VAT rows. The shared suppressWatchers flag decides when the VAT
 * text watchers may call recalcTotals, and printing can save inside a transaction on a background
 * thread.
 */
package acc.app.accapp;

import common.BondsBaseActivity;
import common.JournalWriter;
import common.PriceFormat;
import common.PrintMenu;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbEditButton;
import acc.db.arbdatabase.GuidEdit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AccessLevel;
import core.AccountItem;
import core.AppGlobal;
import core.AppOptions;
import core.BondData;
import core.EntryItem;
import core.PrintSettings;
import core.Titles;

/**
 * Screen class for a single bond. Most of its state comes from BondsBaseActivity fields such as
 * pattern, string, currentGuid, securityId and notesEdit, which the overrides here read and set.
 */
public class BondsSmart extends BondsBaseActivity {
    /**
     * Set in onCreate when the pattern's default face account has child accounts in Accounts. When
     * true, startSetting limits the face account picker to those children, and clearFields leaves
     * the face account empty instead of presetting the parent.
     */
    public boolean hasChildAccounts = false;
    /**
     * Amount in the bond currency; saveJournal puts it on the debit or credit side of the single
     * journal line according to pattern.isFieldDebit.
     */
    public ArbDBEditText amountEdit;
    /**
     * VAT amount field; recalcTotals overwrites it whenever the rate field is non-zero, otherwise
     * the typed value is kept.
     */
    public ArbDBEditText vatValueEdit;
    /**
     * VAT rate field; a negative value marks a tax of type 0, and recalcTotals turns it positive
     * and passes isTaxVat false.
     */
    public ArbDBEditText vatRateEdit;
    /**
     * Exchange rate for the selected currency; it is forced to 1 and disabled for the default
     * currency, and saveJournal and getTieRate read 0 here as 1.
     */
    public ArbDBEditTotal tieTotal;

    public CalendarEdit dateEdit;
    public AccountsEdit accountEdit;
    public AccountsEdit faceAccountEdit;
    /**
     * Register number stored in the NumberRegester column; onCreate hides it when the pattern does
     * not show it.
     */
    public ArbDbEditButton numberRegesterEdit;
    public CostEdit costEdit;

    /**
     * Totals bar fields: recalcTotals shows the amount in creditTotal and the VAT in vatTotal,
     * while the debit total layout is made invisible in onCreate.
     */
    public ArbDBEditTotal debitTotal;
    public ArbDBEditTotal creditTotal;
    public ArbDBEditTotal vatTotal;
    public ArbDbButton originButton;

    public CurrencySpinner currencySpinner;
    /**
     * Index of the last non-default currency whose rate was loaded into tieTotal; -1 means the
     * default currency is selected. The spinner listener fetches a rate only when the new index
     * differs from this value.
     */
    public int currencyIndex = -1;
    public static final int DEFAULT_INDEX = 0;

    /**
     * GUID of the journal entry behind the loaded bond, filled by loadRecord; while it is the
     * empty GUID, clickOrigin returns without opening anything.
     */
    public String entryGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * The VAT watchers act only while this is true. recalcTotals sets it to false for its own
     * duration and back to true at the end, so the values it writes into the VAT fields do not
     * fire the watchers again.
     */
    public boolean suppressWatchers = false;

    /**
     * Adds a new bond row, then its journal entry, then a log record. The row values are read from
     * the edits before any SQL runs. Errors from the statement or from saveJournal propagate to
     * the caller.
     */
    @Override
    public final boolean insert(boolean isContinue, boolean isCopy) throws Exception {
        super.insert(isContinue, isCopy);

        // The new number is one more than what AppGlobal.getNewNumber returns for this table and
        // this pattern's filter, so numbering runs per pattern.
        int NoSave = AppGlobal.getNewNumber(string, whereFilter) + 1;
        String date = dateEdit.getDate();
        String dateTime = dateEdit.getDateTime();
        String GUID = ArbSQLGlobal.newGuid();
        String Notes = notesEdit.getStr();
        String accountID = accountEdit.getGUID();
        String faceId = faceAccountEdit.getGUID();
        double Price = amountEdit.getDouble();
        String NumberRegester = numberRegesterEdit.getStr();

        // Fifteen placeholders, bound in the same column order below; EntryGUID is not set here
        // and is left to the journal step.
        String insertStr = " insert into "+ string + " " +
                " ( "
                + " Number"
                + ", GUID"
                + ", Date"
                + ", DateTime"
                + ", BondsPatternsGUID"
                + ", Notes"
                + ", AccountGUID"
                + ", CurrencyGUID"
                + ", CurrencyVal"
                + ", NumberRegester"
                + ", DeviceSave"
                + ", SecurityID"
                + ", IsOffline"
                + ", ModifiedDate"
                + ", UserGUID"

                + " ) "
                + " values "
                + " ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

        ArbDbStatement insertStatement = AppGlobal.dbWrite().compileStatement(insertStr);

        insertStatement.bindInt(1, NoSave);
        insertStatement.bindGuid(2, GUID);
        insertStatement.bindDate(3, date);
        insertStatement.bindDateTime(4, dateTime);
        insertStatement.bindGuid(5, patternsGuid);
        insertStatement.bindStr(6, Notes);
        insertStatement.bindGuid(7, accountID);
        insertStatement.bindGuid(8, getCurrencyGuid());
        // getTieRate turns an empty or zero rate into 1, so CurrencyVal is never stored as 0 from
        // this path.
        insertStatement.bindDouble(9, getTieRate());
        insertStatement.bindStr(10, NumberRegester);
        insertStatement.bindInt(11, AppGlobal.getDeviceId());
        insertStatement.bindInt(12, securityId);
        insertStatement.bindBool(13, AppGlobal.isOffline);
        insertStatement.bindDateTime(14, AppGlobal.getDateTimeNow());
        insertStatement.bindGuid(15, AppGlobal.userGuid);

        insertStatement.executeInsert();

        // The journal entry is written after the bond row and keyed by its GUID; saveJournal logs
        // and rethrows its errors, so a failed journal rolls the insert back.
        saveJournal(GUID);

        AppGlobal.showToast(R.string.meg_added_successfully);

        // When saving and continuing without copying, currentGuid and currentNumber keep their
        // previous values; otherwise the screen now points at the new row.
        if (!isContinue || isCopy) {
            currentGuid = GUID; currentNumber = NoSave;
        }

        // Logs the number, GUID and amount; the third argument is 0 here and 1 in update.
        addLog(NoSave, GUID,
                0, Price, 0);
        // Posted to the UI thread because insert may run from the background print thread; the
        // bill image is loaded only when the screen shows bill images.
        runOnUiThread(new Runnable() {
            public void run() { if (isBillImage) { loadBillImage(currentGuid);} } });

        refreshButtons();

        return true;
    }

    /**
     * Resets the form to a blank bond, using pattern defaults where they exist. Errors are logged,
     * not thrown.
     */
    @Override
    public final void clearFields() {

        resetFields(true);

        try {

            costEdit.clear();
            notesEdit.setText("");
            amountEdit.setText("");
            vatValueEdit.setText("");
            vatRateEdit.setText("");

            // The pattern's default account wins; only when it is the empty GUID does the default
            // account from SettingsScreen apply.
            if ( ! pattern.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) accountEdit.setGUID(pattern.defAccGuid);
            else accountEdit.setGUID(SettingsScreen.defaultAccountGuid);

            // With child accounts the face account stays blank so the user must pick one of the
            // children the filter allows.
            if( ! hasChildAccounts) faceAccountEdit.setGUID(pattern.defAccFaceGuid);

            currencySpinner.selectDefault();

            numberRegesterEdit.clearValue();

            // Passing the empty GUID clears the shown account balance.
            setBalanceAccount("00000000-0000-0000-0000-000000000000");

            // Runs after the face account is set, so the cost center can follow the face account's
            // hold fields.
            applyCostHold();

            // A new record has no journal entry yet, so the origin link is hidden.
            findViewById(R.id.layoutOrigin).setVisibility(View.GONE);

            refreshButtons();

        } catch (Exception error) {
            ArbGlobal.addError("Acc166",error);
        }
    }

    /**
     * For patterns with final delete, removes the bond's journal entry before the base class
     * deletes the bond itself. The items are deleted first, then their EntryBonds header, both
     * keyed by the EntryGUID read from the Bonds row.
     */
    @Override
    public final void deleteRecord() throws Exception {

        if(pattern.isDeleteFinal) {

            // The entry GUID must be read before super.deleteRecord removes the Bonds row that
            // holds it.
            String entryID1 = AppGlobal.dbWrite().getValueGuid("Bonds",
                    "EntryGUID", "GUID = '" + sqlLiteral(currentGuid) + "'");

            String deleteString1 = "delete from EntryBondsItems "
                    + "  where ParentGUID = '"
                    + sqlLiteral(entryID1) + "'";
            AppGlobal.dbWrite().execSQL(deleteString1);

            String deleteString2 = "delete from EntryBonds "
                    + " where GUID = '" + sqlLiteral(entryID1) + "'";

            AppGlobal.dbWrite().execSQL(deleteString2);

        }

        super.deleteRecord();

    }

    /**
     * Loads the bond header and every journal line of its entry in one joined query. It fills a
     * BondData off the UI thread, then applies it to the edits on the UI thread and looks up the
     * entry number for the origin link. The VAT branch uses settings.amount and
     * settings.currencyVal, which an earlier amount row must already have filled.
     */
    @Override
    public final void loadRecord(String GUID) throws Exception {

        super.loadRecord(GUID);

        String bondString = " select "
                + " Bon.Number "
                + ", Bon.Date "
                + ", Bon.AccountGUID as AccBond "
                + ", Bon.Notes "

                + ", Bon.NumberRegester "
                + ", Bon.CurrencyGUID "
                + ", Bon.CurrencyVal "

                + ", Bon.EntryGUID "
                + ", ParentVatGUID "

                + ", Bon.SecurityID "
                + ", Bon.IsRecycleBin "
                + ", Bon.ModifiedDate "
                + ", Bon.UserGUID "

                + ", EntryBondsItems.AccountGUID"
                + ", EntryBondsItems.Debit"
                + ", EntryBondsItems.Credit"
                + ", EntryBondsItems.CostGUID"
                + ", EntryBondsItems.ParentVatGUID"

                + " , Accounts.TaxGUID "
                + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                + " , Coalesce(Taxes.Type, 0) as TaxType "

                + " from "+ string + " as Bon "
                + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bon.EntryGUID "
                + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                + " left join Taxes on Taxes.GUID = Accounts.TaxGUID "
                + " where Bon.GUID = '" + sqlLiteral(GUID) + "'"

                + " order by EntryBondsItems.ParentVatGUID";


        // Collects every value read from the cursor so that the widgets are touched only later,
        // inside runOnUiThread.
        BondData settings = new BondData();

        ArbDbCursor cursor = null;

        try {
            cursor = AppGlobal.dbWrite().rawQuery(bondString);
            cursor.moveToFirst();

            boolean firstItem = true;

            while (cursor.isAfterLast() == false) {

                // Base-class fields come from the first row only; the bond columns repeat on every
                // joined row.
                if (firstItem) {
                    loadBaseFields(cursor);
                }

                String parentVatID = cursor.getGuid("ParentVatGUID");
                String emptyGuid = "00000000-0000-0000-0000-000000000000";

                // rows without a parent VAT row hold the bond amount, the other rows hold its VAT
                if(parentVatID.equals(emptyGuid)) {

                    // Header values are taken from the first amount row. firstItem turns false
                    // here, so they are not read again.
                    if (firstItem) {

                        settings.date = cursor.getDate("Date");
                        settings.accountGuid = cursor.getGuid("AccBond");
                        settings.notes = cursor.getStr("Notes");
                        settings.numberRegester = cursor.getStr("NumberRegester");

                        settings.currencyGuid = cursor.getGuid("CurrencyGUID");
                        currencyIndex = currencySpinner.getIndex();

                        settings.currencyVal = cursor.getDouble("CurrencyVal");

                        settings.isLoaded = true;

                        firstItem = false;
                    }

                    // A debit pattern takes its face line from the row with a positive debit. For
                    // example, Debit 150 with CurrencyVal 1.5 yields amount 100 and that row's
                    // account, cost center and tax.
                    if(pattern.isFieldDebit && cursor.getDouble("Debit") > 0.0d) {

                        // Journal lines are kept in the base currency, so dividing by the bond's
                        // stored rate gives back the amount in the bond currency.
                        settings.amount = cursor.getDouble("Debit") / settings.currencyVal;
                        settings.faceAccountGuid = cursor.getGuid("AccountGUID");
                        settings.costGuid = cursor.getGuid("CostGUID");

                        settings.taxPrice = cursor.getDouble("TaxPrice");
                        settings.taxGuid = cursor.getGuid("TaxGUID");
                        settings.taxType = cursor.getInt("TaxType");
                    }

                    // Mirror of the debit case for credit patterns: the positive credit row
                    // supplies the amount, face account, cost and tax.
                    if(! pattern.isFieldDebit && cursor.getDouble("Credit") > 0.0d) {

                        settings.amount = cursor.getDouble("Credit") / settings.currencyVal;
                        settings.faceAccountGuid = cursor.getGuid("AccountGUID");
                        settings.costGuid = cursor.getGuid("CostGUID");

                        settings.taxPrice = cursor.getDouble("TaxPrice");
                        settings.taxGuid = cursor.getGuid("TaxGUID");
                        settings.taxType = cursor.getInt("TaxType");

                    }

                } else {

                    // A VAT row: the current amount is placed on the pattern's side so it can be
                    // combined with the VAT on that side.
                    double debitTaxPrice = 0.0d;
                    double creditTaxPrice = 0.0d;

                    if (pattern.isFieldDebit) {
                        debitTaxPrice = settings.amount ;
                    } else {
                        creditTaxPrice = settings.amount ;
                    }

                    double debitVat = cursor.getDouble("Debit") / settings.currencyVal ;
                    double creditVat = cursor.getDouble("Credit") / settings.currencyVal;

                    // With no tax on the account, or a tax type other than 0, the VAT line is kept
                    // as the VAT value. For type 0 the VAT is added back into the amount and the
                    // VAT value is negated. For example, amount 100 and VAT 15 on the same side
                    // give amount 115 and VAT value -15.
                    if(settings.taxGuid.equals(emptyGuid) || settings.taxType != 0) {

                        if(debitVat != 0.0d) settings.vatValue = debitVat;
                        if(creditVat != 0.0d) settings.vatValue = creditVat;

                    } else {

                        if(debitTaxPrice != 0.0d && debitVat != 0.0d)
                                settings.amount = debitTaxPrice + debitVat;
                        if(creditTaxPrice != 0.0d && creditVat != 0.0d)
                                settings.amount = creditTaxPrice + creditVat;

                        if(debitVat != 0.0d) settings.vatValue = debitVat * -1;
                        if(creditVat != 0.0d) settings.vatValue = creditVat * -1;

                    }

                    // When the pattern computes VAT, the rate is shown only if the stored VAT
                    // matches what the account's tax rate gives for the total. Otherwise vatRate
                    // stays 0, so recalcTotals keeps the stored VAT value.
                    if (pattern.isCalVat) {
                        ArbGlobal.addMes("isCalVAT:True");

                        double vat = settings.vatValue ;
                        double total = settings.amount ;

                        double taxPrice = settings.taxPrice ;

                        ArbGlobal.addMes("taxPrice:" + taxPrice);
                        ArbGlobal.addMes("vat:" + vat);
                        ArbGlobal.addMes("total:" + total);

                        if(taxPrice != 0.0d && vat != 0.0d && total != 0.0d) {

                            double vatPrice = 0.0d;

                            if(settings.taxType == 0) {
                                // Type 0 taxes use a negative rate, the same convention
                                // recalcTotals and the face account listener follow.
                                taxPrice = taxPrice * -1;
                            }

                            // Both sides are scaled by 100 before AppGlobal.isZero tests their
                            // difference.
                            double calVat = AppGlobal.calcVat(total, taxPrice) * 100 - vat * 100;

                            if(AppGlobal.isZero(calVat)) {
                                vatPrice = taxPrice;
                            }

                            settings.vatRate = vatPrice;
                        }
                    }

                }

                cursor.moveToNext();
            }

        } catch (Throwable error) {
            if (cursor != null) {
                cursor.close();
            }

            throw error;
        }

        if (cursor != null) {
            cursor.close();
        }

        // Widget updates run only if at least one amount row was read; a bond without matching
        // journal lines leaves the form as it was.
        runOnUiThread(new Runnable() {
            public void run() {
                if(settings.isLoaded) {

                    try {

                    dateEdit.setDate(settings.date);
                    accountEdit.setGUID(settings.accountGuid);

                    notesEdit.setText(settings.notes);

                    numberRegesterEdit.setText(settings.numberRegester);

                    currencySpinner.selectGuid(settings.currencyGuid);
                    currencyIndex = currencySpinner.getIndex();
                    tieTotal.setPrice(settings.currencyVal);

                    setBalanceAccount(settings.accountGuid);

                    // The amount was already divided by CurrencyVal while reading rows.
                    amountEdit.setPrice(settings.amount);
                    faceAccountEdit.setGUID(settings.faceAccountGuid);
                    costEdit.setGUID(settings.costGuid);

                    // The flag is false while the VAT fields are filled, so the VAT value watcher
                    // does not clear the loaded rate. It is then set to true before recalcTotals
                    // runs.
                    suppressWatchers = false;
                    vatRateEdit.setPrice(settings.vatRate);
                    vatValueEdit.setPrice(settings.vatValue);

                    suppressWatchers = true;

                    // If the loaded rate is non-zero, recalcTotals recomputes the VAT value from
                    // the amount; otherwise the loaded VAT value stays.
                    recalcTotals();
                    refreshButtons();

                    } catch (Exception error) {
                        ArbGlobal.addError("Acc819", error);
                    }

                }
            }
        });

        // The empty GUID means no stored record, so there is no entry to link to.
        if(GUID.equals("00000000-0000-0000-0000-000000000000")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                }
            });

        } else {

            cursor = null;

            try {

                // Looks up the journal entry number so the origin label can show it; entryGuid is
                // what clickOrigin opens.
                String sql = " select Bonds.EntryGUID"
                        +", EntryBonds.Number from Bonds "
                        +" inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID "
                        +" where Bonds.GUID = '"+ sqlLiteral(GUID) + "' ";

                cursor = AppGlobal.dbWrite().rawQuery(sql);
                cursor.moveToFirst();

                // No joined entry row: the origin layout is hidden and the method returns after
                // closing the cursor.
                if (cursor.isAfterLast()) {
                    cursor.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                        }
                    });

                    return;
                }

                entryGuid = cursor.getGuid("EntryGUID");
                final String entryStr = cursor.getStr("Number");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(R.id.tvOrigin)).setText(
                                AppGlobal.getLangText(R.string.bond_no) + " / " + entryStr );
                    }
                });

            } catch (Exception error) {
                ArbGlobal.addError("Acc568", error);
            }

            // The cursor is closed in its own try, so a failure while closing is logged rather
            // than thrown.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception error2) {
                ArbGlobal.addError("Acc568", error2);
            }

        }

    }

    /**
     * Prints the bond on a background thread behind a wait dialog. When isPrint is set and the
     * screen is editable, the record is first validated and saved, if needed, inside a
     * transaction, and the print runs only after a successful commit. Otherwise the record is
     * printed as shown, with no save.
     */
    public final void printReport(View view,boolean isLatin, boolean printUI, boolean isSave, boolean isPrint) {

        // The Latin choice is inverted when the swap option is on; for example, a request with
        // isLatin false prints Latin.
        if (AppOptions.isSwapLatin)
            isLatin = isLatin != true;

        if(isPrint && ! isReadOnly()) {

            // An invalid form stops here, before the wait dialog opens.
            if(!validate()) return;

            try {

                showDialogWait(view, R.string.print_please_wait, false);
                final boolean isLatinCon = isLatin ;

                Thread thread = new Thread() {
                    @Override
                    public void run() {

                        // When canSave refuses, nothing is saved or printed, and the dialog is
                        // still closed below.
                        if(canSave(view)) {

                            String saveId = currentGuid ;

                            boolean success = false ;
                            boolean mustRestoreRec = false ;
                            try {

                                AppGlobal.dbWrite().transactionBegin();
                                // An unchanged record is printed as stored, without saving or
                                // restoring it.
                                if (isUnchanged()) {
                                    success = true ;
                                    saveId = currentGuid ;
                                } else {
                                    // Saves without continuing or copying; on success the record
                                    // is restored after the save.
                                    success = save(false, false);
                                    if(success) { saveId = currentGuid ; mustRestoreRec = true ;}
                                }

                                if(success && mustRestoreRec)
                                    restoreRecord(saveId);

                                AppGlobal.dbWrite().transactionSuccess();

                            } catch (Exception error) {
                                ArbGlobal.addError("Acc685", error);
                                success = false ;
                                // Any exception in the save rolls the transaction back, and
                                // success false skips printing.
                                AppGlobal.dbWrite().transactionRollback();
                                AppGlobal.showSaveError(BondsSmart.this);

                            } finally {

                                // the saved record is printed only when the save and commit both succeeded
                                if(success == true) {

                                    try {
                                        print(isLatinCon, AppGlobal.userGuid, printUI, isSave, createPrintSettings(BondsSmart.this));
                                    } catch (Exception error) {
                                        ArbGlobal.addError("Acc1130",error);
                                    }

                                    // After printing, the option decides between starting a new
                                    // bond and reopening the printed one.
                                    if (AppOptions.isNewAfterPrint) {
                                        newRecord();
                                    } else {
                                        openRecord(saveId);
                                    }

                                    refreshButtons();

                                    updateNavigation();

                                }
                            }
                        }
                        closeDialogWait(view);
                    }
                };
                thread.start();

            } catch (Exception error) {
                ArbGlobal.addError("Acc900", error);
                return ;
            }

            return;

        }

        // Direct print path: no validation and no save.
        showDialogWait(view, R.string.print_please_wait, false);
        final boolean isLatinCon = isLatin ;

        Thread thread = new Thread() {
            @Override
            public void run() {

                try {

                    print(isLatinCon, AppGlobal.userGuid, printUI, isSave, createPrintSettings(BondsSmart.this));

                } catch (Exception error) {
                    ArbGlobal.addError("Acc1130",error);
                } finally {
                    closeDialogWait(view);
                }
            }
        };
        thread.start();

    }

    /**
     * Loads the pattern before anything else. errorSettingClose runs when the pattern row is
     * missing or any setup step throws.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_smart);

        try {

            // The screen needs a PatternsGUID extra; a missing extra ends up in the catch below
            // and closes the screen.
            patternsGuid = getIntent().getExtras().getString("PatternsGUID");

            String sql = " select * from BondsPatterns where GUID = '"
                    + sqlLiteral(patternsGuid) + "' ";

            ArbDbCursor cursor = null;

            try {
                cursor = AppGlobal.dbRead().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    pattern.name = cursor.getStr(AppGlobal.getNameField());
                    pattern.isFieldDebit = cursor.getBool("IsFieldDebit");
                    pattern.isCostCenter = cursor.getBool("IsCostCenter");
                    pattern.isCostAccBoth = cursor.getBool("IsCostAccBoth");
                    pattern.defAccGuid = cursor.getGuid("DefAccGUID");
                    pattern.defAccFaceGuid = cursor.getGuid("DefAccFaceGUID");

                    pattern.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");

                    pattern.type = cursor.getInt("Type");
                    pattern.isFieldVatValue = cursor.getBool("IsFieldVATValue");
                    pattern.isFieldVatRate = cursor.getBool("IsFieldVATRate");
                    pattern.isCalVat = cursor.getBool("IsCalVAT");
                    pattern.defVatAccGuid = cursor.getGuid("DefVatAccGUID");

                    pattern.isFieldCurrency = cursor.getBool("IsFieldCurrency");
                    pattern.isFieldTie = cursor.getBool("IsFieldTie");
                    cursor.getBool("IsFieldEquivalent");

                    pattern.isEntryEachItem = cursor.getBool("IsEntryEachItem");
                    pattern.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");

                    pattern.isDeleteFinal = cursor.getBool("IsDeleteFinal");

                    pattern.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");


                } else {
                    errorSettingClose();
                    return;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The global option can turn final delete off even when the pattern enables it.
            if( ! AppOptions.isFinalDeleteAllowed()) pattern.isDeleteFinal = false;

            // Computed before startSetting, which reads hasChildAccounts to build the face account
            // filter.
            if(! pattern.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {

                if(AppGlobal.dbRead().getCount("Accounts", "ParentGuid = '" +
                        sqlLiteral(pattern.defAccFaceGuid) + "'") > 0) hasChildAccounts = true;

            }
            titleName = pattern.name;

            ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
            butPrint.setOnClickListener(new PrintClickListener());
            butPrint.setOnLongClickListener(new PrintLongClickListener());
            butPrint.setImage(R.drawable.but_print);

            ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
            butSave.setOnClickListener(new SaveClickListener());
            butSave.setImage(R.drawable.but_save);

            originButton = (ArbDbButton) findViewById(R.id.butOrigin);
            originButton.setOnClickListener(new OriginClickListener());
            originButton.setImage(R.drawable.but_bond);

            debitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            creditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            vatTotal = (ArbDBEditTotal) findViewById(R.id.editVatTotal);
            TextView textCreditTotal = (TextView) findViewById(R.id.textCreditTotal);

            // Only one total is shown: the credit total, under a plain "total" label.
            textCreditTotal.setText(getLang(R.string.total));
            findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);

            // Binds amountEdit and the other edits; the visibility and listener code below needs
            // them bound.
            startSetting();

            isDeleteFinalMode = pattern.isDeleteFinal;
            refreshButtons();

            gravityLayoutView(R.id.layoutTitleMain);

            // Hides the currency, cost center, register number and VAT fields that the options or
            // pattern turn off.
            if ( ! AppOptions.isCurrencyEnabled)
            {
                findViewById(R.id.textCurrency).setVisibility(View.GONE);
                findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
            }

            if (!AppOptions.isCostCenterEnabled() || pattern.isCostCenter != true)
            {
                findViewById(R.id.textCost).setVisibility(View.GONE);
                findViewById(R.id.editCost).setVisibility(View.GONE);
            }

            if(!pattern.isShowNumberRegester) {
                findViewById(R.id.textNumberRegester).setVisibility(View.GONE);
                findViewById(R.id.editNumberRegester).setVisibility(View.GONE);
            }

            if(!pattern.isFieldVatValue) {
                findViewById(R.id.textVatValue).setVisibility(View.GONE);
                findViewById(R.id.editVatValue).setVisibility(View.GONE);
            }

            if(!pattern.isFieldVatRate) {
                findViewById(R.id.textVatRate).setVisibility(View.GONE);
                findViewById(R.id.editVatRate).setVisibility(View.GONE);
            }

            // The VAT totals row is hidden only when the pattern neither shows a VAT field nor
            // computes VAT.
            if(!pattern.isFieldVatValue && !pattern.isFieldVatRate && !pattern.isCalVat) {
                findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);
            }

            if (getAccessLevel() == AccessLevel.Block)
            { findViewById(R.id.layoutSave).setVisibility(View.GONE); }

            if (pattern.isVatReadOnly)
            {
                vatValueEdit.setReadOnly();
                vatRateEdit.setReadOnly();
            }

            ((TextView) findViewById(R.id.textAccounts)).setText(
                    pattern.isFieldDebit == true ? getLang(R.string.payment_account) : getLang(R.string.receipt_account));

            // Amount edits always recalculate; recalcTotals then recomputes the VAT value from the
            // rate.
            amountEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) { recalcTotals(); }
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
            });

            // When the user types a VAT value, the rate is cleared so recalcTotals keeps the typed
            // value instead of recomputing it. The flag is false during this, so clearing the rate
            // does not fire the rate watcher.
            vatValueEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    if (suppressWatchers) {
                        suppressWatchers = false;
                        vatRateEdit.setText("");
                        recalcTotals();
                        suppressWatchers = true;
                    }
                }
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
            });

            // A rate change recomputes the VAT value from the amount; the flag guards against
            // re-entry while recalcTotals writes the VAT value.
            vatRateEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    if (suppressWatchers) {
                        suppressWatchers = false;
                        recalcTotals();
                        suppressWatchers = true;
                    }
                }
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) { }
            });

            // The watchers become active only after all setup above has finished.
            suppressWatchers = true;

        } catch (Exception error) {
            ArbGlobal.addError("Acc163",error);
            errorSettingClose();
            return;
        }

    }

    /**
     * Sets the table, field and filter names the base class uses for numbering and navigation. It
     * binds the edits and attaches the currency and face account listeners, then calls
     * super.startSetting last. Errors are logged and the base setup still runs.
     */
    @Override
    public final void startSetting() {
        try {

            numberField = "Number";
            dateField = sortField = "Date";
            // The active filter also skips rows in the recycle bin, while whereFilter counts every
            // row of the pattern.
            whereFilter = " (BondsPatternsGUID = '" + sqlLiteral(patternsGuid) + "') " ;
            whereActiveFilter = " (BondsPatternsGUID = '" + sqlLiteral(patternsGuid) + "') and (IsRecycleBin = 0) " ;
            string = "Bonds" ;

            loadPatternSettings(patternsGuid, true, false);

            isItemsScreen = false ;
            isBillScreen = false ;
            isAutoNumber = true ;
            isAskSave = true ;
            isLockedScreen = false ;

            // The bill image area is shown only when the settings enable bill images; insert and
            // update also check isBillImage.
            isBillImage = SettingsScreen.isShowBillImage;
            if(isBillImage) {
                findViewById(R.id.include_bill_image).setVisibility(View.VISIBLE);
            }

            dateEdit = (CalendarEdit) findViewById(R.id.editDate);
            dateEdit.attach(this);

            numberRegesterEdit = (ArbDbEditButton) findViewById(R.id.editNumberRegester);

            accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
            accountEdit.labelView = (TextView) findViewById(R.id.textAccounts);
            accountEdit.setup(this);

            // Pattern type 3 relabels the face account as an employee.
            if(pattern.type == 3)
                ((TextView) findViewById(R.id.textAccuntBund)).setText(AppGlobal.getLangText(R.string.employee));

            faceAccountEdit = (AccountsEdit) findViewById(R.id.editAccFace);
            faceAccountEdit.labelView = (TextView) findViewById(R.id.textAccuntBund);
            // Hold fields make the picker carry each account's IsForceCostCenter and CostGUID,
            // which applyCostHold reads through getHold1 and getHold2.
            faceAccountEdit.holdField1 = "IsForceCostCenter";
            faceAccountEdit.holdField2 = "CostGUID";
            faceAccountEdit.setup(this);

            // Narrows the face account picker to children of the default face account, joining any
            // existing filter with "and".
            if (hasChildAccounts)
                if( ! pattern.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {

                    if( ! faceAccountEdit.filter.equals("")) {
                        faceAccountEdit.filter = faceAccountEdit.filter + " and ";
                    }

                    faceAccountEdit.filter = faceAccountEdit.filter + "(ParentGUID = '" + sqlLiteral(pattern.defAccFaceGuid) + "')" ;

                }

            if(pattern.isNotChangeAccount) {
                accountEdit.setEnabled(false);
            }

            amountEdit = (ArbDBEditText) findViewById(R.id.editAmount);
            vatValueEdit = (ArbDBEditText) findViewById(R.id.editVatValue);
            vatRateEdit = (ArbDBEditText) findViewById(R.id.editVatRate);

            currencySpinner = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
            currencySpinner.load(this, false, false);

            costEdit = (CostEdit) findViewById(R.id.editCost);
            costEdit.labelView = (TextView) findViewById(R.id.textCost);
            costEdit.setup(this);

            tieTotal = (ArbDBEditTotal) findViewById(R.id.editTie);

            // The form starts on the default currency with rate 1; a failure is logged and setup
            // continues.
            try {
                currencySpinner.selectDefault();
                currencyIndex = currencySpinner.getIndex();
                tieTotal.setPrice(1);
            } catch (Exception error) {
                ArbGlobal.addError("Acc1036", error);
            }

            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    try {

                        // Selecting the default currency locks the rate at 1 and resets
                        // currencyIndex to -1. Any other currency enables the rate field and
                        // fetches the rate for the bond date only when the index changes. For
                        // example, reselecting index 2 after editing its rate keeps the edited
                        // rate.
                        if (currencySpinner.defaultIndex == i) {
                            tieTotal.setEnabled(false);
                            tieTotal.setText("1");

                            currencyIndex = -1;

                        } else {

                            tieTotal.setEnabled(true);

                            if(currencyIndex != i) {

                                currencyIndex = i ;

                                double rate = AppGlobal.getCurrencyRate(currencySpinner.getGUID(),
                                        dateEdit.getDate());
                                tieTotal.setText(PriceFormat
                                        .toText(rate, false));
                            }

                        }

                    } catch (Exception error) {
                        ArbGlobal.addError("Acc520", error);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // After a face account is chosen, the cost center follows its hold fields and its
            // balance is shown. When the pattern computes VAT, the account's tax rate is loaded
            // into the rate field.
            faceAccountEdit.setOnSetGuid(new GuidEdit.OnSetGuidListener() {
                @Override
                public void onSetGuid(AccountItem account, String text) {
                    applyCostHold();

                    setBalanceAccount(account.guid);

                    if (pattern.isCalVat) {
                        String accountId = account.guid;

                        try {

                            String queryStatus = " select Accounts.GUID"
                                    + ", Accounts." + AppGlobal.getNameField() + " as Name "

                                    + " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID "
                                    + " , Coalesce(Taxes." + AppGlobal.getNameField() + ", '') as TaxName "
                                    + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                                    + " , Coalesce(Taxes.Type, 0) as TaxType "

                                    + " from Accounts "
                                    + " left join Taxes on Taxes.GUID = TaxGUID "

                                    + " where Accounts.GUID = '" + sqlLiteral(accountId) + "'";

                            ArbDbCursor cursor = null;

                            try {
                                cursor = AppGlobal.dbRead().rawQuery(queryStatus);
                                cursor.moveToFirst();
                                if(! cursor.isAfterLast()) {

                                    cursor.getGuid("TaxGUID");
                                    cursor.getStr("TaxName");
                                    double taxPrice = cursor.getDouble("TaxPrice");
                                    int taxType = cursor.getInt("TaxType");

                                    if (pattern.isCalVat) {

                                        // A zero tax price leaves the rate field as it is; a type
                                        // 0 tax is stored as a negative rate, which recalcTotals
                                        // reads as isTaxVat false.
                                        if (taxPrice != 0.0d) {

                                            if (taxType == 0)
                                                vatRateEdit.setPrice(taxPrice * -1);
                                            else
                                                vatRateEdit.setPrice(taxPrice);

                                        }
                                    }

                                }
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                        } catch (Exception error2) {
                            ArbGlobal.addError("Acc157", error2);
                        }
                    }

                }
            });
        } catch (Exception error) {
            ArbGlobal.addError("Acc165",error);
        }

        // Base setup runs after the subclass has set its table name and filters.
        super.startSetting();
    }

    /**
     * Rewrites the current bond row, keyed by currentGuid, with the same columns insert sets
     * except Number and GUID. It then saves the journal again and logs the change. Errors
     * propagate to the caller.
     */
    @Override
    public final boolean update(boolean isContinue, boolean isCopy) throws Exception {

        super.update(isContinue, isCopy);

        String date = dateEdit.getDate();
        String dateTime = dateEdit.getDateTime();
        String Notes = notesEdit.getStr();
        String accountID = accountEdit.getGUID();
        String faceId = faceAccountEdit.getGUID();
        String numberRegester = numberRegesterEdit.getStr();

        double Price = amountEdit.getDouble();

        String updateStr = " update " + string + " "
                + " set  Date = ?, DateTime = ?, BondsPatternsGUID = ?, Notes = ? "
                + " , AccountGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, NumberRegester = ?, DeviceSave = ?, SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ? "
                + " where GUID = ? ";

        ArbDbStatement updateStatement = AppGlobal.dbWrite().compileStatement(updateStr);

        updateStatement.bindDate(1, date);
        updateStatement.bindDateTime(2, dateTime);
        updateStatement.bindGuid(3, patternsGuid);
        updateStatement.bindStr(4, Notes);
        updateStatement.bindGuid(5, accountID);
        updateStatement.bindGuid(6, getCurrencyGuid());
        updateStatement.bindDouble(7, getTieRate());
        updateStatement.bindStr(8, numberRegester);
        updateStatement.bindInt(9, AppGlobal.getDeviceId());
        updateStatement.bindInt(10, securityId);
        updateStatement.bindBool(11, AppGlobal.isOffline);
        updateStatement.bindDateTime(12, AppGlobal.getDateTimeNow());
        updateStatement.bindGuid(13, AppGlobal.userGuid);

        // The last placeholder is the WHERE key; currentGuid must point at an existing bond.
        updateStatement.bindGuid(14, currentGuid);

        updateStatement.executeUpdate();

        // The journal is written again for the same bond GUID after the row update.
        saveJournal(currentGuid);

        addLog(currentNumber, currentGuid,
                1, Price, 0);
        runOnUiThread(new Runnable() {
            public void run() { if (isBillImage) { loadBillImage(currentGuid);} } });

        showMes(R.string.meg_update_successfully);

        return true;
    }

    public final class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            clickSave(v);
        }
    }

    public final class PrintClickListener implements View.OnClickListener {
        public void onClick(View view) { clickPrint(view); } }

    /**
     * A plain print click previews only when the settings ask for print preview.
     */
    public void clickPrint(View view) {
        printReport(view, false, SettingsScreen.isPrintPreview, false, true);
    }

    /**
     * Opens the settings screen; values such as isPrintPreview and defaultAccountGuid are read
     * from SettingsScreen.
     */
    public void clickSetting(View view) {
        Intent settingScreen = new Intent(this, SettingsScreen.class);
        startActivity(settingScreen);
    }

    public final class OriginClickListener implements View.OnClickListener {
        public void onClick(View v) {
            clickOrigin(v);
        }
    }

    /**
     * Opens the bond's journal entry in EntryBonds, using the GUID found by loadRecord.
     */
    public void clickOrigin(View view) {
        try {

            if(entryGuid.equals("00000000-0000-0000-0000-000000000000")) return;

            Intent intent = new Intent(this, EntryBonds.class);
            intent.putExtra("GUID", entryGuid);

            startActivity(intent);

        } catch (Exception error) {
            ArbGlobal.addError("Acc529", error);
        }
    }

    public void clickAddItems(View view) { }

    /**
     * A long press on print opens the print menu, whose items call the preview and printing
     * methods below.
     */
    public final class PrintLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            PrintMenu menu = new PrintMenu(2);
            menu.show(BondsSmart.this, v);
            return true;
        }
    }

    /**
     * Print settings carry the pattern name as title and the face account name.
     */
    public static PrintSettings createPrintSettings(BondsSmart patternScreen) {
        PrintSettings settings = new PrintSettings(0);

        settings.title = patternScreen.pattern.name;
        settings.accountName = patternScreen.faceAccountEdit.getName();

        return settings;
    }

    /**
     * Each preview or printing variant maps to printReport flags: Latin, UI preview, save and
     * isPrint. Only isPrint true validates and saves before printing.
     */
    @Override
    public void previewLatin(View v) {
        super.previewLatin(v);
        printReport(v, true, true, false, true);
    }

    /**
     * isPrint false goes straight to printing the current form without saving.
     */
    @Override
    public void previewWithout(View v) {
        super.previewWithout(v);
        printReport(v, false, true, false, false);
    }

    /**
     * The A4 preview is the only variant that passes isSave true.
     */
    @Override
    public void previewA4(View v) {
        super.previewA4(v);
        printReport(v, false, true, true, true);
    }

    @Override
    public void previewBill(View v) {
        super.previewBill(v);
        printReport(v, false, true, false, true);
    }

    @Override
    public void printingLatin(View v) {
        super.printingLatin(v);
        printReport(v, true, SettingsScreen.isPrintPreview, false, true);
    }

    @Override
    public void printingWithout(View v) {
        super.printingWithout(v);
        printReport(v, false, SettingsScreen.isPrintPreview, false, false);
    }

    /**
     * After a save, the form is cleared when continuing with clear-on-refresh, or reloaded from
     * currentGuid when copying without it. Work is posted to the UI thread and errors are logged.
     */
    @Override
    public final void refreshAfterSave(final boolean isContinue, final boolean isCopy) {

        runOnUiThread(new Runnable() {
            public void run() {

                try {

                    if(isContinue && AppOptions.isClearOnRefresh) {
                        clearFields();
                    } else if(isCopy && ! AppOptions.isClearOnRefresh) {
                        loadRecord(currentGuid);
                        updateNavigation();
                    }

                } catch (Exception error) {
                    ArbGlobal.addError("Acc822", error);
                }

            }
        });
    }

    /**
     * Clears the form only when continuing with the clear-after-save option on.
     */
    @Override
    public final void clearAfterSave(final boolean isContinue, final boolean isCopy) {

        runOnUiThread(new Runnable() {
            public void run() {

                try {

                    if(isContinue && AppOptions.isClearAfterSave) {
                        clearFields();
                    }

                } catch (Exception error) {
                    ArbGlobal.addError("Acc823", error);
                }

            }
        });

    }

    @Override
    public final String getTitle(boolean isNew) {
        return Titles.compose("BondSmart", AppOptions.titleKind(isNew),
                AppGlobal.getLangCode());
    }

    /**
     * Derives the VAT value and fills the totals bar. A non-zero rate recomputes the VAT value
     * from the absolute amount; a zero rate keeps whatever the VAT field holds. For example,
     * amount -200 and rate -15 call calcVatValue(200, 15, false).
     */
    @Override
    public final void recalcTotals() {

        // The flag is false so that writing vatValueEdit below does not fire the VAT value
        // watcher, which would clear the rate.
        suppressWatchers = false;

        try {
            boolean isTaxVat = true;

            double total = amountEdit.getDouble();
            double vatRate = vatRateEdit.getDouble();
            double vatValue = 0.0d;

            // tax
            if (vatRate != 0.0d) {
                if (vatRate < 0.0d) {
                    isTaxVat = false;
                    vatRate = vatRate * -1;
                }

                double taxPrice = 0.0d;
                double absTotal = total;
                if (absTotal < 0) {
                    absTotal = -1 * absTotal;
                }

                // A zero amount leaves taxPrice at 0, so the VAT field is set to 0.
                if (absTotal != 0.0d) {
                    if (vatRate != 0.0d) {
                        vatValue = AppGlobal.calcVatValue(absTotal, vatRate, isTaxVat);
                        taxPrice = vatValue;

                    }
                }

                vatValueEdit.setPrice(taxPrice);

            }

            // Read back from the field so both the computed and the typed case feed the totals.
            vatValue = vatValueEdit.getDouble();

            creditTotal.setPrice(total);
            vatTotal.setPrice(vatValue);

            // Colors show the side: blue and green for debit patterns, red for credit patterns.
            if (pattern.isFieldDebit) {
                creditTotal.setTextColor(Color.BLUE);
                debitTotal.setTextColor(0xFF069006);
            } else {
                creditTotal.setTextColor(Color.RED);
                debitTotal.setTextColor(Color.RED);
            }

        } catch (Exception error) {
            ArbGlobal.addError("Acc570",error);

        } finally {
            suppressWatchers = true;
        }
    }

    /**
     * In cost center patterns, a face account with its first hold field true and a non-empty cost
     * GUID in its second forces that cost center into costEdit. Otherwise the cost field is left
     * as it is.
     */
    public final void applyCostHold() {

        try {

            if(pattern.isCostCenter) {

                if(ArbConvert.StrToBool(faceAccountEdit.getHold1())
                        && ! faceAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000")
                        && ! faceAccountEdit.getHold2().equals("")) {
                    costEdit.setGUID(faceAccountEdit.getHold2());
                }

            }

        } catch (Exception error) {
            ArbGlobal.addError("Acc165",error);
        }

    }

    /**
     * Builds one journal line for the face account and saves the entry under the bond id. The
     * amount goes on the side the pattern names, with VAT, currency, rate, cost and notes
     * attached. Errors are logged and rethrown so insert and update fail with them.
     */
    public final void saveJournal(String id) throws Exception {

        try {

            String currencyId = currencySpinner.getGUID();
            String currencyCode = currencySpinner.getCode();

            String costId = costEdit.getGUID();
            String costCode = costEdit.getName();

            String notes = notesEdit.getStr();

            String emptyGuid = "00000000-0000-0000-0000-000000000000";

            String date = dateEdit.getDate();
            String dateTime = dateEdit.getDateTime();

            double tieTotalPrice = tieTotal.getDouble();
            // An empty rate counts as 1, so a line in the default currency carries rate 1.
            if (tieTotalPrice == 0)
                tieTotalPrice = 1;
            double tieTo = tieTotalPrice;

            // The writer receives this array before item 0 is created; the item is filled in
            // afterwards, before addItems and saveEntry use it.
            EntryItem[] itemsEntry = new EntryItem[1];
            JournalWriter journal = new JournalWriter(BondsSmart.this, null, itemsEntry, emptyGuid, currentGuid, dateEdit.getDate(), getCurrencyGuid(), getTieRate(), pattern, journalOptions, false, journalMode) ;

            itemsEntry[0] = new EntryItem();
            itemsEntry[0].number = 1;

            itemsEntry[0].guid = ArbSQLGlobal.newGuid();
            itemsEntry[0].accountGuid = faceAccountEdit.getGUID();
            itemsEntry[0].accountCode = faceAccountEdit.getCode();
            itemsEntry[0].accountName = faceAccountEdit.getName();

            if (pattern.isFieldDebit)
                itemsEntry[0].debit = amountEdit.getDouble();
            else
                itemsEntry[0].credit = amountEdit.getDouble();

            itemsEntry[0].vatValue = vatValueEdit.getDouble();
            itemsEntry[0].vatRate = vatRateEdit.getDouble();
            itemsEntry[0].currencyCode = currencyCode;
            itemsEntry[0].currencyGuid = currencyId;
            itemsEntry[0].currencyVal = tieTo;
            itemsEntry[0].costName = costCode;
            itemsEntry[0].costGuid = costId;
            itemsEntry[0].notes = notes;

            journal.addItems(itemsEntry, 1, emptyGuid, currentGuid, getCurrencyGuid(), getTieRate(), false);

            journal.saveEntry(id, date, dateTime, currencyId, tieTo, securityId);

        } catch (Exception error) {
            ArbGlobal.addError("Acc112",error);
            throw error;
        }
    }

    /**
     * Checks, in order: both accounts set, the date accepted, the two accounts different, a
     * non-zero amount, and then the base rules. Each failure except the date shows its own toast.
     * Any exception counts as invalid.
     */
    @Override
    public final boolean validate() {

        try {

            String accId = accountEdit.getGUID() ;
            String faceId = faceAccountEdit.getGUID() ;
            double Price = amountEdit.getDouble();

            if (accId.equals("00000000-0000-0000-0000-000000000000")) { AppGlobal.showToast(R.string.meg_check_account); return false;}

            if (faceId.equals("00000000-0000-0000-0000-000000000000")) {
                AppGlobal.showToast(R.string.meg_check_account);
                return false;
            }

            if (checkDate(dateEdit.getDateNoTime()) != true) {
                return false;
            }

            // GUIDs are compared without regard to case, so the same account in different letter
            // case is still rejected.
            if (faceId.toUpperCase().equals(accId.toUpperCase())) {
                AppGlobal.showToast(R.string.meg_check_account);
                return false;
            }

            // Only zero is rejected; a negative amount passes, and recalcTotals works from its
            // absolute value.
            if (Price == 0) {
                AppGlobal.showToast(R.string.meg_check_amount);
                return false;
            }

            if ( ! super.validate()) {
                return false ;
            }

            return true ;

        } catch (Exception error) {
            ArbGlobal.addError("Acc568",error);
            return false ;
        }

    }

    /**
     * Falls back to the app's default currency when the spinner cannot supply a GUID.
     */
    public final String getCurrencyGuid() {
        try {
            String currencyID = currencySpinner.getGUID();
            return currencyID ;
        } catch (Exception error) {
            ArbGlobal.addError("Acc463",error);
            return AppGlobal.defaultCurrency.guid ;
        }
    }

    /**
     * A zero or unreadable rate returns 1, so callers can divide by it or multiply with it.
     */
    public final double getTieRate() {
        try {
            double Tie = tieTotal.getDouble();
            return Tie == 0 ? 1 : Tie ;
        } catch (Exception error) {
            ArbGlobal.addError("Acc463",error);
            return 1 ;
        }
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal; for example a'b
     * becomes a''b. Null is returned unchanged.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
