package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runs one of several app-wide actions chosen by actionId. Ids 0 and 4 clear a stored string, ids
 * 1 to 3 call the main activity, id 5 starts a SqliteCheckThread with code 2, and any other id
 * triggers the printer click. Only id 5 and the default case catch exceptions; ids 0 to 4 let them
 * reach the caller.
 */
public final class DeferredAction implements Runnable {
    public final int actionId;

    public DeferredAction(int value) {
        actionId = value;
    }

    @Override
    public void run() {
        switch (actionId) {
            case 0:
                AppContext.exchangeCurrencyGuid = "";
                break;
            case 1:
                AppContext.mainActivity.reloadTitle();
                break;
            case 2:
                AppContext.mainActivity.showProcessorMes();
                break;
            case 3:
                AppContext.mainActivity.closeAll();
                break;
            case 4:
                IncomingCallReceiver.lastCallNumber = "";
                break;
            case 5:
                try {
                    new SqliteCheckThread(2).start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc998", ex);
                }
                break;
            default:
                try {
                    AppContext.mainActivity.clickPrinter();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc276", ex);
                }
                break;
        }
    }
}
