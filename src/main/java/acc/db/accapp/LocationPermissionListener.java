/*
 * When ArbLocation reports that it needs permission, asks the main activity to request coarse
 * location access.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbLocation;

public final class LocationPermissionListener implements ArbLocation.OnPermission {
    @Override
    public final void onPermission() {
        AppContext.mainActivity.permissionACCESS_COARSE_LOCATION();
    }
}
