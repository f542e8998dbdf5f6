package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints a stored bill (print type 2) or store transfer (type 9) once its save has finished, on
 * the user's printer through PrinterManager.startPrintThread. preview shows the report on this
 * device first; isA4 is the A4 layout.
 */
public final class PrintSocketRunnable implements Runnable {
    public final BaseBillActivity activity;
    public final String guid;
    public final boolean isLatin;
    public final String userGuid;
    public final boolean preview;
    public final boolean isA4;
    public final PrintOptions options;
    /**
     * The value is 2 for a bill and 9 for a store transfer. Only the constructor chooses it.
     */
    public final int type;

    /** A bill; mode 1 is the only form its callers use. */
    public PrintSocketRunnable(BaseBillActivity activity, String guid, boolean isLatin, String userGuid, boolean preview,
                               boolean isA4, PrintOptions options, int mode) {
        this.activity = activity;
        this.guid = guid;
        this.isLatin = isLatin;
        this.userGuid = userGuid;
        this.preview = preview;
        this.isA4 = isA4;
        this.options = options;
        this.type = 2;
    }

    /** A store transfer. */
    public PrintSocketRunnable(TransferOperation activity, String guid, String userGuid, boolean preview, PrintOptions options) {
        this.activity = activity;
        this.guid = guid;
        // Transfers always print in the non-Latin, non-A4 layout.
        this.isLatin = false;
        this.userGuid = userGuid;
        this.preview = preview;
        this.isA4 = false;
        this.options = options;
        this.type = 9;
    }

    @Override
    public void run() {
        // Runs off the UI thread. Any failure, including a null guid, is logged under Acc1130 and
        // nothing is printed.
        try {
            // A record that was never stored has nothing to print.
            if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }
            // OrderPrintThread prints type 9 for a reprint flag and type 2 otherwise.
            AppContext.printerManager.startPrintThread(activity, guid, "00000000-0000-0000-0000-000000000000", isLatin, userGuid,
                    false, type == 9, preview, isA4, options);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1130", e);
        }
    }
}
