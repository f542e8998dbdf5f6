/*
 * Rewrites the name columns of many tables when the working language changes. convertTables is the
 * entry point: mode 1 swaps Name and LatinName in six tables, while other modes copy Name into
 * LatinName there. When the mode is nonzero, it then calls applyLanguageNames, which loads a
 * dictionary into ArbLang and rewrites Name through translateTable in two groups of tables.
 * swapNameAndLatin and copyNameToLatin log their own failures per table, so later tables still
 * run; in applyLanguageNames the first failing table stops the rest.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

public abstract class LangNameConverter {
    /**
     * Mode 0 returns at once; mode 1 selects EngToArb, mode 2 and above EngToLat, and negative
     * modes None. So mode 3 loads the language file ArbInfo gives for 3 with EngToLat.
     */
    public static void applyLanguageNames(BaseActivity2 activity, ArbDbSQL db, int languageMode, boolean includeNames, boolean includeMasters) {
        if (languageMode == 0) {
            return;
        }

        try {
            ArbLang arbLang = new ArbLang(activity);
            arbLang.load(
                    ArbFile.getRawID(activity, "acc_en"),
                    ArbFile.getRawID(activity, "acc_ar"),
                    ArbInfo.getFileLangAcc(activity, languageMode),
                    languageMode >= 2
                            ? ArbLang.TConvertType.EngToLat
                            : languageMode == 1 ? ArbLang.TConvertType.EngToArb : ArbLang.TConvertType.None
            );

            // includeNames covers the pattern, user, printer and branch tables, and includeMasters
            // the master tables below; either may be off on its own.
            if (includeNames) {
                translateTable(db, arbLang, "BillsPatterns");
                translateTable(db, arbLang, "BondsPatterns");
                translateTable(db, arbLang, "TransferPatterns");
                translateTable(db, arbLang, "AssemblePatterns");
                translateTable(db, arbLang, "PosPatterns");
                translateTable(db, arbLang, "PosBondsPatterns");
                translateTable(db, arbLang, "Users");
                translateTable(db, arbLang, "Printers");
                translateTable(db, arbLang, "Branchs");
            }

            if (includeMasters) {
                translateTable(db, arbLang, "Accounts");
                translateTable(db, arbLang, "Customers");
                translateTable(db, arbLang, "Stores");
                translateTable(db, arbLang, "Currency");
                translateTable(db, arbLang, "Groups");
                translateTable(db, arbLang, "Materials");
                translateTable(db, arbLang, "Hosts");
            }
        } catch (Exception ee) {
            // A failure while loading or in any table is logged under DB201, and the tables after
            // it keep their old names.
            ArbGlobal.addError("DB201", ee);
        }
    }

    /**
     * Each row's Name is replaced by ArbLang.getLang of that name. Quotes in the result become
     * spaces so the SQL literal stays closed, e.g. O'Neil is stored as O Neil. The cursor is
     * closed even when an update throws, and the exception reaches the caller.
     */
    public static void translateTable(ArbDbSQL db, ArbLang arbLang, String table) throws Exception {
        ArbDbCursor cursor = db.rawQuery("select GUID, Name, LatinName from " + table);
        try {
            String sql;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String guid = cursor.getGuid("GUID");
                String name = cursor.getStr("Name");
                String latinName = cursor.getStr("LatinName");

                sql = " update " + table + " set ";
                sql += " Name = '" + arbLang.getLang(name).replace("'", " ") + "'";
                sql += " where GUID = '" + guid + "'";
                db.execSQL(sql);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Mode 1 only swaps and never translates, and mode 0 only copies. Every other mode copies and
     * then translates both table groups, using the main activity and the current database.
     */
    public static void convertTables(int languageMode) {
        if (languageMode == 1) {
            // Swap Name and LatinName.
            swapNameAndLatin("Tables");
            swapNameAndLatin("Parts");
            swapNameAndLatin("Groups");
            swapNameAndLatin("Materials");
            swapNameAndLatin("Notes");
            swapNameAndLatin("Taxes");
        } else {
            // Copy Name to LatinName.
            copyNameToLatin("Tables");
            copyNameToLatin("Parts");
            copyNameToLatin("Groups");
            copyNameToLatin("Materials");
            copyNameToLatin("Notes");
            copyNameToLatin("Taxes");
            if (languageMode != 0) {
                applyLanguageNames(AppContext.mainActivity, AppContext.getDb(), languageMode, true, true);
            }
        }
    }

    /**
     * Each row's two names are read and written back swapped, keyed by GUID, because some
     * databases assign the columns of one statement one at a time; no other column serves as
     * scratch space, so the rows' Notes stay as they are.
     */
    public static void swapNameAndLatin(String table) {
        try {
            ArbDbCursor cursor = AppContext.getDb().rawQuery(" select * from " + table);
            try {
                // Currency rows also swap PartName and PartLatinName, which adds two placeholders
                // and moves the GUID from position 3 to 5; col tracks this. Running the swap twice
                // restores the original columns.
                boolean isCurrency = "Currency".equals(table);
                ArbDbStatement stat = AppContext.getDb().compileStatement(" update " + table + " set Name = ?, LatinName = ?"
                        + (isCurrency ? ", PartName = ?, PartLatinName = ?" : "") + " where GUID = ? ");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int col = 1;
                    stat.bindStr(col++, cursor.getStr("LatinName"));
                    stat.bindStr(col++, cursor.getStr("Name"));
                    if (isCurrency) {
                        stat.bindStr(col++, cursor.getStr("PartLatinName"));
                        stat.bindStr(col++, cursor.getStr("PartName"));
                    }
                    stat.bindGuid(col, cursor.getGuid("GUID"));
                    stat.executeUpdate();
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } catch (Exception ee) {
            ArbGlobal.addError("DB151", ee);
        }
    }

    public static void copyNameToLatin(String table) {
        try {
            // One statement updates every row, overwriting any existing LatinName.
            String sql = " update " + table + " set LatinName = Name ";
            AppContext.getDb().execSQL(sql);
        } catch (Exception ee) {
            ArbGlobal.addError("DB151", ee);
        }
    }
}
