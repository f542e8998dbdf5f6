/*
 * Builds the point-of-sale materials report: startReport binds the filter widgets and
 * loadReportData registers the report columns. refreshCodes then reads those widgets and turns
 * them into either a stored-procedure call or a grouped SELECT over PosItems, Pos, PosPatterns and
 * Materials, and puts the SQL text into an Intent for MaterialsPosPreview. The column keys
 * registered in loadReportData must match the aliases the SQL returns, because refreshCodes hides
 * columns and tests checked columns by those keys. Billing modes 7 and 14 change which filters are
 * shown, which columns exist and, for mode 7, which user filter applies.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.TablesEdit;
import acc.db.acclib.TimeEdit;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsPosReport extends ReportBaseActivity {
	/**
	 * Filter editors assigned in startReport. refreshCodes dereferences them, so startReport must
	 * run before a report is built.
	 */
	public MaterialsEdit materials;
	public PartsEdit parts;
	public StateBillSpinner stateBill;
	public CheckBox includeExported;
	/**
	 * When checked and details are off, the rows are also split by Pos.Date.
	 */
	public CheckBox byDate;
	public CheckBox negativeOnly;
	public CheckBox showDetails;
	public TimeEdit fromTime;
	public TimeEdit toTime;
	public TablesEdit tables;
	public CustomersEdit customers;
	public WaitersEdit waiters;
	public GroupsEdit groups;
	public UsersEdit users;

	public static final int DEFAULT_FLAG = 0;

	/**
	 * After the base history handling, a guid that differs from the all-zero GUID is loaded into
	 * the material editor, so the report opens on that material.
	 */
	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		if (!guid.equals("00000000-0000-0000-0000-000000000000"))
			materials.setGUID(guid);
	}

	@Override
	public final void refreshCodes(boolean force) {
		super.refreshCodes(force);
		// Any exception thrown while reading the widgets or building the SQL is handed to
		// ArbGlobal.addError and not rethrown, so the Intent is left incomplete.
		try {
			// When checkSelectionValid returns true, the method returns before any SQL is built.
			if (checkSelectionValid("00000000-0000-0000-0000-000000000000"))
				return;

			boolean isExport = includeExported.isChecked();
			boolean isByDate = byDate.isChecked();
			boolean isDetailed = showDetails.isChecked();
			boolean isNegativeOnly = negativeOnly.isChecked();
			// If either user column is checked, the non-simple query joins Users twice (as Users
			// and as Editor), selects both names and adds them to the GROUP BY.
			boolean hasInvoiceUsers = isItemChecked("EditorName") || isItemChecked("UserName");

			// Per-invoice columns are hidden when details are off
			if (!isDetailed) {
				findItemByKey("Number").visible = false;
				findItemByKey("NumberDay").visible = false;
				if (!isByDate)
					findItemByKey("Date").visible = false;
				findItemByKey("CustomerName").visible = false;
				findItemByKey("TableName").visible = false;
				findItemByKey("HostName").visible = false;
				ReportPreview.setRowsFrom(reportItems);
			}

			boolean withVat = isItemChecked("VATRate");
			String fieldName = AppContext.getNameField();
			// The force flag selects the alternate name column for every joined name: customer,
			// table, host, material and users.
			if (force)
				fieldName = AppContext.getAltNameField();

			// The dates are combined with the two time editors. Their defaults of 00:00 and 23:59
			// from startReport make an unchanged range cover whole days.
			dateFrom = fromTime.formatDateTime(fromDate.getDate());
			dateTo = toTime.formatDateTimeEnd(toDate.getDateEnd());
			String tableGUID = tables.getGUID();
			String customerGUID = customers.getGUID();
			String groupGUID = groups.getReportGUID();
			String materialGUID = materials.getGUID();
			String partGUID = parts.getGUID();
			String usersGUID = users.getGUID();
			String stateBillUser = usersEdit.getGUID();
			int stateBillIndex = stateBill.getIndex();
			String hostGUID = waiters.getGUID();
			applyGroupMaterialFilter(groups, materials, waiters, tables);

			// In billing mode 7 the invoice-user filter is replaced by the current application
			// user.
			if (AccountUtils.billingMode == 7)
				usersGUID = AppContext.userGuid;

			applyAccountFilter(customers, null, null, null);
			String sql;

			// The simple path passes every option positionally to proMaterialsReport, so the order
			// of these appends must match the procedure's parameter list. Unchecked editors pass
			// their GUIDs through as they are.
			if (isSimpleReport) {
				// The report is built on the server by a stored procedure
				sql = "EXECUTE proMaterialsReport '" + dateFrom + "', '" + dateTo + "' ";
				sql += ", " + SqlLiterals.toSqlBit(includeExported.isChecked());
				sql += ", " + SqlLiterals.toSqlBit(showDetails.isChecked());
				sql += ", " + SqlLiterals.toSqlBit(byDate.isChecked());
				sql += ", " + SqlLiterals.toSqlBit(false);
				sql += ", " + SqlLiterals.toSqlBit(negativeOnly.isChecked());
				sql += ", " + SqlLiterals.toSqlBit(isItemChecked("Unity"));
				sql += ", " + SqlLiterals.toSqlBit(hasInvoiceUsers);
				sql += ", " + SqlLiterals.toSqlBit(false);
				sql += ", " + SqlLiterals.toIntText(-1);
				sql += ", " + SqlLiterals.quoteGuid(customerGUID);
				sql += ", " + SqlLiterals.quoteGuid(tableGUID);
				sql += ", " + SqlLiterals.quoteGuid(groupGUID);
				sql += ", " + SqlLiterals.quoteGuid(materialGUID);
				sql += ", " + SqlLiterals.quoteGuid(waiters.getGUID());
				sql += ", " + SqlLiterals.quoteGuid(stateBillUser);
				sql += ", " + SqlLiterals.quoteGuid(usersGUID);
				sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
				// The spinner index is shifted down by one, so index 0 sends -1 and index 3 sends
				// 2. The non-simple path filters on the same shifted value but only when the index
				// is above 0.
				sql += ", " + SqlLiterals.toNationalIntLiteral(stateBillIndex - 1);
				sql += ", " + SqlLiterals.toSqlBit(false);
				// Localized captions for the invoice kinds are sent as Unicode string literals for
				// the procedure to use.
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.sale_invoices));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.dest_invoices));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.rollback_invoices));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.types_invoices));
				sql += ", " + SqlLiterals.toSqlBit(force);
				sql += ", " + SqlLiterals.toSqlBit(previewPrices);
				sql += ", " + SqlLiterals.toSqlBit(true);
				sql += ", " + SqlLiterals.quoteGuidOrEmpty(getCheckedGuids());
				sql += ", " + SqlLiterals.toIntText(0);
				sql += ", " + SqlLiterals.toIntText(0);
			} else {
				// The first six columns always appear in the same order in all three variants, so
				// the preview's column layout does not change. Only detailed rows take real
				// invoice values.
				if (isDetailed)
					sql = " select  Pos.Number, Pos.NumberDay, Pos.Date, Coalesce(Customers." + fieldName + ", '') as CustomerName, Coalesce(Tables." + fieldName + ", '') as TableName, Coalesce(Hosts." + fieldName + ", '') as HostName, ";
				else if (isByDate)
					sql = " select  '' as Number, '' as NumberDay, Pos.Date, '' as CustomerName, '' as TableName, '' as HostName, ";
				else
					sql = " select  '' as Number, '' as NumberDay, '' as Date, '' as CustomerName, '' as TableName, '' as HostName, ";
				sql += " Materials.Code as MaterialCode, Materials." + fieldName + " as MaterialName ";
				// Quantity is converted to the material's base unit by dividing by the factor of
				// the unit sold, then negated for patterns whose TypeMerge is 1. Example: 24
				// pieces sold in Unity 2 with Unit3Fact 12 gives 2, or -2 under such a pattern.
				sql += " , sum(( ";
				sql += "  PosItems.Qty / ";
				sql += "   Case PosItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact ";
				sql += "     When 3 then Materials.Unit4Fact ";
				sql += "     When 2 then Materials.Unit3Fact ";
				sql += "     When 1 then Materials.Unit2Fact ";
				sql += "     else 1 ";
				sql += "   end) *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Qty ";

				// Price is returned as 0, and only the sums are aggregated.
				sql += " , 0 as Price ";
				sql += " ,sum(PosItems.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc ";
				sql += " ,sum(PosItems.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra ";
				// Total is the converted quantity times the line price, with the same TypeMerge
				// sign. Example: the 2 units above at price 5 give 10, or -10 under a TypeMerge 1
				// pattern.
				sql += " , sum( ";
				sql += "  (PosItems.Qty / ";
				sql += "   Case PosItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact ";
				sql += "     When 3 then Materials.Unit4Fact ";
				sql += "     When 2 then Materials.Unit3Fact ";
				sql += "     When 1 then Materials.Unit2Fact ";
				sql += "     else 1 ";
				sql += "   end) * PosItems.Price *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total ";
				sql += " ,sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT ";

				// The VAT rate is selected as a real column only when its column is checked, and
				// it is then also added to the GROUP BY so that the query stays valid.
				if (withVat)
					sql += " , PosItems.VATCelsius as VATRate ";
				else
					sql += " , 0 as VATRate ";
				sql += " , Case PosItems.Unity ";
				sql += "     When 4 then Materials.Unit5 ";
				sql += "     When 3 then Materials.Unit4 ";
				sql += "     When 2 then Materials.Unit3 ";
				sql += "     When 1 then Materials.Unit2 ";
				sql += "     else Materials.Unity ";
				sql += "   end as Unity ";

				if (hasInvoiceUsers) {
					sql += " , Coalesce(Editor." + fieldName + ", '') as EditorName ";
					sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
				} else {
					sql += " , '' as EditorName ";
					sql += " , '' as UserName ";
				}

				// MaterialGUID, PosGUID and Fact fill the helper columns registered at the end of
				// loadReportData. Summary rows give PosGUID the all-zero GUID because they span
				// several invoices.
				sql += " , Materials.GUID as MaterialGUID ";
				if (isDetailed)
					sql += " , Pos.GUID as PosGUID ";
				else
					sql += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";
				sql += ",Case PosItems.Unity "
						+ "  When 4 then Materials.Unit5Fact "
						+ "        When 3 then Materials.Unit4Fact "
						+ "        When 2 then Materials.Unit3Fact "
						+ "        When 1 then Materials.Unit2Fact "
						+ "        else 1 "
						+ "     end as Fact ";

				sql += " from PosItems ";
				// The inner joins drop items whose invoice, pattern or material row is missing.
				// The left joins keep invoices that have no customer, table or host, and Coalesce
				// turns those names into ''.
				sql += " inner join Pos on Pos.Guid = PosItems.ParentGUID "
				+ " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
				+ " inner join Materials on Materials.Guid = PosItems.MaterialGUID "
				+ " left join Customers on Customers.Guid = Pos.CustomerGUID "
				+ " left join Tables on Tables.Guid = Pos.TableGUID "
				+ " left join Hosts on Hosts.Guid = Pos.HostGUID ";

				if (hasInvoiceUsers) {
					sql += " left join Users on Users.Guid = Pos.UserGUID ";
					sql += " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
				}

				// Each optional filter below is appended only when its editor returns a GUID other
				// than the all-zero GUID, or when its flag is set. Otherwise the query is not
				// restricted on that field.
				sql += " where Pos.DateTime >= '" + dateFrom + "'";
				sql += " and Pos.DateTime <= '" + dateTo + "'";
				if (!tableGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Pos.TableGUID = '" + tableGUID + "'";
				if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Pos.CustomerGUID = '" + customerGUID + "'";
				if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", groupGUID) + ")) ";
				if (!partGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Materials.PartGUID = '" + partGUID + "' ";
				if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and PosItems.MaterialGUID = '" + materialGUID + "'";
				if (!stateBillUser.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (Pos.UserGUID = '" + stateBillUser + "' or Pos.EditorGUID = '" + stateBillUser + "')";
				if (!hostGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Pos.HostGUID = '" + hostGUID + "' ";
				if (stateBillIndex > 0)
					sql += " and Pos.StateBill = " + Integer.toString(stateBillIndex - 1);
				// Exported invoices are excluded unless the include-exported box is checked, and
				// recycle-bin invoices are always excluded.
				if (!isExport)
					sql += " and Pos.IsExport = " + Integer.toString(0) + " ";
				if (isNegativeOnly)
					sql += " and (PosItems.Qty < " + Integer.toString(0) + ") ";
				sql += " and (Pos.IsRecycleBin = " + Integer.toString(0) + ") ";

				// The checked patterns come back from getCheckedNames as a list for an IN clause.
				// An empty result adds no pattern filter.
				String patternGuids = getCheckedNames();
				if (!patternGuids.equals(""))
					sql += " and Pos.PosPatternsGUID in (" + patternGuids + ")";
				if (!usersGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Pos.EditorGUID = '" + usersGUID + "' ";
				// Every non-aggregated select column must appear here, so rows split by material,
				// by unit of sale with its name and factor, and by the optional user, VAT, invoice
				// and date columns. Changing a select branch requires the matching change in this
				// clause.
				sql += " group by Materials.Code, PosItems.Unity, Materials." + fieldName + ", Materials.GUID ";

				sql += " , Case PosItems.Unity ";
				sql += "     When 4 then Materials.Unit5 ";
				sql += "     When 3 then Materials.Unit4 ";
				sql += "     When 2 then Materials.Unit3 ";
				sql += "     When 1 then Materials.Unit2 ";
				sql += "     else Materials.Unity ";
				sql += "   end  ";
				sql += " , Case PosItems.Unity ";
				sql += "     When 4 then Materials.Unit5Fact ";
				sql += "     When 3 then Materials.Unit4Fact ";
				sql += "     When 2 then Materials.Unit3Fact ";
				sql += "     When 1 then Materials.Unit2Fact ";
				sql += "     else 1 ";
				sql += "   end  ";

				if (hasInvoiceUsers) {
					sql += " , Users." + fieldName;
					sql += " , Editor." + fieldName;
				}
				if (withVat)
					sql += " , PosItems.VATCelsius ";

				if (isDetailed)
					sql += ", Pos.GUID, Pos.Number, Pos.NumberDay, Pos.Date, Customers."
							+ fieldName + ", Tables." + fieldName + ", Hosts." + fieldName + " ";
				else if (isByDate)
					sql += ", Pos.Date ";

				// Detailed rows are ordered by invoice first so that each invoice's lines stay
				// together. Summaries are ordered by material name only.
				if (isDetailed)
					sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Materials." + fieldName + "";
				else
					sql += " order by Materials." + fieldName + "";
			}

			reportType = translate(R.string.materials_pos_report);
			// The SQL and the shared report extras are packed into an Intent that targets
			// MaterialsPosPreview.
			Intent intent = new Intent(this, MaterialsPosPreview.class);
			intent.putExtra("sql", sql);
			putReportExtras(intent, force);
		} catch (Exception e) {
			ArbGlobal.addError("Acc289", e);
		}
	}

	@Override
	public final int getLayoutId() {
		// prefix is set here because getLayoutId is used as the point to name the saved report
		// settings.
		prefix = "materials_report";
		return R.layout.materials_pos_report;
	}

	@Override
	public final int getTitleResId() {
		return R.string.materials_pos_report_title;
	}

	@Override
	public final void loadReportData() {
		// Each key must equal an alias produced by refreshCodes, because columns are looked up by
		// key there. Columns created with visible set to false start hidden.
		addItem(1.0, 2, R.string.number, "Number");
		addItem(1.0, 2, R.string.ex_number, "NumberDay");
		addDateItem(2.0);
		addItem(2.0, 2, R.string.customer, "CustomerName");
		// Table and host become real columns only in single print mode outside billing modes 7 and
		// 14. Otherwise they are registered with addNoteItem.
		if (SettingsStore.isPrintModeSingle() && AccountUtils.billingMode != 14
				&& AccountUtils.billingMode != 7) {
			addItem(1.0, 2, R.string.table, "TableName");
			addItem(1.0, 2, R.string.recipient, "HostName");
		} else {
			addNoteItem("TableName");
			addNoteItem("HostName");
		}
		addItem(1.5, 2, R.string.material_code, "MaterialCode").visible = false;
		addItem(2.0, 2, R.string.material_name, "MaterialName");
		addCheckItem(R.string.figure, "Qty");
		addSwitchItemWithState(R.string.price, "Price");
		// Billing mode 14 registers discount, extra, unit and both user columns with addNoteItem,
		// and its Total uses addSwitchItem instead of addSwitchItemWithState.
		if (AccountUtils.billingMode == 14) {
			addNoteItem("Disc");
			addNoteItem("Extra");
			addSwitchItem(R.string.total, "Total");
			addItem(1.0, 5, R.string.vat, "VAT").visible = false;
			addItem(1.0, 5, R.string.vat_percent, "VATRate").visible = false;
			addNoteItem("Unity");
			addNoteItem("EditorName");
			addNoteItem("UserName");
		} else {
			addSwitchItemWithState(R.string.discount, "Disc").visible = false;
			addSwitchItemWithState(R.string.added, "Extra").visible = false;
			addSwitchItemWithState(R.string.total, "Total");
			addSwitchItemWithState(R.string.vat, "VAT").visible = false;
			addSwitchItemWithState(R.string.vat_percent, "VATRate").visible = false;
			// The unit column is a selectable column only at access level 2 or higher.
			if (SettingsStore.getAccessLevel() < 2)
				addNoteItem("Unity");
			else
				addItem(1.0, 2, R.string.unity, "Unity").visible = false;
			addItem(1.0, 2, R.string.editor, "EditorName").visible = false;
			addItem(1.0, 2, R.string.invoice_user, "UserName").visible = false;
		}

		// Helper columns that the query always returns are registered with addNoteItem.
		addNoteItem("MaterialGUID");
		addNoteItem("PosGUID");
		addNoteItem("Fact");
	}

	@Override
	public void startReport(View view) {
		super.startReport(view);
		// The time editors default to 00:00 and 23:59, which refreshCodes joins to the chosen
		// dates.
		fromTime = view.findViewById(R.id.fromStartTimeEdit);
		fromTime.attachOwner(this);
		fromTime.setTime(0, 0);
		toTime = view.findViewById(R.id.toStartTimeEdit);
		toTime.attachOwner(this);
		toTime.setTime(23, 59);
		tables = view.findViewById(R.id.tablesEdit);
		tables.configure(this);
		customers = view.findViewById(R.id.customersEdit);
		customers.loadCustomers(this);
		// The customer editor gets a balance filter with the all-zero GUID and false.
		customers.addBalanceFilter("00000000-0000-0000-0000-000000000000", false);
		waiters = view.findViewById(R.id.hostsEdit);
		waiters.configure(this);
		groups = view.findViewById(R.id.groupsEdit);
		groups.applyFilter(this, false);
		materials = view.findViewById(R.id.materialsEdit);
		materials.applyFilter(this, false);
		parts = view.findViewById(R.id.partsEdit);
		parts.applyFilter(this);
		users = view.findViewById(R.id.usersEdit);
		users.configure(this);
		stateBill = view.findViewById(R.id.stateBillSpinner);
		stateBill.populate(this, true);
		includeExported = view.findViewById(R.id.includeExportedCheckBox);
		byDate = view.findViewById(R.id.byDateCheckBox);
		negativeOnly = view.findViewById(R.id.negativeOnlyCheckBox);
		showDetails = view.findViewById(R.id.showDetailsCheckBox);
		showDetails.setOnClickListener(new ViewClickHandler(this, 24));
		// The value 8 passed to setViewsVisibility equals View.GONE. Outside single print mode the
		// host and table frames are removed, matching the columns that loadReportData registers
		// with addNoteItem in that mode.
		if (!SettingsStore.isPrintModeSingle())
			ReportHelper.setViewsVisibility(view, R.id.hostFrame, 8, R.id.tableFrame, 8);
		// Billing mode 7 removes the table, host, state and options frames and the users frame.
		// refreshCodes then filters invoices by the current user instead.
		if (AccountUtils.billingMode == 7) {
			ReportHelper.setViewsVisibility(view, R.id.tableFrame, 8, R.id.hostFrame, 8);
			ReportHelper.setViewsVisibility(view, R.id.stateBillFrame, 8, R.id.optionsFrame, 8);
			view.findViewById(R.id.usersFrame).setVisibility(View.GONE);
		}
		// Billing mode 14 removes the pattern, user, table, state, part and option-state frames.
		if (AccountUtils.billingMode == 14) {
			ReportHelper.setViewsVisibility(view, R.id.posPatternFrame, 8, R.id.usersFrame, 8);
			ReportHelper.setViewsVisibility(view, R.id.stateBillUsersFrame, 8, R.id.invoiceUsersFrame, 8);
			ReportHelper.setViewsVisibility(view, R.id.tableFrame, 8, R.id.stateBillFrame, 8);
			ReportHelper.setViewsVisibility(view, R.id.partFrame, 8, R.id.optionsStateFrame, 8);
		}
		// The pattern picker opened here supplies the checked patterns that refreshCodes reads
		// through getCheckedNames and getCheckedGuids.
		openPatternPicker("", false, false, true, false, false);
	}
}
