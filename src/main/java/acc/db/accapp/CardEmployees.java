/*
 * Employee card screen on the Employees table. It declares personal, contact, date, gender,
 * family-status, barcode and salary columns, plus lookups for salary system, HR part, job and
 * shift, and shows them across three tabs. initLayout inflates the layout and runs startSetting,
 * which wires the views before handing over to the parent setup. beforeLayout fixes the column
 * order that nextBindIndex must follow when saving, and readExtraFields loads the same columns by
 * name. The chosen parent account is kept in a shared static default and persisted in settings,
 * and saving requires each of the four lookups to hold a GUID other than the all-zero one.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.HrPartsEdit;
import acc.db.acclib.JobsEdit;
import acc.db.acclib.SalarySystemEdit;
import acc.db.acclib.ShiftsEdit;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardEmployees extends AccountEditScreen {

    @Override
    public final void startSetting() {

        // The screen-level flags and table name are set before super.startSetting at the end of
        // this method, so the parent setup already sees the photo, colour and ordering options.
        titleText = AppContext.getLang(R.string.employees);
        tableName = "Employees";
        loadPermissions("card_employees", false, false);
        hasPhoto = true;
        hasColor = true;
        hasOrdColumn = true;

        // ربط عناصر الشاشة الخاصة بالموظف
        fatherNameEdit = findViewById(R.id.fatherNameEdit);
        motherNameEdit = findViewById(R.id.motherNameEdit);
        phoneEdit3 = findViewById(R.id.phoneEdit3);
        mobileEdit = findViewById(R.id.mobileEdit);
        emailEdit = findViewById(R.id.emailEdit);
        addressEdit3 = findViewById(R.id.addressEdit3);
        driverEdit = findViewById(R.id.driverEdit);
        bloodCodeEdit = findViewById(R.id.bloodCodeEdit);
        expertiseEdit = findViewById(R.id.expertiseEdit);
        educationEdit = findViewById(R.id.educationEdit);
        barcodeEdit = findViewById(R.id.barcodeEdit);

        // تواريخ
        birthdayCalendar = findViewById(R.id.birthdayCalendar);
        // Each calendar receives this activity through setDataAndRefresh right after it is found,
        // before any record is loaded into it; resetFields later moves all four to the current
        // date.
        birthdayCalendar.setDataAndRefresh(this);
        registerDateCalendar = findViewById(R.id.registerDateCalendar);
        registerDateCalendar.setDataAndRefresh(this);
        startDateCalendar = findViewById(R.id.startDateCalendar);
        startDateCalendar.setDataAndRefresh(this);
        endDateCalendar = findViewById(R.id.endDateCalendar);
        endDateCalendar.setDataAndRefresh(this);

        // بقية الحقول
        salarySystemEdit = findViewById(R.id.salarySystemEdit);
        // The four lookup editors are configured the same way: label view, source table, name
        // column with its fallback column, code display tied to SettingsStore.isShowPrices, an
        // empty extra filter and an order setting. initialize with the app database comes last, so
        // all these properties are in place when it runs.
        salarySystemEdit.labelView = findViewById(R.id.salarySystemLabel);
        salarySystemEdit.tableName = "SalarySystems";
        salarySystemEdit.nameField = AppContext.getNameField();
        salarySystemEdit.nameFallbackField = AppContext.getAltNameField();
        salarySystemEdit.showCode = SettingsStore.isShowPrices;
        salarySystemEdit.extraWhere = "";
        salarySystemEdit.applyOrder(false);
        salarySystemEdit.initialize(this, AppContext.getDb());

        hrPartsEdit = findViewById(R.id.hrPartsEdit);
        hrPartsEdit.labelView = findViewById(R.id.hrPartsLabel);
        hrPartsEdit.tableName = "HrParts";
        hrPartsEdit.nameField = AppContext.getNameField();
        hrPartsEdit.nameFallbackField = AppContext.getAltNameField();
        hrPartsEdit.showCode = SettingsStore.isShowPrices;
        hrPartsEdit.extraWhere = "";
        hrPartsEdit.applyOrder(false);
        hrPartsEdit.initialize(this, AppContext.getDb());

        jobsEdit = findViewById(R.id.jobsEdit);
        jobsEdit.labelView = findViewById(R.id.jobsLabel);
        jobsEdit.tableName = "Jobs";
        jobsEdit.nameField = AppContext.getNameField();
        jobsEdit.nameFallbackField = AppContext.getAltNameField();
        jobsEdit.showCode = SettingsStore.isShowPrices;
        jobsEdit.extraWhere = "";
        jobsEdit.applyOrder(false);
        jobsEdit.initialize(this, AppContext.getDb());

        shiftsEdit = findViewById(R.id.shiftsEdit);
        shiftsEdit.labelView = findViewById(R.id.shiftsLabel);
        shiftsEdit.tableName = "Shifts";
        shiftsEdit.nameField = AppContext.getNameField();
        shiftsEdit.nameFallbackField = AppContext.getAltNameField();
        shiftsEdit.showCode = SettingsStore.isShowPrices;
        shiftsEdit.extraWhere = "";
        shiftsEdit.applyOrder(false);
        shiftsEdit.initialize(this, AppContext.getDb());

        maleRadio = findViewById(R.id.maleRadio);
        femaleRadio = findViewById(R.id.femaleRadio);
        salaryEdit = findViewById(R.id.salaryEdit);
        statusSingleRadio = findViewById(R.id.statusSingleRadio);
        statusMarriedRadio = findViewById(R.id.statusMarriedRadio);
        statusDivorcedRadio = findViewById(R.id.statusDivorcedRadio);
        statusWidowedRadio = findViewById(R.id.statusWidowedRadio);
        ImageView photoImage = findViewById(R.id.photoImage);
        // Tapping the image starts the barcode scan (ViewClickHandler 11); the result comes back
        // through onActivityResult with request code 6.
        photoImage.setOnClickListener(new ViewClickHandler(this, 11));

        // التبويبات Tabs
        // إعداد تشغيل التبويبات
        try {
            TabHost tabHost = findViewById(R.id.tabHost);
            // setup() has to run on a TabHost found in a layout before any tab is added; each of
            // the three tabs then pairs a translated label with an existing layout id.
            tabHost.setup();

            TabHost.TabSpec spec;
            // إعداد التبويبات

            // 1 tabGeneral
            spec = tabHost.newTabSpec("tabGeneral");
            // اسم التبويبب
            spec.setIndicator(AppContext.getLang(R.string.info));
            // الـ id الخاص بالمحتوى
            spec.setContent(R.id.generalLayout);
            tabHost.addTab(spec);

            // 2 tabRegister
            spec = tabHost.newTabSpec("tabRegister");
            // اسم التبويبب
            spec.setIndicator(AppContext.getLang(R.string.register));
            // الـ id الخاص بالمحتوى
            spec.setContent(R.id.registerLayout);
            tabHost.addTab(spec);

            // 3 tabEducation
            spec = tabHost.newTabSpec("tabEducation");
            // اسم التبويبب
            spec.setIndicator(AppContext.getLang(R.string.education));
            // الـ id الخاص بالمحتوى
            spec.setContent(R.id.educationLayout);
            tabHost.addTab(spec);
        } catch (Exception e) {
            // A failure while building the tabs is logged under Acc332 and does not stop the
            // method, so super.startSetting and the label gravity still run.
            ArbGlobal.addError("Acc332", e);
        }

        // تنفيذ تعيين عناصر الشاشة الأب
        super.startSetting();

        // Gravity
        gravityTextView(R.id.footLayerLabel);
        gravityTextView(R.id.positionLabel);
    }

    @Override
    public final void beforeLayout() {

        // This order matches nextBindIndex, which writes 23 values in the same sequence, with
        // ShiftGUID before JobGUID; adding, removing or reordering a column means changing both
        // methods together.
        addExtraField("FatherName");
        addExtraField("MotherName");
        addExtraField("Phone");
        addExtraField("Mobile");
        addExtraField("Email");
        addExtraField("Address");
        addExtraField("Birthday");
        addExtraField("DateRegister");
        addExtraField("DateStart");
        addExtraField("DateEnd");
        addExtraField("Gender");
        addExtraField("FamilyStatus");
        addExtraField("Driver");
        addExtraField("BloodCode");
        addExtraField("Expertise");
        addExtraField("Education");
        addExtraField("Barcode");
        addExtraField("Salary");
        addExtraField("SalarySystemGUID");
        addExtraField("HrPartGUID");
        addExtraField("ShiftGUID");
        addExtraField("JobGUID");
        addExtraField("AccountGUID");

    }

    @Override
    public final void initLayout() {

        // The layout must be set before startSetting, because every findViewById call there
        // searches it.
        setContentView(R.layout.activity_card_employees);
        startSetting();
    }

    public RadioButton maleRadio, femaleRadio;

    public RadioButton statusSingleRadio, statusMarriedRadio,
            statusDivorcedRadio, statusWidowedRadio;

    public SalarySystemEdit salarySystemEdit;
    public HrPartsEdit hrPartsEdit;
    public JobsEdit jobsEdit;
    public ShiftsEdit shiftsEdit;

    public ArbDBEditText salaryEdit,
            educationEdit, fatherNameEdit, motherNameEdit,
            phoneEdit3, mobileEdit, barcodeEdit,
            emailEdit, addressEdit3, driverEdit,
            bloodCodeEdit, expertiseEdit;

    public CalendarEdit birthdayCalendar, registerDateCalendar,
            startDateCalendar, endDateCalendar;

    @Override
    public final String getParentGuid() {
        // The default parent is a static value on AccountSelection, so every employee card opened
        // in the process shares it.
        return AccountSelection.parentEmployeeDef;
    }

    @Override
    public final void onParentSelected(String guid) {
        // A selection equal to the all-zero GUID is ignored, leaving both the in-memory default
        // and the stored setting unchanged.
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        AccountSelection.parentEmployeeDef = guid;
        // The new parent is written both to the static field and to SettingsStore under the same
        // key name.
        SettingsStore.setStr("parentEmployeeDef", guid);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6 is handled here; other codes go only to the parent handler called
        // above.
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    // The scanned text arrives in the SCAN_RESULT extra and is trimmed. A null
                    // Intent or a missing extra throws, which the catch below logs as Acc347
                    // without touching the barcode field.
                    String contents = data.getStringExtra("SCAN_RESULT").trim();
                    barcodeEdit.setText(contents.trim());
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled scan only shows a message; result codes other than OK and
                    // canceled do nothing.
                    AppContext.showMessage(R.string.scanCanceled);
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc347", e);
            }
        }
    }

    @Override
    public final void resetFields(boolean refreshRecCount) {
        // The parent reset always receives true, whatever refreshRecCount the caller passed.
        super.resetFields(true);
        // New-record defaults: every text field empty, all four dates set to today, gender male
        // and family status single. An exception is logged as Acc183, and the fields after the
        // failing step keep their old values.
        try {
            // إفراغ الحقول
            salaryEdit.setText("");

            fatherNameEdit.setText("");
            motherNameEdit.setText("");
            phoneEdit3.setText("");
            mobileEdit.setText("");
            emailEdit.setText("");
            addressEdit3.setText("");
            driverEdit.setText("");
            bloodCodeEdit.setText("");
            expertiseEdit.setText("");
            educationEdit.setText("");
            barcodeEdit.setText("");

            // تواريخ
            birthdayCalendar.setToNow();
            registerDateCalendar.setToNow();
            startDateCalendar.setToNow();
            endDateCalendar.setToNow();

            // الجنس
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);

            // الحالة الإجتماعيه
            statusSingleRadio.setChecked(true);
            statusMarriedRadio.setChecked(false);
            statusDivorcedRadio.setChecked(false);
            statusWidowedRadio.setChecked(false);

        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final boolean validateForSave() {

        try {

            // The lookups are checked in a fixed order: salary system, HR part, job, then shift.
            // The first one holding the all-zero GUID shows its own message and stops the save,
            // and the parent validation runs only when all four pass.
            boolean isRoot = salarySystemEdit.getGUID()
                    .equals("00000000-0000-0000-0000-000000000000");
            if (isRoot) {
                AppContext.showMessage(R.string.salarySystemEmptyError);
                return false;
            }

            isRoot = hrPartsEdit.getGUID()
                    .equals("00000000-0000-0000-0000-000000000000");
            if (isRoot) {
                AppContext.showMessage(R.string.hrPartEmptyError);
                return false;
            }

            isRoot = jobsEdit.getGUID()
                    .equals("00000000-0000-0000-0000-000000000000");
            if (isRoot) {
                AppContext.showMessage(R.string.jobEmptyError);
                return false;
            }

            isRoot = shiftsEdit.getGUID()
                    .equals("00000000-0000-0000-0000-000000000000");
            if (isRoot) {
                AppContext.showMessage(R.string.shiftEmptyError);
                return false;
            }

            return super.validateForSave();

        } catch (Exception e) {
            // Any exception during these checks is logged as Acc854 and counts as a failed
            // validation.
            ArbGlobal.addError("Acc854", e);
            return false;
        }

    }

    @Override
    public final int nextBindIndex(ArbDbStatement stmt, int varCounter) throws Exception {

        // the bind helpers return baseIndex plus the given offset
        int baseIndex = varCounter;
        // Worked trace with varCounter entering as 10: FatherName is written at 11, and the six
        // text helpers leave the counter at 17 (baseIndex plus 7). The dates take 17 to 20, gender
        // 21 and family status 22. Driver through salary take 23 to 28, the four lookup GUIDs 29
        // to 32, and AccountGUID 33, which is returned as the last index used rather than the next
        // free one.
        varCounter++;
        varCounter = TextBuilder.bindString(fatherNameEdit, stmt, varCounter, baseIndex, 2);
        varCounter = TextBuilder.bindString(motherNameEdit, stmt, varCounter, baseIndex, 3);
        varCounter = TextBuilder.bindString(phoneEdit3, stmt, varCounter, baseIndex, 4);
        varCounter = TextBuilder.bindString(mobileEdit, stmt, varCounter, baseIndex, 5);
        varCounter = TextBuilder.bindString(emailEdit, stmt, varCounter, baseIndex, 6);
        varCounter = TextBuilder.bindString(addressEdit3, stmt, varCounter, baseIndex, 7);
        // Birthday
        stmt.bindDate(varCounter, birthdayCalendar.getDate());
        varCounter++;
        // DateRegister
        stmt.bindDate(varCounter, registerDateCalendar.getDate());
        varCounter++;
        // DateStart
        stmt.bindDate(varCounter, startDateCalendar.getDate());
        varCounter++;
        // DateEnd
        stmt.bindDate(varCounter, endDateCalendar.getDate());
        varCounter++;
        // Gender
        if (maleRadio.isChecked()) {
            stmt.bindInt(varCounter, 0);
        } else {
            stmt.bindInt(varCounter, 1);
        }
        varCounter++;

        // FamilyStatus
        if (statusSingleRadio.isChecked()) {
            stmt.bindInt(varCounter, 0);
        } else if (statusMarriedRadio.isChecked()) {
            stmt.bindInt(varCounter, 1);
        } else if (statusDivorcedRadio.isChecked()) {
            stmt.bindInt(varCounter, 2);
        } else {
            stmt.bindInt(varCounter, 3);
        }
        varCounter++;

        // The offsets 14 to 19 continue the count past the dates, gender and family status bound
        // directly above; any column inserted before this point shifts every later offset.
        varCounter = TextBuilder.bindString(driverEdit, stmt, varCounter, baseIndex, 14);
        varCounter = TextBuilder.bindString(bloodCodeEdit, stmt, varCounter, baseIndex, 15);
        varCounter = TextBuilder.bindString(expertiseEdit, stmt, varCounter, baseIndex, 16);
        varCounter = TextBuilder.bindString(educationEdit, stmt, varCounter, baseIndex, 17);
        varCounter = TextBuilder.bindString(barcodeEdit, stmt, varCounter, baseIndex, 18);
        varCounter = TextBuilder.bindDouble(salaryEdit, stmt, varCounter, baseIndex, 19);

        // SalarySystemGUID
        stmt.bindGuid(varCounter, salarySystemEdit.getGUID());
        varCounter++;
        // HrPartGUID
        stmt.bindGuid(varCounter, hrPartsEdit.getGUID());
        varCounter++;
        // ShiftGUID
        stmt.bindGuid(varCounter, shiftsEdit.getGUID());
        varCounter++;
        // JobGUID
        stmt.bindGuid(varCounter, jobsEdit.getGUID());
        varCounter++;
        // AccountGUID
        String parentGUID = saveRecord(0);
        stmt.bindGuid(varCounter, parentGUID);

        return varCounter;
    }

    @Override
    public final void readExtraFields(ArbDbCursor dsQuery) throws Exception {

        // The parent's reading runs first, and only then are the employee-specific fields filled.
        super.readExtraFields(dsQuery);
        // النصوص
        fatherNameEdit.setText(dsQuery.getStr("FatherName"));
        motherNameEdit.setText(dsQuery.getStr("MotherName"));
        phoneEdit3.setText(dsQuery.getStr("Phone"));
        mobileEdit.setText(dsQuery.getStr("Mobile"));
        emailEdit.setText(dsQuery.getStr("Email"));
        addressEdit3.setText(dsQuery.getStr("Address"));
        driverEdit.setText(dsQuery.getStr("Driver"));
        bloodCodeEdit.setText(dsQuery.getStr("BloodCode"));
        expertiseEdit.setText(dsQuery.getStr("Expertise"));
        educationEdit.setText(dsQuery.getStr("Education"));
        barcodeEdit.setText(dsQuery.getStr("Barcode"));
        salaryEdit.setText(dsQuery.getStr("Salary"));

        // تواريخ
        birthdayCalendar.setDate(dsQuery.getStr("Birthday"));
        // Birthday and DateRegister are read with getStr, while DateStart and DateEnd use
        // getDateTime. CalendarEdit.setDate therefore receives a string for the first two and a
        // date-time value for the last two.
        registerDateCalendar.setDate(dsQuery.getStr("DateRegister"));
        startDateCalendar.setDate(dsQuery.getDateTime("DateStart"));
        endDateCalendar.setDate(dsQuery.getDateTime("DateEnd"));

        // الجنس
        maleRadio.setChecked(dsQuery.getInt("Gender")==0);
        femaleRadio.setChecked(dsQuery.getInt("Gender")==1);

        // الحالة الإجتماعيه
        statusSingleRadio.setChecked(dsQuery.getInt("FamilyStatus")==0);
        statusMarriedRadio.setChecked(dsQuery.getInt("FamilyStatus")==1);
        statusDivorcedRadio.setChecked(dsQuery.getInt("FamilyStatus")==2);
        statusWidowedRadio.setChecked(dsQuery.getInt("FamilyStatus")==3);

        // تعيين القيم
        salarySystemEdit.setGUID(dsQuery.getGuid("SalarySystemGUID"));
        hrPartsEdit.setGUID(dsQuery.getGuid("HrPartGUID"));
        shiftsEdit.setGUID(dsQuery.getGuid("ShiftGUID"));
        jobsEdit.setGUID(dsQuery.getGuid("JobGUID"));

    }
}
