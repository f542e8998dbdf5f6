/*
 * Wraps one bill print job as a Runnable. run hands the screen, label, key and callback to
 * AppContext.printerManager.startPrintThread, and the print-preview flag is read from
 * AccountSelection when run executes, not at construction.
 */
package acc.db.accapp;

public
final
class JobRunnable implements Runnable {

    public final String key;
    public final PrintOptions callback;
    public final boolean isLoud, isQuiet;

    public final BaseDocumentActivity dataSource;
    public final String label;

    public JobRunnable(BaseBillActivity dataSource, String label, String key, PrintOptions callback) {
        this.dataSource = dataSource;
        this.label = label;
        this.isQuiet = false;
        this.key = key;
        this.isLoud = false;
        this.callback = callback;
    }

    @Override
    final public void run() {
        AppContext.printerManager.startPrintThread(this.dataSource, this.label, "00000000-0000-0000-0000-000000000000", this.isQuiet, this.key, true, false, AccountSelection.isPrintPreview, this.isLoud, this.callback);
    }
}
