/*
 * Builds a summary of sold material lines, with quantities and values, for the bills report
 * layout. loadReportData declares the output columns. startReport binds the filter widgets and
 * fills the group checkbox row. refreshCodes reads those widgets, hides the columns that the
 * chosen grouping leaves empty, assembles one aggregate SQL query and puts it on an Intent for
 * PartsPreview. startReport must run before refreshCodes, because every widget field refreshCodes
 * reads is assigned there. The grouping radios decide which name columns are selected, grouped and
 * ordered, so the select, group-by and order-by sections share the same conditions.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

public class PartsReport extends ReportBaseActivity {

	public PartsEdit partsEdit;

	public MaterialsEdit materialsEdit;
	
	public GroupsEdit groupsEdit;
	
	public WaitersEdit waitersEdit;
	
	public PosPatternsEdit posPatternsEdit;

	public StateBillSpinner stateBillSpinner;

	public CheckBox exportCheckBox;

	public CheckBox dateCheckBox;

	public RadioButton materialRadio;

	public RadioButton groupRadio;

	public RadioButton partRadio;

	@Override
	public final int getLayoutId() {
		// Assigns the inherited prefix as a side effect each time the layout id is requested.
		prefix = "bills_report";
		return R.layout.bills_report;
	}

	@Override
	public final int getTitleResId() {
		return R.string.final_Materials_Report;
	}

	@Override
	public final void loadReportData() {

		// refreshCodes later looks items up by the keys GroupName, PartName, Name and Date, so
		// those keys must stay as registered here.
		addItem(1.5, 2, R.string.GroupName, "GroupName");

		// In single print mode PartName is a normal column. Otherwise it is only a note field, and
		// startReport hides the part filter row to match.
		if (SettingsStore.isPrintModeSingle()) {
			addItem(1.5, 2, R.string.PartName, "PartName");
		} else {
			addNoteItem("PartName");
		}

		addDateItem(2.0);
		addNoteItem("Code");

		addItem(1.0, 2, R.string.Name, "Name");

		addCheckItem(R.string.Qty, "Qty");

		addSwitchItemWithState(R.string.Price, "Price");

		addSwitchItemWithState(R.string.Total, "Total");

		// Access levels below 2 get Unity only as a note. Higher levels get a Unit column that
		// starts hidden.
		if (SettingsStore.getAccessLevel() < 2) {
			addNoteItem("Unity");
		} else {
			addItem(1.0, 2, R.string.Unit, "Unity").visible = false;
		}

		// Editor and user columns start hidden. Checking either one makes refreshCodes join Users
		// twice and select both names.
		addItem(1.0, 2, R.string.Editor, "EditorName").visible = false;

		addItem(1.0, 2, R.string.User, "UserName").visible = false;

		addNoteItem("MaterialGUID");
		addNoteItem("PosGUID");
	}

	@Override
	public void startReport(View viewBase) {

		super.startReport(viewBase);

		waitersEdit = (WaitersEdit) viewBase.findViewById(R.id.waitersEdit);
		waitersEdit.configure(this);

		groupsEdit = (GroupsEdit) viewBase.findViewById(R.id.groupsEdit);
		groupsEdit.applyFilter(this, false);

		materialsEdit = (MaterialsEdit) viewBase.findViewById(R.id.materialsEdit);
		materialsEdit.applyFilter(this, false);

		partsEdit = (PartsEdit) viewBase.findViewById(R.id.partsEdit);
		partsEdit.applyFilter(this);

		stateBillSpinner = (StateBillSpinner) viewBase.findViewById(R.id.stateBillSpinner);
		stateBillSpinner.populate(this, true);

		posPatternsEdit = (PosPatternsEdit) viewBase.findViewById(R.id.posPatternsEdit);
		posPatternsEdit.applyFilter(this);
		posPatternsEdit.appendGuidFilter();

		exportCheckBox = (CheckBox) viewBase.findViewById(R.id.exportCheckBox);
		dateCheckBox = (CheckBox) viewBase.findViewById(R.id.dateCheckBox);
		materialRadio = (RadioButton) viewBase.findViewById(R.id.materialRadio);
		groupRadio = (RadioButton) viewBase.findViewById(R.id.groupRadio);
		partRadio = (RadioButton) viewBase.findViewById(R.id.partRadio);

		// Fills the group checkbox row with groups that have IsView = 1, ordered by Ord and then
		// by name. refreshCodes turns the checked ones into a GroupGUID IN list.
		String sql = " select GUID, " + AppContext.getNameField() + " as Name from Groups  where IsView = 1  order by Ord, " + AppContext.getNameField();

		loadCheckBoxes(AppContext.getDb(), sql, "", "", "", false, R.id.groupRow, R.string.Group);

		if (!SettingsStore.isPrintModeSingle()) {

			View partRow = viewBase.findViewById(R.id.partRow);
			partRow.setVisibility(View.GONE);
		}

	}

	@Override
	public final void refreshCodes(boolean isLatin) {

		super.refreshCodes(isLatin);

		try {

			boolean isExport = exportCheckBox.isChecked();
			boolean isByDate = dateCheckBox.isChecked();
			boolean isByMaterial = materialRadio.isChecked();
			boolean isByGroup = groupRadio.isChecked();
			boolean isByPart = partRadio.isChecked();
			String posPatternsGUID = posPatternsEdit.getGUID();

			// Columns are hidden before ReportPreview.setRowsFrom takes the items, so the preview
			// shows only the columns the chosen grouping fills. The same flags later decide
			// whether those columns select real names or empty strings.
			if (!isByDate) {

				findItemByKey("Date").visible = false;
			}

			if (!isByGroup && !isByMaterial) {

				findItemByKey("GroupName").visible = false;
			}

			if (!isByPart && !isByMaterial) {

				findItemByKey("PartName").visible = false;
			}

			if (!isByMaterial) {

				findItemByKey("Name").visible = false;
			}

			ReportPreview.setRowsFrom(reportItems);

			String sql;

			// The two Users joins are added only when this flag is true. The select and group-by
			// reference Users and Editor under the same flag, so changing one place without the
			// others would name a table that was never joined.
			boolean isRepNameVis = isItemChecked("EditorName") || isItemChecked("UserName");

			String reportNameField = AppContext.getNameField();

			// With isLatin every name column, group key and sort key uses the alternate name
			// field.
			if (isLatin)
				reportNameField = AppContext.getAltNameField();

			dateFrom = fromDate.getDate();
			dateTo = toDate.getDateEnd();

			String reportGroupsEditGuid = groupsEdit.getReportGUID();

			String materialGUID = materialsEdit.getGUID();

			String partGUID = partsEdit.getGUID();

			String userGUID = usersEdit.getGUID();

			int stateBillIndex = stateBillSpinner.getIndex();

			String waitersGUID = waitersEdit.getGUID();

			applyGroupMaterialFilter(groupsEdit, materialsEdit, waitersEdit, null);

			if (!isByGroup && !isByMaterial) {

				sql = " select  '' as GroupName, ";

			} else {

				sql = " select  Groups." + reportNameField + " as GroupName, ";
			}

			if (!isByPart && !isByMaterial) {

				sql = sql + " '' as PartName, ";

			} else {

				sql = sql + " Coalesce(Parts." + reportNameField + ", '') as PartName, ";
			}

			if (isByDate) {

				sql = sql + " Pos.Date, ";

			} else {

				sql = sql + " '' as Date, ";
			}

			if (isByMaterial) {

				sql = sql + " Materials.Code, " + "Materials." + reportNameField + " as Name ";

			} else {

				sql = sql + " '' as Code, " + "'' as Name ";
			}

			// Quantities are converted per line: Unity 1 to 4 divides by Unit2Fact to Unit5Fact,
			// and any other value divides by 1. Lines whose pattern has TypeMerge 1 count
			// negative. Example: Qty 3 in Unity 2 with Unit3Fact 0.25 gives 12, or -12 under
			// TypeMerge 1.
			sql = sql + " , sum(( ";
			sql = sql + "  PosItems.Qty / ";
			sql = sql + "   Case PosItems.Unity ";

			sql = sql + "     When 4 then Materials.Unit5Fact ";
			sql = sql + "     When 3 then Materials.Unit4Fact ";
			sql = sql + "     When 2 then Materials.Unit3Fact ";
			sql = sql + "     When 1 then Materials.Unit2Fact ";

			sql = sql + "     else 1 ";
			sql = sql + "   end) *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Qty ";

			// Price is a constant 0, and only Qty and Total are summed.
			sql = sql + " , 0 as Price ";

			// Total is the same converted quantity times the line price, with the same sign flip.
			// A line of 12 converted units at price 2 adds 24.
			sql = sql + " , sum(( ";
			sql = sql + "  PosItems.Qty / ";
			sql = sql + "   Case PosItems.Unity ";

			sql = sql + "     When 4 then Materials.Unit5Fact ";
			sql = sql + "     When 3 then Materials.Unit4Fact ";
			sql = sql + "     When 2 then Materials.Unit3Fact ";
			sql = sql + "     When 1 then Materials.Unit2Fact ";

			sql = sql + "     else 1 ";
			sql = sql + "   end) * PosItems.Price *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total ";

			sql = sql + " , Case PosItems.Unity ";

			sql = sql + "     When 4 then Materials.Unit5 ";
			sql = sql + "     When 3 then Materials.Unit4 ";
			sql = sql + "     When 2 then Materials.Unit3 ";
			sql = sql + "     When 1 then Materials.Unit2 ";

			sql = sql + "     else Materials.Unity ";

			sql = sql + "   end as Unity ";

			if (isRepNameVis) {

				sql = sql + " , Coalesce(Editor." + reportNameField + ", '') as EditorName ";

			} else {

				sql = sql + " , '' as EditorName ";
			}

			if (isRepNameVis) {

				sql = sql + " , Coalesce(Users." + reportNameField + ", '') as UserName ";

			} else {

				sql = sql + " , '' as UserName ";
			}

			if (isByMaterial) {

				sql = sql + " , Materials.GUID as MaterialGUID ";

			} else {

				sql = sql + " , '00000000-0000-0000-0000-000000000000' as MaterialGUID ";
			}

			sql = sql + " , '00000000-0000-0000-0000-000000000000' as PosGUID ";

			sql = sql + " from PosItems ";

			sql = sql + " inner join Pos on Pos.Guid = PosItems.ParentGUID ";

			sql = sql + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";
			sql = sql + " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
			sql = sql + " inner join Groups on Groups.Guid = Materials.GroupGUID ";

			sql = sql + " left join Parts on Parts.Guid = Materials.PartGUID ";
			sql = sql + " left join Hosts on Hosts.Guid = Pos.HostGUID ";

			if (isRepNameVis) {

				sql = sql + " left join Users on Users.Guid = Pos.UserGUID ";
				sql = sql + " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
			}

			// Both date bounds are inclusive and are quoted directly into the SQL.
			sql = sql + " where Pos.Date >= '" + dateFrom + "'";

			sql = sql + " and Pos.Date <= '" + dateTo + "'";

			// Each picker filter below is appended only when its GUID differs from the all-zero
			// value. The group filter expands the chosen group through AppContext.guidTree before
			// the IN test.
			if (!reportGroupsEditGuid.equals("00000000-0000-0000-0000-000000000000")) {

				sql = sql + " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", reportGroupsEditGuid) + ")) ";
			}

			if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {

				sql = sql + " and Materials.PartGUID = '" + partGUID + "' ";
			}

			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {

				sql = sql + " and PosItems.MaterialGUID = '" + materialGUID + "'";
			}

			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {

				// A picked user matches bills that user either created or edited.
				sql = sql + " and (Pos.UserGUID = '" + userGUID + "' " + "or Pos.EditorGUID = '" + userGUID + "')";
			}

			if (!waitersGUID.equals("00000000-0000-0000-0000-000000000000")) {

				sql = sql + " and Pos.HostGUID = '" + waitersGUID + "' ";
			}

			if (!posPatternsGUID.equals("00000000-0000-0000-0000-000000000000")) {

				sql = sql + " and Pos.PosPatternsGUID = '" + posPatternsGUID + "' ";
			}

			sql = sql + posPatternsEdit.buildPatternFilter("Pos");

			// Spinner index 0 adds no state filter, and index n selects StateBill n - 1. Example:
			// index 2 keeps bills with StateBill 1.
			if (stateBillIndex > 0) {

				sql = sql + " and Pos.StateBill = " + Integer.toString(stateBillIndex - 1);
			}

			// With the export box unchecked only bills with IsExport = 0 are kept. Recycle-bin
			// bills are excluded in every case.
			if (!isExport) {

				sql = sql + " and Pos.IsExport = 0 ";
			}

			sql = sql + " and (Pos.IsRecycleBin = 0) ";

			// Billing mode 7 limits the report to bills the current user created or edited, on top
			// of any user picked in the filter.
			if (AccountUtils.billingMode == 7) {

				sql = sql + " and (Pos.UserGUID = '" + AppContext.userGuid + "' or Pos.EditorGUID = '" + AppContext.userGuid + "') ";
			}

			// Checked group boxes from the startReport row become an extra IN list. No condition
			// is added when getCheckedNames returns nothing.
			String reportGroupFilter = getCheckedNames();

			if (!reportGroupFilter.equals("")) {

				sql = sql + " and Materials.GroupGUID in (" + reportGroupFilter + ")" + "";
			}

			// Grouping always splits by line unit and its unit name, so one material sold in two
			// units yields two rows. The optional keys below mirror the optional select columns.
			sql = sql + " group by PosItems.Unity ";
			sql = sql + " , Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5 ";
			sql = sql + "     When 3 then Materials.Unit4 ";
			sql = sql + "     When 2 then Materials.Unit3 ";
			sql = sql + "     When 1 then Materials.Unit2 ";
			sql = sql + "     else Materials.Unity ";
			sql = sql + "   end  ";

			if (isByGroup || isByMaterial) {

				sql = sql + " , Groups." + reportNameField;
			}

			if (isByPart || isByMaterial) {

				sql = sql + " , Parts." + reportNameField;
			}

			if (isByMaterial) {

				sql = sql + " , Materials.Code, Materials." + reportNameField + ", Materials.GUID ";
			}

			if (isRepNameVis) {

				sql = sql + " , Users." + reportNameField;
				sql = sql + " , Editor." + reportNameField;
			}

			if (isByDate) {

				sql = sql + ", Pos.Date ";
			}

			// Ordering prefers material, then group, then part name. When no radio is checked, no
			// order by clause is added.
			if (isByMaterial) {

				sql = sql + " order by Materials." + reportNameField + "";

			} else if (isByGroup) {

				sql = sql + " order by Groups." + reportNameField + "";

			} else if (isByPart) {

				sql = sql + " order by Parts." + reportNameField + "";
			}

			// The query and the report extras travel on the Intent to PartsPreview. Any exception
			// while building them is logged under Acc288.
			reportType = translate(R.string.parts_preview);

			Intent intent = new Intent(this, PartsPreview.class);

			intent.putExtra("sql", sql);

			putReportExtras(intent, isLatin);

		} catch (Exception e) {

			ArbGlobal.addError("Acc288", e);
		}

	}
}
