/*
 * Builds the data for a five-series date graph on a background thread. Up to five grouped-by-date
 * queries run in a fixed order: the clinicAccountBox account, POS bills, the bank account, the
 * expenses account and the revenue account. Each query writes its per-date sums into one series of
 * GraphReport's graph data, from setFirstValue through setFifthValue, and adds them to a running
 * total. Account names are then read, and the totals and names go to a GraphLabelUpdater on the UI
 * thread. The progress dialog is cancelled at the end whether the work succeeds or fails.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReportQueryThread extends Thread {

    /**
     * Each argument is stored unchanged for run to read. fromDate and toDate are inclusive bounds,
     * compared against the Date columns as text.
     */
    public ReportQueryThread(GraphReport report, boolean includeMain, String fromDate, String toDate, String costGuid,
                      boolean includePos, boolean includeBankAccount, boolean includeExpensesAccount,
                      boolean includeRevenueAccount, ProgressDialog progressDialog) {
        super();
        this.report = report;
        this.includeMain = includeMain;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.costGuid = costGuid;
        this.includePos = includePos;
        this.includeBankAccount = includeBankAccount;
        this.includeExpensesAccount = includeExpensesAccount;
        this.includeRevenueAccount = includeRevenueAccount;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        ArbDbCursor cursor;
        // Each total stays 0.0 when its section is skipped, so the labels still get a value for
        // every series.
        double cashTotal = 0.0;
        double posTotal = 0.0;
        double bankTotal = 0.0;
        double expensesTotal = 0.0;
        double revenueTotal = 0.0;
        ProgressDialog pg = this.progressDialog;
        GraphReport report = this.report;
        try {
            try {
                // The series are cleared first, so points from an earlier run are not mixed with
                // this one.
                GraphReport.getGraphData(report).clearData();
                if(this.includeMain) {
                    // The main series needs both includeMain and a clinicAccountBox other than the
                    // all-zero GUID; otherwise the first series stays empty.
                    if(!AccountSelection.clinicAccountBox.equals("00000000-0000-0000-0000-000000000000")) {
                        String queryStr = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems" +
                                ".Credit) as Total from EntryBonds ";
                        queryStr += (" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems" +
                                ".ParentGUID ");
                        // Entries in the recycle bin are left out. The account filter uses the
                        // GUID list that AccountUtils2.buildAccountGuidList returns for the
                        // selected account, inserted as is and without escapeSql.
                        queryStr += (" where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID" +
                                " in (" + AccountUtils2.buildAccountGuidList(AccountSelection
                                .clinicAccountBox) + ") ");
                        queryStr += (" and EntryBonds.Date >= '" + escapeSql(this.fromDate) + "' and " +
                                " EntryBonds.Date <= '" + escapeSql(this.toDate) + "'");
                        // With a non-zero costGuid, items are kept if their CostGUID is that cost
                        // or any cost whose ParentGUID is that cost. This covers one level of
                        // children, not deeper descendants.
                        if(!this.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            String costFilter = " and (EntryBondsItems.CostGUID = '" + escapeSql(this.costGuid) + "' or " +
                                    "EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID" +
                                    " = '" + escapeSql(this.costGuid) + "'))";
                            queryStr += costFilter;
                        }

                        // One row per distinct date, in date order. For example, items on one date
                        // with debits 300 and credits 120 give a single row with Total 180.
                        queryStr += " group by EntryBonds.Date ";
                        String orderStr = " order by EntryBonds.Date ";
                        queryStr += orderStr;
                        cursor = null;
                        try {
                            cursor = AppContext.getDb().rawQuery(queryStr);
                            // On an empty result, moveToFirst leaves the cursor after the last
                            // row, so the loop body never runs and the series stays empty.
                            cursor.moveToFirst();
                            while(!cursor.isAfterLast()) {
                                String date = AccountUtils.truncateToDate(cursor.getDate("Date"));
                                double total = cursor.getDouble("Total");
                                cashTotal += total;
                                GraphReport.getGraphData(report).setFirstValue(date, total);
                                cursor.moveToNext();
                            }
                        }
                        catch(Throwable ex) {
                            if(cursor != null) {
                                cursor.close();
                            }
                            throw ex;
                        }

                        // This close is reached only when the loop ended normally.
                        cursor.close();
                    }
                }

                // The POS series depends only on includePos; no account or cost filter applies to
                // it. Only bills with StateBill 2 and not in the recycle bin are summed.
                if(this.includePos) {
                    // The CASE flips the sign of TotalNet for patterns with TypeMerge 1. For
                    // example, bills of 100 (TypeMerge 0) and 30 (TypeMerge 1) on the same date
                    // give a Total of 70.
                    String queryStr = " select Pos.Date, sum(TotalNet" +
                            " *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end" + ") as Total" +
                            " from Pos ";
                    queryStr += (" inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ");
                    queryStr += (" where (StateBill = " + Integer.toString(2) + ") and (IsRecycleBin " +
                            "= 0) ");
                    queryStr += (" and Pos.Date >= '" + escapeSql(this.fromDate) + "' and " + " Pos.Date <= '" +
                            escapeSql(this.toDate) + "'");
                    queryStr += " group by Pos.Date ";
                    queryStr += " order by Pos.Date ";
                    cursor = null;
                    try {
                        cursor = AppContext.getDb().rawQuery(queryStr);
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()) {
                            String date = AccountUtils.truncateToDate(cursor.getDate("Date"));
                            double total = cursor.getDouble("Total");
                            GraphReport.getGraphData(report).setSecondValue(date, total);
                            cursor.moveToNext();
                            posTotal += total;
                        }
                    }
                    catch(Throwable ex) {
                        if(cursor != null) {
                            cursor.close();
                        }
                        throw ex;
                    }

                    cursor.close();
                }

                // This section is built like the main one, but uses accountBank and feeds the
                // third series.
                if(this.includeBankAccount && !AccountSelection.accountBank.equals(
                        "00000000-0000-0000-0000-000000000000")) {
                    String queryStr = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems" +
                            ".Credit) as Total from EntryBonds ";
                    queryStr += (" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems" +
                            ".ParentGUID ");
                    queryStr += (" where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID" +
                            " in (" + AccountUtils2.buildAccountGuidList(AccountSelection.accountBank) +
                            ") ");
                    queryStr += (" and EntryBonds.Date >= '" + escapeSql(this.fromDate) + "' and " + " EntryBonds" +
                            ".Date <= '" + escapeSql(this.toDate) + "'");
                    if(!this.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        String costFilter = " and (EntryBondsItems.CostGUID = '" + escapeSql(this.costGuid) + "' or " + "EntryBondsItems" +
                                ".CostGUID in (select GUID from Cost where ParentGUID" + " = " + "'" + escapeSql(this.costGuid) +
                                "'))";
                        queryStr += costFilter;
                    }

                    queryStr += " group by EntryBonds.Date ";
                    String orderStr = " order by EntryBonds.Date ";
                    queryStr += orderStr;
                    cursor = null;
                    try {
                        cursor = AppContext.getDb().rawQuery(queryStr);
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()) {
                            String date = AccountUtils.truncateToDate(cursor.getDate("Date"));
                            double total = cursor.getDouble("Total");
                            bankTotal += total;
                            GraphReport.getGraphData(report).setThirdValue(date, total);
                            cursor.moveToNext();
                        }
                    }
                    catch(Throwable ex) {
                        if(cursor != null) {
                            cursor.close();
                        }
                        throw ex;
                    }

                    cursor.close();
                }

                // This section is also built like the main one, but uses accountExpenses and feeds
                // the fourth series.
                if(this.includeExpensesAccount && !AccountSelection.accountExpenses.equals(
                        "00000000-0000-0000-0000-000000000000")) {
                    String queryStr = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems" +
                            ".Credit) as Total from EntryBonds ";
                    queryStr += (" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems" +
                            ".ParentGUID ");
                    queryStr += (" where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID" +
                            " in (" + AccountUtils2.buildAccountGuidList(AccountSelection.accountExpenses) +
                            ") ");
                    queryStr += (" and EntryBonds.Date >= '" + escapeSql(this.fromDate) + "' and " + " EntryBonds" +
                            ".Date <= '" + escapeSql(this.toDate) + "'");
                    if(!this.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        String costFilter = " and (EntryBondsItems.CostGUID = '" + escapeSql(this.costGuid) + "' or " + "EntryBondsItems" +
                                ".CostGUID in (select GUID from Cost where ParentGUID" + " = " + "'" + escapeSql(this.costGuid) +
                                "'))";
                        queryStr += costFilter;
                    }

                    queryStr += " group by EntryBonds.Date ";
                    String orderStr = " order by EntryBonds.Date ";
                    queryStr += orderStr;
                    cursor = null;
                    try {
                        cursor = AppContext.getDb().rawQuery(queryStr);
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()) {
                            String date = AccountUtils.truncateToDate(cursor.getDate("Date"));
                            double total = cursor.getDouble("Total");
                            expensesTotal += total;
                            GraphReport.getGraphData(report).setFourthValue(date, total);
                            cursor.moveToNext();
                        }
                    }
                    catch(Throwable ex) {
                        if(cursor != null) {
                            cursor.close();
                        }
                        throw ex;
                    }

                    cursor.close();
                }

                if(this.includeRevenueAccount && !AccountSelection.accountRevenue.equals(
                        "00000000-0000-0000-0000-000000000000")) {
                    // Unlike the other account sections, revenue sums Credit minus Debit. For
                    // example, credits of 500 and debits of 50 on one date give 450, not -450.
                    String queryStr = " select EntryBonds.Date, sum(EntryBondsItems.Credit-EntryBondsItems" +
                            ".Debit) as Total from EntryBonds ";
                    queryStr += (" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems" +
                            ".ParentGUID ");
                    queryStr += (" where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID" +
                            " in (" + AccountUtils2.buildAccountGuidList(AccountSelection.accountRevenue)
                            + ") ");
                    queryStr += (" and EntryBonds.Date >= '" + escapeSql(this.fromDate) + "' and " + " EntryBonds" +
                            ".Date <= '" + escapeSql(this.toDate) + "'");
                    if(!this.costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        String costFilter = " and (EntryBondsItems.CostGUID = '" + escapeSql(this.costGuid) + "' or " + "EntryBondsItems" +
                                ".CostGUID in (select GUID from Cost where ParentGUID" + " = " + "'" + escapeSql(this.costGuid) +
                                "'))";
                        queryStr += costFilter;
                    }

                    queryStr += " group by EntryBonds.Date ";
                    String orderStr = " order by EntryBonds.Date ";
                    queryStr += orderStr;
                    cursor = null;
                    try {
                        cursor = AppContext.getDb().rawQuery(queryStr);
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()) {
                            String date = AccountUtils.truncateToDate(cursor.getDate("Date"));
                            double total = cursor.getDouble("Total");
                            revenueTotal += total;
                            GraphReport.getGraphData(report).setFifthValue(date, total);
                            cursor.moveToNext();
                        }
                    }
                    catch(Throwable ex) {
                        if(cursor != null) {
                            cursor.close();
                        }
                        throw ex;
                    }

                    cursor.close();
                }

                // The four name lookups run even for skipped sections, so every label receives a
                // name no matter which series were drawn.
                String cashAccountName = AppContext.getDb().getValueStr("Accounts", AppContext.getNameField(),
                        "GUID = '" + escapeSql(AccountSelection.clinicAccountBox) + "'", "");
                String bankAccountName = AppContext.getDb().getValueStr("Accounts", AppContext.getNameField(),
                        "GUID = '" + escapeSql(AccountSelection.accountBank) + "'", "");
                String expensesAccountName = AppContext.getDb().getValueStr("Accounts", AppContext.getNameField(),
                        "GUID = '" + escapeSql(AccountSelection.accountExpenses) + "'", "");
                String revenueAccountName = AppContext.getDb().getValueStr("Accounts", AppContext.getNameField(),
                        "GUID = '" + escapeSql(AccountSelection.accountRevenue) + "'", "");
                // The collected totals and names go through runOnUiThread because Android views
                // may only be changed on the UI thread.
                report.runOnUiThread(new GraphLabelUpdater(this, posTotal, cashAccountName, cashTotal, bankAccountName,
                        bankTotal, expensesAccountName, expensesTotal, revenueAccountName, revenueTotal));
            }
            catch(Exception e) {
                ArbGlobal.addError("Acc526", e);
            }
        }
        finally {
            // This runs on success, after a logged failure and when an Error escapes, so the
            // dialog never stays open because of this run.
            pg.cancel();
        }
    }

    private static String escapeSql(String value) {
        // Doubling single quotes lets a value sit inside a '...' SQL literal; for example, O'Neil
        // becomes O''Neil. A null input returns null, which string concatenation writes as the
        // text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * A costGuid equal to the all-zero GUID turns off the cost filter in the four account queries.
     */
    public final String costGuid;
    public final boolean includeExpensesAccount;
    public final boolean includeRevenueAccount;
    public final boolean includeBankAccount;
    public final boolean includeMain;
    public final boolean includePos;
    public final String fromDate;
    public final String toDate;
    public final ProgressDialog progressDialog;
    public final GraphReport report;
}
