/*
 * Runnable that opens an ItemPreviewDialog for the owner activity with the stored label, print job
 * and print flag. The kind picks the title: 0 gives the invoice details report title and any other
 * value the barcodes title.
 */
package acc.db.accapp;

public final class DelayedReportTask implements Runnable{

    public final BaseActivity2 owner;
    public final String label;
    public final BasePrintJob source;
    public final boolean printRequested;
    public final int kind;

    public DelayedReportTask(BaseActivity2 owner, String label, OrderBitmapBuilder builder, boolean printRequested, int kind) {

        this.kind = kind;
        this.owner = owner;
        this.label = label;
        // The OrderBitmapBuilder is kept as its BasePrintJob type, which is all the preview dialog
        // receives.
        this.source = builder;

        this.printRequested = printRequested;
    }

    @Override
    public final void run() {
        switch(kind){
            default:
                try {
                    PrintOptions pi = new PrintOptions(0);
                    pi.title = AppContext.getLang(R.string.print_barcodes);
                    new ItemPreviewDialog(owner, label, source, pi, printRequested);
                } catch (Exception ex) {
                    // Errors are only printed to the stack trace; no message reaches the user and
                    // the task simply ends.
                    ex.printStackTrace();
                }
                break;
            case 0:
                try {
                    PrintOptions pi = new PrintOptions(0);
                    pi.title = AppContext.getLang(R.string.invoice_details_report);
                    new ItemPreviewDialog(owner, label, source, pi, printRequested);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }
}
