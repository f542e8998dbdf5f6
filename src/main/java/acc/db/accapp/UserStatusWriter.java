package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Writes a UserStatus row only when the admin setting is visible; otherwise the call does nothing.
 */
public abstract class UserStatusWriter extends BaseRecordActivity
{
    public final void insertUserStatus(int number, String cardGuid, int state, double amount, int count)
    {
        if (!SettingsStore.isAdminVisible())
            return;
        if (SettingsStore.isAdminVisible())
        {
            ArbDbStatement dbStatement;
            String string;
            string = "";
            // The notes text is built from the amount and the count when they are non-zero. For
            // example, amount 5 and count 2 give "<amount label>:5 - <count label>:2", and when
            // both are 0 the notes are "".
            if (amount != 0)
            {
                StringBuilder builder = new StringBuilder("");
                TextBuilder.appendLabel(":", 2131888742, builder);
                string = TextBuilder.appendNumber(amount, false, builder);
            }
            if (!string.equals("") && count != 0)
            {
                // The separator is added only when both parts are present.
                string += " - ";
            }
            if (count != 0)
            {
                string = TextBuilder.newBuilder1(string).append(AppContext.getString(2131888315)).append(":").append(Integer.toString(count)).toString();
            }
            if (!string.equals(""))
            {
            }
            if (SettingsStore.isAdminVisible())
            try
            {
                dbStatement = AppContext.getDb().compileStatement(" insert into UserStatus " +
                        " (Number, GUID, State, TableID, Notes, CardGUID, UserGUID, ModifiedDate) " +
                        " values  ( ?, ?, ?, ?, ?, ?, ?, ?)");
                dbStatement.bindInt(1, number);
                // Each insert gets a new GUID, so repeated calls add separate rows rather than
                // updating one.
                dbStatement.bindGuid(2, ArbSQLGlobal.newGuid());
                dbStatement.bindInt(3, state);
                dbStatement.bindStr(4, UserStatusWriter.this.tableId);
                dbStatement.bindStr(5, string);
                dbStatement.bindGuid(6, cardGuid);
                dbStatement.bindGuid(7, AppContext.userGuid);
                dbStatement.bindDateTime(8, AppContext.getDateTimeNow());
                // A failed insert is logged under DB162 and not rethrown, so callers cannot tell
                // whether the row was written.
                dbStatement.executeInsert();
            }
            catch (Exception e)
            {
                ArbGlobal.addError("DB162", e);
            }
        }
    }
}
