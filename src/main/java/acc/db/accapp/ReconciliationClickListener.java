/*
 * Handles clicks for the balance reconciliation screen, with the action fixed by the mode given at
 * construction: 0 shows the dialog, 1 cancels it, 2 starts loading, and any other value saves a
 * reconciliation. Saving deletes any stored row for the chosen account and date, then inserts a
 * new one from the totals that calculateBalance computes, then closes the dialog and reloads.
 * Errors in each branch except mode 2 are logged with a code and not rethrown.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReconciliationClickListener implements View.OnClickListener {
    /**
     * Chooses the onClick branch; every value other than 0, 1 and 2 falls through to the save
     * branch.
     */
    public final int mode;
    public final ReconciliationBalance balance;

    public ReconciliationClickListener(ReconciliationBalance balance, int i) {
        this.mode = i;
        this.balance = balance;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:


                try {

                    balance.showDialog();

                } catch (Exception e) {
                    ArbGlobal.addError("Acc806", e);

                }
                break;
            case 1:
                try {
                    balance.dialog.cancel();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc708", e);
                }
                break;
            case 2:
                // Unlike the other branches this call has no try, so an exception from
                // startLoading reaches the caller.
                balance.startLoading();
                break;
            default:
                // replace the stored reconciliation of the account for the chosen date
                ReconciliationBalance balance = this.balance;

                try {

                    String accGuid = balance.dialogAccountEdit.getGUID();

                    // When the account field holds the all-zeros guid nothing is deleted or
                    // inserted and the dialog stays open.
                    if (!accGuid.equals("00000000-0000-0000-0000-000000000000")) {

                        // Must run before the binds below, because they read totalDebit and
                        // totalCredit that this call fills.
                        balance.calculateBalance();
                        String curGuid = AppContext.defaultCurrency.guid;
                        String notes = balance.noteEdit.getStr();
                        String date = balance.dialogDateEdit.getDate();

                        // Deleting first makes the insert replace, not add to, any earlier row for
                        // this account and date.
                        String q = "delete from BalanceReconciliation  where AccountGUID = ? and Date = ?";
                        ArbDbStatement stm1 = AppContext.getDb().compileStatement(q);
                        stm1.bindGuid(1, accGuid);
                        stm1.bindDate(2, date);
                        stm1.executeInsert();

                        String cmptxt =
                                " insert into BalanceReconciliation  (AccountGUID, Date, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, Notes, GUID, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                        ArbDbStatement stm2 = AppContext.getDb().compileStatement(cmptxt);

                        // Running placeholder index: the binds must follow the column order of the
                        // insert, 1 through 11, so a new column needs a bind at the same position.
                        int i = 1;

                        stm2.bindGuid(i++, accGuid);
                        stm2.bindDate(i++, date);
                        stm2.bindDouble(i++, balance.totalDebit);
                        stm2.bindDouble(i++, balance.totalCredit);
                        // Cost guid is the all-zeros guid and the currency rate is fixed at 1.0.
                        stm2.bindGuid(i++, "00000000-0000-0000-0000-000000000000");
                        stm2.bindGuid(i++, curGuid);
                        stm2.bindDouble(i++, 1.0);
                        stm2.bindStr(i++, notes);
                        stm2.bindGuid(i++, ArbSQLGlobal.newGuid());
                        stm2.bindDateTime(i++, AppContext.getDateTimeNow());
                        stm2.bindGuid(i++, AppContext.userGuid);

                        stm2.executeInsert();

                        // Reached only when both statements succeed; an exception skips the close
                        // and reload and leaves the dialog open.
                        balance.dialog.cancel();
                        balance.startLoading();

                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc807", e);

                }
        }


    }
}
