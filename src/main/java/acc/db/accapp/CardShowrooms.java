/*
 * Edits a showroom's parent showroom in the Showrooms table, which is stored as ParentGUID and
 * loaded back through readExtraFields. A save is refused when an existing record names itself as
 * its parent, and the Tables table is registered as linked through ShowroomGUID.
 */
package acc.db.accapp;

import acc.db.acclib.ShowroomsEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardShowrooms extends EditableRecordActivity
{

    public ShowroomsEdit showroomEdit;

    @Override
    public final boolean validateForSave()
    {

        try {
            // a showroom cannot be its own parent
            if (!this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (this.showroomEdit.getGUID().equals(this.currentGuid)) {
                    AppContext.showMessage(R.string.msg_cant_select_main_store);
                    return false;
                }
            }

            return super.validateForSave();

        } catch (Exception e) {
            ArbGlobal.addError("Acc853", e);
            return false;
        }

    }

    @Override
    public final void resetFields(boolean includeParent)
    {
        super.resetFields(true);
        try {
            showroomEdit.clear();
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final int nextBindIndex(ArbDbStatement insertStmt, int columIndex)
    {
        // The pre-increment binds the parent GUID at columIndex + 1 and returns that position, so
        // 5 gives 6.
        insertStmt.bindGuid(++columIndex, showroomEdit.getGUID());
        return columIndex;
    }

    @Override
    public final void readExtraFields(ArbDbCursor mainCursor)
    {
        showroomEdit.setGUID(mainCursor.getGuid("ParentGUID"));
    }

    @Override
    public final void initLayout()
    {
        setContentView(R.layout.card_showrooms);
        startSetting();
    }

    @Override
    public final void beforeLayout()
    {
        addExtraField("ParentGUID");
    }

    @Override
    public final void startSetting()
    {

        this.titleText = getLang(R.string.card_showrooms_Title);
        this.tableName = "Showrooms";

        this.addLinkedTable("Tables", "ShowroomGUID");
        this.loadPermissions("card_showrooms", false, false);
        this.hasOrdColumn = true;
        this.hasColor = true;
        this.showroomEdit = (ShowroomsEdit) this.findViewById(R.id.showroomEdit);
        // The editor is configured with this activity before the base setup runs with pendingLoad
        // set.
        this.showroomEdit.configure(this);

        this.pendingLoad = true;

        super.startSetting();
    }

}
