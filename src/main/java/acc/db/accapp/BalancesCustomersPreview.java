/*
 * Builds a customer balances report in a ReportData table. onSearchHelperSet reads the request
 * extras and picks one of two paths: buildSimpleReport only formats and colors rows that already
 * hold their amounts, while buildBalances loads previous and period debit/credit totals per
 * account GUID from two SQL queries and computes every amount itself. buildBalances stores those
 * totals in previousBalances and periodBalances, which the four get methods search by GUID. Both
 * paths end by showing three summed totals in message slots 0, 1 and 2.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BalancesCustomersPreview extends ReportPreview {
  /**
   * SQL for the period totals, taken from the "sql3" extra; its result must have GUID, PeriodDebit
   * and PeriodCredit columns.
   */
  public String periodSql = "";
  /**
   * Stays null until sqlQuery2 returns at least one row; the lookups then return 0 for every GUID.
   */
  public AccountRecord[] previousBalances = null;
  public AccountRecord[] periodBalances = null;
  /**
   * When true, accounts whose balances are zero are still listed; both filters in buildBalances
   * check it.
   */
  public boolean emptyAccounts = false;

  @Override
  public final void onSearchHelperSet(ReportData resultTable) {
    // Any exception from either path is logged under "Acc037" and not rethrown, so the table may
    // be left partly built.
    try {
      emptyAccounts = getExtrasBool("isEmptyAccounts");
      periodSql = getExtrasStr("sql3");

      if (useStoredProc)
        buildSimpleReport(resultTable);
      else
        buildBalances(resultTable);
    } catch (Exception ee) {
      ArbGlobal.addError("Acc037", ee);
    }
  }

  /**
   * Computes every amount column from the loaded totals and drops zero-balance rows unless
   * emptyAccounts is set. The input table must already hold one row per account, with the GUID in
   * column 13, the name in 14 and the code in 0. Results are written into a new cells array that
   * replaces the old one.
   */
  public final void buildBalances(ReportData resultTable) {
    String currGuid = getExtrasGUID("CurrencyGUID");
    String costGuid = getExtrasGUID("CostGUID");
    String fromDate = getExtrasStr("dateFrom");
    String toDate = getExtrasStr("dateTo");
    boolean noCurrency = AppContext.isEmptyGuid(currGuid);
    ArbDbCursor cursor = null;

    try {
      // With an empty sqlQuery2 no previous totals are loaded, so previousBalances keeps whatever
      // it held before.
      if (!sqlQuery2.equals("")) {
        try {
          cursor = AppContext.getDb().rawQuery(sqlQuery2);
          if (cursor.getCountRow() > 0) {
            previousBalances = new AccountRecord[cursor.getCountRow()];
            cursor.moveToFirst();
            // Starts at -1 so the increment at the top of the loop writes the first record to
            // index 0; the array is sized to the cursor's row count.
            int i_row = -1;
            while (!cursor.isAfterLast()) {
              i_row++;
              previousBalances[i_row] = new AccountRecord();
              previousBalances[i_row].parentGuid = cursor.getGuid("GUID");
              previousBalances[i_row].debitAmount = cursor.getDouble("PreviousDebit");
              previousBalances[i_row].creditAmount = cursor.getDouble("PreviousCredit");

              cursor.moveToNext();
            }
          }
        } finally {
          if (cursor != null)
            cursor.close();
        }
      }

      // Cleared so that, if rawQuery below throws, the finally block does not close the first
      // cursor a second time.
      cursor = null;
      try {
        cursor = AppContext.getDb().rawQuery(periodSql);
        if (cursor.getCountRow() > 0) {
          periodBalances = new AccountRecord[cursor.getCountRow()];
          cursor.moveToFirst();
          int i_row = -1;
          while (!cursor.isAfterLast()) {
            i_row++;
            periodBalances[i_row] = new AccountRecord();
            periodBalances[i_row].parentGuid = cursor.getGuid("GUID");
            periodBalances[i_row].debitAmount = cursor.getDouble("PeriodDebit");
            periodBalances[i_row].creditAmount = cursor.getDouble("PeriodCredit");

            cursor.moveToNext();
          }
        }
      } finally {
        if (cursor != null)
          cursor.close();
      }
    } catch (Exception ee) {
      // A failure in either query is only logged under "Acc027"; the report is still built from
      // whatever arrays were filled, with missing totals read as 0.
      ArbGlobal.addError("Acc027", ee);
    }

    //region Empty Row Values
    String[] tmpGuid;
    String[] tmpName;
    String[] tmpCode;
    String[] tmpDraft;
    String[] tmpAccountSNL;
    String[] tmpPosSkip;
    {
      // Sized to the full input row count; only the first resultRows slots get filled, and the
      // null slots after them are skipped in the main loop.
      tmpGuid = new String[resultTable.cells[1].length];
      tmpName = new String[resultTable.cells[1].length];
      tmpCode = new String[resultTable.cells[1].length];
      tmpDraft = new String[resultTable.cells[1].length];
      tmpAccountSNL = new String[resultTable.cells[1].length];
      tmpPosSkip = new String[resultTable.cells[1].length];
    }
    //endregion

    //region Fill Empty Values
    int resultRows = 0;
    for (int i = 0; i < resultTable.cells[1].length; i++) {
      double previousBalance = getPreviousDebit(resultTable.cells[13][i]) - getPreviousCredit(resultTable.cells[13][i]);
      double periodBalance = getPeriodDebit(resultTable.cells[13][i]) - getPeriodCredit(resultTable.cells[13][i]);

      // First filter, using the database totals only and isZero, so small rounding residue also
      // counts as zero.
      if (!emptyAccounts && AppContext.isZero(previousBalance) && AppContext.isZero(periodBalance)) {
        // Do Nothing
      } else {
        tmpGuid[resultRows] = resultTable.cells[13][i];
        tmpName[resultRows] = resultTable.cells[14][i];
        tmpCode[resultRows] = resultTable.cells[0][i];
        tmpDraft[resultRows] = resultTable.cells[10][i];
        tmpAccountSNL[resultRows] = resultTable.cells[11][i];
        tmpPosSkip[resultRows] = resultTable.cells[12][i];
        resultRows++;
      }
    }
    //endregion

    //region Create Initial Result Values
    resultTable.cells = new String[resultTable.cells.length][resultRows];
    resultTable.initRows(resultTable.cells[1].length);
    //endregion

    double sumPreviousBalance = 0;
    double sumPeriodBalance = 0;
    double sumBalance = 0;
    int i = -1;
    for (int k = 0; k < tmpGuid.length; k++) {
      if (tmpGuid[k] == null)
        continue;

      double previousDebit = 0;
      double previousCredit = 0;
      double periodDebit = 0;
      double periodCredit = 0;
      previousDebit = getPreviousDebit(tmpGuid[k]);
      previousCredit = getPreviousCredit(tmpGuid[k]);
      periodDebit = getPeriodDebit(tmpGuid[k]);
      periodCredit = getPeriodCredit(tmpGuid[k]);

      // With a currency selected, the database totals are replaced by getAccountTotals results:
      // amount is used as debit and total as credit. Previous totals cover "2000-01-01" up to
      // fromDate.
      if (!noCurrency) {
        AmountPair periodAmount = AccountUtils2.getAccountTotals(fromDate, toDate, tmpGuid[k], currGuid, costGuid, "", false, true);
        periodDebit = periodAmount.amount;
        periodCredit = periodAmount.total;

        AmountPair previousAmount = AccountUtils2.getAccountTotals("2000-01-01", fromDate, tmpGuid[k], currGuid, costGuid, "", true, true);
        previousDebit = previousAmount.amount;
        previousCredit = previousAmount.total;
      }

      // Offset the previous balance against the opposite side of the period movement
      double previousBalance = previousDebit - previousCredit;
      double adjustedPeriodDebit = periodDebit;
      double adjustedPeriodCredit = periodCredit;
      // Example: previous debit 100 and credit 30 give a balance of 70. With a period credit of
      // 50, 70 exceeds 50, so previousCredit becomes 80 and adjustedPeriodCredit becomes 0. A
      // smaller previous balance would be moved in full and leave the rest of the period credit.
      if (previousBalance > 0 && periodCredit > 0) {
        if (previousBalance <= periodCredit) {
          previousCredit = previousCredit + previousBalance;
          adjustedPeriodCredit = periodCredit - previousBalance;
        } else {
          previousCredit = previousCredit + periodCredit;
          adjustedPeriodCredit = 0;
        }
      } else {
        // Mirror case for a previous credit balance meeting period debits; it is only reached when
        // the debit-side branch above did not apply.
        double previousCreditBalance = previousCredit - previousDebit;
        if (previousCreditBalance > 0 && periodDebit > 0) {
          if (previousCreditBalance <= periodDebit) {
            previousDebit = previousDebit + previousCreditBalance;
            adjustedPeriodDebit = periodDebit - previousCreditBalance;
          } else {
            previousDebit = previousDebit + periodDebit;
            adjustedPeriodDebit = 0;
          }
        }
      }

      // Continuing the example, 100 - 80 gives a previous debit of 20 and no previous credit.
      double currPrevDebit = previousDebit - previousCredit;
      double currPrevCredit = 0;

      if (currPrevDebit < 0) {
        currPrevCredit = currPrevDebit * -1;
        currPrevDebit = 0;
      }

      double currPeriodDebit = adjustedPeriodDebit - adjustedPeriodCredit;
      double currPeriodCredit = 0;

      if (currPeriodDebit < 0) {
        currPeriodCredit = currPeriodDebit * -1;
        currPeriodDebit = 0;
      }

      // These two values come from the offset amounts and feed columns 1 and 2. The lines below
      // then overwrite the currPrev and currPeriod values with the unadjusted nets, so columns 4
      // to 7 show the balances before the offset.
      double currDebit = currPrevDebit - currPrevCredit;
      double currCredit = currPeriodDebit - currPeriodCredit;

      if (previousBalance < 0) {
        currPrevDebit = 0;
        currPrevCredit = previousBalance * -1;
      } else {
        currPrevDebit = previousBalance;
        currPrevCredit = 0;
      }

      if (periodDebit - periodCredit < 0) {
        currPeriodCredit = (periodDebit - periodCredit) * -1;
        currPeriodDebit = 0;
      } else {
        currPeriodDebit = periodDebit - periodCredit;
        currPeriodCredit = 0;
      }

      // Unlike the first pass, which uses isZero, this uses exact equality on the possibly
      // recomputed amounts, so a row kept earlier can still be dropped here. Because of that, i
      // may end below resultRows, and the table is trimmed to the kept rows after the loop.
      if (previousBalance == 0 && (periodDebit - periodCredit) == 0 && !emptyAccounts)
        continue;

      i++;
      resultTable.cells[13][i] = tmpGuid[k];
      resultTable.cells[14][i] = tmpName[k];
      resultTable.cells[0][i] = tmpCode[k];
      resultTable.cells[10][i] = tmpDraft[k];
      resultTable.cells[11][i] = tmpAccountSNL[k];
      resultTable.cells[12][i] = tmpPosSkip[k];
      // Column 4 and 5 hold the previous debit and credit, 6 and 7 the period debit and credit,
      // and 8 and 9 their sums.
      resultTable.cells[4][i] = AccountUtils.formatAmountDigits(currPrevDebit, false);
      resultTable.cells[5][i] = AccountUtils.formatAmountDigits(currPrevCredit, false);
      resultTable.cells[6][i] = AccountUtils.formatAmountDigits(currPeriodDebit, false);
      resultTable.cells[7][i] = AccountUtils.formatAmountDigits(currPeriodCredit, false);
      // The sums are taken from the already formatted strings, so any rounding done by
      // formatAmountDigits carries into them.
      resultTable.cells[8][i] = AccountUtils.formatAmountDigits(ArbConvert.StrToDouble(resultTable.cells[4][i]) + ArbConvert.StrToDouble(resultTable.cells[6][i]), false);
      resultTable.cells[9][i] = AccountUtils.formatAmountDigits(ArbConvert.StrToDouble(resultTable.cells[5][i]) + ArbConvert.StrToDouble(resultTable.cells[7][i]), false);
      resultTable.cells[1][i] = AccountUtils.formatAmountDigits(currDebit, false);
      resultTable.cells[2][i] = AccountUtils.formatAmountDigits(currCredit, false);
      // The net of the unadjusted previous and period balances, so it does not depend on the
      // offset step.
      resultTable.cells[3][i] = AccountUtils.formatAmountDigits(currPrevDebit - currPrevCredit + currPeriodDebit - currPeriodCredit, false);

      // Totals are summed from the formatted cells 1, 2 and 3 of the rows kept, not from the raw
      // doubles.
      sumPreviousBalance = sumPreviousBalance + ArbConvert.StrToDouble(resultTable.cells[1][i]);

      sumPeriodBalance = sumPeriodBalance + ArbConvert.StrToDouble(resultTable.cells[2][i]);
      sumBalance = sumBalance + ArbConvert.StrToDouble(resultTable.cells[3][i]);

      resultTable.rows[i].guidB = tmpGuid[k];
      resultTable.rows[i].guidC = tmpName[k];
    }
    if (i + 1 < resultRows) {
      String[][] keptCells = new String[resultTable.cells.length][i + 1];
      for (int c = 0; c < keptCells.length; c++)
        System.arraycopy(resultTable.cells[c], 0, keptCells[c], 0, i + 1);
      resultTable.cells = keptCells;
      // initRows creates the row list again, so guidB and guidC must be copied back from the kept
      // cells.
      resultTable.initRows(i + 1);
      for (int r = 0; r <= i; r++) {
        resultTable.rows[r].guidB = keptCells[13][r];
        resultTable.rows[r].guidC = keptCells[14][r];
      }
    }
    showMessageOnUi(0, TextBuilder.appendFormattedDouble(sumPreviousBalance, true, new StringBuilder().append(getLang(R.string.sales_period_debit)).append(": ")));
    showMessageOnUi(1, TextBuilder.appendFormattedDouble(sumPeriodBalance, true, new StringBuilder().append(getLang(R.string.sales_period_credit)).append(": ")));
    showMessageOnUi(2, TextBuilder.appendFormattedDouble(sumBalance, true, new StringBuilder().append(getLang(R.string.sales_balance)).append(": ")));
  }

  /**
   * Used when the amounts already sit in the table. It formats columns 1 to 9, sums columns 1 to 3
   * for the messages, copies the GUID and name into each row, and colors each row by the sign of
   * column 4 minus column 5.
   */
  public final void buildSimpleReport(ReportData resultTable) {
    final int mDefColor = AppContext.getRowColor();

    double sumPreviousBalance = 0, sumPeriodBalance = 0, sumBalance = 0;

    for (int i = 0; i < resultTable.cells[0].length; i++) {
      resultTable.cells[1][i] = AccountUtils.formatAmountFromString(resultTable.cells[1][i]);
      resultTable.cells[2][i] = AccountUtils.formatAmountFromString(resultTable.cells[2][i]);
      resultTable.cells[3][i] = AccountUtils.formatAmountFromString(resultTable.cells[3][i]);
      resultTable.cells[4][i] = AccountUtils.formatAmountFromString(resultTable.cells[4][i]);
      resultTable.cells[5][i] = AccountUtils.formatAmountFromString(resultTable.cells[5][i]);
      resultTable.cells[6][i] = AccountUtils.formatAmountFromString(resultTable.cells[6][i]);
      resultTable.cells[7][i] = AccountUtils.formatAmountFromString(resultTable.cells[7][i]);
      resultTable.cells[8][i] = AccountUtils.formatAmountFromString(resultTable.cells[8][i]);
      resultTable.cells[9][i] = AccountUtils.formatAmountFromString(resultTable.cells[9][i]);

      sumPreviousBalance = sumPreviousBalance + ArbConvert.StrToDouble(resultTable.cells[1][i]);
      sumPeriodBalance = sumPeriodBalance + ArbConvert.StrToDouble(resultTable.cells[2][i]);
      sumBalance = sumBalance + ArbConvert.StrToDouble(resultTable.cells[3][i]);

      resultTable.rows[i].guidB = resultTable.cells[13][i];
      resultTable.rows[i].guidC = resultTable.cells[14][i];

      // Default background set first; a zero difference keeps it and leaves the text color
      // unchanged.
      resultTable.backColors[i] = 0xFFFFFFFF;
      double colorIdentifier = ArbConvert.StrToDouble(resultTable.cells[4][i]) - ArbConvert.StrToDouble(resultTable.cells[5][i]);

      if (colorIdentifier < 0) {
        resultTable.textColors[i] = mDefColor;
        resultTable.backColors[i] = 0xFF008001;
      } else if (colorIdentifier > 0) {
        resultTable.textColors[i] = 0xFFFFFFFE;
        resultTable.backColors[i] = 0xFFFF0000;
      }
    }

    showMessageOnUi(0, TextBuilder.appendFormattedDouble(sumPreviousBalance, true, new StringBuilder().append(getLang(R.string.sales_period_debit)).append(": ")));
    showMessageOnUi(1, TextBuilder.appendFormattedDouble(sumPeriodBalance, true, new StringBuilder().append(getLang(R.string.sales_period_credit)).append(": ")));
    showMessageOnUi(2, TextBuilder.appendFormattedDouble(sumBalance, true, new StringBuilder().append(getLang(R.string.sales_balance)).append(": ")));
  }

  /**
   * Linear scan with a case-insensitive GUID match; the first match wins, and 0 is returned when
   * nothing matches or the array was never filled. The other three lookups work the same way on
   * their own field and array.
   */
  public final double getPeriodCredit(String guid) {
    if (periodBalances == null)
      return 0;
    guid = guid.toUpperCase();

    for (int i = 0; i < periodBalances.length; i++) {
      if (periodBalances[i].parentGuid.toUpperCase().equals(guid)) {
        return periodBalances[i].creditAmount;
      }
    }
    return 0;
  }

  public final double getPeriodDebit(String guid) {
    if (periodBalances == null)
      return 0;
    guid = guid.toUpperCase();

    for (int i = 0; i < periodBalances.length; i++) {
      if (periodBalances[i].parentGuid.toUpperCase().equals(guid)) {
        return periodBalances[i].debitAmount;
      }
    }
    return 0;
  }

  public final double getPreviousCredit(String guid) {
    if (previousBalances == null)
      return 0;
    guid = guid.toUpperCase();

    for (int i = 0; i < previousBalances.length; i++) {
      if (previousBalances[i].parentGuid.toUpperCase().equals(guid)) {
        return previousBalances[i].creditAmount;
      }
    }
    return 0;
  }

  public final double getPreviousDebit(String guid) {
    if (previousBalances == null)
      return 0;
    guid = guid.toUpperCase();

    for (int i = 0; i < previousBalances.length; i++) {
      if (previousBalances[i].parentGuid.toUpperCase().equals(guid)) {
        return previousBalances[i].debitAmount;
      }
    }
    return 0;
  }
}
