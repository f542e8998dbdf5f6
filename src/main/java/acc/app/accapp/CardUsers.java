/*
 * Edits user records in the Users table: password, address, maximum discount rate, default
 * printer, store, cost center and branch, role flags, a fingerprint identifier and two price-alert
 * settings, plus a tabbed set of permission lists. startSetting wires the views and tabs; the
 * editor then calls loadFromCursor or clearFields to fill them, and validateInput, canSave and the
 * bind methods when saving. Passwords are never shown: a fixed placeholder fills both password
 * fields, and the update column list and bindings drop the Password column while it is unchanged.
 * Six PatternListAdapter lists are rebuilt by loadAllLists from static keys and pattern tables,
 * keyed to currentGuid, and later used to delete that user's rights.
 */
package acc.app.accapp;

import common.AppConstants;
import common.PatternListAdapter;
import common.SqlBuilder;
import common.SqlFormat;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.PriceCostSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.UserTypeSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.TableCard.TableRelation;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.BaseEditActivity;
import core.FingerprintScanner;

/**
 * Card editor for one user row; relies on BaseEditActivity calling showLayout, then the load,
 * clear, validate and bind hooks below, and on the shared fields set in startSetting.
 */
public class CardUsers extends BaseEditActivity {

    public ArbDBEditText    passwordEdit,  confirmPasswordEdit, maxDiscRateEdit,addressEdit;
    public PrintersEdit     printersEdit;
    public StoresEdit       storesEdit;
    public CostEdit         costEdit;
    public CheckBox         checkAdmin, checkUserCustomization , checkShowPatternsOnly , checkOfflineWorkOnly;
    public PriceCostSpinner alertPriceSpinner, banPriceSpinner;
    public UserTypeSpinner  typeSpinner;
    public BranchsEdit      branchEdit;
    /**
     * fingerprintImage starts a scan when tapped, and fingerprintDeleteImage clears the stored
     * value; both icons are refreshed by refreshFingerprintView.
     */
    public ImageView        fingerprintImage, fingerprintDeleteImage;

    /**
     * Built by the load*List methods with the current record GUID, and read again by
     * deleteRelatedRights, so they must exist before a delete runs.
     */
    public PatternListAdapter cardsAdapter, ordersAdapter, billsAdapter, bondsAdapter, reportsAdapter, generalAdapter;
    /**
     * An empty string means no fingerprint is registered; otherwise it holds the value from
     * SqlFormat.getFingerprintId and is saved into the Mac column.
     */
    public String             fingerprint = "";
    public TextView           fingerprintText;
    /**
     * Runs once per layout: sets table metadata, finds and initialises every view, loads lookup
     * lists, and hides parts by business type. Any exception is logged under Acc190, and
     * super.startSetting still runs afterwards.
     */
    @Override public final void startSetting() {
        try {
            // Records are keyed by GUID rather than a code column; the numeric key column is set
            // to Number a few lines below.
            hasCodeField = false;
            hasGuid = true;
            title = getLang(R.string.card_users);
            tableName = "Users";
            initEditor("card_users", false, false);
            // Registers four related tables (bills, POS, bonds and entry bonds) through
            // addRelation, with indexes 0 to 3 filling the array of four.
            relations = new TableRelation[4];
            addRelation(0, "Bills");
            addRelation(1, "Pos");
            addRelation(2, "Bonds");
            addRelation(3, "EntryBonds");
            keyColumn = "Number";

            fingerprintText = (TextView)findViewById(R.id.textFingerprint);
            fingerprintImage = (ImageView)findViewById(R.id.imageFingerprint);
            fingerprintImage.setOnClickListener(new FingerprintClickListener());
            fingerprintDeleteImage = (ImageView)findViewById(R.id.imageFingerprintDelete);
            fingerprintDeleteImage.setOnClickListener(new ClearFingerprintListener());

            passwordEdit = (ArbDBEditText)findViewById(R.id.editPassword);
            confirmPasswordEdit = (ArbDBEditText)findViewById(R.id.editConfirmPassword);
            addressEdit = (ArbDBEditText)findViewById(R.id.editAddress);
            maxDiscRateEdit = (ArbDBEditText)findViewById(R.id.editMaxDiscRate);
            checkAdmin = (CheckBox)findViewById(R.id.checkIsAdmin);
            checkUserCustomization = (CheckBox)findViewById(R.id.checkIsUserCustomization);
            checkShowPatternsOnly = (CheckBox)findViewById(R.id.checkIsShowPatternsOnly);
            checkOfflineWorkOnly = (CheckBox)findViewById(R.id.checkIsOfflineWorkOnly);
            alertPriceSpinner = (PriceCostSpinner)findViewById(R.id.spinnerAlertPrice);
            banPriceSpinner = (PriceCostSpinner)findViewById(R.id.spinnerBanPrice);
            typeSpinner = (UserTypeSpinner)findViewById(R.id.spinnerType);
            // A failure loading the user types is logged on its own as Acc229, so the rest of the
            // setup still runs.
            try {
                typeSpinner.loadTypes(this, null, AppConstants.userTypes);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }

            branchEdit = (BranchsEdit)findViewById(R.id.editBranchDef);
            branchEdit.labelView = (TextView)findViewById(R.id.textBranchDef);
            branchEdit.loadBranches(this);
            
            printersEdit = (PrintersEdit)findViewById(R.id.editPrinters);
            printersEdit.labelView = (TextView)findViewById(R.id.textPrinters);
            printersEdit.initPrintersEdit(this);

            storesEdit = (StoresEdit)findViewById(R.id.editStores);
            storesEdit.labelView = (TextView)findViewById(R.id.textStores);
            storesEdit.initStoresEdit(this);

            costEdit = (CostEdit)findViewById(R.id.editCost);
            costEdit.labelView = (TextView)findViewById(R.id.textCost);
            costEdit.loadCostCenters(this);
            // Both price spinners get a leading none item, so index 0 means none; the bind methods
            // subtract 1 and loadFromCursor adds 1 to keep this offset.
            alertPriceSpinner.loadCostItemsWithNone(this);
            banPriceSpinner.loadCostItemsWithNone(this);
            // The cost section is shown only when cost centers are enabled in settings.
            if (AppSettings.isCostEnabled())
                findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

            // For business types 4 and 13 the printer and store selectors are hidden; every other
            // type keeps them.
            switch (SqlFormat.businessType) {
                case 4:
                case 13:
                    findViewById(R.id.layoutPrinters).setVisibility(View.GONE);
                    findViewById(R.id.layoutStores).setVisibility(View.GONE);
                    break;
            }

            setupTabs();
            // On an MSSQL backend a warning dialog is shown each time the card opens.
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                showMesDialog(R.string.mes_warning_best_modify_windows_version);
        } catch (Exception e) {
            ArbGlobal.addError("Acc190", e);
        }
        super.startSetting();
        // Runs after super.startSetting, outside the try, so it uses fingerprintText found above.
        fingerprintText.setGravity(Gravity.CENTER);
    }

    /**
     * Resets every field to defaults for a new user. The maximum discount rate defaults to 100,
     * the spinners to index 0, and admin is re-enabled. The permission lists are reloaded so they
     * no longer show the previous record's rights.
     */
    @Override public final void clearFields(boolean isEnableComponents) { super.clearFields(true);
        try {
            passwordEdit.setText(""); confirmPasswordEdit.setText("") ; addressEdit.setText("") ;
            // 100.0 is the default allowed discount rate for a new user.
            maxDiscRateEdit.setPrice(100.0);
            printersEdit.clear();costEdit.clear();;storesEdit.clear();branchEdit.clear();typeSpinner.setIndex(0);alertPriceSpinner.setIndex(0);banPriceSpinner.setIndex(0);
            fingerprint = "";
            // Re-enables the admin box, which loadFromCursor disables for the built-in master
            // user.
            checkAdmin.setChecked(false);checkAdmin.setEnabled(true);
            checkUserCustomization.setChecked(false);
            checkShowPatternsOnly.setChecked(false);
            checkOfflineWorkOnly.setChecked(false);
            // Lists are rebuilt before refreshFingerprintView, which reads the fingerprint field
            // that was just cleared.
            loadAllLists();
            refreshFingerprintView();
        } catch (Exception e) {
            ArbGlobal.addError("Acc191", e);
        }
        
    }

    /**
     * Copies one Users row into the views. The password is never read back; both password fields
     * get the placeholder instead. Spinner indexes are shifted by one to skip the leading none
     * item.
     */
    @Override public final void loadFromCursor(ArbDbCursor cursor) {
        try {
            addressEdit.setText(cursor.getStr("Address")) ;
            maxDiscRateEdit.setPrice(cursor.getDouble("MaxDiscRate"));
            // placeholder shown instead of the stored password; left unchanged, the password is not updated
            passwordEdit.setText("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");
            // The confirmation field gets the same placeholder so validateInput's equality check
            // passes when neither field is touched.
            confirmPasswordEdit.setText("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}");

            // Each selector is positioned by the GUID stored in the row.
            printersEdit.setGUID(cursor.getGuid("PrinterGUID"));
            storesEdit.setGUID(cursor.getGuid("StoreGUID")) ;
            costEdit.setGUID(cursor.getGuid("CostGUID"));
            branchEdit.setGUID(cursor.getGuid("BranchGUID"));
            // The Mac column holds the stored fingerprint identifier.
            fingerprint = cursor.getStr("Mac");
            checkAdmin.setChecked(cursor.getBool("IsAdmin"));
            checkUserCustomization.setChecked(cursor.getBool("IsUserCustomization"));
            checkShowPatternsOnly.setChecked(cursor.getBool("IsShowPatternsOnly"));
            checkOfflineWorkOnly.setChecked(cursor.getBool("IsOfflineWorkOnly"));
            typeSpinner.setIndex(cursor.getInt("Type"));
            // Stored values start at -1 for none, so a stored 0 selects spinner index 1 and a
            // stored -1 selects index 0.
            alertPriceSpinner.setIndex(cursor.getInt("AlertPrice") + 1);
            banPriceSpinner.setIndex(cursor.getInt("BanPrice") + 1);

            // the built-in master user always keeps its admin flag
            checkAdmin.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(cursor.getGuid("GUID")));

            // Updates the fingerprint icons to match the loaded value.
            refreshFingerprintView();
        } catch (Exception e) {
            ArbGlobal.addError("Acc192", e);
        }
    }

    /**
     * Inflates the card layout before startSetting, which looks up views in it.
     */
    @Override public final void showLayout() {
        setContentView(R.layout.card_users);
        startSetting();
    }

    /**
     * Drops the registered fingerprint in memory; it reaches the database only when the record is
     * saved.
     */
    public final class ClearFingerprintListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            fingerprint = "";
            refreshFingerprintView();
        }
    }

    /**
     * Enrols the fingerprint for the edited user. Below Android 6.0 (API 23, VERSION_CODES.M) it
     * only shows a not-supported message. Otherwise it shows a wait icon and starts a
     * FingerprintScanner whose listeners update the text and icons.
     */
    public final class FingerprintClickListener implements View.OnClickListener {
        @Override public void onClick(View view) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    fingerprintText.setText(getLang(R.string.mes_not_support_versions_android));
                    return;
                }
                fingerprintText.setText(getLang(R.string.mes_please_press_fingerprint_button));
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_wait);

                FingerprintScanner fingerprintScanner = new FingerprintScanner();
                // Status messages from the scanner go straight to the label.
                fingerprintScanner.statusListener = new FingerprintScanner.StatusListener() {
                    @Override public void onStatus(String message) {
                        try {
                            fingerprintText.setText(message);
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc832", e);
                        }
                    }
                };
                // On success the fingerprint field takes the identifier from
                // SqlFormat.getFingerprintId for this activity and the delete icon appears. On
                // failure the field is emptied, so a failed scan removes any earlier value.
                fingerprintScanner.resultListener = new FingerprintScanner.ResultListener() {
                    @Override public void onResult(boolean isSuccessful, String message) {
                        try {
                            if (isSuccessful) {
                                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
                                fingerprintText.setText(message);
                                fingerprint = SqlFormat.getFingerprintId(CardUsers.this);
                                fingerprintDeleteImage.setVisibility(View.VISIBLE);
                            } else {
                                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
                                fingerprintText.setText(message);
                                fingerprint = "";
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc834", e);
                        }
                    }
                };
                // The listeners are attached before start, so the scanner's first callbacks can
                // already reach them.
                fingerprintScanner.start(CardUsers.this);
            } catch (Exception e) {
                ArbGlobal.addError("Acc835", e);
            }
        }
    }

    /**
     * Chooses among three icons. The plain icon appears when there is no fingerprint. The true
     * icon appears when the stored value equals this activity's SqlFormat.getFingerprintId result.
     * The false icon appears for any other value. The delete icon is hidden only in the empty
     * case.
     */
    public final void refreshFingerprintView() {
        try {
            if (fingerprint.equals("")) {
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint);
                fingerprintDeleteImage.setVisibility(View.GONE);

            } else if (fingerprint.equals(SqlFormat.getFingerprintId(this))) {
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
                fingerprintDeleteImage.setVisibility(View.VISIBLE);
            } else {
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
                fingerprintDeleteImage.setVisibility(View.VISIBLE);
            }
            // The label always goes back to the prompt text, replacing any scan result message.
            fingerprintText.setText(getLang(R.string.mes_put_fingerprint_image));
        } catch (Exception e) {
            ArbGlobal.addError("Acc836", e);
        }
    }

    /**
     * Blocks a save when the fingerprint value is non-empty and exactly one other user row, one
     * whose GUID differs from currentGuid, already stores the same value in Mac. Otherwise the
     * base class rule decides.
     */
    @Override public final boolean canSave() throws Exception {

        if (!fingerprint.equals("")) {
            // The WHERE clause excludes the current record by GUID, so saving the same user again
            // does not count against itself.
            String where = SqlBuilder.finish(SqlBuilder.start(" GUID <> '").append(currentGuid).append("' and Mac = '"), fingerprint, "' ");
            if (AppContext.getDatabase().getCount(tableName, where) == 1) {
                showMes(R.string.meg_place_device_fingerprint_user);
                return false;
            }
        }

        return super.canSave();
    }

    /**
     * Returns the last position used, so later binds continue from it.
     */
    @Override public final int bindUpdateParams(ArbDbStatement stat, int pos) {
        try {
            if (!passwordEdit.getStr().equals("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}")) {
                // The new password is trimmed, encrypted through AppContext.encrypt and trimmed
                // again before it is bound.
                stat.bindStr(++pos, AppContext.encrypt(passwordEdit.getStr().trim()).trim());
            }
            stat.bindStr(++pos, addressEdit.getStr());
            stat.bindDouble(++pos, maxDiscRateEdit.getDouble());
            stat.bindGuid(++pos, printersEdit.getGUID());
            stat.bindGuid(++pos, storesEdit.getGUID());
            stat.bindGuid(++pos, costEdit.getGUID());
            stat.bindGuid(++pos, branchEdit.getGUID());
            stat.bindStr(++pos, fingerprint);
            stat.bindBool(++pos, checkAdmin.isChecked());
            stat.bindBool(++pos, checkUserCustomization.isChecked());
            stat.bindBool(++pos, checkShowPatternsOnly.isChecked());
            stat.bindBool(++pos, checkOfflineWorkOnly.isChecked());
            stat.bindInt(++pos, typeSpinner.getIndex());
            // Subtracts 1 to undo the leading none item, so none is stored as -1.
            stat.bindInt(++pos, alertPriceSpinner.getIndex() - 1);
            stat.bindInt(++pos, banPriceSpinner.getIndex() - 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc195", e);
        }
        return pos;
    }

    /**
     * Returns the SET fragment for an update. It starts with a comma so it can follow earlier
     * assignments. Password = ? is included only when the password field differs from the
     * placeholder, giving 15 markers, or 14 without the password.
     */
    @Override public final String getUpdateColumns() {
        String temp = "";
        if (!passwordEdit.getStr().equals("{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}")) {
            temp = ", Password = ?, Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ?, AlertPrice = ?, BanPrice = ? ";
        } else {
            temp = ", Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsUserCustomization = ?, IsShowPatternsOnly = ?, IsOfflineWorkOnly = ?, Type = ?, AlertPrice = ?, BanPrice = ? ";
        }
        return temp;
    }

    /**
     * Binds insert values in the same order as the fields in addFieldTypes: Address, MaxDiscRate,
     * Password, then the GUIDs, Mac, flags and ints. The password is always encrypted here,
     * because a new record starts from the cleared field rather than the placeholder.
     */
    @Override public final void bindSaveParams(ArbDbStatement stat, int pos) {
        try {
            stat.bindStr(++pos, addressEdit.getStr());
            stat.bindDouble(++pos, maxDiscRateEdit.getDouble());
            stat.bindStr(++pos, AppContext.encrypt(passwordEdit.getStr().trim()).trim());
            stat.bindGuid(++pos, printersEdit.getGUID());
            stat.bindGuid(++pos, storesEdit.getGUID());
            stat.bindGuid(++pos, costEdit.getGUID());
            stat.bindGuid(++pos, branchEdit.getGUID());
            stat.bindStr(++pos, fingerprint);
            stat.bindBool(++pos, checkAdmin.isChecked());
            stat.bindBool(++pos, checkUserCustomization.isChecked());
            stat.bindBool(++pos, checkShowPatternsOnly.isChecked());
            stat.bindBool(++pos, checkOfflineWorkOnly.isChecked());
            stat.bindInt(++pos, typeSpinner.getIndex());
            stat.bindInt(++pos, alertPriceSpinner.getIndex() - 1);
            stat.bindInt(++pos, banPriceSpinner.getIndex() - 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc194", e);
        }
    }

    /**
     * Registers the 15 user columns with numeric type codes, in the order that bindSaveParams
     * follows.
     */
    @Override public final void addFieldTypes() {
        addFieldType("Address", 2);
        addFieldType("MaxDiscRate", 5);
        addFieldType("Password", 2);
        addFieldType("PrinterGUID", 7);
        addFieldType("StoreGUID", 7);
        addFieldType("CostGUID", 7);
        addFieldType("BranchGUID", 7);
        addFieldType("Mac", 2);
        addFieldType("IsAdmin", 6);
        addFieldType("IsUserCustomization", 6);
        addFieldType("IsShowPatternsOnly", 6);
        addFieldType("IsOfflineWorkOnly", 6);
        addFieldType("Type", 3);
        addFieldType("AlertPrice", 3);
        addFieldType("BanPrice", 3);
    }

    /**
     * Applies three checks before the base validation. A user marked both admin and offline-only
     * silently loses the offline-only flag. Mismatched password fields stop the save. The built-in
     * master user, recognised by its disabled admin box, may be changed only while that same
     * master user is logged in.
     */
    @Override public final boolean validateInput() {
        if (checkAdmin.isChecked() && checkOfflineWorkOnly.isChecked()) {
            checkOfflineWorkOnly.setChecked(false);
        }
        String pass = passwordEdit.getStr();
        // When both fields still hold the placeholder they compare equal, so an untouched password
        // passes.
        if (!confirmPasswordEdit.getStr().equals(pass)) {
            showMes(R.string.meg_check_Password);
            return false;
        }
        // The current user's GUID is upper-cased before it is compared with the fixed GUID
        // literal.
        if (!checkAdmin.isEnabled() && !"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(AppContext.currentUserGuid.toUpperCase())) {
            showMes(R.string.meg_you_have_permission_modify_master_user);
            return false;
        }
        return super.validateInput();
    }

    /**
     * Adds tabs by business type. Main is always shown. POS appears for types 1 and 11. Cards and
     * Reports appear for 1, 11, 12 and 15. Bills and Bonds appear for 1, 12 and 15. General
     * appears for every type except 4 and 13. The lists behind hidden tabs are still loaded by
     * loadAllLists.
     */
    public final void setupTabs() {
        try {
            TabHost tabHost = (TabHost)findViewById(R.id.tab_host);
            // setup must be called on a TabHost found by id before tabs can be added.
            tabHost.setup();

            TabHost.TabSpec tab = tabHost.newTabSpec("tabMain");
            tab.setIndicator(getLang(R.string.main));
            tab.setContent(R.id.tabMain);
            tabHost.addTab(tab);

            tab = tabHost.newTabSpec("tabPOS");
            tab.setIndicator(getLang(R.string.pos));
            tab.setContent(R.id.tabPOS);
            if (SqlFormat.businessType == 1 || SqlFormat.businessType == 11)
                tabHost.addTab(tab);

            tab = tabHost.newTabSpec("tabCards");
            tab.setIndicator(getLang(R.string.cards));
            tab.setContent(R.id.tabCards);
            if (SqlFormat.businessType == 1 ||
                SqlFormat.businessType == 12 ||
                SqlFormat.businessType == 15 ||
                SqlFormat.businessType == 11)
                tabHost.addTab(tab);

            tab = tabHost.newTabSpec("tabBills");
            tab.setIndicator(getLang(R.string.bills));
            tab.setContent(R.id.tabBills);
            if (SqlFormat.businessType == 1 ||
                SqlFormat.businessType == 12 ||
                SqlFormat.businessType == 15)
                tabHost.addTab(tab);

            tab = tabHost.newTabSpec("tabBonds");
            tab.setIndicator(getLang(R.string.bonds));
            tab.setContent(R.id.tabBonds);
            if (SqlFormat.businessType == 1 ||
                SqlFormat.businessType == 12 ||
                SqlFormat.businessType == 15)
                tabHost.addTab(tab);

            tab = tabHost.newTabSpec("tabReports");
            tab.setIndicator(getLang(R.string.reports));
            tab.setContent(R.id.tabReports);
            if (SqlFormat.businessType == 1 ||
                SqlFormat.businessType == 12 ||
                SqlFormat.businessType == 15 ||
                SqlFormat.businessType == 11)
                tabHost.addTab(tab);

            tab = tabHost.newTabSpec("tabGeneral");
            tab.setIndicator(getLang(R.string.general));
            tab.setContent(R.id.tabGeneral);
            if (SqlFormat.businessType != 13 && SqlFormat.businessType != 4)
                tabHost.addTab(tab);
        } catch (Exception e) {
            ArbGlobal.addError("Acc196", e);
        }
    }

    /**
     * The admin box is disabled only for the built-in master user, so that record cannot be
     * deleted and a message is shown instead.
     */
    @Override public final void onDelete() {
        if (checkAdmin.isEnabled())
            super.onDelete();
        else showMes(R.string.meg_manager_deleted);
    }

    /**
     * Removes every UserPower row whose ParentGUID is the given user, then asks each of the six
     * permission adapters to delete that user's rights. It relies on loadAllLists having built all
     * six adapters.
     */
    @Override public final void deleteRelatedRights(String guid) {
        try {
            String where = "delete from UserPower where ParentGUID = '" + guid + "'";
            AppContext.getDatabase().execSQL(where);

            ordersAdapter.deleteRights(guid);
            cardsAdapter.deleteRights(guid);
            billsAdapter.deleteRights(guid);
            bondsAdapter.deleteRights(guid);
            reportsAdapter.deleteRights(guid);
            generalAdapter.deleteRights(guid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc198", e);
        }
    }

    /**
     * Returns a new array with a's items followed by b's. When a is null, b itself is returned,
     * not a copy. Example: 29 card keys plus 3 HR keys give an array of 32.
     */
    public final String[] concatArrays(String[] a, String[] b) {
        if (a == null) return b;
        String c[] = new String[a.length + b.length];

        for (int i = 0; i < a.length; i++) {
            c[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            c[a.length + i] = b[i];
        }
        return c;
    }

    /**
     * Appends c copies of v to a, for example to label each new report with its group; with c
     * equal to 0, a is returned unchanged.
     */
    public final String[] appendStrings(String[] a, String v, int c) {
        if (c == 0) return a;
        String b[] = new String[c];
        for (int i = 0; i < c; i++) {
            b[i] = v;
        }
        return concatArrays(a, b);
    }

    /**
     * After the base selection runs, the lists are rebuilt on the UI thread so each adapter is
     * keyed to the newly selected record's currentGuid.
     */
    @Override public final void onRecordSelected(String guid) {
        super.onRecordSelected(guid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadAllLists();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc194", e);
                }
            }
        });
    }

    /**
     * Builds the cards permission list from two parallel arrays: permission keys and their display
     * labels, 29 of each at base. HR and medical modules each append 3 matching pairs. Index i of
     * guids must describe index i of cards, so entries have to be added to both arrays at the same
     * position.
     */
    public final void loadCardsList() {
        try {
            ListView listView = (ListView)findViewById(R.id.listUserCards);
            String groups[] = null;
            String guids[] = { "chart_accounts", "chart_materials", "list_materials", "inventory_store", "card_accounts", "card_customers", "card_waiters",
                "card_tables", "card_showrooms", "card_parts", "card_groups","card_materials", "card_stores", "card_taxes", "card_prices", "card_branchs", "card_printers",
                "card_notes", "card_notes_cancel", "card_appointments", "card_type_appointments", "smart_materials", "barcode_printer", "cost_center_card" , "card_currencies",
                "exchange_currencies", "offers_materials", "card_users", "bills_patterns" };
            String cards[] = { getLang(R.string.chart_accounts), getLang(R.string.chart_materials),
                getLang(R.string.inventory_settlement), getLang(R.string.manual_inventory), getLang(R.string.card_accounts), getLang(R.string.card_customers_supplier),
                getLang(R.string.card_waiters), getLang(R.string.card_tables), getLang(R.string.card_showrooms), getLang(R.string.card_parts),
                getLang(R.string.card_groups), getLang(R.string.card_materials), getLang(R.string.card_stores), getLang(R.string.card_taxes),
                getLang(R.string.card_prices), getLang(R.string.card_company_branches), getLang(R.string.card_printers),
                getLang(R.string.card_notes), getLang(R.string.card_notes_orders), getLang(R.string.card_appointments), getLang(R.string.types_appointments),
                getLang(R.string.smart_input), getLang(R.string.barcode_printer), getLang(R.string.card_cost) , getLang(R.string.card_currencies),
                getLang(R.string.exchange_rates_bulletin), getLang(R.string.offers_materials), getLang(R.string.card_users), getLang(R.string.accounting_patterns_management) };

            if (AppSettings.isHrEnabled()) {
                String[] HR_Guids = { "card_employees", "card_salary_system", "card_permanences" };
                String[] HR_Cards = { getLang(R.string.card_employees), getLang(R.string.calculating_salary_system), getLang(R.string.card_permanences) };
                guids = concatArrays(guids, HR_Guids);
                cards = concatArrays(cards, HR_Cards);
            }

            if (AppSettings.isMedicalEnabled()) {
                String[] Med_Guids = { "reviews", "revisions_report", "card_patients" };
                String[] Med_Cards = { getLang(R.string.reviews), getLang(R.string.reviews_report), getLang(R.string.card_patients) };
                guids = concatArrays(guids, Med_Guids);
                cards = concatArrays(cards, Med_Cards);
            }

            // No groups are passed, and the final flag is true here as in the pattern lists, while
            // the general and reports lists pass false.
            cardsAdapter = new PatternListAdapter(this, currentGuid, cards, guids, groups, true);
            listView.setAdapter(cardsAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc199", e);
        }
    }

    /**
     * Builds the general permission list from 16 key and label pairs. HR adds 1 pair and
     * activation adds 3, each through concatArrays on both arrays so they stay aligned.
     */
    public final void loadGeneralList() {
        try {
            ListView listView = (ListView)findViewById(R.id.listUserGeneral);
            String groups[] = null;
            String guids[] = { "confidentiality", "sync", "setting", "merger_and_send_billing", "merger_and_send_user_billing", "appointments", "state_table", "customer_screen",
                "search_window", "allow_price_change","show_cost_prices_materials" ,"balances_screen", "allow_discount", "allow_extra", "allow_futures", "allow_sale_none_material" };
            String cards[] = { getLang(R.string.confidentiality), getLang(R.string.sync), getLang(R.string.acc_setting), getLang(R.string.merger_and_send_billing),
                getLang(R.string.merge_all_users), getLang(R.string.appointments), getLang(R.string.state_tables), getLang(R.string.customer_screen), getLang(R.string.search_window),
                getLang(R.string.allow_price_change), getLang(R.string.show_cost_prices_materials),getLang(R.string.show_balances_accounts_screen), getLang(R.string.allow_discount),
                getLang(R.string.allow_extra), getLang(R.string.allow_sell_futures), getLang(R.string.allow_sale_material_found_warehouse) };

            if (AppSettings.isHrEnabled()) {
                String[] HR_Guids = { "employee_permanence" };
                String[] HR_Cards = { getLang(R.string.employee_permanence) };
                guids = concatArrays(guids, HR_Guids);
                cards = concatArrays(cards, HR_Cards);
            }

            if (SqlFormat.isActivationEnabled()) {
                String[] Act_Guids = { "activation_options", "activation_report", "activation_movement_report" };
                String[] Act_Cards = { getLang(R.string.activation_manager), getLang(R.string.activation_report),
                    getLang(R.string.activation_record) };
                guids = concatArrays(guids, Act_Guids);
                cards = concatArrays(cards, Act_Cards);
            }

            generalAdapter = new PatternListAdapter(this, currentGuid, cards, guids, groups, false);
            listView.setAdapter(generalAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc833", e);
        }
    }

    /**
     * Lists the visible POS order patterns first and then the POS bond patterns, each ordered by
     * Type and Ord, into arrays sized to the sum of both row counts. The index starts at -1 and is
     * pre-incremented, so the first row lands at 0.
     */
    public final void loadOrdersList() {
        ArbDbCursor ordersCursor = null;
        ArbDbCursor bondsCursor = null;

        try {
            String pos1Sql = " select GUID, " + AppContext.getNameField() + " as Name from PosPatterns "
                             + " where IsView = 1 "
                             + " order by Type, Ord ";
            String pos2Sql = " select GUID, " + AppContext.getNameField() + " as Name from PosBondsPatterns "
                             + " where IsView = 1 "
                             + " order by Type, Ord ";

            ordersCursor = AppContext.getDatabase().rawQuery(pos1Sql);
            bondsCursor = AppContext.getDatabase().rawQuery(pos2Sql);

            int countAll = ordersCursor.getCountRow() + bondsCursor.getCountRow();
            String[] guids = new String[countAll];
            String[] names = new String[countAll];
            int i = -1;

            ordersCursor.moveToFirst();
            while (!ordersCursor.isAfterLast()) {
                guids[++i] = ordersCursor.getGuid("GUID");
                names[i] = ordersCursor.getStr("Name");
                ordersCursor.moveToNext();
            }

            bondsCursor.moveToFirst();
            while (!bondsCursor.isAfterLast()) {
                guids[++i] = bondsCursor.getGuid("GUID");
                names[i] = bondsCursor.getStr("Name");
                bondsCursor.moveToNext();
            }

            ListView listView = (ListView)findViewById(R.id.listUserOrders);
            ordersAdapter = new PatternListAdapter(this, currentGuid, names, guids, null, true);
            listView.setAdapter(ordersAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc201", e);
        } finally {
            try {
                if (ordersCursor != null)
                    ordersCursor.close();
                if (bondsCursor != null)
                    bondsCursor.close();
            } catch (Exception e) {
                ArbGlobal.addError("Acc201", e);
            }
        }
    }

    /**
     * Lists the visible bill patterns, skipping Type 0, then the assemble and transfer patterns,
     * into arrays sized to the three row counts combined. The fill order is the same as the query
     * order.
     */
    public final void loadBillsPatterns() {
        ArbDbCursor billsCursor = null;
        ArbDbCursor assembleCursor = null;
        ArbDbCursor transferCursor = null;

        try {
            String where = "";
            // For business types other than 1, 12 and 15, the always-false condition makes the
            // assemble and transfer queries return no rows, leaving only bill patterns.
            if (SqlFormat.businessType != 1 &&
                SqlFormat.businessType != 12 &&
                SqlFormat.businessType != 15) {

                where = " and (1=2) ";
            }

            String bills1Sql = " select GUID, " + AppContext.getNameField() + " as Name from BillsPatterns "
                             + " where IsView = 1 "
                             + " and Type <> 0 "
                             + " order by Type, Ord ";
            String bills2Sql = " select GUID, " + AppContext.getNameField() + " as Name from AssemblePatterns "
                             + " where IsView = 1 " + where
                             + " order by Ord ";
            String bills3Sql = " select GUID, " + AppContext.getNameField() + " as Name from TransferPatterns "
                             + " where IsView = 1 " + where
                             + " order by Ord ";

            billsCursor = AppContext.getDatabase().rawQuery(bills1Sql);
            assembleCursor = AppContext.getDatabase().rawQuery(bills2Sql);
            transferCursor = AppContext.getDatabase().rawQuery(bills3Sql);

            int countAll = billsCursor.getCountRow() + assembleCursor.getCountRow() + transferCursor.getCountRow();
            String[] guids = new String[countAll];
            String[] names = new String[countAll];
            int i = -1;

            billsCursor.moveToFirst();
            while (!billsCursor.isAfterLast()) {
                guids[++i] = billsCursor.getGuid("GUID");
                names[i] = billsCursor.getStr("Name");
                billsCursor.moveToNext();
            }

            assembleCursor.moveToFirst();
            while (!assembleCursor.isAfterLast()) {
                guids[++i] = assembleCursor.getGuid("GUID");
                names[i] = assembleCursor.getStr("Name");
                assembleCursor.moveToNext();
            }

            transferCursor.moveToFirst();
            while (!transferCursor.isAfterLast()) {
                guids[++i] = transferCursor.getGuid("GUID");
                names[i] = transferCursor.getStr("Name");
                transferCursor.moveToNext();
            }

            ListView listView = (ListView)findViewById(R.id.listUserBills);
            billsAdapter = new PatternListAdapter(this, currentGuid, names, guids, null, true);
            listView.setAdapter(billsAdapter);

        } catch (Exception e) {
            ArbGlobal.addError("Acc201", e);
        } finally {
            try {
                if (billsCursor != null)
                    billsCursor.close();
                if (assembleCursor != null)
                    assembleCursor.close();
                if (transferCursor != null)
                    transferCursor.close();
            } catch (Exception e) {
                ArbGlobal.addError("Acc201", e);
            }
        }
    }

    /**
     * Puts two fixed entries, entry bonds and the opening entry bond, in slots 0 and 1, followed
     * by the visible bond patterns. Example: 3 patterns give arrays of 5, with the patterns at
     * indexes 2 to 4.
     */
    public final void loadBondsPatterns() {
        ArbDbCursor cursor = null;
        try {
            String sql = " select GUID, " + AppContext.getNameField() + " as Name from BondsPatterns "
                         + " where IsView = 1 "
                         + " order by Type, Ord ";

            cursor = AppContext.getDatabase().rawQuery(sql);
            int countAll = cursor.getCountRow() + 2;
            String[] guids = new String[countAll];
            String[] names = new String[countAll];

            guids[0] = "entry_bonds";
            names[0] = getLang(R.string.entry_bonds);
            guids[1] = "entry_open_bond";
            names[1] = getLang(R.string.open_entry_bond);
            // Starts at 1 because the pre-increment in the loop must land on slot 2, after the two
            // fixed entries.
            int i = 1;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                guids[++i] = cursor.getGuid("GUID");
                names[i] = cursor.getStr("Name");
                cursor.moveToNext();
            }

            ListView listView = (ListView)findViewById(R.id.listUserBonds);
            bondsAdapter = new PatternListAdapter(this, currentGuid, names, guids, null, true);
            listView.setAdapter(bondsAdapter);

        } catch (Exception e) {
            ArbGlobal.addError("Acc202", e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                ArbGlobal.addError("Acc202", e);
            }
        }
    }

    /**
     * Builds reports with a third parallel array, groups2, holding each entry's group label. It
     * always starts with the graph report under accounts. Each block appends its keys, labels and
     * the same number of group labels: 9 for POS, 16 for accounting, 1 for HR. Example: business
     * type 1 without HR gives 1 + 9 + 16 = 26 entries in all three arrays.
     */
    public final void loadReportsList() {
        try {
            ListView listView = (ListView)findViewById(R.id.listUserReports);

            String guids[] = { "report_graph" };
            String reports[] = { getLang(R.string.graph_report) };
            String groups2[] = { getLang(R.string.accounts) };

            if (SqlFormat.businessType == 1 || SqlFormat.businessType == 11) {
                String[] POS2_Guids = { "sales_report", "materials_report", "bills_report", "users_report", "bond_report", "bond_movement_report_pos","tax_pos_report", "recycle_bin_pos_report", "allow_cancel_order" };
                String[] POS2_Reports = { getLang(R.string.sales_report), getLang(R.string.materials_report), getLang(R.string.parts_report), getLang(R.string.users_report),
                    getLang(R.string.bonds_report),getLang(R.string.bond_movement_report), getLang(R.string.vat_report), getLang(R.string.recycle_bin), getLang(R.string.allowing_cancellation_orders) };
                guids = concatArrays(guids, POS2_Guids);
                reports = concatArrays(reports, POS2_Reports);
                // The count 9 must equal the length of POS2_Guids, or the group labels drift out
                // of line with the reports.
                groups2 = appendStrings(groups2, getLang(R.string.pos), 9);
            }

            if (SqlFormat.businessType == 1 || SqlFormat.businessType == 12 || SqlFormat.businessType == 15) {
                String[] Acc_Guids = { "account_statement", "balances_customers", "daily_movement_report", "article_movement_report", "materials_inventory_report", "materials_profits_report", "bills_profits_report", "sales_bill_report", "tax_bill_report", "report_ledger", "bond_movement_report_pos", "tax_bond_report", "trial_balance", "final_accounts", "record_usage_status", "recycle_bin_report" };
                String[] Acc_Reports = { getLang(R.string.account_statement), getLang(R.string.balances_customers), getLang(R.string.daily_movement_report), getLang(R.string.article_movement_report), getLang(R.string.materials_inventory_report), getLang(R.string.materials_profits_report),
                    getLang(R.string.bills_profits_report), getLang(R.string.bills_report), getLang(R.string.vat_report_department_accounting), getLang(R.string.report_ledger), getLang(R.string.bond_movement_report), getLang(R.string.bond_tax_report), getLang(R.string.trial_balance), getLang(R.string.final_accounts), getLang(R.string.record_usage_status), getLang(R.string.recycle_bin) };
                guids = concatArrays(guids, Acc_Guids);
                reports = concatArrays(reports, Acc_Reports);
                // The count 16 must equal the length of Acc_Guids for the same reason.
                groups2 = appendStrings(groups2, getLang(R.string.accounts), 16);
            }

            if (AppSettings.isHrEnabled()) {
                String[] HR_Guids = { "permanence_report" };
                String[] HR_Reports = { getLang(R.string.permanence_report) };
                guids = concatArrays(guids, HR_Guids);
                reports = concatArrays(reports, HR_Reports);
                groups2 = appendStrings(groups2, getLang(R.string.human_resources), 1);
            }

            reportsAdapter = new PatternListAdapter(this, currentGuid, reports, guids, groups2, false);
            listView.setAdapter(reportsAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc203", e);
        }
    }

    /**
     * Rebuilds all six permission adapters in a fixed order. Each loader logs its own failures, so
     * one failing list does not stop the next from loading.
     */
    public final void loadAllLists() {
        try {
            loadCardsList();
            loadOrdersList();
            loadBillsPatterns();
            loadBondsPatterns();
            loadReportsList();
            loadGeneralList();
        } catch (Exception e) {
            ArbGlobal.addError("Acc197", e);
        }
    }
}
