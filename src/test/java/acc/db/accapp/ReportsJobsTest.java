package acc.db.accapp;

import com.taldavik.start.FlavourStart;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The report forms run from the main menu of the accounting program: the bills and bonds are
 * saved by the program's own save methods, the form's filters are set in its views, the start
 * button runs it, and the preview's rows (ReportData) are read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsJobsTest {

    // rows of a new database
    static final String PURCHASES = "8DC7CE8C-5271-5CD9-B2DD-89FD4D713CF2";
    static final String SALES = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    static final String RECEIPT = "8DD7CE8C-6271-6CD1-B2DD-89FD4D713CF2";
    static final String STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
    static final String CASH_CUSTOMER = "E7F21F09-86BA-4784-BE31-7E13BB6A9492";
    static final String CASH_CUSTOMER_ACCOUNT = "6E61ACF0-7879-57C1-B196-00190FA77C00";
    static final String CASH_SUPPLIER = "E7F21F09-96BA-4784-BE91-9E13BB6A9499";
    static final String CASH_SUPPLIER_ACCOUNT = "66255366-51CB-5987-9C6A-1B5CE9E60449";
    static final String CASH_BOX = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    static final String EMPLOYEES = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
    // the demo materials (assets/tables/Materials.csv)
    static final String ESPRESSO = "B7B163A7-C2B3-4644-881C-A257E2FB8DC4";
    static final String TEA = "F82218BC-D19B-5DAB-9232-F19916763376";

    /** The accounting program with the demo materials, as the demo button of the import screen loads them. */
    private static FlavourStart startWithDemoMaterials() throws Exception {
        FlavourStart app = new FlavourStart("account");
        app.start();
        app.menu.startDemoDB(app.menu);
        FlavourStart.quiet();
        return app;
    }

    /** Today as the date editors of the document screens give it (ArbDbCalendarEdit.getDate). */
    private static String today() {
        return AppContext.getDateNow() + " 00:00:00";
    }

    private static String saveBill(String pattern, String customer, String customerAccount, String material, double qty, double price) throws Exception {
        return saveBill(today(), pattern, customer, customerAccount, material, qty, price);
    }

    private static String saveBill(String date, String pattern, String customer, String customerAccount, String material, double qty, double price) throws Exception {
        ItemTotals item = new ItemTotals();
        item.guid = ArbSQLGlobal.newGuid();
        item.number = 1;
        item.materialGuid = material;
        item.qty = qty;
        item.unityFactor = 1;
        item.price = price;
        ArrayList<ItemTotals> items = new ArrayList<>();
        items.add(item);
        String guid = ArbSQLGlobal.newGuid();
        AccountUtils.saveBill(AppContext.mainActivity, guid, pattern, date, AppContext.getDateTimeNow(), "", 0, customer, customerAccount,
                STORE, 0, 0, 0, 0, 0, false, AppContext.EMPTY_GUID, AppContext.defaultCurrency.guid, 1, items, true);
        return guid;
    }

    /** A bond of one amount from one account to another (the debit side first). */
    private static String saveBond(String pattern, String debitAccount, String creditAccount, double amount, String notes) throws Exception {
        ArrayList<AccountRecord> items = new ArrayList<>();
        AccountRecord debit = new AccountRecord();
        debit.parentGuid = debitAccount;
        debit.debitAmount = amount;
        items.add(debit);
        AccountRecord credit = new AccountRecord();
        credit.parentGuid = creditAccount;
        credit.creditAmount = amount;
        items.add(credit);
        return AccountUtils.insertBond(AppContext.mainActivity, AppContext.EMPTY_GUID, pattern, today(), AppContext.getDateTimeNow(), notes,
                AppContext.defaultCurrency.guid, AppContext.EMPTY_GUID, items);
    }

    interface Filters {
        void set(ReportBaseActivity form) throws Exception;
    }

    /** Opens the report form from the menu, sets its filters, presses its start button and returns the preview it opened. */
    private static ReportPreview run(FlavourStart app, String menuId, Filters filters) throws Exception {
        ReportBaseActivity form = (ReportBaseActivity) app.open(menuId);
        if (filters != null)
            filters.set(form);
        FlavourStart.click(form, R.id.customStartButton);
        Intent intent = nextIntent();
        Activity preview = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        FlavourStart.quiet();
        assertTrue(menuId + " opened " + preview, preview instanceof ReportPreview);
        return (ReportPreview) preview;
    }

    /** The cells of a preview's column, one per row. */
    private static List<String> column(ReportPreview preview, String name) {
        ReportData data = preview.reportSearch;
        for (int c = 0; c < data.columns.length; c++)
            if (data.columns[c].text.equals(name))
                return Arrays.asList(Arrays.copyOf(data.cells[c], data.rowCount));
        throw new AssertionError("no column " + name);
    }

    private static void assertShows(ReportPreview preview, String text) {
        List<String> texts = FlavourStart.texts(preview);
        assertTrue(texts + " lacks " + text, texts.contains(text));
    }

    @Test
    public void billReportsListTheSavedBills() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        String purchase = saveBill(PURCHASES, CASH_SUPPLIER, CASH_SUPPLIER_ACCOUNT, ESPRESSO, 10, 1.5);
        String sale = saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 4, 2.5);

        ReportPreview bills = run(app, "sales_bill_report", null);
        assertEquals(Arrays.asList(purchase, sale), column(bills, "BillGUID"));
        assertEquals(Arrays.asList("Purchases", "Sales"), column(bills, "TypeBill"));
        assertEquals(Arrays.asList("Cash supplier", "Cash customer"), column(bills, "CustomerName"));
        assertEquals(Arrays.asList("15", "10"), column(bills, "TotalFinal"));
        assertShows(bills, "Final total: 25");

        ReportPreview tax = run(app, "tax_bill_report", null);
        assertEquals(Arrays.asList(purchase, sale), column(tax, "BillGUID"));
        assertEquals(Arrays.asList("15", "10"), column(tax, "AfterVAT"));

        ReportPreview daily = run(app, "daily_movement_report", null);
        assertEquals(Arrays.asList("10", "4"), column(daily, "Qty"));
        assertShows(daily, "Quantity in: 10");
        assertShows(daily, "Quantity out: 4");

        // the profit of the sale: 4 x 2.5 less 4 at the purchase cost of 1.5
        ReportPreview profits = run(app, "bills_profits_report", null);
        assertEquals(Arrays.asList(sale), column(profits, "BillGUID"));
        assertEquals(Arrays.asList("6"), column(profits, "Cost"));
        assertEquals(Arrays.asList("4"), column(profits, "Profit"));
    }

    @Test
    public void taxBillReportByDayTakesTheVatOfEachState() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        String kept = saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 4, 2.5);
        String deleted = saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 2, 2.5);
        AppContext.getDb().execSQL(" update BillItems set VAT = 1 where ParentGUID = '" + kept + "' ");
        AppContext.getDb().execSQL(" update BillItems set VAT = 3 where ParentGUID = '" + deleted + "' ");
        AccountUtils.deleteBill2(deleted, STORE, true);

        // a row for the kept sales of the day and one for the deleted: each with its own VAT
        ReportPreview daily = run(app, "tax_bill_report", form -> {
            FlavourStart.click(form, R.id.dailyCheck);
            FlavourStart.click(form, R.id.recycleBinCheck);
        });
        assertEquals(Arrays.asList("0", "1"), column(daily, "IsRecycleBin"));
        assertEquals(Arrays.asList("1", "3"), column(daily, "TotalVAT"));
    }

    @Test
    public void materialReportsFollowTheStock() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        saveBill(PURCHASES, CASH_SUPPLIER, CASH_SUPPLIER_ACCOUNT, ESPRESSO, 10, 1.5);
        saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 4, 2.5);

        // a row for the material, then its bills with the running balance and the average cost
        ReportPreview movement = run(app, "article_movement_report", null);
        assertEquals(Arrays.asList("Espresso", "", ""), column(movement, "MaterialName"));
        assertEquals(Arrays.asList("", "10", ""), column(movement, "QtyIn"));
        assertEquals(Arrays.asList("", "", "4"), column(movement, "QtyOut"));
        assertEquals(Arrays.asList("", "10", "6"), column(movement, "Balance"));
        assertEquals(Arrays.asList("", "1.5", "1.5"), column(movement, "Price"));

        // the stock of the store materials at their cost
        ReportPreview stock = run(app, "materials_inventory_report", form -> FlavourStart.click(form, R.id.storeMaterialsBox));
        assertEquals(Arrays.asList("Espresso"), column(stock, "Name"));
        assertEquals(Arrays.asList("6"), column(stock, "Qty"));
        assertEquals(Arrays.asList("9"), column(stock, "Total"));
        assertShows(stock, "Stock value: 9");

        // a material whose stock is back to zero is listed only when "empty materials" is ticked
        saveBill(PURCHASES, CASH_SUPPLIER, CASH_SUPPLIER_ACCOUNT, TEA, 2, 1);
        saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, TEA, 2, 1.5);
        ReportPreview all = run(app, "materials_profits_report", form -> FlavourStart.click(form, R.id.emptyMaterialsBox));
        assertEquals(Arrays.asList("Espresso", "Tea"), column(all, "MaterialName"));
        ReportPreview profits = run(app, "materials_profits_report", null);
        assertEquals(Arrays.asList("Espresso"), column(profits, "MaterialName"));
        assertEquals(Arrays.asList("6"), column(profits, "Balance"));
        assertEquals(Arrays.asList("1.5"), column(profits, "PurchasesCost"));
        assertEquals(Arrays.asList("2.5"), column(profits, "SalesCost"));
        assertEquals(Arrays.asList("4"), column(profits, "Profit"));
        assertShows(profits, "Total profit: 4");
    }

    @Test
    public void articleMovementStartsFromThePreviousBalance() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        String yesterday = LocalDate.parse(AppContext.getDateNow().substring(0, 10)).minusDays(1) + " 00:00:00";
        saveBill(yesterday, PURCHASES, CASH_SUPPLIER, CASH_SUPPLIER_ACCOUNT, ESPRESSO, 10, 1.5);
        String deleted = saveBill(yesterday, PURCHASES, CASH_SUPPLIER, CASH_SUPPLIER_ACCOUNT, TEA, 2, 1);
        AccountUtils.deleteBill2(deleted, STORE, true);
        saveBill(PURCHASES, CASH_SUPPLIER, CASH_SUPPLIER_ACCOUNT, ESPRESSO, 10, 2.5);
        saveBill(PURCHASES, CASH_SUPPLIER, CASH_SUPPLIER_ACCOUNT, TEA, 3, 1);

        // from today with the previous balance: each material's stock and cost before today, then its bills
        ReportPreview movement = run(app, "article_movement_report", form -> {
            form.fromDate.setToNow();
            FlavourStart.click(form, R.id.checkPreviousBalance);
        });
        assertEquals(Arrays.asList("Espresso", "Balance carried forward", "", "Tea", "Balance carried forward", ""), column(movement, "MaterialName"));
        // the espresso bought today averages with the ten bought yesterday: (10 x 1.5 + 10 x 2.5) / 20
        // the tea bought yesterday was deleted, so nothing is carried forward for it
        assertEquals(Arrays.asList("", "10", "20", "", "", "3"), column(movement, "Balance"));
        assertEquals(Arrays.asList("", "1.5", "2", "", "", "1"), column(movement, "Price"));
    }

    @Test
    public void accountReportsFollowTheEntries() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 4, 2.5);
        String bond = saveBond(RECEIPT, CASH_BOX, CASH_CUSTOMER_ACCOUNT, 7, "Paid");

        // the customer's statement: the cash bill settled at once, then the receipt
        ReportPreview statement = run(app, "account_statement", form -> ((CustomerAccountStatementReport) form).customersEdit.setGUID(CASH_CUSTOMER));
        assertEquals(Arrays.asList("Sales: 1", "", "Receipt: 1", "", ""), column(statement, "BillName"));
        assertEquals(Arrays.asList("10", "", "", "10", ""), column(statement, "Debit"));
        assertEquals(Arrays.asList("", "10", "7", "17", "7"), column(statement, "Credit"));
        assertShows(statement, "Balance: -7");

        ReportPreview ledger = run(app, "report_ledger", form -> ((LedgerReport) form).accountsEdit.setGUID(CASH_BOX));
        assertEquals(Arrays.asList("7"), column(ledger, "Debit"));
        assertEquals(Arrays.asList("Receipt"), column(ledger, "BondName"));
        assertShows(ledger, "Balance: 7 Debit");

        ReportPreview balances = run(app, "balances_customers", null);
        assertEquals(Arrays.asList("Cash customer"), column(balances, "AccName"));
        assertEquals(Arrays.asList("-7"), column(balances, "CurrentBalance"));

        ReportPreview bonds = run(app, "bond_movement_report_acc", null);
        assertEquals(Arrays.asList(bond, bond), column(bonds, "BondGUID"));
        assertEquals(Arrays.asList("Cash box", "Cash customer"), column(bonds, "AccName"));
        assertEquals(Arrays.asList("7", ""), column(bonds, "Debit"));
        assertEquals(Arrays.asList("", "7"), column(bonds, "Credit"));

        // only the bonds with a VAT line are in the tax report
        assertEquals(0, run(app, "tax_bond_report", null).reportSearch.rowCount);

        // the detail accounts, and with the main accounts each parent with its children's totals
        ReportPreview details = run(app, "trial_balance", form -> FlavourStart.click(form, R.id.childAccountsCheck));
        assertEquals(Arrays.asList("Cash box", "Cash customer"), column(details, "AccName"));
        assertEquals(Arrays.asList("7", ""), column(details, "LastDebit"));
        assertEquals(Arrays.asList("", "7"), column(details, "LastCredit"));
        assertShows(details, "Total debit: 7");
        assertShows(details, "Total credit: 7");
        ReportPreview tree = run(app, "trial_balance", form -> {
            FlavourStart.click(form, R.id.childAccountsCheck);
            FlavourStart.click(form, R.id.mainAccountsCheck);
        });
        assertEquals(Arrays.asList("Cash box", "Customers", "Cash customer"), column(tree, "AccName"));
        assertEquals(Arrays.asList("", "7", "7"), column(tree, "LastCredit"));

        ReportPreview finals = run(app, "final_accounts", null);
        assertEquals(Arrays.asList("", "7", "", "", "", ""), column(finals, "TotalDebit"));
        assertEquals(Arrays.asList("", "4-Cash box", "", "", "", ""), column(finals, "AccName2"));
        assertEquals(Arrays.asList("", "", "7", "", "", ""), column(finals, "TotalCredit"));
        assertEquals(Arrays.asList("1-Balance sheet", "", "6-Customers", "601-Cash customer", "2-Trading", "3-Profit and loss"), column(finals, "AccName1"));

        // the chart of the cash box: its total over the year so far
        GraphReport graph = (GraphReport) app.open("report_graph");
        FlavourStart.click(graph, R.id.showDebitCheck);
        assertTrue(FlavourStart.texts(graph).contains("Cash box: 7"));
        // the chart is drawn into the image under the totals, its line in a series colour
        Bitmap chart = ((BitmapDrawable) graph.shareButton.getDrawable()).getBitmap();
        assertEquals(graph.shareButton.getWidth(), chart.getWidth());
        int[] pixels = new int[chart.getWidth() * chart.getHeight()];
        chart.getPixels(pixels, 0, chart.getWidth(), 0, 0, chart.getWidth(), chart.getHeight());
        List<Integer> series = Arrays.asList(0xFF0000FF, 0xFF006F9E, 0xFF297825, 0xFFFF0000, 0xFF95C11F);
        assertTrue(Arrays.stream(pixels).anyMatch(series::contains));
    }

    @Test
    public void mainAccountsTotalOnlyTheirOwnChildren() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        // Employees comes after the main account Suppliers in the tree, but is not its child
        saveBond(RECEIPT, CASH_BOX, EMPLOYEES, 5, "Advance");
        saveBond(RECEIPT, CASH_BOX, CASH_CUSTOMER_ACCOUNT, 7, "Paid");

        ReportPreview tree = run(app, "trial_balance", form -> {
            FlavourStart.click(form, R.id.childAccountsCheck);
            FlavourStart.click(form, R.id.mainAccountsCheck);
        });
        assertEquals(Arrays.asList("Cash box", "Customers", "Cash customer", "Employees"), column(tree, "AccName"));
        assertEquals(Arrays.asList("", "7", "7", "5"), column(tree, "LastCredit"));
        // the main account's balance is its child's, so it is counted once
        assertShows(tree, "Total debit: 12");
        assertShows(tree, "Total credit: 12");

        ReportPreview finals = run(app, "final_accounts", null);
        assertFalse(column(finals, "AccName1").contains("7-Suppliers"));
        assertFalse(column(finals, "AccName2").contains("7-Suppliers"));
    }

    @Test
    public void finalAccountTotalsTheAccountsUnderIt() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        // an account made under the final account Trading and closed to it, with entries on both sides
        String trading = "ACA3EDF2-6F7E-4573-A308-ECA595338520";
        String goods = ArbSQLGlobal.newGuid();
        AppContext.getDb().execSQL(" insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, FinalGUID, Type) values (20, '"
                + goods + "', '201', 'Goods', 'Goods', '" + trading + "', '" + trading + "', 1) ");
        saveBond(RECEIPT, goods, CASH_BOX, 10, "Bought");
        saveBond(RECEIPT, CASH_BOX, goods, 4, "Returned");

        ReportPreview finals = run(app, "final_accounts", null);
        List<String> names = column(finals, "AccName2");
        assertEquals("6", column(finals, "TotalDebit").get(names.indexOf("2-Trading")));
        assertEquals("6", column(finals, "Debit1").get(names.indexOf("201-Goods")));
    }

    @Test
    public void reportsRefuseWhatTheyCannotRun() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 4, 2.5);

        // the movements summary needs an account
        MovementsSummaryReport summary = (MovementsSummaryReport) app.open("movements_summary_report");
        FlavourStart.click(summary, R.id.customStartButton);
        for (int i = 0; i < 400 && !"Choose an account first.".equals(last(FlavourStart.toasts())); i++)
            app.idle();
        assertEquals("Choose an account first.", last(FlavourStart.toasts()));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ReportPreview movements = run(app, "movements_summary_report", form -> ((MovementsSummaryReport) form).accountEdit.setGUID(CASH_BOX));
        assertEquals("Sales", column(movements, "Name1").get(0));
        assertEquals("10", column(movements, "Amount1").get(0));

        // without a licence key the trial is expired: a report runs in the base currency only
        assertTrue(LicenseHelper.isTrialExpired());
        CardCurrency card = (CardCurrency) app.open("card_currencies");
        FlavourStart.type(card, R.id.main_edit, "EUR");
        FlavourStart.type(card, R.id.base_record_activity_name_edit, "Euro");
        FlavourStart.type(card, R.id.nameEdit2, "Cent");
        FlavourStart.type(card, R.id.rateEdit2, "0.92");
        FlavourStart.click(card, R.id.first_button);
        String euro = FlavourStart.rows("select GUID from Currency where Code = 'EUR'").get(0)[0];
        TrialBalanceReport trial = (TrialBalanceReport) app.open("trial_balance");
        trial.currencySpinner.setGUID(euro);
        FlavourStart.click(trial, R.id.customStartButton);
        for (int i = 0; i < 400 && FlavourStart.topDialog() == null; i++)
            app.idle();
        assertTrue(FlavourStart.texts(FlavourStart.topDialog()).contains("You are not logged in."));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        FlavourStart.topDialog().dismiss();
        trial.currencySpinner.setGUID(AppContext.defaultCurrency.guid);
        FlavourStart.click(trial, R.id.customStartButton);
        assertEquals(TrialBalancePreview.class.getName(), nextIntent().getComponent().getClassName());
    }

    private static String last(List<String> texts) {
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    @Test
    public void recycleBinsListTheDeletedDocuments() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        String deletedBill = saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 4, 2.5);
        String bill = saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 1, 2.5);
        String deletedBond = saveBond(RECEIPT, CASH_BOX, CASH_CUSTOMER_ACCOUNT, 7, "Paid");
        saveBond(RECEIPT, CASH_BOX, CASH_CUSTOMER_ACCOUNT, 3, "Kept");
        // as the bill and bond screens delete: the bill with its stock and entry, the bond with its entry
        AccountUtils.deleteBill2(deletedBill, STORE, true);
        String entry = AppContext.getDb().getValueGuid("Bonds", "EntryGUID", "GUID = '" + deletedBond + "'");
        AccountUtils.deleteEntryBonds(entry);
        CodeGenerator.moveToRecycleBin("Bonds", deletedBond);

        assertEquals(Arrays.asList(bill), column(run(app, "sales_bill_report", null), "BillGUID"));
        ReportPreview deletedBills = run(app, "recycle_bin_report_bill", null);
        assertEquals(Arrays.asList(deletedBill), column(deletedBills, "BillGUID"));
        assertShows(deletedBills, "Final total: 10");
        ReportPreview deletedBonds = run(app, "recycle_bin_report_bond", null);
        assertEquals(Arrays.asList(entry), column(deletedBonds, "EntryBondGUID"));
        assertEquals(Arrays.asList("Paid"), column(deletedBonds, "Notes"));
        assertShows(deletedBonds, "Total debit: 7");
        // the deleted bond is out of the ledger
        assertEquals(Arrays.asList("3"), column(run(app, "report_ledger", form -> ((LedgerReport) form).accountsEdit.setGUID(CASH_BOX)), "Debit"));
    }

    /** The next screen the program started (an intent), waiting for the background thread that starts it. */
    private static Intent nextIntent() throws Exception {
        for (int i = 0; i < 400; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null)
                return started;
            FlavourStart.runUiThread();
            Thread.sleep(50);
        }
        throw new AssertionError("nothing was started");
    }

    /** The file a share intent hands on (its copy in the shared folder the file provider serves). */
    private static File sharedFile(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        return new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "share_file"), uri.getLastPathSegment());
    }

    @Test
    public void previewExportsAndSharesTheRows() throws Exception {
        // the admin program: its package is the one the file provider of the manifest names
        FlavourStart app = new FlavourStart("admin");
        app.start();
        app.menu.startDemoDB(app.menu);
        FlavourStart.quiet();
        saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 4, 2.5);
        ReportPreview bills = run(app, "sales_bill_report", null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ;
        String number = FlavourStart.text(bills, R.id.text00);
        String date = FlavourStart.text(bills, R.id.text02);

        // CSV: the title, then the header of the visible columns and a line per row
        FlavourStart.click(bills, R.id.ReportPreview_ImageViewButtonExport);
        File csv = sharedFile(nextIntent());
        assertEquals("Bills report.csv", csv.getName());
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        int header = lines.indexOf(number + "," + date + "," + FlavourStart.text(bills, R.id.text04) + ","
                + FlavourStart.text(bills, R.id.text05) + "," + FlavourStart.text(bills, R.id.text12) + "," + FlavourStart.text(bills, R.id.text17) + ",");
        assertTrue(lines.toString(), header > 0);
        assertEquals("1," + AppContext.getDateNow() + ",Sales,Cash customer,10,Cash,", lines.get(header + 1));

        // XLS (jxl): the title and the period, then the header row and the rows
        FlavourStart.click(bills, R.id.ReportPreview_ImageViewButtonPrint);
        File xls = sharedFile(nextIntent());
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals("Bills report", sheet.getCell(0, 0).getContents());
        int headerRow = sheet.findCell(number).getRow();
        assertTrue(headerRow > 1);
        assertEquals(date, sheet.getCell(1, headerRow).getContents());
        assertEquals("Cash customer", sheet.getCell(3, headerRow + 1).getContents());
        assertEquals("10", sheet.getCell(4, headerRow + 1).getContents());
        assertEquals(6, sheet.getColumns());

        // the report as a PDF document (the page drawing itself needs a device)
        FlavourStart.click(bills, R.id.ReportPreview_ImageViewButtonExportExcel);
        Intent pdf = nextIntent();
        assertEquals("Bills report.pdf", sharedFile(pdf).getName());
        assertEquals("application/pdf", ((Intent) pdf.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // a long press sends the same file to WhatsApp
        FlavourStart.find(bills, R.id.ReportPreview_ImageViewButtonExport).performLongClick();
        Intent whatsapp = nextIntent();
        assertEquals("Bills report.csv", sharedFile(whatsapp).getName());
        assertEquals("com.whatsapp", ((Intent) whatsapp.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }

    @Test
    public void previewPrintsAndOpensTheDocumentOfARow() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        String sale = saveBill(SALES, CASH_CUSTOMER, CASH_CUSTOMER_ACCOUNT, ESPRESSO, 4, 2.5);
        ReportPreview bills = run(app, "sales_bill_report", null);

        // the print preview draws the report's pages
        FlavourStart.click(bills, R.id.ReportPreview_ImageViewButtonSetting);
        Dialog print = FlavourStart.topDialog();
        ViewGroup pages = print.findViewById(R.id.items_preview_dialog_content);
        assertEquals(1, pages.getChildCount());
        print.dismiss();

        // a second tap on a row opens the bill of the row
        ListView list = bills.listView;
        for (int k = 0; k < 2; k++) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            FlavourStart.quiet();
        }
        // the dialog offers only the row's actions: a bill row has no employee card
        assertFalse(FlavourStart.find(FlavourStart.topDialog(), R.id.btnEmployee_card).isShown());
        FlavourStart.click(FlavourStart.topDialog(), R.id.btnMaterialCost_menu);
        Intent opened = nextIntent();
        assertEquals(Bills.class.getName(), opened.getComponent().getClassName());
        assertEquals(sale, opened.getStringExtra("GUID"));
        assertEquals(SALES, opened.getStringExtra("PatternsGUID"));
    }

    static final String POS_PATTERN = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";

    /** Taps the material's cell in the grid of the touch screen. */
    private static void tapMaterial(PosTouchBase screen, String name) throws Exception {
        ListView list = FlavourStart.find(screen, R.id.listMats);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            android.view.View cell = cellOf(list.getAdapter().getView(row, null, list), name);
            if (cell != null) {
                cell.performClick();
                FlavourStart.quiet();
                return;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    private static android.view.View cellOf(android.view.View view, String name) {
        if (view.hasOnClickListeners() && view.getTag() instanceof Integer && FlavourStart.texts(view).contains(name))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.view.View found = cellOf(((ViewGroup) view).getChildAt(i), name);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void posReportsFollowTheSalesOfTheTouchScreen() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        // two bills on the touch screen of the POS pattern; the second one is deleted
        PosTouchBase screen = (PosTouchBase) app.open(POS_PATTERN);
        tapMaterial(screen, "Espresso");
        tapMaterial(screen, "Espresso");
        FlavourStart.click(screen, R.id.butSave);
        String kept = screen.currentGuid;
        screen.finish();
        screen = (PosTouchBase) app.open(POS_PATTERN);
        tapMaterial(screen, "Tea");
        FlavourStart.click(screen, R.id.butSave);
        String deleted = screen.currentGuid;
        FlavourStart.click(screen, R.id.last_button);
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", FlavourStart.rows("select IsRecycleBin from Pos where GUID = '" + deleted + "'").get(0)[0]);

        ReportPreview sales = run(app, "sales_report", null);
        assertEquals(Arrays.asList(kept), column(sales, "PosGUID"));
        assertEquals(Arrays.asList("5"), column(sales, "TotalNet"));
        assertShows(sales, "Net total: 5");

        ReportPreview materials = run(app, "materials_report", null);
        assertEquals(Arrays.asList("Espresso"), column(materials, "MaterialName"));
        assertEquals(Arrays.asList("2"), column(materials, "Qty"));
        assertEquals(Arrays.asList("5"), column(materials, "Total"));

        ReportPreview parts = run(app, "bills_report", form -> FlavourStart.click(form, R.id.materialRadio));
        assertEquals(Arrays.asList("Espresso"), column(parts, "Name"));
        assertEquals(Arrays.asList("2"), column(parts, "Qty"));
        assertEquals(Arrays.asList("5"), column(parts, "Total"));
        assertShows(parts, "Total amount: 5");

        ReportPreview users = run(app, "users_report", null);
        assertEquals(Arrays.asList("Admin"), column(users, "Name"));
        assertEquals(Arrays.asList("5"), column(users, "Box"));
        assertShows(users, "Cash total: 5");

        ReportPreview tax = run(app, "tax_pos_report", null);
        assertEquals(Arrays.asList(kept), column(tax, "PosGUID"));
        assertEquals(Arrays.asList("5"), column(tax, "AfterVAT"));

        ReportPreview bin = run(app, "recycle_bin_pos_report_bill", null);
        assertEquals(Arrays.asList(deleted), column(bin, "PosGUID"));
        assertEquals(Arrays.asList("1.5"), column(bin, "TotalNet"));

    }

    @Test
    public void posTaxReportByDayGivesEachRowItsOwnVat() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        // both materials carry the 15% VAT; of today's two bills the second one is deleted
        AppContext.getDb().execSQL(" update Materials set TaxGUID = '77373B4A-52F7-569B-8C50-A061C60C1B6F' ");
        PosTouchBase screen = (PosTouchBase) app.open(POS_PATTERN);
        tapMaterial(screen, "Espresso");
        FlavourStart.click(screen, R.id.butSave);
        screen.finish();
        screen = (PosTouchBase) app.open(POS_PATTERN);
        tapMaterial(screen, "Tea");
        tapMaterial(screen, "Tea");
        FlavourStart.click(screen, R.id.butSave);
        FlavourStart.click(screen, R.id.last_button);
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        List<String[]> vat = FlavourStart.rows("select sum(PosItems.VAT) from Pos inner join PosItems on PosItems.ParentGUID = Pos.GUID group by Pos.IsRecycleBin order by Pos.IsRecycleBin");

        // the day's kept bills and its deleted ones are two rows, each with the VAT of its own bills
        ReportPreview days = run(app, "tax_pos_report", form -> {
            FlavourStart.click(form, R.id.dailyCheckBox);
            FlavourStart.click(form, R.id.recycleBinCheckBox);
        });
        assertEquals(Arrays.asList("0", "1"), column(days, "IsRecycleBin"));
        assertEquals(Arrays.asList(AccountUtils.formatAmountFromString(vat.get(0)[0]), AccountUtils.formatAmountFromString(vat.get(1)[0])), column(days, "VAT"));
    }

    @Test
    public void posReportsByDayCountTheQuantity() throws Exception {
        FlavourStart app = startWithDemoMaterials();
        PosTouchBase screen = (PosTouchBase) app.open(POS_PATTERN);
        tapMaterial(screen, "Espresso");
        tapMaterial(screen, "Espresso");
        FlavourStart.click(screen, R.id.butSave);
        screen.finish();

        // the sales of the day with their quantity column ticked
        ReportPreview days = run(app, "sales_report", form -> {
            DisplayOptions qty = form.findItemByKey("Qty");
            form.getCheckBoxPart(form.getLang(qty.index), form.getLang(qty.index)).setChecked(true);
            FlavourStart.click(form, R.id.group_date);
        });
        assertEquals(Arrays.asList("2"), column(days, "Qty"));
        assertEquals(Arrays.asList("5"), column(days, "TotalNet"));

        // the materials sold show both their quantity and their amount
        ReportPreview materials = run(app, "materials_report", null);
        assertShows(materials, "Quantity: 2");
        assertShows(materials, "Total: 5");
    }

    @Test
    public void chartTakesMoreDaysThanItsFirstCapacity() throws Exception {
        new FlavourStart("account").start();
        // 450 daily totals of 1, handed on one per day as the chart's query thread does
        ChartRenderer chart = new ChartRenderer();
        java.time.LocalDate day = java.time.LocalDate.of(2024, 1, 1);
        for (int i = 0; i < 450; i++)
            chart.setFirstValue(day.plusDays(i).toString(), 1);
        assertEquals(450, chart.pointCount);
        // drawn as one point per month, 2024-01 to 2025-03
        assertTrue(chart.drawChart(800, 600) != null);
        assertEquals(15, chart.pointCount);
        assertEquals("2024-01", chart.points[0].date);
        assertEquals(31, chart.points[0].firstValue, 0.001);
    }

    /** A receipt voucher of the accounting program from the cash box to the customer's account, saved on its screen. */
    private static void saveVoucher(FlavourStart app, String amount) throws Exception {
        Activity bond = app.open(RECEIPT);
        ((acc.db.acclib.AccountsEdit) FlavourStart.find(bond, R.id.acEdit)).setGUID(CASH_CUSTOMER_ACCOUNT);
        FlavourStart.type(bond, R.id.etCredit, amount);
        FlavourStart.click(bond, R.id.btnAdd);
        FlavourStart.click(bond, R.id.first_button);
        bond.finish();
    }

    /** The settings screen of this key: the main screen's settings image, then the key's button on the settings hub. */
    private static Activity openSettings(FlavourStart app, String key) throws Exception {
        while (FlavourStart.startedIntent() != null)
            ;
        FlavourStart.click(app.menu, R.id.imageSetting);
        SettingMain hub = (SettingMain) FlavourStart.started();
        int index = 0;
        while (hub.buttons[index] == null || !hub.buttons[index].first.equals(key))
            index++;
        buttonOf(hub.getWindow().getDecorView(), index).performClick();
        FlavourStart.quiet();
        return FlavourStart.started();
    }

    private static android.view.View buttonOf(android.view.View view, int index) {
        if (view.getId() == R.id.mainButtonPartIconButton && Integer.valueOf(index).equals(view.getTag()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.view.View found = buttonOf(((ViewGroup) view).getChildAt(i), index);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void usageStatusListsTheSavedVoucherWithItsUser() throws Exception {
        FlavourStart app = new FlavourStart("account");
        app.start();
        // the audit of the edits is kept only once the defaults ask for it
        saveVoucher(app, "7");
        Activity defaults = openSettings(app, "default");
        FlavourStart.<android.widget.CheckBox>find(defaults, R.id.showAdminCheck).setChecked(true);
        defaults.finish();
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        saveVoucher(app, "3");
        String second = FlavourStart.rows("select GUID from Bonds where Number = 2").get(0)[0];

        ReportPreview usage = run(app, "record_usage_status", null);
        assertEquals(Arrays.asList("Receipt: 2"), column(usage, "TableID"));
        assertEquals(Arrays.asList("Add"), column(usage, "StateName"));
        assertEquals(Arrays.asList("Admin"), column(usage, "UserName"));
        assertEquals(Arrays.asList("Records:1"), column(usage, "Notes"));
        assertEquals(Arrays.asList(second), column(usage, "BondsGUID"));
    }

    static final String POS_RECEIPT = "C3333333-3333-3333-3333-333333333333";

    /** A receipt on the POS voucher screen from the cash box to the customer's account, saved; the screen stays open on it. */
    private static BondsPos savePosVoucher(FlavourStart app, String amount) throws Exception {
        BondsPos screen = (BondsPos) app.open(POS_RECEIPT);
        screen.contraAccountEdit.setGUID(CASH_CUSTOMER_ACCOUNT);
        FlavourStart.type(screen, R.id.bonds_pos_amount2_ed, amount);
        FlavourStart.click(screen, R.id.first_button);
        for (int i = 0; i < 100 && FlavourStart.rows("select GUID from PosBonds where Credit = " + amount).isEmpty(); i++)
            app.idle();
        return screen;
    }

    @Test
    public void posBondReportsFollowTheVouchers() throws Exception {
        FlavourStart pos = new FlavourStart("pos");
        pos.start();
        // a receipt pattern on the cash box (as its card saves it); the menu lists it from the next start
        AppContext.getDb().execSQL(" insert into PosBondsPatterns (Number, GUID, Code, Name, LatinName, Type, DefAccGUID, IsFieldDebit) values (1, '" + POS_RECEIPT + "', '1', 'Receipt', 'Receipt', 0, '" + CASH_BOX + "', 1) ");
        pos.controller.pause().stop().destroy();
        pos = new FlavourStart("pos");
        pos.start();
        savePosVoucher(pos, "40").finish();
        BondsPos screen = savePosVoucher(pos, "15");
        FlavourStart.click(screen, R.id.last_button);
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        String kept = FlavourStart.rows("select GUID from PosBonds where Credit = 40").get(0)[0];
        String deleted = FlavourStart.rows("select GUID from PosBonds where Credit = 15 and IsRecycleBin = 1").get(0)[0];

        ReportPreview statement = run(pos, "bond_report", form -> ((BondPosReport) form).accountSelector.setGUID(CASH_BOX));
        // the cash box's statement: the kept receipt, its contra account and the running balance
        assertEquals(Arrays.asList(kept), column(statement, "PosBondsGUID"));
        assertEquals(Arrays.asList("40"), column(statement, "Credit"));
        assertEquals(Arrays.asList("-40"), column(statement, "Balance"));
        assertEquals(Arrays.asList("601-Cash customer"), column(statement, "AccName"));
        assertShows(statement, "Balance: -40");

        // the movement shows a receipt from the customer's side, the recycle bin the deleted one
        ReportPreview movement = run(pos, "bond_movement_report_pos", null);
        assertEquals(Arrays.asList(kept), column(movement, "BondGUID"));
        assertEquals(Arrays.asList("Receipt: 1"), column(movement, "TypeName"));
        assertEquals(Arrays.asList("Cash customer"), column(movement, "AccName"));
        assertEquals(Arrays.asList("40"), column(movement, "Debit"));
        assertShows(movement, "Total debit: 40");
        ReportPreview bin = run(pos, "recycle_bin_pos_report_bond", null);
        assertEquals(Arrays.asList(deleted), column(bin, "BondGUID"));
        assertEquals(Arrays.asList("Receipt: 2"), column(bin, "TypeName"));
        assertShows(bin, "Total debit: 15");

        // the row's actions restore the deleted receipt (after a yes) and drop it from the bin
        ListView list = bin.listView;
        for (int k = 0; k < 2; k++) {
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            FlavourStart.quiet();
        }
        FlavourStart.click(FlavourStart.topDialog(), R.id.btnManagement_menu);
        FlavourStart.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", FlavourStart.rows("select IsRecycleBin from PosBonds where GUID = '" + deleted + "'").get(0)[0]);
        assertEquals(0, bin.reportSearch.rowCount);
    }
}
