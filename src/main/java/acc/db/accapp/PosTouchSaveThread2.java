/*
 * Closes a table bill of a touch-POS screen off the UI thread. Every mode value runs the same
 * steps: check the database connection, then show a connection error if it fails or call
 * closeTableBill otherwise. Any exception is logged as Acc713, and the wait dialog for the view is
 * closed.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchSaveThread2 extends Thread {

    public final int mode;
    public final PosTouchBase base;
    public final View view;

    public PosTouchSaveThread2(PosTouchBase base, View view, int mode) {
        this.mode = mode;
        this.base = base;
        this.view = view;
    }


    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                View view = this.view;
                PosTouchBase target = this.base;
                try {
                    // A false result from checkConnection skips closeTableBill entirely and only
                    // shows the message.
                    if (!AppContext.checkConnection(target)) {
                        target.showMes(R.string.meg_error_connecting_database);
                    } else {
                        PosTouchBase.closeTableBill(target, view);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc713", e);
                } finally {
                    // In finally, so the wait dialog closes whether the connection check fails,
                    // closeTableBill succeeds or an exception is thrown.
                    target.closeDialogWait(view);
                }
                break;
            }
            default: {
                View view = this.view;
                PosTouchBase target = this.base;
                try {
                    if (!AppContext.checkConnection(target)) {
                        target.showMes(R.string.meg_error_connecting_database);
                    } else {
                        PosTouchBase.closeTableBill(target, view);
                    }
                } catch(Exception e) {
                    ArbGlobal.addError("Acc713", e);
                } finally {
                    target.closeDialogWait(view);
                }
                break;
            }

        }
    }
}
