/*
 * Reworks the rows of a material inventory report before display. onSearchHelperSet reads the
 * report options from the intent extras; when the report did not come from a stored procedure, it
 * either drops rows with zero quantity or appends the materials missing from the report with
 * quantity 0, fetched by buildMaterialsQuery. Every row is then repriced when a cost method is
 * chosen, colored by the sign of its quantity and given formatted quantity, price and amount, and
 * the quantity and amount totals are shown. md.cells is indexed as md.cells[column][row], so
 * md.cells[1].length is the row count; column 5 holds quantity, 7 price, 8 amount, 10 material
 * GUID and 11 unit factor.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsInventoryPreview extends ReportPreview {
    public boolean isCost = false;
    public int costIndex = 0;

    public String dateFrom3 = "";
    public String dateTo3 = "";

    public String fieldName = "";
    public String unityName = "";
    public String fieldPrice = "";
    public String groupGuid = "";
    public String materialGuid = "";
    public String partGuid = "";
    public int orderIndex = 0;
    public boolean isStoreMaterials = false;
    public boolean isServiceMaterials = false;
    public boolean isIncludeTax = true;
    public boolean isBalanceMaterials = true;
    public boolean isEmptyMaterials = true;
    /**
     * Scratch buffer the kept or original rows are copied into before md.cells is replaced.
     */
    public String[][] filteredRows;

    @Override
    public final void onSearchHelperSet(ReportData md) {
        try {
            isCost = getExtrasBool("isCost");
            costIndex = getExtrasInt("indexCost");
            dateFrom3 = getExtrasStr("dateFrom");
            dateTo3 = getExtrasStr("dateTo");
            isIncludeTax = getExtrasBool("isIncludeTax");
            isBalanceMaterials = getExtrasBool("isBalanceMaterials");
            isEmptyMaterials = getExtrasBool("isEmptyMaterials");
            fieldName = getExtrasStr("fieldName");
            unityName = getExtrasStr("unityName");
            fieldPrice = getExtrasStr("fieldPrice");
            groupGuid = getExtrasStr("groupGUID");
            materialGuid = getExtrasStr("materialGUID");
            partGuid = getExtrasStr("partGUID");
            orderIndex = getExtrasInt("indexOrder");
            isStoreMaterials = getExtrasBool("isStoreMaterials");
            isServiceMaterials = getExtrasBool("isServiceMaterials");

            if (isCost) {
                String msg = "indexCost: " + Integer.toString(costIndex);
                ArbGlobal.addMes(msg);
            }

            if (!isBalanceMaterials && !useStoredProc) {
                // keep only rows whose quantity is not zero
                int newSize = -1;
                filteredRows = new String[md.cells.length][md.cells[1].length];
                for (int i = 0; i < md.cells[1].length; i++) {
                    if (ArbConvert.StrToDouble(md.cells[5][i]) != 0) {
                        newSize++;
                        for (int d = 0; d < md.cells.length; d++) {
                            filteredRows[d][newSize] = md.cells[d][i];
                        }
                    }
                }
                newSize = newSize + 1;
                md.initRows(newSize);
                md.cells = new String[filteredRows.length][newSize];
                for (int i = 0; i < md.cells[1].length; i++) {
                    for (int d = 0; d < md.cells.length; d++) {
                        md.cells[d][i] = filteredRows[d][i];
                    }
                }
            } else if (isEmptyMaterials && !useStoredProc) {
                // append the materials missing from the report with a zero quantity
                String allMaterial = "'00000000-0000-0000-0000-000000000000'";
                for (int i = 0; i < md.cells[1].length; i++) {
                    allMaterial += ",'" + md.cells[10][i] + "'";
                }
                String sql = buildMaterialsQuery(allMaterial);
                ArbDbCursor cur = null;
                try {
                    cur = AppContext.getDb().rawQuery(sql);
                    cur.moveToFirst();
                    // Rows are rebuilt only when at least one material is missing from the report.
                    if (cur.getCountRow() > 0) {
                        // Get Old Rows
                        filteredRows = new String[md.cells.length][md.cells[1].length];
                        for (int i = 0; i < filteredRows[1].length; i++) {
                            for (int d = 0; d < filteredRows.length; d++) {
                                filteredRows[d][i] = md.cells[d][i];
                            }
                        }
                        // Init New Rows
                        int newSize = md.cells[1].length + cur.getCountRow();
                        md.initRows(newSize);
                        // Report Rows
                        md.cells = new String[filteredRows.length][md.cells[1].length +
                            cur.getCountRow()];
                        for (int i = 0; i < filteredRows[1].length; i++) {
                            for (int d = 0; d < filteredRows.length; d++) {
                                md.cells[d][i] = filteredRows[d][i];
                            }
                        }
                        // Starts at the last old row index because ti is incremented before each
                        // write.
                        int ti = filteredRows[1].length - 1;
                        while (!cur.isAfterLast()) {
                            ti++;
                            // Fill Data
                            md.cells[0][ti] = cur.getStr("Code");
                            md.cells[1][ti] = cur.getStr("Name");
                            md.cells[2][ti] = cur.getStr("GroupName");
                            md.cells[3][ti] = cur.getStr("PartName");
                            md.cells[4][ti] = cur.getStr("Unity");
                            // Appended rows get quantity 0; columns 6 and 9 are left null and
                            // column 8 is filled by the pricing loop below.
                            md.cells[5][ti] = "0";
                            md.cells[7][ti] = cur.getStr("Price");
                            md.cells[11][ti] = cur.getStr("UnitFact");
                            md.cells[12][ti] = cur.getStr("MatBarcode");
                            md.cells[13][ti] = cur.getStr("Notes");
                            md.cells[10][ti] = cur.getGuid("MaterialGUID");
                            cur.moveToNext();
                        }
                    }
                } finally {
                    if (cur != null) cur.close();
                }
            }

            double countTotal = 0;
            double amountTotal = 0;
            for (int i = 0; i < md.cells[1].length; i++) {
                double qty = ArbConvert.StrToDouble(md.cells[5][i]);
                double price = ArbConvert.StrToDouble(md.cells[7][i]);

                // The unit cost from the chosen method is multiplied by the unit factor in column
                // 11: factor 12 and cost 0.5 give a price of 6.
                if (isCost && !useStoredProc) {
                    // unit price from the selected cost method, scaled by the unit factor
                    price = MaterialCostCalc.getCostByMethod(md.cells[10][i], costIndex, isIncludeTax, false, dateFrom3, dateTo3);
                    price = ArbConvert.StrToDouble(md.cells[11][i]) * price;
                }

                // Zero quantity rows get a fixed color, positive ones black, negative ones red.
                if (qty == 0) {
                    md.backColors[i] = 0xFF009640;
                } else if (qty > 0)
                    md.backColors[i] = Color.BLACK;
                else {
                    md.backColors[i] = Color.RED;
                }

                // change value
                md.cells[5][i] = AccountUtils.formatPrice(qty, false);
                md.cells[7][i] = AccountUtils.formatAmountDigits(price, false);
                // Amount is price times quantity, computed from the unformatted values: price 6
                // and quantity 3 give 18.
                md.cells[8][i] = AccountUtils.formatAmountDigits(price * qty, false);
                md.setRowSubtitle(i, md.cells[10][i]);

                countTotal = countTotal + qty;
                amountTotal = amountTotal + (price * qty);
            }

            showMessageOnUi(0, getLang(R.string.report_lbl_sum_qty) + ": " + AccountUtils.formatAmountDigits(countTotal, true));
            // The amount total is shown only when prices are visible; the quantity total is always
            // shown.
            if (showPrices) showMessageOnUi(1, getLang(R.string.acc_materialsinventorypreview_lgshjhdfjh_1607) + ": " + AccountUtils.formatAmountDigits(amountTotal, true));
        } catch (Exception e) {
            // On any error the totals are not shown.
            ArbGlobal.addError("Acc1023", e);
            return;
        }
    }

    /**
     * Builds the query for the materials that are not in the given GUID list.
     */
    public final String buildMaterialsQuery(String allMaterial) {
        // Lists the materials whose GUIDs are not in allMaterial, under the report's group,
        // material, part and type filters. unityName is a SQL expression giving the unit index: 1
        // to 4 pick the Unit2 to Unit5 columns, anything else the base unit.
        String query = " select" +
            "  Materials.Code," +
            "  Materials." + fieldName + " as Name," +
            "  Groups." + fieldName + " as GroupName," +
            "  Coalesce(Parts." + fieldName + ", '') as PartName," +
            "  Case " + unityName +
            "   When 1 then Materials.Unit2" +
            "    When 2 then Materials.Unit3" +
            "    When 3 then Materials.Unit4" +
            "    When 4 then Materials.Unit5" +
            "    else Materials.Unity " +
            " end as Unity ";

        // The price column is fieldPrice with the unit number appended: unit index 2 selects
        // fieldPrice + "3", and the default case uses fieldPrice as it stands.
        query += ",Case " + unityName +
            "   When 1 then " + fieldPrice + "2" +
            "   When 2 then " + fieldPrice + "3" +
            "   When 3 then " + fieldPrice + "4" +
            "   When 4 then " + fieldPrice + "5" +
            "   else " + fieldPrice +
            " end as Price ";

        query = query + " , " + "Materials.Guid as MaterialGUID ";

        query += ",Case " + unityName +
            "   When 1 then Materials.Unit2Fact" +
            "    When 2 then Materials.Unit3Fact" +
            "    When 3 then Materials.Unit4Fact" +
            "    When 4 then Materials.Unit5Fact" +
            "    else 1 " +
            " end as UnitFact, ";

        query += " Case " + unityName +
            "   When 1 then Materials.Barcode2" +
            "    When 2 then Materials.Barcode3" +
            "    When 3 then Materials.Barcode4" +
            "    When 4 then Materials.Barcode5" +
            "    else Materials.Barcode " +
            " end as MatBarcode, ";

        query = query + " " + "Materials.Notes as Notes ";


        query += " from Materials ";
        query += " inner join Groups ON Groups.GUID = Materials.GroupGUID ";
        query += "  left join Parts ON Parts.GUID = Materials.PartGUID ";
        query += " ";


        String where = null;
        if (!groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
            where = " where (1 = 1) ";
            where = where + " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", groupGuid) + ")) ";
        }

        // Falls back to a true condition so every later clause can start with "and".
        String and2 = where != null ? where : " where (1 = 1) ";
        if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
            and2 += " and Materials.GUID = '" + materialGuid + "'";
        }
        if (!partGuid.equals("00000000-0000-0000-0000-000000000000")) {
            and2 += " and Materials.PartGUID = '" + partGuid + "' ";
        }

        // Traced together: with both flags set every type passes, with only isStoreMaterials only
        // Type 0, with only isServiceMaterials only Type 1, and with neither no material.
        and2 += " and (Materials.Type = 1 or " + SqlLiterals.toSqlBit(isStoreMaterials) + " = 1)" + " ";
        and2 += " and (Materials.Type = 0 or " + SqlLiterals.toSqlBit(isServiceMaterials) + " = 1)" + " ";

        // An empty list skips the exclusion; onSearchHelperSet always passes at least the zero
        // GUID.
        if (!allMaterial.equals("")) {
            and2 += " and Materials.GUID not in (" + allMaterial + ")";
        }

        // Materials whose selected unit has a zero factor are left out.
        and2 += "and (";
        and2 += "Case " + unityName +
            "   When 1 then Materials.Unit2Fact" +
            "    When 2 then Materials.Unit3Fact" +
            "    When 3 then Materials.Unit4Fact" +
            "    When 4 then Materials.Unit5Fact" +
            "    else 1 " +
            " end <> 0" +
            ")";

        query = query + and2;
        // The group by repeats every selected non-aggregate column, including each unit-dependent
        // CASE expression.
        query = query + " group by Materials.Guid, Materials.Code, Materials.Barcode, Materials.Notes, Materials.QtyPos, Materials." + fieldName;
        query = query + " , " + "Groups." + fieldName;
        query = query + " , " + "Parts." + fieldName;

        query += ",Case " + unityName +
            "   When 1 then " + fieldPrice + "2" +
            "   When 2 then " + fieldPrice + "3" +
            "   When 3 then " + fieldPrice + "4" +
            "   When 4 then " + fieldPrice + "5" +
            "   else " + fieldPrice +
            " end ";

        query += ",Case " + unityName +
            "   When 1 then Materials.Unit2" +
            "    When 2 then Materials.Unit3" +
            "    When 3 then Materials.Unit4" +
            "    When 4 then Materials.Unit5" +
            "    else Materials.Unity " +
            " end ";

        query += ",Case " + unityName +
            "   When 1 then Materials.Barcode2" +
            "    When 2 then Materials.Barcode3" +
            "    When 3 then Materials.Barcode4" +
            "    When 4 then Materials.Barcode5" +
            "    else Materials.Barcode " +
            " end ";

        query += ",Case " + unityName +
            "   When 1 then Materials.Unit2Fact" +
            "    When 2 then Materials.Unit3Fact" +
            "    When 3 then Materials.Unit4Fact" +
            "    When 4 then Materials.Unit5Fact" +
            "    else 1 " +
            " end";

        String and = " order by Materials.";
        // Order 1 sorts by material name, 2 by group name, 3 by part name, any other value by
        // material code.
        if (orderIndex == 1) {
            and = and + fieldName;
        } else if (orderIndex == 2) {
            and = " order by Groups." + fieldName;
        } else if (orderIndex == 3) {
            and = " order by Parts." + fieldName;
        } else {
            and = " order by Materials.Code ";
        }
        query = query + and;
        return query;
    }
}
