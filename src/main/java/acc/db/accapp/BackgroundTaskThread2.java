/*
 * Runs one print job on its own thread. The constructor captures the service, activity, key,
 * label, dialog choice, listener and mode, and run() passes them to PrinterManager.printDocument
 * with fixed values for the other arguments. Exceptions from printing are logged under Acc612, so
 * the thread ends normally.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundTaskThread2 extends Thread {
    public final PrinterManager service;
    public final BaseActivity2 activity;
    public final String key;
    public final String label;
    public final boolean flag;
    public final boolean showDialog;
    public final PrintOptions listener;
    public final int mode;

    public BackgroundTaskThread2(PrinterManager service, BaseActivity2 activity, String key, String label, boolean showDialog, PrintOptions listener, int mode) {
        this.service = service;
        this.activity = activity;
        this.key = key;
        this.label = label;
        // Always false, so printDocument always receives false for this argument.
        this.flag = false;
        this.showDialog = showDialog;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            // isPrintRemoteSystem is read when run executes, not when the thread is built; calling
            // run directly instead of start prints on the caller's thread.
            PrinterManager.printDocument(
                    this.service,
                    this.activity,
                    this.key,
                    this.label,
                    11,
                    this.flag,
                    "00000000-0000-0000-0000-000000000000",
                    AccountSelection.isPrintRemoteSystem,
                    this.showDialog,
                    false,
                    this.listener,
                    this.mode
            );
        } catch (Exception ex) {
            ArbGlobal.addError("Acc612", ex);
        }
    }
}
