/*
 * Finishes the bill rows that a point-of-sale report preview displays, and restores a chosen sale
 * from the recycle bin. onSearchHelperSet walks every row of the result grid once. It adds up the
 * amount columns, rewrites the raw cells as formatted text, fills row tag, caption and tooltip,
 * and then shows one line per total that the launching screen asked for. onReportNameSet takes the
 * GUID of one Pos row and, inside a database transaction, clears its recycle-bin flag and resets
 * its state, user and modified time. It then drops that row from the list shown.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class SalesPosPreview extends ReportPreview  {
    //--------------------
    @Override
    public final void onSearchHelperSet(ReportData reportData) {
        // Any exception in the loop or the totals is logged as Acc020 and leaves whatever rows
        // were already rewritten.
        try {
            //--------------------
            boolean showDeleted = getExtrasBool("isDeletedBill");
            boolean isShowTotal = getExtrasBool("isShowTotal");
            boolean isShowDisc = getExtrasBool("isShowDisc");
            boolean isShowExtra = getExtrasBool("isShowExtra");
            boolean isShowTax = getExtrasBool("isShowTax");
            boolean isShowVatItems = getExtrasBool("isShowVATItems");
            boolean isShowDiscItems = getExtrasBool("isShowDiscItems");
            boolean isShowExtraItems = getExtrasBool("isShowExtraItems");
            boolean isShowTotalFinal = getExtrasBool("isShowTotalFinal");
            boolean isShowPayCash = getExtrasBool("isShowPayCash");
            boolean isShowPayBank = getExtrasBool("isShowPayBank");
            boolean isShowTotalNet = getExtrasBool("isShowTotalNet");
            boolean isShowQty = getExtrasBool("isShowQty");
            //--------------------
            double vat = 0;
            double discItems = 0;
            double extraItems = 0;
            double qty = 0;
            double total = 0;
            double disc = 0;
            double extra = 0;
            double tax = 0;
            double totalFinal =0;
            double payCash = 0;
            double payBank = 0;
            double totalNet = 0;
            //--------------------
            for (int count = 0; count < reportData.cells[0].length; count++) {
                // cells is indexed column first, then row, so cells[0].length is the row count;
                // every column used here must exist in the query's result or the index fails.
                vat += ArbConvert.StrToDouble(reportData.cells[10][count]);
                discItems += ArbConvert.StrToDouble(reportData.cells[8][count]);
                extraItems += ArbConvert.StrToDouble(reportData.cells[9][count]);
                qty += ArbConvert.StrToDouble(reportData.cells[19][count]);
                //-------------------------
                total += ArbConvert.StrToDouble(reportData.cells[11][count]);
                disc += ArbConvert.StrToDouble(reportData.cells[12][count]);
                extra += ArbConvert.StrToDouble(reportData.cells[13][count]);
                tax += ArbConvert.StrToDouble(reportData.cells[14][count]);
                totalFinal += ArbConvert.StrToDouble(reportData.cells[15][count]);
                totalNet += ArbConvert.StrToDouble(reportData.cells[18][count]);
                payCash += ArbConvert.StrToDouble(reportData.cells[16][count]);
                payBank += ArbConvert.StrToDouble(reportData.cells[17][count]);
                //-------------------------
                reportData.cells[3][count] = AccountUtils.extractTime(reportData.cells[3][count]);
                reportData.cells[7][count] = AccountUtils.formatAmountFromString(reportData.cells[7][count]);
                reportData.cells[8][count] = AccountUtils.formatAmountFromString(reportData.cells[8][count]);
                reportData.cells[9][count] = AccountUtils.formatAmountFromString(reportData.cells[9][count]);
                //-------------------------
                reportData.cells[11][count] = AccountUtils.formatAmountFromString(reportData.cells[11][count]);
                reportData.cells[12][count] = AccountUtils.formatAmountFromString(reportData.cells[12][count]);
                reportData.cells[13][count] = AccountUtils.formatAmountFromString(reportData.cells[13][count]);
                reportData.cells[14][count] = AccountUtils.formatAmountFromString(reportData.cells[14][count]);
                reportData.cells[15][count] = AccountUtils.formatAmountFromString(reportData.cells[15][count]);
                reportData.cells[16][count] = AccountUtils.formatAmountFromString(reportData.cells[16][count]);
                reportData.cells[17][count] = AccountUtils.formatAmountFromString(reportData.cells[17][count]);
                reportData.cells[18][count] = AccountUtils.formatAmountFromString(reportData.cells[18][count]);
                reportData.cells[19][count] = AccountUtils.formatPriceFromString(reportData.cells[19][count]);
                reportData.cells[10][count] = AccountUtils.formatAmountFromString(reportData.cells[10][count]);
                //-------------------------
                int isInput = ArbConvert.StrToInt(reportData.cells[25][count]);
                // Column 25 holds the input flag on arrival and is overwritten with display text:
                // column 26 when the flag is 0, column 6 otherwise. Example: flag "1" shows column
                // 6's value.
                if(isInput == 0) {
                    reportData.cells[25][count] = reportData.cells[26][count];
                } else {
                    reportData.cells[25][count] = reportData.cells[6][count];
                }
                //-------------------------
                reportData.setRowTagText(count,reportData.cells[30][count]);
                reportData.setRowCaption(count,reportData.cells[31][count]);
                if (showDeleted) {reportData.setRowTooltip(count,reportData.cells[30][count]);}
            }
            //--------------------
            if (isShowDiscItems) showMessageOnUi(0,getLang(R.string.items_disc)+": "+AccountUtils.formatAmountDigits(discItems, true));
            if (isShowExtraItems) showMessageOnUi(1,getLang(R.string.items_extra)+": "+AccountUtils.formatAmountDigits(extraItems, true));
            if (isShowVatItems) showMessageOnUi(2,getLang(R.string.Vat)+": "+AccountUtils.formatAmountDigits(vat, true));
            if (isShowTotal) showMessageOnUi(3,getLang(R.string.Total)+": "+AccountUtils.formatAmountDigits(total, true));
            if (isShowDisc) showMessageOnUi(4,getLang(R.string.Disc)+": "+AccountUtils.formatAmountDigits(disc, true));
            if (isShowExtra) showMessageOnUi(5,getLang(R.string.Extra)+": "+AccountUtils.formatAmountDigits(extra, true));
            if (isShowTax) showMessageOnUi(6,getLang(R.string.lbl_Vat)+": "+AccountUtils.formatAmountDigits(tax, true));
            if (isShowTotalFinal) showMessageOnUi(7, getLang(R.string.TotalFinal)+": "+AccountUtils.formatAmountDigits(totalFinal, true));
            if (isShowQty) showMessageOnUi(8, getLang(R.string.Qty)+": "+AccountUtils.formatPrice(qty, true));
            if (isShowPayCash) showMessageOnUi(9, getLang(R.string.PayCash)+": "+AccountUtils.formatAmountDigits(payCash, true));
            if (isShowPayBank) showMessageOnUi(10, getLang(R.string.PayBank)+": "+AccountUtils.formatAmountDigits(payBank, true));
            if (isShowTotalNet) showMessageOnUi(11, getLang(R.string.TotalNet)+": "+AccountUtils.formatAmountDigits(totalNet, true));
        } catch (Exception ex){ArbGlobal.addError("Acc020", ex);}
    }

    //---------------------
    @Override
    public final void onReportNameSet(String posGUID) {
        // The transaction starts before the try. Success is marked whenever the lookup and update
        // finish, even when no Pos row was found, and any exception rolls it back.
        AppContext.getDb().transactionBegin();
        try {
            boolean isUpdate = false;
            String sqlPos = " select PosPatternsGUID from Pos where GUID = '" + posGUID + "'";
            ArbDbCursor reader = AppContext.getDb().rawQuery(sqlPos);
            try {
                // Only the presence of a matching Pos row is checked; isUpdate records it so the
                // displayed row is removed only after an actual update.
                reader.moveToFirst();
                if (!reader.isAfterLast()) {
                    reader.getGuid("PosPatternsGUID");
                    isUpdate = true;
                    ArbDbStatement cmd = AppContext.getDb().compileStatement(" update Pos set " +
                            " IsRecycleBin = ?, " +
                            " StateBill = ?, " +
                            " DeviceSave = ?, " +
                            " ModifiedDate = ?, " +
                            " UserGUID = ? "+
                            " where GUID = ? ");
                    // The restore clears IsRecycleBin, sets StateBill to 0 and stamps this device,
                    // the current time and the current user; the bind positions 1 to 6 follow the
                    // placeholders in the statement.
                    cmd.bindBool(1, false);
                    cmd.bindInt(2, 0);
                    cmd.bindInt(3, AppContext.getDeviceSave());
                    //--------------
                    cmd.bindDateTime(4, AppContext.getDateTimeNow());
                    cmd.bindGuid(5, AppContext.userGuid);
                    //--------------
                    cmd.bindGuid(6, posGUID);
                    cmd.executeUpdate();
                }
                AppContext.getDb().transactionSuccess();
                // The row is removed from reportSearch only after transactionSuccess, so a failed
                // update leaves the list unchanged.
                if (isUpdate) reportSearch.removeRow(posGUID);
            }
            finally {reader.close();}
        } catch (Exception ex){
            ArbGlobal.addError("Acc020", ex);
            AppContext.getDb().transactionRollback();
        }
    }
    //---------------------
}
