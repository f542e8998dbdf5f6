/*
 * Renders print pages for POS item lines with a negative quantity that belong to the export
 * records in docGuid. Without stored procedures it builds a SELECT over PosItems, Pos, Materials
 * and Users and then adds note columns through addNotesColumns; with procedures it calls
 * proMigrateCancelPrint instead. The resulting cursor feeds ReportPrinter3 with the
 * "MigrateCancel" template, and printByMode turns it into bitmaps.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.report.ReportPrinter3;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class MigrateCancelReport extends BasePrintJob {

    /**
     * Adds two string columns and fills them for each row as user name, colon, bill number, for
     * example "Admin:12" for bill 12, in both the regular and the Latin variant. The cursor is
     * rewound at the end so the printer starts on the first row.
     */
    public static void addNotesColumns(ArbDbCursor cFields) {
        cFields.AddColumns(ArbSQLClass.TypeField.String, "Notes");
        cFields.AddColumns(ArbSQLClass.TypeField.String, "NotesLatin");
        String valueUsers;
        String valueLatinUsers;
        boolean isFirst = true;
        cFields.moveToFirst();
        while (cFields.isAfterLast() == false) {
            if (isFirst) {
                isFirst = false;
            }
            valueUsers = cFields.getStr("UserName") + ":" + cFields.getStr("BillNum");
            valueLatinUsers = cFields.getStr("UserLatinName") + ":" + cFields.getStr("BillNum");
            cFields.SetValue("Notes", valueUsers);
            cFields.SetValue("NotesLatin", valueLatinUsers);
            cFields.moveToNext();
        }
        cFields.moveToFirst();
    }

    @Override
    public Bitmap[] renderPages(final int count) {
        ArbDbCursor cPos = null;
        try {
            ArbGlobal.addMes("MigrateCancel:00");
            ArbGlobal.addMes("MigrateCancel:01");
            String guid = docGuid;
            String sql;
            // Only the SQL path gets the note columns from addNotesColumns; the procedure path
            // takes whatever columns the procedure returns.
            if (!usesProcedures) {
                sql = " select "
                        + " Pos.Number as BillNum, "
                        + " Materials." + primaryNameField() + " as Name, "
                        + " Materials." + secondaryNameField() + " as LatinName, "
                        + " PosItems.Qty, Users."
                        + primaryNameField()
                        + " as UserName,  Users."
                        + secondaryNameField()
                        + " as UserLatinName "
                        + " from PosItems "
                        + " inner join Pos on Pos.GUID = PosItems.ParentGUID "
                        + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                        + " left join Users on Users.GUID = Pos.UserGUID ";
                // docGuid is placed inside IN (...) as it stands, so it has to be text forming a
                // valid SQL value list.
                sql = sql + " where (PosItems.Qty < 0) "
                        + " and ExportGUID in (" + docGuid + ")";
            } else {
                // Single quotes are removed from the GUID before it is wrapped in quotes, and
                // latinMode is passed as a bit literal.
                sql = "exec proMigrateCancelPrint " + "'" + guid.replace("'", "") + "', " + SqlLiterals.toSqlBit(latinMode);
            }

            cPos = AppContext.getDb().rawQuery(sql);
            cPos.moveToFirst();
            // An empty result returns null, so no pages are made; the finally block still closes
            // the cursor.
            if (cPos.getCountRow() == 0) {
                return null;
            }

            if (!usesProcedures) {
                addNotesColumns(cPos);
            }

            ReportPrinter3 finance = new ReportPrinter3(cPos, "MigrateCancel", latinMode, size, footer, config);
            Bitmap[] pages = printByMode(finance, count, cPos);
            return pages;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1123", ex);
        } finally {
            if (cPos != null) {
                cPos.close();
            }
        }
        // Reached only after an exception has been logged.
        return null;
    }
}
