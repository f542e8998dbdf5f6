/*
 * Routes two kinds of search result to a PosSalesBase. Typed text goes to onSearchSubmit. A picked
 * list item goes to onItemSelected with index -1 and the item's guid, after which the activity's
 * dialog is dismissed if it is still showing. Failures are logged, not thrown.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ResultHandler implements ResultCallback3, StringCallback {

    public final PosSalesBase activity;

    public ResultHandler(PosSalesBase posSalesBase) {
        this.activity = posSalesBase;
    }

    @Override
    public void onValue(String str) {
        try {
            this.activity.onSearchSubmit(str);
        } catch (Exception e) {
            ArbGlobal.addError("Acc294", e);
        }
    }

    @Override
    public void onResult(ListItem item) {
        PosSalesBase posActivity = this.activity;
        try {
            posActivity.onItemSelected(-1, item.guid);
            if (posActivity.dialog != null && posActivity.dialog.isShowing()) {
                posActivity.dialog.dismiss();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc118", e);
        }
    }
}
