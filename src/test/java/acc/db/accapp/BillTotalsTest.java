package acc.db.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The totals a bill is saved with: the header amounts AccountUtils.calculateTotals works out from
 * the rows' sums, and the line totals AccountUtils.saveBill / saveBillItems write (ItemTotals).
 */
@RunWith(RobolectricTestRunner.class)
public class BillTotalsTest {

    /**
     * calculateTotals reads its amounts from edit fields, as it does on the bill screen.
     */
    private static ArbDBEditTotal field(double value) {
        ArbDBEditTotal edit = new ArbDBEditTotal(RuntimeEnvironment.getApplication(), null);
        edit.setDouble2(value);
        return edit;
    }

    @Test
    public void headerTakesDiscountExtraAndVatThenTheRemainderOfThePayments() {
        SettingsStore.decimalPlaces = 2;
        // Pinned to 0, the mode these expected numbers hold for.
        SettingsStore.typeCalDiscExtra = 0;
        // the rows as InvoiceItemAdapter.calculateTotals sums them
        NumericSnapshot rows = new NumericSnapshot();
        rows.rate = 200;
        rows.debit = 10;
        rows.total = 3;
        rows.count = 2;

        // 10% discount, an extra of 5, 15% VAT on the net, paid 100 cash and 20 by card
        BillTotals totals = AccountUtils.calculateTotals(rows, field(10), field(5), field(15),
                field(100), field(20), field(0), true, false, true, 1);

        assertEquals(200, totals.itemsTotal, 0.001);
        assertEquals(20, totals.discValue, 0.001);
        assertEquals(5, totals.extraValue, 0.001);
        assertEquals(27.75, totals.vatValue, 0.001);
        assertEquals(212.75, totals.netTotal, 0.001);
        assertEquals(92.75, totals.remaining, 0.001);
        assertEquals(10, totals.itemsVat, 0.001);
        assertEquals(3, totals.totalQty, 0.001);
        assertEquals(2, totals.rowCount);
    }

    @Test
    public void lineTotalAddsVatOnTopAndMaterialsTotalLeavesIncludedVatOut() {
        SettingsStore.decimalPlaces = 2;
        // 2 x 100 with a discount of 20 and 30 VAT added on top
        ItemTotals added = new ItemTotals();
        added.qty = 2;
        added.price = 100;
        added.disc = 20;
        added.vatExclusive = 30;
        // 2 x 100 - 20 + 30 = 210, while the materials total stays at qty x price, before the
        // discount and the VAT.
        assertEquals(210, added.getTotal(), 0.001);
        assertEquals(200, added.getMatsTotal(), 0.001);

        // 1 x 115 with 15% VAT included in the price
        ItemTotals included = new ItemTotals();
        included.qty = 1;
        included.price = 115;
        included.vatInclusive = 15;
        included.vatCelsius = 15;
        assertEquals(115, included.getTotal(), 0.001);
        // The included 15 is taken out of the materials total (115 - 15 = 100) but not out of the
        // line total.
        assertEquals(100, included.getMatsTotal(), 0.001);

        // 12 pieces in base units of a unit of 6, at 30 the unit
        ItemTotals units = new ItemTotals();
        units.qty = 12;
        units.unityFactor = 6;
        units.price = 30;
        // 12 base units / 6 = 2 units, at 30 each = 60.
        assertEquals(60, units.getTotal(), 0.001);
    }
}
