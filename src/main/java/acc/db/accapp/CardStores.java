/*
 * Edits a store's parent store in the Stores table, saved as ParentGUID through a single bind
 * after the base columns. A record cannot be saved with itself as its parent, and Bills, BillItems
 * and BillsPatterns (through DefStoreGUID) are registered as linked tables.
 */
package acc.db.accapp;

import acc.db.acclib.StoresEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardStores extends EditableRecordActivity
{

  public StoresEdit storeEdit;

  @Override
  public final boolean validateForSave()
  {

    try {
      // a store cannot be its own parent
      if (!this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
        if (this.storeEdit.getGUID().equals(this.currentGuid)) {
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
      storeEdit.clear();
    } catch (Exception e) {
      ArbGlobal.addError("Acc183", e);
    }
  }

  @Override
  public final int nextBindIndex(ArbDbStatement insertStmt, int columIndex)
  {
    // Binds the parent GUID at the next position and returns it as the last index used.
    insertStmt.bindGuid(++columIndex, storeEdit.getGUID());
    return columIndex;
  }

  @Override
  public final void readExtraFields(ArbDbCursor mainCursor)
  {
    storeEdit.setGUID(mainCursor.getGuid("ParentGUID"));
  }

  @Override
  public final void initLayout()
  {
    setContentView(R.layout.card_stores);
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

    this.titleText = AppContext.getLang(R.string.card_stores_Title);
    this.tableName = "Stores";

    // The linked tables are registered before permissions load and before the base setup runs.
    this.addLinkedTable("Bills");
    this.addLinkedTable("BillItems");
    this.addLinkedTable("BillsPatterns", "DefStoreGUID");
    this.loadPermissions("card_stores", false, false);
    this.hasOrdColumn = true;
    this.storeEdit = (StoresEdit) this.findViewById(R.id.storeEdit);
    this.storeEdit.configure(this);

    this.pendingLoad = true;

    super.startSetting();
  }

}
