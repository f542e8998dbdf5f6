/*
 * Base activity that adds runtime permission checks, a full app exit and restart, and a UI-thread
 * progress hook. checkPermission reports whether a permission is granted right now. When it is
 * not, it asks the system only if no rationale should be shown, and it returns false either way,
 * so a grant made from that request is not seen by the current call. Several wrappers check
 * related permissions in a row but return only the last result.
 */
package acc.db.accapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import acc.db.tasks.TaskRunner;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class PermissionActivity extends ButtonPartBase {

    public boolean isDoubleClose;
    public boolean isShowProgram;

    /**
     * Returns true when granted and false when not. If the check itself throws, the error is
     * logged and true is returned, so callers go ahead.
     */
    public boolean checkPermission(@NonNull String permission) {
        try {
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)))
                    ActivityCompat.requestPermissions(this, new String[]{permission},23);
                return false;
            } else return true;
        } catch (Exception ex) {
            addError("DB486", ex);
            return true;
        }
    }

    public void closeAll() {
        // finish is called first, then System.exit(0) ends the whole process rather than just this
        // activity.
        super.finish();
        System.exit(0);
    }

    public boolean permissionACCESS_COARSE_LOCATION() {
        ArbGlobal.addMes("******permissionACCESS_COARSE_LOCATION***********");
        // The fine-location result is thrown away, and only the coarse-location result is
        // returned.
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        return checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    public boolean permissionBLUETOOTH() {
        // Only the BLUETOOTH_ADMIN result is returned.
        checkPermission(Manifest.permission.BLUETOOTH);
        return checkPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }
    public void permissionCAMERA() {
        checkPermission(Manifest.permission.CAMERA);
    }
    public void permissionFullWifi() {
        // Every result is thrown away, so each missing permission may only trigger a request.
        checkPermission(Manifest.permission.INTERNET);
        checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_STATE);
        checkPermission(Manifest.permission.ACCESS_WIFI_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    public boolean permissionREAD_BLUETOOTH_CONNECT() {
        try {
            // BLUETOOTH_CONNECT is a runtime permission only from API 31 (S), so older devices are
            // treated as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return checkPermission(Manifest.permission.BLUETOOTH_CONNECT);
            }
            return true;
        } catch (Exception ex) {
            return true;
        }
    }
    public boolean permissionREAD_CALL_LOG() {
        return checkPermission(Manifest.permission.READ_CALL_LOG);
    }
    public boolean permissionREAD_PHONE_STATE() {
        return checkPermission(Manifest.permission.READ_PHONE_STATE);
    }
    public boolean permissionWRITE_EXTERNAL_STORAGE() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void restartApp() {
        try {
            Intent i = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName() );
            // The launch intent for this package is started before closeAll ends the process, so
            // the app comes back up fresh.
            startActivity(i);
            closeAll();
        }
        catch (Exception e) {
            ArbGlobal.addError("DB349", e);
        }
    }

    @Override
    public void showProcessorMes() {
        // Posts a TaskRunner with code 12 to the UI thread.
        runOnUiThread(new TaskRunner(PermissionActivity.this, 12));
    }
}
