/*
 * Runs background maintenance over the activates table on its own thread. Mode 0 clears Key1 on
 * rows whose Bills text mentions last month, and deletes keyless demo rows whose Modify is more
 * than six months back. Any other mode lists full, unblocked, keyed activations for this agent
 * whose customer GUID is missing from the local Customers table. It then calls
 * LicenseManager.updateLicensed for every local customer. Progress lines go to the activity's
 * status log.
 */
package activation;

import acc.db.accapp.AppContext;
import acc.db.accapp.R;
import acc.db.acclva.ActivationActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ActivationSyncTask extends Thread {
    public final ActivationActivity activity;
    public final int mode;

    public ActivationSyncTask(ActivationActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ActivationActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                try {
                    // clear the keys issued in the previous month
                    int M = AppContext.getMonth() - 1;
                    int N = AppContext.getYear();
                    if (M < 1) {
                        M = 12;
                        N--;
                    }
                    // mStr becomes a zero-padded prefix of the form N-MM-, for example N-03- for M
                    // = 3. The LIKE pattern matches it anywhere inside Bills.
                    String mStr = N + "-";
                    if (M <= 9) mStr = mStr + "0";
                    mStr = mStr + M + "-";
                    activity.logOnUi(activity.getLang(R.string.allow_for_previous_month));
                    String sql = " update `activates` set Key1 = '' where Key1 <> '' and Bills like '%" + mStr + "%'";
                    AppContext.licenseManager.db.execSQL(sql);

                    // delete demo entries without a key that are older than six months
                    int month = AppContext.getMonth();
                    // Subtracting six months wraps into the previous year when the result is zero
                    // or less. Month 4 gives M6 = 10 of the year before, month 6 gives M6 = 12 of
                    // the year before, and month 7 gives M6 = 1 of the same year.
                    int M6 = month - 6;
                    int N6 = AppContext.getYear();
                    if (M6 <= 0) {
                        M6 = month + 6;
                        N6--;
                    }
                    mStr = N6 + "-";
                    if (M6 <= 9) mStr = mStr + "0";
                    // The cutoff is day 01 of that month. Only demo rows with an empty Key1 and a
                    // Modify value below it are deleted.
                    mStr += M6 + "-01";
                    sql = " delete from `activates` where Bills = 'demo' and Key1 = '' and Modify < '" + mStr + "'";
                    AppContext.licenseManager.db.execSQL(sql);

                    activity.logOnUi("End");

                } catch (Exception e) {
                    ArbGlobal.addError("Acc866", e);
                }
                break;
            default:
                try {
                    activity.logOnUi(activity.getLang(R.string.step_0));

                    String sql = " select ID, Customer, Name, CustomerGUID, Licensed from activates " +
                            " where (Key1 <> '') and (IsBlock = 0) and (IsBlockFull = 0) and (Bills like 'full_%') " +
                            " and (Agent = '" + LicenseManager.agentForDatabase().replace("'", "''") + "') ";
                    ArbGlobal.addMes(sql);

                    ArbDbCursor cursor = AppContext.licenseManager.db.rawQuery(sql);
                    try {
                        // Rows are walked from the first until isAfterLast. The finally block
                        // closes the cursor even if a lookup throws.
                        cursor.moveToFirst();
                        int id;
                        String name, custName, custGUID, Licensed;
                        while (!cursor.isAfterLast()) {
                            id = cursor.getInt("ID");
                            name = cursor.getStr("Name").trim();
                            custName = cursor.getStr("Customer").trim();
                            Licensed = cursor.getStr("Licensed").trim();
                            custGUID = cursor.getGuid("CustomerGUID");

                            // report activations whose customer is missing locally
                            if (AppContext.getDb().getCount("Customers", "GUID = '" + custGUID.replace("'", "''") + "'") == 0) {
                                activity.logOnUi("id: " + id);
                                activity.logOnUi("name: " + name);
                                activity.logOnUi("custName: " + custName);
                                activity.logOnUi("Licensed: " + Licensed);
                                activity.logOnUi("custGUID: " + custGUID);
                                ArbGlobal.addMes("**************Not custGUID: " + custGUID);
                                ArbGlobal.addMes("Licensed: " + Licensed);
                            }
                            cursor.moveToNext();
                        }
                    } finally {
                        cursor.close();
                    }
                    ArbGlobal.addMes("**************Licensed");
                    activity.logOnUi("**************Licensed");

                    // The second pass reads every customer through AppContext.getDb() rather than
                    // the license manager's connection used above, and hands each GUID and name to
                    // updateLicensed.
                    sql = " select GUID, Name from Customers";
                    cursor = AppContext.getDb().rawQuery(sql);
                    try {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String customerGuid = cursor.getGuid("GUID");
                            String customerName = cursor.getStr("Name");

                            LicenseManager.updateLicensed(customerGuid, customerName);
                            cursor.moveToNext();
                        }
                    } finally {
                        cursor.close();
                        // End is logged from this finally block, so it appears even when the
                        // second pass fails. A failure in the first pass jumps to the outer catch
                        // and skips it.
                        activity.logOnUi("End");
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc866", e);
                }
                break;
        }
    }
}
