/*
 * Passes a received location on to the callback of the owning LocationRequester. A null result
 * shows the GPS failure message instead, and the callback is not called.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbLocation;

public final class LocationListener2 implements ArbLocation.OnLocation {
    public final LocationRequester owner;

    @Override
    public final void onLocation(ArbClass.ArbTLocation location) {
        if (location != null)
            owner.callback.onLocation(location);
        else AppContext.showMessage(R.string.get_gps_failed);
    }

    public LocationListener2(LocationRequester owner) {
        this.owner = owner;
    }
}
