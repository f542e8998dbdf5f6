/*
 * Handles the result of a Drive file-creation call: it tells the user whether the save succeeded,
 * logs that the Drive session is closing, and posts a DriveConnectRunnable with mode 1 for the
 * owning DatabaseSetup onto that activity's UI thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveFolder;

public final class DriveResultCallback2 implements ResultCallback {
    public final DatabaseSetup owner;

    public DriveResultCallback2(DatabaseSetup owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result result) {
        // The cast assumes every result delivered here is a DriveFileResult; any other Result type
        // throws ClassCastException.
        final Status status = ((DriveFolder.DriveFileResult) result).getStatus();

        AppContext.showMessage(status.isSuccess() ? R.string.mes_saved_to_drive : R.string.mes_backup_failed);

        DatabaseSetup owner = this.owner;
        ArbGlobal.addMes("--------AppGoogleDrive: Close--------");
        owner.activity.runOnUiThread(new DriveConnectRunnable(owner, 1));
    }
}
