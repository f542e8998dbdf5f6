/*
 * Edits a row of the Tables table: its HostGUID picker, its showroom, a person count and a
 * material-open flag. The four values are bound in the same order as the fields registered in
 * beforeLayout, and both pickers get their label views before they are configured. Pos is
 * registered as a linked table through TableGUID.
 */
package acc.db.accapp;

import acc.db.acclib.ShowroomsEdit;
import acc.db.acclib.WaitersEdit;

import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardTables extends EditableRecordActivity
{

  public WaitersEdit waitersEdit;
  public ShowroomsEdit showroomEdit;
  public ArbDBEditText personsEdit;
  public CheckBox materialOpenCheck;

  @Override
  public final void resetFields(boolean includeParent)
  {
    // Clears both pickers and the person count; includeParent is ignored and true is passed on.
    super.resetFields(true);
    try {
      waitersEdit.clear();
      showroomEdit.clear();
      personsEdit.setText("");
    } catch (Exception e) {
      ArbGlobal.addError("Acc183", e);
    }
  }

  @Override
  public final int nextBindIndex(ArbDbStatement insertStmt, int columIndex) throws SQLException
  {
      // Each pre-increment takes the next position, so the four values land at columIndex + 1 to +
      // 4 and columIndex + 4 is returned.
      insertStmt.bindGuid(++columIndex, this.waitersEdit.getGUID());
      insertStmt.bindGuid(++columIndex, this.showroomEdit.getGUID());
      insertStmt.bindInt(++columIndex, personsEdit.getInt());
      insertStmt.bindBool(++columIndex, materialOpenCheck.isChecked());

    return columIndex;
  }

  @Override
  public final void readExtraFields(ArbDbCursor mainCursor) throws Exception
  {
    this.waitersEdit.setGUID(mainCursor.getGuid("HostGUID"));
    this.showroomEdit.setGUID(mainCursor.getGuid("ShowroomGUID"));
    // The person count is read as an int and the flag as a boolean, matching how nextBindIndex
    // binds them.
    personsEdit.setInt(mainCursor.getInt("Persons"));
    materialOpenCheck.setChecked(mainCursor.getBool("IsMaterialOpen"));

  }

  @Override
  public final void initLayout()
  {
    setContentView(R.layout.card_tables);
    startSetting();
  }

  @Override
  public final void beforeLayout()
  {
    addExtraField("HostGUID");
    addExtraField("ShowroomGUID");
    addExtraField("Persons");
    addExtraField("IsMaterialOpen");
  }

  @Override
  public final void startSetting()
  {

    this.titleText = getLang(R.string.card_tables_Title);
    this.tableName = "Tables";
    this.loadPermissions("card_tables", false, false);

    this.hasOrdColumn = true;
    this.addLinkedTable("Pos", "TableGUID");

    this.waitersEdit = (WaitersEdit) this.findViewById(R.id.waitersEdit);
    // Each picker's labelView is assigned before configure is called on it.
    this.waitersEdit.labelView = (TextView) this.findViewById(R.id.waitersTextView);
    this.waitersEdit.configure(this);

    this.showroomEdit = (ShowroomsEdit) this.findViewById(R.id.tableShowroomEdit);
    this.showroomEdit.labelView = (TextView) this.findViewById(R.id.showRoomTextView);
    this.showroomEdit.configure(this);

    this.personsEdit = (ArbDBEditText) this.findViewById(R.id.personsEdit);
    this.materialOpenCheck = (CheckBox) this.findViewById(R.id.materialOpenCheck);

    this.pendingLoad = true;

    super.startSetting();
  }

}
