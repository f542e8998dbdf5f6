package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * On SQL Server the sync thread is started from the UI thread; otherwise
 * DatabaseRepair runs on the current connection.
 */
public final class DatabaseSyncStarter {

    /**
     * Errors from either path are logged instead of thrown. On SQL Server the sync is only posted
     * to the UI thread, so failures inside that thread are not caught here.
     */
    public final void startSync() {
        try {
            if (AppContext.getConnection().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                AppContext.activity.runOnUiThread(new UiRunnable(this, 14));
            } else {
                DatabaseRepair repair = new DatabaseRepair(AppContext.getConnection());
                repair.execute();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc528", ex);
        }
    }
}
