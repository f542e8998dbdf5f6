/*
 * Copies posted entry bonds whose bond pattern names a merge pattern into the Bonds table, one
 * insert per entry, all inside a single database transaction. A query first picks the qualifying
 * EntryBonds GUIDs with their merge pattern, oldest Date and DateTime first. For each row the next
 * per-pattern number is computed, and an insert-select copies that EntryBonds row under the merge
 * pattern. The transaction is committed after the last row, or rolled back and logged on any
 * exception.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Utility class for merging posted entry bonds into the Bonds table.
 */
public abstract class BondsMerger
{
    /**
     * Behavior: Groups entry bonds whose pattern has a merge pattern and that are not yet
     * in Bonds, then inserts them into the Bonds table within a transaction.
     * If an error occurs, the transaction is rolled back.
     */
    public static void mergeBondPatterns()
    {
        // The transaction starts before the try, so both the commit path and the rollback path in
        // this method close it.
        AppContext.getDb().transactionBegin();

        ArbDbCursor entryCursor = null;
        try
        {
            StringBuilder query = new StringBuilder();
            query.append( " select EntryBonds.GUID, PosBondsPatterns.MergePatternsGUID from " +
                                                     "EntryBonds ");
            query.append( " inner join PosBonds on PosBonds.ExportGUID = EntryBonds.GUID ");
            query.append( " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds" +
                                                     ".BondsPatternsGUID ");
            // Entries already present in Bonds are excluded by GUID. Because each insert reuses
            // the EntryBonds GUID, running the merge again skips bonds merged before.
            query.append( " where MergePatternsGUID <> '00000000-0000-0000-0000-000000000000'" +
                                                     " and PosBonds.ExportGUID not in (select GUID from Bonds) ");
            // Grouping by the entry's own GUID leaves one row per entry bond, even when several
            // PosBonds rows export to it.
            query.append( " group by EntryBonds.Date, EntryBonds.DateTime, EntryBonds.GUID, " +
                                                     "PosBondsPatterns.MergePatternsGUID ");
            query.append( " order by EntryBonds.Date, EntryBonds.DateTime ");

            entryCursor = AppContext.getDb().rawQuery(query.toString());

            // moveToFirst on an empty result leaves the cursor after the last row, so the
            // isAfterLast check ends the loop at once and the empty transaction is still
            // committed.
            for (entryCursor.moveToFirst();;entryCursor.moveToNext())
            {
                if (entryCursor.isAfterLast())
                    break;

                String guid = entryCursor.getGuid("GUID");
                String mergePatternsGUID = entryCursor.getGuid("MergePatternsGUID");
                // Numbers are kept per merge pattern: if the highest Number already stored for
                // that pattern is 41, this entry is inserted as 42.
                long num = AppContext.getMaxNumber("Bonds", "BondsPatternsGUID = '" + mergePatternsGUID + "'");
                num = num + 1;

                // Copies the entry's own fields and sets the computed number, an empty
                // NumberRegester, the merge pattern, IsImport 1, the all-zero AccountGUID literal,
                // and an EntryGUID equal to the entry's GUID.
                String sql = " insert into Bonds " +
                        " ( " +
                        " Number, " +
                        " GUID, " +
                        " Date, " +
                        " DateTime, " +
                        " NumberRegester, " +
                        " Notes, " +
                        " BondsPatternsGUID, " +
                        " CurrencyGUID, " +
                        " CurrencyVal, " +
                        " IsImport, " +
                        " AccountGUID, " +
                        " EntryGUID, " +
                        " ModifiedDate, " +
                        " UserGUID " +
                        " ) " +
                        " select " +
                        " " + num + " , " +
                        "  GUID, " +
                        "  Date, " +
                        "  DateTime, " +
                        " '', " +
                        " Notes, " +
                        " '" + mergePatternsGUID + "', " +
                        " CurrencyGUID, " +
                        " CurrencyVal, " +
                        " 1,  " +
                        " '00000000-0000-0000-0000-000000000000', " +
                        " GUID, " +
                        " ModifiedDate, " +
                        " UserGUID " +
                        " from EntryBonds " +
                        " where GUID = '" + guid + "'";

                AppContext.getDb().execSQL(sql);
            }
            entryCursor.close();
            entryCursor = null;
            AppContext.getDb().transactionSuccess();
        }
        catch (Exception e)
        {
            // If closing the cursor throws, the rollback is logged with that close error instead
            // of the original one, and the method returns.
            if (entryCursor != null)
                try
                {
                    entryCursor.close();
                }
                catch (Exception e2)
                {
                    AppContext.getDb().transactionRollback();
                    ArbGlobal.addError("DB442", e2);
                    return;
                }
            AppContext.getDb().transactionRollback();
            ArbGlobal.addError("DB442", e);
        }

    }
}
