/*
 * Carries a record id and SQL text to a background thread. The five-argument constructor selects
 * the layout-saving path, and the three-argument one selects record loading with both dialog flags
 * on.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.tasks.TaskRunner;

/**
 * Runs a database update off the UI thread. Mode 0 loads a record into a BaseRecordActivity; any
 * other mode saves layout values through AccountSelection.
 */
public final class DbUpdateThread extends Thread {

    public final BaseActivity2 owner;
    public final String sqlCommand;
    public final int accountId;
    public final boolean showDialog;
    public final boolean closeDialog;


    @Override
    public final void run() {
        // mode is fixed by the constructor used: 0 comes only from the BaseRecordActivity
        // constructor, 1 from the other.
        switch (mode) {
            case 0:
            {
                boolean close = closeDialog;
                boolean show = showDialog;
                // The cast holds because mode 0 is set only by the constructor that takes a
                // BaseRecordActivity.
                BaseRecordActivity rec = (BaseRecordActivity) owner;
                // step builds a trail such as 00-01-02-03 that is logged with any failure, showing
                // how far loading got.
                String step = null;
                try {
                    step = "00-01"; rec.isBusy = true;
                    step = step + "-02";
                    String sql = sqlCommand;
                    rec.loadRecordById(accountId, sql);

                    step = step + "-03";
                    // With show set, button state and controls are refreshed after a successful
                    // load; an exception skips this.
                    if (show) {
                        step = step + "-04"; rec.updateButtonState(2);

                        step = step + "-05"; rec.refreshControls();
                    }
                }
                catch (Exception ex)
                {
                    // On failure the error is logged with the table name and step trail, shown to
                    // the user, and a TaskRunner with code 2 is posted to the UI thread.
                    ArbGlobal.addError("DB310_" + rec.tableName, ex, step);

                    rec.showMesDialog(ex);

                    rec.runOnUiThread(new TaskRunner(this,2));
                } finally {
                    // isBusy is cleared even on failure, so the screen never stays
                    // locked.
                    rec.isBusy = false;
                    // Controls are refreshed here whether loading worked or not, and the wait
                    // dialog is closed when close is set.
                    if (show) rec.refreshControls();

                    if (close) rec.closeDialogWait(null);
                }
                break;
            }

            default:
            {
                boolean show = showDialog;
                boolean close = closeDialog;
                // The layout path passes every value through unchanged and adds no error handling
                // of its own.
                AccountSelection.saveLayoutValuesById(owner, accountId, sqlCommand, show, close);
                break;
            }
        }

    }

    public final int mode;

    public DbUpdateThread(BaseActivity2 owner0, int accountId0, String sqlCommand0, boolean showDialog0, boolean closeDialog0) {
        this.mode = 1;
        this.owner = owner0;
        this.accountId = accountId0;
        this.sqlCommand = sqlCommand0;
        this.showDialog = showDialog0;
        this.closeDialog = closeDialog0;
    }

    public DbUpdateThread(BaseRecordActivity rec, String s, int accountId0) {
        this.mode = 0;
        this.owner = rec;
        this.sqlCommand = s;
        this.accountId = accountId0;

        // Record loading always shows and closes the dialog.
        this.showDialog = true;
        this.closeDialog = true;
    }
}
