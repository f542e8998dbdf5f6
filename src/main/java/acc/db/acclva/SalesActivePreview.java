/*
 * Reworks the rows of the license-activation report before they are shown. It inserts a header row
 * at the start of each customer's run of rows, then prices every data row and fills its system,
 * type, state and user columns. Per-customer discount and net subtotals are written onto the
 * header rows. A data row is told apart from a header by an empty column 0, and column positions
 * follow the select list built by SalesActiveReport. Grand totals go to UI message slots 0 to 4
 * and may be written back through licenseManager.updateBill.
 */
package acc.db.acclva;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.GuidSet;
import acc.db.accapp.ReportData;
import acc.db.accapp.ReportPreview;
import acc.db.accapp.AppContext;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import activation.LicenseManager;

public class SalesActivePreview extends ReportPreview {

    /**
     * Rows come from the license manager's database, the same one SalesActiveReport.startReport
     * tests for null.
     */
    @Override
    public final ArbDbSQL getDatabase() {
        return AppContext.licenseManager.db;
    }

    /**
     * One-entry cache for getCustomerName: the GUID looked up last and the name it gave, so a
     * repeat of that GUID skips the query.
     */
    public String lastCustomerGuid = "00000000-0000-0000-0000-000000000000";
    public String customerName = "";

    /**
     * The same one-entry cache, used by getUserName.
     */
    public String lastUserGuid = "00000000-0000-0000-0000-000000000000";
    public String userName = "";

    @Override
    public final void onSearchHelperSet(ReportData report) {
        // Any exception in the pass is logged as Acc025, and the remaining steps are skipped,
        // leaving the report partly reworked.
        try {
            boolean isUpdateBill = getExtrasBool("isUpdateBill");
            boolean isCheckBill = getExtrasBool("isCheckBill");
            boolean isShowTotal = getExtrasBool("isShowTotal");
            boolean isShowDisc = getExtrasBool("isShowDisc");
            boolean isAutoPrice = getExtrasBool("isAutoPrice");
            ArbGlobal.addMes("isShowTotal: " + Boolean.toString(isShowTotal));

            // Scratch grid with one column per report column and room for 100000 rows. It is
            // filled below and then trimmed to the rows actually used.
            String[][] newData = new String[report.cells.length][100000];
            int[] newColor = new int[100000];
            int[] newColorText = new int[100000];
            // Rows start with a white background and text color -2 until they are marked as
            // headers.
            for (int i = 0; i < newColor.length; i++) {
                newColor[i] = Color.WHITE;
                newColorText[i] = -2;
            }
            // Every cell starts as an empty string, so cells that are never copied stay "" rather
            // than null. The second pass relies on this when it calls equals on column 0.
            for (int i = 0; i < newData[1].length; i++) {
                for (int col = 0; col < newData.length; col++) {
                    newData[col][i] = "";
                }
            }

            // insert a header row before each customer's group of rows
            String lastCustomer = "";
            int row = -1;
            // Relies on the query ordering by CustomerGUID (column 23), because a header is
            // emitted only when the GUID differs from the previous row's. Example: source GUIDs A,
            // A, B give header A, row, row, header B, row, so row ends at 4 and five rows are
            // kept.
            for (int i = 0; i < report.cells[1].length; i++) {
                if (!lastCustomer.equals(report.cells[23][i])) {
                    lastCustomer = report.cells[23][i];
                    row++;
                    newData[0][row] = getCustomerName(lastCustomer);
                    // The header keeps the customer GUID, because the subtotal pass, the
                    // bill-check query and setRowCaption all read column 23 of the header row.
                    newData[23][row] = report.cells[23][i];
                    newColor[row] = Color.BLUE;
                    newColorText[row] = -983041;
                }
                row++;
                for (int col = 0; col < newData.length; col++) {
                    // Column 0 is skipped so data rows keep the empty string that marks them as
                    // non-headers in the second pass.
                    if (col == 0) {
                        continue;
                    }
                    newData[col][row] = report.cells[col][i];
                }
            }
            // row is the last index written, so row + 1 rows are kept; with no source rows it
            // stays -1 and zero rows remain.
            report.cells = new String[newData.length][row + 1];
            for (int i = 0; i < report.cells[1].length; i++) {
                for (int col = 0; col < report.cells.length; col++) {
                    report.cells[col][i] = newData[col][i];
                }
            }

            // Colors and row GUID sets are rebuilt at the new length, because the inserted headers
            // shifted every row index.
            report.rowCount = report.cells[1].length;
            report.backColors = new int[report.rowCount];
            report.textColors = new int[report.rowCount];
            report.rows = new GuidSet[report.rowCount];
            for (int i = 0; i < report.rowCount; i++) {
                report.backColors[i] = newColor[i];
                report.textColors[i] = newColorText[i];
                report.rows[i] = new GuidSet();
            }

            int totalQty = 0;
            double totalPrice = 0;
            double totalDisc = 0;
            double totalNetPrice = 0;
            double totalNetPriceCustomer = 0;
            double totalDiscCustomer = 0;
            // row now holds the index of the current customer's header, or -1 before the first
            // one. The customer accumulators belong to that header until the next header is met.
            row = -1;
            for (int i2 = 0; i2 < report.cells[0].length; i2++) {
                if (report.cells[0][i2].equals("")) {
                    String AppID = report.cells[21][i2];
                    String Bills = report.cells[22][i2];

                    // Column 7 gets one of two labels, depending on whether AppID matches one
                    // fixed ID, and the row background is set with it.
                    if (AppID.equals("com.taldavik.windows")) {
                        report.cells[7][i2] = getLang(R.string.label_admin_app);
                        report.backColors[i2] = Color.BLACK;
                    } else {
                        report.cells[7][i2] = getLang(R.string.label_shop_app);
                        report.backColors[i2] = -15265873;
                    }

                    double Qty = ArbConvert.StrToDouble(report.cells[6][i2]);

                    String PriceExcept = report.cells[9][i2];
                    String DiscValue = report.cells[10][i2];
                    String DiscRate = report.cells[11][i2];

                    double discVal = 0;
                    double netPrice = 0;

                    // Pricing runs only with the activation_options view. Without it, discVal and
                    // netPrice stay 0, so every money total stays 0 and the totals messages below
                    // are skipped.
                    if (AccountUtils.hasViewId("activation_options")) {
                        netPrice = ArbConvert.StrToDouble(PriceExcept);
                        discVal = ArbConvert.StrToDouble(DiscValue);
                        double discRate = ArbConvert.StrToDouble(DiscRate);

                        // price is the list price from the license manager, while netPrice starts
                        // from the stored Price column.
                        double price = AppContext.licenseManager.getPrice(AppID, Bills);
                        totalPrice += price;

                        // A rate wins over a value, and a value applies only when it does not
                        // exceed the price; otherwise the stored net stays. Example: price 200
                        // with rate 10 gives net 180 and discVal 20. Price 200 with a stored net
                        // of 150 and no discounts gives net 150 and discVal 50. A stored -1 with
                        // no discounts takes the else branch and uses the list price.
                        if (netPrice != -1 || discVal != 0 || discRate != 0) {
                            if (discRate > 0) {
                                netPrice = price - (discRate * price / 100);
                            } else if (price >= discVal && discVal > 0) {
                                netPrice = price - discVal;
                            }
                            // Clamping keeps a rate above 100 or a negative stored net from
                            // producing a negative net price.
                            if (netPrice < 0) {
                                netPrice = 0;
                            }

                            discVal = price - netPrice;

                            report.backColors[i2] = -16553938;
                        } else {
                            discVal = 0;
                            netPrice = price;
                        }
                    }

                    // Per-unit amounts are multiplied by Qty, which is 1 in detail mode and the
                    // group count in grouped mode. Both the grand totals and the customer totals
                    // accumulate here.
                    double Disc = Qty * (discVal);
                    double NetPrice = Qty * (netPrice);

                    totalQty = (int) (totalQty + Qty);
                    totalNetPrice += NetPrice;
                    totalNetPriceCustomer += NetPrice;
                    totalDisc += Disc;
                    totalDiscCustomer += Disc;

                    report.cells[8][i2] = getLang(LicenseManager.licenseLabel(AppID, Bills));
                    report.cells[9][i2] = AccountUtils.formatAmountDigits(NetPrice, false);
                    report.cells[12][i2] = AccountUtils.formatAmountDigits(AppContext.licenseManager.round(Disc), false);
                    report.cells[13][i2] = AccountUtils.formatAmountDigits(AppContext.licenseManager.round(NetPrice), false);
                    // The four paid codes map to the complete label, and demo and google map to
                    // the demo label. Any other code, such as a full_ variant let through by the
                    // only-current filter, is shown as stored.
                    if (Bills.equals("full")) {
                        report.cells[15][i2] = getLang(R.string.label_active_complete);
                    } else if (Bills.equals("pos")) {
                        report.cells[15][i2] = getLang(R.string.label_active_complete);
                    } else if (Bills.equals("acc")) {
                        report.cells[15][i2] = getLang(R.string.label_active_complete);
                    } else if (Bills.equals("accpos")) {
                        report.cells[15][i2] = getLang(R.string.label_active_complete);
                    } else if (Bills.equals("demo")
                            || Bills.equals("google")) {
                        report.cells[15][i2] = getLang(R.string.label_demo);
                    } else {
                        report.cells[15][i2] = Bills;
                    }

                    // Column 24 is UserGUID; getUserName returns "" for the all-zero GUID without
                    // running a query.
                    report.cells[16][i2] = getUserName(report.cells[24][i2]);

                    // Column 25 is IsBlock. Blocked rows get red text, and their background is
                    // overridden after the colors chosen above.
                    if (ArbConvert.StrToBool(report.cells[25][i2])) {
                        report.backColors[i2] = -2;
                        report.textColors[i2] = Color.RED;
                    }

                    report.setRowStyle(i2, ArbConvert.StrToInt(report.cells[1][i2]));
                } else {
                    // Reaching a header closes the previous customer: its subtotals are written
                    // onto that customer's header row before the accumulators reset.
                    if (row != -1) {
                        report.cells[9][row] = AccountUtils.formatAmountDigits(totalNetPriceCustomer, false);
                        report.cells[12][row] = AccountUtils.formatAmountDigits(AppContext.licenseManager.round(totalDiscCustomer), false);
                        report.cells[13][row] = AccountUtils.formatAmountDigits(AppContext.licenseManager.round(totalNetPriceCustomer), false);
                        // With isCheckBill, the sum of the customer's non-recycled Bills TotalNet
                        // goes into column 14. The header row is recolored when that sum is not
                        // exactly equal to the computed subtotal.
                        if (isCheckBill) {
                            String sql = "select sum(TotalNet) as TotalNet from Bills"
                                    + " where IsRecycleBin = 0 and CustGUID = '" + report.cells[23][row] + "'";
                            double calcNetPrice = AppContext.getDb().getDoubleSQL(sql, "TotalNet", 0);
                            report.cells[14][row] = AccountUtils.formatAmountDigits(calcNetPrice, false);
                            if (calcNetPrice != totalNetPriceCustomer) {
                                report.backColors[row] = Color.RED;
                                report.textColors[row] = -7213404;
                            }
                        }
                    }
                    totalNetPriceCustomer = 0;
                    totalDiscCustomer = 0;
                    row = i2;
                }
                report.setRowCaption(i2, report.cells[23][i2]);
            }
            // Flushes the last customer's subtotals, since no later header triggers them inside
            // the loop.
            if (row != -1) {
                report.cells[9][row] = AccountUtils.formatAmountDigits(totalNetPriceCustomer, false);
                report.cells[12][row] = AccountUtils.formatAmountDigits(AppContext.licenseManager.round(totalDiscCustomer), false);
                report.cells[13][row] = AccountUtils.formatAmountDigits(AppContext.licenseManager.round(totalNetPriceCustomer), false);
                if (isCheckBill) {
                    String sql = "select sum(TotalNet) as TotalNet from Bills"
                            + " where IsRecycleBin = 0 and CustGUID = '" + report.cells[23][row] + "'";
                    double calcNetPrice = AppContext.getDb().getDoubleSQL(sql, "TotalNet", 0);
                    if (calcNetPrice != totalNetPriceCustomer) {
                        report.backColors[row] = Color.RED;
                        report.textColors[row] = -7213404;
                    }
                }
            }

            // Totals use fixed message slots: 0 count, 1 discount, 2 unrounded net (for one
            // country setting only), 3 rounded list-price total and 4 rounded net. Slots 1 to 4
            // appear only when the net total is nonzero and isShowTotal is set.
            if (totalQty != 0) {
                showMessageOnUi(0, AppContext.getLang(R.string.label_count) + ": " + AccountUtils.formatDecimalString(totalQty, false));
            }
            if (totalNetPrice != 0 && isShowTotal) {
                double roundedNetPrice = AppContext.licenseManager.round(totalNetPrice);
                if (isShowDisc) {
                    showMessageOnUi(1, AppContext.getLang(R.string.label_disc) + ": " + AccountUtils.formatAmountDigits(AppContext.licenseManager.round(totalDisc), false));
                }
                if (AppContext.licenseManager.country.equals("Turkey")) {
                    showMessageOnUi(2, AppContext.getLang(R.string.label_price) + ": " + AccountUtils.formatAmountDigits(totalNetPrice, false));
                }
                if (isAutoPrice) {
                    showMessageOnUi(3, AppContext.getLang(R.string.label_total) + ": " + AccountUtils.formatAmountDigits(AppContext.licenseManager.round(totalPrice), false));
                }
                showMessageOnUi(4, AppContext.getLang(R.string.label_net_price) + ": " + AccountUtils.formatAmountDigits(roundedNetPrice, false));

                // The rounded grand net is written back only when the caller set isUpdateBill.
                // SalesActiveReport sets it only for the unfiltered list of current activations.
                if (isUpdateBill) {
                    AppContext.licenseManager.updateBill(roundedNetPrice);
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc025", e);
        }
    }

    /**
     * Looks up the Users name for a GUID. It returns "" for the all-zero GUID or a missing user,
     * and only consecutive repeats of one GUID hit the cache.
     */
    public final String getUserName(String GUID) throws Exception {
        String r = "";
        if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
        } else {
            if (lastUserGuid.equals(GUID)) {
                r = userName;
            } else {
                lastUserGuid = GUID;
                String whereClause = "GUID = '" + GUID + "'";
                r = AppContext.getDb().getValueStr("Users", "Name", whereClause, "");
                userName = r;
            }
        }
        return r;
    }

    /**
     * Looks up the Customers name for a GUID, falling back to the unknown label when no row
     * matches. Since rows arrive grouped by customer, each customer is normally queried once per
     * run of rows.
     */
    public final String getCustomerName(String GUID) throws Exception {
        String r = "";
        if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
        } else {
            if (lastCustomerGuid.equals(GUID)) {
                r = customerName;
            } else {
                lastCustomerGuid = GUID;
                String whereClause = "GUID = '" + GUID + "'";
                r = AppContext.getDb().getValueStr("Customers", "Name", whereClause, getLang(R.string.label_unknown));
                customerName = r;
            }
        }
        return r;
    }

}
