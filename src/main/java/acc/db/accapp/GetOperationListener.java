/*
 * Forwards each server operation request and its data to the main activity, and returns that
 * activity's reply unchanged.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbSQL;

public final class GetOperationListener implements ArbDbSQL.OnGetOperation {
    @Override
    public String onGetOperation(String op, String data) {
        return AppContext.mainActivity.setGetOperationClient(op, data);
    }
}
