package acc.db.accapp;

import acc.db.acclib.UnitySpinner;

import com.taldavik.start.FlavourStart;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static acc.db.accapp.InventoryCardsTest.click;
import static acc.db.accapp.InventoryCardsTest.lastToast;
import static acc.db.accapp.InventoryCardsTest.open;
import static acc.db.accapp.InventoryCardsTest.scan;
import static acc.db.accapp.InventoryCardsTest.touch;
import static com.taldavik.start.FlavourStart.find;
import static com.taldavik.start.FlavourStart.rows;
import static com.taldavik.start.FlavourStart.text;
import static com.taldavik.start.FlavourStart.texts;
import static com.taldavik.start.FlavourStart.topDialog;
import static com.taldavik.start.FlavourStart.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The material list (stock balances per store, from the main menu of the accounting flavour):
 * a counted quantity entered on a row is reconciled by a store bill, and the list prints.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryListsTest {

    /** The material of the list: 24 cans of it were put into the main store. */
    private String cola;
    private String mainStore;

    @Test
    public void countedQuantityIsReconciledByAStoreBill() throws Exception {
        FlavourStart acc = start();
        ListMaterials list = (ListMaterials) open(acc, "list_materials");
        ListView rowsView = find(list, R.id.listMaterials);
        assertEquals("1 Cola Drinks 24 Can Main store", rowText(rowsView, 0));
        // the balances in the second unit (boxes of 12), after a refresh
        ((UnitySpinner) find(list, R.id.unitSpinner)).setSelection(2);
        // the second unit is the box with Unit2Fact 12, so 24 cans show as 2 boxes once the list
        // is refreshed by this click
        click(list, R.id.navPrint);
        assertEquals("1 Cola Drinks 2 Box Main store", rowText(rowsView, 0));

        // the scanned barcode of the box selects the material's row; a touch on the selected row asks for the count
        scan(list, R.id.edtMa, "6002");
        assertEquals(0, list.materialLoader.selectedPosition);
        // without the store input and output patterns of the settings the count is not taken
        String storeOut = AccountSelection.patternsStoreOut;
        // the empty GUID counts as an unset pattern; the real one is restored before the next
        // touch so the count below is taken
        AccountSelection.patternsStoreOut = AppContext.EMPTY_GUID;
        touch(rowsView, 0);
        assertEquals("Activate the program to use this.", lastToast());
        AccountSelection.patternsStoreOut = storeOut;
        touch(rowsView, 0);
        Dialog count = topDialog();
        // the count dialog opens with the current balance in the selected unit, 2 boxes; typing 1
        // means one box is missing
        assertEquals("2", text(count, R.id.edtMaterialQuantity));
        type(count, R.id.edtPriceNotes, "1");
        click(count, R.id.btnSave);

        // one box (12 cans) goes out of the main store by a posted store output bill
        List<String[]> bill = rows("select BillItems.Qty, BillItems.StoreGUID, BillItems.MaterialGUID, Bills.IsPosted from Bills"
                + " inner join BillItems on BillItems.ParentGUID = Bills.GUID where Bills.BillsPatternsGUID = '" + storeOut + "'");
        assertEquals(1, bill.size());
        // the quantity is kept in cans, 1 box × 12 = 12, and IsPosted is 1 because start() makes
        // the store patterns post by themselves
        assertArrayEquals(new String[]{"12", mainStore, cola, "1"}, bill.get(0));
        assertEquals("1 Cola Drinks 1 Box Main store", rowText(rowsView, 0));
    }

    @Test
    public void secondCountOfAStoreExtendsItsBillAndItsEntry() throws Exception {
        FlavourStart acc = start();
        // the store output pattern prices at the consumer price and makes its journal entry by
        // itself (set so on its pattern card)
        String storeOut = AccountSelection.patternsStoreOut;
        AppContext.getDb().execSQL("update BillsPatterns set IsAutoEntry = 1, DefPrice = 6 where GUID = '" + storeOut + "'");
        // a consumer price above zero gives the entry a debit, checked by the first assertion
        // below
        AppContext.getDb().execSQL("update Materials set Consumer = 2 where GUID = '" + cola + "'");
        ListMaterials list = (ListMaterials) open(acc, "list_materials");
        ListView rowsView = find(list, R.id.listMaterials);
        ((UnitySpinner) find(list, R.id.unitSpinner)).setSelection(2);
        click(list, R.id.navPrint);

        // one box is counted less, and then one more
        String[] entryDebit = new String[2];
        // 2 → 1 box takes out 12 cans, then 1 → 0 another 12, which gives 24 on the single bill
        // checked below
        String[] counted = {"1", "0"};
        for (int i = 0; i < 2; i++) {
            scan(list, R.id.edtMa, "6002");
            touch(rowsView, 0);
            Dialog count = topDialog();
            type(count, R.id.edtPriceNotes, counted[i]);
            click(count, R.id.btnSave);
            // read after each save, so the second value covers both counts of the same bill
            entryDebit[i] = rows("select sum(Debit) from EntryBondsItems where ParentGUID = (select EntryGUID from Bills"
                    + " where BillsPatternsGUID = '" + storeOut + "')").get(0)[0];
        }

        // the second count goes into the same store bill, and its entry is made again for both
        List<String[]> bill = rows("select GUID from Bills where BillsPatternsGUID = '" + storeOut + "'");
        assertEquals(1, bill.size());
        assertEquals("24", rows("select sum(Qty) from BillItems where ParentGUID = '" + bill.get(0)[0] + "'").get(0)[0]);
        assertTrue(Double.parseDouble(entryDebit[0]) > 0);
        // the entry is made again for both counts, so twice the debit; the delta allows for
        // rounding of the stored doubles
        assertEquals(2 * Double.parseDouble(entryDebit[0]), Double.parseDouble(entryDebit[1]), 0.001);
    }

    @Test
    public void listPrintsItsRows() throws Exception {
        FlavourStart acc = start();
        // the maximum pages of a printed report (printer settings)
        SettingsStore.rowsPerPage = 10;
        ListMaterials list = (ListMaterials) open(acc, "list_materials");

        // this button opens the print preview dialog checked below
        click(list, R.id.navHolderSort);

        Dialog preview = topDialog();
        assertEquals("Material balances", text(preview, R.id.items_preview_dialog_caption_label));
        LinearLayout pages = find(preview, R.id.items_preview_dialog_content);
        // one material row fits on a single page
        assertEquals(1, pages.getChildCount());
        assertNotNull(((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap());
    }

    /**
     * Starts the accounting flavour on a new database holding one material (a can of Cola, boxes
     * of 12, each with its barcode) of which 24 cans were bought into the main store; the store patterns post by
     * themselves (set so on their pattern cards).
     */
    private FlavourStart start() throws Exception {
        FlavourStart acc = new FlavourStart("account");
        acc.start();
        assertTrue(acc.isLoggedIn());
        String drinks = ArbSQLGlobal.newGuid().toUpperCase();
        AppContext.getDb().execSQL("insert into Groups (Number, GUID, Code, Name, LatinName, IsView, ParentGUID) values (1, '"
                + drinks + "', '1', 'Drinks', 'Drinks', 1, '" + AppContext.EMPTY_GUID + "')");
        cola = ArbSQLGlobal.newGuid().toUpperCase();
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into Materials (Number, GUID, Code, Name, LatinName, IsView, GroupGUID,"
                + " Unity, Unit2, Unit2Fact, DefUnit, Type, Barcode, Barcode2) values (1, ?, '101', 'Cola', 'Cola', 1, ?, 'Can', 'Box', 12, 0, 0, '6001', '6002') ");
        st.bindGuid(1, cola);
        st.bindGuid(2, drinks);
        st.executeInsert();
        // posting on save is what makes the store output bill of a count come out with IsPosted 1
        AppContext.getDb().execSQL("update BillsPatterns set IsAutoWarehouses = 1 where GUID in ('"
                + AccountSelection.patternsStoreIn + "', '" + AccountSelection.patternsStoreOut + "')");
        // the main store is the one with code '1'; get(0) fails at once if there is none
        mainStore = rows("select GUID from Stores where Code = '1'").get(0)[0];
        ItemTotals cans = new ItemTotals();
        cans.materialGuid = cola;
        cans.qty = 24;
        ArrayList<ItemTotals> items = new ArrayList<>();
        items.add(cans);
        // 24 cans go into the main store by a store input bill, the balance every test starts from
        AccountUtils.saveBill(acc.menu, ArbSQLGlobal.newGuid(), AccountSelection.patternsStoreIn, "2024-01-02", "2024-01-02 10:00:00", "",
                0, AppContext.EMPTY_GUID, AppContext.EMPTY_GUID, mainStore, 0, 0, 0, 0, 0, false,
                AppContext.userGuid, AppContext.defaultCurrency.guid, 1, items, true);
        return acc;
    }

    private static String rowText(ListView list, int position) {
        // a fresh row view (no convertView) with its texts joined by spaces, e.g. "1 Cola Drinks
        // 24 Can Main store"
        return String.join(" ", texts(list.getAdapter().getView(position, null, list)));
    }
}
