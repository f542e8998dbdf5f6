/*
 * Edits a row of the Patients table: contact details, a birthday, a blood code, and a gender
 * chosen by two radio buttons. startSetting finds the views and turns on colour, order, extra data
 * and extended mode for the base form. clearCard, loadFields and bindFields then move values
 * between these views and the six columns listed in addFields, in that same order.
 */
package acc.app.accapp;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.ArbDBEditText;

import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardPatients extends BaseEditActivity
{
    public RadioButton fMaleRadio, fFemaleRadio;
    public ArbDBEditText phoneEdit, mobileEdit, addressEdit, bloodCodeEdit;
    public CalendarEdit birthdayEdit;

    @Override
    public final void initLayout() {
        setContentView(R.layout.card_patients);
        startSetting();
    }
    @Override
    public final void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getLang(R.string.card_patients));
            tableName = "Patients" ;
            showForm("card_patients", false, false);
            hasColor = true;
            hasExtraData = true;
            isExtended = true;
            hasOrder = true;
            phoneEdit = (ArbDBEditText) findViewById(R.id.editPhone);
            mobileEdit = (ArbDBEditText) findViewById(R.id.editMobile);
            addressEdit = (ArbDBEditText) findViewById(R.id.editAddress);
            bloodCodeEdit = (ArbDBEditText) findViewById(R.id.editBloodCode);
            birthdayEdit = (CalendarEdit) findViewById(R.id.editBirthday);
            birthdayEdit.setOwnerForm(this);

            fMaleRadio = (RadioButton) findViewById(R.id.radioMale);
            fFemaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc010", ex);
        }
        super.startSetting();
    }
    @Override
    public final void clearCard(boolean dControl) {
        super.clearCard(true);
        try {
            phoneEdit.setText("");
            mobileEdit.setText("");
            addressEdit.setText("");
            bloodCodeEdit.setText("");
            // A cleared card starts with today's date as the birthday and male selected, so those
            // values are stored unless the user changes them.
            birthdayEdit.setToNow();
            fMaleRadio.setChecked(true);
            fFemaleRadio.setChecked(false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }
    @Override
    public final void loadFields(ArbDbCursor rowCursor) {
        try {
            phoneEdit.setText(rowCursor.getStr("Phone"));
            mobileEdit.setText(rowCursor.getStr("Mobile"));
            addressEdit.setText(rowCursor.getStr("Address"));
            bloodCodeEdit.setText(rowCursor.getStr("BloodCode"));
            // Birthday is kept as text: it is read with getStr here and written from
            // birthdayEdit.getDate in bindFields.
            birthdayEdit.setDate(rowCursor.getStr("Birthday"));
            // Only 0 and 1 select a radio button. Any other stored Gender leaves both unchecked,
            // and bindFields would then save it back as 1, because male is not checked.
            fMaleRadio.setChecked(rowCursor.getInt("Gender")==0);
            fFemaleRadio.setChecked(rowCursor.getInt("Gender")==1);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1047", ex);
        }
    }
    @Override
    public final void addFields() {
        // All six columns use the same type code. The order here matches the bind order in
        // bindFields, including Gender before BloodCode.
        addField("Phone", 2);
        addField("Mobile", 2);
        addField("Address", 2);
        addField("Birthday", 2);
        addField("Gender", 2);
        addField("BloodCode", 2);
    }
    @Override
    public final int bindFields(ArbDbStatement stat, int StartPos) {
        int pos = StartPos;
        try {
            // Binds run from StartPos + 1 to StartPos + 6, and the last index is returned to the
            // caller.
            stat.bindStr(++pos, phoneEdit.getStr());
            stat.bindStr(++pos, mobileEdit.getStr());
            stat.bindStr(++pos, addressEdit.getStr());
            stat.bindStr(++pos, birthdayEdit.getDate());
            // Gender: 0 male, 1 female
            if(fMaleRadio.isChecked())
                stat.bindInt(++pos, 0);
            else
                stat.bindInt(++pos, 1);
            stat.bindStr(++pos, bloodCodeEdit.getStr());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc581", ex);
        }
        return pos;
    }
}
