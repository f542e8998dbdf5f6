package acc.db.accapp;

import android.content.Context;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;
import java.util.ArrayList;

public abstract class AccountUtils {
    public static ItemRecord[] entryItems;
    public static boolean cacheReady;
    public static FilterSettings helper = new FilterSettings();
    public static String basePath = "";
    public static String billsPatternGuids = "";
    public static String bondsPatternGuids = "";
    public static boolean allBranches = true;


    /**
     * When stored procedures are used, the procedure does the whole save and its returned
     * EntryGUID wins. Otherwise state 1 means decide by existence: insert (2) if the GUID is all
     * zeros or has no row, and update (3) if not.
     */
    public static String saveEntryBond(int state, String entryGuid,
                                       String entryDate, String entryDateTime, String noteText,
                                       String currencyGuid, double currencyVal,
                                       int securityId, boolean isPosted, String userGuid,
                                       String billGuid, String documentGuid) throws Exception {
        // Saving is refused while a sync is running so that the database is never written at the
        // same time.
        if (SettingsStore.isSyncRunning) {
            throw new Exception("The database is locked, cannot be saved");
        }
        String sql;
        if (SettingsStore.usesProcedures()) {
            sql = " exec proCreateEntryBond " + SqlText.quoteGuid(entryGuid)
                    + ", " + SqlText.quoteString(entryDate)
                    + ", " + SqlText.quotePlain(entryDateTime)
                    + ", " + SqlText.quoteSqlString(noteText)
                    + ", " + SqlText.quoteGuid(currencyGuid)
                    + ", " + currencyVal
                    + ", " + securityId
                    + ", " + DbHelper.settings.isOffline
                    + ", " + isPosted
                    + ", " + SqlText.quoteGuid(userGuid)
                    + ", " + SqlText.quoteGuid(billGuid)
                    + ", " + SqlText.quoteGuid(documentGuid)
                    + ", " + Integer.toString(DbHelper.getDeviceSave())
                    + ", " + Integer.toString(SettingsStore.activityID);
            ArbDbCursor cursor = DbHelper.getMainDb().rawQuery(sql);
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    return cursor.getGuid("EntryGUID");
                }
            } finally {
                cursor.close();
            }
            // This falls back to the passed GUID when the procedure returns no row.
            return entryGuid;
        }
        int i = state;
        if (state == 1) {
            if ((entryGuid.equals("00000000-0000-0000-0000-000000000000")) ||
                    (DbHelper.getMainDb().getCount("EntryBonds", "GUID = '" + entryGuid + "'") == 0))
                i = 2;
            else {
                i = 3;
            }
        }
        if (i == 2) {
            // state is reused here to hold the new Number, which is the current maximum plus 1.
            state = DbHelper.getMaxNumber("EntryBonds", "") + 1;
            sql = entryGuid;
            if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = ArbSQLGlobal.newGuid();
            }
            entryGuid = sql;
            ArbDbStatement statement = DbHelper.getMainDb().compileStatement(" insert into EntryBonds  (Number, GUID, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, SecurityID, IsOffline, IsPosted, DeviceSave, DeviceID, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            statement.bindInt(1, state);
            statement.bindGuid(2, entryGuid);
            statement.bindDate(3, entryDate);
            statement.bindDateTime(4, entryDateTime);
            statement.bindStr(5, noteText);
            statement.bindGuid(6, currencyGuid);
            statement.bindDouble(7, currencyVal);
            statement.bindInt(8, securityId);
            statement.bindBool(9, DbHelper.settings.isOffline);
            statement.bindBool(10, isPosted);
            statement.bindInt(11, DbHelper.getDeviceSave());
            statement.bindInt(12, SettingsStore.activityID);
            statement.bindDateTime(13, DbHelper.getDateTimeNow());
            statement.bindGuid(14, userGuid);
            statement.executeInsert();
        } else {
            // An update needs a real GUID to match on in the WHERE clause.
            if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                throw new Exception("Error Entry GUID");
            }
            ArbDbStatement statement = DbHelper.getMainDb().compileStatement(" update EntryBonds set  Date = ?, DateTime = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?, IsOffline = ?, IsPosted = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ");
            statement.bindDate(1, entryDate);
            statement.bindDateTime(2, entryDateTime);
            statement.bindStr(3, noteText);
            statement.bindGuid(4, currencyGuid);
            statement.bindDouble(5, currencyVal);
            statement.bindInt(6, securityId);
            statement.bindBool(7, DbHelper.settings.isOffline);
            statement.bindBool(8, isPosted);
            statement.bindDateTime(9, DbHelper.getDateTimeNow());
            statement.bindGuid(10, userGuid);
            statement.bindGuid(11, entryGuid);
            statement.executeUpdate();
        }
        // This links the bill to the entry. The <> condition stops rows that are already linked
        // from being rewritten.
        if ((!billGuid.equals("00000000-0000-0000-0000-000000000000")) && (!entryGuid.equals("00000000-0000-0000-0000-000000000000"))) {
            sql = " update Bills set  EntryGUID = " + SqlText.quoteGuid(entryGuid) + " where GUID = " + SqlText.quoteGuid(billGuid) + " and EntryGUID <> " + SqlText.quoteGuid(entryGuid);
            DbHelper.getMainDb().execSQL(sql);
        }
        if ((!documentGuid.equals("00000000-0000-0000-0000-000000000000")) && (!entryGuid.equals("00000000-0000-0000-0000-000000000000"))) {
            sql = " update Bonds set  EntryGUID = " + SqlText.quoteGuid(entryGuid) + " where GUID = " + SqlText.quoteGuid(documentGuid) + " and EntryGUID <> " + SqlText.quoteGuid(entryGuid);
            DbHelper.getMainDb().execSQL(sql);
        }
        return entryGuid;
    }

    /**
     * Returns null when getFilesDir fails, after logging the error under code SD005.
     */
    public static File getFilesDirectory(Context context) {
        try {
            File fileHome = context.getFilesDir();
            return fileHome;
        } catch (Exception e) {
            ArbGlobal.addError("SD005", e);
        }
        return null;
    }

    public static void saveEntryItems(BaseActivity2 activity, String entryGuid, ArrayList<AccountRecord> items,
                                      boolean isSimpleEntry, boolean needsCheck,
                                      int entryMode) throws Exception {
        ArrayList<AccountRecord> finalItems = items;
        String errorText = "";
        // Items are always keyed by ParentGUID, so an all-zero entry GUID is rejected before
        // anything is written.
        if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
            throw new Exception("Error Entry GUID");
        }
        if (!SettingsStore.usesProcedures()) {
            String accountGuids = "";
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).parentGuid.equals("00000000-0000-0000-0000-000000000000")
                        && !accountGuids.contains(items.get(i).parentGuid)) {
                    // accountGuids builds a quoted, comma-separated IN list. The contains check is
                    // a substring test on that text and is used to avoid duplicate entries.
                    if (!accountGuids.equals("")) {
                        accountGuids = accountGuids + ",";
                    }
                    accountGuids = accountGuids + "'" + items.get(i).parentGuid + "'";
                }
            }
            if (!accountGuids.equals("")) {
                // Items on distributive accounts (Type = 4) are split over their sub-accounts by rate
                ArbDbCursor cursor = DbHelper.getLookupDb().rawQuery(" select GUID from Accounts where Type = 4 and GUID in (" + accountGuids + ")");
                try {
                    if (cursor.getCountRow() != 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String guid = cursor.getGuid("GUID");
                            ArbDbCursor subCursor = DbHelper.getLookupDb().rawQuery(" select Accounts.GUID, Accounts.Name, AccountItems.Rate, Accounts.IsForceCostCenter, Accounts.CostGUID from AccountItems  inner join Accounts on Accounts.GUID = AccountItems.AccountGUID  where AccountItems.ParentGUID = '" + guid + "' order by AccountItems.Number ");
                            try {
                                // New sub-records are appended to items while this loop runs.
                                // Their parentGuid is a sub-account GUID, so this pass skips them,
                                // but they are still processed by the later steps. Example: an
                                // amount of 200 split by rates 60 and 40 gives lines of 120 and
                                // 80.
                                for (int j = 0; j < items.size(); j++) {
                                    AccountRecord record = items.get(j);
                                    if (record.parentGuid.equals(guid)
                                            && (record.debitAmount != 0.0 || record.creditAmount != 0.0)) {
                                        subCursor.moveToFirst();
                                        while (!subCursor.isAfterLast()) {
                                            String subGuid = subCursor.getGuid("GUID");
                                            double debit = record.debitAmount * subCursor.getDouble("Rate") / 100.0;
                                            double credit = record.creditAmount * subCursor.getDouble("Rate") / 100.0;
                                            double balance = record.balance * subCursor.getDouble("Rate") / 100.0;
                                            AccountRecord subRecord = new AccountRecord();
                                            subRecord.parentGuid = subGuid;
                                            subRecord.costGuid = record.costGuid;
                                            subRecord.debitAmount = debit;
                                            subRecord.creditAmount = credit;
                                            subRecord.balance = balance;
                                            subRecord.debitCurrencyGuid = record.debitCurrencyGuid;
                                            subRecord.creditCurrencyGuid = record.creditCurrencyGuid;
                                            subRecord.exchangeRate = record.exchangeRate;
                                            subRecord.note = record.note;
                                            subRecord.totalText = record.totalText;
                                            subRecord.costText = record.costText;
                                            subRecord.branchGuid = record.branchGuid;
                                            items.add(subRecord);
                                            subCursor.moveToNext();
                                        }
                                        // The distributive line is zeroed and its parentGuid
                                        // cleared so that it is never written itself. Only its
                                        // rate-split copies remain.
                                        record.debitAmount = 0.0;
                                        record.creditAmount = 0.0;
                                        record.parentGuid = "00000000-0000-0000-0000-000000000000";
                                    }
                                }
                            } finally {
                                subCursor.close();
                            }
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            if (SettingsStore.isBusinessEnabled()) {
                expandCostItems(items);
            }
            if (entryMode != 1) {
                // Modes 2 and 4 clear every note first, so lines that differed only in their note
                // can then merge. Mode 1 skips merging entirely.
                if (entryMode == 2 || entryMode == 4) {
                    for (int k = 0; k < items.size(); k++) {
                        items.get(k).note = "";
                    }
                }
                // Merge matching lines into the first one and net debit against credit
                for (int k = 0; k < items.size(); k++) {
                    AccountRecord first = items.get(k);
                    if (!first.parentGuid.equals("00000000-0000-0000-0000-000000000000")
                            && (first.debitAmount != 0.0 || first.creditAmount != 0.0)) {
                        for (int m = k + 1; m < items.size(); m++) {
                            AccountRecord other = items.get(m);
                            // Modes 2 and 5 merge lines even when their cost centers differ, and
                            // the merged line then loses its cost center. Other modes require
                            // matching costGuid values.
                            if (first.parentGuid.equals(other.parentGuid)
                                    && first.note.equals(other.note)
                                    && first.debitCurrencyGuid.equals(other.debitCurrencyGuid)
                                    && first.creditCurrencyGuid.equals(other.creditCurrencyGuid)
                                    && first.exchangeRate == other.exchangeRate
                                    && (entryMode == 2 || entryMode == 5 || first.costGuid.equals(other.costGuid))
                                    && (other.debitAmount != 0.0 || other.creditAmount != 0.0)) {
                                if (!first.costGuid.equals(other.costGuid)) {
                                    first.costGuid = "00000000-0000-0000-0000-000000000000";
                                }
                                first.debitAmount += other.debitAmount;
                                first.creditAmount += other.creditAmount;
                                // After merging, debit and credit are netted so that at most one
                                // side is nonzero. Example: a debit of 100 and a credit of 30
                                // become a debit of 70. The absorbed line is cleared so it is
                                // skipped later.
                                if (first.debitAmount != 0.0 && first.creditAmount != 0.0) {
                                    double debit = first.debitAmount;
                                    double credit = first.creditAmount;
                                    if (debit >= credit) {
                                        first.debitAmount -= first.creditAmount;
                                        first.creditAmount = 0.0;
                                    } else if (first.debitAmount < first.creditAmount) {
                                        first.creditAmount -= first.debitAmount;
                                        first.debitAmount = 0.0;
                                    }
                                }
                                other.debitAmount = 0.0;
                                other.creditAmount = 0.0;
                                other.parentGuid = "00000000-0000-0000-0000-000000000000";
                            }
                        }
                    }
                }
            }
            boolean hasBalance = false;
            for (int k = 0; k < items.size(); k++) {
                if (items.get(k).balance != 0.0) {
                    hasBalance = true;
                }
            }
            // finalItems is only rebuilt when some line carries a balance, and in that case
            // zero-amount lines are left out. When no line has a balance, finalItems is the same
            // list as items.
            if (hasBalance) {
                // Lines carrying a balance get an extra counter line on their branch account
                finalItems = new ArrayList<>();
                for (int k = 0; k < items.size(); k++) {
                    AccountRecord record = items.get(k);
                    if (record.debitAmount != 0.0 || record.creditAmount != 0.0) {
                        if (record.balance != 0.0) {
                            String accountName = DbHelper.getLookupDb()
                                    .getValueStr("Accounts", "Name", "GUID = '" + record.parentGuid + "'", "");
                            double debit = record.debitAmount;
                            double extraDebit = record.balance;
                            double extraCredit;
                            // The extra line goes on the opposite side from the original: a debit
                            // record gets a credit counter line worth its balance. Example: a
                            // debit of 50 with a balance of 20 produces a credit of 20 on
                            // branchGuid.
                            if (debit > 0.0) {
                                extraCredit = 0.0;
                            } else {
                                extraCredit = extraDebit;
                                extraDebit = 0.0;
                            }
                            record.balance = 0.0;
                            // The record needs a fixed GUID before the extra line is created,
                            // because extraRecord.projectGuid points back to it through
                            // ParentVatGUID.
                            if (record.documentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                record.documentGuid = ArbSQLGlobal.newGuid();
                            }
                            finalItems.add(record);
                            AccountRecord extraRecord = new AccountRecord();
                            extraRecord.parentGuid = record.branchGuid;
                            extraRecord.costGuid = record.costGuid;
                            extraRecord.totalText = record.totalText;
                            extraRecord.costText = record.costText;
                            extraRecord.creditCurrencyGuid = record.creditCurrencyGuid;
                            extraRecord.exchangeRate = record.exchangeRate;
                            extraRecord.debitAmount = extraDebit;
                            extraRecord.creditAmount = extraCredit;
                            extraRecord.balance = 0.0;
                            extraRecord.note = DbHelper.getResString(2131886173) + ": " + accountName;
                            extraRecord.projectGuid = record.documentGuid;
                            finalItems.add(extraRecord);
                        } else {
                            finalItems.add(record);
                        }
                    }
                }
            }
            if (SettingsStore.isBusinessEnabled()) {
                fillCostCenters(finalItems);
            }
            // Balances are updated once with true before the old items are deleted and again with
            // false after the new ones are inserted. Changing that order would unbalance the
            // accounts.
            Util.updateAccountBalances(entryGuid, true);
            String deleteSql = "delete from EntryBondsItems where ParentGUID = '" + entryGuid + "'";
            DbHelper.getMainDb().execSQL(deleteSql);
            String insertSql = " insert into EntryBondsItems  (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID) values ";
            int pending = 0;
            int number = 0;
            // With isSimpleEntry, debit lines are written first and credit lines second
            for (int pass = 0; pass <= (isSimpleEntry ? 1 : 0); pass++) {
                for (int k = 0; k < finalItems.size(); k++) {
                    AccountRecord record = finalItems.get(k);
                    if (!record.parentGuid.equals("00000000-0000-0000-0000-000000000000")
                            && (record.debitAmount != 0.0 || record.creditAmount != 0.0) && (!isSimpleEntry
                            || record.debitAmount != 0.0 && pass == 0 || record.creditAmount != 0.0 && pass == 1)) {
                        // The validation checks run only on lines that are about to be written. A
                        // failure can therefore happen after earlier batches have already been
                        // executed and after the old items were deleted.
                        if (record.totalText.equals("") || record.costText.equals("")) {
                            throw new Exception("Error Date Items");
                        }
                        if (record.debitAmount < 0.0 || record.creditAmount < 0.0) {
                            throw new Exception("Error Balance Items");
                        }
                        if (record.creditCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")
                                || record.exchangeRate <= 0.0) {
                            throw new Exception("Error Currency Items");
                        }
                        if (record.documentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            record.documentGuid = ArbSQLGlobal.newGuid();
                        }
                        number++;
                        if (pending > 0) {
                            insertSql = insertSql + ArbSQLConst.NewInsertSQL;
                        }
                        insertSql = insertSql + " (" + number
                                + ", " + SqlText.quoteGuid(record.documentGuid)
                                + ", " + SqlText.quoteGuid(record.parentGuid)
                                + ", " + SqlText.quoteGuid(record.costGuid)
                                + ", " + record.debitAmount
                                + ", " + record.creditAmount
                                + ", " + SqlText.quoteGuid(record.debitCurrencyGuid)
                                + ", " + SqlText.quoteGuid(record.creditCurrencyGuid)
                                + ", " + record.exchangeRate
                                + ", " + SqlText.quoteGuid(record.projectGuid)
                                + ", " + SqlText.quoteString(record.totalText)
                                + ", " + SqlText.quotePlain(record.costText)
                                + ", " + SqlText.quoteSqlString(record.note)
                                + ", " + SqlText.quoteGuid(entryGuid) + " )";
                        // Rows are flushed once 101 are pending, so each statement carries at most
                        // 101 VALUES tuples. The remainder is flushed after the loops.
                        if (++pending > 100) {
                            DbHelper.getMainDb().execSQL(insertSql);
                            insertSql = " insert into EntryBondsItems  (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID) values ";
                            pending = 0;
                        }
                    }
                }
            }
            if (pending > 0) {
                DbHelper.getMainDb().execSQL(insertSql);
            }
            Util.updateAccountBalances(entryGuid, false);
            String balanceSql = "select sum(Debit-Credit) as Balance from EntryBondsItems where ParentGUID = '" + entryGuid + "'";
            double balance = DbHelper.getMainDb().getDoubleSQL(balanceSql, "Balance", 0.0);
            // The saved items must net to zero. If they don't, this throws with the formatted
            // difference, and the rows written above are not undone in this method.
            if (!DbHelper.isZero(balance)) {
                String amountText = formatAmountDigits(balance, false);
                String message = DbHelper.getResString(2131887577) + ": " + amountText;
                String hostGuid = SettingsStore.cachedHostGUID;
                throw new Exception(message);
            }
            return;
        }
        String sql = "exec proDeleteDetailsBond " + SqlText.quoteGuid(entryGuid) + ArbSQLConst.NewLineSQL;
        int number = 0;
        // Starts at 1 because sql already holds the proDeleteDetailsBond call, so the first flush
        // comes after about 100 statements. After a flush sql is emptied, and the next batch no
        // longer contains the delete.
        int pending = 1;
        // With isSimpleEntry there are two passes over items: pass 0 keeps only lines with a
        // positive debit and pass 1 only lines with a positive credit, so a line holding both is
        // written twice. Without isSimpleEntry there is a single pass that keeps every nonzero
        // line.
        for (int pass = 0; pass <= (isSimpleEntry ? 1 : 0); pass++) {
            for (int k = 0; k < items.size(); k++) {
                AccountRecord record = items.get(k);
                if (!record.parentGuid.equals("00000000-0000-0000-0000-000000000000")
                        && ((record.debitAmount != 0.0 || record.creditAmount != 0.0)
                        && (!isSimpleEntry || record.debitAmount > 0.0 && pass == 0 || record.creditAmount > 0.0 && pass == 1))) {
                    if (record.totalText.equals("") || record.costText.equals("")) {
                        throw new Exception("Error Date Items");
                    }
                    if (record.creditCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        throw new Exception("Error CurrencyGUID Items");
                    }
                    number++;
                    sql = sql + "exec proAddEntryItem " + SettingsStore.isPrintReceiptOn
                            + ", " + SqlText.quoteGuid(entryGuid)
                            + ", " + SqlText.quoteGuid(record.documentGuid)
                            + ", " + number
                            + ", " + SqlText.quoteString(record.totalText)
                            + ", " + SqlText.quotePlain(record.costText)
                            + ", " + SqlText.quoteGuid(record.parentGuid)
                            + ", " + SqlText.quoteGuid(record.costGuid)
                            + ", " + record.debitAmount
                            + ", " + record.creditAmount
                            + ", " + Double.toString(record.balance)
                            + ", " + SqlText.quoteGuid(record.debitCurrencyGuid)
                            + ", " + SqlText.quoteGuid(record.creditCurrencyGuid)
                            + ", " + record.exchangeRate
                            + ", " + SqlText.quoteSqlString(record.note)
                            + ", " + SqlText.quoteGuid(record.branchGuid)
                            + ", " + SqlText.quoteSqlString(DbHelper.getResString(2131886173))
                            + ArbSQLConst.NewLineSQL;
                    pending++;
                    if (pending > 100) {
                        DbHelper.getMainDb().execSQL(sql);
                        sql = "";
                        pending = 0;
                    }
                }
            }
        }
        // Limits are checked only when the caller asks for it and Util.isExportEnabled() agrees.
        // Offline databases skip the check unless isOfflineCheckEnabled is set.
        boolean checkLimits = needsCheck ? Util.isExportEnabled() : needsCheck;
        if (DbHelper.settings.isOffline && !SettingsStore.isOfflineCheckEnabled) {
            checkLimits = false;
        }
        // proEndSaveEntry is appended to whatever is still buffered, so the final batch and the
        // closing call run in one round trip. Its result row decides whether the save succeeded.
        sql = sql + "exec proEndSaveEntry " + SqlText.quoteGuid(entryGuid)
                + ", " + SettingsStore.isPrintReceiptOn
                + ", " + checkLimits
                + ", " + SettingsStore.isRoundPrice
                + ", " + SettingsStore.isCreditAllowed
                + ArbSQLConst.NewLineSQL;
        ArbDbCursor cursor = DbHelper.getMainDb().rawQuery(sql);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int resultState = cursor.getInt("State");
            // State 1 means success and state 2 gets a fixed message. Any other state throws with
            // errorText, which this method never changes from the empty string.
            if (resultState != 1) {
                String message = resultState == 2 ? "There was an error generating the entry bond" : errorText;
                throw new Exception(message);
            }
            if (checkLimits) {
                Util.checkAccountLimits(activity, cursor);
            }
            return;
        }
    }
}
