/*
 * Edits patient records in the Patients table, adding phone, mobile, address, birthday, gender and
 * blood code to the columns the base record screen handles. initLayout inflates the layout and
 * runs startSetting, which looks up the widgets before handing over to the base class.
 * beforeLayout registers the six extra columns, readExtraFields copies a cursor row into the
 * widgets, and nextBindIndex binds their values into the base class's statement.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardPatients extends EditableRecordActivity {
  public ArbDBEditText phoneEdit;
  public ArbDBEditText mobileEdit;
  public ArbDBEditText addressEdit;
  public ArbDBEditText bloodCodeEdit;
  public CalendarEdit birthdayEdit;
  public RadioButton maleRadio;
  public RadioButton femaleRadio;

  @Override
  public final void resetFields(boolean askToSave) {
    // The base reset runs first, then the patient widgets are cleared, so a blank record starts
    // with today's birthday and the male radio checked.
    super.resetFields(true);
    try {
      phoneEdit.setText("");
      mobileEdit.setText("");
      addressEdit.setText("");
      bloodCodeEdit.setText("");
      birthdayEdit.setToNow();
      maleRadio.setChecked(true);
      femaleRadio.setChecked(false);
    } catch (Exception e) {
      ArbGlobal.addError("Acc183", e);
    }
  }

  @Override
  public final int nextBindIndex(ArbDbStatement insert, int idx) throws SQLException {

    // Values go in the order beforeLayout registers the columns: phone starts at idx + 1, each
    // helper's result gives the next position, and the birthday takes the position returned after
    // the address.
    int next = TextBuilder.bindString(phoneEdit, insert, idx + 1, idx, 2);
    next = TextBuilder.bindString(mobileEdit, insert, next, idx, 3);
    insert.bindStr(TextBuilder.bindString(addressEdit, insert, next, idx, 4), birthdayEdit.getDate());

    // Gender: 0 = male, 1 = female
    insert.bindInt(idx + 5, maleRadio.isChecked() ? 0 : 1);
    // The blood code takes the last slot, idx + 6, and that index is returned so the caller binds
    // its next parameter one past it.
    int codeIdx = idx + 6;
    insert.bindStr(codeIdx, bloodCodeEdit.getStr());
    return codeIdx;
  }

  @Override
  public final void readExtraFields(ArbDbCursor cursor) throws Exception {
    phoneEdit.setText(cursor.getStr("Phone"));
    mobileEdit.setText(cursor.getStr("Mobile"));
    addressEdit.setText(cursor.getStr("Address"));
    bloodCodeEdit.setText(cursor.getStr("BloodCode"));
    birthdayEdit.setDate(cursor.getStr("Birthday"));
    // A Gender value other than 0 or 1 leaves both radios unchecked.
    maleRadio.setChecked(cursor.getInt("Gender") == 0);
    femaleRadio.setChecked(cursor.getInt("Gender") == 1);
  }

  @Override
  public final void initLayout() {
    setContentView(R.layout.v_card_patients);
    startSetting();
  }

  @Override
  public final void beforeLayout() {
    addExtraField("Phone");
    addExtraField("Mobile");
    addExtraField("Address");
    addExtraField("Birthday");
    addExtraField("Gender");
    addExtraField("BloodCode");
  }

  @Override
  public final void startSetting() {
    titleText = AppContext.getLang(R.string.patients);
    tableName = "Patients";
    loadPermissions("card_patients", false, false);
    hasPhoto = true;
    hasColor = true;
    pendingLoad = true;
    hasOrdColumn = true;
    phoneEdit = (ArbDBEditText) findViewById(R.id.patnt_phone_edit);
    mobileEdit = (ArbDBEditText) findViewById(R.id.patnt_mobile_edit);
    addressEdit = (ArbDBEditText) findViewById(R.id.patnt_address_edit);
    bloodCodeEdit = (ArbDBEditText) findViewById(R.id.patnt_blood_list);
    birthdayEdit = (CalendarEdit) findViewById(R.id.patnt_birthday_edit);
    birthdayEdit.setDataAndRefresh(this);
    maleRadio = (RadioButton) findViewById(R.id.patnt_male_radio);
    femaleRadio = (RadioButton) findViewById(R.id.patnt_female_radio);
    super.startSetting();
  }
}
