/*
 * Edits one row of the PosBondsPatterns table: three default accounts, a linked bond pattern,
 * print text, ten option checkboxes and a bond type. initContent sets the layout and calls
 * startSetting, which finds and configures the widgets before the base setup runs. loadFields
 * fills the widgets from a cursor by column name, and bindFields writes them into a statement by
 * position. canSave checks the pattern and VAT rules before handing over to the base check.
 * addFields and bindFields list the same sixteen columns in the same order, and the positional
 * binding depends on that.
 */
package acc.app.accapp;

import common.AppConstants;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BondPosTypeSpinner;
import acc.app.acclib.BondsPatternsEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.RecordCard.TableRelation;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.BaseEditActivity;

public class CardPosBondsPatterns extends BaseEditActivity {

    /**
     * Account pickers saved as DefAccGUID, DefAccFaceGUID and DefVatAccGUID; canSave needs the VAT
     * account whenever a VAT option is ticked.
     */
    public AccountsEdit defaultAccount;
    public AccountsEdit defaultFaceAccount;
    public AccountsEdit defaultVatAccount;

    /**
     * Checkboxes saved as the IsField* columns, in the order declared here.
     */
    public CheckBox fieldAccount;
    public CheckBox fieldDebit;
    public CheckBox fieldCredit;
    public CheckBox fieldVatValue;
    public CheckBox fieldVatRate;
    public CheckBox fieldNotes;

    public CheckBox calculateVat;
    public CheckBox showNumberRegister;
    public CheckBox readOnlyVat;
    /**
     * Disabled in startSetting when the settings forbid final delete, but it is still loaded and
     * bound with whatever state it holds.
     */
    public CheckBox deleteFinal;

    public ArbDBEditText printInfo;

    /**
     * The selected index is saved in the Type column, and loadFields restores it with
     * setSelection.
     */
    public BondPosTypeSpinner bondType;
    /**
     * Saved in MergePatternsGUID; canSave refuses to save while it is empty.
     */
    public BondsPatternsEdit bondsPatterns;

    @Override
    public final void startSetting() {
        try {
            String title = AppContext.getString(R.string.bonds_patterns);
            ((TextView)findViewById(R.id.textTitle)).setText(title);
            tableName = "PosBondsPatterns";
            // The array has room for exactly the one relation added at index 0, which links
            // PosBonds rows through BondsPatternsGUID; adding a second relation means enlarging it
            // first.
            relations = new TableRelation[1];
            addRelation(0, "PosBonds", "BondsPatternsGUID");
            findViewById(R.id.layoutDefFace).setVisibility(View.VISIBLE);
            setupCard("bills_patterns",false,false);
            checkRelations = true;

            defaultAccount = findViewById(R.id.editDefAcc);
            defaultAccount.label = findViewById(R.id.textDefAcc);
            defaultAccount.loadPostableAccounts(this);

            defaultFaceAccount = findViewById(R.id.editDefFace);
            defaultFaceAccount.label = findViewById(R.id.textDefFace);
            // The face account uses a different account loader from the default and VAT accounts.
            defaultFaceAccount.loadViewAccounts(this);

            bondType = findViewById(R.id.spinnerBondType);
            // Has its own try, so a failing spinner setup logs Acc229 and the rest of the setup
            // still runs.
            try {
                bondType.setup(this, null, AppConstants.bondTypeList);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            defaultVatAccount = findViewById(R.id.editDefVatAcc);
            defaultVatAccount.label = findViewById(R.id.textDefVatAcc);

            defaultVatAccount.loadPostableAccounts(this);

            bondsPatterns = findViewById(R.id.editBondsPatterns);
            // The pattern picker reads the BondsPatterns table, filtered to IsView = 1, for the
            // current user and branch, and cannot create new records; setup runs last, after these
            // settings are in place.
            bondsPatterns.tableName = "BondsPatterns";
            bondsPatterns.userGuid = AppContext.getUserGuid();
            bondsPatterns.branchGuid = AppContext.getBranchGuid();
            bondsPatterns.allowNew = false;
            bondsPatterns.filter = "(IsView = 1)";
            bondsPatterns.setViewMode(true);
            bondsPatterns.setup(this, AppContext.getDatabase());
            printInfo = findViewById(R.id.editPrintInfo);

            fieldAccount = findViewById(R.id.checkFieldAccount);
            fieldDebit = findViewById(R.id.checkFieldDebit);
            fieldCredit = findViewById(R.id.checkFieldCredit);
            fieldVatValue = findViewById(R.id.checkFieldVATValue);
            fieldVatRate = findViewById(R.id.checkFieldVATRate);
            fieldNotes = findViewById(R.id.checkFieldNotes);

            calculateVat = findViewById(R.id.checkCalVAT);
            readOnlyVat = findViewById(R.id.checkReadOnlyVAT);
            deleteFinal = findViewById(R.id.checkDeleteFinal);
            showNumberRegister = findViewById(R.id.checkShowNumberRegester);

            hasExtraFields = true;
            // Hides layout sections that this card neither loads nor binds.
            findViewById(R.id.layoutCostCenter).setVisibility(View.GONE);
            findViewById(R.id.layoutCostAccBoth).setVisibility(View.GONE);
            findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
            findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
            findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);
            findViewById(R.id.layoutColor).setVisibility(View.GONE);
            findViewById(R.id.layoutEntryEachItem).setVisibility(View.GONE);
            findViewById(R.id.layoutMandatoryNumberRegester).setVisibility(View.GONE);

            if (!AppSettings.isFinalDeleteAllowed())
                deleteFinal.setEnabled(false);

        } catch (Exception e) {
            ArbGlobal.addError("Acc614", e);
        }
        // Runs the base setup only after the widgets above are assigned.
        super.startSetting();
        // Centers the section headers after the base setup, in a separate try so that a missing
        // view only logs Acc591.
        try {
            ((TextView)findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
            ((TextView)findViewById(R.id.textBondProperties)).setGravity(Gravity.CENTER);
            ((TextView)findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER);
        } catch (Exception e) {
            ArbGlobal.addError("Acc591", e);
        }
    }

    @Override
    public final int bindFields(ArbDbStatement sqlite3_stmt, int pos) {
        try {

            int type = bondType.getIndex();
            sqlite3_stmt.bindGuid(++pos, defaultAccount.getGUID());
            sqlite3_stmt.bindGuid(++pos, defaultFaceAccount.getGUID());
            sqlite3_stmt.bindGuid(++pos, defaultVatAccount.getGUID());
            sqlite3_stmt.bindGuid(++pos, bondsPatterns.getGUID());
            sqlite3_stmt.bindStr(++pos, printInfo.getStr());

            sqlite3_stmt.bindBool(++pos, fieldAccount.isChecked());
            sqlite3_stmt.bindBool(++pos, fieldDebit.isChecked());
            sqlite3_stmt.bindBool(++pos, fieldCredit.isChecked());
            sqlite3_stmt.bindBool(++pos, fieldVatValue.isChecked());
            sqlite3_stmt.bindBool(++pos, fieldVatRate.isChecked());
            sqlite3_stmt.bindBool(++pos, fieldNotes.isChecked());

            sqlite3_stmt.bindBool(++pos, calculateVat.isChecked());
            sqlite3_stmt.bindBool(++pos, showNumberRegister.isChecked());
            sqlite3_stmt.bindBool(++pos, readOnlyVat.isChecked());
            sqlite3_stmt.bindBool(++pos, deleteFinal.isChecked());

            sqlite3_stmt.bindInt(++pos, type);

        } catch (Exception e) {
            ArbGlobal.addError("Acc174", e);
        }
        return pos;
    }

    @Override
    public final void clearFields(boolean cleanLast) {
        // The base clear always receives true, whatever cleanLast holds.
        super.clearFields(true);
        try {
            // Only the print text is reset here; the accounts, checkboxes and spinner are left for
            // the base clear.
            printInfo.reset();
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor cursor) {
        try {
            defaultAccount.setGUID(cursor.getGuid("DefAccGUID"));
            defaultFaceAccount.setGUID(cursor.getGuid("DefAccFaceGUID"));
            defaultVatAccount.setGUID(cursor.getGuid("DefVatAccGUID"));
            bondsPatterns.setGUID(cursor.getGuid("MergePatternsGUID"));
            printInfo.setStr(cursor.getStr("PrintInfo"));

            fieldAccount.setChecked(cursor.getBool("IsFieldAccount"));
            fieldDebit.setChecked(cursor.getBool("IsFieldDebit"));
            fieldCredit.setChecked(cursor.getBool("IsFieldCredit"));
            fieldVatValue.setChecked(cursor.getBool("IsFieldVATValue"));
            fieldVatRate.setChecked(cursor.getBool("IsFieldVATRate"));
            fieldNotes.setChecked(cursor.getBool("IsFieldNotes"));

            calculateVat.setChecked(cursor.getBool("IsCalVAT"));
            showNumberRegister.setChecked(cursor.getBool("IsShowNumberRegester"));
            readOnlyVat.setChecked(cursor.getBool("IsReadOnlyVAT"));
            deleteFinal.setChecked(cursor.getBool("IsDeleteFinal"));

            int type = cursor.getInt("Type");
            bondType.setSelection(type);

        } catch (Exception e) {
            ArbGlobal.addError("Acc171", e);
        }
    }

    @Override
    public final void initContent() {
        // The layout has to be set before startSetting, because every findViewById there looks
        // inside it.
        setContentView(R.layout.card_bondspospatterns);
        startSetting();
    }

    @Override
    public final boolean canSave() {
        try {
            if (bondsPatterns.isEmpty()) {
                showMes(R.string.meg_check_bond);
                return false;
            }

            // Debit and credit fields exclude each other
            if (fieldDebit.isChecked() && fieldCredit.isChecked())
                fieldCredit.setChecked(false);

            // Any VAT option needs a VAT account
            if (calculateVat.isChecked() ||
                    fieldVatRate.isChecked() ||
                    fieldVatValue.isChecked())
                if (defaultVatAccount.isEmpty()) {
                    showMes(R.string.meg_please_sure_tax_account);
                    return false;
                }

            return super.canSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1113", e);
        }
        return false;
    }

    @Override
    public final void addFields() {
        addField("DefAccGUID", 7);
        addField("DefAccFaceGUID", 7);
        addField("DefVatAccGUID", 7);
        addField("MergePatternsGUID", 7);
        addField("PrintInfo", 2);

        addField("IsFieldAccount", 6);
        addField("IsFieldDebit", 6);
        addField("IsFieldCredit", 6);
        addField("IsFieldVATValue", 6);
        addField("IsFieldVATRate", 6);
        addField("IsFieldNotes", 6);

        addField("IsCalVAT", 6);
        addField("IsShowNumberRegester", 6);
        addField("IsReadOnlyVAT", 6);
        addField("IsDeleteFinal", 6);
        addField("Type", 3);
    }
}
