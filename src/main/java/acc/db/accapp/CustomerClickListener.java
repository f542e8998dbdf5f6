/*
 * Click handler shared by several CardCustomers views, with the behaviour chosen by the int given
 * at construction. 0 clears the stored fingerprint and hides its layout, 1 starts a location
 * request whose result goes to a CardCustomersLocationListener, and any other value opens a Google
 * Maps URL for the coordinates typed into the card.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class CustomerClickListener implements View.OnClickListener {
    public final int getJ;
    public final CardCustomers getI;

    public CustomerClickListener(CardCustomers dGh, int j) {
        getJ = j;
        getI = dGh;
    }

    @Override
    public final void onClick(View v) {
        CardCustomers dGh = getI;
        switch (getJ) {
            case 0: {
                dGh.fingerprint = "";
                dGh.fingerprintLayout.setVisibility(View.GONE);
                break;
            }
            case 1: {
                try {
                    LocationRequester rq = new LocationRequester();
                    rq.callback = new CardCustomersLocationListener(dGh);
                    rq.request(dGh);
                } catch (Exception eR2) {
                    ArbGlobal.addError("Acc985", eR2);
                }
                break;
            }

            default: {
                // Both fields must be non-empty, otherwise the click does nothing; 24.7 and 46.7
                // open ...?q=loc:24.7,46.7.
                if (!dGh.latitudeEdit.getStr().equals("")
                        && !dGh.longitudeEdit.getStr().equals("")) {
                    ArbInternet.openURL(dGh,
                            "http://maps.google.com/maps?q=loc:"
                                    + dGh.latitudeEdit.getStr() + ","
                                    + dGh.longitudeEdit.getStr());
                }

                break;
            }
        }
    }
}
