/*
 * Turns the rows of a MaterialsListAdapter into report page bitmaps. renderPages copies the rows
 * into an in-memory cursor with named columns. It passes that cursor to a ReportPrinter3 with the
 * "ListMaterials" layout, the page size, orientation and latinMode, and lets printByMode produce
 * the bitmaps for indexPart. The cursor is closed whether or not printing succeeds, and an empty
 * list or any exception yields null.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class MaterialsListReport extends BasePrintJob {
    public MaterialsListAdapter materials;
    public int pageWidth;
    public int pageHeight;
    public boolean landscape;

    @Override
    public final Bitmap[] renderPages(int indexPart) {
        try {
            // Returning here means no cursor is ever created for an empty list.
            if (materials.count == 0) return null;
            // Holds the sum of qty over the non-null rows. For example, rows with qty 2, 3 and one
            // null row give 5.
            double totalPrice = 0;
            for (int i = 0; i < materials.count; i++) {
                if (materials.rows[i] != null) {
                    totalPrice += materials.rows[i].qty;
                }
            }
            // The cursor has materials.count rows, and the loop below indexes materials.rows by
            // its row counter, so the two counts must agree.
            ArbDbCursor acc1 = AppContext.getDb().memoryQuery(materials.count);
            Bitmap[] bitmaps;
            try {
                acc1.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
                acc1.AddColumns(ArbSQLClass.TypeField.String, "MaterialCode");
                acc1.AddColumns(ArbSQLClass.TypeField.String, "MaterialName");
                acc1.AddColumns(ArbSQLClass.TypeField.String, "MaterialLatinName");
                acc1.AddColumns(ArbSQLClass.TypeField.String, "GroupName");
                acc1.AddColumns(ArbSQLClass.TypeField.String, "GroupLatinName");
                acc1.AddColumns(ArbSQLClass.TypeField.Double, "QtyItems");
                acc1.AddColumns(ArbSQLClass.TypeField.String, "UnityName");
                acc1.AddColumns(ArbSQLClass.TypeField.String, "StoreName");
                acc1.AddColumns(ArbSQLClass.TypeField.String, "StoreLatinName");
                acc1.AddColumns(ArbSQLClass.TypeField.Double, "QtyTotal");
                acc1.moveToFirst();
                // Starts at -1 because it is incremented before use, so the first row uses index 0
                // and gets NoItems 1.
                int iNo = -1;
                while (!acc1.isAfterLast()) {
                    iNo++;
                    acc1.SetValue("NoItems", iNo + 1);
                    // A null entry leaves that row with only its NoItems number filled.
                    if (materials.rows[iNo] != null) {
                        acc1.SetValue("MaterialCode", materials.rows[iNo].code);
                        acc1.SetValue("MaterialName", materials.rows[iNo].name);
                        // The Latin-name columns receive the same values as the plain name
                        // columns.
                        acc1.SetValue("MaterialLatinName", materials.rows[iNo].name);
                        acc1.SetValue("GroupName", materials.rows[iNo].groupName);
                        acc1.SetValue("GroupLatinName", materials.rows[iNo].groupName);
                        acc1.SetValue("QtyItems", materials.rows[iNo].qty);
                        acc1.SetValue("UnityName", materials.rows[iNo].unitName);
                        acc1.SetValue("StoreName", materials.rows[iNo].storeName);
                        acc1.SetValue("StoreLatinName", materials.rows[iNo].storeName);
                        // Every row carries the same sum, for example 5 on each row in the case
                        // above.
                        acc1.SetValue("QtyTotal", totalPrice);
                    }
                    acc1.moveToNext();
                }
                bitmaps=printByMode(new ReportPrinter3(acc1,"ListMaterials",latinMode,pageWidth, pageHeight,landscape) ,indexPart,acc1);
            } finally {
                if (acc1 != null) acc1.close();
            }
            return bitmaps;
        } catch (Exception e) { ArbGlobal.addError("Acc1123", e); }
        return null;
    }
}
