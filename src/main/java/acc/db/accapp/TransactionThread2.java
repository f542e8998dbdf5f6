/*
 * Each run either wraps one save in a database transaction and reports back to the calling
 * activity, or forwards a menu tag to the report page's hooks. The outcome of a save is decided in
 * finally, after any rollback: success calls the activity's follow-up and failure shows an error
 * dialog. The wait dialog is always closed, and only a success may close the screen.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/*
 * Runs database work for a record activity (modes 0 and 1) or a menu item
 * choice on a report page (any other mode) on a separate thread.
 */
public final class TransactionThread2 extends Thread
{
    /**
     * The record constructor stores the given mode, so 0 and 1 pick the save branches; the page
     * constructor always uses 2, which reaches the default branch.
     */
    public final int mode;

    public final Object             target;
    public final Object             argument;
    public final boolean            firstOption;
    public final boolean            secondOption;

    public TransactionThread2(BaseRecordActivity baseRecord, int mode)
    {
        this.mode = mode;
        this.target    = baseRecord;
        // With no argument, the View passed to checkPreconditions and closeDialogWait is null in
        // both save branches.
        this.argument    = null;
        this.firstOption    = true;
        this.secondOption    = true;
    }

    public TransactionThread2(BranchReportPage reportPage, String menuTag, boolean post, boolean showUI)
    {
        this.mode = 2;
        this.target    = reportPage;

        this.argument    = menuTag;
        this.firstOption    = post;
        this.secondOption    = showUI;
    }

    @Override
    public void run()
    {
        switch (mode)
        {
            case 0:
            {
                boolean reloadData = this.secondOption;
                boolean canEdit = this.firstOption;
                BaseRecordActivity _this = (BaseRecordActivity) target;

                View btn = (View) argument;

                // When preconditions fail, only the wait dialog is closed and no transaction is
                // started.
                if (!_this.checkPreconditions(btn))
                {
                    _this.closeDialogWait(btn);
                    return;
                }

                boolean success = false;
                String errorMessage = "";

                try
                {
                    AppContext.getDb().transactionBegin();
                    // If onSaveNew returns false without throwing, the transaction is still
                    // committed and the error dialog shows an empty message.
                    success = _this.onSaveNew(canEdit, reloadData);
                    AppContext.getDb().transactionSuccess();
                }
                catch (Exception e)
                {
                    success = false;
                    AppContext.getDb().transactionRollback();
                    ArbGlobal.addError("DB205", e);
                    errorMessage = e.getMessage();
                    AppContext.checkConnection(_this);
                    // Only this branch clears the current record after a failed save.
                    _this.clearCurrentRecord();
                }
                finally
                {
                    if (success)
                        _this.onDataChanged(canEdit, reloadData);
                    else
                        _this.showMesDialog(R.string.error_saving, errorMessage);

                    _this.closeDialogWait(btn);

                    if (success)
                        BaseRecordActivity.checkCloseAfter(_this);
                }

                break;
            }
            case 1:
            {
                boolean reload = this.secondOption;
                boolean canEdit = this.firstOption;
                BaseRecordActivity _this = (BaseRecordActivity) target;
                View btn = (View) argument;
                if (!_this.checkPreconditions(btn))
                {
                    _this.closeDialogWait(btn);
                    return;
                }

                boolean success = false;
                String errorMessage = "";
                try
                {
                    AppContext.getDb().transactionBegin();
                    // The edit flag passed on is true only if both this thread's flag and the
                    // activity's canEdit are true. With the record constructor the first is always
                    // true, so the activity's value decides.
                    success = _this.saveRecord(canEdit && _this.canEdit, reload);
                    AppContext.getDb().transactionSuccess();
                }
                catch (Exception e)
                {
                    success = false;
                    AppContext.getDb().transactionRollback();
                    ArbGlobal.addError("DB206", e);
                    errorMessage = e.getMessage();
                    AppContext.checkConnection(_this);
                }
                finally
                {
                    if (success)
                        _this.onPostSave(canEdit && _this.canEdit, reload);
                    else
                        _this.showMesDialog(R.string.error_saving, errorMessage);
                    _this.closeDialogWait(btn);

                    if (success)
                        BaseRecordActivity.checkCloseAfter(_this);
                }
                break;
            }
            default:
            {
                BranchReportPage page = (BranchReportPage) target;
                try
                {
                    String menuTag = (String) argument;
                    boolean post = this.firstOption;
                    boolean showUI = this.secondOption;

                    PosMenuHooks posMenu = page.reportData;

                    if (posMenu != null)
                    {
                        // With showUI the choice is always forwarded; without it, the choice is
                        // forwarded only when isAllowed returns false. Either way, a forwarded
                        // choice resets selectedPos to -1.
                        if (showUI)
                        {
                            posMenu.onItemChosen(menuTag, post);
                            page.selectedPos = -1;
                        }
                        else if (!posMenu.isAllowed(menuTag))
                        {
                            posMenu.onItemChosen(menuTag, post);
                            page.selectedPos = -1;
                        }
                    }

                    // Runs whether or not reportData is null.
                    if (SettingsStore.isPrintPending)
                        page.progressDialog.cancel();
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc254", e);
                }
                break;
            }

        }

    }
}
