/*
 * Card screen for the NotesCancel table, built like the notes card but without a price. Each
 * record keeps a material and a group, names may repeat, and photo, colour and ordering are
 * enabled. The two extra columns are declared, bound and read in the same order, MaterialGUID then
 * GroupGUID.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardNotesCanecl extends EditableRecordActivity {

    @Override
    public final void startSetting() {
        titleText = AppContext.getLang(R.string.notesCancel);
        tableName = "NotesCancel";
        loadPermissions("card_notes_cancel", false, false);

        hasColor = true;
        hasOrdColumn = true;
        hasPhoto = true;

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

        addExtraField("MaterialGUID");
        addExtraField("GroupGUID");
    }

    @Override
    public final void initLayout() {

        setContentView(R.layout.activity_card_notes_cancel);
        startSetting();
    }


    public MaterialsEdit materialsEdit;
    public GroupsEdit groupsEdit;

    @Override
    public final void resetFields(boolean refreshRecCount) {
        super.resetFields(true);
        try {
            // Reset clears both lookups after the parent reset; an exception is logged as Acc183.
            materialsEdit.clear();
            groupsEdit.clear();
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final int nextBindIndex(ArbDbStatement stmt, int varCounter) {
        // MaterialGUID
        varCounter++;
        stmt.bindGuid(varCounter, materialsEdit.getGUID());

        // GroupGUID
        varCounter++;
        // As in the notes card, the group GUID is bound as a string and read back with getStr.
        stmt.bindStr(varCounter, groupsEdit.getGUID());

        return varCounter;
    }


    @Override
    public final void readExtraFields(ArbDbCursor dsQuery) {
        materialsEdit.setGUID(dsQuery.getGuid("MaterialGUID"));
        groupsEdit.setGUID(dsQuery.getStr("GroupGUID"));
    }
}
