/*
 * Runs one of two background jobs, picked by the constructor used: mode 0 prints a job through a
 * PrinterManager with settings loaded by key, and mode 1 merges bills for a MigrateBilling screen
 * and then refreshes it. The generic fields change meaning with the mode, so run casts owner,
 * callback and extra back to what that constructor stored. Errors in the job are logged through
 * ArbGlobal.addError, not thrown.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BillingMigrationThread
        extends Thread {
    public final Object owner;
    public final String key;
    public final boolean flag;
    public final KeyEvent.Callback callback;
    public final Object extra;
    /**
     * Set only by the constructors, 0 for printing and 1 for migration; run treats any value other
     * than 0 as migration.
     */
    public final int mode;

    public BillingMigrationThread(PrinterManager
                                      owner, String key, boolean flag, BaseActivity2 activity, BasePrintJob printJob) {
        this.mode = 0;
        this.owner = owner;
        this.key = key;
        this.flag = flag;
        this.callback = activity;
        this.extra = printJob;
    }

    public final void run() {
        switch (mode) {
            case 0: {
                try {
                    SettingsHolder settings = ((PrinterManager) owner).loadPrinterSettings(key);
                    // When flag is set, left is forced to 1 on the loaded settings before
                    // printing; the remaining print arguments are fixed.
                    if (flag) {
                        settings.left = 1;
                    }
                    ((PrinterManager) owner).printWithSettings((BaseActivity2) callback, (BasePrintJob) extra, settings, false, 1, false);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc596", e);
                }
                break;
            }
            default: {
                final MigrateBilling billing = (MigrateBilling) owner;
                final ProgressDialog progress = (ProgressDialog) extra;
                try {
                    try {
                        // Without a working connection no merge is attempted, but the finally
                        // block still updates the screen and closes the dialog.
                        if (!AppContext.checkConnection(billing)) {
                            billing.showMes(R.string.billCanNotMerge);
                        } else {
                            if (SettingsStore.usesProcedures()) {
                                MigrateBilling.runMigration(billing, flag, key);
                            } else {
                                MigrateBilling.runCheckedMigration(billing, flag, key);
                            }
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1165", e);
                    }
                } finally {
                    // These steps run whether the merge succeeded, was skipped or threw; an
                    // exception in one of them skips the later ones, including progress.cancel,
                    // and leaves run uncaught.
                    MigrateBilling.performUpdate(billing);
                    if (billing.chkExtra.isChecked()) {
                        AppContext.mainActivity.backupAutoTime(AppContext.getDb());
                    }
                    // The UI follow-up is posted to the main thread because this code runs on a
                    // worker thread.
                    billing.runOnUiThread(new UiTaskRunnable(this, 25));
                    progress.cancel();
                }
            }
        }
    }

    public BillingMigrationThread(MigrateBilling activity, boolean skipPrompt, String savePrinter,
                                  View view, ProgressDialog progressDialog) {
        this.mode = 1;
        this.owner = activity;
        this.flag = skipPrompt;
        this.key = savePrinter;
        this.callback = view;
        this.extra = progressDialog;
    }
}
