/*
 * Starts one location request for the given activity through ArbLocation, with a LocationListener2
 * built on this requester and a LocationPermissionListener attached; any exception while setting
 * it up is swallowed.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbLocation;

/**
 * Requests the current location once.
 */
public final class LocationRequester {
    public LocationCallback2 callback;

    public final void request(ArbCompatActivity activity) {
        try {
            ArbLocation arbLocation = new ArbLocation();
            arbLocation.setOnLocation(new LocationListener2(this));
            arbLocation.setOnPermission(new LocationPermissionListener());
            arbLocation.execute(activity);
        } catch (Exception e) {
        }
    }
}
