/*
 * Edits one row of the Accounts table through the shared record-editing base activity.
 * startSetting wires the widgets, beforeLayout registers ten extra columns, readExtraFields fills
 * the widgets from a stored row, and nextBindIndex writes them back in that same column order. The
 * new account's code and its default final account come from the chosen parent in showCode, which
 * the loading flag switches off while a stored record is being read. A save is refused for account
 * types past the second spinner entry, and when the parent account already appears in
 * EntryBondsItems.
 */
package acc.db.accapp;

import acc.db.acclib.AccountTypeSpinner;
import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.TaxesEdit;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardAccounts extends EditableRecordActivity
{
	public final static int typeNone = 0;

	public AccountTypeSpinner typeSpinner;
	public AccountsEdit parentAccountEdit;
	public AccountsEdit finalAccountEdit;
	public CostEdit costEdit;
	public TaxesEdit taxesEdit;
	public ArbDBEditText taxNumberEdit;
	public RadioButton balanceRadio0;
	public RadioButton balanceRadio1;
	public RadioButton balanceRadio2;

	/**
	 * Currency of the account. When it still holds this initial all-zero value at save time,
	 * nextBindIndex binds the default currency at rate 1 instead.
	 */
	public String currencyGuid = "00000000-0000-0000-0000-000000000000";

	public double currencyRate = 1;

	/**
	 * While false, showCode returns at once. readExtraFields and loadRecordById clear it so that
	 * filling the widgets from a stored row cannot overwrite that row's code or final account,
	 * then set it back to true.
	 */
	public boolean loading = true;

	public CardAccounts()
	{
		super();
	}

	@Override
	public final void initLayout()
	{
		setContentView(R.layout.card_accounts);

		startSetting();
	}

	@Override
	public final boolean validateForSave()
	{
		// Only spinner indexes 0 and 1 can be saved; any later type stops the save with a message.
		if (typeSpinner.getIndex() > 1)
		{
			showMes(R.string.mes_there_features_supported_android_version);

			return false;
		}

		return super.validateForSave();
	}

	@Override
	public final boolean checkBeforeSave() throws Exception
	{
		final String parentGuid = parentAccountEdit.getGUID();

		// The parent GUID is placed inline in the filter. A count above zero means the parent
		// already has entry lines, and the save is refused with a dialog.
		boolean fBonds = AppContext.getDb().getCount("EntryBondsItems", "AccountGUID = '" + parentGuid + "'") > 0;

		if (fBonds)
		{
			showMesDialog(R.string.mes_main_account_used_restrictions);

			return false;
		}

		return super.checkBeforeSave();
	}

	@Override
	public final void beforeLayout()
	{
		// The order here matches the bind offsets in nextBindIndex, from ParentGUID at index + 1
		// through TaxNumber at index + 10.
		addExtraField("ParentGUID");
		addExtraField("FinalGUID");
		addExtraField("CostGUID");
		addExtraField("TaxGUID");
		addExtraField("CurrencyGUID");
		addExtraField("CurrencyVal");
		addExtraField("IsForceCostCenter");
		addExtraField("Type");
		addExtraField("TypeBalance");
		addExtraField("TaxNumber");
	}

	@Override
	public final void startSetting()
	{
		// Automatic numbering stays off because showCode builds the code from the parent account.
		autoCode = false;

		titleText = AppContext.getLang(R.string.card_accounts);

		tableName = "Accounts";

		nameRequired = true;
		loadPermissions("card_accounts", true, false);

		addLinkedTable("Customers");
		addLinkedTable("EntryBondsItems");
		addLinkedTable("Bonds");

		addLinkedTable("Bills", "CustAccGUID");
		addLinkedTable("Accounts", "ParentGUID");
		addLinkedTable("Accounts", "FinalGUID");
		addLinkedTable("BillsPatterns", "DefBillAccGUID");
		addLinkedTable("BillsPatterns", "DefCashAccGUID");
		addLinkedTable("BillsPatterns", "DefDiscAccGUID");
		addLinkedTable("BillsPatterns", "DefExtraAccGUID");
		addLinkedTable("BillsPatterns", "DefTaxAccGUID");
		addLinkedTable("BillsPatterns", "DefVatAccGUID");
		addLinkedTable("BondsPatterns", "DefAccGUID");
		addLinkedTable("BondsPatterns", "DefAccFaceGUID");
		addLinkedTable("BillsPatterns", "DefBankAccGUID");
		addLinkedTable("BillsPatterns", "DefPaypalAccGUID");
		addLinkedTable("BillsPatterns", "DefGiftAccGUID");
		addLinkedTable("BillsPatterns", "DefCardAccGUID");

		parentAccountEdit = (AccountsEdit) findViewById(R.id.parent_account);
		// Each parent row then carries its FinalGUID in hold1, which showCode reads to prefill the
		// final account.
		parentAccountEdit.hold1Field = "FinalGUID";
		parentAccountEdit.loadAccountsWithFilter(this, "");
		parentAccountEdit.setOnSetGuid(new CallbackDispatcher(this, 12));

		finalAccountEdit = (AccountsEdit) findViewById(R.id.final_account);
		// Only accounts with Type = 2 are offered as final accounts.
		finalAccountEdit.loadAccountsWithFilter(this, "Type = 2");

		typeSpinner = (AccountTypeSpinner) findViewById(R.id.account_type_spinner);

		try
		{
			typeSpinner.setSimpleItems(this, null, LabelIdTables.accountTypes);
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc229", ex);
		}

		costEdit = (CostEdit) findViewById(R.id.cost_edit);
		costEdit.labelView = (TextView) findViewById(R.id.cost_edit_name);
		costEdit.loadCosts(this);

		taxesEdit = (TaxesEdit) findViewById(R.id.taxes_edit);
		taxesEdit.labelView = (TextView) findViewById(R.id.taxes_edit_name);
		taxesEdit.configure(this);

		taxNumberEdit = (ArbDBEditText) findViewById(R.id.textTaxNumber);

		balanceRadio0 = (RadioButton) findViewById(R.id.radio_balance_0);
		balanceRadio1 = (RadioButton) findViewById(R.id.radioBalance1);
		balanceRadio2 = (RadioButton) findViewById(R.id.radioBalance2);

		Button costButton = (Button) findViewById(R.id.button_cost);
		costButton.setOnClickListener(new ViewClickHandler(this, 9));

		// The tax section is shown only when the business setting is on.
		if (SettingsStore.isBusinessEnabled())
			findViewById(R.id.linear_tax).setVisibility(View.VISIBLE);

		pendingLoad = true;

		super.startSetting();
	}

	@Override
	public final void resetFields(boolean refresh)
	{
		super.resetFields(true);

		try
		{
			currencyGuid = "00000000-0000-0000-0000-000000000000";
			currencyRate = 1;

			// Re-enabled here because readExtraFields locks the type of a loaded account.
			typeSpinner.setEnabled(true);

			// Recomputes the code and the default final account from whatever row the parent
			// editor now holds.
			showCode(parentAccountEdit.getDBRow());

			setBalanceType(typeNone);

			taxNumberEdit.setText("");
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc172", ex);
		}
	}

	@Override
	public final int nextBindIndex(ArbDbStatement statement, int index) throws SQLException
	{
		// A row that still holds the initial all-zero currency is saved with the default currency
		// at rate 1.
		if (currencyGuid.equals("00000000-0000-0000-0000-000000000000"))
		{
			currencyGuid = AppContext.defaultCurrency.guid;
			currencyRate = 1;
		}

		// The parent and final GUIDs go through TextBuilder.bindGuid, which returns the next
		// position. The cost GUID is bound at that returned position, and the later fields use
		// fixed offsets from index.
		int position = TextBuilder.bindGuid(parentAccountEdit, statement, index + 1, index, 2);

		position = TextBuilder.bindGuid(finalAccountEdit, statement, position, index, 3);

		statement.bindGuid(position, costEdit.getGUID());

		statement.bindGuid(index + 4, taxesEdit.getGUID());

		statement.bindGuid(index + 5, currencyGuid);

		statement.bindDouble(index + 6, currencyRate);

		// IsForceCostCenter is true exactly when a cost center has been chosen.
		boolean boolVal = !costEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");

		statement.bindBool(index + 7, boolVal);

		// Type is stored one-based: spinner index 0 is saved as 1, and readExtraFields subtracts 1
		// when loading.
		statement.bindInt(index + 8, typeSpinner.getIndex() + 1);

		// Balance type is 0 unless the second radio (giving 1) or the third radio (giving 2) is
		// checked.
		int balanceType = typeNone;

		if (balanceRadio1.isChecked())
			balanceType = 1;
		else if (balanceRadio2.isChecked())
			balanceType = 2;

		statement.bindInt(index + 9, balanceType);

		statement.bindStr(index + 10, taxNumberEdit.getStr());

		// Returns index + 10, the last offset bound here.
		return index + 10;
	}

	@Override
	public final void readExtraFields(ArbDbCursor cur) throws Exception
	{
		loading = false;

		parentAccountEdit.setGUID(cur.getStr("ParentGUID"));

		finalAccountEdit.setGUID(cur.getStr("FinalGUID"));

		costEdit.setGUID(cur.getGuid("CostGUID"));

		taxesEdit.setGUID(cur.getGuid("TaxGUID"));

		currencyGuid = cur.getGuid("CurrencyGUID");

		currencyRate = cur.getDouble("CurrencyVal");

		typeSpinner.setIndex(cur.getInt("Type") - 1);

		int balanceType = cur.getInt("TypeBalance");

		setBalanceType(balanceType);

		taxNumberEdit.setText(cur.getStr("TaxNumber"));

		// The type of an account read from the database cannot be changed until resetFields
		// re-enables the spinner.
		typeSpinner.setEnabled(false);

		loading = true;
	}

	// Fills the final account from the parent row and derives the new account code from the parent's code
	public final void showCode(ListItem fields)
	{
		if (!loading)
			return;

		try
		{
			String Guid = fields.guid;

			String finalGuid = ArbConvert.StrToGUID(fields.hold1);

			// The parent's final account is copied only if none is chosen yet, so an existing
			// choice is kept.
			if (!finalGuid.equals("00000000-0000-0000-0000-000000000000") && finalAccountEdit.isEmptyGuid())
				finalAccountEdit.setGUID(finalGuid);

			// With no parent selected, a fresh top-level code comes from
			// CodeGenerator.generateCode.
			if (Guid.equals("00000000-0000-0000-0000-000000000000"))
				mainEdit.setText(CodeGenerator.generateCode(tableName, secondaryFilter));
			else
			{
				String num = CodeGenerator.createCodeFromServer(tableName, Guid, "", true);

				// When the server returns "1", the code becomes the parent's own code followed by
				// "01"; for a parent coded 12 this gives 1201.
				if (num.equals("1"))
					num = AppContext.getDb().getValueStr(tableName, codeColumn, " GUID = '" + Guid + "'", "") + "01";

				mainEdit.setText(num);
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc170", ex);
		}
	}

	public final void setBalanceType(int type)
	{
		// For 0, 1 or 2 exactly one radio ends up checked; any other value leaves all three
		// unchecked.
		balanceRadio0.setChecked(type == typeNone);
		balanceRadio1.setChecked(type == 1);
		balanceRadio2.setChecked(type == 2);
	}

	@Override
	public final void loadRecordById(int id, String tableName)
	{
		// Suspends showCode while the base class loads the row, then turns it back on.
		loading = false;

		super.loadRecordById(id, tableName);

		loading = true;
	}
}
