/*
 * Robolectric tests that work the account flavour's documents through their own screens and then
 * read the rows back: bills, assembly, transfer, bonds, journal entries, the stock count and the
 * POS merge. start opens the flavour with the material Pencil inserted. When extra SQL is given,
 * start inserts it and starts the flavour again so that a menu built at start can include the new
 * pattern. The GUID constants name the patterns, accounts, store and materials that the tests open
 * with f.open or compare in queries. Small helpers wrap SQL (sql, value, number), user picks
 * (pick, menuRow) and the accounting checks: assertBalanced, debit and stock.
 */
package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accounting documents of the account program, each from the start: the menu item of the
 * pattern, input typed into the screen's views, the screen's own save, and the rows read back
 * (the document, its items, the stock, its journal entry).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsJobsTest {

    /**
     * These GUIDs are compared with rows already in the new database or passed to f.open. PENCIL
     * is inserted by start, and KIT only by the assembly test.
     */
    static final String SALES = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    static final String PURCHASES = "8DC7CE8C-5271-5CD9-B2DD-89FD4D713CF2";
    static final String ASSEMBLY = "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2";
    static final String RECEIPT = "8DD7CE8C-6271-6CD1-B2DD-89FD4D713CF2";
    static final String OPENING = "8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2";
    static final String CASH_BOX = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String CASH_CUSTOMER = "6E61ACF0-7879-57C1-B196-00190FA77C00";
    static final String SALES_ACCOUNT = "44EC1F91-5EA5-5161-8842-50311B2945B4";
    static final String PURCHASES_ACCOUNT = "5AE3809E-9D6C-5289-8E45-2EB436EB71B6";
    static final String MAIN_STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
    static final String PENCIL = "A1111111-1111-1111-1111-111111111111";
    static final String KIT = "A2222222-1111-1111-1111-111111111111";

    /**
     * Starts the account program on a new database with a material, and, when the data the test
     * needs changes the menu (a pattern), puts it in and starts again, as the next start of the
     * program shows it.
     */
    static FlavourStart start(String flavour, String... menuData) throws Exception {
        FlavourStart f = new FlavourStart(flavour);
        f.start();
        assertTrue(f.isLoggedIn());
        // Pencil gets code M1 and barcode 111, which the tests type to pick it.
        sql(" insert into Materials (Number, GUID, Code, Name, LatinName, Barcode, Unity, IsView) values (1, '" + PENCIL
                + "', 'M1', 'Pencil', 'Pencil', '111', 'Piece', 1) ");
        // With no extra data the first run is what the caller gets.
        if (menuData.length == 0)
            return f;
        for (String row : menuData)
            sql(row);
        // The first run is destroyed, and a new run of the same flavour on the same database logs
        // in again and is returned.
        f.controller.pause().stop().destroy();
        FlavourStart again = new FlavourStart(flavour);
        again.start();
        assertTrue(again.isLoggedIn());
        return again;
    }

    static void sql(String sql) throws Exception {
        AppContext.getDb().execSQL(sql);
    }

    static String value(String sql) throws Exception {
        List<String[]> rows = FlavourStart.rows(sql);
        // The first column of the first row, or null when the query gives no rows. number parses
        // this value, so number throws if the value is null.
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    static double number(String sql) throws Exception {
        return Double.parseDouble(value(sql));
    }

    /** Types a code in a search field and presses Enter, as the user picks a card by its code. */
    static void pick(Activity screen, int id, String code) throws Exception {
        // The trailing newline acts as Enter in the search field, and quiet lets the lookup fill
        // the screen.
        FlavourStart.type(screen, id, code + "\n");
        FlavourStart.quiet();
    }

    /** Picks the row with this title in the popup menu the program showed last. */
    static void menuRow(String title) throws Exception {
        // Only the latest popup menu is searched. The item is fired through the listener the
        // program set on it, the same path a tap takes.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                FlavourStart.quiet();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static String dialogText() {
        Dialog dialog = FlavourStart.topDialog();
        // An empty string when no dialog is open, so a contains check fails instead of throwing.
        return dialog == null ? "" : FlavourStart.texts(dialog).toString();
    }

    static String lastToast() throws Exception {
        List<String> toasts = FlavourStart.toasts();
        return toasts.isEmpty() ? "" : toasts.get(toasts.size() - 1);
    }

    /** The debit and credit of each line of an entry net to zero. */
    static void assertBalanced(String entryGuid) throws Exception {
        // The 0.001 tolerance absorbs floating-point error in the sums.
        assertEquals(number(" select sum(Debit) from EntryBondsItems where ParentGUID = '" + entryGuid + "' "),
                number(" select sum(Credit) from EntryBondsItems where ParentGUID = '" + entryGuid + "' "), 0.001);
    }

    static double debit(String entryGuid, String account) throws Exception {
        // This is one account's net on one entry: debit minus credit. It is positive when the
        // account is debited and negative when it is credited; for example, 30 and -30 for a sale
        // of 30.
        return number(" select sum(Debit) - sum(Credit) from EntryBondsItems where ParentGUID = '" + entryGuid
                + "' and AccountGUID = '" + account + "' ");
    }

    static double stock(String material, String store) throws Exception {
        String qty = value(" select Qty from StoresInventory where MaterialGUID = '" + material + "' and StoreGUID = '" + store + "' ");
        // A material with no StoresInventory row in the store counts as zero stock.
        return qty == null ? 0 : Double.parseDouble(qty);
    }

    // ---------------------------------------------------------------- bills

    @Test
    public void salesBillTakesTheStockAndItsEntryOpensTheBillAgain() throws Exception {
        FlavourStart f = start("account");
        Activity bill = f.open(SALES);

        // a bill with no row is refused
        FlavourStart.click(bill, R.id.buttonSave);
        // The empty save answers with the no-items message in a dialog, which is dismissed before
        // the count shows no bill was written.
        assertTrue(dialogText(), dialogText().contains(AppContext.getLang(R.string.message_bill_no_items)));
        FlavourStart.topDialog().dismiss();
        assertEquals("0", value(" select count(*) from Bills "));

        // One row of 3 Pencils at 10 is added to the bill and then saved.
        pick(bill, R.id.materialEdit, "M1");
        FlavourStart.type(bill, R.id.quantityEdit, "3");
        FlavourStart.type(bill, R.id.priceEdit, "10");
        FlavourStart.click(bill, R.id.buttonAddItems);
        FlavourStart.click(bill, R.id.buttonSave);

        String billGuid = value(" select GUID from Bills where BillsPatternsGUID = '" + SALES + "' ");
        // 3 × 10 = 30, and the bill's customer account falls to the cash box.
        assertEquals(30, number(" select TotalFinal from Bills "), 0.001);
        assertEquals(CASH_BOX, value(" select CustAccGUID from Bills "));
        assertEquals(3, number(" select Qty from BillItems where ParentGUID = '" + billGuid + "' and MaterialGUID = '" + PENCIL + "' "), 0.001);
        // The store held no pencils, so the sale takes it from 0 to -3.
        assertEquals(-3, stock(PENCIL, MAIN_STORE), 0.001);

        // its journal entry, generated from the bill's menu: the cash box pays the sales account
        FlavourStart.click(bill, R.id.buttonMenu);
        // The entry row is generated from the bill's menu, found by the localized title of its
        // generate_entry row.
        menuRow(AppContext.getLang(R.string.generate_entry));
        String entryGuid = value(" select EntryGUID from Bills where GUID = '" + billGuid + "' ");
        assertBalanced(entryGuid);
        assertEquals(30, debit(entryGuid, CASH_BOX), 0.001);
        assertEquals(-30, debit(entryGuid, SALES_ACCOUNT), 0.001);

        // the bill's entry button opens the entry, and the entry opens its bill
        FlavourStart.click(bill, R.id.buttonEntryBonds);
        Activity entry = FlavourStart.started();
        assertTrue(entry instanceof EntryBonds);
        // currentGuid shows the entry screen opened on this bill's entry. The entry's btnAdd then
        // opens a Bills screen on the same bill.
        assertEquals(entryGuid, ((EntryBonds) entry).currentGuid);
        FlavourStart.click(entry, R.id.btnAdd);
        Activity source = FlavourStart.started();
        assertTrue(source instanceof Bills);
        assertEquals(billGuid, ((Bills) source).currentGuid);
    }

    @Test
    public void entryTheDatabaseRefusesIsReportedAsNotSaved() throws Exception {
        FlavourStart f = start("account");
        Activity bill = f.open(SALES);
        pick(bill, R.id.materialEdit, "M1");
        FlavourStart.type(bill, R.id.quantityEdit, "3");
        FlavourStart.type(bill, R.id.priceEdit, "10");
        FlavourStart.click(bill, R.id.buttonAddItems);
        FlavourStart.click(bill, R.id.buttonSave);
        // the database fails the entry's write
        sql(" create trigger EntryRefused before insert on EntryBonds begin select raise(abort, 'disk I/O error'); end ");
        FlavourStart.click(bill, R.id.buttonMenu);
        menuRow(AppContext.getLang(R.string.generate_entry));
        // The abort raised by the trigger stops the insert, so no EntryBonds row exists, and the
        // screen must report could_not_save.
        assertEquals("0", value(" select count(*) from EntryBonds "));
        assertTrue(dialogText(), dialogText().contains(AppContext.getLang(R.string.could_not_save)));
    }

    @Test
    public void purchaseAndSalesReturnBringStockInAndPostTheOtherWay() throws Exception {
        // The extra row adds a pattern named Sales return with IsInput set, using the sales
        // account and the cash box. The restart inside start puts it in the menu.
        FlavourStart f = start("account",
                " insert into BillsPatterns (Number, GUID, Code, Name, LatinName, Type, BillType, IsInput, DefStoreGUID, DefCustGUID,"
                        + " DefCurrencyGUID, DefBillAccGUID, DefCashAccGUID, BranchGUID, IsView, Ord) values (10, 'F1111111-1111-1111-1111-111111111111',"
                        + " '10', 'Sales return', 'Sales return', 1, 3, 1, '" + MAIN_STORE + "', 'E7F21F09-86BA-4784-BE31-7E13BB6A9492',"
                        + " '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', '" + SALES_ACCOUNT + "', '" + CASH_BOX + "', '8A17E273-2DB1-44A6-BEB7-66318D4F9A39', 1, 10) ");

        Activity purchase = f.open(PURCHASES);
        pick(purchase, R.id.materialEdit, "M1");
        FlavourStart.type(purchase, R.id.quantityEdit, "10");
        FlavourStart.type(purchase, R.id.priceEdit, "6");
        FlavourStart.click(purchase, R.id.buttonAddItems);
        FlavourStart.click(purchase, R.id.buttonSave);
        FlavourStart.click(purchase, R.id.buttonMenu);
        menuRow(AppContext.getLang(R.string.generate_entry));
        // Buying 10 at 6 puts 10 in the main store. Its entry debits the purchases account 60
        // against the cash box.
        assertEquals(10, stock(PENCIL, MAIN_STORE), 0.001);
        String purchaseEntry = value(" select EntryGUID from Bills where BillsPatternsGUID = '" + PURCHASES + "' ");
        assertBalanced(purchaseEntry);
        assertEquals(60, debit(purchaseEntry, PURCHASES_ACCOUNT), 0.001);
        assertEquals(-60, debit(purchaseEntry, CASH_BOX), 0.001);

        Activity salesReturn = f.open("F1111111-1111-1111-1111-111111111111");
        pick(salesReturn, R.id.materialEdit, "M1");
        FlavourStart.type(salesReturn, R.id.quantityEdit, "2");
        FlavourStart.type(salesReturn, R.id.priceEdit, "10");
        FlavourStart.click(salesReturn, R.id.buttonAddItems);
        FlavourStart.click(salesReturn, R.id.buttonSave);
        FlavourStart.click(salesReturn, R.id.buttonMenu);
        menuRow(AppContext.getLang(R.string.generate_entry));
        // Returning 2 takes the stock from 10 to 12. Its entry debits the sales account 20 and
        // credits the cash box, the reverse of a sale.
        assertEquals(12, stock(PENCIL, MAIN_STORE), 0.001);
        String returnEntry = value(" select EntryGUID from Bills where BillsPatternsGUID = 'F1111111-1111-1111-1111-111111111111' ");
        assertBalanced(returnEntry);
        assertEquals(20, debit(returnEntry, SALES_ACCOUNT), 0.001);
        assertEquals(-20, debit(returnEntry, CASH_BOX), 0.001);
    }

    @Test
    public void assemblyAddsTheKitAndTakesItsComponents() throws Exception {
        FlavourStart f = start("account");
        // Kit K1 has IsAssemble set, and its one AssembleMaterial row asks for 2 Pencils per kit.
        sql(" insert into Materials (Number, GUID, Code, Name, LatinName, Unity, IsView, IsAssemble) values (2, '" + KIT
                + "', 'K1', 'Kit', 'Kit', 'Piece', 1, 1) ");
        sql(" insert into AssembleMaterial (Number, GUID, ParentGUID, MaterialGUID, Unity, Qty) values (1,"
                + " 'A3333333-1111-1111-1111-111111111111', '" + KIT + "', '" + PENCIL + "', 0, 2) ");
        Activity assembly = f.open(ASSEMBLY);
        // Three kits are assembled in a single row.
        pick(assembly, R.id.materialEdit, "K1");
        FlavourStart.type(assembly, R.id.quantityEdit, "3");
        FlavourStart.click(assembly, R.id.buttonAddItems);
        FlavourStart.click(assembly, R.id.buttonSave);

        assertEquals("1", value(" select count(*) from AssembleOperation where AssemblePatternsGUID = '" + ASSEMBLY + "' "));
        // the kit goes in by the "finished goods input" bill, its components out by the other
        assertEquals(3, stock(KIT, MAIN_STORE), 0.001);
        // 3 kits × 2 = 6 pencils are taken from a store that held none, leaving -6.
        assertEquals(-6, stock(PENCIL, MAIN_STORE), 0.001);
        // The bill under BillInGUID carries the 3 kits, and the bill under BillOutGUID carries the
        // 6 pencils.
        assertEquals(3, number(" select Qty from BillItems where ParentGUID = (select BillInGUID from AssembleOperation) "), 0.001);
        assertEquals(6, number(" select Qty from BillItems where ParentGUID = (select BillOutGUID from AssembleOperation) "), 0.001);
    }

    @Test
    public void transferMovesTheStockToAnotherStoreOnly() throws Exception {
        // The added rows are a second store, Shop, and a transfer pattern tied to two bill
        // patterns with IsChangeStores set.
        FlavourStart f = start("account",
                " insert into Stores (Number, GUID, Code, Name, LatinName, IsView) values (2, 'B2222222-1111-1111-1111-111111111111', '2', 'Shop', 'Shop', 1) ",
                " insert into TransferPatterns (Number, GUID, Code, Name, LatinName, IsView, PatternsInGUID, PatternsOutGUID, IsChangeStores)"
                        + " values (1, 'C1111111-1111-1111-1111-111111111111', '1', 'Transfer', 'Transfer', 1,"
                        + " '8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2', '8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2', 1) ");
        Activity transfer = f.open("C1111111-1111-1111-1111-111111111111");
        // Both stores are picked as code 1, so the save below meets the same-store refusal.
        pick(transfer, R.id.storeOutEdit, "1");
        pick(transfer, R.id.storeInEdit, "1");
        pick(transfer, R.id.materialEdit, "M1");
        FlavourStart.type(transfer, R.id.quantityEdit, "4");
        FlavourStart.click(transfer, R.id.buttonAddItems);

        // a transfer into the store it leaves is refused
        FlavourStart.click(transfer, R.id.buttonSave);
        assertEquals(AppContext.getLang(R.string.must_enter_a_store), lastToast());
        assertEquals("0", value(" select count(*) from TransferOperation "));

        // With Shop as the target the save goes through: 4 leave the main store and 4 reach Shop.
        pick(transfer, R.id.storeInEdit, "2");
        FlavourStart.click(transfer, R.id.buttonSave);
        assertEquals("1", value(" select count(*) from TransferOperation "));
        assertEquals(-4, stock(PENCIL, MAIN_STORE), 0.001);
        assertEquals(4, stock(PENCIL, "B2222222-1111-1111-1111-111111111111"), 0.001);
        // The two moves net to 0, so the material's own Qty stays 0.
        assertEquals(0, number(" select Qty from Materials where GUID = '" + PENCIL + "' "), 0.001);
    }

    // ---------------------------------------------------------------- bonds and entries

    @Test
    public void receiptBondPostsTheCustomerAgainstTheCashBox() throws Exception {
        FlavourStart f = start("account");
        Activity bond = f.open(RECEIPT);
        // Account 601 is picked by code and credited 50. btnSide adds the line, and btnDelete is
        // the button that saves this bond.
        pick(bond, R.id.acEdit, "601");
        FlavourStart.type(bond, R.id.etCredit, "50");
        FlavourStart.click(bond, R.id.btnSide);
        FlavourStart.click(bond, R.id.btnDelete);

        String entryGuid = value(" select EntryGUID from Bonds where BondsPatternsGUID = '" + RECEIPT + "' ");
        // The bond's own account is the cash box. It is debited 50 while account 601, the cash
        // customer, is credited 50.
        assertEquals(CASH_BOX, value(" select AccountGUID from Bonds "));
        assertBalanced(entryGuid);
        assertEquals(50, debit(entryGuid, CASH_BOX), 0.001);
        assertEquals(-50, debit(entryGuid, CASH_CUSTOMER), 0.001);
    }

    @Test
    public void smartBondPaysTheFaceAccountFromTheCashBox() throws Exception {
        FlavourStart f = start("account");
        Activity bond = f.open(OPENING);
        // Account 4 and face account 601 are picked by code before any amount is typed.
        pick(bond, R.id.accountEdit, "4");
        pick(bond, R.id.faceAccountEdit, "601");

        // no amount, no bond
        FlavourStart.click(bond, R.id.saveButton);
        // Without an amount the save answers invalid_number and writes no bond.
        assertEquals(AppContext.getLang(R.string.invalid_number), lastToast());
        assertEquals("0", value(" select count(*) from Bonds "));

        FlavourStart.type(bond, R.id.priceEdit, "70");
        FlavourStart.click(bond, R.id.saveButton);
        // With 70 typed, the entry debits the face account, the cash customer, and credits the
        // cash box.
        String entryGuid = value(" select EntryGUID from Bonds where BondsPatternsGUID = '" + OPENING + "' ");
        assertBalanced(entryGuid);
        assertEquals(70, debit(entryGuid, CASH_CUSTOMER), 0.001);
        assertEquals(-70, debit(entryGuid, CASH_BOX), 0.001);
    }

    @Test
    public void smartBondInAnotherCurrencyShowsItsAmountOnEveryOpening() throws Exception {
        // The extra row adds EUR at CurrencyVal 2. The restart inside start lets the bond's
        // currency spinner list it.
        FlavourStart f = start("account",
                " insert into Currency (Number, GUID, Code, Name, LatinName, IsView, PartName, PartPrecision, CurrencyVal) values (2,"
                        + " 'F1111111-1111-1111-1111-111111111111', 'EUR', 'Euro', 'Euro', 1, 'Cent', 100, 2) ");
        BondsSmart bond = (BondsSmart) f.open(OPENING);
        pick(bond, R.id.accountEdit, "4");
        pick(bond, R.id.faceAccountEdit, "601");
        // setGUID chooses EUR on the spinner directly, and quiet lets the choice take effect.
        bond.currencySpinner.setGUID("F1111111-1111-1111-1111-111111111111");
        FlavourStart.quiet();
        FlavourStart.type(bond, R.id.priceEdit, "70");
        FlavourStart.click(bond, R.id.saveButton);
        // 70 euros at 2 are kept as 140 on the lines
        String guid = value(" select GUID from Bonds ");
        // The bond keeps the rate 2, while its entry line holds the local amount.
        assertEquals(2, number(" select CurrencyVal from Bonds "), 0.001);
        assertEquals(140, debit(value(" select EntryGUID from Bonds "), CASH_CUSTOMER), 0.001);

        // opened again from a new bond (in the local currency), and once more
        bond.finish();
        bond = (BondsSmart) f.open(OPENING);
        // loadByPosition(-1, guid) loads the saved bond by its GUID. Both times the amount field
        // must show the euro amount, 70, not the 140 on the lines.
        for (int i = 0; i < 2; i++) {
            bond.loadByPosition(-1, guid);
            FlavourStart.quiet();
            assertEquals(70, bond.amountEdit3.getDouble(), 0.001);
        }
    }

    @Test
    public void fundMovementPostsEachLineAgainstTheFund() throws Exception {
        // The extra row adds a Fund movement bond pattern whose default account is the cash box,
        // with both the debit and credit fields on.
        FlavourStart f = start("account",
                " insert into BondsPatterns (Number, GUID, Code, Name, LatinName, Type, DefAccGUID, DefCurrencyGUID, IsFieldDebit,"
                        + " IsFieldCredit, IsView, Ord) values (4, 'D1111111-1111-1111-1111-111111111111', '4', 'Fund movement',"
                        + " 'Fund movement', 2, '" + CASH_BOX + "', '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 1, 1, 4) ");
        Activity fund = f.open("D1111111-1111-1111-1111-111111111111");
        // A single line debits account 601 with 25. btnAdd adds it and btnFinalSave saves the
        // movement.
        pick(fund, R.id.txtName, "601");
        FlavourStart.type(fund, R.id.txtDebit, "25");
        FlavourStart.click(fund, R.id.btnAdd);
        FlavourStart.click(fund, R.id.btnFinalSave);

        // The entry is found through its cash customer line; the fund's cash box must take the
        // opposite 25.
        String entryGuid = value(" select ParentGUID from EntryBondsItems where AccountGUID = '" + CASH_CUSTOMER + "' ");
        assertNotNull(entryGuid);
        assertBalanced(entryGuid);
        assertEquals(25, debit(entryGuid, CASH_CUSTOMER), 0.001);
        assertEquals(-25, debit(entryGuid, CASH_BOX), 0.001);
    }

    @Test
    public void journalEntryIsSavedOnlyWhenItBalances() throws Exception {
        FlavourStart f = start("account");
        Activity entry = f.open("entry_bonds");
        // Account 601 is debited 40 and account 4 credited 30, which leaves the entry 10 short.
        pick(entry, R.id.acEdit, "601");
        FlavourStart.type(entry, R.id.etDebit, "40");
        FlavourStart.click(entry, R.id.btnSide);
        pick(entry, R.id.acEdit, "4");
        FlavourStart.type(entry, R.id.etCredit, "30");
        FlavourStart.click(entry, R.id.btnSide);

        FlavourStart.click(entry, R.id.btnDelete);
        // The save answers not_balance and writes no entry.
        assertEquals(AppContext.getLang(R.string.not_balance), lastToast());
        assertEquals("0", value(" select count(*) from EntryBonds "));

        // A third line credits account 5 with 10, bringing the credits to 40. The save then writes
        // one entry with three lines.
        pick(entry, R.id.acEdit, "5");
        FlavourStart.type(entry, R.id.etCredit, "10");
        FlavourStart.click(entry, R.id.btnSide);
        FlavourStart.click(entry, R.id.btnDelete);
        String entryGuid = value(" select GUID from EntryBonds ");
        assertBalanced(entryGuid);
        assertEquals(40, debit(entryGuid, CASH_CUSTOMER), 0.001);
        assertEquals("3", value(" select count(*) from EntryBondsItems where ParentGUID = '" + entryGuid + "' "));
    }

    // ---------------------------------------------------------------- stock count and POS bills

    @Test
    public void manualCountAddsEachScanToTheStoreCount() throws Exception {
        FlavourStart f = start("account");
        // Every material gets the new group Office, so Pencil has a group when the count screen
        // reads it.
        sql(" update Materials set GroupGUID = '" + ImportExport.createGroup("Office") + "' ");
        Activity count = f.open("inventory_store");
        // no store yet: the program asks for one with its store list
        assertTrue(dialogText(), dialogText().contains("Main store"));
        // The store list is closed and the store is picked by code 1 in the store field instead.
        FlavourStart.topDialog().dismiss();
        pick(count, R.id.mainFrame_storesEdit, "1");
        View barcode = FlavourStart.find(count, R.id.mainFrame_barcodeEdit);
        // Barcode 111 is Pencil's. Each scan, typed and sent with Enter, adds 1, so two scans give
        // 2.
        for (int i = 0; i < 2; i++) {
            FlavourStart.type(count, R.id.mainFrame_barcodeEdit, "111");
            barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            FlavourStart.quiet();
        }
        assertEquals(2, number(" select Qty from InventoryStore where MaterialGUID = '" + PENCIL + "' and StoreGUID = '" + MAIN_STORE + "' "), 0.001);

        // a second tap on the row sets its counted quantity
        ListView list = FlavourStart.find(count, R.id.mainFrame_listView);
        for (int k = 0; k < 2; k++) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            FlavourStart.quiet();
        }
        // The quantity typed in the dialog replaces the count: 5 rather than 2 + 5.
        FlavourStart.type(FlavourStart.topDialog(), R.id.edtMaterialQuantity, "5");
        FlavourStart.click(FlavourStart.topDialog(), R.id.btnSave);
        assertEquals(5, number(" select Qty from InventoryStore where MaterialGUID = '" + PENCIL + "' and StoreGUID = '" + MAIN_STORE + "' "), 0.001);
    }

    @Test
    public void mergeSendsTheClosedPosBillsToAccounting() throws Exception {
        FlavourStart f = start("account");
        // This is a POS bill of 20 on the seeded POS pattern, entered by the logged-in user, with
        // one row of 2 Pencils at 10 below it.
        sql(" insert into Pos (Number, GUID, PosPatternsGUID, Date, DateTime, StateBill, PayType, Total, TotalFinal, TotalNet, EditorGUID,"
                + " CurrencyGUID, CurrencyVal, CustomerGUID) values (1, 'E1111111-1111-1111-1111-111111111111', '8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2',"
                + " '2024-01-02 00:00:00', '2024-01-02 10:00:00', 2, 0, 20, 20, 20, '" + AppContext.userGuid + "',"
                + " '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 'E7F21F09-86BA-4784-BE31-7E13BB6A9492') ");
        sql(" insert into PosItems (Number, GUID, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal) values (1,"
                + " 'E2222222-1111-1111-1111-111111111111', 'E1111111-1111-1111-1111-111111111111', '" + PENCIL + "', 2, 10, 20, 20) ");
        Activity merge = f.open("merger_and_send_billing");
        // The printer field is picked by code 1, and the merge of all POS bills is run.
        pick(merge, R.id.editPrinter, "1");
        FlavourStart.click(merge, R.id.buttonMigrateAll);

        // The merged POS bill is marked IsExport. Its ExportGUID points to the new sales bill,
        // which copies its total and its quantity.
        String billGuid = value(" select ExportGUID from Pos where IsExport = 1 ");
        assertNotNull(billGuid);
        assertEquals(SALES, value(" select BillsPatternsGUID from Bills where GUID = '" + billGuid + "' "));
        assertEquals(20, number(" select TotalFinal from Bills where GUID = '" + billGuid + "' "), 0.001);
        assertEquals(2, number(" select Qty from BillItems where ParentGUID = '" + billGuid + "' and MaterialGUID = '" + PENCIL + "' "), 0.001);
    }

    @Test
    public void mergeKeepsEachStoreAndEachBondPatternApart() throws Exception {
        FlavourStart f = start("account");
        String store2 = "F1111111-1111-1111-1111-111111111111";
        String pattern2 = "F2222222-1111-1111-1111-111111111111";
        // a second store and a second POS pattern on the same bill pattern, selling from it
        sql(" insert into Stores (Number, GUID, Code, Name, LatinName, IsView) values (2, '" + store2 + "', '2', 'Shop', 'Shop', 1) ");
        // The second POS pattern copies the seeded pattern's row, except for its GUID, code,
        // names, order and store. Only the store changes what the merge does.
        sql(" insert into PosPatterns (Number, GUID, Code, Name, LatinName, Type, TypeMerge, BillsPatternsGUID, StoreGUID, BranchGUID, DefCustGUID,"
                + " DefCurrencyGUID, IsView, Ord) select 2, '" + pattern2 + "', '2', 'Shop', 'Shop', Type, TypeMerge, BillsPatternsGUID, '" + store2 + "',"
                + " BranchGUID, DefCustGUID, DefCurrencyGUID, 1, 2 from PosPatterns where GUID = '8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2' ");
        String[] patterns = {"8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2", pattern2};
        for (int i = 0; i < 2; i++) {
            // Bill GUIDs are built from the index: E1111111-... for the first bill and
            // E2111111-... for the second.
            String bill = "E" + (i + 1) + "111111-1111-1111-1111-111111111111";
            sql(" insert into Pos (Number, GUID, PosPatternsGUID, Date, DateTime, StateBill, PayType, Total, TotalFinal, TotalNet, EditorGUID,"
                    + " CurrencyGUID, CurrencyVal, CustomerGUID) values (" + (i + 1) + ", '" + bill + "', '" + patterns[i] + "',"
                    + " '2024-01-02 00:00:00', '2024-01-02 10:00:00', 2, 0, 20, 20, 20, '" + AppContext.userGuid + "',"
                    + " '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, 'E7F21F09-86BA-4784-BE31-7E13BB6A9492') ");
            sql(" insert into PosItems (Number, GUID, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal) values (1,"
                    + " 'E" + (i + 1) + "222222-1111-1111-1111-111111111111', '" + bill + "', '" + PENCIL + "', 2, 10, 20, 20) ");
        }
        // two POS receipt patterns merged into two different bond patterns, one receipt on each
        String[] merged = {RECEIPT, "8DD7CE8C-6272-6CD1-B2DD-89FD4D713CF2"};
        for (int i = 0; i < 2; i++) {
            String bondPattern = "D" + (i + 1) + "111111-1111-1111-1111-111111111111";
            // Each POS bond pattern names a different merge pattern, and each pattern gets one
            // receipt that credits 40.
            sql(" insert into PosBondsPatterns (Number, GUID, Code, Name, LatinName, DefAccGUID, MergePatternsGUID) values (" + (i + 1) + ", '"
                    + bondPattern + "', '" + (i + 1) + "', 'R" + i + "', 'R" + i + "', '" + CASH_BOX + "', '" + merged[i] + "') ");
            sql(" insert into PosBonds (Number, GUID, BondsPatternsGUID, Date, DateTime, AccountGUID, ContraAccGUID, Debit, Credit, CurrencyGUID,"
                    + " CurrencyVal, EditorGUID) values (" + (i + 1) + ", 'D" + (i + 1) + "222222-1111-1111-1111-111111111111', '" + bondPattern + "',"
                    + " '2024-01-02 00:00:00', '2024-01-02 11:00:00', '" + CASH_BOX + "', '" + CASH_CUSTOMER + "', 0, 40,"
                    + " '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 1, '" + AppContext.userGuid + "') ");
        }
        Activity merge = f.open("merger_and_send_billing");
        pick(merge, R.id.editPrinter, "1");
        FlavourStart.click(merge, R.id.buttonMigrateAll);

        // each POS bill goes into a bill of its own pattern's store
        String[] stores = {MAIN_STORE, store2};
        for (int i = 0; i < 2; i++)
            assertEquals(stores[i], String.valueOf(value(" select Bills.StoreGUID from Bills inner join Pos on Pos.ExportGUID = Bills.GUID"
                    + " where Pos.Number = " + (i + 1) + " ")).toUpperCase());
        // each receipt goes into a bond of its own merge pattern
        for (int i = 0; i < 2; i++)
            assertEquals(merged[i], String.valueOf(value(" select Bonds.BondsPatternsGUID from Bonds inner join PosBonds on PosBonds.ExportGUID = Bonds.GUID"
                    + " where PosBonds.Number = " + (i + 1) + " ")).toUpperCase());
    }

    @Test
    public void smartBondPrintMenuOpensTheBillPrintStyles() throws Exception {
        FlavourStart f = start("account");
        Activity bond = f.open(OPENING);
        // A long click on additionalButtonBorder opens the print popup. Its print_Bill row must
        // start StylePrint.
        FlavourStart.find(bond, R.id.additionalButtonBorder).performLongClick();
        FlavourStart.quiet();
        menuRow(AppContext.getLang(R.string.print_Bill));
        assertTrue(FlavourStart.started() instanceof StylePrint);
    }
}
