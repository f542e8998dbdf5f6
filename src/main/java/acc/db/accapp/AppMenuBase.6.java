package acc.db.accapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.LinearLayout;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import java.io.File;
import java.util.Date;

abstract public class AppMenuBase extends SocketBaseActivity {

    public void saveLocation(int type, String guid)
    {
        if (!BaseSettingsActivity.isSaveLocation) { return; }

        try
        {
            LocationHolder holder = new LocationHolder();
            holder.task = new SaveLocationTask(type, this, guid);
            // The location save is handed to a UI-thread task; failures while setting it up are
            // only logged.
            runOnUiThread(new CursorUiTask(this, holder, 21));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc753", ex);
        }
    }

    @Override
    public void showProgram()
    {
        runOnUiThread(new ProgramUiTask(this, 1));

        try
        {
            permissionWRITE_EXTERNAL_STORAGE();

            // Android 11+ needs the all-files access screen to reach external storage
            if (AccountUtils.cacheReady && Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager())
            {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }

            chackActiveBlock();
            AccountUtils.startServices();
            AccountUtils.checkConnection(false);

            runOnUiThread(new UiActionTask(this, 5));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1116", ex);
        }
    }

    public void startPart()
    {
        try
        {
            ArbGlobal.addMes("startPart");

            // Each program type builds its own main area. A type not listed here builds nothing
            // but still gets favourites and the final UI action.
            int type = AccountUtils.programType;

            if (type == 1)
            {
                refreshMenuLayout();
            }
            else if (type == 7)
            {
                try
                {
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
                    runOnUiThread(new ClearViewsTask(mainLayout, 3));

                    buildMenu(mainLayout);
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc161", ex);
                }
            }
            else if (type == 12)
            {
                addPatternRowsFirst();
            }
            else if (type == 15)
            {
                buildActivationPart();
            }
            else if (type == 13)
            {
                addPatternRowsSecond();
            }
            else if (type == 11)
            {
                try
                {
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
                    runOnUiThread(new ClearViewsTask(mainLayout, 8));

                    buildMenu(mainLayout);

                    SerialHolder listId = buildMainMenu();
                    // The part view is posted only when a main menu was found and its ids pass
                    // checkPartMain. slot1 is expected to hold a String[].
                    if (listId != null && checkPartMain((String[]) listId.slot1))
                    {
                        runOnUiThread(new PartViewTask(this, mainLayout, listId, 13));
                    }
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc210", ex);
                }
            }
            else if (type == 14)
            {
                buildCardPart();
            }
            else if (type == 2)
            {
                loadWaiterTables();
            }
            else if (type == 3)
            {
                loadWaiterMenus();
            }
            else if (type == 5)
            {
                buildCataloguePart();
            }
            else if (type == 6)
            {
                buildOrdersPosPart();
            }
            else if (type == 8)
            {
                buildDisplayScreenPart();
            }
            else if (type == 9)
            {
                buildCustomerScreenPart();
            }
            else if (type == 10)
            {
                buildReportsPart();
            }

            // Favourites load for every type except 15, the activation screen, and only when
            // payments are enabled.
            if(SettingsStore.isPaymentEnabled && AccountUtils.programType != 15)
            {
                boolean isStartFavorites = false;
                loadFavorites(isStartFavorites);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc117", ex);
        }

        // Runs after the try block, so the final UI action is posted even when building the main
        // area failed.
        runOnUiThread(new UiActionTask(this, 3));
    }

    @Override
    public void removeAfterFav()
    {
        findViewById(R.id.ibMenuBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.ibFav).setVisibility(View.GONE);
        SqliteCheckThread thread = new SqliteCheckThread(1);
        thread.start();
    }

    public boolean showSyncOffline(SyncMode syncType)
    {
        return showSyncOffline(this, syncType);
    }

    @Override
    public void backupAutoTime(ArbDbSQL dbSQL)
    {
        try
        {
            DatabaseBackup.backupDatabase(this, dbSQL, false, false, true);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1208", ex);
        }
    }

    public final void checkMonthlyBackup()
    {
        try
        {
            // Monthly backups apply only to the local SQLite2 database and are skipped while sync
            // is marked skipped.
            if(DbHelper.getMainSql().typeSQL != ArbSQLClass.TypeSQL.SQLite2 || DbHelper.syncState.isSkipped) { return; }

            int type = AccountUtils.programType;
            // Only program types 1, 12, 11 and 14 take part in the monthly backup; every other
            // type returns here.
            if(type != 1 && type != 12 && type != 11 && type != 14) { return; }

            int month = new Date().getMonth();
            // getMonth() is zero-based (January is 0), so the increment gives 1..12 to match the
            // stored startMonthBackup values, where 0 means never recorded.
            month++;

            // The prompt is raised only when a month was recorded before and it differs from the
            // current one, so the first run after install records the month without prompting.
            if(BaseSettingsActivity.startMonthBackup != 0 && BaseSettingsActivity.startMonthBackup != month)
            {
                runOnUiThread(new UiActionTask(this, 0));
            }

            // The month is stored after the prompt check so the comparison above still sees the
            // previously saved month; saving first would suppress the prompt every time.
            if(BaseSettingsActivity.startMonthBackup != month)
            {
                BaseSettingsActivity.startMonthBackup = month;
                SettingsStore.saveIntOption(month, "startMonthBackup", "00000000-0000-0000-0000-000000000000");
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1004", ex);
        }
    }

    @Override
    public void showMenu(View v)
    {
        try
        {
            permissionREAD_PHONE_STATE();
            ArbMenu menu = new MainMenu();
            menu.isListMenu = false;
            menu.execute(this, v);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc246", ex);
        }
    }

    public void changeSetting()
    {
        try
        {
            reloadLanguageLayout();
            reloadStyle();

            int type = AccountUtils.programType;
            if((type == 1 || type == 11) && (BaseSettingsActivity.isActiveCallLog || BaseSettingsActivity.isSaveCallLog))
            {
                registerCallReceivers();
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc253", ex);
        }
    }

    @Override
    public void showSetting() throws Exception
    {
        int type = AccountUtils.programType;
        // For types 2, 3 and 5, the host's IsSetting flag must be true to open settings; the
        // default true applies when the host row is missing.
        if((type == 2 || type == 3 || type == 5) && !DbHelper.getSql().getValueBool("Hosts", "IsSetting", "GUID = '" + DbHelper.hostGUID + "'", true))
        {
            DbHelper.showMessage(R.string.advancedMode);
            return;
        }

        if(AccountUtils.hasPermission("setting"))
        {
            showActivityReconnect(SettingMain.class);
        }
    }

    @Override
    public void showStartHelp()
    {
        try
        {
            if (!SettingsStore.isStartHelp || AccountUtils.programType != 1) { return; }

            // The flag is cleared and saved before the help screen opens, so help shows at most
            // once even if starting the activity fails.
            SettingsStore.isStartHelp = false;
            SettingsStore.saveSettings();

            startActivity(new Intent(this, HelpActivity.class));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc515", ex);
        }
    }

    @Override
    public void clickChat(View v)
    {
        try
        {
            new SocialStyleMenu(0).execute(this, v);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc246", ex);
        }
    }

    public void checkLastVersion()
    {
        try
        {
            int versionCodeDB = SettingsStore.versionLow;
            int versionCode = ArbGlobal.getVersionCode(this);

            String versionCodeDBF = Integer.toString(versionCodeDB);
            String versionCodeF = Integer.toString(versionCode);

            ArbGlobal.addMes("versionLow: " + versionCodeDBF);
            ArbGlobal.addMes("versionCode: " + versionCodeF);

            if (versionCode < versionCodeDB || DbHelper.isForceUpdate) {
                runOnUiThread(new VersionWarningRunnable(this));
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc756", ex);
        }
    }

    public final void checkBackupMonths(int start)
    {
        if(DbHelper.activeDb.type != ArbSQLClass.TypeSQL.SQLite2) { return; }

        try
        {
            // Checks backup folders from start months back up to ten months back, inclusive. With
            // start 2 that is nine months (2..10); with start 1 it is ten.
            for(int i = start; i <= 10; i++)
            {
                Date date = ArbDateTime.addMonth(new Date(), (i * -1));

                boolean isEx = false;

                String path = AccountUtils.getBackupPath(date, false);

                DbSession ds = DbHelper.session;

                String documentUri = SettingsStore.documentExternal;
                File documentPath = AccountUtils.getExternalDir();

                try
                {
                    // A writable external directory is checked directly on the file system;
                    // otherwise the stored document-tree URI is used, and an empty URI means
                    // neither route is available, so the month is treated as having no backup.
                    if(documentPath.canWrite())
                    {
                        File destFile = new File(documentPath, path);

                        if(destFile.isDirectory())
                        {
                            isEx = true;
                        }
                    }
                    else if(!documentUri.equals(""))
                    {
                        try
                        {
                            if(AccountUtils.findDocumentFile(ds, documentPath, documentUri, path, true) != null) { isEx = true; }
                        }
                        catch(Exception ex)
                        {
                            ArbGlobal.addError("SD013", ex);
                        }
                    }
                }
                catch(Exception ex)
                {
                    ArbGlobal.addError("SD018", ex);
                }

                // One deferred UI call is posted per month whose backup folder exists, so several
                // calls can queue up from one pass.
                if(isEx)
                {
                    runOnUiThread(new DeferredCall(0, this, path));
                }
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1006", ex);
        }
    }

    public void setStyle(int indexStyle)
    {
        try
        {
            try
            {
                SettingsStore.appMode = indexStyle;
                // The style is saved both for the current user and under the all-zero GUID, which
                // is the same key used for other global options here.
                SettingsStore.saveIntOption(indexStyle, "styleIndex", SettingsStore.getCurrentUserGUID());
                SettingsStore.saveIntOption(SettingsStore.appMode, "styleIndex", "00000000-0000-0000-0000-000000000000");
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("Acc326", ex);
            }

            reloadStyle();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc246", ex);
        }
    }

    @Override
    public void setUser(String userGUID, FilterSettings fs, String loginUser, boolean multiDB)
    {
        try
        {
            // The style index is read before the session loads, because loading user settings may
            // change appMode and the UI update below needs the earlier value.
            int indexAnim = SettingsStore.appMode;
            AccountUtils.loadSession(multiDB, userGUID, fs);

            try
            {
                DbHelper.userGUID = userGUID;
                // The login name is stored only when the fingerprint dialog asked to remember the
                // user.
                if (FingerprintDialog.isSaveUser) { SettingsStore.loginUser = loginUser; SettingsStore.saveSettings(); }
                login();
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("DB182", ex);
            }

            BaseSettingsActivity.reloadSettingUser();
            DbHelper.userLang = DbHelper.parseLang(AccountUtils.helper.lang);
            reloadLang();

            DbHelper.reloadUserData();

            setStatusMain(loginUser);
            restartButtonMain();

            // The main area is built after language, user data and status are reloaded, so the
            // views use the new user's settings.
            startPart();

            runOnUiThread(new UiUpdateRunnable(this, indexAnim, 2));

            permissionBLUETOOTH();
            permissionFullWifi();

            showProgramAfterLogin();
        }
        catch (Exception ex)
        {
            // Any failure during login opens database management instead of leaving a
            // half-initialised screen.
            ArbGlobal.addError("Acc250", ex);
            showDatabaseManagement(ex);
        }
    }

    public boolean showSyncOffline(BaseActivity2 c, SyncMode syncType) {
        ArbDbSQL serverDb;
        try {
            serverDb = DbHelper.serverDb;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc247", ex);
            return false;
        }

        try {
            if (serverDb != null) {
                SyncState state = DbHelper.syncState;
                // A manual sync request clears an earlier skip, so only automatic syncs stay
                // suppressed once the user has skipped.
                if (state.isSkipped && syncType != SyncMode.Auto) { state.isSkipped = false; }

                if (state.isSkipped) {
                    ArbGlobal.addMes("showSyncOffline:01");
                    return false;
                }
                // Automatic sync goes ahead only when isSmsEnabled is set; any other mode always
                // counts as a sync request.
                boolean isSync = (syncType != SyncMode.Auto || SettingsStore.isSmsEnabled);

                // Returns true only when a sync screen was posted, which happens only for
                // non-SQLite2 databases; every other path returns false.
                if (isSync && DbHelper.activeDb.type != ArbSQLClass.TypeSQL.SQLite2) {
                    ArbGlobal.addMes("showSyncOffline:03");
                    c.runOnUiThread(new CursorUiTask(c, syncType));
                    return true;
                } else {
                    ArbGlobal.addMes("showSyncOffline:02");
                }
            } else {
                // The no-access message is shown only for requests other than Auto, so automatic
                // checks without a server stay silent.
                if (syncType != SyncMode.Auto) {
                    DbHelper.showMessage(R.string.AccountTextNoAccess);
                }
            }

            return false;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc247", ex);
        }

        return false;
    }

    public void checkPathSize()
    {
        try
        {
            if (!DbHelper.canCheckPathSize()) { return; }
            if(SettingsStore.isSkipPathCheck()) { return; }

            String DownloadsPath = AccountUtils.getExternalDir().getPath();
            StatFs statFs = new StatFs(DownloadsPath);
            // Block count is cast to long before multiplying so large volumes do not overflow int.
            // Example: 2,000,000 blocks of 4096 bytes give 8,192,000,000 bytes, which divides to
            // 7812 MB.
            long availableSize = (long)statFs.getAvailableBlocks() * statFs.getBlockSize();
            long MBVal = 1048576L;
            availableSize = availableSize / MBVal;

            // Under 500 MB free, older backups are looked at from one month back, a month earlier
            // than the routine after-login check at start 2.
            if (availableSize < 500L)
            {
                checkBackupMonths(1);

                runOnUiThread(new UiActionTask(this, 1));
            }

            String strV = Long.toString(availableSize);
            strV = strV + "M";
            ArbGlobal.addMes("PathSize: " + strV);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1125", ex);
        }
    }

    public void showProgramAfterLogin()
    {
        try
        {
            DbHelper.currencyCode = "";
            DbHelper.currencyRate = 1.0;

            PrinterManager printerManager = new PrinterManager();
            printerManager.firstGUID = "00000000-0000-0000-0000-000000000000";
            printerManager.secondGUID = "00000000-0000-0000-0000-000000000000";
            PrintSettings.manager = printerManager;

            if(AccountUtils.programType == 1 && BaseSettingsActivity.isTestPrintersStartup)
            {
                new ActivationHelper();
            }

            // On the first run (indexRunApp at most 1) the balance reloads without trying sync.
            // Later runs reload it only when no sync screen was started; the short-circuit skips
            // the sync attempt on the first run.
            if(ArbGlobal.indexRunApp <= 1 || !showSyncOffline(this, SyncMode.Auto))
            {
                reloadBalance("AfterLogin");
            }

            refreshServer();

            addUserLog(SessionAction.Login);

            runOnUiThread(new UiActionTask(this, 7));

            checkLastVersion();

            runOnUiThread(new UiActionTask(this, 8));

            saveLocation(0, "00000000-0000-0000-0000-000000000000");

            checkPathSize();

            checkBackupMonths(2);

            permissionREAD_PHONE_STATE();

            if((SettingsStore.indexRunActivity != -1))
            {
                runOnUiThread(new UiActionTask(this, 9));
            }

            showNewWhat(true);

            checkMonthlyBackup();

            int type = AccountUtils.programType;
            if((type == 1 || type == 11) && (BaseSettingsActivity.isActiveCallLog || BaseSettingsActivity.isSaveCallLog))
            {
                registerCallReceivers();
            }

            if(AccountUtils.cacheReady)
            {
                runOnUiThread(new UiActionTask(this, 10));
            }

            runOnUiThread(new UiActionTask(this, 11));

            isAutoHideIcon = true;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1004", ex);
        }
    }

    @Override
    public void uploadFileInfo()
    {
        runOnUiThread(new DeferredAction(5));
    }

    public final String getPrimaryPosPattern() throws Exception
    {
        String value = DbHelper.getSql().getValueStr("PosPatterns", DbHelper.getNameField(), "GUID = '" + DbHelper.posPatternGUID + "'", getLang(R.string.autoCard));
        return value;
    }

    public final String getSecondaryPosPattern() throws Exception
    {
        String patternGUID = DbHelper.posPattern2GUID;

        // An all-zero GUID means no secondary pattern is chosen, so the localised default name is
        // returned without a query.
        if(patternGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
            return getLang(R.string.autoMenu1);
        }
        else
        {
            String value = DbHelper.getSql().getValueStr("PosPatterns", DbHelper.getNameField(), "GUID = '" + DbHelper.posPattern2GUID + "'", getLang(R.string.autoMenu1));
            return value;
        }
    }

    public void startDemoDB2()
    {
        try
        {
            CsvTableManager importer = new CsvTableManager(DbHelper.getMainSql(), PathUtils.getDatabaseFolder());
            // clearOnImport empties each table before its rows are imported, so running the demo
            // setup again replaces the data instead of adding duplicates.
            importer.clearOnImport = true;

            importer.importTable("Tables", true);
            importer.importTable("Parts", true);
            importer.importTable("Groups", true);
            importer.importTable("Taxes", true);
            importer.importTable("Materials", true);
            importer.importTable("Notes", true);

            // The demo rows are imported first because the language change is applied to the
            // tables that were just loaded.
            changeLanguageTable1Demo();

            boolean isDemo = true;
            SettingsStore.saveOption("isDemoDB", Boolean.toString(isDemo), "00000000-0000-0000-0000-000000000000");
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc077", ex);
        }
    }
}
