/*
 * Runs a document print through PrinterManager.printDocument on a background thread. The
 * constructor chosen sets the mode: the seven-argument one gives mode 1 with flag3 false, and the
 * eight-argument one gives mode 0 with the caller's flag3. Both paths pass the all-zero GUID as
 * the second id and a trailing 1. They also pass AccountSelection.isPrintRemoteSystem, read when
 * the thread runs rather than when it was created.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ServerSyncThread extends Thread {
    // 0 prints document type 8, otherwise document type 5
    public final int mode;
    public final PrinterManager owner;
    public final BaseActivity2 activity;
    public final String recordId;
    public final boolean flag1;
    public final String label;
    public final boolean flag2;
    public final boolean flag3;
    public final PrintOptions callback;

    /**
     * Used when flag3 is not needed; it is fixed to false.
     */
    public ServerSyncThread(PrinterManager owner, BaseActivity2 activity, String recordId,
                            boolean flag1, String label, boolean flag2, PrintOptions callback) {
        this.mode = 1;
        this.owner = owner;
        this.activity = activity;
        this.recordId = recordId;
        this.flag1 = flag1;
        this.label = label;
        this.flag2 = flag2;
        this.flag3 = false;
        this.callback = callback;
    }

    public ServerSyncThread(PrinterManager owner, BaseActivity2 activity, String recordId,
                            boolean flag1, String label, boolean flag2, boolean flag3, PrintOptions callback) {
        this.mode = 0;
        this.owner = owner;
        this.activity = activity;
        this.recordId = recordId;
        this.flag1 = flag1;
        this.label = label;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Each branch logs failures under its own code, so the two print kinds can be told apart
        // in the error log.
        switch (mode) {
            case 0:
                try {
                    PrinterManager.printDocument(owner, activity, recordId, "00000000-0000-0000-0000-000000000000", 8,
                            flag1, label, AccountSelection.isPrintRemoteSystem, flag2, flag3, callback, 1);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc263", e);
                }
                return;
            default:
                try {
                    PrinterManager.printDocument(owner, activity, recordId, "00000000-0000-0000-0000-000000000000", 5,
                            flag1, label, AccountSelection.isPrintRemoteSystem, flag2, flag3, callback, 1);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc633", e);
                }
                return;
        }
    }
}
