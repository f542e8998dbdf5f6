/*
 * Edits one Reviews row for a patient: malady, treatment, drug, price text, review date and the
 * patient's GUID. startSetting shows the code field and hides the latin name. On save, canSave
 * copies the code into the name fields and rejects a patient GUID equal to the all-zero GUID.
 * loadFields looks up each column by index, and bindFields binds the six values by position in
 * addFields order.
 */
package acc.app.accapp;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.PatientsEdit;
import acc.db.arbdatabase.ArbDBEditText;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardReviews extends BaseEditActivity {

    public ArbDBEditText malady;
    public ArbDBEditText treatment;
    public ArbDBEditText drug;
    /**
     * Price is kept as text: it is bound with bindStr and loaded with getStr.
     */
    public ArbDBEditText price;
    public CalendarEdit reviewDate;
    public PatientsEdit patient;

    @Override
    public final int bindFields(ArbDbStatement sqlite3_stmt, int pos) {
        try {
            sqlite3_stmt.bindStr(++pos, malady.getStr());
            sqlite3_stmt.bindStr(++pos, treatment.getStr());
            sqlite3_stmt.bindStr(++pos, drug.getStr());
            sqlite3_stmt.bindStr(++pos, price.getStr());
            sqlite3_stmt.bindDate(++pos, reviewDate.getDate());
            sqlite3_stmt.bindGuid(++pos, patient.getGUID());
        } catch (Exception e) {
            ArbGlobal.addError("Acc583", e);
        }
        return pos;
    }

    @Override
    public final void clearFields(boolean cleanLast) {
        // The base clear always receives true; the review date is then reset to the current date,
        // not emptied.
        super.clearFields(true);
        try {
            malady.setText("");
            treatment.setText("");
            drug.setText("");
            price.setText("");
            patient.setText("");
            reviewDate.setToNow();
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final void loadFields(ArbDbCursor cursor) {
        try {
            // Each value is read by looking up its column index, unlike the other cards, which
            // pass the name straight to the getter.
            malady.setText(cursor.getStr(cursor.getColumnIndex("Malady")));
            treatment.setText(cursor.getStr(cursor.getColumnIndex("Treatment")));
            drug.setText(cursor.getStr(cursor.getColumnIndex("Drug")));
            price.setText(cursor.getStr(cursor.getColumnIndex("Price")));
            reviewDate.setDate(cursor.getDate(cursor.getColumnIndex("Date")));
            patient.setGUID(cursor.getGuid(cursor.getColumnIndex("PatientGUID")));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1057",e);
        }
    }

    @Override
    public final void initContent() {
        setContentView(R.layout.card_reviews);
        startSetting();
    }

    @Override
    public final boolean canSave() {
        try {
            // The code text is also stored as name and latin name
            editName.setText(editCode.getStr());
            editLatinName.setText(editCode.getStr());

            // A patient GUID equal to the all-zero GUID shows a message and stops the save before
            // the base check.
            if (patient.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.meg_check_patient);
                return false;
            }
            return super.canSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc583", e);
        }
        return false;
    }

    @Override
    public final void startSetting() {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(getLang(R.string.reviews));
            tableName = "Reviews";
            setupCard("reviews",false,false);
            // The latin name is hidden, but canSave still fills it from the code.
            isCodeVisible = true;
            isLatinNameVisible = false;

            malady = findViewById(R.id.editMalady);
            treatment = findViewById(R.id.editTreatment);
            drug = findViewById(R.id.editDrug);
            price = findViewById(R.id.editPrice);
            reviewDate = findViewById(R.id.editDate);
            // The date field and the patient picker are both tied to this activity.
            reviewDate.setOwnerForm(this);

            patient = findViewById(R.id.editPatients);
            patient.setupPatientList(this);

        } catch (Exception e) {
            ArbGlobal.addError("Acc015", e);
        }
        super.startSetting();
    }

    @Override
    public final void addFields() {
        // The order must match bindFields: Malady, Treatment, Drug, Price, Date, PatientGUID.
        addField("Malady", 3);
        addField("Treatment", 3);
        addField("Drug", 2);
        addField("Price", 3);
        addField("Date", 9);
        addField("PatientGUID", 7);
    }
}
