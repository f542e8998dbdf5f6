/*
 * Builds the SQL for the daily movement report from the filter pickers and hands it, with the
 * price-effect flag and currency, to DailyMovementPreview through an intent. startReport finds and
 * loads every picker, so it must run before refreshCodes reads them. loadReportData registers the
 * result columns under the aliases the detailed query selects. refreshCodes either calls the
 * stored procedure proDailyMovementReport or builds an inline query over bill items, bills,
 * patterns, materials, accounts and stores, filtered by date, posting state and each chosen
 * picker. setEndHistory can preset the material picker from materialGuid.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class DailyMovementReport extends ReportBaseActivity {

	public AccountsEdit accountsEdit;
	public CustomersEdit customersEdit;
	public GroupsEdit groupsEdit;
	public MaterialsEdit materialsEdit;
	public CostEdit costEdit;
	public CurrencySpinner currencySpinner;
	public CheckBox effectPriceBox;
	public StoresEdit storesEdit;

	@Override
	public final void refreshCodes(boolean arabic) {
		super.refreshCodes(arabic);
		try {
			String currencyGuid = currencySpinner.getGUID();
			// When checkSelectionValid returns true for the chosen currency, nothing is built and
			// no intent is prepared.
			if (checkSelectionValid(currencyGuid))
				return;
			String codeBase = AppContext.getNameField();
			// With arabic set, names come from the alternate name column, and that column name is
			// spliced straight into the detailed query's select list.
			String codeActive = arabic ? AppContext.getAltNameField() : codeBase;
			
			// The date bounds are the begin of the from date and the end of the to date, quoted as
			// string literals in both query forms.
			String fromBoundary = fromDate.getDateBegin();
			String toBoundary = toDate.getDateEnd();
			String accGuid = accountsEdit.getGUID();
			String custGuid = customersEdit.getGUID();
			// The group, cost and store pickers give getReportGUID while the others give getGUID;
			// in the detailed query these three are expanded to subtrees through
			// AppContext.guidTree.
			String byGroupPattern = groupsEdit.getReportGUID();
			String byMaterialPattern = materialsEdit.getGUID();
			String byUserPattern = usersEdit.getGUID();
			String byCostPattern = costEdit.getReportGUID();
			String byStorePattern = storesEdit.getReportGUID();
			String sql = "";

			// applyGroupFilter runs after every picker value has been copied into a local string,
			// so it cannot change the values used in this call.
			applyGroupFilter(groupsEdit, materialsEdit, currencySpinner, costEdit);

			if (isSimpleReport) {
				// Stored procedure arguments are positional, so the order of these appends must
				// match the procedure's parameter list: language flag after currency, then a
				// constant true bit, the checked pattern GUIDs as a Unicode literal, the store,
				// and two all-zero GUIDs.
				sql = "EXECUTE proDailyMovementReport '" + fromBoundary + "', '" + toBoundary + "' ";
				sql += ", " + SqlLiterals.quoteGuid(accGuid);
				sql += ", " + SqlLiterals.quoteGuid(custGuid);
				sql += ", " + SqlLiterals.quoteGuid(byGroupPattern);
				sql += ", " + SqlLiterals.quoteGuid(byMaterialPattern);
				sql += ", " + SqlLiterals.quoteGuid(byUserPattern);
				sql += ", " + SqlLiterals.quoteGuid(byCostPattern);
				sql += ", " + SqlLiterals.quoteGuid(currencyGuid);
				sql += ", " + SqlLiterals.toSqlBit(arabic);
				sql += ", " + SqlLiterals.toSqlBit(true);
				sql += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());
				sql += ", " + SqlLiterals.quoteGuid(byStorePattern);
				sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
				sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
			} else {
				sql = "";
				// Each row is one bill item with its bill number, pattern, direction flag, date,
				// and customer and material names; Coalesce turns a null name into empty text.
				sql += " select  Bills.Number as BillNumber, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + codeActive + ", '') as BillNameNum, Bills.Date, Coalesce(Customers." + codeActive + ", '') as CustomerName, ";
				sql += " Materials.Code as MaterialCode, Materials." + codeActive + " as MaterialName ";
				// Unity picks the unit name: values 1 to 4 select Unit2 to Unit5, and any other
				// value selects the base Unity.
				sql += " , Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5 ";
				sql += "     When 3 then Materials.Unit4 ";
				sql += "     When 2 then Materials.Unit3 ";
				sql += "     When 1 then Materials.Unit2 ";
				sql += "     else Materials.Unity ";
				sql += "   end as Unity ";
				// Qty is converted by dividing by the chosen unit's factor. For example, Unity 2
				// with Unit3Fact 12 turns a stored 24 into 2, and the base unit divides by 1.
				sql += " , BillItems.Qty / ";
				sql += "   Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact ";
				sql += "     When 3 then Materials.Unit4Fact ";
				sql += "     When 2 then Materials.Unit3Fact ";
				sql += "     When 1 then Materials.Unit2Fact ";
				sql += "     else 1 ";
				sql += "   end as Qty ";
				// QtyIn keeps the converted quantity only for input patterns (IsInput 1) and
				// QtyOut only for the rest, so on each row the other one is 0.
				sql += " ,Case BillsPatterns.IsInput    When 1 then BillItems.Qty    else 0  end / ";
				sql += "   Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact ";
				sql += "     When 3 then Materials.Unit4Fact ";
				sql += "     When 2 then Materials.Unit3Fact ";
				sql += "     When 1 then Materials.Unit2Fact ";
				sql += "     else 1 ";
				sql += "   end as QtyIn ";
				sql += " ,Case BillsPatterns.IsInput    When 1 then 0    else BillItems.Qty  end / ";
				sql += "   Case BillItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact ";
				sql += "     When 3 then Materials.Unit4Fact ";
				sql += "     When 2 then Materials.Unit3Fact ";
				sql += "     When 1 then Materials.Unit2Fact ";
				sql += "     else 1 ";
				sql += "   end as QtyOut ";
				// Total is selected as a constant 0 in this query.
				sql += ", BillItems.Price as Price, BillItems.Disc as Disc, BillItems.Extra as Extra, BillItems.VAT as VAT, BillItems.VATCelsius as VATRate, 0 as Total ";
				sql += ", Stores." + codeActive + " as StoreName ";
				sql += " , Coalesce(Cost." + codeActive + " ,'') as CostName, Coalesce(Users." + codeActive + ", '') as UserName, Bills.Guid as BillGUID, Materials.Guid as MaterialGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet, ";
				sql += " Bills.CurrencyGUID, Bills.CurrencyVal ";
				sql += " from BillItems ";
				// The inner joins drop items whose bill, pattern, material, customer account or
				// store row is missing; Customers, Users and Cost are left joins, so a missing row
				// only blanks the name.
				sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
				sql += " inner join Stores on Stores.Guid = BillItems.StoreGUID ";
				sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
				sql += " left join Users on Users.Guid = Bills.UserGUID ";
				sql += " left join Cost on Cost.GUID = BillItems.CostGUID ";

				sql += " where Bills.Date >= '" + fromBoundary + "'";
				sql += " and Bills.Date <= '" + toBoundary + "'";
				// Only posted bills outside the recycle bin are included.
				sql += " and (Bills.IsRecycleBin = 0) ";
				sql += " and (Bills.IsPosted = 1) ";
				// Each optional filter below is appended only when its picker's GUID is not the
				// all-zero GUID; the group, cost and store filters match any GUID in the subtree
				// that guidTree returns for the chosen node.
				if (!accGuid.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Bills.CustAccGUID = '" + accGuid + "'";
				if (!custGuid.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Bills.CustGUID = '" + custGuid + "'";
				if (!byGroupPattern.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", byGroupPattern) + ")) ";
				if (!byMaterialPattern.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and BillItems.MaterialGUID = '" + byMaterialPattern + "'";
				if (!byUserPattern.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Bills.UserGUID = '" + byUserPattern + "'";
				if (!byCostPattern.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (BillItems.CostGUID in (" + AppContext.guidTree("Cost", byCostPattern) + ")) ";
				if (!byStorePattern.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (BillItems.StoreGUID in (" + AppContext.guidTree("Stores", byStorePattern) + ")) ";
				// The result of getCheckedNames is spliced directly into an IN list, and an empty
				// string adds no pattern filter.
				String operations = getCheckedNames();
				if (!operations.equals(""))
					sql += " and BillsPatternsGUID in (" + operations + ")";
				// Rows are ordered by bill date and bill number, then by pattern order and item
				// number.
				sql += " order by Bills.Date, Bills.Number, BillsPatterns.Ord, BillItems.Number ";
			}

			// reportType is set before the intent is built.
			reportType = translate(R.string.report_daily_movement);

			Intent intent = new Intent(this, DailyMovementPreview.class);
			intent.putExtra("sql", sql);
			intent.putExtra("isEffectPrice", effectPriceBox.isChecked());
			intent.putExtra("CurrencyGUID", currencyGuid);
			// putReportExtras receives the intent after the sql, price-effect flag and currency
			// extras have been added.
			putReportExtras(intent, arabic);
		} catch (Exception ex) {
			// Any exception skips the remaining steps and is logged with this code.
			ArbGlobal.addError("Acc296", ex);
		}
	}

	@Override
	public final int getLayoutId() {
		// Besides returning the report_bills layout, this sets prefix as a side effect.
		prefix = "daily_movement_report";
		return R.layout.report_bills;
	}

	@Override
	public final int getTitleResId() {
		return R.string.title_patterns_daily_movement;
	}

	@Override
	public final void loadReportData() {
		// Columns are registered by the aliases the detailed query selects; note items take only a
		// field name, while addItem also takes a width, an alignment value and a header string.
		addNoteItem("BillNumber");
		addNoteItem("BillsPatternsGUID");
		addNoteItem("IsInput");
		addItem(2.0, 2, R.string.column_bill_name_number, "BillNameNum");
		addDateItem(2.0);
		addItem(2.0, 2, R.string.column_customer, "CustomerName");
		addItem(1.5, 2, R.string.column_code, "MaterialCode").visible = false;
		addItem(2.5, 2, R.string.column_material, "MaterialName");
		// Below access level 2, Unity is only a note item; otherwise it is a hidden unit column.
		if (SettingsStore.getAccessLevel() < 2)
			addNoteItem("Unity");
		else
			addItem(1.5, 2, R.string.column_unit, "Unity").visible = false;
		addCheckItem(R.string.column_qty, "Qty");
		// Where the detailed report has the hidden QtyIn and QtyOut columns, the simple report
		// registers Qty twice as note items, so both report types register the same number of
		// entries.
		if (isSimpleReport) {
			addNoteItem("Qty");
			addNoteItem("Qty");
		} else {
			addItem(1.0, 4, R.string.column_qty_in, "QtyIn").visible = false;
			addItem(1.0, 4, R.string.column_qty_out, "QtyOut").visible = false;
		}
		addSwitchItemWithState(R.string.column_price, "Price");
		addSwitchItemWithState(R.string.column_discount, "Disc").visible = false;
		addSwitchItemWithState(R.string.column_extra, "Extra").visible = false;
		addSwitchItemWithState(R.string.column_vat, "VAT").visible = false;
		addSwitchItemWithState(R.string.column_vat_rate, "VATRate").visible = false;
		addSwitchItemWithState(R.string.column_total, "Total");
		addItem(1.0, 2, R.string.column_stock, "StoreName").visible = false;
		// The cost column exists only when business mode is enabled; otherwise CostName is a note
		// item.
		if (SettingsStore.isBusinessEnabled())
			addItem(1.0, 2, R.string.column_cost, "CostName").visible = false;
		else
			addNoteItem("CostName");
		addItem(1.5, 2, R.string.column_user_name, "UserName").visible = false;
		// The bill and material GUIDs, bill totals and currency fields are carried as note items.
		addNoteItem("BillGUID");
		addNoteItem("MaterialGUID");
		addNoteItem("BillTotal");
		addNoteItem("BillTotalNet");
		addNoteItem("CurrencyGUID");
		addNoteItem("CurrencyVal");
	}

	@Override
	public void startReport(View rootView) {
		// Each picker is found under rootView and loaded with this activity; refreshCodes reads
		// all of them, so each lookup here must succeed.
		super.startReport(rootView);
		accountsEdit = (AccountsEdit) rootView.findViewById(R.id.report_accounts);
		accountsEdit.loadLeafAccounts(this);
		customersEdit = (CustomersEdit) rootView.findViewById(R.id.report_customers);
		customersEdit.loadCustomers(this);
		groupsEdit = (GroupsEdit) rootView.findViewById(R.id.report_groups);
		groupsEdit.applyFilter(this, false);
		materialsEdit = (MaterialsEdit) rootView.findViewById(R.id.report_materials);
		materialsEdit.applyFilter(this, false);
		effectPriceBox = (CheckBox) rootView.findViewById(R.id.effect_price);
		costEdit = (CostEdit) rootView.findViewById(R.id.report_cost);
		costEdit.loadCosts(this);
		currencySpinner = (CurrencySpinner) rootView.findViewById(R.id.report_currency);
		currencySpinner.loadCurrencies(this, false, false);
		storesEdit = (StoresEdit) rootView.findViewById(R.id.report_store);
		storesEdit.configure(this);
		// Without business mode, the business_extra area is left as laid out and costEdit's tag is
		// cleared.
		if (SettingsStore.isBusinessEnabled())
			rootView.findViewById(R.id.business_extra).setVisibility(View.VISIBLE);
		else
			costEdit.setTag(null);
		if (SettingsStore.isDemoMode)
			rootView.findViewById(R.id.demo_enabled).setVisibility(View.VISIBLE);
		// The pattern picker is opened last, after all filter pickers are loaded.
		openPatternPicker("", true, false, false, false, false);
	}

	public void clickCancel(View view) {
		finish();
	}

	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// materialGuid is applied to the picker only when it is not the all-zero GUID; otherwise
		// the picker keeps its own selection.
		if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
			materialsEdit.setGUID(materialGuid);
	}
}
