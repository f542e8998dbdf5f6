package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import acc.db.accapp.tasks.MigrateBillingHolder;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Menu-level base activity: opens, closes and switches database connections, reads the POS balance
 * and routes menu actions. Every step logs failures through ArbGlobal.addError instead of
 * throwing.
 */
public abstract class AppMenuBase extends SocketBaseActivity {



    //////////////////////////////////////////////////////////////
    ////////                     POS
    //////////////////////////////////////////////////////////////

    private boolean isShowCutomerScreen = false;

    //////////////////////////////////////////////////////////////
    ////////                    Close
    //////////////////////////////////////////////////////////////
    public void closeCutomerScreen() {
        try {
            if (SettingsStore.tableCount == 4) {

                if (isShowCutomerScreen) {
                    PosCustomerPresentation customerPresentation = AppContext2.customerPresentation;
                    if (customerPresentation != null) {
                        customerPresentation.restartScreen();
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc285", e);
        }
    }

    public void closeDB() {
        isDoubleClose = false;
        //قفل قاعدة البيانات
        try {
            findViewById(R.id.btnMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.btnHome).setVisibility(View.GONE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc514", e);
        }
    }

    public double getBalanceBondsPOS() {
        try {
            ArbDbCursor row = null;
            // Sums Debit minus Credit over the current user's POS bonds that are neither exported
            // nor in the recycle bin. A row of Debit 100 and Credit 30 adds 70 to the total.
            String sql = " select sum(Debit-Credit) as Total from PosBonds "
                    + " where (IsExport = 0) and (IsRecycleBin = 0) and (UserGUID = '" + AppContext.userGuid + "') ";
            try {

                // The cursor is closed in the finally block on every path, including the early
                // return of the total.
                row = AppContext.getDbConnection().rawQuery(sql);
                row.moveToFirst();
                if (!row.isAfterLast()) {
                    return row.getDouble("Total");
                }
            } finally {
                if (row != null)
                    row.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc654", e);
        }
        // Reached when the query fails or returns no row, so callers cannot tell "no bonds" from
        // an error. Both give 0.
        return 0f;
    }

    //////////////////////////////////////////////////////////////
    ////////                     DB
    //////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15) {
            try {
                ArbGlobal.addMes("AppGoogleDrive:Result");
                if (resultCode == RESULT_OK) {
                    ArbGlobal.addMes("AppGoogleDrive:OK");
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc751", e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            hideKeyboard();
        } catch (Exception e) {
        }
    }

    ////////////////////////////////////////////////

    public boolean openClientDatebase() {
        //فتح قاعدة البيانات
        try {
            // An empty server setting means no client database is configured, so no connection is
            // built.
            if (SettingsStore.serverDB.equals(""))
                return false;

            {
                ArbGlobal.addMes("openClientDatebase");
                // The client connection carries only the server. Username, password, text and port
                // are cleared, so nothing is kept from a previous connection.
                ArbSQLClass.TConnection sql = new ArbSQLClass.TConnection(0);
                sql.server = SettingsStore.serverDB;
                sql.username = "";
                sql.password = "";
                sql.text = "";
                sql.port = 0;
                sql.type = ArbSQLClass.TypeSQL.ClientSQL;
                ArbGlobal.addMes("type: " + Integer.toString(4));
                AppContext.connection = sql;
            }

            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc405", e);
        }
        return false;
    }


    //فتح قاعدة البيانات
    @Override
    public boolean openDB(ArbSQLClass.TConnection sql) {
        try {
            // The connection is stored before openConnection runs, because openConnection works on
            // AppContext.connection. Any exception here makes the method report false.
            AppContext.connection = sql;
            openConnection();
            PrinterManager droidPrinter = AppContext2.printerManager;
            if (droidPrinter != null) {
                // Printers are closed after the connection switch, so they are not kept open
                // across databases.
                droidPrinter.closeAll();
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc242", e);
            return false;
        }
        return true;
    }

    public void openDefaultDatebase() {

        //فتح قاعدة البيانات
        try {
            String sql;
            // Only a database row marked IsView = 1 is opened. If several rows match, the first
            // row returned wins. If none match, AppContext.connection stays unchanged.
            sql = " select Number, GUID, Text, Server, [Database], Username, Password, Date, Type, Port, IsView from db where IsView = 1 ";

            ArbGlobal.addMes("openDefaultDatebase");
            ArbDbCursor row = null;
            try {

                row = AppContext.database.rawQuery(sql);
                row.moveToFirst();
                if (!row.isAfterLast()) {

                    // The stored Number is one-based and TConnection takes it minus one. Number 3
                    // becomes index 2.
                    ArbSQLClass.TConnection sql2 = new ArbSQLClass.TConnection(row.getInt("Number") - 1);
                    sql2.server = row.getStr("Server");
                    sql2.username = row.getStr("Username");
                    sql2.password = row.getStr("Password");
                    sql2.text = row.getStr("Text");
                    sql2.port = row.getInt("Port");
                    int type = row.getInt("Type");
                    ArbGlobal.addMes("type: " + Integer.toString(type));
                    // Type codes: 1 is MySQL, 2 is MSSQL, 3 is Web, 4 is ClientSQL. Any other
                    // value falls back to SQLite2. Only MySQL, MSSQL and Web read the Database
                    // column.
                    if (type == 2) {
                        sql2.type = ArbSQLClass.TypeSQL.MSSQL;
                        sql2.database = row.getStr("Database");
                    } else if (type == 3) {
                        sql2.type = ArbSQLClass.TypeSQL.Web;
                        sql2.database = row.getStr("Database");
                    } else if (type == 1) {
                        sql2.type = ArbSQLClass.TypeSQL.MySQL;
                        sql2.database = row.getStr("Database");
                    } else if (type == 4) {
                        sql2.type = ArbSQLClass.TypeSQL.ClientSQL;

                        // A client connection with no stored port takes the build number as its
                        // port.
                        if (sql2.port == 0)
                            sql2.port = SettingsStore.getBuildNumber();
                    } else
                        sql2.type = ArbSQLClass.TypeSQL.SQLite2;

                    AppContext.connection = sql2;
                }
            } finally {
                if (row != null)
                    row.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc625", e);
        }
    }

    @Override
    public void openSettingConstants(BaseActivity2 activity) {
        //اختيار الإعدادات الرئيسية
        if (!AccountUtils.hasViewId("setting"))
            showMes(R.string.HintNotRights);
        else
            startActivity(new Intent(activity, SettingConstants.class));
    }

    public void openStatusRecordReport(String ItemID) {
        //تقرير حالة كراسات الحصص
        try {
            showActivityReconnect(RecordUsageStatusReport.class, getParameterGUID("BillGUID", ItemID));
        } catch (Exception e) {
            ArbGlobal.addError("DB033", e);
        }
    }

    public void reloadAgents() {
    }



    //////////////////////////////////////////////////////////////
    ////////                     Reload
    //////////////////////////////////////////////////////////////
    @Override
    public void reloadBalance(final String accID) {
        try {
            // Balance updates touch views, so calls from a background thread are re-posted to the
            // UI thread and only run there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new DeferredCall(1, this, accID));
                return;
            }
            reloadBalance2(accID);
        } catch (Exception e) {
            ArbGlobal.addError("Acc250", e);
        }
    }

    @Override
    public void restartButtonMain() {
        super.restartButtonMain();
        try {
            // The first view is shown before the second is hidden, and the hidden layout then has
            // its child views cleared on the UI thread.
            findViewById(2131363840).setVisibility(View.VISIBLE);
            findViewById(2131363833).setVisibility(View.GONE);
            LinearLayout layout = findViewById(2131363833);
            runOnUiThread(new ClearViewsTask(layout, 0));
        } catch (Exception e) {
            ArbGlobal.addError("DB093", e);
        }
    }

    //////////////////////////////////////////////////////////////
    ////////                     Settings
    //////////////////////////////////////////////////////////////

    @Override
    public void setDemo(String enter) {
        super.setDemo(enter);
        try {
            // Automatic login is turned off before the database is closed and the database list
            // dialog is shown, so the list opens without logging in by itself.
            SettingsStore.setLogAutomatically(false);
            AppContext2.mainActivity.closeDB();
            AppContext2.mainActivity.databaseManagement = new DatabaseListDialog();
            AppContext2.mainActivity.databaseManagement.showList(enter, true);
            permissionREAD_PHONE_STATE();
        } catch (Exception e) {
            ArbGlobal.addError("Acc248", e);
        }
    }

    @Override
    public void setStartLang() {
        try {
            // Any nonzero pendingCount triggers the language table change. Only a value of 1 also
            // switches on right-to-left language and search.
            if (SettingsStore.pendingCount != 0) {
                changeLanguageTable1All(true, false);
            }

            if (SettingsStore.pendingCount == 1) {//Arabic
                ArbGlobal.addMes("setStartLang: Arabic");
                SettingsStore.isSearchRunning = true;
                SettingsStore.saveBooleanOption("isUseRightLang", true);
            }
            // This message is logged on every successful run, including after the Arabic branch.
            ArbGlobal.addMes("setStartLang: English");
        } catch (Exception e) {
            ArbGlobal.addError("Acc252", e);
        }
    }

    //////////////////////////////////////////////////////////////
    ////////                     Extra
    //////////////////////////////////////////////////////////////

    public void showImportExport() {
        try {
            if (AppContext.isReady()) {
                showActivityReconnect(ImportExport.class);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc247", e);
        }
    }

    //عرض الجديد في البرنامج
    @Override
    public void showNewWhat(boolean Auto) {
        //عرض الجديد في البرنامج (ما الجديد)
        if (Auto && SettingsStore.versionCodePackage == ArbGlobal.getVersionCode(this))
            return;
        // On an automatic call the new version code is saved first, so the notice shows only once
        // per version. A stored value of 0 means a first install, which records the version and
        // shows nothing.
        if (Auto) {
            int oldVersionCodePackage = SettingsStore.versionCodePackage;
            SettingsStore.versionCodePackage = ArbGlobal.getVersionCode(this);
            SettingsStore.saveToPreferences(this);
            if (oldVersionCodePackage == 0)
                return;
        }

        // Billing mode 8 never shows the what's-new screen, even when asked for by hand.
        if (AccountUtils.billingMode != 8)
            runOnUiThread(new UiActionTask(this, 6));
    }

    public void showRecycleBalancesID(boolean rebuild) {
        showActivityReconnect(RecyclingDatabase.class, getParameterBool("isRebuild", rebuild));
    }

    public void showRepairDatabase(BaseActivity2 activity) {
        // Falls back to this activity when no activity is given. The dialog is handed to the
        // thread, which is left to dismiss it.
        ProgressDialog pd = ProgressDialog.show(activity != null ? activity : this, "", getLang(R.string.Recycling), true);
        DialogDismissThread thread = new DialogDismissThread(pd, 1);
        thread.start();
    }

    //////////////////////////////////////////////////////////////
    ////////                     Folders
    //////////////////////////////////////////////////////////////

    //إعداد المجلدات
    @Override
    public void showSettingFolder(BaseActivity2 activity) {
        try {
            activity.startActivity(new Intent(activity, SettingFolder.class));
        } catch (Exception e) {
            ArbGlobal.addError("Acc285", e);
        }
    }

    //إعداد نقطة البيع
    public void showSettingPOS() {
        showActivityReconnect(SettingPOS.class);
    }

    //نوع العرض - اللغة
    @Override
    public void showStyle(View v) {
        try {
            new SocialStyleMenu(1).execute(this, v);
        } catch (Exception e) {
            ArbGlobal.addError("Acc246", e);
        }
    }

    @Override
    public void startDB() {
        try {

            final int billingMode = AccountUtils.billingMode;
            // Only these billing modes start the database. For all other modes startDB does
            // nothing.
            if (billingMode == 1 ||
                    billingMode == 11 ||
                    billingMode == 14 ||
                    billingMode == 4 ||
                    billingMode == 12 ||
                    billingMode == 13
            ) {

                super.startDB();

            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc243", e);
        }
    }


    //////////////////////////////////////////////////////////////
    ////////                     Demo
    //////////////////////////////////////////////////////////////

    //تحميل الداتا
    @Override
    public void startDemoDB(ButtonPartBase activity) {
        ProgressDialog pd = ProgressDialog.show(activity, "", getLang(R.string.PleaseWait_Downloading), true);
        // The download dialog is passed to the worker thread, and this method returns right after
        // starting it.
        MigrateBillingHolder thread = new MigrateBillingHolder(this, pd, 12);
        thread.start();
    }

    @Override
    public void syncInActivity(BaseActivity2 activity) {
        // While the HTTP state is enabled, offline sync is refused and a hint is shown instead.
        if (AppContext.state.enabled) {
            AppContext.showMessage(R.string.HintInHttp);
        } else
            showSyncOffline(activity, SyncMode.Fast);
    }

}
