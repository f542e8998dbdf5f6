/*
 * Screen for editing print settings. onCreate binds every checkbox, numeric edit, printer picker,
 * language and QR spinner and font radio from the layout, and gives the font radios their sample
 * typefaces. It then hides or disables controls by SqlFormat business type and edition, and copies
 * the current values into the widgets through loadSettings. saveSettings does the reverse, reading
 * each widget back into AppSettings statics or inherited fields and clamping a few numbers. Both
 * methods share the widget fields, so they need onCreate to have bound them first.
 * clickRedesignDefaultState separately deletes the reports folder under the data path after a
 * confirmation.
 */
package acc.app.accapp;

import a.AppConstants;
import a.SqlFormat;

import acc.app.acclib.LanguageSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.QrPrintSpinner;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.FileUtils;
import d.PriceTypes;

/**
 * Fields used here without qualification, such as printPreview, savePrint, countPrint and
 * taxPrintQr, are not declared in this class, so they come from a superclass, as does the
 * saveSettings override.
 */
public class SettingPrinter extends BaseSettingActivity {

    public ArbDBEditText editPrintResolutionA4, editPrintMaximumPages;
    public ArbDBEditText editCountPrint, editCountPrintOrder;
    public ArbDBEditText editRoundPrint, editResolutionFontPrint;

    public CheckBox checkPrintBoldFont, checkGiftTaxtPrint, checkUseBranchNumber;
    public CheckBox checkUseWhatsappBusiness, checkTaxPrintQr, checkSavePrint, checkTestPrintersStartup;
    public CheckBox checkPrintBalanceCust, checkPrintBalanceAcc;
    public CheckBox checkPrintBalanceOffline;
    public CheckBox checkPrintCustBranch, checkUseBranchNamePrint;
    public CheckBox checkUsePrinterEpsonOld, checkUsePrinterSunmiOld;
    public CheckBox checkShowNameReportSend, checkUseLatinPrintAll;
    public CheckBox checkPrintImageA4, checkUseMarginsPrint;
    public CheckBox checkAutoTextSizePrint, checkThermalLineDraw;

    public PrintersEdit billsPrinterEdit, latinBillsPrinterEdit;
    public PrintersEdit reportsPrinterEdit, ordersPrinterEdit;

    public LanguageSpinner printLanguageSpinner;
    public LanguageSpinner latinPrintLanguageSpinner;
    public QrPrintSpinner qrPrintSpinner;

    /**
     * saveSettings maps the first checked radio among 01 to 04 to printFont 1 to 4 and falls back
     * to 0. loadSettings checks only the radio whose index equals printFont, so a stored value of
     * 6 leaves all five unchecked, and the next save then writes 0.
     */
    public RadioButton printFont00Radio, printFont01Radio, printFont02Radio, printFont03Radio, printFont04Radio;

    public CheckBox checkReportCenter, checkPrintPreview;

    public static final int defaultIndex = 0;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_printer);

        // Any failure while binding or loading is logged as Acc330 and the screen is closed
        // through errorSettingClose, so a missing view id aborts the whole screen rather than
        // leaving it half bound.
        try {
            ImageView imageMenu = ((ImageView) findViewById(R.id.imageMenu));
            imageMenu.setOnClickListener(new BaseSettingActivity.SettingsMenuClickListener());

            TextView textTitle = ((TextView) findViewById(R.id.textTitle));
            textTitle.setText(R.string.print_setting);
            textTitle.setOnClickListener(new AccBaseActivity.TitleClickListener());
            textTitle.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();

            printLanguageSpinner = findViewById(R.id.spinnerLanguagePrint);
            // The two language spinners are filled with different boolean flags. Both are read and
            // written by language number through getNumber and setNumber, not by list position.
            printLanguageSpinner.populateLanguages(this, true);

            latinPrintLanguageSpinner = findViewById(R.id.spinnerLanguagePrintLatin);
            latinPrintLanguageSpinner.populateLanguages(this, false);

            qrPrintSpinner = findViewById(R.id.spinnerQrPrint);
            // A failure to fill the QR spinner is logged under its own code and does not stop the
            // rest of onCreate, so the screen still opens.
            try {
                qrPrintSpinner.loadItems(this, null, AppConstants.qrPrintOptions);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            checkPrintBoldFont = findViewById(R.id.checkPrintBoldFont);

            printFont00Radio = findViewById(R.id.radioPrintFont00);
            printFont01Radio = findViewById(R.id.radioPrintFont01);
            printFont02Radio = findViewById(R.id.radioPrintFont02);
            printFont03Radio = findViewById(R.id.radioPrintFont03);
            printFont04Radio = findViewById(R.id.radioPrintFont04);

            checkReportCenter = findViewById(R.id.checkReportCenter);
            checkPrintPreview = findViewById(R.id.checkPrintPreview);
            checkSavePrint = findViewById(R.id.checkSavePrint);
            checkTestPrintersStartup = findViewById(R.id.checkTestPrintersStartup);
            checkPrintBalanceCust = findViewById(R.id.checkPrintBalanceCust);
            checkPrintBalanceOffline = findViewById(R.id.checkPrintBalanceOffline);
            checkPrintBalanceAcc = findViewById(R.id.checkPrintBalanceAcc);
            checkUseBranchNumber = findViewById(R.id.checkUseBranchNumber);
            checkGiftTaxtPrint = findViewById(R.id.checkGiftTaxtPrint);
            checkUseBranchNamePrint = findViewById(R.id.checkUseBranchNamePrint);
            checkUseWhatsappBusiness = findViewById(R.id.checkUseWhatsappBusiness);
            checkTaxPrintQr = findViewById(R.id.checkTaxPrintQr);
            checkPrintImageA4 = findViewById(R.id.checkPrintImageA4);
            checkThermalLineDraw = findViewById(R.id.checkThermalLineDraw);
            checkUseMarginsPrint = findViewById(R.id.checkUseMarginsPrint);

            checkAutoTextSizePrint = findViewById(R.id.checkAutoTextSizePrint);
            checkPrintCustBranch = findViewById(R.id.checkPrintCustBranch);
            checkUsePrinterEpsonOld = findViewById(R.id.checkUsePrinterEpsonOld);
            checkUsePrinterSunmiOld = findViewById(R.id.checkUsePrinterSunmiOld);
            checkShowNameReportSend = findViewById(R.id.checkShowNameReportSend);
            checkUseLatinPrintAll = findViewById(R.id.checkUseLatinPrintAll);

            editPrintResolutionA4 = findViewById(R.id.editPrintResolutionA4);
            editPrintMaximumPages = findViewById(R.id.editPrintMaximumPages);
            editCountPrint = findViewById(R.id.editCountPrint);
            editCountPrintOrder = findViewById(R.id.editCountPrintOrder);
            editRoundPrint = findViewById(R.id.editRoundPrint);
            editResolutionFontPrint = findViewById(R.id.editResolutionFontPrint);

            billsPrinterEdit = findViewById(R.id.editPrinterBillsDef);
            // Only the bills printer editor has its label TextView attached before
            // initPrintersEdit; the other three are initialised without one.
            billsPrinterEdit.labelText = findViewById(R.id.textPrinterBillsDef);
            billsPrinterEdit.initPrintersEdit(this);

            latinBillsPrinterEdit = findViewById(R.id.editPrinterLatinBillsDef);
            latinBillsPrinterEdit.initPrintersEdit(this);

            reportsPrinterEdit = findViewById(R.id.editPrinterReportsDef);
            reportsPrinterEdit.initPrintersEdit(this);

            ordersPrinterEdit = findViewById(R.id.editPrinterOrdersDef);
            ordersPrinterEdit.initPrintersEdit(this);


            // Each font radio previews its own font. Radio 00 uses the default typeface in both
            // branches, while radios 01 to 04 load the Arabic or the Latin print font resources,
            // chosen by AppContext.isArabicLanguage.
            if(AppContext.isArabicLanguage()){

                printFont00Radio.setTypeface(Typeface.DEFAULT);
                printFont01Radio.setTypeface(ResourcesCompat.getFont(this,R.font.print_ar1));
                printFont02Radio.setTypeface(ResourcesCompat.getFont(this,R.font.print_ar2));
                printFont03Radio.setTypeface(ResourcesCompat.getFont(this,R.font.print_ar3));
                printFont04Radio.setTypeface(ResourcesCompat.getFont(this,R.font.print_ar4));

            }else{

                printFont00Radio.setTypeface(Typeface.DEFAULT);
                printFont01Radio.setTypeface(ResourcesCompat.getFont(this,R.font.print_en1));
                printFont02Radio.setTypeface(ResourcesCompat.getFont(this,R.font.print_en2));
                printFont03Radio.setTypeface(ResourcesCompat.getFont(this,R.font.print_en3));
                printFont04Radio.setTypeface(ResourcesCompat.getFont(this,R.font.print_en4));
            }


            // updateVisibility runs before loadSettings, and neither method skips hidden or
            // disabled controls, so their stored values are still loaded here and written back by
            // saveSettings.
            updateVisibility();

            loadSettings();

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    public void clickRedesignDefaultState(View v) {
        try {
            // The dialog cannot be dismissed by tapping outside or pressing back. Only the OK
            // button deletes the folder; Cancel goes to CancelClick.
            AlertDialog.Builder aMessage = new AlertDialog.Builder(this);
            aMessage.setMessage(getLang(R.string.redesign_default_state));
            aMessage.setCancelable(false);
            aMessage.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // The path is built by plain concatenation, so getDataPath() must end with
                        // a separator for "reports" to be a folder inside the data path.
                        FileUtils.deleteFolder(PriceTypes.getDataPath() + "reports");
                    } catch (Exception dbEx) {
                        // A delete failure is logged as DB339 and the success message is still
                        // shown afterwards; the handler returns early only if the logging call
                        // itself throws.
                        try {
                            ArbGlobal.addError("DB339", dbEx);
                        }catch (Exception ex){
                            ArbGlobal.addError("Acc403", ex);
                            return;
                        }
                    }

                    try {
                        showMes(R.string.mes_successfully_restored_default);
                    }catch (Exception ex){
                        ArbGlobal.addError("Acc403", ex);
                    }
                }
            });
            aMessage.setNegativeButton(getLang(R.string.cancel), new CancelClick());
            AlertDialog alert = aMessage.create();
            alert.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc403", e);
        }
    }

    @Override
    public final void saveSettings() {

        // All widgets are read inside one try block. An exception partway leaves the earlier
        // settings updated and the later ones unchanged, and it is only logged as Acc330.
        try {
            AppSettings.reportCenter = checkReportCenter.isChecked();
            printPreview = checkPrintPreview.isChecked();
            savePrint = checkSavePrint.isChecked();
            testPrintersStartup = checkTestPrintersStartup.isChecked();
            printBalanceCust = checkPrintBalanceCust.isChecked();
            printBalanceOffline = checkPrintBalanceOffline.isChecked();
            printBalanceAcc = checkPrintBalanceAcc.isChecked();
            useBranchNumber = checkUseBranchNumber.isChecked();
            giftTaxPrint = checkGiftTaxtPrint.isChecked();
            AppSettings.useBranchNamePrint = checkUseBranchNamePrint.isChecked();
            AppSettings.useWhatsappBusiness = checkUseWhatsappBusiness.isChecked();
            usePrinterEpsonOld = checkUsePrinterEpsonOld.isChecked();
            usePrinterSunmiOld = checkUsePrinterSunmiOld.isChecked();
            showNameReportSend = checkShowNameReportSend.isChecked();
            AppSettings.useLatinPrintAll = checkUseLatinPrintAll.isChecked();

            AppSettings.printCustBranch = this.checkPrintCustBranch.isChecked();
            AppSettings.printBoldFont = this.checkPrintBoldFont.isChecked();

            AppSettings.printMaximumPages = editPrintMaximumPages.getInt();

            // The A4 resolution is capped from above only: entering 7.5 stores 5, while 0 or
            // negative values pass through unchanged.
            AppSettings.printResolutionA4 = editPrintResolutionA4.getDouble();
            if (AppSettings.printResolutionA4 > 5)
                AppSettings.printResolutionA4 = 5;

            // Copy counts below 1 become 1, so 0 or -3 stores 1; the same rule applies to the
            // order copy count below.
            countPrint = editCountPrint.getInt();
            if (countPrint <= 0) countPrint = 1;

            countPrintOrder = editCountPrintOrder.getInt();
            if (countPrintOrder <= 0) countPrintOrder = 1;

            AppSettings.roundPrint = editRoundPrint.getDouble();
            AppSettings.resolutionFontPrint = editResolutionFontPrint.getDouble();

            taxPrintQr = checkTaxPrintQr.isChecked();
            AppSettings.printImageA4 = checkPrintImageA4.isChecked();
            AppSettings.useMarginsPrint = checkUseMarginsPrint.isChecked();
            AppSettings.thermalLineDraw = checkThermalLineDraw.isChecked();
            AppSettings.autoTextSizePrint = checkAutoTextSizePrint.isChecked();

            // Default printers are stored by GUID, so they are not tied to a printer's name or its
            // list position.
            AppSettings.printerBillsDef = billsPrinterEdit.getGUID();
            AppSettings.printerLatinBillsDef = latinBillsPrinterEdit.getGUID();
            AppSettings.printerReportsDef = reportsPrinterEdit.getGUID();
            AppSettings.printerOrdersDef = ordersPrinterEdit.getGUID();

            AppSettings.languagePrint = printLanguageSpinner.getNumber();
            AppSettings.languagePrintLatin = latinPrintLanguageSpinner.getNumber();
            // The QR option is stored as the selected index into the list loaded from
            // AppConstants.qrPrintOptions, and loadSettings restores it with setSelection on that
            // same index.
            AppSettings.qrPrint = qrPrintSpinner.getIndex();

            if (printFont01Radio.isChecked())
                AppSettings.printFont = 1;
            else if (printFont02Radio.isChecked())
                AppSettings.printFont = 2;
            else if (printFont03Radio.isChecked())
                AppSettings.printFont = 3;
            else if (printFont04Radio.isChecked())
                AppSettings.printFont = 4;
            else
                AppSettings.printFont = 0;

        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);        }

    }

    /**
     * Mirror of saveSettings: it pushes the current values into the widgets without validation. It
     * must run after onCreate has bound every field, because a null widget throws into onCreate's
     * catch and closes the screen.
     */
    public final void loadSettings() {

        printLanguageSpinner.setNumber(AppSettings.languagePrint);
        latinPrintLanguageSpinner.setNumber(AppSettings.languagePrintLatin);
        qrPrintSpinner.setSelection(AppSettings.qrPrint);

        printFont00Radio.setChecked(AppSettings.printFont == 0);
        printFont01Radio.setChecked(AppSettings.printFont == 1);
        printFont02Radio.setChecked(AppSettings.printFont == 2);
        printFont03Radio.setChecked(AppSettings.printFont == 3);
        printFont04Radio.setChecked(AppSettings.printFont == 4);

        checkReportCenter.setChecked(AppSettings.reportCenter);
        checkPrintPreview.setChecked(printPreview);
        checkSavePrint.setChecked(savePrint);
        checkTestPrintersStartup.setChecked(testPrintersStartup);
        checkPrintBalanceCust.setChecked(printBalanceCust);
        checkPrintBalanceOffline.setChecked(printBalanceOffline);
        checkPrintBoldFont.setChecked(AppSettings.printBoldFont);

        checkPrintBalanceAcc.setChecked(printBalanceAcc);
        checkUseBranchNumber.setChecked(useBranchNumber);
        checkGiftTaxtPrint.setChecked(giftTaxPrint);
        checkUseBranchNamePrint.setChecked(AppSettings.useBranchNamePrint);
        checkUseWhatsappBusiness.setChecked(AppSettings.useWhatsappBusiness);

        checkPrintCustBranch.setChecked(AppSettings.printCustBranch);
        checkUsePrinterEpsonOld.setChecked(usePrinterEpsonOld);
        checkUsePrinterSunmiOld.setChecked(usePrinterSunmiOld);
        checkShowNameReportSend.setChecked(showNameReportSend);
        checkUseLatinPrintAll.setChecked(AppSettings.useLatinPrintAll);

        // The A4 resolution is shown with setDouble2, and the round and font resolution values
        // with setQty. saveSettings reads all three back with getDouble, so only the display
        // format differs.
        editPrintResolutionA4.setDouble2(AppSettings.printResolutionA4);
        editPrintMaximumPages.setInt(AppSettings.printMaximumPages);
        editCountPrint.setInt(countPrint);
        editCountPrintOrder.setInt(countPrintOrder);
        editRoundPrint.setQty(AppSettings.roundPrint);
        editResolutionFontPrint.setQty(AppSettings.resolutionFontPrint);

        checkTaxPrintQr.setChecked(taxPrintQr);
        checkPrintImageA4.setChecked(AppSettings.printImageA4);
        checkThermalLineDraw.setChecked(AppSettings.thermalLineDraw);

        checkUseMarginsPrint.setChecked(AppSettings.useMarginsPrint);
        checkAutoTextSizePrint.setChecked(AppSettings.autoTextSizePrint);

        billsPrinterEdit.setGUID(AppSettings.printerBillsDef);
        latinBillsPrinterEdit.setGUID(AppSettings.printerLatinBillsDef);
        reportsPrinterEdit.setGUID(AppSettings.printerReportsDef);
        ordersPrinterEdit.setGUID(AppSettings.printerOrdersDef);
    }



    /**
     * Only hides or disables controls and never re-shows them, so the branches are independent and
     * several can apply at once. It needs the QR spinner, the checkboxes and the language spinners
     * to be bound already.
     */
    public final void updateVisibility() {

        // Business types 2, 3 and 5 lose the QR row, the reports printer row, checkPrintBalanceAcc
        // and checkReportCenter.
        if (SqlFormat.businessType == 2 || SqlFormat.businessType == 5 || SqlFormat.businessType == 3) {
            findViewById(R.id.layoutQrPrint).setVisibility(View.GONE);
            findViewById(R.id.layoutPrinterReportsDef).setVisibility(View.GONE);
            checkPrintBalanceAcc.setVisibility(View.GONE);
            checkReportCenter.setVisibility(View.GONE);
        }

        // Type 12 hides both the orders printer row and layoutPrintOrder; type 7, below, hides
        // only the orders printer row.
        if (SqlFormat.businessType == 12) {
            findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
            findViewById(R.id.layoutPrintOrder).setVisibility(View.GONE);
        }

        if (SqlFormat.businessType == 7)
            findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);


        // Outside the full version these controls stay visible with their loaded values but cannot
        // be changed, so saveSettings writes those same values back.
        if (!SqlFormat.isFullVersion) {
            qrPrintSpinner.setEnabled(false);
            checkSavePrint.setEnabled(false);
            printLanguageSpinner.setEnabled(false);
            latinPrintLanguageSpinner.setEnabled(false);
            qrPrintSpinner.setEnabled(false);
        }

        // Print preview is locked only when the app is restricted and the business type is 12.
        if (SqlFormat.isRestricted() && SqlFormat.businessType == 12)
            checkPrintPreview.setEnabled(false);
    }

}
