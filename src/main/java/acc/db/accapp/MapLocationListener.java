/*
 * Copies a reported location into the latitude and longitude fields of the branch card held by the
 * owning click listener.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;

public final class MapLocationListener implements LocationCallback2
{
    public final CardBranchClickListener owner;

    public MapLocationListener(CardBranchClickListener dialog)
    {
        owner = dialog;
    }

    @Override
    public final void onLocation(ArbClass.ArbTLocation currentLocation1)
    {
        owner.branches.latitude.setDouble2(currentLocation1.lat);
        owner.branches.longitude.setDouble2(currentLocation1.lon);
    }
}
