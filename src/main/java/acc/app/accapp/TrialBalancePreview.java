/*
 * Builds a trial balance for an Android report screen from filter flags that loadData reads out of
 * the launching intent. When the report adapter changes, onAdapterChanged either just formats and
 * totals the rows already in the report (computeBalanceTotals) or rebuilds them from the account
 * tree (loadTrialBalance). The rebuild loads per-account sums from sql2 into queryRows and lays
 * out one table row per account. It adds the report data and query balances into paired columns,
 * rolls them up to parent main accounts, and nets each pair. It then filters by the flags and
 * writes the result back into report.cells with totals and colors. The steps share table,
 * rowHasAccount and rowLevels by row index, and loadTrialBalance reads accountGuid and the flags,
 * so loadData has to run before it.
 */
package acc.app.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.Account;
import core.AccountList;
import core.AppContext;
import core.AppSettings;

import utils.SqlUtils;

public class TrialBalancePreview extends ReportPreview {

    public boolean childAccountsOnly = false;       // show child accounts
    public boolean mainAccountsOnly = false;        // show main accounts
    public boolean emptyAccountsIncluded = false;   // show accounts with a zero balance
    /**
     * Root account for the rebuilt report; loadTrialBalance compares it against a fixed GUID to
     * choose how the account list is loaded, otherwise it is embedded quoted into the account
     * query.
     */
    public String accountGuid;

    //table
    // 0: account name
    // 1: debit from query rows
    // 2: credit from query rows
    // 3: debit from report data
    // 4: credit from report data
    // 5: final debit
    // 6: final credit
    // 7: account guid
    public String[][] table;
    /**
     * Rows of table that pass the empty and main/child filters, compacted to the front with the
     * same column layout; it is sized k+1, so entries past the last kept row stay null.
     */
    public String[][] filteredTable;
    public boolean[] rowHasAccount; // whether the row is a main (parent) account
    /**
     * Main-account flag for each filteredTable row at the same index, so totals, links and colors
     * can still tell main rows from child rows after filtering.
     */
    public boolean[] filteredHasAccount;
    public String[] codes;
    /**
     * Level copied from Account.level for each table row; the parent walk matches parents by it,
     * and the total rule counts level-1 rows.
     */
    public int[] rowLevels;      // account level
    //queryRows
    //0: account guid
    //1: sum debit
    //2: sum credit
    public String[][] queryRows;

    @Override
    public final void loadData() {
        try {
            // Any failure reading the extras is logged under Acc493 and leaves the remaining
            // fields at their previous values.
            childAccountsOnly = getIntent().getExtras().getBoolean("isChildAccounts");
            mainAccountsOnly = getIntent().getExtras().getBoolean("isMainAccounts");
            emptyAccountsIncluded = getIntent().getExtras().getBoolean("isEmptyAccounts");
            accountGuid = getIntent().getExtras().getString("AccountGUID");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc493", ex);
        }
    }

    public final void computeBalanceTotals(ReportData report) {
        report.prepareColumns(8, 9);
        double totalDebitor = 0;
        double totalDebit = 0;
        double totalCredit = 0;
        // Each of the six amount columns is reformatted in place, and only rows whose column 10
        // parses to 0 add to the raw debit and credit sums.
        for (int i = 0; i < report.cells[0].length; i++) {
            report.cells[1][i] = SqlUtils.formatValue(report.cells[1][i]);
            report.cells[2][i] = SqlUtils.formatValue(report.cells[2][i]);
            report.cells[3][i] = SqlUtils.formatValue(report.cells[3][i]);
            report.cells[4][i] = SqlUtils.formatValue(report.cells[4][i]);
            report.cells[5][i] = SqlUtils.formatValue(report.cells[5][i]);
            report.cells[6][i] = SqlUtils.formatValue(report.cells[6][i]);
            report.rows[i].guid = report.cells[7][i]; //account guid
            if (ArbConvert.StrToInt(report.cells[10][i]) == 0) {
                totalDebit += ArbConvert.StrToDouble(report.cells[5][i]);
                totalCredit += ArbConvert.StrToDouble(report.cells[6][i]);
            }
        }
        double totalCreditor = 0;
        // Only the net side is reported: sums of 500 debit and 200 credit give a debtor total of
        // 300 and a creditor of 0, and equal sums leave both at 0.
        if (totalDebit > totalCredit) {
            totalDebitor = totalDebit - totalCredit;
        } else {
            totalCreditor = totalCredit - totalDebit;
        }
        setTotal(0, getLang(R.string.last_balance_debtor) + ": " + SqlUtils.formatDouble(totalDebitor, true));
        setTotal(1, getLang(R.string.last_balance_creditor) + ": " + SqlUtils.formatDouble(totalCreditor, true));
    }

    public final void loadTrialBalance(ReportData report) {
        //query trial balance report
        try {
            ArbDbCursor cursor = null;
            try {
                // Copies every column of sql2's result into queryRows; any failure is logged under
                // Acc027 and the cursor is still closed by the finally block.
                cursor = AppContext.getReportDb().rawQuery(sql2);
                int fieldCount = cursor.getColumnCount();
                String[] fieldNames = new String[fieldCount];
                for (int i = 0; i < fieldCount; i++) {
                    fieldNames[i] = cursor.getColumnName(i);
                }

                int rowCount = cursor.getCountRow();
                // Indexed [column][row] in the query's column order, so sql2 must return the guid,
                // debit and credit columns in that order.
                queryRows = new String[fieldCount][rowCount];
                cursor.moveToFirst();
                // Starts at -1 and is incremented before each use, so the first result row lands
                // at index 0.
                int index = -1;
                while (!cursor.isAfterLast()) {
                    index++;
                    for (int i = 0; i < fieldCount; i++) {
                        queryRows[i][index] = cursor.getStr(fieldNames[i]);
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc027", ex);
        }

        int simpleColor = AppContext.getMainColor();
        // Fixed capacity of 10000 account rows; every cell starts as an empty string so later
        // equals checks and StrToDouble calls never see null.
        table = new String[report.cells.length][10000];
        rowHasAccount = new boolean[10000];
        codes = new String[10000];
        rowLevels = new int[10000];
        for (int i = 0; i < table[1].length; i++) {
            for (int j = 0; j < table.length; j++) {
                table[j][i] = "";
                rowHasAccount[i] = false;
                codes[i] = "";
                rowLevels[i] = 0;
            }
        }

        //Fill account details
        AccountList accountList = new AccountList(0);
        if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            accountList.loadChildren(accountGuid, 0);
        } else {
            try {
                accountList.clear();
                // Loads only the account whose GUID matches, doubling any single quote in the
                // value before it is placed inside the SQL literal.
                String sql = " select GUID, Name, Code, LatinName from Accounts  where GUID = '"
                        + accountGuid.replace("'", "''") + "'  order by Code ";
                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getDb().rawQuery(sql);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        accountList.lastIndex++;
                        ((Account[]) accountList.items)[accountList.lastIndex] = new Account(0);
                        ((Account[]) accountList.items)[accountList.lastIndex].guid = cursor.getGuid("GUID");
                        ((Account[]) accountList.items)[accountList.lastIndex].code = cursor.getStr("Code");
                        ((Account[]) accountList.items)[accountList.lastIndex].name = cursor.getStr("Name");
                        ((Account[]) accountList.items)[accountList.lastIndex].latinName = cursor.getStr("LatinName");
                        // The matched account is given level 1, and it is flagged as a main
                        // account when loadChildren returns true for its guid.
                        int index = accountList.lastIndex;
                        ((Account[]) accountList.items)[index].level = 1;
                        if (accountList.loadChildren(((Account[]) accountList.items)[index].guid,
                                ((Account[]) accountList.items)[index].level)) {
                            ((Account[]) accountList.items)[index].isMain = true;
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB342", ex);
            }
        }
        Account[] accounts = (Account[]) accountList.items;
        // k ends as the index of the last filled row, or -1 when the list holds no accounts; null
        // slots in the list are skipped, so rows stay contiguous.
        int k = -1;
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i] != null) {
                k++;
                // A code of 101 and a name of Cash give the label 101-Cash; the Latin name
                // replaces the name only when the setting is on and that name is not empty.
                if (AppSettings.useLatinNames && !accounts[i].latinName.equals("")) {
                    table[0][k] = accounts[i].code + "-" + accounts[i].latinName;
                } else {
                    table[0][k] = accounts[i].code + "-" + accounts[i].name;
                }
                table[7][k] = accounts[i].guid;
                rowHasAccount[k] = accounts[i].isMain;
                rowLevels[k] = accounts[i].level;
            }
        }

        //add balances from report data
        for (int i = 0; i < report.cells[0].length; i++) {
            // The local accountGuid shadows the field; every table row whose guid column matches
            // this report row receives its balance.
            String accountGuid = report.cells[7][i];
            for (int j = 0; j <= k; j++) {
                if (table[7][j].equals(accountGuid)) {
                    double debit = ArbConvert.StrToDouble(report.cells[3][i]);
                    double credit = ArbConvert.StrToDouble(report.cells[4][i]);
                    // Only the net goes to the account's own row: debit 100 and credit 40 add 60
                    // to column 4, while debit 40 and credit 100 add 60 to column 3.
                    if (debit > credit) {
                        table[4][j] = Double.toString(ArbConvert.StrToDouble(table[4][j])
                                + (debit - credit));
                    } else {
                        table[3][j] = Double.toString(ArbConvert.StrToDouble(table[3][j])
                                + (credit - debit));
                    }
                    //calculate to parent
                    int level = rowLevels[j] - 1;
                    // A matched row at level 1 or below starts with level at 0 or less, so it
                    // never credits any parent; parents are found only above the child in table
                    // order.
                    boolean mybreak = level <= 0;
                    // Walks upward from the matched row. Each credit goes only to the main row one
                    // level above the last row credited, starting from the matched row's own
                    // level. The walk stops once level 0 is passed, so a row at level 3 credits
                    // its level-2 parent and then its level-1 parent, and nothing more.
                    for (int r = j - 1; r >= 0; r--) {
                        if (mybreak) {
                            break;
                        }
                        if (rowHasAccount[r]) {
                            if (level == -1 || rowLevels[r] == level) {
                                if (level == -1) {
                                    level = rowLevels[r];
                                }
                                //add debit & credit balance to the parent
                                table[3][r] = Double.toString(ArbConvert.StrToDouble(table[3][r]) + credit);
                                table[4][r] = Double.toString(ArbConvert.StrToDouble(table[4][r]) + debit);

                                level--;
                                if (level == 0) {
                                    mybreak = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        //add balances from query rows
        for (int i = 0; i < queryRows[0].length; i++) {
            // Same matching as for the report data, but the query sums go into columns 1 and 2,
            // with the debit side in column 2.
            String accountGuid = queryRows[0][i];
            for (int j = 0; j <= k; j++) {
                if (table[7][j].equals(accountGuid)) {
                    double debit = ArbConvert.StrToDouble(queryRows[1][i]);
                    double credit = ArbConvert.StrToDouble(queryRows[2][i]);
                    if (debit > credit) {
                        table[2][j] = Double.toString(ArbConvert.StrToDouble(table[2][j])
                                + (debit - credit));
                    } else {
                        table[1][j] = Double.toString(ArbConvert.StrToDouble(table[1][j])
                                + (credit - debit));
                    }
                    //calculate to parent
                    int level = rowLevels[j] - 1;
                    boolean mybreak = level <= 0;
                    // Same upward walk as above, crediting parents in columns 1 and 2 with the
                    // gross query amounts.
                    for (int r = j - 1; r >= 0; r--) {
                        if (mybreak) {
                            break;
                        }
                        if (rowHasAccount[r]) {
                            if (level == -1 || rowLevels[r] == level) {
                                if (level == -1) {
                                    level = rowLevels[r];
                                }
                                //add debit & credit balance to the parent
                                table[1][r] = Double.toString(ArbConvert.StrToDouble(table[1][r]) + credit);
                                table[2][r] = Double.toString(ArbConvert.StrToDouble(table[2][r]) + debit);

                                level--;
                                if (level == 0) {
                                    mybreak = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        //calculate differences and final balance
        for (int i = 0; i <= k; i++) {
            double debit = ArbConvert.StrToDouble(table[1][i]);
            double credit = ArbConvert.StrToDouble(table[2][i]);
            // Each pair is reduced to one side: 300 in column 1 and 100 in column 2 become 200.0
            // and an empty string, and equal values leave column 1 empty and 0.0 in column 2.
            if (debit > credit) {
                table[1][i] = Double.toString(debit - credit);
                table[2][i] = "";
            } else {
                table[1][i] = "";
                table[2][i] = Double.toString(credit - debit);
            }
            debit = ArbConvert.StrToDouble(table[3][i]);
            credit = ArbConvert.StrToDouble(table[4][i]);
            if (debit > credit) {
                table[3][i] = Double.toString(debit - credit);
                table[4][i] = "";
            } else {
                table[3][i] = "";
                table[4][i] = Double.toString(credit - debit);
            }

            // The final pair adds the netted query side and the netted report side column by
            // column, and is then netted again so at most one final column holds a value.
            table[5][i] = Double.toString(ArbConvert.StrToDouble(table[1][i])
                    + ArbConvert.StrToDouble(table[3][i]));
            table[6][i] = Double.toString(ArbConvert.StrToDouble(table[2][i])
                    + ArbConvert.StrToDouble(table[4][i]));

            debit = ArbConvert.StrToDouble(table[5][i]);
            credit = ArbConvert.StrToDouble(table[6][i]);
            if (debit > credit) {
                table[5][i] = Double.toString(debit - credit);
                table[6][i] = "";
            } else {
                table[5][i] = "";
                table[6][i] = Double.toString(credit - debit);
            }
        }

        //filter rows
        filteredTable = new String[table.length][k + 1];
        filteredHasAccount = new boolean[k + 1];
        int[] filteredLevels = new int[k + 1];
        int c = -1;
        for (int i = 0; i < filteredTable[1].length; i++) {
            boolean isEmpty = false;
            double debit = ArbConvert.StrToDouble(table[5][i]);
            double credit = ArbConvert.StrToDouble(table[6][i]);
            // A row counts as empty only when both final columns parse to zero and empty accounts
            // were not requested.
            if (!emptyAccountsIncluded && debit == 0 && credit == 0) {
                isEmpty = true;
            }
            // Main rows are kept only when mainAccountsOnly is set and child rows only when
            // childAccountsOnly is set, so with both flags off no row survives.
            if (!isEmpty &&
                    ((rowHasAccount[i] && mainAccountsOnly) ||
                    (!rowHasAccount[i] && childAccountsOnly))) {
                c++;
                for (int j = 0; j < filteredTable.length; j++) {
                    filteredTable[j][c] = table[j][i];
                }
                filteredHasAccount[c] = rowHasAccount[i];
                filteredLevels[c] = rowLevels[i];
            }
        }
        // The report's cells are replaced by exactly c+1 filtered rows in the same column count
        // that table was sized from.
        report.cells = new String[table.length][c + 1];
        for (int i = 0; i < report.cells[1].length; i++) {
            for (int j = 0; j < report.cells.length; j++) {
                report.cells[j][i] = filteredTable[j][i];
            }
        }
        // The row count is set before report.rows is indexed below, so each kept row has an entry
        // to receive its guid.
        report.setRowCount(report.cells[1].length);

        //final debtor & creditor totals
        double totalDebitor = 0;
        double totalCreditor = 0;
        for (int i = 0; i < report.cells[1].length; i++) {
            report.cells[1][i] = SqlUtils.formatValue(report.cells[1][i]);
            report.cells[2][i] = SqlUtils.formatValue(report.cells[2][i]);
            report.cells[3][i] = SqlUtils.formatValue(report.cells[3][i]);
            report.cells[4][i] = SqlUtils.formatValue(report.cells[4][i]);
            report.cells[5][i] = SqlUtils.formatValue(report.cells[5][i]);
            report.cells[6][i] = SqlUtils.formatValue(report.cells[6][i]);
            // When child rows are displayed, only they are added up, since main rows already
            // include their children's balances; otherwise only the top-level main rows are.
            if (childAccountsOnly ? !filteredHasAccount[i] : filteredLevels[i] == 1) {
                totalDebitor += ArbConvert.StrToDouble(report.cells[5][i]);
                totalCreditor += ArbConvert.StrToDouble(report.cells[6][i]);
            }
            report.rows[i].guid = report.cells[7][i]; //account guid
            // Only child rows get a linkGuid; main rows keep their guid but carry no link.
            if (!filteredHasAccount[i]) {
                report.rows[i].linkGuid = report.cells[7][i]; //account guid
            }
        }

        //set colors
        for (int i = 0; i < report.cells[1].length; i++) {
            report.textColors[i] = Color.WHITE;
            // Main rows use the app's main color as background with a fixed text color, and child
            // rows a fixed background with black text.
            if (filteredHasAccount[i]) {
                report.backColors[i] = simpleColor;
                report.textColors[i] = 0xFF008001;
            } else {
                report.backColors[i] = Color.rgb(255, 255, 254);
                report.textColors[i] = Color.BLACK;
            }
        }

        setTotal(0, getLang(R.string.last_balance_debtor) + ": " + SqlUtils.formatDouble(totalDebitor, true));
        setTotal(1, getLang(R.string.last_balance_creditor) + ": " + SqlUtils.formatDouble(totalCreditor, true));
    }

    @Override
    public final void onAdapterChanged(ReportData report) {
        try {
            // useMssql picks the path: computeBalanceTotals keeps the rows already in the report,
            // while loadTrialBalance rebuilds them from the account tree; either failure is logged
            // under Acc1067.
            if (useMssql) {
                computeBalanceTotals(report);
            } else {
                loadTrialBalance(report);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1067", ex);
        }
    }
}
