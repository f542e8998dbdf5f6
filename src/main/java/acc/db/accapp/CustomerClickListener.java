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
                dGh.fingerPrint1.setVisibility(View.GONE);
                break;
            }
            case 1: {
                try {
                    Request rq = new Request();
                    rq.listener = new CardCustomersLocationListener(dGh);
                    rq.start(dGh);
                } catch (Exception eR2) {
                    ArbGlobal.addError("Acc985", eR2);
                }
                break;
            }

            default: {
                if (!dGh.latSingleEdit1.getStr().equals("")
                        && !dGh.lngSingleEdit1.getStr().equals("")) {
                    ArbInternet.openURL(dGh,
                            "http://maps.google.com/maps?q=loc:"
                                    + dGh.latSingleEdit1.getStr() + ","
                                    + dGh.lngSingleEdit1.getStr());
                }

                break;
            }
        }
    }
}
