/*
 * Computes line totals for bill and POS item rows and writes them into TotalFinal for rows that
 * still hold zero. billItemTotal and posItemTotal each run one query per item GUID. The query
 * divides Price × Qty by a unit factor taken from Materials, adds Extra and subtracts Disc, and
 * the method then adds the VAT column when it is positive. updateBillTotals and updatePosTotals
 * open a transaction, walk every matching row with a cursor, call the per-item method for each row
 * and update it, and commit only after the whole loop.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

// Bill total calculator
// Computes bill and POS item totals
// with units, discounts, VAT, and extras
public abstract class BillTotals2 {

    // Calculates BillItems total for a given item
    // Applies unit conversion, extras, discounts, and VAT
    public static double billItemTotal(String itemGuid) {
        String sql;
        double total;
        double vat;
        ArbDbCursor c = null;

        // The inner finally closes the cursor on every exit, including the early return. The outer
        // catch logs DB359 and returns 0, so a caller cannot tell a failed query from a missing
        // row or a true zero total.
        try {
            // Calculate base total considering unit conversions
            sql = " select (      BillItems.Price *      BillItems.Qty        /      case BillItems.Unity            When 1 then Materials.Unit2Fact            When 2 then Materials.Unit3Fact            When 3 then Materials.Unit4Fact            When 4 then Materials.Unit5Fact            else 1        end      + BillItems.Extra - BillItems.Disc) as Total,      (BillItems.VAT) as VAT     from BillItems      inner join Materials on Materials.GUID = BillItems.MaterialGUID     where BillItems.GUID = '"
                    + itemGuid + "'";
            try {
                c = AppContext.getDb().rawQuery(sql);
                c.moveToFirst();

                if (c.isAfterLast())
                    return 0d;

                total = c.getDouble("Total");
                vat = c.getDouble("VAT");

                // VAT is added as an amount, not applied as a rate, and only when it is positive.
                // Example: Price 10, Qty 12, Unity 1 with Unit2Fact 12, Extra 2 and Disc 1 gives
                // 10 × 12 / 12 + 2 − 1 = 11, and VAT 1.5 makes it 12.5. Unity 0 or any value above
                // 4 divides by 1.
                if (vat > 0) total += vat;
                return total;
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB359", ex);
            return 0d;
        }
    }

    // Calculates POS item total for a given POS item
    // Applies unit conversion, extras, discounts, and VAT
    public static double posItemTotal(String itemGuid) {
        String sql;
        double total;
        double vat;
        ArbDbCursor c = null;

        try {
            // Same formula and error code as billItemTotal, read from PosItems instead of
            // BillItems.
            sql = " select (      PosItems.Price *      PosItems.Qty        /      case PosItems.Unity            When 1 then Materials.Unit2Fact            When 2 then Materials.Unit3Fact            When 3 then Materials.Unit4Fact            When 4 then Materials.Unit5Fact            else 1        end      + PosItems.Extra - PosItems.Disc) as Total,      (PosItems.VAT) as VAT     from PosItems      inner join Materials on Materials.GUID = PosItems.MaterialGUID     where PosItems.GUID = '"
                    + itemGuid + "'";
            try {
                c = AppContext.getDb().rawQuery(sql);
                c.moveToFirst();

                if (c.isAfterLast())
                    return 0d;

                total = c.getDouble("Total");
                vat = c.getDouble("VAT");

                if (vat > 0) total += vat;
                return total;
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB359", ex);
            return 0d;
        }
    }

    // Updates TotalFinal for all BillItems with zero value
    // Performs a bulk transactional update
    public static void updateBillTotals() {
        double total;
        String guid;

        // The transaction starts before the cursor opens, so all updates of one run commit
        // together or roll back together.
        AppContext.getDb().transactionBegin();
        ArbDbCursor c = null;

        try {
            try {
                // Only rows with zero TotalFinal and non-zero Price are picked, so rows already
                // filled are never recomputed.
                c = AppContext.getDb().rawQuery(" select GUID from BillItems where TotalFinal = 0 and Price <> 0");
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    guid = c.getGuid("GUID");
                    total = billItemTotal(guid);

                    // A zero result is skipped. billItemTotal returns 0 on its own errors, so such
                    // a row stays at zero without aborting the batch, and its exception never
                    // reaches the rollback below.
                    if (total != 0) {
                        AppContext.getDb().execSQL("update BillItems set TotalFinal = " + total + " where GUID = '" + guid + "'");
                    }
                    c.moveToNext();
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // The commit runs only after the loop ends. An exception from the cursor or from an
            // update goes to the catch, which rolls back this run and logs DB449.
            AppContext.getDb().transactionSuccess();
        } catch (Exception ex) {
            AppContext.getDb().transactionRollback();
            ArbGlobal.addError("DB449", ex);
        }
    }

    // Updates TotalFinal for all PosItems with zero value
    // Performs a bulk transactional update
    public static void updatePosTotals() {
        String guid;
        double total;

        AppContext.getDb().transactionBegin();
        ArbDbCursor c = null;

        try {
            try {
                // Mirrors updateBillTotals for PosItems, and its failures are logged as DB448.
                c = AppContext.getDb().rawQuery(" select GUID from PosItems where TotalFinal = 0 and Price <> 0 ");
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    guid = c.getGuid("GUID");
                    total = posItemTotal(guid);

                    if (total != 0) {
                        AppContext.getDb().execSQL("update PosItems set TotalFinal = " + total + " where GUID = '" + guid + "'");
                    }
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
