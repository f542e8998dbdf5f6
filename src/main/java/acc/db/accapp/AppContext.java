package acc.db.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import activation.LicenseManager;
import app.report.ListAdapterClass;
import app.report.TouchMenu;
import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

import java.util.Calendar;

/**
 * The program's global state: the open databases, the main activity, the logged-in user, the
 * company and branch on the prints, and the lookups every screen shares (text of a string
 * resource in the user's language, the name column, the clock, messages).
 * The main activity fills it when it starts (initialize), opens a database (connectServer) and
 * logs a user in (reloadUserData).
 */
public final class AppContext
  {
    /**
     * The program's "none" value for every GUID column and field.
     */
    public static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";

    private AppContext()
      {
      }

    // ------------------------------------------------------------------ activity and databases

    /** The main menu activity; messages and UI work of background threads go through it. */
    public static AppMenuBase mainActivity;
    /** The application context, for resources, files and preferences. */
    public static Context context;
    /** The local list of databases (table db) that the program can open. */
    public static ArbDbSQL connectionsDb;
    /** The database chosen from connectionsDb (or the local default). */
    public static ArbSQLClass.TConnection connection;
    /** The open working database. */
    public static ArbDbSQL mainDb;
    /** The local copy used while working offline, filled by OfflineSync. */
    public static ArbDbSQL syncDb;
    /** The text of the last failure to open a database, shown by the start screen. */
    public static String lastError = "";
    public static PrinterManager printerManager;
    public static LicenseManager licenseManager;
    /** The customer display on a second screen, while it is shown. */
    public static PosCustomerPresentation customerPresentation;
    public static PosSalesBase posSales;

    /** Progress of a sync, shown by the sync screen (statusText, syncProgress, syncCounter). */
    public static String statusText = "";
    public static int syncProgress;
    public static int syncCounter;
    /** The next sync copies every table, not only the changed rows. */
    public static boolean forceFullSync;
    /** The server's program version is newer than this one (serverVersion). */
    public static boolean versionLessThanServer;
    public static String serverVersion = "";

    /** The VersionCode of the open database (Options). */
    public static int dbVersionCode;
    /**
     * The lowest program VersionCode the open database accepts (Options VersionAppMini); -1
     * until a database is open. The main menu opens nothing for an older program.
     */
    public static int minVersionCode = -1;
    /** Set while the program works on the offline copy (syncDb). */
    public static boolean isOffline;
    /**
     * The customer balances report takes the period totals from the Debit/Credit columns of the
     * accounts instead of the entries; no setting turns it on.
     */
    public static boolean useAccountTotals;

    public static ArbDbSQL getDb()
      {
        return mainDb;
      }

    public static ArbDbSQL getSyncDb()
      {
        return syncDb;
      }

    public static boolean isDatabaseOpen()
      {
        return mainDb != null;
      }

    /**
     * The device works on another device's database over the local network (ClientSQL): it adds
     * only bills, printers and customers there (BaseRecordActivity.loadPermissions).
     */
    public static boolean isLocalMode()
      {
        // False while no database has been chosen.
        return connection != null && connection.type == ArbSQLClass.TypeSQL.ClientSQL;
      }

    /**
     * Checks that the database still answers, reconnecting a remote one when it does not; called
     * before a background job writes and again after a failed write.
     */
    public static boolean checkConnection(Context activity)
      {
        // With no open database this gives false, and no connection is tried.
        return mainDb != null && mainDb.checkConnect();
      }

    /**
     * A database runs its scripts in one transaction, except the open one while this device
     * serves it to others (the servers SocketBaseActivity.refreshServer starts), whose requests
     * must not wait on it.
     */
    public static boolean checkTransaction(ArbDbSQL db)
      {
        // True when mainActivity is not set yet, so scripts then always run in a transaction.
        return !(db == mainDb && mainActivity != null && (mainActivity.serverSQL != null || mainActivity.hostsSQL != null));
      }

    /** The next Number of a bill of a pattern. */
    public static int getNextBillNumber(String billsPatternGuid) throws Exception
      {
        // Max plus one, so the first bill of a pattern gets 1.
        return getMaxNumber("Bills", "BillsPatternsGUID = " + SqlLiterals.quoteGuid(billsPatternGuid)) + 1;
      }

    /** The highest Number of the rows of a table matching where (0 when none). */
    public static int getMaxNumber(String table, String where) throws Exception
      {
        return getDb().getValueMax(table, "Number", where);
      }

    /**
     * Remembers the main activity and opens the local list of databases, creating its table on
     * first start. Until a database is chosen the local default database is the one to open.
     */
    public static void initialize(AppMenuBase activity)
      {
        mainActivity = activity;
        context = activity.getApplicationContext();
        try
          {
            // Only the first call opens the list; later calls keep the one already open.
            if (connectionsDb == null)
              {
                connectionsDb = new ArbDbSQL(activity, CONNECTIONS_FILE, true);
                connectionsDb.open();
                connectionsDb.tableCheck = "db";
                if (!connectionsDb.checkTableExists("db", "db"))
                  {
                    connectionsDb.execSQL(" create table db (Number int, GUID varchar(36), Text nvarchar(250),"
                            + " Server nvarchar(250), [Database] nvarchar(250), Username nvarchar(250),"
                            + " Password nvarchar(250), Date datetime, Type int, Port int, IsView bit) ");
                  }
              }
            if (connection == null)
              {
                connection = new ArbSQLClass.TConnection(0);
              }
          }
        catch (Exception e)
          {
            // A failure is logged and not thrown, so the start goes on with whatever had been set.
            ArbGlobal.addError("DB501", e);
          }
      }

    private static final String CONNECTIONS_FILE = "connections";

    /**
     * Opens the chosen database as the working one: Open when its version is current, Recovery
     * when the start screen must run the upgrade steps, Error (with lastError) when it cannot be
     * opened.
     */
    public static DbOpenStatus connectServer(AppMenuBase activity)
      {
        // Cleared so that a message from an earlier failure is not shown after a successful open.
        lastError = "";
        try
          {
            ArbDbSQL db = new ArbDbSQL(activity, connection, false);
            if (!db.open())
              {
                lastError = db.mesSQL;
                return DbOpenStatus.Error;
              }
            // mainDb is set before the schema and version steps, so it stays pointing at this
            // database even when a later step throws and Error is returned.
            mainDb = db;
            // A new database gets the schema script in its own dialect, as RecyclingDatabase
            // does for a new year; an older one is upgraded by the recovery steps.
            if (!db.checkOptionsExists())
              {
                // The script is written for MSSQL: MSSQL runs it as it is, MySQL and Web get the
                // MySQL form, and every other type gets the SQLite form.
                ArbSQLClass.ConvertFile convert = ArbSQLClass.ConvertFile.MssqlToSqlite;
                if (connection.type == ArbSQLClass.TypeSQL.MSSQL)
                  {
                    convert = ArbSQLClass.ConvertFile.None;
                  }
                else if (connection.type == ArbSQLClass.TypeSQL.MySQL || connection.type == ArbSQLClass.TypeSQL.Web)
                  {
                    convert = ArbSQLClass.ConvertFile.MssqlToMySQL;
                  }
                db.executeFile(R.raw.tables_mssql, convert);
              }
            String[] info = SettingsStore.getVersionInfo(db, "Options");
            dbVersionCode = ArbConvert.StrToInt(info[1]);
            // When VersionAppMini cannot be read this gives 0, and any program version is
            // accepted.
            minVersionCode = ArbConvert.StrToInt(info[3], 0);
            // Lower version codes return Recovery so that the start screen runs the upgrade steps
            // before the database is used.
            if (dbVersionCode >= 2400000)
              {
                return DbOpenStatus.Open;
              }
            return DbOpenStatus.Recovery;
          }
        catch (Exception e)
          {
            ArbGlobal.addError("DB502", e);
            // getMessage() may be null; lastError is kept non-null for the start screen.
            lastError = e.getMessage() == null ? "" : e.getMessage();
            return DbOpenStatus.Error;
          }
      }

    /**
     * The code of this program written into DeviceSave/DeviceID columns; the codes follow
     * AppConstants.appNames (2 Golden Accounting ... 13 Simplified Accounting, 0 none).
     */
    public static int getDeviceSave()
      {
        // The billingMode and the stored code differ: for example, billingMode 12 writes 3. An
        // unknown mode writes 0.
        switch (AccountUtils.billingMode)
          {
            case 1: return 2;
            case 12: return 3;
            case 11: return 4;
            case 2: return 5;
            case 7: return 6;
            case 3: return 7;
            case 5: return 8;
            case 14: return 9;
            case 10: return 10;
            case 8: return 11;
            case 6: return 12;
            case 13: return 13;
            default: return 0;
          }
      }

    /**
     * The quoted GUIDs of the given records and of all their sub-records (ParentGUID) in a tree
     * table (Groups, Cost, Stores, Parts), for an "in (...)" filter. The GUIDs may be given as a
     * comma list; withChildren false quotes only the given ones.
     */
    public static String guidTree(String table, String guids, boolean withChildren)
      {
        StringBuilder list = new StringBuilder();
        // Quotes are stripped so that a list already quoted works too: "'a', 'b'" gives a and b.
        // Blank items are skipped.
        for (String item : guids.replace("'", "").split(","))
          {
            String guid = item.trim();
            if (guid.equals(""))
              {
                continue;
              }
            // Starting at level 11 makes addGuidTree add the GUID and stop at once; starting at 0
            // lets it go down the tree.
            addGuidTree(list, table, guid, withChildren ? 0 : 11);
          }
        // An empty input gives the quoted all-zero GUID, so the "in (...)" filter stays valid SQL
        // and matches no real record.
        return list.length() == 0 ? SqlLiterals.quoteGuid(EMPTY_GUID) : list.toString();
      }

    public static String guidTree(String table, String guids)
      {
        return guidTree(table, guids, true);
      }

    // at most 10 levels deep, as AccountUtils2.collectSubAccountGuids
    private static void addGuidTree(StringBuilder list, String table, String guid, int level)
      {
        if (list.length() > 0)
          {
            list.append(", ");
          }
        list.append(SqlLiterals.quoteGuid(guid));
        // The given record is level 0. Records down to level 11 below it are listed, but those at
        // level 11 are not searched further. This also ends a ParentGUID loop.
        if (level > 10)
          {
            return;
          }
        ArbDbCursor cursor = null;
        try
          {
            cursor = getDb().rawQuery(" select GUID from " + table + " where ParentGUID = " + SqlLiterals.quoteGuid(guid));
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
              {
                // This runs one query per record in the tree.
                addGuidTree(list, table, cursor.getGuid("GUID"), level + 1);
                cursor.moveToNext();
              }
          }
        catch (Exception e)
          {
            // The error is logged, and the list keeps the GUIDs gathered so far.
            ArbGlobal.addError("DB504", e);
          }
        finally
          {
            if (cursor != null)
              {
                cursor.close();
              }
          }
      }

    // ------------------------------------------------------------------ user, branch, company

    public static String userGuid = EMPTY_GUID;
    /** The user's branch; companyInfo is the company info record chosen in the settings. */
    public static BranchInfo branch = new BranchInfo();
    public static BranchInfo companyInfo = new BranchInfo();
    public static CurrencyInfo defaultCurrency = new CurrencyInfo();
    /** The currency of the last rate looked up, and that rate (cleared when rates change). */
    public static String exchangeCurrencyGuid = "";
    public static double exchangeRate = 1;

    /** The language of the logged-in user (its index, as stored on the user). */
    public static int userLang;

    public static int parseLang(String lang)
      {
        return ArbConvert.StrToInt(lang, 0);
      }

    /**
     * After a login: the user's branch, the default currency of the database, and the
     * translator reloaded for the user's language.
     */
    public static void reloadUserData()
      {
        branch = getCompanyInfo(AccountUtils.helper.defaultBranch);
        // Starts empty, so a database without an IsDef = 1 currency leaves no default currency.
        // When several rows have it, the first one read is used.
        defaultCurrency = new CurrencyInfo();
        ArbDbCursor cursor = null;
        try
          {
            cursor = getDb().rawQuery(" select GUID, Code, Name, LatinName from Currency where IsDef = 1 ");
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
              {
                defaultCurrency.read(cursor);
              }
          }
        catch (Exception e)
          {
            ArbGlobal.addError("DB505", e);
          }
        finally
          {
            if (cursor != null)
              {
                cursor.close();
              }
          }
        // The cached rate and the translator belong to the previous login. Clearing them forces a
        // fresh rate lookup and reloads the translator on the next getLang.
        exchangeCurrencyGuid = "";
        lang = null;
      }

    /** Reads a Branchs row (the company info is a branch record too). */
    public static BranchInfo getCompanyInfo(String guid)
      {
        BranchInfo info = new BranchInfo();
        // Never returns null: with no GUID or no open database the record is empty.
        if (guid == null || guid.equals(EMPTY_GUID) || mainDb == null)
          {
            return info;
          }
        ArbDbCursor cursor = null;
        try
          {
            cursor = mainDb.rawQuery(" select * from Branchs where GUID = " + SqlLiterals.quoteGuid(guid));
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
              {
                info.read(cursor);
              }
          }
        catch (Exception e)
          {
            ArbGlobal.addError("DB503", e);
          }
        finally
          {
            if (cursor != null)
              {
                cursor.close();
              }
          }
        return info;
      }

    /** The user may only work in his own branch (not all branches). */
    public static boolean isLimitedUser()
      {
        // isLimitedUser and canManageDatabase are always opposites, both read from
        // AccountUtils.allBranches.
        return !AccountUtils.allBranches;
      }

    /** Only the admin switches, repairs and manages the databases. */
    public static boolean canManageDatabase()
      {
        return AccountUtils.allBranches;
      }

    /** The printers are set up only by a user with the printers card. */
    public static boolean isPrintDisabled()
      {
        return !AccountUtils.hasViewId("card_printers");
      }

    /**
     * The records this database holds against the limits of the unlicensed program (100, or 1000
     * for the business edition): its bills and POS bills.
     */
    public static int getRecordCount()
      {
        try
          {
            // A failed count gives 0, so such a database counts as holding no records.
            return getDb().getCount("Bills", "") + getDb().getCount("Pos", "");
          }
        catch (Exception e)
          {
            ArbGlobal.addError("DB506", e);
            return 0;
          }
      }

    /**
     * The start of an account's statement when it is taken from its last reconciliation
     * (BalanceReconciliation): the later of the date and the last reconciliation date.
     */
    public static String getReconciliationDate(String date, String accountGuid)
      {
        ArbDbCursor cursor = null;
        try
          {
            cursor = getDb().rawQuery(" select max(Date) as Date from BalanceReconciliation where AccountGUID = "
                    + SqlLiterals.quoteGuid(accountGuid));
            cursor.moveToFirst();
            if (!cursor.isAfterLast())
              {
                String reconciled = cursor.getDate("Date", false);
                // The dates are compared as text, so both must use the same year-first format for
                // "later" to hold.
                if (reconciled.compareTo(date) > 0)
                  {
                    return reconciled;
                  }
              }
          }
        catch (Exception e)
          {
            ArbGlobal.addError("DB507", e);
          }
        finally
          {
            if (cursor != null)
              {
                cursor.close();
              }
          }
        return date;
      }

    /**
     * A scanned code: a GUID (the QR code of a record) gives that GUID with type 0; a whole
     * number (a bill number) gives it in type, with the all-zero GUID; any other code (a barcode)
     * is kept as the text. extra keeps the code as scanned.
     */
    public static EntityKey parseKey(String code)
      {
        EntityKey key = new EntityKey(0);
        key.extra = code;
        int number = ArbConvert.StrToInt(code, 0);
        // The GUID check comes first, so a GUID is never taken as a number.
        if (ArbSQLGlobal.isValueGUID(code))
          {
            key.text = code;
          }
        else if (number > 0 && Integer.toString(number).equals(code))
          {
            key.type = number;
          }
        else
          {
            key.text = code;
          }
        return key;
      }

    /**
     * Splits a scale barcode: after the prefix begin come codeLength digits of the material code
     * (key), qtyLength digits of the quantity (label), priceLength digits of the price (code),
     * then sizeLength and colorLength digits of the size (data) and colour (tag) codes. A part of
     * length 0 or less is absent and stays empty; a barcode without the prefix gives an empty key.
     */
    public static AccountEntry parseBarcode(String barcode, int codeLength, int qtyLength, String begin,
                                            int priceLength, int sizeLength, int colorLength)
      {
        AccountEntry entry = new AccountEntry();
        entry.key = "";
        entry.label = "";
        entry.code = "";
        entry.data = "";
        entry.tag = "";
        // A barcode without the prefix leaves every part empty.
        if (!barcode.startsWith(begin))
          {
            return entry;
          }
        int[] lengths = {codeLength, qtyLength, priceLength, sizeLength, colorLength};
        String[] parts = new String[lengths.length];
        int position = begin.length();
        for (int i = 0; i < lengths.length; i++)
          {
            // A negative length takes nothing, and a short barcode gives short or empty trailing
            // parts instead of throwing. With prefix "2", code 5 and quantity 5, "2123456789"
            // gives key "12345" and label "6789".
            int end = Math.min(barcode.length(), position + Math.max(lengths[i], 0));
            parts[i] = barcode.substring(position, end);
            position = end;
          }
        entry.key = parts[0];
        entry.label = parts[1];
        entry.code = parts[2];
        entry.data = parts[3];
        entry.tag = parts[4];
        return entry;
      }

    /**
     * The material with this barcode in one of its five barcode columns, within the extra
     * condition where it is given; the all-zero GUID when there is none.
     */
    public static String getMaterialGuidByBarcode(String barcode, String where) throws Exception
      {
        String code = SqlLiterals.quoteString(barcode);
        String condition = "(Barcode = " + code + " or Barcode2 = " + code + " or Barcode3 = " + code
                + " or Barcode4 = " + code + " or Barcode5 = " + code + ")";
        // An empty where uses only the barcode condition.
        if (!where.equals(""))
          {
            condition += " and (" + where + ")";
          }
        return getDb().getValueGuid("Materials", "GUID", condition);
      }

    /**
     * A barcode may be given to a record of table (Materials) when no other record of it has it
     * in one of its five barcode columns.
     */
    public static boolean isBarcodeValid(String table, String barcode, String guid) throws Exception
      {
        String code = SqlLiterals.quoteString(barcode);
        // The record itself is left out, so saving it with its own barcode unchanged still passes.
        return getDb().getCount(table, "GUID <> " + SqlLiterals.quoteGuid(guid)
                + " and (Barcode = " + code + " or Barcode2 = " + code + " or Barcode3 = " + code
                + " or Barcode4 = " + code + " or Barcode5 = " + code + ")") == 0;
      }

    /**
     * The extra condition of a name search typed in Arabic: the name column and the text compared
     * with the letter forms people type for one another made one (alef with hamza or madda as
     * bare alef, ta marbuta as ha, alef maqsura as ya). Empty for other text.
     */
    public static String searchCondition(String nameField, String text)
      {
        if (!ArbInfo.isWordArabic(text))
          {
            return "";
          }
        // Single quotes are doubled because the value is put inside an SQL literal.
        String value = text.replace("'", "''");
        String column = nameField;
        String[][] forms = {{"أ", "ا"}, {"إ", "ا"}, {"آ", "ا"}, {"ة", "ه"}, {"ى", "ي"}};
        for (String[] form : forms)
          {
            value = value.replace(form[0], form[1]);
            // The column is wrapped in one REPLACE per form, so both the stored name and the typed
            // text are changed the same way.
            column = "REPLACE(" + column + ", '" + form[0] + "', '" + form[1] + "')";
          }
        return column + " LIKE '%" + value + "%'";
      }

    /** A locked user may not add cards from the search fields. */
    public static boolean isReadOnlyMode()
      {
        return AccountUtils.helper.isLocked;
      }

    // ------------------------------------------------------------------ currency

    public static boolean isEmptyGuid(String guid)
      {
        return guid == null || guid.equals("") || guid.equals(EMPTY_GUID);
      }

    public static boolean isBaseCurrency(String currencyGuid)
      {
        return isEmptyGuid(currencyGuid) || currencyGuid.equalsIgnoreCase(defaultCurrency.guid);
      }

    /**
     * The rate of a currency at a date: the latest bulletin on or before the date, else the
     * currency's own value; the base currency is 1. The last answer is kept until rates change
     * (exchangeCurrencyGuid is cleared then).
     */
    public static double getCurrencyRate(String currencyGuid, String date) throws Exception
      {
        if (isBaseCurrency(currencyGuid))
          {
            return 1;
          }
        // The cache holds one entry, keyed by currency and date, so the same currency at another
        // date is queried again.
        String key = currencyGuid + "|" + date;
        if (key.equals(exchangeCurrencyGuid))
          {
            return exchangeRate;
          }
        String where = " CurrencyGUID = " + SqlLiterals.quoteGuid(currencyGuid);
        // An empty date takes the latest bulletin of any date.
        if (!date.equals(""))
          {
            where += " and Date <= " + SqlLiterals.quoteString(date);
          }
        double rate = getDb().getDoubleSQL(" select CurrencyVal from CurrencyBulletin where" + where
                + " order by Date desc ", "CurrencyVal", 0);
        // No bulletin, or one holding 0, falls back to the currency's own value, and to 1 when the
        // currency row is missing.
        if (rate == 0)
          {
            rate = getDb().getValueDouble("Currency", "CurrencyVal", "GUID = " + SqlLiterals.quoteGuid(currencyGuid), 1);
          }
        // The cache is written whichever source gave the rate.
        exchangeCurrencyGuid = key;
        exchangeRate = rate;
        return rate;
      }

    /** An amount in the given currency at the given rate, in the base currency. */
    public static double convertCurrency(String currencyGuid, double amount, double rate)
      {
        // A rate of 0 is read as no conversion, and the amount is returned as it is.
        if (isBaseCurrency(currencyGuid) || rate == 0)
          {
            return amount;
          }
        return amount * rate;
      }

    /** An amount in the base currency, in the given currency at today's rate. */
    public static double convertToCurrency(String currencyGuid, double amount) throws Exception
      {
        double rate = getCurrencyRate(currencyGuid, getDateNow());
        // Divides by the rate: at 3.75, 375 becomes 100. A rate of 0 returns the amount unchanged.
        return rate == 0 ? amount : amount / rate;
      }

    /**
     * Rounds to the currency's fraction (PartPrecision 100 gives 2 decimals); when the currency
     * cannot be read the amount stays as it is.
     */
    public static double roundToCurrency(String currencyGuid, double amount)
      {
        // An empty GUID means the default currency.
        String guid = isEmptyGuid(currencyGuid) ? defaultCurrency.guid : currencyGuid;
        double precision;
        try
          {
            // A missing currency row gives 100, which is 2 decimals.
            precision = getDb().getValueDouble("Currency", "PartPrecision", "GUID = " + SqlLiterals.quoteGuid(guid), 100);
          }
        catch (Exception e)
          {
            ArbGlobal.addError("DB510", e);
            return amount;
          }
        if (precision <= 0)
          {
            return amount;
          }
        // With precision 100, 12.347 becomes 1234.7, rounds to 1235, and gives 12.35.
        return Math.round(amount * precision) / precision;
      }

    public static double roundValue(int decimals, double amount)
      {
        // With 2 decimals, 2.456 becomes 245.6, rounds to 246, and gives 2.46.
        double factor = Math.pow(10, decimals);
        return Math.round(amount * factor) / factor;
      }

    /** An amount that shows as 0 in the amount format. */
    public static boolean isZero(double value)
      {
        // Small remainders that the amount format hides count as zero, so the result depends on
        // the format's digits.
        return AccountUtils.formatAmountDigits(value, true).equals("0");
      }

    // ------------------------------------------------------------------ language

    /** The translator for the user's language, loaded on first use. */
    public static ArbLang lang;

    /** The text of a string resource in the user's language. */
    public static String getLang(int resId)
      {
        return getLang(context.getString(resId));
      }

    /** The text in the user's language for an English key. */
    public static String getLang(String key)
      {
        if (lang == null)
          {
            loadLang();
          }
        // When loadLang fails, lang stays null: the key is returned untranslated and the load is
        // tried again on the next call.
        if (lang == null)
          {
            return key;
          }
        return lang.getLang(key);
      }

    private static void loadLang()
      {
        // The translator follows SettingsStore.defaultIndex, not userLang.
        int index = SettingsStore.defaultIndex;
        try
          {
            ArbLang loaded = new ArbLang(context);
            int engId = ArbFile.getRawID(context, "lang_en");
            int arbId = ArbFile.getRawID(context, "lang_ar");
            int latId = ArbInfo.getFileLang(mainActivity, index);
            // Index 0 loads without conversion, 1 converts to Arabic, and 2 or more to the Latin
            // language file of the index.
            if (index >= 2)
              loaded.load(engId, arbId, latId, ArbLang.TConvertType.EngToLat);
            else if (index == 1)
              loaded.load(engId, arbId, latId, ArbLang.TConvertType.EngToArb);
            else
              loaded.load(engId, arbId, latId, ArbLang.TConvertType.None);
            // lang is set only after a full load, so a half-loaded translator is never used.
            lang = loaded;
          }
        catch (Exception e)
          {
            ArbGlobal.addError("DB067", e);
          }
      }

    /** The name column of the cards in the shown language: Name, or LatinName. */
    public static String getNameField()
      {
        return SettingsStore.isShowLatinName ? "LatinName" : "Name";
      }

    /** The name column of the other language, used where the shown one is empty. */
    public static String getAltNameField()
      {
        return SettingsStore.isShowLatinName ? "Name" : "LatinName";
      }

    /**
     * A daily bill number as it is called out and shown with the number: in words, in Arabic for
     * the Arabic screens (SettingsStore.defaultIndex 1), else in English; 15 gives "Fifteen".
     */
    public static String formatDayNumber(int number)
      {
        // Zero and negative numbers stay as digits.
        if (number <= 0)
          {
            return Integer.toString(number);
          }
        return SettingsStore.defaultIndex == 1 ? ListAdapterClass.arabicNumber(number, false)
                : ListAdapterClass.englishNumber(number);
      }

    // ------------------------------------------------------------------ clock

    public static String getDateTimeNow()
      {
        return ArbDateTime.getDateTimeNowMySQL();
      }

    public static String getDateNow()
      {
        return ArbGlobal.getDateNowUS();
      }

    public static int getYear()
      {
        return Calendar.getInstance().get(Calendar.YEAR);
      }

    public static int getMonth()
      {
        // Calendar months start at 0; adding 1 gives 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
      }

    // ------------------------------------------------------------------ text style

    /** Gives a text the size and font of the settings (SettingsStore.typeSize, theme font). */
    public static void applyTextSize(Context activity, TextView view)
      {
        // When the activity cannot style views, the main activity does it.
        ViewStyler styler = activity instanceof ViewStyler ? (ViewStyler) activity : mainActivity;
        styler.setSizeTextView(view, SettingsStore.typeSize);
      }

    public static void applyTextSize(TextView view)
      {
        applyTextSize(mainActivity, view);
      }

    /**
     * Gives the texts under a view of an activity, or of a dialog when activity is null, the
     * text size of the settings (SettingsStore.typeSize); with translate they are also put in the
     * user's language. A single text view is handled alone.
     */
    public static void setLayoutStyle(ViewStyler activity, Dialog dialog, int viewId, boolean translate)
      {
        ViewStyler styler = activity != null ? activity : mainActivity;
        // With a null activity the dialog must not be null.
        View view = activity != null ? activity.findViewById(viewId) : dialog.findViewById(viewId);
        // LinearLayout is checked first. A view of another type, or a view that is not found, is
        // left as it is.
        if (view instanceof LinearLayout)
          {
            styler.applySizeToLayout((LinearLayout) view, SettingsStore.typeSize);
            if (translate)
              {
                styler.setElement((LinearLayout) view);
              }
          }
        else if (view instanceof TextView)
          {
            styler.setSizeTextView((TextView) view, SettingsStore.typeSize);
            if (translate)
              {
                ((TextView) view).setText(getLang(((TextView) view).getText().toString()));
              }
          }
      }

    /**
     * Shows the program in the language of the index (SettingsStore.defaultIndex, 1 Arabic), as
     * the settings do when the language changes (LanguageChoiceListener): right to left for
     * Arabic, and the translator loaded again. PosMenu switches between the user's two
     * languages with it and restores the first one when it closes.
     */
    public static void applyLanguage(Activity activity, int index)
      {
        // lang is cleared, but loadLang reads SettingsStore.defaultIndex, not index, so the caller
        // must set that first for the texts to follow.
        SettingsStore.isSearchRunning = index == 1;
        lang = null;
        // Only this activity's window changes direction; other open screens keep theirs.
        activity.getWindow().getDecorView().setLayoutDirection(index == 1 ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
      }

    /** Puts the caption of one view of the activity in the current language again. */
    public static void refreshButton(Activity activity, int viewId)
      {
        View view = activity.findViewById(viewId);
        if (view instanceof TextView)
          {
            ((TextView) view).setText(getLang(((TextView) view).getText().toString()));
          }
      }

    /** A dialog is laid out right to left where the screens are (BaseActivity2.isUseRightAutoLang). */
    public static void applyDialogStyle(Dialog dialog)
      {
        // Only right to left is ever set here; otherwise the dialog keeps its direction.
        if (mainActivity != null && mainActivity.isUseRightAutoLang && dialog.getWindow() != null)
          {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
          }
      }

    // ------------------------------------------------------------------ colors

    /** The background of every other row of a list. */
    public static int getRowColor()
      {
        return context.getResources().getColor(R.color.colorEvenRow);
      }

    /** The background of the selected row of a list. */
    public static int getSelectedColor()
      {
        return context.getResources().getColor(R.color.colorSelected);
      }

    public static int getTextColor()
      {
        return context.getResources().getColor(R.color.text_color);
      }

    /** A picked colour as the patterns store it: without alpha; -1 (none) stays -1. */
    public static int toStoredColor(int color)
      {
        // Alpha is dropped: 0xFF336699 is stored as 0x336699. Opaque white equals -1 as an int, so
        // picking white stores "none", which still paints white.
        return color == -1 ? -1 : color & 0xFFFFFF;
      }

    /** A stored colour as a view paints it: opaque; -1 (none) paints white. */
    public static int toDisplayColor(int color)
      {
        // 0x336699 paints as 0xFF336699.
        return color == -1 ? Color.WHITE : color | 0xFF000000;
      }

    // ------------------------------------------------------------------ printing

    /**
     * The user's documents print on A4 pages, so their layouts are the _a4 ones: the printer he
     * prints on (PrinterManager.getPrinterGuid) is a General one, which PrinterManager prints
     * page by page through Android printing; the other companies are receipt printers.
     */
    public static boolean isA4Print()
      {
        if (printerManager == null)
          {
            // Before printing is set up, no document is treated as A4.
            return false;
          }
        return isA4Printer(printerManager.getPrinterGuid(userGuid, false));
      }

    /**
     * A printer prints A4 pages when it is a General printer: stored Company 0 or any value
     * other than 1-4, or no Printers row at all, as PrinterManager.loadPrinterSettings reads it.
     */
    public static boolean isA4Printer(String printerGuid)
      {
        try
          {
            int company = getDb().getValueInt("Printers", "Company", "GUID = " + SqlLiterals.quoteGuid(printerGuid), 0);
            // A missing row reads as Company 0, so an unknown printer counts as A4. A read error
            // gives false.
            return company < 1 || company > 4;
          }
        catch (Exception e)
          {
            ArbGlobal.addError("DB509", e);
            return false;
          }
      }

    /**
     * The image of a screen without its own: the company logo (logo true, as the prints use it),
     * else the placeholder of a material without a picture.
     */
    public static Bitmap getDefaultBitmap(boolean logo)
      {
        if (logo)
          {
            return TouchMenu.getCompanyLogo();
          }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
      }

    /**
     * The menu button of a bill, transfer, assembly or offers form: a bill shows its bills menu
     * (as its menu image, ViewClickHandler 6), the other forms the screen menu.
     */
    public static void openMenu(BaseBillActivity owner)
      {
        View anchor = owner.findViewById(R.id.buttonMenu);
        if (owner instanceof Bills)
          {
            new ViewClickHandler(owner, 6).onClick(anchor);
          }
        else
          {
            new ScreenMenu(1).showForActivity(owner, anchor);
          }
      }

    /**
     * Opens the system page of this program, where the user grants the permissions a feature
     * needs (the phone state that reads the device serial); the answer comes back with the
     * request code.
     */
    public static void openAppSettings(Activity activity, int requestCode)
      {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
      }

    // ------------------------------------------------------------------ pickers

    /** Opens the camera scanner; the code comes back in onActivityResult as SCAN_RESULT. */
    public static void startBarcodeScan(Activity activity, int requestCode)
      {
        activity.startActivityForResult(new Intent(activity, ArbDbBarcodeActivity.class), requestCode);
      }

    /** The query of the vendor's pages the program opens: its package, version code and language. */
    public static String getUrlParams()
      {
        return "app=" + context.getPackageName() + "&version=" + ArbGlobal.getVersionCode(mainActivity)
                + "&lang=" + SettingsStore.defaultIndex;
      }

    /** Lets the user pick a file of the given type; its Uri comes back in onActivityResult. */
    public static void openFileChooser(Activity activity, String type, int requestCode, boolean localOnly)
      {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);
        activity.startActivityForResult(Intent.createChooser(intent, getLang(R.string.app_name)), requestCode);
      }

    /** Lets the user pick an image; ArbImage.getBitmapSdcard reads the result. */
    public static void pickImage(Activity activity, int requestCode)
      {
        openFileChooser(activity, "image/*", requestCode, false);
      }

    // ------------------------------------------------------------------ messages

    /** Shows the text of a string resource, from any thread. */
    public static void showMessage(int resId)
      {
        // mainActivity must already be set by initialize; the message is queued to its UI thread.
        mainActivity.runOnUiThread(new MessageRunnable(resId, 0));
      }

    /** Shows a text as it is, from any thread. */
    public static void showMessage(String text)
      {
        ArbGlobal.showMes(mainActivity, text);
      }

    /** Shows an English text in the user's language, from any thread. */
    public static void showMessageText(String text)
      {
        mainActivity.runOnUiThread(new LangMessageRunnable(text, 0));
      }
  }
