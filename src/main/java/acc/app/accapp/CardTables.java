/*
 * Edit screen for the Tables table, binding four columns: a host GUID picked through a
 * WaitersEdit, a showroom GUID, a person count and a material-open flag. initLayout sets the
 * layout and then calls startSetting, which looks up each widget and sets up the two picker edits
 * with this activity. loadFromCursor copies a row into the widgets, and bindValues reads them back
 * in the order addFields lists the columns.
 */
package acc.app.accapp;

import acc.app.acclib.ShowroomsEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.ArbDBEditText;

import acc.db.arbdatabase.relation.TableRelation;

import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.BaseEditActivity;

public class CardTables extends BaseEditActivity
{
	public WaitersEdit hostsEdit;
	public ShowroomsEdit showroomsEdit;
	public ArbDBEditText personsEdit;
    public CheckBox      materialOpenCheck;

	/**
	 * Binds four values after the incoming index, so a call starting at 0 fills positions 1 to 4
	 * and returns 4; an exception stops the binding and returns the index reached so far.
	 */
	@Override
	public final int bindValues(ArbDbStatement stmt, int bindIndex)
	{
		try
		{
            bindIndex++;
            stmt.bindGuid(bindIndex, hostsEdit.getGUID());
			
            bindIndex++;
            stmt.bindGuid(bindIndex, showroomsEdit.getGUID());
			
            bindIndex++;
            stmt.bindInt(bindIndex, personsEdit.getInt());
            
            bindIndex++;
            stmt.bindBool(bindIndex, materialOpenCheck.isChecked());
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc585", e);
		}
		return bindIndex;
	}

	@Override
	public final void clearFields(boolean setDefaults)
	{
		// Resets the host, showroom and person fields; materialOpenCheck is not touched here, so
		// it keeps its last state unless the base class clears it.
		super.clearFields(true);
		
		try
		{
			hostsEdit.clear();
			showroomsEdit.clear();
			personsEdit.setText("");
		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc183", e);
		}
	}

	@Override
	public final void loadFromCursor(ArbDbCursor Cur)
	{ 
		try
		{
			hostsEdit.setGUID(Cur.getGuid("HostGUID"));
			showroomsEdit.setGUID(Cur.getGuid("ShowroomGUID"));
            personsEdit.setInt(Cur.getInt("Persons"));
            materialOpenCheck.setChecked(Cur.getBool("IsMaterialOpen"));
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc1060", e);
		}
	}

	@Override
	public final void initLayout()
	{
		setContentView(R.layout.card_tables);
		startSetting();
	}

	@Override
	public final void addFields()
	{
        addField("HostGUID", 7);
        addField("ShowroomGUID", 7);
        addField("Persons", 2);
        addField("IsMaterialOpen", 6);
	}

	@Override
	public final void startSetting()
	{
		try
		{
		    ((TextView)findViewById(R.id.textTitle)).setText(getLang(R.string.card_tables));
            tableName = "Tables";
			
			setTable("card_tables", false, false);
			useTable = true;
			
			// A single relation slot, index 0, pointing at the Pos table.
			relations = new TableRelation[1];
			addRelation(0, "Pos");
			
			hostsEdit = (WaitersEdit) findViewById(R.id.editHosts);
			// Each picker gets its label TextView before its setup call runs.
			hostsEdit.label = (TextView) findViewById(R.id.textHosts);
			hostsEdit.setupWaitersData(this);
			
			showroomsEdit = (ShowroomsEdit) findViewById(R.id.editShowrooms);
			showroomsEdit.label = (TextView) findViewById(R.id.textShowrooms);
			showroomsEdit.initShowroomsEdit(this);

            personsEdit = (ArbDBEditText) findViewById(R.id.editPersons);
            materialOpenCheck = (CheckBox) findViewById(R.id.checkIsMaterialOpen);
			
			initialized = true;
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc189", e);
		}
		super.startSetting();
	}
}
