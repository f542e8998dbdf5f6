/*
 * Turns the raw rows of the bills-profits report into display values once the adapter has loaded
 * them, and fills the summary totals. onAdapterChanged first reads the report options from the
 * intent extras into the fields, then walks every row. On MSSQL it takes the cost and profit the
 * database already returned. Otherwise it calls calculateCost, which sums quantity times unit
 * price over the bill's items, and derives net, profit and profit ratio from the row's amount
 * columns. The fields must be set before the loop, because calculateCost reads them for every row.
 */
package acc.app.accapp;

import a.SqlFormat;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.BarcodeParser;
import d.AppContext;

public class BillsProfitsPreview extends ReportPreview
{
	/**
	 * Column of Materials used as the unit price in calculateCost; the value "PriceNull" switches
	 * costing to BarcodeParser.getMaterialCost instead.
	 */
	public String priceField;
	/**
	 * Price policy index, passed to getMaterialCost only in the "PriceNull" costing mode.
	 */
	public int pricePolicyIndex;
	/**
	 * Passed to getMaterialCost, and in onAdapterChanged decides whether column 22 is deducted
	 * from the row total or column 8 is deducted from the net.
	 */
	public boolean isIncludeTax;

    @Override
	public final void onAdapterChanged(ReportData reportData)
	{
		boolean isShowTotal;
		boolean isShowDisc;
		boolean isShowExtra;
		boolean isShowTax;
		boolean isShowFinal;
		boolean isShowTotalNet;
		double totalCost = 0;
		double totalNet = 0;
		double totalProfit = 0;
		double totalProfitRatio;
		double totalTotal = 0;
		double totalDisc = 0;
		double totalExtra = 0;
		double totalTax = 0;
		double totalFinal = 0;
		double strCost;
		double strProfit;
		double strProfitRatio;
		double dblTotal;
		double dblDisc;
		double dblExtra;
		double dblTax;
		double dblFinal;
		double dblTotalNet;
		try
		{
			priceField = getIntent().getExtras().getString("fieldPrice");
			pricePolicyIndex = getIntent().getExtras().getInt("indexPricePolicy");
			getIntent().getExtras().getString("dateFrom");
			getIntent().getExtras().getString("dateTo");
			isIncludeTax = getIntent().getExtras().getBoolean("isIncludeTax");
			isShowTotal = getIntent().getExtras().getBoolean("isShowTotal");
			isShowDisc = getIntent().getExtras().getBoolean("isShowDisc");
			isShowExtra = getIntent().getExtras().getBoolean("isShowExtra");
			isShowTax = getIntent().getExtras().getBoolean("isShowTax");
			isShowFinal = getIntent().getExtras().getBoolean("isShowFinal");
			isShowTotalNet = getIntent().getExtras().getBoolean("isShowTotalNet");
			// Data is column-major, data[column][row], so the row count is taken from the length
			// of column 0.
			for(int i = 0; i < reportData.data[0].length; i++)
			{
				// The stored procedure already computed cost (column 14), profit (15) and ratio
				// (16), so those cells are only parsed and reformatted here.
				if(useMssql)
				{
					strCost = ArbConvert.StrToDouble(reportData.data[14][i]);
					strProfit = ArbConvert.StrToDouble(reportData.data[15][i]);
					reportData.data[14][i] = SqlFormat.formatNumber(reportData.data[14][i]);
					reportData.data[16][i] = SqlFormat.formatNumber(reportData.data[16][i]);
					reportData.data[15][i] = SqlFormat.formatNumber(reportData.data[15][i]);
				}
				else
				{
					// Calc Row
					strCost = calculateCost(reportData.data[21][i], reportData.data[2][i]);

					// By the column order of the non-MSSQL query in BillsProfitsReport, index 12
					// is TotalNet, 22 is VAT, 10 is PayCash, 11 is PayBank and 8 is Tax.
					dblTotal = ArbConvert.StrToDouble(reportData.data[12][i]);
					dblDisc = ArbConvert.StrToDouble(reportData.data[22][i]);
					dblExtra = ArbConvert.StrToDouble(reportData.data[10][i]);
					dblFinal = ArbConvert.StrToDouble(reportData.data[11][i]);
					dblTax = ArbConvert.StrToDouble(reportData.data[8][i]);

					// Both checks lower a positive total by the magnitude of column 22 when tax is
					// excluded; e.g. total 100 with 15 or with -15 gives 85 either way.
					if(!isIncludeTax && dblTotal > 0 && dblDisc > 0)
						dblTotal -= dblDisc;

					if(!isIncludeTax && dblTotal > 0 && dblDisc < 0)
						dblTotal += dblDisc;

					dblTotalNet = dblTotal + dblExtra + dblFinal;

					if(isIncludeTax)
						dblTotalNet -= dblTax;

					// Example: net 100 and cost 80 give profit 20 and ratio 100*20/80 = 25; a zero
					// cost yields a ratio of 0 instead of dividing by zero.
					strProfit = dblTotalNet - strCost;

					if(strCost != 0)
						strProfitRatio = ((100 * strProfit) / strCost);
					else
						strProfitRatio = 0;

					reportData.data[14][i] = SqlFormat.formatDouble(strCost, false);
					reportData.data[16][i] = SqlFormat.formatDouble(strProfitRatio, false) + "%";
					reportData.data[15][i] = SqlFormat.formatDouble(strProfit, false);
				}

				// These cells are parsed before the formatting below rewrites them, so StrToDouble
				// always sees the raw query values; formatting first would feed it display
				// strings.
				dblTotalNet = ArbConvert.StrToDouble(reportData.data[9][i]);
				dblTotal = ArbConvert.StrToDouble(reportData.data[5][i]);
				dblDisc = ArbConvert.StrToDouble(reportData.data[6][i]);
				dblExtra = ArbConvert.StrToDouble(reportData.data[7][i]);
				dblTax = ArbConvert.StrToDouble(reportData.data[8][i]);
				dblFinal = ArbConvert.StrToDouble(reportData.data[12][i]);

				totalNet += dblTotalNet;
				totalTotal += dblTotal;
				totalDisc += dblDisc;
				totalExtra += dblExtra;
				totalTax += dblTax;
				totalFinal += dblFinal;
				// Cost and profit come from whichever branch ran above, so both paths feed the
				// same grand totals.
				totalCost += strCost;
				totalProfit += strProfit;

				reportData.data[9][i] = SqlFormat.formatNumber(reportData.data[9][i]);

				reportData.data[4][i] = SqlFormat.formatNumber(reportData.data[4][i]);
				reportData.data[5][i] = SqlFormat.formatNumber(reportData.data[5][i]);
				reportData.data[6][i] = SqlFormat.formatNumber(reportData.data[6][i]);
				reportData.data[7][i] = SqlFormat.formatNumber(reportData.data[7][i]);
				reportData.data[8][i] = SqlFormat.formatNumber(reportData.data[8][i]);

				reportData.data[10][i] = SqlFormat.formatNumber(reportData.data[10][i]);
				reportData.data[11][i] = SqlFormat.formatNumber(reportData.data[11][i]);
				reportData.data[12][i] = SqlFormat.formatNumber(reportData.data[12][i]);

				// The row is keyed by the bill GUID in column 21.
				reportData.setRowGuid(i, reportData.data[21][i]);
			}

			// The overall ratio uses the summed totals, not an average of row ratios; e.g. rows
			// with cost 100 and profit 10 and cost 300 and profit 90 give 100*100/400 = 25%.
			if(totalCost != 0)
				totalProfitRatio = ((100 *  totalProfit) / totalCost);
			else
				totalProfitRatio = 0;

			// Total slots 0 to 5 are filled only for columns the report shows; cost, profit and
			// ratio in slots 6 to 8 are always shown.
			if(isShowTotal)
				setTotal(0, getLang(R.string.total) + ": " + SqlFormat.formatDouble(totalTotal, true));

			if(isShowDisc)
				setTotal(1, getLang(R.string.discount) + ": " + SqlFormat.formatDouble(totalDisc, true));

			if(isShowExtra)
				setTotal(2, getLang(R.string.acc_extra) + ": " + SqlFormat.formatDouble(totalExtra, true));

			if(isShowTax)
				setTotal(3, getLang(R.string.tax) + ": " + SqlFormat.formatDouble(totalTax, true));

			if(isShowFinal)
				setTotal(4, getLang(R.string.net) + ": " + SqlFormat.formatDouble(totalNet, true));

			if(isShowTotalNet)
				setTotal(5, getLang(R.string.acc_final) + ": " + SqlFormat.formatDouble(totalFinal, true));

			setTotal(6, getLang(R.string.cost) + ": " + SqlFormat.formatDouble(totalCost, true));
			setTotal(7, getLang(R.string.profit) + ": " + SqlFormat.formatDouble(totalProfit, true));
			setTotal(8, getLang(R.string.profit_ratio) + ": " + SqlFormat.formatDouble(totalProfitRatio, true) + "%");
		}
		catch(Exception er)
		{
			// An exception stops the remaining rows and totals and is logged under this code.
			ArbGlobal.addError("Acc025", er);
		}
	}

	/**
	 * Runs one query per bill and adds Qty times the unit price for each BillItems row whose
	 * ParentGUID is the bill. It returns 0 for a bill with no items. On an exception it returns
	 * whatever was accumulated before the failure.
	 */
	public final double calculateCost(String billGUID, String dateTo)
	{
	    double totalCost = 0;
		try
		{
			boolean isHistory = priceField.equals("PriceNull");

			// A 10-character date-only value gets " 23:59:59" appended so that the whole final day
			// falls inside the costing window.
			if(dateTo.length() == 10)
			{
				dateTo = dateTo + " 23:59:59";
			}

			String sql = " select * from BillItems where ParentGUID = '" + billGUID + "'";

			ArbDbCursor c = null;

			try
			{
				c = AppContext.getDb().rawQuery(sql);

				c.moveToFirst();

				while(!c.isAfterLast())
				{
					String materialGUID = c.getGuid("MaterialGUID");
					double qty = c.getDouble("Qty");
					double price;

					// Historical cost is taken over a window from a fixed "2000-01-01" start up to
					// dateTo. Otherwise the chosen Materials column is read, defaulting to 0 when
					// no material row matches.
					if(isHistory)
						price = BarcodeParser.getMaterialCost(
								materialGUID, pricePolicyIndex, isIncludeTax, false, "2000-01-01", dateTo);
					else
						price = AppContext.getDbUtils().getValueDouble("Materials", priceField, "GUID = '" + materialGUID + "'", 0);

					totalCost = totalCost + (qty * price);

					c.moveToNext();
				}
			}
			finally
			{
				// The finally block closes the cursor even when reading an item throws.
				if(c != null)
					c.close();
			}
		}
		catch(Exception er)
		{
			ArbGlobal.addError("Acc863", er);
		}

		return totalCost;
	}
}
