/*
 * Sends one print job to PrinterManager.printDocument on a background thread, choosing among three
 * request codes. autoPrint takes precedence over reprintFlag: automatic printing passes 6 with one
 * copy, a reprint passes 9 with one copy, and otherwise 2 is passed with the copy count read from
 * AccountSelection.countPrint when run starts. The remote-system flag is also read from
 * AccountSelection at run time, not captured by the constructor. All other arguments come from
 * fields set once in the constructor, and any exception is logged under Acc512 instead of ending
 * the thread with an error.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class OrderPrintThread extends Thread {

    public final PrinterManager host;
    public final boolean autoPrint;
    public final BaseActivity2 activity;
    public final String printerAddress;
    public final String documentName;
    public final boolean withPreview;
    public final String settingsKey;
    public final boolean silent;
    public final boolean landscape;
    public final PrintOptions printOptions;
    public final boolean reprintFlag;

    @Override
    public final void run() {

        try {
            // Each branch returns after its call, so at most one printDocument call runs per
            // thread.
            if (autoPrint) {
                PrinterManager.printDocument(this.host, this.activity,
                        this.printerAddress, this.documentName, 6,
                        this.withPreview, this.settingsKey,
                        AccountSelection.isPrintRemoteSystem, this.silent, this.landscape,
                        this.printOptions, 1);
                return;
            }

            if (reprintFlag) {
                PrinterManager.printDocument(this.host, this.activity,
                        this.printerAddress, this.documentName, 9,
                        this.withPreview, this.settingsKey,
                        AccountSelection.isPrintRemoteSystem, this.silent, this.landscape,
                        this.printOptions, 1);
                return;
            }

            // Only this default path prints more than one copy.
            PrinterManager.printDocument(this.host, this.activity,
                    this.printerAddress, this.documentName, 2,
                    this.withPreview, this.settingsKey,
                    AccountSelection.isPrintRemoteSystem, this.silent, this.landscape,
                    this.printOptions, AccountSelection.countPrint);

        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc512", ex);
        }

    }

    public OrderPrintThread(PrinterManager host, boolean autoPrint, BaseActivity2 activity, String printerAddress, String documentName, boolean withPreview, String settingsKey, boolean silent, boolean landscape, PrintOptions printOptions, boolean reprintFlag) {

        this.host = host;
        this.autoPrint = autoPrint;
        this.activity = activity;
        this.printerAddress = printerAddress;
        this.documentName = documentName;
        this.withPreview = withPreview;
        this.settingsKey = settingsKey;
        this.silent = silent;
        this.landscape = landscape;
        this.printOptions = printOptions;
        this.reprintFlag = reprintFlag;
    }
}
