/*
 * Handles clicks on the currency exchange screen. Action 0 reloads the rates, and any other action
 * stores the entered amount as the chosen currency's rate for the entered date, then reloads so
 * the list shows it. A failure while saving is logged under Acc1192 and skips the reload.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class ExchangeClickListener implements View.OnClickListener {
    public final int actionType;
    public final ExchangeCurrencies exchange;

    public ExchangeClickListener(ExchangeCurrencies exchange, int actionType) {
        this.actionType = actionType;
        this.exchange = exchange;
    }

    @Override
    public void onClick(View view) {
        switch(actionType) {
            case 0:
                exchange.loadRates();
                return;
            default:
                ExchangeCurrencies ctx = exchange;
                try {
                    double totalAmount = ctx.totalEdit.getDouble();
                    // A zero amount counts as no entry, so nothing is deleted or inserted.
                    if (totalAmount == 0)
                        return;
                    String date = ctx.dateEdit.getDate();
                    // Removing the existing row for this currency and date before the insert keeps
                    // one bulletin per currency and date, as far as this listener writes them.
                    // Single quotes are doubled so the values stay inside the SQL literals.
                    AppContext.getDb().execSQL("delete from CurrencyBulletin where Date = '" + String.valueOf(date).replace("'", "''") + "' and CurrencyGUID = '" + String.valueOf(ctx.currencySpinner.getGUID()).replace("'", "''") + "'");
                    String sqlInsertBulletin = " insert into CurrencyBulletin " + " (GUID, CurrencyGUID, CurrencyVal, Date, ModifiedDate, UserGUID) " + " values " + " (?, ?, ?, ?, ?, ?) ";
                    ArbDbStatement DbStmt = AppContext.getDb().compileStatement(sqlInsertBulletin);
                    DbStmt.bindGuid(1, ArbSQLGlobal.newGuid());
                    DbStmt.bindGuid(2, ctx.currencySpinner.getGUID());
                    DbStmt.bindDouble(3, totalAmount);
                    DbStmt.bindDate(4, date);
                    DbStmt.bindDateTime(5, AppContext.getDateTimeNow());
                    DbStmt.bindGuid(6, AppContext.userGuid);
                    DbStmt.executeInsert();
                    ctx.loadRates();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1192", e);
                }
        }
    }
}
