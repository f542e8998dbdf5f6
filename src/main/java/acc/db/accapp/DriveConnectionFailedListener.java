/*
 * Handles a failed Drive connection for a DatabaseSetup: it logs the failure and shows an error
 * message, then either shows the Play services error dialog or starts the offered resolution on
 * the owner's activity, and finally logs the result.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public final class DriveConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    public final DatabaseSetup owner;
    public DriveConnectionFailedListener(DatabaseSetup owner){
        this.owner = owner;
    }
    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        try{
            ArbGlobal.addMes("ConnectionFailed: Drive");
            AppContext.showMessage(R.string.error_connecting_to_drive);
            try {
                boolean hasResolution = connectionResult.hasResolution();
                BaseActivity2 activity = owner.activity;
                if (!hasResolution) {
                    // No resolution exists, so only the standard error dialog for this error code
                    // can be shown.
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, connectionResult.getErrorCode(), 0).show();
                    ArbGlobal.addMes("connectionFailed:00");
                } else {
                    // The resolution's outcome returns to the activity's onActivityResult under
                    // request code 15.
                    connectionResult.startResolutionForResult(activity, 15);
                    ArbGlobal.addMes("connectionFailed:01");
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc679", e);
            }
            ArbGlobal.addMes(connectionResult.toString());
        }catch(Exception e){
            ArbGlobal.addError("Acc679", e);
        }
    }
}
