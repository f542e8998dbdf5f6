/*
 * Edit screen for a row of the Stores table whose one bound column, ParentGUID, is shown and
 * chosen through a StoresEdit. initLayout sets the layout and then calls startSetting, which looks
 * up that widget and sets it up with this activity. The load, bind, clear and validate overrides
 * all read or write the same storesEdit, so none of them can work before startSetting has found
 * it.
 */
package acc.app.accapp;

import acc.app.acclib.StoresEdit;

import acc.db.arbdatabase.relation.TableRelation;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardStores extends BaseEditActivity
{
	public StoresEdit storesEdit;

	/**
	 * Advances bindIndex once and binds the parent GUID at the new position, so a call starting at
	 * 4 returns 5; if getGUID or bindGuid throws, the error is logged and the already advanced
	 * index is still returned.
	 */
	@Override
	public final int bindValues(ArbDbStatement stmt, int bindIndex)
	{
		try
		{
            bindIndex++;
            stmt.bindGuid(bindIndex, storesEdit.getGUID());
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc584", e);
		}
		return bindIndex;
	}

	@Override
	public final void clearFields(boolean setDefaults)
	{
		// The setDefaults argument is ignored; the base class always receives true.
		super.clearFields(true);
		
		try
		{
			storesEdit.clear();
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
			storesEdit.setGUID(Cur.getGuid("ParentGUID"));
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc1059", e);
		}
	}

	@Override
	public final void initLayout()
	{
		setContentView(R.layout.card_stores);
		startSetting();
	}

	@Override
	public final void addFields()
	{
		addField("ParentGUID", 7);
	}

	@Override
	public final boolean validateForm()
    {
    	try
    	{
		    // A store cannot be its own parent
		    if(!recordGuid.equals("00000000-0000-0000-0000-000000000000"))
		    {
				if (storesEdit.getGUID().equals(recordGuid))
				{
					AppContext.showMessage(R.string.meg_please_check_main_record);
					return false;
				}
		    }
			return super.validateForm();
    	}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc853", e);
			return false;
		}
    }

	@Override
	public final void startSetting()
	{
		try
		{
            title = AppContext.getString(R.string.card_stores);
            tableName = "Stores";
            // Two relation slots are filled at indexes 0 and 1: Bills through addRelation with no
            // key column, and BillsPatterns keyed on DefStoreGUID.
            relations = new TableRelation[2];
            addRelation(0, "Bills");
            addRelationByKey(1, "BillsPatterns", "DefStoreGUID");
			      
			setTable("card_stores", false, false);
			useTable = true;

			storesEdit = (StoresEdit) findViewById(R.id.editStores);
			storesEdit.initStoresEdit(this);
			
			initialized = true;
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc189", e);
		}
		super.startSetting();
	}
}
