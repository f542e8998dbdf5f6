/*
 * Notes card screen on the Notes table, storing a price, a material and a group for each note and
 * allowing the same name on several notes. beforeLayout declares Price, MaterialGUID and
 * GroupGUID. nextBindIndex writes them in that order, and readExtraFields reads them back.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardNotes extends EditableRecordActivity {

    @Override
    public final void startSetting() {

        titleText = AppContext.getLang(R.string.notes);
        tableName = "Notes";
        loadPermissions("card_notes", false, false);

        hasColor = true;
        hasOrdColumn = true;
        hasPhoto = true;

        priceEdit = findViewById(R.id.priceEdit);
        materialsEdit = findViewById(R.id.materialsEdit);
        materialsEdit.labelView = findViewById(R.id.materialsLabel);
        materialsEdit.applyFilter(this, false);
        groupsEdit = findViewById(R.id.groupsEdit);
        groupsEdit.labelView = findViewById(R.id.groupLabel);
        groupsEdit.applyFilter(this, false);

        // تفعيل حقول إضافية
        pendingLoad = true;


        // تنفيذ تعيين عناصر الشاشة الأب
        super.startSetting();
        // allowNameRepeat is set after the parent setup, so it overrides whatever super.startSetting
        // leaves there.
        allowNameRepeat = true;
    }


    @Override
    public final void beforeLayout() {

        addExtraField("Price");
        addExtraField("MaterialGUID");
        addExtraField("GroupGUID");
    }

    @Override
    public final void initLayout() {

        setContentView(R.layout.activity_card_notes);
        startSetting();
    }

    public ArbDBEditText priceEdit;
    public MaterialsEdit materialsEdit;
    public GroupsEdit groupsEdit;

    @Override
    public final void resetFields(boolean refreshRecCount) {
        super.resetFields(true);
        try {
            // Reset clears the price and both lookups; an exception is logged as Acc183.
            priceEdit.setText("");
            materialsEdit.clear();
            groupsEdit.clear();
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final int nextBindIndex(ArbDbStatement stmt, int varCounter) throws SQLException {
        // السعر
        varCounter++;
        // With varCounter entering as 10, it is raised to 11, and the price helper gets base 10
        // with offset 2 and returns 12. MaterialGUID is written at 12 and GroupGUID at 13, which
        // is returned as the last index used.
        varCounter = TextBuilder.bindDouble(priceEdit, stmt, varCounter, varCounter - 1, 2);

        // MaterialGUID
        stmt.bindGuid(varCounter, materialsEdit.getGUID());
        varCounter++;

        // GroupGUID
        stmt.bindStr(varCounter, groupsEdit.getGUID());

        return varCounter;
    }


    @Override
    public final void readExtraFields(ArbDbCursor dsQuery) {
        // The stored price passes through AccountUtils.formatAmountDigits before it is shown,
        // rather than being set as raw text.
        priceEdit.setText(AccountUtils.formatAmountDigits(dsQuery.getDouble("Price"), false));
        materialsEdit.setGUID(dsQuery.getGuid("MaterialGUID"));
        groupsEdit.setGUID(dsQuery.getStr("GroupGUID"));
    }
}
