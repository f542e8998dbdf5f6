/*
 * Runs a screen for entering, browsing, printing and deleting single-amount bonds stored in the
 * PosBonds table, each tied to one row of PosBondsPatterns. onCreate reads that pattern's flags
 * into patternSettings. startSetting then builds the table filters, wires the two account pickers
 * and may load a record passed in by GUID. The text watchers added afterwards keep the VAT and
 * total fields in step through recalcTotals. saveRecord and updateRecord turn the form into
 * parameterised insert and update statements, and deleteRecord either deletes the row or only
 * flags it, depending on the pattern. The calcEnabled flag is shared by the watchers, loadRecord
 * and recalcTotals, so values that code writes into the fields do not start another calculation.
 */
package acc.app.accapp;

import a.BaseArbActivity;
import a.ItemMenuLauncher;
import a.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.AccountsEditBase;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbEditButton;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AccountSelection;
import d.AppContext;
import d.AppSettings;
import d.BillPreviewData;
import d.FileUtils;

public class BondsPos extends BaseArbActivity {

    public AccountsEdit accountEdit;
    public AccountsEdit contraAccountEdit;
    public CalendarEdit dateEdit;
    public ArbDBEditText amountEdit;
    public ArbDBEditText vatValueEdit;
    public ArbDBEditText vatRateEdit;
    /**
     * Its layout is hidden in onCreate, and recalcTotals only recolours it; the computed total
     * goes into creditTotalEdit.
     */
    public ArbDBEditTotal debitTotalEdit;
    public ArbDBEditTotal creditTotalEdit;
    public ArbDBEditTotal vatTotalEdit;
    public ArbDbEditButton numberRegesterEdit;

    /**
     * Read from the pattern row's name column in onCreate; it becomes the window title and is
     * copied into the print data by buildPostingArgs.
     */
    public String patternName = "";
    /**
     * onCreate and resetForm replace this with the current user, and loadRecord replaces it with
     * the stored EditorGUID. saveRecord and updateRecord write it back, forcing the current user
     * first when the pattern does not show the editor.
     */
    public String editorGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * True when the pattern's face account has child accounts. startSetting then limits the contra
     * picker to those children, and resetForm does not preselect the face account itself.
     */
    public boolean hasParentAccount = false;
    /**
     * Gates all three text watchers. It stays false until the end of onCreate and is switched off
     * while code writes VAT fields, so only user edits trigger recalcTotals.
     */
    public boolean calcEnabled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_pos);

        try {
            // If the intent carries no extras, the call throws, and the catch at the end of
            // onCreate closes the screen the same way as a missing or malformed GUID.
            patternGuid = getIntent().getExtras().getString("PatternsGUID");
            if (patternGuid == null || !ArbSQLGlobal.isValueGUID(patternGuid)) {
                errorSettingClose();
                return;
            }
            // Only patterns with IsView = 1 are found, so a hidden pattern closes the screen just
            // like an unknown GUID.
            String sql = " select * from PosBondsPatterns where IsView = 1 and GUID = '" + patternGuid + "' ";
            ArbDbCursor cur = null;
            try {
                cur = AppContext.readDatabase().rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    patternName = cur.getStr(AppContext.getNameColumn());
                    patternSettings.isFieldDebit = cur.getInt("IsFieldDebit") == 1;
                    patternSettings.defAccGuid = cur.getGuid("DefAccGUID");
                    patternSettings.defAccFaceGuid = cur.getGuid("DefAccFaceGUID");
                    patternSettings.isShowEditor = cur.getBool("IsShowEditor");
                    patternSettings.isFieldVatValue = cur.getBool("IsFieldVATValue");
                    patternSettings.isFieldVatRate = cur.getBool("IsFieldVATRate");
                    patternSettings.isCalVat = cur.getBool("IsCalVAT");
                    patternSettings.isReadOnlyVat = cur.getBool("IsReadOnlyVAT");
                    patternSettings.defVatAccGuid = cur.getGuid("DefVatAccGUID");
                    patternSettings.isDeleteFinal = cur.getBool("IsDeleteFinal");
                    patternSettings.isNotChangeAccount = cur.getBool("IsNotChangeAccount");
                    patternSettings.isShowNumberRegester = cur.getBool("IsShowNumberRegester");
                    patternSettings.isShowUserOnlyBonds = cur.getBool("IsShowUserOnlyBonds");
                } else {
                    errorSettingClose();
                    return;
                }
            } finally {
                // Runs in finally so the cursor is released on the early return for a missing
                // pattern as well.
                if (cur != null) {
                    cur.close();
                }
            }
            // Counted before startSetting runs, because the contra account filter built there
            // depends on hasParentAccount.
            if (!patternSettings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")
                    && AppContext.readDatabase().getCount("Accounts", "ParentGuid = '" + patternSettings.defAccFaceGuid + "'") > 0) {
                hasParentAccount = true;
            }

            titleText = patternName;
            // Outside the full version, deleteRecord always takes the recycle path, whatever the
            // pattern says.
            if (!AppSettings.isFullVersion()) {
                patternSettings.isDeleteFinal = false;
            }
            // The same variable is reused: it first wires the print button, with click and
            // long-press handlers, and then the save button.
            ArbDbButton saveBut = (ArbDbButton) findViewById(R.id.butPrint);
            saveBut.setOnClickListener(new PrintClickListener());
            saveBut.setOnLongClickListener(new PrintLongClickListener());
            saveBut.setIcon(R.drawable.but_print);
            saveBut = (ArbDbButton) findViewById(R.id.butSave);
            saveBut.setOnClickListener(new SaveClickListener());
            saveBut.setIcon(R.drawable.but_save);
            // INVISIBLE keeps the space these layouts take, whereas the VAT and register fields
            // below use GONE and collapse.
            findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutOrigin).setVisibility(View.INVISIBLE);
            debitTotalEdit = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            creditTotalEdit = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            vatTotalEdit = (ArbDBEditTotal) findViewById(R.id.editVatTotal);
            numberRegesterEdit = (ArbDbEditButton) findViewById(R.id.editNumberRegester);
            ((TextView) findViewById(R.id.textCreditTotal)).setText(getLang(R.string.total));
            if (!patternSettings.isFieldVatValue) {
                findViewById(R.id.textVatValue).setVisibility(View.GONE);
                findViewById(R.id.editVatValue).setVisibility(View.GONE);
            }
            if (!patternSettings.isFieldVatRate) {
                findViewById(R.id.textVatRate).setVisibility(View.GONE);
                findViewById(R.id.editVatRate).setVisibility(View.GONE);
            }
            if (!patternSettings.isShowNumberRegester) {
                findViewById(R.id.textNumberRegester).setVisibility(View.GONE);
                findViewById(R.id.editNumberRegester).setVisibility(View.GONE);
            }
            findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);
            editorGuid = AppContext.userGuid;
            deleteFinal = patternSettings.isDeleteFinal;
            // startSetting assigns amountEdit, vatValueEdit and vatRateEdit, so it must run before
            // the watchers below are attached to them.
            startSetting();
            refresh();
            gravityLayoutView(R.id.layoutTitleMain);
            gravityEnabled = true;

            // With a blocked access level the whole save area is removed, so the form can only be
            // viewed and printed.
            if (getAccessLevel() == AccessLevel.Block) {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            }

            amountEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (calcEnabled) {
                        recalcTotals();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }
            });

            // Typing a VAT value clears the rate, because recalcTotals would otherwise recompute
            // the value from a non-zero rate and overwrite what was typed. calcEnabled is off
            // while clearing so the rate watcher does not run halfway. Example: with rate 15,
            // typing 20 clears the rate and recalcTotals keeps 20.
            vatValueEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                    if (calcEnabled) {
                        calcEnabled = false;
                        vatRateEdit.setText("");
                        calcEnabled = true;
                        recalcTotals();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }
            });
            // A rate change makes recalcTotals derive the VAT value from the amount and this rate.
            vatRateEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (calcEnabled) {
                        calcEnabled = true;
                        recalcTotals();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }
            });
            // Only from here on do edits recalculate, so the values filled in during setup and by
            // a loaded record do not trigger the watchers.
            calcEnabled = true;
        } catch (Exception ex) {
            // Any failure during setup is logged and closes the screen rather than leaving a
            // half-built form.
            ArbGlobal.addError("Acc163", ex);
            errorSettingClose();
        }
    }

    @Override
    public final boolean saveRecord(boolean insertRequested, boolean refreshRequested) throws Exception {
        super.saveRecord(insertRequested, refreshRequested);
        // Numbers are counted per pattern through patternFilter, which also covers exported and
        // recycled rows.
        int newNumber = AppContext.nextNumber(tableName, patternFilter) + 1;
        String date = dateEdit.getDate();
        String datetime = dateEdit.getDateTime();
        String guid = ArbSQLGlobal.newGuid();
        String notes = notesEdit.getStr();
        String accountGuid = accountEdit.getGUID();
        String contraAccountGuid = contraAccountEdit.getGUID();
        double amount = amountEdit.getDouble();
        double vatValue = vatValueEdit.getDouble();
        double vatRate = vatRateEdit.getDouble();
        String numberRegster = numberRegesterEdit.getStr();
        double vatExclusive = 0;
        double vatInclusive = 0;
        // The signed VAT value is split into two non-negative parts: 12.5 gives 12.5 and 0, -4
        // gives 0 and 4, and 0 gives both 0. Both parts are stored alongside the signed value.
        vatInclusive = vatValue > 0 ? vatValue : 0;
        vatExclusive = vatValue < 0 ? -1d * vatValue : 0;
        // When the pattern hides the editor field, the editor is always recorded as the current
        // user.
        if (!patternSettings.isShowEditor) {
            editorGuid = AppContext.userGuid;
        }
        // The 23 placeholders are bound in column order below; adding a column means adding both
        // the name and a bind at the matching position.
        String sql = " insert into " + tableName
                + "  (Number, GUID, Date, DateTime, NumberRegester, BondsPatternsGUID, Notes, AccountGUID, ContraAccGUID, Debit, Credit, VAT, VATInclusive, VATExclusive, VATCelsius, IsExport, DeviceSave, ExportGUID, EditorGUID, SecurityID, IsOffline, ModifiedDate, UserGUID) "
                + " values "
                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement st = AppContext.database().compileStatement(sql);

        st.bindInt(1, newNumber);
        st.bindGuid(2, guid);
        st.bindDate(3, date);
        st.bindDateTime(4, datetime);
        st.bindStr(5, numberRegster);
        st.bindGuid(6, patternGuid);
        st.bindStr(7, notes);
        st.bindGuid(8, accountGuid);
        st.bindGuid(9, contraAccountGuid);
        // For isFieldDebit patterns the amount goes to Credit with Debit 0, and otherwise the
        // other way round; loadRecord recovers it by reading Debit first and falling back to
        // Credit.
        if (patternSettings.isFieldDebit) {
            st.bindDouble(10, 0);
            st.bindDouble(11, amount);
        } else {
            st.bindDouble(10, amount);
            st.bindDouble(11, 0);
        }
        st.bindDouble(12, vatValue);
        st.bindDouble(13, vatExclusive);
        st.bindDouble(14, vatInclusive);
        st.bindDouble(15, vatRate);
        // New rows start with IsExport false and the all-zero ExportGUID.
        st.bindBool(16, false);
        st.bindInt(17, AppContext.getDeviceId());
        st.bindGuid(18, "00000000-0000-0000-0000-000000000000");
        st.bindGuid(19, editorGuid);
        st.bindInt(20, securityId);
        st.bindBool(21, AppContext.isOffline);
        st.bindDateTime(22, AppContext.getDateTimeNow());
        st.bindGuid(23, AppContext.userGuid);
        st.executeInsert();

        AppContext.showMessage(R.string.meg_added_successfully);
        // Example: insertRequested true and refreshRequested false keeps the previous current
        // record; every other combination moves to the new row.
        if (!insertRequested || refreshRequested) {
            currentGuid = guid;
            currentNumber = newNumber;
        }
        logChange(newNumber, guid, 0, amount, 0);
        refresh();
        return true;
    }

    @Override
    public final boolean updateRecord(boolean insertRequested, boolean refreshRequested) throws Exception {
        super.updateRecord(insertRequested, refreshRequested);
        String date = dateEdit.getDate();
        String notes = notesEdit.getStr();
        String accountGuid = accountEdit.getGUID();
        String contraAccountGuid = contraAccountEdit.getGUID();
        double amount = amountEdit.getDouble();
        double vatValue = vatValueEdit.getDouble();
        double vatRate = vatRateEdit.getDouble();
        String numberRegster = numberRegesterEdit.getStr();
        double vatInclusive = vatValue > 0 ? vatValue : 0;
        double vatExclusive = vatValue < 0 ? -1 * vatValue : 0;

        // In security mode 7, a row already flagged IsExport in the database is refused with a
        // message, and false is returned before anything is written.
        if (SqlFormat.secMode == 7) {
            if (AppContext.database().getValueBool(tableName, "IsExport", "GUID = '" + currentGuid + "'", false)) {
                showMes(R.string.mes_can_not_modify_merged_invoice);
                ArbGlobal.addMes("isCheckBeforeModified:IsExport=true");
                return false;
            }
        }
        // Same rule as in saveRecord: with the editor field hidden, the current user becomes the
        // editor.
        if (!patternSettings.isShowEditor) {
            editorGuid = AppContext.userGuid;
        }

        String sql = " update " + tableName
                + " set  Date = ?, BondsPatternsGUID = ?, NumberRegester = ?, Notes = ? , AccountGUID = ?, ContraAccGUID = ?, Debit = ?, Credit = ?, VAT = ?, VATInclusive = ?, VATExclusive = ?, VATCelsius = ?, IsExport = ?, DeviceSave = ?, ExportGUID = ?, EditorGUID = ?, SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ? "
                + " where GUID = ? ";
        ArbDbStatement st = AppContext.database().compileStatement(sql);

        st.bindDate(1, date);
        st.bindGuid(2, patternGuid);
        st.bindStr(3, numberRegster);
        st.bindStr(4, notes);
        st.bindGuid(5, accountGuid);
        st.bindGuid(6, contraAccountGuid);
        // Same Debit/Credit placement as saveRecord, so changing the pattern's isFieldDebit later
        // moves where updated rows store the amount.
        if (patternSettings.isFieldDebit) {
            st.bindDouble(7, 0);
            st.bindDouble(8, amount);
        } else {
            st.bindDouble(7, amount);
            st.bindDouble(8, 0);
        }
        st.bindDouble(9, vatValue);
        st.bindDouble(10, vatExclusive);
        st.bindDouble(11, vatInclusive);
        st.bindDouble(12, vatRate);
        st.bindBool(13, false);
        st.bindInt(14, AppContext.getDeviceId());
        st.bindGuid(15, "00000000-0000-0000-0000-000000000000");
        st.bindGuid(16, editorGuid);
        st.bindInt(17, securityId);
        st.bindBool(18, AppContext.isOffline);
        st.bindDateTime(19, AppContext.getDateTimeNow());
        st.bindGuid(20, AppContext.userGuid);
        st.bindGuid(21, currentGuid);
        st.executeUpdate();

        logChange(currentNumber, currentGuid, 1, amount, 0);
        AppContext.showMessage(R.string.meg_update_successfully);
        return true;
    }

    @Override
    public final boolean recycleRecord(String guid) throws Exception {
        String sql = " update " + tableName + " set  IsRecycleBin = ?,  ModifiedDate = ?,  UserGUID = ?  where GUID = ? ";
        ArbDbStatement st = AppContext.database().compileStatement(sql);
        st.bindBool(1, true);
        st.bindDateTime(2, AppContext.getDateTimeNow());
        st.bindGuid(3, AppContext.userGuid);
        st.bindGuid(4, guid);
        st.executeUpdate();
        return true;
    }

    @Override
    public final void loadRecord(String currentGuid) throws Exception {
        super.loadRecord(currentGuid);

        String where = " where GUID = '" + currentGuid + "'";
        String sqlString = " select Number, Date, AccountGUID, ContraAccGUID, Debit, Credit, EditorGUID, NumberRegester, Notes, IsExport, VAT, VATCelsius, SecurityID, IsRecycleBin, ModifiedDate, UserGUID from "
                + tableName + where;

        ArbDbCursor cursor1 = AppContext.database().rawQuery(sqlString);
        cursor1.moveToFirst();
        if (!cursor1.isAfterLast()) {
            final ArbDbCursor cursor = cursor1;
            fillFromCursor(cursor);
            // The runnable reads the cursor after loadRecord has returned, so the cursor is closed
            // at the end of the runnable rather than here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String date;
                        date = cursor.getDate("Date");
                        dateEdit.setDate(date);
                        accountEdit.setGUID(cursor.getGuid("AccountGUID"));
                        contraAccountEdit.setGUID(cursor.getGuid("ContraAccGUID"));
                        notesEdit.setText(cursor.getStr("Notes"));
                        editorGuid = cursor.getGuid("EditorGUID");
                        numberRegesterEdit.setText(cursor.getStr("NumberRegester"));
                        double vat = cursor.getDouble("VAT");
                        double vatCelsius = cursor.getDouble("VATCelsius");
                        // Only one of Debit and Credit is non-zero for rows written by this
                        // screen, so the first non-zero of the two is the amount.
                        double amount = cursor.getDouble("Debit");
                        if (amount == 0) {
                            amount = cursor.getDouble("Credit");
                        }
                        boolean exportInvoice = cursor.getBool("IsExport");
                        // Exported rows open with saving disabled.
                        setSaveEnabled(!exportInvoice);
                        setContraAccount(cursor.getGuid("ContraAccGUID"));
                        amountEdit.setPrice(amount);
                        // calcEnabled is off so that setting the VAT value does not run its
                        // watcher, which would clear the stored rate.
                        calcEnabled = false;
                        vatValueEdit.setPrice(vat);
                        vatRateEdit.setPrice(vatCelsius);
                        calcEnabled = true;
                        refresh();
                        // Totals are rebuilt from the loaded amount, rate and value.
                        recalcTotals();
                        if (cursor != null) {
                            cursor.close();
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc818", ex);
                    }
                }
            });

        }
    }

    @Override
    public final void startSetting() {
        try {
            numberColumn = "Number";
            sortColumn = "Date";
            dateColumn = "Date";
            // patternFilter covers every row of the pattern and is used for numbering. whereClause
            // also hides exported and recycled rows and is used for browsing and search.
            patternFilter = "(" + "BondsPatternsGUID" + " = '" + patternGuid + "')";
            whereClause = "(" + "BondsPatternsGUID" + " = '" + patternGuid + "') and (IsExport = 0) and (IsRecycleBin = 0) ";
            // && binds tighter than ||, so the condition reads: mode 7, or (user-only bonds and no
            // PIN entered). In either case only rows edited by the current user are listed.
            if (SqlFormat.secMode == 7 || patternSettings.isShowUserOnlyBonds && !SqlFormat.isEnterPin) {
                whereClause += " and (PosBonds.EditorGUID = '" + AppContext.userGuid + "') ";
            }
            tableName = "PosBonds";

            loadPattern(patternGuid, true, false);
            showSearch = false;
            showSort = false;
            showFilter = false;
            enableFilter = true;
            printing = false;
            dateEdit = (CalendarEdit) findViewById(R.id.editDate);
            dateEdit.setOwnerForm(this);
            accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
            accountEdit.allowEmpty = true;
            accountEdit.loadPostableAccounts(this);
            contraAccountEdit = (AccountsEdit) findViewById(R.id.editAccFace);
            contraAccountEdit.faceTitleView = (TextView) findViewById(R.id.textAccFace);
            contraAccountEdit.titleKind = AppConfig.accountFaceKind;
            contraAccountEdit.allowEmpty = true;
            contraAccountEdit.loadSelectableAccounts(this);

            // In mode 7 the pattern's default account is removed from the contra choices. The
            // clause starts with " and ", so it is appended to the filter set up by
            // loadSelectableAccounts.
            if (!patternSettings.defAccGuid.equals("00000000-0000-0000-0000-000000000000") && SqlFormat.secMode == 7) {
                contraAccountEdit.filter = contraAccountEdit.filter + " and (GUID <> '" + patternSettings.defAccGuid + "') ";
            }
            // The connector is added only when a filter already exists. Example: an empty filter
            // becomes "(ParentGUID = 'X')", and a filter "F" becomes "F and (ParentGUID = 'X')".
            if (hasParentAccount && !patternSettings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (!contraAccountEdit.filter.equals("")) {
                    contraAccountEdit.filter = contraAccountEdit.filter + " and ";
                }

                contraAccountEdit.filter = contraAccountEdit.filter + "(ParentGUID = '" + patternSettings.defAccFaceGuid + "')";
            }
            TextView text = (TextView) findViewById(R.id.textAccounts);
            // The label follows isFieldDebit, the same flag that decides whether the amount is
            // stored as Credit or Debit.
            if (patternSettings.isFieldDebit) {
                text.setText(getLang(R.string.payment_account));
            } else {
                text.setText(getLang(R.string.receipt_account));
            }
            // Each contra account choice updates the contra display. With isCalVat, it also pulls
            // the account's tax into the VAT rate field, and the rate watcher then recalculates.
            contraAccountEdit.setOnSetGuid(new AccountsEditBase.OnSetGuidListener() {
                @Override
                public void onSetGuid(AccountSelection message, String titleText) {
                    setContraAccount(message.guid);
                    if (patternSettings.isCalVat) {
                        String accountGuid = message.guid;
                        try {
                            String sqlString = "";
                            // The left join with Coalesce still returns a row for an account
                            // without a tax, with TaxPrice and TaxType 0.
                            sqlString = " select Accounts.GUID, Accounts." + AppContext.getNameColumn() + " as Name ";
                            sqlString += "  , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID ";
                            sqlString += " , Coalesce(Taxes." + AppContext.getNameColumn() + ", '') as TaxName ";
                            sqlString += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
                            sqlString += " , Coalesce(Taxes.Type, 0) as TaxType ";
                            sqlString += " from Accounts ";
                            sqlString += " left join Taxes on Taxes.GUID = TaxGUID ";
                            sqlString += " where Accounts.GUID = '" + accountGuid + "'";
                            ArbDbCursor curs = null;
                            try {
                                curs = AppContext.readDatabase().rawQuery(sqlString);
                                curs.moveToFirst();
                                if (!curs.isAfterLast()) {
                                    curs.getGuid("TaxGUID");
                                    curs.getStr("TaxName");
                                    double accountTaxPrice = curs.getDouble("TaxPrice");
                                    int accountTaxType = curs.getInt("TaxType");

                                    if (patternSettings.isCalVat) {
                                        // A zero tax price leaves the rate as it is. Type 0 is
                                        // stored as a negative rate. Example: price 15 with type 0
                                        // sets -15, which recalcTotals turns into rate 15 with
                                        // isPlus 0, while any other type sets 15 with isPlus 1.
                                        if (accountTaxPrice != 0) {
                                            if (accountTaxType == 0) {
                                                vatRateEdit.setPrice(accountTaxPrice * -1d);
                                            } else {
                                                vatRateEdit.setPrice(accountTaxPrice);
                                            }
                                        }
                                    }
                                }
                            } finally {
                                if (curs != null) {
                                    curs.close();
                                }
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc157", ex);
                        }
                    }
                }
            });

            // The edits are looked up here, before onCreate attaches its watchers to them.
            amountEdit = (ArbDBEditText) findViewById(R.id.editAmount);
            vatValueEdit = (ArbDBEditText) findViewById(R.id.editVatValue);
            vatRateEdit = (ArbDBEditText) findViewById(R.id.editVatRate);
            // Read-only VAT fields can then change only through code, such as the tax lookup above
            // or loadRecord.
            if (patternSettings.isReadOnlyVat) {
                vatValueEdit.setReadOnly();
                vatRateEdit.setReadOnly();
            }
            if (patternSettings.isNotChangeAccount) {
                accountEdit.setEnabled(false);
            }
        } catch (Exception ex) {
            // A failure here is only logged; the base setup and record loading below still run.
            ArbGlobal.addError("Acc165", ex);
        }

        super.startSetting();
        try {
            // An optional GUID extra opens an existing bond. When the GUID passes the checks,
            // saving is enabled or disabled by that row's IsExport flag.
            if (getIntent().getExtras() != null) {
                String currentGuid = getIntent().getExtras().getString("GUID");
                if (currentGuid != null) {
                    if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        if (!currentGuid.equals("") && ArbSQLGlobal.isValueGUID(currentGuid)) {
                            loadRecord(currentGuid);
                            if (AppContext.database().getValueBool("PosBonds", "IsExport", "GUID = '" + currentGuid + "'", false)) {
                                setSaveEnabled(false);
                            } else {
                                setSaveEnabled(true);
                            }
                            updateTitle();
                            refresh();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc019", ex);
        }
        refresh();
    }

    @Override
    public final String buildSearchQuery(String str) {
        String strSql = "";
        super.buildSearchQuery(str);
        try {
            String whereClause1 = this.whereClause;
            String searchWhere = "";
            // With empty text there is no search condition, and only whereClause filters the list.
            if (!str.equals("")) {
                // quotes are doubled so the search text stays a literal
                String text = str.replace("'", "''");
                searchWhere = " ((PosBonds.Notes LIKE '%" + text + "%') ";
                // On MSSQL the number is converted to varchar before it is compared with the text;
                // other engines compare Number to the quoted text directly.
                if (AppContext.database().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    searchWhere += " or (CONVERT(varchar, PosBonds.Number) = '" + text + "') ";
                } else {
                    searchWhere += " or (PosBonds.Number = '" + text + "') ";
                }
                searchWhere += ") ";
            }
            strSql = " select ";
            // The row cap is written as TOP after select on MSSQL and as LIMIT at the end of the
            // query elsewhere.
            if (AppContext.database().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                strSql = " select  top " + Integer.toString(AppSettings.searchLimit);
            }
            // Columns are aliased to the names the search list expects: Name holds the bond
            // number, Notes holds the account name and the bond's own notes come back as Notes2.
            strSql += " PosBonds.Number, PosBonds.GUID, '' as Code, PosBonds.Number as Name, PosBonds.Date as Date, ";
            strSql += " coalesce(Accounts." + AppContext.getNameColumn() + ", '') as Notes, ";
            strSql += " PosBonds.Notes as Notes2 from PosBonds ";
            // The inner join drops any bond whose AccountGUID has no Accounts row.
            strSql += " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID ";
            if (!searchWhere.equals("")) {
                strSql += " where " + searchWhere;
                // Example: searching "12" yields where ((Notes LIKE '%12%') or (Number = '12'))
                // and the pattern's whereClause.
                if (!whereClause1.equals("")) {
                    strSql += " and " + whereClause1;
                }
            } else if (!whereClause1.equals("")) {
                strSql += " where " + whereClause1;
            }
            strSql += " order by PosBonds.Date DESC, PosBonds.Number DESC";
            if (AppContext.database().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                strSql += " LIMIT " + Integer.toString(AppSettings.searchLimit);
            }

        } catch (Exception ex) {
            // On error the partly built text is logged along with the exception and still
            // returned.
            ArbGlobal.addError("Acc259", ex, strSql);
        }
        return strSql;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is handled. Its result carries the scanned text in the SCAN_RESULT
        // extra.
        switch (requestCode) {
            case 10: {
                try {
                    if (resultCode == RESULT_OK) {
                        String contents = data.getStringExtra("SCAN_RESULT");
                        contents = contents.trim();
                        // A scan result that is not a GUID after trimming is ignored without a
                        // message.
                        if (ArbSQLGlobal.isValueGUID(contents)) {
                            ArbGlobal.addMes("custGUID: " + contents);
                            applyCustomerFromBarcode(contents);
                        }
                    } else if (resultCode == RESULT_CANCELED) {
                        String meg;
                        meg = AppContext.getLangString(R.string.cancel_barcode);
                        showMes(meg);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc347", ex);
                }
                break;

            }
        }
    }

    /**
     * Looks up the account linked to a customer GUID and puts it into the contra picker, first
     * dismissing any picker dialog left open.
     */
    public final void applyCustomerFromBarcode(String customerGuid) {
        try {
            String accountGuid = AppContext.readDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGuid + "'");
            // If the lookup yields the all-zero GUID, the form is left unchanged.
            if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }
            // close the open account picker before applying the scanned customer
            try {
                Dialog dialog = contraAccountEdit.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    contraAccountEdit.dialog = null;
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB200", ex);
            }
            contraAccountEdit.setGUID(accountGuid);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1098", ex);
        }
    }

    /**
     * The preview and printing variants differ only in the flags passed to printWithDialog:
     * language, details, A4 layout and whether the form is saved before printing.
     */
    @Override
    public void previewA4(View view) {
        super.previewA4(view);
        printWithDialog(view, false, true, true, true);

    }

    @Override
    public void previewBill(View view) {
        super.previewBill(view);
        printWithDialog(view, false, true, false, true);

    }

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        printWithDialog(view, true, true, false, true);
    }

    @Override
    public void previewWithout(View view) {
        super.previewWithout(view);
        printWithDialog(view, false, true, false, false);
    }

    @Override
    public void printingLatin(View view) {
        super.printingLatin(view);
        printWithDialog(view, true, AppConfig.printDetails, false, true);

    }

    @Override
    public void printingWithout(View view) {
        super.printingWithout(view);
        printWithDialog(view, false, AppConfig.printDetails, false, false);
    }

    /**
     * Prints on a worker thread behind a wait dialog. When the last flag is false, or printing is
     * already under way, the form is printed as it is. Otherwise it is validated, saved in a
     * transaction and printed only if the save went through.
     */
    public final void printWithDialog(final View v, final boolean isEnglish, final boolean showDetails, final boolean isA4, final boolean preview) {
        // With invertLanguage set, the requested language is swapped: true becomes false and false
        // becomes true.
        final boolean isEng = AppSettings.invertLanguage ? !isEnglish : isEnglish;
        if (!preview || isPrinting()) {
            showDialogWait(v, R.string.print_please_wait, false);
            new Thread() {
                @Override
                public void run() {
                    try {
                        printDocument(isEng, AppContext.userGuid, showDetails, isA4, buildPostingArgs(BondsPos.this));

                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc1130", ex);
                    } finally {
                        closeDialogWait(v);
                    }
                }
            }.start();
        } else {
            // If validation fails, no dialog is shown and nothing is saved or printed.
            if (validateInput()) {
                try {
                    showDialogWait(v, R.string.print_please_wait, false);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                if (canPrint(v)) {
                                    // the document is saved first and printed only when that went through
                                    boolean success = false;
                                    boolean hasSuccess = false;
                                    String currentGuid = BondsPos.this.currentGuid;
                                    try {
                                        AppContext.database().transactionBegin();
                                        // A locked record counts as success without saving, so it
                                        // is printed as stored.
                                        if (isLocked()) {
                                            success = true;
                                            currentGuid = BondsPos.this.currentGuid;
                                        } else if (saveDocument(false, false)) {
                                            success = true;
                                            hasSuccess = true;
                                            currentGuid = BondsPos.this.currentGuid;
                                        }
                                        // afterSave runs only for a save made here, not for the
                                        // locked case.
                                        if (success && hasSuccess) {
                                            afterSave(currentGuid);
                                        }
                                        AppContext.database().transactionSuccess();
                                    } catch (Exception ex1) {
                                        ArbGlobal.addError("Acc686", ex1);
                                        success = false;
                                        AppContext.database().transactionRollback();
                                        AppContext.refreshAfterError(BondsPos.this);
                                    } finally {
                                        if (success) {
                                            try {
                                                printDocument(isEng, AppContext.userGuid, showDetails, isA4, buildPostingArgs(BondsPos.this));
                                            } catch (Exception ex) {
                                                ArbGlobal.addError("Acc1130", ex);
                                            }
                                            // After printing, the form either reopens or returns
                                            // to the saved record, depending on
                                            // AppSettings.reopenAfterPrint.
                                            if (AppSettings.reopenAfterPrint) {
                                                reopen();
                                            } else {
                                                openGuid(currentGuid);
                                            }
                                            refresh();
                                            updateTitle();
                                        }
                                    }
                                }
                            } finally {
                                // The wait dialog is closed on every path, including when canPrint
                                // refuses.
                                closeDialogWait(v);
                            }

                        }
                    }.start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc899", ex);
                }
            }
        }
    }

    @Override
    public final void deleteRecord() throws Exception {
        if (patternSettings.isDeleteFinal) {
            super.deleteRecord();
        } else {
            recycleRecord(currentGuid);
            searchFor("");
        }
    }

    @Override
    public final String getDocumentName(boolean isEnglish) {
        String langCode = AppSettings.getLangCode(isEnglish);
        return FileUtils.getReportPath("BondPos", langCode, AppContext.getPrintFolder());
    }

    @Override
    public final void onRefreshRequested(final boolean insertRequested, final boolean refreshRequested) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (insertRequested && AppSettings.resetAfterInsert) {
                        resetForm();
                    } else if (refreshRequested && !AppSettings.resetAfterInsert) {

                        loadRecord(currentGuid);
                        updateTitle();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc820", ex);
                }
            }
        });
    }

    @Override
    public final void onClearRequested(final boolean insertRequested, final boolean refreshRequested) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (insertRequested && AppSettings.resetAfterClear) {
                        resetForm();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc821", ex);
                }
            }
        });
    }

    @Override
    public final void resetForm() {
        setLoading(true);
        try {
            notesEdit.setText("");
            amountEdit.setText("");
            vatValueEdit.setText("");
            vatRateEdit.setText("");
            numberRegesterEdit.applyIcon();
            editorGuid = AppContext.userGuid;

            // Account precedence: the pattern's default first, then SqlFormat.current.accountGuid,
            // then AppConfig.defaultAccount. Each step is taken only when the earlier value is not
            // the all-zero GUID.
            if (!patternSettings.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                accountEdit.setGUID(patternSettings.defAccGuid);
            } else if (!SqlFormat.current.accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                accountEdit.setGUID(SqlFormat.current.accountGuid);
            } else {
                accountEdit.setGUID(AppConfig.defaultAccount);
            }
            // When the face account has children, it only filters the picker, so the user has to
            // choose one of the children instead of having the parent preselected.
            if (!hasParentAccount) {
                contraAccountEdit.setGUID(patternSettings.defAccFaceGuid);
            }
            setContraAccount("00000000-0000-0000-0000-000000000000");
            setSaveEnabled(true);
            refresh();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc166", ex);
        }
    }

    public void clickPrint(View view) {
        // Uses the non-English language before any inversion, the configured details setting, no
        // A4 layout, and the save-before-print path.
        printWithDialog(view, false, AppConfig.printDetails, false, true);
    }

    /**
     * Keeps the base mode and the save button's enabled state together; loadRecord and
     * startSetting use this to lock exported rows.
     */
    public final void setSaveEnabled(boolean enabled) {
        setMode(enabled ? 1 : 2);
        findViewById(R.id.butSave).setEnabled(enabled);
    }

    @Override
    public final boolean validateInput() {
        try {
            String accountGuid = accountEdit.getGUID();
            String contraAccountGuid = contraAccountEdit.getGUID();
            double amount = amountEdit.getDouble();
            if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.meg_check_account);
                return false;
            }
            if (contraAccountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.meg_check_account);
                return false;
            }
            // The comparison ignores case, so the same GUID written in different letter case is
            // still caught.
            if (contraAccountGuid.toUpperCase().equals(accountGuid.toUpperCase())) {
                AppContext.showMessage(R.string.meg_check_account);
                return false;
            }
            // Only zero is rejected; a negative amount passes.
            if (amount == 0) {
                AppContext.showMessage(R.string.meg_check_amount);
                return false;
            }
            String date = dateEdit.getDateNoTime();
            if (!isValidDate(date)) {
                return false;
            }
            return super.validateInput();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc568", ex);
            return false;
        }
    }

    public final class SaveClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            clickSave(view);
        }
    }

    public final class PrintClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            clickPrint(view);
        }
    }

    public final class PrintLongClickListener implements View.OnLongClickListener {

        @Override
        public final boolean onLongClick(View view) {
            // Returning true consumes the long press, so the print click handler does not also
            // run.
            ItemMenuLauncher launcher = new ItemMenuLauncher(2);
            launcher.show(BondsPos.this, view);
            return true;
        }
    }

    @Override
    public final void recalcTotals() {
        int isPlus = 0;
        calcEnabled = false;
        try {
            double amount = amountEdit.getDouble();
            double vatRate = vatRateEdit.getDouble();
            // A negative rate is made positive and keeps isPlus 0; a positive rate sets isPlus 1.
            // Example: -15 becomes 15 with isPlus 0. With rate 0 this block is skipped and the
            // typed VAT value is kept.
            if (vatRate != 0) {
                if (vatRate < 0) {
                    vatRate = -1d * vatRate;
                } else {
                    isPlus = 1;
                }
                double absAmount;
                // calcVat receives the amount's absolute value. Example: an amount of -200 is
                // passed as 200.
                if (amount < 0) {
                    absAmount = amount * -1d;
                } else {
                    absAmount = amount;
                }
                double vatValue = 0;
                if (absAmount != 0 && vatRate != 0) {
                    vatValue = AppContext.calcVat(absAmount, vatRate, isPlus);
                }
                vatValueEdit.setPrice(vatValue);
            }
            // The value is read back from the field, so a typed value is used when there is no
            // rate.
            double vatValue = vatValueEdit.getDouble();
            double credit = 0;
            credit = amount;
            // Only a positive VAT value is added. Example: amount 100 with VAT 15 gives a total of
            // 115, while VAT -5 gives 100.
            if (vatValue > 0) {
                credit = amount + vatValue;
            } else {
                credit = amount;
            }
            creditTotalEdit.setPrice(credit);
            vatTotalEdit.setPrice(vatValue);
            if (patternSettings.isFieldDebit) {
                creditTotalEdit.setTextColor(Color.BLUE);
                debitTotalEdit.setTextColor(0xFF069006);
            } else {
                creditTotalEdit.setTextColor(Color.RED);
                debitTotalEdit.setTextColor(Color.RED);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc570", ex);
        } finally {
            // Re-enabled in finally, so a failed calculation does not leave the watchers switched
            // off.
            calcEnabled = true;
        }
    }

    /**
     * Collects the pattern name and contra account name for the printed document; printWithDialog
     * calls it from its worker thread.
     */
    public static BillPreviewData buildPostingArgs(BondsPos form) {
        BillPreviewData data = new BillPreviewData(0);
        data.patternName = form.patternName;
        data.contraAccountName = form.contraAccountEdit.getName();
        return data;
    }
}
