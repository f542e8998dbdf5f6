/*
 * Runs one database job on its own thread, chosen by taskType. Type 0 deletes the account whose
 * GUID is in value, but only when nothing references it. Any other type inserts a CallLog row
 * holding value as the phone, with a new GUID, the current branch and the current time. Every
 * failure is recorded through ArbGlobal.addError and the thread then simply ends.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundDbTask extends Thread {

    public final int taskType;
    public final String value;

    /**
     * The seconds argument becomes taskType and strNumber becomes value; the call receiver passes
     * 1, so its tasks take the call-log path.
     */
    public BackgroundDbTask(String strNumber, int seconds) {
        super();
        this.taskType = seconds;
        this.value = strNumber;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                String accountGuid = value;

                // Delete the account only if no entry bonds, bonds or bills refer to it.
                try {
                    // Each count must be zero or less; a single matching row in any of the three
                    // tables leaves the account in place.
                    if (AppContext.getDb().getCount("EntryBondsItems", "AccountGUID = '" + accountGuid + "'") <= 0 && AppContext.getDb().getCount("Bonds", "AccountGUID = '" + accountGuid + "'") <= 0 && AppContext.getDb().getCount("Bills", "CustAccGUID = '" + accountGuid + "'") <= 0) {
                        String sql = " delete from Accounts where GUID = '" + accountGuid + "'";
                        AppContext.getDb().execSQL(sql);
                    }
                } catch (Exception ee) {
                    ArbGlobal.addError("Acc746", ee);
                }
                break;

            default:// Log the incoming call number with the current branch
                String strNumber = value;
                try {
                    // Without a connection nothing is logged and no error is recorded.
                    if (AppContext.getDb().checkConnect()) {
                        String sqlRaw = " insert into CallLog ";
                        sqlRaw += " (GUID, Phone, BranchGUID, DateTime) values (?, ?, ?, ?) ";

                        ArbDbStatement u = AppContext.getDb().compileStatement(sqlRaw);
                        int xx = 1;

                        u.bindGuid(xx++, ArbSQLGlobal.newGuid());
                        u.bindStr(xx++, strNumber);
                        u.bindGuid(xx++, AppContext.branch.guid);
                        u.bindDateTime(xx++, AppContext.getDateTimeNow());

                        u.executeInsert();
                    }
                } catch (Exception eex) {
                    ArbGlobal.addError("Acc1141", eex);
                }
                break;
        }
    }
}
