/*
 * Edits a row of the NotesCancel table, which ties a material and a group to the common fields
 * handled by BaseEditActivity. initLayout inflates the layout and calls startSetting, which wires
 * the two pickers. The base class then drives clearCard, loadFields, addFields and bindFields,
 * which all work on the same two columns in the same order.
 */
package acc.app.accapp;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardNotesCanecl extends BaseEditActivity
{
    public GroupsEdit groupsEdit;
    public MaterialsEdit materialsEdit;

    @Override
    public final void initLayout() {
        setContentView(R.layout.card_notes_cancel);
        startSetting();
    }
    @Override
    public final void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getLang(R.string.card_notes_orders));
            tableName = "NotesCancel";
            showForm("card_notes_cancel", false, false);

            hasColor = true;
            hasOrder = true;
            hasExtraData = true;

            materialsEdit = (MaterialsEdit) findViewById(R.id.editMaterials);
            materialsEdit.labelText = (TextView) findViewById(R.id.textMaterials);
            materialsEdit.setupMaterialList(this);
            groupsEdit = (GroupsEdit) findViewById(R.id.editGroups);
            groupsEdit.labelText = (TextView) findViewById(R.id.textGroups);
            groupsEdit.setupGroupList(this, false);
            // isPrepared is set only when every lookup above succeeds. On any exception the error
            // is logged and this line is skipped, but super.startSetting and isLoaded still run.
            isPrepared = true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc188", ex);
        }
        super.startSetting();
        isLoaded = true;
    }
    @Override
    public final void clearCard(boolean dControl) {
        super.clearCard(true);
        try {
            materialsEdit.clear();
            groupsEdit.clear();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }
    @Override
    public final void loadFields(ArbDbCursor rowCursor) {
        try {
            materialsEdit.setGUID(rowCursor.getGuid("MaterialGUID"));
            // GroupGUID is read and bound as a plain string, unlike MaterialGUID, which uses the
            // GUID accessors.
            groupsEdit.setGUID(rowCursor.getStr("GroupGUID"));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1045", ex);
        }
    }
    @Override
    public final void addFields() {
        try {
            addField("MaterialGUID", 7);
            addField("GroupGUID", 7);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc540", ex);
        }
    }
    @Override
    public final int bindFields(ArbDbStatement stat, int StartPos) {
        int pos = StartPos;
        try {
            // Pre-increment puts the first value at StartPos + 1. With StartPos 6 the material
            // binds at 7 and the group at 8, and 8 is returned as the last index used.
            stat.bindGuid(++pos, materialsEdit.getGUID());
            stat.bindStr(++pos, groupsEdit.getGUID());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc575", ex);
        }
        return pos;
    }
}
