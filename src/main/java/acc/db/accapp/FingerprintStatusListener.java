package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class FingerprintStatusListener implements SingleStringCallback, StringStatusCallback {
    public final ChangeFingerprint fingerprint;
    public FingerprintStatusListener(ChangeFingerprint host){
        fingerprint=host;
    }
    /**
     * Success stores the fingerprint id and reveals the confirm button. Failure clears the id to
     * an empty string but leaves the button's visibility as it was.
     */
    @Override
    public void onFinished(String string, boolean success) {
            try {
                if (success) {
                    fingerprint.statusImage.setImageResource(2131230947);
                    fingerprint.statusText.setText(string);
                    fingerprint.fingerprintId = LicenseHelper.getFingerprintId(fingerprint);
                    fingerprint.confirmButton.setVisibility(View.VISIBLE);
                } else {
                    fingerprint.statusImage.setImageResource(2131230946);
                    fingerprint.statusText.setText(string);
                    fingerprint.fingerprintId = "";
                }
            }
            catch (Exception e){ ArbGlobal.addError("Acc838",e);}
    }

    @Override
    public void onString(String text) {
        try {
            fingerprint.statusText.setText(text);
        }catch (Exception e){ArbGlobal.addError("Acc837",e);}
    }
}
