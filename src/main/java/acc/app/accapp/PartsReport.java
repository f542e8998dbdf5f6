/*
 * Builds a parts sales report: startReport wires up the filter widgets and must run before
 * buildAndRunReport, which reads them. The report can be grouped by group, part or material.
 * defineColumns declares a fixed set of thirteen columns whose names match the aliases that
 * buildAndRunReport selects. buildAndRunReport reads the checkboxes, radios and pickers and hides
 * the columns that do not apply. It then concatenates one aggregate SQL statement over PosItems
 * joined to Pos, PosPatterns, Materials and Groups, and hands that text to PartsPreview through an
 * Intent.
 */
package acc.app.accapp;

import a.AppContext2;
import a.SqlBuilder;
import a.SqlFormat;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppActivityNavigator;
import d.AppContext;
import d.AppSettings;

public class PartsReport extends BaseReportActivity {
	public StateBillSpinner stateBillSpinner;
	public CheckBox integratedBillsCheck; 
	public CheckBox dailyCheck; 
	public PosPatternsEdit patternsEdit;
	public RadioButton materialsRadio;
	public RadioButton groupsRadio;
	public RadioButton partsRadio;
	public WaitersEdit waitersEdit;
	public GroupsEdit groupsEdit;
	public MaterialsEdit materialsEdit;
	public PartsEdit partsEdit;
	

	@Override
	public void startReport(View view){
		super.startReport(view);
		// آماده سازی داده ها
		waitersEdit=(WaitersEdit)view.findViewById(R.id.editWaiters);
		waitersEdit.setupWaitersData(this);
		groupsEdit=(GroupsEdit)view.findViewById(R.id.editGroups);
		// Each edit control loads its own lookup data with this activity as context; the fields
		// assigned here are read later in buildAndRunReport, so a NullPointerException follows if
		// that runs first.
		groupsEdit.setupGroupList(this,false);
		materialsEdit=(MaterialsEdit)view.findViewById(R.id.editMaterials);
		materialsEdit.setupMaterialList(this);
		partsEdit=(PartsEdit)view.findViewById(R.id.editParts);
		partsEdit.setupPartList(this);
		stateBillSpinner=(StateBillSpinner)view.findViewById(R.id.spinnerState);
		stateBillSpinner.loadStateBillItems(this,true);
		patternsEdit=(PosPatternsEdit)view.findViewById(R.id.editPatterns);
		patternsEdit.initPatternsEdit(this);
		// Called after initPatternsEdit, on the same control that later supplies
		// appendPatternFilter for the main query.
		patternsEdit.appendGuidFilter();
		integratedBillsCheck=(CheckBox)view.findViewById(R.id.checkShowIntegratedBills);
		dailyCheck=(CheckBox)view.findViewById(R.id.checkShowDaily);
		// رادیو ها
		materialsRadio=(RadioButton)view.findViewById(R.id.radioMaterials);
		groupsRadio=(RadioButton)view.findViewById(R.id.radioGroups);
		partsRadio=(RadioButton)view.findViewById(R.id.radioParts);
		
		// Lists only groups with IsView = 1, sorted by Ord and then by the name field, and runs
		// the query under the groups caption.
		String sql1=SqlBuilder.create(" select GUID, ").append(AppContext.getNameField()).append(" as Name from Groups "+
				" where IsView = 1 "+
			" order by Ord, ").append(AppContext.getNameField()).toString();
		runQuery(AppContext.getDatabase(), sql1,"",false,R.string.groups);
		if (!AppSettings.isRestaurant()){
			view.findViewById(R.id.layoutRestaurant).setVisibility(View.GONE);
		}
	}
	
	@Override
	public final int getReportTitleRes() {
		return R.string.parts_report;
	}

	@Override
	public final int getLayoutRes() {
		// reportName is set as a side effect of asking for the layout, so it is assigned whenever
		// the layout is requested.
		reportName="bills_report";
		return R.layout.parts_report;
	}

	@Override
	public final void defineColumns() {
		// The count must equal the thirteen columns added below: hidden columns still take a slot,
		// which keeps the index comments stable.
		setColumnCount(13);
		addColumn(1.5,"GroupName",R.string.group); //0
		// Outside restaurant mode PartName stays as a hidden column, so later
		// findColumn("PartName") calls still find it.
		if (AppSettings.isRestaurant()){
			addColumn(1.5,"PartName",R.string.part); // 1
		}else{
			addHiddenColumn("PartName"); // 1
		}
		addDateColumn(2,"Date", R.string.acc_date);// 2
		addHiddenColumn("Code"); // 3
		addColumn(1,"Name",R.string.material); // 4
		addQtyColumn("Qty", R.string.qty); // 5
		addPriceColumn("Price", R.string.price);// 6
		addPriceColumn("Total", R.string.total);// 7
		// With fewer than two units the Unity column is hidden; otherwise it exists but starts
		// invisible, so the user can switch it on.
		if (AppSettings.getUnitCount()<2){
			addHiddenColumn("Unity");
		}else{
			addColumn(1,"Unity",R.string.unity).visible=false; // 8
		}
		// These start invisible; buildAndRunReport adds the Users joins only if one of them has
		// been made visible.
		addColumn(1,"EditorName",R.string.distributor).visible=false; //9
		addColumn(1,"UserName",R.string.user).visible=false; //10
		addHiddenColumn("MaterialGUID");
		addHiddenColumn("PosGUID");
	}

	@Override
	public final void buildAndRunReport(boolean preview) {
		// آماده سازی و ساخت گزارش
		super.buildAndRunReport(preview);
		try{
			boolean showIntegratedBills=integratedBillsCheck.isChecked();
			boolean showDaily=dailyCheck.isChecked();
			boolean showMaterials=materialsRadio.isChecked();
			boolean showGroups=groupsRadio.isChecked();
			boolean showParts=partsRadio.isChecked();
			
			String patternGUID=patternsEdit.getGUID();
			// A dimension column is kept only if its radio is on, or the materials radio is on,
			// because a material row also carries its group and part.
			if (!showDaily){ findColumn("Date").visible=false; }
			if (!showGroups&&!showMaterials){ findColumn("GroupName").visible=false; }
			if (!showParts&&!showMaterials){ findColumn("PartName").visible=false; }
			if (!showMaterials){ findColumn("Name").visible=false; }
			
			ReportPreview.setSharedRows(sharedRows);
			// ستون های کاربر فقط در صورت نمایش به کوئری اضافه می شوند
			boolean showEditor=isColumnVisible("EditorName")||isColumnVisible("UserName");
			String fldName=AppContext.getNameField();
			if (preview){ fldName=AppContext.getPreviewNameField(); }
			dateFrom=dateFromPicker.getDate();
			dateTo=dateToPicker.getDateEnd();
			String groupGUID=groupsEdit.getReportGUID();
			String materialGUID=materialsEdit.getGUID();
			String partGUID=partsEdit.getGUID();
			String userGUID=usersEdit.getGUID();
			// Index 0 adds no state filter; any higher index filters on index minus one, e.g.
			// index 2 gives Pos.StateBill = 1.
			int stateBill=stateBillSpinner.getIndex();
			String localGUID= waitersEdit.getGUID();
			applyFilters(groupsEdit, materialsEdit, waitersEdit, null);
			// Dimensions that are not shown select the literal '' under the same alias, so each
			// row has every column defineColumns expects, whatever radio is chosen.
			String sql=" select ";
			if (showGroups||showMaterials){
				sql = sql + " Groups."+fldName+" as GroupName, ";
			}else{
				sql = sql + " '' as GroupName, ";
			}
			if (showParts||showMaterials){
				sql = sql + " Coalesce(Parts."+fldName+", '') as PartName, ";
			}else{
				sql = sql + " '' as PartName, ";
			}
			if (showDaily){
				sql = sql + " Pos.Date, ";
			}else{
				sql = sql + " '' as Date, ";
			}
			if (showMaterials){
				sql = sql + " Materials.Code, Materials."+fldName+" as Name ";
			}else{
				sql = sql + " '' as Code, '' as Name ";
			}
			// Each line's quantity is divided by the factor of its unit (Unity 1–4 map to
			// Unit2Fact–Unit5Fact, otherwise 1), and the result is negated when the pattern's
			// TypeMerge is 1. E.g. Qty 24, Unity 1, Unit2Fact 12 gives 2, or −2 for TypeMerge 1.
			sql = sql + " , sum(( ";
			sql = sql + "  PosItems.Qty / ";
			sql = sql + "   Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5Fact ";
			sql = sql + "     When 3 then Materials.Unit4Fact ";
			sql = sql + "     When 2 then Materials.Unit3Fact ";
			sql = sql + "     When 1 then Materials.Unit2Fact ";
			sql = sql + "     else 1 ";
			AppActivityNavigator navigator=AppContext.navigator;
			sql = sql + "   end) *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Qty ";
			// قیمت ستونی
			sql = sql + " , 0 as Price ";
			// مبلغ :اگر واحد قرار گرفته باشه باید در مبلغ هر فاکتور فاکتور تبدیل اعمال شود
			sql = sql + " , sum(( ";
			sql = sql + "  PosItems.Qty / ";
			sql = sql + "   Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5Fact ";
			sql = sql + "     When 3 then Materials.Unit4Fact ";
			sql = sql + "     When 2 then Materials.Unit3Fact ";
			sql = sql + "     When 1 then Materials.Unit2Fact ";
			sql = sql + "     else 1 ";
			// Same conversion, times the line price: Qty 24, Unit2Fact 12, Price 5 adds 10 to
			// Total, or −10 for TypeMerge 1.
			sql = sql + "   end) * PosItems.Price *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total ";
			// The unit name is picked with the same index mapping, so it matches the factor used
			// above.
			sql = sql + " , Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5 ";
			sql = sql + "     When 3 then Materials.Unit4 ";
			sql = sql + "     When 2 then Materials.Unit3 ";
			sql = sql + "     When 1 then Materials.Unit2 ";
			sql = sql + "     else Materials.Unity ";
			sql = sql + "   end as Unity ";
			if (showEditor){
				sql = sql + " , Coalesce(Editor."+fldName+", '') as EditorName ";
				sql = sql + " , Coalesce(Users."+fldName+", '') as UserName ";
			}else{
				sql = sql + " , '' as EditorName ";
				sql = sql + " , '' as UserName ";
			}
			// Without materials every row gets the same constant GUID string, so rows do not carry
			// a material identity.
			if (showMaterials){
				sql = sql + " , Materials.GUID as MaterialGUID ";
			}else{
				sql = sql + " , '00000000-0000-0000-0000-000000000000' as MaterialGUID ";
			}
			sql = sql + " , '00000000-0000-0000-0000-000000000000' as PosGUID ";
			sql = sql + " from PosItems ";
			// Inner joins drop lines whose bill, pattern, material or group row is absent; the
			// left joins keep materials with no part, and Coalesce turns the null part name into
			// ''.
			sql = sql + " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
			sql = sql + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";
			sql = sql + " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
			sql = sql + " inner join Groups on Groups.Guid = Materials.GroupGUID ";
			sql = sql + " left join Parts on Parts.Guid = Materials.PartGUID ";
			sql = sql + " left join Hosts on Hosts.Guid = Pos.HostGUID ";
			if (showEditor){
				// Users is joined twice, once for the creator and once under the alias Editor;
				// these joins exist only when showEditor is set, matching the select list and
				// group by.
				sql = sql + " left join Users on Users.Guid = Pos.UserGUID ";
				sql = sql + " left join Users as Editor on Editor.Guid = Pos.EditorGUID ";
			}
			// Both bounds are inclusive; dateTo comes from getDateEnd rather than getDate.
			sql = sql + " where Pos.Date >= '"+dateFrom+"'";
			sql = sql + " and Pos.Date <= '"+dateTo+"'";
			// قسمت معرفی شروط اضاف
//----group
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")){
				// Matches any group in the list that AppContext2.getGroupGUIDs returns for the
				// chosen group.
				sql=sql+" and (Materials.GroupGUID in ("+AppContext2.getGroupGUIDs(groupGUID)+")) ";
			}
//------part
			if (!partGUID.equals("00000000-0000-0000-0000-000000000000")){
				sql=sql+" and Materials.PartGUID = '"+partGUID+"' ";
			}
//------material
			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")){
				sql=sql+" and PosItems.MaterialGUID = '"+materialGUID+"'";
			}
//------user
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")){
				// A bill counts for the chosen user whether they created it or edited it.
				sql=sql+" and (Pos.UserGUID = '"+userGUID+"' or Pos.EditorGUID = '"+userGUID+"')";
			}
//----local
			if(!localGUID.equals("00000000-0000-0000-0000-000000000000")){
				sql=sql+" and Pos.HostGUID = '"+localGUID+"' ";
			}
//----pattern
			if (!patternGUID.equals("00000000-0000-0000-0000-000000000000")){
				sql=sql+" and Pos.PosPatternsGUID = '"+patternGUID+"' ";
			}
			sql=sql+patternsEdit.appendPatternFilter("Pos");
//-------revision
			if (stateBill>0){
				sql=sql+" and Pos.StateBill = "+Integer.toString(stateBill-1)+"";
			}
//-----integrated
			if (!showIntegratedBills){
				// Bills with IsExport set are left out unless the integrated-bills box is ticked;
				// bills in the recycle bin are always left out.
				sql=sql+" and Pos.IsExport = 0 ";
			}
			sql=sql+" and (Pos.IsRecycleBin = 0) ";
			// For business type 7 the report is further limited to bills created or edited by the
			// logged-in user.
			if (SqlFormat.businessType==7){
				sql=sql+" and (Pos.UserGUID = '"+AppContext.userGUID+"' or Pos.EditorGUID = '"+AppContext.userGUID+"') ";
			}
			// The group filter from applyFilters adds an extra restriction, separate from the
			// groupsEdit choice above, and only when it is not empty.
			String filter=getGroupFilter();
			if (!filter.equals("")){
				filter=" and Materials.GroupGUID in ("+filter+")";
				sql = sql + filter;
			}
			// الحاقی گروه بندی ها
			sql = sql + " group by PosItems.Unity ";
			sql = sql + " , Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5 ";
			sql = sql + "     When 3 then Materials.Unit4 ";
			sql = sql + "     When 2 then Materials.Unit3 ";
			sql = sql + "     When 1 then Materials.Unit2 ";
			sql = sql + "     else Materials.Unity ";
			sql = sql + "   end  ";
			if (showGroups||showMaterials){
				sql = sql + " , Groups."+fldName;
			}
			if (showParts||showMaterials){
				sql = sql + " , Parts."+fldName;
			}
			if (showMaterials){
				sql = sql + " , Materials.Code, Materials."+fldName+", Materials.GUID ";
			}
			if (showEditor){
				sql = sql + " , Users."+fldName;
				sql = sql + " , Editor."+fldName;
			}
			if (showDaily){ sql = sql + ", Pos.Date "; }
			// Sorting uses the most detailed shown dimension, materials first; with no radio on
			// there is no order by.
			if (showMaterials){
				sql=sql+" order by Materials."+fldName+"";
			}else if (showGroups){
				sql=sql+" order by Groups."+fldName+"";				
			}else if (showParts){
				sql=sql+" order by Parts."+fldName+"";				
			}
			previewTitle=getTitleText(R.string.parts_preview);
			// The SQL travels as an Intent extra; PartsPreview runs it and previewTitle captions
			// it.
			Intent i=new Intent(this,PartsPreview.class );
			i.putExtra("sql", sql);
			startPreview(i, preview);
		}catch(Exception e){
			// Any failure is logged under a fixed code and swallowed, so no preview opens.
			ArbGlobal.addError("Acc288", e);
		}
	}															

}
