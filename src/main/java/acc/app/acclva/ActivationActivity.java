/*
 * Lets an administrator or agent look up, register, key, block, unblock, delete and transfer rows
 * of an activates table, working against the manager's database held in AppContext2. A record is
 * loaded by the ID typed into idEdit: loadActivation copies it into an ActivationInfo and into the
 * form, and setTypeActive turns its stored type into checkbox states. Keys are built from those
 * checkboxes by encodeFlags and written back by activate with string-built SQL updates, and each
 * change is then posted in the background by syncActivation. Barcode scans come back through
 * onActivityResult, where request code 57 registers or reports a device and 56 feeds password
 * recovery. Log lines reach messageText from any thread through appendLog and reportMessage.
 */
package acc.app.acclva;

import activation.BusyStateRunnable;
import activation.CustomersVerificationThread;
import activation.DailyDeleteThread;
import activation.DayCancelClickListener;
import activation.DayOkClickListener;

import common.AppContext2;
import common.SqlFormat;

import acc.app.accapp.BaseSettingActivity;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GeneralSpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.taldavik.admin.R;

import global.AppContext;
import global.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The form widgets are the working state shared by every method. loadActivation fills them,
 * encodeFlags and activate read them, and transferActivation relies on loading one record's values
 * and then pointing idEdit at another record before activating.
 */
public class ActivationActivity extends AccBaseActivity {

    /**
     * Passed as the day count for full activation, where activate ignores the value and adds zero
     * to DailyTotal.
     */
    public static final int NO_VALUE = 0;

    /**
     * Running log. appendLog and reportMessage each add one line per call, while the click
     * handlers reset it with a heading such as Day or Block.
     */
    public TextView messageText;
    /**
     * Shows the record's type label with its trial, full or daily state as set by setTypeActive,
     * or a not-found notice from loadActivation.
     */
    public TextView systemText;

    /**
     * Source of the record ID for every loadActivation call, so code that switches records
     * (transfer, batch update, scan) sets it first.
     */
    public ArbDBEditText idEdit;

    /**
     * Selected customer GUID. Full activation refuses to run while it equals the all-zero GUID
     * that a clearing load resets it to.
     */
    public CustomersEdit customersEdit;

    /**
     * Only admins use this spinner; for everyone else the agent written to records is the
     * manager's agentName.
     */
    public GeneralSpinner agentSpinner;

    /**
     * When left at the all-zero GUID, writes fall back to the logged-in user's GUID from
     * AppContext.
     */
    public UsersEdit usersEdit;
    public ArbDBEditText customerTextEdit;
    public ArbDBEditText notesEdit;
    public ArbDBEditTotal priceEdit;

    /**
     * One checkbox per activation flag. The order of reads in encodeFlags, not the order here,
     * fixes each flag's bit position in a key.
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
     * Upper bound on days per daily activation. onCreate replaces it with 400 for admins or with
     * the configured maximum for others, and caps it at 35 again in one restricted-country case.
     */
    public int maxDays = 35;

    /**
     * Set by a running sync thread. Each new sync thread sleeps in a loop while it is true, so a
     * post waits for the previous one to clear it.
     */
    public boolean busy = false;


    // Doubles single quotes so text values can sit inside SQL string literals
    private static String sqlText(String value) {

        // A null input returns null. For example O'Brien becomes O''Brien, which sits inside the
        // statement as 'O''Brien'.
        return value == null ? null : value.replace("'", "''");

    }


    /**
     * Long-pressing the log hands its full text to ArbInternet.shareText.
     */
    public final class ShareLogLongClick implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            ArbInternet.shareText(ActivationActivity.this,"", messageText.getText().toString());

            return true;
        }

    }

    /**
     * Starts a barcode scan with request code 57. The result comes back through onActivityResult,
     * which passes it to handleScan.
     */
    public final class ScanButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AppContext.startBarcodeScan(ActivationActivity.this, 57);

        }

    }

    /**
     * Saves only the descriptive fields of the loaded record (user, price, notes, agent and
     * customer). The key, type and block state are left unchanged.
     */
    public final class SetInfoClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {

                appendLog("set Info");

                // Loaded without clearing, so what the user typed is kept and only empty fields
                // are filled from the record; a blocked record is reported.
                ActivationInfo activationInfo = loadActivation(false, true);

                String logAppend;

                if (activationInfo == null){

                    logAppend = "ID: Error Server";

                } else if (encodeFlags(activationInfo,true).equals("")){

                    if (AppSettings.languageId == 1){
                        logAppend = "يرجى التحقق من مربعات التنشيط";
                    } else {
                        logAppend = "Please check the activation boxes";
                    }

                } else {

                    String customerGUID = customersEdit.getGUID();
                    String userGUID = usersEdit.getGUID();

                    String customerName = customerTextEdit.getStr().trim();

                    String notes = notesEdit.getStr().trim();

                    double price = priceEdit.getDouble();

                    // With no typed name but a chosen customer, the customer's display text is
                    // used as the name.
                    if (customerName.equals("") && !customerGUID.equals("00000000-0000-0000-0000-000000000000")){
                        customerName = customersEdit.getStr();
                    }

                    if (userGUID.equals("00000000-0000-0000-0000-000000000000")){
                        userGUID = AppContext.userGUID;
                    }

                    // A failed permission check has already shown its own message, so this returns
                    // without a log line.
                    if (!checkPermission(activationInfo)){
                        return;
                    }

                    // Non-admins can only write their own agent name; admins write whatever agent
                    // the spinner selects.
                    String agentGuid = AppContext2.manager.agentName;

                    if (AppContext2.manager.isAdmin){
                        agentGuid = agentSpinner.getGUID();
                    }

                    // A record is never saved without a customer name, and this exit writes no log
                    // line.
                    if (customerName.equals("")){
                        return;
                    }

                    // Text values go through sqlText, while GUIDs and the price are inserted as
                    // they are.
                    String sql = " update activates set  UserGUID = '" + userGUID + "' , Price = " + price + " , Notes = '"
                            + sqlText(notes) + "' , Agent = '" + agentGuid + "' , Customer = '" + sqlText(customerName) + "' , CustomerGUID = '" + customerGUID + "' ";

                    // Rows with IsBlockFull set are never touched, and non-admins also cannot edit
                    // rows with IsBlock set. The success line is logged even when these conditions
                    // match no row.
                    sql += " where (ID = " + Integer.toString(activationInfo.id) + ") and (IsBlockFull = 0) ";

                    if (!AppContext2.manager.isAdmin) sql += " and (IsBlock = 0) ";

                    AppContext2.manager.db.execSQL(sql);

                    logAppend = "Info: Success";

                }

                appendLog(logAppend);

            } catch (Exception ex) {

                ArbGlobal.addError("Acc866", ex);

            }

        }

    }


    /**
     * Long-pressing the save button reveals the delete layout, but only for admins. For others the
     * press is consumed with no effect.
     */
    public final class DeleteLayoutLongClick implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {

            if (!AppContext2.manager.isAdmin) return true;

            findViewById(R.id.layoutDelete).setVisibility(View.VISIBLE);

            return true;
        }

    }


    /**
     * Takes a scanned device payload and finds the activates row for its IMEI, inserting a new
     * demo row when none exists. It then loads the row into the form. When an existing row already
     * has a key and is not blocked, it shares an encrypted key bundle. A null parse result stops
     * here silently.
     */
    public final void handleScan(String scan) {

        try {

            ActivationManager.ScanResult scanResult = AppContext2.manager.parseScan(scan);
            if (scanResult == null) {
                return;
            }
            // The second call overwrites the first, so the log shows the second IMEI once both
            // lines run.
            messageText.setText(scanResult.imei);
            messageText.setText(scanResult.imei2);
            // Defaults used when no row has this IMEI. They are also the values the new row is
            // inserted with.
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
                sql += " where (IMEI = '" + sqlText(scanResult.imei) + "') ";
                ArbDbCursor cursor = AppContext2.manager.db.rawQuery(sql);
                // Only the first matching row is read when several rows share an IMEI.
                cursor.moveToFirst();
                if(! cursor.isAfterLast()) {
                    id = cursor.getInt("ID");
                    key = cursor.getStr("Key1");
                    blocked = cursor.getBool("IsBlock");
                    blockedFull = cursor.getBool("IsBlockFull");
                    country = cursor.getStr("Country");
                    agent = cursor.getStr("Agent");
                }
            }
            if(id == 0) {
                // Twenty-five columns and twenty-five placeholders. The bind calls below follow
                // the column list one for one, so a column added here needs a bind in the same
                // position.
                ArbDbStatement stmt = AppContext2.manager.db.compileStatement("insert into activates (IMEI, IMEI2, AppID, Version, Date, Modify, OrderNumber, Key1, Notes, Name, Phone, Email, Address, Country, Requests, Agent, Customer, OrderID, IsBlock,  IndexBlock, BillCount, Bills, DeviceGUID, IsBlockFull, CountryRegister)  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                int index = 1;
                stmt.bindStr(index++, scanResult.imei);
                stmt.bindStr(index++, scanResult.imei2);
                stmt.bindStr(index++, scanResult.appId);
                stmt.bindStr(index++, scanResult.version);
                // Date and Modify both get the current time.
                stmt.bindDate(index++, ArbSQLGlobal.getDateTimeNow());
                stmt.bindDate(index++, ArbSQLGlobal.getDateTimeNow());
                stmt.bindStr(index++, "start");
                // Key1 is bound to the empty default because this branch only runs when no row was
                // found.
                stmt.bindStr(index++, key);
                stmt.bindStr(index++, "");
                stmt.bindStr(index++, scanResult.name);
                stmt.bindStr(index++, scanResult.phone);
                stmt.bindStr(index++, scanResult.email);
                stmt.bindStr(index++, "");
                stmt.bindStr(index++, country);
                stmt.bindInt(index++, 0);
                stmt.bindStr(index++, agent);
                stmt.bindStr(index++, "");
                stmt.bindStr(index++, "No");
                stmt.bindBool(index++, blocked);
                stmt.bindInt(index++, 0);
                stmt.bindInt(index++, scanResult.billCount);
                stmt.bindStr(index++, "demo");
                stmt.bindGuid(index++, AppSettings.deviceGUID);
                stmt.bindBool(index++, false);
                // Country Register
                String countryRegister = AppContext.getCountryName(true);
                stmt.bindStr(index++, android.support.v4.media.a_2.y(countryRegister));
                stmt.executeInsert();
                // Get ID
                id = AppContext2.manager.db.getValueInt("activates", "ID", "(IMEI = '" + sqlText(scanResult.imei) + "')", 0);
                // Report
                if(id != 0) {
                    showMesDialog(getLang(R.string.meg_successfully_registered));
                }
            }
            // Get Info
            if(id != 0) {
                // Pointing idEdit at the row lets clickGetInfo reload it with the form cleared.
                idEdit.setInt(id);
                clickGetInfo(null);
            }
            // Get Key
            if(key.equals("") == false && blocked == false && blockedFull == false) {
                String shareText = "";
                // Each field is followed by a semicolon: a new random GUID, the row ID, the key,
                // country, agent, today's date and the scan's extra info, giving for example
                // guid;12;key;country;agent;date;extra;.
                shareText += ArbSQLGlobal.newGuid() + ";";
                shareText += Integer.toString(id) + ";";
                shareText += key + ";";
                shareText += country + ";";
                shareText += agent + ";";
                shareText += AppContext.getDateNow() + ";";
                shareText += scanResult.extraInfo + ";";
                // Encryption
                shareText = new ArbAES().encrypt(shareText, "AES_KEY_PLACEHOLDER");
                ArbInternet.shareText(this, "", shareText);
            }

        } catch (Exception ex) {

            ArbGlobal.addError("Acc866", ex);

        }

    }

    /**
     * Posts to the UI thread, so worker threads such as the sync thread can call it. The displayed
     * line is translated through getLang, while addMes records the raw text.
     */
    public final void appendLog(String txt){

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {

                    messageText.setText(messageText.getText().toString() + "\n" +getLang(txt));

                    ArbGlobal.addMes(txt);

                } catch (Exception ex) {

                    ArbGlobal.addError("Acc866", ex);

                }

            }

        });

    }

    /**
     * Posts a record change on a new thread. The UI is put into its busy state before posting and
     * restored in finally, so a failed post still re-enables it. The category names the action,
     * such as Daily, Activation, Block or Transfer:id.
     */
    public final void syncActivation(final int id,final String bills,final String bills2,final String customerGUID,final String appId,final String categoryName) {

        new Thread() {

            public void run() {

                // Waits in sleepThread(1) steps until no other sync is marked as running.
                while (busy) {

                    ArbGlobal.sleepThread(1);

                }

                busy = true;

                try {

                    setBusyState(ActivationActivity.this,false);

                    // The argument order differs from this method's own: categoryName is passed
                    // before appId.
                    AppContext2.manager.postActivation(ActivationActivity.this, id, bills, bills2, customerGUID, categoryName, appId);

                } catch (Exception ex) {

                    ArbGlobal.addError("Acc1130", ex);

                } finally {

                    busy = false;

                    setBusyState(ActivationActivity.this,true);

                }

            }

        }.start();

    }

    /**
     * Writes a new key for the record in idEdit from the current checkboxes and returns whether it
     * was stored. isFull chooses a permanent key over a daily one. isSend marks the
     * non-interactive path used by transfer and the batch update, which skips dialogs and sync and
     * lets blocked records through.
     */
    public final boolean activate(final boolean isFull,int days, boolean isSend){

       try {

           // Example: with maxDays 35, a request for 50 days becomes 35. The admin limit set in
           // onCreate is 400.
           if (days > maxDays){

               days = maxDays;

           }

           // A zero or negative day count fails only for daily keys; full keys ignore days.
           if(days <= 0) {
               if(isFull == false) {
                   reportMessage("Day: Error");
                   return false;
               }
           }
           String key = "";

           String logAppend = "";

           // The form is not cleared, so the checkboxes the user set are what gets encoded. A
           // blocked record is reported only on the interactive path.
           ActivationInfo activationInfo = loadActivation(false, !isSend);

           if (activationInfo == null){
               appendLog("ID: Error Server");
               return false;
           }


           // Applies when a positive daily limit is configured and the record's DailyTotal already
           // exceeds it. Example with limit 60 and DailyTotal 75: an admin is stopped with the
           // join date and count, while a non-admin gets the same facts as a note and the
           // activation continues.
           if (!isFull && BaseSettingActivity.maxDailyTotal > 0 && BaseSettingActivity.maxDailyTotal < activationInfo.dailyTotal) {

               String txt;

               if (AppContext2.manager.isAdmin) {

                   txt = getLang(R.string.mes_customer_daily_activation_grace_has_been_exceeded) + "\n" + getLang(R.string.join_date) + " " + SqlFormat.formatDate(activationInfo.joinDate);

                   txt += "\n" + getLang(R.string.number) + " " + Integer.toString(activationInfo.dailyTotal);

                   reportMessage(txt);

                   return false;

               }

                   txt = getLang(R.string.mes_please_note_joining_date_is) + " " + SqlFormat.formatDate(activationInfo.joinDate);

                   txt += "\n" + getLang(R.string.number) + " " + Integer.toString(activationInfo.dailyTotal);

                   logAppend = txt;

                   appendLog(logAppend);

                   showMes(logAppend);

           }

               // Only an admin's daily activation may go ahead on a blocked record
               boolean checkBlock = !(AppContext2.manager.isAdmin && activationInfo.blocked && !isSend && !isFull);

               // Interactive activation of a blocked record stops here unless checkBlock was
               // cleared. The isSend path may proceed, which lets a transfer target a blocked
               // record.
               if (activationInfo.blocked && !isSend && checkBlock) {
                   return false;
               }

               // The flag bit is passed as !isFull, so it is set in daily keys and clear in full
               // keys. An empty result means an invalid checkbox combination.
               String typeListStr = encodeFlags(activationInfo,!isFull);
               if (typeListStr.equals("")){
                   reportMessage(getLang(R.string.meg_please_check_activation_boxes));
                   return false;
               }

               String customerGUID = customersEdit.getGUID();
               String userGUID = usersEdit.getGUID();

               // Full keys require a selected customer; daily keys do not.
               if (isFull && customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                   reportMessage(getLang(R.string.meg_check_customer));
                   return false;
               }

                if (userGUID.equals("00000000-0000-0000-0000-000000000000")){
                    userGUID = AppContext.userGUID;
                }

               String customerName = customerTextEdit.getStr().trim();

               String notes = notesEdit.getStr().trim();

               double price = priceEdit.getDouble();

               String agentGuid = AppContext2.manager.agentName;

               if (AppContext2.manager.isAdmin){

                   agentGuid = agentSpinner.getGUID();

               }

               // Clears the marker that transferActivation writes into a source record's notes, so
               // activating such a record again drops it.
               if (notes.contains("Activation transfer:")) {

                   notes = "";

               }

               if (customerName.equals("") && !customerGUID.equals("00000000-0000-0000-0000-000000000000")){

                   customerName = customersEdit.getStr();

               }


               if (customerName.equals("")) {
               }

               if (!checkPermission(activationInfo)){
                   return false;
               }

               // A non-admin daily activation without the read-only box is allowed only when the
               // current type is google or demo, or contains 2022, 2023, 2024 or 2025. Any other
               // type counts as changing the activation type.
               if (!isFull && !AppContext2.manager.isAdmin && !readOnlyCheck.isChecked()){
                   if (!activationInfo.activationType.equals("google") && !activationInfo.activationType.equals("demo") &&
                   !activationInfo.activationType.contains("2022") && !activationInfo.activationType.contains("2023") &&
                           !activationInfo.activationType.contains("2024") && !activationInfo.activationType.contains("2025")){

                       reportMessage(getLang(R.string.mes_not_have_permission_change_activation_type));
                       return false;

                   }
               }

               String days2 = "";
               {
                   // Full key: V3_ plus the hex flags plus SqlFormat.fullKey over IMEI + V3_ +
                   // flags, with Bills storing full_V3_ plus the flags. Example: flags c00400 give
                   // a key starting V3_c00400 followed by the fullKey output, and Bills
                   // full_V3_c00400.
                   if(isFull == true) {
                       ArbGlobal.addMes("*.*-----" + activationInfo.imei + "V3_" + typeListStr);
                       key = "V3_" + typeListStr + SqlFormat.fullKey(activationInfo.imei + "V3_" + typeListStr);
                       days2 = "full_V3_" + typeListStr;
                       // The same flags are turned back into bits through hexToBinary and
                       // parseFlags and handed to the manager.
                       AppContext2.manager.applyFlags(AppContext2.manager.parseFlags(AppContext2.manager.hexToBinary(typeListStr)), false);
                       // Zeroing days keeps full activations from adding to DailyTotal.
                       days = 0;

                   } else {
                       // Daily key: today's date in yyyy-MM-dd with the US locale, moved forward
                       // by days, feeds SqlFormat.dailyKey, and Bills stores V3_ plus the flags
                       // plus that end date. Example: with days 7, the date used is seven days
                       // after today.
                       String dateNow = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                       dateNow = ArbDateTime.incDay(dateNow, days);
                       String txt = SqlFormat.dailyKey(activationInfo.imei + "V3_" + typeListStr, dateNow);
                       key = "V3_" + typeListStr + txt;
                       days2 = "V3_" + typeListStr + dateNow;
                   }
               }


               // Guards against a key helper returning nothing; no row is updated then.
               if (key.equals("")){

                   logAppend = "Key: Error";
                   appendLog(logAppend);
                   return false;
               }

               // Besides the key, the update rewrites the customer, user, agent, country and price
               // fields. It also clears ChangeDevice, imei_old and IsBlock, stamps DateKey and
               // adds days to DailyTotal, so DailyTotal 20 with days 7 becomes 27. IsBlockFull
               // rows are never updated.
               String sql = " update activates set  Key1 = '" + key + "' , Bills = '" + days2 + "' , Customer = '" + sqlText(customerName)
                       + "' , Licensed = '" + sqlText(customersEdit.getName()) + "' , Notes = '" + sqlText(notes) + "' , CustomerGUID = '" + customerGUID
                       + "' , UserGUID = '" + userGUID + "' , Agent = '" + agentGuid + "' , Country = '"
                       + sqlText(activationInfo.country) + "' , Price = " + price
                       + " , ChangeDevice = 0,  imei_old = '',  IsBlock = 0,  DailyTotal = DailyTotal + "
                       + Integer.toString(days) + ", DateKey = '" + ArbSQLGlobal.getDateTimeNow() + "'  where (ID = "
                       + Integer.toString(activationInfo.id) + ") and (IsBlockFull = 0)";

               // Interactive calls keep the IsBlock filter unless an admin is extending a blocked
               // record. isSend updates also clear IsBlock on a blocked row.
               if (!isSend && checkBlock){

                   sql += " and (IsBlock = 0) ";

               }

               AppContext2.manager.db.execSQL(sql);

               // Dialogs and the sync post happen only on the interactive path; transfer and the
               // batch update do their own reporting.
               if (!isSend) {

                   String txt = "Daily";

                   if (isFull) {

                       txt = "Activation";

                   }

                   showMesDialog(R.string.mes_activate_successfully);

                   // The sync receives the Bills value read before the update together with the
                   // new value in days2.
                   syncActivation(activationInfo.id, activationInfo.bills, days2, customerGUID, activationInfo.appId,  txt);

                   if (supportCheck.isChecked()){

                       showMesDialog(R.string.mes_please_contact_technical_support_activated);

                   }

               }

               return true;


       } catch (Exception ex) {

           ArbGlobal.addError("Acc866", ex);

           return false;

       }

   }

    /**
     * Moves a full activation from the old record to record newID. Checks run inside the labelled
     * block: each break skips to the shared reportMessage at its end, while a plain return exits
     * without that message. On success the new record is keyed with the old record's flags, and
     * the old record is blocked.
     */
    public final void transferActivation(ActivationInfo oldActivationInfo, int newID) throws Exception {

        String logAppend;

        SeeT: {

            // A zero ID on either side ends silently with no message.
            if (oldActivationInfo.id == 0) {

                return;

            }

            if (newID == 0) {

                return;

            }

            // loadActivation reads the ID from idEdit, so the field is switched to the target
            // before loading.
            idEdit.setInt(newID);

            ActivationInfo newActivationInfo = loadActivation(true, false);

            if (newActivationInfo == null){
                logAppend = "ID: Error Server";
                // Breaking out reports the collected message after the block.
                break SeeT;
            }

            if (!checkPermission(newActivationInfo)){
                return;
            }

            if (!checkPermission(oldActivationInfo)){
                return;
            }

            boolean isAPIDeleted = false;

            // Platforms may differ in only one direction. An old non-Windows record with one of
            // the three listed app IDs may move to a Windows record, which then needs its
            // checkboxes rebuilt; any other platform change is refused.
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

            // Outside that cross-platform case, both records must carry the same app ID.
            if (!isAPIDeleted){

                if ( !newActivationInfo.appId.equals(oldActivationInfo.appId)) {
                    logAppend = "Error: Not Type: " + newActivationInfo.appId;
                    break SeeT;

                }

            }

            // A target that is already fully active and not blocked is refused. A blocked target,
            // or one that is not fully active, is accepted.
            if (newActivationInfo.fullActive && !newActivationInfo.blocked) {
                logAppend = "Error: Is Full: " + Integer.toString(newActivationInfo.id);
                break SeeT;
            }

            // Loading the old record with clearing fills the form and checkboxes from it.
            // Reloading the new one without clearing then switches only idEdit's ID and fills only
            // empty fields, so activate encodes the old record's flags and customer data onto the
            // new record.
            idEdit.setInt(oldActivationInfo.id);
            loadActivation(true, false);

            idEdit.setInt(newActivationInfo.id);
            loadActivation(false, false);

            // For a move to Windows, every flag is cleared and the Windows layout is shown. The
            // old app ID then decides which modules are ticked: the first listed ID gives
            // accounting and POS, the second accounting, the third POS. This meets the Windows
            // rule in encodeFlags that accounting or POS be set.
            if (isAPIDeleted){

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

                if (oldActivationInfo.appId.equals("com.taldavik.account")){
                    accountingCheck.setChecked(true);
                    posCheck.setChecked(true);
                }

                if (oldActivationInfo.appId.equals("com.taldavik.business")){
                    accountingCheck.setChecked(true);
                }

                if (oldActivationInfo.appId.equals("com.taldavik.pos")){
                    posCheck.setChecked(true);
                }

            }

            // isSend is true, so activate shows no dialog, posts no sync and may re-key a blocked
            // target.
            if (activate(true, 0, true)) {

                // The old record is blocked with price -1 and a note naming the new ID only after
                // the new key is stored; a failed activate leaves the old record untouched.
                String sql = "";

                sql += " update activates set";

                sql += " IsBlock = 1,";
                sql += " Price = -1, ";

                String dateTimeNow = ArbSQLGlobal.getDateTimeNow();

                sql += " DateKey = '" + dateTimeNow + "', ";

                // This note text is what activate blanks when the record is activated again.
                sql += " Notes = 'Activation transfer: " + Integer.toString(newID) + "'";
                sql += " where (ID = " + Integer.toString(oldActivationInfo.id) + ") ";

                AppContext2.manager.db.execSQL(sql);

                appendLog("Active: " + Integer.toString(newActivationInfo.id));
                appendLog("Block: " + Integer.toString(oldActivationInfo.id));
                showMesDialog(getLang(R.string.mes_transfer_activation_successfully) + "\n" + Integer.toString(oldActivationInfo.id) + ">>" + Integer.toString(newActivationInfo.id));

                // The old record's Bills is sent as both values, with category Transfer:oldID.
                syncActivation(newActivationInfo.id, oldActivationInfo.bills,oldActivationInfo.bills, customersEdit.getGUID(), newActivationInfo.appId, "Transfer" + ":" + Integer.toString(oldActivationInfo.id));

            }

            // Reaching here skips the error report below.
            return;

        }

        reportMessage(logAppend);

    }

   /**
    * Decides whether the current user may change a record, showing a message and logging the agent
    * or countries when not. Admins always pass, as does the agent that owns the record. Shop-app
    * records owned by others are refused.
    */
   public final boolean checkPermission(ActivationInfo activationInfo){

        if (AppContext2.manager.isAdmin){

            return true;

        }

        if (AppContext2.manager.agentName.equals(activationInfo.agent) && !activationInfo.agent.equals("")) {

            return true;

        }

       // Reached only by non-admins who do not own the record.
       if (activationInfo.appId.equals("com.taldavik.shop")){

           reportMessage(getLang(R.string.mes_you_permission));

           appendLog("Agent: " + activationInfo.agent);

           return false;

       }

       // Owners with a non-empty agent already returned above, so this test passes only for
       // records with an empty agent. A record owned by another agent falls through to the refusal
       // below.
       if (AppContext2.manager.agentName.equals(activationInfo.agent) || activationInfo.agent.equals("")) {

           String country = activationInfo.country;

           String countryRegister = activationInfo.countryRegister;


           // Blank values become NotFound and the long UAE name is shortened, so they compare
           // equal with the manager's country when it is stored the same way.
           if (country.trim().equals("")) country = "NotFound";
           if (countryRegister.trim().equals("")) countryRegister = "NotFound";

           if (country.contains("United Arab Emirates")) country = "UAE";
           if (countryRegister.contains("United Arab Emirates")) countryRegister = "UAE";

           // When the manager's country matches either the record's country or its registration
           // country, the record is allowed; otherwise it is refused only for the seven listed
           // countries. Example: manager Jordan and record Iraq is refused; record blank with
           // registration Egypt is refused; record Oman is allowed.
           if (! AppContext2.manager.country.equals(country) && ! AppContext2.manager.country.equals(countryRegister)) {



               boolean isPermission = true;

               if (country.contains("Turkey")) isPermission = false;
               if (country.contains("Saudi")) isPermission = false;
               if (country.contains("Iraq")) isPermission = false;
               if (country.contains("Lebanon")) isPermission = false;
               if (country.contains("Malaysia")) isPermission = false;
               if (country.contains("Egypt")) isPermission = false;
               if (country.contains("Yemen")) isPermission = false;

               // The registration country is checked only when the record's own country is
               // unknown.
               if (country.equals("") || country.equals("Not Found") || country.equals("NotFound")){

                   if (countryRegister.contains("Turkey")) isPermission = false;
                   if (countryRegister.contains("Saudi")) isPermission = false;
                   if (countryRegister.contains("Iraq")) isPermission = false;
                   if (countryRegister.contains("Lebanon")) isPermission = false;
                   if (countryRegister.contains("Malaysia")) isPermission = false;
                   if (countryRegister.contains("Egypt")) isPermission = false;
                   if (countryRegister.contains("Yemen")) isPermission = false;

               }

               if (! isPermission){

                   reportMessage(getLang(R.string.mes_you_permission));

                   appendLog("Country: " + country);
                   appendLog("CountryRegister: " + countryRegister);

                   return false;

               }

           }

           return true;

       }

       reportMessage(getLang(R.string.mes_you_permission));

       appendLog("Agent: " + activationInfo.agent);

       return false;

   }

   /**
    * Snapshot of one activates row built by loadActivation. fullActive is only computed on a
    * clearing load, and country may have been filled in by resolveCountry.
    */
   public final class ActivationInfo {

       public int dailyTotal = 0;
       public int id = 0;
       public String joinDate = "";
       public String imei = "";
       public String activationType = "";
       /**
        * Raw Bills value, from which getActivationType derives activationType.
        */
       public String bills = "";
       public String country = "";
       public String countryRegister = "";

       public String agent = "";
       public String appId = "";
       /**
        * True only for the Windows app ID; it decides which checkboxes encodeFlags requires and
        * which layouts are shown.
        */
       public boolean isWindows = false;
       public boolean fullActive = false;

       /**
        * Set when either IsBlock or IsBlockFull is on.
        */
       public boolean blocked = false;

       public String address = "";

       /**
        * Display name: the Windows string for Windows records, otherwise the app name looked up
        * for the app ID.
        */
       public String typeLabel = "";

   }

   /**
    * Turns the checkboxes into the hex flag string embedded in keys, or returns an empty string
    * when the combination is invalid. Windows needs accounting or POS, non-Windows needs the
    * Android box, and on Windows manufacturing and distributions each need accounting.
    */
   public final String encodeFlags(ActivationInfo activationInfo,boolean fullActivation){

       if (activationInfo.isWindows) {

           if (!accountingCheck.isChecked() && !posCheck.isChecked()){

              return "";

           }

       }

        if (!activationInfo.isWindows){

            if (!androidCheck.isChecked()) {

                return "";

            }

        }

        if (activationInfo.isWindows){

            if (manufactureCheck.isChecked() && !accountingCheck.isChecked()) {

                return "";

            }

            if (distributionsCheck.isChecked() && !accountingCheck.isChecked()) {

                return "";

            }

        }

        String result = "";


       // Bit layout: a leading 1, the fullActivation bit, then eighteen checkbox bits in the order
       // below, twenty bits in total. Moving a line changes every later bit position, and with it
       // every key and the flags read back from keys.
       String str = "1";

       str += ArbConvert.BoolToSql(fullActivation);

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
       while (str.length() < 24){

           str = str + "0";

       }

       try {

           // Example, with each flag written as one binary digit: a non-Windows daily key with
           // only Android ticked is 11, eleven zeros, 1, six zeros and four padding zeros. In
           // binary that is 1100 0000 0000 0100 0000 0000, giving c00400. The leading 1 keeps the
           // result at six hex digits.
           result = Integer.toString(Integer.parseInt(str, 2), 16);

       } catch (Exception ex){

       }

       return result;

   }

    /**
     * Sets the checkboxes from the record's stored type and returns true only for a full
     * activation. google, demo and empty types are trials decoded from the fixed string 10000000,
     * while other types go through typeToBinary. Either string is padded to 24 bits before
     * parseFlags.
     */
    public final boolean setTypeActive(ActivationInfo activationInfo){

        ArbGlobal.addMes("setTypeActive: " + activationInfo.activationType);

        String binaryStr = "";

        boolean isTrial;

        if (!activationInfo.isWindows){

            // Non-Windows records get the Android box labelled with the app name.
            androidCheck.setText(getLang(R.string.active) + " " + activationInfo.typeLabel);

        }


        if ( activationInfo.activationType.equals("google") || activationInfo.activationType.equals("demo") ||  activationInfo.activationType.equals("") ) {

            binaryStr = "10000000";

            isTrial = true;

        } else {

            binaryStr = AppContext2.manager.typeToBinary(activationInfo.activationType);

            isTrial = false;

        }

        while (binaryStr.length() < 24){

            binaryStr = binaryStr + "0";

        }

        ArbGlobal.addMes("binaryStr: " + binaryStr);

        ActivationManager.ActivationFlags flags = AppContext2.manager.parseFlags(binaryStr);

        readOnlyCheck.setChecked(flags.readOnly);
        accountingCheck.setChecked(flags.accounting);
        posCheck.setChecked(flags.pos);
        hrCheck.setChecked(flags.hr);
        manufactureCheck.setChecked(flags.manufacture);
        distributionsCheck.setChecked(flags.distributions);
        subscriptionsCheck.setChecked(flags.subscriptions);

        hotelsCheck.setChecked(flags.hotels);

        assetsCheck.setChecked(flags.assets);

        emrCheck.setChecked(flags.emr);

        shoppingCheck.setChecked(flags.shopping);

        deleteFinalCheck.setChecked(flags.deleteFinal);
        modifiedBillCheck.setChecked(flags.modifiedBill);
        extraDllCheck.setChecked(flags.extraDll);
        androidCheck.setChecked(flags.android);
        supportCheck.setChecked(flags.support);
        allTaxCheck.setChecked(flags.allTax);

        checkBackup.setChecked(flags.backup);


        setLayoutsVisible(activationInfo.isWindows);

        // Trials tick modified-bill unless the agent is one hard-coded name or the main database
        // name contains saudi, and they return false.
        if (isTrial){

            if (!AppContext2.manager.agentName.equals("Karim Nassar") && !AppContext.getMainDb().getDatabaseName().contains("saudi")){

                modifiedBillCheck.setChecked(true);

            }

            systemText.setText( activationInfo.typeLabel + "\n"  + getLang(R.string.trial_version));

            return false;

        }

        // A non-trial type without the daily flag is full and returns true; a daily type returns
        // false.
        if (flags.isDaily == false){

            systemText.setText(activationInfo.typeLabel + "\n" + getLang(R.string.full_activation));

            return true;

        }

        systemText.setText( activationInfo.typeLabel + "\n"  + getLang(R.string.daily_activation));

        return false;

    }

    /**
     * Switches the checkbox layout between platforms: true shows the Windows module rows and hides
     * the Android row, false does the reverse. Admin-only rows are changed only for admins, and
     * the delete-final and modified-bill rows stay visible either way.
     */
    public final void setLayoutsVisible(boolean visible) {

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

        if (AppContext2.manager.isAdmin){

            findViewById(R.id.layoutEMR).setVisibility(visibleInt);
            findViewById(R.id.layoutExtraDLL).setVisibility(visibleInt);
            findViewById(R.id.layoutAllTax).setVisibility(visibleInt);

        }

        findViewById(R.id.layoutDeleteFinal).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutModifiedBill).setVisibility(View.VISIBLE);


    }

    /**
     * Reads the record whose ID is in idEdit into a new ActivationInfo and the form. It returns
     * null when the ID is empty or zero, the row is missing, its customer GUID has no Customers
     * row, or an exception occurs. With clearOld the form is reset and refilled, including agent,
     * type checkboxes and fullActive; without it only empty fields are filled, so user edits
     * survive. isReport decides whether a blocked record raises a message.
     */
    public final ActivationInfo loadActivation(boolean clearOld, boolean isReport) {

        try {

            ActivationInfo activationInfo = new ActivationInfo();

            // usersEdit is not reset here; it is overwritten later in the clearing branch.
            if (clearOld) {

                customersEdit.setGUID("00000000-0000-0000-0000-000000000000");

                customerTextEdit.setText("");
                notesEdit.setText("");

                priceEdit.setText("");

            }

            String idStr = idEdit.getStr().trim();

            if (idStr.equals("")) {

                appendLog("ID: Error");

                return null;
            }

            int id = idEdit.getInt();
            if (id == 0) {

                appendLog("ID: Error");

                return null;
            }

            String sql = "";

            sql += " select ID, Date, DateKey, IMEI, IMEI2, Bills, DailyTotal, Agent, Country, Price, Customer, Name, AppID, CustomerGUID, UserGUID, Notes, Address, IsBlock, IsBlockFull, CountryRegister";
            sql += " from activates ";
            // The ID is an int, so it is concatenated directly.
            sql += " where (ID = " + id + ") ";

            ArbDbCursor cursor = AppContext2.manager.db.rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                String customerGUID = cursor.getGuid("CustomerGUID");

                // A linked customer must exist in the data database's Customers table; otherwise
                // the load is refused with a message.
                if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    if (AppContext.getDataDb().getCount("Customers", "GUID = '" + customerGUID + "'") == 0) {

                        showMes("Not Found CustomerGUID: " + cursor.getGuid("customerGUID"));

                        appendLog("Not Found CustomerGUID: " + cursor.getGuid("customerGUID"));

                        return null;

                    }

                }

                appendLog("Get Info: " + cursor.getStr("ID"));

                appendLog("Join Date: " + cursor.getDate("Date",false));
                appendLog("Activation date: " + cursor.getDate("DateKey",false));

                appendLog("Country: " + cursor.getStr("Country"));

                activationInfo.id = cursor.getInt("ID");

                activationInfo.joinDate = cursor.getDate("Date");

                activationInfo.imei = cursor.getStr("IMEI");
                cursor.getStr("IMEI2");

                activationInfo.bills = cursor.getStr("Bills");

                activationInfo.country = cursor.getStr("Country");

                activationInfo.countryRegister = cursor.getStr("CountryRegister");

                activationInfo.agent = cursor.getStr("Agent");

                activationInfo.appId = cursor.getStr("AppID");

                activationInfo.address = cursor.getStr("Address");

                double price = cursor.getDouble("Price");

                activationInfo.dailyTotal = cursor.getInt("DailyTotal");

                activationInfo.blocked = cursor.getBool("IsBlock") || cursor.getBool("IsBlockFull");

                String userGUID = cursor.getGuid("UserGUID");

                activationInfo.isWindows = activationInfo.appId.equals("com.taldavik.windows");

                if (activationInfo.blocked) {

                    if (isReport) {

                        reportMessage(getLang(R.string.mes_block_is_been_deactivated) + ": " + Integer.toString(activationInfo.id));

                    }

                }

                // The type comes from the Bills text.
                activationInfo.activationType = AppContext2.manager.getActivationType(activationInfo.bills);

                activationInfo.typeLabel = activationInfo.isWindows ? getLang(R.string.windows) : AppContext2.manager.getAppName(activationInfo.appId);

                if (customersEdit.isEmpty()) customersEdit.setGUID(customerGUID);
                if (usersEdit.isEmpty()) usersEdit.setGUID(userGUID);

                // Customer text falls back to the Name column when Customer is empty.
                if (customerTextEdit.getStr().equals("")) customerTextEdit.setText(cursor.getStr("Customer").equals("") ? cursor.getStr("Name") : cursor.getStr("Customer"));
                if (notesEdit.getStr().equals("")) notesEdit.setText(cursor.getStr("Notes"));

                if (priceEdit.getStr().equals("")) priceEdit.setStr(SqlFormat.formatNumber(cursor.getDouble("Price"),true));

                // Clearing load: overwrite the form from the record, then resolve the country,
                // select the agent and rebuild the checkboxes.
                if (clearOld) {



                    customersEdit.setGUID(customerGUID);

                    usersEdit.setGUID(userGUID);

                    customerTextEdit.setText(cursor.getStr("Customer").equals("") ? cursor.getStr("Name") : cursor.getStr("Customer"));

                    // May perform a network lookup and save the result to the row.
                    activationInfo.country = resolveCountry(activationInfo);

                    String agentGuid = cursor.getStr("Agent");

                    // An unassigned record shows the manager's own agent in the spinner.
                    if (agentGuid.equals("")) {

                        agentGuid = AppContext2.manager.getAgentGUID();

                    }

                    agentSpinner.selectGUID(agentGuid);

                    priceEdit.setStr(SqlFormat.formatNumber(cursor.getDouble("Price"),true));

                    notesEdit.setText(cursor.getStr("Notes"));

                    // fullActive is only set here, so callers that need it must load with clearOld
                    // true.
                    activationInfo.fullActive = setTypeActive(activationInfo);

                    if (AppContext2.manager.isAdmin) {

                        // The second IMEI is logged only for admins.
                        appendLog(cursor.getStr("IMEI2"));

                    }


                }

                return activationInfo;
            }

            // A missing row returns null after logging.
            systemText.setText("Not Found: " + Integer.toString(id));

            appendLog("Not Found");

        } catch (Exception ex) {

            ArbGlobal.addError("Acc866", ex);

        }

        return null;
    }

   /**
    * Does what appendLog does, and also shows a short message and a dialog with the raw text, all
    * on the UI thread.
    */
   public final void reportMessage(final String txt){

       runOnUiThread(new Runnable() {

           @Override
           public void run() {

               try {

                   showMes(txt);

                   messageText.setText(messageText.getText().toString() + "\n" + getLang(txt));

                   ArbGlobal.addMes(txt);

                   showMesDialog(txt);

               } catch (Exception ex) {

                   ArbGlobal.addError("Acc866", ex);

               }

           }

       });

   }

    /**
     * With empty notes, starts scan 56 and returns; onActivityResult puts the scanned text into
     * notes and calls this again. With text present, that text is passed to recoverPassword and
     * the result replaces the log, then the notes are cleared.
     */
    public void clickPasswordRecovery(View view) {

        try {

            if (notesEdit.getStr().equals("")) {

                AppContext.startBarcodeScan(this, 56);

                return;

            } else {

                String scanResult =  notesEdit.getStr();

                scanResult = AppContext2.manager.recoverPassword(this,scanResult);

                messageText.setText(scanResult);

            }

        } catch (Exception ex) {

            ArbGlobal.addError("Acc042", ex);

        }


        // Runs after recovery or after a caught error, but not after the return that starts the
        // scan.
        notesEdit.setText("");

    }

    /**
     * Routes scan results: 56 to password recovery through the notes field, 57 to handleScan. A
     * cancelled scan shows a notice; other result and request codes are ignored after the base
     * call.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        try {

           if (requestCode == 56) {

               if (resultCode == RESULT_OK) {

                   // Trimmed before the empty check, so whitespace-only results are dropped.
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

           if(requestCode == 57) {

               if (resultCode == RESULT_OK) {

                   String contents = intent.getStringExtra("SCAN_RESULT");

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

    /**
     * Returns the record's country. When the country is empty or Not Found and the record does not
     * belong to the current agent, it fills the value from a geolocation lookup by address, which
     * blocks for up to 30000 ms. A non-empty reply is saved to the row; any failure is ignored and
     * the stored country returned.
     */
    public final String resolveCountry(ActivationInfo activationInfo){

        try {

            // Without an address there is nothing to look up.
            if (activationInfo.address.equals("")){

                return activationInfo.country;

            }

           if ((activationInfo.country.equals("") || activationInfo.country.equals("Not Found")) && !AppContext2.manager.agentName.equals(activationInfo.agent)) {

               String country = ArbInternet.getURL("http://geo.example/get_country.php?ip=" + activationInfo.address, "", 30000, false);

               if (!country.trim().equals("")) {

                   activationInfo.country = country.trim();

                   String sql = "";

                   sql += " update activates set";
                   sql += " Country = '" + sqlText(activationInfo.country) + "'";
                   sql += " where (ID = " + activationInfo.id + ") ";
                   AppContext2.manager.db.execSQL(sql);

                   appendLog("Update Country: " + activationInfo.country);

               }


           }

       } catch (Exception ex) {


       }

        return activationInfo.country;

    }

   /**
    * Asks for confirmation. OK runs an interactive full activation; Cancel does nothing.
    */
   public void clickFull(View view) {

       messageText.setText(getLang(R.string.full));

       AlertDialog.Builder alert = new AlertDialog.Builder(this);
       alert.setMessage(getLang(R.string.mes_sure_want_activate_full_version));

       alert.setCancelable(false);
 

       alert.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int whichButton) {

               activate(true, NO_VALUE, false);

           }
       });

       alert.setNegativeButton(getLang(R.string.acc_cancel), new FullCancelClickListener());

       alert.create().show();

   }


    /**
     * Re-keys up to 100 of the current agent's unblocked full records that still hold V2 keys.
     * Each is loaded with clearing, so its checkboxes come from the stored type, and then
     * activated with isSend, which writes a V3 key without dialogs or sync. A re-keyed row no
     * longer matches the V2 filter, while rows whose activate fails stay and are picked up again
     * on the next run.
     */
    public void clickUpdateActive(View view) {

        try {

            appendLog(getLang(R.string.activation_update));

            String sql = "";

            sql += " select ID, Customer, Name, CustomerGUID";
            sql += " from activates ";

            sql += " where (Key1 <> '') and (IsBlock = 0) and (IsBlockFull = 0) and (Bills like 'full_%') and (Bills like '%V2_%') and " +

                    " (Key1 like 'V2_%') and " +

                    " (Agent = '" + AppContext2.manager.getAgentGUID() + "') ";

            sql += " LIMIT 100 ";

            ArbDbCursor cursor = AppContext2.manager.db.rawQuery(sql);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                 int id = cursor.getInt("ID");

                 appendLog("id: " + Integer.toString(id));

                 idEdit.setInt(id);

                 loadActivation(true,true);

                 activate(true, NO_VALUE,true);

                 cursor.moveToNext();

            }

            appendLog("End");

        } catch (Exception ex) {

            ArbGlobal.addError("Acc866", ex);

        }

    }

   /**
    * Deletes the loaded record's row after a permission check, then posts a Delete sync with the
    * values read before the deletion.
    */
   public void clickDelete(View view) {

       messageText.setText(getLang(R.string.delete));

       try {

           ActivationInfo activationInfo = loadActivation(false, true);

           if (activationInfo == null){
               appendLog("ID: Error Server");
               return;
           }

           if (!checkPermission(activationInfo)){
               return;
           }

           String sql = "";
           sql += " delete from activates ";
           sql += " where (ID = " + Integer.toString(activationInfo.id) + ") ";
           AppContext2.manager.db.execSQL(sql);

           appendLog("Delete: OK " + Integer.toString(activationInfo.id));

           syncActivation(activationInfo.id, activationInfo.bills,activationInfo.bills, customersEdit.getGUID(), activationInfo.appId, "Delete");

       } catch (Exception ex) {

           ArbGlobal.addError("Acc646", ex);

       }

   }

    /**
     * Sets IsBlock, writes price -1 and stamps DateKey; IsBlockFull is left as it is.
     */
    public void clickBlock(View view) {

        messageText.setText("Block");

        try {

            ActivationInfo activationInfo = loadActivation(false, true);

            if (activationInfo == null){
                appendLog("ID: Error Server");
                return;
            }

            if (!checkPermission(activationInfo)){
                return;
            }

            String sql = "";

            sql += " update activates set";

            sql += " IsBlock = 1,";
            sql += " Price = -1, ";

            sql += " DateKey = '" + ArbSQLGlobal.getDateTimeNow() + "' ";

            sql += " where (ID = " + Integer.toString(activationInfo.id) + ") ";

            AppContext2.manager.db.execSQL(sql);

            appendLog("Block: OK " + Integer.toString(activationInfo.id));

            syncActivation(activationInfo.id, activationInfo.bills,activationInfo.bills, customersEdit.getGUID(), activationInfo.appId, "Block");

        } catch (Exception ex) {

            ArbGlobal.addError("Acc646", ex);

        }

    }

    /**
     * Loads without a block message, clears IsBlock and writes the price from the form.
     * IsBlockFull is not cleared, so a fully blocked record still counts as blocked for activate
     * and stays excluded by SetInfoClick.
     */
    public void clickUnBlock(View view) {

        messageText.setText("UnBlock");

        try {

            ActivationInfo activationInfo = loadActivation(false,false);

            if (activationInfo == null){
                appendLog("ID: Error Server");
                return;
            }

            if (!checkPermission(activationInfo)){
                return;
            }

            String sql = "";

            sql += " update activates set";

            sql += " IsBlock = 0, ";

            sql += " Price = " + Double.toString(priceEdit.getDouble()) + ", ";

            sql += " DateKey = '" + ArbSQLGlobal.getDateTimeNow() + "' ";

            sql += " where (ID = " + Integer.toString(activationInfo.id) + ") ";

            AppContext2.manager.db.execSQL(sql);

            appendLog("UnBlock: OK " + Integer.toString(activationInfo.id));

            syncActivation(activationInfo.id, activationInfo.bills,activationInfo.bills, customersEdit.getGUID(), activationInfo.appId, "UnBlock");

        } catch (Exception ex) {

            ArbGlobal.addError("Acc646", ex);

        }

    }

    /**
     * Dismisses the full-activation dialog with no other effect.
     */
    static final class FullCancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {

        }

    };

    public void clickCustomersVerification(View view) {

        new CustomersVerificationThread(this).start();

    }

    /**
     * The returned info is discarded; the refreshed form, checkboxes and log are the result.
     */
    public void clickGetInfo(View view) {

        messageText.setText("Get Info");

        ActivationInfo activationInfo = loadActivation(true, true);

    }



    /**
     * Checks that the record in idEdit can be transferred: it must load, pass the permission
     * check, be fully active and not be blocked. It then asks for the target ID. The typed text is
     * converted with StrToInt, a resulting zero makes transferActivation return silently, and
     * exceptions from the transfer are dropped.
     */
    public void clickTransferActivation(View view) {

        final ActivationInfo oldActivationInfo = loadActivation(true, true);

        if (oldActivationInfo == null){

            reportMessage("Error: ID: Error Server");

            return;
        }

        if (!checkPermission(oldActivationInfo)){
            return;
        }

        if (!oldActivationInfo.fullActive) {

            reportMessage("Error: Not Full Active");

            return;

        }

        if (oldActivationInfo.blocked) {

            reportMessage("Error: Block " + Integer.toString(oldActivationInfo.id));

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

        layoutParams.setMargins(10,10,10,10);

        input.setLayoutParams(layoutParams);

        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        input.setText("");

        alert.setView(input);

        alert.setPositiveButton(getLang(arb.mhm.arbbarcode.R.string.arb_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int btn) {

                try {

                    int newID = ArbConvert.StrToInt(input.getText().toString());

                    transferActivation(oldActivationInfo, newID);

                } catch (Exception e) {

                }

            }

        });

        alert.setNegativeButton(getLang(arb.mhm.arbbarcode.R.string.arb_cancel), new TransferCancelClickListener());

        alert.create().show();

    }

    static final class TransferCancelClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {

        }

    };

    public void clickDailyDelete(View view) {

        new DailyDeleteThread(this).start();

    }

    /**
     * Asks for a day count in a numeric field; the OK handler receives this activity and the
     * field.
     */
    public void clickDay(View view) {

        messageText.setText("Day");

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getLang(R.string.daily_activation));

        alert.setMessage(getLang(arb.mhm.arbbarcode.R.string.arb_days));

        alert.setCancelable(false);

        final EditText input = new EditText(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(10,10,10,10);

        input.setLayoutParams(layoutParams);

        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        input.setText("");

        alert.setView(input);

        alert.setPositiveButton(getLang(arb.mhm.arbbarcode.R.string.arb_ok), new DayOkClickListener(this, input));

        alert.setNegativeButton(getLang(arb.mhm.arbbarcode.R.string.arb_cancel), new DayCancelClickListener());

        alert.create().show();

    }


    /**
     * Posts a BusyStateRunnable to the UI thread; syncActivation calls it with false before
     * posting and with true afterwards.
     */
    public static void setBusyState(final ActivationActivity activity, final boolean state) {

        activity.runOnUiThread(new BusyStateRunnable(activity,state));

    }

    /**
     * Shows a settings notice and closes the activity.
     */
    @Override
    public final void errorSettingClose() {

        try {

            showMes(R.string.mes_please_check_the_settings);

            finish();

        } catch (Exception ex){

            ArbGlobal.addError("Acc866", ex);

        }

    }

    /**
     * Refreshes the main activity's balance before closing. If that throws, the error is logged
     * and super.finish is not reached.
     */
    @Override
    public final void finish() {

        try {

            AppContext.mainActivity.reloadBalance("report");

            super.finish();

        } catch (Exception ex) {

            ArbGlobal.addError("DB202", ex);

        }

    }

    /**
     * Builds the form, wires the listeners and applies role and country limits, then loads the
     * record whose ID arrives in the intent extras.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activation_main);

          try {

            // The activation controls start hidden and are shown only when canActivate passes and
            // a database is present.
            findViewById(R.id.layoutActive).setVisibility(View.GONE);

            // errorSettingClose finishes the activity, but the rest of this method still runs.
            if (AppContext2.manager.db == null) {

                errorSettingClose();

            }

            setLayoutColorAndLang();

            ImageView menuButton = (ImageView) findViewById(R.id.imageMenu);
            menuButton.setOnClickListener(new MenuClickListener());

            messageText = (TextView) findViewById(R.id.textMessage);

            idEdit = (ArbDBEditText) findViewById(R.id.editID);

            customerTextEdit = (ArbDBEditText) findViewById(R.id.editCustomerText);
            notesEdit = (ArbDBEditText) findViewById(R.id.editNotes);
            priceEdit = (ArbDBEditTotal) findViewById(R.id.editPrice);

            idEdit.setText("");

            customersEdit = (CustomersEdit) findViewById(R.id.editCustomers);
            customersEdit.captionText = (TextView) findViewById(R.id.textCustomers);
            customersEdit.setupCustomerList(this);

            agentSpinner = (GeneralSpinner) findViewById(R.id.spinnerAgent);
            agentSpinner.setupData(this,AppContext2.manager.agents);

            systemText = (TextView) findViewById(R.id.textSystem);

            usersEdit = (UsersEdit) findViewById(R.id.editUsers);
            usersEdit.setupUsersData(this);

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


              if (AppContext2.manager.canActivate(this)) {

                  if (AppContext2.manager.db != null){

                      findViewById(R.id.layoutActive).setVisibility(View.VISIBLE);

                  }

              }

        TextView titleText = (TextView) findViewById(R.id.textTitle);

        String versionName = ArbGlobal.getVersionName(this);

        String kurdistanActive = "";

        // One hard-coded agent name gets a fixed title; everyone else sees their country.
        if (AppContext2.manager.agentName.equals("Omar Fares")) {
            kurdistanActive = "Kurdistan Version";
        } else {
            kurdistanActive = AppContext2.manager.country + " Version";
        }

        titleText.setText(kurdistanActive + ": " + versionName);

        titleText.setOnClickListener(new TitleClickListener());
        titleText.setOnLongClickListener(new TitleLongClickListener());

        gravityTextView(R.id.layoutActive);

        ArbDbButton setInfoButton = (ArbDbButton) findViewById(R.id.buttonWritingInfo);
        setInfoButton.setOnClickListener(new SetInfoClick());
        setInfoButton.setOnLongClickListener(new DeleteLayoutLongClick());

        ArbDbButton scanButton = (ArbDbButton) findViewById(R.id.buttonMenual);
        scanButton.setOnClickListener(new ScanButtonClick());

        if (AppContext2.manager.isAdmin) {

            findViewById(R.id.textAgent).setVisibility(View.VISIBLE);
            findViewById(R.id.spinnerAgent).setVisibility(View.VISIBLE);

            findViewById(R.id.textPrice).setVisibility(View.VISIBLE);
            findViewById(R.id.editPrice).setVisibility(View.VISIBLE);

            findViewById(R.id.layoutEMR).setVisibility(View.VISIBLE);

            findViewById(R.id.layoutExtraDLL).setVisibility(View.VISIBLE);

            findViewById(R.id.layoutAllTax).setVisibility(View.VISIBLE);

        }

        systemText.setTextAppearance(this, android.R.style.TextAppearance_Medium);

        systemText.setGravity(Gravity.CENTER);

        ArbDbButton fullActiveButton = (ArbDbButton) findViewById(R.id.buttonFull);

        // Compares usage with the total limit. Example with totalLimit 1000: usedTotal 520 colours
        // the full button red, while 1000 or more turns it green for admins and hides it for
        // others, also hiding transfer when hideTransfer is set.
        if (AppSettings.usedTotal >= BaseSettingActivity.totalLimit) {

            if (AppContext2.manager.isAdmin) {

                fullActiveButton.setTextColor(Color.GREEN);

            } else {

                fullActiveButton.setVisibility(View.GONE);

                if (BaseSettingActivity.hideTransfer) {

                    findViewById(R.id.buttonTransferActivation).setVisibility(View.GONE);

                }

            }

        } else if (AppSettings.usedTotal >= BaseSettingActivity.totalLimit - 500) {

            fullActiveButton.setTextColor(Color.RED);

        }

        // Admins may grant up to 400 days; others get the configured maximum.
        if (AppContext2.manager.isAdmin) {

            maxDays = 400;

        } else {

            maxDays = BaseSettingActivity.maxDays;

        }

        // Without the named permissions, two countries get reduced screens. The first hides the
        // activation options layout; the second hides full activation, transfer, and the customer
        // and user fields, and caps days at 35.
        if (AppContext2.manager.country.equals("Saudi Arabia") && !SqlFormat.hasPermission("activation_options")){

            findViewById(R.id.layoutActiveMain).setVisibility(View.GONE);

        }

        if (AppContext2.manager.country.equals("Turkey")){

            if (!SqlFormat.hasPermission("activation_report")){

                findViewById(R.id.buttonFull).setVisibility(View.GONE);
                findViewById(R.id.buttonTransferActivation).setVisibility(View.GONE);

                findViewById(R.id.textCustomers).setVisibility(View.GONE);
                findViewById(R.id.editCustomers).setVisibility(View.GONE);

                findViewById(R.id.textUsers).setVisibility(View.GONE);
                findViewById(R.id.editUsers).setVisibility(View.GONE);

                if (maxDays > 35){

                    maxDays = 35;

                }

            }

        }

        ArbGlobal.addMes("maxDay:" + Integer.toString(maxDays));

        messageText.setOnLongClickListener(new ShareLogLongClick());

        } catch (Exception ex) {

            ArbGlobal.addError("Acc866", ex);

            errorSettingClose();

        }

      try {

            // An ID extra above zero opens that record with a clearing load; failures here are
            // ignored.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                int ID = getIntent().getExtras().getInt("ID");
                if (ID > 0) {
                    idEdit.setInt(ID);
                    loadActivation(true,true);
                }

            }


        } catch (Exception ex) {

        }

    }

}
