/*
 * Reacts to an item picked from a list on a fund movement screen. Mode 0 copies the cost centre
 * held by the counter account edit into the cost edit. Any other mode shows a balance-calculating
 * message and starts a FundMovementThread for the picked GUID and the fund's current date, so the
 * work runs off the calling thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class AccountSelectListener implements SyncCallback {
    public final int mode;
    public final MovementFund fund;

    public AccountSelectListener(MovementFund fund, int mode) {
        this.mode = mode;
        this.fund = fund;
    }

    @Override
    public final void onResult(ListItem y, String info) {
        String guid = y.guid;
        // Mode 0 never reads the picked GUID; it works only from the counter account edit's hold
        // values.
        switch (this.mode) {
        case 0:
            try {

                // The cost is only copied when cost centres are on, hold1 is true, and hold2 is
                // neither empty nor the all-zero GUID.
                if (this.fund.costCenter
                        && ArbConvert.StrToBool(this.fund.counterAccountEdit.getHold1())
                        && !this.fund.counterAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000")
                        && !this.fund.counterAccountEdit.getHold2().equals("")) {
                    this.fund.costEdit.setGUID(this.fund.counterAccountEdit.getHold2());
                }

            } catch (Exception err) {
                ArbGlobal.addError("Acc524", err);
            }
            break;
        default:
            String date = fund.dateEdit.getDate();

            fund.showMessageById(R.string.fund_balance_calculating);

            final FundMovementThread dialog = new FundMovementThread(this.fund,
                    guid, date, 1);

            dialog.start();
        }
    }
}
