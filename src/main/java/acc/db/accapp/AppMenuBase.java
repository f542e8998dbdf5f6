/*
 * Runs the main menu activity of every app edition. onCreate picks AccountUtils.billingMode from
 * the package name, loads the stored preferences and starts openConnection; after login, setUser
 * runs startPart, which calls the builder for that billingMode. Builders put menu rows in parallel
 * id, label and icon arrays, often inside a SerialHolder, where "-" draws a separator and an empty
 * id hides a row, and they store the shown ids in this class's fields. clickPart compares a
 * clicked id with those fields and opens the matching screen through showActivityReconnect.
 * reloadLanguageDB rebuilds the static settings of SettingsStore and AccountSelection.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;
import acc.db.acclva.ActivationRecordReport;
import acc.db.acclva.BalanceActiveReport;
import acc.db.acclva.SalesActiveReport;
import acc.db.tasks.BackgroundTaskRunner;
import acc.db.tasks.DialogDismissListener;
import activation.DatabaseConnectThread;
import activation.LicenseManager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.printer.BasePrinter;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbConst;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.ArbWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * The main-menu activity of every flavour: opens the database, logs the user in, builds the menu of
 * the app type and opens the screen of the item clicked. The ids of the menu items are kept in the
 * fields below; an empty id means the item is hidden for the current user.
 */
public abstract class AppMenuBase extends SocketBaseActivity {

    /**
     * A copy of SettingsStore.isVerticalMain, taken in onCreate after the preferences are read. It
     * chooses activity_main2 over activity_main1. While it is true, fillCombinedList returns false
     * at once, so the menu parts are always drawn one by one and never merged into a single list.
     */
    boolean isVerticalMain = false;
    /**
     * True until openConnection2 first runs. Only that first call may open the default database,
     * and it does so only when exactly one database is visible; every later call goes straight to
     * AppContext.connectServer.
     */
    private boolean isStartOpenConnection = true;
    /**
     * Lets registerCallReceivers register its receivers a single time. The flag is cleared just
     * before registering, so any later call returns early, even when the settings for call logging
     * change again.
     */
    private boolean isStartIncomingCall = true;

    /**
     * Each id field below holds the fixed id of its menu row (a right name such as "sales_report",
     * or a pattern GUID) while the row is shown, and an empty string while it is hidden. The
     * builders write these fields and clickPart compares the clicked id with them, so a row can
     * only open its screen after the builder for the current billingMode has filled its field.
     */
    private String waiterPos1ID = "";
    private String waiterPos2ID = "";
    private String catalogue1ID = "";
    private String catalogue2ID = "";
    private String displayScreenID = "";
    private String roleSystemID = "";
    private String roleSystemScreenID = "";
    private String selfServicePosID = "";
    private String customerScreenID = "";
    private String adminAppID = "";
    private String ordersPOSID = "";
    private String mapTableID = "";
    private String searchWindowID = "";
    private String searchWindowBusinessID = "";
    private String salesPosReportID = "";
    private String deletePosReportID = "";
    private String taxPosReportID = "";
    private String materialsReportID = "";
    private String partsReportID = "";
    private String usersReportID = "";
    private String bondReportPosID = "";
    private String bondMovementReportPosID = "";
    private String recycleBinBillPosID = "";
    private String recycleBinBondPosID = "";
    private String cardOffersMaterialsID = "";
    private String mergerBillingID = "";
    private String deleteDemoDbID = "";
    private String billMarginsID = "";
    private String deliveryPosID = "";
    private String activationOptionsID = "";
    private String activationReportID = "";
    private String activationMovementReportID = "";
    private String activationBalanceReportID = "";
    private String chartAccountsID = "";
    private String chartMaterialsID = "";
    private String listMaterialsID = "";
    private String manualInventoryID = "";

    /**
     * Ids of the accounting menu. buildMainMenu, buildBondsMenu and buildReportList set most of
     * them from the user's rights. buildMenu also sets visitedListID, accountStatementID and
     * balancesCustomersID when billingMode is 7.
     */
    private String visitedListID = "";
    private String cardAccountsID = "";
    private String cardCustomersID = "";
    private String cardSimpleCustID = "";
    private String cardWaitersID = "";
    private String cardTablesID = "";
    private String cardShowroomsID = "";
    private String cardPartsID = "";
    private String cardGroupsID = "";
    private String cardBranchsID = "";
    private String cardCurrencyID = "";
    private String cardCostCenterID = "";
    private String exchangeCurrenciesID = "";
    private String cardMaterialsID = "";
    private String cardStoresID = "";
    private String cardTaxesID = "";
    private String cardPricesID = "";
    private String cardNotesID = "";
    private String cardNotesCancelID = "";
    private String cardPrintersID = "";
    private String barcodePrinterID = "";
    private String smartMaterialsID = "";
    private String cardUsersID = "";
    private String entryBondsID = "";
    private String revenueID = "";
    private String expensesID = "";
    private String journalVoucherID = "";
    private String movementFundID = "";
    private String balanceID = "";
    private String recordUsageStatusID = "";
    private String reportLedgerID = "";
    private String bondMovementReportAccID = "";
    private String taxBondReportID = "";
    private String trialBalanceID = "";
    private String finalAccountsID = "";
    private String reportGraphID = "";
    private String accountStatementID = "";
    private String balancesCustomersID = "";
    private String dailyMovementReportID = "";
    private String articleMovementReportID = "";
    private String materialsInventoryReportID = "";
    private String materialsProfitsReportID = "";
    private String billsProfitsReportID = "";
    private String movementsSummaryReportID = "";
    private String salesBillReportID = "";
    private String recycleBinBillAccID = "";
    private String recycleBinBondAccID = "";
    private String taxBillReportID = "";

    /**
     * Appointment rows. buildMenu and buildMainMenu set appointmentsID. buildMainMenu sets
     * cardAppointmentsID and cardTypeAppointmentsID, but only for billingMode 1, 12 and 13 and
     * only when SettingsStore.isPosEnabled() is true.
     */
    private String appointmentsID = "";
    private String reviewsID = "";
    private String reviewsReportID = "";
    private String cardPatientsID = "";
    private String cardAppointmentsID = "";
    private String cardTypeAppointmentsID = "";

    /**
     * HR rows. buildMainMenu fills them only when SettingsStore.isSingleUserMode() is true, and
     * buildReportList fills permanenceReportID under the same test. In any other case each field
     * keeps its last value, which starts as an empty string.
     */
    private String employeePermanenceID = "";
    private String cardEmployeesID = "";
    private String cardSalarySystemID = "";
    private String cardPermanencesID = "";
    private String permanenceReportID = "";
    private String cardHrPartsID = "";
    private String cardJobsID = "";
    private String cardWorkShiftID = "";

    // Pattern arrays stay null until filled; clickPart checks each one for null before looping over
    // them. bondsPatternsID is filled by buildBondsMenu: rows are ordered as the query orders them,
    // and hidden patterns keep their row with an empty title.
    private ReportOptions2[] billsPatternsID;
    /**
     * assemblePatternsID and transferPatternsID are filled only by loadPatternMenu, one element
     * per visible query row. A row the user may not view keeps its element with an empty title and
     * name, so each array still has exactly as many elements as the query returned rows.
     */
    private ReportOptions2[] assemblePatternsID;
    private ReportOptions2[] transferPatternsID;
    /**
     * Filled by buildMenu, or with a single default row by buildCardPart. Each element keeps GUID
     * in title, Name in subtitle, Type in position and TypeMerge in columnCount. clickPart opens a
     * POS pattern only when both the title and the subtitle of the clicked item match.
     */
    private ReportOptions2[] posPatternsID;
    private ReportOptions2[] bondsPatternsID;
    /**
     * Filled by buildMenu from PosBondsPatterns: GUID in title, Name in subtitle, Type in position
     * and IsFieldDebit in enabled. The enabled flag decides between the costs and income icons,
     * and clickPart opens every match with BondsPos.
     */
    private ReportOptions2[] posBondsPatternsID;
    /**
     * Read only by clickPart, where position 3 opens Bonds and position 5 opens MovementFund. It
     * stays null until it is assigned, and the null check in clickPart skips it in that case.
     */
    private ReportOptions2[] bondsHrPatternsID;

    /**
     * Set by the first call of showCustomerScreen that passes the tableCount test. Later calls of
     * showCustomerScreen and closeCutomerScreen then restart the existing presentation instead of
     * creating a new one.
     */
    private boolean isShowCutomerScreen = false;

    // net total of the current user's closed, not exported POS bills
    public static double getUserPosTotal(AppMenuBase menu) {
        try {
            // Counts only Pos rows with StateBill 2, not in the recycle bin, not exported and
            // owned by AppContext.userGuid. A pattern with TypeMerge 1 multiplies its TotalNet by
            // -1, so its bills are subtracted. Example: bills of 100 and 40 under plain patterns
            // and one of 30 under a TypeMerge 1 pattern give 100 + 40 - 30 = 110.
            String sql = " select sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  where (StateBill = "
                    + Integer.toString(2) + ") and (IsRecycleBin = 0) and (IsExport = 0) and (Pos.UserGUID = '" + AppContext.userGuid
                    + "') ";
            ArbDbCursor cur = null;
            try {
                cur = AppContext.getDb().rawQuery(sql);
                // The sum query yields a single row whose Total is returned. When the cursor has
                // no row, or the query throws (logged as Acc665), the method ends with 0.0.
                cur.moveToFirst();
                if (!cur.isAfterLast())
                    return cur.getDouble("Total");
            } finally {
                // The finally block closes the cursor even when the method returns early from
                // inside the try.
                if (cur != null)
                    cur.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc665", ex);
        }
        return 0.0;
    }

    public static void sendLocation(AppMenuBase menu, ArbClass.ArbTLocation location, int kind, String note) {
        // Hands the location, its kind and the note to a new LocationSaveThread, so the save runs
        // on that thread and this call returns at once.
        new LocationSaveThread(location, kind, note).start();
    }

    public static void startBackgroundTask(AppMenuBase menu) {
        // Starts BackgroundTask3 with kind 0 on its own thread. reloadBalance2 starts the same
        // class with kind 1 to load the quick balances.
        new BackgroundTask3(menu, 0).start();
    }

    // runs the timer task once, five minutes later
    public static void schedulePeriodicCheck(AppMenuBase menu) {
        // Nothing is scheduled unless AccountSelection.isSaveLocation is on. new Handler() binds
        // to the Looper of the calling thread, so the caller must be a thread that has a Looper,
        // such as the UI thread. The delay of 300000 ms is 5 x 60 x 1000, five minutes, and
        // DelayedPostTask kind 2 runs once after it.
        if (AccountSelection.isSaveLocation) {
            Handler handler = new Handler();
            UiRunnable.scheduleOnce(new DelayedPostTask(menu, handler, 2), 300000L);
        }
    }

    public static void openStartScreen(AppMenuBase menu) {
        try {
            // Only billingMode 8 opens a screen by itself at start. screenType 0 picks
            // displayScreenID and any other value picks roleSystemScreenID. buildDisplayScreenPart
            // sets both ids, so it must run first; otherwise the TextPair carries an empty id.
            if (AccountUtils.billingMode == 8) {
                TextPair part = new TextPair();
                part.first = SettingsStore.screenType == 0 ? menu.displayScreenID : menu.roleSystemScreenID;
                menu.clickPart(part);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc999", ex);
        }
    }

    // on SQLite databases the maintenance thread starts on about one call in 71
    public static void runRandomDbCheck(AppMenuBase menu) {
        try {
            // Only SQLite2 connections are checked. nextInt(71) returns 0 to 70, and only the
            // single value 31 starts SqliteCheckThread kind 0. A new Random is made on every call.
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2 && new Random().nextInt(71) == 31) {
                new SqliteCheckThread(0).start();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc751", ex);
        }
    }

    public static void showConfirmDialog(AppMenuBase menu) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu);
        builder.setMessage(menu.getLang(R.string.mes_continue_question));
        // The dialog is not cancelable, so only its buttons close it. OK runs DialogActionListener
        // action 4 on this menu, and Cancel runs DialogClickListener4 case 29.
        builder.setCancelable(false);
        builder.setPositiveButton(menu.getLang(R.string.acc_ok), new DialogActionListener(menu, 4));
        builder.setNegativeButton(menu.getLang(R.string.cancel), new DialogClickListener4(29));
        builder.create().show();
    }

    public static void showTextDialog(AppMenuBase menu, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu);
        // The notice and the please-read lines come first, then the given text. Both buttons get a
        // TextDialogListener with the same text; OK passes 0 and Cancel passes 1.
        builder.setMessage(menu.getLang(R.string.mes_notice) + "\n" + menu.getLang(R.string.mes_please_read) + "\n" + text);
        builder.setCancelable(false);
        builder.setPositiveButton(menu.getLang(R.string.acc_ok), new TextDialogListener(text, 0));
        builder.setNegativeButton(menu.getLang(R.string.cancel), new TextDialogListener(text, 1));
        builder.create().show();
    }

    // reloads with the default style first, then with the chosen one
    public static void refreshStyle(AppMenuBase menu, int index) {
        try {
            // appMode is set to 0 for the first reloadStyle and put back to the saved style before
            // the second, so the stored style value is the same after the call. The index argument
            // does not take part in this.
            int styleType = SettingsStore.appMode;
            SettingsStore.appMode = 0;
            menu.reloadStyle();
            SettingsStore.appMode = styleType;
            menu.reloadStyle();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc250", ex);
        }
    }

    public final void reloadBalance2(String title) {
        ArbGlobal.addMes("reloadBalance:" + title);
        try {
        // billingMode 14, 2, 5, 8 and 6 never show the quick balances, and no mode shows them
        // while AccountSelection.isShowBalancesQuick is off. In these cases the platform image and
        // the binding bars are hidden at once.
        if (AccountUtils.billingMode == 14 ||
                AccountUtils.billingMode == 2
                || AccountUtils.billingMode == 5
                || AccountUtils.billingMode == 8
                || AccountUtils.billingMode == 6
                || !AccountSelection.isShowBalancesQuick)
            hideExtraViews();
        else {
            // With the balances_screen right, BackgroundTask3 kind 1 loads the balances on its own
            // thread. Without the right, the same views are hidden as in the other case.
            // reloadBalance makes sure this method runs on the UI thread.
            if (AccountUtils.hasViewId("balances_screen")) {
                BackgroundTask3 bac = new BackgroundTask3(this, 1);
                bac.start();
            } else
                hideExtraViews();
        }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc683", ex);
        }
    }

    public final SerialHolder loadPatternMenu() {
        // Returns the bill, assemble and transfer pattern rows in one SerialHolder: slot1 holds
        // ids (GUIDs), slot2 names, slot3 icon ids, and kind counts the visible rows. It returns
        // null on any error. Along the way it refills billsPatternsID, assemblePatternsID and
        // transferPatternsID, the arrays that clickPart searches.
        SerialHolder ho = new SerialHolder(2);
        try {
            String sql = "";
            sql += " select GUID, " + AppContext.getNameField()
                    + " as Name, Type, BillType from BillsPatterns  where (IsView = 1) and (Type <> 0) ";

            // billingMode 7 lists only the bill patterns of Type 1. Every mode skips Type 0
            // through the where clause above.
            if (AccountUtils.billingMode == 7) {
                sql += " and (Type = 1) ";
            }

            // Ordering by Type groups the patterns, and the separator loop below depends on that
            // grouping: it adds a "-" row each time Type changes from one row to the next.
            sql += " order by Type, Ord ";

            // type starts at 1, so no separator comes before the first group when that group is
            // Type 1. A first group of any other Type gets a separator at the very top.
            int type = 1;
            ArbDbCursor cur = null;

            try {
                cur = AppContext.getDb().rawQuery(sql);
                // The array is sized from the row count before any row is read. i starts at -1 and
                // is advanced before each write, so the first row lands at index 0.
                billsPatternsID = new ReportOptions2[cur.getCountRow()];
                cur.moveToFirst();
                int i = -1;
                while (!cur.isAfterLast()) {
                    i++;
                    billsPatternsID[i] = new ReportOptions2();
                    billsPatternsID[i].title = cur.getGuid("GUID");
                    billsPatternsID[i].subtitle = cur.getStr("Name");
                    billsPatternsID[i].position = cur.getInt("Type");
                    billsPatternsID[i].rowCount = cur.getInt("BillType");

                    // A pattern the user may not view keeps its slot, but with an empty id and
                    // name. The menu treats such a row as hidden, and the kind count below skips
                    // it.
                    if (!AccountUtils.hasViewId(billsPatternsID[i].title)) {
                        billsPatternsID[i].title = "";
                        billsPatternsID[i].subtitle = "";
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

            // Every slot array starts at this size: one entry per bill pattern plus 20 spare places
            // for separators; it grows by each later group before that group is appended.
            ho.slot1 = new String[billsPatternsID.length + 20];
            ho.slot2 = new String[billsPatternsID.length + 20];
            ho.slot3 = new int[billsPatternsID.length + 20];

            // lastIndex is the last written index; it is advanced before each write so it always points at
            // a filled entry.
            int lastIndex = -1;
            // Example: four patterns of Type 1, 1, 2 and 3 give p1, p2, -, p3, -, p4 at indexes 0
            // to 5, and the separator written after the loop goes to index 6. The arrays hold 4 +
            // 20 = 24 places, so the 20 spare places cover one separator per Type change plus that
            // last one.
            for (int i = 0; i < billsPatternsID.length; i++) {
                if (type != billsPatternsID[i].position) {
                    lastIndex++;
                    ((String[]) ho.slot1)[lastIndex] = "-";
                    ((String[]) ho.slot2)[lastIndex] = "-";
                    ((int[]) ho.slot3)[lastIndex] = 0;
                    type = billsPatternsID[i].position;
                }

                lastIndex++;
                ((String[]) ho.slot1)[lastIndex] = billsPatternsID[i].title;
                ((String[]) ho.slot2)[lastIndex] = billsPatternsID[i].subtitle;
                // Type 1 patterns get an icon chosen by BillType, which is kept in rowCount:
                // BillType 0, 1, 2 and 3 each have their own arrow. Every other Type, and any
                // other BillType, gets arrow4_white.
                if (billsPatternsID[i].rowCount == 0
                        && billsPatternsID[i].position == 1)
                    ((int[]) ho.slot3)[lastIndex] = R.drawable.arrow7_s;
                else if (billsPatternsID[i].rowCount == 1
                        && billsPatternsID[i].position == 1)
                    ((int[]) ho.slot3)[lastIndex] = R.drawable.arrow3_s;
                else if (billsPatternsID[i].rowCount == 2
                        && billsPatternsID[i].position == 1)
                    ((int[]) ho.slot3)[lastIndex] = R.drawable.arrow8_s;
                else if (billsPatternsID[i].rowCount == 3
                        && billsPatternsID[i].position == 1)
                    ((int[]) ho.slot3)[lastIndex] = R.drawable.arrow6_s;
                else
                    ((int[]) ho.slot3)[lastIndex] = R.drawable.arrow4_white;
            }

            // This separator between bills and assembles sets only slot1 and slot2. slot3 at this
            // index keeps the 0 that the new int array started with.
            lastIndex++;
            ((String[]) ho.slot1)[lastIndex] = "-";
            ((String[]) ho.slot2)[lastIndex] = "-";
            sql = "";
            // Assemble patterns have no Type filter and no Type grouping, so no separator appears
            // between them; every visible one follows in Ord order.
            sql += " select GUID, " + AppContext.getNameField() + " as Name, Type from AssemblePatterns where (IsView = 1) ";
            sql += " order by Ord ";
            try {
                cur = AppContext.getDb().rawQuery(sql);
                assemblePatternsID = new ReportOptions2[cur.getCountRow()];
                cur.moveToFirst();
                int i = -1;
                while (!cur.isAfterLast()) {
                    i++;
                    assemblePatternsID[i] = new ReportOptions2();
                    assemblePatternsID[i].title = cur.getGuid("GUID");
                    assemblePatternsID[i].subtitle = cur.getStr("Name");
                    assemblePatternsID[i].position = cur.getInt("Type");

                    if (!AccountUtils.hasViewId(assemblePatternsID[i].title)) {
                        assemblePatternsID[i].title = "";
                        assemblePatternsID[i].subtitle = "";
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

            // Arrays.copyOf grows each array by the number of assemble patterns and keeps every
            // entry already written, so lastIndex stays valid. The new tail is null (0 for the
            // icons) until it is written here or cleared further down.
            ho.slot1 = Arrays.copyOf((String[]) ho.slot1, ((String[]) ho.slot1).length + assemblePatternsID.length);
            ho.slot2 = Arrays.copyOf((String[]) ho.slot2, ((String[]) ho.slot2).length + assemblePatternsID.length);
            ho.slot3 = Arrays.copyOf((int[]) ho.slot3, ((int[]) ho.slot3).length + assemblePatternsID.length);
            for (int i = 0; i < assemblePatternsID.length; i++) {
                lastIndex++;
                ((String[]) ho.slot1)[lastIndex] = assemblePatternsID[i].title;
                ((String[]) ho.slot2)[lastIndex] = assemblePatternsID[i].subtitle;
                // Assemble patterns of Type 1 get arrow2_s and all others get arrow1_s.
                if (assemblePatternsID[i].position == 1)
                    ((int[]) ho.slot3)[lastIndex] = R.drawable.arrow2_s;
                else
                    ((int[]) ho.slot3)[lastIndex] = R.drawable.arrow1_s;
            }

            sql = "";
            sql += " select GUID, " + AppContext.getNameField() + " as Name from TransferPatterns  where (IsView = 1) ";
            // Only transfers whose outgoing bill pattern (PatternsOutGUID) has IsAutoEntry = 0 are
            // listed.
            sql += " and PatternsOutGUID in (select BillsPatterns.GUID from BillsPatterns where BillsPatterns.IsAutoEntry = 0) ";

            sql += " order by Ord ";

            try {
                cur = AppContext.getDb().rawQuery(sql);
                transferPatternsID = new ReportOptions2[cur.getCountRow()];
                cur.moveToFirst();
                int i = -1;
                while (!cur.isAfterLast()) {
                    i++;
                    transferPatternsID[i] = new ReportOptions2();
                    transferPatternsID[i].title = cur.getGuid("GUID");
                    transferPatternsID[i].subtitle = cur.getStr("Name");

                    if (!AccountUtils.hasViewId(transferPatternsID[i].title)) {
                        transferPatternsID[i].title = "";
                        transferPatternsID[i].subtitle = "";
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

            ho.slot1 = Arrays.copyOf((String[]) ho.slot1, ((String[]) ho.slot1).length + transferPatternsID.length);
            ho.slot2 = Arrays.copyOf((String[]) ho.slot2, ((String[]) ho.slot2).length + transferPatternsID.length);
            ho.slot3 = Arrays.copyOf((int[]) ho.slot3, ((int[]) ho.slot3).length + transferPatternsID.length);
            for (int i = 0; i < transferPatternsID.length; i++) {
                lastIndex++;
                ((String[]) ho.slot1)[lastIndex] = transferPatternsID[i].title;
                ((String[]) ho.slot2)[lastIndex] = transferPatternsID[i].subtitle;
                ((int[]) ho.slot3)[lastIndex] = R.drawable.arrow5_s;
            }

            // The spare places beyond lastIndex are still null in the String arrays. They are set
            // to empty ids so they show nothing, and so the equals calls in the count below never
            // meet a null.
            for (int i = lastIndex + 1; i < ((String[]) ho.slot1).length; i++) {
                ((String[]) ho.slot1)[i] = "";
                ((String[]) ho.slot2)[i] = "";
                ((int[]) ho.slot3)[i] = 0;
            }

            // counts the entries that are neither empty nor separators
            ho.kind = 0;
            for (int i = 0; i < ((String[]) ho.slot1).length; i++) {
                if (!((String[]) ho.slot1)[i].equals("") && !((String[]) ho.slot1)[i].equals("-"))
                    ho.kind++;
            }

        } catch (Exception ex) {
            // Any failure returns null to the caller. refreshMenuLayout and the pattern-row
            // builders check for null before drawing a part, but fillCombinedList reads .kind
            // first; the exception it then raises is caught there, and it returns false.
            ho = null;
            ArbGlobal.addError("Acc502", ex);
        }

        return ho;
    }

    public final void buildMenu(LinearLayout llBox) {
        // Builds the POS section into llBox: the POS patterns, the POS bond patterns, then fixed
        // rows chosen by billingMode, the user's rights and the settings. Nothing is built, and no
        // id field changes, while SettingsStore.isAccountEnabled is false.
        if (!SettingsStore.isAccountEnabled)
            return;

        try {
            int i = -1;
            ArbDbCursor cur = null;
            try {
                String sqlPosPatterns = " select GUID, " + AppContext.getNameField() + " as Name, Type, TypeMerge from PosPatterns  where IsView = 1 ";

                // Ordering by TypeMerge puts the patterns with TypeMerge 0 before those with
                // TypeMerge 1. Each row's icon is then chosen from its own Type and TypeMerge.
                sqlPosPatterns += " order by TypeMerge, Ord ";
                cur = AppContext.getDb().rawQuery(sqlPosPatterns);

                // i starts at -1, so the first row goes to index 0. The same variable is reset to
                // -1 later and then serves as the last written index of the menu arrays.
                posPatternsID = new ReportOptions2[cur.getCountRow()];
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    i++;
                    posPatternsID[i] = new ReportOptions2();
                    posPatternsID[i].title = cur.getGuid("GUID");
                    posPatternsID[i].subtitle = cur.getStr("Name");
                    posPatternsID[i].position = cur.getInt("Type");
                    posPatternsID[i].columnCount = cur.getInt("TypeMerge");
                    if (!AccountUtils.hasViewId(posPatternsID[i].title)) {
                        posPatternsID[i].title = "";
                        posPatternsID[i].subtitle = "";
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

            // Set to an empty array before the query runs, so if the query throws, clickPart finds
            // an empty array instead of the rows from an earlier build.
            posBondsPatternsID = new ReportOptions2[0];
            String sqlBondsPatterns = " select GUID, " + AppContext.getNameField() + " as Name, Type, IsFieldDebit from PosBondsPatterns  where IsView = 1 ";
            sqlBondsPatterns += " order by Type, Ord ";
            try {
                cur = AppContext.getDb().rawQuery(sqlBondsPatterns);

                posBondsPatternsID = new ReportOptions2[cur.getCountRow()];
                cur.moveToFirst();
                int m = -1;
                while (!cur.isAfterLast()) {
                    m++;
                    posBondsPatternsID[m] = new ReportOptions2();
                    posBondsPatternsID[m].title = cur.getGuid("GUID");
                    posBondsPatternsID[m].subtitle = cur.getStr("Name");
                    posBondsPatternsID[m].position = cur.getInt("Type");
                    posBondsPatternsID[m].enabled = cur.getBool("IsFieldDebit");
                    if (!AccountUtils.hasViewId(posBondsPatternsID[m].title)) {
                        posBondsPatternsID[m].title = "";
                        posBondsPatternsID[m].subtitle = "";
                    }
                    cur.moveToNext();
                }
            } finally {
                if (cur != null)
                    cur.close();
            }

            // The 32 spare places hold the fixed rows added after the patterns. Even if every
            // condition below held at once, at most 31 of them would be added, separators
            // included.
            int len = posPatternsID.length + posBondsPatternsID.length + 32;
            final String[] viewID = new String[len];
            final String[] title = new String[len];
            final int[] icon = new int[len];
            i = -1;
            for (int k = 0; k < posPatternsID.length; k++) {
                i++;
                viewID[i] = posPatternsID[k].title;
                title[i] = posPatternsID[k].subtitle;
                // Type 1 picks the buy icons and any other Type picks the sales icons. Within each
                // of the two, TypeMerge 1 picks the return variant.
                if (posPatternsID[k].position == 1) {
                    if (posPatternsID[k].columnCount == 1)
                        icon[i] = R.drawable.main_menu_pos_buy_return_pattern;
                    else
                        icon[i] = R.drawable.main_menu_pos_buy_pattern;
                } else {
                    if (posPatternsID[k].columnCount == 1)
                        icon[i] = R.drawable.main_menu_pos_sales_return_pattern;
                    else
                        icon[i] = R.drawable.main_menu_pos_sales_pattern;
                }
            }

            // A separator always follows the POS patterns, even when there are none.
            i++;
            viewID[i] = "-";
            title[i] = "-";
            icon[i] = 0;
            for (int k = 0; k < posBondsPatternsID.length; k++) {
                i++;
                viewID[i] = posBondsPatternsID[k].title;
                title[i] = posBondsPatternsID[k].subtitle;
                if (posBondsPatternsID[k].enabled)
                    icon[i] = R.drawable.main_menu_pos_bond_costs;
                else
                    icon[i] = R.drawable.main_menu_pos_bond_income;
            }

            // With billingMode 7 and isShowSalesOrderDistribution, this adds the first viewable
            // Type 1 bill pattern with BillType 5 that is neither auto-entry nor auto-warehouse.
            // billsPatternsID is replaced by a one-element array holding that pattern, so
            // clickPart opens it with Bills.
            if (AccountUtils.billingMode == 7 && AccountSelection.isShowSalesOrderDistribution) {
                String sqlBillsPatterns = " select GUID, " + AppContext.getNameField() + " as Name, Type, BillType from BillsPatterns  where (IsView = 1) and (Type = 1) and (BillType = 5) and (IsAutoEntry = 0) and (IsAutoWarehouses = 0) ";
                ArbDbCursor curBills = null;
                try {
                    curBills = AppContext.getDb().rawQuery(sqlBillsPatterns);
                    curBills.moveToFirst();
                    while (!curBills.isAfterLast()) {
                        if (AccountUtils.hasViewId(curBills.getGuid("GUID"))) {
                            i++;
                            viewID[i] = curBills.getGuid("GUID");
                            title[i] = curBills.getStr("Name");
                            icon[i] = R.drawable.main_menu_sales_order_distribution;
                            billsPatternsID = new ReportOptions2[1];
                            billsPatternsID[0] = new ReportOptions2();
                            billsPatternsID[0].title = curBills.getGuid("GUID");
                            billsPatternsID[0].subtitle = curBills.getStr("Name");
                            billsPatternsID[0].position = curBills.getInt("Type");
                            billsPatternsID[0].rowCount = curBills.getInt("BillType");
                            // The break stops at the first pattern the user may view. Patterns the
                            // user may not view are skipped here rather than blanked, so at most
                            // one row is added.
                            break;
                        }
                        curBills.moveToNext();
                    }
                } finally {
                    if (curBills != null)
                        curBills.close();
                }
            }


            // Outside billingMode 7, and only in single print mode, a separator and the tables map
            // row are added. Without the state_table right the row is still written, with an empty
            // id.
            if (AccountUtils.billingMode != 7 && SettingsStore.isPrintModeSingle()) {
                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                i++;
                if (AccountUtils.hasViewId("state_table") && SettingsStore.isPrintModeSingle())
                    mapTableID = "state_table";
                else
                    mapTableID = "";
                viewID[i] = mapTableID;
                title[i] = getLang(R.string.state_table);
                icon[i] = R.drawable.main_menu_map_table;
            }

            // Simple customers appear for billingMode 1, 11 and 7 when the setting is on and the
            // user may add customers. The test is hasAddId, not hasViewId. clickPart opens
            // CardCustomers with isSimpleCard true for this row.
            if ((AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11 || AccountUtils.billingMode == 7) && AccountSelection.isShowSimpleCustomers && AccountUtils.hasAddId("card_customers")) {
                i++;
                cardSimpleCustID = "card_simple_cust";
                viewID[i] = "card_simple_cust";
                title[i] = getLang(R.string.simple_customers);
                icon[i] = R.drawable.main_menu_simple_customers;
            }

            i++;
            // The search row is always written. Its id is empty when the user lacks the
            // search_window right.
            if (AccountUtils.hasViewId("search_window"))
                searchWindowID = "search_window";
            else
                searchWindowID = "";
            viewID[i] = searchWindowID;
            title[i] = getLang(R.string.bill_search);
            icon[i] = R.drawable.main_menu_bill_search_pos;

            i++;
            viewID[i] = "-";
            title[i] = "-";
            icon[i] = 0;

            i++;
            // Each report row below is always written, whether or not it is allowed. An empty id
            // keeps the slot but hides the row, and it also clears the field clickPart compares
            // with.
            if (AccountUtils.hasViewId("sales_report"))
                salesPosReportID = "sales_report";
            else
                salesPosReportID = "";
            viewID[i] = salesPosReportID;
            title[i] = getLang(R.string.report_sell);
            icon[i] = R.drawable.main_menu_sales_report;

            i++;
            if (AccountUtils.hasViewId("materials_report"))
                materialsReportID = "materials_report";
            else
                materialsReportID = "";
            viewID[i] = materialsReportID;
            title[i] = getLang(R.string.material_report);
            icon[i] = R.drawable.main_menu_material_report;

            i++;
            // The parts, users and tax reports are hidden in billingMode 7 even when the user has
            // the right.
            if (AccountUtils.hasViewId("bills_report") && AccountUtils.billingMode != 7)
                partsReportID = "bills_report";
            else
                partsReportID = "";
            viewID[i] = partsReportID;
            title[i] = getLang(R.string.parts_report);
            icon[i] = R.drawable.main_menu_parts_report;

            i++;
            if (AccountUtils.hasViewId("users_report") && AccountUtils.billingMode != 7)
                usersReportID = "users_report";
            else
                usersReportID = "";
            viewID[i] = usersReportID;
            title[i] = getLang(R.string.report_users);
            icon[i] = R.drawable.main_menu_user_report;

            i++;
            if (AccountUtils.hasViewId("bond_report"))
                bondReportPosID = "bond_report";
            else
                bondReportPosID = "";
            viewID[i] = bondReportPosID;
            title[i] = getLang(R.string.bond_repos);
            icon[i] = R.drawable.main_menu_bond_report;

            i++;
            if (AccountUtils.hasViewId("bond_movement_report_pos"))
                bondMovementReportPosID = "bond_movement_report_pos";
            else
                bondMovementReportPosID = "";
            viewID[i] = bondMovementReportPosID;
            title[i] = getLang(R.string.bond_movement_repos);
            icon[i] = R.drawable.main_menu_bond_movement_report;

            i++;
            if (AccountUtils.hasViewId("tax_pos_report") && AccountUtils.billingMode != 7)
                taxPosReportID = "tax_pos_report";
            else
                taxPosReportID = "";
            viewID[i] = taxPosReportID;
            title[i] = getLang(R.string.report_taxes);
            icon[i] = R.drawable.main_menu_tax_report;


            // The recycle bin rows come as a pair after their own separator, and only when the
            // single recycle_bin_pos_report right is present. Both ids add _bill or _bond to that
            // right's name. clickPart opens the sales report and the bond movement report for
            // them, with isDeletedBill true.
            if (AccountUtils.hasViewId("recycle_bin_pos_report") && AccountUtils.billingMode != 7) {
                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                i++;
                recycleBinBillPosID = "recycle_bin_pos_report_bill";
                viewID[i] = "recycle_bin_pos_report_bill";
                title[i] = getLang(R.string.bin_modified_bills);
                icon[i] = R.drawable.main_menu_bin_report;

                i++;
                recycleBinBondPosID = "recycle_bin_pos_report_bond";
                viewID[i] = "recycle_bin_pos_report_bond";
                title[i] = getLang(R.string.bin_modified_receipt);
                icon[i] = R.drawable.main_menu_bin_bond_report;
            }

            // The graph report row exists only for billingMode 11, and it reuses the recycle bin
            // bond icon.
            if (AccountUtils.billingMode == 11) {
                i++;
                if (AccountUtils.hasViewId("report_graph"))
                    reportGraphID = "report_graph";
                else
                    reportGraphID = "";
                viewID[i] = reportGraphID;
                title[i] = getLang(R.string.report_graph);
                icon[i] = R.drawable.main_menu_bin_bond_report;
            }

            i++;
            viewID[i] = "-";
            title[i] = "-";
            icon[i] = 0;


            // The merge-and-send row exists only for billingMode 1 and 11.
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) {
                i++;
                if (AccountUtils.hasViewId("merger_and_send_billing"))
                    mergerBillingID = "merger_and_send_billing";
                else
                    mergerBillingID = "";
                viewID[i] = mergerBillingID;
                title[i] = getLang(R.string.invoices_merger);
                icon[i] = R.drawable.main_menu_merge_bill;
            }

            if (SettingsStore.isPosEnabled()) {
                i++;
                if (AccountUtils.hasViewId("appointments"))
                    appointmentsID = "appointments";
                else
                    appointmentsID = "";
                viewID[i] = appointmentsID;
                title[i] = getLang(R.string.hotel_reservations);
                icon[i] = R.drawable.main_menu_appointments;
            }

            if (AccountUtils.billingMode == 11) {
                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                i++;
                // The profit margin row rests on the merger_and_send_billing right. Its id is
                // SettingsStore.cachedWarehouseGUID, which reloadLanguageDB reads from the option
                // patternSales_Default_DB, and clickPart opens Bills with that GUID.
                if (AccountUtils.hasViewId("merger_and_send_billing"))
                    billMarginsID = SettingsStore.cachedWarehouseGUID;
                else
                    billMarginsID = "";
                viewID[i] = billMarginsID;
                title[i] = getLang(R.string.basic_profit_margin);
                icon[i] = R.drawable.main_menu_basic_profit_margin;
            }

            // billingMode 7 adds the material list, inventory and last-visit rows, then, after a
            // separator, the account statement and customer balances. Each row is written even
            // when its right is missing, with an empty id.
            if (AccountUtils.billingMode == 7) {
                if (AccountUtils.hasViewId("list_materials"))
                    listMaterialsID = "list_materials";
                else
                    listMaterialsID = "";
                i++;
                viewID[i] = listMaterialsID;
                title[i] = getLang(R.string.materials_types);
                icon[i] = R.drawable.main_menu_list_materials;

                if (AccountUtils.hasViewId("inventory_store"))
                    manualInventoryID = "inventory_store";
                else
                    manualInventoryID = "";
                i++;
                viewID[i] = manualInventoryID;
                title[i] = getLang(R.string.inventory_process);
                icon[i] = R.drawable.main_menu_list_materials;

                if (AccountUtils.hasViewId("visited_list"))
                    visitedListID = "visited_list";
                else
                    visitedListID = "";
                i++;
                viewID[i] = visitedListID;
                title[i] = getLang(R.string.last_visit);
                icon[i] = R.drawable.main_menu_simple_customers;

                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                if (AccountUtils.hasViewId("account_statement"))
                    accountStatementID = "account_statement";
                else
                    accountStatementID = "";
                i++;
                viewID[i] = accountStatementID;
                title[i] = getLang(R.string.account_statement);
                icon[i] = R.drawable.main_menu_sales_report;

                if (AccountUtils.hasViewId("balances_customers"))
                    balancesCustomersID = "balances_customers";
                else
                    balancesCustomersID = "";
                i++;
                viewID[i] = balancesCustomersID;
                title[i] = getLang(R.string.customers_balances);
                icon[i] = R.drawable.main_menu_material_report;
            }

            // A demo database gets a separator and a clear-data row. In any other case
            // deleteDemoDbID is set to empty, so the id left from an earlier build cannot match in
            // clickPart.
            if (SettingsStore.isDemoDatabase()) {
                i++;
                viewID[i] = "-";
                title[i] = "-";
                icon[i] = 0;

                i++;
                deleteDemoDbID = "delete_demo_DbID";
                viewID[i] = deleteDemoDbID;
                title[i] = getLang(R.string.clear_demo_data);
                icon[i] = R.drawable.main_menu_delete_demo_database;
            } else
                deleteDemoDbID = "";

            // clear the unused tail of the menu arrays
            i++;
            // i was advanced past the last filled row just above. From there to the end of the
            // arrays, every place gets an empty id, an empty title and icon 0.
            while (i < len) {
                viewID[i] = "";
                title[i] = "";
                icon[i] = 0;
                i++;
            }

            // checkPartMain decides from the ids whether the section is drawn. The drawing itself
            // runs on the UI thread through LangSectionLoader kind 4.
            if (checkPartMain(viewID)) {
                runOnUiThread(new LangSectionLoader(AppMenuBase.this, llBox, viewID, title, icon, 4));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc485", ex);
        }
    }

    public final void hideExtraViews() {
        // Hides the platform image and the five binding bars together. reloadBalance2 calls this
        // whenever the quick balances are not shown.
        findViewById(R.id.platform_image).setVisibility(View.GONE);
        findViewById(R.id.ll_easy_bill).setVisibility(View.GONE);
        findViewById(R.id.ll_bind_console).setVisibility(View.GONE);
        findViewById(R.id.ll_bind_kitchen).setVisibility(View.GONE);
        findViewById(R.id.ll_bind_drawer).setVisibility(View.GONE);
        findViewById(R.id.ll_bind_bill).setVisibility(View.GONE);
    }

    public final boolean loadFavorites(boolean showNoDataMessage) {
        // Fills row AF_Row_10 with the current user's favourites from table Fav, ordered by
        // Number. It returns true only when at least one favourite is visible. With no rows it
        // posts UiActionTask 4, and it also shows mes_no_favorites when showNoDataMessage is true.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.AF_Row_10);
        // The row is cleared first, on the UI thread, so no old list remains when this load finds
        // nothing or fails.
        runOnUiThread(new ClearViewsTask(linearLayout, 2));
        SerialHolder serialHolder = new SerialHolder(2);
        try {
            String sql = " select Number, ButGUID, Name from Fav where UserGUID = '" + AppContext.userGuid + "' order by Number";
            ArbDbCursor arbDbCursor = null;
            int i = -1;
            try {
                arbDbCursor = AppContext.getDb().rawQuery(sql);
                // All three arrays take the row count. Each favourite gets icon 0 here.
                int countRow = arbDbCursor.getCountRow();
                serialHolder.slot1 = new String[countRow];
                serialHolder.slot2 = new String[countRow];
                serialHolder.slot3 = new int[countRow];
                arbDbCursor.moveToFirst();
                while (!arbDbCursor.isAfterLast()) {
                    i++;
                    ((String[]) serialHolder.slot1)[i] = arbDbCursor.getGuid("ButGUID");
                    ((String[]) serialHolder.slot2)[i] = arbDbCursor.getStr("Name");
                    ((int[]) serialHolder.slot3)[i] = 0;
                    // A favourite whose view is no longer available is left blank
                    if (!AccountUtils.hasViewId(((String[]) serialHolder.slot1)[i])) {
                        ((String[]) serialHolder.slot1)[i] = "";
                        ((String[]) serialHolder.slot2)[i] = "";
                        ((int[]) serialHolder.slot3)[i] = 0;
                    }
                    arbDbCursor.moveToNext();
                }
            } catch (Throwable th) {
                if (arbDbCursor != null) {
                    arbDbCursor.close();
                }
                throw th;
            }
            arbDbCursor.close();
            // i stays -1 when the query returned no rows. That case sets the holder to null, so
            // the no-data path below runs.
            if (i != -1) {
                serialHolder.kind = 0;
                for (int j = 0; j < ((String[]) serialHolder.slot1).length; j++) {
                    if (!((String[]) serialHolder.slot1)[j].equals("") && !((String[]) serialHolder.slot1)[j].equals("-")) {
                        serialHolder.kind++;
                    }
                }
            } else {
                serialHolder = null;
            }
            if (showNoDataMessage && serialHolder == null) {
                showMes(R.string.mes_no_favorites);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc970", e);
            serialHolder = null;
        }
        // A holder whose favourites are all hidden is still drawn by PartViewTask kind 4. The
        // method returns false in that case because kind is 0.
        if (serialHolder != null) {
            runOnUiThread(new PartViewTask(this, linearLayout, serialHolder, 4));
            if (serialHolder.kind > 0) {
                return true;
            }
        } else {
            runOnUiThread(new UiActionTask(this, 4));
        }
        return false;
    }

    public final SerialHolder buildReportList() {
        // Sets every report id field from the user's rights and returns the fixed report list as a
        // SerialHolder whose kind counts the visible rows. It returns null on error.
        // buildReportsPart, refreshMenuLayout and both pattern-row builders use it, and clickPart
        // depends on the fields it sets.
        try {
            SerialHolder serialHolder = new SerialHolder(2);
            if (AccountUtils.hasViewId("account_statement")) {
                this.accountStatementID = "account_statement";
            } else {
                this.accountStatementID = "";
            }
            if (AccountUtils.hasViewId("balances_customers")) {
                this.balancesCustomersID = "balances_customers";
            } else {
                this.balancesCustomersID = "";
            }
            if (AccountUtils.hasViewId("daily_movement_report")) {
                this.dailyMovementReportID = "daily_movement_report";
            } else {
                this.dailyMovementReportID = "";
            }
            if (AccountUtils.hasViewId("article_movement_report")) {
                this.articleMovementReportID = "article_movement_report";
            } else {
                this.articleMovementReportID = "";
            }
            if (AccountUtils.hasViewId("materials_profits_report")) {
                this.materialsProfitsReportID = "materials_profits_report";
            } else {
                this.materialsProfitsReportID = "";
            }
            if (AccountUtils.hasViewId("movements_summary_report")) {
                this.movementsSummaryReportID = "movements_summary_report";
            } else {
                this.movementsSummaryReportID = "";
            }
            if (AccountUtils.hasViewId("bills_profits_report")) {
                this.billsProfitsReportID = "bills_profits_report";
            } else {
                this.billsProfitsReportID = "";
            }
            if (AccountUtils.hasViewId("sales_bill_report")) {
                this.salesBillReportID = "sales_bill_report";
            } else {
                this.salesBillReportID = "";
            }
            if (AccountUtils.hasViewId("tax_bill_report")) {
                this.taxBillReportID = "tax_bill_report";
            } else {
                this.taxBillReportID = "";
            }
            if (AccountUtils.hasViewId("materials_inventory_report")) {
                this.materialsInventoryReportID = "materials_inventory_report";
            } else {
                this.materialsInventoryReportID = "";
            }
            if (AccountUtils.hasViewId("report_ledger")) {
                this.reportLedgerID = "report_ledger";
            } else {
                this.reportLedgerID = "";
            }
            if (AccountUtils.hasViewId("bond_movement_report_acc")) {
                this.bondMovementReportAccID = "bond_movement_report_acc";
            } else {
                this.bondMovementReportAccID = "";
            }
            if (AccountUtils.hasViewId("tax_bond_report")) {
                this.taxBondReportID = "tax_bond_report";
            } else {
                this.taxBondReportID = "";
            }
            if (AccountUtils.hasViewId("report_graph")) {
                this.reportGraphID = "report_graph";
            } else {
                this.reportGraphID = "";
            }
            // The trial balance, the final accounts and the record usage status each need their
            // right and billingMode 1, 12, 13 or 10. Any other billingMode hides them even with
            // the right.
            if (!AccountUtils.hasViewId("trial_balance")) {
                this.trialBalanceID = "";
            } else if (AccountUtils.billingMode == 1) {
                this.trialBalanceID = "trial_balance";
            } else if (AccountUtils.billingMode == 12) {
                this.trialBalanceID = "trial_balance";
            } else if (AccountUtils.billingMode == 13) {
                this.trialBalanceID = "trial_balance";
            } else if (AccountUtils.billingMode == 10) {
                this.trialBalanceID = "trial_balance";
            } else {
                this.trialBalanceID = "";
            }
            if (!AccountUtils.hasViewId("final_accounts")) {
                this.finalAccountsID = "";
            } else if (AccountUtils.billingMode == 1) {
                this.finalAccountsID = "final_accounts";
            } else if (AccountUtils.billingMode == 12) {
                this.finalAccountsID = "final_accounts";
            } else if (AccountUtils.billingMode == 13) {
                this.finalAccountsID = "final_accounts";
            } else if (AccountUtils.billingMode == 10) {
                this.finalAccountsID = "final_accounts";
            } else {
                this.finalAccountsID = "";
            }
            if (!AccountUtils.hasViewId("record_usage_status")) {
                this.recordUsageStatusID = "";
            } else if (AccountUtils.billingMode == 1) {
                this.recordUsageStatusID = "record_usage_status";
            } else if (AccountUtils.billingMode == 12) {
                this.recordUsageStatusID = "record_usage_status";
            } else if (AccountUtils.billingMode == 13) {
                this.recordUsageStatusID = "record_usage_status";
            } else if (AccountUtils.billingMode == 10) {
                this.recordUsageStatusID = "record_usage_status";
            } else {
                this.recordUsageStatusID = "";
            }
            // The permanence report also needs SettingsStore.isSingleUserMode().
            if (SettingsStore.isSingleUserMode() && AccountUtils.hasViewId("permanence_report")) {
                this.permanenceReportID = "permanence_report";
            } else {
                this.permanenceReportID = "";
            }
            // Both recycle bin rows depend on the one recycle_bin_report right. Their ids add
            // _bill or _bond, and clickPart opens SalesBillReport with type 1 or DeletedBondReport
            // for them.
            if (AccountUtils.hasViewId("recycle_bin_report")) {
                this.recycleBinBillAccID = "recycle_bin_report_bill";
            } else {
                this.recycleBinBillAccID = "";
            }
            if (AccountUtils.hasViewId("recycle_bin_report")) {
                this.recycleBinBondAccID = "recycle_bin_report_bond";
            } else {
                this.recycleBinBondAccID = "";
            }
            // reportIds, reportTitles and reportIcons must keep the same length, 24, and the same
            // order, with "-" at the same positions in all three (0 in reportIcons). The copy loop
            // indexes all three by the length of reportIds.
            String[] reportIds = {this.accountStatementID, this.balancesCustomersID, "-", this.dailyMovementReportID, this.articleMovementReportID, this.materialsInventoryReportID, this.materialsProfitsReportID, "-", this.movementsSummaryReportID, this.billsProfitsReportID, this.salesBillReportID, this.taxBillReportID, "-", this.reportLedgerID, this.bondMovementReportAccID, this.taxBondReportID, this.trialBalanceID, this.finalAccountsID, this.reportGraphID, "-", this.permanenceReportID, this.recordUsageStatusID, this.recycleBinBillAccID, this.recycleBinBondAccID};
            String[] reportTitles = {getLang(R.string.account_statement), getLang(R.string.balances_customers), "-", getLang(R.string.daily_movement_report), getLang(R.string.article_movement_report), getLang(R.string.materials_inventory_report), getLang(R.string.materials_profits_report), "-", getLang(R.string.movements_summary_report_title), getLang(R.string.bills_profits_report), getLang(R.string.bills_report), getLang(R.string.vat_report), "-", getLang(R.string.ledger), getLang(R.string.bond_movement_report), getLang(R.string.bond_tax_report), getLang(R.string.trial_balance), getLang(R.string.final_accounts), getLang(R.string.graph_report), "-", getLang(R.string.permanence_report), getLang(R.string.record_usage_status), getLang(R.string.deleted_bills_report), getLang(R.string.deleted_bonds_report)};
            int[] reportIcons = {R.drawable.but_report1, R.drawable.but_report2, 0, R.drawable.but_report3, R.drawable.but_report4, R.drawable.but_report5, R.drawable.but_report6, 0, R.drawable.but_report7, R.drawable.but_report8, R.drawable.but_report9, R.drawable.but_report1, 0, R.drawable.but_report2, R.drawable.but_report3, R.drawable.but_report4, R.drawable.but_report5, R.drawable.but_report6, R.drawable.but_report7, 0, R.drawable.but_report8, R.drawable.but_report9, R.drawable.but_report1, R.drawable.but_report2};
            serialHolder.slot1 = new String[reportIds.length];
            serialHolder.slot2 = new String[reportIds.length];
            serialHolder.slot3 = new int[reportIds.length];
            for (int i = 0; i < ((String[]) serialHolder.slot1).length; i++) {
                ((String[]) serialHolder.slot1)[i] = reportIds[i];
                ((String[]) serialHolder.slot2)[i] = reportTitles[i];
                ((int[]) serialHolder.slot3)[i] = reportIcons[i];
            }
            // Example: with only account_statement and report_ledger allowed, kind is 2. The four
            // "-" rows and the 18 empty ids are not counted.
            for (int i = 0; i < ((String[]) serialHolder.slot1).length; i++) {
                if (!((String[]) serialHolder.slot1)[i].equals("") && !((String[]) serialHolder.slot1)[i].equals("-")) {
                    serialHolder.kind++;
                }
            }
            return serialHolder;
        } catch (Exception e) {
            ArbGlobal.addError("Acc557", e);
            return null;
        }
    }

    public final boolean fillCombinedList(LinearLayout linearLayout, SerialHolder mainHolder, SerialHolder patternHolder, SerialHolder bondsHolder, SerialHolder reportHolder) {
        // Merges the main, pattern, bond and report holders into one list when they hold few
        // visible rows. It returns true when it drew the merged list. It returns false, so the
        // caller draws the parts one by one, when the layout is vertical, when there are too many
        // rows, or when a holder is null, since reading .kind from a null holder throws into the
        // catch below.
        if (this.isVerticalMain) {
            return false;
        }
        try {
            // The limit is 50 visible rows for billingMode 7 and 20 for every other mode. At or
            // above the limit, nothing is merged.
            int minButtons = AccountUtils.billingMode == 7 ? 50 : 20;
            int mainSize = mainHolder.kind ;
            int patternSize = patternHolder.kind ;
            int bondsSize = bondsHolder.kind ;
            int reportSize = reportHolder.kind ;

            int countButton = mainSize + patternSize + bondsSize + reportSize;
            if (countButton < minButtons) {
                int counter = -1;
                // The arrays get the visible rows plus 4 places: three separators between the four
                // groups and one spare. Example: 6 + 5 + 3 + 4 = 18 visible rows give arrays of
                // 22; entries fill indexes 0 to 20 and index 21 is cleared.
                int size = (countButton + 4);
                String[] ids = new String[size];
                String[] titles = new String[size];
                int[] icons = new int[size];

                // Only visible rows are copied, and the holders' own separators are dropped. kind
                // uses the same test, so the number copied from each holder equals its kind.
                for (int i = 0; i < ((String[]) mainHolder.slot1).length; i++) {
                    if (!((String[]) mainHolder.slot1)[i].equals("") && !((String[]) mainHolder.slot1)[i].equals("-")) {
                        counter++;
                        ids[counter] = ((String[]) mainHolder.slot1)[i];
                        titles[counter] = ((String[]) mainHolder.slot2)[i];
                        icons[counter] = ((int[]) mainHolder.slot3)[i];
                    }
                }
                counter++;
                ids[counter] = "-";
                titles[counter] = "-";
                icons[counter] = 0;


                for (int i = 0; i < ((String[]) patternHolder.slot1).length; i++) {
                    if (!((String[]) patternHolder.slot1)[i].equals("") && !((String[]) patternHolder.slot1)[i].equals("-")) {
                        counter++;
                        ids[counter] = ((String[]) patternHolder.slot1)[i];
                        titles[counter] = ((String[]) patternHolder.slot2)[i];
                        icons[counter] = ((int[]) patternHolder.slot3)[i];
                    }
                }
                counter++;
                ids[counter] = "-";
                titles[counter] = "-";
                icons[counter] = 0;

                for (int i = 0; i < ((String[]) bondsHolder.slot1).length; i++) {
                    if (!((String[]) bondsHolder.slot1)[i].equals("") && !((String[]) bondsHolder.slot1)[i].equals("-")) {
                        counter++;
                        ids[counter] = ((String[]) bondsHolder.slot1)[i];
                        titles[counter] = ((String[]) bondsHolder.slot2)[i];
                        icons[counter] = ((int[]) bondsHolder.slot3)[i];
                    }
                }
                counter++;
                ids[counter] = "-";
                titles[counter] = "-";
                icons[counter] = 0;

                for (int i = 0; i < ((String[]) reportHolder.slot1).length; i++) {
                    if (!((String[]) reportHolder.slot1)[i].equals("") && !((String[]) reportHolder.slot1)[i].equals("-")) {
                        counter++;
                        ids[counter] = ((String[]) reportHolder.slot1)[i];
                        titles[counter] = ((String[]) reportHolder.slot2)[i];
                        icons[counter] = ((int[]) reportHolder.slot3)[i];
                    }
                }
                for (int i = counter + 1; i < size; i++) {
                    ids[i] = "";
                    titles[i] = "";
                    icons[i] = 0;
                }
                // The merged list is drawn by LangSectionLoader kind 3 on the UI thread.
                if (checkPartMain(ids)) {
                    runOnUiThread(new LangSectionLoader(this, linearLayout, ids, titles, icons, 3));
                }
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc557", e);
        }
        return false;
    }

    public final void showCustomerScreen() {
        // Only works when SettingsStore.tableCount is 4. The first call opens a
        // PosCustomerPresentation on every display in the presentation category; later calls
        // restart AppContext.customerPresentation instead.
        if (SettingsStore.tableCount != 4) {
            return;
        }
        try {
            if (this.isShowCutomerScreen) {
                PosCustomerPresentation presentation = AppContext.customerPresentation;
                if (presentation != null) {
                    presentation.restartScreen();
                }
                return;
            }
            // The flag is set before the displays are listed, so even with no presentation display
            // connected, the displays are only looked up on this first call.
            this.isShowCutomerScreen = true;
            for (Display display : ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplays("android.hardware.display.category.PRESENTATION")) {
                addMes("---------------------CutomerScreen");
                addMes(display.getName());
                addMes("-------------------------------");
                new PosCustomerPresentation(this, display).show();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc283", e);
        }
    }

    public final void registerCallReceivers() {
        // Does nothing unless call logging is active or saved. After the first registration the
        // flag makes every later call return early.
        if (!AccountSelection.isActiveCallLog && !AccountSelection.isSaveCallLog) {
            return;
        }
        if (!this.isStartIncomingCall) {
            return;
        }
        try {
            // The call log permission is requested before the receivers are registered.
            permissionREAD_CALL_LOG();
            this.isStartIncomingCall = false;
            // One receiver instance is registered for both outgoing calls and phone state changes.
            IncomingCallReceiver incomingCallReceiver = new IncomingCallReceiver();
            registerReceiver(incomingCallReceiver, new IntentFilter("android.intent.action.NEW_OUTGOING_CALL"));
            registerReceiver(incomingCallReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1004", e);
        }
    }

    public final void refreshMenuLayout() {
        // Rebuilds main_menu_base_root for billingMode 1. It clears the root, draws the POS
        // section with buildMenu, then draws either the merged list or the four parts as
        // PartViewTask kinds 0 to 3. Every builder also refreshes the id fields clickPart reads,
        // so all of them run even when the parts end up merged.
        try {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_menu_base_root);
            runOnUiThread(new ClearViewsTask(linearLayout, 1));
            buildMenu(linearLayout);
            SerialHolder aF_Fill_Main_Buttons = buildMainMenu();
            SerialHolder aF_Fill_Page_Buttons = loadPatternMenu();
            SerialHolder aF_Fill_Bonds_Buttons = buildBondsMenu();
            SerialHolder aF_Fill_List_Buttons = buildReportList();
            if (!fillCombinedList(linearLayout, aF_Fill_Main_Buttons, aF_Fill_Page_Buttons, aF_Fill_Bonds_Buttons, aF_Fill_List_Buttons)) {
                if (aF_Fill_Main_Buttons != null && checkPartMain((String[]) aF_Fill_Main_Buttons.slot1)) {
                    runOnUiThread(new PartViewTask(this, linearLayout, aF_Fill_Main_Buttons, 0));
                }
                if (aF_Fill_Page_Buttons != null && checkPartMain((String[]) aF_Fill_Page_Buttons.slot1)) {
                    runOnUiThread(new PartViewTask(this, linearLayout, aF_Fill_Page_Buttons, 1));
                }
                if (aF_Fill_Bonds_Buttons != null && checkPartMain((String[]) aF_Fill_Bonds_Buttons.slot1)) {
                    runOnUiThread(new PartViewTask(this, linearLayout, aF_Fill_Bonds_Buttons, 2));
                }
                if (aF_Fill_List_Buttons != null && checkPartMain((String[]) aF_Fill_List_Buttons.slot1)) {
                    runOnUiThread(new PartViewTask(this, linearLayout, aF_Fill_List_Buttons, 3));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc161", e);
        }
    }

	public final void buildActivationPart() {
		// Builds the menu for billingMode 15 in activation_bar_container. After clearing the bar
		// it returns unless LicenseHelper.isActivationLocked() is true; otherwise it shows the
		// activation screens, customers, the receipt, payment and sales patterns, and a few
		// reports.
		try{
			LinearLayout mainLayer = (LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 4));

			if(!LicenseHelper.isActivationLocked())
				return;

			// A new LicenseManager is stored in AppContext. DatabaseConnectThread starts only when
			// checkActivation passes, and the agentName test further down reads the same instance.
			AppContext.licenseManager = new LicenseManager();
			if (AppContext.licenseManager.checkActivation(this)) {
				DatabaseConnectThread databaseConnectThread = new DatabaseConnectThread(AppContext.licenseManager, this);
				databaseConnectThread.start();
			}

			// The pattern arrays are replaced by the default sales, payment and receipt patterns
			// from the settings, so clickPart opens Bills for the first and Bonds for the other
			// two, because both bond entries have position 1.
			billsPatternsID = new ReportOptions2[1];
			billsPatternsID[0] = new ReportOptions2();
			billsPatternsID[0].title = SettingsStore.cachedWarehouseGUID;
			billsPatternsID[0].subtitle = getLang(R.string.sales);

			bondsPatternsID=new ReportOptions2[2];
			bondsPatternsID[0] = new ReportOptions2();
			bondsPatternsID[0].title = SettingsStore.cachedRegionGUID;
			bondsPatternsID[0].subtitle = getLang(R.string.payment_vouchers);
			bondsPatternsID[0].position = 1;

			bondsPatternsID[1] = new ReportOptions2();
			bondsPatternsID[1].title = SettingsStore.patternReceiptDefault;
			bondsPatternsID[1].subtitle = getLang(R.string.receipts_vouchers);
			bondsPatternsID[1].position = 1;

	        // Without the view right, only the id is cleared. The name stays, but the empty id
	        // keeps the row hidden.
	        if(!AccountUtils.hasViewId(billsPatternsID[0].title)) {
				billsPatternsID[0].title = "";
			}
			if(!AccountUtils.hasViewId(bondsPatternsID[0].title)){
				bondsPatternsID[0].title = "";
	        }
	        if(!AccountUtils.hasViewId(bondsPatternsID[1].title)){
				bondsPatternsID[1].title = "";
	        }

			// The activation manager row shows with either the activation_options or the
			// activation_report right. clickPart tests LicenseHelper.isActivationLocked() again
			// before it opens any activation screen.
			if(AccountUtils.hasViewId("activation_options") || AccountUtils.hasViewId("activation_report"))
	            activationOptionsID="activation_options";
			else
	            activationOptionsID="";


			if(AccountUtils.hasViewId("activation_report"))
	            activationReportID="activation_report";
			else
	            activationReportID="";

			if(AccountUtils.hasViewId("activation_movement_report"))
	            activationMovementReportID="activation_movement_report";
			else
	            activationMovementReportID="";

			if(AccountUtils.hasViewId("activation_balance_report"))
	            activationBalanceReportID="activation_balance_report";
			else
	            activationBalanceReportID="";


	        if(AccountUtils.hasViewId("account_statement"))
	            accountStatementID="account_statement";
	        else
	            accountStatementID="";


	        // the sales bill report is only offered to specific agents
	        if(AccountUtils.hasViewId("sales_bill_report") &&
	                (AppContext.licenseManager.agentName.equals("Agent A")||AppContext.licenseManager.agentName.equals("Agent B")))
	            salesBillReportID="sales_bill_report";
	        else
	            salesBillReportID="";

	        if(AccountUtils.hasViewId("report_ledger"))
	            reportLedgerID ="report_ledger";
	        else
	            reportLedgerID ="";

	        if(AccountUtils.hasViewId("card_customers"))
	            cardCustomersID ="card_customers";
	        else
	            cardCustomersID ="";


			// ids, names and images keep the same 14 positions. cardUsersID is not set in this
			// method, so it carries whatever buildMainMenu last stored, an empty string if that
			// never ran.
			String[] ids={activationOptionsID,"-",activationReportID,
	                activationMovementReportID,activationBalanceReportID,"-",
	                cardCustomersID,
	                bondsPatternsID[1].title,
	                bondsPatternsID[0].title,
	                billsPatternsID[0].title,
	                accountStatementID,
	                salesBillReportID,
	                reportLedgerID,
	                cardUsersID
	        };

			String[] names={
					getLang(R.string.activation_manager),"-",getLang(R.string.activation_report),
	                getLang(R.string.activation_record), getLang(R.string.activation_balance_record),"-",
	                getLang(R.string.card_customers_supplier),
	                bondsPatternsID[1].subtitle,
	                bondsPatternsID[0].subtitle,
	                billsPatternsID[0].subtitle,
	                getLang(R.string.account_statement),
	                getLang(R.string.bills_report),
	                getLang(R.string.ledger),
	                getLang(R.string.card_users)
	        };

			int[] images={R.drawable.but_activation,0,R.drawable.but_report4,R.drawable.but_report5,R.drawable.but_report6,
	                0,
	                R.drawable.but_customers,
	                R.drawable.but_entry_bond,
	                R.drawable.but_bond,
	                R.drawable.but_invoice_default,
	                R.drawable.but_report2,
	                R.drawable.but_report3,
	                R.drawable.but_report4,
	                R.drawable.but_users
	        };

			if(checkPartMain(ids))
				runOnUiThread(new LangSectionLoader(this, mainLayer, ids, names, images, 0));
		}catch(Exception e){
			ArbGlobal.addError("Acc240", e);
		}
	}

	public final void buildReportsPart() {
		// Builds the menu for billingMode 10: an admin row, one Type 2 bond pattern, the tables
		// map and the POS reports, and then the accounting report list from buildReportList as
		// PartViewTask kind 14.
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 12));

			// adminAppID is set with no rights test. Its row is labelled with the balance string,
			// and clickPart opens PosAdmin for it.
			adminAppID="admin_app_id";

			if(AccountUtils.hasViewId("state_table") && SettingsStore.isPrintModeSingle())
                mapTableID="state_table";
				else
                mapTableID="";
			
			if(AccountUtils.hasViewId("materials_report"))
                materialsReportID="materials_report";
			else
                materialsReportID="";

			if(AccountUtils.hasViewId("sales_report"))
                salesPosReportID="sales_report";
			else
                salesPosReportID="";

			if(AccountUtils.hasViewId("bills_report"))
                partsReportID="bills_report";
			else
                partsReportID="";

			if(AccountUtils.hasViewId("users_report"))
                usersReportID="users_report";
			else
                usersReportID="";


			if(AccountUtils.hasViewId("bond_report"))
                bondReportPosID="bond_report";
			else
                bondReportPosID="";

			if(AccountUtils.hasViewId("bond_movement_report_pos"))
                bondMovementReportPosID="bond_movement_report_pos";
				else
                bondMovementReportPosID="";

            // A single slot holds one Type 2 bond pattern. The loop overwrites it with every
            // viewable row, so the last one in Ord order wins, and clickPart opens it with
            // MovementFund because its position is 2.
            bondsPatternsID=new ReportOptions2[1];
            
			bondsPatternsID[0] = new ReportOptions2();
			bondsPatternsID[0].title = "";

			String query=" select GUID, "+AppContext.getNameField() +" as Name, Type from BondsPatterns  where IsView = 1 and Type = 2 ";


				String q=query+" order by Type DESC, Ord ";

			ArbDbCursor wCur=null;
			try {
				wCur = AppContext.getDb().rawQuery(q);

				wCur.moveToFirst();
				while (!wCur.isAfterLast()) {
					if(AccountUtils.hasViewId(wCur.getGuid("GUID"))) {

						bondsPatternsID[0].title = wCur.getGuid("GUID");
						bondsPatternsID[0].subtitle = wCur.getStr("Name");
						bondsPatternsID[0].position = wCur.getInt("Type");
                    }
					wCur.moveToNext();
				}
			} finally {
				if(wCur != null)
					wCur.close();
			}

			// Country code 7 adds the search window. For any other country, searchWindowID keeps
			// its last value.
			if(AccountUtils.getCountryCode(false) == 7)
				searchWindowID="search_window";

			// ids, names and images keep the same 12 positions, with separators at indexes 2 and
			// 4.
			String[] ids={adminAppID,bondsPatternsID[0].title,"-",
					mapTableID,"-",salesPosReportID,materialsReportID,partsReportID,usersReportID,bondReportPosID,bondMovementReportPosID,searchWindowID };
			String[] names={
			getLang(R.string.balance),bondsPatternsID[0].subtitle,"-",getLang(R.string.state_tables),
					"-",
					getLang(R.string.sales_report),
					getLang(R.string.materials_report),
					getLang(R.string.parts_report),getLang(R.string.users_report), getLang(R.string.bonds_report), getLang(R.string.bond_movement_report), getLang(R.string.search_window) };
			
			int[] images={R.drawable.but_report1,R.drawable.but_report2,0,R.drawable.but_tables,
					0,
					R.drawable.but_report2,
					R.drawable.but_report3,
					R.drawable.but_report4,
					R.drawable.but_report5,
					R.drawable.but_report5,
					R.drawable.but_report6,R.drawable.but_material};
			
			if(checkPartMain(ids)) {

				runOnUiThread(new LangSectionLoader(this, mainLayer, ids, names, images, 8));

			}

            SerialHolder reportList=buildReportList();
            if(reportList!=null && checkPartMain((String[]) reportList.slot1)) {
                    runOnUiThread(new PartViewTask(this, mainLayer, reportList, 14));


			}
		}catch(Exception e){
			ArbGlobal.addError("Acc113", e);
		}
	}

	public final void addPatternRowsFirst() {
		// Builds the menu for billingMode 12. It builds the same four holders as
		// refreshMenuLayout, but into activation_bar_container and without the POS section. When
		// they are not merged, PartViewTask kinds 5 to 8 draw them.
		try {
			LinearLayout mainLayer = (LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 5));

			SerialHolder mainMenu = buildMainMenu();

            SerialHolder patternMenu = loadPatternMenu();

            SerialHolder bondsMenu=buildBondsMenu();

            SerialHolder reportList=buildReportList();

			if(!fillCombinedList(mainLayer,
					mainMenu,
					patternMenu,
					bondsMenu,
					reportList
            )) {
				if(mainMenu!=null && checkPartMain((String[]) mainMenu.slot1))
					runOnUiThread(new PartViewTask(this, mainLayer, mainMenu,5));

				if(patternMenu!=null && checkPartMain((String[]) patternMenu.slot1))
					runOnUiThread(new PartViewTask(this, mainLayer, patternMenu,6));
				if(bondsMenu!=null && checkPartMain((String[]) bondsMenu.slot1))
					runOnUiThread(new PartViewTask(this, mainLayer, bondsMenu,7));
                if(reportList!=null && checkPartMain((String[]) reportList.slot1))
					runOnUiThread(new PartViewTask(this, mainLayer, reportList,8));
			}



		}catch(Exception e){
			ArbGlobal.addError("Acc240", e);
		}
	}
	public final void buildCataloguePart() {
		// Builds the menu for billingMode 5: the two POS patterns of this device as catalogues,
		// self service, the tables map and search. The two names are read before any id changes;
		// if a read throws, the whole part is skipped and the error is logged as Acc261.
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 10));
			
			String catalogue1Name=getPrimaryPosPattern();
			String catalogue2Name=getSecondaryPosPattern();
			catalogue1ID=SettingsStore.firstPosPatternGuid;
			catalogue2ID=SettingsStore.secondPosPatternGuid;
			mapTableID="state_table";
			searchWindowID="search_window";
			selfServicePosID="self_service_id";

			// The tables map is offered only in single print mode.
			if(!SettingsStore.isPrintModeSingle())
			mapTableID="";


			// an empty GUID means there is no second pattern
			if(catalogue2ID.equals("00000000-0000-0000-0000-000000000000"))
				catalogue2ID="";

			// The catalogue rows open PosMenu with TypeMenu 0 for their own pattern. Self service
			// opens PosMenu with TypeMenu 1 on the first pattern.
			String[] catalogueIDs={catalogue1ID,catalogue2ID,selfServicePosID,
					mapTableID,searchWindowID };

			String[] catalogueNames={catalogue1Name,catalogue2Name,getLang(R.string.self_service),
					getLang(R.string.state_tables), getLang(R.string.search_window) };
			
			int[] catalogueImages={R.drawable.but_catalogue,R.drawable.but_catalogue,R.drawable.but_self_service,R.drawable.but_tables,R.drawable.but_material };
			if(checkPartMain(catalogueIDs))
				runOnUiThread(new LangSectionLoader(this, mainLayer, catalogueIDs, catalogueNames, catalogueImages, 7));
			
		}catch(Exception e){
			ArbGlobal.addError("Acc261", e);
		}
	}
	public final void buildCustomerScreenPart() {
		// Builds the menu for billingMode 9: one customer display row drawn by LangSectionLoader
		// kind 9. clickPart opens PosCustomerPresentation for it.
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 13));
			customerScreenID="customer_screen";
			String[] customerIDs={customerScreenID};
			String[] customerNames={getLang(R.string.customer_display)};
			
			int[] customerImages={R.drawable.but_self_service };
			
			if(checkPartMain(customerIDs))
				runOnUiThread(new LangSectionLoader(this, mainLayer, customerIDs, customerNames, customerImages, 9));

			
		}catch(Exception e){
			ArbGlobal.addError("Acc145", e);
		}
	}
	public final void buildWaiterPart() {
		// Builds the menu for billingMode 3: the delivery map row and the two waiter rows. The
		// delivery row is always present, while both waiter rows are hidden when
		// SettingsStore.waiterEnabled is false.
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);

			String waiterPos1Name=getPrimaryPosPattern();
			String waiterPos2Name=getSecondaryPosPattern();
			waiterPos1ID=SettingsStore.firstPosPatternGuid;
			waiterPos2ID=SettingsStore.secondPosPatternGuid;
			deliveryPosID="delivery_pos_id";

			if(!SettingsStore.waiterEnabled){
                waiterPos1ID="";waiterPos2ID="";}



			// The zero GUID marks an unset second pattern, and its waiter row is then hidden.
			if(waiterPos2ID.equals("00000000-0000-0000-0000-000000000000"))
				waiterPos2ID="";

			String[] waiterIDs={deliveryPosID,waiterPos1ID,waiterPos2ID };
			String[] WaiterNames={getLang(R.string.order_delivery),waiterPos1Name,waiterPos2Name };
			
			int[] WaiterImages={R.drawable.but_catalogue,R.drawable.but_invoice_default,R.drawable.but_invoice_default };

			if(checkPartMain(waiterIDs))
				runOnUiThread(new LangSectionLoader(this, mainLayer, waiterIDs, WaiterNames, WaiterImages, 6));
			
		}catch(Exception e){
			ArbGlobal.addError("Acc158", e);
		}}
	public final void buildDisplayScreenPart() {
		// Builds the menu for billingMode 8: two text buttons drawn by PartButtonAdder kind 0,
		// without icons. openStartScreen reads the same two ids to open one of them by itself.
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 11));
			displayScreenID="display_screen";
			roleSystemScreenID="role_system_screen";
			String[] pairIDs={displayScreenID,roleSystemScreenID};
			String[] pairNames={getLang(R.string.display_screen),getLang(R.string.role_system_screen)};
			
			if(checkPartMain(pairIDs))
				runOnUiThread(new PartButtonAdder(this, mainLayer, pairIDs, pairNames, 0));
			
		}catch(Exception e){
			ArbGlobal.addError("Acc114", e);
		}
	}
	public final void buildOrdersPosPart() {
		// Builds the menu for billingMode 6: the orders POS and the role system, drawn by
		// PartButtonAdder kind 1 without icons.
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 14));
			ordersPOSID="orders_pos_id";
			roleSystemID="role_system";
			String[] pairIDs={ordersPOSID,roleSystemID};
			String[] pairNames={getLang(R.string.orders_pos),getLang(R.string.role_system)};
			
			if(checkPartMain(pairIDs))
				runOnUiThread(new PartButtonAdder(this, mainLayer, pairIDs, pairNames, 1));
			
		}catch(Exception e){
			ArbGlobal.addError("Acc156", e);
		}
	}
	public final void addPatternRowsSecond() {
		// Builds the menu for billingMode 13. It works like addPatternRowsFirst, but draws
		// unmerged parts with PartViewTask kinds 9 to 12.
		try{

			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 6));

			SerialHolder mainMenu=buildMainMenu();

            SerialHolder patternMenu = loadPatternMenu();

            SerialHolder bondsMenu=buildBondsMenu();

            SerialHolder reportList=buildReportList();

			if(!fillCombinedList(mainLayer,mainMenu,patternMenu,bondsMenu,reportList)) {

				if(mainMenu!=null && checkPartMain((String[]) mainMenu.slot1))
					runOnUiThread(new PartViewTask(this, mainLayer, mainMenu,9));

				if(patternMenu!=null && checkPartMain((String[]) patternMenu.slot1))
					runOnUiThread(new PartViewTask(this, mainLayer, patternMenu,10));
                if(bondsMenu!=null && checkPartMain((String[]) bondsMenu.slot1))
					runOnUiThread(new PartViewTask(this, mainLayer, bondsMenu,11));

                if(reportList!=null && checkPartMain((String[]) reportList.slot1))
					runOnUiThread(new PartViewTask(this, mainLayer, reportList,12));

			}
			
		}catch(Exception e){
			ArbGlobal.addError("Acc240", e);
		}}
	public final void buildCardPart() {
		// Builds the menu for billingMode 14. All ids are fixed here, with no rights checks.
		// posPatternsID holds only the default POS pattern with position 0, so clickPart opens it
		// with PosTouchBase when both its GUID and the touch_pos label match.
		try{
			LinearLayout mainLayer =(LinearLayout) findViewById(R.id.activation_bar_container);
			runOnUiThread(new ClearViewsTask(mainLayer, 7));

            posPatternsID=new ReportOptions2[1];
			posPatternsID[0] = new ReportOptions2();
			posPatternsID[0].title=SettingsStore.cachedBrandGUID;
			posPatternsID[0].subtitle=getLang(R.string.touch_pos);
			
			String[] patternIDs=new String[7];
			String[] patternNames=new String[7];
			int position=0;
			
			patternIDs[0]=posPatternsID[0].title;
			patternNames[0]=posPatternsID[0].subtitle;
			
			posPatternsID[0].position=position;
			
			cardGroupsID="card_groups";
			cardMaterialsID="card_materials";
			cardPrintersID="card_printers";
			cardTaxesID="card_taxes";
			salesPosReportID="sales_report";
			materialsReportID="materials_report";
			// The tax report id is empty, so its row is hidden and cannot match in clickPart.
			taxPosReportID="";
            mergerBillingID ="merger_and_send_billing";
			billMarginsID=SettingsStore.cachedWarehouseGUID;
			smartMaterialsID="smart_materials";

			patternIDs[1]="-";
			patternNames[1]="-";
			patternIDs[2]=this.salesPosReportID;
			patternNames[2]=getLang(R.string.sales_report);
			patternIDs[3]=materialsReportID;
			patternNames[3]=getLang(R.string.materials_report);
			patternIDs[4]=taxPosReportID;
			patternNames[4]=getLang(R.string.vat_report);
			patternIDs[5]=mergerBillingID;
			patternNames[5]=getLang(R.string.merger_and_send_billing);
			patternIDs[6]=billMarginsID;
			patternNames[6]=getLang(R.string.merge_margins);

			int[] patternImages={R.drawable.but_self_service,0,R.drawable.but_report1,R.drawable.but_report2,R.drawable.but_report4,R.drawable.but_merger,R.drawable.but_merger };
			// Both sections are drawn by LangSectionLoader kinds 1 and 2 without a checkPartMain
			// test.
			runOnUiThread(new LangSectionLoader(this, mainLayer, patternIDs, patternNames, patternImages, 1));
			
			
			String[] fastIDs={cardMaterialsID,"-",cardGroupsID,cardTaxesID,cardPrintersID,smartMaterialsID };
			String[] fastNames={getLang(R.string.card_materials),"-",getLang(R.string.card_groups),
					getLang(R.string.card_taxes), getLang(R.string.card_printers), getLang(R.string.smart_input)};
			
			int[] fastImages={R.drawable.but_material,0,R.drawable.but_groups,R.drawable.but_taxes,R.drawable.but_printers,R.drawable.but_material };
			
			runOnUiThread(new LangSectionLoader(this, mainLayer, fastIDs, fastNames, fastImages, 2));
		
		}catch(Exception e){
			ArbGlobal.addError("Acc210", e);
		}
	}

    public final void loadWaiterTables() {
        // Builds the menu for billingMode 2 into layoutTable: the two POS patterns of this device
        // and the tables map, with mipmap icons. The map row is always shown, and the second
        // pattern only when it is set.
        try {

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layoutTable);

            runOnUiThread(new ClearViewsTask(linearLayout, 9));

            String title1 = getPrimaryPosPattern();
            String title2 = getSecondaryPosPattern();
            waiterPos1ID = SettingsStore.firstPosPatternGuid;
            waiterPos2ID = SettingsStore.secondPosPatternGuid;
            mapTableID = "state_table";
            if (waiterPos2ID.equals("00000000-0000-0000-0000-000000000000")) {
                waiterPos2ID = "";
            }

            String[] tabsID = new String[]{waiterPos1ID, waiterPos2ID, mapTableID};
            String[] tabsText = new String[]{title1, title2, getLang(R.string.s1639)};

            int[] iconsID = new int[]{R.mipmap.pos1, R.mipmap.pos1, R.mipmap.table1};

            if (checkPartMain(tabsID)) {
                runOnUiThread(new LangSectionLoader(this, linearLayout, tabsID, tabsText, iconsID, 5));
            }


        } catch (Exception ex) {
            ArbGlobal.addError("Acc158", ex);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        int sizeFont;

        // Marked as the main activity before anything else runs, including the base class's
        // onCreate.
        isMainActivity = true;

        ArbDeveloper.reloadDeveloperOption(this);
        // Developer messages enlarge both message limits tenfold.
        if (ArbDeveloper.isMes) {
            ArbConst.maxMesSQL *= 10;
            ArbConst.maxMessage *= 10;
        }

        try {
            // isSuperUser becomes true when the app's own package requests
            // REQUEST_INSTALL_PACKAGES. Any failure, such as a null permission list, is swallowed
            // and leaves the flag unchanged.
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = pi.requestedPermissions;

            for (int i = 0; i < requestedPermissions.length; i++) {
                if (requestedPermissions[i].equals("android.permission.REQUEST_INSTALL_PACKAGES")) {

                    AccountUtils.isSuperUser = true;
                }
            }
        } catch (Exception ex) {
        }
        ArbGlobal.addMes("isSuperUser: " + AccountUtils.isSuperUser);
        // Printer logging follows the developer option for viewing messages.
        BasePrinter.logEnabled = ArbDeveloper.isViewMes;

        String appPackageName = this.getPackageName();

        // The app edition is chosen by the installed package name
        if (appPackageName.equals("com.taldavik.account")) {

            AccountUtils.billingMode = 1;
        } else if (appPackageName.equals("com.taldavik.business")) {

            AccountUtils.billingMode = 12;
        } else if (appPackageName.equals("com.taldavik.pos")) {

            AccountUtils.billingMode = 11;
        } else if (appPackageName.equals("com.taldavik.distribution")) {

            AccountUtils.billingMode = 7;
        } else if (appPackageName.equals("com.taldavik.waiter")) {

            AccountUtils.billingMode = 2;
        } else if (appPackageName.equals("com.taldavik.menu")) {

            AccountUtils.billingMode = 5;
        } else if (appPackageName.equals("com.taldavik.delivery")) {

            AccountUtils.billingMode = 3;
        } else if (appPackageName.equals("com.taldavik.admin")) {

            AccountUtils.billingMode = 10;
        } else if (appPackageName.equals("com.taldavik.orders")) {

            AccountUtils.billingMode = 6;
        } else if (appPackageName.equals("com.taldavik.display")) {

            AccountUtils.billingMode = 8;
        } else if (appPackageName.equals("com.taldavik.smartpos")) {


            AccountUtils.billingMode = 14;
        } else if (appPackageName.equals("com.taldavik.activation")) {


            AccountUtils.billingMode = 15;
        }

        try {
            // The default text size is Medium on a tablet and Small otherwise. The stored typeSize
            // read below overrides it.
            if (ArbGlobal.isTab(this)) {
                SettingsStore.typeSize = FontSize.Medium;
            } else {
                SettingsStore.typeSize = FontSize.Small;
            }

            ArbGlobal.addMes("---------------reloadRegister: " + SettingsStore.getPreferencesName());
            // billingMode 7 starts offline by default. The stored isAppOffline read below still
            // overrides it.
            SettingsStore.isAppOffline = AccountUtils.billingMode == 7;
            // Every preference is read before super.onCreate and setContentView. Each read falls
            // back to the current static value, except the login name and password, the country,
            // the agent and the licensed text, which fall back to empty strings.
            SharedPreferences prefs = this.getSharedPreferences(
                    SettingsStore.getPreferencesName(), Context.MODE_PRIVATE);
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
            SettingsStore.deviceInfo = prefs.getString("diviceInfo", SettingsStore.deviceInfo);
            SettingsStore.deviceGUID = prefs.getString("deviceGUID", SettingsStore.deviceGUID);

            SettingsStore.fingerprintGUID = prefs.getString("fingerprintGUID", SettingsStore.fingerprintGUID);

            SettingsStore.activityID = prefs.getInt("activityID", SettingsStore.activityID);


            // typeSize is stored as 0 for Small, 1 for Medium and anything else for Large.
            // Example: a tablet with no stored value keeps 1, Medium; a stored 2 gives Large.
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
            ArbGlobal.addError("DB065", ex);
        }

        // The base class runs only after the settings above are in place.
        super.onCreate(savedInstanceState);

        isEnableFAV = true;
        ArbSystem.enableWeb4();

        isVerticalMain = SettingsStore.isVerticalMain;

        // The vertical layout is chosen from the stored setting. fillCombinedList also declines to
        // merge in that case.
        if (isVerticalMain) {
            setContentView(R.layout.activity_main2);
        } else {
            setContentView(R.layout.activity_main1);
        }
        try {
            ArbGlobal.addMes("*****CreateMain");

            // The static instance and AppContext.mainActivity both point to this activity from
            // here on.
            instance = AppContext.mainActivity = this;
            reloadSecurity();
            // indexRunApp counts program starts. Above 1,000,000 it starts again at 10, not 0, so
            // it stays above 1 and the first-run test in showProgramAfterLogin (indexRunApp <= 1)
            // does not fire again. Example: 1,000,001 becomes 10.
            ArbGlobal.indexRunApp++;
            if (ArbGlobal.indexRunApp > 1000000) {
                ArbGlobal.indexRunApp = 10;
            }

            ArbGlobal.addMes("--indexRunApp" + ArbGlobal.indexRunApp);
            // The new run index is saved at once. chackActiveBlock and showProgramAfterLogin both
            // read it later.
            SettingsStore.saveSettings();
            AppContext.initialize(this);
            int imageSettingID = ArbFile.getLayoutID(this, "imageSetting");
            ImageView imageSetting;

            // The settings image is wired only when the current layout has a view named
            // imageSetting; it gets tag 7 and StartupClickListener 1.
            if (imageSettingID != 0) {
                imageSetting = (ImageView) findViewById(imageSettingID);
                imageSetting.setTag(Integer.valueOf(7));
                imageSetting.setOnClickListener(new StartupClickListener(this, 1));
            }


            reloadAgents();

            // A super user sees the setting_code image on imageSolution.
            if (AccountUtils.isSuperUser) {
                imageSetting = (ImageView) findViewById(R.id.imageSolution);
                imageSetting.setImageResource(R.mipmap.setting_code);
            }

            // Opening the database comes last and runs in the background, behind a wait dialog.
            openConnection();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc241", ex);
        }
    }


    public DbOpenStatus openConnection2() {
        DbOpenStatus connStatus = DbOpenStatus.Error;
        ArbGlobal.addMes("******openConnection");
        // On the first call the connection opens only when the app is online and exactly one
        // database is visible. With zero or several visible databases, or offline, the result
        // stays Error.
        if (isStartOpenConnection) {
            try {
                isStartOpenConnection = false;
                if (SettingsStore.isAppOffline) {
                    return connStatus;
                }
                int countDB = AppContext.connectionsDb.getCount("db", "IsView = 1");
                if (countDB == 1) {
                    openDefaultDatebase();
                    ArbGlobal.addMes("++++++++openConnection");
                    try {
                        connStatus = AppContext.connectServer(this);
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB070", ex);
                    }
                }

            } catch (Exception ex) {
                ArbGlobal.addError("Acc513", ex);
            }
        } else {

            // Every later call reconnects with the current AppContext.connection, without looking
            // at the list of databases.
            ArbGlobal.addMes("++++++++openConnection");
            try {
                connStatus = AppContext.connectServer(this);
            } catch (Exception ex) {
                ArbGlobal.addError("DB070", ex);
            }
        }
        return connStatus;
    }

    public void clickPrinter() {

        try {
            // Lists the scanned network printers (BasePrinter.ipScanners). Cancel is handled by
            // DialogDismissListener case 11 and the undefined-printer button by case 12; a touch
            // outside also closes the dialog.
            AlignedDialog dialog = new AlignedDialog(this, R.layout.alert_dialog_list_selector, R.string.s332);

            ListView listView = (ListView) dialog.findViewById(R.id.listView);

            listView.setAdapter(new ItemListAdapter2(this, listView, BasePrinter.ipScanners));

            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new DialogDismissListener(dialog, 11));

            Button btnPrinterUndefined = (Button) dialog.findViewById(R.id.btnPrinterUndefined);
            btnPrinterUndefined.setOnClickListener(new DialogDismissListener(dialog, 12));

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc750", ex);
        }
    }

    @Override
    public void onDestroy() {
        try {

            // The printers are closed before the database helpers.
            PrinterManager printerManager = AppContext.printerManager;
            if (printerManager != null) {
                printerManager.closeAll();
            }

            // With an SQLite2 connection, hostsSQL is closed for billingMode 1 and 11, and
            // serverSQL also for 12 and 13. Errors are ignored, so super.onDestroy always runs.
            if ((AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) && AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2 && hostsSQL != null) {
                hostsSQL.close();
            }
            if ((AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 13) && AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2 && serverSQL != null) {
                serverSQL.close();
            }


        } catch (Exception exHost) {

        }
        super.onDestroy();
    }

    public void openAdsUrl(Context context, String adsLink) {

        try {
            ArbGlobal.addMes(adsLink);
            AppMenuBase dataLocal = AppContext.mainActivity;
            // Placeholders in the link are filled in. Example: "hl=??&app_id=??" becomes
            // "hl=ar&app_id=" followed by this package name when defaultIndex is 1, and
            // "hl=&app_id=" followed by the package name otherwise.
            adsLink = adsLink.replace    ("hl=??", "hl=" + (SettingsStore.defaultIndex == 1 ? "ar" : "")).replace("app_id=??", "app_id=" + context.getPackageName());
            final AlignedDialog dialog = new AlignedDialog(context, R.layout.ads_dialog, R.string.s1120, 0);
            dialog.setTitleText(AppContext.getLang(R.string.s1120));
            ArbWebView webView = (ArbWebView) dialog.findViewById(R.id.webViewAds);
            LinearLayout linearLayoutCancel = (LinearLayout) dialog.findViewById(R.id.linearLayoutCancel);
            linearLayoutCancel.setVisibility(View.VISIBLE);
            linearLayoutCancel.setOnClickListener(new DialogDismissListener(dialog, 8));
            // Long clicks go to LongClickHandler 2 and are turned off on the view, and the cache
            // and history are cleared before every link is loaded.
            webView.setOnLongClickListener(new LongClickHandler(2));
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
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
            if (SettingsStore.isCheckActivation) {
                check = true;
            }
            // The new version code is saved at once, so a version change forces only one check.
            // After the trial has expired, a version change forces no check.
            if (versionCodePackage != SettingsStore.versionCodeCheck && !LicenseHelper.isTrialExpired())
            {
                check = true;
                SettingsStore.versionCodeCheck = versionCodePackage;
                SettingsStore.saveSettings();
            }

            if (check)
            {
                // The activation check runs on a separate thread through BackgroundTaskRunner, so
                // onCreate's caller is not blocked.
                licenseHelper = new ActivationHelper(0);

                try {
                    ArbGlobal.addMes("Chack: OK");
                    new BackgroundTaskRunner(licenseHelper,this, 2).start();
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

        // Nothing runs once the trial has expired. A manual check shows a progress dialog, kept in
        // updateChecker.owner, and BackgroundTask4 kind 12 runs the check with the given source.
        UpdateChecker updateChecker = new UpdateChecker();
        updateChecker.downloadUrl = "";
        updateChecker.info = "";
        if (!LicenseHelper.isTrialExpired()) {
            if (updateSource == UpdateSource.Manual) {
                updateChecker.owner = ProgressDialog.show(this, "", AppContext.getLang(R.string.s1436), true);
            }

            new BackgroundTask4(updateChecker, this, updateSource,12).start();
        }
    }

    public void saveLocation(int type, String guid)
    {
        // Returns at once while location saving is off.
        if (!AccountSelection.isSaveLocation) { return; }

        try
        {
            // The request runs on the UI thread through CursorUiTask 21, and the LocationCallback
            // carries the type, this menu and the GUID.
            LocationRequester holder = new LocationRequester();
            holder.callback = new LocationCallback(type, this, guid);
            runOnUiThread(new CursorUiTask(this, holder, 21));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc753", ex);
        }
    }

    public void showProgram()
    {
        // StartupStep 1 is posted before the permission work starts.
        runOnUiThread(new StartupStep(this, 1));

        try
        {
            permissionWRITE_EXTERNAL_STORAGE();

            // Android 11+ needs the all-files access screen to reach external storage
            if (AccountUtils.isSuperUser && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())
            {
                Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }

            // The activation check comes before the folders are cleaned and created.
            chackActiveBlock();
            // with storage granted: the leftovers of the last run go, the default folders come
            AccountUtils.clearTempFolders();
            AccountUtils.createPathDefaults(false);

            // UiActionTask 5 runs after the folders are ready.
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

            int type = AccountUtils.billingMode;

            if (type == 1)
            {
                refreshMenuLayout();
            }
            else if (type == 7)
            {
                try
                {
                    // billingMode 7 draws only the POS section, into mainLayout.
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
                    // billingMode 11 draws the POS section and then the main menu as PartViewTask
                    // kind 13.
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
                    runOnUiThread(new ClearViewsTask(mainLayout, 8));

                    buildMenu(mainLayout);

                    SerialHolder listId = buildMainMenu();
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
                buildWaiterPart();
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

            if(SettingsStore.isPaymentEnabled && AccountUtils.billingMode != 15)
            {
                // false means the no-favourites message is not shown at start.
                boolean isStartFavorites = false;
                loadFavorites(isStartFavorites);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc117", ex);
        }

        // UiActionTask 3 runs even when a builder failed, since every failure above is caught and
        // logged.
        runOnUiThread(new UiActionTask(this, 3));
    }

    @Override
    public void removeAfterFav()
    {
        // The menu button comes back and the favourites button is hidden, then SqliteCheckThread
        // kind 1 starts.
        findViewById(R.id.ibMenuBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.ibFav).setVisibility(View.GONE);
        SqliteCheckThread thread = new SqliteCheckThread(1);
        thread.start();
    }

    public boolean showSyncOffline(SyncMode syncType)
    {
        return showSyncOffline(this, syncType);
    }

    public void backupAutoTime(ArbDbSQL dbSQL)
    {
        try
        {
            // Calls DatabaseBackup.backupDatabase with the fixed flags false, false, true. A
            // failure is logged as Acc1208 and not thrown.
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
            // Only SQLite2 databases are checked, and nothing happens while isSkipped is set.
            if(AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2 || SettingsStore.isSkipped) { return; }

            int type = AccountUtils.billingMode;
            // Only billingMode 1, 12, 11 and 14 take part.
            if(type != 1 && type != 12 && type != 11 && type != 14) { return; }

            // Date.getMonth() counts from 0, so month runs from 1 to 12. Example: in April
            // getMonth() returns 3 and month is 4.
            int month = new Date().getMonth();
            month++;

            // A stored 0 means no month has been recorded yet, so the first run only records one.
            // After that, the first run in a new month posts UiActionTask 0 and saves the month,
            // so the task fires once per month change.
            if(AccountSelection.startMonthBackup != 0 && AccountSelection.startMonthBackup != month)
            {
                runOnUiThread(new UiActionTask(this, 0));
            }

            if(AccountSelection.startMonthBackup != month)
            {
                AccountSelection.startMonthBackup = month;
                // The month is saved as a global option under the zero GUID, which
                // reloadLanguageDB reads back as startMonthBackup.
                SettingsStore.saveIntOption(month, "startMonthBackup", "00000000-0000-0000-0000-000000000000");
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1004", ex);
        }
    }

    public void showMenu(View v)
    {
        try
        {
            // The phone state permission is asked for before the menu opens. MainMenu then shows
            // as a popup, since isListMenu is false.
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
            // After a settings change, the language layout and the style are reloaded first.
            reloadLanguageLayout();
            reloadStyle();

            int type = AccountUtils.billingMode;
            // The call receivers are registered for billingMode 1 and 11 when call logging is on.
            // registerCallReceivers itself prevents a second registration.
            if((type == 1 || type == 11) && (AccountSelection.isActiveCallLog || AccountSelection.isSaveCallLog))
            {
                registerCallReceivers();
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc253", ex);
        }
    }

    public void showSetting() throws Exception
    {
        int type = AccountUtils.billingMode;
        // billingMode 2, 3 and 5 read IsSetting from this device's Hosts row, with true as the
        // default value, and refuse with advancedMode when it is false.
        if((type == 2 || type == 3 || type == 5) && !AppContext.getDb().getValueBool("Hosts", "IsSetting", "GUID = '" + SettingsStore.hostGuid + "'", true))
        {
            AppContext.showMessage(R.string.advancedMode);
            return;
        }

        // Other modes, and those three when allowed, open the settings only with the setting
        // right, through showActivityReconnect.
        if(AccountUtils.hasViewId("setting"))
        {
            showActivityReconnect(SettingMain.class);
        }
    }

    public void showStartHelp()
    {
        try
        {
            // Shown once, and only for billingMode 1.
            if (!SettingsStore.isStartHelp || AccountUtils.billingMode != 1) { return; }

            // The flag is cleared and saved before the help opens, so a crash inside the help does
            // not show it again.
            SettingsStore.isStartHelp = false;
            SettingsStore.saveSettings();

            startActivity(new Intent(this, HelpActivity.class));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc515", ex);
        }
    }

    public void clickChat(View v)
    {
        try
        {
            // SocialStyleMenu case 0 opens as a popup at v.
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

            // versionLow is read from the preferences in onCreate. A running version code below
            // it, or isForceUpdate, posts VersionWarningRunnable. Example: versionLow 300 with a
            // running 290 warns.
            if (versionCode < versionCodeDB || SettingsStore.isForceUpdate) {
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
        // Only SQLite2 connections are checked.
        if(AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2) { return; }

        try
        {
            // Looks for the monthly backup folders from start months back to 10 months back.
            // Example: start 2 checks 2, 3, up to 10 months ago, nine folders in all.
            for(int i = start; i <= 10; i++)
            {
                Date date = ArbDateTime.addMonth(new Date(), (i * -1));

                boolean isEx = false;

                String path = AccountUtils.getBackupPath(date, false);

                AppMenuBase ds = AppContext.mainActivity;

                String documentUri = SettingsStore.documentExternal;
                File documentPath = AccountUtils.getExternalDir();

                try
                {
                    // A writable external folder is checked directly. Otherwise the document tree
                    // in documentExternal is searched, and an empty uri means the folder is taken
                    // as absent.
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

                // Each folder found is handed to DeferredCall 0 on the UI thread.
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
                // The style is saved twice, for the current user and under the zero GUID. A failed
                // save is logged, and the style is still reloaded.
                SettingsStore.appMode = indexStyle;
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

    public void setUser(String userGUID, FilterSettings fs, String loginUser, boolean multiDB)
    {
        try
        {
            // appMode is captured before the session and the user settings load, and passed to
            // UiUpdateRunnable kind 2 once the menu is built.
            int indexAnim = SettingsStore.appMode;
            AccountUtils.loadSession(multiDB, userGUID, fs);

            try
            {
                AppContext.userGuid = userGUID;
                // The login name is saved only when the fingerprint dialog asked to keep the user.
                // login() then records lastLoginUserGUID.
                if (FingerprintDialog.isSaveUser) { SettingsStore.loginUser = loginUser; SettingsStore.saveSettings(); }
                login();
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("DB182", ex);
            }

            // The user's settings and language load before the status line, the buttons and the
            // menu are built.
            AccountSelection.reloadSettingUser();
            AppContext.userLang = AppContext.parseLang(AccountUtils.helper.defaultLanguage);
            reloadLang();

            AppContext.reloadUserData();

            setStatusMain(loginUser);
            restartButtonMain();

            // startPart builds the menu for the current billingMode. Then the Bluetooth and Wi-Fi
            // permissions are asked for, and showProgramAfterLogin runs the remaining start steps.
            startPart();

            runOnUiThread(new UiUpdateRunnable(this, indexAnim, 2));

            permissionBLUETOOTH();
            permissionFullWifi();

            showProgramAfterLogin();
        }
        catch (Exception ex)
        {
            // Any failure is logged and the database list opens with the error's message.
            ArbGlobal.addError("Acc250", ex);
            showDatabaseManagement(ex);
        }
    }

    public boolean showSyncOffline(BaseActivity2 c, SyncMode syncType) {
        ArbSQLClass.TConnection serverDb;
        try {
            serverDb = AppContext.connection;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc247", ex);
            return false;
        }

        try {
            if (serverDb != null) {
                // A non-automatic sync clears isSkipped. An automatic one keeps it and returns
                // false.
                if (SettingsStore.isSkipped && syncType != SyncMode.Auto) { SettingsStore.isSkipped = false; }

                if (SettingsStore.isSkipped) {
                    ArbGlobal.addMes("showSyncOffline:01");
                    return false;
                }
                // Example: an automatic sync with isSmsEnabled false gives isSync false and
                // returns false. A manual one on a MySQL connection posts CursorUiTask and returns
                // true.
                boolean isSync = (syncType != SyncMode.Auto || SettingsStore.isSmsEnabled);

                // SQLite2 connections never start a sync here.
                if (isSync && AppContext.connection.type != ArbSQLClass.TypeSQL.SQLite2) {
                    ArbGlobal.addMes("showSyncOffline:03");
                    c.runOnUiThread(new CursorUiTask(c, syncType));
                    return true;
                } else {
                    ArbGlobal.addMes("showSyncOffline:02");
                }
            } else {
                // Without a connection, only a non-automatic sync shows AccountTextNoAccess.
                if (syncType != SyncMode.Auto) {
                    AppContext.showMessage(R.string.AccountTextNoAccess);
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
            // Returns at once when storage cannot be written or the path check is switched off.
            if (!AccountUtils.canWriteStorage()) { return; }
            if(SettingsStore.isSkipPathCheck) { return; }

            String DownloadsPath = AccountUtils.getExternalDir().getPath();
            StatFs statFs = new StatFs(DownloadsPath);
            // The cast makes the product a long, so, for example, 1,000,000 blocks of 4096 bytes
            // (4,096,000,000) does not wrap as an int product would. Dividing by 1048576 gives
            // whole megabytes.
            long availableSize = (long)statFs.getAvailableBlocks() * statFs.getBlockSize();
            long MBVal = 1048576L;
            availableSize = availableSize / MBVal;

            // Example: 409,600,000 free bytes give 390 MB, below 500, so the backups from one
            // month back on are checked and UiActionTask 1 runs.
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
            // The exchange currency is reset to none with rate 1.0, and a fresh PrinterManager
            // starts with both caches set to the zero GUID.
            AppContext.exchangeCurrencyGuid = "";
            AppContext.exchangeRate = 1.0;

            PrinterManager printerManager = new PrinterManager();
            printerManager.cachedUserGuid = "00000000-0000-0000-0000-000000000000";
            printerManager.cachedPrinterGuid = "00000000-0000-0000-0000-000000000000";
            AppContext.printerManager = printerManager;

            // billingMode 1 with isTestPrintersStartup creates an ActivationHelper.
            if(AccountUtils.billingMode == 1 && AccountSelection.isTestPrintersStartup)
            {
                new ActivationHelper();
            }

            // On the first run (indexRunApp <= 1), showSyncOffline is not called at all and the
            // balances reload at once. Later, they reload only when no sync was started.
            if(ArbGlobal.indexRunApp <= 1 || !showSyncOffline(this, SyncMode.Auto))
            {
                reloadBalance("AfterLogin");
            }

            refreshServer();

            // The login is written to UserLog before the version, location, storage and backup
            // checks.
            addUserLog(SessionAction.Login);

            runOnUiThread(new UiActionTask(this, 7));

            checkLastVersion();

            runOnUiThread(new UiActionTask(this, 8));

            saveLocation(0, "00000000-0000-0000-0000-000000000000");

            checkPathSize();

            checkBackupMonths(2);

            permissionREAD_PHONE_STATE();

            // UiActionTask 9 runs only while indexRunActivity is not -1.
            if((SettingsStore.indexRunActivity != -1))
            {
                runOnUiThread(new UiActionTask(this, 9));
            }

            showNewWhat(true);

            // The monthly backup check comes after showNewWhat.
            checkMonthlyBackup();

            int type = AccountUtils.billingMode;
            // The call receivers are registered for billingMode 1 and 11 when call logging is on.
            if((type == 1 || type == 11) && (AccountSelection.isActiveCallLog || AccountSelection.isSaveCallLog))
            {
                registerCallReceivers();
            }

            if(AccountUtils.isSuperUser)
            {
                runOnUiThread(new UiActionTask(this, 10));
            }

            runOnUiThread(new UiActionTask(this, 11));

            // isAutoHideIcon is set only after all the steps above.
            isAutoHideIcon = true;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1004", ex);
        }
    }

    public void uploadFileInfo()
    {
        // DeferredAction 5 runs on the UI thread.
        runOnUiThread(new DeferredAction(5));
    }

    public final String getPrimaryPosPattern() throws Exception
    {
        // Reads the name column of the current language (AppContext.getNameField) for
        // firstPosPatternGuid. The autoCard text is the fallback value passed to getValueStr.
        // Errors reach the caller.
        String value = AppContext.getDb().getValueStr("PosPatterns", AppContext.getNameField(), "GUID = '" + SettingsStore.firstPosPatternGuid + "'", getLang(R.string.autoCard));
        return value;
    }

    public final String getSecondaryPosPattern() throws Exception
    {
        String patternGUID = SettingsStore.secondPosPatternGuid;

        // The zero GUID means no second pattern, and the autoMenu1 text is returned without a
        // query.
        if(patternGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
            return getLang(R.string.autoMenu1);
        }
        else
        {
            String value = AppContext.getDb().getValueStr("PosPatterns", AppContext.getNameField(), "GUID = '" + SettingsStore.secondPosPatternGuid + "'", getLang(R.string.autoMenu1));
            return value;
        }
    }

    public void startDemoDB2()
    {
        try
        {
            // clearOnImport is set before the imports. The six tables are imported in a fixed
            // order, Tables first and Notes last.
            CsvTableManager importer = new CsvTableManager(AppContext.getDb(), AppConstants.getDatabaseFolder());
            importer.clearOnImport = true;

            importer.importTable("Tables", true);
            importer.importTable("Parts", true);
            importer.importTable("Groups", true);
            importer.importTable("Taxes", true);
            importer.importTable("Materials", true);
            importer.importTable("Notes", true);

            // The imported names are translated afterwards when the database language is not
            // English (pendingCount not 0).
            changeLanguageTable1Demo();

            boolean isDemo = true;
            // isDemoDB is saved only when the imports and the translation did not throw.
            SettingsStore.saveOption("isDemoDB", Boolean.toString(isDemo), "00000000-0000-0000-0000-000000000000");
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc077", ex);
        }
    }

    // Menu-level base activity: opens, closes and switches database connections, reads the POS balance
    // and routes menu actions. Every step logs failures through ArbGlobal.addError instead of
    // throwing.
    //////////////////////////////////////////////////////////////
    ////////                     POS
    //////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////
    ////////                    Close
    //////////////////////////////////////////////////////////////
    public void closeCutomerScreen() {
        try {
            // Only with tableCount 4 and a presentation shown earlier. The presentation is
            // restarted through restartScreen.
            if (SettingsStore.tableCount == 4) {

                if (isShowCutomerScreen) {
                    PosCustomerPresentation customerPresentation = AppContext.customerPresentation;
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
        // Only clears isDoubleClose and swaps the buttons: btnMenu becomes visible and btnHome is
        // hidden.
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
            // Sums Debit minus Credit over the user's POS bonds that are neither exported nor in
            // the recycle bin. Example: debits of 500 and credits of 120 give 380.
            String sql = " select sum(Debit-Credit) as Total from PosBonds "
                    + " where (IsExport = 0) and (IsRecycleBin = 0) and (UserGUID = '" + AppContext.userGuid + "') ";
            try {

                row = AppContext.getDb().rawQuery(sql);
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
        // The float 0f becomes 0.0, which is returned when there is no row or an error.
        return 0f;
    }

    //////////////////////////////////////////////////////////////
    ////////                     DB
    //////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 15 is only logged, OK result or not.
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
            // Errors from hiding the keyboard are ignored.
            hideKeyboard();
        } catch (Exception e) {
        }
    }

    ////////////////////////////////////////////////

    public boolean openClientDatebase() {
        //فتح قاعدة البيانات
        try {
            // An empty serverDB returns false without changing the connection.
            if (SettingsStore.serverDB.equals(""))
                return false;

            {
                ArbGlobal.addMes("openClientDatebase");
                // Builds a ClientSQL connection to serverDB with port 0 and empty credentials and
                // stores it in AppContext. No connection is made here, and true is returned.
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
    public boolean openDB(ArbSQLClass.TConnection sql) {
        try {
            // The connection is stored first, because openConnection opens whatever
            // AppContext.connection holds. The printers close right away, before that background
            // open finishes.
            AppContext.connection = sql;
            openConnection();
            PrinterManager droidPrinter = AppContext.printerManager;
            if (droidPrinter != null) {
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
            // Takes the first visible row of table db.
            sql = " select Number, GUID, Text, Server, [Database], Username, Password, Date, Type, Port, IsView from db where IsView = 1 ";

            ArbGlobal.addMes("openDefaultDatebase");
            ArbDbCursor row = null;
            try {

                row = AppContext.connectionsDb.rawQuery(sql);
                row.moveToFirst();
                if (!row.isAfterLast()) {

                    // TConnection takes the 0-based index Number - 1. Example: the row with Number
                    // 3 gives index 2.
                    ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(row.getInt("Number") - 1);
                    connection.server = row.getStr("Server");
                    connection.username = row.getStr("Username");
                    connection.password = row.getStr("Password");
                    connection.text = row.getStr("Text");
                    connection.port = row.getInt("Port");
                    int type = row.getInt("Type");
                    ArbGlobal.addMes("type: " + Integer.toString(type));
                    // Type 2 maps to MSSQL, 3 to Web, 1 to MySQL, 4 to ClientSQL, and any other
                    // value to SQLite2. Only types 1, 2 and 3 take the Database column.
                    if (type == 2) {
                        connection.type = ArbSQLClass.TypeSQL.MSSQL;
                        connection.database = row.getStr("Database");
                    } else if (type == 3) {
                        connection.type = ArbSQLClass.TypeSQL.Web;
                        connection.database = row.getStr("Database");
                    } else if (type == 1) {
                        connection.type = ArbSQLClass.TypeSQL.MySQL;
                        connection.database = row.getStr("Database");
                    } else if (type == 4) {
                        connection.type = ArbSQLClass.TypeSQL.ClientSQL;

                        // A ClientSQL row with port 0 uses SettingsStore.getBuildNumber() as its
                        // port.
                        if (connection.port == 0)
                            connection.port = SettingsStore.getBuildNumber();
                    } else
                        connection.type = ArbSQLClass.TypeSQL.SQLite2;

                    AppContext.connection = connection;
                }
            } finally {
                if (row != null)
                    row.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc625", e);
        }
    }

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
            // ItemID is passed to the report as the BillGUID extra.
            showActivityReconnect(RecordUsageStatusReport.class, getParameterGUID("BillGUID", ItemID));
        } catch (Exception e) {
            ArbGlobal.addError("DB033", e);
        }
    }

    /**
     * Does nothing in this class. onCreate calls it after the setting image is wired.
     */
    public void reloadAgents() {
    }



    //////////////////////////////////////////////////////////////
    ////////                     Reload
    //////////////////////////////////////////////////////////////
    public void reloadBalance(final String accID) {
        try {
            // A call from any thread other than the UI thread is posted back as DeferredCall 1 and
            // returns. Only the UI thread runs reloadBalance2.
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
            // its child views cleared, all on the UI thread.
            runOnUiThread(() -> { findViewById(R.id.app_menu_base_restart_button_main).setVisibility(View.VISIBLE); findViewById(R.id.app_menu_base_layout).setVisibility(View.GONE); });
            LinearLayout layout = findViewById(R.id.app_menu_base_layout);
            runOnUiThread(new ClearViewsTask(layout, 0));
        } catch (Exception e) {
            ArbGlobal.addError("DB093", e);
        }
    }

    //////////////////////////////////////////////////////////////
    ////////                     Settings
    //////////////////////////////////////////////////////////////

    public void setDemo(String enter) {
        // Automatic opening is switched off, the database is closed, and a new database list shows
        // with enter.
        try {
            SettingsStore.setLogAutomaticallyDB(false);
            AppContext.mainActivity.closeDB();
            AppContext.mainActivity.databaseManagement = new DatabaseListDialog();
            AppContext.mainActivity.databaseManagement.showList(enter, true);
            permissionREAD_PHONE_STATE();
        } catch (Exception e) {
            ArbGlobal.addError("Acc248", e);
        }
    }

    public void setStartLang() {
        try {
            // A database language other than English (pendingCount not 0) translates the names of
            // the card tables.
            if (SettingsStore.pendingCount != 0) {
                changeLanguageTable1All(true, false);
            }

            // Language 1 also sets isSearchRunning and saves isUseRightLang as true.
            if (SettingsStore.pendingCount == 1) {//Arabic
                ArbGlobal.addMes("setStartLang: Arabic");
                SettingsStore.isSearchRunning = true;
                SettingsStore.saveBooleanOption("isUseRightLang", true);
            }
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
            // Import and export open only while a database is open.
            if (AppContext.isDatabaseOpen()) {
                showActivityReconnect(ImportExport.class);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc247", e);
        }
    }

    //عرض الجديد في البرنامج
    public void showNewWhat(boolean Auto) {
        //عرض الجديد في البرنامج (ما الجديد)
        if (Auto && SettingsStore.versionCodePackage == ArbGlobal.getVersionCode(this))
            return;
        // An automatic call does nothing while the stored versionCodePackage equals the running
        // version. Otherwise it saves the running version, and a stored 0 (nothing stored yet)
        // returns without showing. Example: stored 120 and running 125 saves 125 and shows what is
        // new.
        if (Auto) {
            int oldVersionCodePackage = SettingsStore.versionCodePackage;
            SettingsStore.versionCodePackage = ArbGlobal.getVersionCode(this);
            SettingsStore.saveToPreferences(this);
            if (oldVersionCodePackage == 0)
                return;
        }

        // billingMode 8 never shows it, not even when asked for directly.
        if (AccountUtils.billingMode != 8)
            runOnUiThread(new UiActionTask(this, 6));
    }

    public void showRecycleBalancesID(boolean rebuild) {
        // rebuild is passed to the screen as the isRebuild extra.
        showActivityReconnect(RecyclingDatabase.class, getParameterBool("isRebuild", rebuild));
    }

    public void showRepairDatabase(BaseActivity2 activity) {
        // The progress dialog belongs to activity when one is given, and to this menu otherwise.
        // DialogDismissThread 1 runs the work.
        ProgressDialog pd = ProgressDialog.show(activity != null ? activity : this, "", getLang(R.string.Recycling), true);
        DialogDismissThread thread = new DialogDismissThread(pd, 1);
        thread.start();
    }

    //////////////////////////////////////////////////////////////
    ////////                     Folders
    //////////////////////////////////////////////////////////////

    //إعداد المجلدات
    public void showSettingFolder(BaseActivity2 activity) {
        try {
            // The folder settings start from the given activity, not from this menu.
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
    public void showStyle(View v) {
        try {
            new SocialStyleMenu(1).execute(this, v);
        } catch (Exception e) {
            ArbGlobal.addError("Acc246", e);
        }
    }

    public void startDB() {
        try {

            final int billingMode = AccountUtils.billingMode;
            // Only billingMode 1, 11, 14, 4, 12 and 13 get the first-start dialog of a new
            // database.
            if (billingMode == 1 ||
                    billingMode == 11 ||
                    billingMode == 14 ||
                    billingMode == 4 ||
                    billingMode == 12 ||
                    billingMode == 13
            ) {

                startDatabaseDialog();

            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc243", e);
        }
    }


    //////////////////////////////////////////////////////////////
    ////////                     Demo
    //////////////////////////////////////////////////////////////

    //تحميل الداتا
    public void startDemoDB(ButtonPartBase activity) {
        // The download runs on BackgroundTaskRunner case 12 behind a wait dialog shown on
        // activity.
        ProgressDialog pd = ProgressDialog.show(activity, "", getLang(R.string.PleaseWait_Downloading), true);
        BackgroundTaskRunner thread = new BackgroundTaskRunner(this, pd, 12);
        thread.start();
    }

    public void syncInActivity(BaseActivity2 activity) {
        // Offline, only HintInHttp is shown; online, a fast sync is asked for.
        if (SettingsStore.isAppOffline) {
            AppContext.showMessage(R.string.HintInHttp);
        } else
            showSyncOffline(activity, SyncMode.Fast);
    }

    // Builds the bond pattern menu and the card menu, filling their id, label and icon arrays from
    // settings and the database. An id of "-" marks a separator row, an empty id a hidden row.
    public final SerialHolder buildBondsMenu() {
        // Returns the bond rows of the accounting menu, headed by the entry bonds row, with kind
        // counting visible rows, or null on error. It refills bondsPatternsID, which clickPart
        // searches.
        SerialHolder result = new SerialHolder(2);
        try {
            String query = " select GUID, " + AppContext.getNameField()
                    + " as Name, Type, IsEntryEachItem, IsFieldDebit, IsFieldCredit from BondsPatterns  where IsView = 1 ";
            // Types 3 and 5 are left out unless SettingsStore.isSingleUserMode() is true.
            if (!SettingsStore.isSingleUserMode())
                query += " and Type <> 3 and Type <> 5";
            // IsEntryEachItem sorts first, so a Type can appear again after another Type and then
            // gets another separator.
            query += " order by IsEntryEachItem DESC, Type, IsFieldDebit, IsFieldCredit, Ord ";
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query);
                bondsPatternsID = new ReportOptions2[cursor.getCountRow()];
                cursor.moveToFirst();
                int currentIndex = -1;
                while (!cursor.isAfterLast()) {
                    currentIndex++;
                    bondsPatternsID[currentIndex] = new ReportOptions2();
                    // The ReportOptions2 fields are reused here: title holds the GUID, position the
                    // Type, enabled IsFieldDebit, visible IsFieldCredit and active
                    // IsEntryEachItem.
                    bondsPatternsID[currentIndex].title = cursor.getGuid("GUID");
                    bondsPatternsID[currentIndex].subtitle = cursor.getStr("Name");
                    bondsPatternsID[currentIndex].position = cursor.getInt("Type");
                    bondsPatternsID[currentIndex].enabled = cursor.getBool("IsFieldDebit");
                    bondsPatternsID[currentIndex].visible = cursor.getBool("IsFieldCredit");
                    bondsPatternsID[currentIndex].active = cursor.getBool("IsEntryEachItem");
                    if (!AccountUtils.hasViewId(bondsPatternsID[currentIndex].title)) {
                        bondsPatternsID[currentIndex].title = "";
                        bondsPatternsID[currentIndex].subtitle = "";
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            result.kind = 0;
            // The 15 extra places hold the two fixed rows, the separators between Types and the
            // cleared tail.
            String[] ids = new String[15 + bondsPatternsID.length];
            String[] labels = new String[15 + bondsPatternsID.length];
            int[] icons = new int[15 + bondsPatternsID.length];
            result.slot1 = ids;
            result.slot2 = labels;
            result.slot3 = icons;

            if (AccountUtils.hasViewId("entry_bonds"))
                entryBondsID = "entry_bonds";
            else
                entryBondsID = "";
            ids[0] = entryBondsID;
            labels[0] = getLang(R.string.entry_bonds);
            icons[0] = R.drawable.but_entry_bond;

            // Row 1 stays hidden (empty id) unless the user has the entry_bonds or the
            // entry_open_bond right, in which case it becomes a separator.
            ids[1] = "";
            labels[1] = "-";
            icons[1] = 0;
            if (AccountUtils.hasViewId("entry_bonds") || AccountUtils.hasViewId("entry_open_bond"))
                ids[1] = "-";
            // Example: patterns of Type 1, 1 and 2 fill indexes 2 and 3, put a separator at 4 and
            // the Type 2 pattern at 5.
            int currentType = 1;
            int position = 1;
            for (int i = 0; i < bondsPatternsID.length; i++) {
                if (currentType != bondsPatternsID[i].position) {
                    position++;
                    ids[position] = "-";
                    labels[position] = "-";
                    icons[position] = 0;
                    currentType = bondsPatternsID[i].position;
                }
                position++;
                ids[position] = bondsPatternsID[i].title;
                labels[position] = bondsPatternsID[i].subtitle;

                // For Type 1, IsEntryEachItem wins, then both debit and credit fields, then debit
                // alone, and otherwise the plain icon. Type 2 has one icon, and every other Type
                // is split only by IsFieldDebit.
                if (bondsPatternsID[i].position == 1) {
                    if (bondsPatternsID[i].active) {
                        icons[position] = R.drawable.but_bond_each_item;
                    } else if (bondsPatternsID[i].enabled && bondsPatternsID[i].visible) {
                        icons[position] = R.drawable.but_bond_debit_credit;
                    } else if (bondsPatternsID[i].enabled) {
                        icons[position] = R.drawable.but_bond_debit;
                    } else {
                        icons[position] = R.drawable.but_bond_plain;
                    }
                } else if (bondsPatternsID[i].position == 2) {
                    icons[position] = R.drawable.but_bond_type2;
                } else {
                    if (bondsPatternsID[i].enabled) {
                        icons[position] = R.drawable.but_bond_other_debit;
                    } else {
                        icons[position] = R.drawable.but_bond_other;
                    }
                }
            }
            // The unused tail is cleared so the count below never calls equals on a null.
            for (int i = position + 1; i < ids.length; i++) {
                ids[i] = "";
                labels[i] = "";
                icons[i] = 0;
            }
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equals("") && !ids[i].equals("-")) {
                    result.kind++;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc521", ex);
            return null;
        }
        return result;
    }

    public final SerialHolder buildMainMenu() {
        // Returns the 35 card rows of the accounting menu as a SerialHolder, with kind counting
        // visible rows, or null on error. It sets each card id field from the user's rights, the
        // billingMode and the settings.
        SerialHolder result = new SerialHolder(2);
        try {
            // billingMode 11 leaves chartAccountsID and cardAccountsID unchanged, so they keep
            // their last value, which starts empty.
            if (AccountUtils.billingMode != 11) {
                if (AccountUtils.hasViewId("chart_accounts"))
                    chartAccountsID = "chart_accounts";
                else
                    chartAccountsID = "";
            }
            if (AccountUtils.hasViewId("chart_materials"))
                chartMaterialsID = "chart_materials";
            else
                chartMaterialsID = "";

            if (AccountUtils.hasViewId("list_materials"))
                listMaterialsID = "list_materials";
            else
                listMaterialsID = "";

            if (AccountUtils.hasViewId("inventory_store"))
                manualInventoryID = "inventory_store";
            else
                manualInventoryID = "";

            // The field keeps its last value when appointments are not shown; only the menu row is cleared.
            String shownAppointmentsID;
            // Appointments show when POS is enabled, except in billingMode 1 with accounts
            // enabled.
            if (SettingsStore.isPosEnabled() && (AccountUtils.billingMode != 1 || !SettingsStore.isAccountEnabled)) {
                if (AccountUtils.hasViewId("appointments"))
                    appointmentsID = "appointments";
                else
                    appointmentsID = "";
                shownAppointmentsID = appointmentsID;
            } else {
                shownAppointmentsID = "";
            }

            if (AccountUtils.billingMode != 11) {
                if (AccountUtils.hasViewId("card_accounts"))
                    cardAccountsID = "card_accounts";
                else
                    cardAccountsID = "";
            }

            if (AccountUtils.hasViewId("card_customers"))
                cardCustomersID = "card_customers";
            else
                cardCustomersID = "";

            // Any billingMode other than 1, 12, 13 and 11 sets only the printers card in this
            // block. Those four set the full card list below.
            if (AccountUtils.billingMode != 1
                    && AccountUtils.billingMode != 12
                    && AccountUtils.billingMode != 13
                    && AccountUtils.billingMode != 11) {
                if (AccountUtils.hasViewId("card_printers"))
                    cardPrintersID = "card_printers";
                else
                    cardPrintersID = "";
            } else {
                // Waiters, tables, showrooms, notes and cancel notes are for billingMode 1 and 11
                // only, and each also needs single print mode.
                if (AccountUtils.billingMode != 12
                        && AccountUtils.billingMode != 13) {
                    if (AccountUtils.hasViewId("card_waiters") && SettingsStore.isPrintModeSingle())
                        cardWaitersID = "card_waiters";
                    else
                        cardWaitersID = "";

                    if (AccountUtils.hasViewId("card_tables") && SettingsStore.isPrintModeSingle())
                        cardTablesID = "card_tables";
                    else
                        cardTablesID = "";

                    if (AccountUtils.hasViewId("card_showrooms") && SettingsStore.isPrintModeSingle())
                        cardShowroomsID = "card_showrooms";
                    else
                        cardShowroomsID = "";

                    if (AccountUtils.hasViewId("card_notes") && SettingsStore.isPrintModeSingle())
                        cardNotesID = "card_notes";
                    else
                        cardNotesID = "";

                    if (AccountUtils.hasViewId("card_notes_cancel") && SettingsStore.isPrintModeSingle())
                        cardNotesCancelID = "card_notes_cancel";
                    else
                        cardNotesCancelID = "";
                }

                if (AccountUtils.hasViewId("card_groups"))
                    cardGroupsID = "card_groups";
                else
                    cardGroupsID = "";

                if (AccountUtils.hasViewId("card_currencies"))
                    cardCurrencyID = "card_currencies";
                else
                    cardCurrencyID = "";

                if (AccountUtils.hasViewId("cost_center_card") && SettingsStore.isBusinessEnabled())
                    cardCostCenterID = "cost_center_card";
                else
                    cardCostCenterID = "";

                // Exchange rates also need SettingsStore.isDemoMode.
                if (AccountUtils.hasViewId("exchange_currencies") && SettingsStore.isDemoMode) {
                    exchangeCurrenciesID = "exchange_currencies";
                } else {
                    exchangeCurrenciesID = "";
                }
                if (AccountUtils.hasViewId("card_materials"))
                    cardMaterialsID = "card_materials";
                else
                    cardMaterialsID = "";

                if (AccountUtils.hasViewId("card_printers"))
                    cardPrintersID = "card_printers";
                else
                    cardPrintersID = "";

                if (AccountUtils.hasViewId("card_taxes"))
                    cardTaxesID = "card_taxes";
                else
                    cardTaxesID = "";

                if (AccountUtils.hasViewId("card_parts"))
                    cardPartsID = "card_parts";
                else
                    cardPartsID = "";

                // Prices are for billingMode 1 and 11, and the barcode printer for 1, 12 and 11.
                if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) {
                    if (AccountUtils.hasViewId("card_prices"))
                        cardPricesID = "card_prices";
                    else
                        cardPricesID = "";
                }

                if (AccountUtils.billingMode == 1
                        || AccountUtils.billingMode == 12
                        || AccountUtils.billingMode == 11) {
                    if (AccountUtils.hasViewId("barcode_printer"))
                        barcodePrinterID = "barcode_printer";
                    else
                        barcodePrinterID = "";
                }

                // Stores are for billingMode 1 and 12. The appointment cards are for 1, 12 and 13,
                // and need POS enabled.
                if (AccountUtils.billingMode == 1
                        || AccountUtils.billingMode == 12
                        || AccountUtils.billingMode == 13) {
                    if (AccountUtils.billingMode != 13) {
                        if (AccountUtils.hasViewId("card_stores"))
                            cardStoresID = "card_stores";
                        else
                            cardStoresID = "";
                    }

                    if (SettingsStore.isPosEnabled() && AccountUtils.hasViewId("card_appointments"))
                        cardAppointmentsID = "card_appointments";
                    else
                        cardAppointmentsID = "";

                    if (SettingsStore.isPosEnabled() && AccountUtils.hasViewId("card_type_appointments"))
                        cardTypeAppointmentsID = "card_type_appointments";
                    else
                        cardTypeAppointmentsID = "";
                }

                // Branches need the right and billingMode 1, 12 or 11.
                if (AccountUtils.hasViewId("card_branchs"))
                    if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 11)
                        cardBranchsID = "card_branchs";
                    else {
                        cardBranchsID = "";
                    }
                else
                    cardBranchsID = "";

                if (AccountUtils.billingMode == 12) {
                    if (AccountUtils.hasViewId("search_window"))
                        searchWindowBusinessID = "search_window";
                    else
                        searchWindowBusinessID = "";
                }

                if (AccountUtils.hasViewId("smart_materials"))
                    smartMaterialsID = "smart_materials";
                else
                    smartMaterialsID = "";

                if (AccountUtils.hasViewId("offers_materials") && AccountUtils.billingMode != 7)
                    cardOffersMaterialsID = "offers_materials";
                else
                    cardOffersMaterialsID = "";
                cardOffersMaterialsID = "";

                if (AccountUtils.hasViewId("card_users"))
                    cardUsersID = "card_users";
                else
                    cardUsersID = "";

            }

            // The HR cards are set only in single user mode; otherwise they keep their last value.
            if (SettingsStore.isSingleUserMode()) {
                if (AccountUtils.hasViewId("card_employees"))
                    cardEmployeesID = "card_employees";
                else
                    cardEmployeesID = "";
                if (AccountUtils.hasViewId("card_salary_system"))
                    this.cardSalarySystemID = "card_salary_system";
                else
                    this.cardSalarySystemID = "";
                if (AccountUtils.hasViewId("card_parts_hr"))
                    this.cardHrPartsID = "card_parts_hr";
                else
                    this.cardHrPartsID = "";
                if (AccountUtils.hasViewId("card_jobs"))
                    this.cardJobsID = "card_jobs";
                else
                    this.cardJobsID = "";
                if (AccountUtils.hasViewId("card_work_shift"))
                    cardWorkShiftID = "card_work_shift";
                else
                    this.cardWorkShiftID = "";
                // Permanence cards also need AccountSelection.isPermanenceHR.
                if (AccountSelection.isPermanenceHR && AccountUtils.hasViewId("card_permanences"))
                    cardPermanencesID = "card_permanences";
                else
                    cardPermanencesID = "";
                if (AccountUtils.hasViewId("employee_permanence"))
                    employeePermanenceID = "employee_permanence";
                else
                    employeePermanenceID = "";
            }

            // locIds, locLabels and locIcons must keep the same 35 positions, with "-" (icon 0) at
            // indexes 5 and 10. The copy loop reads all three by index.
            String[] locIds = new String[]{
                    chartAccountsID,
                    chartMaterialsID,
                    listMaterialsID,
                    manualInventoryID,
                    shownAppointmentsID,
                    "-",

                    cardAccountsID,
                    cardCustomersID,
                    cardMaterialsID,
                    cardGroupsID,
                    "-",

                    cardWaitersID,
                    cardTablesID,
                    cardShowroomsID,
                    cardPartsID,
                    cardStoresID,

                    cardNotesID,
                    cardNotesCancelID,
                    cardPrintersID,
                    barcodePrinterID,
                    cardTaxesID,
                    cardPricesID,
                    cardBranchsID,
                    searchWindowBusinessID,
                    cardAppointmentsID,
                    cardTypeAppointmentsID,
                    smartMaterialsID,

                    cardCostCenterID,
                    cardCurrencyID,
                    exchangeCurrenciesID,
                    cardOffersMaterialsID,
                    cardEmployeesID,
                    cardPermanencesID,
                    employeePermanenceID,
                    cardUsersID
            };

            String[] locLabels = new String[]{
                    getLang(R.string.chart_accounts),
                    getLang(R.string.chart_materials),
                    getLang(R.string.warehouse_list),
                    getLang(R.string.manual_inventory),
                    getLang(R.string.appointments),
                    "-",

                    getLang(R.string.card_accounts),
                    getLang(R.string.card_customers_supplier),
                    getLang(R.string.card_materials),
                    getLang(R.string.card_groups),
                    "-",

                    getLang(R.string.card_waiters),
                    getLang(R.string.card_tables),
                    getLang(R.string.card_showrooms),
                    getLang(R.string.card_parts),
                    getLang(R.string.card_stores),

                    getLang(R.string.card_notes),
                    getLang(R.string.card_notes_orders),
                    getLang(R.string.card_printers),
                    getLang(R.string.barcode_printer),
                    getLang(R.string.card_taxes),
                    getLang(R.string.card_prices),
                    getLang(R.string.card_company_branches),
                    getLang(R.string.search_window),
                    getLang(R.string.card_appointments),
                    getLang(R.string.types_appointments),
                    getLang(R.string.smart_input),
                    getLang(R.string.card_cost),
                    getLang(R.string.card_currencies),
                    getLang(R.string.exchange_rates_bulletin),
                    getLang(R.string.offers_materials),
                    getLang(R.string.card_employees),
                    getLang(R.string.card_permanences),
                    getLang(R.string.employee_permanence),
                    getLang(R.string.card_users)
            };

            int[] locIcons = new int[]{
                    R.drawable.but_chart_accounts,
                    R.drawable.but_chart_materials,
                    R.drawable.but_inventory,
                    R.drawable.but_inventory,
                    R.drawable.but_appointments,
                    0,

                    R.drawable.but_accounts,
                    R.drawable.but_customers,
                    R.drawable.but_material,
                    R.drawable.but_groups,
                    0,

                    R.drawable.but_waiters,
                    R.drawable.but_tables,
                    R.drawable.but_showrooms,
                    R.drawable.but_parts,
                    R.drawable.but_stores,
                    R.drawable.but_notes,
                    R.drawable.but_notes,
                    R.drawable.but_printers,
                    R.drawable.but_barcode,
                    R.drawable.but_taxes,
                    R.drawable.but_prices,
                    R.drawable.but_branch,
                    R.drawable.but_material,
                    R.drawable.but_appointments,
                    R.drawable.but_types_appointments,
                    R.drawable.but_material,
                    R.drawable.but_cost_center,
                    R.drawable.but_currencies,
                    R.drawable.but_exchange_rates,
                    R.drawable.but_offers,
                    R.drawable.but_employees,
                    R.drawable.but_employee_permanence,
                    R.drawable.but_appointments,
                    R.drawable.but_users
            };

            // 35 matches the length of the three lists above. A longer list would lose its tail
            // here, and a shorter one would throw.
            String[] ids = new String[35];
            String[] labels = new String[35];
            int[] icons = new int[35];
            result.slot1 = ids;
            result.slot2 = labels;
            result.slot3 = icons;

            for (int i = 0; i < ids.length; i++) {
                ids[i] = locIds[i];
                labels[i] = locLabels[i];
                icons[i] = locIcons[i];
            }

            // As in buildBondsMenu, count skips the hidden rows with an empty id and the separator
            // rows marked "-".
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equals("") && !ids[i].equals("-")) {
                    result.kind++;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc557", ex);
            return null;
        }
        return result;
    }

    // Base activity that rebuilds the application-wide settings held as static fields in SettingsStore
    // and AccountSelection, so every screen reads the same values after a reload.
	
	public void reloadLanguageDB() throws Exception {
		
		// Resets the settings to their defaults, adjusts them for the connection type and
		// billingMode, then reads every saved option over them, each read falling back to the
		// value set here. AppContext.connection must already be set, since its type is read
		// directly.
		ArbGlobal.addMes("reloadLanguageDB");
		ArbGlobal.addMes("reloadSetting: " + SettingsStore.getPreferencesName());
		
		// значения по умолчанию
		SettingsStore.indexStartScreen = 1;
		// billingMode 14 starts at screen 0, every other mode at screen 1.
		if (AccountUtils.billingMode == 14) {
			SettingsStore.indexStartScreen = 0;
		}
		SettingsStore.countRecentItems = 10;
		SettingsStore.isShowLatinBill = false;
		SettingsStore.isShowLatinName = false;
		SettingsStore.isShowImages = true;
		SettingsStore.isShowTotals = true;
		SettingsStore.isShowTaxes = true;
		SettingsStore.isShowCodeBill = false;
		SettingsStore.isShowCodeMaterial = true;
		SettingsStore.isShowCodeAccount = true;
		SettingsStore.isShowCodeStore = true;
		SettingsStore.isShowCodeBranch = true;
		SettingsStore.isShowCodeCostCenter = true;
		SettingsStore.isRemoteDatabase = false;
		SettingsStore.isShowCodeUser = false;
		SettingsStore.isLargeScreen = true;
		
		SettingsStore.isShowImages = true;
		
		SettingsStore.isPrintLogo = false;
		SettingsStore.isModifiedBillPos = false;
		SettingsStore.isConfirmSave = true;
		
		SettingsStore.isConfirmDelete = true;
		SettingsStore.isConfirmExit = true;
		SettingsStore.isConfirmPrint = true;
		
		SettingsStore.isShowAdmin = false;
		
		AccountSelection.isShowPostedBillRole = false;
		AccountSelection.isShowPostedBill = false;
		AccountSelection.isPostedBillReadOnly = false;
		
		SettingsStore.isPartManufacture = false;
		AccountSelection.isChangePriceTotalAcc = true;
		AccountSelection.isChangePriceTotalPos = false;
		AccountSelection.isEditTotalReadOnly = false;
		SettingsStore.isNoteEnabled = true;
		AccountSelection.isChangePriceBill = false;
		AccountSelection.isChangeDiscountBill = false;
		SettingsStore.isFingerprintEnabled = false;
		SettingsStore.isRemoteAccess = false;
		AccountSelection.isAllowCustNameRepeat = false;
		
		SettingsStore.isAutoBackup = true;
		SettingsStore.isPrintDemoEnabled = false;
		SettingsStore.isModifiedBillDB = false;
		
		SettingsStore.isCostByWarehouse = false;
		SettingsStore.isShowLatinReport = false;
		
		SettingsStore.isCostByCostCenter = true;
		SettingsStore.isCostByBranch = true;
		
		AccountSelection.isAutoChangeCurrencyBill = true;
		AccountSelection.isAutoChangeCurrencyEntry = false;
		AccountSelection.currencyDecimalCount = 3;
		AccountSelection.isShowSalesOrder = false;
		AccountSelection.isShowPurchaseOrder = false;
		AccountSelection.isShowSalesOrderDistribution = false;
		
		SettingsStore.isCostByUser = false;
		AccountSelection.isTaxPrintQr = false;
		
		SettingsStore.isStockEnabled = false;
		SettingsStore.isPrintImageSmall = false;
		
		SettingsStore.isEditPostedBill = true;
		SettingsStore.isEditPostedEntry = false;
		
		SettingsStore.isDemoLogged = false;
		
		SettingsStore.isShowStartGuide = true;
		
		SettingsStore.listDataFolders = "Data;";
		
		SettingsStore.defaultBranchGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.exchangeRateDefault = 1.0;
		AccountSelection.typeMoveHR = 1;
		AccountSelection.maxDaily = 100;
		
		SettingsStore.typeCalDiscExtra = 0;
		
		SettingsStore.isReceiptEnabled = false;
		SettingsStore.isTableEnabled = false;
		SettingsStore.isIncludeVATCostEntry = false;
		SettingsStore.isIncludeAccBalancePOS = true;
		SettingsStore.isRetryOnFail = false;
		
		SettingsStore.isIncludeVATCostReport = false;
		
		SettingsStore.isCheckBalanceOffline = false;
		
		SettingsStore.isBalanceMatDate = false;
		
		AccountSelection.openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
		AccountSelection.openTableMaterials2 = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.isShowBillAlert = true;
		
		SettingsStore.isTrialExpired = false;
		
		SettingsStore.isSearchOpen = false;
		
		SettingsStore.isPostByTurnover = false;
		
		AccountSelection.isUsePrinterEpsonOld = false;
		
		AccountSelection.isUsePrinterSunmiOld = false;
		
		AccountSelection.isShowNameReportSend = true;
		AccountSelection.isShowNameReportPrint = true;
		
		SettingsStore.isBalanceAccDate = false;
		SettingsStore.isPartDelivery = false;
		
		SettingsStore.isUseTranslations = false;
		SettingsStore.isCashDrawer = false;
		
		AccountSelection.isPermanenceHR = false;
		
		AccountSelection.isUsePrinterGenericOld = false;
		
		SettingsStore.isMigrated = false;
		SettingsStore.isShowLogo = true;
		
		AccountSelection.isActivationOptions = false;
		
		AccountSelection.isSaveMaterialsEachTime = false;
		
		SettingsStore.isForceCostCustAuto = false;
		
		SettingsStore.isCompactMode = false;
		
		SettingsStore.isShowImageSearch = false;
		
		AccountSelection.isExecuteBill = true;
		
		SettingsStore.isUserBranchOnly = false;
		
		AccountSelection.isProgrammedPosting = true;
		
		AccountSelection.isFullEdition = true;
		AccountSelection.isPrintPlace = false;
		
		AccountSelection.isClassicReceipt = true;
		
		AccountSelection.isReportPrintOnly = false;

		// The LCD colours are RGB values without alpha: 0xff00 is pure green, 0xff pure blue and
		// 0xf5f5f5 a light grey.
		AccountSelection.colorGreen = 0xff00;
		AccountSelection.colorBlue = 0xff;
		AccountSelection.colorLightGray = 0xf5f5f5;

		AccountSelection.soundRoleSystem = 0;

		AccountSelection.limitAmountAlert2 = 0.0;

		AccountSelection.isShowLCD = true;
		AccountSelection.isAutoBackup2 = true;

		SettingsStore.isCustomerEnabled    = false;
		SettingsStore.isBackupOnExit = false;
		SettingsStore.isFirstLaunch = false;
		
		SettingsStore.isLocked  = false;
		
		SettingsStore.isBackupRunning    = false;
		
		SettingsStore.isShowReports = false;
		
		SettingsStore.isSqliteSupported = true;
		SettingsStore.isMatWarehouseAutoAll = true;
		
		SettingsStore.isRecalculate = false;
		
		SettingsStore.isMapDarkMode = false;
		
		SettingsStore.isMapSatellite = false;
		
		SettingsStore.isMultiBranch = false;
		
		SettingsStore.isMapTraffic = false;
		SettingsStore.isMapBuildings = false;
		SettingsStore.isMapCompass = false;
		
		AccountSelection.isPrintMainMaterials = true;
		
		AccountSelection.isAccumulationMaterialInPrinter = false;
		
		AccountSelection.isCheckTotalSecondPrinter = false;
		
		AccountSelection.isTableAutoTransfer = true;
		
		AccountSelection.isSaveTableExtended = true;
		
		AccountSelection.isShowReservedQty = false;
		
		SettingsStore.isSyncRunning = false;
		
		AccountSelection.isGiftTaxPrint = false;
		AccountSelection.isGiftPrint = false;
		
		AccountSelection.isManufacturedMaterial = false;
		 
		AccountSelection.isUseUnityOneSales = true;
		
		AccountSelection.isCustMapOnlyDistribution = false;
		
		AccountSelection.isSalesOrderDistribution = false;
		
		AccountSelection.locationSearchDistribution = 70.0;
		
		SettingsStore.defaultSystemGUID = "00000000-0000-0000-0000-000000000000";
		SettingsStore.cachedCompanyGUID = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.decimalSeparatorIndex = 0;
		
		SettingsStore.groupSeparatorIndex = 0;
		
		SettingsStore.dateFormatLength = 6;
		
		// The start date defaults to today, and the closing date to the 31st of December of this
		// year.
		SettingsStore.serverAddress = AppContext.getDateNow();
		
		// конец текущего года
		String closingDate;
		try {
			Date date = new Date();
			// The pattern writes the current year followed by the literal -12-31.
			closingDate = new SimpleDateFormat("yyyy-12-31", Locale.US).format(date);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc326", ex);
			closingDate = "2021-12-31";
		}
		
		SettingsStore.lastCommand = closingDate;
		
		SettingsStore.lastQuery = AppContext.getDateNow();
		
		SettingsStore.retryCount = 0;
		SettingsStore.errorCount = 0;
		
		SettingsStore.isMultiAssemblingMaterial = true;
		
		SettingsStore.primaryBuildNumber = 3309;
		SettingsStore.secondaryBuildNumber = 2528;
		
		SettingsStore.demoPrintLimit = -1;

		AccountSelection.countColumnsPos    = 5;
		AccountSelection.countRowsPos    = 4;

		AccountSelection.countColumnsGroups = 3;
		
		AccountSelection.countRowsGroups = 3;
		
		AccountSelection.countColumnsTables = 2;

		AccountSelection.sizeImageSearch = 11;
		
		AccountSelection.indexSearchLatin = 0;

		AccountSelection.sizeLogo = 5;
		
		AccountSelection.sizeLogoPrint = 5;
		
		AccountSelection.countColumnsMaterials = 4;
		
		AccountSelection.countMaterialsPage = 10;
		
		AccountSelection.countGroupsPage = 10;
		
		SettingsStore.lastTotal = 0.0;
		
		SettingsStore.lastDiscount = 0.0;
		
		SettingsStore.lastAmount = 0.0;
		
		AccountSelection.maxActBalance = 2500.0;
		
		AccountSelection.maxActDay = 35;
		
		AccountSelection.lastActDay = 0;
		
		AccountSelection.isActHideTransfer = false;
		
		AccountSelection.decimalNumberCalc = 4;
		
		AccountSelection.roundIntegerMode = 1;
		
		SettingsStore.decimalPlaces = 2;
		
		SettingsStore.maxItems = 3;
		
		SettingsStore.defaultAccessLevel = 3;
		
		SettingsStore.maxTableCount = 100;
		
		AccountSelection.phoneCountryIndex = 1;
		AccountSelection.phoneLengthDef = 0;
		
		AccountSelection.periodMonthBackup = 1;
		AccountSelection.startMonthBackup = 0;
		
		AccountSelection.defaultBackupGUID = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.columnCount = 2;
		SettingsStore.copyCount = 2;
		
		SettingsStore.isExportMySQL = false;
		
		SettingsStore.maxRetry = 3;
		
		AccountSelection.copiesPrintBill = 1;
		AccountSelection.copiesPrintKitchen = 1;
		
		SettingsStore.printScaleSmall = 1.5;
		SettingsStore.printScaleLarge = 2.0;
		SettingsStore.printMarginSize = 10;
		
		SettingsStore.printScale = 1.0;
		SettingsStore.minimumAmount = 0.0;
		
		AccountSelection.defaultCustomerPosGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultSupplierPosGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultStorePosGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultCostCenterPosGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.defaultCurrencyPosGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.assemblePosDef = "00000000-0000-0000-0000-000000000000";
		AccountSelection.disassemblyPosDef = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.defaultCustomerGUID = "00000000-0000-0000-0000-000000000000";
		SettingsStore.defaultSupplierGUID = "00000000-0000-0000-0000-000000000000";
		SettingsStore.defaultEmployeeGUID = "00000000-0000-0000-0000-000000000000";
		SettingsStore.defaultDelegateGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.defaultDriverGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultVehicleGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultRouteGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.defaultBranchPosGUID = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.defaultCostCenterGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.defaultTaxGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.defaultTax2GUID = "00000000-0000-0000-0000-000000000000";
		
		SettingsStore.nullGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.defaultBoxPosGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultBankPosGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultCardPosGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultGiftPosGUID = "00000000-0000-0000-0000-000000000000";
		AccountSelection.defaultPaypalPosGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.isPrintKitchen = true;
		
		AccountSelection.isPrintCashier = true;
		
		AccountSelection.isSavePrint = false;
		
		SettingsStore.isDocumentEnabled = true;
		
		SettingsStore.isConfirmEnabled = false;
		
		SettingsStore.isAutoRefresh = true;
		
		SettingsStore.indexPrintFont = 0;
		SettingsStore.indexPrintFontSize = 0;
		
		AccountSelection.timerScreenSaver = 10;
		
		AccountSelection.isShowCustomerBill = false;
		AccountSelection.isShowSupplierBill = false;
		AccountSelection.isShowEmployeeBill = false;
		
		SettingsStore.isPrintOnSave = true;
		
		SettingsStore.defaultPatternGUID = "00000000-0000-0000-0000-000000000000";
		
		AccountSelection.isAllowPaymentHigherBill = false;
		
		AccountSelection.typeMatTaxSa25 = 0;
		
		AccountSelection.isAutoSubEmployee = false;
		
		AccountSelection.isSaveStoreOperations = true;

		AccountSelection.isSaveFromStart = false;
		
		AccountSelection.isUseDropDownLists = true;
		
		AccountSelection.isUseBranchNumber = false;
		
		AccountSelection.isManualPosting = false;
		
		AccountSelection.isAutoPosting = false;
		AccountSelection.isSelectBaseList = false;
		
		AccountSelection.isPrintRecipe = false;

		AccountSelection.isShowTotalNet = true;
		SettingsStore.isAssignUser = false;
		
		AccountSelection.isCheckManufactureOrder = true;
		AccountSelection.isAlertManufactureOrder = false;
		
		AccountSelection.isManufactureRefuse = true;
		AccountSelection.isManufactureExchange = false;
		
		AccountSelection.isChangePriceManufacture = true;
		AccountSelection.isChangePriceService = true;
		AccountSelection.isChangePriceProduction = true;
		AccountSelection.isChangePriceManufactureBill = true;
		
		AccountSelection.isSaveManufactureResult = false;
		AccountSelection.isAutoAddRawMaterials = false;
		
		AccountSelection.isManufactureStage = false;
		
		AccountSelection.isManufactureWaste = false;
		
		AccountSelection.isManufactureQuality = false;
		
		AccountSelection.isAccountSaveBill = true;
		
		AccountSelection.isShowMaterialNote = false;
		
		AccountSelection.isShowBillNote = false;

		AccountSelection.isUseFunctionKeysHR = false;
		
		AccountSelection.isNumberRegisterMerge = false;
		
		AccountSelection.isShowReturnsPayments = false;
		
		AccountSelection.isSourcePosStatement = false;
		
		AccountSelection.isOpenEntryPreviousBalance = false;
		
		AccountSelection.isShowBranchAll = false;
		
		AccountSelection.isShowSimpleCustomers = false;
		
		AccountSelection.isShowLatinSearch = true;
		
		AccountSelection.isLatinMostly = false;
		
		AccountSelection.isHidePackageList = false;

		AccountSelection.isOffersMoreMats = false;
		
		AccountSelection.isOffersShowUnity = false;
		
		AccountSelection.isLimitSinglePayment = false;
		
		SettingsStore.isSyncReady = true;
		SettingsStore.isBarcodeOn = true;
		SettingsStore.isLogOn = true;
		SettingsStore.isDisplayReady = false;
		SettingsStore.isHelpActive = false;
		SettingsStore.isShowSplash = true;
		SettingsStore.isReadonly = false;
		SettingsStore.isLicensed = false;
		SettingsStore.isAutoPrint = true;
		SettingsStore.isRestricted = false;
		
		AccountSelection.isMatWorthlessWarning = false;
		
		SettingsStore.isShowTips = true;
		SettingsStore.isShowHints = true;
		
		AccountSelection.isRestartNumberDay = false;
		AccountSelection.isQuickPriceTotal = true;
		AccountSelection.isShowQuickQty = false;
		AccountSelection.isShowQuickDiscount = false;
		
		AccountSelection.isSmallSpacing = false;
		
		AccountSelection.isAutoCloseExecution = false;
		
		AccountSelection.isPrintWithoutReasons = false;
		
		AccountSelection.isResetLoyaltyCards = false;
		
		AccountSelection.isLoyaltyCards = false;
		
		SettingsStore.isShowNotes = true;
		SettingsStore.isShowNotesPrint = false;
		
		SettingsStore.isRequireNotes = false;
		
		AccountSelection.isSelectBonusCardFirst = false;
		
		AccountSelection.isUsePriceLastCardReport = true;
		
		AccountSelection.isUsePriceLastCardCost = false;
		
		AccountSelection.isTableTransferPrint = false;
		
		SettingsStore.isSqlServerFeatures = true;
		
		SettingsStore.isAccNatureWarning = false;
		SettingsStore.isAccBalancesWarning = false;
		
		SettingsStore.isAccountEnabled = true;
		SettingsStore.indexPrintMode = 1;
		
		SettingsStore.isDemoMode = false;
		SettingsStore.isBusinessFeature = false;
		
		SettingsStore.isSingleUser = false;
		SettingsStore.isDeliveryFeature = false;
		
		SettingsStore.isPosFeature = false;
		
		SettingsStore.isPartPointSystem = false;
		
		AccountSelection.countDaysReminder = 30;
		AccountSelection.printHeader = "";
		AccountSelection.printFooter = "";
		AccountSelection.printTitle = "";
		AccountSelection.printNote = "";
		AccountSelection.printAddress = "";
		AccountSelection.printSlogan = "";
		
		SettingsStore.defaultNote  = "";

		AccountSelection.indexQuickPeriod = 0;
		
		SettingsStore.closingTime   = "00:00";
		
		AccountSelection.recipeInstruction = "";
		
		AccountSelection.recipeNote = "";
		
		AccountSelection.recipeDescriptionMode = 0;
		
		AccountSelection.lastBillNumber = 0;
		
		AccountSelection.lastEntryNumber = 0;

		AccountSelection.lastOrderNumber = 0;
		
		AccountSelection.lastReceiptNumber = 0;
		
		AccountSelection.countRepeatWarnings = -1;
		
		SettingsStore.isAutoUpdate = false;
		SettingsStore.isDeviceLinked = false;
		
		// Country code 3 raises the amount limit to 1,000,000 and turns on isRestricted; every
		// other country turns on isModifiedBillDB.
		if (AccountUtils.getCountryCode(false) == 3){
			AccountSelection.limitAmountAlert2 = 1E06;
			
			SettingsStore.isRestricted = true;
		} else {
			SettingsStore.isModifiedBillDB = true;
		}
			
		// The isLargeScreen default is replaced by what SettingsStore.isLargeScreen() reports.
		SettingsStore.isLargeScreen = SettingsStore.isLargeScreen();

		AccountSelection.isAutoBackup2 = false;
		
		// Automatic backup and the local database flag both follow the connection type: SQLite2 is
		// local and backs up automatically.
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2){
			AccountSelection.isAutoBackup2 = true;
		}
		SettingsStore.isRemoteDatabase = true;
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2){
			SettingsStore.isRemoteDatabase = false;
		}
		
		// настройки в зависимости от редакции
		AccountSelection.isFullEdition = true;
		if (AccountUtils.billingMode == 2){
			AccountSelection.isFullEdition = false;
		}
		if (AccountUtils.billingMode == 3){
			AccountSelection.isFullEdition = false;
		}
		if (AccountUtils.billingMode == 5){
			AccountSelection.isFullEdition = false;
		}
		if (AccountUtils.billingMode == 14){
			AccountSelection.isFullEdition = false;
		}
		
		// indexPrintMode is 1 for every mode except 12 and 13, which then set it to 0 below.
		if (AccountUtils.billingMode == 12){
		} else if (AccountUtils.billingMode == 13){
		} else{
			SettingsStore.indexPrintMode = 1;
		}
		
		// billingMode 13, 11 and 14 default to access level 1. The saved option showUnityCount can
		// still override this further down.
		if (AccountUtils.billingMode == 13){
			SettingsStore.defaultAccessLevel = 1;
		}
		if (AccountUtils.billingMode == 11){
			SettingsStore.defaultAccessLevel = 1;
		}
		if (AccountUtils.billingMode == 14){
			SettingsStore.defaultAccessLevel = 1;
		}
		
		// SQLite2, MySQL and Web connections turn off the SQL Server features.
		SettingsStore.isSqlServerFeatures = true;
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.SQLite2){
			SettingsStore.isSqlServerFeatures = false;
		}
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.MySQL){
			SettingsStore.isSqlServerFeatures = false;
		}
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.Web){
			SettingsStore.isSqlServerFeatures = false;
		}
		
		// billingMode 12, 13 and 14 turn accounting off and set editionLimit to 0. billingMode 4,
		// 5, 2 and 3 get limits of 25 or 50.
		if (AccountUtils.billingMode == 12){
			SettingsStore.isAccountEnabled = false;
			SettingsStore.indexPrintMode = 0;
			SettingsStore.editionLimit = 0;
		}
		if (AccountUtils.billingMode == 13){
			SettingsStore.isAccountEnabled = false;
			SettingsStore.indexPrintMode = 0;
			SettingsStore.editionLimit = 0;
		}
		if (AccountUtils.billingMode == 14){
			SettingsStore.isAccountEnabled = false;
			SettingsStore.editionLimit = 0;
			
			AccountSelection.isSmallSpacing = true;
			
			SettingsStore.isShowTotals = false;
			SettingsStore.isShowStartGuide = false;
		}
		if (AccountUtils.billingMode == 4){
			SettingsStore.editionLimit = 25;
			SettingsStore.isShowStartGuide = false;
		}
		if (AccountUtils.billingMode == 5){
			SettingsStore.editionLimit = 50;
		}
		if (AccountUtils.billingMode == 2){
			SettingsStore.editionLimit = 50;
		}
		if (AccountUtils.billingMode == 3){
			SettingsStore.editionLimit = 50;
		}
		if (AccountUtils.billingMode == 6){
			AccountSelection.isExecuteBill = true;
			
			AccountSelection.countColumnsPos    = 3;
			
			SettingsStore.isLargeScreen = true;
		}
		if (AccountUtils.billingMode == 9){
			AccountSelection.isExecuteBill = true;
		}
		if (AccountUtils.billingMode == 10){
			AccountSelection.isExecuteBill = true;
		}
		// MSSQL connections turn off saving store operations and drop-down lists.
		if (AppContext.connection.type == ArbSQLClass.TypeSQL.MSSQL){
			AccountSelection.isSaveStoreOperations = false;
			AccountSelection.isUseDropDownLists = false;
		}
		
		// Local and shared settings load after the defaults, so their values win over them.
		SettingsStore.loadSettingsLocal();
		
		SettingsStore.loadSettingsShared();
		
		// чтение сохранённых настроек
		SettingsStore.cachedHostGUID = SettingsStore.readOptionGlobal("printer_Default_DB", "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2");
		SettingsStore.readOptionGlobal("store_Default_DB", "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2");
		SettingsStore.companyDefault = SettingsStore.readOptionGlobal("company_Default_DB", "8A17E273-2DB1-44A6-BEB7-66318D4F9A39");
		SettingsStore.cachedPrinterGUID = SettingsStore.readOptionGlobal("currency_Default_DB", "9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9");
		SettingsStore.cachedTerminalGUID = SettingsStore.readOptionGlobal("userAdmin_Default_DB", "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2");
		SettingsStore.cachedCustomerGUID = SettingsStore.readOptionGlobal("customerCash_Default_DB", "E7F21F09-86BA-4784-BE31-7E13BB6A9492");
		SettingsStore.cachedStaffGUID = SettingsStore.readOptionGlobal("supplierCash_Default_DB", "E7F21F09-96BA-4784-BE91-9E13BB6A9499");
		SettingsStore.cachedWaiterGUID = SettingsStore.readOptionGlobal("accountBudget_Default_DB", "57CD48F6-B213-4717-A425-90068E56EFCD");
		SettingsStore.cachedTableGUID = SettingsStore.readOptionGlobal("accountProfit_Default_DB", "318BF0B0-8266-4F6E-8C9D-D75E3F42C0B2");
		SettingsStore.readOptionGlobal("accountTrading_Default_DB", "ACA3EDF2-6F7E-4573-A308-ECA595338520");
		SettingsStore.cachedOutletGUID = SettingsStore.readOptionGlobal("accountBox_Default_DB", "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C");
		SettingsStore.cachedCategoryGUID = SettingsStore.readOptionGlobal("accountBank_Default_DB", "35FEBB40-3C8C-4128-B25F-57DA55DB125A");
		SettingsStore.accEndPeriodInventoryDefault = SettingsStore.readOptionGlobal("accEndPeriodInventory_Default_DB", "95124C29-8EF8-462B-8A56-5540646CA31F");
		SettingsStore.accLastTimeGoodsDefault = SettingsStore.readOptionGlobal("accLastTimeGoods_Default_DB", "280C65EE-D462-45F1-A169-5F4AD3ED9210");
		SettingsStore.cachedOrderGUID = SettingsStore.readOptionGlobal("accountCurrentLiabilities_Default_DB", "F82E60AD-62EF-4069-9E28-9E576CCD9AC9");
		SettingsStore.accountMerchandiseFirstTermDefault = SettingsStore.readOptionGlobal("accountMerchandiseFirstTerm_Default_DB", "7A6A6172-8912-405D-92A5-7059E5464F4F");
		SettingsStore.cachedItemGUID = SettingsStore.readOptionGlobal("parentCustomer_Default_DB", "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38");
		SettingsStore.cachedReceiptGUID = SettingsStore.readOptionGlobal("parentSupplier_Default_DB", "1A1C59D1-7CED-409A-87F6-FA7580CADADB");
		SettingsStore.cachedOptionsGUID = SettingsStore.readOptionGlobal("parentEmployee_Default_DB", "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48");
		SettingsStore.cachedBrandGUID = SettingsStore.readOptionGlobal("patternPos_Default_DB", "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.readOptionGlobal("patternDisabilityPos_Default_DB", "3DD5CE8C-6376-7CD3-B4DD-89FD4D713CF6");
		SettingsStore.readOptionGlobal("patternSurplusPos_Default_DB", "2DD5CE8C-6375-7CD2-B3DD-89FD4D713CF5");
		SettingsStore.readOptionGlobal("patternFirstPeriodInventory_Default_DB", "8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.cachedReportGUID = SettingsStore.readOptionGlobal("patternStoreOut_Default_DB", "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.cachedShiftGUID = SettingsStore.readOptionGlobal("patternStoreIn_Default_DB", "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.cachedSessionGUID = SettingsStore.readOptionGlobal("patternReadyProductIn_Default_DB", "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.cachedAccountGUID = SettingsStore.readOptionGlobal("patternRawProductsOut_Default_DB", "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.patternAssembleDefault = SettingsStore.readOptionGlobal("patternAssemble_Default_DB", "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2");
		SettingsStore.patternDisassemblyDefault = SettingsStore.readOptionGlobal("patternDisassembly_Default_DB", "9DC8CE8C-9377-9CD9-B2DD-88FD3D813CF3");
		SettingsStore.readOptionGlobal("patternPurchase_Default_DB", "8DC7CE8C-5271-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.cachedWarehouseGUID = SettingsStore.readOptionGlobal("patternSales_Default_DB", "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2");
		SettingsStore.cachedSupplierGUID = SettingsStore.readOptionGlobal("patternOpening_Default_DB", "8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2");
		SettingsStore.patternReceiptDefault = SettingsStore.readOptionGlobal("patternReceipt_Default_DB", "8DD7CE8C-6271-6CD1-B2DD-89FD4D713CF2");
		SettingsStore.cachedRegionGUID = SettingsStore.readOptionGlobal("patternPayment_Default_DB", "8DD7CE8C-6272-6CD1-B2DD-89FD4D713CF2");
		
		// AccountSelection applies its own defaults before the per-option reads below.
		AccountSelection.applyDefaults();
		
		SettingsStore.isMultiAssemblingMaterial = SettingsParser.parseBool("isMultiAssemblingMaterial", "00000000-0000-0000-0000-000000000000", SettingsStore.isMultiAssemblingMaterial);
		
		AccountSelection.isAccumulationMaterialInPrinter = SettingsParser.parseBool("isAccumulationMaterialInPrinter", "00000000-0000-0000-0000-000000000000", AccountSelection.isAccumulationMaterialInPrinter);
		
		SettingsStore.isModifiedBillDB = SettingsParser.parseBool("isModifiedBillDB", "00000000-0000-0000-0000-000000000000", SettingsStore.isModifiedBillDB);

		SettingsStore.maxRetry = SettingsStore.readOptionInt(SettingsStore.maxRetry, "indexPrintQrType", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.isCostByWarehouse = SettingsParser.parseBool("isCostByWarehouse", "00000000-0000-0000-0000-000000000000", SettingsStore.isCostByWarehouse);
		
		SettingsStore.isCostByCostCenter = SettingsParser.parseBool("isCostByCostCenter", "00000000-0000-0000-0000-000000000000", SettingsStore.isCostByCostCenter);
		
		AccountSelection.colorGreen = SettingsStore.readOptionInt(AccountSelection.colorGreen, "colorScreenLCD", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.colorBlue = SettingsStore.readOptionInt(AccountSelection.colorBlue, "colorAlarmLCD", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.colorLightGray = SettingsStore.readOptionInt(AccountSelection.colorLightGray, "colorGeneralLCD", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.soundRoleSystem = SettingsStore.readOptionInt(AccountSelection.soundRoleSystem, "soundRoleSystem", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.limitAmountAlert2 = SettingsStore.readDoubleOption("limitAmountAlert2", "00000000-0000-0000-0000-000000000000", AccountSelection.limitAmountAlert2);
		
		SettingsStore.selectedIndex = SettingsStore.readOptionInt(SettingsStore.selectedIndex, "indexLangPrint", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.lastIndex = SettingsStore.readOptionInt(SettingsStore.lastIndex, "indexLangPrinter", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.pendingCount = SettingsStore.readOptionInt(0, "indexLangDB", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.startLangDB = SettingsParser.parseBool("startLangDB", "00000000-0000-0000-0000-000000000000", true);
		
		AccountSelection.isAccountSaveBill = SettingsParser.parseBool("isAccountSaveBill", "00000000-0000-0000-0000-000000000000", AccountSelection.isAccountSaveBill);
		
		SettingsStore.isDemoLogged = SettingsParser.parseBool("isSaveImageMSSQL", "00000000-0000-0000-0000-000000000000", SettingsStore.isDemoLogged);
		
		SettingsStore.isAccNatureWarning = SettingsParser.parseBool("isAccNatureWarning", "00000000-0000-0000-0000-000000000000", SettingsStore.isAccNatureWarning);
		
		SettingsStore.isAccBalancesWarning = SettingsParser.parseBool("isAccBalancesWarning", "00000000-0000-0000-0000-000000000000", SettingsStore.isAccBalancesWarning);
		
		SettingsStore.isBalanceAccDate = SettingsParser.parseBool("isBalanceAccDate", "00000000-0000-0000-0000-000000000000", SettingsStore.isBalanceAccDate);
		
		SettingsStore.lastTotal = SettingsStore.readDoubleOption("roundPriceMaterialPos", "00000000-0000-0000-0000-000000000000", SettingsStore.lastTotal);
		
		SettingsStore.lastDiscount = SettingsStore.readDoubleOption("roundPriceMaterialOtherCurrencyPos", "00000000-0000-0000-0000-000000000000", SettingsStore.lastDiscount);
		
		SettingsStore.lastAmount = SettingsStore.readDoubleOption("lastFastBalance", "00000000-0000-0000-0000-000000000000", SettingsStore.lastAmount);
		
		AccountSelection.maxActBalance = SettingsStore.readDoubleOption("maxActBalance", "00000000-0000-0000-0000-000000000000", AccountSelection.maxActBalance); 
				
		AccountSelection.maxActDay = SettingsStore.readOptionInt(AccountSelection.maxActDay, "maxActDay", "00000000-0000-0000-0000-000000000000");

		AccountSelection.lastActDay = SettingsStore.readOptionInt(AccountSelection.lastActDay, "lastActDay", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.isActHideTransfer = SettingsParser.parseBool("isActHideTransfer", "00000000-0000-0000-0000-000000000000",  AccountSelection.isActHideTransfer);
		
		SettingsStore.decimalPlaces = SettingsStore.readOptionInt(SettingsStore.decimalPlaces, "decimalNumberPrice", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.openTableMaterials1 = SettingsStore.readOptionGlobal("openTableMaterials1", AccountSelection.openTableMaterials1);
		
		AccountSelection.openTableMaterials2 = SettingsStore.readOptionGlobal("openTableMaterials2", AccountSelection.openTableMaterials2);
		
		SettingsStore.maxItems = SettingsStore.readOptionInt(SettingsStore.maxItems, "decimalNumberQty", "00000000-0000-0000-0000-000000000000");

		SettingsStore.defaultAccessLevel = SettingsStore.readOptionInt(SettingsStore.defaultAccessLevel, "showUnityCount", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.isSavePrint = SettingsParser.parseBool("isSavePrint", "00000000-0000-0000-0000-000000000000", AccountSelection.isSavePrint);
		
		SettingsStore.isDocumentEnabled = SettingsParser.parseBool("isUseSpecialDesignDeliveryBill", "00000000-0000-0000-0000-000000000000", SettingsStore.isDocumentEnabled);
		
		SettingsStore.isPrintEnabled = SettingsParser.parseBool("isPrintBillByGroupsPos", "00000000-0000-0000-0000-000000000000", SettingsStore.isPrintEnabled);
		
		AccountSelection.typeMoveHR = SettingsStore.readOptionInt(AccountSelection.typeMoveHR, "typeMoveHR", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.isTaxPrintQr = SettingsParser.parseBool("isTaxPrintQr", "00000000-0000-0000-0000-000000000000", AccountSelection.isTaxPrintQr);
		
		SettingsStore.isStockEnabled = SettingsParser.parseBool("isPrintImageA4", "00000000-0000-0000-0000-000000000000", SettingsStore.isStockEnabled);
		
		SettingsStore.isConfirmEnabled = SettingsParser.parseBool("isExchangeMaterialsPOS", "00000000-0000-0000-0000-000000000000", SettingsStore.isConfirmEnabled);
		
		SettingsStore.isAutoRefresh = SettingsParser.parseBool("isIncludeQtyBalancePOS", "00000000-0000-0000-0000-000000000000", SettingsStore.isAutoRefresh);
		
		AccountSelection.assemblePosDef = SettingsStore.readOptionGlobal("assemblePosDef", SettingsStore.patternAssembleDefault);
		
		AccountSelection.disassemblyPosDef = SettingsStore.readOptionGlobal("disassemblyPosDef", SettingsStore.patternDisassemblyDefault);
		
		// A true isPatternsCodePrint only changes the default of isUseBranchNumber; a saved
		// isUseBranchNumber still wins.
		if (SettingsParser.parseBool("isPatternsCodePrint", "00000000-0000-0000-0000-000000000000", false)){
			AccountSelection.isUseBranchNumber = true;
		}
		
		AccountSelection.isUseBranchNumber = SettingsParser.parseBool("isUseBranchNumber", "00000000-0000-0000-0000-000000000000", AccountSelection.isUseBranchNumber);
		
		SettingsStore.isReceiptEnabled = SettingsParser.parseBool("isPartSizeProperties", "00000000-0000-0000-0000-000000000000", SettingsStore.isReceiptEnabled);
		
		SettingsStore.isTableEnabled = SettingsParser.parseBool("isPartColorProperties", "00000000-0000-0000-0000-000000000000", SettingsStore.isTableEnabled);
		
		SettingsStore.isIncludeAccBalancePOS = SettingsParser.parseBool("isIncludeAccBalancePOS", "00000000-0000-0000-0000-000000000000", SettingsStore.isIncludeAccBalancePOS);
		
		SettingsStore.isIncludeVATCostEntry = SettingsParser.parseBool("isInclidVATCostEntry", "00000000-0000-0000-0000-000000000000", SettingsStore.isIncludeVATCostEntry);
		
		AccountSelection.isAllowPaymentHigherBill = SettingsParser.parseBool("isAllowPaymentHigherBill", "00000000-0000-0000-0000-000000000000", AccountSelection.isAllowPaymentHigherBill);
		
		AccountSelection.isUsePriceLastCardReport = SettingsParser.parseBool("isUsePriceLastCardReport", "00000000-0000-0000-0000-000000000000", AccountSelection.isUsePriceLastCardReport);
		
		AccountSelection.isUsePriceLastCardCost = SettingsParser.parseBool("isUsePriceLastCardCost", "00000000-0000-0000-0000-000000000000", AccountSelection.isUsePriceLastCardCost);
		
		AccountSelection.isTableTransferPrint = SettingsParser.parseBool("isTableTransferPrint", "00000000-0000-0000-0000-000000000000", AccountSelection.isTableTransferPrint);
		
		SettingsStore.isRetryOnFail = SettingsParser.parseBool("isShowAlertAccPos", "00000000-0000-0000-0000-000000000000", SettingsStore.isRetryOnFail);
		
		SettingsStore.isIncludeVATCostReport = SettingsParser.parseBool("isInclidVATCostReport", "00000000-0000-0000-0000-000000000000", SettingsStore.isIncludeVATCostReport);
		
		SettingsStore.isCheckBalanceOffline = SettingsParser.parseBool("isCheckBalanceOffline", "00000000-0000-0000-0000-000000000000", SettingsStore.isCheckBalanceOffline);
		
		SettingsStore.isBalanceMatDate = SettingsParser.parseBool("isBalanceMatDate", "00000000-0000-0000-0000-000000000000", SettingsStore.isBalanceMatDate);
		
		SettingsStore.indexPrintFont = SettingsStore.readOptionInt(SettingsStore.indexPrintFont, "indexPrintFont", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.timerScreenSaver = SettingsStore.readOptionInt(AccountSelection.timerScreenSaver, "timerScreenSaver", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.isMatWorthlessWarning = SettingsParser.parseBool("isMatWorthlessWarning", "00000000-0000-0000-0000-000000000000", AccountSelection.isMatWorthlessWarning);
		
		AccountSelection.typeMatTaxSa25 = SettingsStore.readOptionInt(AccountSelection.typeMatTaxSa25, "typeMatTaxSa25", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.isAutoBackup = SettingsParser.parseBool("isShowBillNumber", "00000000-0000-0000-0000-000000000000", SettingsStore.isAutoBackup);
		
		SettingsStore.isCashDrawer = SettingsParser.parseBool("isUseMarginsPrintAndroid", "00000000-0000-0000-0000-000000000000", SettingsStore.isCashDrawer);
		
		AccountSelection.isNumberRegisterMerge = SettingsParser.parseBool("isNumberRegesterMerge", "00000000-0000-0000-0000-000000000000", AccountSelection.isNumberRegisterMerge);
		
		AccountSelection.isOffersMoreMats = SettingsParser.parseBool("isOffersMoreMats", "00000000-0000-0000-0000-000000000000", AccountSelection.isOffersMoreMats);
		
		AccountSelection.isOffersShowUnity = SettingsParser.parseBool("isOffersShowUnity", "00000000-0000-0000-0000-000000000000", AccountSelection.isOffersShowUnity);
		
		AccountSelection.startMonthBackup = SettingsStore.readOptionInt(AccountSelection.startMonthBackup, "startMonthBackup", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.typeCalDiscExtra = SettingsStore.readOptionInt(SettingsStore.typeCalDiscExtra, "typeCalDiscExtra", "00000000-0000-0000-0000-000000000000");
		
		// A saved beginYear sets the start date to January 1 of that year. Example: 2023 gives
		// "2023-01-01". A saved beginningDate still overrides it.
		int yearInt = SettingsStore.readOptionInt(0, "beginYear", "00000000-0000-0000-0000-000000000000");
		if (yearInt != 0){
			SettingsStore.serverAddress = yearInt + "-01-01";
		}
		
		SettingsStore.serverAddress = SettingsStore.readOption("beginningDate", SettingsStore.serverAddress,  "00000000-0000-0000-0000-000000000000");
		SettingsStore.lastCommand = SettingsStore.readOption("closingDate", SettingsStore.lastCommand,  "00000000-0000-0000-0000-000000000000");
		SettingsStore.lastQuery = SettingsStore.readOption("freezeDate", SettingsStore.lastQuery,  "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.retryCount = SettingsStore.readOptionInt(SettingsStore.retryCount, "typeFreeze", "00000000-0000-0000-0000-000000000000");
		SettingsStore.errorCount = SettingsStore.readOptionInt(SettingsStore.errorCount, "policyFreeze", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.isAutoChangeCurrencyBill = SettingsParser.parseBool("isAutoChangeCurrencyBill", "00000000-0000-0000-0000-000000000000", AccountSelection.isAutoChangeCurrencyBill);
		
		AccountSelection.isShowReturnsPayments = SettingsParser.parseBool("isShowReturnsPayments", "00000000-0000-0000-0000-000000000000", AccountSelection.isShowReturnsPayments);
		
		AccountSelection.isSourcePosStatement = SettingsParser.parseBool("isSourcePosStatement", "00000000-0000-0000-0000-000000000000", AccountSelection.isSourcePosStatement);
		
		AccountSelection.isOpenEntryPreviousBalance = SettingsParser.parseBool("isOpenEntryPreviousBalance", "00000000-0000-0000-0000-000000000000", AccountSelection.isOpenEntryPreviousBalance);
		
		AccountSelection.isShowSimpleCustomers = SettingsParser.parseBool("isShowSimpleCustomers", "00000000-0000-0000-0000-000000000000", AccountSelection.isShowSimpleCustomers);
		
		AccountSelection.isShowLatinSearch = SettingsParser.parseBool("isShowLatinSearch", "00000000-0000-0000-0000-000000000000", AccountSelection.isShowLatinSearch);
		
		SettingsStore.isShowImages = SettingsParser.parseBool("isShowLatinScreen", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowImages);
		SettingsStore.isShowLatinName = SettingsParser.parseBool("isShowLatinName", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowLatinName);
		SettingsStore.isShowTotals = SettingsParser.parseBool("isShowCodeCard", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowTotals);
		
		SettingsStore.isWaitingServer = SettingsParser.parseBool("isShowLatinCard", "00000000-0000-0000-0000-000000000000", SettingsStore.isWaitingServer);
		SettingsStore.isShowTaxes = SettingsParser.parseBool("isShowCodeCust", "00000000-0000-0000-0000-000000000000", SettingsStore.isShowTaxes);
		
		AccountSelection.isAutoBackup2 = SettingsParser.parseBool("isAutoBackup", "00000000-0000-0000-0000-000000000000", AccountSelection.isAutoBackup2);
		
		SettingsStore.isCustomerEnabled = SettingsParser.parseBool("isZipBackup", "00000000-0000-0000-0000-000000000000", SettingsStore.isCustomerEnabled);
		
		SettingsStore.isFirstLaunch = SettingsParser.parseBool("isMemoryBackup", "00000000-0000-0000-0000-000000000000", SettingsStore.isFirstLaunch);
		SettingsStore.isLocked = SettingsParser.parseBool("isDriveBackup",  "00000000-0000-0000-0000-000000000000", SettingsStore.isLocked);
		
		AccountSelection.isShowPostedBillRole = SettingsParser.parseBool("isShowPostedBillRole", "00000000-0000-0000-0000-000000000000", AccountSelection.isShowPostedBillRole);
		
		SettingsStore.isBackupRunning = SettingsParser.parseBool("isOneBackup",  "00000000-0000-0000-0000-000000000000", SettingsStore.isBackupRunning);
		
		SettingsStore.isShowReports = SettingsParser.parseBool("isOfflineBackup",  "00000000-0000-0000-0000-000000000000", SettingsStore.isShowReports);
		
		SettingsStore.isSyncRunning = SettingsParser.parseBool("isLockFiscalYear",  "00000000-0000-0000-0000-000000000000", SettingsStore.isSyncRunning);
		
		SettingsStore.isSqliteSupported = SettingsParser.parseBool("isMatWarehouseAuto2",  "00000000-0000-0000-0000-000000000000", SettingsStore.isSqliteSupported);
		
		SettingsStore.isRecalculate = SettingsParser.parseBool("isMatWarehouseHide",  "00000000-0000-0000-0000-000000000000", SettingsStore.isRecalculate);
		
		AccountSelection.isChangePriceTotalAcc = SettingsParser.parseBool("isChangePriceTotalAcc",   "00000000-0000-0000-0000-000000000000", AccountSelection.isChangePriceTotalAcc);
		
		AccountSelection.isChangePriceTotalPos = SettingsParser.parseBool("isChangePriceTotalPos",   "00000000-0000-0000-0000-000000000000", AccountSelection.isChangePriceTotalPos);
		
		AccountSelection.isEditTotalReadOnly = SettingsParser.parseBool("isEditTotalReadOnly",  "00000000-0000-0000-0000-000000000000", AccountSelection.isEditTotalReadOnly);
		
		SettingsStore.defaultSystemGUID = SettingsStore.readOptionGlobal("accEndPeriodInventory",  SettingsStore.accEndPeriodInventoryDefault);
		SettingsStore.cachedCompanyGUID = SettingsStore.readOptionGlobal("accLastTimeGoods",       SettingsStore.accLastTimeGoodsDefault);
		
		SettingsStore.isNoteEnabled = SettingsParser.parseBool("isAutoSizeImage",   "00000000-0000-0000-0000-000000000000", SettingsStore.isNoteEnabled);
		
		AccountSelection.isShowSalesOrderDistribution = SettingsParser.parseBool("isShowSalesOrderDistribution",   "00000000-0000-0000-0000-000000000000", AccountSelection.isShowSalesOrderDistribution);
		
		SettingsStore.isAccountEnabled = SettingsParser.parseBool("isPartPos",   "00000000-0000-0000-0000-000000000000", SettingsStore.isAccountEnabled);
		
		// isPartRestaurant gives indexPrintMode 1 or 0, and a saved partPosType then overrides
		// that.
		if (SettingsParser.parseBool("isPartRestaurant", "00000000-0000-0000-0000-000000000000", true)) {
			SettingsStore.indexPrintMode = 1;
		} else {
			SettingsStore.indexPrintMode = 0;
		}
		SettingsStore.indexPrintMode = SettingsStore.readOptionInt(SettingsStore.indexPrintMode, "partPosType",   "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.isDemoMode = SettingsParser.parseBool("isPartCurrency",   "00000000-0000-0000-0000-000000000000", SettingsStore.isDemoMode);
		
		SettingsStore.isBusinessFeature = SettingsParser.parseBool("isPartCostCenter",   "00000000-0000-0000-0000-000000000000", SettingsStore.isBusinessFeature);
		
		SettingsStore.isSingleUser = SettingsParser.parseBool("isPartHR",   "00000000-0000-0000-0000-000000000000", SettingsStore.isSingleUser);
		
		SettingsStore.isDeliveryFeature = SettingsParser.parseBool("isPartEMR",   "00000000-0000-0000-0000-000000000000", SettingsStore.isDeliveryFeature);
		
		SettingsStore.isPosFeature = SettingsParser.parseBool("isPartAppointments",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPosFeature);
		
		SettingsStore.isPartPointSystem = SettingsParser.parseBool("isPartPointSystem",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPartPointSystem);

		AccountSelection.isGiftTaxPrint = SettingsParser.parseBool("isGiftTaxtPrint",   "00000000-0000-0000-0000-000000000000", AccountSelection.isGiftTaxPrint);
		
		SettingsStore.isAutoUpdate = SettingsParser.parseBool("isUsePartialTranslations",   "00000000-0000-0000-0000-000000000000", SettingsStore.isAutoUpdate);
					
		SettingsStore.isDeviceLinked = SettingsParser.parseBool("isUsePrintTranslations",   "00000000-0000-0000-0000-000000000000", SettingsStore.isDeviceLinked);
		
		AccountSelection.isShowTotalNet = SettingsParser.parseBool("isShowTotalNet",   "00000000-0000-0000-0000-000000000000", AccountSelection.isShowTotalNet);
		
		SettingsStore.isSyncReady = SettingsParser.parseBool("isConsolidateNumberPOS",   "00000000-0000-0000-0000-000000000000", SettingsStore.isSyncReady);
		
		SettingsStore.isBarcodeOn = SettingsParser.parseBool("isConsolidateNumDayPOS",   "00000000-0000-0000-0000-000000000000", SettingsStore.isBarcodeOn);
		
		SettingsStore.isLogOn = SettingsParser.parseBool("isConsolidateTypePOS",   "00000000-0000-0000-0000-000000000000", SettingsStore.isLogOn);
		
		SettingsStore.isDisplayReady = SettingsParser.parseBool("isConsolidateTypeAcc",   "00000000-0000-0000-0000-000000000000", SettingsStore.isDisplayReady);
		
		SettingsStore.isShowSplash = SettingsParser.parseBool("isShowPayBank",   "00000000-0000-0000-0000-000000000000", SettingsStore.isShowSplash);
		
		SettingsStore.isHelpActive = SettingsParser.parseBool("isShowPayCreditCard",   "00000000-0000-0000-0000-000000000000", SettingsStore.isHelpActive);
		
		// Read as text and converted with ArbConvert.StrToBool, with the current value as text for
		// the default.
		String strIsShowPayGiftCard = SettingsStore.readOption("isShowPayGiftCard", Boolean.toString(SettingsStore.isReadonly), "00000000-0000-0000-0000-000000000000");
		SettingsStore.isReadonly = ArbConvert.StrToBool(strIsShowPayGiftCard);
		
		SettingsStore.isLicensed = SettingsParser.parseBool("isShowPayPaypal",   "00000000-0000-0000-0000-000000000000", SettingsStore.isLicensed);
		
		SettingsStore.isAutoPrint = SettingsParser.parseBool("isShowConfidentiality",   "00000000-0000-0000-0000-000000000000", SettingsStore.isAutoPrint);
		
		SettingsStore.isRestricted = SettingsParser.parseBool("isImposeTaxCardMaterial",   "00000000-0000-0000-0000-000000000000", SettingsStore.isRestricted);
		
		AccountSelection.isRestartNumberDay = SettingsParser.parseBool("isRestartNumberDay",   "00000000-0000-0000-0000-000000000000", AccountSelection.isRestartNumberDay);
		
		SettingsStore.minimumAmount = SettingsStore.readDoubleOption("roundPrint", "00000000-0000-0000-0000-000000000000", SettingsStore.minimumAmount);
		
		AccountSelection.isQuickPriceTotal = SettingsParser.parseBool("isQuickPriceTotal",   "00000000-0000-0000-0000-000000000000", AccountSelection.isQuickPriceTotal);
		
		SettingsStore.isMultiBranch = SettingsParser.parseBool("isMatWarehouseWarning",   "00000000-0000-0000-0000-000000000000", SettingsStore.isMultiBranch);
		
		SettingsStore.isFingerprintEnabled = SettingsParser.parseBool("isAllowNamesRepeat",   "00000000-0000-0000-0000-000000000000", SettingsStore.isFingerprintEnabled);
		
		SettingsStore.isRemoteAccess = SettingsParser.parseBool("isAllowPhoneRepeat",   "00000000-0000-0000-0000-000000000000", SettingsStore.isRemoteAccess);
		
		AccountSelection.isAllowCustNameRepeat = SettingsParser.parseBool("isAllowCustNameRepeat",   "00000000-0000-0000-0000-000000000000", AccountSelection.isAllowCustNameRepeat);
		
		SettingsStore.demoPrintLimit = SettingsStore.readOptionInt(SettingsStore.demoPrintLimit, "indexManufactureCast", "00000000-0000-0000-0000-000000000000");
		
		AccountSelection.isManufacturedMaterial = SettingsParser.parseBool("isManufacturedMaterial",   "00000000-0000-0000-0000-000000000000", AccountSelection.isManufacturedMaterial);
		
		AccountSelection.isUseUnityOneSales = SettingsParser.parseBool("isUseUnityOneSales",   "00000000-0000-0000-0000-000000000000", AccountSelection.isUseUnityOneSales);
		
		// The company GUID falls back to companyDefault. getCompanyInfo below loads the company
		// info for it.
		SettingsStore.nullGUID = SettingsStore.readOptionGlobal("companyInfoGUID", SettingsStore.companyDefault);
		
		AccountSelection.isCustMapOnlyDistribution = SettingsParser.parseBool("isCustMapOnlyDistribution",   "00000000-0000-0000-0000-000000000000", AccountSelection.isCustMapOnlyDistribution);
		
		AccountSelection.isSalesOrderDistribution = SettingsParser.parseBool("isSalesOrderDistribution",   "00000000-0000-0000-0000-000000000000", AccountSelection.isSalesOrderDistribution);
		
		AccountSelection.locationSearchDistribution = SettingsStore.readDoubleOption("locationSearchDistribution", "00000000-0000-0000-0000-000000000000", AccountSelection.locationSearchDistribution);
		
		AccountSelection.phoneLengthDef = SettingsStore.readOptionInt(AccountSelection.phoneLengthDef, "phoneLengthDef", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.columnCount = SettingsStore.readOptionInt(SettingsStore.columnCount, "countAdditionalCode", "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.copyCount = SettingsStore.readOptionInt(SettingsStore.copyCount, "countCodeMaterials", "00000000-0000-0000-0000-000000000000");
		
		String strIsForceCostCustAuto = SettingsStore.readOption("isForceCostCustAuto", Boolean.toString(SettingsStore.isForceCostCustAuto), "00000000-0000-0000-0000-000000000000");
		SettingsStore.isForceCostCustAuto = ArbConvert.StrToBool(strIsForceCostCustAuto);
		
		SettingsStore.isCompactMode = SettingsParser.parseBool("isUseBranchNamePrint",   "00000000-0000-0000-0000-000000000000", SettingsStore.isCompactMode);
		
		SettingsStore.closingTime = SettingsStore.readOption("mergeTime", SettingsStore.closingTime,  "00000000-0000-0000-0000-000000000000");
		
		SettingsStore.isShowAdmin = SettingsParser.parseBool("isUserStatus",   "00000000-0000-0000-0000-000000000000", SettingsStore.isShowAdmin);
		
		AccountSelection.isActivationOptions = SettingsParser.parseBool("isActivationOptions",   "00000000-0000-0000-0000-000000000000", AccountSelection.isActivationOptions);
		
		AccountSelection.isPermanenceHR = SettingsParser.parseBool("isPermanenceHR",   "00000000-0000-0000-0000-000000000000", AccountSelection.isPermanenceHR);
		
		SettingsStore.isMigrated = SettingsParser.parseBool("isUploadLogoImagesDB",   "00000000-0000-0000-0000-000000000000", SettingsStore.isMigrated);
		
		AccountSelection.isUsePrinterEpsonOld = SettingsParser.parseBool("isUsePrinterEpsonOld",   "00000000-0000-0000-0000-000000000000", AccountSelection.isUsePrinterEpsonOld);
		
		AccountSelection.isUsePrinterSunmiOld = SettingsParser.parseBool("isUsePrinterSunmiOld",   "00000000-0000-0000-0000-000000000000", AccountSelection.isUsePrinterSunmiOld);
		
		AccountSelection.isShowNameReportSend = SettingsParser.parseBool("isShowNameReportSend",   "00000000-0000-0000-0000-000000000000", AccountSelection.isShowNameReportSend);
		
		SettingsStore.isTrialExpired = SettingsParser.parseBool("isConsolidateNumberAcc",   "00000000-0000-0000-0000-000000000000", SettingsStore.isTrialExpired);
		
		SettingsStore.isSearchOpen = SettingsParser.parseBool("isConsolidateNumberBranch",   "00000000-0000-0000-0000-000000000000", SettingsStore.isSearchOpen);
		
		SettingsStore.isPrintDemoEnabled = SettingsParser.parseBool("isDeleteFinalDB",   "00000000-0000-0000-0000-000000000000", SettingsStore.isPrintDemoEnabled);

		AccountSelection.maxDaily = SettingsStore.readOptionInt(AccountSelection.maxDaily, "maxDaily", "00000000-0000-0000-0000-000000000000");
		
		// maxDaily is never below 25. Example: a saved 10 becomes 25.
		if (AccountSelection.maxDaily < 25){
			AccountSelection.maxDaily = 25;
		}
		
		AppContext.companyInfo = AppContext.getCompanyInfo(SettingsStore.nullGUID);

		// The database is repaired only when isRepairNeeded is set.
		if (SettingsStore.isRepairNeeded) {
			new DatabaseRepair(AppContext.getDb()).repairDatabase(false);
		}
		
		// UiActionTask 2 runs once every setting is loaded.
		runOnUiThread(new UiActionTask(this, 2));
	}
	

























    // clinics



    //HR


    @Override
    public boolean clickPart(TextPair item) {


        // only proceed when the open database's minimum program version is known and this build
        // satisfies it
        if (AppContext.minVersionCode == -1 || AppContext.minVersionCode > ArbGlobal.getVersionCode(this)) {
            // Returns false and opens nothing while the version gate above holds.
            return false;
        }

        try {
            // The customer display is refreshed on every click.
            showCustomerScreen();
            ArbGlobal.addMes(SettingsStore.adsUrl);
            // A pending ads link is used once: it is cleared, shown, and the click opens nothing
            // else.
            if (!SettingsStore.adsUrl.equals("")) {
                String urlRndAdv = SettingsStore.adsUrl;
                SettingsStore.adsUrl = "";
                openAdsUrl(this, urlRndAdv);

                return false;
            }


            // A POS pattern needs both the GUID and the name to match. Type 1 opens PosSales,
            // every other Type opens PosTouchBase.
            if (posPatternsID != null) {
                for (int i = 0; i < posPatternsID.length; i++) {
                    if (item.first.equals(posPatternsID[i].title) && item.second.equals(posPatternsID[i].subtitle)) {

                        if (posPatternsID[i].position == 1)
                            return showActivityReconnect(PosSales.class, getParameterGUID("PatternsGUID", posPatternsID[i].title));
                        else
                            return showActivityReconnect(PosTouchBase.class, getParameterGUID("PatternsGUID", posPatternsID[i].title));
                    }
                }
            }


            // The two waiter screens and the delivery map share one activity per kind and differ
            // only in which POS pattern GUID of this device they receive.
            if (item.first.equals(waiterPos1ID)) {
                // Both waiter rows open PosWaiter, and the delivery row opens MapDelivery with the
                // first pattern.
                return showActivityReconnect(PosWaiter.class, getParameterGUID("PatternsGUID", SettingsStore.firstPosPatternGuid));
            } else if (item.first.equals(waiterPos2ID)) {
                return showActivityReconnect(PosWaiter.class, getParameterGUID("PatternsGUID", SettingsStore.secondPosPatternGuid));
            } else if (item.first.equals(deliveryPosID)) {
                return showActivityReconnect(MapDelivery.class, getParameterGUID("PatternsGUID", SettingsStore.firstPosPatternGuid));
            }

            else if (item.first.equals(catalogue1ID)) {
                // The catalogues pass TypeMenu 0 and self service passes TypeMenu 1, both with an
                // empty PriceFieldMenu.
                return showActivityReconnect(PosMenu.class, getParameterGUID("PatternsGUID", SettingsStore.firstPosPatternGuid, "TypeMenu", 0, "PriceFieldMenu", ""));
            } else if (item.first.equals(catalogue2ID)) {
                return showActivityReconnect(PosMenu.class, getParameterGUID("PatternsGUID", SettingsStore.secondPosPatternGuid, "TypeMenu", 0, "PriceFieldMenu", ""));
            }  else if (item.first.equals(selfServicePosID)) {
                return showActivityReconnect(PosMenu.class, getParameterGUID("PatternsGUID", SettingsStore.firstPosPatternGuid, "TypeMenu", 1, "PriceFieldMenu", ""));
            } else if (item.first.equals(searchWindowID) || item.first.equals(searchWindowBusinessID)) {
                return showActivityReconnect(PosSearch.class);
            } else if (item.first.equals(displayScreenID)) {
                return showActivityReconnect(PosDisplay.class);
            }
            else if (item.first.equals(roleSystemScreenID)) {
                return showActivityReconnect(RoleSystemScreen.class);
            } else if (item.first.equals(roleSystemID)) {
                return showActivityReconnect(RoleSystem.class);
            }else if (item.first.equals(customerScreenID)) {
                return showActivityReconnect(PosCustomerPresentation.class);
            }
            else if (item.first.equals(adminAppID)) {
                return showActivityReconnect(PosAdmin.class);
            } else if (item.first.equals(ordersPOSID)) {
                return showActivityReconnect(PosOrder.class);
            } else if (item.first.equals(cardSimpleCustID)) {
                // Simple customers and the full customer card open the same screen, told apart by
                // isSimpleCard.
                return showActivityReconnect(CardCustomers.class, getParameterBool("isSimpleCard", true));
            } else if (item.first.equals(cardCustomersID)) {
                return showActivityReconnect(CardCustomers.class, getParameterBool("isSimpleCard", false));
            } else if (item.first.equals(cardWaitersID)) {
                return showActivityReconnect(CardWaiters.class);
            } else if (item.first.equals(cardTablesID)) {
                return showActivityReconnect(CardTables.class);
            } else if (item.first.equals(cardShowroomsID)) {
                return showActivityReconnect(CardShowrooms.class);
            } else if (item.first.equals(cardPartsID)) {
                return showActivityReconnect(CardParts.class);
            } else if (item.first.equals(cardGroupsID)) {
                return showActivityReconnect(CardGroups.class);
            } else if (item.first.equals(cardBranchsID)) {
                return showActivityReconnect(CardBranchs.class);
            } else if (item.first.equals(cardCurrencyID)) {
                return showActivityReconnect(CardCurrency.class);
            } else if (item.first.equals(cardCostCenterID)) {
                return showActivityReconnect(CardCost.class);
            } else if (item.first.equals(exchangeCurrenciesID)) {
                return showActivityReconnect(ExchangeCurrencies.class);
            } else if (item.first.equals(cardMaterialsID)) {
                return showActivityReconnect(CardMaterials.class);
            } else if (item.first.equals(cardStoresID)) {
                return showActivityReconnect(CardStores.class);
            } else if (item.first.equals(cardTaxesID)) {
                return showActivityReconnect(CardTaxes.class);
            } else if (item.first.equals(cardPricesID)) {
                return showActivityReconnect(CardPrices.class);
            } else if (item.first.equals(cardNotesID)) {
                return showActivityReconnect(CardNotes.class);
            }
            else if (item.first.equals(cardNotesCancelID)) {
                return showActivityReconnect(CardNotesCanecl.class);
            }

            else if (item.first.equals(cardPrintersID)) {
                return showActivityReconnect(CardPrinters.class);
            }

            else if (item.first.equals(barcodePrinterID)) {
                return showActivityReconnect(BarcodePrinter.class);
            }

            else if (item.first.equals(smartMaterialsID)) {
                return showActivityReconnect(SmartMaterials.class);
            }

            else if (item.first.equals(cardUsersID)) {
                return showActivityReconnect(CardUsers.class);
            } else if (item.first.equals(cardPatientsID)) {
                return showActivityReconnect(CardPatients.class);
            } else if (item.first.equals(cardTypeAppointmentsID)) {
                return showActivityReconnect(CardTypeAppointments.class);
            } else if (item.first.equals(cardAppointmentsID)) {
                return showActivityReconnect(CardAppointments.class);
            } else if (item.first.equals(cardEmployeesID)) {
                return showActivityReconnect(CardEmployees.class);
            } else if (item.first.equals(appointmentsID)) {
                return showActivityReconnect(Appointments.class);
            } else if (item.first.equals(reviewsID)) {
                return showActivityReconnect(CardReviews.class);
            } else if (item.first.equals(reviewsReportID)) {
                return showActivityReconnect(ReviewsReport.class);
            } else if (item.first.equals(cardSalarySystemID)) {
                return showActivityReconnect(CardSalarySystem.class);
            } else if (item.first.equals(cardHrPartsID)) {
                return showActivityReconnect(CardHrParts.class);
            } else if (item.first.equals(cardJobsID)) {
                return showActivityReconnect(CardJobs.class);
            } else if (item.first.equals(cardWorkShiftID)) {
                return showActivityReconnect(CardShifts.class);
            } else if (item.first.equals(cardPermanencesID)) {
                return showActivityReconnect(CardPermanences.class);
            } else if (item.first.equals(employeePermanenceID)) {
                return showActivityReconnect(EmployeePermanence.class);
            } else if (item.first.equals(permanenceReportID)) {
                return showActivityReconnect(PermanenceReport.class);
            }

            else if (item.first.equals(mapTableID)) {
                return showActivityReconnect(MapTable.class);
            }

            else if (item.first.equals(salesPosReportID)) {
                // The sales report and its recycle bin share one screen, told apart by
                // isDeletedBill. The bond movement report works the same way.
                return showActivityReconnect(SalesPosReport.class, getParameterBool("isDeletedBill", false));
            }

            else if (item.first.equals(recycleBinBillPosID)) {
                return showActivityReconnect(SalesPosReport.class, getParameterBool("isDeletedBill", true));
            }

            else if (item.first.equals(taxPosReportID)) {
                return showActivityReconnect(TaxPosReport.class);
            }
            else if (item.first.equals(partsReportID)) {
                return showActivityReconnect(PartsReport.class);
            }
            else if (item.first.equals(usersReportID)) {
                return showActivityReconnect(UsersReport.class);
            }

            else if (item.first.equals(bondReportPosID)) {
                return showActivityReconnect(BondPosReport.class);
            }
            else if (item.first.equals(bondMovementReportPosID)) {
                return showActivityReconnect(BondPosMovementReport.class, getParameterBool("isDeletedBill", false));
            }
            else if (item.first.equals(recycleBinBondPosID)) {
                return showActivityReconnect(BondPosMovementReport.class, getParameterBool("isDeletedBill", true));
            }
            else if (item.first.equals(cardOffersMaterialsID)) {
                return showActivityReconnect(OffersMaterials.class);
            }
            else if (item.first.equals(materialsReportID)) {
                return showActivityReconnect(MaterialsPosReport.class);
            }
            else if (item.first.equals(mergerBillingID)) {
                return showActivityReconnect(MigrateBilling.class);
            }
            // There is no return here, so a match opens the prompt and the later checks still run;
            // the method then ends with false unless another id matches.
            if (item.first.equals(deleteDemoDbID)) {
                new DemoDatabasePrompt(this);
            }


            if (item.first.equals(revenueID)) {
                return showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", revenueID));
            } else if (item.first.equals(expensesID)) {
                return showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", expensesID));
            } else if (item.first.equals(journalVoucherID)) {
                return showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", journalVoucherID));
            } else if (item.first.equals(movementFundID)) {
                return showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", movementFundID));
            } else if (item.first.equals(chartAccountsID)) {
                return showActivityReconnect(ChartAccounts.class);
            } else if (item.first.equals(activationOptionsID) && activationOptionsID.equals("activation_options") && LicenseHelper.isActivationLocked()) {
                return showActivityReconnect(ActivationActivity.class);
            } else if (item.first.equals(activationReportID) && activationReportID.equals("activation_report") && LicenseHelper.isActivationLocked()) {
                return showActivityReconnect(SalesActiveReport.class);
            } else if (item.first.equals(activationMovementReportID) && activationMovementReportID.equals("activation_movement_report") && LicenseHelper.isActivationLocked()) {
                return showActivityReconnect(ActivationRecordReport.class);
            } else if (item.first.equals(activationBalanceReportID) && activationBalanceReportID.equals("activation_balance_report") && LicenseHelper.isActivationLocked()) {
                return showActivityReconnect(BalanceActiveReport.class);
            } else if (item.first.equals(chartMaterialsID)) {
                return showActivityReconnect(ChartMaterials.class);
            } else if (item.first.equals(listMaterialsID)) {
                return showActivityReconnect(ListMaterials.class);
            } else if (item.first.equals(manualInventoryID)) {
                return showActivityReconnect(ManualInventory.class);
            } else if (item.first.equals(visitedListID)) {
                return showActivityReconnect(VisitedList.class);
            }
            else if (item.first.equals(cardAccountsID)) {
                return showActivityReconnect(CardAccounts.class);
            } else if (item.first.equals(entryBondsID)) {
                return showActivityReconnect(EntryBonds.class);
            }

            else if (item.first.equals(reportLedgerID) || item.first.equals(balanceID)) {

                // The ledger opens with type 0, and the balance row with type 1.
                if (item.first.equals(balanceID))
                    return showActivityReconnect(LedgerReport.class, getParameterInt("type", 1));
                else
                    return showActivityReconnect(LedgerReport.class, getParameterInt("type", 0));
            }
            else if (item.first.equals(bondMovementReportAccID)) {
                return showActivityReconnect(BondAccMovementReport.class);
            } else if (item.first.equals(taxBondReportID)) {
                return showActivityReconnect(TaxBondReport.class, getParameterInt("type", 0));
            } else if (item.first.equals(reportGraphID)) {
                return showActivityReconnect(GraphReport.class);
            }



            // The pattern arrays are searched in the order transfer, assemble, bills, bonds, HR
            // bonds, POS bonds. The first GUID match wins.
            if (transferPatternsID != null) {
                for (int i = 0; i < transferPatternsID.length; i++) {
                    if (item.first.equals(transferPatternsID[i].title)) {
                        return showActivityReconnect(TransferOperation.class, getParameterGUID("PatternsGUID", transferPatternsID[i].title));
                    }
                }
            }

            if (assemblePatternsID != null) {
                for (int i = 0; i < assemblePatternsID.length; i++) {
                    if (item.first.equals(assemblePatternsID[i].title)) {
                        return showActivityReconnect(AssembleOperation.class, getParameterGUID("PatternsGUID", assemblePatternsID[i].title));
                    }
                }
            }

            if (billsPatternsID != null) {
                for (int i = 0; i < billsPatternsID.length; i++) {
                    if (item.first.equals(billsPatternsID[i].title)) {
                        return showActivityReconnect(Bills.class, getParameterGUID("PatternsGUID", billsPatternsID[i].title));
                    }
                }
            }
            // The profit margin row opens Bills with the GUID kept in billMarginsID.
            if (item.first.equals(billMarginsID)) {
                return showActivityReconnect(Bills.class, getParameterGUID("PatternsGUID", billMarginsID));
            }
            if (bondsPatternsID != null) {
                for (int i = 0; i < bondsPatternsID.length; i++) {
                    if (item.first.equals(bondsPatternsID[i].title)) {
                        // Bond position 0 opens BondsSmart, 1 and 3 open Bonds, 2 and 5 open
                        // MovementFund. Any other position matches nothing and the loop goes on.
                        if (bondsPatternsID[i].position == 0) {
                            return showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].title));
                        } else if (bondsPatternsID[i].position == 1 || bondsPatternsID[i].position == 3) {
                            return showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].title));
                        } else if (bondsPatternsID[i].position == 2 || bondsPatternsID[i].position == 5) {
                            return showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", bondsPatternsID[i].title));
                        }
                    }
                }
            }
            if (bondsHrPatternsID != null) {
                for (int i = 0; i < bondsHrPatternsID.length; i++) {
                    if (item.first.equals(bondsHrPatternsID[i].title)) {
                        if (bondsHrPatternsID[i].position == 3) {
                            return showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", bondsHrPatternsID[i].title));
                        } else if (bondsHrPatternsID[i].position == 5) {
                            return showActivityReconnect(MovementFund.class, getParameterGUID("PatternsGUID", bondsHrPatternsID[i].title));
                        }
                    }
                }
            }
            if (posBondsPatternsID != null) {
                for (int i = 0; i < posBondsPatternsID.length; i++) {
                    if (item.first.equals(posBondsPatternsID[i].title)) {
                        return showActivityReconnect(BondsPos.class, getParameterGUID("PatternsGUID", posBondsPatternsID[i].title));
                    }
                }
            }
            if (item.first.equals(accountStatementID)) {
                return showActivityReconnect(CustomerAccountStatementReport.class);
            } else if (item.first.equals(balancesCustomersID)) {
                return showActivityReconnect(BalancesCustomersReport.class);
            } else if (item.first.equals(dailyMovementReportID)) {
                return showActivityReconnect(DailyMovementReport.class);
            } else if (item.first.equals(articleMovementReportID)) {
                return showActivityReconnect(ArticleMovementReport.class);
            } else if (item.first.equals(materialsInventoryReportID)) {
                return showActivityReconnect(MaterialsInventoryReport.class);
            } else if (item.first.equals(materialsProfitsReportID)) {
                return showActivityReconnect(MaterialsProfitsReport.class);
            } else if (item.first.equals(billsProfitsReportID)) {
                return showActivityReconnect(BillsProfitsReport.class);
            } else if (item.first.equals(movementsSummaryReportID)) {
                return showActivityReconnect(MovementsSummaryReport.class);
            } else if (item.first.equals(salesBillReportID)) {
                // The sales bill report opens with type 0, and its recycle bin with type 1.
                return showActivityReconnect(SalesBillReport.class, getParameterInt("type", 0));
            } else if (item.first.equals(recycleBinBillAccID)) {
                return showActivityReconnect(SalesBillReport.class, getParameterInt("type", 1));
            } else if (item.first.equals(recycleBinBondAccID)) {
                return showActivityReconnect(DeletedBondReport.class);
            }

            else if (item.first.equals(taxBillReportID)) {
                return showActivityReconnect(TaxBillReport.class);
            }

            else if (item.first.equals(trialBalanceID)) {
                return showActivityReconnect(TrialBalanceReport.class);
            } else if (item.first.equals(finalAccountsID)) {
                return showActivityReconnect(FinalAccountsReport.class);
            } else if (item.first.equals(recordUsageStatusID)) {
                return showActivityReconnect(RecordUsageStatusReport.class);
            } else if (item.first.equals("setting")) {
                showSetting();
            } else if (item.first.equals("sync")) {
                syncInActivity(this);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc245", ex);
            return false;
        }

        return false;
    }

    //////////////////////////////////////////////////////////////
    ////////              Main activity
    //////////////////////////////////////////////////////////////

    /** The running main activity of the flavour. */
    public static AppMenuBase instance;

    /** The database list, shown when no database opens or one is closed. */
    public DatabaseListDialog databaseManagement;
    /** The first-start dialog of a new database (currency, POS type, empty or demo data). */
    public AlignedDialog dialogStartDB;
    /** Set while the first-start dialog waits for a choice; closing it then shows it again. */
    public boolean isDialogStartDB = false;
    public ArbDbCurrencySetupSpinner spinnerCurrencySetup;
    public ArbDbTypePartPos spinnerTypePos;
    /** The question of the database language on the first start. */
    public AlertDialog dialogLanguage;

    @Override
    public boolean quit() {
        // Closes everything and reports the quit as handled.
        closeAll();
        return true;
    }

    // checks the licence key kept on this device
    public void reloadSecurity() {
        // Runs LicenseHelper.storeActivation for this activity; onCreate calls it before the run
        // counter goes up.
        LicenseHelper.storeActivation(this);
    }

    // opens the chosen database on a background thread; BackgroundTaskRunner case 5 then shows the
    // program, or the database list when it does not open
    public void openConnection() {
        try {
            ProgressDialog pd = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
            new BackgroundTaskRunner(this, pd, 5).start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc241", ex);
        }
    }

    public void showDatabaseManagement(boolean isLogAutomatically, String message) {
        // BackgroundTask shows the list on the UI thread.
        runOnUiThread(new BackgroundTask(this, isLogAutomatically, message));
    }

    public void showDatabaseManagement(Exception ex) {
        String message = ex.getMessage();
        // A null exception message becomes an empty string.
        showDatabaseManagement(false, message == null ? "" : message);
    }

    // shows the database list a second later, once the closed database has let go
    public void showDatabaseManagementTime(boolean isLogAutomatically, String message) {
        // The automatic-open flag is saved before BackgroundTaskRunner case 6 starts.
        SettingsStore.setLogAutomaticallyDB(isLogAutomatically);
        new BackgroundTaskRunner(this, message, 6).start();
    }

    // opens the database of table db whose index (Number - 1) is id
    public static void openDbItem(AppMenuBase menu, int id, String text) {
        try {
            ArbSQLClass.TConnection sql = new ArbSQLClass.TConnection(id);
            sql.text = text;
            AppContext.connection = sql;
            // When no row has Number id + 1, the bare connection, holding only its index and text,
            // is what openDB opens.
            menu.openDefaultDatebaseNumber(id + 1);
            menu.openDB(AppContext.connection);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc625", ex);
        }
    }

    // reads the row of table db with this Number into the connection to open
    public void openDefaultDatebaseNumber(int number) throws Exception {
        ArbDbCursor row = null;
        try {
            // The row is chosen by its Number, which is the index plus 1.
            row = AppContext.connectionsDb.rawQuery(" select Number, Text, Server, [Database], Username, Password, Type, Port from db where Number = " + Integer.toString(number));
            row.moveToFirst();
            if (!row.isAfterLast()) {
                ArbSQLClass.TConnection sql = new ArbSQLClass.TConnection(row.getInt("Number") - 1);
                sql.server = row.getStr("Server");
                sql.username = row.getStr("Username");
                sql.password = row.getStr("Password");
                sql.text = row.getStr("Text");
                sql.port = row.getInt("Port");
                int type = row.getInt("Type");
                if (type == 2)
                    sql.type = ArbSQLClass.TypeSQL.MSSQL;
                else if (type == 3)
                    sql.type = ArbSQLClass.TypeSQL.Web;
                else if (type == 1)
                    sql.type = ArbSQLClass.TypeSQL.MySQL;
                else if (type == 4)
                    sql.type = ArbSQLClass.TypeSQL.ClientSQL;
                else
                    sql.type = ArbSQLClass.TypeSQL.SQLite2;
                // Only MySQL, MSSQL and Web take a database name. Unlike openDefaultDatebase, a
                // ClientSQL port of 0 stays 0 here.
                if (type == 1 || type == 2 || type == 3)
                    sql.database = row.getStr("Database");
                AppContext.connection = sql;
            }
        } finally {
            if (row != null)
                row.close();
        }
    }

    //////////////////////////////////////////////////////////////
    ////////              Screens
    //////////////////////////////////////////////////////////////

    public ReportSettings[] getParameterGUID(String name, String guid) {
        // One GUID extra (kind 0).
        return new ReportSettings[]{newParameter(name, 0, guid, 0, false)};
    }

    public ReportSettings[] getParameterGUID(String name, String guid, String name2, int value2, String name3, String value3) {
        // One GUID, one number and one text extra, in that order.
        return new ReportSettings[]{newParameter(name, 0, guid, 0, false), newParameter(name2, 1, "", value2, false), newParameter(name3, 3, value3, 0, false)};
    }

    public ReportSettings[] getParameterInt(String name, int value) {
        // One number extra (kind 1).
        return new ReportSettings[]{newParameter(name, 1, "", value, false)};
    }

    public ReportSettings[] getParameterBool(String name, boolean value) {
        // One yes/no extra (kind 2).
        return new ReportSettings[]{newParameter(name, 2, "", 0, value)};
    }

    // one extra of the intent of a screen; reportOpenMode tells its kind: 0 a GUID, 1 a number,
    // 2 a yes/no, 3 a text
    private static ReportSettings newParameter(String name, int kind, String text, int number, boolean flag) {
        ReportSettings parameter = new ReportSettings();
        parameter.name = name;
        parameter.reportOpenMode = kind;
        // The text goes into guid for kind 0 and into description otherwise. level and selected
        // are always set; showActivity reads back the field that matches the kind.
        if (kind == 0)
            parameter.guid = text;
        else
            parameter.description = text;
        parameter.level = number;
        parameter.selected = flag;
        return parameter;
    }

    /**
     * Opens a screen of the menu once the database answers: SyncThread checks (and reconnects) the
     * session behind a wait dialog, then TaskRunner 10 calls showActivity on this thread.
     */
    public boolean showActivityReconnect(Class<?> screen, ReportSettings... parameters) {
        try {
            // true means the thread started, not that the screen opened; clickPart passes this
            // result on.
            ProgressDialog pd = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
            new SyncThread(this, screen, parameters, pd, 0).start();
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc245", ex);
            return false;
        }
    }

    public void showActivity(Class<?> screen, ReportSettings[] parameters) {
        try {
            Intent intent = new Intent(this, screen);
            if (parameters != null) {
                for (ReportSettings parameter : parameters) {
                    // Each kind is put as its own extra type: kind 0 as the guid text, 1 as an
                    // int, 2 as a boolean, and any other kind as the description text.
                    if (parameter.reportOpenMode == 0)
                        intent.putExtra(parameter.name, parameter.guid);
                    else if (parameter.reportOpenMode == 1)
                        intent.putExtra(parameter.name, parameter.level);
                    else if (parameter.reportOpenMode == 2)
                        intent.putExtra(parameter.name, parameter.selected);
                    else
                        intent.putExtra(parameter.name, parameter.description);
                }
            }
            startActivity(intent);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc245", ex);
        }
    }

    // the registration and licence dialog
    public void openActive1() {
        // SyncDialogScreen shows the dialog.
        new SyncDialogScreen(this);
    }

    //////////////////////////////////////////////////////////////
    ////////              Start and login
    //////////////////////////////////////////////////////////////

    // the login runs on LoginThread: it logs in by itself where the program allows it, else it
    // shows the login dialog
    public void showLogin() {
        try {
            // LoginThread gets a new FingerprintDialog for this menu and the wait dialog.
            ProgressDialog pd = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
            new LoginThread(new FingerprintDialog(this), pd).start();
        } catch (Exception ex) {
            ArbGlobal.addError("DB331", ex);
        }
    }

    /**
     * Logs in the user whose name is user (or name) when the password matches the stored one. The
     * users are read whole and compared here, so no typed text goes into the SQL.
     */
    public boolean setUserSql(String user, String name, String pass) {
        String userGUID = "";
        String loginName = "";
        boolean isAdmin = false;
        FilterSettings fs = new FilterSettings();
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(" select GUID, Name, LatinName, Password, IsAdmin, StoreGUID, CostGUID, BranchGUID, PrinterGUID from Users ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String userName = cursor.getStr("Name");
                String latinName = cursor.getStr("LatinName");
                // Example: a typed "admin" matches a user named "Admin", and a user's LatinName
                // counts too when it is not empty.
                boolean isName = userName.equalsIgnoreCase(user) || userName.equalsIgnoreCase(name)
                        || (!latinName.equals("") && (latinName.equalsIgnoreCase(user) || latinName.equalsIgnoreCase(name)));
                // a user without a password is stored with an empty one
                String stored = cursor.getStr("Password").trim();
                // Stored passwords are decrypted with ArbSQLGlobal.decrypt before the exact
                // comparison with pass.
                boolean isPassword = stored.equals("") ? pass.equals("") : ArbSQLGlobal.decrypt(stored).equals(pass);
                if (isName && isPassword) {
                    userGUID = cursor.getGuid("GUID");
                    loginName = userName;
                    isAdmin = cursor.getBool("IsAdmin");
                    // the user's defaults, as AccountUtils.loadSession takes them
                    fs.defaultStore = cursor.getGuid("StoreGUID");
                    fs.defaultBranch = cursor.getGuid("BranchGUID");
                    fs.defaultCostCenter = cursor.getGuid("CostGUID");
                    fs.defaultPrinter = cursor.getGuid("PrinterGUID");
                    // The first matching row in query order wins.
                    break;
                }
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB182", ex);
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // No match returns false without touching the session.
        if (userGUID.equals(""))
            return false;
        // isAdmin is what setUser receives as its multiDB argument.
        setUser(userGUID, fs, loginName, isAdmin);
        return true;
    }

    // the user leaves: the menu is cleared and the login comes back
    public void logout() {
        try {
            // The logout is logged before userGuid is reset, so the row still carries the leaving
            // user.
            addUserLog(SessionAction.Logout);
            AppContext.userGuid = "00000000-0000-0000-0000-000000000000";
            isShowProgram = false;
            // All five menu layouts are cleared, whichever the current billingMode uses.
            int[] layouts = {R.id.main_menu_base_root, R.id.mainLayout, R.id.activation_bar_container, R.id.layoutTable, R.id.AF_Row_10};
            for (int layout : layouts)
                runOnUiThread(new ClearViewsTask((LinearLayout) findViewById(layout), 1));
            showLogin();
        } catch (Exception ex) {
            ArbGlobal.addError("DB182", ex);
        }
    }

    // the user is logged in: the program remembers who it was
    public void login() {
        isShowProgram = true;
        // The GUID is saved at once.
        SettingsStore.lastLoginUserGUID = AppContext.userGuid;
        SettingsStore.saveSettings();
    }

    // a login starts with an empty status line; setUser writes the new user's name there
    public void reloadTitle() {
        setStatusMain("");
    }

    // the name of the user in the status line of the main screen
    public void setStatusMain(String loginUser) {
        // StatusTextTask writes the line on the UI thread.
        runOnUiThread(new StatusTextTask(this, loginUser));
    }

    // after the login: a database that was never started gets its first-start dialog
    public void startLogin() {
        // "startDB" defaults to true until startAccountDef saves false, so the dialog shows only
        // until a new database has been set up.
        if (SettingsParser.parseBool("startDB", "00000000-0000-0000-0000-000000000000", true))
            startDB();
        findViewById(R.id.progLogin).setVisibility(View.GONE);
    }

    // the login (or logout) goes into table UserLog with the activation and the device
    public void addUserLog(SessionAction action) {
        try {
            ArbDbStatement stat = AppContext.getDb().compileStatement(" insert into UserLog (GUID, UserGUID, ActiveID, DeviceID, Type, DateTime) values (?, ?, ?, ?, ?, ?) ");
            stat.bindGuid(1, ArbSQLGlobal.newGuid());
            stat.bindGuid(2, AppContext.userGuid);
            stat.bindInt(3, SettingsStore.activityID);
            stat.bindInt(4, AppContext.getDeviceSave());
            // Type 0 is a login and 1 a logout. DateTime is the current time from AppContext.
            stat.bindInt(5, action == SessionAction.Login ? 0 : 1);
            stat.bindDateTime(6, AppContext.getDateTimeNow());
            stat.executeInsert();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1212", ex);
        }
    }

    // the language of the new database: 0 English, 1 Arabic (the buttons of dialogLanguage)
    public void startLanguage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.language));
            builder.setCancelable(false);
            // The positive button picks index 1 and the negative index 0, both through
            // ItemActionClickListener kind 1.
            builder.setPositiveButton("العربية", new ItemActionClickListener(this, 1, 1));
            builder.setNegativeButton("English", new ItemActionClickListener(this, 0, 1));
            dialogLanguage = builder.create();
            dialogLanguage.setOnDismissListener(new DismissHandler(this, 1));
            dialogLanguage.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB092", ex);
        }
    }

    // the language chosen on dialogLanguage; DismissHandler 1 saves it and shows the login
    public void deleteItem(int index) {
        // The same index becomes both the database language (pendingCount) and the display
        // language (defaultIndex).
        SettingsStore.pendingCount = index;
        SettingsStore.defaultIndex = index;
        setStartLang();
    }

    public void startMenu() {
        // Builds the menu the same way as after a login.
        startPart();
    }

    // the first start of a new database: its currency, the kind of POS, and empty or demo data
    public void startDatabaseDialog() {
        try {
            dialogStartDB = new AlignedDialog(this, R.layout.start_db_dialog, R.string.database_management);
            spinnerCurrencySetup = (ArbDbCurrencySetupSpinner) dialogStartDB.findViewById(R.id.spinnerCurrencySetup);
            spinnerCurrencySetup.cardList = new ItemListAdapter(this);
            spinnerCurrencySetup.setAdapter(spinnerCurrencySetup.cardList);
            // the kind of POS, saved as partPosType: 0 a shop, 1 a restaurant
            spinnerTypePos = (ArbDbTypePartPos) dialogStartDB.findViewById(R.id.spinnerType);
            // The POS type starts from indexPrintMode: 1 selects the restaurant, anything else the
            // shop.
            spinnerTypePos.adapter = new ItemListAdapter(this, null, null, new int[]{R.string.label_shop_app, R.string.pos_type_restaurant}, null, null);
            spinnerTypePos.setAdapter(spinnerTypePos.adapter);
            spinnerTypePos.setSelection(SettingsStore.indexPrintMode == 1 ? 1 : 0);
            int[] buttons = {R.id.btnOk, R.id.btnAdd, R.id.btnSave};
            for (int i = 0; i < buttons.length; i++) {
                Button button = (Button) dialogStartDB.findViewById(buttons[i]);
                // The three buttons get tags 1, 2 and 3 in the order btnOk, btnAdd, btnSave, and
                // StartupClickListener 2 tells them apart by tag.
                button.setTag(i + 1);
                button.setOnClickListener(new StartupClickListener(this, 2));
            }
            // The flag is set before the dialog is shown. DismissHandler 0 handles closing it.
            isDialogStartDB = true;
            dialogStartDB.setOnDismissListener(new DismissHandler(this, 0));
            dialogStartDB.setCanceledOnTouchOutside(false);
            dialogStartDB.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB090", ex);
        }
    }

    /**
     * Prepares a new database: withAccounts keeps its accounts for the program's own use, and
     * fullAccounts also keeps the accounts of the full edition; without either the demo data that
     * follows brings its own.
     */
    public void startAccountDef(boolean withAccounts, boolean fullAccounts) {
        try {
            // Saving startDB as false stops startLogin from showing the first-start dialog again.
            SettingsStore.saveOption("startDB", Boolean.toString(false), "00000000-0000-0000-0000-000000000000");
            SettingsStore.saveOption("isFullAccounts", Boolean.toString(fullAccounts), "00000000-0000-0000-0000-000000000000");
            // isDemoDB is the opposite of withAccounts.
            SettingsStore.saveOption("isDemoDB", Boolean.toString(!withAccounts), "00000000-0000-0000-0000-000000000000");
            if (SettingsStore.pendingCount != 0)
                changeLanguageTable1All(true, false);
        } catch (Exception ex) {
            ArbGlobal.addError("DB090", ex);
        }
    }

    // the names of the rows a new database brings, in the language of the database
    public void changeLanguageTable1All(boolean isCards, boolean isDemo) {
        // The card tables are translated for a new database, and the demo tables after a demo
        // import.
        String[] cards = {"Accounts", "Currency", "Stores", "Cost", "Branchs", "Customers", "Hosts",
                "BillsPatterns", "BondsPatterns", "PosPatterns", "PosBondsPatterns", "AssemblePatterns", "TransferPatterns"};
        String[] demo = {"Tables", "Parts", "Groups", "Taxes", "Materials", "Notes"};
        if (isCards)
            for (String table : cards)
                changeLanguageTable(table);
        if (isDemo)
            for (String table : demo)
                changeLanguageTable(table);
    }

    public void changeLanguageTable1Demo() {
        // A database in English (pendingCount 0) keeps its names.
        if (SettingsStore.pendingCount != 0)
            changeLanguageTable1All(false, true);
    }

    private void changeLanguageTable(String table) {
        ArbDbCursor cursor = null;
        try {
            // Every row's Name is looked up with AppContext.getLang.
            cursor = AppContext.getDb().rawQuery(" select GUID, Name from " + table);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getStr("Name");
                String text = AppContext.getLang(name);
                // A row is updated only when the lookup returns different, non-blank text.
                // Example: a name with no translation returns itself and is left alone.
                if (!text.equals(name) && !text.trim().equals("")) {
                    ArbDbStatement stat = AppContext.getDb().compileStatement(" update " + table + " set Name = ? where GUID = ? ");
                    stat.bindStr(1, text);
                    stat.bindGuid(2, cursor.getGuid("GUID"));
                    stat.executeUpdate();
                }
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc252", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    //////////////////////////////////////////////////////////////
    ////////              Style and language of the screen
    //////////////////////////////////////////////////////////////

    public void reloadLang() {
        // The main layout texts are reloaded in the current language.
        setLayoutMainLang();
    }

    public void reloadStyle() {
        // The main layout colours are reloaded for the current style.
        setLayoutMainColor();
    }

    public void reloadLanguageLayout() {
        // AppContext.lang is cleared before the texts are reloaded.
        AppContext.lang = null;
        reloadLang();
    }

    // an old monthly backup folder is removed to give the device its space back
    public void reloadBalanceAccess(String path) {
        // The path is taken relative to AccountUtils.getExternalDir().
        AccountUtils.deleteRecursive(AccountUtils.getExternalDir(), path);
    }
}
