/*
 * Runs one SQL query on a background thread, hands the resulting cursor to the bill activity's UI
 * thread, then closes the wait dialog. The constructor only stores the query along with a set of
 * amounts and texts; these stay on the thread object, which is passed to the UI task.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class QueryThread extends Thread {
    public final BaseBillActivity owner;
    public final String sql;
    public final double amount1;
    public final double amount2;
    public final int kind;
    public final String label;
    public final double amount3;
    public final double amount4;
    public final double amount5;
    public final double amount6;
    public final double amount7;
    public final double amount8;
    public final double amount9;
    public final double amount10;
    public final String text1;
    public final String text2;
    public final String text3;
    public final String text4;
    public final String text5;

    public QueryThread(
            BaseBillActivity activity,
            String sqlText,
            double a1,
            double a2,
            int kindValue,
            String labelText,
            double a3,
            double a4,
            double a5,
            double a6,
            double a7,
            double a8,
            double a9,
            double a10,
            String t1,
            String t2,
            String t3,
            String t4,
            String t5
    ) {
        owner = activity;
        sql = sqlText;
        amount1 = a1;
        amount2 = a2;
        kind = kindValue;
        label = labelText;
        amount3 = a3;
        amount4 = a4;
        amount5 = a5;
        amount6 = a6;
        amount7 = a7;
        amount8 = a8;
        amount9 = a9;
        amount10 = a10;
        text1 = t1;
        text2 = t2;
        text3 = t3;
        text4 = t4;
        text5 = t5;
    }

    @Override
    public final void run() {
        BaseBillActivity activity = owner;

        try {
            // The query runs here, off the UI thread. This method does not close the cursor; it
            // passes the cursor, together with this thread, to CursorUiTask code 11.
            ArbDbCursor cursor =
                    AppContext.getDb().rawQuery(sql);

            activity.runOnUiThread(
                    new CursorUiTask(this, cursor, 11)
            );
        } catch (Exception ex) {
            ArbGlobal.addError("Acc128", ex);
        } finally {
            // Because closeDialogWait runs in finally, the wait dialog closes whether the query
            // succeeds or throws.
            activity.closeDialogWait(null);
        }
    }
}
