package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import app.printer.BasePrinter;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The print jobs of the POS program run from its start: a printer card found on the network and
 * test printed, the print settings, a receipt, kitchen tickets per part, barcode labels and the
 * cash drawer. The network printers are listeners on this machine (raw port 9100): what they
 * receive is what the program sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

    private static final String POS_PATTERN = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    private static final String CASH_CUSTOMER = "E7F21F09-86BA-4784-BE31-7E13BB6A9492";
    /** Demo materials: Espresso is served by the bar, the chicken sandwich by the kitchen. */
    private static final String ESPRESSO = "B7B163A7-C2B3-4644-881C-A257E2FB8DC4";
    private static final String SANDWICH = "97E30204-B5C3-53F8-A6FB-6BE7BAB67148";
    private static final byte[] RASTER = {0x1d, 0x76, 0x30, 0x00};
    private static final byte[] CUT = {0x1b, 0x69};
    /**
     * The printers' network: any 127.x.y address is this machine; a random one keeps runs that
     * share the machine apart (the printer port is always 9100).
     */
    private static final String NETWORK = "127." + (10 + new java.util.Random().nextInt(240)) + "." + new java.util.Random().nextInt(256) + ".";
    private static final String COUNTER_ADDRESS = NETWORK + "76";
    private static final String BAR_ADDRESS = NETWORK + "77";
    private static final String KITCHEN_ADDRESS = NETWORK + "78";

    /** A network printer at address:9100 that keeps every byte it receives. */
    static final class Listener {
        final ServerSocket server;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        int connections;

        Listener(String address) throws Exception {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(address), 9100));
            Thread accept = new Thread(() -> {
                while (true) {
                    try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                        synchronized (this) {
                            connections++;
                        }
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; )
                            synchronized (this) {
                                received.write(buffer, 0, n);
                            }
                    } catch (Exception closed) {
                        if (server.isClosed())
                            return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }

        synchronized byte[] bytes() {
            return received.toByteArray();
        }

        /** What arrived once the program is quiet and nothing more came for a moment. */
        byte[] settled() throws Exception {
            int last = -1;
            for (int i = 0; i < 100; i++) {
                FlavourStart.quiet();
                Thread.sleep(100);
                int now = bytes().length;
                if (now == last && now > 0)
                    break;
                last = now;
            }
            return bytes();
        }
    }

    private Listener printer;
    private Listener bar;
    private FlavourStart pos;

    @Before
    public void startPos() throws Exception {
        printer = new Listener(COUNTER_ADDRESS);
        // the printers the program talked to are process-wide (the printer list of the help menu)
        BasePrinter.ipScanners = null;
        pos = new FlavourStart("pos");
        pos.start();
        // the demo data a new database offers: tables, the kitchen and bar parts, materials
        pos.menu.startDemoDB2();
    }

    @After
    public void stopPrinters() throws Exception {
        printer.server.close();
        if (bar != null)
            bar.server.close();
    }


    // ---------------------------------------------------------------- printer card

    @Test
    public void printerCardFindsTheNetworkPrinterSavesItAndTestPrintsAReceipt() throws Exception {
        // the device is on the loopback network, where the printer answers on port 9100; the
        // search starts 24 addresses below the device's own
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(NETWORK + "100"));
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);

        CardPrinters card = (CardPrinters) pos.open("card_printers");
        card.companySpinner.setSelection(1);
        FlavourStart.quiet();
        FlavourStart.click(card, R.id.paperButton);
        for (int i = 0; i < 100 && card.serverEdit.getStr().equals(""); i++)
            pos.idle();
        assertEquals(COUNTER_ADDRESS, card.serverEdit.getStr());

        FlavourStart.type(card, R.id.base_record_activity_name_edit, "Counter");
        card.saveIcon.performClick();
        FlavourStart.quiet();
        List<String[]> saved = FlavourStart.rows("select Company, Contact, Server from Printers where Name = 'Counter'");
        assertEquals(1, saved.size());
        // company 1 is the ESC/POS printer, contact 1 the network
        assertArrayEquals(new String[]{"1", "1", COUNTER_ADDRESS}, saved.get(0));

        // no bill to print yet: the test print is refused
        FlavourStart.click(card, R.id.printButton);
        Dialog refused = FlavourStart.topDialog();
        assertTrue(FlavourStart.texts(refused).toString(), FlavourStart.texts(refused).contains(AppContext.getLang(R.string.acc_empty_bill)));
        refused.dismiss();
        assertEquals(0, printer.bytes().length);

        sale(1, null, ESPRESSO);
        FlavourStart.click(card, R.id.printButton);
        byte[] sent = printer.settled();
        assertReceipt(sent);
    }

    // ---------------------------------------------------------------- print settings, cash drawer

    @Test
    public void cashDrawerOpensOnThePrinterChosenInThePrintSettings() throws Exception {
        String counter = printerCard("Counter", COUNTER_ADDRESS);
        FlavourStart.click(pos.menu, R.id.imageSetting);
        SettingMain settings = (SettingMain) FlavourStart.started();

        // the user's printer (the first printer of the print settings)
        Activity printSettings = openPart(settings, "printer");
        FlavourStart.type(printSettings, R.id.edtPrinter1, "Counter");
        FlavourStart.click(printSettings, R.id.imgSave);
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(counter, SettingsStore.cachedUserGUID);

        // the POS screen shows its drawer button
        Activity posSettings = openPart(settings, "pos");
        ((CheckBox) FlavourStart.find(posSettings, R.id.SettingPOSActivityBarcodePOS)).setChecked(true);
        FlavourStart.click(posSettings, R.id.setting_p_o_s_activity_img_back);
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);

        Activity sale = pos.open(POS_PATTERN);
        View drawer = sale.findViewById(R.id.layoutOpenDrawer);
        assertTrue(drawer.isShown());
        drawer.performClick();
        // ESC p 0 25 250: the drawer pulse
        assertArrayEquals(new byte[]{0x1b, 0x70, 0x00, 0x19, (byte) 0xFA}, printer.settled());
    }

    // ---------------------------------------------------------------- receipt

    @Test
    public void tableBillPrintsFromTheTableMapAfterItsPreview() throws Exception {
        usersPrinter(printerCard("Counter", COUNTER_ADDRESS));
        String table = FlavourStart.rows("select GUID from Tables where Name = 'Table 1'").get(0)[0];
        String bill = sale(1, table, ESPRESSO, SANDWICH);

        // a long press on the table prints its bill; the preview comes first (the setting of a
        // new install: other test classes of this JVM may have turned it off)
        AccountSelection.isPrintPreview = true;
        printTableBill((MapTable) pos.open("state_table"), bill);
        Dialog preview = FlavourStart.topDialog();
        assertEquals(0, printer.bytes().length);
        FlavourStart.click(preview, R.id.items_preview_dialog_receipt_button);
        assertReceipt(printer.settled());
        // the bill is marked printed
        assertEquals("1", FlavourStart.rows("select Printer from Pos where GUID = '" + bill + "'").get(0)[0]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receiptShowsTheDueDateWhetherTheLinesAreAccumulatedOrNot() throws Exception {
        usersPrinter(printerCard("Counter", COUNTER_ADDRESS));
        AccountSelection.isPrintPreview = false;
        // the user's own receipt design (its copy in the reports folder) shows the due date
        File design = new File(AccountUtils.getFilesDirectory(AppContext.context), AppConstants.getDatabaseFolder() + "reports" + File.separator + "Pos.rpg");
        design.getParentFile().mkdirs();
        Files.write(design.toPath(), Arrays.asList("<Information VersionCode=\"3\" />",
                "<Index0 Type=\"Page\" Width=\"280\" Height=\"1000\" SizePaper=\"ThermalPaper\" />",
                "<Index1 Type=\"Field\" Parent=\"ReportHeader\" Left=\"0\" Top=\"0\" Width=\"280\" Height=\"16\" FieldName=\"DueDate\" FormatField=\"Date\" TextAlign=\"Left\" FontSize=\"9\" TextColor=\"-16777216\" IsTransparent=\"1\" />",
                "<Index2 Type=\"ReportHeader\" Height=\"16\" />"));
        String table = FlavourStart.rows("select GUID from Tables where Name = 'Table 1'").get(0)[0];
        String bill = sale(1, table, ESPRESSO);
        MapTable map = (MapTable) pos.open("state_table");
        try {
            AccountSelection.isAccumulationMaterialInPrinter = true;
            printTableBill(map, bill);
            byte[] accumulated = printer.settled();
            AccountSelection.isAccumulationMaterialInPrinter = false;
            printTableBill(map, bill);
            for (int i = 0; i < 100 && printer.bytes().length == accumulated.length; i++)
                Thread.sleep(100);
            byte[] both = printer.settled();
            assertArrayEquals(accumulated, Arrays.copyOfRange(both, accumulated.length, both.length));
        } finally {
            AccountSelection.isAccumulationMaterialInPrinter = false;
        }
    }

    @Test
    public void billPrintsOnceTheEpsonPrinterOfflineAtFirstAnswers() throws Exception {
        // an Epson printer card (company 2) whose printer is off when the bill is printed
        String epson = printerCard("Counter", COUNTER_ADDRESS);
        AppContext.getDb().execSQL(" update Printers set Company = 2 where GUID = '" + epson + "' ");
        usersPrinter(epson);
        AccountSelection.isPrintPreview = false;
        AccountSelection.isUsePrinterEpsonOld = false;
        printer.server.close();
        String table = FlavourStart.rows("select GUID from Tables where Name = 'Table 1'").get(0)[0];
        String bill = sale(1, table, ESPRESSO);

        // the printer is switched on while the program tries the waiting bill again: after its
        // first try again has failed too
        Listener[] on = new Listener[1];
        Thread switchOn = new Thread(() -> {
            try {
                for (int i = 0; i < 400 && !triedAgain(); i++)
                    Thread.sleep(50);
                on[0] = new Listener(COUNTER_ADDRESS);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        switchOn.start();
        printTableBill((MapTable) pos.open("state_table"), bill);
        switchOn.join();
        printer = on[0];
        byte[] sent = printer.settled();
        assertTrue("only " + sent.length + " bytes", sent.length > 1000);
        assertArrayEquals(RASTER, Arrays.copyOf(sent, 4));
    }

    /** True once the program checks its waiting bills for the second time. */
    private static boolean triedAgain() {
        BasePrinter[] printers = AppContext.printerManager.printers;
        for (int i = 0; printers != null && i < printers.length; i++)
            if (printers[i] != null && printers[i].abiderCount >= 2)
                return true;
        return false;
    }

    // ---------------------------------------------------------------- kitchen tickets

    @Test
    public void kitchenTicketsGoToThePrinterOfEachPartOnce() throws Exception {
        Listener kitchen = new Listener(KITCHEN_ADDRESS);
        bar = new Listener(BAR_ADDRESS);
        try {
            usersPrinter(printerCard("Counter", COUNTER_ADDRESS));
            partPrinter("Kitchen", printerCard("Kitchen", KITCHEN_ADDRESS));
            partPrinter("Bar", printerCard("Bar", BAR_ADDRESS));
            // printed at once, without the preview
            AccountSelection.isPrintPreview = false;
            String table = FlavourStart.rows("select GUID from Tables where Name = 'Table 1'").get(0)[0];
            String bill = sale(1, table, ESPRESSO, SANDWICH);

            MapTable map = (MapTable) pos.open("state_table");
            printTableBill(map, bill);
            assertReceipt(printer.settled());
            byte[] kitchenTicket = kitchen.settled();
            byte[] barTicket = bar.settled();
            assertReceipt(kitchenTicket);
            assertReceipt(barTicket);
            // each line went to its part's printer once
            assertEquals(Arrays.asList("1", "1"), column(FlavourStart.rows("select Printer from PosItems where ParentGUID = '" + bill + "'")));

            // a line added later: only it is sent, to the bar
            addLine(bill, 3, ESPRESSO);
            printTableBill(map, bill);
            assertEquals(kitchenTicket.length, kitchen.settled().length);
            assertTrue(bar.settled().length > barTicket.length);
        } finally {
            kitchen.server.close();
        }
    }

    // ---------------------------------------------------------------- barcode labels

    @Test
    public void barcodeLabelPrintsForAMaterialUnitThatHasABarcode() throws Exception {
        String counter = printerCard("Counter", COUNTER_ADDRESS);
        // the barcode of the espresso's unit (the material card's barcode field)
        AppContext.getDb().execSQL(" update Materials set Barcode = '6291041500213' where GUID = '" + ESPRESSO + "' ");
        AccountSelection.isPrintPreview = false;

        Activity labels = pos.open("barcode_printer");
        FlavourStart.type(labels, R.id.printerEdit, "Counter");
        // tea has no barcode: the label is refused
        chooseMaterial(labels, "Tea");
        FlavourStart.click(labels, R.id.runReportButton);
        assertEquals(AppContext.getLang(R.string.enter_material_name), last(FlavourStart.toasts()));

        chooseMaterial(labels, "Espresso");
        assertEquals("6291041500213", FlavourStart.text(labels, R.id.nameEdit));
        FlavourStart.click(labels, R.id.runReportButton);
        byte[] label = printer.settled();
        assertReceipt(label);
        // the printer is kept for the next labels
        assertEquals(counter, AccountSelection.printerBarcodeGUID);
    }

    // ---------------------------------------------------------------- the printers in use

    @Test
    public void printerListOfTheHelpMenuShowsThePrintersInUseAndChecksThemAgain() throws Exception {
        // the one printer of the new database, on the network
        AppContext.getDb().execSQL(" update Printers set Company = 1, Contact = 1, Server = '" + COUNTER_ADDRESS + "' ");
        usersPrinter(FlavourStart.rows("select GUID from Printers").get(0)[0]);
        AppContext.printerManager.openCashDrawer(pos.menu, AppContext.userGuid);
        assertEquals(5, printer.settled().length);

        Dialog list = printerList();
        assertEquals(Arrays.asList(Arrays.asList(COUNTER_ADDRESS, AppContext.getLang(R.string.PrinterPortOpen))), rows(list));

        // the printers are closed and each printer card is tried again
        FlavourStart.click(list, R.id.btnPrinterUndefined);
        assertEquals(Arrays.asList(Arrays.asList(COUNTER_ADDRESS, AppContext.getLang(R.string.Printer))), rows(printerList()));
        assertEquals(2, printer.connections);
    }

    /** The help menu (the main screen's menu button), its printer row: the list of the printers in use. */
    private Dialog printerList() throws Exception {
        pos.menu.showMenu(pos.menu.findViewById(R.id.imageSetting));
        FlavourStart.quiet();
        ListView items = FlavourStart.topDialog().findViewById(arb.mhm.arbstandard.R.id.listMenu);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (FlavourStart.texts(items.getAdapter().getView(i, null, items)).contains(AppContext.getLang(R.string.printer)))
                items.performItemClick(null, i, i);
        FlavourStart.quiet();
        return FlavourStart.topDialog();
    }

    private static List<List<String>> rows(Dialog list) {
        ListView view = list.findViewById(R.id.listView);
        List<List<String>> rows = new java.util.ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            rows.add(FlavourStart.texts(view.getAdapter().getView(i, null, view)));
        return rows;
    }

    // ---------------------------------------------------------------- network print queue (MSSQL)

    @Test
    public void onMssqlThePrintsAreQueuedInTheNetworkTableForTheServer() throws Exception {
        String counter = printerCard("Counter", COUNTER_ADDRESS);
        String bond = ArbSQLGlobal.newGuid();
        String bill = ArbSQLGlobal.newGuid();
        // the prints go to the server (the sync setting), the database is MSSQL; there is no MSSQL
        // server here: the statements the program runs are read from its SQL log
        SettingsStore.isSendingLog = true;
        SettingsStore.cachedUserGUID = counter;
        arb.mhm.arbsqlserver.ArbDbSQL db = AppContext.getDb();
        db.typeSQL = arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL.MSSQL;
        db.isMesCPU = true;
        db.mesSQL = "";
        // a server without the program's procedures (an option of the database)
        SettingsStore.isUseProcedures = false;
        try {
            PrinterManager.printDocument(AppContext.printerManager, pos.menu, bond, counter, 3, true, AppContext.userGuid, false, false, false, null, 1);
            // a copy of a POS bill also goes to the remote printer
            PrinterManager.printDocument(AppContext.printerManager, pos.menu, bill, counter, 1, false, AppContext.userGuid, true, false, false, null, 1);
            AppContext.printerManager.openCashDrawer(pos.menu, AppContext.userGuid);
            // with the server's procedures the same request is one call
            SettingsStore.isUseProcedures = true;
            PrinterManager.printDocument(AppContext.printerManager, pos.menu, bond, counter, 3, true, AppContext.userGuid, false, false, false, null, 1);
        } finally {
            db.typeSQL = arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL.SQLite2;
            db.isMesCPU = false;
        }
        FlavourStart.quiet();
        assertEquals(0, printer.bytes().length);

        List<String> inserts = new java.util.ArrayList<>();
        String call = "";
        for (String line : db.mesSQL.split("\n")) {
            if (line.contains("insert into Network"))
                inserts.add(line);
            if (line.contains("proAddNetwork"))
                call = line.trim();
        }
        // the queued rows: key, name, document, printer, branch, extra, Latin, enabled
        assertEquals(3, inserts.size());
        String branch = AppContext.branch.guid;
        String zero = AppContext.EMPTY_GUID;
        assertEquals(Arrays.asList("N'bond'", "''", q(bond), q(counter), q(branch), q(zero), "1", "1"), values(inserts.get(0)));
        assertEquals(Arrays.asList("N'pos_and_remote'", "''", q(bill), q(counter), q(branch), q(zero), "0", "1"), values(inserts.get(1)));
        assertEquals(Arrays.asList("N'cash_drawer'", "''", q(counter), q(counter), q(branch), q(zero), "0", "1"), values(inserts.get(2)));
        assertEquals(("exec proAddNetwork N'bond', N'', " + q(bond) + ", " + q(counter) + ", " + q(branch) + ", " + q(zero) + ", 1, 0").toUpperCase(), call.toUpperCase());
    }

    // ---------------------------------------------------------------- helpers

    /** The values an insert writes, without the row's own GUID and time. */
    private static List<String> values(String insert) {
        String list = insert.substring(insert.indexOf("values") + 6).trim();
        List<String> values = new java.util.ArrayList<>();
        for (String value : list.substring(1, list.length() - 1).split(",")) {
            value = value.trim();
            // GUIDs compare whatever their case
            values.add(value.length() == 38 ? value.toUpperCase() : value);
        }
        return values.subList(1, values.size() - 1);
    }

    private static String q(String guid) {
        return "'" + guid.toUpperCase() + "'";
    }

    private static void chooseMaterial(Activity screen, String name) throws Exception {
        FlavourStart.type(screen, R.id.materialEdit, name);
        FlavourStart.find(screen, R.id.materialEdit).clearFocus();
        FlavourStart.quiet();
    }

    private static String last(List<String> texts) {
        return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
    }

    /** Long-presses the table that holds this bill on the table map (prints the bill). */
    private static void printTableBill(MapTable map, String bill) throws Exception {
        int cell = -1;
        for (int i = 0; i < map.tableAdapter.items.length; i++)
            if (map.tableAdapter.items[i] != null && map.tableAdapter.items[i].extra0Guid.equalsIgnoreCase(bill))
                cell = i;
        assertTrue(cell >= 0);
        findCell(map.tableList, cell).performLongClick();
        FlavourStart.quiet();
    }

    private static List<String> column(List<String[]> rows) {
        List<String> values = new java.util.ArrayList<>();
        for (String[] row : rows)
            values.add(row[0]);
        return values;
    }

    /** The printer of a part (the printer field of the part card). */
    private static void partPrinter(String part, String printerGuid) throws Exception {
        AppContext.getDb().execSQL(" update Parts set PrinterGUID = '" + printerGuid + "' where Name = '" + part + "' ");
    }

    /** The logged-in user's printer (the printer field of the user card). */
    private static void usersPrinter(String printerGuid) throws Exception {
        AppContext.getDb().execSQL(" update Users set PrinterGUID = '" + printerGuid + "' where GUID = '" + AppContext.userGuid + "' ");
    }

    /** A network printer card as the card screen saves it (company 1 ESC/POS, contact 1 network). */
    private static String printerCard(String name, String address) throws Exception {
        String guid = ArbSQLGlobal.newGuid();
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into Printers (Number, GUID, Code, Name, LatinName, Company, Model, Server, Footer, Contact, IsPrintImage, Size) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        int number = (int) AppContext.getDb().getCount("Printers", "1 = 1") + 1;
        st.bindInt(1, number);
        st.bindGuid(2, guid);
        st.bindStr(3, Integer.toString(number));
        st.bindStr(4, name);
        st.bindStr(5, name);
        st.bindInt(6, 1);
        st.bindInt(7, 0);
        st.bindStr(8, address);
        st.bindInt(9, 3);
        st.bindInt(10, 1);
        st.bindBool(11, true);
        st.bindInt(12, 2);
        st.executeInsert();
        return guid;
    }

    /** Clicks an item of a menu screen (the settings hub) as the user does; returns the screen it opened. */
    private static Activity openPart(ButtonPartBase screen, String id) throws Exception {
        Field field = ButtonPartBase.class.getDeclaredField("buttons");
        field.setAccessible(true);
        TextPair[] buttons = (TextPair[]) field.get(screen);
        for (int i = 0; i < buttons.length; i++)
            if (buttons[i] != null && id.equals(buttons[i].first)) {
                FlavourStart.findByTag(screen.getWindow().getDecorView(), i).performClick();
                FlavourStart.quiet();
                return FlavourStart.started();
            }
        throw new IllegalArgumentException("no item " + id);
    }

    /** The cell of a list that shows the row with this index (its tag). */
    private static View findCell(View view, int index) {
        if (view.isLongClickable() && Integer.valueOf(index).equals(view.getTag()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCell(((ViewGroup) view).getChildAt(i), index);
                if (found != null)
                    return found;
            }
        return null;
    }


    /** The receipt as a printer gets it: raster image blocks, then the cut. */
    private static void assertReceipt(byte[] sent) {
        assertTrue("only " + sent.length + " bytes", sent.length > 1000);
        assertArrayEquals(RASTER, Arrays.copyOf(sent, 4));
        assertArrayEquals(CUT, Arrays.copyOfRange(sent, sent.length - 2, sent.length));
    }

    /** A saved POS bill (as the POS screen saves one): one of each material, on a table or none. */
    private static String sale(int number, String tableGuid, String... materials) throws Exception {
        String guid = ArbSQLGlobal.newGuid();
        ArbDbStatement st = AppContext.getDb().compileStatement(" insert into Pos (Number, GUID, PosPatternsGUID, CustomerGUID, TableGUID, Date, DateTime, CurrencyVal, Total, TotalFinal, TotalNet, QtyItems) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        st.bindInt(1, number);
        st.bindGuid(2, guid);
        st.bindGuid(3, POS_PATTERN);
        st.bindGuid(4, CASH_CUSTOMER);
        st.bindGuid(5, tableGuid == null ? AppContext.EMPTY_GUID : tableGuid);
        st.bindDate(6, AppContext.getDateNow());
        st.bindDateTime(7, AppContext.getDateTimeNow());
        st.bindDouble(8, 1);
        st.bindDouble(9, 3 * materials.length);
        st.bindDouble(10, 3 * materials.length);
        st.bindDouble(11, 3 * materials.length);
        st.bindDouble(12, materials.length);
        st.executeInsert();
        for (int i = 0; i < materials.length; i++)
            addLine(guid, i + 1, materials[i]);
        return guid;
    }

    /** A line of one piece at 3 on a POS bill, not sent to the kitchen yet. */
    private static void addLine(String bill, int number, String material) throws Exception {
        ArbDbStatement item = AppContext.getDb().compileStatement(" insert into PosItems (Number, GUID, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal) values (?, ?, ?, ?, ?, ?, ?, ?) ");
        item.bindInt(1, number);
        item.bindGuid(2, ArbSQLGlobal.newGuid());
        item.bindGuid(3, bill);
        item.bindGuid(4, material);
        item.bindDouble(5, 1);
        item.bindDouble(6, 3);
        item.bindDouble(7, 3);
        item.bindDouble(8, 3);
        item.executeInsert();
    }
}
