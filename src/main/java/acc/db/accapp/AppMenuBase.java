package acc.db.accapp;

import android.app.AlertDialog;
import android.os.Handler;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;
import java.util.Random;
import java.util.Timer;

public abstract class AppMenuBase extends SocketBaseActivity {
    boolean isVerticalMain = false;
    private boolean isStartOpenConnection = true;
    private boolean isStartIncomingCall = true;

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

    private String appointmentsID = "";
    private String reviewsID = "";
    private String reviewsReportID = "";
    private String cardPatientsID = "";
    private String cardAppointmentsID = "";
    private String cardTypeAppointmentsID = "";

    private String employeePermanenceID = "";
    private String cardEmployeesID = "";
    private String cardSalarySystemID = "";
    private String cardPermanencesID = "";
    private String permanenceReportID = "";
    private String cardHrPartsID = "";
    private String cardJobsID = "";
    private String cardWorkShiftID = "";

    private ReportOptions2[] billsPatternsID;
    private ReportOptions2[] assemblePatternsID;
    private ReportOptions2[] transferPatternsID;
    private ReportOptions2[] posPatternsID;
    private ReportOptions2[] bondsPatternsID;
    private ReportOptions2[] posBondsPatternsID;
    private ReportOptions2[] bondsHrPatternsID;

    private boolean isShowCutomerScreen = false;

    // net total of the current user's closed, not exported POS bills
    public static double getUserPosTotal(AppMenuBase menu) {
        try {
            AppConfig config = AppContext.config;
            String sql = " select sum(TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  where (StateBill = "
                    + Integer.toString(2) + ") and (IsRecycleBin = 0) and (IsExport = 0) and (Pos.UserGUID = '" + AppContext.userGUID
                    + "') ";
            ArbDbCursor cur = null;
            try {
                cur = AppContext.getDb().rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast())
                    return cur.getDouble("Total");
            } finally {
                if (cur != null)
                    cur.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc665", ex);
        }
        return 0.0;
    }

    public static void sendLocation(AppMenuBase menu, ArbClass.ArbTLocation location, int kind, String note) {
        new LocationSendThread(location, kind, note).start();
    }

    public static void startBackgroundTask(AppMenuBase menu) {
        new BackgroundTask3(menu, 0).start();
    }

    // runs the timer task once, five minutes later
    public static void schedulePeriodicCheck(AppMenuBase menu) {
        if (BaseSettingsActivity.isPeriodicCheck) {
            Handler handler = new Handler();
            new Timer().schedule(new MenuTimerTask(menu, handler, 2), 300000L);
        }
    }

    public static void openStartScreen(AppMenuBase menu) {
        try {
            // Only billing mode 8 opens a start screen; screenType 0 selects the display screen,
            // any other value the role system screen.
            if (AccountUtils.billingMode == 8) {
                MenuPart part = new MenuPart();
                part.id = ViewSettings.screenType == 0 ? menu.displayScreenID : menu.roleSystemScreenID;
                menu.clickPart(part);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc999", ex);
        }
    }

    // on SQLite databases the maintenance thread starts on about one call in 71
    public static void runRandomDbCheck(AppMenuBase menu) {
        try {
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2 && new Random().nextInt(71) == 31) {
                new DbMaintenanceThread(0).start();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc751", ex);
        }
    }

    public static void showConfirmDialog(AppMenuBase menu) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu);
        builder.setMessage(menu.getLang(2131887700));
        builder.setCancelable(false);
        builder.setPositiveButton(menu.getLang(2131886150), new MenuDialogListener(menu, 4));
        builder.setNegativeButton(menu.getLang(2131886824), new DialogDismissListener(29));
        builder.create().show();
    }

    public static void showTextDialog(AppMenuBase menu, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(menu);
        builder.setMessage(menu.getLang(2131887843) + "\n" + menu.getLang(2131887726) + "\n" + text);
        builder.setCancelable(false);
        builder.setPositiveButton(menu.getLang(2131886150), new TextDialogListener(text, 0));
        builder.setNegativeButton(menu.getLang(2131886824), new TextDialogListener(text, 1));
        builder.create().show();
    }

    // reloads with the default style first, then with the chosen one
    public static void refreshStyle(AppMenuBase menu, int index) {
        try {
            int styleType = ViewSettings.styleType;
            // The style is reset to 0 and reloaded before restoring the chosen value and reloading
            // again, so the chosen style is applied on top of a default reload.
            ViewSettings.styleType = 0;
            menu.reloadStyle();
            ViewSettings.styleType = styleType;
            menu.reloadStyle();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc250", ex);
        }
    }

    public final void reloadBalance2(String title) {
        ArbGlobal.addMes("reloadBalance:" + title);
        try {
        // These billing modes, or a disabled quick-balance setting, always hide the extra views;
        // otherwise the balances load in the background only if the user may view
        // "balances_screen".
        if (AccountUtils.billingMode == 14 ||
                AccountUtils.billingMode == 2
                || AccountUtils.billingMode == 5
                || AccountUtils.billingMode == 8
                || AccountUtils.billingMode == 6
                || !BaseSettingsActivity.isShowBalancesQuick)
            hideExtraViews();
        else {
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
        SerialHolder ho = new SerialHolder(2);
        try {
            String sql = "";
            sql += " select GUID, " + AppContext.getNameColumn()
                    + " as Name, Type, BillType from BillsPatterns  where (IsView = 1) and (Type <> 0) ";

            // Billing mode 7 limits the menu to Type 1 bill patterns.
            if (AccountUtils.billingMode == 7) {
                sql += " and (Type = 1) ";
            }

            sql += " order by Type, Ord ";

            int type = 1;
            ArbDbCursor cur = null;

            try {
                cur = AppContext.getDb().rawQuery(sql);
                // The array is sized from the row count before iterating, so the loop relies on
                // the cursor returning exactly that many rows.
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

                    // Patterns the user may not view keep their row but with empty title and name,
                    // so they occupy a slot and are excluded from the count below.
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

            // Every slot array shares this size: one entry per bill pattern plus 20 spare places
            // for separators and the entries appended after them.
            ho.slot1 = new String[billsPatternsID.length + 20];
            ho.slot2 = new String[billsPatternsID.length + 20];
            ho.slot3 = new int[billsPatternsID.length + 20];

            // z is the last written index; it is advanced before each write so it always points at
            // a filled entry.
            int z = -1;
            for (int i = 0; i < billsPatternsID.length; i++) {
                // type starts at 1, so no separator precedes the first group when it is Type 1;
                // each later change of Type inserts a "-" row with icon 0.
                if (type != billsPatternsID[i].position) {
                    z++;
                    ((String[]) ho.slot1)[z] = "-";
                    ((String[]) ho.slot2)[z] = "-";
                    ((int[]) ho.slot3)[z] = 0;
                    type = billsPatternsID[i].position;
                }

                z++;
                ((String[]) ho.slot1)[z] = billsPatternsID[i].title;
                ((String[]) ho.slot2)[z] = billsPatternsID[i].subtitle;
                // Only Type 1 patterns get an icon chosen by BillType 0 to 3; everything else uses
                // the white arrow.
                if (billsPatternsID[i].rowCount == 0
                        && billsPatternsID[i].position == 1)
                    ((int[]) ho.slot3)[z] = R.drawable.arrow7_s;
                else if (billsPatternsID[i].rowCount == 1
                        && billsPatternsID[i].position == 1)
                    ((int[]) ho.slot3)[z] = R.drawable.arrow3_s;
                else if (billsPatternsID[i].rowCount == 2
                        && billsPatternsID[i].position == 1)
                    ((int[]) ho.slot3)[z] = R.drawable.arrow8_s;
                else if (billsPatternsID[i].rowCount == 3
                        && billsPatternsID[i].position == 1)
                    ((int[]) ho.slot3)[z] = R.drawable.arrow6_s;
                else
                    ((int[]) ho.slot3)[z] = R.drawable.arrow4_white;
            }

            // A separator always follows the bill patterns, before the assemble patterns; its icon
            // stays at the int array's default 0.
            z++;
            ((String[]) ho.slot1)[z] = "-";
            ((String[]) ho.slot2)[z] = "-";
            sql = "";
            sql += " select GUID, " + AppContext.getNameColumn() + " as Name, Type from AssemblePatterns where (IsView = 1) ";
            sql += " order by Ord ";
            // cur is reused after being closed above; the finally block closes the new cursor.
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

            for (int i = 0; i < assemblePatternsID.length; i++) {
                z++;
                ((String[]) ho.slot1)[z] = assemblePatternsID[i].title;
                ((String[]) ho.slot2)[z] = assemblePatternsID[i].subtitle;
                // Assemble Type 1 gets one arrow icon, any other Type the second.
                if (assemblePatternsID[i].position == 1)
                    ((int[]) ho.slot3)[z] = R.drawable.arrow2_s;
                else
                    ((int[]) ho.slot3)[z] = R.drawable.arrow1_s;
            }

            sql = "";
            sql += " select GUID, " + AppContext.getNameColumn() + " as Name from TransferPatterns  where (IsView = 1) ";
            // Only transfers whose outgoing bill pattern is not an auto-entry pattern are listed.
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

            for (int i = 0; i < transferPatternsID.length; i++) {
                z++;
                ((String[]) ho.slot1)[z] = transferPatternsID[i].title;
                ((String[]) ho.slot2)[z] = transferPatternsID[i].subtitle;
                ((int[]) ho.slot3)[z] = R.drawable.arrow5_s;
            }

            // Unused trailing slots are set to "" and 0 so the count below never reads a null
            // string.
            for (int i = z + 1; i < ((String[]) ho.slot1).length; i++) {
                ((String[]) ho.slot1)[i] = "";
                ((String[]) ho.slot2)[i] = "";
                ((int[]) ho.slot3)[i] = 0;
            }

            // counts the entries that are neither empty nor separators
            ho.kind = 0;
            // kind ends as the number of selectable menu entries, ignoring blanks and "-"
            // separators.
            for (int i = 0; i < ((String[]) ho.slot1).length; i++) {
                if (!((String[]) ho.slot1)[i].equals("") && !((String[]) ho.slot1)[i].equals("-"))
                    ho.kind++;
            }

        } catch (Exception ex) {
            // Any exception, including one from indexing past the slot arrays, makes the method
            // return null instead of a partial menu.
            ho = null;
            ArbGlobal.addError("Acc502", ex);
        }

        return ho;
    }

}
