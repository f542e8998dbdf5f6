/*
 * Edits a row of the Permanences table, which records an employee with a date and a time, and
 * replaces much of the base form's behaviour with its own versions. clearCard resets the card
 * without calling the base clearCard. insertRecord and updateRecord build their SQL from the same
 * optional parts, then append the employee, date and date-time through bindFields. loadRecord
 * reads a row and fills the views on the UI thread, and validateCard refuses a save until an
 * employee is chosen.
 */
package acc.app.accapp;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.EmployeesEdit;
import acc.app.acclib.TimeEdit;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardPermanences extends BaseEditActivity {

    public CalendarEdit dateEdit;
    public TimeEdit timeEdit;
    public EmployeesEdit employeesEdit;

    @Override
    public final void initLayout() {
        setContentView(R.layout.card_permanences);
        startSetting();
    }

    @Override
    public final void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_permanences));
            tableName = "Permanences";
            showForm("card_permanences", false, false);

            employeesEdit = (EmployeesEdit) findViewById(R.id.editEmployees);
            employeesEdit.setupEmployeeList(this);

            dateEdit = (CalendarEdit) findViewById(R.id.editDate);
            dateEdit.setOwnerForm(this);

            timeEdit = (TimeEdit) findViewById(R.id.editTime);
            timeEdit.setSource(this);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc189", ex);
        }
        super.startSetting();
        // This is set after super.startSetting, so any value the base setup leaves here is
        // overridden.
        linkedView = null;
    }
    @Override
    public final void clearCard(boolean dControl) {
        // The base clearCard is not called, so each common view is reset here, with null checks
        // for views the form may not have.
        try {
            employeesEdit.clear();
            dateEdit.setToNow();
            timeEdit.clearTime();
            if (notesText != null) {
                notesText.setText("");
            }
            if (orderText != null) {
                orderText.setText("");
            }
            if (extraFieldText != null) {
                extraFieldText.setText("");
            }
            if (activeCheck != null) {
                activeCheck.setChecked(true);
            }
            // These two resets come before getNextNumber, so the new number, and the extra data
            // when hasExtraData is set, are loaded for a card with no saved GUID.
            cardNumber = -1;
            currentGuid = "00000000-0000-0000-0000-000000000000";
            setCardNumber(getNextNumber(), true);
            if (hasExtraData) {
                loadExtraData("00000000-0000-0000-0000-000000000000");
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
        }
        // Details and state are reset in a separate try, so a failure in the resets above still
        // lets refreshState run.
        try {
            clearDetails();
            refreshState();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
        }
    }
    @Override
    public final void loadFields(ArbDbCursor rowCursor) {
        try {
            employeesEdit.setGUID(rowCursor.getGuid("EmployeeGUID"));
            dateEdit.setDate(rowCursor.getDate("Date"));
            // Date and DateTime are separate columns: the calendar takes only the date, while the
            // time picker takes the full date-time.
            timeEdit.setDate(rowCursor.getDateTime("DateTime"));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1055", ex);
        }
    }
    @Override
    public final void addFields() {
        addField("EmployeeGUID", 7);
        addField("Date", 9);
        addField("DateTime", 10);
    }
    @Override
    public final int bindFields(ArbDbStatement stat, int StartPos) {
        int pos = StartPos;
        try {
            stat.bindGuid(++pos, employeesEdit.getGUID());
            // The date is bound as text, and the same text is passed to timeEdit.toDateTime, so
            // DateTime is derived from both pickers and not from the time alone.
            stat.bindStr(++pos, dateEdit.getDate());
            stat.bindDateTime(++pos, timeEdit.toDateTime(dateEdit.getDate()));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc587", ex);
        }
        return pos;
    }
    @Override
    public final boolean insertRecord(boolean includingImage, boolean includingGridImage) throws Exception{
        // The new number is one past the current maximum for tableName under numberFilter. It is
        // computed at save time rather than taken from the displayed card number.
        int number = AppContext.getMaxNumber(tableName, numberFilter) + 1;
        // savedGuid is assigned inside the argument, so beforeSave already sees the new GUID. The
        // same value is then bound as GUID and passed to saveExtraData.
        beforeSave(savedGuid = ArbSQLGlobal.newGuid());
        String notes = notesText.getText().toString();
        boolean isActive = activeCheck.isChecked();
        // Column names and placeholders are appended under the same conditions in the same order,
        // so each optional column gets exactly one placeholder.
        String strStat = " insert into " + tableName + "  (Number, GUID, Notes, IsActive, ModifiedDate, UserGUID ";
        if (hasOrder) {
            strStat += ", Ord ";
        }
        if (hasColor) {
            strStat += ", Color ";
        }
        if (!extraFieldName.equals("")) {
            strStat += ", " + extraFieldName;
        }
        strStat += getExtraInsertColumns() + " )values(  ?, ?, ?, ?, ?, ? ";
        if (hasOrder) {
            strStat += ", ? ";
        }
        if (hasColor) {
            strStat += ", ? ";
        }
        if (!extraFieldName.equals("")) {
            strStat += ", ? ";
        }
        strStat += getExtraInsertValues() + " ) ";
        ArbDbStatement stat = AppContext.getDb().compileStatement(strStat);

        stat.bindInt(1, number);
        stat.bindGuid(2, savedGuid);
        stat.bindStr(3, notes);
        stat.bindBool(4, isActive);
        stat.bindDateTime(5, AppContext.getDateTimeNow());
        // pos always holds the last bound index
        int pos = 6;
        stat.bindGuid(pos, AppContext.userGuid);
        if (hasOrder) {
            stat.bindInt(++pos, orderText.getInt());
        }
        if (hasColor) {
            stat.bindInt(++pos, color);
        }
        if (!extraFieldName.equals("")) {
            stat.bindStr(++pos, getExtraFieldValue());
        }
        // The return value is not needed here, because nothing is bound after the subclass fields;
        // updateRecord still has the GUID to bind.
        bindFields(stat, pos);
        stat.executeInsert();
        if (hasExtraData) {
            saveExtraData(savedGuid);
        }
        // Any exception above reaches the caller before this message, since the method declares
        // throws Exception.
        AppContext.showMessage(R.string.meg_added_successfully);

        return true;
    }
    @Override
    public final boolean updateRecord(boolean includingImage, boolean includingGridImage) throws Exception{
        String notes = notesText.getText().toString();
        boolean isActive = activeCheck.isChecked();
        // savedGuid is set to the edited record's GUID, just as insertRecord sets it to the new
        // one.
        savedGuid = currentGuid;
        String strStat = " update " + tableName + " set  Notes = ?, IsActive = ?, ModifiedDate = ?, UserGUID = ? ";
        if (hasOrder) {
            strStat += " , Ord = ? ";
        }
        if (hasColor) {
            strStat += " , Color = ? ";
        }
        if (!extraFieldName.equals("")) {
            strStat += " , " + extraFieldName + " = ? ";
        }
        strStat += getExtraUpdateColumns() + " where GUID = ?";
        beforeSave(currentGuid);
        ArbDbStatement stat = AppContext.getDb().compileStatement(strStat);
        stat.bindStr(1, notes);
        stat.bindBool(2, isActive);
        stat.bindDateTime(3, AppContext.getDateTimeNow());
        // pos always holds the last bound index
        int pos = 4;
        stat.bindGuid(pos, AppContext.userGuid);
        if (hasOrder) {
            stat.bindInt(++pos, ArbConvert.StrToInt(orderText.getText().toString()));
        }
        if (hasColor) {
            stat.bindColor(++pos, color);
        }
        if (!extraFieldName.equals("")) {
            stat.bindStr(++pos, getExtraFieldValue());
        }
        pos = bindFields(stat, pos);
        // The WHERE GUID placeholder follows the last field bound. With hasOrder and hasColor set
        // and no extra field, binds run 1 to 4, Ord at 5, Color at 6, employee, date and date-time
        // at 7 to 9, and GUID at 10.
        stat.bindGuid(pos + 1, currentGuid);
        stat.executeUpdate();
        if (hasExtraData) {
            saveExtraData(currentGuid);
        }
        AppContext.showMessage(R.string.meg_update_successfully);

        return true;
    }
    @Override
    public final void loadRecord(final String guid) {
        try {
            // currentGuid is set before the query, so it keeps the requested GUID even when no row
            // is found.
            currentGuid = guid;
            String where = " where GUID = '" + guid + "'";
            String sql = " SELECT Number, GUID, Notes, IsActive ";
            if (hasOrder) {
                sql += " , Ord ";
            }
            if (hasColor) {
                sql += " , Color ";
            }
            if (!extraFieldName.equals("")) {
                sql += " , " + extraFieldName ;
            }
            sql += getExtraSelectColumns() + " from " + tableName + where;
            final ArbDbCursor rowCursor = AppContext.getDb().rawQuery(sql);
            rowCursor.moveToFirst();
            if (!rowCursor.isAfterLast()) {
                // From another thread, runOnUiThread posts the view updates, so this method can
                // return before the fields are filled. The cursor is closed inside the runnable
                // once it has been read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cardNumber = rowCursor.getInt("Number");
                            setCardNumber(cardNumber, false);
                            notesText.setText(rowCursor.getStr("Notes"));
                            activeCheck.setChecked(rowCursor.getBool("IsActive"));
                            if (hasColor) {
                                setColor(rowCursor.getColor("Color"));
                            }
                            if (!extraFieldName.equals("")) {
                                String extraValue = "";
                                try {
                                    extraValue = rowCursor.getStr(extraFieldName);
                                } catch (Exception ex) {
                                    ArbGlobal.addError("DB048", ex);
                                }
                                extraFieldText.setText(extraValue);
                            }
                            loadFields(rowCursor);
                            if (hasExtraData) {
                                loadExtraData(guid);
                            }
                            refreshState();
                            if (rowCursor != null) {
                                rowCursor.close();
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc852", ex);
                        }
                    }
                });
            } else {
                // With no matching row, the views keep their contents, and only cardNumber is
                // reset before refreshState.
                cardNumber = -1;
                refreshState();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
        }
    }

    @Override
    public final boolean validateCard(){
        try {
            // Only the employee is checked, and the base validateCard is not called, so base
            // checks are not applied to this form.
            if (employeesEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.meg_check_employee);
                return false;
            }else {
                return true;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc852", ex);
            return false;
        }
    }

}
