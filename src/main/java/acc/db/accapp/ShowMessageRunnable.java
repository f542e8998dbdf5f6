/*
 * Shows the host's bill-saved dialog message, then starts an AsyncTaskRunner on this object with
 * code 10 for mode 0 and 11 for any other mode.
 */
package acc.db.accapp;

public final class ShowMessageRunnable implements Runnable {
    public final PosSalesBase host;
    public final String message;
    public final SearchDialog listener;
    public final int mode;

    public void run() {
        switch (mode) {
            case 0:
                host.showDialogMessage(null, R.string.billsaved, true);
                new AsyncTaskRunner(this, 10).start();
                break;
            default:
                host.showDialogMessage(null, R.string.billsaved, true);
                new AsyncTaskRunner(this, 11).start();
        }
    }

    /**
     * Stores mode, host, message and listener; the second String argument is not kept.
     */
    public ShowMessageRunnable(PosSalesBase activity, String ignored, String message, SearchDialog listener, int mode) {
        this.mode = mode;
        this.host = activity;
        this.message = message;
        this.listener = listener;
    }
}
