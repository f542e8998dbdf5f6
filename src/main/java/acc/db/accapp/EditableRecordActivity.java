/*
 * Base screen for editing one record of a code/name table: it loads a row by GUID, checks the
 * input, and writes it back with an update or an insert. The fixed columns Number, GUID, Code,
 * Name, LatinName, Notes, IsView, SecurityID, ModifiedDate and UserGUID are always used. Ord,
 * Color, extraColumn and the extraFields list are appended only when enabled, and the select,
 * insert and update must append them in the same order in which their parameters are bound.
 * onCreate calls beforeLayout and then initLayout, so subclass flags must be set before the layout
 * reads them.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public abstract class EditableRecordActivity extends BaseRecordActivity
{
	public boolean hasOrdColumn = false;
	public boolean copyNameToLatin = false;
    public boolean useAltDuplicateCheck = false;
    public final String extraColumn = "";
    public String originalName = "";
    public String originalLatinName = "";
    /**
     * When true, checkBeforeSave skips the duplicate-name lookup; the default is copied from
     * SettingsStore.isFingerprintEnabled when the screen object is created.
     */
    public boolean allowNameRepeat = SettingsStore.isFingerprintEnabled;
    // An empty name is refused unless a card clears this.
    public boolean nameRequired = true;
    public boolean isLatinNameVisible = true;
    public boolean isNotesVisible = true;
    // Tree tables: a record with children (ParentGUID) cannot be deleted.
    public boolean parentCheck = false;

    // Additional columns that subclasses add to the select, insert and update statements.
    public final ArrayList<ValueHolder> extraFields = new ArrayList<>();

    /**
     * Registers a column name; the builders below emit these names in list order, so the bind
     * hooks must bind values in that same order.
     */
    public final void addExtraField (String field)
    {
        ValueHolder holder = new ValueHolder();
        holder.value = field;
        this.extraFields.add(holder);
    }

    /**
     * Yields one ", column" per registered field for the select list: fields Phone and Mail give
     * ", Phone, Mail", and no fields give nothing, which leaves the query unchanged.
     */
    public final String extraSelectColumns2()
    {
        String sql = "";
        for (int i = 0; i < this.extraFields.size(); i++)
        {
            sql = sql + ", " + this.extraFields.get(i).value;
        }
        return sql;
    }

    /**
     * One ", ? " per field, matching extraColumnList in count: two fields give ", ? , ? ".
     */
    public final String extraPlaceholders()
    {
        String s = "";
        for (int i = 0; i < extraFields.size(); i++)
            s = s + ", ? ";
        return s;
    }

    public final String extraColumnList()
    {
        String s = "";
        for (int i = 0; i < extraFields.size(); i++)
            s = s + ", " + extraFields.get(i).value;
        return s;
    }

    /**
     * For fields Phone and Mail this returns ", Phone = ? , Mail = ? ", which goes after the fixed
     * assignments and before the GUID condition.
     */
    public String extraUpdateAssignments()
    {
        String s = "";
        for (int i = 0; i < extraFields.size(); i++)
        {
            s = s + ", " + extraFields.get(i).value + " = ? ";
        }
        return s;
    }

    /**
     * Insert hook; onSaveNew passes the last index it bound, so an override binds its first extra
     * value at i + 1.
     */
    public void bindExtraValues(ArbDbStatement prep, int i) {}

    public void readExtraFields(ArbDbCursor cursor)
            throws Exception
    {
    }

    /**
     * Hook that must return the last parameter index it used; the default binds nothing and
     * returns index unchanged.
     */
    public int nextBindIndex(ArbDbStatement prep, int index)
            throws Exception
    {
        return index;
    }

    /**
     * Second hook in the update chain; saveRecord binds the GUID at the returned index plus one,
     * so a wrong return misaligns the where parameter.
     */
    public int nextIndexAfterExtra(ArbDbStatement prep, int index)
    {
        return index;
    }

    /**
     * Reads hasOrdColumn, hasPhoto and extraColumn to hide the order label, photo area and
     * extra-column row; a non-empty extraColumn is also the language key for that row's label.
     */
    public void initLayout()
    {
        setContentView(R.layout.editable_record);
        startSetting();

        if (!hasOrdColumn) findViewById(R.id.item_plus_label1).setVisibility(View.GONE);
		if (!hasPhoto) findViewById(R.id.photolayout1).setVisibility(View.GONE);
		if (extraColumn.equals("")) findViewById(R.id.clientdebitlayout).setVisibility(View.GONE);
		else
		{
		    TextView clientdebitlabel = findViewById(R.id.clientdebit);

		    clientdebitlabel.setText(AppContext.getLang(extraColumn));
        }
    }

    public void beforeLayout() {}

    @Override
    public void startSetting()
    {
        // The table is linked to itself on ParentGUID before the base setup runs.
        if (parentCheck) addLinkedTable(tableName, "ParentGUID");
        super.startSetting();
        if (!isLatinNameVisible) latinNameEdit.setVisibility(View.GONE);
        // amountEdit is the Notes box: both save methods bind its text to the Notes column.
        if (!isNotesVisible) amountEdit.setVisibility(View.GONE);
    }

    @Override
    public boolean validateForSave()
	{
        try
        {
            ArbDBEditText code_box = mainEdit;
            // The code is checked only when the screen has a code box; without one, code stays
            // empty and is not required.
            String code = code_box != null ? code_box.getStr().trim() : "";
            String name = nameEdit.getText().toString().trim();

            if(code_box != null && code.equals(""))
            {
                AppContext.showMessage(R.string.b007);
                return false;
            }
            if (nameRequired && name.equals(""))
            {
                AppContext.showMessage(R.string.b009);
                return false;
            }
            // Once both local checks pass, the base class decides; any exception counts as a
            // failed validation.
            return super.validateForSave();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB125", ex);
            return false;
        }
	}

    @Override
    public boolean checkBeforeSave() throws Exception
    {
        ArbGlobal.addMes("isBeforeTransactionSave:General00");
        ArbDBEditText code_box = mainEdit;
        String table = tableName;
        String guid = currentGuid;
        String extraWhere = this.secondaryFilter;
        String code = code_box != null ? code_box.getStr().trim() : "";
        String name = nameEdit.getStr().trim();
        String sql;

        // Code uniqueness is checked against rows with other GUIDs in the same table, restricted
        // by secondaryFilter.
        if (code_box != null && !CardCustomers.isValueUnique(table, "Code", code, guid, extraWhere))
        {
            // With the alternate check, a fresh code is generated; if it is free, CursorUiTask
            // mode 3 receives it on the UI thread, but the save returns false in both cases, so
            // the user must save again.
            if (useAltDuplicateCheck)
            {
                String newCode = CodeGenerator.generateCode(table, extraWhere);

                if (!CardCustomers.isValueUnique(table, "Code", newCode, guid, extraWhere))
                    showMesDialog(R.string.b012);
                else
                    runOnUiThread(new CursorUiTask(this, newCode, 3));
                return false;
            }
            showMesDialog(R.string.b012);
            return false;
        }
        if (!allowNameRepeat)
        {
            // A failed lookup is treated like a duplicate name.
            boolean duplicate = true;

            try
            {
                // Names compare by upper-casing both sides and exclude the record itself: a new
                // name "cash" matches an existing "Cash" as CASH. The name passes through
                // restoreCurrectSQL before it goes into the quoted literal.
                sql = " GUID <> '" + guid + "' and upper(Name) = '" + ArbGlobal.restoreCurrectSQL(name.toUpperCase()) + "' ";
                // A secondary filter, when set, narrows the lookup to the same subset used for the
                // code check.
                if (!extraWhere.equals("")) sql += " and " + extraWhere;

                duplicate = AppContext.getDb().getCount(table, sql) != 0;
            }
            catch (Exception mainEx)
            {
                ArbGlobal.addError("DB242", mainEx);
            }
            if (duplicate)
            {
                showMesDialog(R.string.b015);
                return false;
            }
        }
        return super.checkBeforeSave();
    }

    @Override
    public void loadRecordById(int newPosition, String guid)
    {
        String sql = "";
        String where;
        ArbDbCursor cursor;
        String column = extraColumn;

        try
        {
            currentGuid = guid;
            where = " where GUID = '" + guid + "'";
            // Columns are appended in the update's order: the fixed ones, then Ord and Color when
            // enabled, then extraColumn, then the registered fields.
            sql = " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID " + (hasOrdColumn?" , Ord ":"") + (hasColor?" , Color ":"");
            sql += (column.equals("") ? "" : " , " + column);
            sql += extraSelectColumns2() + " from " + tableName + where;
            cursor = AppContext.getDb().rawQuery(sql);
            cursor.moveToFirst();

            // When no row has this GUID, the position becomes -1 and the form is cleared.
            if (cursor.isAfterLast())
            {
                currentPosition = -1;
                clearCurrentRecord();
            }
            else
            {
                readRecordInfo(cursor);
                // Number becomes the position, and the stored names are kept so saveRecord can
                // tell whether the Latin name was edited; DbTaskRunnable mode 0 fills the views on
                // the UI thread.
                currentPosition = cursor.getInt("Number");
                originalName = cursor.getStr("Name");
                originalLatinName = cursor.getStr("LatinName");
                runOnUiThread(new DbTaskRunnable(this, cursor, guid, 0));
            }
        }
        catch (Exception ex)
		{
            ArbGlobal.addError("DB049", ex);
            showMesDialog(ex);
            resetFields(true);
		}
    }

	@Override
    public void resetFields(boolean screenMode)
    {
        super.resetFields(screenMode);
        clearCurrentRecord();
    }

    /**
     Updates the current record with the values of the form.
     */
    @Override
    public boolean saveRecord(boolean suppressSaveAlert, boolean closeAfterSave)
            throws Exception
    {
        // The base save runs first; only an exception from it stops the update.
        super.saveRecord(suppressSaveAlert, closeAfterSave);

        int number;
        AppCompatEditText code_box = mainEdit;
        String code = code_box != null ? code_box.getText().toString().trim() : "";
        String name = nameEdit.getText().toString().trim();
        String latinName = latinNameEdit.getText().toString().trim();

        // An empty Latin name takes the name unless copyNameToLatin is set.
        if (!copyNameToLatin && latinName.equals("")) latinName = name;
        // With Latin names hidden, a record whose name and Latin name were equal stays that way
        // when only the name is edited: a record loaded as "Cash"/"Cash" and saved as
        // "Bank"/"Cash" gets the Latin name "Bank".
        if (!SettingsStore.isShowLatinName && originalName.equals(originalLatinName) && !originalName.equals(name)
                && originalLatinName.equals(latinName))
        {
            latinName = name;
        }
        String notes = amountEdit.getText().toString();
        boolean isViewChecked = defaultCheck.isChecked();
        defaultGuid = currentGuid;
        String sql = " update " + tableName + " set "
                + " Code = ?, Name = ?, LatinName = ?, Notes = ?, IsView = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? "
                + (hasOrdColumn ? " , Ord = ? " : "") + (hasColor ? " , Color = ? " : "");
        sql = sql + (extraColumn.equals("") ? "" : " , " + extraColumn + " = ? ")
                + extraUpdateAssignments();
        sql += " where GUID = ?";
        addSelectedGuid(currentGuid);
        ArbDbStatement stmt = AppContext.getDb().compileStatement(sql);
        stmt.bindStr(1, code);
        stmt.bindStr(2, name);
        stmt.bindStr(3, latinName);
        stmt.bindStr(4, notes);
        stmt.bindBool(5, isViewChecked);
        stmt.bindInt(6, this.securityId);
        stmt.bindDateTime(7, AppContext.getDateTimeNow());
        stmt.bindGuid(8, AppContext.userGuid);
        // Parameters 1 to 8 are the fixed columns and each enabled optional column takes the next
        // index: with only Ord and Color enabled, Ord is 9, Color 10 and the where GUID 11.
        number = 8;
        if (hasOrdColumn)
        {
            number++;
            // The Ord value comes from addressEdit, parsed with StrToInt.
            int ord = ArbConvert.StrToInt(addressEdit.getText().toString());
            stmt.bindInt(number, ord);
        }
        if (hasColor)
        {
            number++;
            stmt.bindColor(number, this.colorValue);
        }
        if (!extraColumn.equals(""))
        {
            number++;
            stmt.bindStr(number, phoneEdit.getText().toString());
        }
        // The two hooks run in turn, each getting the previous result, and the GUID is bound one
        // past the final index.
        number = nextIndexAfterExtra(stmt, nextBindIndex(stmt, number));
        stmt.bindGuid(number + 1, currentGuid);
        stmt.executeUpdate();
        if (hasPhoto) postImageTask(currentGuid);
        onSaved(currentGuid);
        AppContext.showMessage(R.string.m017);
        return true;
    }

    @Override
    public boolean onSaveNew(boolean suppressSaveAlert, boolean closeAfterSave)
        throws Exception
    {
        super.onSaveNew(suppressSaveAlert, closeAfterSave);

        // The new Number is the table's current maximum within secondaryFilter plus one: a maximum
        // of 41 gives 42.
        int number = AppContext.getMaxNumber(tableName, secondaryFilter);
        AppCompatEditText code_box = mainEdit;
        String code = code_box != null ? code_box.getText().toString().trim() : "";
        String name = nameEdit.getText().toString().trim();
        String latinName = latinNameEdit.getText().toString().trim();
        if (!copyNameToLatin && latinName.equals("")) latinName = name;
        String notes = amountEdit.getText().toString();
        boolean isViewChecked = defaultCheck.isChecked();
        String sql = " insert into " + tableName + "  (Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID "
                + (hasOrdColumn ? ", Ord " : "") + (hasColor ? ", Color " : "");
        sql = sql + (extraColumn.equals("") ? "" : ", " + extraColumn)
                + extraColumnList();
        // Ten placeholders match the ten fixed columns, followed by one per optional column in the
        // column-list order.
        sql += " )values( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + (hasOrdColumn ? ", ? " : "") + (hasColor ? ", ? " : "");
        sql += extraColumn.equals("") ? "" : ", ? ";
        sql = sql + extraPlaceholders() + " ) ";
        number++;
        // Every insert gets a newly generated GUID, which also becomes defaultGuid and is added
        // with addSelectedGuid.
        defaultGuid = ArbSQLGlobal.newGuid();
        addSelectedGuid(defaultGuid);
        ArbDbStatement stmt = AppContext.getDb().compileStatement(sql);
        stmt.bindInt(1, number);
        stmt.bindGuid(2, defaultGuid);
        stmt.bindStr(3, code);
        stmt.bindStr(4, name);
        stmt.bindStr(5, latinName);
        stmt.bindStr(6, notes);
        stmt.bindBool(7, isViewChecked);
        stmt.bindInt(8, this.securityId);
        stmt.bindDateTime(9, AppContext.getDateTimeNow());
        stmt.bindGuid(10, AppContext.userGuid);
        // Indices continue after the ten fixed parameters, so Ord, Color and extraColumn take 11
        // onward.
        number = 10;
        if (hasOrdColumn)
        {
            number++;
            int ord = ArbConvert.StrToInt(addressEdit.getText().toString());
            stmt.bindInt(number, ord);
        }
        if (hasColor)
        {
            number++;
            stmt.bindInt(number, this.colorValue);
        }
        if (!extraColumn.equals(""))
        {
            number++;
            stmt.bindStr(number, phoneEdit.getText().toString());
        }
        // Both hooks receive the same index here: the last one bound before the extras.
        nextBindIndex(stmt, number);
        bindExtraValues(stmt, number);
        stmt.executeInsert();
        if (hasPhoto) postImageTask(defaultGuid);
        onSaved(defaultGuid);
        AppContext.showMessage(R.string.m013);
        return true;
    }

    @Override
    public final void onDataChanged(boolean suppressSaveAlert, boolean b)
    {
        runOnUiThread(new DeferredAction2(this, suppressSaveAlert, b, 0));
    }

    @Override
    public void onPostSave(boolean newRecord, boolean closeAfterSave)
    {
        runOnUiThread(new ActionRunnable(newRecord, 0, this));
    }

    /**
     * Hook called after an update or insert with the GUID just written, before the success
     * message.
     */
    public void onSaved(String guid) {}

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try
        {
            // beforeLayout runs before initLayout so subclasses can set the flags it reads; any
            // setup exception closes the screen through errorSettingClose.
            beforeLayout();
            initLayout();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB122", ex);
            errorSettingClose();
        }
    }
}
