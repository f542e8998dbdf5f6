/*
 * Edits one record of the BondsPatterns table: default accounts and cost center, print info, a set
 * of on/off options, the pattern type and two colors. startSetting reads the pattern type from the
 * launch extras and uses it to pick the title, hide rows and build the Type filter, then binds
 * every widget before handing over to the base setup. beforeLayout registers 30 extra columns.
 * readExtraFields copies them from a cursor into the widgets, and nextBindIndex writes the widget
 * values back in that same column order after the base columns. validateForSave and
 * showDeleteConfirm add checks in front of the base save and delete paths.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

/**
 * Each widget field here is assigned in startSetting, so the other methods depend on startSetting
 * having run first.
 */
public class CardBondsPatterns extends EditableRecordActivity {

    /**
     * Pattern kind taken from the "Type" extra: 0 and 2 get their own titles, and only 1 keeps the
     * default-account, face-account, VAT-account, cost-center and equivalent rows. It is also
     * bound as the Type column and used in the list filter.
     */
    public int patternType = 0;
    /**
     * Hold colors in the form returned by AppContext.toStoredColor, are changed through
     * setColor1/setColor2, and are bound as plain ints. The 0xFFFFFF start values are replaced by
     * converted white in startSetting.
     */
    public int color1 = 0xFFFFFF, color2 = 0xFFFFFF;
    /**
     * Each checkbox maps to one boolean column, read in readExtraFields and bound in
     * nextBindIndex.
     */
    public CheckBox showAccountField, showDebitField, showCreditField, showVatValueField, showVatRateField,
            showNotesField, showCurrencyField, showTieField, showEquivalentField;
    public CheckBox costCenterCheck, costAccBothCheck, showNumberRegisterCheck, calcVatCheck, readOnlyVatCheck,
            mandatoryNumberCheck, entryEachItemCheck, autoPostCheck, deleteFinalCheck, allowModifiedDateCheck,
            allowModifiedTimeCheck, showUserOnlyCheck, showAccInfoCheck;
    public AccountsEdit defAccountEdit, defFaceAccountEdit, defVatAccountEdit;
    public CostEdit defCostEdit;
    public ArbDBEditText printInfoEdit;
    public Button color1Button, color2Button;

    @Override
    public final boolean validateForSave() {
        // Any exception is logged and turns into false, so a failure during validation blocks the
        // save.
        try {
            // any VAT option needs a default VAT account
            if (calcVatCheck.isChecked() || showVatRateField.isChecked() || showVatValueField.isChecked()) {
                // For example, ticking only the VAT rate field with no VAT account chosen shows
                // the tax-account message and stops the save before the base checks run.
                if (defVatAccountEdit.isEmptyGuid()) {
                    showMes(R.string.meg_please_sure_tax_account);
                    return false;
                }
            }
            // The base validation runs only after the VAT rule has passed.
            return super.validateForSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1111", e);
            return false;
        }
    }

    @Override
    public final void resetFields(boolean isNew) {
        super.resetFields(true);
        try {
            // After the base reset, this clears the print info and sets both colors back to white
            // through the setters, so the stored value and the button color stay in step.
            printInfoEdit.clear();
            setColor1(Color.WHITE);
            setColor2(Color.WHITE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    // binds this card's columns after the base ones and returns the last index used
    @Override
    public final int nextBindIndex(ArbDbStatement statement, int index) throws SQLException {
        // Values follow the column order registered in beforeLayout, 30 in all. For example, with
        // index 10 this card's values fill positions 11 to 40: printInfo sits at the fixed
        // position 15, color1 at 39, color2 at 40, and 40 is returned.
        int writeIndex = TextBuilder.bindGuid(defAccountEdit, statement, index + 1, index, 2);
        writeIndex = TextBuilder.bindGuid(defFaceAccountEdit, statement, writeIndex, index, 3);
        writeIndex = TextBuilder.bindGuid(defVatAccountEdit, statement, writeIndex, index, 4);
        // The cost center GUID is bound directly at the position returned for the VAT account, and
        // writeIndex is not advanced here. The next line restarts from the fixed index+5.
        statement.bindGuid(writeIndex, defCostEdit.getGUID());
        writeIndex = TextBuilder.bindString(printInfoEdit, statement, index + 5, index, 6);
        writeIndex = TextBuilder.bindBool(showAccountField, statement, writeIndex, index, 7);
        writeIndex = TextBuilder.bindBool(showDebitField, statement, writeIndex, index, 8);
        writeIndex = TextBuilder.bindBool(showCreditField, statement, writeIndex, index, 9);
        writeIndex = TextBuilder.bindBool(showVatValueField, statement, writeIndex, index, 10);
        writeIndex = TextBuilder.bindBool(showVatRateField, statement, writeIndex, index, 11);
        writeIndex = TextBuilder.bindBool(showNotesField, statement, writeIndex, index, 12);
        writeIndex = TextBuilder.bindBool(showCurrencyField, statement, writeIndex, index, 13);
        writeIndex = TextBuilder.bindBool(showTieField, statement, writeIndex, index, 14);
        writeIndex = TextBuilder.bindBool(showEquivalentField, statement, writeIndex, index, 15);
        writeIndex = TextBuilder.bindBool(costCenterCheck, statement, writeIndex, index, 16);
        writeIndex = TextBuilder.bindBool(costAccBothCheck, statement, writeIndex, index, 17);
        writeIndex = TextBuilder.bindBool(showNumberRegisterCheck, statement, writeIndex, index, 18);
        writeIndex = TextBuilder.bindBool(allowModifiedDateCheck, statement, writeIndex, index, 19);
        writeIndex = TextBuilder.bindBool(allowModifiedTimeCheck, statement, writeIndex, index, 20);
        writeIndex = TextBuilder.bindBool(showUserOnlyCheck, statement, writeIndex, index, 21);
        writeIndex = TextBuilder.bindBool(showAccInfoCheck, statement, writeIndex, index, 22);
        writeIndex = TextBuilder.bindBool(calcVatCheck, statement, writeIndex, index, 23);
        writeIndex = TextBuilder.bindBool(readOnlyVatCheck, statement, writeIndex, index, 24);
        writeIndex = TextBuilder.bindBool(mandatoryNumberCheck, statement, writeIndex, index, 25);
        writeIndex = TextBuilder.bindBool(entryEachItemCheck, statement, writeIndex, index, 26);
        writeIndex = TextBuilder.bindBool(autoPostCheck, statement, writeIndex, index, 27);
        writeIndex = TextBuilder.bindBool(deleteFinalCheck, statement, writeIndex, index, 28);
        // The type comes from the patternType field rather than a widget, so it always matches the
        // filter used for this screen.
        statement.bindInt(writeIndex, patternType);
        statement.bindInt(index + 29, color1);
        writeIndex = index + 30;
        statement.bindInt(writeIndex, color2);
        // Returns index+30, the position of the last value bound.
        return writeIndex;
    }

    @Override
    public final void showDeleteConfirm() {
        // Only currentGuid is upper-cased, so a match needs the cached GUID to be held in upper
        // case. On a match the message is shown and the base confirmation is never reached.
        if (currentGuid.toUpperCase().equals(SettingsStore.cachedSupplierGUID))
            AppContext.showMessage(R.string.meg_record_cannot_deleted);
        else
            super.showDeleteConfirm();
    }

    @Override
    public final void readExtraFields(ArbDbCursor cursor) throws Exception {
        // Column names here must match the strings passed to addExtraField, letter for letter.
        // Type is registered there but not read back, because patternType comes from the extras.
        defAccountEdit.setGUID(cursor.getGuid("DefAccGUID"));
        defFaceAccountEdit.setGUID(cursor.getGuid("DefAccFaceGUID"));
        defVatAccountEdit.setGUID(cursor.getGuid("DefVatAccGUID"));
        defCostEdit.setGUID(cursor.getGuid("DefCostGUID"));
        printInfoEdit.setStr(cursor.getStr("PrintInfo"));
        showAccountField.setChecked(cursor.getBool("IsFieldAccount"));
        showDebitField.setChecked(cursor.getBool("IsFieldDebit"));
        showCreditField.setChecked(cursor.getBool("IsFieldCredit"));
        showVatValueField.setChecked(cursor.getBool("IsFieldVATValue"));
        showVatRateField.setChecked(cursor.getBool("IsFieldVATRate"));
        showNotesField.setChecked(cursor.getBool("IsFieldNotes"));
        showCurrencyField.setChecked(cursor.getBool("IsFieldCurrency"));
        showTieField.setChecked(cursor.getBool("IsFieldTie"));
        showEquivalentField.setChecked(cursor.getBool("IsFieldEquivalent"));
        costCenterCheck.setChecked(cursor.getBool("IsCostCenter"));
        costAccBothCheck.setChecked(cursor.getBool("IsCostAccBoth"));
        showNumberRegisterCheck.setChecked(cursor.getBool("IsShowNumberRegester"));
        allowModifiedDateCheck.setChecked(cursor.getBool("IsAllowModifiedDate"));
        allowModifiedTimeCheck.setChecked(cursor.getBool("IsAllowModifiedTime"));
        showUserOnlyCheck.setChecked(cursor.getBool("IsShowUserOnlyBonds"));
        showAccInfoCheck.setChecked(cursor.getBool("IsShowAccInfo"));
        calcVatCheck.setChecked(cursor.getBool("IsCalVAT"));
        readOnlyVatCheck.setChecked(cursor.getBool("IsReadOnlyVAT"));
        mandatoryNumberCheck.setChecked(cursor.getBool("IsMandatoryNumberRegester"));
        entryEachItemCheck.setChecked(cursor.getBool("IsEntryEachItem"));
        autoPostCheck.setChecked(cursor.getBool("IsAutoPostingAccounts"));
        deleteFinalCheck.setChecked(cursor.getBool("IsDeleteFinal"));
        // Colors go through the setters so the stored conversion and the button background are
        // both applied.
        setColor1(cursor.getColor("Color1"));
        setColor2(cursor.getColor("Color2"));
    }

    @Override
    public final void initLayout() {
        // The layout must be set before startSetting, because startSetting looks up every view by
        // id.
        setContentView(R.layout.card_bondspatterns);
        startSetting();
    }

    @Override
    public final void beforeLayout() {
        // Thirty columns, in the same order in which nextBindIndex binds their values.
        addExtraField("DefAccGUID");
        addExtraField("DefAccFaceGUID");
        addExtraField("DefVatAccGUID");
        addExtraField("DefCostGUID");
        addExtraField("PrintInfo");
        addExtraField("IsFieldAccount");
        addExtraField("IsFieldDebit");
        addExtraField("IsFieldCredit");
        addExtraField("IsFieldVATValue");
        addExtraField("IsFieldVATRate");
        addExtraField("IsFieldNotes");
        addExtraField("IsFieldCurrency");
        addExtraField("IsFieldTie");
        addExtraField("IsFieldEquivalent");
        addExtraField("IsCostCenter");
        addExtraField("IsCostAccBoth");
        addExtraField("IsShowNumberRegester");
        addExtraField("IsAllowModifiedDate");
        addExtraField("IsAllowModifiedTime");
        addExtraField("IsShowUserOnlyBonds");
        addExtraField("IsShowAccInfo");
        addExtraField("IsCalVAT");
        addExtraField("IsReadOnlyVAT");
        addExtraField("IsMandatoryNumberRegester");
        addExtraField("IsEntryEachItem");
        addExtraField("IsAutoPostingAccounts");
        addExtraField("IsDeleteFinal");
        addExtraField("Type");
        addExtraField("Color1");
        addExtraField("Color2");
    }

    public final void setColor1(int color) {
        try {
            // The field keeps the stored form, while the button shows toDisplayColor of the raw
            // argument. If the stored conversion throws, color1 keeps its old value. If only
            // setBackgroundColor throws, color1 is already updated. Either error is logged under
            // this method's code.
            color1 = AppContext.toStoredColor(color);
            color1Button.setBackgroundColor(AppContext.toDisplayColor(color));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1109", e);
        }
    }

    public final void setColor2(int color) {
        try {
            color2 = AppContext.toStoredColor(color);
            color2Button.setBackgroundColor(AppContext.toDisplayColor(color));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1110", e);
        }
    }

    @Override
    public final void startSetting() {
        // For example, Type 2 gives the movement-fund title, hides both row groups below and
        // builds the filter "Type = 2". Any value other than 0 or 2 keeps the bonds-patterns
        // title.
        patternType = getExtrasInt("Type");
        titleText = AppContext.getLang(R.string.bonds_patterns);
        if (patternType == 0)
            titleText = AppContext.getLang(R.string.smart_input_patterns);
        else if (patternType == 2)
            titleText = AppContext.getLang(R.string.movement_fund_patterns);
        ((TextView) findViewById(R.id.formTitle)).setText(titleText);
        tableName = "BondsPatterns";
        loadPermissions("bills_patterns", false, false);
        // These rows hide for every type except 1.
        if (patternType != 1) {
            findViewById(R.id.cardInfo10Lay).setVisibility(View.GONE);
            findViewById(R.id.cardInfo11Lay).setVisibility(View.GONE);
            findViewById(R.id.cardInfo12Lay).setVisibility(View.GONE);
            findViewById(R.id.cardInfo4Lay).setVisibility(View.GONE);
            findViewById(R.id.costCenterLay).setVisibility(View.GONE);
            findViewById(R.id.equivalentFieldLay).setVisibility(View.GONE);
        }
        // Type 2 also loses the currency, tie, number-register and VAT-calculation rows.
        if (patternType == 2) {
            findViewById(R.id.currencyFieldLay).setVisibility(View.GONE);
            findViewById(R.id.tieFieldLay).setVisibility(View.GONE);
            findViewById(R.id.showNumberRegisterLay).setVisibility(View.GONE);
            findViewById(R.id.calcVatLay).setVisibility(View.GONE);
        }
        // Limits the records handled on this screen to rows of the current pattern type.
        extraFilter = "Type = " + patternType;
        addLinkedTable("Bonds", "BondsPatternsGUID");
        pendingLoad = true;
        // Widgets are bound after the rows are hidden. The default and VAT account edits load leaf
        // accounts, the face account edit loads type-one accounts, and each edit gets its label
        // view.
        defAccountEdit = (AccountsEdit) findViewById(R.id.cardInfo11Edit);
        defAccountEdit.labelView = (TextView) findViewById(R.id.cardInfo11Label);
        defAccountEdit.loadLeafAccounts(this);
        defFaceAccountEdit = (AccountsEdit) findViewById(R.id.cardInfo12Edit);
        defFaceAccountEdit.labelView = (TextView) findViewById(R.id.cardInfo12Label);
        defFaceAccountEdit.loadTypeOneAccounts(this);
        defVatAccountEdit = (AccountsEdit) findViewById(R.id.cardInfo4Edit);
        defVatAccountEdit.labelView = (TextView) findViewById(R.id.cardInfo4Label);
        defVatAccountEdit.loadLeafAccounts(this);
        defCostEdit = (CostEdit) findViewById(R.id.costCenterEdit);
        defCostEdit.loadCosts(this);
        printInfoEdit = (ArbDBEditText) findViewById(R.id.printInfoEdit);
        showAccountField = (CheckBox) findViewById(R.id.accountFieldCheck);
        showDebitField = (CheckBox) findViewById(R.id.debitFieldCheck);
        showCreditField = (CheckBox) findViewById(R.id.creditFieldCheck);
        showVatValueField = (CheckBox) findViewById(R.id.vatValueFieldCheck);
        showVatRateField = (CheckBox) findViewById(R.id.vatRateFieldCheck);
        showNotesField = (CheckBox) findViewById(R.id.notesFieldCheck);
        showCurrencyField = (CheckBox) findViewById(R.id.currencyFieldCheck);
        showTieField = (CheckBox) findViewById(R.id.tieFieldCheck);
        showEquivalentField = (CheckBox) findViewById(R.id.equivalentFieldCheck);
        costCenterCheck = (CheckBox) findViewById(R.id.costCenterCheck);
        costAccBothCheck = (CheckBox) findViewById(R.id.costAccBothCheck);
        showNumberRegisterCheck = (CheckBox) findViewById(R.id.showNumberRegisterCheck);
        allowModifiedDateCheck = (CheckBox) findViewById(R.id.allowModifyDateCheck);
        allowModifiedTimeCheck = (CheckBox) findViewById(R.id.allowModifyTimeCheck);
        showUserOnlyCheck = (CheckBox) findViewById(R.id.userOnlyCheck);
        showAccInfoCheck = (CheckBox) findViewById(R.id.showAccInfoCheck);
        calcVatCheck = (CheckBox) findViewById(R.id.calcVatCheck);
        readOnlyVatCheck = (CheckBox) findViewById(R.id.readOnlyVatCheck);
        mandatoryNumberCheck = (CheckBox) findViewById(R.id.mandatoryNumberCheck);
        entryEachItemCheck = (CheckBox) findViewById(R.id.entryEachItemCheck);
        autoPostCheck = (CheckBox) findViewById(R.id.autoPostCheck);
        deleteFinalCheck = (CheckBox) findViewById(R.id.deleteFinalCheck);
        color1Button = (Button) findViewById(R.id.color1Button);
        // Each button gets its own picker listener, built with 1 or 2, and starts out white.
        color1Button.setOnClickListener(new ColorPickerClickListener4(this, 1));
        setColor1(Color.WHITE);
        color2Button = (Button) findViewById(R.id.color2Button);
        color2Button.setOnClickListener(new ColorPickerClickListener4(this, 2));
        setColor2(Color.WHITE);
        // pendingLoad is set before the visibility tweaks and the base startSetting call that
        // follow.
        pendingLoad = true;
        // The two rows are made visible only when the business setting is on; otherwise they keep
        // their state from the layout.
        if (SettingsStore.isBusinessEnabled()) {
            findViewById(R.id.entryEachItemLay).setVisibility(View.VISIBLE);
            findViewById(R.id.mandatoryNumberLay).setVisibility(View.VISIBLE);
        }
        // Combined with the earlier block, the VAT account row stays visible only for type 1.
        if (patternType != 1 && patternType != 3)
            findViewById(R.id.cardInfo4Lay).setVisibility(View.GONE);
        // The delete-final option stays visible but cannot be toggled unless print demo is
        // allowed.
        if (!SettingsStore.isPrintDemoAllowed())
            deleteFinalCheck.setEnabled(false);
        // The base setup runs last, once the table name, filter, permissions and every widget
        // field are set. The titles are centered after it returns.
        super.startSetting();
        ((TextView) findViewById(R.id.cardInfo9Title)).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        ((TextView) findViewById(R.id.formInfoTitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        ((TextView) findViewById(R.id.saveAccTitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
    }
}
