/*
 * Updates a ChangeFingerprint screen from fingerprint callbacks. Intermediate strings go to its
 * status text, and the final result swaps the fingerprint image and sets or clears the stored id.
 * Each update is wrapped so that an exception is logged instead of reaching whoever invoked the
 * callback.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class FingerprintStatusListener implements SingleStringCallback, StringStatusCallback {
    public final ChangeFingerprint fingerprint;
    public FingerprintStatusListener(ChangeFingerprint host){
        fingerprint=host;
    }
    /**
     * Success stores the fingerprint id and reveals the clear icon. Failure clears the id to
     * an empty string but leaves the icon's visibility as it was.
     */
    @Override
    public void onFinished(String string, boolean success) {
            try {
                if (success) {
                    fingerprint.fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
                    fingerprint.statusText.setText(string);
                    // The id is read through LicenseHelper from the host, after the image and text
                    // have already changed.
                    fingerprint.macAddress = LicenseHelper.getFingerprintId(fingerprint);
                    fingerprint.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    fingerprint.fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
                    fingerprint.statusText.setText(string);
                    fingerprint.macAddress = "";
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
