package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The POS and restaurant jobs, each from the start of the flavour that shows it: sales on the
 * touch and keypad screens, kitchen printing, a receipt voucher, the restaurant set-up, the table
 * map, a waiter device served by the POS host, the catalogue, delivery orders, the kitchen orders
 * screen, the queue list and its display, the customer displays, the price checker and the admin
 * dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class PosJobsTest {

    /** The POS pattern of a new database ("Point of sale"). */
    static final String PATTERN = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    /**
     * Fixed GUIDs of the rows the tests insert. Assertions compare them upper-cased, because GUIDs
     * read back may be in another case.
     */
    static final String GROUP = "A1111111-1111-1111-1111-111111111111";
    static final String TEA = "B2222222-2222-2222-2222-222222222222";
    static final String PART = "F6666666-6666-6666-6666-666666666666";
    static final String TABLE = "E5555555-5555-5555-5555-555555555555";
    static final String WAITER = "A7777777-7777-7777-7777-777777777777";
    /** Accounts of a new database. */
    static final String CASH_BOX = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String CASH_CUSTOMER = "6E61ACF0-7879-57C1-B196-00190FA77C00";

    /** A POS group with one material sold at 2.5 (the consumer price). */
    static void addTea() throws Exception {
        // Both view flags are set so the group and its material appear on the POS grid and on the
        // waiter grid.
        AppContext.getDb().execSQL(" insert into Groups (Number, GUID, Code, Name, LatinName, IsViewPos, IsViewWaiters) values (1, '" + GROUP + "', '1', 'Drinks', 'Drinks', 1, 1) ");
        // Consumer 2.5 is the price a sale takes for one cup.
        AppContext.getDb().execSQL(" insert into Materials (Number, GUID, Code, Name, LatinName, GroupGUID, Unity, Consumer, IsViewPos, IsViewWaiters) values (1, '" + TEA + "', '1', 'Tea', 'Tea', '" + GROUP + "', 'Cup', 2.5, 1, 1) ");
    }

    /** The kitchen part of the tea, printing on the printer card of a new database set to a network printer here. */
    static void kitchenPart() throws Exception {
        String printer = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
        // company 1 (Golden, ESC/POS), contact 1 (network) on the kitchen printer's address
        AppContext.getDb().execSQL(" update Printers set Company = 1, Contact = 1, Server = '" + KitchenPrinter.ADDRESS + "' where GUID = '" + printer + "' ");
        AppContext.getDb().execSQL(" insert into Parts (Number, GUID, Code, Name, LatinName, PrinterGUID) values (1, '" + PART + "', '1', 'Kitchen', 'Kitchen', '" + printer + "') ");
        AppContext.getDb().execSQL(" update Materials set PartGUID = '" + PART + "' where GUID = '" + TEA + "' ");
    }

    /** A network printer on port 9100 of this machine that keeps what it receives. */
    static final class KitchenPrinter {
        /** Any 127.x.y.z address is this machine: a random one keeps runs that share it apart. */
        static final String ADDRESS = "127." + (10 + new java.util.Random().nextInt(240)) + "." + new java.util.Random().nextInt(256) + ".79";
        /**
         * The socket is created unbound so that address reuse can be switched on before bind. Set
         * after binding, it need not take effect.
         */
        final ServerSocket server = new ServerSocket();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        KitchenPrinter() throws Exception {
            server.setReuseAddress(true);
            // Port 9100 is the usual raw printing port. Binding fails if another socket already
            // holds it on this address.
            server.bind(new InetSocketAddress(InetAddress.getByName(ADDRESS), 9100));
            // One connection is read at a time, to its end, before the next is accepted. Any
            // exception ends the thread for good: a reset from one client as well as close().
            // After that, later connections are no longer read.
            Thread accept = new Thread(() -> {
                while (!server.isClosed())
                    try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; )
                            synchronized (received) {
                                received.write(buffer, 0, n);
                            }
                    } catch (Exception closed) {
                        return;
                    }
            });
            // As a daemon the accept thread cannot keep the test process alive if close is never
            // reached.
            accept.setDaemon(true);
            accept.start();
        }

        /** The bytes received once the printer stayed quiet for a moment (20 s at most). */
        int waitBytes() throws Exception {
            int last = -1;
            // A result is returned only when two reads 100 ms apart agree on a count above zero.
            // At most 200 rounds of 100 ms give the 20 s. If nothing ever arrives, 0 is returned
            // after the full wait.
            for (int i = 0; i < 200; i++) {
                // Each round first runs the work waiting on the UI thread, so what is posted there
                // can carry on while the test waits.
                FlavourStart.runUiThread();
                Thread.sleep(100);
                int now;
                synchronized (received) {
                    now = received.size();
                }
                if (now > 0 && now == last)
                    return now;
                last = now;
            }
            return last;
        }

        void close() throws Exception {
            server.close();
        }
    }

    /**
     * The waiter card (Hosts) of the logged-in user on the POS pattern, as its card saves it: a
     * waiter, catalogue or delivery device works on the patterns of its user's card.
     */
    static void waiterCard(boolean delivery) throws Exception {
        // The device's patterns come from this row, so it must be in place before the device's
        // start, which is why callers restart afterwards.
        AppContext.getDb().execSQL(" insert into Hosts (Number, GUID, Code, Name, LatinName, UserBillGUID, PosPatternsGUID, IsDelivery) values (2, '" + WAITER + "', '2', 'Sami', 'Sami', '" + AppContext.userGuid + "', '" + PATTERN + "', " + (delivery ? 1 : 0) + ") ");
    }

    /** Sells one tea on the touch screen of the POS pattern, the bill left in this state (0 open, 2 closed). */
    static String sellTea(FlavourStart pos, int state) throws Exception {
        PosTouchBase screen = (PosTouchBase) pos.open(PATTERN);
        tapCell(FlavourStart.find(screen, R.id.listMats), 0);
        // The spinner position is taken to be the StateBill value: 0 open, 2 closed.
        screen.stateBillSpinner.setSelection(state);
        FlavourStart.click(screen, R.id.butSave);
        // The bill is found by its state, so a test sells at most one tea in each state. A second
        // bill in the same state could be returned in place of the new one.
        String guid = waitRows(pos, " select GUID from Pos where StateBill = " + state + " ").get(0)[0];
        screen.finish();
        FlavourStart.quiet();
        return guid;
    }

    /** Runs the screen's threads until its list shows rows. */
    static ListView filled(ListView list) throws Exception {
        // The wait stops after 200 rounds of 50 ms, about 10 s. The list is returned even if still
        // empty, and the caller's assertion catches that.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            FlavourStart.runUiThread();
            Thread.sleep(50);
        }
        return list;
    }

    /**
     * Clicks the grid cell of the item with this index (its click view carries the index as tag),
     * once the screen's own thread filled the grid (over the network on a ClientSQL device).
     */
    static void tapCell(ListView list, int index) throws Exception {
        // The grid is filled on the screen's own thread, so the search is retried for 200 rounds
        // of 50 ms, about 10 s, before giving up.
        for (int i = 0; i < 200; i++) {
            ListAdapter adapter = list.getAdapter();
            for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
                // Each row's view is built fresh from the adapter and is not attached to the list.
                // Clicking it runs the listener the adapter set on it.
                View cell = tagged(adapter.getView(row, null, list), index);
                if (cell != null) {
                    cell.performClick();
                    FlavourStart.quiet();
                    return;
                }
            }
            FlavourStart.runUiThread();
            Thread.sleep(50);
        }
        throw new AssertionError("no cell " + index);
    }

    private static View tagged(View view, int index) {
        // Only a view with a click listener counts, so a tag on a view that is not clickable is
        // passed over. equals also gives false for a null tag or a tag of another type.
        if (view.hasOnClickListeners() && Integer.valueOf(index).equals(view.getTag()))
            return view;
        // The search is depth first and the first match wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), index);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Waits until the query returns a row (a save runs on its own thread). */
    static List<String[]> waitRows(FlavourStart app, String sql) throws Exception {
        // After 100 idles the query result is returned even if empty. A caller's get(0) then fails
        // with an index error rather than an assertion.
        for (int i = 0; i < 100 && FlavourStart.rows(sql).isEmpty(); i++)
            app.idle();
        return FlavourStart.rows(sql);
    }

    /**
     * The screen a menu item opened: on a ClientSQL device the menu first checks the connection
     * over the network, which the harness counts as waiting for the outside.
     */
    static android.app.Activity opened(FlavourStart app, android.app.Activity screen) throws Exception {
        // A screen already given is returned at once. Otherwise the app is idled until one is
        // started, up to 100 times.
        for (int i = 0; screen == null && i < 100; i++) {
            app.idle();
            screen = FlavourStart.started();
        }
        return screen;
    }

    /** Starts the program again on the same database (after its set-up rows changed). */
    static FlavourStart restart(FlavourStart app) throws Exception {
        // The old screen is destroyed first. The new start reads the set-up rows again from the
        // same database, and callers must go on with the returned object.
        app.controller.pause().stop().destroy();
        FlavourStart again = new FlavourStart(app.flavour);
        again.start();
        return again;
    }

    @Test
    public void touchScreenSaleIsSavedWithItsLines() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        PosTouchBase screen = (PosTouchBase) pos.open(PATTERN);

        // the first group is open: its material is in the grid
        tapCell(FlavourStart.find(screen, R.id.listMats), 0);
        // a material with no colour (-1) is a white cell, not near-black #CF000000 under its dark name
        assertEquals(-1, ((ItemListAdapter4) FlavourStart.<ListView>find(screen, R.id.listMats).getAdapter()).items[0].color);
        assertEquals("2.5", FlavourStart.text(screen, R.id.editPosNet));
        FlavourStart.click(screen, R.id.butSave);

        List<String[]> bill = waitRows(pos, " select GUID, Number, TotalNet, PosPatternsGUID from Pos ");
        assertEquals(1, bill.size());
        // The first bill of a new database gets number 1.
        assertEquals("1", bill.get(0)[1]);
        // Totals are read back as text and compared as doubles within 0.001.
        assertEquals(2.5, Double.parseDouble(bill.get(0)[2]), 0.001);
        assertEquals(PATTERN, bill.get(0)[3].toUpperCase());
        List<String[]> lines = FlavourStart.rows(" select MaterialGUID, Qty, Price from PosItems where ParentGUID = '" + bill.get(0)[0] + "' ");
        assertEquals(1, lines.size());
        assertEquals(TEA, lines.get(0)[0].toUpperCase());
        assertEquals(1, Double.parseDouble(lines.get(0)[1]), 0.001);
        assertEquals(2.5, Double.parseDouble(lines.get(0)[2]), 0.001);
    }

    @Test
    public void receiptVoucherIsSavedToItsAccounts() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        // a receipt pattern on the cash box (PosBondsPatterns, as its card saves it)
        String pattern = "C3333333-3333-3333-3333-333333333333";
        AppContext.getDb().execSQL(" insert into PosBondsPatterns (Number, GUID, Code, Name, LatinName, Type, DefAccGUID, IsFieldDebit) values (1, '" + pattern + "', '1', 'Receipt', 'Receipt', 0, '" + CASH_BOX + "', 1) ");
        // The new pattern row is read at start, so the program starts again before the pattern can
        // be opened.
        pos = restart(pos);
        BondsPos screen = (BondsPos) pos.open(pattern);
        assertEquals(CASH_BOX, screen.accountEdit.getGUID().toUpperCase());

        // no contra account: refused
        FlavourStart.type(screen, R.id.bonds_pos_amount2_ed, "40");
        FlavourStart.click(screen, R.id.first_button);
        assertTrue(FlavourStart.rows(" select GUID from PosBonds ").isEmpty());

        screen.contraAccountEdit.setGUID(CASH_CUSTOMER);
        FlavourStart.type(screen, R.id.notesEdit, "paid on account");
        FlavourStart.click(screen, R.id.first_button);
        List<String[]> bond = waitRows(pos, " select AccountGUID, ContraAccGUID, Debit, Credit, Notes, BondsPatternsGUID from PosBonds ");
        assertEquals(1, bond.size());
        assertEquals(CASH_BOX, bond.get(0)[0].toUpperCase());
        assertEquals(CASH_CUSTOMER, bond.get(0)[1].toUpperCase());
        assertEquals(0, Double.parseDouble(bond.get(0)[2]), 0.001);
        assertEquals(40, Double.parseDouble(bond.get(0)[3]), 0.001);
        assertEquals("paid on account", bond.get(0)[4]);
        assertEquals(pattern, bond.get(0)[5].toUpperCase());
    }

    @Test
    public void restaurantSetUpSavesHallTableAndWaiter() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        CardShowrooms hall = (CardShowrooms) pos.open("card_showrooms");
        FlavourStart.type(hall, R.id.base_record_activity_name_edit, "Terrace");
        FlavourStart.click(hall, R.id.first_button);
        String hallGuid = waitRows(pos, " select GUID from Showrooms where Name = 'Terrace' ").get(0)[0];
        hall.finish();

        CardTables table = (CardTables) pos.open("card_tables");
        FlavourStart.type(table, R.id.base_record_activity_name_edit, "T1");
        // the typed name marks the card edited, so leaving it asks first
        assertTrue(table.confirmExit);
        table.showroomEdit.setGUID(hallGuid);
        FlavourStart.type(table, R.id.personsEdit, "4");
        FlavourStart.click(table, R.id.first_button);
        List<String[]> tables = waitRows(pos, " select ShowroomGUID, Persons from Tables where Name = 'T1' ");
        assertEquals(hallGuid.toUpperCase(), tables.get(0)[0].toUpperCase());
        assertEquals("4", tables.get(0)[1]);
        table.finish();

        CardWaiters waiter = (CardWaiters) pos.open("card_waiters");
        FlavourStart.type(waiter, R.id.base_record_activity_name_edit, "Sami");
        FlavourStart.type(waiter, R.id.passwordEdit, "77");
        waiter.posPatterns1.setGUID(PATTERN);
        // a waiter card needs the user the waiter logs in as
        FlavourStart.click(waiter, R.id.first_button);
        assertTrue(FlavourStart.rows(" select GUID from Hosts where Name = 'Sami' ").isEmpty());
        waiter.userEdit.setGUID(AppContext.userGuid);
        FlavourStart.click(waiter, R.id.first_button);
        List<String[]> hosts = waitRows(pos, " select PosPatternsGUID, Password from Hosts where Name = 'Sami' ");
        assertEquals(PATTERN, hosts.get(0)[0].toUpperCase());
        // the waiter's password is kept encrypted
        assertEquals("77", arb.mhm.arbsqlserver.ArbSQLGlobal.decrypt(hosts.get(0)[1]).trim());
    }

    @Test
    public void tableMapOpensANewBillOnTheTappedTable() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        String hall = "D4444444-4444-4444-4444-444444444444";
        // This is the same GUID as TABLE.
        String t1 = "E5555555-5555-5555-5555-555555555555";
        AppContext.getDb().execSQL(" insert into Showrooms (Number, GUID, Code, Name, LatinName) values (1, '" + hall + "', '1', 'Terrace', 'Terrace') ");
        AppContext.getDb().execSQL(" insert into Tables (Number, GUID, Code, Name, LatinName, ShowroomGUID) values (1, '" + t1 + "', '1', 'T1', 'T1', '" + hall + "') ");
        // the POS pattern the POS settings open new bills with
        AccountSelection.posPatternsDef = PATTERN;
        MapTable map = (MapTable) pos.open("state_table");
        ListView tables = FlavourStart.find(map, R.id.ListView01);
        tapCell(tables, 0);
        // The tapped table starts a new bill screen, which is the screen started last.
        PosTouchBase bill = (PosTouchBase) FlavourStart.started();
        assertEquals(t1, bill.tableEdit.getGUID().toUpperCase());
        tapCell(FlavourStart.find(bill, R.id.listMats), 0);
        FlavourStart.click(bill, R.id.butSave);
        List<String[]> saved = waitRows(pos, " select TableGUID, TotalNet from Pos ");
        assertEquals(t1, saved.get(0)[0].toUpperCase());
        bill.finish();
        FlavourStart.quiet();

        // back on the map the table shows its open bill
        map.reloadTablesAsync(map.selectedGuid);
        FlavourStart.quiet();
        assertTrue(FlavourStart.texts(map).toString(), FlavourStart.texts(map).contains("2.5"));
    }

    @Test
    public void orderGoesToTheKitchenPrinterOfItsPart() throws Exception {
        KitchenPrinter kitchen = new KitchenPrinter();
        try {
            FlavourStart pos = new FlavourStart("pos");
            pos.start();
            addTea();
            kitchenPart();
            PosTouchBase screen = (PosTouchBase) pos.open(PATTERN);
            tapCell(FlavourStart.find(screen, R.id.listMats), 0);
            FlavourStart.click(screen, R.id.butPrintOrders);

            // the order is saved, its line sent to the kitchen and marked printed
            waitRows(pos, " select GUID from PosItems where Printer = 1 ");
            assertEquals("1", FlavourStart.rows(" select Printer from PosItems ").get(0)[0]);
            assertTrue(kitchen.waitBytes() > 0);
        } finally {
            kitchen.close();
        }
    }

    @Test
    public void waiterOrderReachesTheHostDatabaseAndItsKitchenPrinter() throws Exception {
        KitchenPrinter kitchen = new KitchenPrinter();
        FlavourStart host = new FlavourStart("pos");
        try {
            host.start();
            addTea();
            kitchenPart();
            AppContext.getDb().execSQL(" insert into Tables (Number, GUID, Code, Name, LatinName) values (1, '" + TABLE + "', '1', 'T1', 'T1') ");
            // the waiter card of the user the waiter device logs in as
            waiterCard(false);
            // the host serves its waiter devices (SettingSync) on this port (portHosts)
            int port;
            // Port 0 has the system pick a free port. The socket is closed again at once so the
            // host can bind that port itself.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            // The port option, and the flag below, must be in place before the host starts again,
            // because its server for waiter devices is set up at start.
            SettingsStore.saveOption("portHosts", Integer.toString(port), AppContext.userGuid);
            host.controller.pause().stop().destroy();
            // commit() writes at once rather than in the background, so the flag is stored before
            // the new start reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences("Pos", 0).edit().putBoolean("isRunServerHosts", true).commit();
            host = new FlavourStart("pos");
            host.start();
            // A non-null hostsSQL shows that the host's server for waiter devices was started.
            assertTrue(host.menu.hostsSQL != null);
            // the waiter device's database is the host (ClientSQL)
            AppContext.connectionsDb.execSQL(" update db set Type = 4, Server = '127.0.0.1', Port = " + port + " ");

            FlavourStart waiter = new FlavourStart("waiter");
            waiter.start();
            assertEquals(ArbSQLClass.TypeSQL.ClientSQL, AppContext.getDb().typeSQL);
            // the host prints the orders it gets without a preview (its printer setting; both devices
            // share this process)
            AccountSelection.isPrintPreview = false;
            // The menu item checks the connection before the map opens, so the test waits for the
            // map to start.
            MapTable map = (MapTable) opened(waiter, waiter.open("state_table"));
            tapCell(FlavourStart.find(map, R.id.ListView01), 0);
            PosWaiter order = (PosWaiter) FlavourStart.started();
            tapCell(FlavourStart.find(order, R.id.listMats), 0);
            FlavourStart.click(order, R.id.butPrintOrders);

            List<String[]> saved = waitRows(waiter, " select TableGUID, HostGUID, TotalNet from Pos ");
            assertEquals(TABLE, saved.get(0)[0].toUpperCase());
            assertEquals(WAITER, saved.get(0)[1].toUpperCase());
            assertTrue(kitchen.waitBytes() > 0);
            // the host marks the line printed
            assertEquals(1, waitRows(waiter, " select GUID from PosItems where Printer = 1 ").size());
        } finally {
            kitchen.close();
            // The host's server is closed even on failure, so its port is freed. The check covers
            // a start that failed before the menu or its server existed.
            if (host.menu != null && host.menu.hostsSQL != null)
                host.menu.hostsSQL.close();
        }
    }

    @Test
    public void keypadSaleTakesTheTypedQuantity() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        // the pattern set to the keypad screen (PosPatterns.Type 1, as its card saves it)
        AppContext.getDb().execSQL(" update PosPatterns set Type = 1 where GUID = '" + PATTERN + "' ");
        pos = restart(pos);
        PosSales screen = (PosSales) pos.open(PATTERN);

        // The quantity is typed before the material is tapped. One tap then sells 3 × 2.5 = 7.5.
        FlavourStart.type(screen, R.id.etCash, "3");
        tapCell(FlavourStart.find(screen, R.id.listMats), 0);
        FlavourStart.click(screen, R.id.btn_print);
        List<String[]> bill = waitRows(pos, " select GUID, TotalNet from Pos ");
        assertEquals(1, bill.size());
        assertEquals(7.5, Double.parseDouble(bill.get(0)[1]), 0.001);
        // The quantity may come back as "3.0", so a trailing ".0" is dropped before comparing.
        assertEquals("3", FlavourStart.rows(" select Qty from PosItems ").get(0)[0].replace(".0", ""));
    }

    @Test
    public void kitchenOrdersScreenShowsTheOrderNotPrintedYetWithItsLines() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        sellTea(pos, 0);

        FlavourStart orders = new FlavourStart("orders");
        orders.start();
        PosOrder screen = (PosOrder) orders.open("orders_pos_id");
        ListView list = filled(FlavourStart.find(screen, R.id.listPartsRun));
        // The first order of a new database is order 1 of the day.
        assertTrue(FlavourStart.texts(list).toString(), FlavourStart.texts(list).contains(AppContext.getLang(R.string.order_day) + ": 1"));
        tapCell(list, 0);
        assertTrue(FlavourStart.texts(screen).toString(), FlavourStart.texts(screen).contains("Tea"));
    }

    @Test
    public void queueListCallsTheReadyBill() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        // State 2 is the closed bill the queue list shows. Tapping it writes a RoleSystem row with
        // State 0.
        String bill = sellTea(pos, 2);

        FlavourStart orders = new FlavourStart("orders");
        orders.start();
        RoleSystem screen = (RoleSystem) orders.open("role_system");
        tapCell(FlavourStart.find(screen, R.id.RoleList_ListViewClients), 0);
        List<String[]> called = waitRows(orders, " select GUID, State from RoleSystem ");
        assertEquals(bill.toUpperCase(), called.get(0)[0].toUpperCase());
        assertEquals("0", called.get(0)[1]);
    }

    @Test
    public void queueDisplayShowsTheCalledNumber() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        String bill = sellTea(pos, 2);
        // the bill was called on the queue list
        AppContext.getDb().execSQL(" insert into RoleSystem (GUID, DateTime, State) values ('" + bill + "', '" + AppContext.getDateTimeNow() + "', 0) ");

        FlavourStart display = new FlavourStart("display");
        display.start();
        RoleSystemScreen screen = (RoleSystemScreen) display.open("role_system_screen");
        for (int i = 0; i < 100 && !FlavourStart.texts(screen).contains(AppContext.formatDayNumber(1)); i++)
            display.idle();
        assertTrue(FlavourStart.texts(screen).toString(), FlavourStart.texts(screen).contains(AppContext.formatDayNumber(1)));
    }

    @Test
    public void customerDisplayShowsTheMaterialsOnSale() throws Exception {
        FlavourStart display = new FlavourStart("display");
        display.start();
        addTea();
        // The tea was inserted after the display started, so it starts again to read the material.
        display = restart(display);
        PosDisplay screen = (PosDisplay) display.open("display_screen");
        for (int i = 0; i < 100 && !FlavourStart.texts(screen).contains("Tea"); i++)
            display.idle();
        assertTrue(FlavourStart.texts(screen).toString(), FlavourStart.texts(screen).contains("Tea"));
    }

    @Test
    public void priceCheckerShowsTheMaterialTyped() throws Exception {
        FlavourStart menu = new FlavourStart("menu");
        menu.start();
        addTea();
        PosSearch screen = (PosSearch) menu.open("search_window");
        FlavourStart.type(screen, R.id.barcodeEdit, "Tea");
        // Enter is sent to run the search on the typed text.
        screen.barcodeEdit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        FlavourStart.quiet();
        assertEquals("Tea", screen.nameText.getText().toString());
        assertEquals("1", screen.codeText.getText().toString());

        // an unknown code shows nothing new
        FlavourStart.type(screen, R.id.barcodeEdit, "Coffee");
        screen.barcodeEdit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        FlavourStart.quiet();
        assertEquals("Tea", screen.nameText.getText().toString());
    }

    @Test
    public void adminDashboardTotalsTheClosedSales() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        sellTea(pos, 2);
        // One closed bill and one open bill of 2.5 each. The closed sales total 2.5, not 5.0.
        sellTea(pos, 0);

        FlavourStart admin = new FlavourStart("admin");
        admin.start();
        PosAdmin screen = (PosAdmin) admin.open("admin_app_id");
        filled(FlavourStart.find(screen, R.id.table_bond_list));
        // only the closed bill counts
        assertEquals(2.5, Double.parseDouble(FlavourStart.text(screen, R.id.pos_header_text_right).replace(",", "")), 0.001);
    }

    @Test
    public void catalogueOrderOfATableIsSaved() throws Exception {
        FlavourStart menu = new FlavourStart("menu");
        menu.start();
        addTea();
        AppContext.getDb().execSQL(" insert into Tables (Number, GUID, Code, Name, LatinName) values (1, '" + TABLE + "', '1', 'T1', 'T1') ");
        // the user's waiter card gives the catalogue its POS pattern
        waiterCard(false);
        menu = restart(menu);
        MapTable map = (MapTable) menu.open("state_table");
        tapCell(FlavourStart.find(map, R.id.ListView01), 0);
        PosMenu screen = (PosMenu) FlavourStart.started();
        // the catalogue opens on its groups
        tapCell(FlavourStart.find(screen, R.id.listGroups), 0);
        // a material opens its card, where the customer adds it to the order
        tapCell(FlavourStart.find(screen, R.id.listMats), 0);
        // The material's card is the top dialog, and its button adds the material to the order.
        FlavourStart.click(FlavourStart.topDialog(), R.id.cust_pic_acs_button);
        FlavourStart.click(screen, R.id.butSave);
        List<String[]> bill = waitRows(menu, " select TableGUID, TotalNet from Pos ");
        assertEquals(TABLE, bill.get(0)[0].toUpperCase());
        assertEquals(2.5, Double.parseDouble(bill.get(0)[1]), 0.001);
    }

    @Test
    public void deliveryOrderShowsOnTheDeliveryList() throws Exception {
        FlavourStart delivery = new FlavourStart("delivery");
        delivery.start();
        addTea();
        // the user's waiter card: a delivery driver on the POS pattern
        waiterCard(true);
        delivery = restart(delivery);
        PosWaiter order = (PosWaiter) delivery.open(PATTERN);
        tapCell(FlavourStart.find(order, R.id.listMats), 0);
        FlavourStart.click(order, R.id.butSave);
        List<String[]> bill = waitRows(delivery, " select TypeBill, HostGUID, Number from Pos ");
        // Bill type 3 marks a delivery order, and the host is the driver's waiter card.
        assertEquals("3", bill.get(0)[0]);
        assertEquals(WAITER, bill.get(0)[1].toUpperCase());
        order.finish();
        FlavourStart.quiet();

        MapDelivery map = (MapDelivery) delivery.open("delivery_pos_id");
        ListView list = filled(FlavourStart.find(map, R.id.billList));
        assertTrue(FlavourStart.texts(list).toString(), FlavourStart.texts(list).toString().contains("2.5"));
    }

    @Test
    public void deliveryListIsNotReloadedWhileNoOrderIsNew() throws Exception {
        FlavourStart delivery = new FlavourStart("delivery");
        delivery.start();
        waiterCard(true);
        delivery = restart(delivery);
        // two delivery orders of the driver's pattern; the first one is in the recycle bin
        deliveryOrder(1, true);
        deliveryOrder(2, false);

        MapDelivery map = (MapDelivery) delivery.open("delivery_pos_id");
        filled(FlavourStart.find(map, R.id.billList));
        FlavourStart.quiet();
        // The same loader object afterwards means no reload took place, since a reload puts a new
        // loader in its place.
        Object shown = map.billLoader;
        assertEquals(1, map.billLoader.loadedCount);
        // the check for new orders finds none: the list is not loaded again (nor the alert played)
        MapDelivery.checkNewBills(map);
        FlavourStart.quiet();
        assertTrue(shown == map.billLoader);
    }

    /** A delivery order (bill type 3) of the waiter's pattern, not yet taken by a driver. */
    private static void deliveryOrder(int number, boolean recycled) throws Exception {
        // Rows are written directly, not through a screen. IsExport 0, and the total is 2.5 like
        // one tea.
        AppContext.getDb().execSQL(" insert into Pos (Number, GUID, PosPatternsGUID, CustomerGUID, TypeBill, IsRecycleBin, IsExport, Date, DateTime, TotalNet) values ("
                + number + ", '" + arb.mhm.arbsqlserver.ArbSQLGlobal.newGuid() + "', '" + PATTERN + "', 'E7F21F09-86BA-4784-BE31-7E13BB6A9492', 3, "
                + (recycled ? 1 : 0) + ", 0, '" + AppContext.getDateNow() + "', '" + AppContext.getDateTimeNow() + "', 2.5) ");
    }

    @Test
    public void customerScreenOnTheSecondDisplayShowsTheBill() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        // a second display facing the customer, and the setting that shows the bill there
        org.robolectric.shadows.ShadowDisplayManager.addDisplay("w480dp-h320dp", android.view.Display.TYPE_EXTERNAL);
        SettingsStore.tableCount = 4;
        PosTouchBase screen = (PosTouchBase) pos.open(PATTERN);
        PosCustomerPresentation customer = AppContext.customerPresentation;
        assertTrue(customer != null && customer.isShowing());
        tapCell(FlavourStart.find(screen, R.id.listMats), 0);
        // the bill's total stands in big on the customer's screen
        assertEquals(AccountUtils.formatDecimalString(2.5, true) + customer.suffix, customer.controller.bigNumberTextView.getText().toString());
    }

    @Test
    public void waiterOrderWithoutATableIsRefused() throws Exception {
        FlavourStart waiter = new FlavourStart("waiter");
        waiter.start();
        addTea();
        waiterCard(false);
        waiter = restart(waiter);
        PosWaiter order = (PosWaiter) waiter.open(PATTERN);
        tapCell(FlavourStart.find(order, R.id.listMats), 0);
        FlavourStart.click(order, R.id.butPrintOrders);
        assertTrue(FlavourStart.toasts().toString(), FlavourStart.toasts().contains(AppContext.getLang(R.string.meg_check_table)));
        assertTrue(FlavourStart.rows(" select GUID from Pos ").isEmpty());
    }

    @Test
    public void selfServiceOrderIsSaved() throws Exception {
        FlavourStart menu = new FlavourStart("menu");
        menu.start();
        addTea();
        waiterCard(false);
        menu = restart(menu);
        PosMenu kiosk = (PosMenu) menu.open("self_service_id");
        tapCell(FlavourStart.find(kiosk, R.id.listGroups), 0);
        tapCell(FlavourStart.find(kiosk, R.id.listMats), 0);
        FlavourStart.click(FlavourStart.topDialog(), R.id.cust_pic_acs_button);
        FlavourStart.click(kiosk, R.id.butSave);
        List<String[]> bill = waitRows(menu, " select TotalNet from Pos ");
        assertEquals(FlavourStart.texts(kiosk) + " " + FlavourStart.toasts(), 1, bill.size());
        assertEquals(2.5, Double.parseDouble(bill.get(0)[0]), 0.001);
    }

    @Test
    public void savingAReturnAgainMovesItsBonusOnce() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        addTea();
        // a return of 2 cups and 1 more as a bonus, saved as the return screen saves its lines
        ItemTotals item = new ItemTotals();
        item.guid = ArbSQLGlobal.newGuid();
        item.materialGuid = TEA;
        item.qty = 2;
        item.bonusQty = 1;
        item.price = 2.5;
        ArrayList<ItemTotals> items = new ArrayList<>();
        items.add(item);
        String bill = ArbSQLGlobal.newGuid();
        AccountUtils.savePosItems(bill, items, false, true, AppContext.EMPTY_GUID);
        // The return moves 2 cups plus 1 bonus, 2 + 1 = 3, into QtyPos.
        assertEquals(3, Double.parseDouble(FlavourStart.rows(" select QtyPos from Materials where GUID = '" + TEA + "' ").get(0)[0]), 0.001);
        // saved again: the old lines are taken back, bonus too, before the same lines go in
        AccountUtils.savePosItems(bill, items, false, true, AppContext.EMPTY_GUID);
        // 3 taken back, then 3 moved again, leaves 3. Adding the lines a second time without
        // taking them back would give 6.
        assertEquals(3, Double.parseDouble(FlavourStart.rows(" select QtyPos from Materials where GUID = '" + TEA + "' ").get(0)[0]), 0.001);
    }
}
