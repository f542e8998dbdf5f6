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
    public boolean allowNameRepeat = SettingsStore.isFingerprintEnabled;
    // An empty name is refused unless a card clears this.
    public boolean nameRequired = true;
    public boolean isLatinNameVisible = true;
    public boolean isNotesVisible = true;
    // Tree tables: a record with children (ParentGUID) cannot be deleted.
    public boolean parentCheck = false;

    // Additional columns that subclasses add to the select, insert and update statements.
    public final ArrayList<ValueHolder> extraFields = new ArrayList<>();

    public final void addExtraField (String field)
    {
        ValueHolder h = new ValueHolder();
        h.value = field;
        this.extraFields.add(h);
    }

    public final String extraSelectColumns2()
    {
        String sql = "";
        for (int i = 0; i < this.extraFields.size(); i++)
        {
            sql = TextBuilder.newBuilder2(sql, ", ").append(this.extraFields.get(i).value).toString();
        }
        return sql;
    }

    public final String extraPlaceholders()
    {
        String s = "";
        for (int i = 0; i < extraFields.size(); i++)
            s = TextBuilder.concat2(s, ", ? ");
        return s;
    }

    public final String extraColumnList()
    {
        String s = "";
        for (int i = 0; i < extraFields.size(); i++)
            s = TextBuilder.newBuilder2(s, ", ").append(extraFields.get(i).value).toString();
        return s;
    }

    public String extraUpdateAssignments()
    {
        String s = "";
        for (int i = 0; i < extraFields.size(); i++)
        {
            s = TextBuilder.appendTwo(
                    TextBuilder.newBuilder2(s, ", "),
                    extraFields.get(i).value,
                    " = ? "
            );
        }
        return s;
    }

    public void bindExtraValues(ArbDbStatement prep, int i) {}

    public void readExtraFields(ArbDbCursor cursor)
            throws Exception
    {
    }

    public int nextBindIndex(ArbDbStatement prep, int index)
            throws Exception
    {
        return index;
    }

    public int nextIndexAfterExtra(ArbDbStatement prep, int index)
    {
        return index;
    }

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
        if (parentCheck) addLinkedTable(tableName, "ParentGUID");
        super.startSetting();
        if (!isLatinNameVisible) latinNameEdit.setVisibility(View.GONE);
        if (!isNotesVisible) amountEdit.setVisibility(View.GONE);
    }

    @Override
    public boolean validateForSave()
	{
        try
        {
            ArbDBEditText code_box = mainEdit;
            String code = code_box != null ? code_box.getStr().trim() : "";
            String name_text = nameEdit.getText().toString().trim();

            if(code_box != null && code.equals(""))
            {
                AppContext.showMessage(R.string.b007);
                return false;
            }
            if (nameRequired && name_text.equals(""))
            {
                AppContext.showMessage(R.string.b009);
                return false;
            }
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

        if (code_box != null && !CardCustomers.isValueUnique(table, "Code", code, guid, extraWhere))
        {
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
                sql = " GUID <> '" + guid + "' and upper(Name) = '" + ArbGlobal.restoreCurrectSQL(name.toUpperCase()) + "' ";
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
            sql = " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID " + (hasOrdColumn?" , Ord ":"") + (hasColor?" , Color ":"");
            sql += (column.equals("") ? "" : " , " + column);
            sql += extraSelectColumns2() + " from " + tableName + where;
            cursor = AppContext.getDb().rawQuery(sql);
            cursor.moveToFirst();

            if (cursor.isAfterLast())
            {
                currentPosition = -1;
                clearCurrentRecord();
            }
            else
            {
                readRecordInfo(cursor);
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
        super.saveRecord(suppressSaveAlert, closeAfterSave);

        int number;
        AppCompatEditText code_box = mainEdit;
        String code = code_box != null ? code_box.getText().toString().trim() : "";
        String name = nameEdit.getText().toString().trim();
        String latinName = latinNameEdit.getText().toString().trim();

        if (!copyNameToLatin && latinName.equals("")) latinName = name;
        if (!SettingsStore.isShowLatinName && originalName.equals(originalLatinName) && !originalName.equals(name)
                && originalLatinName.equals(latinName))
        {
            latinName = name;
        }
        String notes = amountEdit.getText().toString();
        boolean isViewChecked = defaultCheck.isChecked();
        defaultGuid = currentGuid;
        String extraC = extraColumn;
        String sql = " update " + tableName + " set "
                + " Code = ?, Name = ?, LatinName = ?, Notes = ?, IsView = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? "
                + (hasOrdColumn ? " , Ord = ? " : "") + (hasColor ? " , Color = ? " : "");
        sql = TextBuilder.newBuilder1(sql + (extraC.equals("") ? "" : TextBuilder.concat4(sql.substring(0, 0), " , ", extraC, " = ? ")))
                .append(extraUpdateAssignments()).toString();
        sql += " where GUID = ?";
        addSelectedGuid(currentGuid);
        ArbDbStatement sh = AppContext.getDb().compileStatement(sql);
        sh.bindStr(1, code);
        sh.bindStr(2, name);
        sh.bindStr(3, latinName);
        sh.bindStr(4, notes);
        sh.bindBool(5, isViewChecked);
        sh.bindInt(6, this.securityId);
        sh.bindDateTime(7, AppContext.getDateTimeNow());
        sh.bindGuid(8, AppContext.userGuid);
        number = 8;
        if (hasOrdColumn)
        {
            number++;
            int ord = ArbConvert.StrToInt(addressEdit.getText().toString());
            sh.bindInt(number, ord);
        }
        if (hasColor)
        {
            number++;
            sh.bindColor(number, this.colorValue);
        }
        if (!extraC.equals(""))
        {
            number++;
            sh.bindStr(number, phoneEdit.getText().toString());
        }
        number = nextIndexAfterExtra(sh, nextBindIndex(sh, number));
        sh.bindGuid(number + 1, currentGuid);
        sh.executeUpdate();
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

        int number = AppContext.getMaxNumber(tableName, secondaryFilter);
        AppCompatEditText code_box = mainEdit;
        String code = code_box != null ? code_box.getText().toString().trim() : "";
        String name = nameEdit.getText().toString().trim();
        String latinName = latinNameEdit.getText().toString().trim();
        if (!copyNameToLatin && latinName.equals("")) latinName = name;
        String notes = amountEdit.getText().toString();
        boolean isViewChecked = defaultCheck.isChecked();
        String extraC = extraColumn;
        String sql = " insert into " + tableName + "  (Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID "
                + (hasOrdColumn ? ", Ord " : "") + (hasColor ? ", Color " : "");
        sql = TextBuilder.newBuilder1(sql + (extraC.equals("") ? "" : ", " + extraC))
                .append(extraColumnList()).toString();
        sql += " )values( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + (hasOrdColumn ? ", ? " : "") + (hasColor ? ", ? " : "");
        sql += extraC.equals("") ? "" : ", ? ";
        sql = TextBuilder.newBuilder1(sql).append(extraPlaceholders()).toString() + " ) ";
        number++;
        defaultGuid = ArbSQLGlobal.newGuid();
        addSelectedGuid(defaultGuid);
        ArbDbStatement sh = AppContext.getDb().compileStatement(sql);
        sh.bindInt(1, number);
        sh.bindGuid(2, defaultGuid);
        sh.bindStr(3, code);
        sh.bindStr(4, name);
        sh.bindStr(5, latinName);
        sh.bindStr(6, notes);
        sh.bindBool(7, isViewChecked);
        sh.bindInt(8, this.securityId);
        sh.bindDateTime(9, AppContext.getDateTimeNow());
        sh.bindGuid(10, AppContext.userGuid);
        number = 10;
        if (hasOrdColumn)
        {
            number++;
            int ord = ArbConvert.StrToInt(addressEdit.getText().toString());
            sh.bindInt(number, ord);
        }
        if (hasColor)
        {
            number++;
            sh.bindInt(number, this.colorValue);
        }
        if (!extraC.equals(""))
        {
            number++;
            sh.bindStr(number, phoneEdit.getText().toString());
        }
        nextBindIndex(sh, number);
        bindExtraValues(sh, number);
        sh.executeInsert();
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

    public void onSaved(String guid) {}

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try
        {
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
