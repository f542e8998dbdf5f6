/*
 * Connects or disconnects the holder's Google Drive client, chosen by mode: 0 builds the
 * GoogleApiClient on first use with the Drive API, file scope and the holder's callbacks and then
 * calls connect, while any other mode calls disconnect. connect returns before the connection is
 * made; its outcome reaches the holder's connectionCallbacks or connectionFailedListener.
 */
package acc.db.accapp;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public final class DriveConnectRunnable implements Runnable {
    public final DatabaseSetup holder;
    public final int mode;

    public void run() {
        switch (mode) {
            case 0:
                Context context = holder.activity;
                try {
                    ArbGlobal.addMes("--------AppGoogleDrive: Open--------");
                    if (holder.apiClient == null) {
                        ArbGlobal.addMes(context.getString(R.string.driveConnectStart));
                        holder.apiClient = new GoogleApiClient.Builder(context).addApi(Drive.API).addScope(Drive.SCOPE_FILE).addConnectionCallbacks(holder.connectionCallbacks).addOnConnectionFailedListener(holder.connectionFailedListener).build();
                    }
                    holder.apiClient.connect();

                } catch (Exception e) {
                    ArbGlobal.addError("Acc670", e);
                }
                break;
            default:
                try {
                    // If no client was ever built this throws a NullPointerException, which is
                    // caught and logged.
                    holder.apiClient.disconnect();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc673", e);
                }
        }
    }

    public DriveConnectRunnable(DatabaseSetup holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }
}
