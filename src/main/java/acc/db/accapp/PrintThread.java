/*
 * Prints a document on a background thread and then may send the order part. Every setting is
 * fixed in the constructor and passed through to PrinterManager.printDocument, together with
 * AccountSelection.countPrint as read when the thread runs.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class PrintThread extends Thread {
    public final boolean autoPrint;

    public final BaseActivity2 context;
    public final String documentName;
    public final String printerAddress;
    public final boolean silent;
    public final PrinterManager sender;
    public final String printerName;
    public final boolean printOrder;
    public final boolean withPreview;
    public final boolean copies;
    public final boolean landscape;
    public final PrintOptions settings;

    public PrintThread(PrinterManager sender, BaseActivity2 context, String printerAddress, String documentName,
                       boolean silent, String printerName, boolean withPreview, boolean copies, boolean landscape,
                       PrintOptions settings, boolean printOrder, boolean autoPrint) {
        this.sender = sender;
        this.context = context;
        this.printerAddress = printerAddress;
        this.documentName = documentName;
        this.silent = silent;
        this.printerName = printerName;
        this.withPreview = withPreview;
        this.copies = copies;
        this.landscape = landscape;
        this.settings = settings;
        this.printOrder = printOrder;
        this.autoPrint = autoPrint;
    }

    @Override
    public void run() {
        try {
            PrinterManager.printDocument(this.sender, this.context, this.printerAddress,
                    this.documentName, 1, this.silent, this.printerName, this.withPreview,
                    this.copies, this.landscape, this.settings, AccountSelection.countPrint);

            // The order goes out only when both flags are set and single print mode is active; if
            // printDocument threw, this step is skipped, because the exception lands in the catch
            // below.
            if (printOrder && autoPrint && SettingsStore.isPrintModeSingle()) {
                // Connected to another device's server (ClientSQL): the order goes over its print
                // socket, as PosTouchBase sends it.
                if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
                    AppContext.mainActivity.setPrintOrderSocket(this.printerAddress);

                } else {
                    // For any other database type the order parts are printed directly to the same
                    // printer address.
                    PrinterManager.printOrderParts(this.sender, this.context,
                            this.printerAddress, null, this.silent, this.copies,
                            this.landscape);
                }

            }

        } catch (Exception ex) {
            // Errors are only logged as Acc495; the thread ends without retrying or telling the
            // caller.
            ArbGlobal.addError("Acc495", ex);
        }
    }
}
