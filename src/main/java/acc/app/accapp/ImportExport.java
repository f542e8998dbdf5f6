/*
 * Screen for moving master data between the database and files: it builds a checkbox group of
 * entity kinds, a group of per-entity buttons that open a file picker, and a group of sync
 * commands. The checkbox states are restored from AppSettings after startPart creates them, and
 * written back before each bulk default, import or export and on finish. A picked file is copied
 * into the cache folder and handed, with the picker's request code, to a SyncTask shown behind a
 * progress dialog. Bulk commands run TableSyncHelper over the checked tables, and a static helper
 * gives Materials rows lacking a group or part a newly created one.
 */
package acc.app.accapp;

import a.SqlBuilder;
import a.SqlFormat;
import a.TableSyncHelper;
import a.AppContext2;
import a.SyncTask;

import acc.db.arbdatabase.TitleListeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;
import d.ArbBaseActivity;
import d.FileUtils;
import d.PartClickEvent;
import d.PriceTypes;

/**
 * The label fields double as the keys of the parts, so clickPart and the is...Checked getters find
 * their views by the same translated text that startPart displayed.
 */
public class ImportExport extends ArbBaseActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_export);

		try {
			setLayoutMainLang();

			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(AppContext.translate(R.string.import_export));
			textTitle.setOnClickListener(new TitleListeners.TitleClickListener());
			textTitle.setOnLongClickListener(new TitleListeners.TitleLongClickListener());

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new FinishClickListener());

			// startPart must run before restoreSyncSettings, because it fills the label fields and
			// creates the checkboxes that the restore looks up by those labels; an exception in
			// any step skips the rest and is logged.
			startPart();
			restoreSyncSettings();
			AppContext2.instance.permissionWRITE_EXTERNAL_STORAGE();
			setLayoutMainColor();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc334", ex);
		}
	}

	@Override
	public final void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if (resCode != Activity.RESULT_OK) {
			return;
		}

		try {
			// A document provider returns a content URI whose path is no file path, so the picked
			// file is copied through the content resolver into the cache folder and read there.
			File file = new File(getCacheDir(), "import.csv");
			ArbFile.copyFileSystem(getContentResolver().openInputStream(data.getData()), file);
			// The cache file name is fixed, so each new pick overwrites the previous copy.
			String Filename = file.getPath();
			// The indeterminate dialog is shown before the task starts and is handed to it
			// together with the file path.
			ProgressDialog progress = ProgressDialog.show(this, "", getLang(R.string.sync_please_wait), true);
			SyncTask task = new SyncTask(this, reqCode, Filename, progress);
			task.start();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc352", ex);
		}
	}

	@Override
	public final void finish() {
		saveSyncSettings();
		super.finish();
	}

	@Override
	public final void startPart() {
		try {
			restartButtonMain();
			LinearLayout layoutParts = (LinearLayout) findViewById(R.id.layout_parts);

			accountsLabel = AppContext.translate(R.string.accounts);
			customersLabel = AppContext.translate(R.string.customers);
			waitersLabel = AppContext.translate(R.string.waiters);
			tablesLabel = AppContext.translate(R.string.tables);
			partsLabel = AppContext.translate(R.string.parts);
			groupsLabel = AppContext.translate(R.string.groups);
			materialsLabel = AppContext.translate(R.string.materials);
			storesLabel = AppContext.translate(R.string.stores);
			notesLabel = AppContext.translate(R.string.notes);
			printersLabel = AppContext.translate(R.string.printers);
			taxesLabel = AppContext.translate(R.string.taxes);
			employeesLabel = AppContext.translate(R.string.employee);
			salarySystemLabel = AppContext.translate(R.string.salary_system);
			galleryLabel = AppContext.translate(R.string.gallery);

			// The same fourteen labels serve as both keys and shown texts, so a key received in
			// clickPart or asked of getCheckBoxPart is the label itself.
			String[] notesNames = new String[]{accountsLabel, customersLabel, waitersLabel, tablesLabel, partsLabel, groupsLabel, materialsLabel, storesLabel, notesLabel, printersLabel, taxesLabel, employeesLabel, salarySystemLabel, galleryLabel };
			if (!(SqlFormat.businessType == 13 || SqlFormat.businessType == 4 || SqlFormat.businessType == 14)) {
				layoutParts.addView(getPartMain(AppContext.translate(R.string.options), notesNames, notesNames, false, false));
			}

			// The import part lists the same fourteen labels but passes true as the fourth
			// argument where the options part passes false.
			notesNames = new String[]{accountsLabel, customersLabel, waitersLabel, tablesLabel, partsLabel, groupsLabel, materialsLabel, storesLabel, notesLabel, printersLabel, taxesLabel, employeesLabel, salarySystemLabel, galleryLabel };
			if (!(SqlFormat.businessType == 13 || SqlFormat.businessType == 4 || SqlFormat.businessType == 14)) {
				layoutParts.addView(getPartMain(AppContext.translate(R.string.import1), notesNames, notesNames, true, false));
			}

			defaultLabel = AppContext.translate(R.string.default1);
			importLabel = AppContext.translate(R.string.import1);
			exportLabel = AppContext.translate(R.string.export);
			resetStateLabel = AppContext.translate(R.string.reset_state_record);
			// The import-all, export-all and example labels are filled only when
			// ArbDeveloper.isApp is set; otherwise they stay empty and clickPart skips them
			// through the same flag.
			if (ArbDeveloper.isApp) {
				importAllLabel = AppContext.translate(R.string.import_all);
				exportAllLabel = AppContext.translate(R.string.export_all);
				exampleLabel = AppContext.translate(R.string.example);
			}
			// For business type 14 the four single-action labels become empty strings, both as
			// shown text and as keys.
			if (SqlFormat.businessType == 14) {
				defaultLabel = "";
				importLabel = "";
				exportLabel = "";
				resetStateLabel = "";
			}

			// The "-" entry separates the selection-based commands from the developer-only ones;
			// no branch in clickPart matches it, so clicking it does nothing.
			notesNames = new String[]{defaultLabel, importLabel, exportLabel, resetStateLabel, "-", importAllLabel, exportAllLabel, exampleLabel};
			layoutParts.addView(getPartMain(AppContext.translate(R.string.sync), notesNames, notesNames, true, false));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc119", ex);
		}
	}

	@Override
	public final boolean clickPart(PartClickEvent eve) {
		super.clickPart(eve);
		try {
			if (eve.key.equals(defaultLabel)) {
				defaultSelected();
			} else if (eve.key.equals(importLabel)) {
				importSelected();
			} else if (eve.key.equals(exportLabel)) {
				exportSelected();
			} else if (eve.key.equals(resetStateLabel)) {
				// Deletes every UserStatus row, with no condition.
				String cmd = "delete from UserStatus";
				AppContext.getDatabase().execSQL(cmd);
			} else if (ArbDeveloper.isApp && eve.key.equals(importAllLabel)) {
				try {
					TableSyncHelper helper = new TableSyncHelper(AppContext.getDatabase(), PriceTypes.getPriceTypes());
					// Uses the first 86 entries of SqlFormat.tableNames with one shared helper; an
					// exception in any table stops the tables after it and is logged under its own
					// code.
					for (int i = 0; i < 86; i++) {
						helper.importTable(false, SqlFormat.tableNames[i]);
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc082", ex);
				}
			} else if (ArbDeveloper.isApp && eve.key.equals(exportAllLabel)) {
				try {
					TableSyncHelper helper = new TableSyncHelper(AppContext.getDatabase(), PriceTypes.getPriceTypes());
					// Same 86 entries and stopping rule as the import-all loop above, but each
					// table is exported.
					for (int i = 0; i < 86; i++) {
						helper.exportTable(SqlFormat.tableNames[i]);
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc083", ex);
				}
			} else if (ArbDeveloper.isApp && eve.key.equals(exampleLabel)) {
				AppContext2.instance.startDemoDB(this);
			} else if (eve.key.equals(accountsLabel)) {
				pickFile(5);
			} else if (eve.key.equals(customersLabel)) {
				pickFile(6);
			} else if (eve.key.equals(waitersLabel)) {
				pickFile(7);
			} else if (eve.key.equals(tablesLabel)) {
				pickFile(8);
			} else if (eve.key.equals(partsLabel)) {
				pickFile(9);
			} else if (eve.key.equals(groupsLabel)) {
				pickFile(10);
			} else if (eve.key.equals(materialsLabel)) {
				pickFile(11);
			} else if (eve.key.equals(storesLabel)) {
				pickFile(12);
			} else if (eve.key.equals(notesLabel)) {
				pickFile(13);
			} else if (eve.key.equals(printersLabel)) {
				pickFile(14);
			} else if (eve.key.equals(taxesLabel)) {
				pickFile(15);
			} else if (eve.key.equals(employeesLabel)) {
				pickFile(16);
			} else if (eve.key.equals(salarySystemLabel)) {
				pickFile(17);
			} else if (eve.key.equals(galleryLabel)) {
				pickFile(18);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc334", ex);
		}
		return true;
	}

	/**
	 * The code given here comes back as reqCode in onActivityResult, where the picked file is
	 * actually read.
	 */
	public final void pickFile(int code) {
		AppContext.openFileChooser(this, "file/*", code, false);
		FileUtils.refresh();
	}

	// Doubles single quotes so a value can be placed inside an SQL string literal
	private static String escapeSql(String value) {
		// Null passes through unchanged; for example Joe's becomes Joe''s.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Static, but needs an ImportExport instance for createGroup and createPart. First, Materials
	 * rows whose GroupGUID is null or the zero GUID (COALESCE folds null into the same test) are
	 * grouped by Notes; each distinct Notes value gets a new group, named after it or "Export"
	 * when empty, and its rows move to that group with Notes cleared. Then all rows still without
	 * a PartGUID share one new part. A failure in the group step is logged and the part step still
	 * runs.
	 */
	public static void assignDefaultGroupsAndParts(ImportExport imp) {
		try {
			int count = AppContext.getDatabase().getCount("Materials", " COALESCE(GroupGUID, '" + "00000000-0000-0000-0000-000000000000" + "') = '" + "00000000-0000-0000-0000-000000000000" + "' ");
			if (count > 0) {
				ArbDbCursor reader = null;
				try {
					reader = AppContext.getDatabase().rawQuery(" select COALESCE(Notes, '') as Notes from Materials  where  COALESCE(GroupGUID, '" + "00000000-0000-0000-0000-000000000000" + "') = '" + "00000000-0000-0000-0000-000000000000" + "'  group by COALESCE(Notes, '') ");
					reader.moveToFirst();

					String groupGuid = "";
					String notes;
					// Example: ungrouped rows with Notes "Drinks", "Drinks" and null give two
					// result rows, "Drinks" and "", which produce the groups "Drinks" and
					// "Export".
					while (!reader.isAfterLast()) {
						notes = reader.getStr(reader.getColumnIndex("Notes"));
						groupGuid = notes.equals("") ? "Export" : notes;

						// createGroup may rename the group when the name is already taken; the
						// returned GUID is what links the rows to it.
						groupGuid = imp.createGroup(groupGuid);
						// The WHERE clause repeats the ungrouped test and compares the escaped
						// Notes under the same COALESCE as the query, so only the rows of this one
						// Notes value move.
						String cmd = " update Materials set " + " GroupGUID = '" + groupGuid + "' " + " , Notes = ''" + " " + " where " + " COALESCE(GroupGUID, '" + "00000000-0000-0000-0000-000000000000" + "') = '" + "00000000-0000-0000-0000-000000000000" + "' " + " and COALESCE(Notes, '') = '" + escapeSql(notes) + "'";
						AppContext.getDatabase().execSQL(cmd);
						reader.moveToNext();
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc026", ex);
				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			}
			// Counted after the group step; every row still without a part receives the same
			// single new part.
			count = AppContext.getDatabase().getCount("Materials", " COALESCE(PartGUID, '" + "00000000-0000-0000-0000-000000000000" + "') = '" + "00000000-0000-0000-0000-000000000000" + "' ");
			if (count > 0) {
				String partGuid = imp.createPart();
				String cmd = " update Materials set " + " PartGUID = '" + partGuid + "' " + " where " + " COALESCE(PartGUID, '" + "00000000-0000-0000-0000-000000000000" + "') = '" + "00000000-0000-0000-0000-000000000000" + "' ";
				AppContext.getDatabase().execSQL(cmd);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc473", ex);
		}
	}

	/**
	 * Number is the table maximum plus one (maximum 7 gives 8), Code comes from
	 * AppContext.getLastValue, and a fresh GUID is inserted and returned. If a group with the
	 * given name exists, the name becomes SqlBuilder.buildCodeName("Export", code), whatever name
	 * was passed. Name and LatinName get the same text, Ord 0, Color -1, the four visibility flags
	 * 1 and ParentGUID the zero GUID. Database errors are thrown to the caller.
	 */
	public final String createGroup(String name) throws Exception {
		int num;
		num = AppContext.getMaxNumber("Groups");
		num += 1;
		String code = AppContext.getLastValue("Groups", "Code", "");
		String groupGuid = ArbSQLGlobal.newGuid();

		int count = AppContext.getDatabase().getCount("Groups", "Name='" + escapeSql(name) + "'");
		if (count > 0) {
			name = SqlBuilder.buildCodeName("Export", code);
		}

		String cmd = SqlBuilder.newInsert(" Insert into Groups  (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, IsWeb, IsViewPos, IsViewWaiters, ParentGUID, ModifiedDate, UserGUID, GUID)  values (").append(Integer.toString(num)).append(", '").append(code).append("', '").append(escapeSql(name)).append("', '").append(escapeSql(name)).append("', ").append("'', 0, -1, 1, 1, 1, 1, '").append("00000000-0000-0000-0000-000000000000").append("', '").append(AppContext.getDateTimeNow()).append("', '").append(AppContext.userGuid).append("', '").append(groupGuid).append("') ").toString();

		AppContext.getDatabase().execSQL(cmd);
		return groupGuid;
	}

	/**
	 * Numbered and coded like createGroup, but the requested name is always "Export", replaced by
	 * buildCodeName("Export", code) when a part with that name exists. PrinterGUID and ParentGUID
	 * get the zero GUID and IsView 1; the new GUID is returned for the Materials update.
	 */
	public final String createPart() throws Exception {
		int num;
		num = AppContext.getMaxNumber("Parts");
		num += 1;
		String code = AppContext.getLastValue("Parts", "Code", "");
		String partGuid = ArbSQLGlobal.newGuid();
		String name = "Export";

		int count = AppContext.getDatabase().getCount("Parts", "Name='" + name + "'");
		if (count > 0) {
			name = SqlBuilder.buildCodeName("Export", code);
		}

		String cmd = SqlBuilder.newInsert(" Insert into Parts  (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID)  values (").append(Integer.toString(num)).append(", '").append(code).append("', '").append(name).append("', ").append("'").append(name).append("', ").append("'', 1, '").append("00000000-0000-0000-0000-000000000000").append("', '").append("00000000-0000-0000-0000-000000000000").append("', '").append(AppContext.getDateTimeNow()).append("', '").append(AppContext.userGuid).append("', '").append(partGuid).append("') ").toString();

		AppContext.getDatabase().execSQL(cmd);
		return partGuid;
	}

	/**
	 * Translated texts set in startPart; each is both the displayed text and the lookup key of its
	 * checkbox or button. They start empty, and non-developer builds or business type 14 leave
	 * some of them empty.
	 */
	public String accountsLabel = "";
	public String customersLabel = "";
	public String waitersLabel = "";
	public String tablesLabel = "";
	public String partsLabel = "";
	public String groupsLabel = "";
	public String materialsLabel = "";
	public String storesLabel = "";
	public String notesLabel = "";
	public String printersLabel = "";
	public String taxesLabel = "";
	public String employeesLabel = "";
	public String salarySystemLabel = "";
	public String galleryLabel = "";
	public String defaultLabel = "";
	public String importLabel = "";
	public String exportLabel = "";
	public String importAllLabel = "";
	public String exportAllLabel = "";
	public String exampleLabel = "";
	public String resetStateLabel = "";

	/**
	 * Each getter reads the checkbox registered under its label in both key positions, so the
	 * labels must already be set by startPart.
	 */
	public final boolean isAccountsChecked() {
		CompoundButton check = getCheckBoxPart(accountsLabel, accountsLabel);
		return check.isChecked();
	}

	public final boolean isCustomersChecked() {
		CompoundButton check = getCheckBoxPart(customersLabel, customersLabel);
		return check.isChecked();
	}

	/**
	 * The waiters checkbox backs the Hosts table and the isSyncHosts setting.
	 */
	public final boolean isHostsChecked() {
		CompoundButton check = getCheckBoxPart(waitersLabel, waitersLabel);
		return check.isChecked();
	}
	public final boolean isTablesChecked() {
		CompoundButton check = getCheckBoxPart(tablesLabel, tablesLabel);
		return check.isChecked();
	}
	public final boolean isPartsChecked() {
		CompoundButton check = getCheckBoxPart(partsLabel, partsLabel);
		return check.isChecked();
	}
	public final boolean isGroupsChecked() {
		CompoundButton check = getCheckBoxPart(groupsLabel, groupsLabel);
		return check.isChecked();
	}
	public final boolean isMaterialsChecked() {
		CompoundButton check = getCheckBoxPart(materialsLabel, materialsLabel);
		return check.isChecked();
	}
	public final boolean isStoresChecked() {
		CompoundButton check = getCheckBoxPart(storesLabel, storesLabel);
		return check.isChecked();
	}
	public final boolean isNotesChecked() {
		CompoundButton check = getCheckBoxPart(notesLabel, notesLabel);
		return check.isChecked();
	}
	public final boolean isPrintersChecked() {
		CompoundButton check = getCheckBoxPart(printersLabel, printersLabel);
		return check.isChecked();
	}
	public final boolean isTaxesChecked() {
		CompoundButton check = getCheckBoxPart(taxesLabel, taxesLabel);
		return check.isChecked();
	}
	public final boolean isEmployeesChecked() {
		CompoundButton check = getCheckBoxPart(employeesLabel, employeesLabel);
		return check.isChecked();
	}
	public final boolean isSalarySystemChecked() {
		CompoundButton check = getCheckBoxPart(salarySystemLabel, salarySystemLabel);
		return check.isChecked();
	}

	public final boolean isGalleryChecked() {
		CompoundButton check = getCheckBoxPart(galleryLabel, galleryLabel);
		return check.isChecked();
	}

	/**
	 * Missing settings default to true, so on first use every box is checked. Boxes are set one by
	 * one; an exception stops the rest, which keep the state the part gave them.
	 */
	public final void restoreSyncSettings() {
		try {
			CompoundButton chekcBox = getCheckBoxPart(accountsLabel, accountsLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncAccounts", true));

			chekcBox = getCheckBoxPart(customersLabel, customersLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncCustomers", true));

			chekcBox = getCheckBoxPart(waitersLabel, waitersLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncHosts", true));

			chekcBox = getCheckBoxPart(tablesLabel, tablesLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncTables", true));

			chekcBox = getCheckBoxPart(partsLabel, partsLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncParts", true));

			chekcBox = getCheckBoxPart(groupsLabel, groupsLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncGroups", true));

			chekcBox = getCheckBoxPart(materialsLabel, materialsLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncMaterials", true));

			chekcBox = getCheckBoxPart(storesLabel, storesLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncStores", true));

			chekcBox = getCheckBoxPart(notesLabel, notesLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncNotes", true));

			chekcBox = getCheckBoxPart(printersLabel, printersLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncPrinters", true));

			chekcBox = getCheckBoxPart(taxesLabel, taxesLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncTaxes", true));

			chekcBox = getCheckBoxPart(employeesLabel, employeesLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncEmployees", true));

			chekcBox = getCheckBoxPart(salarySystemLabel, salarySystemLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncSalarySystem", true));
			
			chekcBox = getCheckBoxPart(galleryLabel, galleryLabel);
			chekcBox.setChecked(AppSettings.getBoolean("isSyncGallery", true));
		} catch (Exception ex) {
			ArbGlobal.addError("Acc334", ex);
		}
	}
	/**
	 * These keys must match those read in restoreSyncSettings. It runs on finish and at the start
	 * of each bulk command, so the saved selection is the one that command uses.
	 */
	public final void saveSyncSettings() {
		try {
			AppSettings.putBoolean("isSyncAccounts", isAccountsChecked());
			AppSettings.putBoolean("isSyncCustomers", isCustomersChecked());
			AppSettings.putBoolean("isSyncHosts", isHostsChecked());
			AppSettings.putBoolean("isSyncTables", isTablesChecked());
			AppSettings.putBoolean("isSyncParts", isPartsChecked());
			AppSettings.putBoolean("isSyncGroups", isGroupsChecked());
			AppSettings.putBoolean("isSyncMaterials", isMaterialsChecked());
			AppSettings.putBoolean("isSyncStores", isStoresChecked());
			AppSettings.putBoolean("isSyncNotes", isNotesChecked());
			AppSettings.putBoolean("isSyncPrinters", isPrintersChecked());
			AppSettings.putBoolean("isSyncTaxes", isTaxesChecked());
			AppSettings.putBoolean("isSyncEmployees", isEmployeesChecked());
			AppSettings.putBoolean("isSyncSalarySystem", isSalarySystemChecked());
			AppSettings.putBoolean("isSyncGallery", isGalleryChecked());
		} catch (Exception ex) {
			ArbGlobal.addError("Acc335", ex);
		}
	}
	/**
	 * Saves the selection, then calls defaultTable for each checked entity with one shared helper
	 * in a fixed order; an exception in one table skips every table after it. Waiters map to the
	 * Hosts table and salary system to SalarySystems.
	 */
	public final void defaultSelected() {
		saveSyncSettings();
		try {
			TableSyncHelper helper = new TableSyncHelper(AppContext.getDatabase(), PriceTypes.getPriceTypes());
			if (isAccountsChecked()) {
				helper.defaultTable("Accounts");
			}
			if (isCustomersChecked()) {
				helper.defaultTable("Customers");
			}
			if (isHostsChecked()) {
				helper.defaultTable("Hosts");
			}
			if (isTablesChecked()) {
				helper.defaultTable("Tables");
			}
			if (isPartsChecked()) {
				helper.defaultTable("Parts");
			}
			if (isGroupsChecked()) {
				helper.defaultTable("Groups");
			}
			if (isMaterialsChecked()) {
				helper.defaultTable("Materials");
			}
			if (isStoresChecked()) {
				helper.defaultTable("Stores");
			}
			if (isNotesChecked()) {
				helper.defaultTable("Notes");
			}
			if (isPrintersChecked()) {
				helper.defaultTable("Printers");
			}
			if (isTaxesChecked()) {
				helper.defaultTable("Taxes");
			}
			if (isEmployeesChecked()) {
				helper.defaultTable("Employees");
			}
			if (isSalarySystemChecked()) {
				helper.defaultTable("SalarySystems");
			}
			if (isGalleryChecked()){
				helper.defaultTable("Gallery");
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc169", ex);
		}
	}
	/**
	 * Same order, table mapping and stopping rule as defaultSelected, calling importTable with
	 * false as its first argument.
	 */
	public final void importSelected() {
		saveSyncSettings();
		try {
			TableSyncHelper helper = new TableSyncHelper(AppContext.getDatabase(), PriceTypes.getPriceTypes());
			if (isAccountsChecked()) {
				helper.importTable(false, "Accounts");
			}
			if (isCustomersChecked()) {
				helper.importTable(false, "Customers");
			}
			if (isHostsChecked()) {
				helper.importTable(false, "Hosts");
			}
			if (isTablesChecked()) {
				helper.importTable(false, "Tables");
			}
			if (isPartsChecked()) {
				helper.importTable(false, "Parts");
			}
			if (isGroupsChecked()) {
				helper.importTable(false, "Groups");
			}
			if (isMaterialsChecked()) {
				helper.importTable(false, "Materials");
			}
			if (isStoresChecked()) {
				helper.importTable(false, "Stores");
			}
			if (isNotesChecked()) {
				helper.importTable(false, "Notes");
			}
			if (isPrintersChecked()) {
				helper.importTable(false, "Printers");
			}
			if (isTaxesChecked()) {
				helper.importTable(false, "Taxes");
			}
			if (isEmployeesChecked()) {
				helper.importTable(false, "Employees");
			}
			if (isSalarySystemChecked()) {
				helper.importTable(false, "SalarySystems");
			}
			if (isGalleryChecked()){
				helper.importTable(false, "Gallery");
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc080", ex);
		}
	}
	/**
	 * Same order and mapping again, through exportTable; a failure in one table leaves the later
	 * checked tables unexported.
	 */
	public final void exportSelected() {
		saveSyncSettings();
		try {
			TableSyncHelper helper = new TableSyncHelper(AppContext.getDatabase(), PriceTypes.getPriceTypes());
			if (isAccountsChecked()) {
				helper.exportTable("Accounts");
			}
			if (isCustomersChecked()) {
				helper.exportTable("Customers");
			}
			if (isHostsChecked()) {
				helper.exportTable("Hosts");
			}
			if (isTablesChecked()) {
				helper.exportTable("Tables");
			}
			if (isPartsChecked()) {
				helper.exportTable("Parts");
			}
			if (isGroupsChecked()) {
				helper.exportTable("Groups");
			}
			if (isMaterialsChecked()) {
				helper.exportTable("Materials");
			}
			if (isStoresChecked()) {
				helper.exportTable("Stores");
			}
			if (isNotesChecked()) {
				helper.exportTable("Notes");
			}
			if (isPrintersChecked()) {
				helper.exportTable("Printers");
			}
			if (isTaxesChecked()) {
				helper.exportTable("Taxes");
			}
			if (isEmployeesChecked()) {
				helper.exportTable("Employees");
			}
			if (isSalarySystemChecked()) {
				helper.exportTable("SalarySystems");
			}
			if (isGalleryChecked()){
				helper.exportTable("Gallery");
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc078", ex);
		}
	}

	/**
	 * Attached to the menu image in onCreate; closing through finish keeps the settings save.
	 */
	public final class FinishClickListener implements android.view.View.OnClickListener {
		@Override
		public final void onClick(View v) {
			finish();
		}
	}
}
