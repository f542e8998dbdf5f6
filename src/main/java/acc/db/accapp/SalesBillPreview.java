/*
 * Builds the sales-bill report preview and restores bills taken out of the recycle bin.
 * onSearchHelperSet first loads the display flags and the option from extras. It then hands the
 * cell grid to one of two renderers: one sums the amounts exactly as delivered, the other converts
 * them to a chosen currency, moves negative VAT and negates return bills before summing. Both
 * renderers format the amount columns, tag each row with column 22 and send each enabled total to
 * a numbered message slot. onReportNameSet clears the recycle-bin flag on a bill and its entry
 * inside one transaction, then drops that row from the search list.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class SalesBillPreview extends ReportPreview {
	/**
	 * Each show flag enables one total message in both renderers, and showVat also turns on the
	 * negative-VAT adjustment in renderSignedTotals. deletedBill adds a tooltip holding the row's
	 * column 22 value.
	 */
	public boolean showTotalMats ,showTotal ,showDisc,showExtra,showTax,showVat,showTotalFinal,showPayCash,showPayBank,showTotalNet,deletedBill;
	/**
	 * Read only by renderSignedTotals, where a value of 1 or 2 negates the amounts of return rows.
	 */
	public int option;

	/**
	 * The fields must be loaded before either renderer runs, because both read them. Any exception
	 * is logged as Acc025 and swallowed. Cells formatted before the failure stay changed.
	 */
	@Override
	public void onSearchHelperSet(final ReportData data) {
		try{
			deletedBill = getExtrasBool("isDeletedBill");
			showTotalMats = getExtrasBool("isShowTotalMats");
			showTotal = getExtrasBool("isShowTotal");
			showDisc = getExtrasBool("isShowDisc");
			showExtra = getExtrasBool("isShowExtra");
			showTax = getExtrasBool("isShowTax");
			showVat = getExtrasBool("isShowVAT");
			showTotalFinal = getExtrasBool("isShowTotalFinal");
			showPayCash = getExtrasBool("isShowPayCash");
			showPayBank = getExtrasBool("isShowPayBank");
			showTotalNet = getExtrasBool("isShowTotalNet");
			option =getExtrasInt("optionID");
			// The stored-procedure path sums the cells as delivered: no currency conversion, no
			// VAT move and no sign flip for returns.
			if(useStoredProc) renderPlainTotals(data);
			else renderSignedTotals(data);
		}
		catch (Exception ex){
			ArbGlobal.addError("Acc025", ex);
		}
	}

	/**
	 * Treats tag as a bill GUID and restores that bill. The transaction begins before the try, so
	 * the rollback in the catch undoes either update if a later step throws. If no bill matches,
	 * the empty transaction still commits and the list is left alone.
	 */
	@Override
	public void onReportNameSet(String tag) {
		// Set only when the bill row exists. It decides whether the row leaves the list after commit.
		boolean dataReturned=false;
		AppContext.getDb().transactionBegin();
		try {
			// Doubling each single quote keeps the tag inside the SQL string literal.
			// String.valueOf turns a null tag into the text "null".
			String strQuery=" select BillsPatternsGUID, EntryGUID from Bills where GUID = '" + String.valueOf(tag).replace("'", "''") + "'";
			ArbDbCursor cur = AppContext.getDb().rawQuery(strQuery);
			try {
				cur.moveToFirst();
				if(!cur.isAfterLast()) {
					// The linked entry's GUID is read before the updates, so the matching
					// EntryBonds row can be restored in the same transaction.
					String entryGuid = cur.getGuid("EntryGUID");
					ArbDbStatement stmt = AppContext.getDb().compileStatement(" update Bills set " +
							" IsRecycleBin = ?, " +
							" DeviceSave = ?, " +
							" ModifiedDate = ?, " +
							" UserGUID = ? " +
							" where GUID = ? ");
					// Binding false clears the recycle-bin flag. DeviceSave, ModifiedDate and
					// UserGUID record which device and user made the change, and when.
					stmt.bindBool(1, false);
					stmt.bindInt(2, AppContext.getDeviceSave());
					stmt.bindDateTime(3, AppContext.getDateTimeNow());
					stmt.bindGuid(4, AppContext.userGuid);
					stmt.bindGuid(5, tag);

					stmt.executeUpdate();

					// The entry row gets the same restore and stamps, except DeviceSave, which
					// this statement does not set.
					ArbDbStatement entryStmt = AppContext.getDb().compileStatement(" update EntryBonds set " +
							" IsRecycleBin = ?, " +
							" ModifiedDate = ?, " +
							" UserGUID = ? " +
							" where GUID = ? ");
					entryStmt.bindBool(1, false);
					entryStmt.bindDateTime(2, AppContext.getDateTimeNow());
					entryStmt.bindGuid(3, AppContext.userGuid);
					entryStmt.bindGuid(4, entryGuid);
					entryStmt.executeUpdate();

					dataReturned=true;
				}
				// Commit happens before the restored bill's row is dropped from the list.
				AppContext.getDb().transactionSuccess();
				if(dataReturned)
					reportSearch.removeRow(tag);
			}
			finally {
				// The cursor is closed whether the updates succeed or throw. Closing happens after
				// the commit.
				cur.close();
			}
		}
		catch(Exception ex){
			ArbGlobal.addError("Acc020", ex);
			AppContext.getDb().transactionRollback();
		}

	}

	/**
	 * Cells are indexed as [column][row]: columns 6 to 15 hold amounts, 18 the return flag and 22
	 * the bill GUID. Rows are rewritten in place with the signed, formatted values.
	 */
	public void renderSignedTotals(final ReportData data) {
		String txtCurrencyGuid=getExtrasGUID("CurrencyGUID");
		double totalMats,totalNet,totalFinal,totalDisc,totalExtra,totalPayBank,totalPayCash,totalTax,totalVat,totalTotal;
		totalMats = totalNet = totalFinal = totalDisc = totalExtra = totalPayBank = totalPayCash = totalTax = totalVat = totalTotal = 0;
		// Counts the rows, since the second index is the row. With zero rows the loop is skipped
		// and every total shows 0.
		int columnCount = data.cells[0].length;
		boolean isReturn;
		//convert all rows to specific currency
		convertAllRows(data.cells, txtCurrencyGuid, 2, 23, 24, new int[]{6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
		for(int i=0;i<columnCount;i++){
			// Column 18 marks a return bill and decides the sign of that row below.
			isReturn=ArbConvert.StrToBool(data.cells[18][i]);
			if(showVat){
				double vat=ArbConvert.StrToDouble(data.cells[7][i]);
				// A negative VAT is folded into column 8 and then stored as positive. Example:
				// total 100 with VAT -15 becomes total 85 with VAT 15. When showVat is false, the
				// raw negative VAT is kept.
				if (vat<0){
					double total=ArbConvert.StrToDouble(data.cells[8][i])+vat;
					data.cells[8][i]=Double.toString(total);
					vat=vat*-1;
					data.cells[7][i]=Double.toString(vat);
				}
			}
			// These values are read after the VAT move, so rowTotal and rowVat already reflect it.
			double
					rowTotalMats=ArbConvert.StrToDouble(data.cells[6][i]),
					rowTotal=ArbConvert.StrToDouble(data.cells[8][i]),
					rowDisc=ArbConvert.StrToDouble(data.cells[9][i]),
					rowExtra=ArbConvert.StrToDouble(data.cells[10][i]),
					rowTax=ArbConvert.StrToDouble(data.cells[11][i]),
					rowTotalFinal=ArbConvert.StrToDouble(data.cells[12][i]),
					rowTotalNet=ArbConvert.StrToDouble(data.cells[15][i]),
					rowPayCash=ArbConvert.StrToDouble(data.cells[13][i]),
					rowPayBank=ArbConvert.StrToDouble(data.cells[14][i]),
					rowVat=ArbConvert.StrToDouble(data.cells[7][i])
					;

			//return numbers
			if((isReturn && option==1) || (isReturn && option==2)){
				// The condition is the same as isReturn with option 1 or 2. Example: a return row
				// with total 200 under option 1 adds -200 to the total. Under any other option it
				// adds +200.
				rowTotalMats=rowTotalMats*-1;
				rowTotal=rowTotal*-1;
				rowDisc=rowDisc*-1;
				rowExtra=rowExtra*-1;
				rowTax=rowTax*-1;
				rowTotalFinal=rowTotalFinal*-1;
				rowTotalNet=rowTotalNet*-1;
				rowPayCash=rowPayCash*-1;
				rowPayBank=rowPayBank*-1;
				rowVat=rowVat*-1;
			}

			// The totals add up the signed values, so returns reduce them only when the flip above
			// applied.
			totalTotal+=rowTotal;

			totalDisc+=rowDisc;
			totalExtra+=rowExtra;
			totalTax+=rowTax;
			totalMats+=rowTotalMats;
			totalNet+=rowTotalNet;
			totalFinal+=rowTotalFinal;
			totalPayCash+=rowPayCash;
			totalPayBank+=rowPayBank;
			totalVat+=rowVat;

			//Set bill time
			data.cells[3][i]=AccountUtils.extractTime(data.cells[3][i]);

			//Format Columns
			data.cells[6][i]=AccountUtils.formatAmountDigits(rowTotalMats,false);
			// The signed values are written back, so return rows display as negative amounts too.
			data.cells[8][i]=AccountUtils.formatAmountDigits(rowTotal,false);
			data.cells[9][i]=AccountUtils.formatAmountDigits(rowDisc,false);
			data.cells[10][i]=AccountUtils.formatAmountDigits(rowExtra,false);
			data.cells[11][i]=AccountUtils.formatAmountDigits(rowTax,false);
			data.cells[12][i]=AccountUtils.formatAmountDigits(rowTotalFinal,false);
			data.cells[13][i]=AccountUtils.formatAmountDigits(rowPayCash,false);
			data.cells[14][i]=AccountUtils.formatAmountDigits(rowPayBank,false);
			data.cells[15][i]=AccountUtils.formatAmountDigits(rowTotalNet,false);
			data.cells[7][i]=AccountUtils.formatAmountDigits(rowVat,false);

			//Set the tag of each row to the bill guid for further proccessing
			data.setRowTag(i, data.cells[22][i]);
			// The tooltip repeats the row's column 22 value only in the deleted-bills view.
			if(deletedBill)data.setRowTooltip(i, data.cells[22][i]);

		}
		// Each message is the localized label, then ": ", then the formatted total, sent to a
		// numbered slot.
		if(showTotalMats){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strSalesMatSummary, builder, ": ");
			showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalMats, true, builder));
		}
		if(showTotal){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillTotal, builder, ": ");
			showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalTotal, true, builder));
		}
		if(showDisc){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillDisc, builder, ": ");
			showMessageOnUi(1, TextBuilder.appendFormattedDouble(totalDisc, true, builder));
		}
		if(showExtra){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillExtra, builder, ": ");
			showMessageOnUi(2, TextBuilder.appendFormattedDouble(totalExtra, true, builder));
		}
		if(showTax){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillTax, builder, ": ");
			showMessageOnUi(3, TextBuilder.appendFormattedDouble(totalTax, true, builder));
		}
		if(showVat){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strVat, builder, ": ");
			showMessageOnUi(4, TextBuilder.appendFormattedDouble(totalVat, true, builder));
		}
		if(showTotalFinal){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strTotalFinal, builder, ": ");
			showMessageOnUi(5, TextBuilder.appendFormattedDouble(totalFinal, true, builder));
		}
		if(showPayCash){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strPayCash, builder, ": ");
			showMessageOnUi(6, TextBuilder.appendFormattedDouble(totalPayCash, true, builder));
		}
		if(showPayBank){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strPayBank, builder, ": ");
			showMessageOnUi(7, TextBuilder.appendFormattedDouble(totalPayBank, true, builder));
		}
		if(showTotalNet){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillTotalNet, builder, ": ");
			showMessageOnUi(8, TextBuilder.appendFormattedDouble(totalNet, true, builder));
		}
	}

	/**
	 * Sums and formats the cells exactly as supplied. There is no currency conversion, no VAT
	 * adjustment and no negation of returns.
	 */
	public void renderPlainTotals(final ReportData data) {
		double totalMats,totalNet,totalFinal,totalDisc,totalExtra,totalPayBank,totalPayCash,totalTax,totalVat,totalTotal;
		totalMats = totalNet = totalFinal = totalDisc = totalExtra = totalPayBank = totalPayCash = totalTax = totalVat = totalTotal = 0;

		int columnCount = data.cells[0].length;
		for(int i=0;i<columnCount;i++){

			// Totals are parsed from the raw strings before the same cells are overwritten with
			// formatted text below. Swapping these steps would parse display text instead.
			totalMats+=ArbConvert.StrToDouble(data.cells[6][i]);
			totalTotal+=ArbConvert.StrToDouble(data.cells[8][i]);
			totalDisc+=ArbConvert.StrToDouble(data.cells[9][i]);
			totalExtra+=ArbConvert.StrToDouble(data.cells[10][i]);
			totalTax+=ArbConvert.StrToDouble(data.cells[11][i]);
			totalFinal+=ArbConvert.StrToDouble(data.cells[12][i]);
			totalNet+=ArbConvert.StrToDouble(data.cells[15][i]);
			totalPayCash+=ArbConvert.StrToDouble(data.cells[13][i]);
			totalPayBank+=ArbConvert.StrToDouble(data.cells[14][i]);
			totalVat+=ArbConvert.StrToDouble(data.cells[7][i]);


			//Set bill time
			data.cells[3][i]= AccountUtils.extractTime(data.cells[3][i]);

			//Format Columns
			data.cells[6][i]=AccountUtils.formatAmountFromString(data.cells[6][i]);
			data.cells[8][i]=AccountUtils.formatAmountFromString(data.cells[8][i]);
			data.cells[9][i]=AccountUtils.formatAmountFromString(data.cells[9][i]);
			data.cells[10][i]=AccountUtils.formatAmountFromString(data.cells[10][i]);
			data.cells[11][i]=AccountUtils.formatAmountFromString(data.cells[11][i]);
			data.cells[12][i]=AccountUtils.formatAmountFromString(data.cells[12][i]);
			data.cells[13][i]=AccountUtils.formatAmountFromString(data.cells[13][i]);
			data.cells[14][i]=AccountUtils.formatAmountFromString(data.cells[14][i]);
			data.cells[15][i]=AccountUtils.formatAmountFromString(data.cells[15][i]);
			data.cells[7][i]=AccountUtils.formatAmountFromString(data.cells[7][i]);

			//Set the tag of each row to the bill guid for further proccessing
			data.setRowTag(i, data.cells[22][i]);
			// Same row tag and tooltip rule as in renderSignedTotals, so both paths leave each row
			// tagged the same way.
			if(deletedBill)data.setRowTooltip(i, data.cells[22][i]);

		}

		// Uses the same labels and slot numbers as renderSignedTotals, so the display does not
		// depend on which path ran.
		if (showTotalMats){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strSalesMatSummary, builder, ": ");
			showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalMats, true, builder));
		}
		if (showTotal){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillTotal, builder, ": ");
			showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalTotal, true, builder));
		}
		if (showDisc){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillDisc, builder, ": ");
			showMessageOnUi(1, TextBuilder.appendFormattedDouble(totalDisc, true, builder));
		}
		if (showExtra){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillExtra, builder, ": ");
			showMessageOnUi(2, TextBuilder.appendFormattedDouble(totalExtra, true, builder));
		}
		if (showTax){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillTax, builder, ": ");
			showMessageOnUi(3, TextBuilder.appendFormattedDouble(totalTax, true, builder));
		}
		if (showVat){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strVat, builder, ": ");
			showMessageOnUi(4, TextBuilder.appendFormattedDouble(totalVat, true, builder));
		}
		if (showTotalFinal){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strTotalFinal, builder, ": ");
			showMessageOnUi(5, TextBuilder.appendFormattedDouble(totalFinal, true, builder));
		}
		if (showPayCash){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strPayCash, builder, ": ");
			showMessageOnUi(6, TextBuilder.appendFormattedDouble(totalPayCash, true, builder));
		}
		if (showPayBank){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strPayBank, builder, ": ");
			showMessageOnUi(7, TextBuilder.appendFormattedDouble(totalPayBank, true, builder));
		}
		if (showTotalNet){
			StringBuilder builder = new StringBuilder();
			ReportHelper.appendPreviewLang(this, R.string.strBillTotalNet, builder, ": ");
			showMessageOnUi(8, TextBuilder.appendFormattedDouble(totalNet, true, builder));
		}
	}
}
