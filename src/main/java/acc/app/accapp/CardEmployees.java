/*
 * Edit screen for employee records in the Employees table; the class overrides hooks of
 * BaseEntryActivity. startSetting finds the views, configures four lookup pickers and builds three
 * tabs. defineColumns declares 23 columns, and bindValues writes the form into the statement in
 * that same order. loadFromCursor reads the columns back into the views, and clearFields resets
 * the views for a new record. Gender and family status are stored as small integers taken from the
 * radio buttons. A barcode can be typed or scanned: the scan starts with request code 6, and
 * onActivityResult writes its result into the barcode field.
 */
package acc.app.accapp;

import a.BaseEntryActivity;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.HrPartsEdit;
import acc.app.acclib.JobsEdit;
import acc.app.acclib.SalarySystemEdit;
import acc.app.acclib.ShiftsEdit;
import acc.db.arbdatabase.ArbDBEditText;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.DatabaseMaintenance;

public class CardEmployees extends BaseEntryActivity {
	
	/**
	 * Gender pair: male binds 0 and anything else binds 1, and on load only a stored 0 or 1 checks
	 * a button.
	 */
	public RadioButton male;
	public RadioButton female;
    /**
     * Family status group, stored as 0 single, 1 married, 2 absolute, and 3 in any other case,
     * widower included.
     */
    public RadioButton single;
    public RadioButton married;
    public RadioButton absolute;
	public RadioButton widower;
	public ArbDBEditText father;
	public ArbDBEditText mother;
	public ArbDBEditText phone;
	public ArbDBEditText mobile;
	public ArbDBEditText email;
	public ArbDBEditText address;
	public ArbDBEditText driver;
	public ArbDBEditText bloodCode;
	public ArbDBEditText expertise;
	public ArbDBEditText education;
	public ArbDBEditText barcode;
	/**
	 * Date pickers; startSetting ties each one to this activity with setOwnerForm, and clearFields
	 * sets each one to now.
	 */
	public CalendarEdit birthday;
	public CalendarEdit dateRegister;
	public CalendarEdit dateStart;
	public CalendarEdit dateEnd;
	public ArbDBEditText salary;
	/**
	 * Lookup pickers over SalarySystems, HrParts, Jobs and Shifts; their GUIDs are saved, and
	 * validateInput checks all four.
	 */
	public SalarySystemEdit salarySystem;
	public HrPartsEdit hrPart;
	public JobsEdit jobs;
	public ShiftsEdit shifts;
	
	@Override
	public final void initLayout() {
		// The layout must be inflated before startSetting, because every findViewById there reads
		// from it.
		setContentView(R.layout.card_employees);
		startSetting();
	}
	
	@Override
	public final void startSetting() {
		// View lookup and tab setup sit in separate try blocks, so a failure in the first is
		// logged and the tabs are still built; super.startSetting runs after both in either case.
		try {
			TextView tv = (TextView)findViewById(R.id.textTitle);
	        tv.setText(AppContext.getString(R.string.card_employees));
	        
	        // tableName names the table whose columns are declared in defineColumns, and
	        // printReport also passes it on.
	        tableName = "Employees";
	        setCardName("card_employees", false, false);
	        
	        allowAdd = true;
	        allowEdit = true;
	        allowDelete = true;
	        
	        father = (ArbDBEditText)findViewById(R.id.editFather);
	        mother = (ArbDBEditText)findViewById(R.id.editMother);
	        phone = (ArbDBEditText)findViewById(R.id.editPhone);
	        mobile = (ArbDBEditText)findViewById(R.id.editMobile);
	        email = (ArbDBEditText)findViewById(R.id.editEmail);
	        address = (ArbDBEditText)findViewById(R.id.editAddress);
	        driver = (ArbDBEditText)findViewById(R.id.editDriver);
	        bloodCode = (ArbDBEditText)findViewById(R.id.editBloodCode);
	        expertise = (ArbDBEditText)findViewById(R.id.editExpertise);
	        education = (ArbDBEditText)findViewById(R.id.editEducation);
	        barcode = (ArbDBEditText)findViewById(R.id.editBarcode);
	        
	        birthday = (CalendarEdit)findViewById(R.id.editBirthday);
	       	birthday.setOwnerForm(this);
	       	
	        dateRegister = (CalendarEdit)findViewById(R.id.editDateRegister);
	       	dateRegister.setOwnerForm(this);
	       	
	        dateStart = (CalendarEdit)findViewById(R.id.editDateStart);
	       	dateStart.setOwnerForm(this);
	       	
	        dateEnd = (CalendarEdit)findViewById(R.id.editDateEnd);
	       	dateEnd.setOwnerForm(this);
	        
	        // Each picker gets its table, label, name and code fields, view mode, an empty where
	        // clause and showAll false before setup receives the activity and the database.
	        salarySystem = (SalarySystemEdit)findViewById(R.id.editSalarySystem);
	        salarySystem.label = (TextView)findViewById(R.id.textSalarySystem);
	        salarySystem.table = "SalarySystems";
	        salarySystem.nameField = AppContext.getNameField();
	        salarySystem.codeField = AppContext.getCodeField();
	        salarySystem.viewMode = AppSettings.viewMode;
	        salarySystem.where = "";
	        salarySystem.setShowAll(false);
	        salarySystem.setup(this, AppContext.getDatabase());
	        
	        hrPart = (HrPartsEdit)findViewById(R.id.editParts);
	        hrPart.label = (TextView)findViewById(R.id.textParts);
	        hrPart.table = "HrParts";
	        hrPart.nameField = AppContext.getNameField();
	        hrPart.codeField = AppContext.getCodeField();
	        hrPart.viewMode = AppSettings.viewMode;
	        hrPart.where = "";
	        hrPart.setShowAll(false);
	        hrPart.setup(this, AppContext.getDatabase());
	        
	        jobs = (JobsEdit)findViewById(R.id.editJobs);
	        jobs.label = (TextView)findViewById(R.id.textJobs);
	        jobs.table = "Jobs";
	        jobs.nameField = AppContext.getNameField();
	        jobs.codeField = AppContext.getCodeField();
	        jobs.viewMode = AppSettings.viewMode;
	        jobs.where = "";
	        jobs.setShowAll(false);
	        jobs.setup(this, AppContext.getDatabase());
	        
	        shifts = (ShiftsEdit)findViewById(R.id.editShifts);
	        shifts.label = (TextView)findViewById(R.id.textShifts);
	        shifts.table = "Shifts";
	        shifts.nameField = AppContext.getNameField();
	        shifts.codeField = AppContext.getCodeField();
	        shifts.viewMode = AppSettings.viewMode;
	        shifts.where = "";
	        shifts.setShowAll(false);
	        shifts.setup(this, AppContext.getDatabase());
	        
	        male = (RadioButton)findViewById(R.id.radioMale);
	        female = (RadioButton)findViewById(R.id.radioFemale);
	        salary = (ArbDBEditText)findViewById(R.id.editSalary);
	        single = (RadioButton)findViewById(R.id.radioSingle);
	        married = (RadioButton)findViewById(R.id.radioMarried);
	        absolute = (RadioButton)findViewById(R.id.radioAbsolute);
	        widower = (RadioButton)findViewById(R.id.radioWidower);
	        
	        // Tapping the barcode image starts a scan whose result comes back through
	        // onActivityResult.
	        ImageView img = (ImageView)findViewById(R.id.imageBarcode);
	        img.setOnClickListener(new BarcodeClickListener());
		} catch (Exception e) {
			ArbGlobal.addError("Acc002", e);
		} try {
			// The TabHost is found by id rather than supplied by a TabActivity, so setup must be
			// called on it before any addTab.
			TabHost myTabHost = (TabHost)findViewById(R.id.tab_host); 
			myTabHost.setup();   
			
			TabHost.TabSpec spec1 = myTabHost.newTabSpec("tabGeneral"); 
			spec1.setIndicator(AppContext.getString(R.string.general));  
			spec1.setContent(R.id.tabGeneral); 
			myTabHost.addTab(spec1);
			
			TabHost.TabSpec spec2 = myTabHost.newTabSpec("tabRegister"); 
			spec2.setIndicator(AppContext.getString(R.string.register));  
			spec2.setContent(R.id.tabRegister); 
			myTabHost.addTab(spec2);
			
			TabHost.TabSpec spec3 = myTabHost.newTabSpec("tabEducation"); 
			spec3.setIndicator(AppContext.getString(R.string.education));  
			spec3.setContent(R.id.tabEducation); 
			myTabHost.addTab(spec3);
		} catch (Exception e) {
			ArbGlobal.addError("Acc332", e);
		}
		// gravityTextView is applied to the register and education tab layouts after the base
		// setup has run.
		super.startSetting();
		gravityTextView(R.id.layoutRegisterFull);
		gravityTextView(R.id.layoutEducationFull);
	}

	@Override
	public final void printReport() {
		try {
			// Nothing is printed unless printing is enabled in settings; the current filter is
			// passed through.
			if (AppSettings.isPrintEnabled()) {
				DatabaseMaintenance.printTable(this, tableName, "Accounts", filter);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc179", e);
		}
	}

	@Override
	public final int bindValues(ArbDbStatement st, int paramIndex) {
		// Each value is bound at paramIndex after the index is incremented, and each bind pairs
		// with the column at the same position in defineColumns. With paramIndex 3 on entry,
		// FatherName goes to 4 and AccountGUID to 26, and 26 is returned. If a bind throws, the
		// error is logged and the index reached so far is returned.
		try { paramIndex++;
			st.bindStr(paramIndex, father.getStr());
			paramIndex++;
			st.bindStr(paramIndex, mother.getStr());
			paramIndex++;
			st.bindStr(paramIndex, phone.getStr());
			paramIndex++;
			st.bindStr(paramIndex, mobile.getStr());
			paramIndex++;
			st.bindStr(paramIndex, email.getStr());
			paramIndex++;
			st.bindStr(paramIndex, address.getStr());
			paramIndex++;
			st.bindDate(paramIndex, birthday.getDate());
			paramIndex++;
			st.bindDate(paramIndex, dateRegister.getDate());
			paramIndex++;
			st.bindDate(paramIndex, dateStart.getDate());
			paramIndex++;
			st.bindDate(paramIndex, dateEnd.getDate());
			paramIndex++;
			// Gender is 0 when male is checked and 1 otherwise, so a form with neither button
			// checked saves the value that loadFromCursor shows as female.
			if (male.isChecked())
				st.bindInt(paramIndex, 0);
			else
				st.bindInt(paramIndex, 1);
			paramIndex++;
			// Family status comes from the first checked button in the order single, married,
			// absolute; when none of those is checked, 3 is bound, the widower value.
			if (single.isChecked())
				st.bindInt(paramIndex, 0);
			else if (married.isChecked())
				st.bindInt(paramIndex, 1);
			else if (absolute.isChecked())
				st.bindInt(paramIndex, 2);
			else 
				st.bindInt(paramIndex, 3);
			paramIndex++;
			st.bindStr(paramIndex, driver.getStr());
			paramIndex++;
			st.bindStr(paramIndex, bloodCode.getStr());
			paramIndex++;
			st.bindStr(paramIndex, expertise.getStr());
			paramIndex++;
			st.bindStr(paramIndex, education.getStr());
			paramIndex++;
			st.bindStr(paramIndex, barcode.getStr());
			paramIndex++;
			st.bindDouble(paramIndex, salary.getDouble());
			paramIndex++;
			st.bindGuid(paramIndex, salarySystem.getGUID());
			paramIndex++;
			st.bindGuid(paramIndex, hrPart.getGUID());
			paramIndex++;
			st.bindGuid(paramIndex, shifts.getGUID());
			paramIndex++;
			st.bindGuid(paramIndex, jobs.getGUID());
			paramIndex++;
			// The account GUID comes from the base getAccountGuid with index 0, not from a view on
			// this form.
			st.bindGuid(paramIndex, getAccountGuid(0));
		} catch (Exception e) {
			ArbGlobal.addError("Acc577", e);
		}
		
		return paramIndex;
	}
	
	@Override
	public final void clearFields(boolean showMessage) {
		// The base class clears its fields first, and then this form's own views are reset.
		super.clearFields(true);
		
		try {
			salary.setText("");
			father.setText("");
			mother.setText("");
			phone.setText("");
			mobile.setText("");
			email.setText("");
			address.setText("");
			driver.setText("");
			bloodCode.setText("");
			expertise.setText("");
			education.setText("");
			barcode.setText("");
			// New records default to today on all four dates and to male and single, so an
			// unchanged form binds Gender 0 and FamilyStatus 0.
			birthday.setToNow();
			dateRegister.setToNow();
			dateStart.setToNow();
			dateEnd.setToNow();
			male.setChecked(true);
	    	female.setChecked(false);
	    	single.setChecked(true);
	        married.setChecked(false);
	        absolute.setChecked(false);
	        widower.setChecked(false);
		} catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}

	@Override
	public final void loadFromCursor(ArbDbCursor cursor) {
		// Base fields are loaded before the employee columns below.
		super.loadFromCursor(cursor);
		
		try {
			father.setText(cursor.getStr("FatherName"));
			mother.setText(cursor.getStr("MotherName"));
			phone.setText(cursor.getStr("Phone"));
			mobile.setText(cursor.getStr("Mobile"));
			email.setText(cursor.getStr("Email"));
			address.setText(cursor.getStr("Address"));
			driver.setText(cursor.getStr("Driver"));
			bloodCode.setText(cursor.getStr("BloodCode"));
			expertise.setText(cursor.getStr("Expertise"));
			education.setText(cursor.getStr("Education"));
			barcode.setText(cursor.getStr("Barcode"));
			salary.setText(cursor.getStr("Salary"));
			birthday.setDate(cursor.getStr("Birthday"));
			dateRegister.setDate(cursor.getStr("DateRegister"));
			dateStart.setDate(cursor.getDateTime("DateStart"));
			dateEnd.setDate(cursor.getDateTime("DateEnd"));
			// Each radio button is set by comparing its stored number, so a Gender outside 0 and
			// 1, or a FamilyStatus outside 0 to 3, leaves the whole group unchecked.
			male.setChecked(cursor.getInt("Gender") == 0); 
			female.setChecked(cursor.getInt("Gender") == 1); 
			single.setChecked(cursor.getInt("FamilyStatus") == 0); 
			married.setChecked(cursor.getInt("FamilyStatus") == 1); 
			absolute.setChecked(cursor.getInt("FamilyStatus") == 2); 
			widower.setChecked(cursor.getInt("FamilyStatus") == 3); 
			// Pickers are set by GUID; AccountGUID is bound on save but is not loaded into any
			// view here.
			salarySystem.setGUID(cursor.getGuid("SalarySystemGUID"));
			hrPart.setGUID(cursor.getGuid("HrPartGUID"));
			shifts.setGUID(cursor.getGuid("ShiftGUID"));
			jobs.setGUID(cursor.getGuid("JobGUID"));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1051", e);
		}
	}

	@Override
	public final void defineColumns() {
		// The order here matches bindValues. The second argument follows the bind used for each
		// column: 2 for bindStr, 9 for dates, 3 for integers, 5 for the double and 7 for GUIDs.
		addColumn("FatherName", 2);
		addColumn("MotherName", 2);
		addColumn("Phone", 2);
		addColumn("Mobile", 2);
		addColumn("Email", 2);
		addColumn("Address", 2);
		addColumn("Birthday", 9);
		addColumn("DateRegister", 9);
		addColumn("DateStart", 9);
		addColumn("DateEnd", 9);
		addColumn("Gender", 3);
		addColumn("FamilyStatus", 3);
		addColumn("Driver", 2);
		addColumn("BloodCode", 2);
		addColumn("Expertise", 2);
		addColumn("Education", 2);
		addColumn("Barcode", 2);
		addColumn("Salary", 5);
		addColumn("SalarySystemGUID", 7);
		addColumn("HrPartGUID", 7);
		addColumn("ShiftGUID", 7);
		addColumn("JobGUID", 7);
		addColumn("AccountGUID", 7);
	}
	
	@Override
	public final String getParentEmployee() {
		// Reads AppConfig.parentEmployee, which setParentEmployee updates.
		return AppConfig.parentEmployee;
	}
	
	@Override
	public final void setParentEmployee(String guid) {
		// A zero GUID returns early and never replaces the stored parent; a null guid throws here,
		// because equals is called on it.
		if (guid.equals("00000000-0000-0000-0000-000000000000"))
			return;
		
		// The value is stored both in AppConfig and in settings under parentEmployeeDef.
		AppConfig.parentEmployee = guid;
		AppSettings.setStr("parentEmployeeDef", guid);
	}
	
	@Override
	public final boolean validateInput() {
		try {
			// Checks run in the order salary system, part, job, shift. The first picker holding
			// the zero GUID shows its message and stops the save, and the base validation runs
			// only when all four checks pass. An exception is logged and the input counts as
			// invalid.
			if (salarySystem.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showMessage(R.string.meg_check_salary_system);
				return false;
			}
			if (hrPart.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showMessage(R.string.part);
				return false;
			}
			if (jobs.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showMessage(R.string.job);
				return false;
			}
			if (shifts.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				AppContext.showMessage(R.string.work_shift);
				return false;
			}
			
	        return super.validateInput();
		} catch (Exception e) {
			ArbGlobal.addError("Acc854", e);
		}
		return false;
	}
	
	@Override 
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// super runs first, so the base class also sees every result, including ones not handled
		// here.
		super.onActivityResult(requestCode, resultCode, intent); 
		 
		// 6 is the request code used when starting the barcode scan
		if(requestCode == 6) { 
			try {
				if(resultCode == RESULT_OK) { 
					// A missing SCAN_RESULT extra makes trim throw; the catch below logs it, and
					// the barcode field keeps its old text.
					String code = intent.getStringExtra("SCAN_RESULT").trim(); 
					barcode.setText(code.trim());
				} 
				else if(resultCode == RESULT_CANCELED) 
					AppContext.showMessage(R.string.cancel_barcode);
			} catch (Exception e) {
				ArbGlobal.addError("Acc347", e);
			}
		}
	} 
    
	/**
	 * Starts a scan from the enclosing activity with request code 6, the code onActivityResult
	 * checks for.
	 */
	public final class BarcodeClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			AppContext.startScan(CardEmployees.this, 6);
		}
	}
}
