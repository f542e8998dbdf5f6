/*
 * Barcode scanning activity that, after the base setup, locks the screen to sensor-driven
 * landscape on phones and to sensor-driven portrait otherwise.
 */
package acc.db.arbdatabase;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import arb.mhm.arbbarcode.ArbBarcodeActivity;
import arb.mhm.arbstandard.ArbGlobal;

import core.AppSettings;

public class ArbDbBarcodeActivity extends ArbBarcodeActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the orientation request comes after base setup. A
        // failing request is logged under DB104 and the activity carries on.
        super.onCreate(savedInstanceState);
        try {
            if (AppSettings.isPhone)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } catch (Exception e) {
            ArbGlobal.addError("DB104", e);
        }
    }
}
