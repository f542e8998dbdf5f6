/*
 * Rebuilds the rows returned by BalanceActiveReport's grouped query into per-customer sections.
 * The data columns are 0 name, 1 ID, 2 Price, 3 system, 4 type, 5 CustomerGUID, 6 AppID and 7
 * CurrentActive. A first pass copies rows into fixed scratch buffers. It inserts a header row
 * whenever the customer GUID changes and merges rows with an already-seen ID by adding their
 * prices. A second pass formats detail rows and writes each section's subtotal into its header. It
 * then shows the grand total if that total is not zero. Header rows are told apart from detail
 * rows only by a non-empty column 0.
 */
package acc.db.acclva;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.GuidSet;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.ReportData;
import acc.db.accapp.TextBuilder;

import activation.LicenseManager;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BalanceActivePreview extends ReportPreview
{

	public String lastCustomerGUID = "00000000-0000-0000-0000-000000000000";
	public String customerNameCache = "";

	@Override
	public final void onSearchHelperSet(ReportData view)
	{
		try
		{
			int i, c = 0;
			// The scratch buffers hold 100000 rows per column. Header rows plus detail rows must
			// fit in that space, or the index exception ends processing at the catch.
			String[][] colCopy = new String[view.cells.length][100000];

			int[] backColors = new int[100000];
			int[] textColors = new int[100000];
			for (i = 0; i < 100000; i++)
			{
				backColors[i] = Color.WHITE;
				// Detail rows default to a white background with a text color of -2; header rows
				// override both values.
				textColors[i] = -2;
			}

			// Every cell starts as "" so that the later equals checks never see null.
			for (i = 0; i < colCopy[1].length; i++)
				for (c = 0; c < colCopy.length; c++)
					colCopy[c][i] = "";

			// insert a header row per customer and merge rows that share an ID by summing their prices
			int n = -1, k = -1;
			String customerGUID = "";
			String id = "";
			boolean addNew = true;
			for (i = 0; i < view.cells[1].length; i++)
			{
				// The input is ordered by CustomerGUID, so each customer normally gets one header
				// at the point its first row appears.
				if (!customerGUID.equals(view.cells[5][i]))
				{
					customerGUID = view.cells[5][i];
					n++;
					colCopy[0][n] = getCustomerName(customerGUID);
					colCopy[5][n] = view.cells[5][i];
					colCopy[1][n] = "";
					backColors[n] = Color.BLUE;
					textColors[n] = 0xFFF0FFFF;

				}

				id = view.cells[1][i];
				addNew = true;
				// The scan covers every row built so far, across all customers. For example, ID 7
				// with price 10 followed later by ID 7 with price 5 leaves one row priced "15.0",
				// and the second row is not added. Header rows have an empty ID, so they never
				// match.
				if (!id.equals(""))
				{
					for (k = 0; k <= n; k++)
					{
						if (colCopy[1][k].equals(id))
						{
							double price = ArbConvert.StrToDouble(view.cells[2][i]);
							price += ArbConvert.StrToDouble(colCopy[2][k]);
							colCopy[2][k] = Double.toString(price);
							addNew = false;
						}
					}
				}

				if (addNew)
				{
					n++;
					// Column 0 is skipped, so detail rows keep "" there; that is how the second
					// pass recognizes them.
					for (c = 0; c < colCopy.length; c++)
					{
						if (c == 0)
							continue;
						colCopy[c][n] = view.cells[c][i];
					}
				}

			}

			// The buffers are trimmed to n + 1 rows; an empty input gives zero rows.
			view.cells = new String[colCopy.length][n + 1];
			for (i = 0; i < view.cells[1].length; i++)
			{
				for (c = 0; c < view.cells.length; c++)
				{
					view.cells[c][i] = colCopy[c][i];
				}
			}

			view.rowCount = view.cells[1].length;
			// Colors and row sets are rebuilt so their lengths match the new row count.
			view.backColors = new int[view.rowCount];
			view.textColors = new int[view.rowCount];
			view.rows = new GuidSet[view.rowCount];
			for (i = 0; i < view.rowCount; i++)
			{
				view.backColors[i] = backColors[i];
				view.textColors[i] = textColors[i];
				view.rows[i] = new GuidSet();
			}

			// header rows receive the subtotal of the rows that follow them
			int totalRow = -1;
			double totalValue = 0;
			double grandTotal = 0.0;
			for (i = 0; i < view.cells[0].length; i++)
			{
				// This branch handles detail rows. The else branch handles headers: it closes the
				// previous section's subtotal and starts a new one.
				if (view.cells[0][i].equals(""))
				{
					String appId = view.cells[6][i];
					String CurrentActive = view.cells[7][i];
					double price = ArbConvert.StrToDouble(view.cells[2][i]);
					grandTotal += price;
					totalValue += price;

					view.cells[2][i] = AccountUtils.formatAmountDigits(price, false);
					if (appId.equals("com.taldavik.windows"))
						view.cells[3][i] = getLang(R.string.rendition);
					else
						view.cells[3][i] = getLang(R.string.account);

					view.cells[4][i] = getLang(LicenseManager.licenseLabel(appId, CurrentActive));
					// The style comes from the ID in column 1.
					view.setRowStyle(i, ArbConvert.StrToInt(view.cells[1][i]));
				}
				else
				{
					// For example, header A is followed by details priced 10 and 5. When header B
					// is reached, A's column 2 becomes the formatted 15.
					if (totalRow != -1)
						view.cells[2][totalRow] = AccountUtils.formatAmountDigits(totalValue, false);

					totalRow = i;
					totalValue = 0;
				}

				view.setRowCaption(i, view.cells[5][i]);
			}

			// The last section has no following header, so its subtotal is written after the loop.
			if (totalRow != -1)
				view.cells[2][totalRow] = AccountUtils.formatAmountDigits(totalValue, false);

			if (grandTotal != 0)
				showMessageOnUi(1, AppContext.getLang(R.string.grand_total) + ": " + AccountUtils.formatAmountDigits(grandTotal, false));
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc025", ex);
		}
	}

	public final String getCustomerName(String guid) throws Exception
	{
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return "";

		if (lastCustomerGUID.equals(guid))
			return customerNameCache;

		lastCustomerGUID = guid;
		String condition = TextBuilder.concat3("GUID = '", guid, "'");
		customerNameCache = AppContext.getDb().getValueStr("Customers", "Name", condition, getLang(R.string.empty));

		return customerNameCache;
	}

}
