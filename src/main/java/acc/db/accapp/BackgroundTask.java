/*
 * Runs one deferred job picked by taskKind, and target, payload and flag mean different things for
 * each kind. Kind 0 re-enables a view and may close the activity's progress dialog, kind 1 shows
 * the database list, kind 2 queues a "change_tables" network print, and any other kind handles a
 * failed printer connection. Kinds 0 to 2 catch and log their own errors and return, while the
 * printer path has no catch.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import printer.PrinterConnection;
import app.printer.BasePrinter;
import app.printer.GoldenPrinter;

public final class BackgroundTask implements Runnable {
    public final Object target;
    public final Object payload;
    public final boolean flag;
    // 0: re-enable view and close dialog, 1: show database list,
    // 2: report changed tables, other: printer connection failure
    public final int taskKind;

    /**
     * Kind 1: target is the menu session, flag goes to setLogAutomaticallyDB, and payload is the
     * database name for the list dialog.
     */
    public BackgroundTask(AppMenuBase session, boolean mySql, String databaseName) {
        this.taskKind = 1;
        this.target = session;
        this.flag = mySql;
        this.payload = databaseName;
    }

    /**
     * Kind 2: the update key is stored in payload and the pattern GUID in target, and run reads
     * them back in that crossed order.
     */
    public BackgroundTask(String updateKey, String patternGuid, boolean kitchenPrint) {
        this.taskKind = 2;
        this.payload = updateKey;
        this.target = patternGuid;
        this.flag = kitchenPrint;
    }

    public BackgroundTask(Object target, Object payload, boolean flag, int taskKind) {
        this.taskKind = taskKind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public void run() {
        BasePrinter printer;

        switch (taskKind) {
            case 0:
                BaseActivity baseActivity = (BaseActivity) target;
                try {
                    // The cast is inside the try, so a payload that is not a View is logged under
                    // DB031 and the dialog step still runs.
                    View view = (View) payload;
                    if (view != null) view.setEnabled(true);
                } catch (Exception e)
                {
                    ArbGlobal.addError("DB031", e);
                }

                try
                {
                    if (flag)
                    {
                        Dialog dialog = baseActivity.progressDialog;
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB150", e);
                }

                return;
            case 1:
                try {
                    SettingsStore.setLogAutomaticallyDB(flag);

                    AppMenuBase session = (AppMenuBase) target;

                    // The dialog is built once per session and kept; its first showList call gets
                    // true and every later call gets false.
                    if (session.databaseManagement == null) {
                        session.databaseManagement = new DatabaseListDialog();
                        session.databaseManagement.showList((String) payload, true);
                    } else {
                        session.databaseManagement.showList((String) payload, false);
                    }
                } catch (Exception e)
                {
                    ArbGlobal.addError("DB204", e);
                }

                return;
            case 2:
                try
                {
                    PrinterManager printerManager = AppContext.printerManager;
                    String keyValue = (String) payload;
                    String key = (String) target;

                    boolean update = flag;

                    try {
                        // Nothing is queued unless popups are enabled and the database is MSSQL;
                        // the all-zero GUID is passed as a fixed argument.
                        if (SettingsStore.isPopupEnabled && AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                            printerManager.insertNetworkPrint("change_tables", keyValue, "00000000-0000-0000-0000-000000000000", key, update);
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc116", e);
                    }
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc991", e);
                }

                return;
        }

        // The target must be a PrinterConnection whose messenger owner is a GoldenPrinter,
        // otherwise ClassCastException leaves run uncaught. The port is marked closed whether or
        // not flag is set; flag only controls the slot update, the logging and the user message.
        printer = (GoldenPrinter) ((PrinterConnection) target).messenger.owner;
        printer.portOpen = false;

        if (flag) {
            BasePrinter.registerSlot(R.string.printer, printer.printerName, false);

            if (payload != null)
                BasePrinter.log(((Exception) payload).getMessage());

            BasePrinter.log("No connectable device");
            printer.showMessage(R.string.connection_problem);
        }
    }
}
