/*
 * Static helpers and shared session state for the accounting app. They cover number and date
 * formatting, and file reads, writes and deletes that go straight to storage when a folder is
 * writable and otherwise through the document-tree URI in SettingsStore.documentExternal. They
 * also write bills, POS items, entry bonds and assembly operations to the database. Most database
 * methods branch on SettingsStore.usesProcedures(): they either send exec scripts to stored
 * procedures or build and check the rows locally. loadSession has to run before any permission
 * check, since getModuleId and the has*Id helpers read the entryItems, allBranches and helper
 * fields it sets.
 */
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import acc.db.tasks.DialogDismissListener;
import arb.mhm.arbsqlserver.ArbDbStatement;
import java.util.ArrayList;
import android.content.res.Configuration;
import android.os.Environment;
import arb.mhm.arbstandard.ArbShare;
import java.io.OutputStreamWriter;
import android.content.Intent;
import android.net.Uri;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbFile;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import app.report.ReportItem;
import app.report.ReportPrinter;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * Declared abstract with only static members, so it is never instantiated. Every field below is
 * shared by the whole process, so a value set by one screen, such as allBranches or helper, is
 * what every later caller sees.
 */
public abstract class AccountUtils {

    /**
     * Gate for createPathDefaults. A call with force true returns at once when this is false, and
     * the method clears it in its finally block after its first run. Forced calls therefore build
     * the folders once, while unforced calls run every time.
     */
    public static boolean enabled = true;
    /**
     * Lazily filled listing of the assets images folder, read by loadImage(id, fromAsset). It
     * stays null if listing fails and is never refreshed once set.
     */
    public static String[] folderNames;
    public static String[] itemNames;
    public static int mode = 1;
    public static boolean loaded;
    /**
     * UserPower rows of the signed-in user, one per KeyName, filled by loadSession only for a
     * restricted session. getModuleId scans it; while it is null every lookup falls through to the
     * default level 2.
     */
    public static ItemRecord[] entryItems;
    /**
     * Session filter that loadSession replaces as a whole. checkDiscount reads its percent limit,
     * buildAccountFilter its lock, unit, store, parent and active fields, and loadMergeBalance its
     * isNew flag. Until the first session is loaded it holds FilterSettings defaults.
     */
    public static FilterSettings helper = new FilterSettings();

    /**
     * For a restricted session loadSession leaves each of these as an empty string or as a
     * parenthesised list of quoted GUIDs, for example ('A','B'), ready to follow an SQL in. The
     * four lists hold, in this order, the visible POS patterns, POS bond patterns, bill patterns
     * and bond patterns. An empty value means no visible pattern and has to be checked before it
     * is put after in.
     */
    public static String
            basePath = "",
            billCaption = "",
            billsPatternGuids = "",
            bondsPatternGuids = "";

    /**
     * When true the session is unrestricted. loadSession skips the UserPower and pattern queries,
     * getModuleId grants level 2 to every key, checkDiscount always passes, and buildAccountFilter
     * and loadMergeBalance add no account or branch limits.
     */
    public static boolean allBranches = true;
    /** Set at start for the developer build (extra menu entries). */
    public static boolean isSuperUser;

    /**
     * Creates the folder sdCard/path with all missing parents when it is not already a directory.
     * The log line is written before the attempt and the mkdirs result is ignored, so a failure
     * leaves no other trace.
     */
    public static void createFolder(File sdCard, String path) {
        File directory = new File(sdCard, path);
        if (!directory.isDirectory()) {
            ArbGlobal.addMes("create: " + path);
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
    }

    /**
     * Formats with the amount decimal places. hideZero is false, so a value that comes out as zero
     * is returned as an empty string rather than "0".
     */
    public static String formatAmount(double amount) {
        return formatAmountDigits(amount, false);
    }

    /**
     * Creates each directory along file relative to primary external storage. It writes directly,
     * or through the document tree in SettingsStore.documentExternal when that storage is not
     * writable.
     */
    public static void saveToStorage(String file) {
        createDirectories(AppContext.context, SettingsStore.documentExternal, getExternalDir(), file);
    }

    /**
     * A negative SettingsStore.decimalPlaces is written back as 0, so the clamp persists in the
     * shared settings for every later caller. SettingsStore.isDeleteAllowed is passed as
     * forInputBox, which on the rounding path picks the grouped DecimalFormat over String.format.
     */
    public static String formatAmountDigits(double amount, boolean hideZero) {
        if (SettingsStore.decimalPlaces < 0)
            SettingsStore.decimalPlaces = 0;
        return formatNumber(amount, hideZero, SettingsStore.decimalPlaces, SettingsStore.isDeleteAllowed);
    }

    /**
     * Builds the eight working folders under the database folder on every storage that
     * ensureDirectories reaches: private files, primary external, and a secondary volume when one
     * is found. getFileFromIntent calls it with force true before it reads shared files.
     */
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
            // A failure is only logged. The finally block still clears enabled, so later forced
            // calls do not retry even when some folders were not made.
            ArbGlobal.addError("DB339", ex);
        } finally {
            enabled = false;
        }
    }

    /**
     * The text is parsed by ArbConvert.StrToDouble and then formatted like formatAmount, so the
     * same decimal places and the empty-for-zero rule apply.
     */
    public static String formatAmountFromString(String text) {
        double n = ArbConvert.StrToDouble(text);
        return formatAmountDigits(n, false);
    }

    /**
     * Raises a double whose decimal text shows a run of 999 by one unit of its last or
     * second-to-last printed decimal, so 1.2999 is raised by 0.0001. Values without a '.' or
     * without 999 after it come back unchanged. Any exception also returns the input unchanged,
     * for example a one-digit fraction after a 999 in the integer part.
     */
    public static double fixRoundingError(double value) {
        // Check for rounding error
        try {
            String text = Double.toString(value);

            int position = text.indexOf(".");
            String bottomString;

            // indexOf("999") > 0 admits a run anywhere after the first character. The checks below
            // then require the run inside the fraction digits, so a 999 only in the integer part
            // changes nothing.
            if (position > 0 && text.indexOf("999") > 0) {
                bottomString = text.substring(position + 1, text.length()); // digits after "." - from here we can start comparing decimals
                String res;

                boolean lastDigitEqualsNine =
                        bottomString.substring(bottomString.length() - 1, bottomString.length()).equals("9");

                if (lastDigitEqualsNine && bottomString.indexOf("999") >= 0) {
                    // res becomes "0." followed by one zero fewer than the fraction has digits, so
                    // appending 1 gives one unit of the last decimal. For the four-digit fraction
                    // 2999 it builds 0.000 and adds 0.0001.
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
                        // Same construction one place higher: with count starting at 2 the step is
                        // one unit of the second-to-last decimal. So 2.49991, whose fraction has
                        // five digits, gets 0.0001 added.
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

    /**
     * Turns n into display text with at most digit decimals. With
     * SettingsStore.isSyncEnabledDefault the value is rounded; without it the Double.toString text
     * is cut after digit decimals without rounding. Trailing fraction zeros and a dangling '.' are
     * then removed and -0 becomes 0. A zero result is returned as an empty string when hideZero is
     * false and as "0" when it is true, and any exception gives "0".
     */
    public static String formatNumber(double n, boolean hideZero, int digit, boolean forInputBox) {
        String roundedNumber;
        // fixRoundingError runs first, so both branches format the adjusted value.
        n = fixRoundingError(n);

        try {
            if (SettingsStore.isSyncEnabledDefault) {
                // forInputBox picks a grouped DecimalFormat. Otherwise String.format rounds
                // half-up in the US locale without grouping, so 3.14159 with digit 2 gives "3.14".
                if (forInputBox) {
                    String strDecimal = "";
                    // Builds the fraction part of the pattern. digit 2 gives ".00" and the pattern
                    // "#,###.00"; digit 0 gives no fraction and just "#,###".
                    for (int i = 0; i < digit; i++)
                        strDecimal += "0";
                    if (!strDecimal.equals(""))
                        strDecimal = "." + strDecimal;
                    String strFormat = "#,###" + strDecimal;
                    if (!forInputBox)
                        strFormat = strFormat.replace(",", "");
                    // The US locale fixes ',' for grouping and '.' for decimals whatever the
                    // device locale, and the '.'-based stripping below relies on that.
                    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
                    decimalFormat.applyPattern(strFormat);
                    roundedNumber = decimalFormat.format(n);
                    // "#,###" has no required integer digit, so a value that rounds to zero prints
                    // as just the fraction, such as ".00". That case is mapped to "0" here.
                    if (roundedNumber.equals(strDecimal))
                        roundedNumber = "0";
                } else
                    roundedNumber = String.format(Locale.US, "%." + digit + "f", n);
            } else {
                roundedNumber = Double.toString(n);
                // Double.toString switches to scientific notation for large and tiny magnitudes,
                // such as 1.0E7. The default-locale NumberFormat rewrites the value in plain
                // digits without grouping.
                if (roundedNumber.indexOf("E") > 0) {
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    roundedNumber = nf.format(n);
                }

                if (roundedNumber.indexOf(".") > 0) {
                    int index = roundedNumber.indexOf(".");

                    // Truncates rather than rounds. For "3.14159" and digit 2 the dot is at index
                    // 1 and 1 < 7 - 3, so the text is cut to "3.14"; shorter fractions are left as
                    // they are.
                    if (index > 0 && index < roundedNumber.length() - (digit + 1))
                        roundedNumber = roundedNumber.substring(0, (index + (digit + 1)));
                }
            }

            // These three checks drop a fraction of only zeros when it is at the very end, so
            // "5.0" becomes "5". Longer zero tails are handled by the loop below.
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".0") == roundedNumber.length() - 2)
                roundedNumber = roundedNumber.replace(".0", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".00") == roundedNumber.length() - 3)
                roundedNumber = roundedNumber.replace(".00", "");
            if (roundedNumber.indexOf(".") > 0 && roundedNumber.indexOf(".000") == roundedNumber.length() - 4)
                roundedNumber = roundedNumber.replace(".000", "");

            if (roundedNumber.indexOf(".") > 0) {
                int index = roundedNumber.indexOf(".");
                boolean fixed = true;

                // Walks back from the last character toward the dot, cutting one trailing '0' per
                // step until the first non-zero digit clears fixed, so "12.500" becomes "12.5".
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

            // A fraction of only zeros leaves the dot last, as "12.0000" becomes "12." after the
            // loop, and the dot is then removed.
            if (roundedNumber.indexOf(".") == roundedNumber.length() - 1)
                roundedNumber = roundedNumber.replace(".", "");

            // Negative values that round or truncate to zero print as "-0" and are folded into the
            // zero case.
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

    /**
     * Keeps the first ten characters, the yyyy-MM-dd part of a date-time text. Blank input gives
     * "", shorter text is returned unchanged, and a null input fails inside the try and is
     * returned as null.
     */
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

    /**
     * Formats n at full Double.toString precision with no decimal limit. Tails of .0, .00 or .000
     * at the end are dropped, and the text is cut at the first ".0000", so 3.00001 gives "3". Zero
     * follows the same hideZero rule as formatNumber.
     */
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

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into the ISO form with 'T' and a trailing 'Z'. No time-zone
     * conversion is made, so the clock value is kept as given, and every space is replaced, not
     * only the first. A null input is logged and returned as is.
     */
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

    /**
     * Formats a price with SettingsStore.maxItems as its decimal count, clamping a negative value
     * to 0 in the shared settings. forInputBox is false, so the rounding path has no grouping.
     */
    public static String formatPrice(double amount, boolean hideZero) {
        if (SettingsStore.maxItems < 0)
            SettingsStore.maxItems = 0;
        return formatNumber(amount, hideZero, SettingsStore.maxItems, false);
    }

    /** The start of the business day of a date: the date at the day-number start time. */
    public static String getDayStart(String date) {
        // SettingsStore.closingTime is expected as HH:mm, since getNextNumbers resets any other
        // length to 00:00, so the result reads like "yyyy-MM-dd HH:mm". An empty date gives just a
        // space and the time.
        return truncateToDate(date) + " " + SettingsStore.closingTime;
    }

    /**
     * Keeps the first sixteen characters, "yyyy-MM-dd HH:mm", dropping seconds and anything after
     * them. Blank gives "" and shorter text is unchanged.
     */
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

    /**
     * Parses with ArbConvert.StrToDouble and formats with the price decimals, so zero comes back
     * as an empty string.
     */
    public static String formatPriceFromString(String text) {
        double n = ArbConvert.StrToDouble(text);
        return formatPrice(n, false);
    }

    /**
     * Returns the English weekday name of a yyyy-MM-dd date. Blank or unparseable input gives an
     * empty string because the parse exception is caught. Text after the date, such as a time, is
     * ignored, since SimpleDateFormat.parse reads only from the start.
     */
    public static String getWeekdayName(String date) {
        try {
            if (date.trim().equals(""))
                return "";

            Calendar calendar = Calendar.getInstance();
            // Both the parser and the Calendar use the default time zone, so the parsed midnight
            // falls on the same calendar day the text names.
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


    /**
     * Same stripping as formatDecimalString, without the ".0000" cut and without a hideZero
     * choice: zero is returned as "0". An exception returns whatever text was built so far,
     * starting from "0".
     */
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

    /**
     * Deletes the tree at file relative to the app's private files directory, and only when that
     * directory is writable. Nothing is returned or logged when it is not.
     */
    public static void deleteFolderTree(String file) {
        File dir = getFilesDirectory(AppContext.context);
        if (dir.canWrite()) {
            deleteRecursive(dir, file);
        }
    }

    /**
     * Decodes an image found through the document tree at folderUriString. ctx is used only to
     * find the document; the stream is opened with AppContext.context's content resolver. Returns
     * null when the document is missing or on any error, which is logged.
     */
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

    /**
     * Deletes basePath/childPath depth first: a directory's children go before the directory,
     * because a non-empty directory cannot be deleted. A plain or missing path has no listing and
     * is deleted directly. Returns true even when single deletes fail, since their results are
     * ignored, and false only when an exception is thrown.
     */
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

    /**
     * Reads a text file through the document tree and returns only its last line, because each
     * line read overwrites result. A missing document, an empty file or an error gives "".
     * readLastLine uses this when primary storage is not writable.
     */
    public static String readTextFile(Context ctx, String folderUriString, File dir, String file) {
        try {
            DocumentFile document = findDocumentFile(ctx, dir, folderUriString, file, true);
            if (document == null) {
                return "";
            }
            InputStream is = AppContext.context.getContentResolver().openInputStream(document.getUri());
            // InputStreamReader without a charset decodes with the platform default charset.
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

    /**
     * Deletes folder/file directly when the folder is writable and returns File.delete's result.
     * Otherwise, with a document-tree URI, it deletes the matching document and returns true once
     * one was found. An empty URI on an unwritable folder, a missing document or any error gives
     * false.
     */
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

    /**
     * Starts a user's session. It builds a fresh FilterSettings from the default choices in
     * values, fills in the user's names, discount limit and pattern restriction from Users, and
     * publishes it as helper. For a restricted session it then loads the user's UserPower rows
     * into entryItems and builds the four visible-pattern GUID lists. Database errors are thrown
     * to the caller.
     */
    public static void loadSession(boolean isAllBranches, String cashGuid, FilterSettings values) throws Exception {
        // A new object is filled field by field, so helper is a separate instance from values.
        // Fields of values not listed here keep their FilterSettings defaults.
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
        filter.userGuid = cashGuid;
        // The user's own row: the names on the prints, the discount limit and the patterns
        // restriction of the reports.
        ArbDbCursor userCursor = null;
        try {
            userCursor = AppContext.getDb().rawQuery(" select Name, LatinName, MaxDiscRate, IsShowPatternsOnly from Users where GUID = "
                    + SqlLiterals.quoteGuid(cashGuid));
            userCursor.moveToFirst();
            // When no Users row matches, the name, percent and restriction fields keep their
            // FilterSettings defaults instead of failing.
            if (!userCursor.isAfterLast()) {
                filter.userNameArabic = userCursor.getStr("Name");
                filter.userName = userCursor.getStr("LatinName").equals("") ? filter.userNameArabic : userCursor.getStr("LatinName");
                filter.percent = userCursor.getDouble("MaxDiscRate");
                filter.restrictPatterns = userCursor.getBool("IsShowPatternsOnly");
            }
        } finally {
            if (userCursor != null)
                userCursor.close();
        }
        // helper is replaced only after the user query succeeded; if the query throws, the
        // previous session's filter stays in place.
        AccountUtils.helper = filter;

        // The four lists are reset for both kinds of session, so an unrestricted session never
        // keeps a previous user's lists.
        allBranches = isAllBranches;
        basePath = "";
        billCaption = "";
        billsPatternGuids = "";
        bondsPatternGuids = "";

        // An unrestricted session leaves entryItems as it was. getModuleId returns before reading
        // it while allBranches is true.
        if (allBranches) {
            ArbGlobal.addMes("isAdmin: true");
        } else {
            ArbGlobal.addMes("isAdmin: false");

            String sqlText = " select KeyName, ViewID, AddID, ModifiedID, DeleteID, BrowseID from UserPower where ParentGUID = '"
                    + escapeLiteral(cashGuid) + "' ";
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(sqlText);
                // The array is sized from the row count and filled by position, one ItemRecord per
                // UserPower row.
                entryItems = new ItemRecord[cursor.getCountRow()];
                cursor.moveToFirst();
                int i = -1;
                while (!cursor.isAfterLast()) {
                    i++;
                    entryItems[i] = new ItemRecord();
                    entryItems[i].keyName = cursor.getStr("KeyName");
                    // Stored levels 0 to 4 become 1 to 5, and the has*Id helpers treat the
                    // resulting 2 as allowed. A stored 1 therefore grants and a stored 0 denies.
                    entryItems[i].viewId = toOneBasedIndex(cursor.getInt("ViewID"));
                    entryItems[i].addId = toOneBasedIndex(cursor.getInt("AddID"));
                    entryItems[i].modifiedId = toOneBasedIndex(cursor.getInt("ModifiedID"));
                    entryItems[i].deleteId = toOneBasedIndex(cursor.getInt("DeleteID"));
                    entryItems[i].browseId = toOneBasedIndex(cursor.getInt("BrowseID"));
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

                // entryItems must already be filled when this query is read, because hasViewId
                // below looks up each pattern GUID as a UserPower key. Run earlier, it would test
                // the patterns against the previous session's rows, or pass them all while
                // entryItems is still null.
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

                cursor = AppContext.getDb().rawQuery(sqlText);
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String patternGuid = cursor.getGuid("PosPatternsGUID");
                        // A pattern GUID joins its list only when the user's UserPower row keyed
                        // by that GUID grants view. The contains check skips GUIDs already added,
                        // since the joined rows repeat them. Entries are comma-separated and
                        // single-quoted.
                        if (hasViewId(patternGuid) && !basePath.contains(patternGuid)) {
                            if (!basePath.equals(""))
                                basePath = basePath + ",";
                            basePath = basePath + "'" + patternGuid + "'";
                        }

                        patternGuid = cursor.getGuid("PosBondsPatternsGUID");
                        if (hasViewId(patternGuid) && !billCaption.contains(patternGuid)) {
                            if (!billCaption.equals(""))
                                billCaption = billCaption + ",";
                            billCaption = billCaption + "'" + patternGuid + "'";
                        }

                        patternGuid = cursor.getGuid("BillsPatternsGUID");
                        if (hasViewId(patternGuid) && !billsPatternGuids.contains(patternGuid)) {
                            if (!billsPatternGuids.equals(""))
                                billsPatternGuids = billsPatternGuids + ",";
                            billsPatternGuids = billsPatternGuids + "'" + patternGuid + "'";
                        }

                        patternGuid = cursor.getGuid("BondsPatternsGUID");
                        if (hasViewId(patternGuid) && !bondsPatternGuids.contains(patternGuid)) {
                            if (!bondsPatternGuids.equals(""))
                                bondsPatternGuids = bondsPatternGuids + ",";
                            bondsPatternGuids = bondsPatternGuids + "'" + patternGuid + "'";
                        }

                        cursor.moveToNext();
                    }
                    // Wraps each non-empty list in parentheses, so 'A','B' becomes ('A','B'); an
                    // empty list stays empty.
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

    /**
     * Hard-deletes an entry bond and its items. With stored procedures proDeleteEntryBond does the
     * work. Locally, account balances are updated from the entry while its rows still exist, then
     * the items and the header are removed in one batch. deleteEntryBonds is the recycle-bin
     * variant.
     */
    public static void deleteEntryBond(String entryGuid) throws Exception {
        String delEntries;
        if (SettingsStore.usesProcedures()) {
            delEntries = "exec proDeleteEntryBond '" + escapeLiteral(entryGuid) + "'";
            AppContext.getDb().execSQL(delEntries);
        } else {
            // Runs before the delete, while the entry's rows still exist. saveEntryItems likewise
            // calls it with true before removing items and with false after writing new ones.
            AccountUtils2.updateAccountBalances(entryGuid, true);
            delEntries = "";
            // Items are deleted before the header, and both statements go to execSQL as one text
            // joined by ArbSQLConst.NewLineSQL.
            delEntries = delEntries + "delete from EntryBondsItems where ParentGUID = '"
                    + escapeLiteral(entryGuid) + "'" + ArbSQLConst.NewLineSQL;
            delEntries = delEntries + "delete from EntryBonds where GUID = '"
                    + escapeLiteral(entryGuid) + "'" + ArbSQLConst.NewLineSQL;
            AppContext.getDb().execSQL(delEntries);
        }
    }

    /**
     * Doubles single quotes so the value can sit inside an SQL '...' literal: it's becomes it''s.
     * A null value passes through and concatenates as the text null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Renames oldFile to newFile directly when primary external storage is writable. Otherwise,
     * with a document tree set, the document at oldFile's path is renamed to newFile's bare name,
     * so the file keeps its folder. Failures are logged, not thrown, and the rename results are
     * ignored.
     */
    public static void moveFile(File oldFile, File newFile) {
        AppMenuBase ctx = AppContext.mainActivity;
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

    /**
     * Hard-deletes a bill. With stored procedures proDeleteBill does all of it. Locally the stock
     * effect is reversed, the EntryGUID is read while the bill row still exists, the items and the
     * bill are deleted, and then the linked entry bond is hard-deleted. deleteBill2 is the
     * recycle-bin variant.
     */
    public static void deleteBill(String guid, String storeGuid, boolean isSales) throws Exception {
        String delBills, entryGuid;

        if (SettingsStore.usesProcedures()) {
            delBills = "exec proDeleteBill '" + escapeLiteral(guid) + "'";
            AppContext.getDb().execSQL(delBills);
        } else {
            // The bill's stock effect is reversed before its rows are deleted.
            MaterialCostCalc.adjustStockFromBill("BillItems", guid, storeGuid, isSales, false);

            // Read before the delete below, because once the Bills row is gone its EntryGUID can
            // no longer be found.
            entryGuid = AppContext.getDb().getValueGuid("Bills", "EntryGUID",
                    TextBuilder.concat3("GUID = '", escapeLiteral(guid), "'"));
            delBills = "";
            delBills = delBills + "delete from BillItems where ParentGUID = '"
                    + escapeLiteral(guid) + "'" + ArbSQLConst.NewLineSQL;
            delBills = delBills + "delete from Bills where GUID = '"
                    + escapeLiteral(guid) + "'" + ArbSQLConst.NewLineSQL;
            AppContext.getDb().execSQL(delBills);
            deleteEntryBond(entryGuid);
        }
    }

    /**
     * Deletes the working folders files, backups, print, documents and temp from the private files
     * directory. images, logo and reports are kept. ensureDirectories can make the deleted folders
     * again.
     */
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

    /**
     * Removes the image stored under fileName from the private images folder and from the external
     * images folder, then the external logo of the same name. Blank or all-zero names are ignored.
     * Each delete runs on its own, so a missing copy does not stop the others.
     */
    public static void deleteImages(String fileName) {
        if (fileName.equals("") || fileName.equals("00000000-0000-0000-0000-000000000000"))
            return;
        // ***************** images
        if (!fileName.equals("") && !fileName.equals("00000000-0000-0000-0000-000000000000")) {
            AppMenuBase ctx = AppContext.mainActivity;
            String path = AppConstants.getDatabaseFolder()
                    + "images" + File.separator + fileName;
            // The empty URI makes this a direct-only delete from private storage; the next two
            // deletes may go through the document tree.
            deleteFileSafe(ctx, "",
                    getFilesDirectory(ctx),
                    path);
        }

        if (!fileName.equals("") && !fileName.equals("00000000-0000-0000-0000-000000000000")) {
            AppMenuBase ctx = AppContext.mainActivity;
            String path = AppConstants.getDatabaseFolder()
                    + "images" + File.separator + fileName;
            deleteFileSafe(ctx,
                    SettingsStore.documentExternal,
                    getExternalDir(),
                    path);
        }

        // ****************** logo
        if (!fileName.equals("") && !fileName.equals("00000000-0000-0000-0000-000000000000")) {
            AppMenuBase ctx = AppContext.mainActivity;
            String path = AppConstants.getDatabaseFolder()
                    + "logo" + File.separator + fileName;
            deleteFileSafe(ctx,
                    SettingsStore.documentExternal,
                    getExternalDir(),
                    path);
        }
    }

    /**
     * Writes bitmap as JPEG at quality 85 to dir/file and returns that path. A writable dir is
     * written directly, replacing any old file. Otherwise, with a document tree, the old document
     * is deleted and the image is written to a temporary file named by a new GUID in the private
     * files directory. That file is copied into the tree and removed. A null or recycled bitmap,
     * no usable route or any error returns "".
     */
    public static String saveBitmap(Context ctx, String folderUriString, File dir, Bitmap bitmap, String file) {
        if (bitmap == null)
            return "";
        try {
            if (bitmap.isRecycled())
                return "";

            if (dir.canWrite()) {
                File dest = new File(dir, file);
                if (dest.exists())
                    //noinspection ResultOfMethodCallIgnored
                    dest.delete();

                FileOutputStream fos = new FileOutputStream(dest);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.flush();
                bos.close();
                return dest.getPath();
            }
            if (!folderUriString.equals("")) {
                // The old copy is removed first because copyFileWithFallback is called with
                // overwrite false and would otherwise keep the existing document.
                deleteFileSafe(ctx, folderUriString, dir, file);
                File dirSafe = getFilesDirectory(ctx);
                String temp = ArbSQLGlobal.newGuid();
                deleteFileSafe(ctx, folderUriString, dirSafe, temp);

                // Write to a private temporary file first, then copy it into the document folder
                File tempFile = new File(dirSafe, temp);
                FileOutputStream fos = new FileOutputStream(tempFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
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


    public static boolean cacheReady;


    /**
     * Splits entry lines whose debitCurrencyGuid names a Type 2 Cost record into one line per
     * CostItems row. Each new line carries Rate percent of the parent's debit, credit and balance,
     * with that row's CostGUID in debitCurrencyGuid, so a 200 debit over rates 60 and 40 gives
     * lines of 120 and 80. The new lines are appended to recs and the parent line is then emptied.
     */
    public static void expandCostItems(ArrayList<AccountRecord> recs) throws Exception {
        ArbDbCursor cursor = null;
        String guids = "";
        // Builds a comma-separated list of distinct quoted GUIDs; the contains test on the growing
        // string is what removes duplicates.
        for (int n = 0 ; n < recs.size() ; n++) {
            if (!recs.get(n).debitCurrencyGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    !guids.contains(recs.get(n).debitCurrencyGuid)) {
                if (!guids.equals(""))
                    guids += ",";
                guids += SqlLiterals.quoteGuid(recs.get(n).debitCurrencyGuid);
            }
        }
        if (guids.equals(""))
            return;
        try {
            String sql;
            sql =
                    " select GUID from Cost" +
                            " where Type = 2" +
                            " and GUID in (" + guids + ")";

            // Only Type 2 cost records among the named GUIDs are split. An empty result returns
            // early, and the finally block still closes the cursor.
            cursor = AppContext.getDb().rawQuery(sql);
            if (cursor.getCountRow() == 0)
                return;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String costGuid = cursor.getGuid("GUID");

                sql =
                        " select CostItems.CostGUID, CostItems.Rate" +
                        " from Cost " +
                        " inner join CostItems on CostItems.ParentGUID = Cost.GUID " +
                        " where Type = 2" +
                        " and Cost.GUID = " + SqlLiterals.quoteGuid(costGuid) +
                        " order by CostItems.Number ";
                ArbDbCursor rateCursor = AppContext.getDb().rawQuery(sql);
                try {
                    // recs grows while this loop runs and its size is re-read on each pass, so
                    // appended lines are visited too. They match here only when their CostItems
                    // GUID is the same cost being expanded.
                    for (int n = 0 ; n < recs.size() ; n++) {
                        // Lines with neither debit nor credit are not split, even when they carry
                        // a balance.
                        if (recs.get(n).debitCurrencyGuid.equals(costGuid) &&
                            (recs.get(n).debitAmount != 0 || recs.get(n).creditAmount != 0)) {
                            rateCursor.moveToFirst();
                            while (!rateCursor.isAfterLast()) {
                                String itemCostGuid = rateCursor.getGuid("CostGUID");
                                double debit = recs.get(n).debitAmount * rateCursor.getDouble("Rate") / 100;
                                double credit = recs.get(n).creditAmount * rateCursor.getDouble("Rate") / 100;
                                double balance = recs.get(n).balance * rateCursor.getDouble("Rate") / 100;

                                AccountRecord item = new AccountRecord();
                                item.parentGuid = recs.get(n).parentGuid;
                                item.creditCurrencyGuid = recs.get(n).creditCurrencyGuid;
                                item.debitAmount = debit;
                                item.creditAmount = credit;
                                item.balance = balance;
                                item.debitCurrencyGuid = itemCostGuid;
                                item.note = recs.get(n).note;
                                item.exchangeRate = recs.get(n).exchangeRate;
                                item.branchGuid = recs.get(n).branchGuid;
                                item.totalText = recs.get(n).totalText;
                                item.costText = recs.get(n).costText;
                                item.costGuid = recs.get(n).costGuid;
                                recs.add(item);

                                rateCursor.moveToNext();
                            }
                            // Clears the parent's debit and credit and sets its account to the
                            // all-zero GUID, so its amounts are not counted again next to the
                            // split items. Its balance is left as it was.
                            recs.get(n).debitAmount = 0d;
                            recs.get(n).creditAmount = 0d;
                            recs.get(n).parentGuid = "00000000-0000-0000-0000-000000000000";
                        }
                    }
                } finally {
                    rateCursor.close();
                }

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Saves a bitmap as the external-storage image for id under the database folder's images
     * subfolder. Blank and all-zero ids are ignored, and the path that saveBitmap returns is
     * dropped.
     */
    public static void saveImage(Bitmap imgBitmap, String id) {
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return;

        String imgName = AppConstants.getDatabaseFolder() + "images" + File.separator + id;
        saveBitmap(AppContext.mainActivity, SettingsStore.documentExternal, getExternalDir(), imgBitmap, imgName);
    }


    /**
     * Shows the bitmap in a bottom dialog titled with SettingsStore.activityID. A null bitmap
     * shows nothing, and a layout or view error is logged instead of thrown.
     */
    public static void showImageDialog(BaseActivity2 activity, Bitmap imgBitmap) {
        try {
            if (imgBitmap == null)
                return;

            AlignedDialog customDialog = new AlignedDialog(activity, R.layout.custom_image, R.style.BottomDownDialog);
            TextView lblTitle = customDialog.findViewById(R.id.LblTitle);
            lblTitle.setText("ID: " + SettingsStore.activityID);

            ImageView imgLogo = customDialog.findViewById(R.id.imgLogo);
            imgLogo.setImageBitmap(imgBitmap);

            Button btnVoidOk = customDialog.findViewById(R.id.VoidOk);
            btnVoidOk.setOnClickListener(new DialogDismissListener(customDialog, 3));

            customDialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB331", e);
        }
    }


    /**
     * Like saveImage but into the private files directory with no document tree, so only
     * saveBitmap's direct write path is used.
     */
    public static void saveImageLocal(Bitmap imgBitmap, String id) {
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return;

        String imgName = AppConstants.getDatabaseFolder() + "images" + File.separator + id;
        saveBitmap(AppContext.mainActivity, "", getFilesDirectory(AppContext.mainActivity), imgBitmap, imgName);
    }


    /**
     * Turns the lines of assembled materials in the given bills into assembly operations. Both
     * patterns are read from AssemblePatterns first. The matching lines are then summed per store,
     * date, material and unit, and each store-and-date group becomes two bills through saveBill
     * plus an AssembleOperation row linking them. billType 2 selects lines on input patterns; any
     * other value selects lines on output patterns.
     */
    @SuppressWarnings("ConstantConditions")
    public static void generateAssembleOperations(MigrateBilling migBilling, String billsGuids, String patGuid, int billType) throws Exception {
        ArbGlobal.addMes("setAssemble: 00");

        // billsGuids is pasted into an in (...) list, so it must already be comma-separated quoted
        // GUIDs. An empty list returns before any query.
        if (billsGuids.equals(""))
            return;

        ArbGlobal.addMes("setAssemble: 01");
        //check materials assemble
        String condition = "AssembleMaterial.ParentGUID in (" +
                "  select BillItems.MaterialGUID from BillItems " +
                " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
                " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                " where BillsPatterns.IsInput = " + SqlLiterals.toSqlBit(billType == 2) + " and BillItems.ParentGUID in (" + billsGuids + ") " +
                " )";

        // Stops early when none of the lines' materials has an AssembleMaterial definition, so
        // bills without assembled goods cost only this count query.
        if (AppContext.getDb().getCount("AssembleMaterial", condition) <= 0)
            return;

        ArbGlobal.addMes("setAssemble: 02");
        String patNewGuid = "";
        String patOldGuid = "";
        String accountCash = "";
        String accountCashIn = "";
        int costPrice = 1;
        boolean autoWarehouses = false;
        // The pattern reached through PatternsOutGUID supplies patOldGuid, its cash account, its
        // cost-price method and the warehouse-posting flags. If the assembly pattern or its out
        // pattern is missing, nothing is written.
        String sql =
                " select BillsPatterns.* from AssemblePatterns " +
                        " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID " +
                        " where AssemblePatterns.GUID = " + SqlLiterals.quoteGuid(patGuid) + " ";
        ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast())
                return;
            patOldGuid = cursor.getGuid("GUID");
            cursor.getGuid("DefBillAccGUID");
            cursor.getGuid("DefDiscAccGUID");
            accountCash = cursor.getGuid("DefCashAccGUID");
            cursor.getGuid("DefBankAccGUID");
            cursor.getGuid("DefStoreGUID");
            cursor.getGuid("DefExtraAccGUID");
            cursor.getGuid("DefTaxAccGUID");
            cursor.getGuid("CostGUID");
            costPrice = cursor.getInt("DefCostPrice");
            cursor.getBool("IsAutoEntry");
            boolean isAutoWarehouses = cursor.getBool("IsAutoWarehouses");
            // IsNotPostWarehouses overrides IsAutoWarehouses: when it is set, autoWarehouses is
            // false whatever the other flag says. The result is passed to saveBill as isPosted.
            autoWarehouses = cursor.getBool("IsNotPostWarehouses") ? false : isAutoWarehouses;
        } finally {
            cursor.close();
        }

        ArbGlobal.addMes("setAssemble: 03");
        // The pattern reached through PatternsInGUID gives patNewGuid and the cash account of the
        // other bill. A missing row again ends the method before any write.
        sql =
                " select BillsPatterns.* from AssemblePatterns " +
                        " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID " +
                        " where AssemblePatterns.GUID = " + SqlLiterals.quoteGuid(patGuid) + " ";
        ArbDbCursor cursor2 = AppContext.getDb().rawQuery(sql);
        try {
            cursor2.moveToFirst();
            if (cursor2.isAfterLast())
                return;
            patNewGuid = cursor2.getGuid("GUID");
            cursor2.getGuid("DefBillAccGUID");
            cursor2.getGuid("DefDiscAccGUID");
            accountCashIn = cursor2.getGuid("DefCashAccGUID");
            cursor2.getGuid("DefBankAccGUID");
            cursor2.getGuid("DefStoreGUID");
            cursor2.getGuid("DefExtraAccGUID");
            cursor2.getGuid("DefTaxAccGUID");
            cursor2.getGuid("CostGUID");
        } finally {
            cursor2.close();
        }

        ArbGlobal.addMes("setAssemble: 04");
        // Sums price × quantity, quantity and bonus per store, date, material and unit. The unit
        // number picks the material's Unit2Fact to Unit5Fact, or 1, as Fact. Rows are ordered by
        // store and date, so each group that the loop below closes is contiguous.
        sql =
                " select Bills.StoreGUID, Bills.Date, it.MaterialGUID as MatGuid, sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty, sum(it.BonusQty) as BonusQty " +
                " ,it.Unity as Unity " +
                " ,case it.Unity " +
                "   When 1 then Materials.Unit2Fact " +
                "   When 2 then Materials.Unit3Fact " +
                "   When 3 then Materials.Unit4Fact " +
                "   When 4 then Materials.Unit5Fact " +
                "   else 1 " +
                " end as Fact " +
                " from BillItems as it " +
                " inner join Bills on Bills.GUID = it.ParentGUID " +
                " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                " inner join Materials on Materials.GUID = MaterialGUID " +
                " where it.ParentGUID in (" + billsGuids + ") and MaterialGUID in (select ParentGUID from AssembleMaterial) and BillsPatterns.IsInput = " + SqlLiterals.toSqlBit(billType == 2) +
                " group by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact ";
        sql += " order by Bills.StoreGUID, Bills.Date, it.MaterialGUID, it.Unity ";

        cursor2 = AppContext.getDb().rawQuery(sql);
        ArbGlobal.addMes("setAssemble: 05");
        try {
            // Lines of the current store-and-date group; the list is cleared after each group is
            // written.
            ArrayList<ItemTotals> items = new ArrayList<>();
            cursor2.moveToFirst();
            while (!cursor2.isAfterLast()) {
                String storeGuid = cursor2.getGuid("StoreGUID");

                String date = cursor2.getDate("Date", false);
                // Rows whose summed quantity is zero, such as bonus-only rows, are left out of the
                // operation.
                if (cursor2.getDouble("Qty") != 0) {
                    double mFact = cursor2.getDouble("Fact");
                    // A zero unit factor is treated as 1, so later divisions by unityFactor stay
                    // finite.
                    if (mFact == 0) mFact = 1;
                    ItemTotals item = new ItemTotals();
                    item.materialGuid = cursor2.getGuid("MatGuid");
                    item.price = 0;
                    item.qty = cursor2.getDouble("Qty");
                    item.bonusQty = cursor2.getDouble("BonusQty");
                    item.unity = cursor2.getInt("Unity");
                    item.unityFactor = mFact;
                    items.add(item);
                }

                // After this step the test below reads as (next row has the same date and store)
                // or (nothing collected yet). A group therefore closes on the last row or when
                // store or date changes, and a group whose rows were all skipped writes nothing.
                // Store GUIDs are compared upper-cased, so differences in case do not split a
                // group.
                cursor2.moveToNext();
                // keep collecting while the next row has the same store and date
                if (!cursor2.isAfterLast() && (
                        date.equals(cursor2.getDate("Date", false)) &&
                                storeGuid.toUpperCase().equals(cursor2.getGuid("StoreGUID").toUpperCase()) )
                        || items.size() <= 0)
                    continue;

                String billCurrencyGuid = AppContext.defaultCurrency.guid;
                // Operation numbers run per assembly pattern: the highest Number already used with
                // patGuid, plus one.
                int newNumber = AppContext.getMaxNumber("AssembleOperation", "AssemblePatternsGUID = " + SqlLiterals.quoteGuid(patGuid)) + 1;
                String operationGuid = ArbSQLGlobal.newGuid();
                String billInGuid = ArbSQLGlobal.newGuid();
                String newGuid = ArbSQLGlobal.newGuid();
                // The stored DateTime is the group's date at midnight, since toDateOnly turns
                // "yyyy-MM-dd HH:mm:ss" into "yyyy-MM-dd 00:00:00".
                String dateTime = AccountUtils.toDateOnly(date);
                ArbGlobal.addMes("setAssemble: 07");

                // Cost prices are set on items before the components are derived, because
                // expandSubItems receives the same items list.
                calculateListTotals(costPrice, date, items);
                ArrayList<ItemTotals> subItems = expandSubItems(costPrice, date, items);

                // For billType 1 the new pattern bill holds the assembled items and the old
                // pattern bill holds the components. For other types the two roles are swapped.
                // The GUIDs stay tied to their patterns either way, so BillInGUID is always
                // billInGuid and BillOutGUID is always newGuid.
                if (billType == 1) {
                    // Both bills are saved with payment type 0, no customer, no discount, extra,
                    // tax or payment, currency value 1 and the default currency, under the current
                    // user.
                    saveBill(migBilling, billInGuid, patNewGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", accountCashIn, storeGuid, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, false, AppContext.userGuid, billCurrencyGuid, 1.0d, items, autoWarehouses);
                    saveBill(migBilling, newGuid, patOldGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", accountCash, storeGuid, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, false, AppContext.userGuid, billCurrencyGuid, 1.0d, subItems, autoWarehouses);
                } else {
                    saveBill(migBilling, newGuid, patOldGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", accountCash, storeGuid, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, false, AppContext.userGuid, billCurrencyGuid, 1.0d, items, autoWarehouses);
                    saveBill(migBilling, billInGuid, patNewGuid, date, dateTime, "", 0, "00000000-0000-0000-0000-000000000000", accountCashIn, storeGuid, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, false, AppContext.userGuid, billCurrencyGuid, 1.0d, subItems, autoWarehouses);
                }

                // Assemble Operation
                sql =
                        " insert into AssembleOperation " +
                                " (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, AssemblePatternsGUID, ModifiedDate, UserGUID) " +
                                " values " +
                                "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                // The operation row is written after both bills. It links billInGuid and newGuid
                // under the next number and patGuid, with the current time as ModifiedDate.
                ArbDbStatement statement = AppContext.getDb().compileStatement(sql);
                statement.bindInt(1, newNumber);
                statement.bindGuid(2, operationGuid);
                statement.bindDate(3, date);
                statement.bindDateTime(4, dateTime);
                statement.bindStr(5, "");
                statement.bindGuid(6, billInGuid);
                statement.bindGuid(7, newGuid);
                statement.bindGuid(8, patGuid);
                statement.bindDateTime(9, AppContext.getDateTimeNow());
                statement.bindGuid(10, AppContext.userGuid);
                statement.executeInsert();

                // Clears the collected lines so the next store-and-date group starts empty;
                // expandSubItems builds subItems anew for each group.
                items.clear();
            }
        } finally {
            cursor2.close();
        }
    }


    public static void saveLogo(Bitmap imgBitmap, String id) {
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return;

        String imgName = AppConstants.getDatabaseFolder() + "logo" + File.separator + id;
        saveBitmap(AppContext.mainActivity, SettingsStore.documentExternal, getExternalDir(), imgBitmap, imgName);
    }


    /**
     * Drops a trailing ".0" from Double.toString, so 5.0 gives "5" while 5.25 and scientific text
     * such as 1.0E10 are unchanged. No rounding or decimal limit is applied.
     */
    public static String formatNumber(double n) {
        String text = Double.toString(n);
        if (text.indexOf(".0") == text.length() - 2) {
            return text.substring(0, text.indexOf(".0"));
        }
        return text;
    }


    /**
     * Like saveLogo but into the private files directory, with no document tree.
     */
    public static void saveLogoLocal(Bitmap imgBitmap, String id) {
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return;

        String imgName = AppConstants.getDatabaseFolder() + "logo" + File.separator + id;
        saveBitmap(AppContext.mainActivity, "", getFilesDirectory(AppContext.mainActivity), imgBitmap, imgName);
    }


    /**
     * Lists the components of one assembled material with quantity, price, unit and unit factor.
     * With stored procedures proAssembleMaterial returns them; it gets an empty store or cost
     * center when cost is not tracked per warehouse or per cost center. Locally
     * fillAssembleMaterials walks the AssembleMaterial rows.
     */
    public static ArrayList<ItemTotals> getAssembleMaterials(int costPrice, String parentGuid, String storeGuid, String costGuid, String date) throws Exception {
        ArrayList<ItemTotals> output = new ArrayList<>();

        if (SettingsStore.usesProcedures()) {
            if (!SettingsStore.isCostByWarehouse)
                storeGuid = "00000000-0000-0000-0000-000000000000";
            if (!SettingsStore.isCostByCostCenter)
                costGuid = "00000000-0000-0000-0000-000000000000";
            // Positional arguments: parent material, multi-level flag, cost method, store, cost
            // center, default currency GUID and date.
            String sqls =
                    " exec proAssembleMaterial " + SqlLiterals.quoteUnicode(parentGuid) +
                    " , " + SqlLiterals.toSqlBit(SettingsStore.isMultiAssemblingMaterial) +
                    " , " + Integer.toString(costPrice) +
                    " , " + SqlLiterals.quoteUnicode(storeGuid) +
                    " , " + SqlLiterals.quoteUnicode(costGuid) +
                    " , " + SqlLiterals.quoteUnicode(AppContext.defaultCurrency.guid) +
                    " , " + SqlLiterals.quoteUnicode(date);
            ArbDbCursor cursor = AppContext.getDb().rawQuery(sqls);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String matGuid = cursor.getGuid("MaterialGUID");
                double mFact = cursor.getDouble("Fact");
                ItemTotals item = new ItemTotals();
                item.materialGuid = matGuid;
                item.qty = cursor.getDouble("Qty");
                item.price = cursor.getDouble("Price");
                item.unity = cursor.getInt("Unity");
                item.unityFactor = mFact;
                output.add(item);

                cursor.moveToNext();
            }
        } else {
            // In the local path the components of the parent material are read, with a starting
            // factor of 1.
            fillAssembleMaterials(output, parentGuid, date, 1, costPrice);
        }

        return output;
    }



    /**
     * Writes report bytes to the reports folder under the database folder in private storage,
     * replacing any existing file. It relies on that folder having been made, as
     * createPathDefaults does; otherwise the file cannot be created and the error is only logged.
     * Blank names and an unwritable directory write nothing.
     */
    public static void saveReport(byte[] reportData, String fileName) {
        if (fileName.equals(""))
            return;

        String reportName = AppConstants.getDatabaseFolder() + "reports" + File.separator + fileName;
        File extStoreDir = getFilesDirectory(AppContext.mainActivity);
        FileOutputStream fos;
        File repFile;
        try {
            if (extStoreDir.canWrite()) {
                repFile = new File(extStoreDir, reportName);
                if (repFile.exists())
                    repFile.delete();

                repFile.createNewFile();
                fos = new FileOutputStream(repFile);
                fos.write(reportData);
                fos.close();

                repFile.getPath();
            }
        } catch (Exception e) {
            ArbGlobal.addError("SD015", e);
        }
    }


    /**
     * Appends to items the components of parentGuid in AssembleMaterial Number order, with
     * quantities multiplied by fact. With SettingsStore.isMultiAssemblingMaterial each component
     * is first expanded recursively and added itself only when that adds nothing, so only leaf
     * materials reach the list. Example: A needs 2 of B and B needs 3 of C; from A with fact 1 the
     * call adds C with quantity 6 and leaves B out.
     */
    public static void fillAssembleMaterials(ArrayList<ItemTotals> items, String parentGuid, String date, double fact, int costPrice) throws Exception {
        String sql;
        // MatMain.IsAssemble = 1 makes a parent not flagged as assembled yield no rows, which is
        // how the recursion stops at leaf materials. Price starts as 0.
        sql = " select it.MaterialGUID as MaterialGUID, 0 as Price, it.Qty as Qty " +
                " ,it.Unity as Unity, MatMain.IsPriceFromDetail " +
                " ,case it.Unity " +
                "   When 1 then Materials.Unit2Fact " +
                "   When 2 then Materials.Unit3Fact " +
                "   When 3 then Materials.Unit4Fact " +
                "   When 4 then Materials.Unit5Fact " +
                "   else 1 " +
                " end as Fact " +
                " from AssembleMaterial as it " +
                " inner join Materials on Materials.GUID = it.MaterialGUID " +
                " inner join Materials as MatMain on MatMain.GUID = it.ParentGUID " +
                " where it.ParentGUID = " + SqlLiterals.quoteGuid(parentGuid) + " and MatMain.IsAssemble = 1 " +
                " Order by it.Number ";
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                double mfact = cursor.getDouble("Fact");
                if (mfact == 0)
                    mfact = 1;

                // Comparing the list size before and after the recursive call tells whether this
                // component had components of its own.
                int beforeSize = items.size();
                if (SettingsStore.isMultiAssemblingMaterial)
                    fillAssembleMaterials(items, cursor.getGuid("MaterialGUID"), date, cursor.getDouble("Qty") * fact, costPrice);
                if (beforeSize == items.size()) {
                    ItemTotals item = new ItemTotals();
                    item.materialGuid = cursor.getGuid("MaterialGUID");
                    item.qty = cursor.getDouble("Qty") * fact;
                    item.price = cursor.getDouble("Price");
                    item.unity = cursor.getInt("Unity");
                    item.unityFactor = mfact;
                    boolean isPriceFromDetail = cursor.getBool("IsPriceFromDetail");
                    // A costPrice of -1 keeps the price at 0. Otherwise, a parent flagged
                    // IsPriceFromDetail takes the material's cost up to date, by the cost method,
                    // scaled by its unit factor.
                    if (costPrice != -1 && isPriceFromDetail) {
                        item.price = MaterialCostCalc.getCostByMethod(item.materialGuid, costPrice, false, false, "", date) * mfact;
                    }
                    items.add(item);
                }

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    public static void deleteBill2(String billGuid, String storeGuid, boolean isSales) throws Exception {
        // The bill goes to the recycle bin. Its stock effect is reversed and its entry bonds go
        // with it only for the local database; with stored procedures the server does both.
        if (!SettingsStore.usesProcedures()) {
            MaterialCostCalc.adjustStockFromBill("BillItems", billGuid, storeGuid, isSales, false);

            // Read before the bill is moved; the linked entry bond then goes to the recycle bin,
            // with balances updated first.
            String eGuid = AppContext.getDb().getValueGuid("Bills", "EntryGUID", "GUID = " + SqlLiterals.quoteGuid(billGuid));
            deleteEntryBonds(eGuid);
        }

        CodeGenerator.moveToRecycleBin("Bills", billGuid);
    }


	/**
	 * The all-zero GUID, used throughout as the 'none' value for GUID columns and fields; many
	 * methods below compare against the same literal directly.
	 */
	public static final String GUIDEmpty = "00000000-0000-0000-0000-000000000000";


	/**
	 * Billing mode; loadMergeBalance treats 7 as limited to the current user even when the merge
	 * permission is granted.
	 */
	public static int billingMode = 1;


	/**
	 * Moves an entry bond to the recycle bin instead of deleting it. The empty GUID is ignored,
	 * and locally balances are updated from the entry first.
	 */
	public static void deleteEntryBonds(String entryGuid) throws Exception {
		if (entryGuid.equals(GUIDEmpty)) {
			return;
		}
		// stored procedures keep balances up to date on the server
		if (!SettingsStore.usesProcedures()) {
			AccountUtils2.updateAccountBalances(entryGuid, true);
		}
		CodeGenerator.moveToRecycleBin("EntryBonds", entryGuid);
	}


	/**
	 * Builds the merge screen's figures: one FormValues row per user with POS amounts per payment
	 * kind and bond totals, a flagged totals row, and in total the net of pending POS bills. With
	 * stored procedures proMigrateBalance returns the rows; locally they are summed from Pos,
	 * PosPatterns and PosBonds. Any error is logged and null is returned, so callers have to
	 * handle null.
	 */
	public static ItemTotals2 loadMergeBalance() {
		ArbDbCursor cursor = null;
		if (SettingsStore.usesProcedures()) {
			try {
				// The argument order is positional and must match the procedure: migrate flag,
				// branch, user, label, empty string, null.
				// No setting gives the migrate flag of the procedure: it is sent off.
				String sqlString = "exec proMigrateBalance " + SqlLiterals.toSqlBit(false);
				// limit to the current branch only when one is set and all branches are not shown
				if (!AppContext.branch.guid.equals(GUIDEmpty) && helper.isNew && !allBranches) {
					sqlString += ", " + SqlLiterals.quoteGuid(AppContext.branch.guid);
				} else {
					sqlString += ", " + SqlLiterals.quoteGuid(GUIDEmpty);
				}
				// empty user GUID means all users
				if (hasViewId("merger_and_send_user_billing") && billingMode != 7) {
					sqlString += ", " + SqlLiterals.quoteGuid(GUIDEmpty);
				} else {
					sqlString += ", " + SqlLiterals.quoteGuid(AppContext.userGuid);
				}
				sqlString += ", " + SqlLiterals.quoteSqlString(AppContext.getLang(R.string.IDS_MergeMonthAll));
				sqlString += ", " + SqlLiterals.quoteSqlString("");
				sqlString += ", null ";
				try {
					cursor = AppContext.getDb().rawQuery(sqlString);
					// The array matches the row count. Columns map to fields: BoxPOS to amount,
					// FuturesPOS to total, BankPOS to price, CardPOS to tax, GiftPOS to paid, the
					// following column to balance and BondPOS to discount.
					FormValues[] results = new FormValues[cursor.getCountRow()];
					int i = -1;
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						i += 1;
						results[i] = new FormValues();
						results[i].uuid = cursor.getGuid("GUID");
						results[i].name = cursor.getStr("Name");
						results[i].amount = cursor.getDouble("BoxPOS");
						results[i].total = cursor.getDouble("FuturesPOS");
						results[i].price = cursor.getDouble("BankPOS");
						results[i].tax = cursor.getDouble("CardPOS");
						results[i].paid = cursor.getDouble("GiftPOS");
						results[i].balance = cursor.getDouble("PaypalPOS");
						results[i].discount = cursor.getDouble("BondPOS");
						// read but not kept
						cursor.getDouble("ReturnPos");
						cursor.getDouble("PointsPOS");
						cursor.moveToNext();
					}
					// The last row is flagged as the totals row only when at least two rows came
					// back; a single row stays unflagged.
					if (i > 0) {
						results[i].flagged = true;
					}
					// total comes from the OpenAll column of the first row only; with no rows it
					// stays 0.
					cursor.moveToFirst();
					double totalBalance = 0;
					while (cursor.isAfterLast() == false) {
						totalBalance = cursor.getDouble("OpenAll");
						break;
					}
					ItemTotals2 totals = new ItemTotals2();
					totals.items = results;
					totals.total = totalBalance;
					return totals;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc333", e);
			}
		} else {
			try {
				// Rows are the visible users. Without the merge permission, or in billing mode 7,
				// only the current user is listed. They are limited to the current branch when a
				// branch is set, helper.isNew is set and the session is restricted.
				String sqlString = " select GUID, " + AppContext.getNameField() + " as Name from Users ";
				sqlString += " where IsView = 1 ";
				if (hasViewId("merger_and_send_user_billing") == false || billingMode == 7) {
					sqlString += " and GUID = '" + AppContext.userGuid + "'";
				}
				if (!AppContext.branch.guid.equals(GUIDEmpty) && helper.isNew && !allBranches) {
					sqlString += " and BranchGUID = '" + AppContext.branch.guid + "'";
				}
				FormValues[] results;
				try {
					cursor = AppContext.getDb().rawQuery(sqlString);
					// One extra slot is reserved at the end for the totals row, labelled
					// IDS_MergeMonthAll and filled after the sums.
					results = new FormValues[cursor.getCountRow() + 1];
					int i = -1;
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						i += 1;
						results[i] = new FormValues();
						results[i].uuid = cursor.getGuid("GUID");
						results[i].name = cursor.getStr("Name");
						results[i].amount = 0;
						results[i].total = 0;
						results[i].price = 0;
						results[i].tax = 0;
						results[i].paid = 0;
						results[i].balance = 0;
						cursor.moveToNext();
					}
					// last row holds the totals of all users
					i += 1;
					results[i] = new FormValues();
					results[i].name = AppContext.getLang(R.string.IDS_MergeMonthAll);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				sqlString = " select EditorGUID, ";
				// Sums non-deleted, non-exported POS bills with StateBill 2 per editor and payment
				// type. Rows whose pattern has TypeMerge 1 are negated, so a TypeMerge 1 bill of
				// 30 against sales of 100 leaves 70.
				sqlString += "sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total, ";
				sqlString += "sum(PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash, ";
				sqlString += "sum(PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank, ";
				sqlString += "PayType from Pos ";
				sqlString += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
				sqlString += " where (Pos.IsRecycleBin = 0) and (StateBill = " + Integer.toString(2) + ") and (IsExport = 0) ";
				sqlString += " group by EditorGUID, PayType ";
				try {
					cursor = AppContext.getDb().rawQuery(sqlString);
					cursor.moveToFirst();
					while (cursor.isAfterLast() == false) {
						for (int i = 0; i < results.length; i++) {
							// Editors are matched to user rows by upper-cased GUID text, so case
							// differences between tables do not drop amounts.
							if (results[i].uuid.toUpperCase().equals(cursor.getGuid("EditorGUID").toUpperCase())) {
								int type = cursor.getInt("PayType");
								double cost = cursor.getDouble("Total");
								double bank = cursor.getDouble("PayBank");
								double cash = cursor.getDouble("PayCash");
								// PayType 0 to 2 add into amount, total and price, while types 3
								// to 5 overwrite tax, paid and balance with the group's total.
								// After that every matched row also adds its PayBank to price and
								// its PayCash to amount.
								if (type == 0) {
									results[i].amount += cost;
								} else if (1 == type) {
									results[i].total += cost;
								} else if (2 == type) {
									results[i].price += cost;
								} else if (3 == type) {
									results[i].tax = cost;
								} else if (4 == type) {
									results[i].paid = cost;
								} else if (5 == type) {
									results[i].balance = cost;
								}
								results[i].price += bank;
								results[i].amount += cash;
							}
						}
						cursor.moveToNext();
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				ArbDbCursor bondTotals = null;
				try {
					// Each editor's pending bond net, debit minus credit, replaces discount; the
					// next query then adds that editor's positive VAT on top.
					sqlString = " select sum(Debit-Credit) as Total, EditorGUID from PosBonds ";
					sqlString += " where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";
					sqlString += " group by EditorGUID ";
					bondTotals = AppContext.getDb().rawQuery(sqlString);
					bondTotals.moveToFirst();
					while (bondTotals.isAfterLast() == false) {
						for (int i = 0; i < results.length; i++) {
							if (results[i].uuid.toUpperCase().equals(bondTotals.getGuid("EditorGUID").toUpperCase())) {
								results[i].discount = bondTotals.getDouble("Total");
							}
						}
						bondTotals.moveToNext();
					}
				} finally {
					if (bondTotals != null) {
						bondTotals.close();
					}
				}
				ArbDbCursor bondsCursor = null;
				try {
					sqlString = " select sum(VAT) as VAT, EditorGUID from PosBonds ";
					sqlString += " where (IsExport = 0) and (VAT > 0) and (PosBonds.IsRecycleBin = 0) ";
					sqlString += " group by EditorGUID ";
					bondsCursor = AppContext.getDb().rawQuery(sqlString);
					bondsCursor.moveToFirst();
					while (bondsCursor.isAfterLast() == false) {
						for (int i = 0; i < results.length; i++) {
							if (results[i].uuid.toUpperCase().equals(bondsCursor.getGuid("EditorGUID").toUpperCase())) {
								results[i].discount += bondsCursor.getDouble("VAT");
							}
						}
						bondsCursor.moveToNext();
					}
				} finally {
					if (bondsCursor != null) {
						bondsCursor.close();
					}
				}
				double totalPrice = 0;
				double totalAmount = 0;
				double totalTotal = 0;
				double totalDiscount = 0;
				double totalTax = 0;
				double totalPaid = 0;
				double totalBalance = 0;
				// Sums every row, including the reserved last one, into totals that are then
				// written to that last row and flagged.
				for (int i = 0; i < results.length; i++) {
					totalAmount += results[i].amount;
					totalPrice += results[i].price;
					totalTotal += results[i].total;
					totalDiscount += results[i].discount;
					totalTax += results[i].tax;
					totalPaid += results[i].paid;
					totalBalance += results[i].balance;
				}
				results[results.length - 1].amount = totalAmount;
				results[results.length - 1].price = totalPrice;
				results[results.length - 1].total = totalTotal;
				results[results.length - 1].discount = totalDiscount;
				results[results.length - 1].tax = totalTax;
				results[results.length - 1].paid = totalPaid;
				results[results.length - 1].balance = totalBalance;
				results[results.length - 1].flagged = true;
				ItemTotals2 totals = new ItemTotals2();
				totals.items = results;
				AppMenuBase session = AppContext.mainActivity;
				// total is the signed net of non-deleted, non-exported POS bills not in StateBill
				// 2, with TypeMerge 1 negated as above; 0 is passed as the fallback value.
				sqlString = " select sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end)";
				sqlString += " as " + "TotalNet" + " from Pos ";
				sqlString += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
				sqlString += " where IsExport = 0 and (Pos.IsRecycleBin = 0) and StateBill" + " <> " + Integer.toString(2) + " ";
				totals.total = AppContext.getDb().getDoubleSQL(sqlString, "TotalNet", 0);
				return totals;
			} catch (Exception e) {
				ArbGlobal.addError("Acc333", e);
			}
		}
		return null;
	}


	/**
	 * Sums quantity × unit value over a bill's items. For col "PriceNull" the unit value is the
	 * material's cost by method section, from a fixed early start up to finalDate. Any other col
	 * names a Materials column, read per material. Errors are logged and the sum reached so far is
	 * returned.
	 */
	public static double sumBillItemValue(String billGuid, String finalDate, String col, int section, boolean isPack) {
		double ret = 0;
		try {
			int flag = 0;
			if (col.equals("PriceNull")) {
				flag = 1;}
			String finalDateConverted;
			// A bare ten-character date is extended to 23:59:59, so the whole of that day counts
			// toward the cost.
			if (finalDate.length() == 10) {
				finalDateConverted = finalDate + " 23:59:59";
			} else {
				finalDateConverted = finalDate;
			}
			String billItemSql = " select * from BillItems where ParentGUID = '" + billGuid + "'";
			ArbDbCursor cBillItem = null;
			try {
				cBillItem = AppContext.getDb().rawQuery(billItemSql);
				cBillItem.moveToFirst();
				while (cBillItem.isAfterLast() == false) {
					double tempCost, tempResult = 0;
					String materialGuid = cBillItem.getGuid("MaterialGUID");
					double tempQty = cBillItem.getDouble("Qty");
					if (flag == 1) {
						tempCost = MaterialCostCalc.getCostByMethod(materialGuid, section,
								isPack, false,
								"2000-01-01", finalDateConverted);
						tempResult = tempQty * tempCost;
					}
					else{
						tempCost = AppContext.getDb().getValueDouble("Materials",
								col,
								"GUID" + " = '" + materialGuid + "'",
								0);
						tempResult = tempQty * tempCost;
					}
					ret += tempResult;
					cBillItem.moveToNext();
				}
			} finally {
				if (cBillItem != null) {
					cBillItem.close();
				}
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc863", e);
		}
		return ret;
	}



	/**
	 * Writes text as UTF-8 to docFileName under primary external storage. Writable storage is
	 * written directly, after saveToStorage has created the folder path from AppConstants.
	 * Otherwise the text goes to a cache file and is copied into the document tree, replacing any
	 * existing document. Errors are logged, not thrown.
	 */
	public static void writeShareFile(String docFileName, String unicodeString) {
		try {
			File fileLocation;
			File externalDir = getExternalDir();
			fileLocation = new File(externalDir, docFileName);
			boolean directoryWritable = externalDir.canWrite();

			if (directoryWritable) {
				saveToStorage(AppConstants.getGoldenAccountPath());
				if (fileLocation.exists()) {
					fileLocation.delete();
				}
				FileOutputStream fOut = new FileOutputStream(fileLocation);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");
				try {
					myOutWriter.append(unicodeString);
				} finally {
					myOutWriter.flush();
					myOutWriter.close();
				}
			} else {
				// write to the cache first, then copy to external storage
				File shareDir = new File(AppContext.mainActivity.getCacheDir(), "share_file");
				shareDir.mkdirs();
				File targetPath = shareDir;

				File file = new File(targetPath, "hold.f");
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fOut = new FileOutputStream(file);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");
				try {
					myOutWriter.append(unicodeString);
				} finally {
					myOutWriter.flush();
					myOutWriter.close();
				}

				copyFileWithFallback(AppContext.mainActivity, SettingsStore.documentExternal, getExternalDir(), file, fileLocation, true);
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB398", e);
		}
	}



	/**
	 * Returns a numeric country code. The displayAgent setting is first passed through
	 * getUserGuid, and nine fixed GUIDs map straight to codes 2 to 10. Otherwise the country comes
	 * from SettingsStore.displayCountry or, when that is blank, from the device locale,
	 * upper-cased. Only with isGlobal is a code picked from the two-letter code or a contained
	 * country name; every other case, errors included, returns 1.
	 */
	public static int getCountryCode(boolean isGlobal) {
		try {
			String agentGuid = getUserGuid(SettingsStore.displayAgent.trim());
			if (agentGuid.equals("C4C751DD-700C-43C1-B69C-F3B902E2EE1C")) {
				return 2;}
			else if (agentGuid.equals("82E6BEDC-F6BD-41C2-A08F-FB7B5007A295")) {
				return 3;}
			else if (agentGuid.equals("13936A7E-FF11-4987-8307-D57D9FB8B7B5")) {
				return 4;}
			else if (agentGuid.equals("55E482A9-9EF9-44F5-BF3B-A345DDF06390")) {
				return 5;}
			else if (agentGuid.equals("030EF173-2B4D-4774-A04D-3962149A2BA7")) {
				return 6;}
			else if (agentGuid.equals("6D5C8790-119D-4307-A0B7-0ECCD62D1DD2")) {
				return 7;}
			else if (agentGuid.equals("1472883E-0BED-4B61-8172-237894CF9A08")) {
				return 8;}
			else if (agentGuid.equals("1BDB70E0-20DE-41BD-94E5-811358A48DA0")) {
				return 9;}
			else if (agentGuid.equals("774FAD89-9666-456F-AA42-D762F5D4E96A")) {
				return 10;}
			else {
				String displayCountryValue = SettingsStore.displayCountry;
				// fall back to the device locale when no country is set
				if (displayCountryValue.equals("")) {
					Configuration config = AppContext.mainActivity.getResources().getConfiguration();
					displayCountryValue = config.locale.getCountry();
				}
				displayCountryValue = displayCountryValue.toUpperCase();
				ArbGlobal.addMes("displayCountry: " + displayCountryValue);
				if (isGlobal) {
					if (displayCountryValue.equals("TR") || displayCountryValue.contains("TURKEY"))
						return 2;
					else if (displayCountryValue.equals("SA") || displayCountryValue.contains("SAUDI"))
						return 3;
					else if (displayCountryValue.equals("MY") || displayCountryValue.contains("MALAYSIA"))
						return 6;
					else if (displayCountryValue.equals("YE") || displayCountryValue.contains("YEMEN"))
						return 8;
					else if (displayCountryValue.equals("IQ") || displayCountryValue.contains("IRAQ"))
						return 5;
					else if (displayCountryValue.equals("LE") || displayCountryValue.contains("LEBANON"))
						return 7;
					else if (displayCountryValue.equals("EG") || displayCountryValue.contains("EGYPT"))
						return 9;
					else
						return 1;
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB065", e);
		}
		return 1;
	}


	/**
	 * Shares a backup file, labelled ".zip" when the path contains ".zip" anywhere and ".gbak"
	 * otherwise. Errors are logged.
	 */
	public static void shareBackup(BaseActivity2 activity, File file) {
		try {
			String type = ".gbak";
			if (file.getPath().contains(".zip")) {
				type = ".zip";
			}
			ArbShare.shareFile(activity, file, type);
		} catch (Exception e) {
			ArbGlobal.addError("DB398", e);
		}
	}


	/**
	 * Builds an SQL fragment starting with " and" that limits account rows for a locked,
	 * restricted session; otherwise it returns "". With a unit GUID, accounts under the unit,
	 * under the store when set, or linked to the user in UserAcc pass. Otherwise, with a parent
	 * cost center, rows on that center, on no center or on its children pass. Otherwise, when
	 * active, only the user's UserAcc accounts pass.
	 */
	public static String buildAccountFilter() {
		String filter = "";
		FilterSettings settings = AccountUtils.helper;
		boolean isLocked = settings.isLocked;
		if (isLocked == true) {
			boolean allBranchesShown = AccountUtils.allBranches;
			if (allBranchesShown != true) {
				if (!settings.unitGuid.equals(GUIDEmpty)) {
					String withUnit = " and (  AccountGUID in (select GUID from Accounts where ParentGUID = '"
							+ AccountUtils.helper.unitGuid + "') ";
					String withStore = withUnit;
					String storeGuid = AccountUtils.helper.storeGuid;
					if (!storeGuid.equals(GUIDEmpty)) {
						withStore = withUnit + " or AccountGUID in (select GUID from Accounts where ParentGUID = '"
								+ AccountUtils.helper.storeGuid + "') ";
					}
					// The user's own UserAcc accounts are always added to the unit case, so the
					// closing parenthesis wraps two or three alternatives.
					withUnit = withStore
							+ " or AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserAcc.UserGUID = '"
							+ AppContext.userGuid + "') ";
					filter = withUnit + " ) ";
				} else {
					String parentGuid = AccountUtils.helper.parentGuid;
					boolean hasNoParentCost = parentGuid.equals(GUIDEmpty);
					if (hasNoParentCost != true) {
						filter = " and (CostGUID = '" + AccountUtils.helper.parentGuid
								+ "' or CostGUID = '00000000-0000-0000-0000-000000000000'"
								+ " or CostGUID in (select GUID from Cost where ParentGUID = '"
								+ AccountUtils.helper.parentGuid + "')) ";
					} else {
						boolean isActive = AccountUtils.helper.isActive;
						if (isActive == true) {
							filter = " and AccountGUID in (select UserAcc.AccountGUID from UserAcc where UserAcc.UserGUID = '"
									+ AppContext.userGuid + "') ";
						}
					}
				}
			}
		}
		return filter;
	}


	/**
	 * Checks storage writability, which may show the permission message, and then shares either
	 * way. mode true sends the file to the number num through ArbShare's number-targeted share,
	 * using SettingsStore.isShowMap; mode false shares it generically with num passed as the type.
	 */
	public static void shareFileOrWhatsapp(BaseActivity2 activity, File file, String num, boolean mode) {
		try {
			String msg;
			msg = activity.getLang(R.string.IDS_Write_External_Permission);
			ensureWritable(activity, msg, true);
			if (mode) {
				boolean isShowMap = SettingsStore.isShowMap;
				ArbShare.shareWhatsapp(activity, file, num, isShowMap);
			} else {
				ArbShare.shareFile(activity, file, num);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB397", e);
		}
	}


	/**
	 * Returns the primary external storage directory, or null when it is not a directory or the
	 * call fails. Many callers use the result directly and land in their own catch blocks on null.
	 */
	public static File getExternalDir() {
		try {
			File extDir = Environment.getExternalStorageDirectory();
			boolean flag = extDir.isDirectory();
			if (flag) {
				return extDir;
			}
		} catch (Exception e) {
			ArbGlobal.addError("SD004", e);
		}
		return null;
	}


	/**
	 * Returns the time part (HH:mm) of a date-time string.
	 *
	 * @param date string date input
	 * @return only time from input, or the input if it is not in date-time format
	 */
	public static String extractTime(String date) {
		try {
			String timeString = date;

			if (timeString.trim().equals(""))
				return "";

			// Characters 11 to 15 of "yyyy-MM-dd HH:mm..." are the HH:mm part; shorter text, such
			// as a bare time, is returned unchanged.
			if (timeString.length() >= 16) {
				timeString = timeString.substring(11, 11 + 5);
			}
			return timeString;
		} catch (Exception e) {
			return date;
		}
	}


	/**
	 * @return File path of secondary external storage
	 */
	public static File findOtherStorage() {
		// Returns the first readable, non-empty directory under /storage/ that is not primary
		// external storage, the app's files path, /storage/sdcard0 or /storage/emulated, or null.
		// listFiles gives no fixed order, so with several volumes the choice follows the file
		// system's listing.
		AppMenuBase session = AppContext.mainActivity;
		File file = null;
		try {
			File filesDirectory = AccountUtils.getFilesDirectory(session);
			String filesPath = filesDirectory.getPath();
			String filesPathLower = filesPath.toLowerCase();
			String externalPath = AccountUtils.getExternalDir().getPath();
			String externalPathLower = externalPath.toLowerCase();
			File storageDir = new File("/storage/");
			File[] files = storageDir.listFiles();

			if (files != null) {
				for (File dir : files) {
					if (dir.getAbsolutePath().equalsIgnoreCase(AccountUtils.getExternalDir().getAbsolutePath()) == false) {
						if (dir.isDirectory()) {
							if (dir.canRead()) {
								File[] listInfo = dir.listFiles();
								String name = dir.getPath().toLowerCase();
								if (listInfo != null) {
									int length = listInfo.length;
									if (length > 0) {
										boolean notFilesPath = !name.equals(filesPathLower);
										if (notFilesPath) {
											boolean notExternalPath = !name.equals(externalPathLower);
											if (notExternalPath) {
												boolean notSdcard = !name.equals("/storage/sdcard0");
												if (notSdcard) {
													boolean notEmulated = !name.equals("/storage/emulated");
													if (notEmulated) {
														file = dir;
														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("SD011", ex);
		}
		return file;
	}


	/**
	 * Each assembled entry's price is set to the cost of its components (costPrice is the cost
	 * method, date the last day counted). For example, parts of 2 × 5 / 1 and 4 × 3 / 2 give 16,
	 * and a unit factor of 1 then leaves 16.
	 */
	public static void calculateListTotals(int costPrice, String date, ArrayList<ItemTotals> entries) throws Exception {
		ArrayList unitPrice;
		for (int i = 0; i < entries.size(); i++) {
			// Null entries and entries without a material keep their current price. Each other
			// entry's components are read with that entry's store and cost center.
			if (entries.get(i) == null) {
				continue;
			}
			if (entries.get(i).materialGuid.equals(GUIDEmpty)) {
				continue;
			}
			double assemblePrice = 0;
			unitPrice = AccountUtils.getAssembleMaterials(costPrice, entries.get(i).materialGuid, entries.get(i).storeGuid
					, entries.get(i).costGuid, date);
			for (int j = 0; j < unitPrice.size(); j++) {
				if (unitPrice.get(j) == null) {
					continue;
				}
				assemblePrice += (((ItemTotals) unitPrice.get(j)).qty
						* ((ItemTotals) unitPrice.get(j)).price
						/ ((ItemTotals) unitPrice.get(j)).unityFactor);
			}
			entries.get(i).price = assemblePrice * entries.get(i).unityFactor;
		}
	}



    /**
     * Creates or updates an entry bond header and returns its GUID, refusing while a sync runs.
     * With stored procedures proCreateEntryBond does the write and returns the GUID it used.
     * Locally the state chooses insert or update, and then the bill and bond named by billGuid and
     * documentGuid are pointed at the entry.
     */
    public static String saveEntryBond(int state, String entryGuid,
                                       String entryDate, String entryDateTime, String noteText,
                                       String currencyGuid, double currencyVal,
                                       int securityId, boolean isPosted, String userGuid,
                                       String billGuid, String documentGuid) throws Exception {
        if (SettingsStore.isSyncRunning) {
            throw new Exception("The database is locked, cannot be saved");
        }
        String sql;
        if (SettingsStore.usesProcedures()) {
            // Positional arguments in order: entry, date, date-time, notes, currency, value,
            // security, offline, posted, user, bill, document, device save and device id.
            sql = " exec proCreateEntryBond " + SqlLiterals.quoteGuid(entryGuid)
                    + ", " + SqlLiterals.quoteString(entryDate)
                    + ", " + SqlLiterals.quotePlain(entryDateTime)
                    + ", " + SqlLiterals.quoteSqlString(noteText)
                    + ", " + SqlLiterals.quoteGuid(currencyGuid)
                    + ", " + currencyVal
                    + ", " + securityId
                    + ", " + AppContext.isOffline
                    + ", " + isPosted
                    + ", " + SqlLiterals.quoteGuid(userGuid)
                    + ", " + SqlLiterals.quoteGuid(billGuid)
                    + ", " + SqlLiterals.quoteGuid(documentGuid)
                    + ", " + Integer.toString(AppContext.getDeviceSave())
                    + ", " + Integer.toString(SettingsStore.activityID);
            ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    return cursor.getGuid("EntryGUID");
                }
            } finally {
                cursor.close();
            }
            // Without a returned row the GUID passed in is returned.
            return entryGuid;
        }
        // State 1 means decide: an empty GUID, or one not yet in EntryBonds, becomes an insert
        // (2), and an existing one an update (3). Callers may pass 2 or 3 directly; any state
        // other than 2 ends in the update branch. State 1 with an unknown but non-empty GUID
        // inserts under that same GUID.
        int i = state;
        if (state == 1) {
            if ((entryGuid.equals("00000000-0000-0000-0000-000000000000")) ||
                    (AppContext.getDb().getCount("EntryBonds", "GUID = '" + entryGuid + "'") == 0))
                i = 2;
            else {
                i = 3;
            }
        }
        if (i == 2) {
            // state is reused to hold the new Number, the highest EntryBonds number with no
            // condition plus one. An empty GUID is replaced by a fresh one, which is what the
            // method returns.
            state = AppContext.getMaxNumber("EntryBonds", "") + 1;
            sql = entryGuid;
            if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = ArbSQLGlobal.newGuid();
            }
            entryGuid = sql;
            ArbDbStatement statement = AppContext.getDb().compileStatement(" insert into EntryBonds  (Number, GUID, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, SecurityID, IsOffline, IsPosted, DeviceSave, DeviceID, ModifiedDate, UserGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            statement.bindInt(1, state);
            statement.bindGuid(2, entryGuid);
            statement.bindDate(3, entryDate);
            statement.bindDateTime(4, entryDateTime);
            statement.bindStr(5, noteText);
            statement.bindGuid(6, currencyGuid);
            statement.bindDouble(7, currencyVal);
            statement.bindInt(8, securityId);
            statement.bindBool(9, AppContext.isOffline);
            statement.bindBool(10, isPosted);
            statement.bindInt(11, AppContext.getDeviceSave());
            statement.bindInt(12, SettingsStore.activityID);
            statement.bindDateTime(13, AppContext.getDateTimeNow());
            statement.bindGuid(14, userGuid);
            statement.executeInsert();
        } else {
            // An update needs a real GUID, so the empty one is rejected here.
            if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                throw new Exception("Error Entry GUID");
            }
            ArbDbStatement statement = AppContext.getDb().compileStatement(" update EntryBonds set  Date = ?, DateTime = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?, IsOffline = ?, IsPosted = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ");
            statement.bindDate(1, entryDate);
            statement.bindDateTime(2, entryDateTime);
            statement.bindStr(3, noteText);
            statement.bindGuid(4, currencyGuid);
            statement.bindDouble(5, currencyVal);
            statement.bindInt(6, securityId);
            statement.bindBool(7, AppContext.isOffline);
            statement.bindBool(8, isPosted);
            statement.bindDateTime(9, AppContext.getDateTimeNow());
            statement.bindGuid(10, userGuid);
            statement.bindGuid(11, entryGuid);
            statement.executeUpdate();
        }
        // Links the bill to this entry only when its EntryGUID differs, so a repeated save with
        // the same entry matches no rows.
        if ((!billGuid.equals("00000000-0000-0000-0000-000000000000")) && (!entryGuid.equals("00000000-0000-0000-0000-000000000000"))) {
            sql = " update Bills set  EntryGUID = " + SqlLiterals.quoteGuid(entryGuid) + " where GUID = " + SqlLiterals.quoteGuid(billGuid) + " and EntryGUID <> " + SqlLiterals.quoteGuid(entryGuid);
            AppContext.getDb().execSQL(sql);
        }
        if ((!documentGuid.equals("00000000-0000-0000-0000-000000000000")) && (!entryGuid.equals("00000000-0000-0000-0000-000000000000"))) {
            sql = " update Bonds set  EntryGUID = " + SqlLiterals.quoteGuid(entryGuid) + " where GUID = " + SqlLiterals.quoteGuid(documentGuid) + " and EntryGUID <> " + SqlLiterals.quoteGuid(entryGuid);
            AppContext.getDb().execSQL(sql);
        }
        return entryGuid;
    }


    /**
     * Returns the app's private files directory, or null when context is null or the call fails;
     * the failure is logged.
     */
    public static File getFilesDirectory(Context context) {
        try {
            return context.getFilesDir();
        } catch (Exception e) {
            ArbGlobal.addError("SD005", e);
        }
        return null;
    }


    /**
     * Replaces the items of an entry bond. Locally the lines are reshaped first: distributive
     * accounts are split, cost centers split and filled, lines merged unless entryMode is 1, and
     * lines with a balance given a counter line. Then old items are deleted, new ones inserted in
     * batches, and the entry must balance. With stored procedures the raw lines go to
     * proAddEntryItem and proEndSaveEntry checks them.
     */
    public static void saveEntryItems(BaseActivity2 activity, String entryGuid, ArrayList<AccountRecord> items,
                                      boolean isSimpleEntry, boolean needsCheck,
                                      int entryMode) throws Exception {
        ArrayList<AccountRecord> finalItems = items;
        String errorText = "";
        if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
            throw new Exception("Error Entry GUID");
        }
        if (!SettingsStore.usesProcedures()) {
            String accountGuids = "";
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).parentGuid.equals("00000000-0000-0000-0000-000000000000")
                        && !accountGuids.contains(items.get(i).parentGuid)) {
                    if (!accountGuids.equals("")) {
                        accountGuids = accountGuids + ",";
                    }
                    accountGuids = accountGuids + "'" + items.get(i).parentGuid + "'";
                }
            }
            if (!accountGuids.equals("")) {
                // Items on distributive accounts (Type = 4) are split over their sub-accounts by rate
                ArbDbCursor cursor = AppContext.getDb().rawQuery(" select GUID from Accounts where Type = 4 and GUID in (" + accountGuids + ")");
                try {
                    if (cursor.getCountRow() != 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String guid = cursor.getGuid("GUID");
                            // Sub-accounts come in AccountItems Number order. Each split line
                            // keeps the parent's cost center, currencies, rate, texts and branch.
                            ArbDbCursor subCursor = AppContext.getDb().rawQuery(" select Accounts.GUID, Accounts.Name, AccountItems.Rate, Accounts.IsForceCostCenter, Accounts.CostGUID from AccountItems  inner join Accounts on Accounts.GUID = AccountItems.AccountGUID  where AccountItems.ParentGUID = '" + guid + "' order by AccountItems.Number ");
                            try {
                                for (int j = 0; j < items.size(); j++) {
                                    AccountRecord record = items.get(j);
                                    if (record.parentGuid.equals(guid)
                                            && (record.debitAmount != 0.0 || record.creditAmount != 0.0)) {
                                        subCursor.moveToFirst();
                                        while (!subCursor.isAfterLast()) {
                                            String subGuid = subCursor.getGuid("GUID");
                                            // Each sub-account receives Rate percent: a 500 debit
                                            // over rates 70 and 30 becomes 350 and 150. These
                                            // lines are appended to items, and the outer loop
                                            // keeps visiting them as the list grows.
                                            double debit = record.debitAmount * subCursor.getDouble("Rate") / 100.0;
                                            double credit = record.creditAmount * subCursor.getDouble("Rate") / 100.0;
                                            double balance = record.balance * subCursor.getDouble("Rate") / 100.0;
                                            AccountRecord subRecord = new AccountRecord();
                                            subRecord.parentGuid = subGuid;
                                            subRecord.costGuid = record.costGuid;
                                            subRecord.debitAmount = debit;
                                            subRecord.creditAmount = credit;
                                            subRecord.balance = balance;
                                            subRecord.debitCurrencyGuid = record.debitCurrencyGuid;
                                            subRecord.creditCurrencyGuid = record.creditCurrencyGuid;
                                            subRecord.exchangeRate = record.exchangeRate;
                                            subRecord.note = record.note;
                                            subRecord.totalText = record.totalText;
                                            subRecord.costText = record.costText;
                                            subRecord.branchGuid = record.branchGuid;
                                            items.add(subRecord);
                                            subCursor.moveToNext();
                                        }
                                        // The split line is emptied and its account cleared, so
                                        // the merge and the write below skip it.
                                        record.debitAmount = 0.0;
                                        record.creditAmount = 0.0;
                                        record.parentGuid = "00000000-0000-0000-0000-000000000000";
                                    }
                                }
                            } finally {
                                subCursor.close();
                            }
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            if (SettingsStore.isBusinessEnabled()) {
                expandCostItems(items);
            }
            // entryMode 1 keeps every line as given; any other mode merges matching lines.
            if (entryMode != 1) {
                if (entryMode == 2 || entryMode == 4) {
                    for (int k = 0; k < items.size(); k++) {
                        items.get(k).note = "";
                    }
                }
                // Merge matching lines into the first one and net debit against credit
                for (int k = 0; k < items.size(); k++) {
                    AccountRecord first = items.get(k);
                    if (!first.parentGuid.equals("00000000-0000-0000-0000-000000000000")
                            && (first.debitAmount != 0.0 || first.creditAmount != 0.0)) {
                        for (int m = k + 1; m < items.size(); m++) {
                            AccountRecord other = items.get(m);
                            if (first.parentGuid.equals(other.parentGuid)
                                    && first.note.equals(other.note)
                                    && first.debitCurrencyGuid.equals(other.debitCurrencyGuid)
                                    && first.creditCurrencyGuid.equals(other.creditCurrencyGuid)
                                    && first.exchangeRate == other.exchangeRate
                                    && (entryMode == 2 || entryMode == 5 || first.costGuid.equals(other.costGuid))
                                    && (other.debitAmount != 0.0 || other.creditAmount != 0.0)) {
                                // Only modes 2 and 5 let lines with different cost centers merge,
                                // and the merged line then has no cost center.
                                if (!first.costGuid.equals(other.costGuid)) {
                                    first.costGuid = "00000000-0000-0000-0000-000000000000";
                                }
                                first.debitAmount += other.debitAmount;
                                first.creditAmount += other.creditAmount;
                                // A merged line with both sides is netted to one side: 300 debit
                                // and 100 credit become a 200 debit, and 100 debit with 300 credit
                                // becomes a 200 credit.
                                if (first.debitAmount != 0.0 && first.creditAmount != 0.0) {
                                    double debit = first.debitAmount;
                                    double credit = first.creditAmount;
                                    if (debit >= credit) {
                                        first.debitAmount -= first.creditAmount;
                                        first.creditAmount = 0.0;
                                    } else if (first.debitAmount < first.creditAmount) {
                                        first.creditAmount -= first.debitAmount;
                                        first.debitAmount = 0.0;
                                    }
                                }
                                // The absorbed line is emptied so later passes and the write skip
                                // it.
                                other.debitAmount = 0.0;
                                other.creditAmount = 0.0;
                                other.parentGuid = "00000000-0000-0000-0000-000000000000";
                            }
                        }
                    }
                }
            }
            boolean hasBalance = false;
            for (int k = 0; k < items.size(); k++) {
                if (items.get(k).balance != 0.0) {
                    hasBalance = true;
                }
            }
            // Without any balance, finalItems stays the same list as items, zero lines included;
            // those lines are filtered out when rows are written.
            if (hasBalance) {
                // Lines carrying a balance get an extra counter line on their branch account
                finalItems = new ArrayList<>();
                for (int k = 0; k < items.size(); k++) {
                    AccountRecord record = items.get(k);
                    if (record.debitAmount != 0.0 || record.creditAmount != 0.0) {
                        if (record.balance != 0.0) {
                            String accountName = AppContext.getDb()
                                    .getValueStr("Accounts", "Name", "GUID = '" + record.parentGuid + "'", "");
                            double debit = record.debitAmount;
                            double extraDebit = record.balance;
                            double extraCredit;
                            // The counter line takes the balance on the debit side when the
                            // original line is a debit, and on the credit side otherwise.
                            if (debit > 0.0) {
                                extraCredit = 0.0;
                            } else {
                                extraCredit = extraDebit;
                                extraDebit = 0.0;
                            }
                            record.balance = 0.0;
                            if (record.documentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                record.documentGuid = ArbSQLGlobal.newGuid();
                            }
                            finalItems.add(record);
                            AccountRecord extraRecord = new AccountRecord();
                            // The counter line posts to the line's branchGuid as its account and
                            // notes the original account's name. It carries the original's
                            // documentGuid in projectGuid, which is written to ParentVatGUID and
                            // ties the pair together. For that reason the original's documentGuid
                            // is made real first.
                            extraRecord.parentGuid = record.branchGuid;
                            extraRecord.costGuid = record.costGuid;
                            extraRecord.totalText = record.totalText;
                            extraRecord.costText = record.costText;
                            extraRecord.creditCurrencyGuid = record.creditCurrencyGuid;
                            extraRecord.exchangeRate = record.exchangeRate;
                            extraRecord.debitAmount = extraDebit;
                            extraRecord.creditAmount = extraCredit;
                            extraRecord.balance = 0.0;
                            extraRecord.note = AppContext.getLang(R.string.account_label) + ": " + accountName;
                            extraRecord.projectGuid = record.documentGuid;
                            finalItems.add(extraRecord);
                        } else {
                            finalItems.add(record);
                        }
                    }
                }
            }
            if (SettingsStore.isBusinessEnabled()) {
                fillCostCenters(finalItems);
            }
            // Balances are updated with true before the old items are deleted and with false after
            // the new ones are written; the two calls bracket the replacement.
            AccountUtils2.updateAccountBalances(entryGuid, true);
            String deleteSql = "delete from EntryBondsItems where ParentGUID = '" + entryGuid + "'";
            AppContext.getDb().execSQL(deleteSql);
            // Fields map to columns as follows: documentGuid to GUID, parentGuid to AccountGUID,
            // costGuid to ContraAccGUID, debitCurrencyGuid to CostGUID, creditCurrencyGuid to
            // CurrencyGUID, exchangeRate to CurrencyVal, projectGuid to ParentVatGUID, totalText
            // to Date and costText to DateTime.
            String insertSql = " insert into EntryBondsItems  (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID) values ";
            int pending = 0;
            int number = 0;
            // With isSimpleEntry, debit lines are written first and credit lines second
            for (int pass = 0; pass <= (isSimpleEntry ? 1 : 0); pass++) {
                for (int k = 0; k < finalItems.size(); k++) {
                    AccountRecord record = finalItems.get(k);
                    if (!record.parentGuid.equals("00000000-0000-0000-0000-000000000000")
                            && (record.debitAmount != 0.0 || record.creditAmount != 0.0) && (!isSimpleEntry
                            || record.debitAmount != 0.0 && pass == 0 || record.creditAmount != 0.0 && pass == 1)) {
                        // Every written line needs date texts, no negative amount, a currency and
                        // a positive rate. The first failure throws and stops the rest, after
                        // earlier batches may already have run.
                        if (record.totalText.equals("") || record.costText.equals("")) {
                            throw new Exception("Error Date Items");
                        }
                        if (record.debitAmount < 0.0 || record.creditAmount < 0.0) {
                            throw new Exception("Error Balance Items");
                        }
                        if (record.creditCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")
                                || record.exchangeRate <= 0.0) {
                            throw new Exception("Error Currency Items");
                        }
                        if (record.documentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            record.documentGuid = ArbSQLGlobal.newGuid();
                        }
                        // Numbers run across both passes, so for lines D1, C1, D2 a simple entry
                        // numbers D1 as 1, D2 as 2 and C1 as 3.
                        number++;
                        if (pending > 0) {
                            insertSql = insertSql + ArbSQLConst.NewInsertSQL;
                        }
                        insertSql = insertSql + " (" + number
                                + ", " + SqlLiterals.quoteGuid(record.documentGuid)
                                + ", " + SqlLiterals.quoteGuid(record.parentGuid)
                                + ", " + SqlLiterals.quoteGuid(record.costGuid)
                                + ", " + record.debitAmount
                                + ", " + record.creditAmount
                                + ", " + SqlLiterals.quoteGuid(record.debitCurrencyGuid)
                                + ", " + SqlLiterals.quoteGuid(record.creditCurrencyGuid)
                                + ", " + record.exchangeRate
                                + ", " + SqlLiterals.quoteGuid(record.projectGuid)
                                + ", " + SqlLiterals.quoteString(record.totalText)
                                + ", " + SqlLiterals.quotePlain(record.costText)
                                + ", " + SqlLiterals.quoteSqlString(record.note)
                                + ", " + SqlLiterals.quoteGuid(entryGuid) + " )";
                        // Rows are sent 101 per statement: pending reaches 101 before the flush,
                        // after which a fresh header starts the next statement.
                        if (++pending > 100) {
                            AppContext.getDb().execSQL(insertSql);
                            insertSql = " insert into EntryBondsItems  (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, ParentVatGUID, Date, DateTime, Notes, ParentGUID) values ";
                            pending = 0;
                        }
                    }
                }
            }
            if (pending > 0) {
                AppContext.getDb().execSQL(insertSql);
            }
            AccountUtils2.updateAccountBalances(entryGuid, false);
            // The written items must net to zero within AppContext.isZero. Otherwise an exception
            // carrying the formatted difference is thrown, after the rows and balances have
            // already been written.
            String balanceSql = "select sum(Debit-Credit) as Balance from EntryBondsItems where ParentGUID = '" + entryGuid + "'";
            double balance = AppContext.getDb().getDoubleSQL(balanceSql, "Balance", 0.0);
            if (!AppContext.isZero(balance)) {
                String amountText = formatAmountDigits(balance, false);
                String message = AppContext.getLang(R.string.amount_label) + ": " + amountText;
                String hostGuid = SettingsStore.cachedHostGUID;
                throw new Exception(message);
            }
            return;
        }
        // In this path the lines go to the server as given, with no local splitting, merging or
        // counter lines. Each line's balance and branch GUID are passed to proAddEntryItem
        // instead. The script starts by clearing the old details.
        String sql = "exec proDeleteDetailsBond " + SqlLiterals.quoteGuid(entryGuid) + ArbSQLConst.NewLineSQL;
        int number = 0;
        // pending starts at 1 to count the proDeleteDetailsBond call. After a flush the next chunk
        // starts empty, since each call is a complete exec.
        int pending = 1;
        for (int pass = 0; pass <= (isSimpleEntry ? 1 : 0); pass++) {
            for (int k = 0; k < items.size(); k++) {
                AccountRecord record = items.get(k);
                if (!record.parentGuid.equals("00000000-0000-0000-0000-000000000000")
                        && ((record.debitAmount != 0.0 || record.creditAmount != 0.0)
                        && (!isSimpleEntry || record.debitAmount > 0.0 && pass == 0 || record.creditAmount > 0.0 && pass == 1))) {
                    if (record.totalText.equals("") || record.costText.equals("")) {
                        throw new Exception("Error Date Items");
                    }
                    if (record.creditCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        throw new Exception("Error CurrencyGUID Items");
                    }
                    number++;
                    sql = sql + "exec proAddEntryItem " + SettingsStore.isPrintReceiptOn
                            + ", " + SqlLiterals.quoteGuid(entryGuid)
                            + ", " + SqlLiterals.quoteGuid(record.documentGuid)
                            + ", " + number
                            + ", " + SqlLiterals.quoteString(record.totalText)
                            + ", " + SqlLiterals.quotePlain(record.costText)
                            + ", " + SqlLiterals.quoteGuid(record.parentGuid)
                            + ", " + SqlLiterals.quoteGuid(record.costGuid)
                            + ", " + record.debitAmount
                            + ", " + record.creditAmount
                            + ", " + Double.toString(record.balance)
                            + ", " + SqlLiterals.quoteGuid(record.debitCurrencyGuid)
                            + ", " + SqlLiterals.quoteGuid(record.creditCurrencyGuid)
                            + ", " + record.exchangeRate
                            + ", " + SqlLiterals.quoteSqlString(record.note)
                            + ", " + SqlLiterals.quoteGuid(record.branchGuid)
                            + ", " + SqlLiterals.quoteSqlString(AppContext.getLang(R.string.account_label))
                            + ArbSQLConst.NewLineSQL;
                    pending++;
                    if (pending > 100) {
                        AppContext.getDb().execSQL(sql);
                        sql = "";
                        pending = 0;
                    }
                }
            }
        }
        // Limits are checked only when the caller asks for it and export is allowed.
        // Offline databases skip the check unless isCheckBalanceOffline is set.
        boolean checkLimits = needsCheck ? SettingsStore.isAllowExport : needsCheck;
        if (AppContext.isOffline && !SettingsStore.isCheckBalanceOffline) {
            checkLimits = false;
        }
        // proEndSaveEntry is appended to the last chunk, and the script runs as a query so its
        // State row can be read.
        sql = sql + "exec proEndSaveEntry " + SqlLiterals.quoteGuid(entryGuid)
                + ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintReceiptOn)
                + ", " + SqlLiterals.toSqlBit(checkLimits)
                + ", " + SqlLiterals.toSqlBit(SettingsStore.isRoundingEnabled)
                + ", " + SqlLiterals.toSqlBit(SettingsStore.isAllowCredit)
                + ArbSQLConst.NewLineSQL;
        ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            int resultState = cursor.getInt("State");
            // State 2 has its own message; any other state but 1 throws with errorText, which this
            // method leaves empty.
            if (resultState != 1) {
                String message = resultState == 2 ? "There was an error generating the entry bond" : errorText;
                throw new Exception(message);
            }
            // On success the same cursor is handed to checkAccountLimits when limits were checked.
            if (checkLimits) {
                AccountUtils2.checkAccountLimits(activity, cursor);
            }
            return;
        }
    }

    public static String[] reportSuffixes;


    /**
     * Returns the user's level for one permission. moduleKey names the column (ViewID, AddID,
     * ModifiedID, DeleteID or BrowseID) and moduleId the UserPower key. Unrestricted sessions and
     * keys with no row get 2, read as allowed by the has*Id helpers, apart from four report keys.
     * A stored 0 becomes 1 through toOneBasedIndex and so denies.
     */
    public static int getModuleId(String moduleKey, String moduleId) {
        int defaultId = 2;

        if (allBranches) {
            return defaultId;
        }

        try {
            if (entryItems != null) {
                for (int index = 0; index < entryItems.length; ++index) {
                    // The first item with a matching key wins. An unknown moduleKey keeps
                    // scanning and then falls through to the checks below.
                    if (entryItems[index].keyName.equalsIgnoreCase(moduleId)) {
                        if (moduleKey.equals("ViewID")) {
                            return entryItems[index].viewId;
                        } else if (moduleKey.equals("AddID")) {
                            return entryItems[index].addId;
                        } else if (moduleKey.equals("ModifiedID")) {
                            return entryItems[index].modifiedId;
                        } else if (moduleKey.equals("DeleteID")) {
                            return entryItems[index].deleteId;
                        } else if (moduleKey.equals("BrowseID")) {
                            return entryItems[index].browseId;
                        }
                    }
                }
            }

            // With permissions loaded but no row for them, these four report keys default to 1 for
            // viewing, so a restricted user does not see them unless a row grants it.
            if (entryItems != null) {
                if (moduleKey.equals("ViewID")) {
                    if (moduleId.equals("bond_movement_report_acc")) {
                        return 1;
                    } else if (moduleId.equals("bond_movement_report_pos")) {
                        return 1;
                    } else if (moduleId.equals("recycle_bin_pos_report")) {
                        return 1;
                    } else if (moduleId.equals("visited_list")) {
                        return 1;
                    }
                }
            }

            return defaultId;
        } catch (Exception ex) {
            ArbGlobal.addError("DB429", ex);
            return defaultId;
        }
    }


    /**
     * Writes a POS bill's items. Lines with a quantity or bonus are checked for sign rules,
     * inserted 101 rows per statement, and applied to POS stock one by one. Caller objects get
     * GUIDs and numbers written back.
     */
    public static void savePosItems(String posGuid, ArrayList<ItemTotals> posItems, boolean deleteOld,
                                    boolean isUseQty, String posTable) throws Exception {
        String sqlCommand;
        if (deleteOld) {
            sqlCommand = "";
            // Only the listed rows are deleted here, matched by each item's own GUID, and no stock
            // is reversed for them.
            for (int index = 0; index < posItems.size(); ++index) {
                /*Delete*/
                sqlCommand = TextBuilder.newBuilder1(
                        TextBuilder.newBuilder2(sqlCommand, "delete from PosItems where GUID = ")
                                .append(SqlLiterals.quoteSqlString(posItems.get(index).guid)).toString())
                        .append(ArbSQLConst.NewLineSQL).toString();
            }
        } else {
            // The bill's current rows are used to reverse their stock before all of them are
            // deleted by ParentGUID.
            MaterialCostCalc.adjustStockFromBill("PosItems", posGuid, posTable, isUseQty, true);
            /*Delete*/
            sqlCommand = TextBuilder.newBuilder1(TextBuilder.concat2(
                    "delete from PosItems where ParentGUID = ", SqlLiterals.quoteSqlString(posGuid))).append(ArbSQLConst.NewLineSQL).toString();
        }
        // Locally the delete runs now and the script starts empty. With stored procedures the
        // delete text stays in front of the inserts and runs with the first batch.
        if (!SettingsStore.usesProcedures()) {
            AppContext.getDb().execSQL(sqlCommand);
            sqlCommand = "";
        }
        int initBuilder = 1;
        int rowIndex = 0;
        int recordCount = 0;
        for (int index = 0; index < posItems.size(); ++index) {
            if (posItems.get(index).qty != 0.0 ||
                    posItems.get(index).bonusQty != 0.0) {
                // Signs must agree with the quantity. The price may never be negative; a positive
                // quantity needs every other amount zero or positive, and a negative quantity
                // needs them zero or negative. The message carries the failing index.
                if (posItems.get(index).price < 0.0) {
                    throw new Exception(TextBuilder.concatIntString(index, "Error Items: "));
                } else if (posItems.get(index).qty > 0.0) {
                    if (posItems.get(index).bonusQty < 0.0 ||
                            posItems.get(index).disc < 0.0 ||
                            posItems.get(index).extra < 0.0 ||
                            posItems.get(index).vatInclusive < 0.0 ||
                            posItems.get(index).vatExclusive < 0.0) {
                        throw new Exception(TextBuilder.concatIntString(index, "Error Items: "));
                    }
                } else if (posItems.get(index).qty < 0.0) {
                    if (posItems.get(index).bonusQty > 0.0 ||
                            posItems.get(index).disc > 0.0 ||
                            posItems.get(index).extra > 0.0 ||
                            posItems.get(index).vatInclusive > 0.0 ||
                            posItems.get(index).vatExclusive > 0.0) {
                        throw new Exception(TextBuilder.concatIntString(index, "Error Items: "));
                    }
                }
                /*Insert*/
                if (initBuilder != 0 || sqlCommand.equals("")) {
                    sqlCommand = TextBuilder.concat2(sqlCommand, " insert into PosItems  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VATInclusive, VATExclusive, VatCelsius, VatGUID, IndexOffer, Notes, Size, Color, Printer, Unity, Disc, DiscCelsius, Extra, ExtraCelsius, Total, TotalFinal, ParentGUID) values ");
                    initBuilder = 0;
                }
                if (posItems.get(index).guid.equals("00000000-0000-0000-0000-000000000000")) {
                    posItems.get(index).guid = ArbSQLGlobal.newGuid();
                }
                recordCount++;
                // Items keep a number they already have; others are numbered by their position
                // among written rows. New rows get a fresh GUID, and both values are written back
                // into the caller's objects.
                if (posItems.get(index).number == 0) {
                    posItems.get(index).number = recordCount;
                }
                if (rowIndex > 0) {
                    sqlCommand = TextBuilder.newBuilder1(sqlCommand).append(ArbSQLConst.NewInsertSQL).toString();
                }
                StringBuilder row = TextBuilder.newBuilder1(TextBuilder.concat2(sqlCommand, " ("));
                row = TextBuilder.newBuilder2(TextBuilder.appendInt(posItems.get(index).number, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendInt(posItems.get(index).numberOrder, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendEncoded(posItems.get(index).guid, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendEncoded(posItems.get(index).materialGuid, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, posItems.get(index).price), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, posItems.get(index).qty), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, posItems.get(index).bonusQty), ", ");
                // VAT is stored as the exclusive minus the inclusive amount. VATInclusive and
                // VATExclusive are also stored separately, and Total and TotalFinal come from
                // getMatsTotal and getTotal.
                row = TextBuilder.newBuilder2(row.append(Double.toString(posItems.get(index).vatExclusive - posItems.get(index).vatInclusive)).toString(), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, posItems.get(index).vatInclusive), ", ");
                row = TextBuilder.newBuilder2(row.append(Double.toString(posItems.get(index).vatExclusive)).toString(), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, posItems.get(index).vatCelsius), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendEncoded(posItems.get(index).vatGuid, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendInt(posItems.get(index).indexOffer, row), ", ");
                row = TextBuilder.newBuilder2(row.append(SqlLiterals.quoteSqlString(posItems.get(index).notes)).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(SqlLiterals.quoteSqlString(posItems.get(index).size)).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(SqlLiterals.quoteSqlString(posItems.get(index).color)).toString(), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendInt(posItems.get(index).printer, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendInt(posItems.get(index).unity, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, posItems.get(index).disc), ", ");
                String rowText = row.append(Double.toString(posItems.get(index).discCelsius)).toString();
                row = new StringBuilder().append(rowText).append(", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, posItems.get(index).extra), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, posItems.get(index).extraCelsius), ", ");
                row = TextBuilder.newBuilder2(row.append(Double.toString(posItems.get(index).getMatsTotal())).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(Double.toString(posItems.get(index).getTotal())).toString(), ", ");
                sqlCommand = TextBuilder.concat2(TextBuilder.appendEncoded(posGuid, row), " )");
                // Rows are flushed 101 at a time; the final partial batch runs after the loop.
                if (++rowIndex > 100) {
                    AppContext.getDb().execSQL(sqlCommand);
                    sqlCommand = "";
                    rowIndex = 0;
                }
                // Stock moves by the item's quantity and bonus, upward when isUseQty is set and
                // downward otherwise.
                int stockFactor = 1;
                if (!isUseQty) {
                    stockFactor = -1;
                }
                double factor = stockFactor;
                MaterialCostCalc.updatePosStock(posItems.get(index).materialGuid, posTable, posItems.get(index).qty * factor, factor * posItems.get(index).bonusQty);
            }
        }
        if (!sqlCommand.equals("")) {
            AppContext.getDb().execSQL(sqlCommand);
        }
    }


    /**
     * Returns a readable local copy of the file an intent points at, or null. It first tries the
     * URI's path as a plain file, then copies the content stream into the temp hold file. Either
     * result is accepted only if it exists and is larger than 2024 bytes.
     */
    public static File getFileFromIntent(Context context, Intent intent) {
        try {
            // Forced call so the temp folder exists before getTempHoldFile is used below; it only
            // does work the first time.
            createPathDefaults(true);
            Uri fileUri = intent.getData();
            String filePath = fileUri.getPath();
            ArbGlobal.addMes("filePath01: " + filePath);
            File source = new File(filePath);
            if (source.exists() && source.length() > 2024) {
                ArbGlobal.addMes("getFile01: OK");
                return source;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB474", ex);
        }
        try {
            Uri fileUri = intent.getData();
            ArbGlobal.addMes("fileUri: " + fileUri.toString());
            // The content stream is copied to the fixed temp hold file, so a later call overwrites
            // an earlier copy.
            InputStream in = context.getContentResolver().openInputStream(fileUri);
            File source = getTempHoldFile();
            ArbFile.copyFileSystem(in, source);
            if (source.exists() && source.length() > 2024) {
                ArbGlobal.addMes("getFile02: OK");
                return source;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB473", ex);
        }
        return null;
    }


    /**
     * Writes a bill's items, replacing all its existing rows. With deleteOld the old stock effect
     * is reversed first and each new line's quantity is applied to stock; without it stock is
     * untouched. Locally the delete runs at once; with stored procedures its text goes with the
     * first insert. Rows are sent 101 per statement.
     */
    public static void saveBillItems(String billGuid, ArrayList<ItemTotals> billItems, boolean deleteOld,
                                     boolean isUseQty, boolean saveSale) throws Exception {
        if (deleteOld) {
            MaterialCostCalc.adjustStockFromBill("BillItems", billGuid, "00000000-0000-0000-0000-000000000000", saveSale, false);
        }
        /*Delete*/
        String sqlCommand = TextBuilder.newBuilder1(TextBuilder.concat2(
                "delete from BillItems where ParentGUID = ", SqlLiterals.quoteSqlString(billGuid))).append(ArbSQLConst.NewLineSQL).toString();
        if (!SettingsStore.usesProcedures()) {
            AppContext.getDb().execSQL(sqlCommand);
            sqlCommand = "";
        }
        int initBuilder = 1;
        int recordCount = 0;
        int rowIndex = 0;
        for (int index = 0; index < billItems.size(); ++index) {
            if (billItems.get(index).qty != 0.0 ||
                    billItems.get(index).bonusQty != 0.0) {
                // Bill items allow no negative amount at all, unlike POS items, where a negative
                // quantity is paired with amounts that are not positive.
                if ((billItems.get(index).qty < 0.0) ||
                        (billItems.get(index).bonusQty < 0.0) ||
                        (billItems.get(index).price < 0.0) ||
                        (billItems.get(index).disc < 0.0) ||
                        (billItems.get(index).extra < 0.0) ||
                        (billItems.get(index).vatInclusive < 0.0) ||
                        (billItems.get(index).vatExclusive < 0.0)) {
                    throw new Exception(TextBuilder.concatIntString(index, "Error Items: "));
                }
                /*Insert*/
                if (initBuilder != 0 || sqlCommand.equals("")) {
                    sqlCommand = TextBuilder.concat2(sqlCommand, " insert into BillItems  (Number, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VATInclusive, VATExclusive, VatCelsius, VatGUID, Disc, DiscCelsius, Extra, ExtraCelsius, Total, TotalFinal, Unity, CostGUID, StoreGUID, Notes, Printer, Size, Color, ParentGUID)  values ");
                    initBuilder = 0;
                }
                if (billItems.get(index).guid.equals("00000000-0000-0000-0000-000000000000")) {
                    billItems.get(index).guid = ArbSQLGlobal.newGuid();
                }
                recordCount++;
                if (billItems.get(index).number == 0) {
                    billItems.get(index).number = recordCount;
                }
                if (rowIndex > 0) {
                    sqlCommand = TextBuilder.newBuilder1(sqlCommand).append(ArbSQLConst.NewInsertSQL).toString();
                }
                StringBuilder row = TextBuilder.newBuilder1(TextBuilder.concat2(sqlCommand, " ("));
                row = TextBuilder.newBuilder2(TextBuilder.appendInt(billItems.get(index).number, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendEncoded(billItems.get(index).guid, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendEncoded(billItems.get(index).materialGuid, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).price), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).qty), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).bonusQty), ", ");
                row = TextBuilder.newBuilder2(row.append(Double.toString(billItems.get(index).vatExclusive - billItems.get(index).vatInclusive)).toString(), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).vatInclusive), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).vatExclusive), ", ");
                row = TextBuilder.newBuilder2(row.append(Double.toString(billItems.get(index).vatCelsius)).toString(), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendEncoded(billItems.get(index).vatGuid, row), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).disc), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).discCelsius), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).extra), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(row, billItems.get(index).extraCelsius), ", ");
                row = TextBuilder.newBuilder2(row.append(Double.toString(billItems.get(index).getMatsTotal())).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(Double.toString(billItems.get(index).getTotal())).toString(), ", ");
                row = TextBuilder.newBuilder2(TextBuilder.appendInt(billItems.get(index).unity, row), ", ");
                row = TextBuilder.newBuilder2(row.append(SqlLiterals.quoteSqlString(billItems.get(index).costGuid)).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(SqlLiterals.quoteSqlString(billItems.get(index).storeGuid)).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(SqlLiterals.quoteSqlString(billItems.get(index).notes)).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(Integer.toString(billItems.get(index).printer)).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(SqlLiterals.quoteSqlString(billItems.get(index).size)).toString(), ", ");
                row = TextBuilder.newBuilder2(row.append(SqlLiterals.quoteSqlString(billItems.get(index).color)).toString(), ", ");
                sqlCommand = TextBuilder.concat2(TextBuilder.appendEncoded(billGuid, row), " )");
                if (++rowIndex > 100) {
                    AppContext.getDb().execSQL(sqlCommand);
                    sqlCommand = "";
                    rowIndex = 0;
                }
                if (deleteOld) {
                    // Stock goes up for saveSale and down otherwise. A unit cost is passed only
                    // when isUseQty and saveSale are both set, as price over the unit factor, so
                    // 120 for a unit of factor 12 gives 10.
                    int stockSign = !saveSale ? -1 : 1;
                    double unitPrice = isUseQty && saveSale ? billItems.get(index).price / billItems.get(index).unityFactor : 0.0;
                    MaterialCostCalc.updateMaterialStock(billItems.get(index).materialGuid, billItems.get(index).storeGuid, billItems.get(index).qty * stockSign, unitPrice);
                }
            }
        }
        if (!sqlCommand.equals("")) {
            AppContext.getDb().execSQL(sqlCommand);
        }
    }


    /**
     * Report base name for a POS print, without a language or A4 suffix.
     */
    public static String getPosTableName(int reportIndex, int posType, int posFlag) {
        return buildPosTableName(reportIndex, posType, posFlag, -1, false);
    }


    /**
     * Computes a bill's footer totals from the line sums and the footer fields. circleTotal,
     * visaTotal and exchangeTotal decide whether discount, extra and VAT are percents or values,
     * and the second-row fields are cash, card and other payments. The net is the total minus
     * discount plus extra plus VAT, and the remainder is the net minus payments. All money fields
     * are then multiplied by currency when it is not 1.
     */
    public static BillTotals calculateTotals(NumericSnapshot numericSnapshot,
                                             ArbDBEditTotal totalPercent1, ArbDBEditTotal totalPercent2, ArbDBEditTotal totalPercent3,
                                             ArbDBEditTotal totalVal1, ArbDBEditTotal totalVal2, ArbDBEditTotal totalVal3,
                                             boolean circleTotal, boolean visaTotal, boolean exchangeTotal, double currency) {
        // The rows' sums as InvoiceItemAdapter.calculateTotals gives them: rate the money total of
        // the lines, debit the VAT added on top, total the quantity with the bonus, count the rows.
        double currencyVal = numericSnapshot.rate;
        BillTotals result = new BillTotals();
        result.discValue = 0;
        result.extraValue = 0;
        result.vatValue = 0;
        result.discPercent = 0;
        result.extraPercent = 0;
        result.vatPercent = 0;
        result.itemsVat = 0;
        result.itemsTotal = 0;
        result.cashPaid = 0;
        result.cardPaid = 0;
        result.otherPaid = 0;
        result.remaining = 0;
        result.netTotal = 0;
        result.totalQty = 0;
        result.totalBonusQty = 0;
        result.totalCost = 0;
        result.rowCount = 0;

        // The first row's three fields hold discount, extra and VAT, as percents or values
        // according to the flags below; the second row's fields hold the three payments.
        double disc = totalPercent1.getDouble();
        double extra = totalPercent2.getDouble();
        double vat = totalPercent3.getDouble();
        double discVal = totalVal1.getDouble();
        double extraVal = totalVal2.getDouble();
        double vatVal = totalVal3.getDouble();

        if (circleTotal) {
            result.discPercent = disc;
        } else {
            result.discValue = disc;
        }

        if (visaTotal) {
            result.extraPercent = extra;
        } else {
            result.extraValue = extra;
        }

        if (exchangeTotal) {
            result.vatPercent = vat;
        } else {
            result.vatValue = vat;
        }

        result.cashPaid = discVal;
        result.cardPaid = extraVal;
        result.otherPaid = vatVal;
        result.itemsTotal = currencyVal;
        result.itemsVat = numericSnapshot.debit;
        result.totalQty = numericSnapshot.total;
        result.rowCount = numericSnapshot.count;

        result.netTotal = currencyVal;

        boolean isCalc = false;

        // With typeCalDiscExtra 1 the discount is taken first on the lines total and the extra on
        // the total after discount, so 200 with 10% and 5% gives 20 and 9. Any other type computes
        // the extra first on the lines total; type 2 then takes the discount on total plus extra.
        if (SettingsStore.typeCalDiscExtra == 1) {
            isCalc = true;
        }

        // Discount and extra are computed alternately, so whichever comes first feeds into the other.
        for (int i = 0; i < 2; i++) {
            // Disc.
            if (isCalc) {
                if (circleTotal) {
                    if (SettingsStore.typeCalDiscExtra == 2) {
                        result.discValue = ((result.netTotal + result.extraValue) * result.discPercent / 100);
                    } else {
                        result.discValue = ((result.netTotal) * result.discPercent / 100);
                    }
                } else {
                    // A value-type discount keeps the entered value and sets its percent to zero.
                    result.discPercent = 0;
                }
            }

            // Extra.
            if (!isCalc) {
                if (visaTotal) {
                    if (SettingsStore.typeCalDiscExtra == 1) {
                        result.extraValue = ((result.netTotal - result.discValue) * result.extraPercent / 100);
                    } else {
                        result.extraValue = ((result.netTotal) * result.extraPercent / 100);
                    }
                } else {
                    result.extraPercent = 0;
                }
            }

            isCalc = !isCalc;
        }

        result.netTotal = ((result.netTotal - result.discValue) + result.extraValue);

        // VAT.
        if (exchangeTotal) {
            // VAT as a percent is taken on the net after discount and extra. Continuing the
            // example, 189 at 15% adds 28.35, for a net of 217.35.
            result.vatValue = (result.vatPercent * result.netTotal / 100);
        }
        result.netTotal = (result.netTotal + result.vatValue);

        result.remaining = (result.netTotal - (result.cashPaid + result.cardPaid + result.otherPaid));


        // Quantities, the row count and percents are not converted. remaining was computed before
        // conversion and is converted with the rest.
        if (currency != 1) {
            result.discValue = (result.discValue * currency);
            result.extraValue = (result.extraValue * currency);
            result.vatValue = (result.vatValue * currency);
            result.itemsTotal = (result.itemsTotal * currency);
            result.cashPaid = (result.cashPaid * currency);
            result.cardPaid = (result.cardPaid * currency);
            result.otherPaid = (result.otherPaid * currency);
            result.itemsVat = (result.itemsVat * currency);
            result.netTotal = (result.netTotal * currency);
            result.remaining = (result.remaining * currency);
        }

        return result;
    }


    /**
     * The company name of the prints: the company info record's, or, when the prints use the
     * branch (isCompactMode, option isUseBranchNamePrint), the user's branch's when it has one.
     * getDbHost (the tax number) and getDbVersion (the tax system, 0 unset) follow the same rule.
     */
    public static String getDbName() {
        String dbName = AppContext.companyInfo.name;
        if (SettingsStore.isCompactMode) {
            if (!AppContext.branch.name.equals("")) {
                dbName = AppContext.branch.name;
            }
        }
        return dbName;
    }


    /**
     * Picks the base report name for a POS print. A return (posType 1) comes first; then the sales
     * report when reportIndex is 1 or print mode is not single; then delivery for posFlag 3 with
     * delivery enabled in single mode; otherwise Pos. Suffixes are then added by
     * appendReportSuffix.
     */
    public static String buildPosTableName(int reportIndex, int posType, int posFlag,
                                           int reportType, boolean isA4) {
        boolean isDelivery = posFlag == 3 && SettingsStore.isDeliveryEnabled() &&
                SettingsStore.isPrintModeSingle();
        boolean isReturn = posType == 1;
        boolean isSalesOnly = reportIndex == 1 || !SettingsStore.isPrintModeSingle();

        String baseTable;
        if (isReturn) {
            baseTable = "Pos_return";
        } else if (isSalesOnly) {
            baseTable = "Pos_sales";
        } else if (isDelivery) {
            baseTable = "Pos_delivery";
        } else {
            baseTable = "Pos";
        }

        return appendReportSuffix(reportType, baseTable, isA4);
    }


    /**
     * Adds a language suffix for reportType 1, 4 or 3 and then _a4 when isA4, each only when a
     * report asset with the longer name exists; reportType -1 adds nothing. A step whose asset is
     * missing keeps the previous name, so without a Pos_sales_ar asset the A4 step tries
     * Pos_sales_a4.
     */
    public static String appendReportSuffix(int reportType, String tableName, boolean isA4) {
        if (reportType != -1) {
            if (reportType == 1) {
                tableName = findReportAsset(tableName, "_ar");
            } else if (reportType == 4) {
                tableName = findReportAsset(tableName, "_tr");
            } else if (reportType == 3) {
                tableName = findReportAsset(tableName, "_de");
            }
            if (isA4) {
                tableName = findReportAsset(tableName, "_a4");
            }
        }
        return tableName;
    }


    public static String getDbHost() {
        String dbHost = AppContext.companyInfo.taxNumber;
        if (SettingsStore.isCompactMode) {
            if (!AppContext.branch.taxNumber.equals("")) {
                dbHost = AppContext.branch.taxNumber;
            }
        }
        return dbHost;
    }


    /**
     * Returns the File for temp/hold under the database folder in private storage, deleting any
     * previous file first so callers always start from an empty path. The temp folder itself must
     * already exist.
     */
    public static File getTempHoldFile() {
        File destFile = new File(getFilesDirectory(AppContext.mainActivity), TextBuilder.appendTwo(new StringBuilder().append(AppConstants.getDatabaseFolder()).append("temp"), File.separator, "hold"));

        if (destFile.exists()) {
            destFile.delete();
        }
        return destFile;
    }


    public static int getDbVersion() {
        int dbVersion = AppContext.companyInfo.taxSystem;
        if (SettingsStore.isCompactMode) {
            if (AppContext.branch.taxSystem != 0) {
                dbVersion = AppContext.branch.taxSystem;
            }
        }
        return dbVersion;
    }


    /**
     * Returns the next POS number, the next day number and the current bill count for a pattern.
     * The procedure path gets all of them, plus the date, from proGetInfoBillPos. The local path
     * uses the current date and time and counts from the Pos table, each part only when its flag
     * is set.
     */
    public static PosBillInfo getNextNumbers(String guidPattern, String posDate, boolean needNumber,
                                             boolean needNumberDay, int kindMode, String guidBranch,
                                             boolean needCount) throws Exception {
        // A closing time that is not exactly five characters, such as a blank one, is reset in the
        // shared settings to 00:00 before use.
        if (SettingsStore.closingTime.trim().length() != 5) {
            SettingsStore.closingTime = "00:00";
        }
        if (SettingsStore.usesProcedures()) {
            PosBillInfo result = new PosBillInfo();
            // Positional arguments: empty GUID, pattern, sync-ready flag, closing time, null, the
            // two number flags, barcode and log flags, kind, branch, search flag and the count
            // flag.
            StringBuilder query = TextBuilder.newBuilder2(TextBuilder.appendEncoded("00000000-0000-0000-0000-000000000000",
                    new StringBuilder("exec proGetInfoBillPos")), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendEncoded(guidPattern, query), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(query, SettingsStore.isSyncReady), ", ");
            String closingText = query.append(SqlLiterals.quoteUnicode(SettingsStore.closingTime)).toString();
            query = TextBuilder.newBuilder2(TextBuilder.concat2(closingText, ", null"), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(query, needNumber), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(query, needNumberDay), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(query, SettingsStore.isBarcodeOn), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(query, SettingsStore.isLogOn), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendInt(kindMode, query), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendEncoded(guidBranch, query), ", ");
            query = TextBuilder.newBuilder2(TextBuilder.appendAndBuild(query, SettingsStore.isSearchOpen), ", ");
            String sqlText = TextBuilder.appendAndBuild(query, needCount);
            ArbDbCursor cursor = AppContext.getDb().rawQuery(sqlText);
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    result.number = cursor.getInt("Number");
                    result.numberDay = cursor.getInt("NumberDay");
                    result.date = cursor.getDate("Date", false);
                    result.dateTime = cursor.getDateTime("DateTime");
                    cursor.getDateTime("DateMigrate");
                    result.countRow = cursor.getInt("CountRow");
                }
            } finally {
                cursor.close();
            }
            return result;
        }

        PosBillInfo result = new PosBillInfo();
        result.date = AppContext.getDateNow();
        result.dateTime = AppContext.getDateTimeNow();

        String filter = "";
        if (!guidBranch.equals("00000000-0000-0000-0000-000000000000")) {
            filter = TextBuilder.concat3(
                    " and (Pos.PosPatternsGUID in (select GUID from PosPatterns where BranchGUID = ", SqlLiterals.quoteSqlString(guidBranch), ")) ");
        }

        if (needNumber) {
            StringBuilder condition;
            // With SettingsStore.isSyncReady numbering spans more than one pattern: every Pos row
            // when isLogOn, otherwise all patterns sharing this pattern's TypeMerge (looked up
            // when kindMode is -1), with the branch filter added. Without it, numbers run per
            // pattern and the branch filter is not used.
            if (SettingsStore.isSyncReady) {
                if (SettingsStore.isLogOn) {
                    condition = new StringBuilder("(1 = 1)");
                } else {
                    int typeMerge;
                    if (kindMode == -1) {
                        typeMerge = AppContext.getDb().getValueInt("PosPatterns", "TypeMerge",
                                TextBuilder.concat2("GUID = ", SqlLiterals.quoteSqlString(guidPattern)), 0);
                    } else {
                        typeMerge = kindMode;
                    }
                    condition = new StringBuilder(" PosPatternsGUID in (select GUID from PosPatterns where TypeMerge = ");
                    condition.append(typeMerge);
                    condition.append(") ");
                }
                condition.append(filter);
            } else {
                condition = new StringBuilder("PosPatternsGUID = ");
                condition.append(SqlLiterals.quoteSqlString(guidPattern));
            }
            result.number = AppContext.getMaxNumber("Pos", condition.toString()) + 1;
        }

        if (needNumberDay) {
            // The business day starts at closingTime on posDate, and a start still in the future
            // moves back a day. With closing 06:00, a bill dated today at 03:00 counts toward the
            // day that began at 06:00 the day before. The texts are compared as strings, which
            // orders correctly while both use the year-first layout.
            String dayValue = getDayStart(posDate);
            String today = AppContext.getDateTimeNow();
            if (dayValue.compareTo(today) > 0) {
                dayValue = ArbDateTime.incDay(dayValue, -1);
            }
            String condition = TextBuilder.concat2("DateTime >= ", SqlLiterals.quoteSqlString(dayValue));
            // Day numbers are shared by all patterns when SettingsStore.isBarcodeOn is set, and
            // limited to this pattern otherwise.
            if (!SettingsStore.isBarcodeOn) {
                condition = TextBuilder.concat4(condition,
                        " and PosPatternsGUID = ", SqlLiterals.quoteSqlString(guidPattern), "");
            }
            condition = TextBuilder.concat2(condition, filter);
            // getValueMax with this condition gives the highest NumberDay since the business day
            // began, and one is added to it.
            result.numberDay = AppContext.getDb().getValueMax("Pos", "NumberDay", condition) + 1;
        }

        // Counts this pattern's Pos rows that are neither deleted nor exported.
        if (needCount) {
            String condition = TextBuilder.concat2(
                    "(IsRecycleBin = 0) and (IsExport = 0) and PosPatternsGUID = ", SqlLiterals.quoteSqlString(guidPattern));
            result.countRow = AppContext.getDb().getCount("Pos", condition);
        }
        return result;
    }

    /**
     * Cache of the assets reports listing, filled by the first findReportAsset call and never
     * refreshed.
     */
    public static String[] assetReportNames = null;


    // Maps known user names to their fixed GUIDs; any other name is returned unchanged.
    public static String getUserGuid(String userName) {

        if (userName.equals("Adam Brooks")) {
            return "C4C751DD-700C-43C1-B69C-F3B902E2EE1C";
        } else if (userName.equals("Brian Cole")) {
            return "82E6BEDC-F6BD-41C2-A08F-FB7B5007A295";
        } else if (userName.equals("Carl Dunn")) {
            return "13936A7E-FF11-4987-8307-D57D9FB8B7B5";
        } else if (userName.equals("David Ellis")) {
            return "55E482A9-9EF9-44F5-BF3B-A345DDF06390";
        } else if (userName.equals("Eric Foster")) {
            return "030EF173-2B4D-4774-A04D-3962149A2BA7";
        } else if (userName.equals("Frank Green")) {
            return "6D5C8790-119D-4307-A0B7-0ECCD62D1DD2";
        } else if (userName.equals("George Hall")) {
            return "1472883E-0BED-4B61-8172-237894CF9A08";
        } else if (userName.equals("Egypt")) {
            return "1BDB70E0-20DE-41BD-94E5-811358A48DA0";
        } else if (userName.equals("Henry")) {
            return "774FAD89-9666-456F-AA42-D762F5D4E96A";
        } else {
            return userName;
        }

    }


    /**
     * Returns the device's IPv4 address. The Wi-Fi address is used when it is set; otherwise the
     * first non-loopback IPv4 address found on any network interface. Failing that, or on any
     * error, it returns the loopback address.
     */
    public static String getLocalIpAddress(BaseActivity2 activity) {
        try {
            WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());

            if (ip.equals("0.0.0.0") || ip.equals("")) {
                try {
                    for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = (NetworkInterface) en.nextElement();
                        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                if (inetAddress instanceof Inet4Address) {
                                    ip = inetAddress.getHostAddress();
                                    return ip;
                                }
                            }
                        }
                    }
                } catch (SocketException ex) {
                    return "127.0.0.1";
                }

                return "127.0.0.1";
            }

            return ip;
        } catch (Exception e) {
        }

        return "127.0.0.1";
    }


    /**
     * Treats dir as usable when it is writable, or when a non-empty document-tree string is given,
     * without checking that the tree grants access. A null dir or an error gives false.
     */
    public static boolean isWritablePath(File dir, String permission) {
        if (dir == null)
            return false;

        try {
            if (dir.canWrite()) {
                return true;
            }

            if (!permission.equals("")) {
                return true;
            }

        } catch (Exception e) {
            ArbGlobal.addError("SD006", e);
        }

        return false;
    }


    /**
     * Returns the last path part without separators. The scan starts at the second-to-last
     * character and stops before index 0, so a trailing separator is skipped: /a/b/c.jpg gives
     * c.jpg and /a/b/ gives b. A path whose only separator is at the start gives the rest of the
     * path.
     */
    public static String getFileNameFromPath(String path) {
        try {
            int separatorIndex = -1;
            for (int i = path.length() - 2; i > 0; i--) {
                if (path.substring(i, i + 1).equals(File.separator)) {
                    separatorIndex = i;
                    break;
                }

            }

            if (separatorIndex == -1)
                return path.replace(File.separator, "");
            else
                return path.substring(separatorIndex + 1).replace(File.separator, "");
        } catch (Exception e) {
            ArbGlobal.addError("SD009", e);
        }

        return "";
    }


    /**
     * Returns false when external storage is missing, since the null result makes canWrite throw
     * and the catch falls through.
     */
    public static boolean canWriteStorage() {
        try {
            return AccountUtils.getExternalDir().canWrite();
        } catch (Exception e) {

        }

        return false;
    }


    /**
     * Returns databaseFolder/backups/yyyy_MM/ for the month of entryDate, ending with a separator.
     * With forceCreation the folders are made on every storage that ensureDirectories reaches.
     */
    public static String getBackupPath(Date entryDate, boolean forceCreation) {
        String res = TextBuilder.newBuilder1(AppConstants.getDatabaseFolder() + "backups" + File.separator)
                .append(new SimpleDateFormat("yyyy_MM", Locale.US).format(entryDate))
                .append(File.separator).toString();

        if (forceCreation)
            AccountUtils.ensureDirectories(res);

        return res;
    }


    /**
     * Gives each line without a cost center (debitCurrencyGuid, written to CostGUID) the CostGUID
     * of its account, when the account has IsForceCostCenter and a center set. Lines that already
     * have a center keep it.
     */
    public static void fillCostCenters(List<AccountRecord> entryList) throws Exception {
        String guids = "";

        ArbDbCursor cursor = null;

        try {


            for (int i = 0; i < entryList.size(); i++) {
                if (!guids.contains(entryList.get(i).parentGuid) &&
                        entryList.get(i).debitCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    if (!guids.equals(""))
                        guids += ",";
                    guids += quoteText(entryList.get(i).parentGuid);
                }
            }

            if (guids.equals("")) {
                return;
            }


            String query = " select GUID, CostGUID from Accounts " +
                    " where IsForceCostCenter = 1 and CostGUID <> '00000000-0000-0000-0000-000000000000' and GUID in (" + guids + ")";

            cursor = AppContext.getDb().rawQuery(query);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                String account = cursor.getGuid("GUID");

                for (int i = 0; i < entryList.size(); i++) {
                    if (entryList.get(i).parentGuid.equals(account) && entryList.get(i).debitCurrencyGuid.equals("00000000-0000-0000-0000-000000000000"))
                        entryList.get(i).debitCurrencyGuid = cursor.getGuid("CostGUID");
                }

                cursor.moveToNext();
            }

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Quotes value as an SQL literal, doubling inner quotes. A null value becomes the text 'null',
     * since String.valueOf prints null.
     */
    private static String quoteText(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }


    /**
     * Returns the last line of path under primary external storage, or "" when the file is
     * missing. When that storage is not writable the document tree is read instead. Missing
     * storage or any error is logged and gives "".
     */
    public static String readLastLine(String path) {
        String res = "";

        try {
            File sdCard = AccountUtils.getExternalDir();
            File file = new File(sdCard, path);

            if (!sdCard.canWrite()) {
                return readTextFile(AppContext.context, SettingsStore.documentExternal, AccountUtils.getExternalDir(), path);
            }

            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                try {
                    String buffer = "";

                    while ((buffer = bufferedReader.readLine()) != null) {
                        res = buffer;
                    }

                } finally {
                    inputStream.close();
                    bufferedReader.close();
                }
            }


        } catch (Exception ex) {
            ArbGlobal.addError("DB398", ex);
        }

        return res;
    }


    /**
     * Finishes saving a bill. With stored procedures proEndSaveBill completes the bill and reports
     * a State. Locally the stored totals are only checked against the items, and any mismatch
     * throws. The QtyUnit arguments are unit indexes, with -1 meaning unused.
     */
    public static void endSaveBill(BaseActivity2 activity, String guid, boolean isProfit,
                                   boolean isStock, int QtyUnit1, int QtyUnit2, int QtyUnit3) throws Exception {

        if (SettingsStore.usesProcedures()) {

            int RecalcUnityMat = 0;

            // Passing any unit asks for unit recalculation, which later also triggers the material
            // warnings.
            if (QtyUnit1 == -1 && QtyUnit2 == -1 && QtyUnit3 == -1)
                RecalcUnityMat = 0;
            else
                RecalcUnityMat = 1;


            // Unit indexes are turned into the codes the procedure expects; -1 passes through
            // unchanged.
            if (QtyUnit1 != -1)
                QtyUnit1 = MaterialCostCalc.unitIndexToCode(QtyUnit1);
            if (QtyUnit2 != -1)
                QtyUnit2 = MaterialCostCalc.unitIndexToCode(QtyUnit2);
            if (QtyUnit3 != -1)
                QtyUnit3 = MaterialCostCalc.unitIndexToCode(QtyUnit3);

            // A read-only database without export skips profit and stock work.
            if (AppContext.isReadOnlyMode() && (!SettingsStore.isAllowExport)) {
                isProfit = false;
                isStock = false;
            }

            // Positional arguments in order: bill GUID, print flag, empty GUID, 0, 0, 1.0, profit
            // or stock, auto refresh, test mode, the three unit codes, loyalty cards, 0, display
            // ready, trial expired and search open.
            String query = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendInt(0, TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendInt(QtyUnit3, TextBuilder.newBuilder2(TextBuilder.appendInt(QtyUnit2, TextBuilder.newBuilder2(TextBuilder.appendInt(QtyUnit1, TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.concat2(TextBuilder.concat2(TextBuilder.appendEncoded("00000000-0000-0000-0000-000000000000", TextBuilder.newBuilder2(TextBuilder.appendAndBuild(TextBuilder.newBuilder2(TextBuilder.appendEncoded(guid, new StringBuilder(" exec proEndSaveBill ")), ", "), SettingsStore.isPrintReceiptOn), ", ")), ", 0"), ", 0"), ", "), 1.0), ", "), isProfit || isStock), ", "), SettingsStore.isAutoRefresh), ", "), SettingsStore.isTestMode), ", ")), ", ")), ", ")), ", "), SettingsStore.isLoyaltyCards), ", ")), ", "), SettingsStore.isDisplayReady), ", "), SettingsStore.isTrialExpired), ", "), SettingsStore.isSearchOpen);

            ArbDbCursor arbCursor = AppContext.getDb().rawQuery(query);

            try {
                arbCursor.moveToFirst();

                // No result row is taken as success.
                if (arbCursor.isAfterLast())
                    return;

                // State 1 is success and 3 and 2 have their own messages; any other state throws
                // an exception with an empty message.
                int resultValue = arbCursor.getInt("State");
                if (resultValue == 1) {
                    if (isProfit || isStock || RecalcUnityMat != 0) {
                        MaterialCostCalc.checkMaterialWarnings(activity, arbCursor);
                    }
                } else if (resultValue == 3) {
                    throw new Exception("Error generating invoice number");
                } else if (resultValue == 2) {
                    throw new Exception("There is an error in the invoice sum");
                } else {
                    throw new Exception("");
                }
            } finally {
                if (arbCursor != null)
                    arbCursor.close();
            }

        } else {

            ArbDbCursor cursor = null;

            try {

                // Reads, for one bill, the items' money total (price × quantity / unit factor plus
                // extra minus discount), their VAT, and their quantity plus bonus in base units.
                // It also reads the bill's stored quantity, its net, and the footer remainder:
                // extra + tax − discount − cash − bank − points.
                String query = " select sum(   " +
                        "BillItems.Price *   " +
                        "BillItems.Qty    /   " +
                        "case BillItems.Unity        " +
                        "When 1 then Materials.Unit2Fact        " +
                        "When 2 then Materials.Unit3Fact        " +
                        "When 3 then Materials.Unit4Fact        " +
                        "When 4 then Materials.Unit5Fact        " +
                        "else 1     " +
                        "end   " +

                        "+ BillItems.Extra - BillItems.Disc) as res ,   " +
                        "sum(BillItems.VAT) as vat,   " +
                        "sum(    (BillItems.Qty + BillItems.BonusQty)     " +
                        "/     " +
                        "case BillItems.Unity           " +
                        "When 1 then Materials.Unit2Fact           " +
                        "When 2 then Materials.Unit3Fact           " +
                        "When 3 then Materials.Unit4Fact           " +
                        "When 4 then Materials.Unit5Fact          " +
                        "else 1       " +
                        "end   ) " +
                        "as QtyItemsTotal,   " +
                        "Bills.QtyItems as QtyItemsBill,   " +
                        "(Bills.Extra+Bills.Tax-Bills.Disc-Bills.PayCash-Bills.PayBank-Bills.PayPoints) as TotalHold,   " +
                        "Bills.TotalNet   " +
                        "from Bills   " +
                        "left join BillItems on BillItems.ParentGUID = Bills.GUID   " +
                        "left join Materials on Materials.GUID = BillItems.MaterialGUID    " +
                        "where Bills.GUID = " + quoteText(guid) + "   " +
                        "group by Bills.TotalNet, Bills.Extra, Bills.Tax, Bills.Disc, Bills.PayCash, Bills.PayBank, Bills.PayPoints, Bills.QtyItems ";

                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();

                // A bill with no row cannot be checked and is reported as not saved.
                if (cursor.isAfterLast())
                    throw new Exception(activity.getLang(R.string.msg_bill_no_saved));

                double totalNetItems = cursor.getDouble("res");
                double totalVatBill = cursor.getDouble("vat");
                double totalNetBill = cursor.getDouble("TotalNet");

                double qtyItemsTotal = cursor.getDouble("QtyItemsTotal");
                double qtyItemsBill = cursor.getDouble("QtyItemsBill");

                // VAT counts toward the items' total only when it has the same sign as the net
                if (totalVatBill > 0 && totalNetItems > 0 || totalVatBill < 0 && totalNetItems < 0) {
                    totalNetItems += totalVatBill;
                }

                double totalNetHold = cursor.getDouble("TotalHold");

                // The stored net must equal the items plus the footer remainder. Items of 100 with
                // VAT 15, a bill discount of 5 and cash of 50 give a remainder of −55, so TotalNet
                // must be 60.
                if (!AppContext.isZero(totalNetBill - (totalNetItems + totalNetHold))) {
                    String msg = AppContext.getLang(R.string.msg_invalid_bill_sum);

                    throw new Exception(msg);
                }


                // A stored QtyItems of zero skips the quantity check.
                if ((qtyItemsBill != 0) && !AppContext.isZero(qtyItemsTotal - qtyItemsBill)) {
                    String msg = AppContext.getLang(R.string.msg_invalid_bill_sum);

                    throw new Exception(msg);
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }


    /**
     * Returns the text after the last '.', scanning from the second-to-last character down to
     * index 1, so report.rpg gives rpg. No dot, or a dot only in first or last place, gives "".
     */
    public static String getFileExtension(String fileLocation) {
        String ext = "";
        try {
            int dotIndex = -1;
            for (int i = fileLocation.length() - 2; i > 0; i--) {
                if (fileLocation.substring(i, i + 1).equals(".")) {
                    dotIndex = i;
                    break;
                }

            }

            if (dotIndex == -1)
                return "";
            else
                return fileLocation.substring(dotIndex + 1);
        } catch (Exception e) {
            ArbGlobal.addError("SD010", e);
        }

        return ext;
    }


    /**
     * Finishes saving a POS bill like endSaveBill, but through proEndSavePos, which can also check
     * account limits for sales invoices. Locally it checks the stored totals and counts only
     * exclusive VAT.
     */
    public static void endSavePos(BaseActivity2 activity, String guid, boolean isProfit, boolean isStock,
                                  boolean isSalesInvoice, int QtyUnit1, int QtyUnit2) throws Exception {

        if (SettingsStore.usesProcedures()) {

            int recalcUnityMat = 0;

            // Account limits are checked only when SettingsStore.isRetryOnFail is set, and not at
            // all on a read-only database without export.
            if (SettingsStore.isRetryOnFail == false)
                isSalesInvoice = false;

            if (AppContext.isReadOnlyMode() && (!SettingsStore.isAllowExport)) {
                isStock = false;
                isProfit = false;
                isSalesInvoice = false;
            }

            if (QtyUnit1 == -1 && QtyUnit2 == -1)
                recalcUnityMat = 0;
            else
                recalcUnityMat = 1;

            if (QtyUnit1 != -1)
                QtyUnit1 = MaterialCostCalc.unitIndexToCode(QtyUnit1);
            if (QtyUnit2 != -1)
                QtyUnit2 = MaterialCostCalc.unitIndexToCode(QtyUnit2);

            String query = "";
            query += " exec proEndSavePos ";
            query += SqlLiterals.quoteGuid(guid);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintReceiptOn);
            query += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
            query += ", 0";
            query += ", 0";
            query += ", " + Double.toString(1);
            query += ", " + SqlLiterals.toSqlBit((isProfit || isStock));
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isAutoRefresh);
            query += ", " + SqlLiterals.toSqlBit(isSalesInvoice);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isTestMode);
            query += ", " + Integer.toString(QtyUnit1);
            query += ", " + Integer.toString(QtyUnit2);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isLoyaltyCards);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isAllowCredit);
            query += ", " + Integer.toString(0);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isSyncReady);
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isLogOn);
            query += ", " + Integer.toString(-1);
            query += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
            query += ", " + SqlLiterals.toSqlBit(SettingsStore.isSearchOpen);

            ArbDbCursor arbCursor = AppContext.getDb().rawQuery(query);

            try {
                arbCursor.moveToFirst();

                if (arbCursor.isAfterLast())
                    return;

                int resultValue = arbCursor.getInt("State");

                // State 1 is success, followed by material warnings and, for sales invoices,
                // account limits read from the same cursor. States 4, 3 and 2 carry their own
                // messages, and other states an empty one.
                if (resultValue == 1) {
                    if (isProfit || isStock || recalcUnityMat != 0) {
                        MaterialCostCalc.checkMaterialWarnings(activity, arbCursor);
                    }

                    if (isSalesInvoice) {
                        AccountUtils2.checkAccountLimits(activity, arbCursor);
                    }

                } else if (resultValue == 4) {
                    throw new Exception("Error generating invoice number");
                } else if (resultValue == 3) {
                    throw new Exception("No points balance available");
                } else if (resultValue == 2) {
                    throw new Exception("There is an error in the invoice sum");
                } else {
                    throw new Exception("");
                }

            } finally {
                if (arbCursor != null)
                    arbCursor.close();
            }

        } else {

            ArbDbCursor cursor = null;

            try {

                // Same reading as in endSaveBill, with the inclusive and exclusive VAT sums taken
                // separately.
                String query = " select sum(   " +
                        "PosItems.Price *   " +
                        "PosItems.Qty    /   " +
                        "case PosItems.Unity        " +
                        "When 1 then Materials.Unit2Fact        " +
                        "When 2 then Materials.Unit3Fact        " +
                        "When 3 then Materials.Unit4Fact        " +
                        "When 4 then Materials.Unit5Fact        " +
                        "else 1     end   + PosItems.Extra - PosItems.Disc) as res ,   " +
                        "sum(PosItems.VATInclusive) as VATInclusive,   " +
                        "sum(PosItems.VATExclusive) as VATExclusive,   " +
                        "sum(    (PosItems.Qty + PosItems.BonusQty)     " +
                        "/     " +
                        "case PosItems.Unity           " +
                        "When 1 then Materials.Unit2Fact           " +
                        "When 2 then Materials.Unit3Fact           " +
                        "When 3 then Materials.Unit4Fact           " +
                        "When 4 then Materials.Unit5Fact          " +
                        "else 1       " +
                        "end   ) as QtyItemsTotal,   " +
                        "Pos.QtyItems as QtyItemsBill,   " +
                        "(Pos.Extra+Pos.Tax-Pos.Disc-Pos.PayCash-Pos.PayBank-Pos.PayPoints) as TotalHold,   " +
                        "Pos.TotalNet   from Pos   left join PosItems on PosItems.ParentGUID = Pos.GUID   " +
                        "left join Materials on Materials.GUID = PosItems.MaterialGUID    " +
                        "where Pos.GUID = " + quoteText(guid) + "   " +
                        "group by Pos.TotalNet, Pos.Extra, Pos.Tax, Pos.Disc, Pos.PayCash, Pos.PayBank, Pos.PayPoints, Pos.QtyItems ";

                cursor = AppContext.getDb().rawQuery(query);
                cursor.moveToFirst();

                if (cursor.isAfterLast())
                    throw new Exception(activity.getLang(R.string.msg_bill_no_saved));

                double totalNetItems = cursor.getDouble("res");
                cursor.getDouble("VATInclusive");
                double totalExclusive = cursor.getDouble("VATExclusive");

                double totalNetBill = cursor.getDouble("TotalNet");

                double qtyItemsTotal = cursor.getDouble("QtyItemsTotal");
                double qtyItemsBill = cursor.getDouble("QtyItemsBill");

                double totalNetHold = cursor.getDouble("TotalHold");

                // inclusive VAT is already part of the item prices
                totalNetItems += totalExclusive;

                // Example: items of 100, exclusive VAT of 10 and a footer remainder of −20 from a
                // discount mean TotalNet must be 90.
                totalNetItems += totalNetHold;

                if (!AppContext.isZero(totalNetBill - totalNetItems)) {
                    ArbGlobal.addMes("checkPos totalNetMain: " + Double.toString(totalNetBill));
                    ArbGlobal.addMes("checkPos totalHold: " + Double.toString(totalNetItems));

                    String msg = AppContext.getLang(R.string.msg_invalid_bill_sum);

                    throw new Exception(msg);
                }


                if ((qtyItemsBill != 0) && !AppContext.isZero(qtyItemsTotal - qtyItemsBill)) {
                    ArbGlobal.addMes("checkPos qtyItemsTotal: " + Double.toString(qtyItemsTotal));
                    ArbGlobal.addMes("checkPos qtyItemsBill: " + Double.toString(qtyItemsBill));

                    String msg = AppContext.getLang(R.string.msg_invalid_bill_sum);

                    throw new Exception(msg);
                }


            } finally {
                if (cursor != null)
                    cursor.close();
            }

        }
    }


    /**
     * Imports a report file shared through an intent. It is copied to reports/productName.rpg in
     * private storage and loaded into 1000 ReportItem slots. Its layout type is the tabStop of the
     * first item with visibility 2, or 1 when there is none. The type must be 1 for Arabic and
     * other than 1 otherwise: a match keeps the copy and shows success, a mismatch shows a message
     * and deletes the copy.
     */
    public static void importReport(Context activity, Intent data, String productName, boolean isArabic) {
        ArbGlobal.addMes("********importReport");
        try {

            File source = AccountUtils.getFileFromIntent(activity, data);

            if (source == null) {
                AppContext.showMessage(R.string.msg_open_file_error);
                return;
            }

            ArbGlobal.addMes("restoreDB: " + source.getPath());

            if (source.length() < 2024) {
                AppContext.showMessage(R.string.msg_open_file_error);
                return;
            }

            if (!source.exists()) {
                AppContext.showMessage(R.string.msg_open_file_error);
                return;
            }

            // The imported copy always uses the same name, replacing an earlier import of
            // productName.
            String fileNameDest = AppConstants.getDatabaseFolder() + "reports" + File.separator + productName + ".rpg";

            File dest = new File(AccountUtils.getFilesDirectory
                    (AppContext.context), fileNameDest);

            if (dest.exists()) {
                dest.delete();
            }

            ArbGlobal.addMes(source.getPath());
            ArbGlobal.addMes(dest.getPath());

            AccountUtils.copyFile(source, dest);

            ReportPrinter printer = new ReportPrinter();
            String reportPath = dest.getPath();
            // loadReport fills an array made by the caller, so all 1000 slots are created first; a
            // load failure is logged and leaves type at 1.
            ReportItem items[] = new ReportItem[1000];
            int type = 1;

            try {
                for (int i = 0; i < 1000; i++) {
                    items[i] = new ReportItem();
                }

                printer.loadReport(reportPath, items, true);
                for (int i = 0; i < 1000; i++) {
                    if (items[i].visibility == 2) {
                        type = items[i].tabStop;
                        break;
                    }
                }


            } catch (Exception e) {
                ArbGlobal.addError("DB480", e);
            }

            // the report's layout type has to match the selected language
            if (isArabic && (type != 1)) {
                String msg = AppContext.getLang(R.string.msg_report_import_error);
                msg += "\n" + AppContext.getLang(R.string.msg_report_column_count_ar);
                msg += "\n" + AppContext.getLang(R.string.msg_continue_import_confirm);

                AppContext.showMessageText(msg);
            } else if (!isArabic && (type == 1)) {
                String msg = AppContext.getLang(R.string.msg_report_import_error);
                msg += "\n" + AppContext.getLang(R.string.msg_report_column_count_en);
                msg += "\n" + AppContext.getLang(R.string.msg_import_report_done);

                AppContext.showMessageText(msg);
            } else {
                AppContext.showMessage(R.string.msg_report_import_finish);
                return;
            }

            if (dest.exists()) {
                dest.delete();
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }


    /**
     * Returns report + prefix when assets/reports holds a file with that name plus .rpg, compared
     * without case, and report otherwise. Pos with _ar gives Pos_ar only when a pos_ar.rpg asset
     * exists. A listing failure is logged and also returns report.
     */
    public static String findReportAsset(String report, String prefix) {
        String res = TextBuilder.concat2(report, prefix);

        try {
            if (assetReportNames == null)
                assetReportNames = AppContext.context.getAssets().list("reports");


            boolean found = false;
            for (int i = 0; i < assetReportNames.length; i++) {
                if (assetReportNames[i].toLowerCase().equals(res.toLowerCase() + ".rpg")) {
                    found = true;
                    break;
                }
            }

            if (found) {
                return TextBuilder.concat2(report, prefix);
            } else {
                return report;
            }

        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard012", e);
            return report;
        }
    }


    /**
     * Copies a report stream to reports/productName.rpg in private storage, replacing any existing
     * file, and then shows the finish message. The stream is read to its end but not closed here,
     * so the caller keeps that duty. A null stream shows an open error.
     */
    public static void copyReportFile(InputStream inputStream, String productName) {

        try {
            if (inputStream == null) {
                AppContext.showMessage(R.string.msg_open_file_error);
                return;
            }

            String fileNameDest = AppConstants.getDatabaseFolder() + "reports" + File.separator + productName + ".rpg";

            File dest = new File(AccountUtils.getFilesDirectory
                    (AppContext.context), fileNameDest);

            if (dest.exists()) {
                dest.delete();
            }

            try {
                OutputStream outputStream = new FileOutputStream(dest);

                try {
                    byte[] buffer = new byte[4096];
                    int buffersize;

                    while ((buffersize = inputStream.read(buffer)) >= 0) {
                        outputStream.write(buffer, 0, buffersize);
                    }
                } finally {
                    outputStream.close();
                }

                if (dest.exists()) {

                }

            } catch (Exception e) {
                ArbGlobal.addError("SD007", e);
            }

            AppContext.showMessage(R.string.msg_report_import_finish);

        } catch (Exception e) {
            ArbGlobal.addError("DB473", e);
        }
    }


    /**
     * Checks a discount against the user's percent limit and shows a message when it is exceeded.
     * Unrestricted sessions, a limit of 100 and users without the view right on allow_modife_disc
     * always pass. A percent discount is compared as given; an amount is first turned into a
     * percent of total, so 30 off 200 is 15%, which fails a 10% limit. A zero total, no discount
     * or an error passes.
     */
    public static boolean checkDiscount(double total, double disc, double discPer, String msg) {
        try {

            if (allBranches) {
                return true;
            }

            if (helper.percent == 100.0) {
                return true;
            }

            if (!hasViewId("allow_modife_disc")) {
                return true;
            }

            ArbGlobal.addMes("total: " + total);
            ArbGlobal.addMes("disc: " + disc);
            ArbGlobal.addMes("discCelsius: " + discPer);

            if (discPer > 0) {
                if (discPer > helper.percent) {
                    String errorMessage = AppContext.getLang(R.string.msg_invalid_discount);
                    errorMessage += "\n" + msg;

                    AppContext.showMessageText(errorMessage);

                    return false;
                }

            } else if (disc > 0) {
                if (total == 0) {
                    return true;
                }

                double discPercent = (disc * 100) / total;

                if (discPercent > helper.percent) {
                    String errorMessage = AppContext.getLang(R.string.msg_invalid_discount);
                    errorMessage += "\n" + msg;

                    AppContext.showMessageText(errorMessage);

                    return false;
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB162", e);
        }

        return true;
    }

	
	/**
	 * Copies fileIn to fileOut inside folder fileObj. A writable folder uses copyFile and replaces
	 * an existing fileOut only with overwrite; without it, an existing file gives false.
	 * Otherwise, with a document tree, the target's parent folder is found there and the copy is
	 * made as a new document. Any failure is logged and gives false.
	 */
	public static boolean copyFileWithFallback(Context context, String documentUri, File fileObj, File fileIn, File fileOut, boolean overwrite) {
		if(fileObj.canWrite()) {
			if(overwrite || !fileOut.exists()) {
				if(fileOut.exists())
					fileOut.delete();
				return copyFile(fileIn, fileOut);
			} else
				return false;
		} else if(!documentUri.equals("")) {				
			try {
				FileInputStream inputStream = new FileInputStream(fileIn);
				
				try {
					fileOut.exists();
					String filename = getFileNameFromPath(fileOut.getPath());
					
					// isFile false returns the folder that holds the target's last path part,
					// which is where the new document is created.
					DocumentFile dirDoc = findDocumentFile(context, fileObj, documentUri, fileOut.getPath(), false);
					if(dirDoc != null) {						
						// Deleting file if overwrite = true.
						
						if(overwrite)
							deleteFileSafe(context, documentUri, fileObj, fileOut.getPath().replace(fileObj.getPath(), ""));
						
						// Creating new file.
						
						DocumentFile newFile;
						// Without overwrite an existing document is kept and counted as success;
						// with overwrite the delete above makes this branch create a new one.
						if(dirDoc.findFile(getFileNameFromPath(fileOut.getPath())) == null) {
							newFile = dirDoc.createFile("*/*", filename);
						} else
							// The file is already there.
							return true;
						
						OutputStream outputStream = context.getContentResolver().openOutputStream(newFile.getUri());
						try {
							byte[] data = new byte[4096];
							int count;							
							while((count = inputStream.read(data)) >= 0)
								outputStream.write(data, 0, count);
						} finally {
							outputStream.close();
						}
						return fileOut.exists();
					} else
						return false;							
				} finally {
					inputStream.close();
				}
			} catch (Exception ex) {
				ArbGlobal.addError("SD008", ex);
				return false;
			}
		} else
			return false;
	}

	
	/**
	 * Formats a signed count of seconds as minutes:seconds, each part padded to two digits, so 125
	 * gives 02:05 and -75 gives -01:15. secs ends up holding the whole minutes and mins the
	 * leftover seconds, which is why secs is printed first. Above 99 minutes the first part grows,
	 * as 6000 gives 100:00.
	 */
	public static String formatDuration(int seconds) {
		boolean isMinus = false;
		int mins = seconds;
		int secs = 0;
		
		// Getting the minus state.
		if (seconds < 0) 
			isMinus = true;
		
		// Removing the minus character if exists.
		if(isMinus)
			mins = mins * (-1);
		
		// Getting minutes and seconds.
		while (mins >= 60) {
			mins = mins - 60;
			secs++;
		}
		
		try {
			String minStr = Integer.toString(mins);
			if(minStr.length() == 1)
				minStr = "0" + minStr;
			String secStr = Integer.toString(secs);
			if(secStr.length() == 1)
				secStr = "0" + secStr;
			String result = secStr + ":" + minStr;
			
			// Adding the minus character if exists.
			if(isMinus)
				result = "-" + result;
			return result;
		} catch(Exception ex) {
			return "00:00";
		}
	}

	
	// Maps 0..4 to 1..5; any other value gives 2.
	public static int toOneBasedIndex(int index) {
		if(index == 0)
			return 1;
		if(index == 1)
			return 2;
		if(index == 2)
			return 3;
		if(index == 3)
			return 4;
		if(index == 4)
			return 5;
		return 2;
	}

	
	/**
	 * Returns false only when primary external storage is not writable and no document tree is
	 * set. In that case, when showMessage is set, it first posts a CursorUiTask with content to
	 * the UI thread. Any error, including missing storage, is logged and returns true.
	 */
	public static boolean ensureWritable(BaseActivity2 activity, String content, boolean showMessage) {
		try {
			if(!getExternalDir().canWrite()) {
				if(SettingsStore.documentExternal.equals("")) {
					// Notify the user.
					if(showMessage)
						activity.runOnUiThread(new CursorUiTask(activity, content, 6));
					return false;
				}
			}
			return true;
		} catch(Exception ex) {
			ArbGlobal.addError("DB398", ex);
			return true;
		}
	}

	
	/**
	 * Copies source to dest in 4 KB blocks, truncating any existing dest, and returns whether dest
	 * exists afterwards. Errors are logged and give false.
	 */
	public static boolean copyFile(File source, File dest) {
		try {
			FileInputStream fis = new FileInputStream(source);
			try {
				FileOutputStream fos = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = fis.read(buffer)) >= 0)
						fos.write(buffer, 0, len);
				} finally {
					fos.close();
				}
			} finally {
				fis.close();
			}
			return dest.exists();
		} catch(Exception ex) {
			ArbGlobal.addError("SD007", ex);
			return false;
		}
	}

	
	/**
	 * True when the user may add for this key. Like the two helpers below, it reads level 2 from
	 * getModuleId as allowed.
	 */
	public static boolean hasAddId(String tableName) {
		return getModuleId("AddID", tableName) == 2;
	}

	
	/**
	 * Also called with pattern GUIDs as keys, as loadSession does when it builds the
	 * visible-pattern lists.
	 */
	public static boolean hasViewId(String tableName) {
		return getModuleId("ViewID", tableName) == 2;
	}

	
	public static boolean hasModifiedId(String tableName) {
		return getModuleId("ModifiedID", tableName) == 2;
	}

	
	/**
	 * Cuts a longer date-time to its date and appends 00:00:00, so "yyyy-MM-dd HH:mm" becomes
	 * "yyyy-MM-dd 00:00:00". A bare ten-character date is returned without a time, and blank gives
	 * "".
	 */
	public static String toDateOnly(String date) {
		try {
			if(date.trim().equals(""))
				return "";
			if(date.length() > 10) {
				date = date.substring(0, 10);
				date += " 00:00:00";
			}	
			return date;
		} catch(Exception ex) {
			return date;
		}
	}

	
	/**
	 * Returns a new list with one line per component of every item, each with quantity multiplied
	 * by the parent line's: 3 assemblies needing 2 each give 6. Lines are not merged, so a
	 * component shared by two parents appears twice. Each line gets the empty GUID, so
	 * saveBillItems assigns a new one.
	 */
	public static ArrayList expandSubItems(int costPrice, String date, ArrayList items) throws Exception {
		ArrayList newItems = new ArrayList();
		
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) != null)
				if(!((ItemTotals)items.get(i)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
					ArrayList subItems = getAssembleMaterials(costPrice, ((ItemTotals)items.get(i)).materialGuid, ((ItemTotals)items.get(i)).storeGuid, ((ItemTotals)items.get(i)).costGuid, date);
					
					for(int j = 0; j < subItems.size(); j++) {
						if(subItems.get(j) != null)
							if(!((ItemTotals)subItems.get(j)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
								ItemTotals item = new ItemTotals();
								item.materialGuid = ((ItemTotals)subItems.get(j)).materialGuid;
								item.price = ((ItemTotals)subItems.get(j)).price;
								item.qty = ((ItemTotals)subItems.get(j)).qty * ((ItemTotals)items.get(i)).qty;
								item.bonusQty = 0;
								item.disc = ((ItemTotals)subItems.get(j)).disc;
								item.extra = ((ItemTotals)subItems.get(j)).extra;
								item.guid = "00000000-0000-0000-0000-000000000000";
								// Discount and extra percentages, cost center and store come from
								// the parent line; price, unit and notes come from the component.
								item.discCelsius = ((ItemTotals)items.get(i)).discCelsius;
								item.extraCelsius = ((ItemTotals)items.get(i)).extraCelsius;
								item.unity = ((ItemTotals)subItems.get(j)).unity;
								item.unityFactor = ((ItemTotals)subItems.get(j)).unityFactor;
								item.costGuid = ((ItemTotals)items.get(i)).costGuid;
								item.storeGuid = ((ItemTotals)items.get(i)).storeGuid;
								item.notes = ((ItemTotals)subItems.get(j)).notes;
							
								newItems.add(item);
							}
					}
				}	
		}
		
		return newItems;
	}

	
	/**
	 * Loads dir/filePath as a bitmap, directly when the folder is writable and through the
	 * document tree otherwise. A missing file, no usable route or any error returns null.
	 */
	public static Bitmap loadBitmap2(Context context, String documentUri, File fileObj, String filePath) {
		try {
			if(fileObj.canWrite()) {
				File file = new File(fileObj, filePath);
				if(file.exists())
					return BitmapFactory.decodeFile(file.getPath());
				else
					return null;
			} else if(!documentUri.equals("")) {				
				boolean fileExists = false;
				try {
					if(findDocumentFile(context, fileObj, documentUri, filePath, true) != null)
						fileExists = true;						
				} catch (Exception ex) {
					ArbGlobal.addError("SD013", ex);
				}
				
				// loadBitmap receives the full path, from which findDocumentFile strips the
				// storage prefix again.
				if(fileExists)
					return loadBitmap(context, documentUri, fileObj, new File(fileObj, filePath).getPath());
				else
					return null;
			} else
				return null;		
		} catch (Exception ex) {
			ArbGlobal.addError("SD015", ex);
			return null;
		}
	}

	
	/**
	 * Creates or updates a bill row from items and footer values, then rewrites its items with
	 * their stock effects. When the pattern has IsAutoEntry, the entry bond is created or updated
	 * and BillEntryBuilder generates its lines. A negative item quantity stops the save before any
	 * write.
	 */
	public static void saveBill(BaseActivity2 activity, String guid, String billsPatternGuid, String date, String dateTime, String notes, int payType, String custGuid, String custAccGuid, String storeGuid, double startDisc, double startExtra, double vat, double cash, double bank, boolean isImport, String userGuid, String curGuid, double curVal, ArrayList items, boolean isPosted) throws Exception {	
		// Check if any item quantity is minus.
		
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) != null) {
				// The message names the material by code and name, with the quantity in price
				// format; nothing has been written at this point.
				if(((ItemTotals)items.get(i)).qty < 0) {
					String materialCode = AppContext.getDb().getValue("Materials", "Code", TextBuilder.appendTwo(new StringBuilder("GUID = '"), escapeSqlLiteral(((ItemTotals)items.get(i)).materialGuid), "'"), "");
					String materialName = AppContext.getDb().getValue("Materials", "Name", TextBuilder.appendTwo(new StringBuilder("GUID = '"), escapeSqlLiteral(((ItemTotals)items.get(i)).materialGuid), "'"), "");
					throw new Exception(AppContext.getLang(R.string.msg_negative_quantity) + ": " +  materialCode + "-" + materialName + " = " + formatPrice(((ItemTotals)items.get(i)).qty, false));	
				}
			}
		}
		
		// Reading pattern data.		
		boolean patternIsEntry;
		boolean patternIsInput; 
		String costGuid;

		ArbDbCursor patternCursor = null; 
		try {
			String sql = " select IsInput, CostGUID, IsAutoEntry from BillsPatterns "  
					+ " where GUID = '" + escapeSqlLiteral(billsPatternGuid) + "' ";
			patternCursor = AppContext.getDb().rawQuery(sql);

			patternCursor.moveToFirst(); 

			// An unknown pattern is treated as output, with no automatic entry and no cost center.
			if(!patternCursor.isAfterLast()) { 		
				patternIsEntry = patternCursor.getBool("IsAutoEntry"); 
				patternIsInput = patternCursor.getBool("IsInput"); 

				costGuid = patternCursor.getGuid("CostGUID"); 
			} else {
				patternIsEntry = false; 
				patternIsInput = false; 

				costGuid = "00000000-0000-0000-0000-000000000000"; 				
			}
		} finally {
			if(patternCursor != null) 
				patternCursor.close();
		}

		// Refreshing items totals.	

		double qtyAll = 0;
		double materialsTotal = 0;
		double totalAll = 0;
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) != null) {
				double qty = ((ItemTotals)items.get(i)).qty;
				double price = ((ItemTotals)items.get(i)).price;
				double unitFactor = ((ItemTotals)items.get(i)).unityFactor;
				// Quantity plus bonus is divided by unityFactor, so for example 12 pieces with
				// factor 12 count as 1. The totals are in bill currency because of the
				// multiplication by curVal.
				qtyAll += (((ItemTotals)items.get(i)).qty + ((ItemTotals)items.get(i)).bonusQty) / ((ItemTotals)items.get(i)).unityFactor;
				materialsTotal += (((ItemTotals)items.get(i)).getMatsTotal()) * curVal;
				totalAll += (((ItemTotals)items.get(i)).getTotal()) * curVal;
				
				// Add message.
				
				ArbGlobal.addMes("getMatsTotal: " + ((ItemTotals)items.get(i)).getMatsTotal());
			}
		}
		
		// Add message.
		
		ArbGlobal.addMes("currencyVal: " + curVal);
		
		// Add message.
		
		ArbGlobal.addMes("totalAll: " + totalAll);
		
		// Add message.
		
		ArbGlobal.addMes("extraAll: " + startExtra);
		
		// Add message.
		
		ArbGlobal.addMes("taxAll: " + vat);
		
		// Add message.
		
		ArbGlobal.addMes("discAll: " + startDisc);
		
		// totalFinal is the lines total plus extra plus VAT minus discount, and totalNet then
		// subtracts cash and bank: 500 + 20 + 75 − 25 = 570, and minus 300 cash and 100 bank it
		// leaves 170.
		double totalFinal = totalAll + startExtra + vat - startDisc;
		double totalNet = totalFinal - cash - bank;

		// Check if the bill is new.
		
		boolean isNewBill = false;

		String entryGuid;
		
		// A bill is new when no row has this GUID. An existing bill keeps its EntryGUID, so its
		// entry bond is updated rather than duplicated.
		ArbDbCursor entryCursor = AppContext.getDb().rawQuery("select GUID, EntryGUID from Bills where GUID = '" + escapeSqlLiteral(guid) + "'");
		try {
			entryCursor.moveToFirst();
			
			if(!entryCursor.isAfterLast()) {					
				entryGuid = entryCursor.getGuid("EntryGUID");
			} else {				
				isNewBill = true;
				entryGuid = "00000000-0000-0000-0000-000000000000";
			}
		} finally {
			if(entryCursor != null)
				entryCursor.close();
		}
			
		if(isNewBill) {
			
			// Number is assigned only on insert; the update branch leaves it unchanged.
			int number = AppContext.getNextBillNumber(billsPatternGuid);

			ArbDbStatement operationStatement = AppContext.getDb().compileStatement(
					" insert into Bills "
							+ " (Number, Date, DateTime, DeliveryDate, "
							+ " Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, "
							+ " StoreGUID, CostGUID, QtyItems, "
							+ " TotalMats, Total, TotalFinal, "
							+ " TotalNet, Disc, DiscCelsius, "
							+ " Extra, ExtraCelsius, Tax, TaxCelsius, "
							+ " PayCash, PayBank, IsImport, EntryGUID, "
							+ " Color, "
							+ " GUID, CurrencyGUID, CurrencyVal, IsPosted, "
							+ " DeviceSave, DeviceID, IsOffline, ModifiedDate, EditorGUID, UserGUID) "
							+ " values "
							+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?) ");
			operationStatement.bindInt(1, number); // Number
			operationStatement.bindDate(2, date); // Date
			operationStatement.bindDateTime(3, dateTime); // DateTime
			operationStatement.bindDate(4, date); // DeliveryDate
			operationStatement.bindStr(5, notes); // Notes
			operationStatement.bindGuid(6, billsPatternGuid); // BillsPatternsGUID
			operationStatement.bindInt(7, payType); // PayType
			operationStatement.bindGuid(8, custGuid); // CustGUID
			operationStatement.bindGuid(9, custAccGuid); // CustAccGUID
			operationStatement.bindGuid(10, storeGuid); // StoreGUID
			operationStatement.bindGuid(11, costGuid); // CostGUID
			operationStatement.bindDouble(12, qtyAll); // QtyItems
			operationStatement.bindDouble(13, materialsTotal); // TotalMats
			operationStatement.bindDouble(14, totalAll); // Total
			operationStatement.bindDouble(15, totalFinal); // TotalFinal
			operationStatement.bindDouble(16, totalNet); // TotalNet
			operationStatement.bindDouble(17, startDisc); // Disc
			operationStatement.bindDouble(18, 0); // DiscCelsius
			operationStatement.bindDouble(19, startExtra); // Extra
			operationStatement.bindDouble(20, 0); // ExtraCelsius
			operationStatement.bindDouble(21, vat); // Tax
			operationStatement.bindDouble(22, 0); // TaxCelsius
			operationStatement.bindDouble(23, cash); // PayCash
			operationStatement.bindDouble(24, bank); // PayBank
			if(isImport)
				operationStatement.bindInt(25, 1); // IsImport
			else
				operationStatement.bindInt(25, 0); // IsImport
			operationStatement.bindGuid(26, entryGuid); // EntryGUID
			operationStatement.bindInt(27, 16777215); // Color
			operationStatement.bindGuid(28, guid); // GUID
			operationStatement.bindGuid(29, curGuid); // CurrencyGUID
			operationStatement.bindDouble(30, curVal); // CurrencyVal
			if(isPosted)
				operationStatement.bindInt(31, 1); // IsPosted
			else
				operationStatement.bindInt(31, 0); // IsPosted
			operationStatement.bindInt(32, AppContext.getDeviceSave()); // DeviceSave
			operationStatement.bindInt(33, SettingsStore.activityID); // DeviceID
			operationStatement.bindBool(34, AppContext.isOffline); // IsOffline
			operationStatement.bindDateTime(35, AppContext.getDateTimeNow()); // ModifiedDate	
			// An empty userGuid stands for the current user in both EditorGUID and UserGUID.
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				operationStatement.bindGuid(36, AppContext.userGuid); // EditorGUID
			else
				operationStatement.bindGuid(36, userGuid); // EditorGUID
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				operationStatement.bindGuid(37, AppContext.userGuid); // UserGUID
			else
				operationStatement.bindGuid(37, userGuid); // UserGUID

			operationStatement.executeInsert();
		} else {
			String operationStr = 
					" update Bills set "
					+ " Date = ?, "
					+ " DateTime = ?, "
					+ " DeliveryDate = ?, "
					+ " Notes = ?, "
					+ " BillsPatternsGUID = ?, PayType = ?, "
					+ " CustGUID = ?, "
					+ " CustAccGUID = ?, "
					+ " StoreGUID = ?, "
					+ " CostGUID = ?, "
					+ " TotalMats = ?, "
					+ " Total = ?, "
					+ " TotalFinal = ?, "
					+ " TotalNet = ?, "
					+ " Disc = ?, "
					+ " DiscCelsius = ?, "
					+ " Extra = ?, "
					+ " ExtraCelsius = ?, "
					+ " Tax = ?, "
					+ " TaxCelsius = ?, "
					+ " PayCash = ?, "
					+ " PayBank = ?, "
					+ " IsImport = ?, "
					+ " EntryGUID = ?, "
					+ " CurrencyGUID = ?, "
					+ " CurrencyVal = ?, "
					+ " IsPosted = ?, "
					+ " DeviceSave = ?, "
					+ " IsOffline = ?, "
					+ " ModifiedDate = ?, "
					+ " EditorGUID = ?, "
					+ " UserGUID = ? "
					+ " where GUID = ? ";
			
			ArbDbStatement operationStatement = AppContext.getDb().compileStatement(operationStr);
			operationStatement.bindDate(1, date); // Date
			operationStatement.bindDateTime(2, dateTime); // DateTime
			operationStatement.bindDate(3, date); // DeliveryDate
			operationStatement.bindStr(4, notes); // Notes
			operationStatement.bindGuid(5, billsPatternGuid); // BillsPatternsGUID
			operationStatement.bindInt(6, payType); // PayType
			operationStatement.bindGuid(7, custGuid); // CustGUID
			operationStatement.bindGuid(8, custAccGuid); // CustAccGUID
			operationStatement.bindGuid(9, storeGuid); // StoreGUID
			operationStatement.bindGuid(10, costGuid); // CostGUID
			operationStatement.bindDouble(11, materialsTotal); // TotalMats
			operationStatement.bindDouble(12, totalAll); // Total
			operationStatement.bindDouble(13, totalFinal); // TotalFinal
			operationStatement.bindDouble(14, totalNet); // TotalNet
			operationStatement.bindDouble(15, startDisc); // Disc
			operationStatement.bindDouble(16, 0); // DiscCelsius
			operationStatement.bindDouble(17, startExtra); // Extra
			operationStatement.bindDouble(18, 0); // ExtraCelsius
			operationStatement.bindDouble(19, vat); // Tax
			operationStatement.bindDouble(20, 0); // TaxCelsius
			operationStatement.bindDouble(21, cash); // PayCash
			operationStatement.bindDouble(22, bank); // PayBank
			if(isImport)
				operationStatement.bindInt(23, 1); // IsImport
			else
				operationStatement.bindInt(23, 0); // IsImport						
			operationStatement.bindGuid(24, entryGuid); // EntryGUID
			operationStatement.bindGuid(25, curGuid); // CurrencyGUID
			operationStatement.bindDouble(26, curVal); // CurrencyVal

			if(isPosted)
				operationStatement.bindInt(27, 1); // IsPosted
			else
				operationStatement.bindInt(27, 0); // IsPosted
			
			operationStatement.bindInt(28, AppContext.getDeviceSave()); // DeviceSave
			operationStatement.bindBool(29, AppContext.isOffline); // IsOffline
			operationStatement.bindDateTime(30, AppContext.getDateTimeNow()); // ModifiedDate	
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				operationStatement.bindGuid(31, AppContext.userGuid); // EditorGUID
			else
				operationStatement.bindGuid(31, userGuid); // EditorGUID
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				operationStatement.bindGuid(32, AppContext.userGuid); // UserGUID
			else
				operationStatement.bindGuid(32, userGuid); // UserGUID
			operationStatement.bindGuid(33, guid);

			operationStatement.executeUpdate();
		}

		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) != null) {
				// Prices, discounts and extras are multiplied by curVal in place, so saving the
				// same list again scales it again. Empty cost centers and stores take the bill's
				// values. Lines without a material are left as they are.
				if(!((ItemTotals)items.get(i)).materialGuid.equals("00000000-0000-0000-0000-000000000000")) {

					// Refreshing prices.

					((ItemTotals)items.get(i)).price = ((ItemTotals)items.get(i)).price * curVal;
					((ItemTotals)items.get(i)).disc = ((ItemTotals)items.get(i)).disc * curVal;
					((ItemTotals)items.get(i)).extra = ((ItemTotals)items.get(i)).extra * curVal;

					// Default cost center and store from the bill.

					if(((ItemTotals)items.get(i)).costGuid.equals("00000000-0000-0000-0000-000000000000"))
						((ItemTotals)items.get(i)).costGuid = costGuid;
					if(((ItemTotals)items.get(i)).storeGuid.equals("00000000-0000-0000-0000-000000000000"))
						((ItemTotals)items.get(i)).storeGuid = storeGuid;
				}
			}
		}
		// deleteOld true reverses the old stock and applies the new. isUseQty false passes no unit
		// cost, and the pattern's IsInput decides whether stock goes up.
		saveBillItems(guid, items, true, false, patternIsInput);	                                        

		// Generate entry.
		if(patternIsEntry) {					
			
			if(userGuid.equals("00000000-0000-0000-0000-000000000000"))
				userGuid = AppContext.userGuid;
			
			// State 2 makes a new entry when the bill had none, and 3 updates the existing one.
			// saveEntryBond also stores the entry GUID on this bill, and lines are generated only
			// when it returns a real GUID.
			if(!saveEntryBond(entryGuid.equals("00000000-0000-0000-0000-000000000000") ? 2 : 3, entryGuid, date, dateTime, "", curGuid, curVal, 0, true, userGuid, guid, "00000000-0000-0000-0000-000000000000").equals("00000000-0000-0000-0000-000000000000")) {											
				BillEntryBuilder entryBuilder = new BillEntryBuilder(AppContext.getDb());			    
				entryBuilder.generateEntries(activity, guid);
			}
		}
	}

	
	/**
	 * Same quoting as escapeLiteral: inner single quotes are doubled, and null passes through as
	 * null.
	 */
	private static String escapeSqlLiteral(String value) {
		if(value == null)
			return null;
		return value.replace("'", "''");
	}

	
	/**
	 * Loads the external-storage image for imageGuid, through the document tree when needed. Blank
	 * and all-zero ids give null.
	 */
	public static Bitmap loadImage(String imageGuid) {
		if(!imageGuid.equals("") && !imageGuid.equals("00000000-0000-0000-0000-000000000000")) {
			String filePath = TextBuilder.appendTwo(new StringBuilder().append(AppConstants.getDatabaseFolder()).append("images"), File.separator, imageGuid);
			return loadBitmap2(AppContext.context, SettingsStore.documentExternal, getExternalDir(), filePath);
		} else
			return null;
	}

    public static String lastText = "";


    /**
     * Creates a bond document with its entry. A new entry bond header is saved, and the lines are
     * stamped with the date texts and given the currency at rate 1 when they have none. The lines
     * are saved without merging (mode 1), and then a Bonds row pointing at the entry is inserted.
     * Returns the bond GUID, which is new when bondId is empty.
     */
    public static String insertBond(BaseActivity2 activity, String bondId, String patternId
            , String docDate, String docDateTime, String docNotes, String currencyId
            , String editorEmployeeId, ArrayList items) throws Exception {
        String entryGuid = saveEntryBond(2
                , "00000000-0000-0000-0000-000000000000"
                , docDate, docDateTime
                , docNotes
                , currencyId, 1.0, 0, true
                , AppContext.userGuid
                , "00000000-0000-0000-0000-000000000000"
                , "00000000-0000-0000-0000-000000000000");

        for (int i = 0; i < items.size(); i++) {
            AccountRecord po = (AccountRecord) items.get(i);
            if (po != null) {
                po.totalText = docDate;
                po.costText = docDateTime;
                if (po.creditCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // Lines without a currency take the document's currency at rate 1; lines that
                    // have one keep their own rate.
                    po.creditCurrencyGuid = currencyId;
                    po.exchangeRate = 1.0;
                }
            }
        }

        // isSimpleEntry and needsCheck are false: lines keep their order and no account-limit
        // check is requested.
        saveEntryItems(activity, entryGuid, items, false, false, 1);

        if (entryGuid.equals("00000000-0000-0000-0000-000000000000"))
            return "00000000-0000-0000-0000-000000000000";

        if (bondId.equals("00000000-0000-0000-0000-000000000000"))
            bondId = ArbSQLGlobal.newGuid();
        String editorGuid = editorEmployeeId.equals("00000000-0000-0000-0000-000000000000") ? AppContext.userGuid : editorEmployeeId;
        // Bond numbers run per pattern: the highest Number under patternId, plus one.
        int max = AppContext.getMaxNumber("Bonds", "BondsPatternsGUID = '" + patternId + "'") + 1;

        ArbDbStatement st = AppContext.getDb().compileStatement(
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
        // The bond is stored as imported, with currency value 1 and no account of its own.
        st.bindBool(10, true);
        st.bindGuid(11, "00000000-0000-0000-0000-000000000000");
        st.bindGuid(12, entryGuid);
        st.bindBool(13, AppContext.isOffline);
        st.bindInt(14, AppContext.getDeviceSave());
        st.bindInt(15, SettingsStore.activityID);
        st.bindGuid(16, editorGuid);
        st.bindDateTime(17, AppContext.getDateTimeNow());
        st.bindGuid(18, AppContext.userGuid);

        st.executeInsert();

        return bondId;
    }


    /**
     * Loads an image from the private images folder. When fromAsset is set it falls back to a
     * bundled asset with the same name in assets/images. Blank or all-zero ids give null.
     */
    public static Bitmap loadImage(String id, boolean fromAsset) {

        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        Bitmap bitmap = null;

        String filePath = TextBuilder.appendTwo(new StringBuilder().append(AppConstants.getDatabaseFolder()).append("images"), File.separator, id);

        bitmap = loadBitmap2(AppContext.context, "", getFilesDirectory(AppContext.context), filePath);

        if (bitmap == null && fromAsset) {
            Context context = AppContext.context;
            try {
                // If the asset listing fails, folderNames stays null and the loop below throws;
                // the outer catch logs it and null is returned.
                if (folderNames == null) {
                    try {
                        folderNames = context.getAssets().list("images");
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB339", ex);
                    }
                }

                // Fall back to the images bundled in the assets
                for (int j = 0; j < folderNames.length; j++)
                    if (folderNames[j].equals(id))
                        return BitmapFactory.decodeStream(context.getAssets().open("images/" + id));
            } catch (Exception ex) {
                ArbGlobal.addError("DB339", ex);
            }
        }

        return bitmap;
    }


    /**
     * Creates each folder along path under external, one prefix at a time. It writes directly when
     * external is writable, or through the document tree when one is given; a null external does
     * nothing. For db/images it makes /db and then /db/images, and leading or doubled separators
     * are skipped.
     */
    public static void createDirectories(final Context context, final String documentExternal, final File external, String path) {
        if (external == null)
            return;

        try {
            int index = path.indexOf(File.separator);
            String filePath = "";

            // Create every parent directory of the path in turn
            while (index >= 0) {
                if (index == 0) {
                    path = path.substring(1);
                } else {
                    filePath += File.separator + path.substring(0, index);
                    path = path.substring(index);

                    if (external.canWrite())
                        createFolder(external, filePath);
                    else if (!documentExternal.equals(""))
                        createDocumentDirectory(context, documentExternal, external, filePath);
                }
                index = path.indexOf(File.separator);
            }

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


    /**
     * Loads the external-storage logo for id, through the document tree when needed.
     */
    public static Bitmap loadLogo(String id){
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        Bitmap bitmap = null;

        String filePath = TextBuilder.appendTwo(new StringBuilder().append(AppConstants.getDatabaseFolder()).append("logo"), File.separator, id);

        bitmap = loadBitmap2(AppContext.context, SettingsStore.documentExternal, getExternalDir(), filePath);

        return bitmap;
    }



    /**
     * Creates path on up to three storages: the private files directory, primary external storage,
     * and a secondary volume from findOtherStorage. Primary storage counts as usable when it has
     * write access or a document tree. The secondary volume uses SettingsStore.documentSDCard only
     * while SettingsStore.isFirstLaunch is set.
     */
    public static void ensureDirectories(String path) {
        File dir = getFilesDirectory(AppContext.context);
        String documentTree = "";
        if (isWritablePath(dir, documentTree))
            createDirectories(AppContext.context, documentTree, getFilesDirectory(AppContext.context), path);

        documentTree = SettingsStore.documentExternal;
        dir = getExternalDir();
        if (isWritablePath(dir, documentTree))
            saveToStorage(path);

        documentTree = !SettingsStore.isFirstLaunch ? "" : SettingsStore.documentSDCard;
        dir = findOtherStorage();
        if (isWritablePath(dir, documentTree)) {
            documentTree = SettingsStore.isFirstLaunch ? SettingsStore.documentSDCard : "";
            createDirectories(AppContext.context, documentTree, findOtherStorage(), path);
        }
    }


    /**
     * Loads the logo for id from the private files directory only.
     */
    public static Bitmap loadLocalLogo(String id){
        if (id.equals("") || id.equals("00000000-0000-0000-0000-000000000000"))
            return null;

        Bitmap bitmap = null;

        String filePath = TextBuilder.appendTwo(new StringBuilder().append(AppConstants.getDatabaseFolder()).append("logo"), File.separator, id);

        File localExternal = getFilesDirectory(AppContext.context);
        String documentTree = "";

        bitmap = loadBitmap2(AppContext.context, documentTree, localExternal, filePath);

        return bitmap;
    }


    /**
     * Creates the last folder of directory inside its parent in the document tree. It does nothing
     * when the parent cannot be found or the folder already exists, and errors are logged.
     */
    static public void createDocumentDirectory(Context context, String documentExternal, File external, String directory) {
        try {
            // isFile false makes findDocumentFile return the folder that should hold directory's
            // last part.
            DocumentFile parentFolder = findDocumentFile(context, external, documentExternal, directory, false);
            if (parentFolder == null)
                return;
            String directoryName = getFileNameFromPath(directory);
            DocumentFile existingFolder = parentFolder.findFile(directoryName);
            if (existingFolder != null)
                return;
            parentFolder.createDirectory(directoryName);
        } catch (Exception ex) {
            ArbGlobal.addError("SD002", ex);
        }
    }


    /**
     * Finds the document in the tree documentExternal that matches filePath, after stripping the
     * storage path and a leading separator. Each call grants and persists read and write access to
     * the tree URI; if that fails, for instance for a URI that was never granted, null is
     * returned. The path's folders are walked one by one. With isFile false the folder holding the
     * last part is returned, otherwise that part itself, or null when any step is missing.
     * db/images/abc gives the images folder or its abc document.
     */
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

            // An empty last part, as from a path ending in a separator, returns the folder even
            // when a file was asked for.
            if (!isFile || filePath.equals(""))
                return dd;
            return dd.findFile(filePath);
        } catch (Exception ex) {
            ArbGlobal.addError("SD019", ex);
        }
        return null;
    }
}
