/*
 * Upgrades the database step by step according to a stored version number. loadVersion reads the
 * version from the "Options" settings, copies it into AppContext.dbVersionCode and posts
 * CursorUiTask code 5 to the activity. migrate then tests state.version against three thresholds
 * in ascending order, so an old database passes through every later step as well. Each step
 * applies a script converted from MSSQL to SQLite and, on non-MSSQL databases only, runs a second
 * script inside a transaction followed by repair routines. At the end the version code 2400000 is
 * saved whichever steps ran.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class DbMigration {

    /**
     * Version read by loadVersion; it stays 0 if loading throws before the assignment, and migrate
     * then runs all three steps.
     */
    public int version;

    public static void migrate(DbMigration state) {

        // The thresholds rise, so a low version matches each later check too: version 200000 runs
        // all three steps in order, while version 2300302 fails the first two checks (it is not
        // below 2300302) and runs only the third.
        if (state.version < 218234) {
            AppContext.mainDb.updateFile(R.raw.script_1_1, state.version, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                // If the script throws, the whole transaction is rolled back and the error is only
                // logged, so the repair calls below still run on the unchanged data.
                AppContext.getDb().transactionBegin();
                try {
                    ArbGlobal.addMes("RepairDatabase00");
                    AppContext.getDb().executeFile(R.raw.script_2_1, ArbSQLClass.ConvertFile.None);
                    ArbGlobal.addMes("RepairDatabase03");
                    AppContext.getDb().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB228", ex);
                    AppContext.getDb().transactionRollback();
                }
                // Kept apart from the transaction so that a failure here is logged under its own
                // code and does not undo the committed script. The USD row is inserted only when
                // no Currency row has that GUID, so running the step again adds no duplicate.
                try {
                    if (AppContext.getDb().getCount("Currency", "GUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'") == 0) {
                        AppContext.getDb().execSQL("insert into Currency" +
                                " (Number, GUID, Code, Name, LatinName, PartName, PartLatinName, Notes, CurrencyVal," +
                                " PartPrecision, IsDef, IsView, UserGUID, ModifiedDate)" +
                                "  values (1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 'USD', 'US Dollar', 'US Dollar', 'Cent', 'Cent', '', 1," +
                                " 100, 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '2015-10-06 16:21:02')  ");
                    }


                    ArbGlobal.addMes("RepairDatabase08");
                    // The upload and the two total recalculations run after the currency insert,
                    // in this order; an exception skips whatever remains in the list.
                    AppContext.mainActivity.uploadFileInfo();
                    ArbGlobal.addMes("RepairDatabase09");
                    BillTotals2.updateBillTotals();
                    ArbGlobal.addMes("RepairDatabase10");
                    BillTotals2.updatePosTotals();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB006", ex);
                }
            }
        }

        if (state.version < 2300302) {
            AppContext.mainDb.updateFile(R.raw.script_1_2, state.version, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                AppContext.getDb().transactionBegin();
                try {
                    ArbGlobal.addMes("RepairDatabase00");
                    AppContext.getDb().executeFile(R.raw.script_2_2, ArbSQLClass.ConvertFile.None);
                    ArbGlobal.addMes("RepairDatabase03");
                    AppContext.getDb().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB441", ex);
                    AppContext.getDb().transactionRollback();
                }
                // The repair calls run in a fixed sequence. An exception stops the rest of this
                // list but not the next version step, which has its own checks and try blocks.
                try {
                    ArbGlobal.addMes("RepairDatabase06");
                    DbMaintenance.fixCurrencyValues();
                    ArbGlobal.addMes("RepairDatabase08");
                    AppContext.mainActivity.uploadFileInfo();
                    ArbGlobal.addMes("RepairDatabase09");
                    DbMaintenance.updateBillItemTotals();
                    ArbGlobal.addMes("RepairDatabase10");
                    DbMaintenance.updatePosItemTotals();
                    ArbGlobal.addMes("RepairDatabase15");
                    DbMaintenance.updatePosQuantities();
                    DbMaintenance.updateBillQuantities();
                    DbMaintenance.cleanBranchOptions();
                    DbMaintenance.createMissingOfferSources();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB482", ex);
                }
            }
        }

        if (state.version < 2400000) {
            AppContext.mainDb.updateFile(R.raw.script_1_3, state.version, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                AppContext.getDb().transactionBegin();
                try {
                    ArbGlobal.addMes("RepairDatabase00");
                    AppContext.getDb().executeFile(R.raw.script_2_3, ArbSQLClass.ConvertFile.None);
                    ArbGlobal.addMes("RepairDatabase03");
                    AppContext.getDb().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB441", ex);
                    AppContext.getDb().transactionRollback();
                }
                try {
                    ArbGlobal.addMes("RepairDatabase06");
                    // Bond pattern merging is the only repair in the third step, and it also runs
                    // only on non-MSSQL databases.
                    BondsMerger.mergeBondPatterns();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB482", ex);
                }
            }
        }
        // Runs unconditionally, even when a step above failed and was only logged, so the stored
        // version code becomes 2400000 either way.
        SettingsStore.saveIntOption(2400000, "VersionCode", "00000000-0000-0000-0000-000000000000");
    }

    public void loadVersion(BaseActivity2 activity) {
        try {
            // Element 1 of the returned array is the version text; StrToInt turns it into the int
            // that migrate compares.
            String info[] = SettingsStore.getVersionInfo(AppContext.mainDb, "Options");
            version = ArbConvert.StrToInt(info[1]);
            AppContext.dbVersionCode = version;
            // Posted only after version and AppContext.dbVersionCode are set, so the task is given
            // this object with the loaded value already in place.
            activity.runOnUiThread(new CursorUiTask(this, activity, 5));
        } catch (Exception ex) {
            ArbGlobal.addError("DB331", ex);
        }
    }
}
