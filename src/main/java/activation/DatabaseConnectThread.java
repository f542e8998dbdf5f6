/*
 * Opens the web SQL connection for the license manager on a background thread and stores it in
 * db.db. Settings are loaded only when the connection opens, the server reports the expected
 * version, and the trial has not expired. Otherwise db.db is reset to null.
 */
package activation;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import acc.db.accapp.AppContext;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.R;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseConnectThread extends Thread {
    public final LicenseManager db;
    public final BaseActivity2 context;

    public DatabaseConnectThread(LicenseManager db, BaseActivity2 context) {
        this.db = db;
        this.context = context;
    }

    @Override
    public final void run() {
        LicenseManager db = this.db;
        try {
            // The server address is decrypted at run time, and the connection uses the web type
            // with SSL started.
            String server = ArbSQLGlobal.decrypt("qEtBOK+TEpdsQiTcbD6j2R58u4MLm6CjKIT5jMJWEUc=");
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
            connection.type = ArbSQLClass.TypeSQL.Web;
            connection.server = server;
            connection.isStartSSL = true;
            db.db = new ArbDbSQL(context, connection, false);
            if (db.db.open()) {
                // the connection is dropped when the server version does not match
                int version = db.db.getVersion();
                if (version == 2400000 && !LicenseHelper.isTrialExpired()) {
                    db.loadSettings();
                    return;
                }
                // A version mismatch or an expired trial shows a message before the connection is
                // dropped; a failed open drops it silently.
                AppContext.showMessage(R.string.notUseVersionTrial);
                db.db = null;
            } else db.db = null;
        } catch (Exception e) {
            ArbGlobal.addError("Acc866", e);
        }
    }
}
