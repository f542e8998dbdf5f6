package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.taldavik.start.FlavourStart.find;
import static com.taldavik.start.FlavourStart.rows;
import static com.taldavik.start.FlavourStart.text;
import static com.taldavik.start.FlavourStart.toasts;
import static com.taldavik.start.FlavourStart.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accounting master data (group C) run from the start of a flavour: the chart of accounts, the
 * account, customer, address, cost-centre, currency, branch and tax cards, the reconciliation of
 * an account and the exchange rates of a day. Each card is opened from the main menu (or from the
 * screen that opens it), filled in through its views and saved with its toolbar; the rows are read
 * back from the new database.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountingCardsTest {

    @Test
    public void chartOfAccountsShowsTheTreeAndOpensTheAccountCard() throws Exception {
        FlavourStart acc = start("account");
        ChartAccounts chart = (ChartAccounts) acc.open("chart_accounts");

        // a sub-account follows its parent one level deeper
        int customers = row(chart, "Customers");
        // The sub-account's row comes straight after its parent, with a sortOrder one higher, so
        // sortOrder acts as the depth.
        assertEquals("Cash customer", chart.items[customers + 1].note);
        assertEquals(chart.items[customers].sortOrder + 1, chart.items[customers + 1].sortOrder);

        // a second tap on a row opens its card, which closes again once the account is saved
        pick(chart, row(chart, "Cash box"));
        // The second tap of pick started the account card.
        CardAccounts card = (CardAccounts) FlavourStart.started();
        assertEquals("Cash box", text(card, R.id.base_record_activity_name_edit));
        type(card, R.id.base_record_activity_name_edit, "Main cash box");
        // The prev button saves the open record; the first button adds a new one.
        tap(card, R.id.prev_button);
        assertEquals("Main cash box", rows("select Name from Accounts where Code = '4'").get(0)[0]);
        // A card opened from the chart finishes once the account is saved.
        assertTrue(card.isFinishing());
    }

    @Test
    public void accountCardCreatesEditsAndDeletesAnAccount() throws Exception {
        FlavourStart acc = start("account");
        CardAccounts card = (CardAccounts) acc.open("card_accounts");

        // the parent account typed by its code gives the new code under it
        type(card, R.id.parent_account, "4\n");
        // The first sub-account of code 4 gets the parent's code followed by 001.
        assertEquals("4001", text(card, R.id.main_edit));
        type(card, R.id.base_record_activity_name_edit, "Petty cash");
        tap(card, R.id.first_button);
        assertEquals("The record was added.", last(toasts()));
        String cashBox = rows("select GUID from Accounts where Code = '4'").get(0)[0];
        List<String[]> saved = rows("select GUID, ParentGUID, Type from Accounts where Code = '4001' and Name = 'Petty cash'");
        assertEquals(1, saved.size());
        // The new account's parent is the cash box, code 4.
        assertEquals(cashBox, saved.get(0)[1]);
        assertEquals("1", saved.get(0)[2]);

        // found again with the search button, renamed and saved
        search(card, "Petty");
        // The search leaves the card on the saved record.
        assertEquals(saved.get(0)[0], card.currentGuid);
        type(card, R.id.base_record_activity_name_edit, "Petty cash fund");
        tap(card, R.id.prev_button);
        assertEquals("Petty cash fund", rows("select Name from Accounts where Code = '4001'").get(0)[0]);

        // deleted after the question is answered
        tap(card, R.id.last_button);
        // The delete runs only after the question's positive button; settle waits for the database
        // work.
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(0, rows("select GUID from Accounts where Code = '4001'").size());
    }

    @Test
    public void reconciliationSavesTheBalanceOfTheAccount() throws Exception {
        FlavourStart acc = start("account");
        String cashBox = rows("select GUID from Accounts where Code = '4'").get(0)[0];
        // Debit 500 and credit 200 give the balance 300 that the dialog shows.
        entry(cashBox, 500, 0);
        entry(cashBox, 0, 200);

        CardAccounts card = (CardAccounts) acc.open("card_accounts");
        search(card, "Cash box");
        tap(card, R.id.button_cost);
        ReconciliationBalance screen = (ReconciliationBalance) FlavourStart.started();
        assertTrue(FlavourStart.texts(screen).contains("Cash box"));

        tap(screen, R.id.linearLayoutFilter);
        Dialog dialog = FlavourStart.topDialog();
        // Thousands separators are stripped before the balance text is parsed.
        assertEquals(300, Double.parseDouble(text(dialog, R.id.editTextBalance).replace(",", "")), 0);
        type(dialog, R.id.editTextNote, "Counted");
        tap(dialog, R.id.buttonDialogOk);

        List<String[]> saved = rows("select AccountGUID, Debit, Credit, Notes from BalanceReconciliation");
        assertEquals(1, saved.size());
        assertEquals(cashBox, saved.get(0)[0]);
        // The saved row keeps the debit and credit totals, 500 and 200, not the net 300.
        assertEquals(500, Double.parseDouble(saved.get(0)[1]), 0);
        assertEquals(200, Double.parseDouble(saved.get(0)[2]), 0);
        // the list of the screen shows the saved reconciliation
        assertTrue(FlavourStart.texts(screen).contains("Counted"));
    }

    @Test
    public void customerCardSavesTheCustomerWithItsAccountAndLocation() throws Exception {
        FlavourStart acc = start("account");
        CardCustomers card = (CardCustomers) acc.open("card_customers");
        type(card, R.id.base_record_activity_name_edit, "Ahmad Trading");
        type(card, R.id.phoneEdit2, "0791234567");

        // the location button fills the coordinates from the device, the map button shows them
        locate(card, R.id.map_view_icon, 31.95, 35.91);
        // A small tolerance, because the coordinate is read back from the text of the view.
        assertEquals(31.95, Double.parseDouble(text(card, R.id.latitudeEdit2)), 1e-9);
        tap(card, R.id.calc_distance_icon);
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The map link is built from the coordinates as latitude,longitude.
        assertEquals("http://maps.google.com/maps?q=loc:31.95,35.91", maps.getDataString());

        tap(card, R.id.first_button);
        // The longitude comes back as the text 35.91.
        List<String[]> saved = rows("select Phone, Mobile, Latitude, Longitude, AccountGUID from Customers where Name = 'Ahmad Trading'");
        assertEquals(1, saved.size());
        // the mobile takes the phone when left empty
        assertEquals("0791234567", saved.get(0)[1]);
        assertEquals("35.91", saved.get(0)[3]);
        // its own account is made under the customers account
        List<String[]> account = rows("select Name, ParentGUID from Accounts where GUID = '" + saved.get(0)[4] + "'");
        assertEquals("Ahmad Trading", account.get(0)[0]);
        // The customer's account sits under the account with code 6.
        assertEquals(rows("select GUID from Accounts where Code = '6'").get(0)[0], account.get(0)[1]);
    }

    @Test
    public void simpleCustomerCardOfThePosSavesACustomer() throws Exception {
        // The POS flavour is restarted with isShowSimpleCustomers switched on.
        FlavourStart pos = start("pos", "isShowSimpleCustomers");
        CardCustomers card = (CardCustomers) pos.open("card_simple_cust");
        assertTrue(card.simpleMode);
        // Simple mode hides the full customer layout, so only the name and mobile are typed.
        assertEquals(View.GONE, find(card, R.id.cardCustomerLayout).getVisibility());
        type(card, R.id.base_record_activity_name_edit, "Sami");
        type(card, R.id.mobileEdit2, "0799999999");
        tap(card, R.id.first_button);

        List<String[]> saved = rows("select Mobile, AccountGUID from Customers where Name = 'Sami'");
        assertEquals("0799999999", saved.get(0)[0]);
        // a customer of the POS: balance type 1 under the customers account
        assertEquals("1", rows("select TypeBalance from Accounts where GUID = '" + saved.get(0)[1] + "'").get(0)[0]);
    }

    @Test
    public void addressCardOpensFromTheCustomerCard() throws Exception {
        FlavourStart acc = start("account");
        CardCustomers card = (CardCustomers) acc.open("card_customers");
        type(card, R.id.base_record_activity_name_edit, "Nour");
        type(card, R.id.addyEdit, "North street");

        // the address label offers the address card, opened with the typed name
        tap(card, R.id.addyLabel);
        // The popup the label opened is the latest; item 0 is taken as the address card.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The click listener is called directly with the first menu item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        FlavourStart.quiet();
        CardAddy addy = (CardAddy) FlavourStart.started();
        assertEquals("North street", text(addy, R.id.base_record_activity_name_edit));
        tap(addy, R.id.first_button);
        // The address card closes after its save and leaves the customer card on top.
        assertTrue(addy.isFinishing());
        String addyGuid = rows("select GUID from Addy where Name = 'North street'").get(0)[0];

        // back on the customer card the typed address is the new address row
        tap(card, R.id.first_button);
        List<String[]> saved = rows("select AddyGUID, Address from Customers where Name = 'Nour'");
        // The customer links to the new address row by GUID and also keeps its text.
        assertEquals(addyGuid, saved.get(0)[0]);
        assertEquals("North street", saved.get(0)[1]);
    }

    @Test
    public void costCentreCardAndItsChart() throws Exception {
        FlavourStart acc = start("account", "isPartCostCenter");
        CardCost card = (CardCost) acc.open("cost_center_card");
        type(card, R.id.base_record_activity_name_edit, "Workshop");
        tap(card, R.id.first_button);
        // the saved centre stays on the card; the new-record button clears it for the next one
        tap(card, R.id.next_button);
        type(card, R.id.base_record_activity_name_edit, "Lathe");
        // The line break ends the typing and looks the parent centre up by name.
        type(card, R.id.costEdit2, "Workshop\n");
        type(card, R.id.debitEdit2, "250");
        tap(card, R.id.first_button);
        // A self join of Cost gives the parent's name next to the child's debit.
        List<String[]> saved = rows("select c.Debit, p.Name from Cost c inner join Cost p on p.GUID = c.ParentGUID where c.Name = 'Lathe'");
        assertEquals(250, Double.parseDouble(saved.get(0)[0]), 0);
        assertEquals("Workshop", saved.get(0)[1]);

        // the chart button shows the tree; a second tap on a centre opens its card
        tap(card, R.id.buttonChartCost);
        ChartCost chart = (ChartCost) FlavourStart.started();
        int lathe = row(chart, "Lathe");
        // Lathe follows Workshop one level deeper, at sortOrder 1.
        assertEquals("Workshop", chart.items[lathe - 1].note);
        assertEquals(1, chart.items[lathe].sortOrder);
        pick(chart, lathe);
        CardCost opened = (CardCost) FlavourStart.started();
        assertEquals("Lathe", text(opened, R.id.base_record_activity_name_edit));
    }

    @Test
    public void currencyCardAddsACurrency() throws Exception {
        FlavourStart acc = start("account");
        CardCurrency card = (CardCurrency) acc.open("card_currencies");
        type(card, R.id.main_edit, "EUR");
        type(card, R.id.base_record_activity_name_edit, "Euro");
        type(card, R.id.nameEdit2, "Cent");
        type(card, R.id.rateEdit2, "0.92");
        tap(card, R.id.first_button);

        List<String[]> saved = rows("select PartName, PartPrecision, CurrencyVal from Currency where Code = 'EUR' and Name = 'Euro'");
        assertEquals("Cent", saved.get(0)[0]);
        // PartPrecision was not typed; the save stores 100.
        assertEquals(100, Double.parseDouble(saved.get(0)[1]), 0);
        assertEquals(0.92, Double.parseDouble(saved.get(0)[2]), 1e-9);
    }

    @Test
    public void exchangeRateOfTheDayIsSaved() throws Exception {
        FlavourStart acc = start("account");
        String euro = ArbSQLGlobal.newGuid();
        // The second currency is written straight to the table with number 2, a part precision of
        // 100 and a rate of 0.92.
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into Currency (Number, GUID, Code, Name, LatinName, IsView, PartName, PartPrecision, CurrencyVal) values (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        st.bindInt(1, 2);
        st.bindGuid(2, euro);
        st.bindStr(3, "EUR");
        st.bindStr(4, "Euro");
        st.bindStr(5, "Euro");
        st.bindBool(6, true);
        st.bindStr(7, "Cent");
        st.bindDouble(8, 100);
        st.bindDouble(9, 0.92);
        st.executeInsert();
        // the screen is in the menu when several currencies are used
        acc = restart(acc, "isPartCurrency");

        ExchangeCurrencies screen = (ExchangeCurrencies) acc.open("exchange_currencies");
        // The spinner opens on the euro, the only currency besides the local one.
        assertEquals(euro, screen.currencySpinner.getGUID());
        type(screen, R.id.totalEdit, "0.95");
        tap(screen, R.id.applyButton);

        List<String[]> saved = rows("select CurrencyGUID, CurrencyVal, Date from CurrencyBulletin");
        assertEquals(1, saved.size());
        assertEquals(euro, saved.get(0)[0]);
        assertEquals(0.95, Double.parseDouble(saved.get(0)[1]), 1e-9);
        // Only the first ten characters, the day, are compared, so the time of the save does not
        // matter.
        assertTrue(saved.get(0)[2].startsWith(AppContext.getDateNow().substring(0, 10)));
        assertTrue(FlavourStart.texts(screen).contains("0.95"));
    }

    @Test
    public void branchCardIsRefusedInTheExpiredTrialAndShowsItsPlaceOnTheMap() throws Exception {
        FlavourStart acc = start("account");
        CardBranchs card = (CardBranchs) acc.open("card_branchs");
        type(card, R.id.base_record_activity_name_edit, "Irbid branch");
        // link7 asks the device for its place; link8 opens the map.
        locate(card, R.id.link7, 32.55, 35.85);
        tap(card, R.id.link8);
        assertEquals("http://maps.google.com/maps?q=loc:32.55,35.85",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // without a licence key only the simplified tax system could be saved, which the card refuses too
        tap(card, R.id.first_button);
        // A new database holds no licence key, so the trial has ended.
        assertEquals("The trial has ended: only the simplified tax system can be chosen.", last(toasts()));
        assertEquals(0, rows("select GUID from Branchs where Name = 'Irbid branch'").size());
    }

    @Test
    public void taxCardAddsATax() throws Exception {
        FlavourStart acc = start("account");
        CardTaxes card = (CardTaxes) acc.open("card_taxes");
        type(card, R.id.base_record_activity_name_edit, "VAT 16");
        type(card, R.id.priceEdit, "16");
        tap(card, R.id.first_button);

        List<String[]> saved = rows("select Code, Price, Type from Taxes where Name = 'VAT 16'");
        // The first tax gets code 1.
        assertEquals("1", saved.get(0)[0]);
        assertEquals(16, Double.parseDouble(saved.get(0)[1]), 0);
        assertEquals("0", saved.get(0)[2]);
    }

    // ---------------------------------------------------------------- the user's steps

    /** The data folder of each flavour as its first start left it (the database made anew). */
    static final Map<String, File> firstStart = new HashMap<>();

    /**
     * Starts the flavour on a new database (the first start's, kept for the next tests); with
     * options, they are switched on in the database and the program starts again.
     */
    static FlavourStart start(String flavour, String... options) throws Exception {
        // A copy of this flavour's first start is put back, so each test begins from the same new
        // database.
        File kept = firstStart.get(flavour);
        // The copy has to be in place before the program starts, or it would open a database of
        // its own.
        if (kept != null)
            FlavourStart.restore(kept);
        FlavourStart start = new FlavourStart(flavour);
        start.start();
        assertTrue(start.isLoggedIn());
        if (kept == null) {
            // The first start of a flavour is saved to a temporary folder and reused by later
            // tests in this JVM.
            kept = Files.createTempDirectory("first-start-" + flavour).toFile();
            FlavourStart.save(kept);
            firstStart.put(flavour, kept);
        }
        // Any options cost a second start.
        return options.length == 0 ? start : restart(start, options);
    }

    /** Switches the options on in the open database and starts the program again. */
    static FlavourStart restart(FlavourStart running, String... options) throws Exception {
        // Each option is stored as true before the program is destroyed, so the new start reads
        // it.
        for (String option : options)
            SettingsStore.saveOption(option, "true", AppContext.EMPTY_GUID);
        // The running screen is taken through pause, stop and destroy before the next start.
        running.controller.pause().stop().destroy();
        FlavourStart start = new FlavourStart(running.flavour);
        start.start();
        assertTrue(start.isLoggedIn());
        return start;
    }

    /** The row of a tree list that shows this name. */
    static int row(BaseListActivity list, String name) {
        for (int i = 0; i < list.items.length; i++)
            if (list.items[i] != null && list.items[i].note.equals(name))
                return i;
        // A name that is not found fails the test.
        throw new AssertionError(name + " not in the list");
    }

    /** Taps a row of a tree list twice: the first tap selects it, the second opens it. */
    static void pick(BaseListActivity list, int row) throws Exception {
        ListView view = list.findViewById(R.id.listItems);
        // The first click selects the row and the second opens it.
        shadowOf(view).performItemClick(row);
        shadowOf(view).performItemClick(row);
        FlavourStart.quiet();
    }

    /** Opens the search dialog of a card, types the text and picks the first row found. */
    static void search(BaseRecordActivity card, String text) throws Exception {
        // The step-back icon opens the search dialog and keeps it in card.dialog.
        tap(card, R.id.step_back_icon);
        assertNotNull(card.dialog);
        type(card.dialog, R.id.edt_search, text);
        // The search fills the list before row 0 is clicked.
        FlavourStart.quiet();
        shadowOf((ListView) card.dialog.findViewById(R.id.listView)).performItemClick(0);
        FlavourStart.quiet();
    }

    /** Clicks a location button and lets the device report this place. */
    static void locate(Activity screen, int button, double latitude, double longitude) throws Exception {
        // The permission is granted before the tap, so the button goes straight to asking for a
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(screen, button);
        // A network fix carrying the current time is sent as the device's location.
        Location place = new Location(LocationManager.NETWORK_PROVIDER);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);
        FlavourStart.quiet();
    }

    /** A posted journal entry line of today on the account. */
    static void entry(String account, double debit, double credit) throws Exception {
        String bond = ArbSQLGlobal.newGuid();
        // The entry is dated today at midnight: the day from getDateNow plus a fixed time.
        String today = AppContext.getDateNow().substring(0, 10) + " 00:00:00";
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into EntryBonds (Number, GUID, Date, IsRecycleBin) values (?, ?, ?, ?) ");
        st.bindInt(1, 1);
        st.bindGuid(2, bond);
        st.bindStr(3, today);
        // IsRecycleBin false keeps the bond counted as posted.
        st.bindBool(4, false);
        st.executeInsert();
        st = AppContext.getDb().compileStatement(" insert into EntryBondsItems (GUID, ParentGUID, AccountGUID, Debit, Credit, Date) values (?, ?, ?, ?, ?, ?) ");
        st.bindGuid(1, ArbSQLGlobal.newGuid());
        st.bindGuid(2, bond);
        st.bindGuid(3, account);
        st.bindDouble(4, debit);
        st.bindDouble(5, credit);
        st.bindStr(6, today);
        st.executeInsert();
    }

    /**
     * Clicks the view and runs the program until it is quiet and none of its threads is inside a
     * database call (a thread waiting for the database looks idle to FlavourStart.quiet).
     */
    static void tap(Object screen, int id) throws Exception {
        FlavourStart.click(screen, id);
        settle();
    }

    static void settle() throws Exception {
        // Waits at most 20 s; after that it returns without failing, even if a thread is still in
        // the database.
        long end = System.currentTimeMillis() + 20000;
        while (inDatabase() && System.currentTimeMillis() < end)
            FlavourStart.quiet();
    }

    static boolean inDatabase() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean program = false;
            boolean database = false;
            for (StackTraceElement frame : thread.getValue()) {
                // A thread counts only if its stack holds both program frames and database frames.
                program |= frame.getClassName().startsWith("acc.");
                database |= frame.getClassName().startsWith("arb.mhm.arbsqlserver.") || frame.getClassName().startsWith("android.database.");
            }
            // The test's own thread is left out.
            if (program && database && thread.getKey() != Thread.currentThread())
                return true;
        }
        return false;
    }

    static String last(List<String> texts) {
        // An empty list gives null, so a comparison with an expected message fails instead of
        // throwing.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }
}

