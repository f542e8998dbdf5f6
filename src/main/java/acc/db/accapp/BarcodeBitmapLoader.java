/*
 * Renders barcode label pages for one material. The fields are taken from docGuid, the material's
 * row is loaded with its group and part names, label values are added as extra cursor columns, and
 * the cursor is handed to ReportPrinter3 under the "Barcode" report. It returns null when no
 * material matches or when any step throws, after logging the error.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Builds barcode label bitmaps for one material from the semicolon separated docGuid.
 */
public final class BarcodeBitmapLoader extends BasePrintJob {

    @Override
    public final Bitmap[] renderPages(int quantity) {
        try {
            // docGuid holds "materialGUID;barcodeText;unitName;price;..."
            String tempCurrencyAll = docGuid;
            // Each field is cut at the next semicolon, so the price needs a semicolon after it.
            // For example, "G1;123;Box;2.5;" gives GUID "G1", text "123", unit "Box" and price
            // 2.5. If a separator is missing, indexOf returns -1, substring throws, and the outer
            // catch returns null.
            int index = tempCurrencyAll.indexOf(";");
            String materialGUID = tempCurrencyAll.substring(0, index).trim();
            tempCurrencyAll = tempCurrencyAll.substring(index + 1);
            index = tempCurrencyAll.indexOf(";");
            String barcodeText = tempCurrencyAll.substring(0, index).trim();
            tempCurrencyAll = tempCurrencyAll.substring(index + 1);
            index = tempCurrencyAll.indexOf(";");
            String unitName = tempCurrencyAll.substring(0, index).trim();
            tempCurrencyAll = tempCurrencyAll.substring(index + 1);
            index = tempCurrencyAll.indexOf(";");
            double barcodePrice = ArbConvert.StrToDouble(tempCurrencyAll.substring(0, index).trim());
            ArbDbCursor cursor = null;
            try {
                // Single quotes in the GUID are doubled so the value stays one SQL string literal.
                // The inner join drops a material with no matching group, while the left join
                // keeps a material without a part and leaves its part names null.
                String query = " select  Materials.Code" + " as MaterialCode, " +
                        " Materials." + primaryNameField() + " as MaterialName, " +
                        " Materials." + secondaryNameField() + " as MaterialLatinName, " +
                        " Materials.Weigh as MaterialWeigh, " + " Materials.Size as MaterialSize, " +
                        " Materials.Form as MaterialForm, " + " Materials.Notes as MaterialNotes, " +
                        " Groups." + primaryNameField() + " as GroupName, " + " Groups." + secondaryNameField() + " as GroupLatinName, " +
                        " Parts." + primaryNameField() + " as PartName, " + " Parts." + secondaryNameField() + " as PartLatinName " +
                        " from Materials " + " inner join Groups on Groups.GUID = Materials.GroupGUID " +
                        " left join Parts on Parts.GUID = Materials.PartGUID " + " where Materials.GUID = '"
                        + materialGUID.replace("'", "''") + "' ";
                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();
                // An empty result returns before any columns are added; the finally block still
                // closes the cursor.
                if (cursor.getCountRow() == 0)
                    return null;
                // The label values are not in the database, so they are appended as columns and
                // set on the current first row. FormBarcode gets the same barcode text as
                // TextBarcode.
                cursor.AddColumns(ArbSQLClass.TypeField.String, "CurrencyCode");
                cursor.AddColumns(ArbSQLClass.TypeField.Double, "PriceBarcode");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "TextBarcode");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "UnityName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "FormBarcode");
                cursor.SetValue("CurrencyCode", AppContext.defaultCurrency.code);
                cursor.SetValue("PriceBarcode", barcodePrice);
                cursor.SetValue("TextBarcode", barcodeText);
                cursor.SetValue("UnityName", unitName);
                cursor.SetValue("FormBarcode", barcodeText);
                // latinMode and size come from the print job, so the caller must set them before
                // rendering.
                ReportPrinter3 printRPT = new ReportPrinter3(cursor, "Barcode", latinMode, size, 0, false);
                // The cursor is only closed after printByMode returns, so the pages are built
                // while its row is still readable.
                return printByMode(printRPT, quantity, cursor);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc606", ex);
            return null;
        }
    }
}
