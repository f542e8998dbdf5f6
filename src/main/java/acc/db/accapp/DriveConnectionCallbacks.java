/*
 * Reacts to the Google API client's Drive connection for a DatabaseSetup. On connect it logs the
 * event and requests new Drive contents, delivering the result to the owner's result callback; a
 * suspension is only logged.
 */
package acc.db.accapp;

import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public final class DriveConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    public final DatabaseSetup owner;
    public DriveConnectionCallbacks(DatabaseSetup owner){
        this.owner = owner;
    }
    @Override
    public final void onConnected(Bundle bundle) {
        ArbGlobal.addMes("Connected: Drive");
        try {
            // owner.apiClient and owner.resultCallback must already be set before the
            // connection completes.
            Drive.DriveApi.newDriveContents(owner.apiClient).setResultCallback(owner.resultCallback);
        } catch (Exception e) {
            // A failed request is logged and the result callback is never invoked.
            ArbGlobal.addError("Acc671", e);
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {
        ArbGlobal.addMes("ConnectionSuspended: Drive");
    }
}
