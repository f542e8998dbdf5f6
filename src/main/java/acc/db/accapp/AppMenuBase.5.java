package acc.db.accapp;

import acc.db.accapp.handlers.ButtonClickListener;
import acc.db.accapp.handlers.MigrateBillingHolder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import app.printer.BasePrinter;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConst;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.ArbWebView;

public abstract class AppMenuBase extends SocketBaseActivity {

    private String waiterPos1ID = "";
    private String waiterPos2ID = "";
    private String mapTableID = "";

    public final void loadWaiterTables() {
        try {

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layoutTable);

            // The clear is posted before the new section, and both go through runOnUiThread. This
            // keeps the old views from being removed after the new ones are added.
            runOnUiThread(new ClearViewsTask(linearLayout, 9));

            String title1 = getPrimaryPosPattern();
            String title2 = getSecondaryPosPattern();
            waiterPos1ID = DbHelper.waiterPos1GUID;
            waiterPos2ID = DbHelper.waiterPos2GUID;
            mapTableID = "state_table";
            // A second position id equal to this fixed GUID is cleared to an empty string, so that
            // tab is treated the same as an unset one.
            if (waiterPos2ID.equals("00000000-0000-0000-0000-000000000000")) {
                waiterPos2ID = "";
            }

            String[] tabsID = new String[]{waiterPos1ID, waiterPos2ID, mapTableID};
            String[] tabsText = new String[]{title1, title2, getLang(R.string.s1639)};

            int[] iconsID = new int[]{R.mipmap.pos1, R.mipmap.pos1, R.mipmap.table1};

            // The tab section is only built when checkPartMain accepts the three ids; otherwise
            // the table area stays cleared.
            if (checkPartMain(tabsID)) {
                runOnUiThread(new LangSectionLoader(this, linearLayout, tabsID, tabsText, iconsID, 5));
            }


        } catch (Exception ex) {
            ArbGlobal.addError("Acc158", ex);
        }
    }

    boolean isVerticalMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int sizeFont;

        // The settings below are read before super.onCreate and before setContentView, because the
        // chosen layout depends on isVerticalMain loaded from preferences.
        isMainActivity = true;

        ArbDeveloper.reloadDeveloperOption(this);
        // In developer message mode, both message limits are raised tenfold for the life of the
        // process. They are static, so a second onCreate multiplies them again.
        if (ArbDeveloper.isMes) {
            ArbConst.maxMesSQL *= 10;
            ArbConst.maxMessage *= 10;
        }

        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = pi.requestedPermissions;

            // Requesting the install-packages permission is what marks the user as a super user. A
            // failure while reading package info leaves the flag as it was.
            for (int i = 0; i < requestedPermissions.length; i++) {
                if (requestedPermissions[i].equals("android.permission.REQUEST_INSTALL_PACKAGES")) {

                    AccountUtils.isSuperUser = true;
                }
            }
        } catch (Exception ex) {
        }
        ArbGlobal.addMes("isSuperUser: " + AccountUtils.isSuperUser);
        BasePrinter.isViewMes = ArbDeveloper.isViewMes;

        String appPackageName = this.getPackageName();

        // The app edition is chosen by the installed package name
        if (appPackageName.equals("com.taldavik.account")) {

            AccountUtils.appType = 1;
        } else if (appPackageName.equals("com.taldavik.business")) {

            AccountUtils.appType = 12;
        } else if (appPackageName.equals("com.taldavik.pos")) {

            AccountUtils.appType = 11;
        } else if (appPackageName.equals("com.taldavik.distribution")) {

            AccountUtils.appType = 7;
        } else if (appPackageName.equals("com.taldavik.waiter")) {

            AccountUtils.appType = 2;
        } else if (appPackageName.equals("com.taldavik.menu")) {

            AccountUtils.appType = 5;
        } else if (appPackageName.equals("com.taldavik.delivery")) {

            AccountUtils.appType = 3;
        } else if (appPackageName.equals("com.taldavik.admin")) {

            AccountUtils.appType = 10;
        } else if (appPackageName.equals("com.taldavik.orders")) {

            AccountUtils.appType = 6;
        } else if (appPackageName.equals("com.taldavik.display")) {

            AccountUtils.appType = 8;
        } else if (appPackageName.equals("com.taldavik.smartpos")) {


            AccountUtils.appType = 14;
        } else if (appPackageName.equals("com.taldavik.activation")) {


            AccountUtils.appType = 15;
        }

        try {
            // The device class only sets the default font size. A stored "typeSize" preference
            // overrides it further down.
            if (ArbGlobal.isTab(this)) {
                SettingsStore.typeSize = FontSize.Medium;
            } else {
                SettingsStore.typeSize = FontSize.Small;
            }

            ArbGlobal.addMes("---------------reloadRegister: " + SettingsStore.getPreferencesName());
            // This is only a default: the stored "isAppOffline" value read below takes precedence
            // when present.
            SettingsStore.isAppOffline = AccountUtils.appType == 7;
            SharedPreferences prefs = this.getSharedPreferences(
                    SettingsStore.getPreferencesName(), Context.MODE_PRIVATE);
            // Each setting keeps its current value when the key is absent. Exceptions are user
            // name, password, country, agent and licensed, which fall back to an empty string.
            SettingsStore.keyRegister = prefs.getString("keyRegister", SettingsStore.keyRegister);
            SettingsStore.dataSourceSuffix = prefs.getString("database", SettingsStore.dataSourceSuffix);
            SettingsStore.isStartHelp = prefs.getBoolean("isStartHelp", SettingsStore.isStartHelp);
            SettingsStore.indexSelectDB = prefs.getInt("indexSelectDB", SettingsStore.indexSelectDB);
            SettingsStore.loginUser = prefs.getString("login_user", SettingsStore.loginUser);
            SettingsStore.serverDB = prefs.getString("serverDB", SettingsStore.serverDB);

            SettingsStore.loginUserName = prefs.getString("loginUserName", "");
            SettingsStore.loginUserPass = prefs.getString("loginUserPass", "");
            SettingsStore.customerRegister = prefs.getString("customerRegister", SettingsStore.customerRegister);
            SettingsStore.phoneRegister = prefs.getString("phoneRegister", SettingsStore.phoneRegister);
            SettingsStore.emailRegister = prefs.getString("emailRegister", SettingsStore.emailRegister);
            SettingsStore.lastLoginUserGUID = prefs.getString("lastLoginUserGUID", SettingsStore.lastLoginUserGUID);
            SettingsStore.versionLow = prefs.getInt("versionLow", SettingsStore.versionLow);

            SettingsStore.isAppOffline = prefs.getBoolean("isAppOffline", SettingsStore.isAppOffline);

            SettingsStore.displayCountry = prefs.getString("displayCountry", "");
            SettingsStore.isBuyingSubscription = prefs.getBoolean("isBuyingSubscription", SettingsStore.isBuyingSubscription);
            SettingsStore.isLogAutomaticallyDB = prefs.getBoolean("isLogAutomaticallyDB", SettingsStore.isLogAutomaticallyDB);

            SettingsStore.displayAgent = prefs.getString("displayAgent", "");
            SettingsStore.displayLicensed = prefs.getString("displayLicensed", "");

            SettingsStore.indexRunActivity = prefs.getInt("indexRunActivity", SettingsStore.indexRunActivity);

            SettingsStore.documentSDCard = prefs.getString("documentSDCard", SettingsStore.documentSDCard);
            SettingsStore.documentExternal = prefs.getString("documentExternal", SettingsStore.documentExternal);
            SettingsStore.isTimeoutServerBig = prefs.getBoolean("isTimeoutServerBig", SettingsStore.isTimeoutServerBig);
            SettingsStore.isSyncAllUsers = prefs.getBoolean("isSyncAllUsers", SettingsStore.isSyncAllUsers);
            SettingsStore.serialNumber = prefs.getString("serialNumber", SettingsStore.serialNumber);
            // The key is spelled "diviceInfo". Any code that writes this setting has to use the
            // same spelling, or the value is never read back.
            SettingsStore.deviceInfo = prefs.getString("diviceInfo", SettingsStore.deviceInfo);
            SettingsStore.deviceGUID = prefs.getString("deviceGUID", SettingsStore.deviceGUID);

            SettingsStore.fingerprintGUID = prefs.getString("fingerprintGUID", SettingsStore.fingerprintGUID);

            SettingsStore.activityID = prefs.getInt("activityID", SettingsStore.activityID);


            // Font size is stored as 0, 1 or 2. Any other stored number is read as Large.
            sizeFont = SettingsStore.typeSize == FontSize.Small ? 0 : SettingsStore.typeSize == FontSize.Medium ? 1 : 2;
            sizeFont = prefs.getInt("typeSize", sizeFont);

            if (sizeFont == 0) {
                SettingsStore.typeSize = FontSize.Small;
            } else if (sizeFont == 1) {
                SettingsStore.typeSize = FontSize.Medium;
            } else {
                SettingsStore.typeSize = FontSize.Large;
            }
            SettingsStore.isVerticalMain = prefs.getBoolean("isVerticalMain", SettingsStore.isVerticalMain);

            ArbGlobal.indexRunApp = prefs.getInt("indexRunApp", ArbGlobal.indexRunApp);

            SettingsStore.isRunServerSQL = prefs.getBoolean("isRunServerSQL", SettingsStore.isRunServerSQL);

            SettingsStore.isRunServerHosts = prefs.getBoolean("isRunServerHosts", SettingsStore.isRunServerHosts);

            SettingsStore.isLoginUserAuto = prefs.getBoolean("isLoginUserAuto", SettingsStore.isLoginUserAuto);
            SettingsStore.isSyncOnlyLatest = prefs.getBoolean("isSyncOnlyLatest", SettingsStore.isSyncOnlyLatest);

            SettingsStore.versionCodeCheck = prefs.getInt("versionCodeCheck", SettingsStore.versionCodeCheck);
            SettingsStore.versionCodePackage = prefs.getInt("versionCodePackage", SettingsStore.versionCodePackage);
            SettingsStore.checkUpdate = prefs.getString("checkUpdate", SettingsStore.checkUpdate);

            SettingsStore.adsUrl = prefs.getString("adsUrl", SettingsStore.adsUrl);
            SettingsStore.isAlwaysScreenHorizontally = prefs.getBoolean("isAlwaysScreenHorizontally", SettingsStore.isAlwaysScreenHorizontally);


        } catch (Exception ex) {
            // A failure here skips the rest of the preference reads. The settings read before the
            // failure keep their new values, and the ones after it keep their defaults.
            ArbGlobal.addError("DB065", ex);
        }

        super.onCreate(savedInstanceState);

        isEnableFAV = true;
        ArbSystem.enableWeb4();

        isVerticalMain = SettingsStore.isVerticalMain;

        if (isVerticalMain) {
            setContentView(R.layout.activity_main2);
        } else {
            setContentView(R.layout.activity_main1);
        }
        try {
            ArbGlobal.addMes("*****CreateMain");

            PubAccountBaseActivity.AppContext2 = this;
            reloadSecurity();
            // The incremented counter is saved right away, so every start counts once even if
            // later steps fail.
            ArbGlobal.indexRunApp++;
            // The run counter wraps to 10 rather than 0 once it passes 1000000, so it never
            // overflows and never lands back on zero, which chackActiveBlock would treat as a
            // checking run.
            if (ArbGlobal.indexRunApp > 1000000) {
                ArbGlobal.indexRunApp = 10;
            }

            ArbGlobal.addMes("--indexRunApp" + ArbGlobal.indexRunApp);
            SettingsStore.saveSettings();
            DbHelper.initialize(this);
            int imageSettingID = ArbFile.getLayoutID(this, "imageSetting");
            ImageView imageSetting;

            // The settings image is optional in the layout. A zero id means this layout has none,
            // so no listener is attached.
            if (imageSettingID != 0) {
                imageSetting = (ImageView) findViewById(imageSettingID);
                imageSetting.setTag(Integer.valueOf(7));
                imageSetting.setOnClickListener(new StartupClickListener(this, 1));
            }


            reloadAgents();

            // This assumes both layouts contain imageSolution. If it is missing, the resulting
            // exception skips openConnection.
            if (AccountUtils.isSuperUser) {
                imageSetting = (ImageView) findViewById(R.id.imageSolution);
                imageSetting.setImageResource(R.mipmap.setting_code);
            }

            openConnection();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc241", ex);
        }
    }

    private boolean isStartOpenConnection = true;

    @Override
    public ConnectionState openConnection2() {
        ConnectionState connStatus = ConnectionState.Error;
        ArbGlobal.addMes("******openConnection");
        // Only the first call goes through the startup path. It does nothing when offline and
        // connects only when exactly one database is marked visible. Every later call connects to
        // the server directly.
        if (isStartOpenConnection) {
            try {
                // The flag is cleared before any work, so a failure in the startup path still
                // makes the next call take the direct route.
                isStartOpenConnection = false;
                if (SettingsStore.isAppOffline) {
                    return connStatus;
                }
                int countDB = DbHelper.localDB.getCount("db", "IsView = 1");
                if (countDB == 1) {
                    openDefaultDatebase();
                    ArbGlobal.addMes("++++++++openConnection");
                    try {
                        connStatus = DbHelper.connectServer(this);
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB070", ex);
                    }
                }

            } catch (Exception ex) {
                ArbGlobal.addError("Acc513", ex);
            }
        } else {

            ArbGlobal.addMes("++++++++openConnection");
            try {
                connStatus = DbHelper.connectServer(this);
            } catch (Exception ex) {
                ArbGlobal.addError("DB070", ex);
            }
        }
        return connStatus;
    }

    /**
     * Lists the known printers for selection. The dialog closes on touch outside, on cancel, or
     * through the "undefined printer" button.
     */
    public void clickPrinter() {

        try {
            AlignedDialog dialog = new AlignedDialog(this, R.layout.alert_dialog_list_selector, R.string.s332);

            ListView listView = (ListView) dialog.findViewById(R.id.listView);

            listView.setAdapter(new ItemListAdapter2(this, listView, BasePrinter.printers));

            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new ButtonClickListener(dialog, 11));

            Button btnPrinterUndefined = (Button) dialog.findViewById(R.id.btnPrinterUndefined);
            btnPrinterUndefined.setOnClickListener(new ButtonClickListener(dialog, 12));

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc750", ex);
        }
    }

    @Override
    public void onDestroy() {
        try {

            // Printers are closed first so they are released even if closing the SQL hosts throws.
            // Errors here are swallowed, so super.onDestroy always runs.
            PrinterManager printerManager = PubAccountBaseActivity.printerManager;
            if (printerManager != null) {
                printerManager.closeAll();
            }

            // The hosts connection is closed only for app types 1 and 11 on SQLite2. The server
            // connection is also closed for types 12 and 13.
            if ((AccountUtils.appType == 1 || AccountUtils.appType == 11) && DbHelper.serverInfo.type == ArbSQLClass.TypeSQL.SQLite2 && hostsSQL != null) {
                hostsSQL.close();
            }
            if ((AccountUtils.appType == 1 || AccountUtils.appType == 11 || AccountUtils.appType == 12 || AccountUtils.appType == 13) && DbHelper.serverInfo.type == ArbSQLClass.TypeSQL.SQLite2 && serverSQL != null) {
                serverSQL.close();
            }


        } catch (Exception exHost) {

        }
        super.onDestroy();
    }

    public void openAdsUrl(Context context, String adsLink) {

        try {
            ArbGlobal.addMes(adsLink);
            DbSession dataLocal = DbHelper.session;
            // The "??" placeholders in the link are filled with the language and the package id.
            // The language is "ar" when languageType is 1 and empty otherwise, which gives "hl=".
            adsLink = adsLink.replace    ("hl=??", "hl=" + (SettingsStore.languageType == 1 ? "ar" : "")).replace("app_id=??", "app_id=" + context.getPackageName());
            final AlignedDialog dialog = new AlignedDialog(context, R.layout.ads_dialog, R.string.s1120, 0);
            dialog.setHeaderText(DbHelper.getLangText(R.string.s1120));
            ArbWebView webView = (ArbWebView) dialog.findViewById(R.id.webViewAds);
            LinearLayout linearLayoutCancel = (LinearLayout) dialog.findViewById(R.id.linearLayoutCancel);
            linearLayoutCancel.setVisibility(View.VISIBLE);
            linearLayoutCancel.setOnClickListener(new ButtonClickListener(dialog, 8));
            webView.setOnLongClickListener(new LongClickHandler(2));
            // Cache and history are cleared before loading, so each opening fetches the link
            // fresh.
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Long clicks are disabled on the web view, and a long-click handler is set as well.
            webView.setLongClickable(false);
            webView.setHapticFeedbackEnabled(false);
            webView.loadUrl(adsLink);
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB053", ex);
        }
    }

    public void chackActiveBlock() {
        try
        {
            int versionCodePackage = ArbGlobal.getVersionCode(this);
            ActivationHelper licenseHelper;
            // Checked on every 14th run, when forced, or after the app version changed
            boolean check = (ArbGlobal.indexRunApp % 14 == 0);
            if (DbHelper.isCheckActivation) {
                check = true;
            }
            // A changed package version forces a check unless the trial has expired. The new
            // version is stored and saved at once, so the next start with the same version falls
            // back to the 14-run rule.
            if (versionCodePackage != SettingsStore.versionCodeCheck && !LicenseHelper.isTrialExpired())
            {
                check = true;
                SettingsStore.versionCodeCheck = versionCodePackage;
                SettingsStore.saveSettings();
            }

            if (check)
            {
                // The activation check runs on a separate thread through MigrateBillingHolder, so
                // onCreate's caller is not blocked.
                licenseHelper = new ActivationHelper(0);

                try {
                    ArbGlobal.addMes("Chack: OK");
                    new MigrateBillingHolder(licenseHelper,this, 2).start();
                } catch (Exception e) {
                    ArbGlobal.addError("DB055", e);
                }
            }
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc1116", ex);
        }
    }

    public void checkUpdate(UpdateSource updateSource) {

        UpdateChecker updateChecker = new UpdateChecker();
        updateChecker.downloadUrl = "";
        updateChecker.info = "";
        // Update checks are skipped entirely once the trial has expired, whether they were started
        // manually or automatically.
        if (!LicenseHelper.isTrialExpired()) {
            if (updateSource == UpdateSource.Manual) {
                // A progress dialog is shown only for a manual check. Automatic checks stay
                // silent, and in that case owner is left unset.
                updateChecker.owner = ProgressDialog.show(this, "", DbHelper.getLangText(R.string.s1436), true);
            }

            new BackgroundTask4(updateChecker, this, updateSource,12).start();
        }
    }
}
