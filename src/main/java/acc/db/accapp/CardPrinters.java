/*
 * Edits one row of the Printers table: a printer's company, model, server address, footer number,
 * contact type, print flags and paper size. Record values come in through readExtraFields and go
 * out through nextBindIndex, whose bind positions follow the field order registered in
 * beforeLayout. fillModelSpinner rebuilds the model list for the selected company and remembers
 * the last company index, so calling it again for the same company does nothing. The screen can
 * also start an ePOS2 network discovery behind a progress dialog, and print a test receipt
 * rendered from a sample Pos record or, failing that, a sample bill.
 */
package acc.db.accapp;

import acc.db.acclib.CompanyPrinterSpinner;
import acc.db.acclib.ContactPrinterSpinner;
import acc.db.acclib.SizePaperSpinner;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;

import app.printer.BasePrinter;
import app.printer.EpsonPrinter;
import app.printer.GoldenPrinter;
import app.printer.LegacyEpsonPrinter;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;

import java.sql.SQLException;

public class CardPrinters extends EditableRecordActivity
{

    /**
     * Scan task checked in finish: when it is non-null, its cancelled flag is set before the
     * activity closes.
     */
    public IpScanner pendingTask;
    public Spinner modelSpinner;
    public CompanyPrinterSpinner companySpinner;
    public ProgressBar progressBar;
    public ContactPrinterSpinner contactSpinner;
    public ArbDBEditText serverEdit;
    public ArbDBEditText footerEdit;
    public CheckBox printImageCheck;
    public SizePaperSpinner sizeSpinner;
    public CheckBox buzzerCheck;
    public CheckBox openDrawerCheck;

    /**
     * Company index the model list was last built for; it starts at -1, so the first
     * fillModelSpinner call rebuilds the list unless the company index is also -1.
     */
    public int lastCompanyIndex = -1;
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void resetFields(boolean includeParent)
    {
        // Passes true whatever includeParent holds, then sets the defaults: footer 3, contact
        // index 1 (which getContactType maps to type 2), image printing on, buzzer and drawer off,
        // paper size index 2.
        super.resetFields(true);
        try {
            companySpinner.setSelection(0);
            serverEdit.setText("");
            footerEdit.setText("3");
            contactSpinner.setSelection(1);
            printImageCheck.setChecked(true);
            buzzerCheck.setChecked(false);
            openDrawerCheck.setChecked(false);
            sizeSpinner.setIndex(2);
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    @Override
    public final int nextBindIndex(ArbDbStatement insertStmt, int columIndex) throws SQLException
    {
        // Bind positions columIndex + 1 to + 9 line up with the order of the addExtraField calls
        // in beforeLayout: Company, Model, Server, Footer, Contact, IsPrintImage, IsBuzzer, Size,
        // IsOpenDrawer.
        insertStmt.bindInt(columIndex + 1, companySpinner.getIndex());
        insertStmt.bindInt(columIndex + 2, modelSpinner.getSelectedItemPosition());
        // The server text is trimmed, so leading and trailing spaces are not stored.
        insertStmt.bindStr(columIndex + 3, serverEdit.getStr().trim());
        int footer = footerEdit.getInt();
        insertStmt.bindInt(columIndex + 4, footer);
        insertStmt.bindInt(columIndex + 5, contactSpinner.getIndex());
        // the buzzer is stored as off when the drawer is opened as well
        insertStmt.bindBool(TextBuilder.bindBool(printImageCheck, insertStmt, columIndex + 6, columIndex, 7), buzzerCheck.isChecked() && openDrawerCheck.isChecked() ? false : buzzerCheck.isChecked());
        insertStmt.bindInt(columIndex + 8, sizeSpinner.getIndex());
        int lastIndex = columIndex + 9;
        insertStmt.bindBool(lastIndex, openDrawerCheck.isChecked());

        // Returns the last position used, columIndex + 9, for example 13 when columIndex is 4.
        return lastIndex;
    }

    @Override
    public final void readExtraFields(ArbDbCursor mainCursor) throws Exception
    {
        // The company is selected and the model list rebuilt before the stored model is applied,
        // because fillModelSpinner replaces the adapter and sets its own default selection, which
        // would overwrite an earlier choice.
        companySpinner.setSelection(mainCursor.getInt("Company"));
        this.fillModelSpinner();
        serverEdit.setText(mainCursor.getStr("Server"));
        footerEdit.setInt(mainCursor.getInt("Footer"));
        contactSpinner.setSelection(mainCursor.getInt("Contact"));
        printImageCheck.setChecked(mainCursor.getBool("IsPrintImage"));
        buzzerCheck.setChecked(mainCursor.getBool("IsBuzzer"));
        sizeSpinner.setIndex(mainCursor.getInt("Size"));
        openDrawerCheck.setChecked(mainCursor.getBool("IsOpenDrawer"));

        // The stored model position is used only when the current list is long enough; with the
        // 24-entry list for company 2, a stored 30 falls back to position 0.
        int modelIndex = mainCursor.getInt("Model");
        if (modelSpinner.getCount() > modelIndex)
            modelSpinner.setSelection(modelIndex);
        else
            modelSpinner.setSelection(0);
    }

    @Override
    public final void initLayout()
    {
        // The layout is inflated before startSetting, which looks up its views by id.
        setContentView(R.layout.card_printers);
        startSetting();
    }

    @Override
    public final void beforeLayout()
    {
        addExtraField("Company");
        addExtraField("Model");
        addExtraField("Server");
        addExtraField("Footer");
        addExtraField("Contact");
        addExtraField("IsPrintImage");
        addExtraField("IsBuzzer");
        addExtraField("Size");
        addExtraField("IsOpenDrawer");
    }

    public final void fillModelSpinner()
    {
        // Each branch builds a fresh adapter, either from a string array or from fixed strings,
        // and sets a default model: position 0 for companies 1 and 4 and for any other index, 6
        // for company 2, and 13 for company 3.
        int ci = companySpinner.getIndex();
        // When the company is the same as last time, the list and the user's model choice are left
        // as they are.
        if (lastCompanyIndex == ci) return;
        lastCompanyIndex = ci;

        if (ci == 1) {
            Spinner spinner = modelSpinner;
            ArrayAdapter<CallbackDispatcher> adapter = new ArrayAdapter<CallbackDispatcher>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] strings = this.getResources().getStringArray(R.array.array_printers_start);
            for (int i = 0; i < strings.length; i++) adapter.add(new CallbackDispatcher(strings[i], 28));
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
        } else if (ci == 2)
        // Epson
        {
            // The adapter and all 24 model names added below take their context from
            // model.context, which is set to this activity.
            EpsonPrinter model = new EpsonPrinter();
            model.busy = false;
            model.connectMode = 1;
            model.autoClose = true;
            model.billCount = 0;
            model.connected = false;
            model.portType = 2;
            model.printerName = "";
            model.pageIndex = 1;
            model.deviceName = "";
            model.deviceTarget = "";
            model.inPrintCheck = false;
            model.deviceReady = true;
            model.portOpen = false;
            model.pendingBills = false;
            model.checkingBills = false;
            model.currentPage = -1;
            model.lastPage = -1;
            model.abiderCount = 0;
            model.context = this;
            model.printer = null;
            model.printError = false;
            model.networkOpened = false;
            model.receiveDone = false;
            model.opened = false;
            model.delayedTask = new CallbackDispatcher(model, 29);

            Spinner spinner = modelSpinner;
            ArrayAdapter<CallbackDispatcher> adapter = new ArrayAdapter<CallbackDispatcher>(model.context, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapter.clear();
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_m10), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_m30), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_p20), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_p60), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_p60ii), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_p80), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t20), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t60), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t70), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t81), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t82), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t83), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t88), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t90), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t90kp), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_u220), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t100), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_u330), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_ts_100), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_l90), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_h6000), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_m30ii), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_t83iii), 28));
            adapter.add(new CallbackDispatcher(model.context.getString(R.string.epson_tm_m50), 28));

            spinner.setAdapter(adapter);
            // The default is position 6, the seventh entry added above.
            spinner.setSelection(6);
        } else if (ci == 3) {
            Spinner spinner = modelSpinner;
            ArrayAdapter<CallbackDispatcher> adapter = new ArrayAdapter<CallbackDispatcher>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] strings = this.getResources().getStringArray(R.array.array_printers_start_starpoint);
            for (int i = 0; i < strings.length; i++) adapter.add(new CallbackDispatcher(strings[i], 28));
            spinner.setAdapter(adapter);
            spinner.setSelection(13);
        } else if (ci == 4) {
            Spinner spinner = modelSpinner;
            ArrayAdapter<CallbackDispatcher> adapter = new ArrayAdapter<CallbackDispatcher>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] strings = this.getResources().getStringArray(R.array.array_printers_start_fassai);
            for (int i = 0; i < strings.length; i++) adapter.add(new CallbackDispatcher(strings[i], 28));
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
        } else {
            // Any company index other than 1 to 4, including 0, gets the no-printers list.
            Spinner spinner = modelSpinner;
            ArrayAdapter<CallbackDispatcher> adapter = new ArrayAdapter<CallbackDispatcher>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] strings = this.getResources().getStringArray(R.array.array_no_printers);
            for (int i = 0; i < strings.length; i++) adapter.add(new CallbackDispatcher(strings[i], 28));
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
        }
    }

    /**
     * Maps the contact spinner position to a contact type: 1 gives 2, 2 gives 3, and 0 or any
     * other position gives 1.
     */
    public final int getContactType()
    {
        int contact;
        int index = contactSpinner.getIndex();
        if (index == 1)
            contact = 2;
        else if (index == 2)
            contact = 3;
        else
            contact = 1;

        return contact;
    }

    @Override
    public final void startSetting()
    {
        // Every view field is looked up and filled here before super.startSetting runs, and
        // pendingLoad is set just before that call.
        this.titleText = getLang(R.string.card_printers_Title);
        this.tableName = "Printers";
        this.loadPermissions("card_printers", false, false);

        this.hasOrdColumn = true;
        this.addLinkedTable("Parts");

        this.modelSpinner = (Spinner) this.findViewById(R.id.modelSpinner);
        this.serverEdit = (ArbDBEditText) this.findViewById(R.id.serverEdit);
        this.footerEdit = (ArbDBEditText) this.findViewById(R.id.footerEdit);

        this.companySpinner = (CompanyPrinterSpinner) this.findViewById(R.id.companySpinner);
        try {
            // A failure to fill a spinner is logged and setup continues, so one failed list does
            // not stop the screen from opening.
            this.companySpinner.setSimpleItems(this, null, PrinterLists.companies);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        this.contactSpinner = (ContactPrinterSpinner) this.findViewById(R.id.contactSpinner);
        try {
            this.contactSpinner.setSimpleItems(this, null, PrinterLists.contacts);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

        this.openDrawerCheck = (CheckBox) this.findViewById(R.id.openDrawerCheck);
        this.printImageCheck = (CheckBox) this.findViewById(R.id.printImageCheck);
        this.buzzerCheck = (CheckBox) this.findViewById(R.id.buzzerCheck);

        this.sizeSpinner = (SizePaperSpinner) this.findViewById(R.id.sizeSpinner);
        try {
            this.sizeSpinner.setSimpleItems(this, null, PrinterLists.paperSizes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        Button printButton = (Button) this.findViewById(R.id.printButton);
        // Both buttons share one listener class and differ only in the number passed to it: 1 for
        // print, 0 for paper.
        printButton.setOnClickListener(new PrintButtonListener(this, 1));

        Button paperButton = (Button) this.findViewById(R.id.paperButton);
        paperButton.setOnClickListener(new PrintButtonListener(this, 0));


        // Set listener
        this.companySpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 8));

        // All printers held by the shared printer manager are closed while this screen sets up.
        AppContext.printerManager.closeAll();
        this.pendingLoad = true;
        super.startSetting();
        // When the billing mode is 14, the first record is loaded straight after the base setup.
        if (AccountUtils.billingMode == 14) this.loadFirstRecord(true);

    }

    /**
     * Reads the paper-size index and discards it; any exception is logged under Acc315 instead of
     * reaching printReceipt.
     */
    public final void checkSize()
    {
        try {
            this.sizeSpinner.getIndex();
        } catch (Exception e) {
            ArbGlobal.addError("Acc315", e);
        }
    }

    // Renders a sample Pos record, or else a sample bill, for the test print
    public final Bitmap buildReceiptBitmap()
    {
        // rendered turns true only after a page array has been produced; if neither lookup returns
        // a GUID other than the all-zero constant, or any step throws, the empty-bill message is
        // shown and null is returned.
        Bitmap[] buffers = null;
        boolean rendered = false;
        try {
            // Tries a Pos record numbered below 10 first; the Bills table is queried only when
            // this lookup returns the all-zero GUID.
            String posGuid = AppContext.getDb().getValueGuid("Pos", "GUID", "Number < 10");
            if (!posGuid.equals("00000000-0000-0000-0000-000000000000")) {
                PrinterManager pm = AppContext.printerManager;
                int billPaperSize = this.sizeSpinner.getIndex();
                // The footer field's number is passed where the renderer takes paperWidth; after a
                // reset this is 3.
                int paperWidth = this.footerEdit.getInt();
                buffers = pm.createPrintOptions(billPaperSize, false, false, paperWidth, posGuid).renderPages(1);
                rendered = true;
            } else {
                String billGuid = AppContext.getDb().getValueGuid("Bills", "GUID", "Number < 10");
                if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    int billPaperSize = this.sizeSpinner.getIndex();
                    int paperWidth = this.footerEdit.getInt();
                    // The bill path sets every option on the BillPrinter directly, using the same
                    // paper size and footer values as the Pos path.
                    BillPrinter printer = new BillPrinter();
                    printer.latinMode = false;
                    printer.docGuid = billGuid;
                    printer.isTransfer = false;
                    printer.size = billPaperSize;
                    printer.footer = paperWidth;
                    printer.isMarge = false;
                    printer.config = false;
                    buffers = printer.renderPages(1);
                    rendered = true;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc249", e);
        }
        if (!rendered) {
            showMesDialog(this.getLang(R.string.acc_empty_bill));
            buffers = null;
        }
        // Only the first rendered page is returned; a null or empty page array gives null.
        if (buffers == null) return null;
        if (buffers.length == 0) return null;
        return buffers[0];
    }

    public final void discoverEpsonPrinters()
    {
        // Builds a discovery printer with an empty address, the selected model position, the
        // mapped contact type and paper size 3, starts discovery, then shows an indeterminate
        // progress dialog while a background task runs.
        ArbGlobal.addMes("printDiscoveryEpson");
        String ipAddress = "";
        int contactType = getContactType();
        int index = modelSpinner.getSelectedItemPosition();
        int paperSize = 3;

        EpsonPrinter discoverer = new EpsonPrinter(this, ipAddress, index, contactType, paperSize);
        discoverer.opened = true;
        discoverer.printerName = "";
        discoverer.deviceName = "";
        discoverer.deviceTarget = "";
        FilterOption filterOption = new FilterOption();
        filterOption.setDeviceType(1);
        filterOption.setEpsonFilter(0);
        try {
            // Discovery results go to the delayedTask of the same object that is handed to the
            // background task below; if starting discovery fails, the error is only logged and the
            // dialog and task still start.
            Discovery.start(discoverer.context, filterOption, discoverer.delayedTask);
        } catch (Exception ex) {
            ArbGlobal.addError("Printer010", ex);
        }

        try {

            ProgressDialog progress = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            // The dialog and the discovery object are both handed to BackgroundTask4, with mode 3
            // here and 2 in the legacy path.
            BackgroundTask4 task = new BackgroundTask4(this, discoverer, progress, 3);
            task.start();

        } catch (Exception e) {
            ArbGlobal.addError("Acc450", e);
        }
    }

    public final void discoverEpsonPrintersLegacy()
    {
        // Same steps as discoverEpsonPrinters, but it uses the legacy printer class, takes its
        // discoveryListener as the callback and runs the background task in mode 2.
        ArbGlobal.addMes("printDiscoveryEpson");
        String ipAddress = "";
        int contactType = getContactType();
        int index = modelSpinner.getSelectedItemPosition();
        int paperSize = 3;

        LegacyEpsonPrinter discoverer = new LegacyEpsonPrinter(this, ipAddress, index, contactType, paperSize);
        discoverer.warningShown = true;
        discoverer.printerName = "";
        discoverer.deviceName = "";
        discoverer.deviceTarget = "";
        FilterOption filterOption = new FilterOption();
        filterOption.setDeviceType(1);
        filterOption.setEpsonFilter(0);

        try {
            Discovery.start(discoverer.context, filterOption, discoverer.discoveryListener);
        } catch (Exception ex) {
            ArbGlobal.addError("Printer010", ex);
        }

        try {

            ProgressDialog progress = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            BackgroundTask4 task = new BackgroundTask4(this, discoverer, progress, 2);
            task.start();

        } catch (Exception e) {
            ArbGlobal.addError("Acc450", e);
        }
    }



    public final void printReceipt(int bUpdate)
    {
        try {
            BasePrinter printer;
            // The trimmed server text becomes the printer address and bUpdate is passed as the
            // third constructor argument; the drawer and buzzer checkboxes are then copied onto
            // the connected and pendingBills fields.
            String ipAddress = serverEdit.getStr().trim();
            int contactType = getContactType();

            printer = new GoldenPrinter(this, ipAddress, bUpdate, contactType, 1);
            printer.connected = openDrawerCheck.isChecked();
            printer.pendingBills = buzzerCheck.isChecked();

            checkSize();
            // The bitmap is null when no sample record was found, and it is still passed to
            // showProgress.
            Bitmap buf = buildReceiptBitmap();


            printer.showProgress(buf);
        } catch (Exception e) {
            ArbGlobal.addError("Acc315", e);
        }
    }



    @Override
    public final void finish()
    {
        // The pending scan is flagged as cancelled before super.finish, and any error in doing so
        // is logged so that the activity still finishes.
        try {
            if (pendingTask != null)
                pendingTask.cancelled = true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc315", e);
        }
        super.finish();
    }

}
