/*
 * Runs a screen that shows and edits one table record at a time. Navigation queries pick a row's
 * number and GUID, selectRecord and loadRecordById store them as currentPosition and currentGuid,
 * and readRecordInfo keeps the loaded owner, security level and ModifiedDate for later checks.
 * Saves and deletes first pass validateForSave or validateForDelete. Those read permissions that
 * loadPermissions reshapes from modules, billing mode and settings, and temporary modes can
 * override them. The work then runs on background threads, and checkRecordUsage re-reads the row
 * to catch changes by another user. startSetting looks up the views and, when loadExtrasOnStart is
 * set, ends by applying the GUID or name passed in the launching intent.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;
import acc.db.tasks.BackgroundTaskRunner;
import android.view.Gravity;

/**
 * Base screen for browsing and editing one table record at a time: holds the current record's GUID
 * and number, the per-table permissions and the navigation buttons. Subclasses set tableName,
 * numberColumn, guidColumn and the filters.
 */
public abstract class BaseRecordActivity extends SearchDialogBase {
    /**
     * When false, startSetting hides record_edit_layout. loadPermissions clears it for the
     * Printers table in billing mode 14.
     */
    public boolean canEdit;
    /**
     * clickSave passes this flag to SaveTask as its isBackPressed argument.
     */
    public final boolean allowNew;
    /**
     * onSaveNew and saveRecord set this. finish reads it together with syncAfterSave to decide
     * between running a sync and asking to confirm exit.
     */
    public boolean isModified;
    public boolean isBusy;
    /**
     * A comma-separated list of single-quoted GUIDs built by addSelectedGuid. runSyncIfNeeded
     * hands it to SyncThread.
     */
    public String selectedGuids;
    /**
     * Copied from pendingLoad after loadExtras applies an intent GUID or name. While it is true,
     * checkCloseAfter posts ViewUpdater 8. onItemSelected and loadFromQuery clear it.
     */
    public boolean isLoading;
    /**
     * readRecordInfo sets this for a private record (security 2) owned by another user, unless
     * AccountUtils.allBranches is set.
     */
    public boolean isReadOnly;
    /**
     * Switches the image table from Images to Attachments. It also makes checkBeforeSave run
     * checkRecordUsage on existing records.
     */
    public boolean isAttachmentMode;
    /**
     * When set, checkRecordUsage refuses a record whose IsExport column is true.
     */
    public boolean isExportable;
    /**
     * When set, checkRecordUsage adds a subquery counting rows that reference this record, and
     * refuses the record if that count is above zero.
     */
    public boolean hasUsage;
    /**
     * When set, checkRecordUsage refuses a record whose Printer column is above zero, unless
     * server sync is allowed.
     */
    public boolean hasPrinter;
    /**
     * readRecordInfo loads this only when showsDeleteText is false. canEditCurrent refuses any
     * edit while it is true.
     */
    public boolean isInRecycleBin;
    /**
     * Chooses the delete confirmation text. When false, readRecordInfo also reads the IsRecycleBin
     * column.
     */
    public boolean showsDeleteText;
    /**
     * The security level shown by the state icon. updateStateIcon overwrites it, so it can differ
     * from savedSecurityId.
     */
    public int securityId;
    /**
     * The security level as loaded from the database. canEditCurrent checks this one, not
     * securityId.
     */
    public int savedSecurityId;
    /**
     * The owner the form currently shows. The own-only checks (permission 5) compare it with
     * AppContext.userGuid without regard to case.
     */
    public String userGuid;
    /**
     * The owner as loaded. checkRecordUsage compares it with the database row to detect a save by
     * someone else.
     */
    public String savedUserGuid;
    /**
     * ModifiedDate as read by readRecordInfo. A different value in checkRecordUsage means the row
     * changed after it was loaded.
     */
    public String updateDate;
    public boolean syncAfterSave;
    /**
     * The numberColumn value of the shown record, or -1 for a new one. Next and previous
     * navigation compare against it with > and <.
     */
    public int currentPosition;
    /**
     * The GUID of the shown record. The zero GUID that createNewRecord and resetFields assign
     * marks a record not yet saved, and the permission checks switch between add and edit rules on
     * it.
     */
    public String currentGuid;
    public String defaultGuid;
    // Insert (tag 1), delete (tag 7), new (tag 9) and update (tag 8) buttons of the toolbar
    public ImageView saveIcon;
    public ImageView cancelIcon;
    public ImageView nextButton;
    public ImageView editIcon;
    /**
     * resetFields fills this code field from CodeGenerator when autoCode is on, and empties it
     * otherwise.
     */
    public ArbDBEditText mainEdit;
    public ArbDBEditText nameEdit;
    public ArbDBEditText latinNameEdit;
    public ArbDBEditText amountEdit;
    /**
     * Turns on the photo view setup in startSetting and the placeholder photo reload in
     * resetFields.
     */
    public boolean hasPhoto;
    /**
     * Shows the color row and makes setColor also paint colorButton. extraSelectColumns adds the
     * Color column while it is set.
     */
    public boolean hasColor;
    /**
     * Only while this is true may startSetting hide record_first_group_layout. It does so when
     * SettingsStore.isWaitingServer is off.
     */
    public boolean showFirstGroup;
    /**
     * Only while this is true may startSetting hide record_second_group_layout. It does so when
     * SettingsStore.isShowTotals is off.
     */
    public boolean showSecondGroup;
    /**
     * Holds the value converted by AppContext.toStoredColor, not the display color set on the
     * button.
     */
    public int colorValue;
    /**
     * Final and true, so startSetting always enters the block that looks up and wires the record
     * views.
     */
    public final boolean hasMultipleImages;
    public boolean loadExtrasOnStart;
    /**
     * After loadExtras applies an intent GUID or name, this value is copied into isLoading.
     */
    public boolean pendingLoad;
    public boolean autoCode;
    /**
     * Returned by getTitleHelp. reloadTitle shows it only when it is non-null and non-empty.
     */
    public String titleText;
    /**
     * onActivityResult reads the photo from this URI when it receives request code 13.
     */
    public Uri photoUri;
    /**
     * Set by loadPositionStats, which first sets it to true and then clears it when no earlier row
     * exists.
     */
    public boolean hasPrevious;
    public boolean hasNext;
    /**
     * updateButtonState sets this before starting a DbWorkerThread. While it is true, later calls
     * on that path return without starting another worker.
     */
    public boolean isStateBusy;
    /**
     * A one-shot flag. Only the first worker started by updateButtonState gets refreshList true
     * and shows the wait dialog, and this field is then set to false.
     */
    public boolean reloadOnState;
    /**
     * Final and true, so canEditCurrent always applies its owner check to saved records outside
     * allBranches.
     */
    public final boolean checkOwner;
    public boolean photoChanged;
    /**
     * A bitmap picked in onActivityResult, kept until it is saved. loadPhoto resets it to null.
     */
    public Bitmap photoBitmap;
    /**
     * Permission values: 1 denies, 5 limits the action to the current user's own records, and
     * anything else (2 by default) allows it.
     */
    public int addPermission;
    public int modifyPermission;
    public int deletePermission;
    public int browsePermission;
    public int printPermission;
    /**
     * A temporary override read only by getAddPermission: 3 forces allow (2), 2 forces deny (1),
     * and other values fall back to addPermission. setAllModes never changes it.
     */
    public int photoMode;
    /**
     * A temporary override read by getEditPermission over modifyPermission.
     */
    public int modifyMode;
    /**
     * A temporary override read by getModifyPermission over deletePermission, so setAddMode
     * changes the delete check.
     */
    public int addMode;
    /**
     * A temporary override read by getDeletePermission over printPermission.
     */
    public int browseMode;
    public Button colorButton;
    public ImageView photoView;
    /**
     * Shows the record's security level through updateStateIcon. Nothing is updated while it is
     * null.
     */
    public ImageView emailIcon;
    public CheckBox defaultCheck;
    /**
     * startSetting changes its background color while SettingsStore.isSyncRunning is set.
     */
    public ArbDBEditTotal totalEdit;
    public ArbDBEditText addressEdit;
    public ArbDBEditText phoneEdit;
    public ImageView stepBackIcon;
    public ImageView searchIcon;
    public ImageView addIcon;
    public ImageView deleteIcon;
    public ImageView printIcon;
    /** A saved record is printed (its print button) before the screen closes, ViewUpdater 8; nothing sets it. */
    public boolean printReady;
    /**
     * updateButtonState returns early while this is null, which is the case until startSetting
     * looks it up.
     */
    public ImageView historyIcon;

    /**
     * These defaults start the screen on an unsaved record (position -1, zero GUID), with all five
     * permissions at 2 and all four temporary modes at 1. Nothing is blocked until loadPermissions
     * runs.
     */
    public BaseRecordActivity() {
        this.canEdit = true;
        this.allowNew = true;
        this.isModified = false;
        this.isBusy = false;
        this.selectedGuids = "";
        this.isLoading = false;
        this.isReadOnly = false;
        this.isAttachmentMode = false;
        this.isExportable = false;
        this.hasUsage = false;
        this.hasPrinter = false;
        this.isInRecycleBin = false;
        this.showsDeleteText = true;
        this.securityId = 0;
        this.savedSecurityId = 0;
        this.userGuid = "";
        this.savedUserGuid = "";
        this.updateDate = "";
        this.syncAfterSave = false;
        this.currentPosition = -1;
        this.currentGuid = "00000000-0000-0000-0000-000000000000";
        this.defaultGuid = "00000000-0000-0000-0000-000000000000";
        this.amountEdit = null;
        this.hasPhoto = false;
        this.hasColor = false;
        this.showFirstGroup = true;
        this.showSecondGroup = true;
        this.colorValue = 16777215;
        this.hasMultipleImages = true;
        this.titleText = "";
        this.loadExtrasOnStart = true;
        this.pendingLoad = false;
        this.autoCode = true;
        this.hasPrevious = true;
        this.hasNext = true;
        this.isStateBusy = false;
        this.reloadOnState = true;
        this.checkOwner = true;
        this.photoChanged = false;
        this.addPermission = 2;
        this.modifyPermission = 2;
        this.deletePermission = 2;
        this.browsePermission = 2;
        this.printPermission = 2;
        this.photoMode = 1;
        this.modifyMode = 1;
        this.addMode = 1;
        this.browseMode = 1;
    }

    /**
     * True for billing modes 10, 8 and 6. In those modes all four get*Permission methods return 1,
     * whatever the stored permissions or modes say.
     */
    public static boolean isSpecialMode() {
        int mode = AccountUtils.billingMode;
        return mode == 10 || mode == 8 || mode == 6;
    }

    /**
     * validateForDelete runs before the dialog opens, so refused deletes never prompt. The dialog
     * cannot be cancelled, so the user must pick OK (DialogButtonListener2 with code 5) or Cancel
     * (DialogClickListener4 with code 4).
     */
    public void showDeleteConfirm() {
        try {
            if (!validateForDelete()) {
                return;
            }
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(this.showsDeleteText ? getLang(R.string.msg_delete_confirm) : getLang(R.string.msg_delete_confirm_linked));
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton(getLang(R.string.acc_ok), new DialogButtonListener2(this, 5));
            alertBuilder.setNegativeButton(getLang(R.string.acc_cancel), new DialogClickListener4(4));
            alertBuilder.create().show();
        } catch (Exception exception) {
            ArbGlobal.addError("DB029", exception);
        }
    }

    /**
     * Every failure path closes the wait dialog tied to v before returning false: no connection,
     * checkBeforeSave refusing, or an exception. A caller that opened a wait dialog can therefore
     * just stop.
     */
    public boolean checkPreconditions(View v) {
        try {
            if (!AppContext.checkConnection(this)) {
                showMes(R.string.meg_error_connecting_database);
                closeDialogWait(v);
                return false;
            }
            if (checkBeforeSave()) {
                return true;
            }
            showMes(R.string.meg_error_saving);
            closeDialogWait(v);
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("DB479", e);
            closeDialogWait(v);
            return false;
        }
    }

    /**
     * Only a saved record in attachment mode is checked against the database. New records, and
     * records outside attachment mode, always pass. The addMes calls mark progress in the log.
     */
    public boolean checkBeforeSave() throws Exception {
        addMes("isBeforeTransactionSave:00");
        if (!this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            if (isAttachmentMode && !checkRecordUsage(this.currentGuid)) {
                return false;
            }
        }
        addMes("isBeforeTransactionSave:01");

        return true;
    }

    /**
     * The recycle bin is checked first. Ownership is then enforced only for saved records when
     * checkOwner is set and allBranches is off. A saved security of 1 or 2 requires the loaded
     * owner to equal the current user, ignoring case, so "ab" and "AB" match.
     */
    public final boolean canEditCurrent() {
        if (this.isInRecycleBin) {
            showMesDialog(R.string.msg_record_in_recycle_bin);
            return false;
        }
        if (this.checkOwner && !this.currentGuid.equals("00000000-0000-0000-0000-000000000000") && !AccountUtils.allBranches) {
            int s = this.savedSecurityId;
            if (s == 1 || s == 2) {
                if (!this.savedUserGuid.toUpperCase().equals(AppContext.userGuid.toUpperCase())) {
                    showMes(R.string.msg_record_of_other_user);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * isBusy is cleared first. A new record needs add permission. A saved one needs edit
     * permission, and edit permission 5 also requires the form's owner to be the current user.
     * deleteRecordAsync uses this same check.
     */
    public boolean validateForSave() {
        isBusy = false;
        try {
            if (!canEditCurrent()) {
                return false;
            }
            if (this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (getAddPermission() == 1) {
                    showMes(R.string.msg_record_of_other_user);
                    return false;
                }
            } else if (getEditPermission() == 1) {
                showMes(R.string.msg_record_of_other_user);
                return false;
            } else if (getEditPermission() == 5 && !this.userGuid.toUpperCase().equals(AppContext.userGuid.toUpperCase())) {
                showMesDialog(R.string.msg_edit_own_only);
                return false;
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("DB379", e);
            return false;
        }
    }

    /**
     * The check uses getModifyPermission, which is deletePermission with addMode as its override.
     * A value of 1 refuses the delete without a message. A value of 5 refuses it with a message
     * unless the current user owns the record.
     */
    public boolean validateForDelete() {
        try {
            if (!canEditCurrent()) {
                return false;
            }
            if (getModifyPermission() == 1) {
                return false;
            }
            if (getModifyPermission() == 5 && !this.userGuid.toUpperCase().equals(AppContext.userGuid.toUpperCase())) {
                showMesDialog(R.string.msg_delete_own_only);
                return false;
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("DB457", e, this.tableName);
            return false;
        }
    }

    /**
     * Loading runs on a DbUpdateThread. position may be -1, as loadExtras passes; loadRecordById
     * then looks the number up from the GUID.
     */
    @Override
    public void onItemSelected(int position, String guid) {
        this.isLoading = false;
        showMessageById(R.string.wait_loading_record);
        new DbUpdateThread(this, guid, position).start();
    }

    /**
     * Each call adds one quoted GUID. For example, adding A and then B gives 'A', 'B'.
     */
    public final void addSelectedGuid(String selectedGuid) {
        if (this.selectedGuids.equals("")) {
            this.selectedGuids = TextBuilder.concat3("'", selectedGuid, "'");
        } else {
            this.selectedGuids = TextBuilder.appendFour(new StringBuilder(), this.selectedGuids, ", '", selectedGuid, "'");
        }
    }

    /**
     * Nothing happens unless server sync is ready, SettingsStore.isAppOffline is set, the database
     * is not SQLite2 and tableName is non-empty. Only then is an indeterminate progress dialog
     * shown and handed to SyncThread along with the table and selectedGuids.
     */
    public final void runSyncIfNeeded() {
        try {
            if (SettingsStore.isServerSyncReady()) {
                String tableToSync = this.tableName;
                String excludedGuids = this.selectedGuids;
                try {
                    if (!SettingsStore.isAppOffline || AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2 || tableToSync.equals("")) {
                        return;
                    }
                    ProgressDialog dialog = ProgressDialog.show(this, "", AppContext.getLang(R.string.sync_please_wait), true);
                    new SyncThread(tableToSync, this, excludedGuids, dialog).start();
                } catch (Exception e) {
                    ArbGlobal.addError("DB193", e);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB157", e);
        }
    }

    /**
     * An empty statement is skipped, so callers can pass SQL that may be blank.
     */
    public static void executeSql(String sql) throws Exception {
        if (!sql.equals("")) {
            AppContext.getDb().execSQL(sql);
        }
    }

    /**
     * Images are stored in the database only for MSSQL, so other database types return without
     * changes. The table is Attachments or Images, as in saveImageSql.
     */
    public final void deletePhotoRows(String guid) {
        try {
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                return;
            }
            String photoTable = this.isAttachmentMode ? "Attachments" : "Images";
            AppContext.getDb().execSQL("delete from " + photoTable + " where GUID = '" + sqlText(guid) + "'");
        } catch (Exception e) {
            ArbGlobal.addError("DB033", e);
        }
    }

    /**
     * With no emailIcon the method returns before touching securityId. Level 2 shows the private
     * icon, 1 the restricted icon, and any other value the public icon.
     */
    public final void updateStateIcon(int stateValue) {
        ImageView imageView = this.emailIcon;
        if (imageView == null) {
            return;
        }
        try {
            this.securityId = stateValue;
            if (stateValue == 2) {
                imageView.setImageResource(R.drawable.security_private);
            } else if (stateValue == 1) {
                imageView.setImageResource(R.drawable.security_restricted);
            } else {
                imageView.setImageResource(R.drawable.security_public);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB460", e);
        }
    }

    /**
     * The menu opens only when AccountUtils reports the confidentiality view id.
     */
    public void clickSecurity(View v) {
        if (AccountUtils.hasViewId("confidentiality")) {
            new ScreenMenu2(1).runWith(this, v);
        }
    }

    /**
     * When browsing is denied (1) the click is ignored. Otherwise a wait message is shown and
     * BackgroundTaskRunner runs with code 4.
     */
    public void clickDialogSearch(View v) {
        if (this.browsePermission == 1) {
            return;
        }
        showDialogMessage(v, R.string.loading_please_wait, false);
        new BackgroundTaskRunner(this, v, 4).start();
    }

    /**
     * The save runs on TransactionThread2 with code 0, only after validateForSave passes.
     */
    public void saveRecordAsync() {
        if (!validateForSave()) {
            return;
        }
        showDialogMessage(null, R.string.wait_saving_record, false);
        new TransactionThread2(this, 0).start();
    }

    /**
     * The delete is guarded by validateForSave, not validateForDelete, and runs on
     * TransactionThread2 with code 1.
     */
    public void deleteRecordAsync() {
        if (!validateForSave()) {
            return;
        }
        showDialogMessage(null, R.string.wait_deleting, false);
        new TransactionThread2(this, 1).start();
    }

    /**
     * With hasUsage off, table Items and GUID g, the query is "select ta.*, Users.Name as UserName
     * from Items as ta left join Users on Users.GUID = ta.UserGUID where ta.GUID = 'g'". hasUsage
     * adds an OriginalCount column counting non-recycled rows whose ReferenceGUID is this row.
     */
    public final boolean checkRecordUsage(String guid) throws Exception {
        String query = TextBuilder.appendFour(TextBuilder.newBuilder2(this.hasUsage ? TextBuilder.appendTwo(new StringBuilder(" select ta.*, Users.Name as UserName ,(select COUNT(*) from "), this.tableName, " where IsRecycleBin = 0 and ReferenceGUID = ta.GUID) as OriginalCount ") : " select ta.*, Users.Name as UserName ", " from "), this.tableName, " as ta  left join Users on Users.GUID = ta.UserGUID  where ta.GUID = '", sqlText(guid), "'");
        ArbDbCursor cursor = AppContext.getDb().rawQuery(query);
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                // The row no longer exists, so there is nothing to conflict with and the check
                // passes.
                return true;
            }
            String dateResult = cursor.getDate("Date");
            String updateDateResult = cursor.getDateTime("ModifiedDate");
            String userGuidResult = cursor.getGuid("UserGUID");
            // Records dated on or before the closing day are locked or only warned about
            if (SettingsStore.retryCount != 0 && ArbDateTime.getDayOfDate(dateResult) <= ArbDateTime.getDayOfDate(SettingsStore.lastQuery)) {
                if (SettingsStore.errorCount != 0) {
                    showMesDialog(R.string.msg_record_locked_closed);
                    return false;
                }
                showMes(R.string.msg_record_period_closed);
            }
            // Equal ModifiedDate and UserGUID mean nobody has saved the row since readRecordInfo
            // loaded it. Only then are the export, printed and in-use checks applied.
            if (this.updateDate.equals(updateDateResult) && this.savedUserGuid.equals(userGuidResult)) {
                if (this.isExportable && cursor.getBool("IsExport")) {
                    showMesDialog(R.string.msg_record_exported);
                    return false;
                }
                if (this.hasPrinter && !SettingsStore.isSyncServerAllowed() && cursor.getInt("Printer") > 0) {
                    showMesDialog(R.string.msg_record_printed);
                    return false;
                }
                if (this.hasUsage && cursor.getInt("OriginalCount") > 0) {
                    showMesDialog(R.string.msg_record_in_use_original);
                    return false;
                }
                return true;
            }
            // A different ModifiedDate or owner means another save happened. The dialog names that
            // row's user and asks for a reload.
            String lang = getLang(R.string.msg_record_changed_by);
            showMesDialog(lang + " " + cursor.getStr("UserName") + "\n" + getLang(R.string.msg_reload_record));
            return false;
        } finally {
            cursor.close();
        }
    }

    public void onPostSave(boolean isSyncing, boolean deleteRows) {
    }

    /**
     * ViewUpdater 2 is posted only when the value changes, which avoids redundant UI refreshes.
     * addMode overrides deletePermission in getModifyPermission.
     */
    public final void setAddMode(int typeValue) {
        if (this.addMode != typeValue) {
            this.addMode = typeValue;
            runOnUiThread(new ViewUpdater(this, 2));
        }
    }

    public final void setEditMode(int typeValue) {
        if (this.modifyMode != typeValue) {
            this.modifyMode = typeValue;
            runOnUiThread(new ViewUpdater(this, 2));
        }
    }

    /**
     * At most one ViewUpdater 2 is posted, however many of the three modes change. photoMode is
     * left as it is.
     */
    public final void setAllModes(int typeValue) {
        boolean shouldUpdate = false;
        if (this.modifyMode != typeValue) {
            this.modifyMode = typeValue;
            shouldUpdate = true;
        }
        if (this.addMode != typeValue) {
            this.addMode = typeValue;
            shouldUpdate = true;
        }
        if (this.browseMode != typeValue) {
            this.browseMode = typeValue;
            shouldUpdate = true;
        }
        if (shouldUpdate) {
            runOnUiThread(new ViewUpdater(this, 2));
        }
    }

    // A temporary mode overrides the stored permission: 3 allows, 2 blocks
    public final int getAddPermission() {
        // Billing modes 10, 8 and 6 deny first. Then photoMode can force the result: for example,
        // photoMode 3 returns 2 even when addPermission is 1.
        if (isSpecialMode()) {
            return 1;
        }
        int i = this.photoMode;
        if (i == 3) {
            return 2;
        }
        if (i == 2) {
            return 1;
        }
        return this.addPermission;
    }

    /**
     * Same precedence as getAddPermission, but modifyMode overrides modifyPermission. Active
     * overrides are also written to the log.
     */
    public final int getEditPermission() {
        if (isSpecialMode()) {
            return 1;
        }
        int mode = this.modifyMode;
        if (mode == 3) {
            ArbGlobal.addMes("typeModifiedTemp: Allow");
        } else if (mode == 2) {
            ArbGlobal.addMes("typeModifiedTemp: Block");
        }
        mode = this.modifyMode;
        if (mode == 3) {
            return 2;
        }
        if (mode == 2) {
            return 1;
        }
        return this.modifyPermission;
    }

    /**
     * Returns deletePermission, overridden by addMode. validateForDelete reads this method.
     */
    public final int getModifyPermission() {
        if (isSpecialMode()) {
            return 1;
        }
        int mode = this.addMode;
        if (mode == 3) {
            return 2;
        }
        if (mode == 2) {
            return 1;
        }
        return this.deletePermission;
    }

    /**
     * Returns printPermission, overridden by browseMode.
     */
    public final int getDeletePermission() {
        if (isSpecialMode()) {
            return 1;
        }
        int i = this.browseMode;
        if (i == 3) {
            return 2;
        }
        if (i == 2) {
            return 1;
        }
        return this.printPermission;
    }

    /**
     * The default keeps the value. loadPermissions passes modifyPermission through here after the
     * billing-mode rules and before the print, sync and view-only rules.
     */
    public int adjustModifyPermission(int i) {
        return i;
    }

    /**
     * Same pass-through hook for addPermission, applied at the same point in loadPermissions.
     */
    public int adjustAddPermission(int i) {
        return i;
    }

    /**
     * loadExtras calls this with the trimmed Name extra. nameEdit must already be set by
     * startSetting.
     */
    public void setNameText(String text) {
        this.nameEdit.setText(text);
    }

    /**
     * The default only runs onAfterSave, sets isModified (which finish reads) and reports success.
     * trySave calls it for records with the zero GUID.
     */
    public boolean onSaveNew(boolean isBackPressed, boolean finished) throws Exception {
        onAfterSave();
        this.isModified = true;
        return true;
    }

    /**
     * Called by trySave for saved records. Like onSaveNew, the default only runs onAfterSave, sets
     * isModified and returns true.
     */
    public boolean saveRecord(boolean isBackPressed, boolean finished) throws Exception {
        onAfterSave();
        this.isModified = true;
        return true;
    }

    public void onAfterSave() {
        addMes("isAfterTransactionSave");
    }

    /**
     * Gated by validateForSave. SaveTask then receives allowNew as isBackPressed, plus true and
     * false.
     */
    public void clickSave(View v) {
        boolean isBackPressed = this.allowNew;
        if (!validateForSave()) {
            return;
        }
        showDialogMessage(v, R.string.wait_saving, false);
        new SaveTask(this, v, isBackPressed, true, false).start();
    }

    /**
     * Applies the same add, edit and own-only rules as validateForSave, without canEditCurrent,
     * and sends new records to onSaveNew and saved ones to saveRecord. A refusal for permission 1
     * returns false without a message.
     */
    public final boolean trySave(boolean isBackPressed, boolean finished) throws Exception {
        if (this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            if (getAddPermission() == 1) {
                return false;
            }
            return onSaveNew(isBackPressed, finished);
        } else if (getEditPermission() == 1) {
            return false;
        } else {
            if (getEditPermission() != 5 || this.userGuid.toUpperCase().equals(AppContext.userGuid.toUpperCase())) {
                return saveRecord(isBackPressed, finished);
            }
            showMesDialog(R.string.msg_edit_own_only);
            return false;
        }
    }

    /**
     * Dates become integers by dropping " 00:00:00" and the dashes, so year-month-day text
     * compares in date order. The range from serverAddress to lastCommand is inclusive. A date
     * outside it posts ViewUpdater 5. A parse failure returns true, so bad input never blocks.
     */
    public final boolean isDateInRange(String date) {
        try {
            int txtDate = ArbConvert.StrToInt(date.replace(" 00:00:00", "").replace("-", ""));
            int serverDate = ArbConvert.StrToInt(SettingsStore.serverAddress.replace("-", ""));
            int finishDate = ArbConvert.StrToInt(SettingsStore.lastCommand.replace("-", ""));
            boolean result = serverDate <= txtDate && finishDate >= txtDate;
            if (!result) {
                runOnUiThread(new ViewUpdater(this, 5));
            }
            return result;
        } catch (Exception exception) {
            ArbGlobal.addError("DB189", exception);
            return true;
        }
    }

    /**
     * ViewUpdater 8 is posted only while the activity's isLoading flag is set.
     */
    public static void checkCloseAfter(BaseRecordActivity activity) {
        ArbGlobal.addMes("checkCloseAfter:00");
        if (activity.isLoading) {
            ArbGlobal.addMes("checkCloseAfter:01");
            activity.runOnUiThread(new ViewUpdater(activity, 8));
        }
    }

    public void onDataChanged(boolean showAdd, boolean showEdit) {
    }

    public void onAfterAdd() {
    }

    public void startNewRecord() {
        createNewRecord();
    }

    /**
     * Resets to a blank new record. isBusy stays true while the form is cleared, and the finally
     * block always clears it again.
     */
    public boolean createNewRecord() {
        this.isBusy = true;
        try {
            this.currentPosition = -1;
            this.currentGuid = "00000000-0000-0000-0000-000000000000";
            clearForm();
            // With the zero GUID and skipLoad true, selectRecord only closes the wait dialog.
            // clearForm has already refreshed the buttons through updateButtonState(0).
            selectRecord(this.currentPosition, this.currentGuid, true);
            closeDialogWait(null);
            return true;
        } catch (Exception exception) {
            ArbGlobal.addError("DB009", exception);
            return false;
        } finally {
            this.isBusy = false;
        }
    }

    /**
     * With MSSQL, Number and GUID columns, table Items and no filter, the query is "Select  top 1
     * Number, GUID from Items order by Number". Other databases drop "top 1" and append " limit 1
     * ". appendFilter runs before "order by", so the filter lands in the WHERE part.
     */
    public final void loadFirstRecord(boolean isAsync) {
        String guidColumn = this.guidColumn;
        String numberColumn = this.numberColumn;
        try {
            ArbSQLClass.TypeSQL typeSQL = AppContext.getDb().typeSQL;
            String query = (typeSQL == ArbSQLClass.TypeSQL.MSSQL ? "Select  top 1 " : "Select ") + " " + numberColumn;
            String fullQuery = appendFilter((!guidColumn.equals("") ? query + ", " + guidColumn : query) + " from " + this.tableName) + " order by " + numberColumn;
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                fullQuery = fullQuery + " limit 1 ";
            }
            if (isAsync) {
                loadQueryAsync(fullQuery);
            } else {
                loadFromQuery(fullQuery);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB348", e);
        }
    }

    /**
     * Same query as loadFirstRecord but in descending order. It always loads through
     * loadQueryAsync.
     */
    public final void loadLastRecord() {
        String guidColumn = this.guidColumn;
        String numberColumn = this.numberColumn;
        try {
            ArbSQLClass.TypeSQL typeSQL = AppContext.getDb().typeSQL;
            String query = (typeSQL == ArbSQLClass.TypeSQL.MSSQL ? "Select  top 1 " : "Select ") + " " + numberColumn;
            String fullQuery = appendFilter((!guidColumn.equals("") ? query + ", " + guidColumn : query) + " from " + this.tableName) + " order by " + numberColumn + " DESC";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                fullQuery = fullQuery + " limit 1 ";
            }
            loadQueryAsync(fullQuery);
        } catch (Exception e) {
            ArbGlobal.addError("DB011", e);
        }
    }

    /**
     * Picks the lowest number above currentPosition. On a new record (-1) that is usually the
     * first row. When no row qualifies, loadFromQuery keeps the current record.
     */
    public final void loadNextRecord(boolean isAsync) {
        String guidColumn = this.guidColumn;
        String numberColumn = this.numberColumn;
        try {
            ArbSQLClass.TypeSQL typeSQL = AppContext.getDb().typeSQL;
            String query = (typeSQL == ArbSQLClass.TypeSQL.MSSQL ? "Select  top 1 " : "Select ") + " " + numberColumn;
            String fullQuery = appendFilter((!guidColumn.equals("") ? query + ", " + guidColumn : query) + " from " + this.tableName + " Where " + numberColumn + " > " + Integer.toString(this.currentPosition)) + " order by " + numberColumn;
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                fullQuery = fullQuery + " limit 1 ";
            }
            if (isAsync) {
                loadQueryAsync(fullQuery);
            } else {
                loadFromQuery(fullQuery);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB013", e);
        }
    }

    /**
     * A new record has no number to go below, so position -1 goes to the first record instead.
     */
    public final void loadPreviousRecord(boolean isAsync) {
        String guidColumn = this.guidColumn;
        String numberColumn = this.numberColumn;
        if (this.currentPosition == -1) {
            loadFirstRecord(isAsync);
            return;
        }
        try {
            ArbSQLClass.TypeSQL typeSQL = AppContext.getDb().typeSQL;
            String query = (typeSQL == ArbSQLClass.TypeSQL.MSSQL ? "Select  top 1 " : "Select ") + " " + numberColumn;
            String fullQuery = appendFilter((!guidColumn.equals("") ? query + ", " + guidColumn : query) + " from " + this.tableName + " Where " + numberColumn + " < " + Integer.toString(this.currentPosition)) + " order by " + numberColumn + " DESC";
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                fullQuery = fullQuery + " limit 1 ";
            }
            if (isAsync) {
                loadQueryAsync(fullQuery);
            } else {
                loadFromQuery(fullQuery);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB504", e);
        }
    }

    /**
     * A WHERE found after position 0 (case-insensitive, anywhere in the text) makes the filter
     * join with " and "; otherwise " where " is added. For example, "... from Items Where Number >
     * 5" with filter "Kind = 1" becomes "... Where Number > 5 and Kind = 1".
     */
    public final String appendFilter(String query) {
        return !this.extraFilter.equals("") ? TextBuilder.newBuilder2(query, query.toUpperCase().indexOf("WHERE") > 0 ? " and " : " where ").append(this.extraFilter).toString() : query;
    }

    /**
     * The field keeps the stored form, while the button gets the display form. startSetting calls
     * this with -1.
     */
    public final void setColor(int colorId) {
        try {
            this.colorValue = AppContext.toStoredColor(colorId);
            if (this.hasColor) {
                this.colorButton.setBackgroundColor(AppContext.toDisplayColor(colorId));
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB037", e);
        }
    }

    /**
     * The default returns null, so loadPositionStats always queries for a new record's number and
     * row count.
     */
    public PendingCounts getCachedStats() throws Exception {
        return null;
    }

    public void onPreLoad() {
    }

    /**
     * On failure the error is logged and the title is refreshed, so the screen does not keep a
     * half-loaded header.
     */
    public final void loadByPosition(int position, String guidValue) {
        try {
            loadRecordById(position, guidValue);
        } catch (Exception e) {
            ArbGlobal.addError("DB209", e);
            refreshTitle();
        }
    }

    /**
     * currentGuid is stored before the lookup. Position -1 is replaced by the row's numberColumn
     * value for that GUID, defaulting to -1 when no row matches. The UI update and image task are
     * then posted to the UI thread.
     */
    public void loadRecordById(int position, String guidValue) throws Exception {
        this.currentGuid = guidValue;
        if (position == -1) {
            position = AppContext.getDb().getValueInt(this.tableName, this.numberColumn, TextBuilder.appendFour(new StringBuilder(), this.guidColumn, " = '", sqlText(guidValue), "'"), -1);
        }
        this.currentPosition = position;
        runOnUiThread(new UiUpdateTask2(this, this.currentPosition, false, 0));
        runOnUiThread(new ImageSaveTask(this, guidValue, 0));
    }

    /**
     * Posts ViewUpdater 7, so it can be called from worker threads.
     */
    public final void refreshTitle() {
        runOnUiThread(new ViewUpdater(this, 7));
    }

    // Posts the toolbar refresh: insert for a new record, update and delete for a loaded one.
    public final void refreshControls() {
        runOnUiThread(new ViewUpdater(this, 2));
    }

    @Override
    public void onActivityResult(int code, int resultType, Intent data) {
        super.onActivityResult(code, resultType, data);
        if (code == 5 || code == 13) {
            Bitmap bitmap = null;
            try {
                if (code == 5 && resultType == -1) {
                    try {
                        this.photoChanged = false;
                        bitmap = ArbImage.getBitmapSdcard(this, data);
                    } catch (Exception e) {
                        ArbGlobal.addError("DB381", e);
                    }
                } else {
                    bitmap = null;
                }
                if (code == 13 && resultType == -1) {
                    try {
                        Bitmap picked = MediaStore.Images.Media.getBitmap(getContentResolver(), this.photoUri);
                        bitmap = picked != null ? picked : bitmap;
                    } catch (Exception e) {
                        ArbGlobal.addError("DB382", e);
                    }
                }
                if (bitmap != null) {
                    this.photoChanged = false;
                    this.photoBitmap = bitmap;
                    this.photoView.setImageBitmap(bitmap);
                    findViewById(R.id.record_delete_image_layout).setVisibility(View.VISIBLE);
                    setConfirmExit(true);
                    return;
                }
                ArbGlobal.addMes("bmpCard: Null");
            } catch (Exception e) {
                ArbGlobal.addError("DB018", e);
            }
        }
    }

    /**
     * The first try block resets fields and state. The second still runs if the first fails, so
     * buttons refresh and the wait dialog closes. currentGuid is reset before setModesFromFlag and
     * loadPhoto, so the placeholder photo matches the new record.
     */
    public void resetFields(boolean isStartup) {
        try {
            this.isReadOnly = false;
            if (this.mainEdit != null) {
                if (this.autoCode) {
                    // With autoCode on, the code field is pre-filled with the next generated
                    // code for this table and filter.
                    this.mainEdit.setText(CodeGenerator.generateCode(this.tableName, this.secondaryFilter));
                } else {
                    this.mainEdit.setText("");
                }
            }
            if (this.nameEdit != null) {
                this.nameEdit.setHint("");
                this.nameEdit.setText("");
            }
            if (this.latinNameEdit != null) {
                this.latinNameEdit.setHint("");
                this.latinNameEdit.setText("");
            }
            if (this.amountEdit != null) {
                this.amountEdit.setHint("");
                this.amountEdit.setText("");
            }
            if (this.addressEdit != null) {
                this.addressEdit.setText("");
            }
            if (this.phoneEdit != null) {
                this.phoneEdit.setText("");
            }
            if (this.defaultCheck != null) {
                this.defaultCheck.setChecked(true);
            }
            AppContext.getDateTimeNow();
            this.userGuid = AppContext.userGuid;
            this.securityId = 0;
            this.isInRecycleBin = false;
            this.savedSecurityId = 0;
            // Resets the icon and securityId to public for the blank record.
            updateStateIcon(0);
            this.currentPosition = -1;
            this.currentGuid = "00000000-0000-0000-0000-000000000000";
            setModesFromFlag(true);
            if (this.hasPhoto) {
                loadPhoto("00000000-0000-0000-0000-000000000000");
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB461", e, this.tableName);
        }
        try {
            updateButtonState(0);
            if (this.nameEdit != null) {
                this.nameEdit.requestFocus();
            }
            closeDialogWait(null);
        } catch (Exception e) {
            ArbGlobal.addError("DB033", e);
        }
    }

    /**
     * true sets all three modes to 1 (no override). false sets them to 2, which forces edit,
     * delete and print permission to deny.
     */
    public void setModesFromFlag(boolean allowNewRecord) {
        setAllModes(allowNewRecord ? 1 : 2);
    }

    /**
     * A non-zero GUID is stored, the UI is posted, and the record is loaded either through
     * onItemSelected (skipLoad true, on a DbUpdateThread) or inline through loadRecordById.
     * Buttons refresh only when skipLoad is false. After an error, an error dialog is shown and
     * the finally block posts ViewUpdater 0.
     */
    public final void selectRecord(final int position, final String guidValue, final boolean skipLoad) {
        boolean isRunOnUiThread = false;
        try {
            try {
                if (!guidValue.equals("00000000-0000-0000-0000-000000000000")) {
                    this.currentPosition = position;
                    this.currentGuid = guidValue;
                    runOnUiThread(new UiUpdateTask2(this, position, false, 0));
                    if (skipLoad) {
                        onItemSelected(position, guidValue);
                    } else {
                        loadRecordById(position, guidValue);
                    }
                }
                if (!skipLoad) {
                    updateButtonState(1);
                }
                closeDialogWait(null);
            } catch (Exception e) {
                isRunOnUiThread = true;
                ArbGlobal.addError("DB103", e, this.tableName);
                showMesDialog(R.string.mes_there_error_with_transition, e.getMessage());
            }
        } finally {
            if (isRunOnUiThread) {
                runOnUiThread(new ViewUpdater(this, 0));
            }
        }
    }

    /**
     * When shouldUseLandscape is true, only ViewUpdater 3 is posted. Otherwise, on non-SQLite2
     * databases while ArbGlobal.isRunThread() is false, a single DbWorkerThread does the work. In
     * every other case loadPositionStats runs inline.
     */
    public final void updateButtonState(int updateType) {
        if (shouldUseLandscape()) {
            try {
                runOnUiThread(new ViewUpdater(this, 3));
                return;
            } catch (Exception e) {
                ArbGlobal.addError("DB149", e);
                return;
            }
        }
        if (this.historyIcon == null) {
            return;
        }
        ArbGlobal.addMes("stateButton: " + updateType);
        if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2 && !ArbGlobal.isRunThread()) {
            if (this.isStateBusy) {
                return;
            }
            this.isStateBusy = true;
            boolean refreshList = this.reloadOnState;
            this.reloadOnState = false;
            if (refreshList) {
                showDialogMessage(null, R.string.wait_saving, false);
            }
            new DbWorkerThread(this, updateType, refreshList).start();
            return;
        }
        try {
            ArbGlobal.addMes("stateButtonN: " + updateType);
            loadPositionStats();
        } catch (Exception e) {
            ArbGlobal.addError("DB014", e);
        }
    }

    /**
     * True for billing modes 2, 5, 3, 6 and 8, when browsing is denied, or whenever the screen is
     * not landscape or SettingsStore.isBackupEnabled is off.
     */
    public final boolean shouldUseLandscape() {
        int mode = AccountUtils.billingMode;
        if (mode == 2 || mode == 5 || mode == 3 || mode == 6 || mode == 8) {
            return true;
        }
        if (this.browsePermission == 1) {
            return true;
        }
        return !isScreenLandscape() || !SettingsStore.isBackupEnabled;
    }

    /**
     * After adding a record, returns to a blank new record and sets confirmExit, so closing
     * the screen will ask first.
     */
    public final void finishNewRecord() {
        try {
            this.currentPosition = -1;
            this.currentGuid = "00000000-0000-0000-0000-000000000000";
            setModesFromFlag(true);
            // Modes are reset before the button refresh, so the toolbar shows add rights for the
            // new blank record.
            updateButtonState(4);
            onAfterAdd();
            this.confirmExit = true;
            showMesDialog(R.string.msg_record_added_new);
        } catch (Exception e) {
            ArbGlobal.addError("DB033", e);
            showMesDialog(e);
            runOnUiThread(new ViewUpdater((BaseDocumentActivity) this, 6));
        }
    }

    /**
     * The superclass value is ignored; titleText is returned instead.
     */
    @Override
    public String getTitleHelp() {
        super.getTitleHelp();
        return this.titleText;
    }

    /**
     * The Color column is added to the selected columns only for screens with a color field.
     */
    @Override
    public String extraSelectColumns() {
        return this.hasColor ? " , Color as Color " : "";
    }

    /**
     * Same rules as isReadOnlyRecord, inverted. A new record is always editable; a saved one needs
     * edit permission, and permission 5 needs ownership.
     */
    public final boolean canEditRecord() {
        if (this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return true;
        }
        if (getEditPermission() == 1) {
            return false;
        }
        return getEditPermission() != 5 || this.userGuid.toUpperCase().equals(AppContext.userGuid.toUpperCase());
    }

    /**
     * When the query returns no row, the number stays -1 and the GUID stays zero, so selectRecord
     * leaves the current record and only refreshes buttons. For example, "next" past the last row
     * changes nothing. An empty GUID from the cursor counts as not found. The cursor is closed
     * before selectRecord runs.
     */
    public final void loadFromQuery(String query) {
        String guidColumn = this.guidColumn;
        String numberColumn = this.numberColumn;
        try {
            this.isLoading = false;
            int foundNumber = -1;
            String foundGuid = "00000000-0000-0000-0000-000000000000";
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query, true);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    if (!numberColumn.equals("")) {
                        foundNumber = cursor.getInt(numberColumn);
                    }
                    if (!guidColumn.equals("")) {
                        String guid = cursor.getGuid(guidColumn);
                        if (!guid.equals("")) {
                            foundGuid = guid;
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            selectRecord(foundNumber, foundGuid, false);
        } catch (Exception ex) {
            ArbGlobal.addError("DB010", ex);
        }
    }

    /**
     * A GUID extra wins. It loads asynchronously and returns without clearing the form. Without
     * one, the form is cleared and a Name extra, if present, prefills the name field. Both steps
     * log errors under the same code.
     */
    public final void loadExtras() {
        try {
            String defaultGuid = getExtrasGUID("GUID");
            if (!defaultGuid.equals("00000000-0000-0000-0000-000000000000")) {
                ArbGlobal.addMes("loadExtras guid:" + defaultGuid);
                onItemSelected(-1, defaultGuid);
                this.isLoading = this.pendingLoad;
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB060", e);
        }

        clearForm();
        try {
            String name = getExtrasStr("Name");
            if (!name.equals("")) {
                ArbGlobal.addMes("loadExtras name:" + name);
                setNameText(name.trim());
                this.isLoading = this.pendingLoad;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB060", e);
        }
        closeDialogWait(null);
    }

    /**
     * True when both add and edit are denied, or when the one that applies to the current record
     * (add for new, edit for saved) is denied.
     */
    public final boolean isBrowseOnly() {
        if (getEditPermission() == 1 && getAddPermission() == 1) {
            return true;
        }
        if (this.currentGuid.equals("00000000-0000-0000-0000-000000000000") && getAddPermission() == 1) {
            return true;
        }
        return !this.currentGuid.equals("00000000-0000-0000-0000-000000000000") && getEditPermission() == 1;
    }

    /**
     * A new record is never read-only. A saved one is read-only when edit is denied, or when edit
     * permission is 5 and the form's owner is another user.
     */
    public final boolean isReadOnlyRecord() {
        if (this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }
        if (getEditPermission() == 1) {
            return true;
        }
        return getEditPermission() == 5 && !this.userGuid.toUpperCase().equals(AppContext.userGuid.toUpperCase());
    }

    @Override
    public void startSetting() {
        // The order matters: the layout must be set up before any findViewById. The toolbar tags
        // let the ClickHandler5 code 0 listener tell the buttons apart.
        super.startSetting();
        setLayoutColorAndLang();
        setupLayout(this);
        ImageView gotToButton = (ImageView) findViewById(R.id.imageMenu);
        gotToButton.setImageResource(R.drawable.arb_db_menu);
        gotToButton.setOnClickListener(new ClickHandler5(this, 2));
        if (this.hasMultipleImages) {
            this.stepBackIcon = (ImageView) findViewById(R.id.step_back_icon);
            this.stepBackIcon.setTag(2);
            this.stepBackIcon.setOnClickListener(new ClickHandler5(this, 0));
            this.saveIcon = (ImageView) findViewById(R.id.first_button);
            this.saveIcon.setTag(1);
            this.saveIcon.setOnClickListener(new ClickHandler5(this, 0));
            this.cancelIcon = (ImageView) findViewById(R.id.last_button);
            this.cancelIcon.setTag(7);
            this.cancelIcon.setOnClickListener(new ClickHandler5(this, 0));
            this.nextButton = (ImageView) findViewById(R.id.next_button);
            this.nextButton.setTag(9);
            this.nextButton.setOnClickListener(new ClickHandler5(this, 0));
            this.editIcon = (ImageView) findViewById(R.id.prev_button);
            this.editIcon.setTag(8);
            this.editIcon.setOnClickListener(new ClickHandler5(this, 0));
            this.mainEdit = (ArbDBEditText) findViewById(R.id.main_edit);
            this.nameEdit = (ArbDBEditText) findViewById(R.id.base_record_activity_name_edit);
            this.latinNameEdit = (ArbDBEditText) findViewById(R.id.latin_name_edit);
            this.amountEdit = (ArbDBEditText) findViewById(R.id.amount_edit);
            this.addressEdit = (ArbDBEditText) findViewById(R.id.base_record_activity_address_edit);
            this.phoneEdit = (ArbDBEditText) findViewById(R.id.phone_edit);
            this.defaultCheck = (CheckBox) findViewById(R.id.default_check);
            this.searchIcon = (ImageView) findViewById(R.id.search_icon);
            this.searchIcon.setOnClickListener(new BackOrRunClickListener(this, 1));
            this.searchIcon.setOnLongClickListener(new LongClickHandler2(this, 0));
            // The favorites row appears only for billing modes 1, 12, 15 and 11.
            int mode = AccountUtils.billingMode;
            if (mode == 1 || mode == 12 || mode == 15 || mode == 11) {
                findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
            }
            this.addIcon = (ImageView) findViewById(R.id.add_icon);
            this.addIcon.setTag(3);
            this.addIcon.setOnClickListener(new ClickHandler5(this, 0));
            this.deleteIcon = (ImageView) findViewById(R.id.delete_icon);
            this.deleteIcon.setTag(4);
            this.deleteIcon.setOnClickListener(new ClickHandler5(this, 0));
            this.totalEdit = (ArbDBEditTotal) findViewById(R.id.total_edit);
            if (SettingsStore.isSyncRunning) {
                this.totalEdit.setBackgroundColor(-23296);
            }
            this.printIcon = (ImageView) findViewById(R.id.print_icon);
            this.printIcon.setTag(5);
            this.printIcon.setOnClickListener(new ClickHandler5(this, 0));
            this.historyIcon = (ImageView) findViewById(R.id.history_icon);
            this.historyIcon.setTag(6);
            this.historyIcon.setOnClickListener(new ClickHandler5(this, 0));
            this.emailIcon = (ImageView) findViewById(R.id.email_icon);
            this.emailIcon.setTag(10);
            this.emailIcon.setOnClickListener(new ClickHandler5(this, 0));
            if (this.isUseRightAutoLang) {
                this.addIcon.setImageResource(R.drawable.add_icon);
                this.deleteIcon.setImageResource(R.drawable.delete_icon);
                this.printIcon.setImageResource(R.drawable.print_icon);
                this.historyIcon.setImageResource(R.drawable.history_icon);
            }
            // The auto-print row stays only for billing modes 1, 12, 15 and 11. Later it is hidden
            // anyway when SettingsStore.isAutoPrint is off.
            int billingMode = AccountUtils.billingMode;
            if (billingMode != 1 && billingMode != 12 && billingMode != 15) {
                if (billingMode != 11) {
                    findViewById(R.id.record_auto_print_layout).setVisibility(View.GONE);
                }
            }
            if (this.hasPhoto) {
                this.photoView = (ImageView) findViewById(R.id.photo_view);
                this.photoView.setTag(0);
                ImageView photoChangeButton = (ImageView) findViewById(R.id.photo_change_button);
                photoChangeButton.setTag(1);
                loadPhoto("00000000-0000-0000-0000-000000000000");
                ((TextView) findViewById(R.id.record_photo_size_text)).setText("400*400");
                // The photo can be changed only in demo login or on SQLite2 or MySQL connections.
                // Otherwise the change button is removed and the photo is display-only.
                if (SettingsStore.isDemoLogged || AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2 || AppContext.connection.type == ArbSQLClass.TypeSQL.MySQL) {
                    this.photoView.setOnClickListener(new ClickHandler5(this, 1));
                    this.photoView.setOnLongClickListener(new LongClickHandler4(this, 4));
                    photoChangeButton.setOnClickListener(new ClickHandler5(this, 1));
                } else {
                    photoChangeButton.setVisibility(View.GONE);
                }
            }
            if (this.hasColor) {
                findViewById(R.id.record_color_layout).setVisibility(View.VISIBLE);
                this.colorButton = (Button) findViewById(R.id.color_button);
                this.colorButton.setOnClickListener(new ColorPickerOpener(this));
                setColor(-1);
            }
            // In local mode the add and modify rows are hidden for every table except Printers and
            // Customers.
            if (AppContext.isLocalMode()) {
                if (!this.tableName.equals("Printers")) {
                    if (!this.tableName.equals("Customers")) {
                        findViewById(R.id.record_add_layout).setVisibility(View.GONE);
                        findViewById(R.id.record_modify_layout).setVisibility(View.GONE);
                    }
                }
            }
            if (this.tableName.equals("Printers") || this.tableName.equals("Customers")) {
                int currentMode = AccountUtils.billingMode;
                if (currentMode == 2 || currentMode == 3) {
                    findViewById(R.id.base_record_activity_start_setting_3).setVisibility(View.GONE);
                    findViewById(R.id.record_edit_layout).setVisibility(View.GONE);
                    findViewById(R.id.record_portrait_hidden_layout).setVisibility(View.GONE);
                }
            }
            // The permission fields are read as they stand now. Values that loadPermissions sets
            // take effect on these rows only if it ran before this method.
            if (!this.canEdit) {
                findViewById(R.id.record_edit_layout).setVisibility(View.GONE);
            }
            if (this.addPermission == 1) {
                findViewById(R.id.record_add_layout).setVisibility(View.GONE);
            }
            if (this.modifyPermission == 1) {
                findViewById(R.id.record_modify_layout).setVisibility(View.GONE);
            }
            // When nothing is allowed, the three rows become INVISIBLE rather than GONE, so they
            // keep their space in the layout.
            if (!this.canEdit && this.addPermission == 1 && this.modifyPermission == 1) {
                findViewById(R.id.record_edit_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.record_add_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.record_modify_layout).setVisibility(View.INVISIBLE);
            }
            if (this.deletePermission == 1) {
                findViewById(R.id.record_delete_layout).setVisibility(View.GONE);
            }
            if (!SettingsStore.isAutoPrint) {
                findViewById(R.id.record_auto_print_layout).setVisibility(View.GONE);
            }
        }
        setHidePortrait(R.id.record_portrait_hidden_layout);
        try {
            if (!SettingsStore.isWaitingServer && this.showFirstGroup) {
                findViewById(R.id.record_first_group_layout).setVisibility(View.GONE);
            }
            if (!SettingsStore.isShowTotals && this.showSecondGroup) {
                findViewById(R.id.record_second_group_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ArbGlobal.addMes("Not ShowLatinName" + e.getMessage());
        }
        reloadTitle();
        try {
            gravityTextView(R.id.record_gravity_text);
            if (this.hasPhoto) {
                ((TextView) findViewById(R.id.record_photo_size_text)).setGravity(Gravity.CENTER);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB323", e);
        }
        // This runs last, so the intent's record or name is applied to views that already exist.
        if (this.loadExtrasOnStart) {
            loadExtras();
        }
    }

    /**
     * Deletes by a literal GUID column, not guidColumn, using the escaped currentGuid.
     */
    public void deleteRecordRow() throws Exception {
        executeSql("delete from " + tableName + " where GUID = '" + sqlText(currentGuid) + "'");
    }

    /**
     * Doubling each single quote lets the value sit inside '...' in SQL. For example, a'b becomes
     * a''b.
     */
    private static String sqlText(String value) {
        return value.replace("'", "''");
    }

    // Filters quoted as SQL text for the proTableCardInfo procedure
    public final String quotedFilter() {
        // Prefers secondaryFilter and falls back to extraFilter. A blank result passes an empty
        // quoted string. Otherwise " and " is prefixed and quotes are doubled before
        // SqlLiterals.quoteEscaped wraps it.
        String filter = this.secondaryFilter;
        if (filter.equals("")) {
            filter = this.extraFilter;
        }
        if (filter.trim().equals("")) {
            return SqlLiterals.quoteEscaped("");
        }
        return SqlLiterals.quoteEscaped(" and " + filter.replace("'", "''"));
    }

    /**
     * Same quoting as quotedFilter, but it always uses extraFilter, which carries the
     * browse-permission condition.
     */
    public final String quotedExtraFilter() {
        String filter = this.extraFilter;
        if (filter.trim().equals("")) {
            return SqlLiterals.quoteEscaped("");
        }
        return SqlLiterals.quoteEscaped(" and " + filter.replace("'", "''"));
    }

    /**
     * Without a photo view, only the pending bitmap is dropped. A missing image shows the
     * placeholder and hides the delete-image row. Any pending picked bitmap is discarded in every
     * case that reaches the view.
     */
    public final void loadPhoto(String guid) {
        try {
            if (this.photoView == null) {
                this.photoBitmap = null;
                return;
            }
            Bitmap bitmap = AccountUtils.loadImage(guid, true);
            if (bitmap == null) {
                this.photoView.setImageResource(R.drawable.arb_db_image_card);
                findViewById(R.id.record_delete_image_layout).setVisibility(View.GONE);
            } else {
                this.photoView.setImageBitmap(bitmap);
                findViewById(R.id.record_delete_image_layout).setVisibility(View.VISIBLE);
            }
            this.photoBitmap = null;
            this.photoChanged = false;
        } catch (Exception e) {
            ArbGlobal.addError("DB018", e);
        }
    }

    /**
     * Later rules override earlier ones. Module rights come first, then local mode, table and
     * billing-mode rules, then the adjust hooks. Print is then re-enabled whenever add or modify
     * is allowed. A running sync (unless ignoreLock) and view-only mode override everything, and
     * view-only also denies print. browsePermission is only read from the module.
     */
    public final void loadPermissions(String permissionName, boolean ignoreLock, boolean readOnly) {
        this.addPermission = AccountUtils.getModuleId("AddID", permissionName);
        this.modifyPermission = AccountUtils.getModuleId("ModifiedID", permissionName);
        this.deletePermission = AccountUtils.getModuleId("DeleteID", permissionName);
        this.browsePermission = AccountUtils.getModuleId("BrowseID", permissionName);
        if (AppContext.isLocalMode() && !this.tableName.equals("Pos") && !this.tableName.equals("Printers") && !this.tableName.equals("Customers")) {
            this.addPermission = 1;
            this.modifyPermission = 1;
            this.deletePermission = 1;
        }
        if (this.tableName.equals("Printers") || this.tableName.equals("Customers")) {
            int mode = AccountUtils.billingMode;
            if (mode == 2 || mode == 3) {
                if (mode == 2) {
                    this.addPermission = 2;
                }
                this.modifyPermission = 2;
            }
        }
        if (this.tableName.equals("Bonds") && AccountUtils.billingMode == 15) {
            this.modifyPermission = 1;
            this.deletePermission = 1;
        }
        if (this.tableName.equals("Printers") && AccountUtils.billingMode == 14) {
            this.canEdit = false;
            this.addPermission = 1;
            this.deletePermission = 1;
        }
        if (AppContext.isLocalMode()) {
            this.deletePermission = 1;
        }
        // Billing mode 10 denies all four actions. The print rule below re-enables print only if
        // an adjust hook lets add or modify through.
        if (AccountUtils.billingMode == 10) {
            this.addPermission = 1;
            this.modifyPermission = 1;
            this.deletePermission = 1;
            this.printPermission = 1;
        }
        this.addPermission = adjustAddPermission(this.addPermission);
        this.modifyPermission = adjustModifyPermission(this.modifyPermission);
        if (this.addPermission != 1 || this.modifyPermission != 1) {
            this.printPermission = 2;
        }
        if (SettingsStore.isSyncRunning && !ignoreLock) {
            this.addPermission = 1;
            this.modifyPermission = 1;
            this.deletePermission = 1;
        }
        if (SettingsStore.isViewOnly || readOnly) {
            this.addPermission = 1;
            this.modifyPermission = 1;
            this.deletePermission = 1;
            this.printPermission = 1;
        }
        // Browsing limited to own records (5) or denied (1) narrows the filter
        if (this.browsePermission == 5) {
            if (this.secondaryFilter.equals("")) {
                this.secondaryFilter = " (1 = 1) ";
            }
            if (!this.extraFilter.equals("")) {
                this.extraFilter = TextBuilder.appendTwo(new StringBuilder(), this.extraFilter, " and ");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(this.extraFilter);
            builder.append(" ");
            builder.append(this.tableName);
            builder.append(".UserGUID = '");
            this.extraFilter = TextBuilder.appendTwo(builder, AppContext.userGuid, "'");
        } else if (this.browsePermission == 1) {
            if (this.secondaryFilter.equals("")) {
                this.secondaryFilter = " (1 = 1) ";
            }
            if (!this.extraFilter.equals("")) {
                this.extraFilter = TextBuilder.appendTwo(new StringBuilder(), this.extraFilter, " and ");
            }
            // (1 = 2) matches no row, so navigation and counts find nothing when browsing is
            // denied.
            this.extraFilter = TextBuilder.appendTwo(new StringBuilder(), this.extraFilter, " (1 = 2) ");
        }
    }

    /**
     * ImageSaveTask runs with code 1 on the UI thread. loadRecordById posts the same task with
     * code 0.
     */
    public final void postImageTask(String guid) {
        try {
            runOnUiThread(new ImageSaveTask(this, guid, 1));
        } catch (Exception e) {
            ArbGlobal.addError("DB019", e);
        }
    }

    /**
     * Only MSSQL stores images here. Deleting first and then inserting replaces any image already
     * stored for the GUID. The bitmap is bound as a statement parameter rather than put into the
     * SQL text.
     */
    public final void saveImageSql(Bitmap bitmap, String guid) {
        if (bitmap == null) {
            return;
        }
        try {
            if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                return;
            }
            String photoTable = "Images";
            if (this.isAttachmentMode) {
                photoTable = "Attachments";
            }
            AppContext.getDb().execSQL("delete from " + photoTable + " where GUID = '" + sqlText(guid) + "'");
            String insertSql = "insert into " + photoTable + " (GUID, Data) values (?, ?)";
            ArbDbStatement statement = AppContext.getDb().compileStatement(insertSql);
            statement.bindGuid(1, guid);
            statement.bindBitmap(2, bitmap);
            statement.executeInsert();
            ArbGlobal.addMes("saveImageSQL: " + insertSql);
        } catch (Exception e) {
            ArbGlobal.addError("DB033", e);
        }
    }

    /**
     * Only the identity is reset. Field contents and modes stay as they are, unlike resetFields.
     */
    public final void clearCurrentRecord() {
        this.currentGuid = "00000000-0000-0000-0000-000000000000";
        this.currentPosition = -1;
    }

    /**
     * Resets the form for a blank record through resetFields.
     */
    public void clearForm() {
        resetFields(true);
    }

    // Works out whether earlier and later records exist around the current one
    public final void loadPositionStats() throws Exception {
        // Both flags start true. For a new record, the next number comes from getCachedStats when
        // its count is non-zero, otherwise from proTableCardInfo or from max number + 1 (a max of
        // 41 shows 42). A row count of 0 disables both directions.
        this.hasPrevious = true;
        this.hasNext = true;
        if (this.currentPosition == -1) {
            PendingCounts counts = getCachedStats();
            int number;
            int rowCount;
            if (counts != null) {
                number = counts.count;
                rowCount = counts.otherCount;
            } else {
                rowCount = 0;
                number = 0;
            }
            if (number == 0) {
                if (SettingsStore.usesProcedures()) {
                    String query = "exec proTableCardInfo " + SqlLiterals.quoteEscaped(this.tableName) + ", " + Integer.toString(-1) + ", " + quotedFilter()
                            + ", " + quotedExtraFilter();
                    ArbDbCursor cursor = AppContext.getDb().rawQuery(query);
                    try {
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            number = cursor.getInt("Number");
                            rowCount = cursor.getInt("CountRow");
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    rowCount = AppContext.getDb().getCount(this.tableName, this.extraFilter);
                    String filter = !this.secondaryFilter.equals("") ? this.secondaryFilter : this.extraFilter;
                    number = AppContext.getMaxNumber(this.tableName, filter) + 1;
                }
            }
            if (rowCount == 0) {
                this.hasPrevious = false;
                this.hasNext = false;
            }
            runOnUiThread(new UiUpdateTask2(this, number, true, 0));
        } else {
            // For a saved record, hasPrevious and hasNext are true when any filtered row has a
            // smaller or a larger number. The counts come from the procedure's Smaller and Larger
            // columns or from two getCount calls. If the procedure returns no row, both counts are
            // 0.
            int smaller;
            int larger;
            if (SettingsStore.usesProcedures()) {
                String query = "exec proTableCardInfo " + SqlLiterals.quoteEscaped(this.tableName) + ", " + Integer.toString(this.currentPosition) + ", " + quotedFilter() + ", "
                        + quotedExtraFilter();
                ArbDbCursor cursor = AppContext.getDb().rawQuery(query);
                try {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        smaller = cursor.getInt("Smaller");
                        larger = cursor.getInt("Larger");
                    } else {
                        smaller = 0;
                        larger = 0;
                    }
                } finally {
                    cursor.close();
                }
            } else {
                String numberColumn = this.numberColumn;
                String smallerWhere = TextBuilder.appendInt(this.currentPosition, new StringBuilder(" ").append(numberColumn).append(" < "));
                String smallerFilter = !this.extraFilter.equals("") ? TextBuilder.newBuilder2(smallerWhere, " and ").append(this.extraFilter).toString() : smallerWhere;
                smaller = AppContext.getDb().getCount(this.tableName, smallerFilter);
                String largerWhere = TextBuilder.appendInt(this.currentPosition, TextBuilder.newBuilder3(" ", numberColumn, " > "));
                String largerFilter = !this.extraFilter.equals("") ? TextBuilder.newBuilder2(largerWhere, " and ").append(this.extraFilter).toString() : largerWhere;
                larger = AppContext.getDb().getCount(this.tableName, largerFilter);
            }
            this.hasPrevious = smaller != 0;
            this.hasNext = larger != 0;
        }
        // Posted on every path, so the navigation buttons pick up the recomputed flags.
        runOnUiThread(new ViewUpdater(this, 1));
    }

    /**
     * The listeners are attached even when the title is null. A null or empty titleText leaves the
     * existing text unchanged.
     */
    public final void reloadTitle() {
        try {
            TextView view = (TextView) findViewById(R.id.textTitle);
            view.setOnClickListener(new NavClickListener(5));
            view.setOnLongClickListener(new LongClickHandler2(this, 1));
            String title = this.titleText;
            if (title == null) {
                return;
            }
            if (!title.equals("")) {
                view.setText(this.titleText);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB036", e);
        }
    }

    @Override
    public final void confirmExit() {
        try {
            if (this.dialog != null) {
                Dialog dialog = this.dialog;
                if (dialog.isShowing()) {
                    this.dialog.dismiss();
                    return;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB150", e);
        }
        if (AppContext.isLocalMode()) {
            try {
                if (!this.confirmExit) {
                    quit();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getLang(R.string.msg_finish));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getLang(R.string.acc_ok), new DialogButtonListener2(this, 0));
                    builder.setNeutralButton(getLang(R.string.acc_cancel), new DialogClickListener4(1));
                    builder.setNegativeButton(getLang(R.string.acc_no), new DialogButtonListener2(this, 1));
                    builder.create().show();
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB162", e);
            }
        } else {
            try {
                if (this.confirmExit) {
                    if (this.currentGuid.equals("00000000-0000-0000-0000-000000000000") ? getAddPermission() != 1 : getEditPermission() != 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getLang(R.string.msg_finish));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getLang(R.string.acc_ok), new DialogButtonListener2(this, 2));
                        builder.setNeutralButton(getLang(R.string.acc_cancel), new DialogClickListener4(2));
                        builder.setNegativeButton(getLang(R.string.acc_no), new DialogButtonListener2(this, 3));
                        builder.create().show();
                        return;
                    }
                }
                quit();
            } catch (Exception e) {
                ArbGlobal.addError("DB162", e);
            }
        }
    }

    /**
     * The saved copies (savedSecurityId, savedUserGuid, updateDate) stay as loaded for
     * canEditCurrent and checkRecordUsage. The working copies may change in the editor. The
     * IsRecycleBin column is read only when showsDeleteText is false.
     */
    public final void readRecordInfo(ArbDbCursor cursor) throws Exception {
        this.isReadOnly = false;
        if (!this.showsDeleteText) {
            this.isInRecycleBin = cursor.getBool("IsRecycleBin");
        }
        this.securityId = cursor.getInt("SecurityID");
        this.savedSecurityId = cursor.getInt("SecurityID");
        this.userGuid = cursor.getGuid("UserGUID");
        this.savedUserGuid = cursor.getGuid("UserGUID");
        cursor.getDateTime("ModifiedDate");
        this.updateDate = cursor.getDateTime("ModifiedDate");
        if (!AccountUtils.allBranches && this.securityId == 2 && !this.userGuid.toUpperCase().equals(AppContext.userGuid.toUpperCase())) {
            this.isReadOnly = true;
        }
        runOnUiThread(new ViewUpdater(this, 4));
    }

    /**
     * The query runs on BackgroundTaskRunner with code 3, after the loading message is shown.
     */
    public final void loadQueryAsync(String query) {
        showMessageById(R.string.wait_loading_record);
        new BackgroundTaskRunner(this, query, 3).start();
    }

    @Override
    public void finish() {
        if (this.isModified && this.syncAfterSave) {
            runSyncIfNeeded();
            this.isModified = false;
        } else {
            confirmExit();
        }
    }
}
