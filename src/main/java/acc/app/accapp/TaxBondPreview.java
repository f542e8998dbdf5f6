/*
 * Recomputes the VAT columns of a loaded report grid and fills three footer totals.
 * onAdapterChanged calls fillPlainTaxRows when useMssql is set and fillEffectTaxRows otherwise.
 * Both read the before, total-tax and tax amounts from cell columns 9, 10 and 11, rewrite columns
 * 6, 7, 8 and 11, and key each row by column 18. The effect path also reads the isEffectTax extra,
 * tags copies and deleted rows in column 1, colours deleted rows red and leaves them out of the
 * totals.
 */
package acc.app.accapp;

import a.SqlFormat;

import android.graphics.Color;
import android.os.Bundle;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

public class TaxBondPreview extends ReportPreview {

    /**
     * Used on the MSSQL path. Row values are recomputed and the three totals are summed.
     */
    public final void fillPlainTaxRows(ReportData reportData) {
        // Columns 21 and 22 are hidden first. Example: before 100, total tax 0, tax 15 gives
        // column 6 = 100, tax 15 and after 115. With total tax 115 instead, the tax flips to -15
        // and after becomes 115 - 15 = 100.
        reportData.hideColumns(21, 22);
        double dSumBefore = 0;
        double dSumTax = 0;
        double dSumAfter = 0;
        for (int row = 0; row < reportData.cells[0].length; row++) {
            double dBefore = ArbConvert.StrToDouble(reportData.cells[9][row]);
            double dTotalTax = ArbConvert.StrToDouble(reportData.cells[10][row]);
            double dPlainTax = ArbConvert.StrToDouble(reportData.cells[11][row]);

            if (dTotalTax > 0) {
                dPlainTax = -1 * dPlainTax;
            }

            // A negative before amount is clamped to 0, so a row with before -50 and no total tax
            // shows 0 in column 6.
            dBefore = dBefore > 0 ? dBefore : 0;
            dTotalTax = dTotalTax > 0 ? dTotalTax : dBefore;
            double dAfter = dTotalTax + dPlainTax;
            // The first footer sum adds the recomputed column 6 value, not the raw before amount;
            // the third adds dAfter.
            dSumBefore = dSumBefore + dTotalTax;
            dSumTax = dSumTax + dPlainTax;
            dSumAfter = dSumAfter + dAfter;

            reportData.cells[11][row] = SqlFormat.formatAmount(dPlainTax, false);
            reportData.cells[6][row] = SqlFormat.formatAmount(dTotalTax, false);
            reportData.cells[7][row] = SqlFormat.formatAmount(dPlainTax, false);
            reportData.cells[8][row] = SqlFormat.formatAmount(dAfter, false);

            reportData.rows[row].key = reportData.cells[18][row];
        }

        double dTotalBefore = dSumBefore;
        double dTotalTax = dSumTax;
        double dTotalPlainTax = dSumAfter;

        setTotal(0, getLang(R.string.total_before_tax) + ": " + SqlFormat.formatAmount(dTotalBefore, true));
        setTotal(1, getLang(R.string.total_tax) + ": " + SqlFormat.formatAmount(dTotalTax, true));
        setTotal(2, getLang(R.string.total_after_tax) + ": " + SqlFormat.formatAmount(dTotalPlainTax, true));

    }

    public final void fillEffectTaxRows(ReportData reportData) {
        Bundle b = getIntent().getExtras();
        // Bundle.getBoolean returns false when the extra is absent.
        boolean isEffectTax = b.getBoolean("isEffectTax");

        double dTotalBefore = 0;
        double dTotalPlainTax = 0;
        double dTotalAfter = 0;

        for (int row = 0; row < reportData.cells[0].length; row++) {
            double dBefore = ArbConvert.StrToDouble(reportData.cells[9][row]);
            double dTotalTax = ArbConvert.StrToDouble(reportData.cells[10][row]);
            double dPlainTax = ArbConvert.StrToDouble(reportData.cells[11][row]);
            int copyNum = ArbConvert.StrToInt(reportData.cells[20][row]);
            boolean isDeleted = ArbConvert.StrToBool(reportData.cells[19][row]);

            // A copy number above 0 is appended to column 1, so "57" with copy 2 becomes "57:2".
            // The delete suffix also requires useMssql to be false.
            if (copyNum > 0) {
                reportData.cells[1][row] = reportData.cells[1][row]
                        + ":" + Integer.toString(copyNum);
            }
            if (isDeleted && !useMssql) {
                reportData.cells[1][row] = reportData.cells[1][row] + "/"
                        + getLang(R.string.delete);
            }

            if (dTotalTax > 0) {
                dPlainTax = -1 * dPlainTax;
            }

            dBefore = dBefore > 0 ? dBefore : 0;
            dTotalTax = dTotalTax > 0 ? dTotalTax : dBefore;
            double dAfter = dTotalTax + dPlainTax;

            // the tax column keeps its sign; only the shown tax follows the effect
            double dEffectTax = dPlainTax;
            // Example: with isEffectTax set, before 100, tax 15 and total tax 0, column 6 shows
            // -100, column 7 shows -15 and after shows -115, while column 11 keeps 15.
            if (isEffectTax && dBefore > 0) {
                dAfter = -1 * dAfter;
                dTotalTax = -1 * dTotalTax;
                dEffectTax = -1 * dPlainTax;
            }

            // Deleted rows are still formatted and shown, but add nothing to the three totals.
            if (!isDeleted) {
                dTotalBefore = dTotalBefore + dTotalTax;
                dTotalPlainTax = dTotalPlainTax + dEffectTax;
                dTotalAfter = dTotalAfter + dAfter;
            }

            reportData.cells[11][row] = SqlFormat.formatAmount(dPlainTax, false);
            reportData.cells[6][row] = SqlFormat.formatAmount(dTotalTax, false);
            reportData.cells[7][row] = SqlFormat.formatAmount(dEffectTax, false);
            reportData.cells[8][row] = SqlFormat.formatAmount(dAfter, false);

            reportData.rows[row].key = reportData.cells[18][row];
            if (isDeleted) {
                reportData.rowColors[row] = Color.RED;
            } else {
                reportData.rowColors[row] = Color.BLACK;
            }
        }

        setTotal(0, getLang(R.string.total_before_tax) + ": " + SqlFormat.formatAmount(dTotalBefore, true));
        setTotal(1, getLang(R.string.total_tax) + ": " + SqlFormat.formatAmount(dTotalPlainTax, true));
        setTotal(2, getLang(R.string.total_after_tax) + ": " + SqlFormat.formatAmount(dTotalAfter, true));
    }

    @Override
    public final void onAdapterChanged(ReportData reportData) {
        // Any exception is logged as Acc472 and swallowed, leaving any cells already rewritten in
        // place.
        try {
            if (useMssql) {
                fillPlainTaxRows(reportData);
            } else {
                fillEffectTaxRows(reportData);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc472", ex);
        }
    }
}
