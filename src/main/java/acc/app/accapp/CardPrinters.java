/*
 * A printer settings screen that stores one printer record and lets the user find and test a
 * printer. The selected company drives the rest of the screen. populateModelSpinner swaps in that
 * company's model list. The discovery button starts an Epson SDK search, a Bluetooth picker, a
 * fixed USB path or a network probe. The test button renders a sample receipt bitmap and sends it
 * through the matching printer class. Epson searches run on a waiter thread that polls the printer
 * object's running flag and then posts the result back to this activity's widgets on the UI
 * thread. bindParameters must bind the nine columns in the order declareColumns lists them, while
 * loadFromCursor reads them back by name.
 */
package acc.app.accapp;

import a.AppContext2;
import a.BillPrintJob;
import a.PrintJobBase;
import a.ProbeThread;
import a.SalesPrintJob;
import a.SpinnerLists;
import a.SqlFormat;

import acc.app.acclib.CompanyPrinterSpinner;
import acc.app.acclib.ContactPrinterSpinner;
import acc.app.acclib.SizePaperSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DbRelations.TableRelation;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;
import com.taldavik.admin.R;

import d.AppContext;
import d.BaseEditActivity;
import d.DiscoveryHandle;

import g.BillPrinter;
import g.BitmapCounters;
import g.BixolonPrinter;
import g.BluetoothPicker;
import g.CustomPrinter;
import g.EpsonPrinter;
import g.ModelPrinter;
import g.PrinterTypes;
import g.SeriesPrinter;
import g.TestPrintThread;

public class CardPrinters extends BaseEditActivity {
    public Spinner modelSpinner;
    public ArbDBEditText serverEdit;
    public ArbDBEditText footerEdit;
    public ContactPrinterSpinner contactSpinner;
    public CheckBox printImageCheck;
    public CheckBox buzzerCheck;

    public SizePaperSpinner sizePaperSpinner;
    public CheckBox openDrawerCheck;
    public ProgressBar progressBar;

    public CompanyPrinterSpinner companySpinner;
    /**
     * Company position the model list was last built for; it starts at -1 so the first call with a
     * real company position builds a list.
     */
    public int lastIndex = -1;

    /**
     * Rebuilds the model spinner's adapter for the selected company: 1, 3, 4 and any other
     * position load a string-array resource wrapped in SpinnerItem objects, while 2 lets
     * EpsonPrinter fill the spinner itself. The selection listener and loadFromCursor both call
     * this method.
     */
    public final void populateModelSpinner()
    {
        int currentIndex = companySpinner.getIndex();

        // Returning when the company is unchanged keeps the current adapter and its selection, so
        // a repeated selection event does not reset the chosen model to the list's default.
        if (lastIndex == currentIndex)
            return;

        lastIndex = currentIndex;


        if (currentIndex ==1)
        {

            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapter.clear();
            String[] list = getResources().getStringArray(R.array.printer_list_mhm);
            for (int i = 0; i < list.length; i++) {
                adapter.add(new BitmapCounters.SpinnerItem(list[i]));
            }

            modelSpinner.setAdapter(adapter);
            modelSpinner.setSelection(0);

        }
        else if (currentIndex ==2)
        {
            EpsonPrinter ep = new EpsonPrinter(this);
            ep.populateSpinner(modelSpinner);
        }
        else if (currentIndex ==3)
        {
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapter.clear();
            String[] list = getResources().getStringArray(R.array.printer_list_bixolon);
            for (int i = 0; i < list.length; i++) {
                adapter.add(new BitmapCounters.SpinnerItem(list[i]));
            }

            modelSpinner.setAdapter(adapter);
            int index=13;

            modelSpinner.setSelection(index);
        }
        else if (currentIndex ==4)
        {
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapter.clear();
            String[] list = getResources().getStringArray(R.array.printer_list_sunmi);
            for (int i = 0; i < list.length; i++) {
                adapter.add(new BitmapCounters.SpinnerItem(list[i]));

            }

            modelSpinner.setAdapter(adapter);
            modelSpinner.setSelection(0);

        }
        else
        {
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            adapter.clear();
            String[] list = getResources().getStringArray(R.array.printer_list_pc);
            for (int i = 0; i < list.length; i++) {
                adapter.add(new BitmapCounters.SpinnerItem(list[i]));
            }

            modelSpinner.setAdapter(adapter);
            modelSpinner.setSelection(0);
        }
    }

    /**
     * Builds the sample receipt for a test print from an already saved document. It tries a Pos
     * record whose Number is below 10, then a Bills record, and renders it with the current
     * paper-size position and footer value. Only the first page image is returned. The result is
     * null when no document applies, when building throws (logged as Acc249, and the user is asked
     * to save an invoice), or when no pages come back. Callers hand that result straight to the
     * printer.
     */
    public final Bitmap buildPrintBitmap()
    {
        String guid = "";
        Bitmap[] bitmaps = null;
        try
        {
            guid = AppContext.instance().getValueGuid("Pos","GUID","Number < 10");

            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {


                PrintJobBase printJob;
                if (SqlFormat.businessType==5){
                    printJob=null;
                }
                else
                    printJob = new SalesPrintJob(guid, false, paperSizeSpinnerIndex(), footerEdit.getInt(), false);

                bitmaps = printJob.buildBitmaps();

            } else
            {
                guid = AppContext.instance().getValueGuid("Bills","GUID","Number < 10");
                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {


                    PrintJobBase printJob = new BillPrintJob(guid,false, paperSizeSpinnerIndex(), footerEdit.getInt(), false, false, false);

                    bitmaps = printJob.buildBitmaps();
                }
                else
                    showMesDialog(getLang(R.string.mes_please_sure_save_invoice_least));
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc249", e);
            showMesDialog(getLang(R.string.mes_please_sure_save_invoice_least));
        }



        // Null and an empty array both collapse to null, so the caller sees a single "no image"
        // case.
        if (bitmaps == null)
            return null;
        if (bitmaps.length == 0)
            return null;

        return bitmaps[0];
    }

    private int paperSizeSpinnerIndex() {
        return sizePaperSpinner.getIndex();
    }

    /**
     * Handle finish() flags as cancelled so a discovery still in progress can see the screen has
     * closed.
     */
    public DiscoveryHandle pendingDiscovery;

    /**
     * Starts an Epson SDK search with a fresh EpsonPrinter built from the current connection type
     * and model position. It then shows a blocking progress dialog while EpsonDiscoveryWaiter
     * waits for the search to end.
     */
    public final void startEpsonDiscovery() {
        ArbGlobal.addMes("printDiscoveryEpson");

        int connectionType= getPrinterType();

        int modelSpinner = getModelIndex();
        EpsonPrinter ep = new EpsonPrinter(this, "", modelSpinner, connectionType, 3);

        // running must be true before the waiter starts, because the waiter's loop exits as soon
        // as it reads false; name and address are emptied so that, unless discovery sets them, the
        // updater copies empty values into the form.
        ep.running = true;
        ep.pageTag = "";
        ep.name="";
        ep.address = "";

        FilterOption filterOption = new FilterOption();
        filterOption.setDeviceType(1);
        filterOption.setEpsonFilter(0);

        // A failure to start is only logged: the dialog and waiter still start and wait until
        // running turns false.
        try {
            Discovery.start(ep.context, filterOption, ep.discoveryListener);
        } catch (Exception e) {
            ArbGlobal.addError("Printer010", e);
        }

        try {
            final ProgressDialog progressDialog =  ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            EpsonDiscoveryWaiter thread = new EpsonDiscoveryWaiter(this, ep, progressDialog);
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc450", e);
        }
    }

    /**
     * Same flow as startEpsonDiscovery but with SeriesPrinter and its listener;
     * SeriesDiscoveryWaiter posts the result through DiscoveryUiPoster instead.
     */
    public final void startSeriesDiscovery()
    {
        ArbGlobal.addMes("printDiscoveryEpson");

        int connectionType= getPrinterType();

        int modelSpinner = getModelIndex();
        SeriesPrinter ep = new SeriesPrinter(this, "", modelSpinner, connectionType, 3);
        ep.running = true;
        ep.pageTag = "";
        ep.name="";
        ep.address = "";

        FilterOption filterOption = new FilterOption();
        filterOption.setDeviceType(1);
        filterOption.setEpsonFilter(0);

        try {
            Discovery.start(ep.context, filterOption, ep.listener);
        } catch (Exception e) {
            ArbGlobal.addError("Printer010", e);
        }

        try {
            final ProgressDialog progressDialog =  ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            SeriesDiscoveryWaiter thread = new SeriesDiscoveryWaiter(this, ep, progressDialog);
            thread.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc450", e);
        }


    }

    /**
     * Finds the form widgets, sets up the three custom spinners and wires the test and discovery
     * buttons. Each spinner setup has its own try, so a failing spinner is logged as Acc229
     * without stopping the others. super.startSetting runs after the outer try, so the base setup
     * still happens if widget setup failed. The form is locked when businessType is 14.
     */
    @Override
    public final void startSetting() {
        try {
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.card_printers));

            pageTag = "Printers";
            initPage("card_printers", false, false);
            useTabs = true;
            // One relation slot is allocated and filled at position 0 with "Parts".
            relations = new TableRelation[1];
            setRelation(0, "Parts");


            modelSpinner = (Spinner) findViewById(R.id.spinnerModel);

            serverEdit = (ArbDBEditText) findViewById(R.id.editServer);
            footerEdit = (ArbDBEditText) findViewById(R.id.editFooter);

            companySpinner = (CompanyPrinterSpinner) findViewById(R.id.spinnerCompany);
            try {
                companySpinner.setup(this, null, SpinnerLists.companyPrinter);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            contactSpinner = (ContactPrinterSpinner) findViewById(R.id.spinnerContact);
            try {
                contactSpinner.setup(this, null, SpinnerLists.contactPrinter);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            openDrawerCheck = (CheckBox) findViewById(R.id.checkOpenDrawer);
            printImageCheck = (CheckBox) findViewById(R.id.checkPrintImage);
            buzzerCheck = (CheckBox) findViewById(R.id.checkBuzzer);

            sizePaperSpinner = (SizePaperSpinner) findViewById(R.id.spinnerSizePaper);
            try {
                sizePaperSpinner.setup(this, null, SpinnerLists.sizePaper);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }


            Button testButton = (Button) findViewById(R.id.buttonTest);
            testButton.setOnClickListener(new TestClickListener());

            Button discoveryButton = (Button) findViewById(R.id.buttonDiscovery);
            discoveryButton.setOnClickListener(new DiscoveryClickListener());

            // A company change rebuilds the model list; the lastIndex guard in
            // populateModelSpinner turns repeated events for the same company into no-ops.
            companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    populateModelSpinner();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            AppContext2.appContext.refresh();

            dirty = true;

        } catch (Exception e) {
            ArbGlobal.addError("Acc616", e);
        }

        super.startSetting();

        if (SqlFormat.businessType ==14)
            lockForm(true);
    }

    final static public int DEFAULT_INDEX=0;

    /**
     * Binds the nine record values with pre-increment, so the first value goes to position i + 1
     * and the last used position is returned: starting from i = 0, positions 1 to 9 are bound and
     * 9 is returned. The order matches declareColumns and must stay aligned with it. A failing
     * bind is logged as Acc174, and the position reached so far is returned.
     */
    @Override
    public final int bindParameters(ArbDbStatement dbStatement, int i) {

        try
        {
            dbStatement.bindInt(++i, companySpinner.getIndex()); //company
            dbStatement.bindInt(++i, getModelIndex()); //model
            dbStatement.bindStr(++i, serverEdit.getStr().trim()); //server

            dbStatement.bindInt(++i, footerEdit.getInt()); //footer

            dbStatement.bindInt(++i, contactSpinner.getIndex()); //contact
            dbStatement.bindBool(++i, printImageCheck.isChecked()); //isPrintImage

            // Drawer and buzzer are never stored as both on: when both boxes are checked the
            // buzzer is saved as false, the same rule TestClickListener applies on screen.
            if (openDrawerCheck.isChecked() && buzzerCheck.isChecked())
                dbStatement.bindBool(++i, false);
            else
                dbStatement.bindBool(++i, buzzerCheck.isChecked());

            dbStatement.bindInt(++i, sizePaperSpinner.getIndex()); //size

            dbStatement.bindBool(++i, openDrawerCheck.isChecked());
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc174", e);
        }

        return i;
    }

    /**
     * Resets the form to a new record: the first company, an empty address, footer 3, contact
     * position 1 and image printing on. Paper size position 2 makes getPaperWidth report 40.
     */
    @Override
    public final void setDefaults(boolean forced) {
        super.setDefaults(true);

        try
        {
            companySpinner.setSelection(DEFAULT_INDEX); //company
            serverEdit.setText(""); //server
            footerEdit.setText("3"); //footer
            contactSpinner.setSelection(1); //contact
            printImageCheck.setChecked(true); //isPrintImage
            buzzerCheck.setChecked(false);
            openDrawerCheck.setChecked(false);

            sizePaperSpinner.setIndex(2);

        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc172", e);
        }
    }

    /**
     * Restores a saved record into the form by column name.
     */
    @Override
    public final void loadFromCursor(ArbDbCursor cursor) {

        try
        {
            companySpinner.setSelection(cursor.getInt("Company")); //company
            // The company is applied and the model list rebuilt before the model is selected, so
            // the stored model position is applied to the correct company's list.
            populateModelSpinner();

            serverEdit.setText(cursor.getStr("Server")); //server
            footerEdit.setInt(cursor.getInt("Footer")); //footer
            contactSpinner.setSelection(cursor.getInt("Contact")); //contact
            printImageCheck.setChecked(cursor.getBool("IsPrintImage")); //isPrintImage
            buzzerCheck.setChecked(cursor.getBool("IsBuzzer"));

            sizePaperSpinner.setIndex(cursor.getInt("Size"));
            openDrawerCheck.setChecked(cursor.getBool("IsOpenDrawer"));

            int selectIndex = cursor.getInt("Model");

            // A stored model position outside the current list falls back to the first entry: for
            // example, with 5 models a stored 7 selects 0.
            if (modelSpinner.getCount()> selectIndex)
                modelSpinner.setSelection(selectIndex);
            else
                modelSpinner.setSelection(0);

        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc171", e);
        }
    }

    @Override
    public final void setupView() {
        setContentView(R.layout.card_printers);
        startSetting();
    }

    /**
     * Declares the stored columns in the same order bindParameters binds them. The code paired
     * with each name matches its bind call: 3 for the int binds, 2 for the server string and 6 for
     * the booleans.
     */
    @Override
    public final void declareColumns() {
        addColumn("Company", 3);
        addColumn("Model", 3);

        addColumn("Server", 2);
        addColumn("Footer", 3);


        addColumn("Contact", 3);
        addColumn("IsPrintImage", 6);
        addColumn("IsBuzzer", 6);

        addColumn("Size", 3);
        addColumn("IsOpenDrawer", 6);
    }

    /**
     * Converts the contact spinner position into the connection-type code used by the discovery
     * button and the printer constructors.
     */
    public final int getPrinterType() {
        return PrinterTypes.toPrinterType(contactSpinner.getIndex());
    }

    /**
     * Maps the paper-size position to a character width: positions 0 and 1 give 32, and anything
     * above gives 40, so the default position 2 gives 40. An exception is logged as Acc315 and
     * also yields 40.
     */
    public final int getPaperWidth() {
        try
        {
            int width = 40;

            int item = sizePaperSpinner.getIndex();

            if (item <=1 )
                width = 32;

            else
                width = 40;

            return width;

        } catch (Exception e) {
            ArbGlobal.addError("Acc315", e);
            return 40;
        }
    }

    public final int getModelIndex() {
        return modelSpinner.getSelectedItemPosition();
    }

    /**
     * Marks any pending discovery handle as cancelled before the activity closes.
     */
    @Override
    public final void finish() {

        try {
            if (pendingDiscovery != null) {
                pendingDiscovery.cancelled = true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc315", e);
        }

        super.finish();
    }

    /**
     * Handles the discovery button. Company 2 runs an SDK search; every other company acts on the
     * connection type instead.
     */
    public final class DiscoveryClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                int index = companySpinner.getIndex();
                int type = getPrinterType();

                ArbGlobal.addMes("discovery_click: index");

                if (index == 2) {
                    // useSeriesSdk picks the SeriesPrinter search over the EpsonPrinter one; the
                    // two feed different result updaters.
                    if (AppConfig.useSeriesSdk)
                        startSeriesDiscovery();
                    else
                        startEpsonDiscovery();
                } else {
                    if (type == 1) {
                        // Without the Bluetooth connect permission the click ends with no picker
                        // shown.
                        if (!AppContext2.permissions.permissionREAD_BLUETOOTH_CONNECT()) {
                            return;
                        }
                        BluetoothPicker bp = new BluetoothPicker(CardPrinters.this);
                        bp.listener = new BluetoothPicker.SelectionListener() {
                            @Override
                            public void onDeviceSelected(BluetoothDevice device) {
                                serverEdit.setText(device.getAddress());
                                // A picked device fills the server field with its hardware address
                                // and moves the contact spinner to position 0, the same position
                                // the discovery updaters use for connection type 1.
                                contactSpinner.setSelection(0);
                            }
                        };

                    } else if (type == 3)
                        serverEdit.setText("/dev/bus/usb/001/002");
                    else if (type == 2) {
                        // The progress bar is shown before the probe thread starts.
                        progressBar.setVisibility(View.VISIBLE);

                        new ProbeThread(CardPrinters.this).start();

                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc174", e);
            }
        }
    }

    /**
     * Handles the test button. It prints the sample receipt through the printer class that matches
     * the selected company, using the current address, connection type, model, drawer and buzzer
     * settings.
     */
    final public class TestClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Applies on screen the same rule bindParameters applies when saving: drawer and
            // buzzer are never both on.
            if (openDrawerCheck.isChecked() && buzzerCheck.isChecked())
                buzzerCheck.setChecked(false);

            int index = companySpinner.getIndex();
            if (index == 1) {
                printWithType(getModelIndex());
            } else if (index == 2) {
                String server = serverEdit.getStr().trim();
                int type2 = getPrinterType();

                // The Series path prints on a TestPrintThread behind a progress dialog, while the
                // EpsonPrinter path calls printBitmap directly on this thread.
                if (AppConfig.useSeriesSdk) {
                    SeriesPrinter epsonPrinter = new SeriesPrinter(CardPrinters.this, server, getModelIndex(), type2, 3);
                    epsonPrinter.openDrawer = openDrawerCheck.isChecked();
                    epsonPrinter.buzzer = buzzerCheck.isChecked();


                    int width = getPaperWidth();
                    Bitmap bitmap = buildPrintBitmap();

                    try {


                        final ProgressDialog progressDialog = ProgressDialog.show(epsonPrinter.context, "", epsonPrinter.context.getString(R.string.tested_please_wait), true);
                        TestPrintThread thread = new TestPrintThread(epsonPrinter, bitmap, progressDialog);
                        thread.start();
                    } catch (Exception e) {
                        ArbGlobal.addError("Printer008", e);
                    }
                } else {
                    EpsonPrinter epsonPrinter = new EpsonPrinter(CardPrinters.this, server, getModelIndex(), type2, 3);
                    epsonPrinter.openDrawer = openDrawerCheck.isChecked();
                    epsonPrinter.buzzer = buzzerCheck.isChecked();


                    int width = getPaperWidth();
                    Bitmap bitmap = buildPrintBitmap();
                    epsonPrinter.printBitmap(bitmap);
                }

            } else if (index == 3) {
                String server = serverEdit.getStr().trim();
                int type2 = getPrinterType();

                BixolonPrinter bixolonPrinter = new BixolonPrinter(CardPrinters.this, server, getModelIndex(), type2, 4);
                bixolonPrinter.openDrawer = openDrawerCheck.isChecked();
                bixolonPrinter.buzzer = buzzerCheck.isChecked();


                int width = getPaperWidth();
                Bitmap bitmap = buildPrintBitmap();
                bixolonPrinter.printBitmap(bitmap);

            } else if (index == 4) {
                try
                {
                    int model =getModelIndex();

                    // useNewModel maps the model position through CustomPrinter.mapIndex and
                    // prints with ModelPrinter; otherwise CustomPrinter prints with the raw
                    // position.
                    if (AppConfig.useNewModel)
                    {
                        model = CustomPrinter.mapIndex(model);

                        printWithType(model);
                    }
                    else
                    {
                        String server = serverEdit.getStr().trim();
                        int type2 = getPrinterType();

                        CustomPrinter printer = new CustomPrinter(CardPrinters.this, server, model, type2, 1);
                        printer.openDrawer = openDrawerCheck.isChecked();
                        printer.buzzer = buzzerCheck.isChecked();

                        int width = getPaperWidth();
                        Bitmap bitmap = buildPrintBitmap();
                        printer.printBitmap(bitmap);
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("Acc315", e);
                }
            } else {

                // Any other company sends the sample image to BillPrinter as a "Bill" job.
                new BillPrinter(CardPrinters.this).printBill("Bill", buildPrintBitmap());
            }
        }

    }


    /**
     * Shared ModelPrinter path used by company 1 and by company 4 when useNewModel is set. It
     * takes the model code as its parameter and reads everything else from the form. It builds and
     * prints the sample bitmap on the calling thread and logs failures as Acc315.
     */
    public final void printWithType(int type) {
        try {
            String server = serverEdit.getStr().trim();
            int type2 = getPrinterType();

            ModelPrinter mp = new ModelPrinter(CardPrinters.this, server, type, type2, 1);
            mp.openDrawer = openDrawerCheck.isChecked();
            mp.buzzer = buzzerCheck.isChecked();


            int width = getPaperWidth();
            Bitmap bitmap = buildPrintBitmap();
            mp.printBitmap(bitmap);
        } catch (Exception e) {
            ArbGlobal.addError("Acc315", e);
        }
    }
}
