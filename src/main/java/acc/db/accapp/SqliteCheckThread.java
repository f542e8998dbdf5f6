package acc.db.accapp;

import arb.mhm.arbstandard.ArbError;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background work of the main menu that needs no screen: mode 0 repairs the working database
 * (the occasional check on SQLite), 1 reloads the favourites row after it was emptied, 2 uploads
 * the stored error messages. Any other mode repairs the database too.
 */
public final class SqliteCheckThread extends Thread {

    public final int mode;

    public SqliteCheckThread(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Every mode other than 1 and 2, including 0, falls through to the repair.
        switch (mode) {
            case 1:
                try {
                    AppMenuBase menu = AppContext.mainActivity;
                    // With no main menu available, the favourites are simply not reloaded.
                    if (menu != null)
                        menu.loadFavorites(false);
                } catch (Exception ex) {
                    // Each mode logs under its own code, so the error log shows which task failed.
                    ArbGlobal.addError("Acc970", ex);
                }
                break;
            case 2:
                try {
                    // The error store is opened on first use; uploadInfo empties it afterwards.
                    if (ArbError.con == null)
                        ArbError.startSetting(AppContext.mainActivity);
                    new ArbError().uploadInfo(LicenseHelper.getProductPrefix(), "");
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc998", ex);
                }
                break;
            default:
                try {
                    // A failed repair is logged under Acc751 and ends the thread without retrying.
                    new DatabaseRepair(AppContext.getDb()).repairDatabase(false);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc751", ex);
                }
                break;
        }
    }
}
