/*
 * Runs the screen that moves the app's tables between the database and CSV files, in both
 * directions. onCreate builds up to three tapable lists: the template list and the import list
 * each show one checkbox row per table, and the process list shows the actions. clickPart sends
 * each tap to one of two paths. The template, import and export actions run CsvTableManager over
 * the checked tables. A tap on a single table row opens a file chooser, and onActivityResult hands
 * the picked file to ImportTableThread. The checkbox states are stored through SettingsStore:
 * onCreate loads them, and finish and every action save them. The static helpers at the end create
 * a group and a part, and give them to materials that have no group or part.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Each row in the lists is identified by the text it shows. So the localized strings held in the
 * fields below are also the keys that clickPart and getCheckBoxPart match against.
 */
public class ImportExport extends ButtonPartBase {
    /**
     * Localized table captions, filled in by onCreate and empty until then. Each one labels a
     * checkbox row, and in clickPart it picks the file-chooser request code for that table.
     */
    public String accountsKey = "";
    public String customersKey = "";
    public String hostsKey = "";
    public String tablesKey = "";
    public String partsKey = "";
    public String groupsKey = "";
    public String materialsKey = "";
    public String storesKey = "";
    public String notesKey = "";
    public String printersKey = "";
    public String taxesKey = "";
    public String employeesKey = "";
    public String salarySystemKey = "";
    public String galleryKey = "";

    /**
     * Captions of the process list. Reset, clear and demo are set only when ArbDeveloper.isApp is
     * true, and billing mode 14 empties the first four, so any of these may hold "" when clickPart
     * compares them.
     */
    public String templateLabel = "";
    public String importLabel = "";
    public String exportLabel = "";
    public String resetLabel = "";
    public String clearLabel = "";
    public String demoLabel = "";
    public String clearStatusLabel = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.import_export);

        try {
            //layout----------------------------
            setLayoutMainLang();
            //--------------------------------
            TextView title = (TextView) findViewById(R.id.titleLabel);
            title.setText(AppContext.getLang(R.string.import_export));
            title.setOnClickListener(new NavClickListener(5));
            title.setOnLongClickListener(new LongClickHandler2(this, 1));
            ImageView OpenButton = (ImageView) findViewById(R.id.OpenButton);
            OpenButton.setOnClickListener(new ViewClickHandler(this, 19));
            //--------------------------------
            try {
                restartButtonMain();

                LinearLayout MainView = (LinearLayout) findViewById(R.id.MainView);
                //------------------------
                this.accountsKey = AppContext.getLang(R.string.accounts);
                this.customersKey = AppContext.getLang(R.string.customers);
                this.hostsKey = AppContext.getLang(R.string.hosts);
                this.tablesKey = AppContext.getLang(R.string.tables);
                this.partsKey = AppContext.getLang(R.string.parts);
                this.groupsKey = AppContext.getLang(R.string.groups);
                this.materialsKey = AppContext.getLang(R.string.materials);
                this.storesKey = AppContext.getLang(R.string.stores);
                this.notesKey = AppContext.getLang(R.string.notes);
                this.printersKey = AppContext.getLang(R.string.printers);
                this.taxesKey = AppContext.getLang(R.string.taxes);
                this.employeesKey = AppContext.getLang(R.string.employees);
                this.salarySystemKey = AppContext.getLang(R.string.salary_system);
                this.galleryKey = AppContext.getLang(R.string.gallery);

                // The same array is passed to getPartMain as both captions and keys. Its order
                // sets the row order on screen, which follows request codes 5 to 18 in clickPart.
                String[] TableNames = {
                        accountsKey
                        , customersKey
                        , hostsKey
                        , tablesKey
                        , partsKey
                        , groupsKey
                        , materialsKey
                        , storesKey
                        , notesKey
                        , printersKey
                        , taxesKey
                        , employeesKey
                        , salarySystemKey
                        , galleryKey
                };
                //------------------------
                if (!(AccountUtils.billingMode == 13
                        || AccountUtils.billingMode == 4
                        || AccountUtils.billingMode == 14)) {
                    // The template list is added only when billingMode is none of 13, 4 or 14; in
                    // those modes the screen starts with the process list.
                    MainView.addView(getPartMain(AppContext.getLang(R.string.template)
                            , TableNames, TableNames, false, false));
                }
                //------------------------
                if (!(AccountUtils.billingMode == 13
                        || AccountUtils.billingMode == 4
                        || AccountUtils.billingMode == 14)) {
                    // The import list uses the same TableNames under the same mode test. It
                    // differs from the template list only in the fourth argument, true instead of
                    // false.
                    MainView.addView(getPartMain(AppContext.getLang(R.string.import_data)
                            , TableNames, TableNames, true, false));
                }
                //--------------------------------
                templateLabel = AppContext.getLang(R.string.template);
                importLabel = AppContext.getLang(R.string.import_data);
                exportLabel = AppContext.getLang(R.string.exportCaption);
                clearStatusLabel = AppContext.getLang(R.string.clear_status);
                // Outside ArbDeveloper.isApp the reset, clear and demo captions keep their empty
                // defaults, so those three entries of Data stay "".
                if (ArbDeveloper.isApp) {
                    resetLabel = AppContext.getLang(R.string.reset_data);
                    clearLabel = AppContext.getLang(R.string.exported_temp);
                    demoLabel = AppContext.getLang(R.string.create_demo);
                }

                // In billing mode 14 the template, import, export and clear-status captions are
                // emptied, so the process list carries only the separator and whatever the
                // developer captions hold.
                if (AccountUtils.billingMode == 14) {
                    templateLabel = "";
                    importLabel = "";
                    exportLabel = "";
                    clearStatusLabel = "";
                }

                // Data is passed as both captions and keys. The "-" entry separates the user
                // actions from the developer ones and matches no branch in clickPart.
                String[] Data = {
                        templateLabel
                        , importLabel
                        , exportLabel
                        , clearStatusLabel
                        , "-"
                        , resetLabel
                        , clearLabel
                        , demoLabel
                };

                // The process list is built with the fourth argument true, like the import list.
                MainView.addView(getPartMain(AppContext.getLang(R.string.processes), Data, Data, true, false));
            } catch (Exception ex) {
                // An error anywhere in list building is logged as Acc119, and the steps after this
                // block still run, so the sync settings and colours apply to whatever rows were
                // added.
                ArbGlobal.addError("Acc119", ex);
            }
            //---------------------------------------
            loadSyncSettings();
            //---------------------------------------
            AppContext.mainActivity.permissionWRITE_EXTERNAL_STORAGE();
            //---------------------------------------
            setLayoutMainColor();
            //--------------------------------
        } catch (Exception ex) {
            ArbGlobal.addError("Acc334", ex);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; the import below starts only for a confirmed
        // pick.
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns here, before data is read, so nothing is copied or
        // imported.
        if (resultCode != RESULT_OK)
            return;

        try {
            final Uri uri = data.getData();
            // A document provider returns a content URI whose path is no file path, so the picked
            // file is copied through the content resolver into the cache folder and read there.
            File file = new File(getCacheDir(), "import.csv");
            ArbFile.copyFileSystem(getContentResolver().openInputStream(uri), file);
            String filePath = file.getPath();

            String message = getLang(R.string.warning_055);
            // The dialog has an empty title and the warning_055 text. It is shown with
            // indeterminate progress before the thread starts, and is passed to the thread.
            ProgressDialog progressDialog = ProgressDialog.show(this, "", message, true);
            // requestCode arrives unchanged from the chooser call in clickPart: 5 for accounts up
            // to 18 for gallery. Picking a customers file, for example, gives 6, so the thread
            // receives the cached path together with the table it belongs to.
            ImportTableThread th = new ImportTableThread(this, requestCode, filePath, progressDialog);
            th.start();
        } catch (Exception ex) {
            // A failure to open or copy the stream is logged as Acc352; in that case no dialog is
            // shown and no thread starts.
            ArbGlobal.addError("Acc352", ex);
        }
    }

    @Override
    public final boolean clickPart(TextPair zKeyView) {
        try {
            if (zKeyView.first.equals(templateLabel)) {
                this.templateSelected();
            } else if (zKeyView.first.equals(importLabel)) {
                this.importSelected();
            } else if (zKeyView.first.equals(exportLabel)) {
                this.exportSelected();
            } else if (zKeyView.first.equals(clearStatusLabel)) {
                // Deletes every row of UserStatus, with no condition and no confirmation step.
                AppContext.getDb().execSQL("delete from UserStatus");
            } else if (zKeyView.first.equals(resetLabel)) {
                try {
                    // Reset reads the database folder and calls importTable with false for the
                    // first 86 names of CodeGenerator.tableNames, in array order. An exception
                    // stops the loop at that table and is logged as Acc082, so the tables after it
                    // are skipped.
                    CsvTableManager manager = new CsvTableManager(AppContext.getDb(), AppConstants.getDatabaseFolder());
                    for (int i = 0; i < 86; i++) {
                        String fName = CodeGenerator.tableNames[i];  // tableName

                        manager.importTable(fName, false);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc082", ex);
                }
            } else if (zKeyView.first.equals(clearLabel)) {
                try {
                    // Calls exportTable on the same 86 names in the same order, into the database
                    // folder; a failure stops the loop and is logged as Acc083.
                    CsvTableManager manager = new CsvTableManager(AppContext.getDb(), AppConstants.getDatabaseFolder());
                    for (int i = 0; i < 86; i++) {
                        String fName = CodeGenerator.tableNames[i];  // tableName

                        manager.exportTable(fName);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc083", ex);
                }
            } else if (zKeyView.first.equals(demoLabel)) {
                // Hands this activity to startDemoDB on the main activity.
                AppContext.mainActivity.startDemoDB(this);
            } else if (zKeyView.first.equals(accountsKey)) {
                // Each table key opens its own activity; the number passed must match the order
                // of the request codes that ImportTableThread reads.
                AppContext.openFileChooser(this, "file/*", 5, false);
            } else if (zKeyView.first.equals(customersKey)) {
                // Each table row passes a request code one above the row before it, so the codes
                // run from accounts = 5 to gallery = 18 in the order of TableNames;
                // onActivityResult relies on this mapping.
                AppContext.openFileChooser(this, "file/*", 6, false);
            } else if (zKeyView.first.equals(hostsKey)) {
                AppContext.openFileChooser(this, "file/*", 7, false);
            } else if (zKeyView.first.equals(tablesKey)) {
                AppContext.openFileChooser(this, "file/*", 8, false);
            } else if (zKeyView.first.equals(partsKey)) {
                AppContext.openFileChooser(this, "file/*", 9, false);
            } else if (zKeyView.first.equals(groupsKey)) {
                AppContext.openFileChooser(this, "file/*", 10, false);
            } else if (zKeyView.first.equals(materialsKey)) {
                AppContext.openFileChooser(this, "file/*", 11, false);
            } else if (zKeyView.first.equals(storesKey)) {
                AppContext.openFileChooser(this, "file/*", 12, false);
            } else if (zKeyView.first.equals(notesKey)) {
                AppContext.openFileChooser(this, "file/*", 13, false);
            } else if (zKeyView.first.equals(printersKey)) {
                AppContext.openFileChooser(this, "file/*", 14, false);
            } else if (zKeyView.first.equals(taxesKey)) {
                AppContext.openFileChooser(this, "file/*", 15, false);
            } else if (zKeyView.first.equals(employeesKey)) {
                AppContext.openFileChooser(this, "file/*", 16, false);
            } else if (zKeyView.first.equals(salarySystemKey)) {
                AppContext.openFileChooser(this, "file/*", 17, false);
            } else if (zKeyView.first.equals(galleryKey)) {
                AppContext.openFileChooser(this, "file/*", 18, false);
            }
        } catch (Exception ex) {
            // Errors from any branch that has no inner try, such as the UserStatus delete or a
            // chooser call, are logged here as Acc334.
            ArbGlobal.addError("Acc334", ex);
        }

        // Reached after every tap, including taps on the separator or on rows that match nothing.
        return true;
    }

    /**
     * Stores the checkbox states each time the activity closes, before the base class finishes it.
     */
    @Override
    public final void finish() {
        //-----------------------------------
        this.saveSyncSettings();
        //-----------------------------------
        super.finish();
    }

    //-----------------------------------
    public final void saveSyncSettings() {
        // All fourteen writes share one try, so the first exception (for example a checkbox lookup
        // that fails) skips the remaining writes and is logged as Acc335.
        try {
            //---------------------------------------------------
            SettingsStore.saveBooleanOption("isSyncAccounts", getCheckBoxPart(accountsKey, accountsKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncCustomers", getCheckBoxPart(customersKey, customersKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncHosts", getCheckBoxPart(hostsKey, hostsKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncTables", getCheckBoxPart(tablesKey, tablesKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncParts", getCheckBoxPart(partsKey, partsKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncGroups", getCheckBoxPart(groupsKey, groupsKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncMaterials", getCheckBoxPart(materialsKey, materialsKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncStores", getCheckBoxPart(storesKey, storesKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncNotes", getCheckBoxPart(notesKey, notesKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncPrinters", getCheckBoxPart(printersKey, printersKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncTaxes", getCheckBoxPart(taxesKey, taxesKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncEmployees", getCheckBoxPart(employeesKey, employeesKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncSalarySystem", getCheckBoxPart(salarySystemKey, salarySystemKey).isChecked());
            SettingsStore.saveBooleanOption("isSyncGallery", getCheckBoxPart(galleryKey, galleryKey).isChecked());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc335", ex);
        }
    }

    public final void loadSyncSettings() {
        // Like the save, one failure stops the remaining reads; the error is logged as Acc334.
        try {
            //---------------------------------------------------
            getCheckBoxPart(accountsKey, accountsKey).setChecked(SettingsStore.readBoolOption("isSyncAccounts", true));
            getCheckBoxPart(customersKey, customersKey).setChecked(SettingsStore.readBoolOption("isSyncCustomers", true));
            getCheckBoxPart(hostsKey, hostsKey).setChecked(SettingsStore.readBoolOption("isSyncHosts", true));
            getCheckBoxPart(tablesKey, tablesKey).setChecked(SettingsStore.readBoolOption("isSyncTables", true));
            getCheckBoxPart(partsKey, partsKey).setChecked(SettingsStore.readBoolOption("isSyncParts", true));
            getCheckBoxPart(groupsKey, groupsKey).setChecked(SettingsStore.readBoolOption("isSyncGroups", true));
            getCheckBoxPart(materialsKey, materialsKey).setChecked(SettingsStore.readBoolOption("isSyncMaterials", true));
            getCheckBoxPart(storesKey, storesKey).setChecked(SettingsStore.readBoolOption("isSyncStores", true));
            getCheckBoxPart(notesKey, notesKey).setChecked(SettingsStore.readBoolOption("isSyncNotes", true));
            getCheckBoxPart(printersKey, printersKey).setChecked(SettingsStore.readBoolOption("isSyncPrinters", true));
            getCheckBoxPart(taxesKey, taxesKey).setChecked(SettingsStore.readBoolOption("isSyncTaxes", true));
            getCheckBoxPart(employeesKey, employeesKey).setChecked(SettingsStore.readBoolOption("isSyncEmployees", true));
            getCheckBoxPart(salarySystemKey, salarySystemKey).setChecked(SettingsStore.readBoolOption("isSyncSalarySystem", true));
            getCheckBoxPart(galleryKey, galleryKey).setChecked(SettingsStore.readBoolOption("isSyncGallery", true));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc334", ex);
        }
    }

    public final void importSelected() {
        // Saving first keeps the checkbox state stored even when the import below throws.
        this.saveSyncSettings();

        try {
            // Imports the checked tables in list order into the database, using fixed table names
            // that do not depend on the captions; salary system maps to "SalarySystems". An
            // exception stops the remaining tables and is logged as Acc080.
            CsvTableManager manager = new CsvTableManager(AppContext.getDb(), AppConstants.getDatabaseFolder());
            if (getCheckBoxPart(accountsKey, accountsKey).isChecked()) {
                manager.importTable("Accounts", false);
            }
            if (getCheckBoxPart(customersKey, customersKey).isChecked()) {
                manager.importTable("Customers", false);
            }
            if (getCheckBoxPart(hostsKey, hostsKey).isChecked()) {
                manager.importTable("Hosts", false);
            }
            if (getCheckBoxPart(tablesKey, tablesKey).isChecked()) {
                manager.importTable("Tables", false);
            }
            if (getCheckBoxPart(partsKey, partsKey).isChecked()) {
                manager.importTable("Parts", false);
            }
            if (getCheckBoxPart(groupsKey, groupsKey).isChecked()) {
                manager.importTable("Groups", false);
            }
            if (getCheckBoxPart(materialsKey, materialsKey).isChecked()) {
                manager.importTable("Materials", false);
            }
            if (getCheckBoxPart(storesKey, storesKey).isChecked()) {
                manager.importTable("Stores", false);
            }
            if (getCheckBoxPart(notesKey, notesKey).isChecked()) {
                manager.importTable("Notes", false);
            }
            if (getCheckBoxPart(printersKey, printersKey).isChecked()) {
                manager.importTable("Printers", false);
            }
            if (getCheckBoxPart(taxesKey, taxesKey).isChecked()) {
                manager.importTable("Taxes", false);
            }
            if (getCheckBoxPart(employeesKey, employeesKey).isChecked()) {
                manager.importTable("Employees", false);
            }
            if (getCheckBoxPart(salarySystemKey, salarySystemKey).isChecked()) {
                manager.importTable("SalarySystems", false);
            }
            if (getCheckBoxPart(galleryKey, galleryKey).isChecked()) {
                manager.importTable("Gallery", false);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc080", ex);
        }
    }

    public final void exportSelected() {
        // Saves the checkbox state first, as the import does, so it persists even if the export
        // fails.
        this.saveSyncSettings();

        try {
            // Exports the checked tables in the same fixed order and under the same names as the
            // import; the first failure stops the rest and is logged as Acc078.
            CsvTableManager manager = new CsvTableManager(AppContext.getDb(), AppConstants.getDatabaseFolder());
            if (getCheckBoxPart(accountsKey, accountsKey).isChecked()) {
                manager.exportTable("Accounts");
            }
            if (getCheckBoxPart(customersKey, customersKey).isChecked()) {
                manager.exportTable("Customers");
            }
            if (getCheckBoxPart(hostsKey, hostsKey).isChecked()) {
                manager.exportTable("Hosts");
            }
            if (getCheckBoxPart(tablesKey, tablesKey).isChecked()) {
                manager.exportTable("Tables");
            }
            if (getCheckBoxPart(partsKey, partsKey).isChecked()) {
                manager.exportTable("Parts");
            }
            if (getCheckBoxPart(groupsKey, groupsKey).isChecked()) {
                manager.exportTable("Groups");
            }
            if (getCheckBoxPart(materialsKey, materialsKey).isChecked()) {
                manager.exportTable("Materials");
            }
            if (getCheckBoxPart(storesKey, storesKey).isChecked()) {
                manager.exportTable("Stores");
            }
            if (getCheckBoxPart(notesKey, notesKey).isChecked()) {
                manager.exportTable("Notes");
            }
            if (getCheckBoxPart(printersKey, printersKey).isChecked()) {
                manager.exportTable("Printers");
            }
            if (getCheckBoxPart(taxesKey, taxesKey).isChecked()) {
                manager.exportTable("Taxes");
            }
            if (getCheckBoxPart(employeesKey, employeesKey).isChecked()) {
                manager.exportTable("Employees");
            }
            if (getCheckBoxPart(salarySystemKey, salarySystemKey).isChecked()) {
                manager.exportTable("SalarySystems");
            }
            if (getCheckBoxPart(galleryKey, galleryKey).isChecked()) {
                manager.exportTable("Gallery");
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc078", ex);
        }
    }

    public final void templateSelected() {
        // Saves the checkbox state before any template file is written.
        this.saveSyncSettings();

        try {
            // Calls createTemplateFile for each checked table, in the same order as the import;
            // the first failure stops the rest and is logged as Acc169.
            CsvTableManager manager = new CsvTableManager(AppContext.getDb(), AppConstants.getDatabaseFolder());
            if (getCheckBoxPart(accountsKey, accountsKey).isChecked()) {
                manager.createTemplateFile("Accounts");
            }
            if (getCheckBoxPart(customersKey, customersKey).isChecked()) {
                manager.createTemplateFile("Customers");
            }
            if (getCheckBoxPart(hostsKey, hostsKey).isChecked()) {
                manager.createTemplateFile("Hosts");
            }
            if (getCheckBoxPart(tablesKey, tablesKey).isChecked()) {
                manager.createTemplateFile("Tables");
            }
            if (getCheckBoxPart(partsKey, partsKey).isChecked()) {
                manager.createTemplateFile("Parts");
            }
            if (getCheckBoxPart(groupsKey, groupsKey).isChecked()) {
                manager.createTemplateFile("Groups");
            }
            if (getCheckBoxPart(materialsKey, materialsKey).isChecked()) {
                manager.createTemplateFile("Materials");
            }
            if (getCheckBoxPart(storesKey, storesKey).isChecked()) {
                manager.createTemplateFile("Stores");
            }
            if (getCheckBoxPart(notesKey, notesKey).isChecked()) {
                manager.createTemplateFile("Notes");
            }
            if (getCheckBoxPart(printersKey, printersKey).isChecked()) {
                manager.createTemplateFile("Printers");
            }
            if (getCheckBoxPart(taxesKey, taxesKey).isChecked()) {
                manager.createTemplateFile("Taxes");
            }
            if (getCheckBoxPart(employeesKey, employeesKey).isChecked()) {
                manager.createTemplateFile("Employees");
            }
            if (getCheckBoxPart(salarySystemKey, salarySystemKey).isChecked()) {
                manager.createTemplateFile("SalarySystems");
            }
            if (getCheckBoxPart(galleryKey, galleryKey).isChecked()) {
                manager.createTemplateFile("Gallery");
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc169", ex);
        }
    }

    /**
     * Inserts one Groups row and returns its new GUID. The number is the current maximum plus one:
     * a table whose highest Number is 41 gives 42. groupName goes into the SQL text as it is, so
     * single quotes must already be doubled, as the empty-GUID step for materials does before
     * calling.
     */
    public static String createGroup(String groupName) throws Exception {
        int fNumber = AppContext.getMaxNumber("Groups", "") + 1;
        String fCode = CodeGenerator.generateCode("Groups", "");
        String fGroupGUID = ArbSQLGlobal.newGuid();
        String newGroupName = groupName;

        // If any group already has this name, the new group is named from "Export" and its fresh
        // code through TextBuilder.concat2, so the new group's name does not repeat the existing
        // one.
        final long fGroupCount = AppContext.getDb().getCount("Groups", "Name='" + groupName + "'");
        if (fGroupCount > 0) {
            newGroupName = TextBuilder.concat2("Export", fCode);
        }

        // Name and LatinName get the same value. Notes is empty, Ord is 0, Color is -1, and the
        // four flags IsView, IsWeb, IsViewPos and IsViewWaiters are 1. The row is stamped with the
        // current time and the current user's GUID.
        String insertSQL = " Insert into Groups " +
                " (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, IsWeb, IsViewPos, IsViewWaiters, ParentGUID, ModifiedDate, UserGUID, GUID) " +
                " values (" +
                Integer.toString(fNumber) +
                ", '" + fCode + "'" +
                ", '" + newGroupName + "'" +
                ", '" + newGroupName + "'" +
                ", ''" +
                ", 0" +
                ", -1" +
                ", 1" +
                ", 1" +
                ", 1" +
                ", 1" +
                ", '00000000-0000-0000-0000-000000000000'" +
                ", '" + AppContext.getDateTimeNow() + "'" +
                ", '" + AppContext.userGuid + "'" +
                ", '" + fGroupGUID + "'" +
                ") ";
        AppContext.getDb().execSQL(insertSQL);

        // The caller needs this GUID to point materials at the new group.
        return fGroupGUID;
    }

    /**
     * Inserts one Parts row named "Export" and returns its GUID. The number is the maximum plus
     * one, as in createGroup.
     */
    public static String createPart() throws Exception {
        int fNumber = AppContext.getMaxNumber("Parts", "") + 1;
        String fCode = CodeGenerator.generateCode("Parts", "");
        String fPartGUID = ArbSQLGlobal.newGuid();
        String newPartName = "Export";

        // When a part named "Export" already exists, the name is built from "Export" and the new
        // code instead.
        final long fPartCount = AppContext.getDb().getCount("Parts", "Name='" + newPartName + "'");
        if (fPartCount > 0) {
            newPartName = TextBuilder.concat2("Export", fCode);
        }

        // Name and LatinName are the same, Notes is empty, IsView is 1, and both PrinterGUID and
        // ParentGUID get the literal GUID string shown. The row carries the current time and user.
        String insertSQL = " Insert into Parts " +
                " (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID) " +
                " values (" +
                Integer.toString(fNumber) +
                ", '" + fCode + "'" +
                ", '" + newPartName + "'" +
                ", '" + newPartName + "'" +
                ", ''" +
                ", 1" +
                ", '00000000-0000-0000-0000-000000000000'" +
                ", '00000000-0000-0000-0000-000000000000'" +
                ", '" + AppContext.getDateTimeNow() + "'" +
                ", '" + AppContext.userGuid + "'" +
                ", '" + fPartGUID + "'" +
                ") ";
        AppContext.getDb().execSQL(insertSQL);

        return fPartGUID;
    }

    /**
     * Gives a group and a part to materials that lack them. Each distinct Notes value among
     * materials without a group becomes a new group, and those materials move into it with Notes
     * cleared. Then all materials without a part share one newly created part.
     */
    public static void fixEmptyGuids(ImportExport ctrl) {
        try {
            final String materialsTable = "Materials";
            final String vNotes = "Notes";
            final String sGroupGUID = "GroupGUID";
            final String sPartGUID = "PartGUID";
            final String emptyGuid = "00000000-0000-0000-0000-000000000000";
            //-------------------------------------------------------
            String groupCondition = " COALESCE(" + sGroupGUID + ", '" + emptyGuid + "') = '" + emptyGuid + "' ";
            long groupsCount = AppContext.getDb().getCount(materialsTable, groupCondition);
            // The cursor and the group creation run only when at least one such material exists.
            if (groupsCount > 0) {
                ArbDbCursor dt = null;
                try {
                    // Returns one row for each distinct note among the materials without a group;
                    // a NULL note folds into "", so NULL and empty notes share one group.
                    String notesSql = " select COALESCE(" + vNotes + ", '') as " + vNotes + " from " + materialsTable +
                            "  where  COALESCE(" + sGroupGUID + ", '" + emptyGuid + "') = '" + emptyGuid + "' " +
                            " group by COALESCE(" + vNotes + ", '') ";
                    dt = AppContext.getDb().rawQuery(notesSql);
                    dt.moveToFirst();
                    while (dt.isAfterLast() == false) {
                        String Name = dt.getStr(vNotes);
                        // quotes doubled so the name can stand inside SQL literals
                        String sqlName = Name.replace("'", "''");

                        String groupName = "Export";
                        // An empty note gives the name "Export". For example, materials without a
                        // group whose notes are "Drinks", "Drinks" and "" produce two groups,
                        // "Drinks" and "Export"; either name turns into a name built from "Export"
                        // and the code if it is already taken.
                        if (!Name.equals("")) {
                            groupName = sqlName;
                        }

                        //add new groups
                        String newGroupGuid = createGroup(groupName);

                        //replace
                        String updateSql = " update " + materialsTable + " set " +
                                " " + sGroupGUID + " = '" + newGroupGuid + "' " +
                                " , " + vNotes + " = ''" +
                                " " +
                                " where  COALESCE(" + sGroupGUID + ", '" + emptyGuid + "') = '" + emptyGuid + "' " +
                                " and COALESCE(" + vNotes + ", '') = '" + sqlName + "'";
                        // Sets the new group and clears Notes only on materials still without a
                        // group that carry this note, so each material is moved exactly once and
                        // drops out of the condition for later notes.
                        AppContext.getDb().execSQL(updateSql);

                        //move next
                        dt.moveToNext();
                    }
                } catch (Exception ex) {
                    // A failure during the group pass is logged as Acc026, and the finally still
                    // closes the cursor. The part pass below runs anyway, because it sits outside
                    // this try.
                    ArbGlobal.addError("Acc026", ex);
                } finally {
                    //-----------------------------------------------------------------
                    if (dt != null)
                        dt.close();
                }
            }
            //-------------------------------------------------------
            String partCondition = " COALESCE(" + sPartGUID + ", '" + emptyGuid + "') = '" + emptyGuid + "' ";
            // The same COALESCE test, applied to PartGUID.
            long partsCount = AppContext.getDb().getCount(materialsTable, partCondition);
            if (partsCount > 0) {
                //add new part
                String newPartGuid = createPart();

                String updateSql = " update " + materialsTable + " set " +
                        " " + sPartGUID + " = '" + newPartGuid + "' " +
                        " " +
                        " where  COALESCE(" + sPartGUID + ", '" + emptyGuid + "') = '" + emptyGuid + "' ";
                AppContext.getDb().execSQL(updateSql);
            }
            //-------------------------------------------------------
        } catch (Exception ex) {
            // Errors from the counts or from the part pass are logged as Acc473.
            ArbGlobal.addError("Acc473", ex);
        }
    }
    //-----------------------------------
}
