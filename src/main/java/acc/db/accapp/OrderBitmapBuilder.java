/*
 * Renders order printouts for the items of one Pos bill. renderPages queries the bill's unprinted
 * items joined to their materials, parts, pattern, customer, table and host, limited according to
 * partGuid and the department-printing setting. When nothing qualifies it returns null. Otherwise
 * prepareOrderItems annotates the cursor and collects the item GUIDs into itemGuids[0], and the
 * cursor goes to ReportPrinter3 through the inherited printByMode. parentGuid, partGuid and
 * itemGuids must be set before rendering.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class OrderBitmapBuilder extends BasePrintJob {

    public String parentGuid;
    public String partGuid;
    /**
     * An out-parameter. Element 0 must already be a non-null string, and rendering appends the
     * printed item GUIDs to it as a quoted, comma-separated list.
     */
    public String[] itemGuids;

    /**
     * Adds IsNotPart and NumberDayText columns, fills IsNotPart per row and appends each item GUID
     * to itemGuids[0]. Starting from "" with items g1 and g2, the list becomes " 'g1' , 'g2' ". A
     * non-empty starting value is extended rather than replaced.
     */
    public static void prepareOrderItems(ArbDbCursor rs, String partGuid, String[] itemGuids) throws Exception {
        String dayText = "";
        boolean first = true;
        boolean isNotPart;
        String itemGuid;

        rs.AddColumns(ArbSQLClass.TypeField.Integer, "IsNotPart");
        rs.AddColumns(ArbSQLClass.TypeField.String, "NumberDayText");

        rs.moveToFirst();
        while (!rs.isAfterLast()) {
            if (first) {
                first = false;
                // The day number is formatted once from the first row. It is written after the
                // loop onto the first row only, so readers must take NumberDayText from there.
                dayText = AppContext.formatDayNumber(rs.getInt("NumberDay"));
            }

            isNotPart = false;
            itemGuid = rs.getGuid("ItemsGUID");
            // IsNotPart is true only when a specific part is given, department printing is on, and
            // the row's PartGUID differs from it.
            if (!partGuid.equals("00000000-0000-0000-0000-000000000000")
                    && (AccountSelection.isPrintOrdersDepartments))
                isNotPart = !partGuid.equals(rs.getGuid("PartGUID"));

            if (itemGuids[0].equals(""))
                itemGuids[0] += " '" + itemGuid + "' ";
            else
                itemGuids[0] += ", '" + itemGuid + "' ";

            rs.SetValue("IsNotPart", isNotPart);
            rs.moveToNext();

        }
        // Rewinding leaves the cursor on the first row, which renderPages relies on when it reads
        // IsWithoutPrint next.
        rs.moveToFirst();
        rs.SetValue("NumberDayText", dayText);

    }

    @Override
    public final Bitmap[] renderPages(int printCount) {


        final String billTable = "Pos";
        final String printType = "Order";
        String sql = "";

        final String outletGUID = partGuid;

        ArbDbCursor rs = null;

        Bitmap[] bitmaps;

        try {
            // Quantities and totals are divided by the unit factor that Unity picks (1 to 4 map to
            // Unit2Fact to Unit5Fact, anything else to 1). Qty 24 with Unity 1 and Unit2Fact 12
            // gives QtyItems 2, and at Price 5 gives TotalItems 24*5/12 = 10.
            sql = " select "
                    + " " + billTable + ".GUID, "
                    + " " + billTable + ".Number, "
                    + " " + billTable + ".NumberDay, "
                    + " " + billTable + ".Date, "
                    + " " + billTable + ".DateTime, "
                    + " " + billTable + ".PayType as PayTypeID, "
                    + " " + billTable + ".TypeBill as TypeBillID, "
                    + " " + billTable + ".Notes as NotesBill, "
                    + " PosPatterns.Code as BillCode, "
                    + " PosPatterns." + primaryNameField() + " as BillName, "
                    + " PosPatterns." + secondaryNameField() + " as BillLatinName, "
                    + typeBillCase()
                    + payTypeCase(billTable)
                    + customerColumns()
                    + tableColumns()
                    + hostColumns()
                    + groupColumns()
                    + partColumns()
                    + materialColumns()
                    + " PosItems.GUID as ItemsGUID, "
                    + " PosItems.Qty /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as QtyItems, "
                    + " PosItems.BonusQty /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as BonusQtyItems, "
                    + " PosItems.Price as PriceItems, "
                    + " PosItems.Qty * PosItems.Price /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as TotalItems, "
                    + " PosItems.Notes as NotesItems, "
                    + " PosItems.Unity as UnityID, "
                    + " case PosItems.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as UnityName, "
                    + " case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact, "
                    + " Materials.PartGUID as PartGUID, "
                    + " Parts.IsMaster, "
                    + " Parts.IsWithoutPrint "
                    + " from " + billTable + " "
                    + " inner join PosItems on PosItems.ParentGUID = " + billTable + ".GUID "
                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                    + " inner join Groups on Groups.GUID = Materials.GroupGUID "
                    + " inner join PosPatterns on PosPatterns.GUID = " + billTable + ".PosPatternsGUID "
                    + " inner join Parts on Parts.GUID = Materials.PartGUID "
                    + " inner join Customers on Customers.GUID = " + billTable + ".CustomerGUID "
                    + " left join Tables on Tables.GUID = " + billTable + ".TableGUID "
                    + " left join Hosts on Hosts.GUID = " + billTable + ".HostGUID "
                    + " left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID "
                    + " left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";

            String whereSQL = "";

            whereSQL += " where PosItems.ParentGUID = '" + parentGuid + "'";

            // Only items whose Printer column is 0 are included.
            whereSQL += " and PosItems.Printer = 0 ";

            // For a specific part, the item filter depends on department printing. With it off,
            // only that part's items are selected. With it on, all the bill's items stay and the
            // ordering below puts that part's items first. Parts flagged IsOrderScreen are
            // excluded for a specific part. For the zero GUID, only master parts are kept.
            if (!outletGUID.equals("00000000-0000-0000-0000-000000000000")
                    && (!AccountSelection.isPrintOrdersDepartments))
                whereSQL += " and Materials.PartGUID = '" + outletGUID + "' ";

            if (!outletGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereSQL += " and Parts.IsOrderScreen = 0 ";

            if (outletGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereSQL += " and Parts.IsMaster = 1 ";

            sql += whereSQL;

            String ordSQL = "";
            if (!AccountSelection.isPrintOrdersDepartments)
                ordSQL = " order by PosItems.Number ";
            else
                ordSQL = " order by "
                        + " case "
                        + " Materials.PartGUID "
                        + "   when '" + outletGUID + "' then 2 "
                        + "   else 1 "
                        + " end desc,"
                        + "  PosItems.Number";


            sql += ordSQL;
            rs = AppContext.getDb().rawQuery(sql);
            rs.moveToFirst();
            if (!rs.isAfterLast()) {

                // In department mode other parts' rows are present, so this scan checks that at
                // least one row belongs to the requested part. If none does, null is returned and
                // nothing prints.
                if (!outletGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    boolean findPart = false;
                    while (!rs.isAfterLast()) {

                        if (rs.getGuid("PartGUID").equals(outletGUID)) {
                            findPart = true;
                        }

                        rs.moveToNext();
                    }

                    if (!findPart)
                        return null;
                    else
                        rs.moveToFirst();
                }

            } else
                return null;


            prepareOrderItems(rs, outletGUID, itemGuids);

            // IsWithoutPrint is taken from the first row only; when it is true, the whole bill
            // renders nothing.
            boolean isWithoutPrint = rs.getBool("IsWithoutPrint");
            if (isWithoutPrint)
                return null;


            // The annotated cursor goes to ReportPrinter3 with the inherited latinMode, size,
            // footer and config, and printByMode decides how printCount is turned into pages.
            ReportPrinter3 printer = new ReportPrinter3(rs, printType, latinMode, size, footer, config);
            bitmaps = printByMode(printer, printCount, rs);

        } catch (Exception e) {
            ArbGlobal.addError("Acc603", e);
            bitmaps = null;
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                // The cursor is closed on every path, including the early null returns. A failure
                // while closing also discards any bitmaps already rendered.
                ArbGlobal.addError("Acc603", e);
                bitmaps = null;
            }
        }
        return bitmaps;
    }


}
