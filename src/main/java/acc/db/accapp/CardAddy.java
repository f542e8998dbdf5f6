/*
 * Edits one row of the Addy table, in which each address may point to a parent address and a
 * branch. beforeLayout registers ParentGUID and BranchGUID, readExtraFields fills both editors
 * from a stored row, and nextBindIndex binds them back in that order right after the base columns.
 */
package acc.db.accapp;

import acc.db.acclib.AddyEdit;
import acc.db.acclib.BranchsEdit;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardAddy extends EditableRecordActivity
{
	public AddyEdit parentAddyEdit;
	public BranchsEdit branchEdit;

	public CardAddy()
	{
		super();
	}

	@Override
	public final void initLayout()
	{
		setContentView(R.layout.card_addy);

		startSetting();
	}

	@Override
	public final boolean validateForSave()
	{
		try
		{
			// An address cannot be its own parent
			if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && parentAddyEdit.getGUID().equals(currentGuid))
			{
				showMes(R.string.meg_check_group);

				return false;
			}

			// The self-parent check applies only to a record that already has a GUID; new records
			// skip it.
			return super.validateForSave();
		}
		catch (Exception ex)
		{
			// Any error during the checks blocks the save.
			ArbGlobal.addError("Acc847", ex);

			return false;
		}
	}

	@Override
	public final void beforeLayout()
	{
		addExtraField("ParentGUID");
		addExtraField("BranchGUID");
	}

	@Override
	public final void startSetting()
	{
		try
		{
			titleText = getLang(R.string.card_regions);

			tableName = "Addy";

			loadPermissions("card_address", false, false);
			nameRequired = false;
			copyNameToLatin = false;
			parentCheck = true;

			parentAddyEdit = (AddyEdit) findViewById(R.id.parent_account);
			parentAddyEdit.loadAddresses(this);

			branchEdit = (BranchsEdit) findViewById(R.id.card_branchs_branch_edit);
			branchEdit.labelView = (TextView) findViewById(R.id.card_branchs_branch_name);
			branchEdit.loadBranches(this);

			pendingLoad = true;
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc1061", ex);
		}

		// Runs even if the setup above failed, after that error has been logged.
		super.startSetting();
	}

	@Override
	public final void resetFields(boolean refresh)
	{
		super.resetFields(true);

		try
		{
			parentAddyEdit.clear();

			branchEdit.clear();
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc183", ex);
		}
	}

	@Override
	public final int nextBindIndex(ArbDbStatement statement, int index)
	{
		// Parent goes to index + 1 and branch to index + 2, the order set in beforeLayout; the
		// returned value is the last position bound.
		statement.bindGuid(++index, parentAddyEdit.getGUID());
		statement.bindGuid(++index, branchEdit.getGUID());

		return index;
	}

	@Override
	public final void readExtraFields(ArbDbCursor cur)
	{
		parentAddyEdit.setGUID(cur.getGuid("ParentGUID"));
		branchEdit.setGUID(cur.getGuid("BranchGUID"));
	}
}
