/*
 * Runs once per report result. A single pass over the rows colours each row by its input flag and,
 * outside the stored-procedure path, builds the line total. It then formats the number columns,
 * copies two guids into the row and adds up quantities and totals, and finally posts those sums to
 * message slots 0 to 3. Any exception ends the pass and is logged.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Preview of the daily movement report: colours input and output lines, works out each line's
 * total from price, quantity, discount, extra and VAT, and shows the quantity and amount totals.
 */
public class DailyMovementPreview extends ReportPreview {

    @Override
    public final void onSearchHelperSet(ReportData data) {
        // Running sums: qty reads column 9, qtyIn and qtyOut columns 10 and 11, and the totals
        // column 17; totalIn and totalOut count only rows whose in or out quantity is non-zero.
        double qtyIn = 0;
        double qtyOut = 0;
        double qty = 0;
        double total = 0;
        double totalIn = 0;
        double totalOut = 0;

        try {
            boolean isEffectPrice = getExtrasBool("isEffectPrice");

            // Column 1 sets the row count, so every other column array read here, backColors and
            // rows must be at least as long.
            for (int i = 0; i < data.cells[1].length; i++) {
                // input lines are drawn black, output lines blue
                if (ArbConvert.StrToBool(data.cells[2][i], true))
                    data.backColors[i] = 0xFF000000;
                else
                    data.backColors[i] = -13026817;

                if (!useStoredProc) {
                    data.cells[3][i] = data.cells[3][i] + ": " + data.cells[0][i];

                    double billTotal = ArbConvert.StrToDouble(data.cells[23][i]);

                    // The price is scaled by the ratio of the net bill total to the bill total.
                    if (billTotal != 0 && isEffectPrice) {
                        // Example: a bill total of 200 and a net of 180 give a ratio of 90, so a
                        // price of 10 becomes 10 * 90 / 100 = 9.
                        double ratio = (ArbConvert.StrToDouble(data.cells[24][i]) * 100) / billTotal;
                        data.cells[12][i] = Double.toString((ArbConvert.StrToDouble(data.cells[12][i]) * ratio) / 100);
                    }
                    if (ArbConvert.StrToDouble(data.cells[12][i]) != 0) {
                        // Price times quantity plus column 14 minus column 13. With price 9,
                        // quantity 3, column 14 = 2 and column 13 = 1 this is 28, and a VAT of 5
                        // makes 33. A zero price leaves column 17 as the row brought it.
                        double lineTotal = ArbConvert.StrToDouble(data.cells[12][i]) * ArbConvert.StrToDouble(data.cells[9][i])
                                + ArbConvert.StrToDouble(data.cells[14][i]) - ArbConvert.StrToDouble(data.cells[13][i]);

                        double vat = ArbConvert.StrToDouble(data.cells[15][i]);

                        // VAT is added only to a positive line total; a total of zero or below
                        // gets no VAT.
                        if (vat > 0 && lineTotal > 0)
                            lineTotal += vat;
                        data.cells[17][i] = AccountUtils.formatAmountDigits(lineTotal, false);
                    }
                }
                // Formatting comes after the line total, so the arithmetic above reads the raw
                // texts, while the sums below read the formatted texts back.
                data.cells[9][i] = AccountUtils.formatPriceFromString(data.cells[9][i]);
                data.cells[10][i] = AccountUtils.formatPriceFromString(data.cells[10][i]);
                data.cells[11][i] = AccountUtils.formatPriceFromString(data.cells[11][i]);
                data.cells[12][i] = AccountUtils.formatAmountFromString(data.cells[12][i]);
                data.cells[13][i] = AccountUtils.formatAmountFromString(data.cells[13][i]);
                data.cells[14][i] = AccountUtils.formatAmountFromString(data.cells[14][i]);
                data.cells[15][i] = AccountUtils.formatAmountFromString(data.cells[15][i]);
                data.cells[16][i] = AccountUtils.formatAmountFromString(data.cells[16][i]);
                data.rows[i].guidF = data.cells[21][i];
                data.rows[i].guidA = data.cells[22][i];

                qty += ArbConvert.StrToDouble(data.cells[9][i]);
                qtyIn += ArbConvert.StrToDouble(data.cells[10][i]);
                qtyOut += ArbConvert.StrToDouble(data.cells[11][i]);
                total += ArbConvert.StrToDouble(data.cells[17][i]);
                if (ArbConvert.StrToDouble(data.cells[10][i]) != 0)
                    totalIn += ArbConvert.StrToDouble(data.cells[17][i]);
                if (ArbConvert.StrToDouble(data.cells[11][i]) != 0)
                    totalOut += ArbConvert.StrToDouble(data.cells[17][i]);
            }

            // In this path only slots 0 and 3 are set, from qty and total; slots 1 and 2 are left
            // untouched.
            if (useStoredProc) {
                showMessageOnUi(0, getLang(R.string.column_qty) + ": " + AccountUtils.formatDecimalString(qty, false));
                showMessageOnUi(3, getLang(R.string.column_total) + ": " + AccountUtils.formatAmountDigits(total, false));
            } else {
                // Net quantity and net amount are in minus out; zero totals are not shown.
                if (qtyIn - qtyOut != 0)
                    showMessageOnUi(0, getLang(R.string.column_qty) + ": " + AccountUtils.formatDecimalString(qtyIn - qtyOut, false));
                showMessageOnUi(1, getLang(R.string.column_qty_in) + ": " + AccountUtils.formatDecimalString(qtyIn, true));
                showMessageOnUi(2, getLang(R.string.column_qty_out) + ": " + AccountUtils.formatDecimalString(qtyOut, true));

                if (totalIn - totalOut != 0 && showPrices)
                    showMessageOnUi(3, getLang(R.string.column_total) + ": " + AccountUtils.formatAmountDigits(totalIn - totalOut, false));
            }
        } catch (Exception e) {
            // Rows after a failing one stay unformatted, and no sums are posted.
            ArbGlobal.addError("Acc362", e);
        }
    }
}
