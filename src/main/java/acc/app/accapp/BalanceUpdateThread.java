/*
 * Posts one inventory settlement line on a background thread. A negative balance becomes an
 * outgoing debit line and a zero or positive one becomes an incoming credit line, each worth the
 * balance size times price. The chosen pattern's defaults are read from BillsPatterns, then the
 * shared batch's poster for that side writes the lines inside one database transaction. The
 * transaction is committed on success and rolled back on any exception. Once the transaction has
 * started, the progress dialog is always cancelled and a BalanceUpdateDone is queued on the list
 * screen's UI thread.
 */
package acc.app.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.JournalLine;

public final class BalanceUpdateThread extends Thread
{
    public final ListMaterials videBalance;
    /**
     * balance is the signed quantity to settle: its sign picks the side, and its size times price
     * gives the line amount.
     */
    public final double balance, price;
    /**
     * Shared store of debit and credit lines with their posters; this thread appends one line and
     * then posts that side's whole array.
     */
    public final ListMaterials.BalanceBatch batch;
    public final MaterialList.ItemRow itemRow;
    public final int unitId;
    public final String itemGuid;
    public final ProgressDialog progress;
    /**
     * refresh and rowIndex are read later by BalanceUpdateDone on the UI thread.
     */
    public final boolean refresh;
    public final int rowIndex;

    public BalanceUpdateThread(ListMaterials videBalance, double balance, ListMaterials.BalanceBatch batch, MaterialList.ItemRow itemRow, double price, int unitId, String itemGuid, ProgressDialog progress, boolean refresh, int rowIndex)
    {
        this.videBalance = videBalance;
        this.balance = balance;
        this.batch = batch;
        this.itemRow = itemRow;
        this.price = price;
        this.unitId = unitId;
        this.itemGuid = itemGuid;
        this.progress = progress;
        this.refresh = refresh;
        this.rowIndex = rowIndex;
    }

    @Override
    public final void run()
    {
        // If no transaction can be opened, the method returns before the try, so nothing is
        // posted, the dialog is not cancelled and no refresh is queued.
        if (!AppContext.getDatabase().transactionBegin())
            return;
        try
        {
            double balance2 = this.balance;
            String storeNumber = AppContext.settings.name;
            String patternGUID;

            // The setBalance markers log each stage, so a logged error can be placed between two
            // of them.
            ArbGlobal.addMes("setBalance:01");
            String date = videBalance.dateEdit.getDate();
            String time = videBalance.dateEdit.getDateTime();
            String lang = videBalance.getLang(R.string.inventory_settlement);
            ArbGlobal.addMes("setBalance:02");
            int dbtCrt;

            // Zero counts as surplus. Example: balance -3 at price 5 gives a debit line of 15, and
            // balance 3 gives a credit line of 15.
            if (balance2 < 0)
            {
                // shortage: goes out with the outgoing pattern
                patternGUID = AppConfig.outgoingPatternGuid;
                // The count is raised before the line is stored, so afterwards it equals the index
                // of the newest line.
                batch.debitCount++;
                batch.debitLines[batch.debitCount] = new JournalLine();
                batch.debitLines[batch.debitCount].itemGuid = itemRow.guid;
                batch.debitLines[batch.debitCount].cost = 0;
                batch.debitLines[batch.debitCount].amount = balance2 * -1 * price;
                batch.debitLines[batch.debitCount].unitId = unitId;
                batch.debitLines[batch.debitCount].price = price;
                // dbtCrt records the branch, so the posting step below uses the same side: 1 for
                // debit, 0 for credit.
                dbtCrt = 1;
            }
            else
            {
                // surplus: comes in with the incoming pattern
                patternGUID = AppConfig.incomingPatternGuid;
                batch.creditCount++;
                batch.creditLines[batch.creditCount] = new JournalLine();
                batch.creditLines[batch.creditCount].itemGuid = itemRow.guid;
                batch.creditLines[batch.creditCount].cost = 0;
                batch.creditLines[batch.creditCount].amount = balance2 * price;
                batch.creditLines[batch.creditCount].unitId = unitId;
                batch.creditLines[batch.creditCount].price = price;
                dbtCrt = 0;
            }
            ArbGlobal.addMes("setBalance:03");
            String cashAccGuid;
            boolean isAutoEntry;
            boolean isAutoWarehouses;
            ArbDbCursor cursor = null;
            try
            {
                // Reads the chosen pattern's default cash account and its automatic entry and
                // warehouse settings.
                String sql1 = " select DefStoreGUID, " +
                        "DefCashAccGUID, DefBankAccGUID, IsAutoEntry, IsAutoWarehouses, IsNotPostWarehouses from BillsPatterns  " +
                        "where GUID = '" + patternGUID + "'";
                cursor = AppContext.getDatabase().rawQuery(sql1);
                cursor.moveToFirst();
                // When the pattern row is missing, fixed defaults apply: no automatic entry, and
                // warehouses are posted automatically.
                if (!cursor.isAfterLast())
                {
                    cashAccGuid = cursor.getGuid("DefCashAccGUID");
                    isAutoEntry = cursor.getBool("IsAutoEntry");
                    // Warehouses are posted automatically only when the pattern enables it and
                    // does not also turn off warehouse posting.
                    isAutoWarehouses = cursor.getBool("IsAutoWarehouses") && !cursor.getBool("IsNotPostWarehouses");
                }
                else
                {
                    cashAccGuid = "00000000-0000-0000-0000-000000000000";
                    isAutoEntry = false;
                    isAutoWarehouses = true;
                }
            }
            finally
            {
                // The cursor is closed even if reading a column throws; the exception still
                // reaches the outer catch and rolls the transaction back.
                if (cursor != null)
                    cursor.close();
            }
            ArbGlobal.addMes("setBalance:04");
            if (dbtCrt != 0)//out
            {
                // Only this side's poster is called, with the date and time, the settlement text,
                // the store name, the item GUID and the line array.
                batch.debitPoster.post(batch.debitRef, isAutoEntry, false, -1, false, patternGUID, date, time,
                        lang, 0, "00000000-0000-0000-0000-000000000000", cashAccGuid, itemGuid, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                        false, AppContext.defaultCurrency, storeNumber, batch.debitLines
                        , isAutoWarehouses);
            }
            else
            {
                batch.creditPoster.post(batch.creditRef, isAutoEntry,
                    false, -1, false, patternGUID, date, time,
                        lang, 0, "00000000-0000-0000-0000-000000000000", cashAccGuid, itemGuid, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                        0.0, false
                    , AppContext.defaultCurrency, storeNumber, batch.creditLines, isAutoWarehouses);
            }
            ArbGlobal.addMes("setBalance:05");
            // Committed only after the posting call returns without throwing.
            AppContext.getDatabase().transactionSuccess();
        }
        catch (Exception ex)
        {
            // Any failure in the query or the posting undoes the whole transaction and logs it
            // under Acc134.
            AppContext.getDatabase().transactionRollback();
            ArbGlobal.addError("Acc134", ex);
        }
        finally
        {
            // Runs after both commit and rollback. The refresh is handed to runOnUiThread because
            // the row's views must be updated on the UI thread.
            progress.cancel();

            videBalance.runOnUiThread(new BalanceUpdateDone(this));
        }
    }

}
