/*
 * Runs a PrinterManager.printDocument call off the calling thread, with every argument held in
 * final fields set once at construction. The constructor used fixes the mode. The one taking
 * printGuid gives mode 0, which passes that guid with print kind 3. The one without it gives mode
 * 1, which passes a fixed reportGuid constant with kind 4. Any exception is logged under the same
 * error code and the thread ends without retrying.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundTaskThread extends Thread {

    public final PrinterManager loader;
    public final BaseActivity2 user;
    public final String code;
    public final String reportGuid;
    public final boolean forced;
    public final String password;
    public final boolean autoLogin;
    public final boolean silent;
    public final PrintOptions callback;
    public final int mode;

    /**
     * Parameter names differ from the fields they fill: isLatin goes to forced, userGuid to
     * password, forceLocal to autoLogin and config to silent.
     */
    public BackgroundTaskThread(PrinterManager manager, BaseActivity2 activity, String docGuid, String printGuid, boolean isLatin, String userGuid, boolean forceLocal, boolean config, PrintOptions options) {
        this.mode = 0;
        this.loader = manager;
        this.user = activity;
        this.code = docGuid;
        this.reportGuid = printGuid;
        this.forced = isLatin;
        this.password = userGuid;
        this.autoLogin = forceLocal;
        this.silent = config;
        this.callback = options;
    }

    public BackgroundTaskThread(PrinterManager manager, BaseActivity2 activity, String docGuid, boolean isLatin, String userGuid, boolean forceLocal, boolean config, PrintOptions options) {
        this.mode = 1;
        this.loader = manager;
        this.user = activity;
        this.code = docGuid;
        this.reportGuid = "00000000-0000-0000-0000-000000000000";
        this.forced = isLatin;
        this.password = userGuid;
        this.autoLogin = forceLocal;
        this.silent = config;
        this.callback = options;
    }

    /**
     * The two branches differ only in the reportGuid and the print kind, 3 or 4; every other
     * argument, including the trailing 1, is the same.
     */
    public void run() {
        switch (this.mode) {
            case 0:
                try {
                    // isPrintRemoteSystem is read when the thread runs, not when it is built.
                    PrinterManager.printDocument(this.loader, this.user, this.code, this.reportGuid, 3, this.forced, this.password, AccountSelection.isPrintRemoteSystem, this.autoLogin, this.silent, this.callback, 1);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc255", e);
                    return;
                }
            default:
                try {
                    PrinterManager.printDocument(this.loader, this.user, this.code, this.reportGuid, 4, this.forced, this.password, AccountSelection.isPrintRemoteSystem, this.autoLogin, this.silent, this.callback, 1);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc255", e);
                    return;
                }
        }
    }
}
