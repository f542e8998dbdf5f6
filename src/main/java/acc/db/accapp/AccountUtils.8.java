package acc.db.accapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;
import java.io.File;
import java.util.ArrayList;

public abstract class AccountUtils {

    public static FilterSettings helper = new FilterSettings();
    public static String bondsPatternGuids = "";
    public static String lastText = "";
    public static String[] assetReportNames;

    /**
     * Saves the journal entry first, then its items, then the Bonds row that points to that entry.
     * The return value is the bond GUID, or the all-zero GUID if the entry could not be saved.
     */
    public static String insertBond(BaseActivity2 c, String bondId, String patternId
            , String docDate, String docDateTime, String docNotes, String currencyId
            , String editorEmployeeId, ArrayList items) throws Exception {
        String entryGuid = saveEntryBond(2
                , "00000000-0000-0000-0000-000000000000"
                , docDate, docDateTime
                , docNotes
                , currencyId, 1.0, 0, true
                , AppContext.currentUserGuid
                , "00000000-0000-0000-0000-000000000000"
                , "00000000-0000-0000-0000-000000000000");

        for (int i = 0; i < items.size(); i++) {
            AccountRecord po = (AccountRecord) items.get(i);
            // Null entries in the list are skipped here but are still passed on to saveEntryItems.
            if (po != null) {
                // Each item carries the document date and time in its totalText and costText
                // fields before it is saved.
                po.totalText = docDate;
                po.costText = docDateTime;
                // Items that have no credit currency take the document currency at rate 1.0. Items
                // that already have a currency keep their own rate.
                if (po.creditCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    po.creditCurrencyGuid = currencyId;
                    po.exchangeRate = 1.0;
                }
            }
        }

        saveEntryItems(c, entryGuid, items, false, false, 1);

        // The entry items are saved before this check, so when saveEntryBond gives back the
        // all-zero GUID the items have already gone to saveEntryItems, but no bond row is written
        // and the caller gets the all-zero GUID back.
        if (entryGuid.equals("00000000-0000-0000-0000-000000000000"))
            return "00000000-0000-0000-0000-000000000000";

        // The all-zero GUID means the caller has no id yet, so a new one is made and returned to
        // the caller.
        if (bondId.equals("00000000-0000-0000-0000-000000000000"))
            bondId = ArbSQLGlobal.newGuid();
        // When no editor employee is given, the current user is recorded as the editor.
        String editorGuid = editorEmployeeId.equals("00000000-0000-0000-0000-000000000000") ? AppContext.currentUserGuid : editorEmployeeId;
        // Bond numbers count up per pattern: with 4 bonds already under this pattern the new bond
        // gets Number 5. Two inserts running at once can read the same count and get the same
        // number.
        int max = AppContext.countRows("Bonds", "BondsPatternsGUID = '" + patternId + "'") + 1;

        ArbDbStatement st = AppContext.getDatabase().compileStatement(
                " insert into Bonds " +
                        " (Number, GUID, Date, DateTime, NumberRegester, Notes, BondsPatternsGUID" +
                        ", CurrencyGUID, CurrencyVal, IsImport, AccountGUID, EntryGUID, IsOffline" +
                        ", DeviceSave, DeviceID, EditorGUID, ModifiedDate, UserGUID) " +
                        " values  " +
                        " (?, ?, ?, ?, ?, ?, ?" +
                        ", ?, ?, ?, ?, ?, ?" +
                        ", ?, ?, ?, ?, ?) ");
        st.bindInt(1, max);
        st.bindGuid(2, bondId);
        st.bindDate(3, docDate);
        st.bindDateTime(4, docDateTime);
        st.bindStr(5, "");
        st.bindStr(6, docNotes);
        st.bindGuid(7, patternId);

        st.bindGuid(8, currencyId);
        st.bindDouble(9, 1.0);
        st.bindBool(10, true);
        st.bindGuid(11, "00000000-0000-0000-0000-000000000000");
        st.bindGuid(12, entryGuid);
        st.bindBool(13, AppContext.deviceInfo.offline);
        st.bindInt(14, AppContext.getDeviceId());
        st.bindInt(15, SettingsStore.activityID);
        st.bindGuid(16, editorGuid);
        st.bindDateTime(17, AppContext.getDateTimeNow());
        st.bindGuid(18, AppContext.currentUserGuid);

        st.executeInsert();

        return bondId;
    }

    public static String[] folderNames;

    public static Bitmap loadImage(String id, boolean fromAsset) {

        // An empty id or the all-zero GUID means there is no image.
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        Bitmap bitmap = null;

        String filePath = TextHelper.appendTwo(new StringBuilder().append(Global.getDatabaseFolder()).append("images"), File.separator, id);

        bitmap = loadBitmap2(AppContext.context, "", getFilesDirectory(AppContext.context), filePath);

        if (bitmap == null && fromAsset) {
            Context context = AppContext.context;
            try {
                // The asset listing is read once and kept in folderNames for later calls. If that
                // listing throws, folderNames stays null, the loop below throws, and the outer
                // catch logs DB339 and returns null.
                if (folderNames == null) {
                    try {
                        folderNames = context.getAssets().list("images");
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB339", ex);
                    }
                }

                // Fall back to the images bundled in the assets
                for (int z = 0; z < folderNames.length; z++)
                    if (folderNames[z].equals(id))
                        return BitmapFactory.decodeStream(context.getAssets().open("images/" + id));
            } catch (Exception ex) {
                ArbGlobal.addError("DB339", ex);
            }
        }

        return bitmap;
    }

    /**
     * Creates every folder along path under external, one level at a time. It writes directly when
     * external is writable, and otherwise goes through the document tree named by
     * documentExternal. When neither is possible nothing is created.
     */
    public static void createDirectories(final Context context, final String documentExternal, final File external, String path) {
        if (external == null)
            return;

        try {
            int index = path.indexOf(File.separator);
            String filePath = "";

            // Create every parent directory of the path in turn
            while (index >= 0) {
                // A leading separator is dropped, so "/a/b" and "a/b" give the same folders.
                if (index == 0) {
                    path = path.substring(1);
                } else {
                    filePath += File.separator + path.substring(0, index);
                    // The separator stays at the front of path, and the next pass through the loop
                    // strips it in the index == 0 branch.
                    path = path.substring(index);

                    if (external.canWrite())
                        createFolder(external, filePath);
                    else if (!documentExternal.equals(""))
                        createDocumentDirectory(context, documentExternal, external, filePath);
                }
                index = path.indexOf(File.separator);
            }

            // The last part of the path, the one after the final separator, is created as a folder
            // as well.
            if (!path.equals("")) {
                String fullPath = filePath + File.separator + path;
                if (external.canWrite())
                    createFolder(external, fullPath);
                else if (!documentExternal.equals(""))
                    createDocumentDirectory(context, documentExternal, external, fullPath);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("SD001", ex);
        }
    }

    public static Bitmap loadLogo(String id){
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        Bitmap bitmap = null;

        String filePath = TextHelper.appendTwo(new StringBuilder().append(Global.getDatabaseFolder()).append("logo"), File.separator, id);

        bitmap = loadBitmap2(AppContext.context, SettingsStore.documentExternal, getExternalDir(), filePath);

        return bitmap;
    }


    public static void ensureDirectories(String path) {
        File dir = getFilesDirectory(AppContext.context);
        String documentTree = "";
        if (isWritablePath(dir, documentTree))
            createDirectories(AppContext.context, documentTree, getFilesDirectory(AppContext.context), path);

        documentTree = SettingsStore.documentExternal;
        dir = getExternalDir();
        if (isWritablePath(dir, documentTree))
            saveToStorage(path);

        // The SD card document tree is used only when isFirstLaunch is set. Otherwise an empty
        // tree is passed, so only direct writes can succeed.
        documentTree = !SettingsStore.isFirstLaunch ? "" : SettingsStore.documentSDCard;
        dir = findOtherStorage();
        if (isWritablePath(dir, documentTree)) {
            documentTree = SettingsStore.isFirstLaunch ? SettingsStore.documentSDCard : "";
            createDirectories(AppContext.context, documentTree, findOtherStorage(), path);
        }
    }

    public static Bitmap loadLocalLogo(String id){
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        Bitmap bitmap = null;

        String filePath = TextHelper.appendTwo(new StringBuilder().append(Global.getDatabaseFolder()).append("logo"), File.separator, id);

        File localExternal = getFilesDirectory(AppContext.context);
        String documentTree = "";

        bitmap = loadBitmap2(AppContext.context, documentTree, localExternal, filePath);

        return bitmap;
    }

    /**
     * Does nothing when the parent folder cannot be found in the tree or when a folder with that
     * name already exists. This keeps repeated calls from making duplicate folders.
     */
    static public void createDocumentDirectory(Context context, String documentExternal, File external, String directory) {
        try {
            DocumentFile dd = findDocumentFile(context, external, documentExternal, directory, false);
            if (dd == null)
                return;
            String directoryName = getFileNameFromPath(directory);
            DocumentFile dds = dd.findFile(directoryName);
            if (dds != null)
                return;
            dd.createDirectory(directoryName);
        } catch (Exception ex) {
            ArbGlobal.addError("SD002", ex);
        }
    }

    static public DocumentFile findDocumentFile(Context context, File external, String documentExternal, String filePath, boolean isFile) {
        try {
            String path = external.getPath();
            // Remove the external storage path from the file path.
            if (filePath.indexOf(path) >= 0)
                filePath = filePath.replace(path, "");
            // Remove the first character if it is a slash.
            if (filePath.indexOf(File.separator) == 0)
                filePath = filePath.substring(1, filePath.length());

            // Get root document by id.
            DocumentFile dd = null;
            try {
                Uri uri = Uri.parse(documentExternal);
                dd = DocumentFile.fromTreeUri(context, uri);

                // If any of these permission calls throws, the tree is treated as unavailable and
                // the method returns null.
                context.grantUriPermission(context.getPackageName(), uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Persist the permissions after device reboot.
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (Exception ex) {
                dd = null;
            }

            if (dd == null) {
                return null;
            }

            // Walk down the tree one folder name at a time.
            while (filePath.indexOf(File.separator) > 0) {
                int index = filePath.indexOf(File.separator);
                dd = dd.findFile(filePath.substring(0, index));
                if (dd == null)
                    return null;
                filePath = filePath.substring(index + 1);
            }

            // Folder lookups give back the parent of the last name, because
            // createDocumentDirectory then makes that name inside it. File lookups resolve the
            // name itself.
            if (!isFile || filePath.equals(""))
                return dd;
            return dd.findFile(filePath);
        } catch (Exception ex) {
            ArbGlobal.addError("SD019", ex);
        }
        return null;
    }
}
