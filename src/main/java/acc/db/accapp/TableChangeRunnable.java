package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A bill moved away from a table on an MSSQL server: its order is queued in the Network table
 * again, with the table it left, so the kitchen gets the new table.
 */
public final class TableChangeRunnable implements Runnable {
    public final String posGuid;
    public final String oldTableGuid;
    public final boolean isClosing;

    public TableChangeRunnable(String posGuid, String oldTableGuid, boolean isClosing) {
        this.posGuid = posGuid;
        this.oldTableGuid = oldTableGuid;
        this.isClosing = isClosing;
    }

    @Override
    public final void run() {
        try {
            // The table the bill left goes fourth, and isClosing passes through unchanged. Errors
            // are only logged, so the caller is never told that the order was not queued.
            PrinterManager.insertNetworkPrint("order", posGuid, "00000000-0000-0000-0000-000000000000", oldTableGuid, isClosing);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1327", ex);
        }
    }
}
