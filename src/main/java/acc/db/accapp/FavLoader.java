/*
 * Background thread that builds the current user's favourite buttons. It reads the Fav rows in
 * Number order and can put a settings entry and a sync entry first. It keeps only rows whose
 * ButGUID passes AccountUtils.hasViewId. The resulting array goes to the owner's activity on the
 * UI thread through CursorUiTask; when nothing was added, the no-items message is shown instead.
 * The cursor is closed on the normal path, and again in finally if an exception left it open.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class FavLoader extends Thread {
    public final BackOrRunClickListener owner;
    public final View view;

    public FavLoader(BackOrRunClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        ArbDbCursor myCursor = null;

        try {
            String mySQL = " select Number, ButGUID, Name from Fav where UserGUID = '" + AppContext.userGuid + "' order by Number";
            myCursor = AppContext.getDb().rawQuery(mySQL);
            int countRow = myCursor.getCountRow();

            // index of the last filled button, -1 while none
            int i = -1;
            TextPair[] aaaCurBtns;

            if (countRow > 0) {
                boolean isSync = SettingsStore.isAppOffline && AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2;
                boolean hasSetting = AccountUtils.hasViewId("setting");

                ArbGlobal.addMes("isSync: " + isSync);
                if (hasSetting) {
                    // Example: 3 Fav rows with settings allowed and sync on become 4 entries, then
                    // an array of 5. Slot 0 holds settings, slot 1 holds sync, and slots 2 to 4
                    // hold the rows.
                    countRow += 1;
                }

                aaaCurBtns = new TextPair[isSync ? countRow + 1 : countRow];
                if (hasSetting) {
                    i = 0;
                    aaaCurBtns[0] = new TextPair();
                    aaaCurBtns[0].second = this.owner.activity.getLang(R.string.acc_settings);
                    aaaCurBtns[0].first = "setting";
                }

                if (isSync) {
                    ++i;
                    aaaCurBtns[i] = new TextPair();
                    aaaCurBtns[i].second = this.owner.activity.getLang(R.string.sync_button);
                    aaaCurBtns[i].first = "sync";
                }
            } else {
                // With no rows the array is empty, and neither settings nor sync is offered.
                aaaCurBtns = new TextPair[countRow];
            }

            myCursor.moveToFirst();

            for(; !myCursor.isAfterLast(); myCursor.moveToNext()) {
                String buGUID = myCursor.getGuid("ButGUID");
                // Rows failing hasViewId are skipped, so their slots at the end stay null; i marks
                // the last filled one.
                if (AccountUtils.hasViewId(buGUID)) {
                    ++i;
                    aaaCurBtns[i] = new TextPair();
                    myCursor.getInt("Number");
                    aaaCurBtns[i].second = myCursor.getStr("Name");
                    aaaCurBtns[i].first = myCursor.getGuid("ButGUID");
                }
            }

            myCursor.close();
            myCursor = null;
            if (i != -1) {
                this.owner.activity.runOnUiThread(new CursorUiTask(this, aaaCurBtns, 7));
            } else {
                this.owner.activity.showMes(R.string.noItms);
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB374", e);
        } finally {
            if (myCursor != null) {
                try {
                    myCursor.close();
                } catch (Exception e) {
                    ArbGlobal.addError("DB374", e);
                }

                myCursor = null;
            }

        }
    }
}
