/*
 * Opens the customer display screen: it creates a CustomerDisplay labelled with the configured
 * price type's name, sets the app mode to 0 and refreshes it, then closes the display when the
 * activity is destroyed.
 */
package acc.app.accapp;

import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppSettings;
import core.PriceTypes;

import pos.CustomerDisplay;
import pos.PosActivity;

public class PosDisplay extends PosActivity {

    public CustomerDisplay display;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_display);
            setLayoutColorAndLang();

            // AppSettings.priceType indexes PriceTypes.names; an index out of range throws, is
            // logged below, and leaves display null.
            display = new CustomerDisplay(this, null, PriceTypes.names[AppSettings.priceType]);
            AppSettings.setMode(0);
            refreshDisplay();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc690", ex);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // If close throws, the error is only logged. If onCreate failed before display was
            // set, there is nothing to close.
            if (display != null)
                display.close();
        } catch (Exception e) {
            ArbGlobal.addError("Acc691", e);
        }
        super.onDestroy();
    }

}
