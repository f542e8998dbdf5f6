/*
 * Regroups the activation balance rows into per-customer blocks before display. onAdapterChanged
 * copies the query rows into large scratch arrays. It inserts a blue header row whenever the
 * customer GUID in column 5 changes, and folds any row whose ID already appears into the earlier
 * row's price. It then rebuilds report.cells, colors and row infos at the new size, formats the
 * detail rows, writes each customer's sum into its header row and shows a grand total. Customer
 * names come from a one-entry cache keyed on the last GUID.
 */
package acc.app.acclva;

import a.AppContext2;
import a.SqlFormat;

import acc.app.accapp.ReportData;
import acc.app.accapp.ReportPreview;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;

public class BalanceActivePreview extends ReportPreview {
    public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public String lastCustomerName = "";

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

    @Override
    public final void onAdapterChanged(ReportData report) {

        int i, total, lastTotalRow;
        int sumPurchase;
        double avSales, curCost, price, sales;

        double mainTotalSalePriceNet;

        // The scratch arrays are sized for 100000 rows, header rows included, so the regrouped
        // report must fit within that.
        final int arbStepRowCount = 100000;

        int totalRow = 0;
        String cTag = "";


        try {
            String[][] mainCells = new String[report.cells.length][arbStepRowCount];

            int[] mainRowTotalColors = new int[arbStepRowCount];
            int[] mainRowTotalTextColors = new int[arbStepRowCount];

            // Unused slots default to a white background and text color value -2; header rows
            // override both.
            for (i = 0; i < arbStepRowCount; i++) {
                mainRowTotalColors[i] = Color.WHITE;
                mainRowTotalTextColors[i] = -2;
            }

            // Every scratch cell starts as an empty string, so the equals checks below never meet
            // null.
            for (i = 0; i < mainCells[1].length; i++) {

                for (totalRow = 0; totalRow < mainCells.length; totalRow++) {
                    mainCells[totalRow][i] = "";
                }
            }
            totalRow = 0;
            mainTotalSalePriceNet = 0;
            sales = 0;
            // total is the index of the last filled scratch row and lastTotalRow the last header
            // seen; -1 means none yet.
            lastTotalRow = -1;
            total = -1;

            for (i = 0; i < report.cells[1].length; i++) {

                // A new customer starts with a header row
                if (!cTag.equals(report.cells[5][i])) {
                    cTag = report.cells[5][i];
                    total++;

                    // Only header rows get text in column 0, because detail copies skip that
                    // column; the formatting pass relies on this to tell the two apart.
                    mainCells[0][total] = getCustomerName(report.cells[5][i]);
                    mainCells[5][total] = report.cells[5][i];
                    mainCells[1][total] = "";

                    mainRowTotalColors[total] = Color.BLUE;
                    mainRowTotalTextColors[total] = -983041;
                }

                // Rows whose ID is already listed are added to that row's price
                sumPurchase = 1;
                // Rows with an empty ID are never merged. The search covers every scratch row up
                // to total, across customers; on a match this row's price is added, e.g. stored 50
                // plus 30 becomes "80.0", and sumPurchase is cleared so no new row is made.
                if ((!report.cells[1][i].equals(""))) {
                    for (totalRow = 0; totalRow <= total; totalRow++) {

                        if ((!mainCells[1][totalRow].equals(""))) {

                            if ((mainCells[1][totalRow].equals(report.cells[1][i]))) {

                                avSales = ArbConvert.StrToDouble(report.cells[2][i]);
                                curCost = ArbConvert.StrToDouble(mainCells[2][totalRow]);

                                price = avSales + curCost;
                                mainCells[2][totalRow] = Double.toString(price);

                                sumPurchase = 0;

                            }

                        }

                    }

                }

                // An unmatched row becomes a new detail row, copying every column except column 0,
                // which stays empty.
                if ((sumPurchase != 0)) {
                    total++;

                    for (totalRow = 0; totalRow < mainCells.length; totalRow++) {
                        if (totalRow != 0) {
                            mainCells[totalRow][total] = report.cells[totalRow][i];
                        }
                    }
                }
            }

            // report.cells is replaced with arrays of exactly total + 1 rows, and rowCount, colors
            // and row infos are rebuilt to the same size.
            report.cells = new String[report.cells.length][((total + 1))];

            for (i = 0; i < report.cells[1].length; i++) {
                for (totalRow = 0; totalRow < report.cells.length; totalRow++) {
                    report.cells[totalRow][i] = mainCells[totalRow][i];
                }
            }

            report.rowCount = report.cells[1].length;

            report.rowColors = new int[report.rowCount];
            report.rowTextColors = new int[report.rowCount];

            report.rowInfos = new ReportData.ReportRow2[report.rowCount];


            // Each row takes the colors prepared in the scratch arrays and a fresh ReportRow2.
            for (i = 0; i < report.rowCount; i++) {
                report.rowColors[i] = mainRowTotalColors[i];

                report.rowTextColors[i] = mainRowTotalTextColors[i];

                report.rowInfos[i] = new ReportData.ReportRow2();

            }

            // Format the rows and write each customer's sum into its header row
            for (i = 0; i < report.cells[0].length; i++) {
                // An empty column 0 marks a detail row; its price counts toward both the grand
                // total and the current customer's running sum.
                if ((report.cells[0][i].equals(""))) {

                    // Column 6 is AppID and column 7 is CurrentActive in BalanceActiveReport's
                    // select list; together they give the type name written into column 4.
                    String appID = report.cells[6][i];
                    String prevVersion = report.cells[7][i];

                    price = ArbConvert.StrToDouble(report.cells[2][i]);
                    mainTotalSalePriceNet += price;

                    sales += price;


                    report.cells[2][i] = SqlFormat.formatAmount(price, false);
                    // Only the app ID com.taldavik.windows is shown as Windows; every other app
                    // shows as Android.
                    if (appID.equals("com.taldavik.windows")) {
                        report.cells[3][i] = getLang(R.string.windows);
                    } else {
                        report.cells[3][i] = getLang(R.string.android);
                    }
                    report.cells[4][i] =
                            getLang(AppContext2.appInfo.getAppNameKey(appID, prevVersion));

                    // Detail rows are colored from the numeric ID in column 1.
                    report.setRowColor(i, ArbConvert.StrToInt(report.cells[1][i]));

                } else {

                    // At a header, the sum collected since the previous header goes into that
                    // header's price cell and then restarts. E.g. with a header at 0, details 50
                    // and 30, and the next header at 3, row 0 gets 80 when row 3 is reached.
                    if ((!(lastTotalRow == -1))) {
                        report.cells[2][lastTotalRow] = SqlFormat.formatAmount(sales, false);

                    }

                    lastTotalRow = i;
                    sales = 0;
                }
                report.setRowTag(i, report.cells[5][i]);
            }

            // The last customer's sum is written here, since no later header triggers it.
            if ((!(lastTotalRow == -1))) {
                report.cells[2][lastTotalRow] = SqlFormat.formatAmount(sales, false);

            }

            // The grand total line appears only when the summed price is nonzero.
            if ((mainTotalSalePriceNet != 0)) {
                String s = AppContext.getString(R.string.total) + ": " + SqlFormat.formatAmount(mainTotalSalePriceNet, false);
                setTotal(1, s);
            }

        } catch (Exception err) {
            ArbGlobal.addError("Acc025", err);
        }

    }


}
