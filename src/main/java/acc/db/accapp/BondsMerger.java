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
        AppContext.getDb().transactionBegin();

        ArbDbCursor c1 = null;
        try
        {
            StringBuilder QueryBillCodeBeforSubmit = new StringBuilder();
            QueryBillCodeBeforSubmit.append( " select EntryBonds.GUID, PosBondsPatterns.MergePatternsGUID from " +
                                                     "EntryBonds ");
            QueryBillCodeBeforSubmit.append( " inner join PosBonds on PosBonds.ExportGUID = EntryBonds.GUID ");
            QueryBillCodeBeforSubmit.append( " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds" +
                                                     ".BondsPatternsGUID ");
            QueryBillCodeBeforSubmit.append( " where MergePatternsGUID <> '00000000-0000-0000-0000-000000000000'" +
                                                     " and PosBonds.ExportGUID not in (select GUID from Bonds) ");
            QueryBillCodeBeforSubmit.append( " group by EntryBonds.Date, EntryBonds.DateTime, EntryBonds.GUID, " +
                                                     "PosBondsPatterns.MergePatternsGUID ");
            QueryBillCodeBeforSubmit.append( " order by EntryBonds.Date, EntryBonds.DateTime ");

            c1 = AppContext.getDb().rawQuery(QueryBillCodeBeforSubmit.toString());

            for (c1.moveToFirst();;c1.moveToNext())
            {
                if (c1.isAfterLast())
                    break;

                String guid = c1.getGuid("GUID");
                String mergePatternsGUID = c1.getGuid("MergePatternsGUID");
                long num = AppContext.getMaxNumber("Bonds", "BondsPatternsGUID = '" + mergePatternsGUID + "'");
                num = num + 1;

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
            c1.close();
            c1 = null;
            AppContext.getDb().transactionSuccess();
        }
        catch (Exception e)
        {
            if (c1 != null)
                try
                {
                    c1.close();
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
