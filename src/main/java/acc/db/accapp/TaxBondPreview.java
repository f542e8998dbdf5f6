/*
 * Turns raw rows of a tax voucher report into before-tax, tax and after-tax amounts and shows
 * their totals as three messages. onSearchHelperSet picks one of two row passes from the inherited
 * useStoredProc flag. Both passes read debtor, creditor and tax from columns 9 to 11 and write
 * formatted amounts into columns 6, 7, 8 and 11. The plain-query pass also appends the voucher
 * number and recycle state to column 1, colours each row and can reverse signs on debtor rows,
 * while the stored-procedure pass calls applyColors instead.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class TaxBondPreview extends ReportPreview {

    @Override
    public final void onSearchHelperSet(ReportData reportData) {

        try {

            if(useStoredProc == true){
                applyPlainRows(reportData);
            } else {
                applyEffectTaxRows(reportData);
            }

        } catch (Exception e) {
            // Any exception from either pass is logged under Acc472.
            ArbGlobal.addError("Acc472", e);
        }
    }

    /**
     * The row count comes from the length of column 0, and every column array is indexed by the
     * same row.
     */
    public final void applyEffectTaxRows(ReportData reportData) {

        boolean isEffectTax = getExtrasBool("isEffectTax");
        double totalBefore = 0.0d;
        double totalVat = 0.0d;
        double totalAfter = 0.0d;

        for (int i = 0; i < reportData.cells[0].length; i++) {

            double debtorValue = ArbConvert.StrToDouble(reportData.cells[9][i]);
            double creditorValue = ArbConvert.StrToDouble(reportData.cells[10][i]);
            double billTaxValue = ArbConvert.StrToDouble(reportData.cells[11][i]);
            int vchNumber = ArbConvert.StrToInt(reportData.cells[20][i]);
            boolean isRecycle = ArbConvert.StrToBool(reportData.cells[19][i]);

            // A positive voucher number is appended to column 1 after a colon; number 7 adds ":7".
            if (vchNumber >0)
                reportData.cells[1][i] += ":" + Integer.toString(vchNumber);

            if((isRecycle == true) && (useStoredProc == false)){
                reportData.cells[1][i] += "/" + getLang(R.string.labelReportRecycleBinShort);
            }

            // Creditor rows get negative tax. The before amount is the creditor value when it is
            // positive, else the debtor value when that is positive, else 0, so the creditor wins
            // when both are positive. Creditor 100 with tax 15 gives before 100, tax -15 and after
            // 85.
            if(creditorValue > 0.0d)
                billTaxValue *= -1.0d;

            double beforeTaxValue = 0.0d;
            if(debtorValue > 0.0d)
                beforeTaxValue = debtorValue;

            if(creditorValue > 0.0d)
                beforeTaxValue = creditorValue;

            double afterTaxValue = beforeTaxValue + billTaxValue;

            // the bill tax column keeps the sign from before the effect-tax reversal
            double shownTaxValue = billTaxValue;

            // When the isEffectTax extra is set, debtor rows flip before, tax and after: debtor
            // 100 with tax 15 becomes -100, -15 and -115, while column 11 still shows 15.
            if((isEffectTax == true) && (debtorValue > 0.0d)){

                afterTaxValue *= -1.0d;
                beforeTaxValue *= -1.0d;

                billTaxValue *= -1.0d;
            }

            // Recycled rows are shown with a red background but are left out of the three totals.
            if (isRecycle == false){
                totalBefore += beforeTaxValue;
                totalVat += billTaxValue;
                totalAfter += afterTaxValue;
            }

            reportData.cells[11][i] = AccountUtils.formatAmountDigits(shownTaxValue, false);
            reportData.cells[6][i] = AccountUtils.formatAmountDigits(beforeTaxValue, false);
            reportData.cells[7][i] = AccountUtils.formatAmountDigits(billTaxValue, false);
            reportData.cells[8][i] = AccountUtils.formatAmountDigits(afterTaxValue, false);

            // Column 18 becomes the row's guidD.
            reportData.rows[i].guidD = reportData.cells[18][i];
            if (isRecycle == true)
                reportData.backColors[i] = Color.RED;
            else
                reportData.backColors[i] = Color.BLACK;
        }

        showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalBefore,true,new StringBuilder().append(getLang(R.string.labelBeforeTaxAmount)).append(": ")));
        showMessageOnUi(1, TextBuilder.appendFormattedDouble(totalVat,true,new StringBuilder().append(getLang(R.string.labelTotalTaxAmount)).append(": ")));
        showMessageOnUi(2, TextBuilder.appendFormattedDouble(totalAfter,true,new StringBuilder().append(getLang(R.string.labelAfterTaxAmount)).append(": ")));
    }

    public final void applyPlainRows(ReportData reportData) {

        double totalBefore = 0.0d;
        double totalVat = 0.0d;
        double totalAfter = 0.0d;

        // applyColors is called with columns 21 and 22 before the loop; this pass sets no per-row
        // colour of its own.
        reportData.applyColors(21,22);

        for (int i = 0; i < reportData.cells[0].length; i++) {

            double debtorValue = ArbConvert.StrToDouble(reportData.cells[9][i]);
            double creditorValue = ArbConvert.StrToDouble(reportData.cells[10][i]);
            double billTaxValue = ArbConvert.StrToDouble(reportData.cells[11][i]);

            if(creditorValue > 0.0d)
                billTaxValue *= -1.0d;

            double beforeTaxValue = 0.0d;
            if(debtorValue > 0.0d)
                beforeTaxValue = debtorValue;

            if(creditorValue > 0.0d)
                beforeTaxValue = creditorValue;

            double afterTaxValue = beforeTaxValue + billTaxValue;

            // Unlike the other pass, column 11 gets the sign-adjusted tax here, so a creditor row
            // with tax 15 shows -15 in both columns 7 and 11, and no effect-tax flip is applied.
            reportData.cells[11][i] = AccountUtils.formatAmountDigits(billTaxValue, false);
            reportData.cells[6][i] = AccountUtils.formatAmountDigits(beforeTaxValue, false);
            reportData.cells[7][i] = AccountUtils.formatAmountDigits(billTaxValue, false);
            reportData.cells[8][i] = AccountUtils.formatAmountDigits(afterTaxValue, false);

            reportData.rows[i].guidD = reportData.cells[18][i];

            totalBefore += beforeTaxValue;
            totalVat += billTaxValue;
            totalAfter += afterTaxValue;
        }

        // The totals are summed over all rows in this path.
        showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalBefore,true,new StringBuilder().append(getLang(R.string.labelBeforeTaxAmount)).append(": ")));
        showMessageOnUi(1, TextBuilder.appendFormattedDouble(totalVat,true,new StringBuilder().append(getLang(R.string.labelTotalTaxAmount)).append(": ")));
        showMessageOnUi(2, TextBuilder.appendFormattedDouble(totalAfter,true,new StringBuilder().append(getLang(R.string.labelAfterTaxAmount)).append(": ")));
    }
}
