/*
 * Edit card for rows of the Accounts table. registerColumnTypes declares the extra columns, and
 * bindParams binds their values in the same order, starting after the base class's index, so the
 * two lists must stay aligned. startSetting sets up the parent, final, cost, tax and type editors
 * and the tables that reference Accounts. loadFromCursor fills the editors from a row, and
 * resetForNewAccount clears them. parentLookupEnabled turns off code generation while a record
 * loads, so picking a parent proposes a new code only for user changes or new accounts.
 */
package acc.app.accapp;

import a.AppConstants;

import acc.app.acclib.AccountTypeSpinner;
import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.TaxesEdit;
import acc.db.arbdatabase.AccountsEditBase;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.TableRelations;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccountSelection;
import d.AppDatabase;
import d.AppSettings;
import d.BaseEditActivity;

public class CardAccounts extends BaseEditActivity {
	public AccountsEdit parentAccountsEdit;
	public AccountsEdit finalAccountsEdit;
	public AccountTypeSpinner accountTypeSpinner;
	public RadioButton debitCreditRadio;
	public RadioButton debitRadio;
	public RadioButton creditRadio;
	public CostEdit costEdit;
	public TaxesEdit taxesEdit;
    public ArbDBEditText taxNumberEdit;
	
	/**
	 * While false, updateAccountCode does nothing. It is cleared around record loads.
	 */
	public boolean parentLookupEnabled = true;
	
	@Override
	public final int bindParams(ArbDbStatement statement, int index) {
		// index arrives as the last position the base class bound and is incremented before each
		// bind. Entering with 5 binds positions 6 to 13 and returns 13.
		index++;
		try {
			statement.bindGuid(index, parentAccountsEdit.getGUID());
			index++;
			statement.bindGuid(index, finalAccountsEdit.getGUID());
			index++;
			statement.bindGuid(index, costEdit.getGUID());
			index++;
			statement.bindGuid(index, taxesEdit.getGUID());
			index++;
			// IsForceCostCenter is not edited directly; it is true exactly when a non-zero cost
			// center is chosen.
			boolean isCheckForceCostcenter = ! costEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");
			statement.bindBool(index, isCheckForceCostcenter);
			index++;
			// Spinner positions start at 0 while stored types start at 1; loadFromCursor subtracts
			// 1 again.
			statement.bindInt(index, accountTypeSpinner.getIndex() + 1);
			index++;
			// 0 is stored unless the debit radio (1) or the credit radio (2) is checked.
			int typeBalance = 0;
			if (debitRadio.isChecked()) {
				typeBalance = 1;
			} else if (creditRadio.isChecked()) {
				typeBalance = 2;
			}
			statement.bindInt(index, typeBalance);
			index++;
            statement.bindStr(index, taxNumberEdit.getStr());
		} catch (Exception e) {
			ArbGlobal.addError("Acc174", e);
		}
		return index;
	}

	@Override
	public final void initView() {
		setContentView(R.layout.card_accounts);
		startSetting();
	}
	
	@Override
	public final void registerColumnTypes() {
		// The type codes pair with the bind calls in bindParams: 7 with bindGuid, 6 with bindBool,
		// 3 with bindInt and 2 with bindStr.
		addColumnType("ParentGUID", 7);
		addColumnType("FinalGUID", 7);
		addColumnType("CostGUID", 7);
        addColumnType("TaxGUID", 7);
		addColumnType("IsForceCostCenter", 6);
		addColumnType("Type", 3);
		addColumnType("TypeBalance", 3);
		addColumnType("TaxNumber", 2);
	}

	@Override
	public final void startSetting() {
		try {
			title = AppDatabase.getLangText(R.string.card_accounts);
			tableName = "Accounts";
			deleteEnabled = true;

			setupSettings("card_accounts", true, false);

			// The array size must equal the number of addRelation calls, which use indices 0
			// through 13.
			relations = new TableRelations.TableRelation[14];
			addRelation(0, "Customers");
			addRelation(1, "EntryBondsItems");
			addRelation(2, "Bonds");
			addRelation(3, "Bills", "CustAccGUID");
			addRelation(4, "Accounts", "ParentGUID");
			addRelation(5, "Accounts", "FinalGUID");
			addRelation(6, "BillsPatterns", "DefBillAccGUID");
			addRelation(7, "BillsPatterns", "DefCashAccGUID");
			addRelation(8, "BillsPatterns", "DefDiscAccGUID");
			addRelation(9, "BillsPatterns", "DefExtraAccGUID");
			addRelation(10, "BillsPatterns", "DefTaxAccGUID");
			addRelation(11, "BondsPatterns", "DefAccGUID");
			addRelation(12, "BondsPatterns", "DefAccFaceGUID");
			addRelation(13, "BillsPatterns", "DefBankAccGUID");
			
			parentAccountsEdit = (AccountsEdit) findViewById(R.id.editParent);
			parentAccountsEdit.loadAccounts(this, "");
			parentAccountsEdit.setOnSetGuid(new AccountsEditBase.OnSetGuidListener() {
			    @Override
			    public void onSetGuid(AccountSelection item, String oldGuid) {
                    // Choosing a parent proposes the next code under it, unless
                    // parentLookupEnabled is false.
                    updateAccountCode(item.guid);
                }
            });
			
			finalAccountsEdit = (AccountsEdit) findViewById(R.id.editFinal);
			// Only accounts with Type = 2 can be chosen as the final account.
			finalAccountsEdit.loadAccounts(this, "Type = 2");
			
			accountTypeSpinner = (AccountTypeSpinner) findViewById(R.id.spinnerType);
			try {
				accountTypeSpinner.init(this, null, AppConstants.accountTypes);
			} catch (Exception e) {
				ArbGlobal.addError("Acc229", e);
			}
			
			costEdit = (CostEdit) findViewById(R.id.editCost);
			costEdit.labelView = (TextView) findViewById(R.id.textCost);
			costEdit.loadCostCenters(this);

			taxesEdit = (TaxesEdit)findViewById(R.id.editTaxes);
			taxesEdit.labelView = (TextView)findViewById(R.id.textTax);
			taxesEdit.initTaxesEdit(this);

            taxNumberEdit = (ArbDBEditText) findViewById(R.id.editTaxNumber);

			debitCreditRadio = (RadioButton) findViewById(R.id.radioDebitCredit);
			debitRadio = (RadioButton) findViewById(R.id.radioDebit);
			creditRadio = (RadioButton) findViewById(R.id.radioCredit);

			Button butReconciliation = (Button) findViewById(R.id.buttontReconciliation);
			butReconciliation.setOnClickListener(new ReconciliationClickListener());

			// The cost-center layout is made visible only when cost centers are enabled.
			if (AppSettings.isCostCenterEnabled()) {
				findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
			}

			// ready is set only if the setup above finished without an exception;
			// super.startSetting runs either way.
			ready = true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc501", e);
		}
		super.startSetting();
	}

	@Override
	public final void resetForNewAccount(boolean makeEnabled) {
		// Always passes true to the base class, whatever makeEnabled is.
		super.resetForNewAccount(true);
		try {
			accountTypeSpinner.setEnabled(true);
            // Proposes a code under whichever parent is still selected, and sets the balance type
            // back to debit-and-credit.
            updateAccountCode(parentAccountsEdit.getGUID());
			setBalanceType(0);
			taxNumberEdit.setText("");
		} catch (Exception e) {
			ArbGlobal.addError("Acc172", e);
		}
	}

	@Override
	public final void loadFromCursor(ArbDbCursor rs) {
		try {
			// Keeps the parent's setGUID from triggering updateAccountCode, so the stored code
			// isn't replaced.
			parentLookupEnabled = false;
			parentAccountsEdit.setGUID(rs.getStr("ParentGUID"));
			finalAccountsEdit.setGUID(rs.getStr("FinalGUID"));
			costEdit.setGUID(rs.getGuid("CostGUID"));
			taxesEdit.setGUID(rs.getGuid("TaxGUID"));
			
			// Converts the stored type back to a 0-based spinner position.
			int typeSpinnerIndex = rs.getInt("Type") - 1;
			accountTypeSpinner.setIndex(typeSpinnerIndex);
			int typeBalance = rs.getInt("TypeBalance");
			setBalanceType(typeBalance);
            taxNumberEdit.setText(rs.getStr("TaxNumber"));
			// لا يمكن تعديل نوع الحساب
			accountTypeSpinner.setEnabled(false);
			parentLookupEnabled = true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc171", e);
		}
	}

	/**
	 * Asks for the next code among the children of parentGuid. When that comes back as "1", the
	 * parent's code is used as a prefix: parent "12" gives "121". Any other value is used as
	 * returned.
	 */
	public final void updateAccountCode(String parentGuid) {
		if (!parentLookupEnabled) return;

		// The all-zero parent GUID leaves the code field untouched.
		if (parentGuid.equals("00000000-0000-0000-0000-000000000000")) return;

		String sql = " ParentGUID = '" + parentGuid + "'";
		String code = AppDatabase.getNextCode(tableName, codeColumn, sql);

		// In this condition we add 1 after parent code.
		try {
			if (code.equals("1")) {
				String parentCode = AppDatabase.getDatabase().getValueStr(
                        tableName, codeColumn,
						" GUID = '" + parentGuid + "'", "");
				code = parentCode + "1";
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc170", e);
		}

		codeEdit.setText(code);
	}

	public final class ReconciliationClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			try {
				// Opens reconciliation only for a loaded record, that is, when currentGuid is not
				// all zeros.
				if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
					return;
				}
				Intent intent = new Intent(CardAccounts.this, ReconciliationBalance.class);
				intent.putExtra("AccountGUID", currentGuid);
				startActivity(intent);

			} catch (Exception e) {
				ArbGlobal.addError("Acc643", e);
			}
		}
	}

	public final void setBalanceType(int typeBalance) {
		// Values 0, 1 and 2 check exactly one radio button; any other value leaves all three
		// unchecked.
		debitCreditRadio.setChecked(typeBalance == 0);
		debitRadio.setChecked(typeBalance == 1);
		creditRadio.setChecked(typeBalance == 2);
	}

	@Override
	public final void loadRecordByGuid(String guid) {
		// Turns off parent-driven code generation for the whole base load, then turns it back on.
		parentLookupEnabled = false;
		super.loadRecordByGuid(guid);
		parentLookupEnabled = true;
	}
	
	@Override
	public final boolean validateType() {
		// Only the first two account types (stored as 1 and 2) pass validation.
		if (accountTypeSpinner.getIndex() > 1) {
			showMes(R.string.mes_there_features_supported_android_version);
			return false;
		}
		
		return super.validateType();
	}
	
	@Override
	public final boolean canDelete() throws Exception {
		String accountGuid = parentAccountsEdit.getGUID();
		// Counts EntryBondsItems rows whose AccountGUID equals the GUID in the parent editor; any
		// match shows a message and blocks deletion.
		long count = AppDatabase.getDatabase().getCount("EntryBondsItems", "AccountGUID = '" + accountGuid + "'");
		if (count > 0) {
			showMesDialog(R.string.mes_main_account_used_restrictions);
			return false;
		}
		return super.canDelete();
	}
}
