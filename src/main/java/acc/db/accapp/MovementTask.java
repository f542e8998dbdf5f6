/*
 * Runs database work for MovementFund or RoleSystem on its own thread, choosing the branch by
 * mode. Modes 0 and 1 save entry bonds for a MovementFund inside a transaction, close the wait
 * dialog in every case, and then refresh, quit or export. Any other mode updates the role system
 * and reloads roles, then cancels the passed progress dialog; the RoleSystem constructor always
 * sets this mode to 2.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

// Background worker for MovementFund and RoleSystem; mode selects the action
public final class MovementTask extends Thread {
  public final int mode;
  public final BaseActivity2 target;
  public final String guid;
  /**
   * extra holds the serial string for MovementFund work or the ProgressDialog for RoleSystem work,
   * and each branch casts it back.
   */
  public final Object extra;
  /**
   * For MovementFund, quitAfter decides between quitting and refreshing in mode 1 and is passed to
   * exportMovements in mode 0; for RoleSystem it is the save-and-remove flag passed to
   * updateRoleSystem.
   */
  public final boolean quitAfter;

  public MovementTask(MovementFund target, String guid, String serial, boolean quitAfter, int mode) {
    this.mode = mode;
    this.target = target;
    this.guid = guid;
    this.extra = serial;
    this.quitAfter = quitAfter;
  }

  public MovementTask(RoleSystem rs, String guid, boolean saveAndRemove, ProgressDialog pd) {
    // This constructor always uses mode 2, which run handles in its default branch.
    this.mode = 2;
    this.target = rs;
    this.guid = guid;
    this.quitAfter = saveAndRemove;
    this.extra = pd;
  }

  @Override
  public final void run() {
    boolean isSaving = true;
    switch (mode) {
      case 1:
        MovementFund mf = (MovementFund) target;
        isSaving = quitAfter;
        try {
          // If the connection check fails, no transaction is begun and only the busy message is
          // shown; the finally block still closes the dialog.
          if (AppContext.checkConnection(mf)) {
            AppContext.getDb().transactionBegin();
            mf.adapter.saveEntryBonds(guid, (String) extra);
            AppContext.getDb().transactionSuccess();
          } else
            mf.showMes(R.string.message_database_busy);
        } catch (Exception ex) {
          AppContext.getDb().transactionRollback();
          ArbGlobal.addError("Acc887", ex);
          AppContext.checkConnection(mf);
        } finally {
          mf.closeDialogWait(null);
          // With quitAfter true the screen quits, and otherwise its list is refreshed, whether or
          // not the save succeeded.
          if (isSaving)
            mf.quitFinish();
          else
            mf.refreshList();
        }
        break;
      case 0:
        MovementFund mfo = (MovementFund) target;
        isSaving = quitAfter;
        // failed records a busy connection or an exception, so that the finally block can skip the
        // export.
        boolean failed = false;
        try {
          if (!AppContext.checkConnection(mfo)) {
            mfo.showMes(R.string.message_database_busy);
            failed = true;
          } else {
            AppContext.getDb().transactionBegin();
            Thread.sleep(1L);
            mfo.adapter.saveEntryBonds(guid, (String) extra);
            AppContext.getDb().transactionSuccess();
          }
        } catch (Exception ex) {
          AppContext.getDb().transactionRollback();
          ArbGlobal.addError("Acc996", ex);
          AppContext.checkConnection(mfo);
          failed = true;
        } finally {
          mfo.closeDialogWait(null);
          mfo.refreshList();
          // export is skipped after a failed save
          if (!failed)
            mfo.exportMovements(isSaving);
        }
        break;
      // Any mode other than 0 and 1 treats target as a RoleSystem and extra as a ProgressDialog,
      // so the mode given to the MovementFund constructor must be 0 or 1.
      default:
        RoleSystem rs = (RoleSystem) target;
        ProgressDialog pdFinal = (ProgressDialog) extra;
        try {
          if (AppContext.checkConnection(rs)) {
            rs.roleListTask.updateRoleSystem(guid, quitAfter);
            rs.loadRoles(false);
          } else
            AppContext.showMessage(R.string.message_database_busy);
        } catch (Exception ex) {
          ArbGlobal.addError("Acc526", ex);
        } finally {
          // The progress dialog is cancelled on every path, including a busy connection or an
          // exception.
          pdFinal.cancel();
        }
        break;
    }
  }
}
