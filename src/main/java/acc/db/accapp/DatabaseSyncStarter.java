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
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                AppContext.mainActivity.runOnUiThread(new UiRunnable(this, 14));
            } else {
                DatabaseRepair repair = new DatabaseRepair(AppContext.getDb());
                repair.repairDatabase(false);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc528", ex);
        }
    }
}
