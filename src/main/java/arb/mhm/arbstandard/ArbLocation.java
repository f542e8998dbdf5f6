/*
 * Gets a single location fix. execute checks the coarse-location permission and, if granted,
 * registers one listener with the GPS provider (only when the device has GPS hardware) and with
 * the network provider, for updates at most every 1000 ms or 10 m. The first fix is packed into an
 * ArbTLocation, handed to the OnLocation callback, and all updates are removed. When permission is
 * missing the OnPermission callback runs instead and execute returns false. Both callbacks are
 * called without a null check, so they should be set before execute.
 */
package arb.mhm.arbstandard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbClass.ArbTLocation;

public class ArbLocation {
    private LocationManager mLocationManager;
    /**
     * Set by execute and cleared on the first fix, so only one fix is delivered even if both
     * providers report before the updates are removed.
     */
    private boolean isEnableLocation = false;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (location == null) return;
            try {
                if (isEnableLocation== false) return;
                isEnableLocation = false;
                ArbTLocation tmp = new ArbTLocation();
                tmp.lat = location.getLatitude();
                tmp.lon = location.getLongitude();
                setCurrentLocation(tmp);
                // One listener serves both providers, so removing it stops both registrations.
                stopUpdate();
            } catch (Exception ignored) {
            }
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    public OnLocation mOnLocation;
    public OnPermission mOnPermission;
    
    @RequiresPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public boolean execute(ArbCompatActivity act) {
        try {
            if (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                setCurrentPermission();
                return false;
            }
            isEnableLocation = true;
            mLocationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
            try {
                PackageManager check = act.getPackageManager();
                boolean gps = false;
                try {
                    gps = check.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
                } catch (Exception e) {
                }
                // Without GPS hardware only the network provider is requested; errors while
                // registering GPS are ignored so the network request still runs.
                if (gps) {
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);
                }
            } catch (Exception e) {
            }
            try {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mLocationListener);
            } catch (SecurityException ic) {
                return false;
            } catch (IllegalArgumentException ic) {
                // no network provider on this device; GPS updates, if registered, still deliver the fix
            }
        } catch (SecurityException ic) {
            return false;
        }
        // true means the requests were registered, not that a fix was obtained; the location
        // arrives later through OnLocation.
        return true;
    }
    
    public void setCurrentLocation(ArbTLocation value) {
        mOnLocation.onLocation(value);
    }

    public void setCurrentPermission() {
        mOnPermission.onPermission();
    }

    public void setOnLocation(OnLocation value) {
        mOnLocation = value;
    }

    public void setOnPermission(OnPermission value) {
        mOnPermission = value;
    }

    @RequiresPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    public void stopUpdate() {
        try {
            // Requires execute to have run first; otherwise mLocationManager is null and the
            // failure is logged as "Location Remove".
            mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception e) {
            ArbGlobal.addError("Location Remove", e);
        }
    }



    public interface OnPermission {
        public void onPermission();
    }
    public interface OnLocation {
        public void onLocation(ArbTLocation loc);
    }


}
