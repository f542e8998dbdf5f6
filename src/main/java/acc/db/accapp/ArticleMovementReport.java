/*
 * Builds the article movement report. loadReportData declares the report columns, and startReport
 * finds and fills the filter controls and shows the currency, unit and cost sections according to
 * the settings. refreshCodes reads those controls into SQL text and puts it, with the option
 * boxes, in an intent for ArticleMovementPreview. With isSimpleReport set, the SQL is one call to
 * proArticleMovementReport. Otherwise it is a select over bill lines plus a grouped select (sql2)
 * that gives balances before the start date. refreshCodes reads the controls that startReport
 * assigns, so startReport must run first.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Uses inherited fields and helpers that are not declared here, such as prefix, guid,
 * materialGuid, dateFrom, dateTo, fromDate, toDate, usersEdit and isSimpleReport.
 */
public class ArticleMovementReport extends ReportBaseActivity {

	/**
	 * The filter controls stay null until startReport looks them up in the layout, and
	 * refreshCodes reads each of them.
	 */
	public MaterialsEdit materialsEdit;
	public AccountsEdit accountsEdit;
	public CustomersEdit customersEdit;
	public GroupsEdit groupsEdit;
	public UsersEdit editorEdit;
	public StoresEdit storesEdit;
	public UnitySpinner unitySpinner;
	public CostEdit costEdit;
	public CurrencySpinner currencySpinner;
	/**
	 * Both boxes are read in refreshCodes. Their states go to the preview as the isEffectPrice and
	 * isPreviousBalance extras, and isPreviousBalance is also a procedure argument.
	 */
	public CheckBox effectPriceBox, previousBalanceBox;

	@Override
	public final int getLayoutId() {
		// getLayoutId sets prefix as a side effect, so prefix holds this value only after the
		// layout id has been asked for.
		prefix = "article_movement_report";
		return R.layout.article_movement_report;
	}

	@Override
	public final int getTitleResId() {
		return R.string.article_movement_report;
	}

	@Override
	public final void loadReportData() {
		// The column names are the aliases of the query and of the procedure output;
		// ArticleMovementPreview reads them by position (17 material, 18 bill, 19 store) and
		// works out the running balance (12) and the average cost (13).
		addItem(1.5, 2, R.string.column_code, "MaterialCode");
		addItem(2.0, 2, R.string.column_material, "MaterialName");
		addDateItem(2.0);
		addNoteItem("BillNumber");
		addNoteItem("BillsPatternsGUID");
		addNoteItem("IsInput");
		addItem(2.0, 2, R.string.column_bill_name_number, "BillName");
		// Below units mode 2 the unit column is kept but hidden, so the column order stays the
		// same in every mode.
		if (SettingsStore.getAccessLevel() < 2)
			addNoteItem("Unity");
		else
			addItem(1.0, 2, R.string.column_unit, "Unity");
		addCheckItem(R.string.column_qty_in, "QtyIn");
		addSwitchItemWithState(R.string.price_cost, "PriceIn");
		addCheckItem(R.string.column_qty_out, "QtyOut");
		addSwitchItemWithState(R.string.label_net_price, "PriceOut");
		addCheckItem(R.string.material_balance, "Balance");
		addSwitchItemWithState(R.string.average_cost, "Price");
		addItem(1.0, 2, R.string.column_stock, "StoreName");
		// When business mode is off, the cost column stays in place as a hidden note item, the
		// same way the unit column is kept.
		if (SettingsStore.isBusinessEnabled())
			addItem(1.0, 2, R.string.column_cost, "CostName");
		else
			addNoteItem("CostName");
		addItem(1.0, 2, R.string.column_user_name, "UserName");
		addNoteItem("MaterialGUID");
		addNoteItem("BillGUID");
		addNoteItem("StoreGUID");
		addNoteItem("BillTotal");
		addNoteItem("BillTotalNet");
		addNoteItem("VAT");
		addNoteItem("IsAffectCostPrice");
		addNoteItem("BackColor");
		addNoteItem("FontColor");
	}

	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// The first of guid and materialGuid that differs from the all-zero GUID is put into the
		// material box, with guid taking priority. If both equal it, the box keeps its value.
		if (!guid.equals("00000000-0000-0000-0000-000000000000"))
			materialsEdit.setGUID(guid);
		else if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
			materialsEdit.setGUID(materialGuid);
	}

	@Override
	public void startReport(View rootView) {
		// The base class runs first, because it sets up things used below, such as the date and
		// user controls that refreshCodes reads.
		super.startReport(rootView);
		groupsEdit = (GroupsEdit) rootView.findViewById(R.id.editGroups);
		groupsEdit.applyFilter(this, false);
		materialsEdit = (MaterialsEdit) rootView.findViewById(R.id.editMaterials);
		materialsEdit.applyFilter(this, false);
		accountsEdit = (AccountsEdit) rootView.findViewById(R.id.editAccounts);
		accountsEdit.loadLeafAccounts(this);
		customersEdit = (CustomersEdit) rootView.findViewById(R.id.editCustomers);
		customersEdit.loadCustomers(this);
		editorEdit = (UsersEdit) rootView.findViewById(R.id.editEditor);
		editorEdit.configure(this);
		storesEdit = (StoresEdit) rootView.findViewById(R.id.editStores);
		storesEdit.configure(this);
		unitySpinner = (UnitySpinner) rootView.findViewById(R.id.spinnerUntis);
		unitySpinner.populate(this);
		costEdit = (CostEdit) rootView.findViewById(R.id.editCost);
		costEdit.loadCosts(this);
		currencySpinner = (CurrencySpinner) rootView.findViewById(R.id.spinnerCurrency);
		currencySpinner.loadCurrencies(this, false, false);

		effectPriceBox = (CheckBox) rootView.findViewById(R.id.checkEffectPrice);
		previousBalanceBox = (CheckBox) rootView.findViewById(R.id.checkPreviousBalance);

		// Only the stored procedure takes the currency, so the choice is shown on that path only.
		if (SettingsStore.isDemoMode && isSimpleReport)
			rootView.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		// These visibility rules must stay in step with loadReportData, which hides the unit
		// column below level 2 and the cost column when business mode is off.
		if (SettingsStore.getAccessLevel() >= 2)
			rootView.findViewById(R.id.layoutUnity).setVisibility(View.VISIBLE);
		if (SettingsStore.isBusinessEnabled())
			rootView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		else
			costEdit.setTag(null);

		openPatternPicker("", true, false, false, false, false);
	}

	@Override
	public final void refreshCodes(boolean arabic) {
		super.refreshCodes(arabic);
		try {
			String currencyGuid = currencySpinner.getGUID();
			// When checkSelectionValid returns true, no SQL is built and no intent is made.
			if (checkSelectionValid(currencyGuid))
				return;
			String sql;
			String previousSql = "";
			// nameCol is used for the material, bill pattern, store, cost and user names and for
			// the sort order, so the arabic flag switches every displayed name together.
			String nameCol = arabic ? AppContext.getAltNameField() : AppContext.getNameField();

			dateFrom = fromDate.getDateBegin();
			dateTo = toDate.getDateEnd();

			String groupGuid = groupsEdit.getReportGUID();
			String materialGuid = materialsEdit.getGUID();
			String storeGuid = storesEdit.getReportGUID();
			// The user filter comes from the inherited usersEdit, while the editor filter comes
			// from editorEdit. They match Bills.UserGUID and Bills.EditorGUID respectively.
			String userGuid = usersEdit.getGUID();
			String editorGuid = editorEdit.getGUID();
			String costGuid = costEdit.getReportGUID();
			String custAccGuid = accountsEdit.getGUID();
			String custGuid = customersEdit.getGUID();
			String unity = unitySpinner.getUnity();
			int unityIndex = unitySpinner.getIndex();
			boolean isPreviousBalance = previousBalanceBox.isChecked();

			applyGroupFilter(groupsEdit, materialsEdit, currencySpinner, costEdit);

			if (isSimpleReport) {
				// The procedure takes its arguments by position; the unit index goes as index
				// minus 1.
				sql = "EXECUTE proArticleMovementReport '" + dateFrom + "', '" + dateTo + "' ";
				// The arguments follow a fixed order: the account, customer, store, group,
				// material, user, cost and currency GUIDs, then the arabic bit, the checked
				// patterns, a constant true bit, the previous balance label, the unit index, a
				// fixed GUID, the previous balance bit and the editor GUID.
				sql += ", " + SqlLiterals.quoteGuid(custAccGuid);
				sql += ", " + SqlLiterals.quoteGuid(custGuid);
				sql += ", " + SqlLiterals.quoteGuid(storeGuid);
				sql += ", " + SqlLiterals.quoteGuid(groupGuid);
				sql += ", " + SqlLiterals.quoteGuid(materialGuid);
				sql += ", " + SqlLiterals.quoteGuid(userGuid);
				sql += ", " + SqlLiterals.quoteGuid(costGuid);
				sql += ", " + SqlLiterals.quoteGuid(currencyGuid);
				sql += ", " + SqlLiterals.toSqlBit(arabic);
				sql += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());
				sql += ", " + SqlLiterals.toSqlBit(true);
				sql += ", " + SqlLiterals.quoteUnicode(translate(R.string.prev_balance));
				// For example, a unit index of 3 is sent as 2.
				sql += ", " + Integer.toString(unityIndex - 1);
				sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
				sql += ", " + SqlLiterals.toSqlBit(isPreviousBalance);
				sql += ", " + SqlLiterals.quoteGuid(editorGuid);
			} else {
				// Quantities are divided by the factor of the chosen unit and prices multiplied
				// by it; a bill line's own unit factor of 0 counts as 1, so spreading Extra minus
				// Disc per base unit never divides by zero.
				String unitFact = " Case " + unity + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ";
				String lineFact = " case BillItems.Unity "
						+ " when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end "
						+ " when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end "
						+ " when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end "
						+ " when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end "
						+ " else 1 end ";
				// When the quantity is 0, nothing is added. Otherwise, take Price 10, Extra 6,
				// Disc 2, Qty 24 and a line factor of 6: 24/6 = 4, and (6-2)/4 = 1, so the price
				// is 11.
				String linePrice = " BillItems.Price + case BillItems.Qty When 0 then 0 else (BillItems.Extra-BillItems.Disc)/(BillItems.Qty/" + lineFact + ") end ";

				// The 26 selected columns appear in the same order as loadReportData adds its
				// items, so adding a column means changing both lists.
				sql = " select Materials.Code as MaterialCode, Materials." + nameCol + " as MaterialName, Bills.Date, Bills.Number as BillNumber, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, BillsPatterns." + nameCol + " as BillName, ";
				sql += " Case " + unity + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity, ";
				sql += " Case BillsPatterns.IsInput    When 1 then BillItems.Qty    else 0  end  / " + unitFact + " as QtyIn, ";
				// The line price is divided by the line's factor and multiplied by the chosen
				// unit's factor. For example, a price of 11 with a line factor of 6 and a chosen
				// factor of 12 gives 11/6*12 = 22.
				sql += unitFact + " * (Case BillsPatterns.IsInput When 1 then " + linePrice + " else 0 end / " + lineFact + ") as PriceIn, ";
				sql += " Case BillsPatterns.IsInput    When 0 then BillItems.Qty    else 0  end  / " + unitFact + " as QtyOut, ";
				sql += unitFact + " * (Case BillsPatterns.IsInput When 0 then " + linePrice + " else 0 end / " + lineFact + ") as PriceOut, ";
				// Balance and Price are selected as 0. The left joins below can leave the cost and
				// user null, and Coalesce turns those into empty strings.
				sql += " 0 as Balance, 0 as Price, Stores." + nameCol + " as StoreName, Coalesce(Cost." + nameCol + " ,'') as CostName, Coalesce(Users." + nameCol + ", '') as UserName, ";
				sql += " Materials.GUID as MaterialGUID, Bills.Guid as BillGUID, BillItems.StoreGUID as StoreGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet, BillItems.VAT, BillsPatterns.IsAffectCostPrice, 0 as BackColor, 0 as FontColor ";
				sql += " from BillItems ";
				// The inner joins drop any bill line whose bill, pattern, material or store row is
				// missing. The left joins keep lines that have no user or cost.
				sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				sql += " inner join Stores on Stores.Guid = BillItems.StoreGUID ";
				sql += " left join Users on Users.Guid = Bills.UserGUID ";
				sql += " left join Cost on Cost.GUID = BillItems.CostGUID ";

				// Only posted bills outside the recycle bin count; the all-zero GUID means no
				// filter was chosen.
				String where = " where Bills.Date >= '" + dateFrom + "'";
				where += " and Bills.Date <= '" + dateTo + "'";
				where += " and (Bills.IsRecycleBin = 0) ";
				where += " and (Bills.IsPosted = 1) ";
				// Group, store and cost filters match any GUID in the list that
				// AppContext.guidTree builds. Material, user, editor, customer and account filters
				// match exactly one GUID.
				if (!groupGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", groupGuid) + ")) ";
				if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and BillItems.MaterialGUID = '" + materialGuid + "'";
				if (!storeGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (BillItems.StoreGUID in (" + AppContext.guidTree("Stores", storeGuid, true) + ")) ";
				if (!userGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and Bills.UserGUID = '" + userGuid + "'";
				if (!editorGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and Bills.EditorGUID = '" + editorGuid + "'";
				if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (BillItems.CostGUID in (" + AppContext.guidTree("Cost", costGuid, true) + ")) ";
				if (!custGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (Bills.CustGUID = '" + custGuid + "')";
				if (!custAccGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (Bills.CustAccGUID = '" + custAccGuid + "')";
				// If getCheckedNames returns an empty string, no bill pattern condition is added
				// and every pattern passes.
				String patterns = getCheckedNames();
				if (!patterns.equals(""))
					where += " and BillsPatternsGUID in (" + patterns + ")";
				sql += where;
				// rows whose unit factor is zero are skipped
				sql += " and (" + unitFact + " <> 0)";
				// Sorted by material, then store, so the preview carries a running balance within
				// each material and store group.
				sql += " order by Materials." + nameCol + ", Stores." + nameCol + ", Bills.Date, Bills.Number, BillsPatterns.Ord";

				// Previous balance per material and store, in base units, before the first date.
				where = " where Bills.Date < '" + dateFrom + "'";
				where += " and (Bills.IsRecycleBin = 0) ";
				where += " and (Bills.IsPosted = 1) ";
				// Only the store, cost, group and material filters apply to the earlier balance.
				// The user, editor, customer, account and pattern filters are left out.
				if (!storeGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (BillItems.StoreGUID in (" + AppContext.guidTree("Stores", storeGuid, true) + ")) ";
				if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (BillItems.CostGUID in (" + AppContext.guidTree("Cost", costGuid, true) + ")) ";
				if (!groupGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", groupGuid) + ")) ";
				if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
					where += " and BillItems.MaterialGUID = '" + materialGuid + "'";
				// For each material and store, the input quantity, the input total and the output
				// quantity are summed. For example, input lines of 5 at 10 and 3 at 20 give QtyIn
				// 8 and TotalIn 110.
				previousSql = " select Materials.GUID as MaterialGUID, "
						+ " sum(Case BillsPatterns.IsInput When 1 then BillItems.Qty else 0 end) as QtyIn, "
						+ " sum(Case BillsPatterns.IsInput When 1 then BillItems.Qty else 0 end * Case BillsPatterns.IsInput When 1 then BillItems.Price else 0 end) as TotalIn, "
						+ " sum(Case BillsPatterns.IsInput When 0 then BillItems.Qty else 0 end) as QtyOut, "
						+ " BillItems.StoreGUID as StoreGUID "
						+ " from BillItems "
						+ " inner join Bills on Bills.Guid = BillItems.ParentGUID "
						+ " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
						+ " inner join Materials on Materials.Guid = BillItems.MaterialGUID "
						+ where
						+ " group by Materials.GUID, BillItems.StoreGUID ";
			}

			reportType = translate(R.string.article_movement_report);

			// previousSql stays empty on the procedure path, which works out the previous balance itself.
			Intent intent = new Intent(this, ArticleMovementPreview.class);
			// The preview gets both queries and the options under these extra names.
			intent.putExtra("sql", sql);
			intent.putExtra("sql2", previousSql);
			intent.putExtra("isEffectPrice", effectPriceBox.isChecked());
			intent.putExtra("isPreviousBalance", isPreviousBalance);
			intent.putExtra("CurrencyGUID", currencyGuid);
			putReportExtras(intent, arabic);
		} catch (Exception ex) {
			// Any exception while building the query or intent is logged under the code Acc212,
			// and the remaining steps are skipped.
			ArbGlobal.addError("Acc212", ex);
		}
	}
}
