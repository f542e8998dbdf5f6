/*
 * Regroups the activation rows of a report under one header row per customer, then fills prices,
 * names and labels and sums totals. onAdapterChanged first copies the rows into 100000-row scratch
 * arrays, inserting a header whenever the customer GUID in column 20 changes. It then shrinks
 * reportData to the used size and walks it again, keeping per-customer sums that it writes back
 * into each header row. getCustomerName and getUserName cache their last lookup; this pays off
 * because rows arrive grouped by customer. Totals go to footer slots 0 to 3 through setTotal.
 */
package acc.app.acclva;

import a.AppContext2;
import a.SqlFormat;

import acc.app.accapp.ReportData;
import acc.app.accapp.ReportPreview;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

public class SalesActivePreview extends ReportPreview 
{
	@Override 
	public final ArbDbSQL GetDatabase()
    {
		return AppContext2.current.database;
    } 

	/**
	 * Single-entry cache for getCustomerName; the all-zero GUID starts it on a value the method
	 * answers without a lookup.
	 */
	public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
	public String lastCustomerName = "";

    /**
     * The all-zero GUID yields "" without a query. A repeat of the previous GUID returns the
     * cached name, so a run of rows for one customer costs one lookup. A missing customer yields
     * the localized unknown text.
     */
    public final String getCustomerName(String guid) throws Exception
    {
        if ((guid).equals("00000000-0000-0000-0000-000000000000"))
            return "";

        if (lastCustomerGuid.equals(guid))
            return lastCustomerName;
		lastCustomerGuid = guid;

		return lastCustomerName = AppContext.getDbMain().getValueStr("Customers", "Name", "GUID = '" + guid + "'", getLang(R.string.unknown));
    } 

	public String lastUserGuid = "00000000-0000-0000-0000-000000000000";
	public String lastUserName = "";

	/**
	 * Same single-entry cache as getCustomerName, but a missing user yields "" instead of the
	 * unknown text.
	 */
	public final String getUserName(String guid) throws Exception
	{
		if ((guid).equals("00000000-0000-0000-0000-000000000000"))
			return "";

		if (lastUserGuid.equals(guid))
			return lastUserName;
		lastUserGuid = guid;

		return lastUserName = AppContext.getDbMain().getValueStr("Users", "Name", "GUID = '" + guid + "'", "");
	}

    @Override
	public final void onAdapterChanged(ReportData reportData)
	{
		try
		{
			boolean isUpdateBill = getIntent().getExtras().getBoolean("isUpdateBill");
			boolean isCheckBill = getIntent().getExtras().getBoolean("isCheckBill");
			boolean isShowTotal = getIntent().getExtras().getBoolean("isShowTotal");
			boolean isAutoPrice = getIntent().getExtras().getBoolean("isAutoPrice");

			ArbGlobal.addMes("isShowTotal: " + Boolean.toString(isShowTotal));

			int newIndex = -1;
			// Scratch capacity is 100000 output rows, header rows included; only the first
			// newIndex + 1 rows are copied back into reportData.
			String[][] cells = new String[reportData.cells.length][100000];
			int[] textColor = new int[100000];
			int[] backColor = new int[100000];

			String group = "";
            for (int i = 0; i < 100000; i++)
            {
                textColor[i] = Color.WHITE;
                backColor[i] = 0xFFFFFFFE;
            }
            
			// Every scratch cell starts as "", so header rows have empty detail columns and data
			// rows have an empty column 0.
			for (int i = 0; i < cells[1].length; i++)
			{
				for (int j = 0; j < cells.length; j++)
				{
					cells[j][i] = "";
				}
			}

			for (int i = 0; i < reportData.cells[1].length; i++)
			{
				// Insert a customer header row before each new customer
				if (!group.equals(reportData.cells[20][i]))
				{
					group = reportData.cells[20][i];
					newIndex++;
					cells[0][newIndex] = getCustomerName(reportData.cells[20][i]);
					cells[20][newIndex] = reportData.cells[20][i];

					textColor[newIndex] = Color.BLUE;
					backColor[newIndex] = 0xFFF0FFFF;
				}

				newIndex++;

				for (int j = 0; j < cells.length; j++)
				{
					// Column 0 is skipped so it stays "" on data rows; the second pass treats a
					// non-empty column 0 as a header row.
					if (j == 0)
						continue;
					cells[j][newIndex] = reportData.cells[j][i];
				}
			}

			reportData.cells = new String[cells.length][newIndex + 1];
			for (int i = 0; i < reportData.cells[1].length; i++)
			{
				for (int j = 0; j < reportData.cells.length; j++)
				{
					reportData.cells[j][i] = cells[j][i];
				}
			}

			reportData.rowCount = reportData.cells[1].length;
			reportData.textColors = new int[reportData.rowCount];
			reportData.backColors = new int[reportData.rowCount];
			reportData.rowObjects = new ReportData.ReportRow2[reportData.rowCount];

			for (int i = 0; i < reportData.rowCount; i++)
			{
				reportData.textColors[i] = textColor[i];
				reportData.backColors[i] = backColor[i];
				reportData.rowObjects[i] = new ReportData.ReportRow2();
			}

			int sumQty = 0;
            double sumTotal = 0;
			double sumAutoPrice = 0;
			double sumGroup = 0;

			int lastGroup = -1;

            // A header row closes the previous group: its sum goes into that group's header in
            // columns 9 and 10. For example, rows priced 10 × 3 and 5 × 1 write 35 there.
            for (int i = 0; i < reportData.cells[0].length; i++)
            {
                if (!reportData.cells[0][i].equals(""))
                {
                	if (lastGroup != -1)
					{
						reportData.cells[9][lastGroup] = SqlFormat.formatNumber(sumGroup, false);
                        reportData.cells[10][lastGroup] = SqlFormat.formatNumber(AppContext2.current.convertCurrency(sumGroup), false);
						if (isCheckBill)
						{
							// With isCheckBill, the customer's non-recycled bill total goes into
							// column 11, and a header whose total differs from the activation sum
							// is recolored.
							double checkBill = AppContext.getDb().getDoubleSQL("select sum(TotalNet) as TotalNet from Bills where IsRecycleBin = 0 and CustGUID = '" + reportData.cells[20][lastGroup] + "'", "TotalNet", 0.0);
							reportData.cells[11][lastGroup] = SqlFormat.formatNumber(checkBill, false);
							if (checkBill != sumGroup)
							{
								reportData.textColors[lastGroup] = Color.RED;
								reportData.backColors[lastGroup] = 0xFF91EEA4;
							}
						}
					}

					lastGroup = i;
					sumGroup = 0;
					reportData.setGroupKey(i, reportData.cells[20][i]);
					continue;
				}

				String appID = reportData.cells[18][i];
				String bills = reportData.cells[19][i];
				double qty = ArbConvert.StrToDouble(reportData.cells[6][i]);

                double price = 0;
                double autoPrice = 0;
                // Without the activation_options option, price stays 0, so every amount and sum is
                // 0 and the net total is skipped below.
                if (SqlFormat.hasOption("activation_options"))
                {
                    price = ArbConvert.StrToDouble(reportData.cells[9][i]);
					autoPrice = AppContext2.current.getPrice(appID, bills);
					sumAutoPrice += autoPrice;
				
					// A stored price of -1 means the row takes the automatic price; any other
					// value is kept and marked with its own text color.
					if (price == -1)
					{
						price = autoPrice;
					}
					else
					{
						reportData.textColors[i] = 0xFF009640;
					}
                }
				
				double amount = price * qty;
                
                // The int cast runs at each step, so fractions are dropped as they go: 3 + 1.5
                // gives 4.
                sumQty = (int) (sumQty + qty);
                sumTotal += amount;
                sumGroup += amount;

                reportData.cells[8][i] = getLang(AppContext2.current.getActivationName(appID, bills));
                reportData.cells[9][i] = SqlFormat.formatNumber(amount, false);
                reportData.cells[10][i] = SqlFormat.formatNumber(AppContext2.current.convertCurrency(amount), false);

				// Android or Windows
				if (reportData.cells[18][i].equals("com.taldavik.windows"))
                    reportData.cells[7][i] = getLang(R.string.windows);
                else
                    reportData.cells[7][i] = getLang(R.string.android);

				if (bills.equals("full") || bills.equals("pos") || bills.equals("acc") || bills.equals("accpos"))
                    reportData.cells[12][i] = getLang(R.string.full_version_2);
                else if (bills.equals("demo") || bills.equals("google"))
                    reportData.cells[12][i] = getLang(R.string.limited_version);
                else
                    reportData.cells[12][i] = bills;

				reportData.cells[13][i] = getUserName(reportData.cells[21][i]);
				// Blocked rows get their colors set last, so this overrides the custom-price color
				// set above.
				if (ArbConvert.StrToBool(reportData.cells[22][i]))
				{
					reportData.textColors[i] = 0xFFFFFFFE;
					reportData.backColors[i] = (0xffff0000 - 0x00000000);
				}

				reportData.setStatusIcon(i, ArbConvert.StrToInt(reportData.cells[1][i]));
				reportData.setGroupKey(i, reportData.cells[20][i]);
			}

            // Flushes the final group, which has no later header row to close it.
            if (lastGroup != -1)
            {
                reportData.cells[9][lastGroup] = SqlFormat.formatNumber(sumGroup, false);
                reportData.cells[10][lastGroup] = SqlFormat.formatNumber(AppContext2.current.convertCurrency(sumGroup), false);
				if (isCheckBill)
				{
					double checkBill = AppContext.getDb().getDoubleSQL("select sum(TotalNet) as TotalNet from Bills where IsRecycleBin = 0 and CustGUID = '" + reportData.cells[20][lastGroup] + "'", "TotalNet", 0.0);
					reportData.cells[11][lastGroup] = SqlFormat.formatNumber(checkBill, false);
					if (checkBill != sumGroup)
					{
						reportData.textColors[lastGroup] = Color.RED;
						reportData.backColors[lastGroup] = 0xFF91EEA4;
					}
				}
            }

			if (sumQty != 0)
                setTotal(0, AppContext.getLangString(R.string.activation_qty) + ": " + SqlFormat.formatInt(sumQty, false));

            // Totals appear only when the report shows the net price column. The price line needs
            // the country to be Turkey, the auto-price line needs isAutoPrice, and the net line is
            // always shown.
            if (sumTotal != 0 && isShowTotal)
            {
                double totalNet = AppContext2.current.convertCurrency(sumTotal);

				if (AppContext2.current.country.equals("Turkey"))
					setTotal(1, AppContext.getLangString(R.string.price) + ": " + SqlFormat.formatNumber(sumTotal, false));
				if (isAutoPrice)
	                setTotal(2, AppContext.getLangString(R.string.auto_price) + ": " + SqlFormat.formatNumber(AppContext2.current.convertCurrency(sumAutoPrice), false));
				setTotal(3, AppContext.getLangString(R.string.net) + ": " + SqlFormat.formatNumber(totalNet, false));

				// Saves the converted net only when the report asked for it, which it does for
				// full, unfiltered runs.
				if (isUpdateBill)
					AppContext2.current.saveTotal(totalNet);
			}

		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc025", ex);
		}
	}
}
