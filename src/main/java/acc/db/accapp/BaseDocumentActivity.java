package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base of the document screens (bills, vouchers, journal entries, POS documents): a record screen
 * that also names its date and order columns and logs each save in UserStatus.
 */
public abstract class BaseDocumentActivity extends BaseRecordActivity
{
    /**
     * Both name the Date column by default. dateField is the column the document is dated by, and
     * orderField is the one its records are ordered by.
     */
    public String dateField = "Date";
    public String orderField = "Date";

    // GUID of the record this screen saved last; isSaved tells whether it is the one shown.
    public String savedGuid = "00000000-0000-0000-0000-000000000000";

    public boolean settingStarted = false;
    public boolean showAdditional = false;
    public boolean deleteFinal = false;
    public boolean isPosted = false;
    public boolean isImportAllowed = false;

    // The document's date and header notes. Subclasses bind dateEdit; notesEdit is bound here.
    public CalendarEdit dateEdit;
    public ArbDBEditText notesEdit;

    // Passed to the line adapters as their dirty flag: earlier lines are dropped on refill.
    public boolean editable = false;

    // What kind of form a subclass is, as it declares in startSetting.
    public boolean isBillForm = false;
    public boolean isBondForm = false;
    public boolean isArbSys = false;
    public boolean isAssembleMode = false;
    public boolean isListScreen = false;
    public boolean hasEntryLines = false;
    public boolean isShowFooter = false;
    public boolean showSearch = false;
    public boolean showReport = false;
    public boolean hasTax = false;
    public boolean expandDate = false;
    public boolean useNumbering = false;
    public boolean isFiltered = false;
    public boolean isCodeEnabled = true;
    public boolean isNameEnabled = true;
    public boolean useCustomer = true;
    public boolean useAccount = true;
    public boolean extraFieldsEnabled = true;
    public boolean extraOptionsEnabled = true;

    @Override
    public void startSetting()
    {
        // notesEdit is bound before the base setup runs, so it is already set while
        // super.startSetting() works.
        this.notesEdit = (ArbDBEditText) findViewById(R.id.notesEdit);
        super.startSetting();
    }

    /** Shows who saved the current record last and when. */
    public void showProperties()
    {
        try
        {
            // The name comes from the Users row of userGuid, in the name column that
            // AppContext.getNameField() gives.
            String userName = AppContext.getDb().getValueStr("Users", AppContext.getNameField(), "GUID = '" + userGuid + "'", "");
            showMesDialog(getLang(R.string.properties) + "\n" + userName + "\n" + updateDate);
        }
        catch (Exception e)
        {
            // A failed lookup is logged under Acc1091, and no dialog is shown.
            ArbGlobal.addError("Acc1091", e);
        }
    }

    public void refreshView()
    {
        updateButtonState(0);
    }

    public final boolean isSaved()
    {
        // The all-zero GUID never counts as saved, even though savedGuid starts out as that same
        // value.
        return !currentGuid.equals("00000000-0000-0000-0000-000000000000") && currentGuid.equals(savedGuid);
    }

    /**
     * Writes a UserStatus row only when the admin setting is visible; otherwise the call does
     * nothing.
     */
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
                TextBuilder.appendNamed(":", R.string.total, builder);
                string = TextBuilder.appendFormattedDouble(amount, false, builder);
            }
            if (!string.equals("") && count != 0)
            {
                // The separator is added only when both parts are present.
                string += " - ";
            }
            if (count != 0)
            {
                // The count part is the records label, a colon and the count, appended after the
                // amount part and its separator.
                string = TextBuilder.newBuilder1(string).append(AppContext.getLang(R.string.records_label)).append(":").append(Integer.toString(count)).toString();
            }
            if (!string.equals(""))
            {
            }
            if (SettingsStore.isAdminVisible())
            try
            {
                // TableID holds this screen's table name and UserGUID the signed-in user, so each
                // row records who touched which table and card.
                dbStatement = AppContext.getDb().compileStatement(" insert into UserStatus " +
                        " (Number, GUID, State, TableID, Notes, CardGUID, UserGUID, ModifiedDate) " +
                        " values  ( ?, ?, ?, ?, ?, ?, ?, ?)");
                dbStatement.bindInt(1, number);
                // Each insert gets a new GUID, so repeated calls add separate rows rather than
                // updating one.
                dbStatement.bindGuid(2, ArbSQLGlobal.newGuid());
                dbStatement.bindInt(3, state);
                dbStatement.bindStr(4, BaseDocumentActivity.this.tableName);
                dbStatement.bindStr(5, string);
                dbStatement.bindGuid(6, cardGuid);
                dbStatement.bindGuid(7, AppContext.userGuid);
                // ModifiedDate is the time of the call, not the document date.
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
