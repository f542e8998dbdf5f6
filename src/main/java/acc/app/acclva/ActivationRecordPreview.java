/*
 * Post-processes the activation record report rows before they are shown. onAdapterChanged walks
 * every row and replaces the customer and user GUIDs with names. It formats the amount columns,
 * translates the operation, turns the previous and current app versions into localized type names,
 * and then colors and tags the row. Each name lookup keeps a one-entry cache of the last GUID and
 * its name, so consecutive rows with the same GUID cost one query.
 */
package acc.app.acclva;

import a.AppContext2;
import a.SqlFormat;

import acc.app.accapp.ReportData;
import acc.app.accapp.ReportPreview;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

public class ActivationRecordPreview extends ReportPreview {
    public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public String lastCustomerName = "";

    public String lastUserGuid = "00000000-0000-0000-0000-000000000000";
    public String lastUserName = "";

    /**
     * The all-zero GUID yields an empty name without a query; otherwise single quotes are doubled
     * for the SQL literal, and the unknown text is returned when no customer matches.
     */
    public final String getCustomerName(String guid) throws Exception {
        String retValue = "";
        if (guid.equals("00000000-0000-0000-0000-000000000000")) return "";
        if (this.lastCustomerGuid.equals(guid))
        {
            return this.lastCustomerName;
        }

        this.lastCustomerGuid = guid;

        retValue = AppContext.getDatabase().getValueStr("Customers", "Name", "GUID = '" + guid.replace("'", "''") + "'", getLang(R.string.unknown));

        this.lastCustomerName = retValue;

        return retValue;
    }

    /**
     * Same one-entry cache as getCustomerName, but on the Users table with its own last GUID and
     * name fields.
     */
    public final String getUserName(String guid) throws Exception {
        String retValue = "";
        if (guid.equals("00000000-0000-0000-0000-000000000000")) return "";
        if (this.lastUserGuid.equals(guid))
        {
            return this.lastUserName;
        }

        this.lastUserGuid = guid;

        retValue = AppContext.getDatabase().getValueStr("Users", "Name", "GUID" + " = '" + guid.replace("'", "''") + "'", getLang(R.string.unknown));

        this.lastUserName = retValue;

        return retValue;
    }

    @Override
    public final void onAdapterChanged(ReportData report) {
        int i;
        try {
             // Column indexes follow the select list built by ActivationRecordReport: 13 UserGUID,
             // 14 CustomerGUID, 4 to 8 price and balance figures, 15 and 16 PreviousActive and
             // CurrentActive, 17 AppID.
             for (i = 0; i < report.cells[0].length; i++) {
                report.cells[1][i] = getCustomerName(report.cells[14][i]);
                 report.cells[12][i] = getUserName(report.cells[13][i]);

                report.cells[4][i] = SqlFormat.formatValue(report.cells[4][i]);
                report.cells[5][i] = SqlFormat.formatValue(report.cells[5][i]);
                report.cells[6][i] = SqlFormat.formatValue(report.cells[6][i]);
                report.cells[7][i] = SqlFormat.formatValue(report.cells[7][i]);
                report.cells[8][i] = SqlFormat.formatValue(report.cells[8][i]);
                String operation = report.cells[9][i];
                // For operations containing Transfer only that word is translated, so the rest of
                // the text survives; any other operation, such as Daily, is translated as a whole.
                if (operation.contains("Transfer")) {
                    operation = operation.replace("Transfer", getLang("Transfer"));
                } else {
                    operation = getLang(operation);
                }
                report.cells[9][i] = operation;

                String appID = report.cells[17][i];
                String prevVersion = report.cells[15][i];
                String currVersion = report.cells[16][i];

                // The name key depends on both the app ID and the version value, so the previous
                // and current columns can show different types for the same app.
                operation = getLang(AppContext2.appInfo.getAppNameKey(appID, prevVersion));
                report.cells[10][i] = operation;
                operation = getLang(AppContext2.appInfo.getAppNameKey(appID, currVersion));
                report.cells[11][i] = operation;

                 // The row color is taken from the numeric ID in column 0, and the tag carries the
                 // row's customer GUID.
                 report.setRowColor(i, ArbConvert.StrToInt(report.cells[0][i]));
                 report.setRowTag(i, report.cells[14][i]);

            }
        } catch (Exception err) {
            // An exception ends the loop at the failing row and is logged as Acc025.
            ArbGlobal.addError("Acc025", err);
        }
    }


}
