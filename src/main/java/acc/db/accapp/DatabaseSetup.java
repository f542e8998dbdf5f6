/*
 * Keeps a Google API client, an activity and a database file together, and on older Android
 * versions starts the connection through a runnable posted to the UI thread. The four callback
 * objects are each built with a reference to this object.
 */
package acc.db.accapp;

import android.os.Build;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;

public final class DatabaseSetup {

        /**
         * Field initializers run before the constructor body, so these callbacks exist even when
         * the constructor returns early.
         */
        public final DriveConnectionCallbacks connectionCallbacks =
                new DriveConnectionCallbacks(this);
        public final DriveConnectionFailedListener connectionFailedListener =
                new DriveConnectionFailedListener(this);
        public final DriveResultCallback resultCallback = new DriveResultCallback(this);
        public final DriveResultCallback2 resultCallback2 = new DriveResultCallback2(this);

        public GoogleApiClient apiClient;
        public BaseActivity2 activity;
        public File dbFile;

        public DatabaseSetup(BaseActivity2 activity0, File dbFile0) {

            // Nothing to do above API level 30
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
                return;

            try {

                // Above API level 30 the constructor returns before these assignments, leaving
                // activity and dbFile null and starting no connection.
                activity = activity0;
                dbFile = dbFile0;

                // The fields are assigned before the runnable is posted, so it sees them whether
                // it runs at once or later.
                activity.runOnUiThread(new DriveConnectRunnable(DatabaseSetup.this, 0));

            } catch (Exception ex) {
                ArbGlobal.addError("Acc674", ex);
            }
        }

    }
