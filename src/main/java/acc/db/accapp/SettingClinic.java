/*
 * Customer-details screen with six text fields that load from and save to static strings on
 * AccountSelection. The pairing follows the code, not the field names: name goes to clinicEmail,
 * address to clinicMobile, phone to clinicPhone, email to specialization, code to clinicAddress
 * and tax to doctorName. loadSettings and onSettingsReady use the same pairing, so unedited values
 * round-trip unchanged.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingClinic extends AccountSelection {

    public ArbDBEditText clinicNameEdit;
    public ArbDBEditText clinicAddressEdit;
    public ArbDBEditText clinicPhoneEdit;
    public ArbDBEditText clinicEmailEdit;
    public ArbDBEditText clinicCodeEdit;
    public ArbDBEditText clinicTaxEdit;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_clinics);

        try {

            ImageView backButton = findViewById(R.id.backButton);
            backButton.setOnClickListener(new ActionClickListener(this, 2));

            TextView titleText = findViewById(R.id.title_text);
            titleText.setText(R.string.customer_details);
            titleText.setOnClickListener(new NavClickListener(5));
            titleText.setOnLongClickListener(new LongClickHandler2(this, 1));

            setLayoutColorAndLang();

            clinicNameEdit = findViewById(R.id.clinicNameEdit);
            clinicAddressEdit = findViewById(R.id.clinicAddressEdit);
            clinicPhoneEdit = findViewById(R.id.clinicPhoneEdit);

            clinicEmailEdit = findViewById(R.id.clinicEmailEdit);
            clinicCodeEdit = findViewById(R.id.clinicCodeEdit);
            clinicTaxEdit = findViewById(R.id.clinicTaxEdit);

            // All six fields must be assigned before this call, since loadSettings dereferences
            // each one.
            loadSettings();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    /**
     * Reads each field with getStr and stores it under the same static string that loadSettings
     * filled it from. If a read throws, earlier assignments remain, later ones are skipped, and
     * the error is logged without closing the screen.
     */
    @Override
    public final void onSettingsReady() {
        try {

            AccountSelection.clinicEmail = clinicNameEdit.getStr();
            AccountSelection.clinicMobile = clinicAddressEdit.getStr();
            AccountSelection.clinicPhone = clinicPhoneEdit.getStr();
            AccountSelection.specialization = clinicEmailEdit.getStr();
            AccountSelection.clinicAddress = clinicCodeEdit.getStr();
            AccountSelection.doctorName = clinicTaxEdit.getStr();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Uses setText for each field, the counterpart of the getStr reads in onSettingsReady.
     */
    public final void loadSettings() {

        clinicNameEdit.setText(AccountSelection.clinicEmail);
        clinicAddressEdit.setText(AccountSelection.clinicMobile);
        clinicPhoneEdit.setText(AccountSelection.clinicPhone);

        clinicEmailEdit.setText(AccountSelection.specialization);
        clinicCodeEdit.setText(AccountSelection.clinicAddress);
        clinicTaxEdit.setText(AccountSelection.doctorName);

    }

}
