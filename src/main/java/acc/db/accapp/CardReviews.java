/*
 * Edits one row of the Reviews table (malady, treatment, drug, price, date and a linked patient),
 * with photos enabled. Values are loaded through readExtraFields and saved through nextBindIndex
 * in the order registered in beforeLayout, and validateForSave refuses to save when the patient
 * GUID is the all-zero constant.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.PatientsEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardReviews extends EditableRecordActivity
{

  public ArbDBEditText maladyEdit;
  public ArbDBEditText treatmentEdit;
  public ArbDBEditText drugEdit;
  public ArbDBEditText priceEdit;
  public CalendarEdit dateEdit;
  public PatientsEdit patientEdit;

  @Override
  public final boolean validateForSave()
  {

    try {
      // The name fields are overwritten with the main field's text before any check, so when a
      // save goes ahead both match it.
      nameEdit.setText(mainEdit.getStr());
      latinNameEdit.setText(mainEdit.getStr());

      // A patient GUID equal to the all-zero constant stops the save with a message; base
      // validation runs only after this check passes.
      if (patientEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
        AppContext.showMessage(R.string.msg_no_patient_selected);
        return false;
      }

      return super.validateForSave();

    } catch (Exception e)
    {
      // Any exception makes validation fail, so the save does not go ahead.
      ArbGlobal.addError("Acc583", e);
      return false;
    }
  }

  @Override
  public final void resetFields(boolean includeParent)
  {
    // Clears the text fields and sets the date to now; includeParent is ignored and true is passed
    // on.
    super.resetFields(true);
    try {
      maladyEdit.setText("");
      treatmentEdit.setText("");
      drugEdit.setText("");
      priceEdit.setText("");
      patientEdit.setText("");
      dateEdit.setToNow();
    } catch (Exception e) {
      ArbGlobal.addError("Acc183", e);
    }
  }

  @Override
  public final int nextBindIndex(ArbDbStatement insertStmt, int columIndex) throws SQLException
  {
    // Each TextBuilder.bindString call returns the position for the next value, so the date is
    // bound wherever the price helper leaves off, while the patient GUID is fixed at columIndex +
    // 6 and that position is returned.
    int nextIndex = TextBuilder.bindString(maladyEdit, insertStmt, columIndex + 1, columIndex, 2);
    nextIndex = TextBuilder.bindString(treatmentEdit, insertStmt, nextIndex, columIndex, 3);
    nextIndex = TextBuilder.bindString(drugEdit, insertStmt, nextIndex, columIndex, 4);
    insertStmt.bindDate(TextBuilder.bindString(priceEdit, insertStmt, nextIndex, columIndex, 5), dateEdit.getDate());
    int lastIndex = columIndex + 6;
    insertStmt.bindGuid(lastIndex, patientEdit.getGUID());

    return lastIndex;
  }

  @Override
  public final void readExtraFields(ArbDbCursor mainCursor)
  {
    maladyEdit.setText(mainCursor.getStr("Malady"));
    treatmentEdit.setText(mainCursor.getStr("Treatment"));
    drugEdit.setText(mainCursor.getStr("Drug"));
    priceEdit.setText(mainCursor.getStr("Price"));
    dateEdit.setDate(mainCursor.getDate("Date"));
    patientEdit.setGUID(mainCursor.getGuid("PatientGUID"));
  }

  @Override
  public final void initLayout()
  {
    setContentView(R.layout.card_reviews);
    startSetting();
  }

  @Override
  public final void beforeLayout()
  {
    addExtraField("Malady");
    addExtraField("Treatment");
    addExtraField("Drug");
    addExtraField("Price");
    addExtraField("Date");
    addExtraField("PatientGUID");
  }

  @Override
  public final void startSetting()
  {

    this.titleText = this.getLang(R.string.card_activities_Title);
    this.tableName = "Reviews";
    this.loadPermissions("reviews", false, false);

    this.hasPhoto = true;
    this.hasColor = false;

    this.maladyEdit = (ArbDBEditText) this.findViewById(R.id.maladyEdit);
    this.treatmentEdit = (ArbDBEditText) this.findViewById(R.id.treatmentEdit);
    this.drugEdit = (ArbDBEditText) this.findViewById(R.id.drugEdit);
    this.priceEdit = (ArbDBEditText) this.findViewById(R.id.priceEdit);
    this.dateEdit = (CalendarEdit) this.findViewById(R.id.dateEdit);
    // The date and patient editors are wired to this activity before super.startSetting runs.
    this.dateEdit.setDataAndRefresh(this);
    this.patientEdit = (PatientsEdit) this.findViewById(R.id.patientEdit);
    this.patientEdit.applyFilter(this);
    super.startSetting();
  }

}
