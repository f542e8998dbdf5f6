/*
 * Runs one of two jobs on a background thread, chosen by mode: a license check for a
 * SyncDialogScreen or an order load for a PosOrder. Both jobs do their slow work on this thread
 * and post screen changes back through runOnUiThread. When blocking is set, each job closes its
 * wait or progress dialog in a finally block, so the dialog goes away after success or failure.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundTask2 extends Thread{
    /**
     * 0 selects the license check and any other value selects the order load.
     */
    public final int mode;
    /**
     * run casts this to the type that mode selects, so the two must agree or the cast throws
     * ClassCastException.
     */
    public final Object target;
    public final boolean blocking;
    public BackgroundTask2(boolean blocking, int mode,Object target){
        this.mode=mode;

        this.target=target;
        this.blocking=blocking;

    }
    @Override
    public final void run() { switch(mode) {
        case 0: runLicenseCheck((SyncDialogScreen)target,blocking); break;
        default: runOrderLoad((PosOrder)target,blocking); break;
    }}

    private void runOrderLoad(PosOrder activity,boolean blocking){
        try {
            if(!AppContext.checkConnection(activity)) {
                activity.showMes(R.string.meg_error_connecting_database);
                if (blocking) activity.closeDialogWait(null);
                return;
            }
            // The adapter is built on this thread, and UiRunnable mode 5 then applies it on the UI
            // thread.
            activity.lineAdapter = new PosOrderAdapter(activity);
            activity.runOnUiThread(new UiRunnable(this,5));
        }  catch (Exception e){ ArbGlobal.addError("Acc1224", e);}
        finally {
            if (blocking) activity.closeDialogWait(null);
        }
    }

    private void runLicenseCheck(SyncDialogScreen activity,boolean blocking){
        try{
            ReportOptions result= ActivationHelper.checkLicense(activity.activity,blocking);
            activity.activity.runOnUiThread(new LoadTask(this,result,0));
            // Each check guarded by blocking only shows a message, so a non-blocking check stays
            // silent.
            if (blocking && result.text.equals("") && (result.index!=0)) AppContext.showMessage(R.string.msg_license_key_invalid);
            if (blocking && (result.enabledD || result.enabledC)) AppContext.showMessage(R.string.msg_license_checked);
            // A key is validated only when text is present and neither enabled flag is set. An
            // exception during validation counts as an invalid key instead of ending the whole
            // check.
            if (!result.text.equals("") && (!result.enabledD && !result.enabledC)) {
                boolean validKey;
                try {
                    validKey = LicenseHelper.validateKey(result.text,LicenseHelper.encryptDeviceKey(activity.activity));
                } catch (Exception e) {
                    ArbGlobal.addError("DB419", e);
                    validKey = false;
                }
                if (validKey) {
                    LicenseHelper.saveLicenseFlag(false);
                    if (blocking) {
                        activity.activity.runOnUiThread(new LoadTask(this, result,1));
                    }
                }
            }
            // Runs after either outcome of the key validation, but not after an exception from the
            // earlier steps.
            SyncDialogScreen.showActiveUsers(activity);
        }  catch (Exception e){ ArbGlobal.addError("DB054", e);  if (blocking) AppContext.showMessage(R.string.meg_please_check_connection);}
        finally {
            if (blocking) activity.progressDialog.cancel();
        }

    }

}
