/*
 * Routes a dialog's dismissal to one of five private handlers, picked by the request code fixed at
 * construction: codes 0 to 4 map in order to the first through fifth handler, and any other code
 * makes onDismiss do nothing.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    /**
     * Set once in the constructor and never changed, so one listener instance always takes the
     * same branch.
     */
    public final int requestCode;

    public DismissListener(int requestCode) {
        this.requestCode = requestCode;
    }

    private void onDismissFirst(DialogInterface dialog) {

    }

    private void onDismissSecond(DialogInterface dialog){

    }

    private void onDismissThird(DialogInterface dialog){

    }

    private void onDismissFourth(DialogInterface dialog){

    }

    private void onDismissFifth(DialogInterface dialog){

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (requestCode) {
            case 0: {
                onDismissFirst(dialog);
                break;
            }
            case 1: {
                onDismissSecond(dialog);
                break;
            }
            case 2: {
                onDismissThird(dialog);
                break;
            }
            case 3: {
                onDismissFourth(dialog);
                break;
            }
            case 4: {
                onDismissFifth(dialog);
                break;
            }
        }
    }
}
