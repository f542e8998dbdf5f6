/*
 * Static database upkeep routines that run raw SQL through AppContext.getDb(): they recompute bill
 * and POS line totals, store per-document quantity sums, move branch options onto users, fill
 * missing currency data and create missing offer source rows. The two bulk total updates call the
 * per-line total queries inside one transaction, and createMissingOfferSources calls
 * createOfferSources for each offer form without sources. Most routines log errors under a code
 * and return; updateBillQuantities, updatePosQuantities and createOfferSources throw to their
 * caller instead.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class DbMaintenance {
    /**
     * Total is Price times Qty divided by the unit factor the Unity column picks, plus Extra minus
     * Disc; e.g. Price 10, Qty 24, Unity 1 with Unit2Fact 12 gives 20, then Extra 2 and Disc 1
     * give 21, and VAT 3 gives 24. Unity 0 or any value above 4 divides by 1.
     */
    public static double getBillItemTotal(String guid){
        try {
            String qry = " select (" +
                    "      BillItems.Price *" +
                    "      BillItems.Qty" +
                    "        /" +
                    "      case BillItems.Unity" +
                    "            When 1 then Materials.Unit2Fact" +
                    "            When 2 then Materials.Unit3Fact" +
                    "            When 3 then Materials.Unit4Fact" +
                    "            When 4 then Materials.Unit5Fact" +
                    "            else 1" +
                    "        end" +
                    "      + BillItems.Extra - BillItems.Disc) as Total," +
                    "      (BillItems.VAT) as VAT" +
                    "     from BillItems" +
                    "      inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
                    "     where BillItems.GUID = '" + guid + "'";

            double result = 0;

            ArbDbCursor c = null;
            try {
                c = AppContext.getDb().rawQuery(qry);
                c.moveToFirst();
                // No matching line, or a line whose material row is missing from the inner join,
                // leaves the result at 0.
                if (!c.isAfterLast()) {
                    result = c.getDouble("Total");
                    double vat = c.getDouble("VAT");
                    // VAT is added only when positive, so a zero or negative VAT leaves the total
                    // unchanged.
                    if (vat > 0)
                        result += vat;
                }
            } finally {
                if (c != null)
                    c.close();
            }

            return result;
        } catch (Exception ex) {
            ArbGlobal.addError("DB359", ex);
            // Errors are logged and reported as 0, the same value as a missing line, so callers
            // cannot tell the two apart.
            return 0;
        }
    }

    /**
     * Same computation as getBillItemTotal, applied to PosItems; e.g. Price 5, Qty 2, Unity 0
     * gives 10 before Extra, Disc and any positive VAT.
     */
    public static double getPosItemTotal(String guid){
        try {
            String qry = " select (" +
                    "      PosItems.Price *" +
                    "      PosItems.Qty" +
                    "        /" +
                    "      case PosItems.Unity" +
                    "            When 1 then Materials.Unit2Fact" +
                    "            When 2 then Materials.Unit3Fact" +
                    "            When 3 then Materials.Unit4Fact" +
                    "            When 4 then Materials.Unit5Fact" +
                    "            else 1" +
                    "        end" +
                    "      + PosItems.Extra - PosItems.Disc) as Total," +
                    "      (PosItems.VAT) as VAT" +
                    "     from PosItems" +
                    "      inner join Materials on Materials.GUID = PosItems.MaterialGUID" +
                    "     where PosItems.GUID = '" + guid + "'";

            double result = 0;

            ArbDbCursor c = null;
            try {
                c = AppContext.getDb().rawQuery(qry);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    result = c.getDouble("Total");
                    double vat = c.getDouble("VAT");
                    if (vat > 0)
                        result += vat;
                }
            } finally {
                if (c != null)
                    c.close();
            }

            return result;
        } catch (Exception ex) {
            ArbGlobal.addError("DB359", ex);
            return 0;
        }
    }

    /**
     * Sums each bill's Qty plus BonusQty in base units and writes it to Bills.QtyItems; e.g. a
     * line of 12 with Unity 1 and Unit2Fact 12 counts 1, and a line of 3 plus 1 bonus with Unity 0
     * counts 4, storing 5. Bills with no joined items are not touched.
     */
    public static void updateBillQuantities() throws Exception {
        ArbDbCursor c = null;

        try {
            String qry = " select" +
                    "  sum(" +
                    "    (BillItems.Qty + BillItems.BonusQty)" +
                    "    /" +
                    "    case BillItems.Unity" +
                    "      When 1 then Materials.Unit2Fact" +
                    "      When 2 then Materials.Unit3Fact" +
                    "      When 3 then Materials.Unit4Fact" +
                    "      When 4 then Materials.Unit5Fact" +
                    "      else 1" +
                    "    end" +
                    "  ) as QtyItems, ParentGUID" +
                    " from BillItems" +
                    "  inner join Materials on Materials.GUID = BillItems.MaterialGUID" +
                    "  group by ParentGUID ";

            c = AppContext.getDb().rawQuery(qry);
            c.moveToFirst();
            while(!c.isAfterLast()) {
                String guid = c.getGuid("ParentGUID");
                String strQry = "update Bills set QtyItems = " + Double.toString(c.getDouble("QtyItems")) +
                        " where GUID = '" + guid + "'";
                AppContext.getDb().execSQL(strQry);
                c.moveToNext();
            }
        }finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Same as updateBillQuantities for PosItems, writing each sum to Pos.QtyItems; POS documents
     * with no joined items keep their old value.
     */
    public static void updatePosQuantities() throws Exception {
        ArbDbCursor c = null;

        try {
            String qry = " select" +
                    "  sum(" +
                    "    (PosItems.Qty + PosItems.BonusQty)" +
                    "    /" +
                    "    case PosItems.Unity" +
                    "      When 1 then Materials.Unit2Fact" +
                    "      When 2 then Materials.Unit3Fact" +
                    "      When 3 then Materials.Unit4Fact" +
                    "      When 4 then Materials.Unit5Fact" +
                    "      else 1" +
                    "    end" +
                    "  ) as QtyItems, ParentGUID" +
                    " from PosItems" +
                    "  inner join Materials on Materials.GUID = PosItems.MaterialGUID" +
                    "  group by ParentGUID ";

            c = AppContext.getDb().rawQuery(qry);
            c.moveToFirst();
            while(!c.isAfterLast()) {
                String guid = c.getGuid("ParentGUID");
                String strQry = "update Pos set QtyItems = " + Double.toString(c.getDouble("QtyItems")) +
                        " where GUID = '" + guid + "'";
                AppContext.getDb().execSQL(strQry);
                c.moveToNext();
            }
        }finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Moves branchDef option rows onto their users: the option's Name is written to the user's
     * BranchGUID only while that column is the all-zero GUID, and the option row is deleted either
     * way, so a user with a branch already keeps it.
     */
    public static void cleanBranchOptions() {
        try {
            ArbDbCursor c = null;
            try {
                String qry = " select GUID, UserGUID, Name from Options " +
                        " where KeyName = 'branchDef'" +
                        " and Name <> '00000000-0000-0000-0000-000000000000'" +
                        " and Name <> '' " +
                        " and UserGUID in (select GUID from Users) ";

                c = AppContext.getDb().rawQuery(qry);
                c.moveToFirst();
                while (!c.isAfterLast()){
                    String guid = c.getGuid("GUID");
                    String userGuid = c.getGuid("UserGUID");
                    String strBranchGuid = c.getStr("Name");

                    String strQry = " update Users set " +
                            " BranchGUID = '" + strBranchGuid + "'" +
                            " where GUID = '" + userGuid + "'" +
                            " and BranchGUID = '00000000-0000-0000-0000-000000000000'";

                    AppContext.getDb().execSQL(strQry);

                    strQry = " delete from Options where GUID = '" + guid + "'";
                    AppContext.getDb().execSQL(strQry);

                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
        }catch (Exception ex){
            ArbGlobal.addError("DB359", ex);
        }
    }

    /**
     * Inserts one OffersFormSource row under parentGuid for each POS pattern with IsView 1 and
     * TypeMerge 0, numbered 1, 2, 3 in cursor order, each with a new GUID, the current time and
     * the current user. Errors are thrown, so rows inserted before a failure remain.
     */
    public static void createOfferSources(String parentGuid) throws Exception{
        ArbGlobal.addMes("updateOffer: " + parentGuid);

        String qry = " select GUID" +
                " from PosPatterns" +
                " where (IsView = 1) and (TypeMerge = 0) ";

        ArbDbCursor c = AppContext.getDb().rawQuery(qry);

        int num = 0;
        try {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                num++;

                String patternGuid = c.getGuid("GUID");

                String strQry = " insert into OffersFormSource " +
                        " (Number, GUID, PatternGUID, ParentGUID, ModifiedDate, UserGUID) values" +
                        " (?, ?, ?, ?, ?, ?)";

                ArbDbStatement stmt = AppContext.getDb().compileStatement(strQry);

                stmt.bindInt(1, num);
                stmt.bindGuid(2, ArbSQLGlobal.newGuid());
                stmt.bindGuid(3, patternGuid);
                stmt.bindGuid(4, parentGuid);
                stmt.bindDateTime(5, AppContext.getDateTimeNow());
                stmt.bindGuid(6, AppContext.userGuid);

                stmt.executeInsert();

                c.moveToNext();
            }
        }finally {
            c.close();
        }
    }

    /**
     * Fills TotalFinal for bill lines that have a price but a zero total, all within one
     * transaction; an exception here rolls back every update of the run.
     */
    public static void updateBillItemTotals() {
        AppContext.getDb().transactionBegin();

        try {
            ArbDbCursor c = null;
            try {
                c = AppContext.getDb().rawQuery(" select GUID from BillItems" +
                        " where TotalFinal = 0" +
                        " and Price <> 0 ");

                c.moveToFirst();
                while (!c.isAfterLast()){
                    String guid = c.getGuid("GUID");

                    // getBillItemTotal logs its own errors and returns 0, so a failing line does
                    // not roll back the others.
                    double total = getBillItemTotal(guid);

                    // A line whose total comes out 0 keeps TotalFinal 0 and is picked up again on
                    // the next run.
                    if (total != 0)
                        AppContext.getDb().execSQL("update BillItems set TotalFinal = " + total +
                                " where GUID = '" + guid + "'");

                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }

            AppContext.getDb().transactionSuccess();
        } catch (Exception ex) {
            AppContext.getDb().transactionRollback();
            ArbGlobal.addError("DB449", ex);
        }
    }

    /**
     * Repairs currency data in a fixed order: headers with no currency get a fixed currency GUID
     * and rate 1, zero rates become 1 across five tables, then entry lines without a currency take
     * their entry's currency and rate.
     */
    public static void fixCurrencyValues() {
        try {
            AppContext.getDb().execSQL("update EntryBonds set " +
                    " CurrencyVal = 1, " +
                    " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");

            AppContext.getDb().execSQL("update Bills set " +
                    " CurrencyVal = 1, " +
                    " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");

            AppContext.getDb().execSQL("update Bonds set " +
                    " CurrencyVal = 1, " +
                    " CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' " +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");

            AppContext.getDb().execSQL("update Currency set " +
                    " CurrencyVal = 1 " +
                    " where CurrencyVal = 0");

            AppContext.getDb().execSQL("update Bills set " +
                    " CurrencyVal = 1 " +
                    " where CurrencyVal = 0");
            AppContext.getDb().execSQL("update Bonds set " +
                    " CurrencyVal = 1 " +
                    " where CurrencyVal = 0");
            AppContext.getDb().execSQL("update EntryBonds set " +
                    " CurrencyVal = 1 " +
                    " where CurrencyVal = 0");
            AppContext.getDb().execSQL("update EntryBondsItems set " +
                    " CurrencyVal = 1 " +
                    " where CurrencyVal = 0");


            // Entry lines with no currency whose entry now has the fixed currency at rate 1 are
            // filled in one statement, before the per-row loop below.
            AppContext.getDb().execSQL("update EntryBondsItems set " +
                    "   CurrencyVal = 1" +
                    "  , CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'" +
                    " where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' " +
                    " and ParentGUID in (select GUID from EntryBonds" +
                    " where CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' and CurrencyVal = 1) ");


            // Copies the remaining entry lines' currency from their parent entry; the header pass
            // above runs first so these parents already carry a currency. Lines whose parent entry
            // is missing are excluded by the inner join and stay unchanged.
            ArbDbCursor c = AppContext.getDb().rawQuery(
                    "select EntryBondsItems.GUID, EntryBonds.CurrencyGUID, EntryBonds.CurrencyVal from EntryBondsItems " +
                            " inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                            " where Coalesce(EntryBondsItems.CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                try {
                    String qry = "update EntryBondsItems set " +
                            "   CurrencyVal = " + c.getStr("CurrencyVal") +
                            " , CurrencyGUID = '" + c.getGuid("CurrencyGUID") + "'" +
                            " where GUID = '" + c.getGuid("GUID") + "'";
                    AppContext.getDb().execSQL(qry);
                } catch (Exception e) {
                    ArbGlobal.addError("DB251", e);
                }
                c.moveToNext();
            }

            c.close();
        } catch (Exception e) {
            ArbGlobal.addError("DB443", e);
        }
    }

    /**
     * Gives every offer form with no OffersFormSource rows its default sources; forms that already
     * have any row are skipped, so a rerun adds nothing twice. An exception stops the loop, and
     * forms handled before it keep their rows.
     */
    public static void createMissingOfferSources() {
        try {
            ArbDbCursor c = AppContext.getDb().rawQuery(" select" +
                    " GUID, (select count(*) from OffersFormSource" +
                    " where OffersFormSource.ParentGUID = OffersForm.GUID) as Num" +
                    " from OffersForm ");

            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String strGuid = c.getStr("GUID");
                    int num = c.getInt("Num");

                    if (num == 0)
                        createOfferSources(strGuid);

                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB491", e);
        }
    }

    /**
     * Same as updateBillItemTotals for POS lines, with errors logged under DB448 after rolling
     * back the whole run.
     */
    public static void updatePosItemTotals() {
        AppContext.getDb().transactionBegin();

        try {
            ArbDbCursor c = null;
            try {
                c = AppContext.getDb().rawQuery(" select GUID from PosItems" +
                        " where TotalFinal = 0" +
                        " and Price <> 0 ");

                c.moveToFirst();
                while (!c.isAfterLast()){
                    String guid = c.getGuid("GUID");

                    double total = getPosItemTotal(guid);

                    if (total != 0)
                        AppContext.getDb().execSQL("update PosItems set TotalFinal = " + total +
                            " where GUID = '" + guid + "'");

                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }

            AppContext.getDb().transactionSuccess();
        } catch (Exception ex) {
            AppContext.getDb().transactionRollback();
            ArbGlobal.addError("DB448", ex);
        }
    }
}
