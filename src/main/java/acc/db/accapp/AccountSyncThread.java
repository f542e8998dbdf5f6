package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints the tax invoice of one TaxID (print type 10, TaxMigrationPrint) off the UI thread, after
 * a merge stamped it on the exported POS bills (MigrateBilling pending task kind 6).
 */
public final class AccountSyncThread extends Thread {
    public final PrinterManager printers;
    public final BaseActivity2 activity;
    public final int taxId;
    public final String printerGuid;
    public final boolean isLatin;
    public final String userGuid;
    public final boolean preview;

    /**
     * The constructor only stores the arguments; the caller must call start() for the print to
     * run.
     */
    public AccountSyncThread(PrinterManager printers, BaseActivity2 activity, int taxId, String printerGuid, boolean isLatin,
                             String userGuid, boolean preview) {
        this.printers = printers;
        this.activity = activity;
        this.taxId = taxId;
        this.printerGuid = printerGuid;
        this.isLatin = isLatin;
        this.userGuid = userGuid;
        this.preview = preview;
    }

    @Override
    public final void run() {
        // Everything is caught here because the thread is not the UI thread, and an uncaught
        // exception there would end the process.
        try {
            PrintOptions options = new PrintOptions(2);
            options.title = AppContext.getLang(R.string.tax_report);
            // printDocument reads the TaxID back from the document text.
            PrinterManager.printDocument(printers, activity, Integer.toString(taxId), printerGuid, 10, isLatin, userGuid,
                    AccountSelection.isPrintRemoteSystem, preview, false, options, 1);
        } catch (Exception e) {
            // The failure is only logged; the user gets no message.
            ArbGlobal.addError("Acc890", e);
        }
    }
}
