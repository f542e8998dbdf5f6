/*
 * Runs work off the main thread, with the mode given at construction choosing between a profit
 * summary and a delayed UI refresh.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 builds and shows a profit summary for the bill (the cost of its items against its net
 * total). Any other mode waits 300 ms and then
 * posts a refresh to the UI thread.
 */
public final class ReportThread extends Thread {
    public final BaseDocumentActivity activity;
    public final int mode;

    public ReportThread(BaseDocumentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Started by PosActionMenu 4 with the sales screen.
                PosSalesBase a = (PosSalesBase) activity;

                try {
                    if (AppContext.checkConnection(a)) {
                        // The cost figure is the bill table's cost at the end date of dateEdit.
                        // The balance shown below is net minus this cost.
                        double billTotal = a.billTable.getCostAt(a.dateEdit.getDateEnd());
                        double netTotal = a.netTotalEdit.getDouble();

                        String msg = a.getLang(R.string.total_final) + ": " + AccountUtils.formatAmountDigits(billTotal, false);
                        msg += "\n";
                        msg += "\n";
                        msg += a.getLang(R.string.total_net) + ": " + AccountUtils.formatAmountDigits(netTotal, false);
                        msg += "\n";
                        msg += "\n";
                        msg += a.getLang(R.string.table_balance) + ": " + AccountUtils.formatAmountDigits(netTotal - billTotal, false);

                        // The percentage is added only for a non-zero cost to avoid dividing by
                        // zero. For example, cost 80 and net 100 give a balance of 20 and 20 * 100
                        // / 80 = 25%.
                        if (billTotal != 0.0) {
                            msg += "\n";
                            msg += "\n";
                            msg += a.getLang(R.string.profit_percentage) + ": " + AccountUtils.formatAmountDigits((netTotal - billTotal) * 100 / billTotal, false) + "%";
                        }

                        a.showMesDialog(msg);
                    } else {
                        a.showMes(R.string.enter_valid_bill);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc259", e);
                } finally {
                    // Placed in finally so the wait dialog closes on every path, including the
                    // failed check and logged errors.
                    a.closeDialogWait(null);
                }
            }

            break;

            default: {
                // Pauses 300 ms on this thread, then posts UiTaskRunnable with code 29 to run on
                // the UI thread.
                ArbGlobal.sleepThread(300);
                activity.runOnUiThread(new UiTaskRunnable(this, 29));
            }
        }
    }
}
