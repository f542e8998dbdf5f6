/*
 * Shows POS sales report rows and lets the user restore a POS record from the recycle bin.
 * onAdapterChanged reads display flags from the launching Intent, walks the loaded cells once to
 * add up numeric columns and rewrite them as display text, then writes each enabled total into a
 * fixed slot. onSearchText treats the search text as a Pos GUID and, inside a database
 * transaction, clears that row's recycle-bin flag before asking billRefresher to refresh it.
 * Errors in either path are logged under "Acc020".
 */
package acc.app.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.SqlFormat;

import core.AppContext;

public class SalesPosPreview extends ReportPreview {

    @Override
    public final void onAdapterChanged(ReportData data) {
        // Running sums start at 0 and are each filled from one fixed cell column in the loop
        // below.
        double sumTotal = 0;
        double sumDisc = 0;
        double sumExtra = 0;
        double sumTax = 0;
        double sumVat = 0;
        double sumTotalFinal = 0;
        double sumPayCash = 0;
        double sumPayBank = 0;
        double sumTotalNet = 0;
        double sumItemsDisc = 0;
        double sumItemsExtra = 0;
        double sumQty = 0;

        boolean isDeletedBill;
        boolean isShowTotal;
        boolean isShowDisc;
        boolean isShowExtra;
        boolean isShowTax;
        boolean isShowVAT;
        boolean isShowDiscItems;
        boolean isShowExtraItems;
        boolean isShowTotalFinal;
        boolean isShowPayCash;
        boolean isShowPayBank;
        boolean isShowTotalNet;
        boolean isShowQty;

        try {
            // Each flag comes from the Intent's extras; a missing key reads as false, so its total
            // is not shown.
            isDeletedBill = getIntent().getExtras().getBoolean("isDeletedBill");
            isShowTotal = getIntent().getExtras().getBoolean("isShowTotal");
            isShowDisc = getIntent().getExtras().getBoolean("isShowDisc");
            isShowExtra = getIntent().getExtras().getBoolean("isShowExtra");
            isShowTax = getIntent().getExtras().getBoolean("isShowTax");
            isShowVAT = getIntent().getExtras().getBoolean("isShowVATItems");
            isShowDiscItems = getIntent().getExtras().getBoolean("isShowDiscItems");
            isShowExtraItems = getIntent().getExtras().getBoolean("isShowExtraItems");
            isShowTotalFinal = getIntent().getExtras().getBoolean("isShowTotalFinal");
            isShowPayCash = getIntent().getExtras().getBoolean("isShowPayCash");
            isShowPayBank = getIntent().getExtras().getBoolean("isShowPayBank");
            isShowTotalNet = getIntent().getExtras().getBoolean("isShowTotalNet");
            isShowQty = getIntent().getExtras().getBoolean("isShowQty");

            // cells is indexed by column first, so the length of column 0 is the row count; with
            // no rows the loop is skipped and every sum stays 0.
            for (int i = 0, count = data.cells[0].length; i < count; i++) {
                // Sums are read before the same cells are overwritten with formatted text below,
                // so they add up the raw values.
                sumVat += ArbConvert.StrToDouble(data.cells[10][i]);
                sumItemsDisc += ArbConvert.StrToDouble(data.cells[8][i]);
                sumItemsExtra += ArbConvert.StrToDouble(data.cells[9][i]);
                sumQty += ArbConvert.StrToDouble(data.cells[19][i]);

                sumTotal += ArbConvert.StrToDouble(data.cells[11][i]);
                sumDisc += ArbConvert.StrToDouble(data.cells[12][i]);
                sumExtra += ArbConvert.StrToDouble(data.cells[13][i]);
                sumTax += ArbConvert.StrToDouble(data.cells[14][i]);
                sumTotalFinal += ArbConvert.StrToDouble(data.cells[15][i]);
                sumTotalNet += ArbConvert.StrToDouble(data.cells[18][i]);
                sumPayCash += ArbConvert.StrToDouble(data.cells[16][i]);
                sumPayBank += ArbConvert.StrToDouble(data.cells[17][i]);


                // Column 3 is reformatted as a date, column 19 as a quantity, and the other
                // numeric columns with formatText.
                data.cells[3][i] = SqlFormat.formatDate(data.cells[3][i]);
                data.cells[7][i] = SqlFormat.formatText(data.cells[7][i]);
                data.cells[8][i] = SqlFormat.formatText(data.cells[8][i]);
                data.cells[9][i] = SqlFormat.formatText(data.cells[9][i]);
                data.cells[11][i] = SqlFormat.formatText(data.cells[11][i]);
                data.cells[12][i] = SqlFormat.formatText(data.cells[12][i]);
                data.cells[13][i] = SqlFormat.formatText(data.cells[13][i]);
                data.cells[14][i] = SqlFormat.formatText(data.cells[14][i]);
                data.cells[15][i] = SqlFormat.formatText(data.cells[15][i]);
                data.cells[16][i] = SqlFormat.formatText(data.cells[16][i]);
                data.cells[17][i] = SqlFormat.formatText(data.cells[17][i]);
                data.cells[18][i] = SqlFormat.formatText(data.cells[18][i]);
                data.cells[19][i] = SqlFormat.formatQtyText(data.cells[19][i]);
                data.cells[10][i] = SqlFormat.formatText(data.cells[10][i]);

                // Column 25 is replaced in place: when its integer value is 0 it takes column 26's
                // text, otherwise column 6's. Example: "0" becomes column 26's value and "1"
                // becomes column 6's.
                if (ArbConvert.StrToInt(data.cells[25][i]) == 0)
                    data.cells[25][i] = data.cells[26][i];
                else
                    data.cells[25][i] = data.cells[6][i];


                // Column 30 becomes the row's GUID and column 31 its tag.
                data.setRowGuid(i, data.cells[30][i]);
                data.setRowTag(i, data.cells[31][i]);

                String billGuid = data.cells[30][i];

                // For deleted bills the GUID is also copied onto data.rows[i] when that array
                // reaches index i; a failure is logged as Acc043 for that row and the loop goes
                // on.
                if (isDeletedBill)
                    try {
                        if (data.rows.length > i)
                            data.rows[i].guid = billGuid;
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc043", e);
                    }
            }

            // Each total has its own slot from 0 to 11 and is filled only when its flag is set;
            // slot 8 uses formatQty and the rest use formatMoney.
            if (isShowDiscItems)
                setTotal(0, getLang(R.string.items_disc) + ": " + SqlFormat.formatMoney(sumItemsDisc, true));

            if (isShowExtraItems)
                setTotal(1, getLang(R.string.items_extra) + ": " + SqlFormat.formatMoney(sumItemsExtra, true));

            if (isShowVAT)
                setTotal(2, getLang(R.string.vat) + ": " + SqlFormat.formatMoney(sumVat, true));

            if (isShowTotal)
                setTotal(3, getLang(R.string.total) + ": " + SqlFormat.formatMoney(sumTotal, true));

            if (isShowDisc)
                setTotal(4, getLang(R.string.discount) + ": " + SqlFormat.formatMoney(sumDisc, true));

            if (isShowExtra)
                setTotal(5, getLang(R.string.acc_extra) + ": " + SqlFormat.formatMoney(sumExtra, true));

            if (isShowTax)
                setTotal(6, getLang(R.string.tax) + ": " + SqlFormat.formatMoney(sumTax, true));

            if (isShowTotalFinal)
                setTotal(7, getLang(R.string.net) + ": " + SqlFormat.formatMoney(sumTotalFinal, true));

            if (isShowQty)
                setTotal(8, getLang(R.string.qty) + ": " + SqlFormat.formatQty(sumQty, true));

            if (isShowPayCash)
                setTotal(9, getLang(R.string.cash_payment) + ": " + SqlFormat.formatMoney(sumPayCash, true));

            if (isShowPayBank)
                setTotal(10, getLang(R.string.bank_payment) + ": " + SqlFormat.formatMoney(sumPayBank, true));

            if (isShowTotalNet)
                setTotal(11, getLang(R.string.acc_final) + ": " + SqlFormat.formatMoney(sumTotalNet, true));

        } catch (Exception e) {
            // Any exception stops processing of the remaining rows and totals.
            ArbGlobal.addError("Acc020", e);
        }
    }

    @Override
    public final void onSearchText(String text) {
        // Only text that ArbSQLGlobal accepts as a GUID is handled; null or other text returns
        // before any transaction starts.
        if (text == null || !ArbSQLGlobal.isValueGUID(text))
            return;
        AppContext.getDatabase().transactionBegin();
        try {
            // The lookup only checks that a Pos row with this GUID exists; the pattern GUID it
            // reads is not used further.
            String sql = " select PosPatternsGUID from Pos where GUID = '" + text + "'";

            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);

            try {
                boolean isFound = true;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cursor.getGuid("PosPatternsGUID");
                    // The update restores the Pos row: it clears IsRecycleBin, sets StateBill to 0
                    // and records device, time and current user. Because the WHERE clause also
                    // requires IsRecycleBin to be true, a row that is not in the recycle bin stays
                    // unchanged.
                    ArbDbStatement billUpdateHeaderStatement = AppContext.getDatabase().compileStatement(
                            " update Pos set "
                                    + " IsRecycleBin = ?, "
                                    + " StateBill = ?, "
                                    + " DeviceSave = ?, "
                                    + " ModifiedDate = ?, "
                                    + " UserGUID = ? "
                                    + " where GUID = ? and IsRecycleBin = ? ");
                    billUpdateHeaderStatement.bindBool(1, false);
                    billUpdateHeaderStatement.bindInt(2, 0);
                    billUpdateHeaderStatement.bindInt(3, AppContext.getDeviceId());
                    billUpdateHeaderStatement.bindDateTime(4, AppContext.getDateTimeNow());
                    billUpdateHeaderStatement.bindGuid(5, AppContext.currentUserGuid);
                    billUpdateHeaderStatement.bindGuid(6, text);
                    billUpdateHeaderStatement.bindBool(7, true);
                    billUpdateHeaderStatement.executeUpdate();
                } else {
                    isFound = false;
                }

                // The transaction is marked successful whether or not a row was found; only an
                // exception reaches the rollback below.
                AppContext.getDatabase().transactionSuccess();

                // billRefresher is given the GUID only when the lookup found a row.
                if (isFound)
                    billRefresher.refreshBill(text);

            } finally {
                // The cursor is closed even when the update throws, before the outer catch rolls
                // back.
                cursor.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc020", ex);
            AppContext.getDatabase().transactionRollback();
        }

    }

}
