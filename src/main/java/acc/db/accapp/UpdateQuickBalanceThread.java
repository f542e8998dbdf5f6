/*
 * Runs the proUpdateQuickBalance stored procedure off the UI thread, passing its three flags, all
 * true, each converted with SqlLiterals.toSqlBit. A failure is logged, not thrown.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class UpdateQuickBalanceThread extends Thread {
    public final boolean flag1 = true;
    public final boolean flag2 = true;
    public final boolean flag3 = true;

    @Override
    public final void run() {
        try {
            String sql = "execute proUpdateQuickBalance " + SqlLiterals.toSqlBit(flag1)
                    + "," + SqlLiterals.toSqlBit(flag2) + "," + SqlLiterals.toSqlBit(flag3);
            AppContext.getDb().execSQL(sql);
        } catch (Exception e) {
            ArbGlobal.addError("Acc528", e);
        }
    }
}
