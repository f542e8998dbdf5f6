/*
 * Starts printing a POS order and can also mark it closed. It first looks up whether the order's
 * POS pattern prints orders automatically, then passes that and the stored options to
 * printerManager.startDocumentThread. When closeAfter is set it passes false for the remote-system
 * flag and afterwards sets CloseType to 1 on the order row. Failures in the lookup, the print
 * start or the update are logged under Acc1000.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class PrintOrderTask implements Runnable {

    public final SocketBaseActivity owner;
    public final boolean isPrint;
    public final String guid;
    public final boolean closeAfter;
    public final String printer;

    @Override
    public final void run() {

        String orderId = this.guid;
        // the id is placed inside SQL text, so quotes are escaped
        String safeId = orderId == null ? null : orderId.replace("'", "''");

        try {
            ArbGlobal.addMes("isPrintOrder: " + ArbConvert.BoolToSql(this.isPrint));

            // Reads IsPrintOrdersAuto from the PosPatterns row joined through the order's
            // PosPatternsGUID. A null guid becomes the text null inside the quotes.
            String query = " select IsPrintOrdersAuto from Pos " +
                           " inner join PosPatterns on Pos." + "PosPatternsGUID" +
                           " = PosPatterns." + "GUID" +
                           " " + " where Pos." + "GUID" + " = " +
                           "'" + safeId + "'";

            boolean isAuto = AppContext.getDb().getBoolSQL(query, "IsPrintOrdersAuto", true);
            boolean isPrint = this.isPrint;

            // Without closeAfter, the remote-system setting comes from AccountSelection and the
            // order row is left unchanged.
            if(!this.closeAfter)
            {
                AppContext.printerManager.startDocumentThread(this.owner, this.guid,
                        "00000000-0000-0000-0000-000000000000", this.isPrint, false, this.printer,
                        AccountSelection.isPrintRemoteSystem, AccountSelection.isPrintPreview, false, isAuto,
                        new PrintOptions(0));
                return;
            }

            AppContext.printerManager.startDocumentThread(this.owner, this.guid,
                    "00000000-0000-0000-0000-000000000000", isPrint, false, this.printer,
                    false, AccountSelection.isPrintPreview, false,
                    isAuto, new PrintOptions(0));

            // The update runs once startDocumentThread returns; if that call throws, the order is
            // not marked closed.
            String sql = "update Pos set CloseType = 1 where GUID = '" + safeId + "'";
            AppContext.getDb().execSQL(sql);

        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc1000", ex);
        }
    }

    public PrintOrderTask(SocketBaseActivity owner, boolean isPrint, String guid, boolean closeAfter, String printer) {
        this.owner = owner;
        this.isPrint = isPrint;
        this.guid = guid;
        this.closeAfter = closeAfter;
        this.printer = printer;
    }
}
