/*
 * Post-processes a ledger result grid before it is shown. It can insert an opening-balance record,
 * formats amounts, fills a running balance, sets row colours and row links, and reports debit,
 * credit and closing totals. The grid is indexed cells[column][record], and its column indexes
 * follow the select and item order built in LedgerReport. Inputs arrive as the CurrencyGUID,
 * ReconciliationGUID, isPreviousBalance and isShowTaxNumber extras, plus the sqlQuery2 and
 * useStoredProc state inherited from ReportPreview. The opening record has to be inserted before
 * the running-total loop, because that loop starts at record zero.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public class LedgerPreview extends ReportPreview {
    /**
     * Works on reportData in place. Any exception is logged under Acc472; the grid then stays as
     * far as it got and no summary messages are shown.
     */
    @Override
    public final void onSearchHelperSet(ReportData reportData) {
        try {
            String currencyGUID = getExtrasGUID("CurrencyGUID");
            final String reconciliationGUID = getExtrasGUID("ReconciliationGUID");
            final boolean isPreviousBalance = getExtrasBool("isPreviousBalance");
            final boolean isShowTaxNumber = getExtrasBool("isShowTaxNumber");
            double balance = 0;
            // The opening balance is read only when the box was ticked, a second query exists and
            // the stored-procedure path is off. On that path balance stays 0, so no record is
            // inserted.
            if (isPreviousBalance) {
                if (!sqlQuery2.equals("") && !useStoredProc) {
                    balance = AppContext.getDb().getDoubleSQL(sqlQuery2, "Balance", 0);
                }
            }
            // A zero opening balance adds no record. Otherwise a grid one record wider is built:
            // record index 0 is kept for the opening balance and each existing record moves up by
            // one.
            if (balance != 0) {
                // Insert a leading column holding the previous balance
                String[][] cells = new String[reportData.cells.length][reportData.cells[0].length + 1];
                for (int row = 0; row < reportData.cells.length; row++) {
                    // Every column of the new record starts as an empty string, so the later
                    // formatting and equals checks never meet null there.
                    cells[row][0] = "";
                }
                cells[1][0] = AppContext.getLang(R.string.previous_balance);
                // The sign picks the column. A balance of 500 goes to the debit column 3 as 500,
                // and -250 goes to the credit column 4 as 250, so the running-total loop treats it
                // like any other record.
                if (balance > 0) {
                    cells[3][0] = AccountUtils.formatAmountDigits(balance, false);
                } else {
                    cells[4][0] = AccountUtils.formatAmountDigits(balance * -1, false);
                }
                for (int col = 0; col < reportData.cells[0].length; col++) {
                    for (int row = 0; row < reportData.cells.length; row++) {
                        cells[row][col + 1] = reportData.cells[row][col];
                    }
                }
                // The widened grid is copied into a fresh array of the same size, so
                // reportData.cells now holds the extra record.
                reportData.cells = new String[cells.length][cells[0].length];
                for (int col = 0; col < reportData.cells[0].length; col++) {
                    for (int row = 0; row < reportData.cells.length; row++) {
                        reportData.cells[row][col] = cells[row][col];
                    }
                }
                // initRows gets the new record count, so rows and textColors have an entry for the
                // added record; the loop below indexes both by record.
                reportData.initRows(cells[0].length);
            }
            // Format Amount
            convertAllRows(reportData.cells, currencyGUID, 0, 19, 20, new int[]{3, 4});
            // Fill dataRows With More Info
            double debitSum = 0, aditionSum = 0, runningBalance = 0;
            // Runs over records, with cells[0].length as the record count. runningBalance keeps a
            // running debit-minus-credit total, so debits of 100 and 40 with a credit of 30 leave
            // it at 110 after the third record.
            for (int row = 0; row < reportData.cells[0].length; row++) {
                // Raw debit and credit are read before formatting rewrites them. With an opening
                // record of 500 debit and a later record of 200 credit, the total is 300 after the
                // second record.
                runningBalance += arb.mhm.arbstandard.ArbConvert.StrToDouble(reportData.cells[3][row]);
                runningBalance -= arb.mhm.arbstandard.ArbConvert.StrToDouble(reportData.cells[4][row]);
                reportData.cells[3][row] = AccountUtils.formatAmountFromString(reportData.cells[3][row]);
                reportData.cells[4][row] = AccountUtils.formatAmountFromString(reportData.cells[4][row]);
                // On the stored-procedure path the balance column already holds a value and is
                // only formatted. Otherwise it receives the running total computed here.
                if (useStoredProc) {
                    reportData.cells[5][row] = AccountUtils.formatAmountFromString(reportData.cells[5][row]);
                } else {
                    reportData.cells[5][row] = AccountUtils.formatAmountDigits(runningBalance, false);
                }
                debitSum += arb.mhm.arbstandard.ArbConvert.StrToDouble(reportData.cells[3][row]);
                aditionSum += arb.mhm.arbstandard.ArbConvert.StrToDouble(reportData.cells[4][row]);
                // The three colour checks run in this order, so when several amount cells are
                // empty the last matching check sets the colour.
                if (reportData.cells[3][row].equals("")) {
                    reportData.textColors[row] = 0xffE6E6E6;
                }
                if (reportData.cells[4][row].equals("")) {
                    reportData.textColors[row] = 0xfffffffe;
                }
                if (reportData.cells[5][row].equals("")) {
                    reportData.textColors[row] = 0xffCFE09B;
                }
                // Row links come from columns 16 and 17, which are EntryBondsGUID and
                // ContraAccGUID in the select order. Every row also gets the account GUID that was
                // passed as ReconciliationGUID.
                reportData.rows[row].guidD = reportData.cells[16][row];
                reportData.rows[row].guidB = reportData.cells[17][row];
                reportData.rows[row].guidK = reconciliationGUID;
                // The type column 8 is set to name:number from the bill name and number (columns
                // 13 and 12), or failing that from the bond name and number (15 and 14). With
                // neither, it keeps what the query returned.
                if (!reportData.cells[13][row].equals("")) {
                    reportData.cells[8][row] = reportData.cells[13][row] + ":" + reportData.cells[12][row];
                } else if (!reportData.cells[15][row].equals("")) {
                    reportData.cells[8][row] = reportData.cells[15][row] + ":" + reportData.cells[14][row];
                }
                // One Customers lookup runs per record, matching TaxNumber on the contra account
                // GUID in column 17; an unmatched account gives an empty string.
                if (isShowTaxNumber) {
                    reportData.cells[18][row] = AppContext.getDb().getValueStr("Customers", "TaxNumber",
                            "AccountGUID = '" + reportData.cells[17][row] + "'", "");
                }
            }
            // Summaries go to message slots 0, 1 and 3. The sums include the opening-balance
            // record when one was inserted.
            showMessageOnUi(0, getLang(R.string.debit_sum) + ": " + AccountUtils.formatAmountDigits(debitSum, true));
            showMessageOnUi(1, getLang(R.string.credit_sum) + ": " + AccountUtils.formatAmountDigits(aditionSum, true));
            String endBalance;
            // The final else is unreachable for ordinary numbers and is hit only when runningBalance is
            // NaN.
            if (runningBalance == 0) {
                endBalance = getLang(R.string.balance) + ": " + AccountUtils.formatAmountDigits(runningBalance, true);
            } else if (runningBalance > 0) {
                endBalance = getLang(R.string.balance) + ": " + AccountUtils.formatAmountDigits(runningBalance, true)
                        + " " + getLang(R.string.debit_b);
            } else if (runningBalance < 0) {
                // A negative total is shown without its sign and with the credit caption, so -120
                // shows as 120 followed by the credit label.
                endBalance = getLang(R.string.balance) + ": " + AccountUtils.formatAmountDigits(runningBalance * -1, true)
                        + " " + getLang(R.string.credt_b);
            } else {
                return;
            }
            showMessageOnUi(3, endBalance);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc472", ex);
        }
    }
}
