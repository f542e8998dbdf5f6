/*
 * Prints barcode labels for one material. onCreate binds the widgets, restores the saved sticker
 * setting and barcode printer, and wires listeners. printBarcodes checks the inputs, saves any
 * changed setting, and starts a BackgroundTaskThread2 with a semicolon-separated record. When
 * template is set, it and templateIndex supply the unit name. onActivityResult imports a report
 * when request 15 returns RESULT_OK.
 */
package acc.db.accapp;

import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PrintersEdit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class BarcodePrinter extends BaseActivity2
{
    public ArbDBEditText copiesEdit;
    public MaterialsEdit materialsEdit;
    public ArbDBEditText priceEdit;
    public ArbDBEditText qtyEdit;
    public ArbDBEditText nameEdit;
    public MaterialUnitAdapter template;
    public Spinner spinner;
    public PrintersEdit printersEdit;
    /**
     * Read only when template is non-null, as the index passed to getUnitName.
     */
    public int templateIndex = -1;
    public String selectedGuid = "00000000-0000-0000-0000-000000000000";
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.barcode_printer);
        try {
            setLayoutColorAndLang();
            ImageView backButton = (ImageView) findViewById(R.id.backButton);
            backButton.setOnClickListener(new BackOrRunClickListener(this, 0));

            TextView titleText = (TextView) findViewById(R.id.descText);
            titleText.setText(getLang(R.string.barcode_printer));
            titleText.setOnClickListener(new NavClickListener(5));
            titleText.setOnLongClickListener(new LongClickHandler2(this, 1));

            materialsEdit = (MaterialsEdit)findViewById(R.id.materialEdit);
            materialsEdit.labelView = (TextView) findViewById(R.id.matCodeLabel);
            materialsEdit.priceMode = "Consumer";
            materialsEdit.applyFilter(this, false);

            spinner = (Spinner) findViewById(R.id.unitsSpinner);
            priceEdit = (ArbDBEditText) findViewById(R.id.priceText);

            nameEdit = (ArbDBEditText)findViewById(R.id.nameEdit);
            copiesEdit = (ArbDBEditText) findViewById(R.id.qtyEdit2);
            // Defaults to one copy; printBarcodes reads it with getInt.
            copiesEdit.setText("1");
            qtyEdit = (ArbDBEditText) findViewById(R.id.qtyText);

            printersEdit = (PrintersEdit)findViewById(R.id.printerEdit);
            printersEdit.labelView = (TextView) findViewById(R.id.printerLabel);
            printersEdit.configure(this);
            printersEdit.setGUID(SettingsStore.cachedUserGUID);

            priceEdit.setReadOnly();
            nameEdit.setReadOnly();

            gravityTextView(R.id.barcodeLayout);

            materialsEdit.setOnSetGuid(new CallbackDispatcher(this, 8));

            spinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 2));

            // This replaces the user GUID set just after configure with the stored barcode
            // printer.
            printersEdit.setGUID(AccountSelection.printerBarcodeGUID);

            // qtyEdit shows the saved printResolutionSticker value. printBarcodes stores its value
            // back into that setting; the value is not part of the printed record.
            qtyEdit.setQty(SettingsStore.printResolutionSticker);
            ArbDbButton runButton = (ArbDbButton) findViewById(R.id.runReportButton);
            runButton.loadIcon(R.drawable.print);
            runButton.setOnClickListener(new ViewClickHandler(this, 5));

            runButton.setOnLongClickListener(new LongClickHandler4(this, 9));
        } catch (Exception ex){
            ArbGlobal.addError("Acc337", ex);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results other than RESULT_OK, are ignored; import failures are
        // logged as Acc347.
        if ((requestCode == 15) && (resultCode == Activity.RESULT_OK)) {
            try {
                String appDir = "Barcode";
                AccountUtils.importReport(this, data, AccountUtils.appendReportSuffix(0, appDir, false), false);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc347", ex);
            }
        }
    }

    public final void printBarcodes(boolean test)
    {
        try {
            double qty = qtyEdit.getDouble();
            String printerGUID = printersEdit.getGUID();
            String guid = materialsEdit.getGUID();
            String name = nameEdit.getStr().trim();
            double price = priceEdit.getDouble();
            String unitName = "";
            if (template!=null){
                unitName = template.getUnitName(templateIndex);
            }
            // The checks run in order: material, then name, then printer. The first failing check
            // shows its message and nothing is printed or saved.
            if (guid.equals("00000000-0000-0000-0000-000000000000")){
                showMes(R.string.enter_material_code);
            } else if (name.equals("")){
                showMes(R.string.enter_material_name);
            } else if (printerGUID.equals("00000000-0000-0000-0000-000000000000")){
                showMes(R.string.choose_printer);
            } else {
                // Settings are written only when they change, so repeated prints with the same
                // values skip the save.
                if (SettingsStore.printResolutionSticker != qty) {
                    SettingsStore.printResolutionSticker = qty;
                    SettingsStore.saveDoubleOption("printResolutionSticker", SettingsStore.getCurrentUserGUID(), qty);
                }

                if (!AccountSelection.printerBarcodeGUID.equals(printerGUID)){
                    AccountSelection.printerBarcodeGUID = printerGUID;
                    SettingsStore.saveOptionForUser("printerBarcodeGUID", printerGUID);
                }
                // The record is guid;name;unit;price; with a trailing semicolon. The price uses
                // Java's double formatting, so 3 becomes "3.0", giving for example
                // "G;Pen;Box;3.0;". The unit is empty when template is null.
                String data = guid+";";
                data+=name+";";
                data+=unitName+";";
                data+=price+";";
                int copies = copiesEdit.getInt();

                PrinterManager printer = AppContext.printerManager;
                PrintOptions options = new PrintOptions(0);
                try {
                    // Failure to create or start the thread is logged as Acc882; any earlier
                    // failure falls to the outer handler and is logged as Acc337.
                    new BackgroundTaskThread2(printer, this, data, printerGUID, test, options, copies).start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc882", ex);
                }
            }
        } catch (Exception ex){
            ArbGlobal.addError("Acc337", ex);
        }
    }
}
