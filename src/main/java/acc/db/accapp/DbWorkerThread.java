/*
 * Runs one database job off the caller's thread, picked by the constructor that built it. Mode 0
 * reloads position statistics for a record screen. Mode 1 adds or removes the current user's
 * favourite entry for a button. The two constructors take buttonIndex and remove in opposite
 * orders.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class DbWorkerThread extends Thread {
    public final BaseActivity2 target;
    public final boolean remove;
    public final int buttonIndex;
    public final int mode;

    public DbWorkerThread(BaseRecordActivity activity, int buttonIndex, boolean remove) {
        this.mode = 0;
        this.target = activity;
        this.buttonIndex = buttonIndex;
        this.remove = remove;
    }

    public DbWorkerThread(ButtonPartBase part, boolean remove, int buttonIndex) {
        this.mode = 1;
        this.target = part;
        this.remove = remove;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // In mode 0 the remove flag is reused as the switch that closes the wait dialog.
                boolean closeWait = this.remove;
                BaseRecordActivity activity = (BaseRecordActivity) this.target;

                try {
                    try {
                        ArbGlobal.addMes("stateButtonT: " + buttonIndex);
                        activity.loadPositionStats();
                    } catch (Exception e) {
                        // A failure is logged with the table name before the connection is
                        // checked.
                        ArbGlobal.addError("DB317", e, activity.tableName);
                        AppContext.checkConnection(activity);
                    }
                } finally {
                    // The finally block clears the busy flag whether or not loading failed.
                    activity.isStateBusy = false;
                    if (closeWait) {
                        activity.closeDialogWait(null);
                    }
                }

                return;
            }
            default:
                try {
                    boolean removeFav = this.remove;
                    int index = this.buttonIndex;
                    ButtonPartBase part = (ButtonPartBase) this.target;
                    if (!removeFav) {
                        // quotes in the button name are doubled so the SQL literal stays intact
                        String name = String.valueOf(part.buttons[index].second).replace("'", "''");
                        // The new row's Number is one above the current maximum, so 7 becomes 8;
                        // ButGUID and Name come from the first and second elements of the button
                        // pair.
                        String sql = " insert into Fav  (Number, GUID, ButGUID, Name, UserGUID)  values  (" + Integer.toString(AppContext.getDb().getValueMax("Fav", "Number", "") + 1) + ", '" + ArbSQLGlobal.newGuid() + "', '" + part.buttons[index].first + "', '" + name + "', '" + AppContext.userGuid + "')";
                        AppContext.getDb().execSQL(sql);
                    } else {
                        // Removal deletes every Fav row for this button and user, whatever its
                        // Number.
                        AppContext.getDb().execSQL("delete from Fav where ButGUID = '" + part.buttons[index].first + "' and UserGUID = '" + AppContext.userGuid + "'");
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB386", e);
                }
        }
    }
}
