/*
 * Receives a location fix and opens the customer search dialog filtered to customers inside a
 * square around that point. The square's half-width in degrees is
 * AccountSelection.locationSearchDistribution divided by 100000.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class LocationListenerImpl implements LocationCallback2
{
    public final PosTouchBase posTouch;

    @Override
    public void onLocation(ArbClass.ArbTLocation mC)
    {
        try
            {
                // Half-width of the square, e.g. a distribution of 500 gives 0.005, so latitude
                // must fall strictly between lat−0.005 and lat+0.005.
                double d = (AccountSelection.locationSearchDistribution) / 100000.00;
                String whereCriteria = " and (Latitude > '" + Double.toString(mC.lat - d) + "'" + " and Longitude > '" + Double.toString(mC.lon - d) + "') ";
                whereCriteria += " and (Latitude < '" + Double.toString(mC.lat + d) + "'" + " and Longitude < '" + Double.toString(mC.lon + d) + "') ";
                // Excludes rows whose latitude or longitude is stored as an empty string.
                whereCriteria += " and (Latitude <> '" + "" + "'" + " and Longitude <> '" + "" + "') ";

                posTouch.customerEdit.openSearchDialog("", whereCriteria, false , false);
            }
            catch ( Exception e )
            {
                ArbGlobal.addError("Acc982", e);
            }
    }

    public LocationListenerImpl(PosTouchBase posTouch)
    {
        this.posTouch = posTouch;
    }
}
