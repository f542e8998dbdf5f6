/*
 * Edit screen for a transfer pattern in the TransferPatterns table, pairing each default account,
 * store and bill pattern on a From side with its counterpart on a To side, plus a default price
 * choice and six option flags. startSetting finds each widget and loads its choices, and
 * initLayout calls it only after the layout is set. loadFromCursor fills the widgets from a row,
 * and bindValues writes them back in the order addFields declares. validateForm blocks saving
 * until both bill patterns are chosen and, with automatic entry on, the From bill and cash
 * accounts too.
 */
package acc.app.accapp;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.BillsPatternsEdit;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.StoresEdit;

import acc.db.arbdatabase.relation.TableRelation;

import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.BaseEditActivity;

public class CardTransferPatterns extends BaseEditActivity
{
	/**
	 * Each account field comes in a From/To pair; only the From member of each pair gets a label
	 * TextView in startSetting.
	 */
	public AccountsEdit billAccFromEdit;
	public AccountsEdit billAccToEdit;
	public AccountsEdit cashAccFromEdit;
	public AccountsEdit cashAccToEdit;
	public AccountsEdit bankAccFromEdit;
	public AccountsEdit bankAccToEdit;
	public AccountsEdit discAccFromEdit;
	public AccountsEdit discAccToEdit;
	public AccountsEdit extraAccFromEdit;
	public AccountsEdit extraAccToEdit;
	public AccountsEdit taxAccFromEdit;
	public AccountsEdit taxAccToEdit;
	public StoresEdit storeFromEdit;
	public StoresEdit storeToEdit;
	public BillsPatternsEdit patternsFromEdit;
	public BillsPatternsEdit patternsToEdit;
    /**
     * Its selected index, not a price amount, is what gets stored in DefPrice.
     */
    public PriceSpinner priceSpinner;
	public CheckBox autoEntryCheck;
	public CheckBox unityCheck;
    public CheckBox priceCheck;
	public CheckBox vatCheck;
	public CheckBox notesCheck;
	public CheckBox customerCheck;

	/**
	 * Binds 23 values after the incoming index: eight From GUIDs, eight To GUIDs, the price index
	 * and six flags, so a call starting at 0 returns 23. The sequence matches addFields column by
	 * column, including customer before notes, although the fields are declared in the other
	 * order; on an exception binding stops and the index reached so far is returned.
	 */
	@Override
	public final int bindValues(ArbDbStatement stmt, int bindIndex)
	{
		try
		{
			bindIndex++;
			stmt.bindGuid(bindIndex, billAccFromEdit.getGUID());
			
			bindIndex++;
			stmt.bindGuid(bindIndex, cashAccFromEdit.getGUID());
			
			bindIndex++;
			stmt.bindGuid(bindIndex, bankAccFromEdit.getGUID());
			
			bindIndex++;
            stmt.bindGuid(bindIndex, discAccFromEdit.getGUID());

			bindIndex++;
			stmt.bindGuid(bindIndex, extraAccFromEdit.getGUID());
			
			bindIndex++;
			stmt.bindGuid(bindIndex, taxAccFromEdit.getGUID());
			bindIndex++;
			stmt.bindGuid(bindIndex, storeFromEdit.getGUID());
			bindIndex++;
            stmt.bindGuid(bindIndex, patternsFromEdit.getGUID());

			bindIndex++;
			stmt.bindGuid(bindIndex, billAccToEdit.getGUID());
			
			bindIndex++;
			stmt.bindGuid(bindIndex, cashAccToEdit.getGUID());
			
			bindIndex++;
			stmt.bindGuid(bindIndex, bankAccToEdit.getGUID());
			
			bindIndex++;
            stmt.bindGuid(bindIndex, discAccToEdit.getGUID());

			bindIndex++;
			stmt.bindGuid(bindIndex, extraAccToEdit.getGUID());
			
			bindIndex++;
			stmt.bindGuid(bindIndex, taxAccToEdit.getGUID());
			bindIndex++;
			stmt.bindGuid(bindIndex, storeToEdit.getGUID());
			bindIndex++;
            stmt.bindGuid(bindIndex, patternsToEdit.getGUID());

			bindIndex++;
            // getIndex gives the spinner position, which loadFromCursor restores with
            // setSelection.
            stmt.bindInt(bindIndex, priceSpinner.getIndex());
			bindIndex++;
			stmt.bindBool(bindIndex, autoEntryCheck.isChecked());
			bindIndex++;
			stmt.bindBool(bindIndex, unityCheck.isChecked());
            bindIndex++;
            stmt.bindBool(bindIndex, priceCheck.isChecked());
			bindIndex++;
			stmt.bindBool(bindIndex, vatCheck.isChecked());
			bindIndex++;
            stmt.bindBool(bindIndex, customerCheck.isChecked());
			bindIndex++;
            stmt.bindBool(bindIndex, notesCheck.isChecked());
		}
		catch (Exception e)
		{
			
			ArbGlobal.addError("Acc174", e);
		}
		return bindIndex;
	}

	@Override
	public final void clearFields(boolean setDefaults)
	{
		// setDefaults is ignored and the base class always gets true; below, only the two pattern
		// pickers and customerCheck are reset, while the account and store edits, the price
		// spinner and the other five flags keep what they showed unless the base class resets
		// them.
		super.clearFields(true);
		
		try
		{
			patternsFromEdit.clear();
			patternsToEdit.clear();
			customerCheck.setChecked(false);
		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc172", e);
		}
	}

	@Override
	public final void loadFromCursor(ArbDbCursor Cur)
	{
		try
		{
			billAccFromEdit.setGUID(Cur.getGuid("DefBillAccFromGUID"));
			cashAccFromEdit.setGUID(Cur.getGuid("DefCashAccFromGUID"));
			bankAccFromEdit.setGUID(Cur.getGuid("DefBankAccFromGUID"));
			discAccFromEdit.setGUID(Cur.getGuid("DefDiscAccFromGUID"));
			extraAccFromEdit.setGUID(Cur.getGuid("DefExtraAccFromGUID"));
			taxAccFromEdit.setGUID(Cur.getGuid("DefTaxAccFromGUID"));
			storeFromEdit.setGUID(Cur.getGuid("DefStoreFromGUID"));
			
			patternsFromEdit.setGUID(Cur.getGuid("PatternsFromGUID"));
			billAccToEdit.setGUID(Cur.getGuid("DefBillAccToGUID"));
			cashAccToEdit.setGUID(Cur.getGuid("DefCashAccToGUID"));
			bankAccToEdit.setGUID(Cur.getGuid("DefBankAccToGUID"));
			discAccToEdit.setGUID(Cur.getGuid("DefDiscAccToGUID"));
			extraAccToEdit.setGUID(Cur.getGuid("DefExtraAccToGUID"));
			taxAccToEdit.setGUID(Cur.getGuid("DefTaxAccToGUID"));
			storeToEdit.setGUID(Cur.getGuid("DefStoreToGUID"));
			patternsToEdit.setGUID(Cur.getGuid("PatternsToGUID"));

            // DefPrice is treated as a spinner position, the inverse of getIndex in bindValues.
            priceSpinner.setSelection(Cur.getInt("DefPrice"));
            autoEntryCheck.setChecked(Cur.getBool("IsAutoEntry"));
            unityCheck.setChecked(Cur.getBool("IsUnity"));
            priceCheck.setChecked(Cur.getBool("IsPrice"));
            vatCheck.setChecked(Cur.getBool("IsVAT"));
            customerCheck.setChecked(Cur.getBool("IsCustomer"));
            notesCheck.setChecked(Cur.getBool("IsNotes"));
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc171", e);
		}
	}

	@Override
	public final void initLayout()
	{
		setContentView(R.layout.card_patternstransfers);
		startSetting();
	}

	@Override
	public final void addFields()
	{
		// Columns bound with bindGuid are registered here with 7, the flags bound with bindBool
		// with 6 and DefPrice with 3; bindValues follows this exact order column by column.
		addField("DefBillAccFromGUID", 7);
		addField("DefCashAccFromGUID", 7);
		addField("DefBankAccFromGUID", 7);
		addField("DefDiscAccFromGUID", 7);
        addField("DefExtraAccFromGUID", 7);
		addField("DefTaxAccFromGUID", 7);
		addField("DefStoreFromGUID", 7);
		addField("PatternsFromGUID", 7);

		addField("DefBillAccToGUID", 7);
		addField("DefCashAccToGUID", 7);
		addField("DefBankAccToGUID", 7);
		addField("DefDiscAccToGUID", 7);
        addField("DefExtraAccToGUID", 7);
		addField("DefTaxAccToGUID", 7);
		addField("DefStoreToGUID", 7);
		addField("PatternsToGUID", 7);

        addField("DefPrice", 3);
        addField("IsAutoEntry", 6);
        addField("IsUnity", 6);
        addField("IsPrice", 6);
        addField("IsVAT", 6);
        addField("IsCustomer", 6);
        addField("IsNotes", 6);
	}

	@Override
	public final boolean validateForm()
    {
    	try
    	{
            // Checks run in a fixed order and stop at the first failure, so a form missing both
            // patterns and the cash account reports only the From pattern; both pattern checks
            // show the same meg_check_bill message, so the user is not told which side is missing.
            if (patternsFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            {
                AppContext.showMessage(R.string.meg_check_bill);
                return false;
            }

            if (patternsToEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            {
                AppContext.showMessage(R.string.meg_check_bill);
                return false;
            }

            // Automatic entries need the source accounts
            if (autoEntryCheck.isChecked())
            {
                // Only the From bill and cash accounts are required; the bank, discount, extra and
                // tax accounts and every To account may stay at the all-zero GUID even with
                // automatic entry on.
                if (billAccFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                {
                    AppContext.showMessage(R.string.meg_check_materials_account);
                    return false;
                }

                if (cashAccFromEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
                {
                    AppContext.showMessage(R.string.meg_check_cash_account);
                    return false;
                }
            }
			// Reached only when every check above passes; the result then comes from the base
			// class check.
			return super.validateForm();
    	}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc1114", e);
			return false;
		}
    }

	@Override
	public final void startSetting()
	{
		try
		{
			String transType = AppContext.getString(R.string.transfers_type);
			((TextView) findViewById(R.id.textTitle)).setText(transType);

            tableName = "TransferPatterns";

            // A single relation slot, filled at index 0 with TransferOperation keyed on
            // TransferPatternsGUID.
            relations = new TableRelation[1];
            addRelationByKey(0, "TransferOperation", "TransferPatternsGUID");

			setTable("bills_patterns", false, false);
			useTable = true;

			billAccFromEdit = (AccountsEdit) findViewById(R.id.editDefBillAccFrom);
			billAccFromEdit.label = (TextView) findViewById(R.id.textDefBillAcc);
			// Both From and To account edits load postable accounts with this activity; each From
			// edit receives its label before loading.
			billAccFromEdit.loadPostableAccounts(this);

			billAccToEdit = (AccountsEdit) findViewById(R.id.editDefBillAccTo);
			billAccToEdit.loadPostableAccounts(this);

			cashAccFromEdit = (AccountsEdit) findViewById(R.id.editDefCashAccFrom);
			cashAccFromEdit.label = (TextView) findViewById(R.id.textDefCashAcc);
			cashAccFromEdit.loadPostableAccounts(this);

			cashAccToEdit = (AccountsEdit) findViewById(R.id.editDefCashAccTo);
			cashAccToEdit.loadPostableAccounts(this);

			bankAccFromEdit = (AccountsEdit) findViewById(R.id.editDefBankAccFrom);
			bankAccFromEdit.label = (TextView) findViewById(R.id.textDefBankAcc);
			bankAccFromEdit.loadPostableAccounts(this);

			bankAccToEdit = (AccountsEdit) findViewById(R.id.editDefBankAccTo);
			bankAccToEdit.loadPostableAccounts(this);

			discAccFromEdit = (AccountsEdit) findViewById(R.id.editDefDiscAccFrom);
			discAccFromEdit.label = (TextView) findViewById(R.id.textDefDiscAcc);
			discAccFromEdit.loadPostableAccounts(this);

			discAccToEdit = (AccountsEdit) findViewById(R.id.editDefDiscAccTo);
			discAccToEdit.loadPostableAccounts(this);

			extraAccFromEdit = (AccountsEdit) findViewById(R.id.editDefExtraAccFrom);
			extraAccFromEdit.label = (TextView) findViewById(R.id.textDefExtraAcc);
			extraAccFromEdit.loadPostableAccounts(this);

			extraAccToEdit = (AccountsEdit) findViewById(R.id.editDefExtraAccTo);
			extraAccToEdit.loadPostableAccounts(this);

			taxAccFromEdit = (AccountsEdit) findViewById(R.id.editDefTaxAccFrom);
			taxAccFromEdit.label = (TextView) findViewById(R.id.textDefTaxAcc);
			taxAccFromEdit.loadPostableAccounts(this);

			taxAccToEdit = (AccountsEdit) findViewById(R.id.editDefTaxAccTo);
			taxAccToEdit.loadPostableAccounts(this);

            storeFromEdit = (StoresEdit) findViewById(R.id.editDefStoreFrom);
			storeFromEdit.label = (TextView) findViewById(R.id.textDefStore);
			storeFromEdit.initStoresEdit(this);
			
			storeToEdit = (StoresEdit) findViewById(R.id.editDefStoreTo);
			storeToEdit.initStoresEdit(this);

            patternsFromEdit = (BillsPatternsEdit) findViewById(R.id.editBillsPatternsFrom);
			patternsFromEdit.loadBillsPatterns(this);

			patternsToEdit = (BillsPatternsEdit) findViewById(R.id.editBillsPatternsTo);
			patternsToEdit.loadBillsPatterns(this);

			priceSpinner = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
            priceSpinner.loadPriceItems(this, false);

			autoEntryCheck = (CheckBox) findViewById(R.id.checkAutoEntry);
            unityCheck = (CheckBox) findViewById(R.id.checkUnity);
            priceCheck = (CheckBox) findViewById(R.id.checkPrice);
			vatCheck = (CheckBox) findViewById(R.id.checkVAT);
			customerCheck = (CheckBox) findViewById(R.id.checkCustomer);
			notesCheck = (CheckBox) findViewById(R.id.checkNotes);

			// initialized is set only if every lookup and load above succeeded; an exception skips
			// it, but super.startSetting still runs.
			initialized = true;
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc591", e);
		}
		
		super.startSetting();
		
		// Runs after super.startSetting in its own try block, so the two heading TextViews are
		// centred even when the setup above failed; both blocks log under Acc591.
		try
		{
			TextView textOut = (TextView)findViewById(R.id.textOut);
			TextView textIn = (TextView)findViewById(R.id.textIn);
		
			textOut.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 
			textIn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 
		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc591", e);
		}
	}
}
