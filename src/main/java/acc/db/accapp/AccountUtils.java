package acc.db.accapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class AccountUtils {

    public static boolean enabled = true;
    public static String[] folderNames;
    public static String[] itemNames;
    public static int mode = 1;
    public static boolean loaded;
    public static ItemRecord[] entryItems;
    public static FilterSettings helper = new FilterSettings();

    public static String
            basePath = "",
            billCaption = "",
            billsPatternGuids = "",
            bondsPatternGuids = "";

    public static boolean allBranches = true;

    public static void createFolder(File sdCard, String path) {
        File directory = new File(sdCard, path);
        if (!directory.isDirectory()) {
            ArbGlobal.addMes("create: " + path);
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
    }

    public static String formatAmount(double amount) {
        return formatAmountDigits(amount, false);
    }

    public static void saveToStorage(String file) {
        createDirectories(AppContext.context, SettingsStore.documentExternal, getExternalDir(), file);
    }

    public static String formatAmountDigits(double amount, boolean hideZero) {
        if (SettingsStore.decimalPlaces < 0)
            SettingsStore.decimalPlaces = 0;
        return formatNumber(amount, hideZero, SettingsStore.decimalPlaces, SettingsStore.isDeleteAllowed);
    }

    public static void createPathDefaults(boolean force) {
        if ((force) && !enabled) return;

        try {
            ArbGlobal.addMes("********************************createPathDef01");
            ensureDirectories(AppConstants.getDatabaseFolder() + "files");
            ensureDirectories(AppConstants.getDatabaseFolder() + "backups");
            ensureDirectories(AppConstants.getDatabaseFolder() + "images");
            ensureDirectories(AppConstants.getDatabaseFolder() + "logo");
            ensureDirectories(AppConstants.getDatabaseFolder() + "print");
            ensureDirectories(AppConstants.getDatabaseFolder() + "documents");
            ensureDirectories(AppConstants.getDatabaseFolder() + "reports");
            ensureDirectories(AppConstants.getDatabaseFolder() + "temp");
            ArbGlobal.addMes("****createPathDef02");
        } catch (Exception ex) {
            ArbGlobal.addError("DB339", ex);
        } finally {
            enabled = false;
        }
    }

    public static String formatAmountFromString(String text) {
        double n = ArbConvert.StrToDouble(text);
        return formatAmountDigits(n, false);
    }

    public static double fixRoundingError(double value) {
        // Check for rounding error
        try {
            String text = Double.toString(value);

            int position = text.indexOf(".");
            String bottomString;

            if (position > 0 && text.indexOf("999") > 0) {
                bottomString = text.substring(position + 1, text.length()); // digits after "." - from here we can start comparing decimals
                String res;

                boolean lastDigitEqualsNine =
                        bottomString.substring(bottomString.length() - 1, bottomString.length()).equals("9");

                if (lastDigitEqualsNine && bottomString.indexOf("999") >= 0) {
                    res = "0.";
                    int count = 1;

                    while (count < bottomString.length()) {
                        res = res + 0;
                        count += 1;
                    }

                    value = value + Double.parseDouble(res + 1);
                } else
                    // Same check on the second-to-last digit
                    if (bottomString.substring(bottomString.length() - 2, bottomString.length() - 1)
                            .equals("9") && bottomString.indexOf("999") >= 0) {
                        res = "0.";
                        int count = 2;

                        while (count < bottomString.length()) {
                            res = res + 0;
                            count += 1;
                        }

                        value = value + Double.parseDouble(res + 1);
                    }
            }
        } catch (Exception e) {
            // ignored
        }

        return value;
    }

    public static String formatNumber(double n, boolean hideZero, int digit, boolean forInputBox) {
        String roundedNumber;
        n = fixRoundingError(n);

        try {
            if (SettingsStore.isSyncEnabledDefault) {
                if (forInputBox) {
                    String strDecimal = "";
                    for (int i = 0; i < digit; i++)
                        strDecimal += "0";
                    if (!strDecimal.equals(""))
                        strDecimal = "." + strDecimal;
                    String strFormat = "#,###" + strDecimal;
                    if (!forInputBox)
                        strFormat = strFormat.replace(",", "");
                    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
                    decimalFormat.applyPattern(strFormat);
                    roundedNumber = decimalFormat.format(n);
                    if (roundedNumber.equals(strDecimal))
                        roundedNumber = "0";
                } else
                    roundedNumber = String.format(Locale.US, "%." + digit + "f", n);
            } else {
                roundedNumber = Double.toString(n);
                if (roundedNumber.indexOf("E") > 0) {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    roundedNumber = nf.format(n);
                }

                if (roundedNumber.indexOf(".") > 0) {
                    int index = roundedNumber.indexOf(".");

                    if (index > 0 && index < roundedNumber.length() - (digit + 1))
                        roundedNumber = roundedNumber.substring(0, (index + (digit + 1)));
                }
            }

            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".0") == roundedNumber.length() - 2)
                roundedNumber = roundedNumber.replace(".0", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".00") == roundedNumber.length() - 3)
                roundedNumber = roundedNumber.replace(".00", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".000") == roundedNumber.length() - 4)
                roundedNumber = roundedNumber.replace(".000", "");

            if (roundedNumber.indexOf(".") > 0) {
                int index = roundedNumber.indexOf(".");
                boolean fixed = true;

                for (int i = roundedNumber.length() - 1; i > index; i--) {
                    if (fixed) {
                        boolean hasZeroAtEnd = roundedNumber.substring(i, i + 1).equals("0");

                        if (hasZeroAtEnd)
                            roundedNumber = roundedNumber.substring(0, i);
                        else
                            fixed = false;
                    }
                }
            }

            if (roundedNumber.indexOf(".") == roundedNumber.length() - 1)
                roundedNumber = roundedNumber.replace(".", "");

            if (roundedNumber.equals("-0"))
                roundedNumber = "0";

            if (roundedNumber.equals("0")) {
                if (!hideZero)
                    return "";
                else
                    return "0";
            }

            return roundedNumber;
        } catch (Exception ignored) {
            return "0";
        }
    }

    public static String truncateToDate(String dateValue) {
        try {
            if (dateValue.trim().equals(""))
                return "";

            if (dateValue.length() > 10)
                dateValue = dateValue.substring(0, 10);
            return dateValue;
        } catch (Exception ex) {
            return dateValue;
        }
    }

    public static String formatDecimalString(double n, boolean hideZero) {
        try {
            n = fixRoundingError(n);

            String roundedNumber = Double.toString(n);
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".0") == roundedNumber.length()
                    - 2)
                roundedNumber = roundedNumber.replace(".0", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".00") == roundedNumber.length()
                    - 3)
                roundedNumber = roundedNumber.replace(".00", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".000") == roundedNumber.length()
                    - 4)
                roundedNumber = roundedNumber.replace(".000", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".0000") > 0)
                roundedNumber = roundedNumber.substring(0, roundedNumber.indexOf(".0000"));

            if (roundedNumber.equals("-0"))
                roundedNumber = "0";

            if (roundedNumber.equals("0")) {
                if (!hideZero)
                    return "";
                else
                    return "0";
            }

            return roundedNumber;
        } catch (Exception ignored) {
            return "0";
        }
    }

    public static String toUtcTimestamp(String dateTimeText) {
        // Replaces the space between date and time with "T" and appends "Z"
        try {
            String iso = dateTimeText.replace(" ", "T");
            return iso + "Z";
        } catch (Exception ex) {
            ArbGlobal.addError("DB394", ex);
            return dateTimeText;
        }
    }

    public static String formatPrice(double amount, boolean hideZero) {
        if (SettingsStore.maxItems < 0)
            SettingsStore.maxItems = 0;
        return formatNumber(amount, hideZero, SettingsStore.maxItems, false);
    }

    public static String truncateToDateTime(String dateValue) {
        try {
            if (dateValue.trim().equals(""))
                return "";

            if (dateValue.length() > 16)
                dateValue = dateValue.substring(0, 16);
            return dateValue;
        } catch (Exception ex) {
            return dateValue;
        }
    }

    public static String formatPriceFromString(String text) {
        double n = ArbConvert.StrToDouble(text);
        return formatPrice(n, false);
    }

    public static String getWeekdayName(String date) {
        try {
            if (date.trim().equals(""))
                return "";

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            calendar.setTime(sdf.parse(date));
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return "Monday";
                case Calendar.TUESDAY:
                    return "Tuesday";
                case Calendar.WEDNESDAY:
                    return "Wednesday";
                case Calendar.THURSDAY:
                    return "Thursday";
                case Calendar.FRIDAY:
                    return "Friday";
                case Calendar.SATURDAY:
                    return "Saturday";
                case Calendar.SUNDAY:
                    return "Sunday";
                default:
                    return "";
            }
        } catch (Exception e) {
            return "";
        }
    }


    public static String formatRoundedNumber(double n) {
        String roundedNumber = "0";

        try {
            n = fixRoundingError(n);
            roundedNumber = Double.toString(n);
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".0") == roundedNumber.length()
                    - 2)
                roundedNumber = roundedNumber.replace(".0", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".00") == roundedNumber.length()
                    - 3)
                roundedNumber = roundedNumber.replace(".00", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".000") == roundedNumber.length()
                    - 4)
                roundedNumber = roundedNumber.replace(".000", "");
            if (roundedNumber.equals("-0"))
                roundedNumber = "0";
            if (roundedNumber.equals("0"))
                ;
        } catch (Exception ignored) {
            // ignored
        }
        return roundedNumber;
    }

    public static void deleteFolderTree(String file) {
        File dir = getFilesDirectory(AppContext.context);
        if (dir.canWrite()) {
            deleteRecursive(dir, file);
        }
    }

    public static Bitmap loadBitmap(Context ctx, String folderUriString, File dir, String file) {
        try {
            DocumentFile document = findDocumentFile(ctx, dir, folderUriString, file, true);
            if (document == null) {
                return null;
            }
            InputStream is = AppContext.context.getContentResolver().openInputStream(document.getUri());
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                return BitmapFactory.decodeStream(bis);
            } finally {
                is.close();
                bis.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("SD008", ex);
            return null;
        }
    }

    public static boolean deleteRecursive(File basePath, String childPath) {
        try {
            File fileOrDirectory = new File(basePath, childPath);

            File[] files = fileOrDirectory.listFiles();
            if (files == null) {
                //noinspection ResultOfMethodCallIgnored
                fileOrDirectory.delete();
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory())
                    deleteRecursive(fileOrDirectory, files[i].getName());
                else
                    //noinspection ResultOfMethodCallIgnored
                    files[i].delete();
            }
            //noinspection ResultOfMethodCallIgnored
            fileOrDirectory.delete();
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("SD012", ex);
            return false;
        }
    }

    public static String readTextFile(Context ctx, String folderUriString, File dir, String file) {
        try {
            DocumentFile document = findDocumentFile(ctx, dir, folderUriString, file, true);
            if (document == null) {
                return "";
            }
            InputStream is = AppContext.context.getContentResolver().openInputStream(document.getUri());
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            String result = "";
            try {
                while ((line = br.readLine()) != null)
                    result = line;
            } finally {
                is.close();
                br.close();
            }
            return result;
        } catch (Exception ex) {
            ArbGlobal.addError("SD008", ex);
            return "";
        }
    }

    public static boolean deleteFileSafe(Context ctx, String folderUriString, File folder, String file) {
        try {
            if (folder.canWrite())
                return new File(folder, file).delete();

            if (!folderUriString.equals("")) {
                try {
                    DocumentFile document = findDocumentFile(ctx, folder, folderUriString, file, true);
                    if (document != null) {
                        document.delete();
                        return true;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("SD013", ex);
                }
                return false;
            }
            return false;
        } catch (Exception ex) {
            ArbGlobal.addError("SD014", ex);
            return false;
        }
    }

    public static void loadSession(boolean isAllBranches, String cashGuid, FilterSettings values) throws Exception {
        FilterSettings filter = new FilterSettings();

        filter.defaultStore = values.defaultStore;
        filter.defaultCostCenter = values.defaultCostCenter;
        filter.defaultBranch = values.defaultBranch;
        filter.defaultCash = values.defaultCash;
        filter.defaultAccount = values.defaultAccount;
        filter.defaultSalesman = values.defaultSalesman;
        filter.defaultCustomer = values.defaultCustomer;
        filter.defaultCurrency = values.defaultCurrency;
        filter.defaultSupplier = values.defaultSupplier;
        filter.defaultPayType = values.defaultPayType;
        filter.defaultBillPattern = values.defaultBillPattern;
        filter.defaultBondPattern = values.defaultBondPattern;
        filter.defaultPriceType = values.defaultPriceType;
        filter.defaultTheme = values.defaultTheme;
        filter.defaultPosPattern = values.defaultPosPattern;
        filter.defaultPosBondPattern = values.defaultPosBondPattern;
        filter.defaultDiscount = values.defaultDiscount;
        filter.defaultTax = values.defaultTax;
        filter.defaultPrinter = values.defaultPrinter;
        filter.defaultLanguage = values.defaultLanguage;
        AccountUtils.helper = filter;

        allBranches = isAllBranches;
        basePath = "";
        billCaption = "";
        billsPatternGuids = "";
        bondsPatternGuids = "";

        if (allBranches) {
            ArbGlobal.addMes("isAdmin: true");
        } else {
            ArbGlobal.addMes("isAdmin: false");

            String sqlText = " select KeyName, ViewID, AddID, ModifiedID, DeleteID, BrowseID from UserPower where ParentGUID = '"
                    + escapeLiteral(cashGuid) + "' ";
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.db().rawQuery(sqlText);
                entryItems = new ItemRecord[cursor.getCountRow()];
                cursor.moveToFirst();
                int i = -1;
                while (!cursor.isAfterLast()) {
                    i++;
                    entryItems[i] = new ItemRecord();
                    entryItems[i].keyName = cursor.getStr("KeyName");
                    entryItems[i].viewId = toLevel(cursor.getInt("ViewID"));
                    entryItems[i].addId = toLevel(cursor.getInt("AddID"));
                    entryItems[i].modifiedId = toLevel(cursor.getInt("ModifiedID"));
                    entryItems[i].deleteId = toLevel(cursor.getInt("DeleteID"));
                    entryItems[i].browseId = toLevel(cursor.getInt("BrowseID"));
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            if (!allBranches) {
                basePath = "";
                billCaption = "";
                billsPatternGuids = "";
                bondsPatternGuids = "";

                sqlText =
                        " select PosPatterns.GUID as PosPatternsGUID," +
                                " PosBondsPatterns.GUID as PosBondsPatternsGUID," +
                                " BillsPatterns.GUID as BillsPatternsGUID," +
                                " BondsPatterns.GUID as BondsPatternsGUID" +
                                " from PosPatterns " +
                                " inner join PosBondsPatterns on PosBondsPatterns.IsView = 1 " +
                                " inner join BillsPatterns on PosBondsPatterns.IsView = 1 " +
                                " inner join BondsPatterns on PosBondsPatterns.IsView = 1 " +
                                " where PosPatterns.IsView = 1";

                cursor = AppContext.patternsDb().rawQuery(sqlText);
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String guid1 = cursor.getGuid("PosPatternsGUID");
                        if (hasViewId(guid1) && !basePath.contains(guid1)) {
                            if (!basePath.equals(""))
                                basePath = basePath + ",";
                            basePath = basePath + "'" + guid1 + "'";
                        }

                        guid1 = cursor.getGuid("PosBondsPatternsGUID");
                        if (hasViewId(guid1) && !billCaption.contains(guid1)) {
                            if (!billCaption.equals(""))
                                billCaption = billCaption + ",";
                            billCaption = billCaption + "'" + guid1 + "'";
                        }

                        guid1 = cursor.getGuid("BillsPatternsGUID");
                        if (hasViewId(guid1) && !billsPatternGuids.contains(guid1)) {
                            if (!billsPatternGuids.equals(""))
                                billsPatternGuids = billsPatternGuids + ",";
                            billsPatternGuids = billsPatternGuids + "'" + guid1 + "'";
                        }

                        guid1 = cursor.getGuid("BondsPatternsGUID");
                        if (hasViewId(guid1) && !bondsPatternGuids.contains(guid1)) {
                            if (!bondsPatternGuids.equals(""))
                                bondsPatternGuids = bondsPatternGuids + ",";
                            bondsPatternGuids = bondsPatternGuids + "'" + guid1 + "'";
                        }

                        cursor.moveToNext();
                    }
                    if (!basePath.equals(""))
                        basePath = "(" + basePath + ")";
                    if (!billCaption.equals(""))
                        billCaption = "(" + billCaption + ")";
                    if (!billsPatternGuids.equals(""))
                        billsPatternGuids = "(" + billsPatternGuids + ")";
                    if (!bondsPatternGuids.equals(""))
                        bondsPatternGuids = "(" + bondsPatternGuids + ")";
                } finally {
                    cursor.close();
                }
            }
        }
    }

    public static void deleteEntryBond(String entryGuid) throws Exception {
        String delEntries;
        if (SettingsStore.usesProcedures()) {
            delEntries = "exec proDeleteEntryBond '" + escapeLiteral(entryGuid) + "'";
            AppContext.db().execSQL(delEntries);
        } else {
            AccountBalances.updateAccountBalances(entryGuid, true);
            delEntries = "";
            delEntries = delEntries + "delete from EntryBondsItems where ParentGUID = '"
                    + escapeLiteral(entryGuid) + "'" + ArbSQLConst.NewLineSQL;
            delEntries = delEntries + "delete from EntryBonds where GUID = '"
                    + escapeLiteral(entryGuid) + "'" + ArbSQLConst.NewLineSQL;
            AppContext.db().execSQL(delEntries);
        }
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static void moveFile(File oldFile, File newFile) {
        DbSession ctx = AppContext.context;
        String folderUriString = SettingsStore.documentExternal;
        File dir = getExternalDir();
        try {
            if (dir.canWrite()) {
                //noinspection ResultOfMethodCallIgnored
                oldFile.renameTo(newFile);
                return;
            }
            if (folderUriString.equals(""))
                return;
            try {
                DocumentFile document = findDocumentFile(ctx, dir, folderUriString, oldFile.getPath(), true);
                if (document != null)
                    //noinspection ResultOfMethodCallIgnored
                    document.renameTo(newFile.getName());
            } catch (Exception ex) {
                ArbGlobal.addError("SD017", ex);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("SD018", ex);
        }
    }

    public static void deleteBill(String guid, String modifiedDate, boolean isSales) throws Exception {
        String delBills, entryGuid;

        if (SettingsStore.usesProcedures()) {
            delBills = "exec proDeleteBill '" + escapeLiteral(guid) + "'";
            AppContext.db().execSQL(delBills);
        } else {
            ItemMoves.deleteMoves("BillItems", guid, modifiedDate, isSales, false);

            entryGuid = AppContext.db().getValueGuid("Bills", "EntryGUID",
                    DbFields.concat("GUID = '", escapeLiteral(guid), "'"));
            delBills = "";
            delBills = delBills + "delete from BillItems where ParentGUID = '"
                    + escapeLiteral(guid) + "'" + ArbSQLConst.NewLineSQL;
            delBills = delBills + "delete from Bills where GUID = '"
                    + escapeLiteral(guid) + "'" + ArbSQLConst.NewLineSQL;
            AppContext.db().execSQL(delBills);
            deleteEntryBond(entryGuid);
        }
    }

    public static void clearTempFolders() {
        try {
            deleteFolderTree(AppConstants.getDatabaseFolder()
                    + "files");
            deleteFolderTree(AppConstants.getDatabaseFolder()
                    + "backups");
            deleteFolderTree(AppConstants.getDatabaseFolder()
                    + "print");
            deleteFolderTree(AppConstants.getDatabaseFolder()
                    + "documents");
            deleteFolderTree(AppConstants.getDatabaseFolder()
                    + "temp");
        } catch (Exception ex) {
            ArbGlobal.addError("DB339", ex);
        }
    }

    public static void deleteImages(String fileName) {
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000"))
            return;
        // ***************** images
        if (!fileName.equals("") && !fileName.equals("00000000-0000-0000-0000-000000000000")) {
            DbSession ctx = AppContext.context;
            String path = AppConstants.getDatabaseFolder()
                    + "images" + File.separator + fileName;
            deleteFileSafe(ctx, "",
                    getFilesDirectory(ctx),
                    path);
        }

        if (!fileName.equals("") && !fileName.equals("00000000-0000-0000-0000-000000000000")) {
            DbSession ctx = AppContext.context;
            String path = AppConstants.getDatabaseFolder()
                    + "images" + File.separator + fileName;
            deleteFileSafe(ctx,
                    SettingsStore.documentExternal,
                    getExternalDir(),
                    path);
        }

        // ****************** logo
        if (!fileName.equals("") && !fileName.equals("00000000-0000-0000-0000-000000000000")) {
            DbSession ctx = AppContext.context;
            String path = AppConstants.getDatabaseFolder()
                    + "logo" + File.separator + fileName;
            deleteFileSafe(ctx,
                    SettingsStore.documentExternal,
                    getExternalDir(),
                    path);
        }
    }

    public static String saveBitmap(Context ctx, String folderUriString, File dir, Bitmap b, String file) {
        if (b == null)
            return "";
        try {
            if (b.isRecycled())
                return "";

            if (dir.canWrite()) {
                File dest = new File(dir, file);
                if (dest.exists())
                    //noinspection ResultOfMethodCallIgnored
                    dest.delete();

                FileOutputStream fos = new FileOutputStream(dest);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                b.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.flush();
                bos.close();
                return dest.getPath();
            }
            if (!folderUriString.equals("")) {
                deleteFileSafe(ctx, folderUriString, dir, file);
                File dirSafe = getFilesDirectory(ctx);
                String temp = ArbSQLGlobal.newGuid();
                deleteFileSafe(ctx, folderUriString, dirSafe, temp);

                // Write to a private temporary file first, then copy it into the document folder
                File tempFile = new File(dirSafe, temp);
                FileOutputStream fos = new FileOutputStream(tempFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                b.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.flush();
                bos.close();

                File newFile = new File(dirSafe, temp);
                if (newFile.exists()) {
                    File dest = new File(dir, file);
                    copyFileWithFallback(ctx, folderUriString, dir, newFile, dest, false);
                    newFile.delete();
                    return dest.getPath();
                }
            }
            return "";
        } catch (Exception ex) {
            ArbGlobal.addError("SD015", ex);
            return "";
        }
    }

}
