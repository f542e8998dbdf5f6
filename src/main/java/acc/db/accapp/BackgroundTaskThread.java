package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Prints a document off the UI thread; mode 0 passes 3 with the given report GUID, mode 1 passes 4
 * with the all-zero GUID.
 */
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

    public BackgroundTaskThread(PrinterManager printerManager, BaseActivity2 baseActivity2, String str, String str2, boolean z, String str3, boolean z2, boolean z3, PrintOptions printOptions) {
        this.mode = 0;
        this.loader = printerManager;
        this.user = baseActivity2;
        this.code = str;
        this.reportGuid = str2;
        this.forced = z;
        this.password = str3;
        this.autoLogin = z2;
        this.silent = z3;
        this.callback = printOptions;
    }

    /**
     * Used when there is no report to choose, so reportGuid is the all-zero GUID.
     */
    public BackgroundTaskThread(PrinterManager printerManager, BaseActivity2 baseActivity2, String str, boolean z, String str2, boolean z2, boolean z3, PrintOptions printOptions) {
        this.mode = 1;
        this.loader = printerManager;
        this.user = baseActivity2;
        this.code = str;
        this.reportGuid = "00000000-0000-0000-0000-000000000000";
        this.forced = z;
        this.password = str2;
        this.autoLogin = z2;
        this.silent = z3;
        this.callback = printOptions;
    }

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
                } catch (Exception e2) {
                    ArbGlobal.addError("Acc255", e2);
                    return;
                }
        }
    }
}
