/*
 * Manages the licence records in the activates table of a separate database,
 * AppContext.licenseManager.db. A scanned device code goes to handleScan, which registers the
 * device if its IMEI is new and shares back any key it already has. The ID field drives
 * loadActivation, which reads one row into an ActivationRecord and, on a full load, fills the form
 * and ticks the module boxes through setTypeActive. activate, transferActivation and the block,
 * unblock and delete handlers each reload the row, pass checkCountryAllowed, write SQL with text
 * escaped by sqlText, and hand the movement to syncActivation. The form fields are shared state: a
 * load fills them and a write reads them back.
 */
package acc.db.acclva;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.ArbDBEditText;
import acc.db.accapp.ArbDBEditTotal;
import acc.db.accapp.ArbDbButton;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.ButtonClickHandler;
import acc.db.accapp.DialogActionListener;
import acc.db.accapp.DialogClickHandler;
import acc.db.accapp.DialogClickListener4;
import acc.db.accapp.LongClickHandler2;
import acc.db.accapp.NavClickListener;
import acc.db.accapp.ScreenMenu;
import acc.db.accapp.SettingsStore;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.GeneralSpinner;
import acc.db.acclib.UsersEdit;

import activation.ActivationLongClickListener;
import activation.ActivationRecord;
import activation.ActivationSaveClickListener;
import activation.ActivationSyncTask;
import activation.ActivationUpdateThread;
import activation.ActivityMessageAppender;
import activation.LicenseManager;
import activation.LicenseServer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.ArbText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The activation manager of the activation program: it registers the devices whose request codes
 * it scans, and activates (full or for some days), transfers, blocks, unblocks and deletes the
 * activations that the licence server's table activates holds for the customers. Each change is
 * recorded by LicenseManager.updateMovement. Without the licence server's database
 * (LicenseManager.db) the screen closes.
 */
public class ActivationActivity extends BaseActivity2 {

    /** The day count of a full activation. */
    public static final int DEFAULT_ID = 0;

    /**
     * Status line: each click handler first writes its action name here, and handleScan writes the
     * scanned IMEI.
     */
    public TextView statusText;
    /**
     * Shows the record's type label with trial, full or daily activation, or "Not Found: " and the
     * ID when no row exists.
     */
    public TextView systemText;

    /**
     * The ID every load reads; transferActivation and clickUpdateActive overwrite it to switch
     * records, so afterwards it holds the last ID they loaded.
     */
    public ArbDBEditText idEdit;

    /**
     * Customer of the record; the zero GUID means none, which a full activation refuses.
     */
    public CustomersEdit customersEdit;

    /**
     * Only an activated manager's choice here is written as the agent; everyone else writes
     * licenseManager.agentName.
     */
    public GeneralSpinner agentSpinner;

    /**
     * User written with the key; the zero GUID falls back to the logged-in user.
     */
    public UsersEdit usersEdit;
    public ArbDBEditText nameEdit;
    public ArbDBEditText notesEdit;
    /**
     * Price written by activate and by unblock; block and transfer write -1 instead.
     */
    public ArbDBEditTotal priceTotal;
    public ArbDBEditTotal discountValueTotal;
    public ArbDBEditTotal discountRateTotal;

    /**
     * Module boxes: buildFlagsKey packs them into the key's flag bits in a fixed order and
     * setTypeActive ticks them back from a record's type, so both orders must stay in step.
     */
    public CheckBox readOnlyCheck;
    public CheckBox accountingCheck;
    public CheckBox androidCheck;
    public CheckBox posCheck;
    public CheckBox hrCheck;
    public CheckBox manufactureCheck;
    public CheckBox distributionsCheck;
    public CheckBox subscriptionsCheck;
    public CheckBox hotelsCheck;
    public CheckBox assetsCheck;
    public CheckBox emrCheck;
    public CheckBox shoppingCheck;
    public CheckBox deleteFinalCheck;
    public CheckBox modifiedBillCheck;
    public CheckBox extraDllCheck;
    public CheckBox supportCheck;
    public CheckBox allTaxCheck;
    public CheckBox checkBackup;

    /**
     * Cap on the days of a daily key, applied in activate. onCreate raises it to 400 for an
     * activated manager and, in one country branch without a report permission, brings it back to
     * 35.
     */
    public int maxDays = 35;

    /** A movement is being recorded (ActivationUpdateThread); the next one waits for it. */
    public boolean isBusy = false;
    /**
     * Set only when syncActivation is asked to show a dialog; otherwise it keeps the earlier
     * dialog or null.
     */
    public ProgressDialog progressDialog;

    // Doubles single quotes so text values can sit inside SQL string literals
    private static String sqlText(String value) {
        // Null stays null, and "it's" becomes "it''s".
        return value == null ? null : value.replace("'", "''");
    }

    /** Adds a line to the status text (on the UI thread). */
    public final void logOnUi(String txt) {
        // Callable from worker threads, because the append is queued with runOnUiThread; mode 0
        // only appends to the status line.
        runOnUiThread(new ActivityMessageAppender(this, txt, 0));
    }

    /** Adds a line to the status text and shows it as a message (on the UI thread). */
    public final void showMesOnUi(String txt) {
        // Mode 1 of the same appender, used for errors that the user must see.
        runOnUiThread(new ActivityMessageAppender(this, txt, 1));
    }

    /**
     * The registration code of a device (LongClickHandler4 2 shows it as a QR code): the device
     * is added to activates unless it is there already, its record is loaded, and a key it
     * already has is shared back as an activation code (ActionClickListener2 0 reads it).
     */
    public final void handleScan(String scan) {
        try {
            // The scan is AES-decrypted and split on ";". It needs at least ten fields with a GUID
            // first, or it is dropped without a message. Fields 1 to 9 are the IMEI, second IMEI,
            // app id, version, name, phone, email, bill count and request GUID.
            String[] parts = ArbText.getArray(new ArbAES().decrypt(scan, "ENCRYPTION_KEY_PLACEHOLDER"), ";");
            if (parts == null || parts.length < 10 || !ArbSQLGlobal.isValueGUID(parts[0]))
                return;
            String imei = parts[1];
            String imei2 = parts[2];
            String appId = parts[3];
            String version = parts[4];
            String name = parts[5];
            String phone = parts[6];
            String email = parts[7];
            int billCount = ArbConvert.StrToInt(parts[8]);
            String requestGuid = parts[9];
            // The IMEI appears at once, before any database work that might fail.
            statusText.setText(imei);
            int id = 0;
            String key = "";
            String country = "";
            String agent = "";
            boolean blocked = false;
            boolean blockedFull = false;
            {
                String sql = "";
                sql += " select ID, Key1, IsBlock, IsBlockFull, IMEI, Country, Agent, IsSubscription, DeviceGUID, ChangeDevice";
                sql += " from activates ";
                sql += " where (IMEI = '" + sqlText(imei) + "') ";
                ArbDbCursor cursor = AppContext.licenseManager.db.rawQuery(sql);
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        id = cursor.getInt("ID");
                        key = cursor.getStr("Key1");
                        blocked = cursor.getBool("IsBlock");
                        blockedFull = cursor.getBool("IsBlockFull");
                        country = cursor.getStr("Country");
                        agent = cursor.getStr("Agent");
                    }
                } finally {
                    cursor.close();
                }
            }
            // New device: a row is inserted with OrderNumber "start", Bills "demo", no block and
            // the empty key, country and agent. Its ID is then read back by IMEI.
            if (id == 0) {
                ArbDbStatement stmt = AppContext.licenseManager.db.compileStatement("insert into activates (IMEI, IMEI2, AppID, Version, Date, Modify, OrderNumber, Key1, Notes, Name, Phone, Email, Address, Country, Requests, Agent, Customer, OrderID, IsBlock,  IndexBlock, BillCount, Bills, DeviceGUID, IsBlockFull, CountryRegister)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                // index walks the 25 placeholders in column order, so a column added to the insert
                // needs its bind at the same place.
                int index = 1;
                stmt.bindStr(index++, imei);
                stmt.bindStr(index++, imei2);
                stmt.bindStr(index++, appId);
                stmt.bindStr(index++, version);
                // Date and Modify both get the current time.
                stmt.bindDate(index++, AppContext.getDateTimeNow());
                stmt.bindDate(index++, AppContext.getDateTimeNow());
                stmt.bindStr(index++, "start");
                stmt.bindStr(index++, key);
                stmt.bindStr(index++, "");
                stmt.bindStr(index++, name);
                stmt.bindStr(index++, phone);
                stmt.bindStr(index++, email);
                stmt.bindStr(index++, "");
                stmt.bindStr(index++, country);
                stmt.bindInt(index++, 0);
                stmt.bindStr(index++, agent);
                stmt.bindStr(index++, "");
                stmt.bindStr(index++, "No");
                stmt.bindBool(index++, blocked);
                stmt.bindInt(index++, 0);
                stmt.bindInt(index++, billCount);
                stmt.bindStr(index++, "demo");
                // Binds this program's own SettingsStore.deviceGUID, not a value from the scan.
                stmt.bindGuid(index++, SettingsStore.deviceGUID);
                stmt.bindBool(index++, false);
                // Country Register
                stmt.bindStr(index++, AppContext.licenseManager.country);
                stmt.executeInsert();
                // Get ID
                id = AppContext.licenseManager.db.getValueInt("activates", "ID", "(IMEI = '" + sqlText(imei) + "')", 0);
                // Report
                if (id != 0) {
                    showMesDialog(getLang(R.string.meg_successfully_registered));
                }
            }
            // Get Info
            if (id != 0) {
                // A found or newly inserted ID is loaded into the form in the same way as pressing
                // Get Info.
                idEdit.setInt(id);
                clickGetInfo(null);
            }
            // Get Key
            if (!key.equals("") && !blocked && !blockedFull) {
                String shareText = "";
                // Seven ";"-terminated fields are shared: a new GUID, the ID, the key, the
                // country, the agent, today's date and the request GUID from the scan,
                // AES-encrypted as one text.
                shareText += ArbSQLGlobal.newGuid() + ";";
                shareText += Integer.toString(id) + ";";
                shareText += key + ";";
                shareText += country + ";";
                shareText += agent + ";";
                shareText += AppContext.getDateNow() + ";";
                shareText += requestGuid + ";";
                // Encryption
                shareText = new ArbAES().encrypt(shareText, "ACTIVATION_KEY_PLACEHOLDER");
                ArbInternet.shareText(this, "", shareText);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
    }

    /**
     * Records the change of an activation (LicenseManager.updateMovement) on a background thread;
     * with showDialog a wait dialog stays until it is done and a confirmation follows.
     */
    public final void syncActivation(int id, String bills, String bills2, String customerGUID, String appId, String categoryName, boolean showDialog) {
        try {
            if (showDialog)
                progressDialog = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
            // The thread receives categoryName before appId, the reverse of this method's
            // parameter order.
            new ActivationUpdateThread(this, id, bills, bills2, customerGUID, categoryName, appId, showDialog).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1130", ex);
        }
    }

    /**
     * Makes the key of the loaded activation: a full one (for ever) or one for days. The key
     * itself is made by the licence server (LicenseServer); without one nothing is written.
     * isSend is the batch renewal of clickUpdateActive, which records no movement.
     */
    public final boolean activate(final boolean isFull, int days, boolean isSend) {
        try {
            // Clamped first, so 500 days with maxDays 400 becomes 400. Zero or fewer days are
            // refused for a daily key but ignored for a full one, which sets days to 0 later.
            if (days > maxDays) {
                days = maxDays;
            }
            if (days <= 0) {
                if (!isFull) {
                    showMesOnUi("Day: Error");
                    return false;
                }
            }
            String key = "";

            // Reads without clearing, so what is typed in the form is what gets written; the
            // blocked message shows only outside batch renewal.
            ActivationRecord activationInfo = loadActivation(false, !isSend);

            if (activationInfo == null) {
                logOnUi("ID: Error Server");
                return false;
            }

            // Only an activated manager's daily activation may go ahead on a blocked record
            boolean checkBlock = !(AppContext.licenseManager.activated && activationInfo.blocked && !isSend && !isFull);

            // A blocked record gets past here only when checkBlock is false or in batch mode. The
            // update then sets IsBlock = 0, which is how a transfer lands on a blocked target.
            if (activationInfo.blocked && !isSend && checkBlock) {
                return false;
            }

            // A daily key passes true so the flag after the leading bit is set; an empty result
            // means the boxes do not fit the system, and nothing is written.
            String typeListStr = buildFlagsKey(activationInfo, !isFull);
            if (typeListStr.equals("")) {
                showMesOnUi(getLang(R.string.meg_please_check_activation_boxes));
                return false;
            }

            String customerGUID = customersEdit.getGUID();
            String userGUID = usersEdit.getGUID();

            // Only a full activation needs a customer; a daily key may be written with the zero
            // GUID.
            if (isFull && customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                showMesOnUi(getLang(R.string.meg_check_customer));
                return false;
            }

            if (userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                userGUID = AppContext.userGuid;
            }

            String customerName = nameEdit.getStr().trim();
            String notes = notesEdit.getStr().trim();
            double price = priceTotal.getDouble();

            // Agent written is the manager's own name, unless the manager is activated, in which
            // case the spinner's choice is written.
            String agentGuid = AppContext.licenseManager.agentName;
            if (AppContext.licenseManager.activated) {
                agentGuid = agentSpinner.getGUID();
            }

            // Notes with the marker that transferActivation leaves on a source record are blanked
            // instead of being copied into this record.
            if (notes.contains("Activation transfer:")) {
                notes = "";
            }

            // Falls back to the customer edit's text when no name was typed.
            if (customerName.equals("") && !customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                customerName = customersEdit.getStr();
            }

            // The country and agent rules apply again here, because batch renewal and transfer
            // call activate directly.
            if (!checkCountryAllowed(activationInfo)) {
                return false;
            }

            // Without manager rights a daily key needs the read-only box, or a record whose type
            // is trial ("google", "demo") or contains one of the listed year texts; any other
            // record's daily key is refused.
            if (!isFull && !AppContext.licenseManager.activated && !readOnlyCheck.isChecked()) {
                if (!activationInfo.activationType.equals("google") && !activationInfo.activationType.equals("demo") &&
                        !activationInfo.activationType.contains("2022") && !activationInfo.activationType.contains("2023") &&
                        !activationInfo.activationType.contains("2024") && !activationInfo.activationType.contains("2025")) {
                    showMesOnUi(getLang(R.string.mes_not_have_permission_change_activation_type));
                    return false;
                }
            }

            String days2;
            // Full: the key comes from fullKey with the IMEI and flags, Bills becomes "full_V3_"
            // plus the flags, and days is reset to 0 so DailyTotal does not grow. Daily: the
            // expiry is today plus days as yyyy-MM-dd with Locale.US, so the digits are ASCII; it
            // goes into dailyKey and is appended to Bills.
            if (isFull) {
                key = LicenseServer.fullKey(activationInfo.imei, "V3_" + typeListStr);
                days2 = "full_V3_" + typeListStr;
                days = 0;
            } else {
                String dateNow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                dateNow = ArbDateTime.incDay(dateNow, days);
                key = LicenseServer.dailyKey(activationInfo.imei, "V3_" + typeListStr, dateNow);
                days2 = "V3_" + typeListStr + dateNow;
            }

            // An empty key from the server stops here, before anything is written.
            if (key.equals("")) {
                logOnUi("Key: Error");
                return false;
            }
            // Key1 holds "V3_", the six flag digits and the server key; clickUpdateActive finds
            // old rows by the "V2_" prefix in the same place.
            key = "V3_" + typeListStr + key;

            // The update always clears ChangeDevice, imei_old and IsBlock, adds days to DailyTotal
            // and stamps DateKey. It never touches a row whose IsBlockFull is set. Country is
            // rewritten with the value just read.
            String sql = " update activates set  Key1 = '" + sqlText(key) + "' , Bills = '" + sqlText(days2) + "' , Customer = '" + sqlText(customerName)
                    + "' , Licensed = '" + sqlText(customersEdit.getName()) + "' , Notes = '" + sqlText(notes) + "' , CustomerGUID = '" + sqlText(customerGUID)
                    + "' , UserGUID = '" + sqlText(userGUID) + "' , Agent = '" + sqlText(agentGuid) + "' , Country = '"
                    + sqlText(activationInfo.country) + "' , Price = " + price
                    + " , ChangeDevice = 0,  imei_old = '',  IsBlock = 0,  DailyTotal = DailyTotal + "
                    + Integer.toString(days) + ", DateKey = '" + AppContext.getDateTimeNow() + "'  where (ID = "
                    + Integer.toString(activationInfo.id) + ") and (IsBlockFull = 0)";

            // For a normal unblocked write, the extra IsBlock filter makes the update miss a row
            // that was blocked after it was read.
            if (!isSend && checkBlock) {
                sql += " and (IsBlock = 0) ";
            }

            AppContext.licenseManager.db.execSQL(sql);

            // Batch renewal and transfer write without a movement here; a single activation
            // records one, with a wait dialog and the label "Activation" or "Daily".
            if (!isSend) {
                String txt = "Daily";
                if (isFull) {
                    txt = "Activation";
                }
                syncActivation(activationInfo.id, activationInfo.bills, days2, customerGUID, activationInfo.appId, txt, true);
                // With the support box ticked, a note follows asking the user to contact technical
                // support.
                if (supportCheck.isChecked()) {
                    showMesDialog(R.string.mes_please_contact_technical_support_activated);
                }
            }
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
            // Any exception reports failure, so callers such as transferActivation do not block
            // the source.
            return false;
        }
    }

    /** Moves a full activation to another device's record (the new ID); the old one is blocked. */
    public final void transferActivation(ActivationRecord oldActivationInfo, int newID) throws Exception {
        String logAppend;
        // Each break out of this block leaves an error text in logAppend, which is shown after the
        // block. A plain return ends without a message, as success does.
        SeeT:
        {
            // A zero ID on either side does nothing.
            if (oldActivationInfo.id == 0) {
                return;
            }
            if (newID == 0) {
                return;
            }
            // Loads the target with clearOld, so the target's own record is what gets compared
            // with the source.
            idEdit.setInt(newID);
            ActivationRecord newActivationInfo = loadActivation(true, false);
            if (newActivationInfo == null) {
                logAppend = "ID: Error Server";
                break SeeT;
            }
            // Both the target and the source must pass the country and agent rules.
            if (!checkCountryAllowed(newActivationInfo)) {
                return;
            }
            if (!checkCountryAllowed(oldActivationInfo)) {
                return;
            }
            boolean isAPIDeleted = false;
            // A change of system is allowed only from an Android record with one of three listed
            // app ids to a Windows record. Then the app id check is skipped and the boxes are
            // rebuilt below; any other mismatch fails.
            if (newActivationInfo.isWindows != oldActivationInfo.isWindows) {
                if (!oldActivationInfo.isWindows && (
                        oldActivationInfo.appId.equals("com.taldavik.account") ||
                                oldActivationInfo.appId.equals("com.taldavik.business") ||
                                oldActivationInfo.appId.equals("com.taldavik.pos"))
                ) {
                    isAPIDeleted = true;
                } else {
                    logAppend = "Error: Not Type Windows";
                    break SeeT;
                }
            }
            if (!isAPIDeleted) {
                if (!newActivationInfo.appId.equals(oldActivationInfo.appId)) {
                    logAppend = "Error: Not Type: " + newActivationInfo.appId;
                    break SeeT;
                }
            }
            // A target that is already fully active and not blocked is refused, so its full key is
            // not overwritten.
            if (newActivationInfo.fullActive && !newActivationInfo.blocked) {
                logAppend = "Error: Is Full: " + Integer.toString(newActivationInfo.id);
                break SeeT;
            }

            // Reloading the source with clearOld puts its customer, notes, price and boxes into
            // the form. The target is then read without clearing, so activate writes the source's
            // settings under the target's ID.
            idEdit.setInt(oldActivationInfo.id);
            loadActivation(true, false);

            idEdit.setInt(newActivationInfo.id);
            loadActivation(false, false);

            // Moving to Windows clears every box, shows the Windows rows and ticks modules by the
            // old app id: one id gives accounting and POS, another accounting only, the third POS
            // only.
            if (isAPIDeleted) {
                setLayoutsVisible(true);
                androidCheck.setChecked(false);
                readOnlyCheck.setChecked(false);
                accountingCheck.setChecked(false);
                posCheck.setChecked(false);
                hrCheck.setChecked(false);
                manufactureCheck.setChecked(false);
                distributionsCheck.setChecked(false);
                subscriptionsCheck.setChecked(false);
                hotelsCheck.setChecked(false);
                assetsCheck.setChecked(false);
                emrCheck.setChecked(false);
                shoppingCheck.setChecked(false);
                extraDllCheck.setChecked(false);
                supportCheck.setChecked(false);
                allTaxCheck.setChecked(false);
                checkBackup.setChecked(false);
                if (oldActivationInfo.appId.equals("com.taldavik.account")) {
                    accountingCheck.setChecked(true);
                    posCheck.setChecked(true);
                }
                if (oldActivationInfo.appId.equals("com.taldavik.business")) {
                    accountingCheck.setChecked(true);
                }
                if (oldActivationInfo.appId.equals("com.taldavik.pos")) {
                    posCheck.setChecked(true);
                }
            }

            // Issued as a full key in batch mode, so activate records no movement and skips the
            // block check. On success the source is blocked with Price -1 and a note naming the
            // target ID.
            if (activate(true, DEFAULT_ID, true)) {
                String sql = "";
                sql += " update activates set";
                sql += " IsBlock = 1,";
                sql += " Price = -1, ";
                sql += " DateKey = '" + AppContext.getDateTimeNow() + "', ";
                sql += " Notes = 'Activation transfer: " + Integer.toString(newID) + "'";
                sql += " where (ID = " + Integer.toString(oldActivationInfo.id) + ") ";
                AppContext.licenseManager.db.execSQL(sql);

                logOnUi("Active: " + Integer.toString(newActivationInfo.id));
                logOnUi("Block: " + Integer.toString(oldActivationInfo.id));
                showMesDialog(getLang(R.string.mes_transfer_activation_successfully) + "\n" + Integer.toString(oldActivationInfo.id) + ">>" + Integer.toString(newActivationInfo.id));

                // One movement is recorded for the target without a wait dialog. It carries the
                // source's bills as both old and new values and "Transfer:" plus the source ID as
                // its label.
                syncActivation(newActivationInfo.id, oldActivationInfo.bills, oldActivationInfo.bills, customersEdit.getGUID(), newActivationInfo.appId, "Transfer" + ":" + Integer.toString(oldActivationInfo.id), false);
            }
            return;
        }
        // Reached only through a break, which shows the error text.
        showMesOnUi(logAppend);
    }

    /**
     * An activated manager may change every activation, an agent his own ones, and those of no
     * agent unless their country (or registering country) is one kept for its own agents.
     */
    public final boolean checkCountryAllowed(ActivationRecord activationInfo) {
        // Checks run in order: manager, an agent's own non-empty record, then one app id refused
        // outright. After that the country rules apply to the agent's own or agent-less records,
        // and any other agent's record is refused at the end.
        if (AppContext.licenseManager.activated) {
            return true;
        }
        if (AppContext.licenseManager.agentName.equals(activationInfo.agent) && !activationInfo.agent.equals("")) {
            return true;
        }
        // This app id is refused for every non-manager who does not own the record, before any
        // country rule.
        if (activationInfo.appId.equals("com.taldavik.shop")) {
            showMesOnUi(getLang(R.string.mes_you_permission));
            logOnUi("Agent: " + activationInfo.agent);
            return false;
        }
        if (AppContext.licenseManager.agentName.equals(activationInfo.agent) || activationInfo.agent.equals("")) {
            String country = activationInfo.country;
            String countryRegister = activationInfo.countryRegister;

            // Blank values become "NotFound", and names containing United Arab Emirates become
            // "UAE", before comparing with licenseManager.country.
            if (country.trim().equals("")) country = "NotFound";
            if (countryRegister.trim().equals("")) countryRegister = "NotFound";

            if (country.contains("United Arab Emirates")) country = "UAE";
            if (countryRegister.contains("United Arab Emirates")) countryRegister = "UAE";

            // A record in the manager's country, by either field, passes. A record elsewhere
            // passes unless its country names one of seven listed countries. When the country is
            // unknown, the registering country is tested against the same list: a blank country
            // registered in "Iraq" under another manager country is refused.
            if (!AppContext.licenseManager.country.equals(country) && !AppContext.licenseManager.country.equals(countryRegister)) {
                boolean isPermission = true;

                if (country.contains("Turkey")) isPermission = false;
                if (country.contains("Saudi")) isPermission = false;
                if (country.contains("Iraq")) isPermission = false;
                if (country.contains("Lebanon")) isPermission = false;
                if (country.contains("Malaysia")) isPermission = false;
                if (country.contains("Egypt")) isPermission = false;
                if (country.contains("Yemen")) isPermission = false;

                if (country.equals("") || country.equals("Not Found") || country.equals("NotFound")) {
                    if (countryRegister.contains("Turkey")) isPermission = false;
                    if (countryRegister.contains("Saudi")) isPermission = false;
                    if (countryRegister.contains("Iraq")) isPermission = false;
                    if (countryRegister.contains("Lebanon")) isPermission = false;
                    if (countryRegister.contains("Malaysia")) isPermission = false;
                    if (countryRegister.contains("Egypt")) isPermission = false;
                    if (countryRegister.contains("Yemen")) isPermission = false;
                }

                if (!isPermission) {
                    showMesOnUi(getLang(R.string.mes_you_permission));
                    logOnUi("Country: " + country);
                    logOnUi("CountryRegister: " + countryRegister);
                    return false;
                }
            }
            // Own or agent-less records that reach here pass.
            return true;
        }
        showMesOnUi(getLang(R.string.mes_you_permission));
        logOnUi("Agent: " + activationInfo.agent);
        return false;
    }

    /**
     * The ticked boxes as the six hex digits of a key's flags (LicenseHelper.validateKey reads
     * them back): a leading 1, the daily flag, then one bit a box, padded to 24 bits. Empty when
     * the boxes do not fit the record's system.
     */
    public final String buildFlagsKey(ActivationRecord activationInfo, boolean dailyActivation) {
        // Windows needs accounting or POS ticked, and Android needs the Android box. On Windows,
        // manufacture and distributions each also need accounting.
        if (activationInfo.isWindows) {
            if (!accountingCheck.isChecked() && !posCheck.isChecked()) {
                return "";
            }
        }
        if (!activationInfo.isWindows) {
            if (!androidCheck.isChecked()) {
                return "";
            }
        }
        if (activationInfo.isWindows) {
            if (manufactureCheck.isChecked() && !accountingCheck.isChecked()) {
                return "";
            }
            if (distributionsCheck.isChecked() && !accountingCheck.isChecked()) {
                return "";
            }
        }
        String result = "";
        // Built left to right: a fixed 1, the daily flag, then 18 boxes in the order setTypeActive
        // reads them, which makes 20 characters before padding.
        String str = "1";
        str += ArbConvert.BoolToSql(dailyActivation);
        str += ArbConvert.BoolToSql(readOnlyCheck.isChecked());
        str += ArbConvert.BoolToSql(accountingCheck.isChecked());
        str += ArbConvert.BoolToSql(posCheck.isChecked());
        str += ArbConvert.BoolToSql(hrCheck.isChecked());
        str += ArbConvert.BoolToSql(manufactureCheck.isChecked());
        str += ArbConvert.BoolToSql(distributionsCheck.isChecked());
        str += ArbConvert.BoolToSql(subscriptionsCheck.isChecked());
        str += ArbConvert.BoolToSql(emrCheck.isChecked());
        str += ArbConvert.BoolToSql(shoppingCheck.isChecked());
        str += ArbConvert.BoolToSql(deleteFinalCheck.isChecked());
        str += ArbConvert.BoolToSql(modifiedBillCheck.isChecked());
        str += ArbConvert.BoolToSql(androidCheck.isChecked());
        str += ArbConvert.BoolToSql(extraDllCheck.isChecked());
        str += ArbConvert.BoolToSql(hotelsCheck.isChecked());
        str += ArbConvert.BoolToSql(supportCheck.isChecked());
        str += ArbConvert.BoolToSql(assetsCheck.isChecked());
        str += ArbConvert.BoolToSql(allTaxCheck.isChecked());
        str += ArbConvert.BoolToSql(checkBackup.isChecked());
        // Pad the flag bits to 24 before converting them to hex
        while (str.length() < 24) {
            str = str + "0";
        }
        try {
            // A parse error leaves result empty, which callers treat as unfit boxes.
            result = Integer.toString(Integer.parseInt(str, 2), 16);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
        return result;
    }

    /** Ticks the boxes of the record's activation type; true for a full activation. */
    public final boolean setTypeActive(ActivationRecord activationInfo) {
        ArbGlobal.addMes("setTypeActive: " + activationInfo.activationType);
        String binaryStr;
        boolean isTrial;
        if (!activationInfo.isWindows) {
            androidCheck.setText(getLang(R.string.active) + " " + activationInfo.typeLabel);
        }
        // Trial types ("google", "demo" or empty) use only the fixed bit, so every box comes out
        // unticked; other types are decoded by LicenseManager.typeToBinary and padded to 24.
        if (activationInfo.activationType.equals("google") || activationInfo.activationType.equals("demo") || activationInfo.activationType.equals("")) {
            binaryStr = "10000000";
            isTrial = true;
        } else {
            binaryStr = LicenseManager.typeToBinary(activationInfo.activationType);
            isTrial = false;
        }
        while (binaryStr.length() < 24) {
            binaryStr = binaryStr + "0";
        }
        ArbGlobal.addMes("binaryStr: " + binaryStr);

        // Positions 2 to 19 map to the boxes in the order buildFlagsKey writes them; position 1,
        // the daily flag, is read below.
        readOnlyCheck.setChecked(binaryStr.charAt(2) == '1');
        accountingCheck.setChecked(binaryStr.charAt(3) == '1');
        posCheck.setChecked(binaryStr.charAt(4) == '1');
        hrCheck.setChecked(binaryStr.charAt(5) == '1');
        manufactureCheck.setChecked(binaryStr.charAt(6) == '1');
        distributionsCheck.setChecked(binaryStr.charAt(7) == '1');
        subscriptionsCheck.setChecked(binaryStr.charAt(8) == '1');
        emrCheck.setChecked(binaryStr.charAt(9) == '1');
        shoppingCheck.setChecked(binaryStr.charAt(10) == '1');
        deleteFinalCheck.setChecked(binaryStr.charAt(11) == '1');
        modifiedBillCheck.setChecked(binaryStr.charAt(12) == '1');
        androidCheck.setChecked(binaryStr.charAt(13) == '1');
        extraDllCheck.setChecked(binaryStr.charAt(14) == '1');
        hotelsCheck.setChecked(binaryStr.charAt(15) == '1');
        supportCheck.setChecked(binaryStr.charAt(16) == '1');
        assetsCheck.setChecked(binaryStr.charAt(17) == '1');
        allTaxCheck.setChecked(binaryStr.charAt(18) == '1');
        checkBackup.setChecked(binaryStr.charAt(19) == '1');

        setLayoutsVisible(activationInfo.isWindows);

        // A trial ticks the modified-bill box, except for one listed agent or when this database's
        // name contains "saudi", and never counts as full.
        if (isTrial) {
            if (!AppContext.licenseManager.agentName.equals("Karim Nassar") && !AppContext.getDb().getDatabaseName().contains("saudi")) {
                modifiedBillCheck.setChecked(true);
            }
            systemText.setText(activationInfo.typeLabel + "\n" + getLang(R.string.trial_version));
            return false;
        }
        // Bit 1 clear means a full key; set means a daily key.
        if (binaryStr.charAt(1) != '1') {
            systemText.setText(activationInfo.typeLabel + "\n" + getLang(R.string.full_activation));
            return true;
        }
        systemText.setText(activationInfo.typeLabel + "\n" + getLang(R.string.daily_activation));
        return false;
    }

    /** Windows records show the module boxes, Android ones only their activation box. */
    public final void setLayoutsVisible(boolean visible) {
        // true means a Windows record: the Android row is hidden and the module rows are shown;
        // false does the reverse. Three rows change only for an activated manager, and the
        // delete-final and modified-bill rows always show.
        int visibleInt = View.VISIBLE;
        if (visible) {
            findViewById(R.id.layoutAndroid).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutAndroid).setVisibility(View.VISIBLE);
            visibleInt = View.GONE;
        }
        findViewById(R.id.layoutReadOnly).setVisibility(visibleInt);
        findViewById(R.id.layoutAccounting).setVisibility(visibleInt);
        findViewById(R.id.layoutPOS).setVisibility(visibleInt);
        findViewById(R.id.layoutHR).setVisibility(visibleInt);
        findViewById(R.id.layoutManufacture).setVisibility(visibleInt);
        findViewById(R.id.layoutDistributions).setVisibility(visibleInt);
        findViewById(R.id.layoutSubscriptions).setVisibility(visibleInt);
        findViewById(R.id.layoutHotels).setVisibility(visibleInt);
        findViewById(R.id.layoutAssets).setVisibility(visibleInt);
        findViewById(R.id.layoutShopping).setVisibility(visibleInt);
        if (AppContext.licenseManager.activated) {
            findViewById(R.id.layoutEMR).setVisibility(visibleInt);
            findViewById(R.id.layoutExtraDLL).setVisibility(visibleInt);
            findViewById(R.id.layoutAllTax).setVisibility(visibleInt);
        }
        findViewById(R.id.layoutDeleteFinal).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutModifiedBill).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the activation of the ID typed in; clearOld also fills the fields from it. isReport
     * tells that it is blocked. Null when there is none or its customer is not in this database.
     */
    public final ActivationRecord loadActivation(boolean clearOld, boolean isReport) {
        try {
            ActivationRecord activationInfo = new ActivationRecord();
            // clearOld blanks the customer and text fields first, so the fill-if-empty steps below
            // take the record's values; without it, typed values are kept.
            if (clearOld) {
                customersEdit.setGUID("00000000-0000-0000-0000-000000000000");
                nameEdit.setText("");
                notesEdit.setText("");
                priceTotal.setText("");
                discountValueTotal.setText("");
                discountRateTotal.setText("");
            }
            // A blank or zero ID logs an error and returns null, with no query.
            String idStr = idEdit.getStr().trim();
            if (idStr.equals("")) {
                logOnUi("ID: Error");
                return null;
            }
            int id = idEdit.getInt();
            if (id == 0) {
                logOnUi("ID: Error");
                return null;
            }
            String sql = "";
            sql += " select ID, Date, DateKey, IMEI, IMEI2, Bills, DailyTotal, Agent, Country, Price, DiscValue, DiscRate, Customer, Name, AppID, CustomerGUID, UserGUID, Notes, Address, IsBlock, IsBlockFull, CountryRegister";
            sql += " from activates ";
            // id is an int here, so only digits go into the query.
            sql += " where (ID = " + id + ") ";

            ArbDbCursor cursor = AppContext.licenseManager.db.rawQuery(sql);
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // A record whose customer GUID is not in this database's Customers table is
                    // rejected with a message.
                    String customerGUID = cursor.getGuid("CustomerGUID");
                    if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        if (AppContext.getDb().getCount("Customers", "GUID = '" + sqlText(customerGUID) + "'") == 0) {
                            showMes("Not Found CustomerGUID: " + customerGUID);
                            logOnUi("Not Found CustomerGUID: " + customerGUID);
                            return null;
                        }
                    }
                    logOnUi("Get Info: " + cursor.getStr("ID"));
                    logOnUi("Join Date: " + cursor.getDate("Date", false));
                    logOnUi("Activation date: " + cursor.getDate("DateKey", false));
                    logOnUi("Country: " + cursor.getStr("Country"));

                    activationInfo.id = cursor.getInt("ID");
                    activationInfo.joinDate = cursor.getDate("Date");
                    activationInfo.imei = cursor.getStr("IMEI");
                    activationInfo.bills = cursor.getStr("Bills");
                    activationInfo.country = cursor.getStr("Country");
                    activationInfo.countryRegister = cursor.getStr("CountryRegister");
                    activationInfo.agent = cursor.getStr("Agent");
                    activationInfo.appId = cursor.getStr("AppID");
                    activationInfo.address = cursor.getStr("Address");
                    activationInfo.dailyTotal = cursor.getInt("DailyTotal");
                    // blocked combines both block flags, while activate's update still filters
                    // IsBlockFull on its own.
                    activationInfo.blocked = cursor.getBool("IsBlock") || cursor.getBool("IsBlockFull");
                    String userGUID = cursor.getGuid("UserGUID");
                    // Windows is decided by one app id; every other app id is treated as Android.
                    activationInfo.isWindows = activationInfo.appId.equals("com.taldavik.windows");

                    if (activationInfo.blocked) {
                        if (isReport) {
                            showMesOnUi(getLang(R.string.mes_block_is_been_deactivated) + ": " + Integer.toString(activationInfo.id));
                        }
                    }
                    activationInfo.activationType = LicenseManager.getActivationType(activationInfo.bills);
                    activationInfo.typeLabel = activationInfo.isWindows ? getLang(R.string.rendition) : AppContext.licenseManager.getAppName(activationInfo.appId);

                    // Fill-if-empty: zero GUIDs and blank fields take the record's values. On a
                    // full load they run on blanked fields, and the block below sets the same
                    // values again.
                    if (customersEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) customersEdit.setGUID(customerGUID);
                    if (usersEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) usersEdit.setGUID(userGUID);

                    if (nameEdit.getStr().equals("")) nameEdit.setText(cursor.getStr("Customer").equals("") ? cursor.getStr("Name") : cursor.getStr("Customer"));
                    if (notesEdit.getStr().equals("")) notesEdit.setText(cursor.getStr("Notes"));
                    if (priceTotal.getStr().equals("")) priceTotal.setStr(AccountUtils.formatAmountDigits(cursor.getDouble("Price"), true));
                    if (discountValueTotal.getStr().equals("")) discountValueTotal.setStr(AccountUtils.formatAmountDigits(cursor.getDouble("DiscValue"), true));
                    if (discountRateTotal.getStr().equals("")) discountRateTotal.setStr(AccountUtils.formatAmountDigits(cursor.getDouble("DiscRate"), true));

                    if (clearOld) {
                        customersEdit.setGUID(customerGUID);
                        usersEdit.setGUID(userGUID);
                        nameEdit.setText(cursor.getStr("Customer").equals("") ? cursor.getStr("Name") : cursor.getStr("Customer"));
                        // Only on a full load: the country may be looked up and written back, an
                        // empty agent defaults to LicenseManager.agentForDatabase, and
                        // setTypeActive ticks the boxes and sets fullActive, which is not set on
                        // other loads.
                        activationInfo.country = resolveCountry(activationInfo);
                        String agentGuid = cursor.getStr("Agent");
                        if (agentGuid.equals("")) {
                            agentGuid = LicenseManager.agentForDatabase();
                        }
                        agentSpinner.setGUID(agentGuid);
                        priceTotal.setStr(AccountUtils.formatAmountDigits(cursor.getDouble("Price"), true));
                        discountValueTotal.setStr(AccountUtils.formatAmountDigits(cursor.getDouble("DiscValue"), true));
                        discountRateTotal.setStr(AccountUtils.formatAmountDigits(cursor.getDouble("DiscRate"), true));
                        notesEdit.setText(cursor.getStr("Notes"));
                        activationInfo.fullActive = setTypeActive(activationInfo);
                        if (AppContext.licenseManager.activated) {
                            logOnUi(cursor.getStr("IMEI2"));
                        }
                    }
                    return activationInfo;
                }
            } finally {
                cursor.close();
            }
            // Reached when no row has this ID.
            systemText.setText("Not Found: " + Integer.toString(id));
            logOnUi("Not Found");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
        return null;
    }

    /** A stored password a customer's device shows as a code, in clear (request 56 scans it). */
    public void clickPasswordRecovery(View view) {
        try {
            // Empty notes start a scan (request 56); onActivityResult puts the result in notes and
            // calls back here to decrypt it.
            if (notesEdit.getStr().equals("")) {
                AppContext.startBarcodeScan(this, 56);
                return;
            } else {
                statusText.setText(ArbSQLGlobal.decrypt(notesEdit.getStr().trim()));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc042", ex);
        }
        // Notes are cleared after decrypting, and after a failed decrypt, but not when a scan was
        // just started.
        notesEdit.setText("");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // 56 is the password scan and 57 a device code for handleScan; a cancel shows a
            // message, and other result codes are ignored.
            if (requestCode == 56) {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT").trim();
                    if (!contents.trim().equals("")) {
                        notesEdit.setText(contents.trim());
                        clickPasswordRecovery(null);
                    }
                    return;
                }
                if (resultCode == RESULT_CANCELED) {
                    showMes(R.string.cancel_barcode);
                }
                return;
            }
            if (requestCode == 57) {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    // The device code goes to handleScan untrimmed; only the emptiness test trims.
                    if (!contents.trim().equals("")) {
                        handleScan(contents);
                    }
                    return;
                }
                if (resultCode == RESULT_CANCELED) {
                    showMes(R.string.cancel_barcode);
                }
                return;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc347", ex);
        }
    }

    /** A record without a country gets the one of its internet address (written back). */
    public final String resolveCountry(ActivationRecord activationInfo) {
        try {
            // A record without an address keeps its country.
            if (activationInfo.address.equals("")) {
                return activationInfo.country;
            }
            // A blank or "Not Found" country on another agent's record is fetched from a lookup
            // address with the record's address. A non-empty answer is written back and logged; an
            // empty answer keeps the old value.
            if ((activationInfo.country.equals("") || activationInfo.country.equals("Not Found")) && !AppContext.licenseManager.agentName.equals(activationInfo.agent)) {
                String country = ArbInternet.getURL("http://geo.example/get_country.php?ip=" + activationInfo.address, "", 30000, false);
                if (!country.trim().equals("")) {
                    activationInfo.country = country.trim();
                    String sql = "";
                    sql += " update activates set";
                    sql += " Country = '" + sqlText(activationInfo.country) + "'";
                    sql += " where (ID = " + activationInfo.id + ") ";
                    AppContext.licenseManager.db.execSQL(sql);
                    logOnUi("Update Country: " + activationInfo.country);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
        return activationInfo.country;
    }

    public void clickFull(View view) {
        statusText.setText(getLang(R.string.full));
        // Asks for confirmation first; the OK button goes on through DialogActionListener 14.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getLang(R.string.mes_sure_want_activate_full_version));
        alert.setCancelable(false);
        alert.setPositiveButton(getLang(R.string.acc_ok), new DialogActionListener(this, 14));
        alert.setNegativeButton(getLang(R.string.acc_cancel), new DialogClickListener4(12));
        alert.create().show();
    }

    /** Renews the old (V2) full keys of this agent as V3 keys, a hundred at a time. */
    public void clickUpdateActive(View view) {
        // Selects up to 100 unblocked rows of this database's agent whose Bills and Key1 still
        // carry V2 full markers. Each is loaded with its boxes and re-keyed by activate in batch
        // mode, so no movement is recorded and the ID field ends on the last row. A successful
        // renewal gives Key1 a "V3_" prefix, so the next run picks the next hundred.
        try {
            logOnUi(getLang(R.string.activation_update));
            String sql = "";
            sql += " select ID, Customer, Name, CustomerGUID";
            sql += " from activates ";
            sql += " where (Key1 <> '') and (IsBlock = 0) and (IsBlockFull = 0) and (Bills like 'full_%') and (Bills like '%V2_%') and " +
                    " (Key1 like 'V2_%') and " +
                    " (Agent = '" + sqlText(LicenseManager.agentForDatabase()) + "') ";
            sql += " LIMIT 100 ";
            ArbDbCursor cursor = AppContext.licenseManager.db.rawQuery(sql);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt("ID");
                    logOnUi("id: " + Integer.toString(id));
                    idEdit.setInt(id);
                    loadActivation(true, true);
                    activate(true, DEFAULT_ID, true);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
            logOnUi("End");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
    }

    public void clickDelete(View view) {
        statusText.setText(getLang(R.string.delete));
        try {
            // Reads without clearing, so the form is kept; a blocked record shows the block
            // message but can still be deleted.
            ActivationRecord activationInfo = loadActivation(false, true);
            if (activationInfo == null) {
                logOnUi("ID: Error Server");
                return;
            }
            if (!checkCountryAllowed(activationInfo)) {
                return;
            }
            String sql = "";
            sql += " delete from activates ";
            sql += " where (ID = " + Integer.toString(activationInfo.id) + ") ";
            AppContext.licenseManager.db.execSQL(sql);
            logOnUi("Delete: OK " + Integer.toString(activationInfo.id));
            // The movement is recorded after the row is gone, with the bills read before the
            // delete.
            syncActivation(activationInfo.id, activationInfo.bills, activationInfo.bills, customersEdit.getGUID(), activationInfo.appId, "Delete", false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc646", ex);
        }
    }

    public void clickBlock(View view) {
        statusText.setText("Block");
        try {
            ActivationRecord activationInfo = loadActivation(false, true);
            if (activationInfo == null) {
                logOnUi("ID: Error Server");
                return;
            }
            if (!checkCountryAllowed(activationInfo)) {
                return;
            }
            String sql = "";
            sql += " update activates set";
            // Sets only IsBlock and Price -1; IsBlockFull and Key1 are left as they are.
            sql += " IsBlock = 1,";
            sql += " Price = -1, ";
            sql += " DateKey = '" + AppContext.getDateTimeNow() + "' ";
            sql += " where (ID = " + Integer.toString(activationInfo.id) + ") ";
            AppContext.licenseManager.db.execSQL(sql);
            logOnUi("Block: OK " + Integer.toString(activationInfo.id));
            syncActivation(activationInfo.id, activationInfo.bills, activationInfo.bills, customersEdit.getGUID(), activationInfo.appId, "Block", false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc646", ex);
        }
    }

    public void clickUnBlock(View view) {
        statusText.setText("UnBlock");
        try {
            // Reads with isReport false, so no block message appears for the record being
            // unblocked.
            ActivationRecord activationInfo = loadActivation(false, false);
            if (activationInfo == null) {
                logOnUi("ID: Error Server");
                return;
            }
            if (!checkCountryAllowed(activationInfo)) {
                return;
            }
            String sql = "";
            sql += " update activates set";
            sql += " IsBlock = 0, ";
            // The price comes back from the form field, replacing the -1 that block wrote;
            // IsBlockFull is not touched.
            sql += " Price = " + Double.toString(priceTotal.getDouble()) + ", ";
            sql += " DateKey = '" + AppContext.getDateTimeNow() + "' ";
            sql += " where (ID = " + Integer.toString(activationInfo.id) + ") ";
            AppContext.licenseManager.db.execSQL(sql);
            logOnUi("UnBlock: OK " + Integer.toString(activationInfo.id));
            syncActivation(activationInfo.id, activationInfo.bills, activationInfo.bills, customersEdit.getGUID(), activationInfo.appId, "UnBlock", false);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc646", ex);
        }
    }

    public void clickCustomersVerification(View view) {
        // Runs ActivationSyncTask mode 1 on its own thread; daily delete runs mode 0 the same way.
        new ActivationSyncTask(this, 1).start();
    }

    public void clickGetInfo(View view) {
        statusText.setText("Get Info");
        loadActivation(true, true);
    }

    public void clickTransferActivation(View view) {
        // The source must load, pass the country rules, be fully active and not be blocked before
        // the dialog asks for the target ID; DialogClickHandler 2 receives the source record and
        // the input field.
        final ActivationRecord oldActivationInfo = loadActivation(true, true);
        if (oldActivationInfo == null) {
            showMesOnUi("Error: ID: Error Server");
            return;
        }
        if (!checkCountryAllowed(oldActivationInfo)) {
            return;
        }
        if (!oldActivationInfo.fullActive) {
            showMesOnUi("Error: Not Full Active");
            return;
        }
        if (oldActivationInfo.blocked) {
            showMesOnUi("Error: Block " + Integer.toString(oldActivationInfo.id));
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getLang(R.string.transfer_activation));
        alert.setMessage(getLang(R.string.id_new));
        alert.setCancelable(false);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        input.setLayoutParams(layoutParams);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("");
        alert.setView(input);
        alert.setPositiveButton(getLang(R.string.acc_ok), new DialogClickHandler(this, oldActivationInfo, input, 2));
        alert.setNegativeButton(getLang(R.string.acc_cancel), new DialogClickListener4(13));
        alert.create().show();
    }

    public void clickDailyDelete(View view) {
        new ActivationSyncTask(this, 0).start();
    }

    /**
     * Asks for a day count in a numeric field, which ButtonClickHandler 9 receives.
     */
    public void clickDay(View view) {
        statusText.setText("Day");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getLang(R.string.daily_activation));
        alert.setMessage(getLang(R.string.arb_days));
        alert.setCancelable(false);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        input.setLayoutParams(layoutParams);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText("");
        alert.setView(input);
        alert.setPositiveButton(getLang(R.string.acc_ok), new ButtonClickHandler(this, input, 9));
        alert.setNegativeButton(getLang(R.string.acc_cancel), new DialogClickListener4(16));
        alert.create().show();
    }

    @Override
    public final void errorSettingClose() {
        try {
            // Used when the licence database is missing or set-up throws.
            showMes(R.string.mes_please_check_the_settings);
            finish();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
    }

    @Override
    public final void finish() {
        // Reloads the main screen's balance with "report" before closing; if that throws,
        // super.finish is skipped and the screen stays open.
        try {
            AppContext.mainActivity.reloadBalance("report");
            super.finish();
        } catch (Exception ex) {
            ArbGlobal.addError("DB202", ex);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_main);
        try {
            // The activation options start hidden and are shown below only for an activated
            // manager with a database.
            findViewById(R.id.layoutActive).setVisibility(View.GONE);
            // Without the licence database the screen is finished, but set-up still goes on to the
            // end of this call.
            if (AppContext.licenseManager.db == null) {
                errorSettingClose();
            }
            setLayoutColorAndLang();

            ImageView menuButton = (ImageView) findViewById(R.id.imageMenu);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ScreenMenu(1).showForActivity(ActivationActivity.this, v);
                }
            });

            statusText = (TextView) findViewById(R.id.textMessage);
            idEdit = (ArbDBEditText) findViewById(R.id.editID);
            nameEdit = (ArbDBEditText) findViewById(R.id.editCustomerText);
            notesEdit = (ArbDBEditText) findViewById(R.id.editNotes);
            priceTotal = (ArbDBEditTotal) findViewById(R.id.editPrice);
            discountValueTotal = (ArbDBEditTotal) findViewById(R.id.editDiscValue);
            discountRateTotal = (ArbDBEditTotal) findViewById(R.id.editDiscRate);
            idEdit.setText("");

            customersEdit = (CustomersEdit) findViewById(R.id.editCustomers);
            customersEdit.labelView = (TextView) findViewById(R.id.textCustomers);
            customersEdit.loadCustomers(this);

            agentSpinner = (GeneralSpinner) findViewById(R.id.spinnerAgent);
            String[] agents = AppContext.licenseManager.settings;
            agentSpinner.setItems(this, null, agents, null, agents, agents);

            systemText = (TextView) findViewById(R.id.textSystem);

            usersEdit = (UsersEdit) findViewById(R.id.editUsers);
            usersEdit.configure(this);

            readOnlyCheck = (CheckBox) findViewById(R.id.checkReadOnly);
            accountingCheck = (CheckBox) findViewById(R.id.checkAccounting);
            androidCheck = (CheckBox) findViewById(R.id.checkAndroid);
            posCheck = (CheckBox) findViewById(R.id.checkPOS);
            hrCheck = (CheckBox) findViewById(R.id.checkHR);
            manufactureCheck = (CheckBox) findViewById(R.id.checkManufacture);
            distributionsCheck = (CheckBox) findViewById(R.id.checkDistributions);
            subscriptionsCheck = (CheckBox) findViewById(R.id.checkSubscriptions);
            hotelsCheck = (CheckBox) findViewById(R.id.checkHotels);
            assetsCheck = (CheckBox) findViewById(R.id.checkAssets);
            emrCheck = (CheckBox) findViewById(R.id.checkEMR);
            shoppingCheck = (CheckBox) findViewById(R.id.checkShopping);
            deleteFinalCheck = (CheckBox) findViewById(R.id.checkDeleteFinal);
            modifiedBillCheck = (CheckBox) findViewById(R.id.checkModifiedBill);
            extraDllCheck = (CheckBox) findViewById(R.id.checkExtraDLL);
            supportCheck = (CheckBox) findViewById(R.id.checkSupport);
            allTaxCheck = (CheckBox) findViewById(R.id.checkAllTax);
            checkBackup = (CheckBox) findViewById(R.id.checkBackup);

            if (AppContext.licenseManager.activated) {
                if (AppContext.licenseManager.db != null) {
                    findViewById(R.id.layoutActive).setVisibility(View.VISIBLE);
                }
            }

            TextView titleText = (TextView) findViewById(R.id.textTitle);
            String versionName = ArbSystem.getVersionName(this);
            // The title reads the manager's country plus " Version" and the app version, except
            // that one listed agent gets a fixed region label.
            String kurdistanActive;
            if (AppContext.licenseManager.agentName.equals("Omar Fares")) {
                kurdistanActive = "Kurdistan Version";
            } else {
                kurdistanActive = AppContext.licenseManager.country + " Version";
            }
            titleText.setText(kurdistanActive + ": " + versionName);
            titleText.setOnClickListener(new NavClickListener(5));
            titleText.setOnLongClickListener(new LongClickHandler2(this, 1));

            gravityTextView((LinearLayout) findViewById(R.id.layoutActive));

            ArbDbButton setInfoButton = (ArbDbButton) findViewById(R.id.buttonWritingInfo);
            // The write-info button has both a tap and a long-press action
            // (ActivationSaveClickListener and ActivationLongClickListener 0); the scan button
            // uses ActivationSaveClickListener 1.
            setInfoButton.setOnClickListener(new ActivationSaveClickListener(this, 0));
            setInfoButton.setOnLongClickListener(new ActivationLongClickListener(this, 0));

            ArbDbButton scanButton = (ArbDbButton) findViewById(R.id.buttonMenual);
            scanButton.setOnClickListener(new ActivationSaveClickListener(this, 1));

            // An activated manager sees the agent, price and three extra module rows, and may
            // issue daily keys of up to 400 days.
            if (AppContext.licenseManager.activated) {
                findViewById(R.id.textAgent).setVisibility(View.VISIBLE);
                findViewById(R.id.spinnerAgent).setVisibility(View.VISIBLE);
                findViewById(R.id.textPrice).setVisibility(View.VISIBLE);
                findViewById(R.id.editPrice).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutEMR).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutExtraDLL).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutAllTax).setVisibility(View.VISIBLE);
                maxDays = 400;
            }

            systemText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            systemText.setGravity(Gravity.CENTER);

            // In this country, without the activation-options view permission, the whole
            // activation section is hidden.
            if (AppContext.licenseManager.country.equals("Saudi Arabia") && !AccountUtils.hasViewId("activation_options")) {
                findViewById(R.id.layoutActiveMain).setVisibility(View.GONE);
            }

            // In this country, without the activation-report permission, the full, transfer,
            // customer and user controls are hidden and daily keys are capped at 35 days.
            if (AppContext.licenseManager.country.equals("Turkey")) {
                if (!AccountUtils.hasViewId("activation_report")) {
                    findViewById(R.id.buttonFull).setVisibility(View.GONE);
                    findViewById(R.id.buttonTransferActivation).setVisibility(View.GONE);
                    findViewById(R.id.textCustomers).setVisibility(View.GONE);
                    findViewById(R.id.editCustomers).setVisibility(View.GONE);
                    findViewById(R.id.textUsers).setVisibility(View.GONE);
                    findViewById(R.id.editUsers).setVisibility(View.GONE);
                    if (maxDays > 35) {
                        maxDays = 35;
                    }
                }
            }
            ArbGlobal.addMes("maxDay:" + Integer.toString(maxDays));

            // A long press on the status line goes to ActivationLongClickListener 1.
            statusText.setOnLongClickListener(new ActivationLongClickListener(this, 1));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
            errorSettingClose();
        }

        // Runs in its own try, so it is still attempted after a set-up error; a positive "ID"
        // extra is loaded as Get Info would load it.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int ID = extras.getInt("ID");
                if (ID > 0) {
                    idEdit.setInt(ID);
                    loadActivation(true, true);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc866", ex);
        }
    }
}
