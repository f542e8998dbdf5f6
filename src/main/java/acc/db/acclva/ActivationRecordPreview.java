/*
 * Prepares each row of the activation-movement preview for display. It resolves customer and user
 * names from their GUID columns, formats the five amount columns and translates the operation and
 * license columns. It also sets each row's style and caption. The column indices match the select
 * list built in ActivationRecordReport: 1 CustomerName, 4 to 8 amounts, 9 Operation, 10 and 11
 * license types, 12 UserName, 13 UserGUID, 14 CustomerGUID, 15 and 16 activation values, 17 AppID.
 */
package acc.db.acclva;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.ReportData;
import acc.db.accapp.TextBuilder;

import activation.LicenseManager;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class ActivationRecordPreview extends ReportPreview
{
	/**
	 * One-entry cache: the GUID whose name sits in customerNameCache. Consecutive rows for the
	 * same customer reuse the name without a query, but customers A, B, A query three times.
	 */
	public String lastCustomerGUID = "00000000-0000-0000-0000-000000000000";
	public String customerNameCache = "";

	public String lastUserGUID = "00000000-0000-0000-0000-000000000000";
	public String userNameCache = "";

	@Override
	public final void onSearchHelperSet(ReportData view)
	{
		try
		{

			// Runs once per row; the row count is taken from column 0.
			for (int i = 0; i < view.cells[0].length; i++)
			{
				view.cells[1][i] = getCustomerName(view.cells[14][i]);

				view.cells[12][i] = getUserName(view.cells[13][i]);

				// Columns 4 to 8 hold Price, PreviousBalance, CurrentBalance, PreviousBox and
				// CurrentBox.
				view.cells[4][i] = AccountUtils.formatAmountFromString((view.cells[4][i]));
				view.cells[5][i] = AccountUtils.formatAmountFromString((view.cells[5][i]));
				view.cells[6][i] = AccountUtils.formatAmountFromString((view.cells[6][i]));
				view.cells[7][i] = AccountUtils.formatAmountFromString((view.cells[7][i]));
				view.cells[8][i] = AccountUtils.formatAmountFromString((view.cells[8][i]));

				String type = view.cells[9][i];
				// An operation containing "Transfer" has only that word translated and keeps the
				// rest of its text; any other operation is translated as a whole.
				if (type.contains("Transfer"))
					type = type.replace("Transfer", getLang("Transfer"));
				else
					type = getLang(type);

				view.cells[9][i] = type;

				String appId = view.cells[17][i];
				String PreviousActive = view.cells[15][i];
				String CurrentActive = view.cells[16][i];

				// The label depends on both the app id and the activation value, and the label is
				// then translated.
				view.cells[10][i] = getLang(LicenseManager.licenseLabel(appId, PreviousActive));
				view.cells[11][i] = getLang(LicenseManager.licenseLabel(appId, CurrentActive));

				// The style comes from the numeric ID in column 0.
				view.setRowStyle(i, ArbConvert.StrToInt(view.cells[0][i]));

				view.setRowCaption(i, view.cells[14][i]);
			}
		}
		catch (Exception ex)
		{
			// An exception ends the loop, so rows before the failing one stay formatted and later
			// rows keep their raw values.
			ArbGlobal.addError("Acc025", ex);
		}
	}

	public final String getCustomerName(String guid) throws Exception
	{
		// The all-zero GUID returns an empty name without any lookup.
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return "";

		if (lastCustomerGUID.equals(guid))
			return customerNameCache;

		// The GUID is recorded before the query runs, so the next call with the same GUID returns
		// the stored result, even an empty one.
		lastCustomerGUID = guid;
		String condition = TextBuilder.concat3("GUID = '", guid, "'");
		customerNameCache = AppContext.getDb().getValueStr("Customers", "Name", condition, getLang(R.string.empty));

		return customerNameCache;
	}

	public final String getUserName(String guid) throws Exception
	{
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return "";

		if (lastUserGUID.equals(guid))
			return userNameCache;

		lastUserGUID = guid;
		String condition = TextBuilder.concat3("GUID = '", guid, "'");
		userNameCache = AppContext.getDb().getValueStr("Users", "Name", condition, getLang(R.string.empty));

		return userNameCache;
	}

}
