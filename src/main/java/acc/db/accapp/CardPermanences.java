/*
 * Edits records in the Permanences table, each tying an employee to a date and a date-time, with
 * its own SQL for saving. onSaveNew builds an INSERT and saveRecord an UPDATE from the shared base
 * columns plus optional Ord, Color and extra columns, then both call nextBindIndex to bind the
 * employee GUID, date and date-time after them. readExtraFields loads those three columns back.
 * validateForSave refuses to save while the employee picker returns the all-zero GUID.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.EmployeesEdit;
import acc.db.acclib.TimeEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class CardPermanences extends EditableRecordActivity {
  public EmployeesEdit employeeEdit;
  public CalendarEdit dateEdit;
  public TimeEdit timeEdit;

  @Override
  public final boolean validateForSave() {
    // An exception while reading the picker is logged and blocks the save, the same result as a
    // failed check.
    try {
      if (employeeEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
        AppContext.showMessage(R.string.emp_exist);
        return false;
      }
    } catch (Exception e) {
      ArbGlobal.addError("Acc852", e);
      return false;
    }
    return true;
  }

  @Override
  public final boolean saveRecord(boolean skipError, boolean preventLost) throws Exception {
    String notes = amountEdit.getText().toString();
    boolean active = defaultCheck.isChecked();

    defaultGuid = currentGuid;
    // The SET list grows under the same flags and in the same order as the binds below, so a
    // column added here needs its bind at the matching place.
    String updateSql = " update " + tableName + " set  Notes = ?, IsActive = ?, ModifiedDate = ?, UserGUID = ? ";

    if (hasOrdColumn) {
      updateSql += " , Ord = ? ";
    }

    if (hasColor) {
      updateSql += " , Color = ? ";
    }

    if (!extraColumn.equals("")) {
      updateSql += " , " + extraColumn + " = ? ";
    }
    String updateWhere = updateSql + extraUpdateAssignments() + " where GUID = ?";
    addSelectedGuid(currentGuid);
    ArbDbStatement update = AppContext
        .getDb()
        .compileStatement(updateWhere);

    int idx = 1;
    update.bindStr(idx++, notes);
    update.bindBool(idx++, active);
    update.bindDateTime(idx++, AppContext.getDateTimeNow());
    update.bindGuid(idx++, AppContext.userGuid);

    if (hasOrdColumn) {
      int ordVal = ArbConvert.StrToInt(addressEdit.getText().toString());
      update.bindInt(idx++, ordVal);
    }

    if (hasColor) {
      update.bindColor(idx++, colorValue);
    }

    if (!extraColumn.equals("")) {
      String extraVal = phoneEdit.getText().toString();
      update.bindStr(idx++, extraVal);
    }
    // idx is one past the last bound parameter here
    idx = nextBindIndex(update, idx - 1);
    // Example with Ord and Color on and no extra column: the four fixed binds take 1 to 4, Ord 5
    // and Color 6, leaving idx at 7; nextBindIndex(update, 6) binds employee, date and date-time
    // at 7, 8 and 9 and returns 9, so the record GUID for the WHERE clause goes at 10.
    update.bindGuid(++idx, currentGuid);
    update.executeUpdate();

    if (hasPhoto) {
      postImageTask(currentGuid);
    }

    AppContext.showMessage(R.string.rec_saved);
    return true;
  }

  @Override
  public final boolean onSaveNew(boolean keepCode, boolean exit) throws Exception {
    // The new record's number is one more than the table's current maximum, for example 42 when
    // the highest stored number is 41.
    int number = AppContext.getDb().getValueMax(tableName, numberColumn, "") + 1;

    defaultGuid = ArbSQLGlobal.newGuid();
    addSelectedGuid(defaultGuid);
    String notes = amountEdit.getText().toString();
    boolean active = defaultCheck.isChecked();

    String insertSql = " insert into " + tableName + "  (Number, GUID, Notes, IsActive, ModifiedDate, UserGUID ";

    if (hasOrdColumn) {
      insertSql += ", Ord ";
    }

    if (hasColor) {
      insertSql += ", Color ";
    }

    if (!extraColumn.equals("")) {
      insertSql += ", " + extraColumn;
    }

    // Extra column names follow the optional columns and their placeholders follow the optional
    // placeholders, keeping each column paired with its value; the six fixed placeholders match
    // Number through UserGUID.
    String insertValues = extraColumnList() + " )values( " + " ?, ?, ?, ?, ?, ? ";

    if (hasOrdColumn) {
      insertValues += ", ? ";
    }

    if (hasColor) {
      insertValues += ", ? ";
    }

    if (!extraColumn.equals("")) {
      insertValues += ", ? ";
    }
    String insertWhere = insertSql + insertValues + extraPlaceholders() + " ) ";

    ArbDbStatement insert = AppContext
        .getDb()
        .compileStatement(insertWhere);
    int idx = 1;
    insert.bindInt(idx++, number);
    insert.bindGuid(idx++, defaultGuid);
    insert.bindStr(idx++, notes);
    insert.bindBool(idx++, active);
    insert.bindDateTime(idx++, AppContext.getDateTimeNow());
    insert.bindGuid(idx++, AppContext.userGuid);

    if (hasOrdColumn) {
      int ordVal = addressEdit.getInt();
      insert.bindInt(idx++, ordVal);
    }

    if (hasColor) {
      insert.bindInt(idx++, colorValue);
    }
    if (!extraColumn.equals("")) {
      String extraVal = phoneEdit.getText().toString();
      insert.bindStr(idx++, extraVal);
    }
    // idx is one past the last bound parameter here
    nextBindIndex(insert, idx - 1);
    // Nothing is bound after the three extra fields in the insert, so the index nextBindIndex
    // returns goes unused here.
    insert.executeInsert();

    if (hasPhoto) {
      postImageTask(defaultGuid);
    }

    AppContext.showMessage(R.string.rec_added);
    return true;
  }

  @Override
  public final void resetFields(boolean askToSave) {
    // Two separate try blocks keep a failure while clearing fields from skipping the button-state
    // refresh and the wait-dialog close in the second block.
    try {
      employeeEdit.clear();
      dateEdit.setToNow();
      timeEdit.resetToNow();
      if (amountEdit != null) {
        amountEdit.setText("");
      }
      if (addressEdit != null) {
        addressEdit.setText("");
      }
      if (phoneEdit != null) {
        phoneEdit.setText("");
      }
      if (defaultCheck != null) {
        defaultCheck.setChecked(true);
      }
      currentPosition = -1;
      // Position -1 and the all-zero GUID are stored as the current record, and the photo is
      // reloaded for that same GUID.
      currentGuid = "00000000-0000-0000-0000-000000000000";
      if (hasPhoto) {
        loadPhoto("00000000-0000-0000-0000-000000000000");
      }
    } catch (Exception e) {
      ArbGlobal.addError("Acc852", e);
    }
    try {
      updateButtonState(5);
      closeDialogWait(null);
    } catch (Exception e) {
      ArbGlobal.addError("Acc852", e);
    }
  }

  @Override
  public final int nextBindIndex(ArbDbStatement insert, int idx) {
    // Each bind pre-increments, so callers pass the last index already bound and get back the last
    // index this method bound.
    insert.bindGuid(++idx, employeeEdit.getGUID());
    insert.bindStr(++idx, dateEdit.getDate());
    // The date-time column combines the time picker with the date picker's date through
    // formatDateTime.
    insert.bindDateTime(++idx, this.timeEdit.formatDateTime(this.dateEdit.getDate()));
    return idx;
  }

  @Override
  public final void readExtraFields(ArbDbCursor cursor) throws Exception {
    employeeEdit.setGUID(cursor.getGuid("EmployeeGUID"));
    dateEdit.setDate(cursor.getDate("Date"));
    timeEdit.setDate(cursor.getDateTime("DateTime"));
  }

  @Override
  public final void initLayout() {
    setContentView(R.layout.v_card_permanences);
    startSetting();
  }

  @Override
  public final void beforeLayout() {
    addExtraField("EmployeeGUID");
    addExtraField("Date");
    addExtraField("DateTime");
  }

  @Override
  public final void startSetting() {
    titleText = getLang(R.string.permanences);
    tableName = "Permanences";
    this.loadPermissions("card_permanences", false, false);
    employeeEdit = findViewById(R.id.prmn_employee_edit);
    employeeEdit.loadEmployees(this);
    dateEdit = findViewById(R.id.prmn_today_date);
    dateEdit.setDataAndRefresh(this);
    timeEdit = findViewById(R.id.prmn_cur_time);
    timeEdit.attachOwner(this);
    super.startSetting();
    // mainEdit is cleared after super.startSetting() so that call cannot leave it set.
    mainEdit = null;
  }
}
