/*
 * Checks three bill rules against the live classes: BillItemAdapter.calculateTotals turning each
 * row's quantity, price, discount, extra and VAT into a line total and bill sums;
 * BillEntryBuilder.addItemEntries posting a sale whose journal lines balance; and
 * AccountUtils.saveBillItems moving a material's Qty up on a purchase and down on a sale. The
 * private helper line() builds an ItemRecord2 for the adapter and builder, and lines() builds a
 * one-row ItemTotals list for saving. The stock test needs a database, so it starts and logs into
 * the accounting flavour itself before inserting its material.
 */
package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules a bill rests on: its line totals, its journal entry and the way it moves stock. */
@RunWith(RobolectricTestRunner.class)
public class BillRulesTest {

    private static ItemRecord2 line(double qty, double price) {
        ItemRecord2 row = new ItemRecord2();
        row.guid = ArbSQLGlobal.newGuid();
        row.qty = qty;
        // The price is stored in the tax field; the adapter and builder read it from there, as the
        // totals below confirm (2 x 100 gives 200 before discount).
        row.tax = price;
        return row;
    }

    @Test
    public void lineTotalsTakeDiscountExtraAndVatAsPercentagesOrAmounts() {
        SettingsStore.decimalPlaces = 2;
        // 2 x 100, 10% discount, 5% extra, 15% VAT added on the net 190: 200 - 20 + 10 + 28.5
        ItemRecord2 percents = line(2, 100);
        percents.cost = 10;
        percents.paid = 5;
        // Percentages go in cost (discount), paid (extra) and adjust (VAT); a positive adjust adds
        // VAT on top of the net line.
        percents.adjust = 15;
        // 1 x 50 with a discount of 15 and an extra of 7 given as amounts
        ItemRecord2 amounts = line(1, 50);
        // Amounts go straight into total and stock, the same fields the adapter writes back with
        // the amounts it works out from percentages.
        amounts.total = 15;
        amounts.stock = 7;
        // 1 x 120 with 20% VAT included in the price: 20 of it is VAT, the line stays 120
        // (the program cuts amounts to the decimal places, so 115 at 15% would show 14.99)
        ItemRecord2 included = line(1, 120);
        // A negative adjust marks VAT as included: 120 x 20 / 120 = 20 is split out of the price
        // while the line total stays 120.
        included.adjust = -20;

        BillItemAdapter adapter = new BillItemAdapter();
        adapter.rows = new ItemRecord2[]{percents, amounts, included};
        adapter.rowCount = 3;
        NumericSnapshot totals = adapter.calculateTotals();

        assertEquals(20, percents.total, 0.001);
        assertEquals(10, percents.stock, 0.001);
        // 218.5 = 200 - 20 + 10 + 15% of the net 190; the amounts row gives 42 = 50 - 15 + 7.
        assertEquals(218.5, percents.volume, 0.001);
        assertEquals(42, amounts.volume, 0.001);
        assertEquals(120, included.volume, 0.001);
        // rate sums the three line totals, debit holds the VAT added on top and balance the VAT
        // included, kept as separate sums.
        assertEquals(218.5 + 42 + 120, totals.rate, 0.001);
        assertEquals(28.5, totals.debit, 0.001);
        assertEquals(20, totals.balance, 0.001);
    }

    @Test
    public void journalEntryOfASaleNetsToZero() throws Exception {
        BillEntryBuilder builder = new BillEntryBuilder(null);
        builder.entryGuid = ArbSQLGlobal.newGuid();
        builder.isInput = false;
        builder.custAccGuid = ArbSQLGlobal.newGuid();
        builder.defBillAccGuid = ArbSQLGlobal.newGuid();
        builder.defDiscItemAccGuid = ArbSQLGlobal.newGuid();
        builder.defExtraItemAccGuid = ArbSQLGlobal.newGuid();
        builder.defVatAccGuid = ArbSQLGlobal.newGuid();
        builder.defDiscAccGuid = ArbSQLGlobal.newGuid();
        // A bill-level discount of 5, on top of the item discount, which comes off what the
        // customer owes.
        builder.discount = 5;
        // 2 x 100 with an item discount of 20, an extra of 10 and 28.5 VAT on top
        ItemRecord2 item = line(2, 100);
        item.total = 20;
        item.stock = 10;
        // Here the amounts are given directly: total the discount, stock the extra and max the
        // VAT.
        item.max = 28.5;
        builder.itemCount = 1;
        builder.addItemEntries(new ItemRecord2[]{item});

        double debit = 0, credit = 0, customer = 0;
        for (JournalEntry entry : builder.entryLines) {
            debit += entry.debit;
            credit += entry.credit;
            // Only lines on the customer account count toward what the customer owes; debit minus
            // credit gives its net.
            if (entry.code.equals(builder.custAccGuid))
                customer += entry.debit - entry.credit;
        }
        assertEquals(debit, credit, 0.001);
        // the customer owes the bill: 200 - 20 + 10 + 28.5 - 5
        assertEquals(213.5, customer, 0.001);
    }

    @Test
    public void purchaseAddsStockAndSaleTakesItAway() throws Exception {
        FlavourStart accounting = new FlavourStart("accountting");
        accounting.start(60000);
        assertTrue(accounting.isLoggedIn());
        String material = ArbSQLGlobal.newGuid();
        AppContext.getDb().execSQL(" insert into Materials (Number, GUID, Code, Name, LatinName, Qty) values (1, '" + material
                + "', 'M1', 'Material', 'Material', 0) ");
        String store = ArbSQLGlobal.newGuid();

        // Only the final argument differs between the two saves: true raises Qty by 5, false then
        // lowers it by 2 to 3.
        AccountUtils.saveBillItems(ArbSQLGlobal.newGuid(), lines(material, store, 5), true, false, true);
        assertEquals(5, AppContext.getDb().getValueDouble("Materials", "Qty", "GUID = '" + material + "'", 0), 0.001);
        AccountUtils.saveBillItems(ArbSQLGlobal.newGuid(), lines(material, store, 2), true, false, false);
        assertEquals(3, AppContext.getDb().getValueDouble("Materials", "Qty", "GUID = '" + material + "'", 0), 0.001);
    }

    private static ArrayList<ItemTotals> lines(String material, String store, double qty) {
        ItemTotals item = new ItemTotals();
        item.guid = ArbSQLGlobal.newGuid();
        item.number = 1;
        item.materialGuid = material;
        item.storeGuid = store;
        item.qty = qty;
        // A unit factor of 1 means qty is already in base units, so Qty moves by exactly qty.
        item.unityFactor = 1;
        item.price = 10;
        ArrayList<ItemTotals> rows = new ArrayList<>();
        rows.add(item);
        return rows;
    }
}
