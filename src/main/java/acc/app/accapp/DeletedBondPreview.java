/*
 * Restores a deleted entry from its search callback, and formats and totals the debit and credit
 * columns from its adapter callback. A restore clears IsRecycleBin on the first bond and the first
 * bill linked to the entry and on the entry row itself, stamping the time and user, all in one
 * database transaction. The table is then refreshed for that entry before the transaction is
 * marked successful.
 */
package acc.app.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import util.SqlFormat;

public class DeletedBondPreview extends ReportPreview {

    /**
     * Wraps the value in single quotes and doubles any quote inside, so O'Neil becomes 'O''Neil';
     * a null becomes the text 'null' through String.valueOf.
     */
    private static String quoteText(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    // takes the entry, its bond and its bill back out of the recycle bin
    @Override
    public final void onSearchText(String str) {
        // All three updates and the refresh share one transaction; an exception anywhere is logged
        // and then transactionRollback is called.
        AppContext.getDatabase().transactionBegin();
        try {
            // str is used as an entry GUID; only the first bond row returned is restored.
            String sql = " select Bonds.GUID, Bonds.BondsPatternsGUID, BondsPatterns.Type from Bonds " +
                    " inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID" +
                    " where Bonds.EntryGUID = " + quoteText(str);
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                String bondGUID = cursor.getGuid("GUID");
                ArbDbStatement statement = AppContext.getDatabase().compileStatement(" update Bonds set " +
                        " IsRecycleBin = ?, " +
                        " DeviceSave = ?, " +
                        " ModifiedDate = ?, " +
                        " UserGUID = ? " +
                        " where GUID = ? ");
                statement.bindBool(1, false);
                statement.bindInt(2, AppContext.getDeviceId());
                statement.bindDateTime(3, AppContext.getDateTimeNow());
                statement.bindGuid(4, AppContext.userGuid);
                statement.bindGuid(5, bondGUID);
                statement.executeUpdate();
            }
            sql = " select GUID, BillsPatternsGUID from Bills where EntryGUID = " + quoteText(str);
            ArbDbCursor cursor2 = AppContext.getDatabase().rawQuery(sql);
            cursor2.moveToFirst();
            if (!cursor2.isAfterLast()) {
                String billGUID = cursor2.getGuid("GUID");

                // Likewise, only the first bill linked to the entry is restored. An entry with no
                // bond or no bill is not treated as an error.
                ArbDbStatement statement = AppContext.getDatabase().compileStatement(" update Bills set " +
                        " IsRecycleBin = ?, " +
                        " DeviceSave = ?, " +
                        " ModifiedDate = ?, " +
                        " UserGUID = ? " +
                        " where GUID = ? ");
                statement.bindBool(1, false);
                statement.bindInt(2, AppContext.getDeviceId());
                statement.bindDateTime(3, AppContext.getDateTimeNow());
                statement.bindGuid(4, AppContext.userGuid);
                statement.bindGuid(5, billGUID);
                statement.executeUpdate();
            }
            // The entry row is restored by its GUID in every case; unlike bonds and bills, it gets
            // no DeviceSave stamp.
            ArbDbStatement statement3 = AppContext.getDatabase().compileStatement(" update EntryBonds set " +
                    " IsRecycleBin = ?, " +
                    " ModifiedDate = ?, " +
                    " UserGUID = ? " +
                    " where GUID = ? ");
            statement3.bindBool(1, false);
            statement3.bindDateTime(2, AppContext.getDateTimeNow());
            statement3.bindGuid(3, AppContext.userGuid);
            statement3.bindGuid(4, str);
            statement3.executeUpdate();

            // The refresh happens before transactionSuccess, so a failure here also leads to the
            // rollback.
            reportTable.refresh(str);
            AppContext.getDatabase().transactionSuccess();

        } catch (Exception e) {
            ArbGlobal.addError("Acc472", e);
            AppContext.getDatabase().transactionRollback();
        }
    }

    @Override
    public final void onAdapterChanged(ReportData dataSource) {
        double totalDebit = 0.0d;
        double totalCredit = 0.0d;

        try {
            // Columns 4 and 5 are parsed and summed before they are formatted, so debits of 100
            // and 50 give a total debit of 150. Column 10 supplies each row's date and its sort
            // key.
            for (int i = 0; i < dataSource.columns[0].length; i++) {
                double debit = ArbConvert.StrToDouble(dataSource.columns[4][i]);
                double credit = ArbConvert.StrToDouble(dataSource.columns[5][i]);
                totalDebit += debit;
                totalCredit += credit;
                dataSource.columns[4][i] = SqlFormat.formatMoney(debit, false);
                dataSource.columns[5][i] = SqlFormat.formatMoney(credit, false);
                dataSource.rows[i].date = dataSource.columns[10][i];
                dataSource.rows[i].sortKey = dataSource.columns[10][i];
            }

            // Slot 0 gets the total debit and slot 1 the total credit; errors here are logged
            // under Acc472, the same code the restore uses.
            setTotal(0, getLang(R.string.total_debit) + ": " + SqlFormat.formatMoney(totalDebit, true));
            setTotal(1, getLang(R.string.total_credit) + ": " + SqlFormat.formatMoney(totalCredit, true));
        } catch (Exception e) {
            ArbGlobal.addError("Acc472", e);
        }
    }
}
