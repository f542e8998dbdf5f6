package acc.db.accapp;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class AppMenuBase extends SocketBaseActivity {
    private boolean isStartIncomingCall = true;
    boolean isVerticalMain = false;

    /**
     * Rebuilds the favourites row for the current user. Returns true only when at least one
     * favourite still maps to an available view.
     */
    public final boolean loadFavorites(boolean showNoDataMessage) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.AF_Row_10);
        // The favourites row is cleared on the UI thread before it is rebuilt, because this method
        // may run off it.
        runOnUiThread(new ClearViewsTask(linearLayout, 2));
        SerialHolder serialHolder = new SerialHolder(2);
        try {
            // The user GUID is concatenated straight into the SQL text rather than bound as a
            // parameter.
            String str = " select Number, ButGUID, Name from Fav where UserGUID = '" + AppContext.userGuid + "' order by Number";
            ArbDbCursor arbDbCursor = null;
            int i = -1;
            try {
                arbDbCursor = AppContext.getDb().rawQuery(str);
                int countRow = arbDbCursor.getCountRow();
                serialHolder.p1 = new String[countRow];
                serialHolder.p2 = new String[countRow];
                serialHolder.p3 = new int[countRow];
                arbDbCursor.moveToFirst();
                while (!arbDbCursor.isAfterLast()) {
                    i++;
                    ((String[]) serialHolder.p1)[i] = arbDbCursor.getGuid("ButGUID");
                    ((String[]) serialHolder.p2)[i] = arbDbCursor.getStr("Name");
                    ((int[]) serialHolder.p3)[i] = 0;
                    // A favourite whose view is no longer available is left blank
                    if (!AccountUtils.hasViewId(((String[]) serialHolder.p1)[i])) {
                        ((String[]) serialHolder.p1)[i] = "";
                        ((String[]) serialHolder.p2)[i] = "";
                        ((int[]) serialHolder.p3)[i] = 0;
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
            // i stays -1 only when the query returned no rows. An empty result yields a null
            // holder, which shows the "no data" message when asked and clears the row through
            // UiActionTask.
            if (i != -1) {
                serialHolder.kind = 0;
                // kind counts only the usable favourites. Blanked entries stay in the arrays but
                // are not counted, so a row list can exist with kind 0 and the method returns
                // false.
                for (int i3 = 0; i3 < ((String[]) serialHolder.p1).length; i3++) {
                    if (!((String[]) serialHolder.p1)[i3].equals("") && !((String[]) serialHolder.p1)[i3].equals("-")) {
                        serialHolder.kind++;
                    }
                }
            } else {
                serialHolder = null;
            }
            if (showNoDataMessage && serialHolder == null) {
                showMes(2131887690);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc970", e);
            serialHolder = null;
        }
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
    private String permanenceReportID = "";
    /**
     * Builds the report menu. Every slot is always present: a report whose view is missing gets an
     * empty ID and is skipped by later filters, so the three parallel arrays stay aligned with the
     * fixed labels and icons.
     */
    public final SerialHolder buildReportList() {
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
            // Trial balance, final accounts and usage status appear only for program types 1, 10,
            // 12 and 13, and then only when their view exists.
            if (!AccountUtils.hasViewId("trial_balance")) {
                this.trialBalanceID = "";
            } else if (AccountUtils.programType == 1) {
                this.trialBalanceID = "trial_balance";
            } else if (AccountUtils.programType == 12) {
                this.trialBalanceID = "trial_balance";
            } else if (AccountUtils.programType == 13) {
                this.trialBalanceID = "trial_balance";
            } else if (AccountUtils.programType == 10) {
                this.trialBalanceID = "trial_balance";
            } else {
                this.trialBalanceID = "";
            }
            if (!AccountUtils.hasViewId("final_accounts")) {
                this.finalAccountsID = "";
            } else if (AccountUtils.programType == 1) {
                this.finalAccountsID = "final_accounts";
            } else if (AccountUtils.programType == 12) {
                this.finalAccountsID = "final_accounts";
            } else if (AccountUtils.programType == 13) {
                this.finalAccountsID = "final_accounts";
            } else if (AccountUtils.programType == 10) {
                this.finalAccountsID = "final_accounts";
            } else {
                this.finalAccountsID = "";
            }
            if (!AccountUtils.hasViewId("record_usage_status")) {
                this.recordUsageStatusID = "";
            } else if (AccountUtils.programType == 1) {
                this.recordUsageStatusID = "record_usage_status";
            } else if (AccountUtils.programType == 12) {
                this.recordUsageStatusID = "record_usage_status";
            } else if (AccountUtils.programType == 13) {
                this.recordUsageStatusID = "record_usage_status";
            } else if (AccountUtils.programType == 10) {
                this.recordUsageStatusID = "record_usage_status";
            } else {
                this.recordUsageStatusID = "";
            }
            // The permanence report is offered only in single-user mode.
            if (SettingsStore.isSingleUserMode() && AccountUtils.hasViewId("permanence_report")) {
                this.permanenceReportID = "permanence_report";
            } else {
                this.permanenceReportID = "";
            }
            // Both recycle-bin entries depend on the single "recycle_bin_report" view, but each
            // gets its own ID.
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
            // strArr, strArr2 and iArr must keep the same length, 24, and the same order, with "-"
            // at the same positions in all three (0 in iArr). The copy loop indexes all three by
            // strArr's length.
            String[] strArr = {this.accountStatementID, this.balancesCustomersID, "-", this.dailyMovementReportID, this.articleMovementReportID, this.materialsInventoryReportID, this.materialsProfitsReportID, "-", this.movementsSummaryReportID, this.billsProfitsReportID, this.salesBillReportID, this.taxBillReportID, "-", this.reportLedgerID, this.bondMovementReportAccID, this.taxBondReportID, this.trialBalanceID, this.finalAccountsID, this.reportGraphID, "-", this.permanenceReportID, this.recordUsageStatusID, this.recycleBinBillAccID, this.recycleBinBondAccID};
            String[] strArr2 = {getLang(2131886170), getLang(2131886719), "-", getLang(2131887026), getLang(2131886684), getLang(2131887490), getLang(2131887493), "-", getLang(2131887240), getLang(2131886762), getLang(2131886763), getLang(2131888862), "-", getLang(2131887392), getLang(2131886774), getLang(2131886777), getLang(2131888773), getLang(2131887199), getLang(2131887260), "-", getLang(2131888104), getLang(2131888313), getLang(2131887078), getLang(2131887079)};
            int[] iArr = {2131231176, 2131231177, 0, 2131231178, 2131231179, 2131231180, 2131231181, 0, 2131231182, 2131231183, 2131231184, 2131231176, 0, 2131231177, 2131231178, 2131231179, 2131231180, 2131231181, 2131231182, 0, 2131231183, 2131231184, 2131231176, 2131231177};
            serialHolder.p1 = new String[strArr.length];
            serialHolder.p2 = new String[strArr.length];
            serialHolder.p3 = new int[strArr.length];
            for (int i = 0; i < ((String[]) serialHolder.p1).length; i++) {
                ((String[]) serialHolder.p1)[i] = strArr[i];
                ((String[]) serialHolder.p2)[i] = strArr2[i];
                ((int[]) serialHolder.p3)[i] = iArr[i];
            }
            // kind excludes blanks and separators. fillCombinedList sizes its buffer from this
            // count.
            for (int i2 = 0; i2 < ((String[]) serialHolder.p1).length; i2++) {
                if (!((String[]) serialHolder.p1)[i2].equals("") && !((String[]) serialHolder.p1)[i2].equals("-")) {
                    serialHolder.kind++;
                }
            }
            return serialHolder;
        } catch (Exception e) {
            // On any failure null is returned. refreshMenuLayout checks for null, but
            // fillCombinedList is handed the holder first.
            ArbGlobal.addError("Acc557", e);
            return null;
        }
    }

    public final boolean fillCombinedList(LinearLayout linearLayout, SerialHolder serialHolder, SerialHolder serialHolder2, SerialHolder serialHolder3, SerialHolder serialHolder4) {
        // A vertical main layout never uses the combined list.
        if (this.isVerticalMain) {
            return false;
        }
        try {
            // Combining the four menus into one list is tried only while the total of real buttons
            // stays below this limit, which is 50 for program type 7 and 20 otherwise. At or above
            // the limit, false is returned and the caller shows the groups separately.
            int minButtons = AccountUtils.programType == 7 ? 50 : 20;
            // Each holder is dereferenced without a null check. If a builder returned null, the
            // resulting exception is logged and false is returned, so the caller falls back to
            // per-group display.
            int mainSize = serialHolder.kind ;
            int patternSize = serialHolder2.kind ;
            int bondsSize = serialHolder3.kind ;
            int reportSize = serialHolder4.kind ;

            int countButton = mainSize + patternSize + bondsSize + reportSize;
            if (countButton < minButtons) {
                int counter = -1;
                // Room for every counted button plus four slots, of which only three separators
                // are used. Example: 5+3+4+10 = 22 counted buttons gives 26 slots, and the one
                // left over is blanked by the tail loop.
                int size = (countButton + 4);
                String[] strArr = new String[size];
                String[] strArr2 = new String[size];
                int[] iArr = new int[size];

                // Only entries that are neither blank nor "-" are copied, and kind counts exactly
                // those entries, so counter never runs past size. Keep the copy filter and the
                // kind filter identical, or the arrays overflow.
                for (int i = 0; i < ((String[]) serialHolder.p1).length; i++) {
                    if (!((String[]) serialHolder.p1)[i].equals("") && !((String[]) serialHolder.p1)[i].equals("-")) {
                        counter++;
                        strArr[counter] = ((String[]) serialHolder.p1)[i];
                        strArr2[counter] = ((String[]) serialHolder.p2)[i];
                        iArr[counter] = ((int[]) serialHolder.p3)[i];
                    }
                }
                // A "-" separator follows each of the first three groups, and none follows the
                // reports. An empty group still gets its separator, so two "-" can sit side by
                // side.
                counter++;
                strArr[counter] = "-";
                strArr2[counter] = "-";
                iArr[counter] = 0;


                for (int i = 0; i < ((String[]) serialHolder2.p1).length; i++) {
                    if (!((String[]) serialHolder2.p1)[i].equals("") && !((String[]) serialHolder2.p1)[i].equals("-")) {
                        counter++;
                        strArr[counter] = ((String[]) serialHolder2.p1)[i];
                        strArr2[counter] = ((String[]) serialHolder2.p2)[i];
                        iArr[counter] = ((int[]) serialHolder2.p3)[i];
                    }
                }
                counter++;
                strArr[counter] = "-";
                strArr2[counter] = "-";
                iArr[counter] = 0;

                for (int i = 0; i < ((String[]) serialHolder3.p1).length; i++) {
                    if (!((String[]) serialHolder3.p1)[i].equals("") && !((String[]) serialHolder3.p1)[i].equals("-")) {
                        counter++;
                        strArr[counter] = ((String[]) serialHolder3.p1)[i];
                        strArr2[counter] = ((String[]) serialHolder3.p2)[i];
                        iArr[counter] = ((int[]) serialHolder3.p3)[i];
                    }
                }
                counter++;
                strArr[counter] = "-";
                strArr2[counter] = "-";
                iArr[counter] = 0;

                for (int i = 0; i < ((String[]) serialHolder4.p1).length; i++) {
                    if (!((String[]) serialHolder4.p1)[i].equals("") && !((String[]) serialHolder4.p1)[i].equals("-")) {
                        counter++;
                        strArr[counter] = ((String[]) serialHolder4.p1)[i];
                        strArr2[counter] = ((String[]) serialHolder4.p2)[i];
                        iArr[counter] = ((int[]) serialHolder4.p3)[i];
                    }
                }
                // Unused trailing slots are set to "" so no array element is left null for the
                // loader to read.
                for (int i = counter + 1; i < size; i++) {
                    strArr[i] = "";
                    strArr2[i] = "";
                    iArr[i] = 0;
                }
                if (checkPartMain(strArr)) {
                    runOnUiThread(new LangSectionLoader(this, linearLayout, strArr, strArr2, iArr, 3));
                }
                // True is returned even when checkPartMain rejects the list and nothing is posted,
                // so the caller does not fall back to separate groups in that case.
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc557", e);
        }
        return false;
    }

    private boolean isShowCutomerScreen = false;
    public final void showCustomerScreen() {
        // The customer screen is shown only when tableCount is 4.
        if (SettingsStore.tableCount != 4) {
            return;
        }
        try {
            // After the first call the presentations are only restarted, so displays attached
            // later are not picked up.
            if (this.isShowCutomerScreen) {
                PosCustomerPresentation presentation = AppContext2.customerPresentation;
                if (presentation != null) {
                    presentation.restartScreen();
                }
                return;
            }
            this.isShowCutomerScreen = true;
            // One presentation is opened per display in the presentation category. With none,
            // nothing is shown, yet the flag stays set.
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
        if (!AccountUtils.callReceiverEnabled) {
            return;
        }
        // Receivers are registered at most once per instance. The flag is cleared before
        // registration, so a failure is not retried.
        if (!this.isStartIncomingCall) {
            return;
        }
        try {
            permissionREAD_CALL_LOG();
            this.isStartIncomingCall = false;
            IncomingCallReceiver incomingCallReceiver = new IncomingCallReceiver();
            // One receiver instance handles both outgoing-call and phone-state broadcasts.
            registerReceiver(incomingCallReceiver, new IntentFilter("android.intent.action.NEW_OUTGOING_CALL"));
            registerReceiver(incomingCallReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1004", e);
        }
    }

    /**
     * Clears and rebuilds the main menu. The combined list is tried first, and only if it is not
     * used is each group placed as its own part, skipping null or rejected groups.
     */
    public final void refreshMenuLayout() {
        try {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_menu_base_root);
            runOnUiThread(new ClearViewsTask(linearLayout, 1));
            buildMenu(linearLayout);
            SerialHolder aF_Fill_Main_Buttons = buildMainMenu();
            SerialHolder aF_Fill_Page_Buttons = loadPatternMenu();
            SerialHolder aF_Fill_Bonds_Buttons = buildBondsMenu();
            SerialHolder aF_Fill_List_Buttons = buildReportList();
            if (!fillCombinedList(linearLayout, aF_Fill_Main_Buttons, aF_Fill_Page_Buttons, aF_Fill_Bonds_Buttons, aF_Fill_List_Buttons)) {
                if (aF_Fill_Main_Buttons != null && checkPartMain((String[]) aF_Fill_Main_Buttons.p1)) {
                    runOnUiThread(new PartViewTask(this, linearLayout, aF_Fill_Main_Buttons, 0));
                }
                if (aF_Fill_Page_Buttons != null && checkPartMain((String[]) aF_Fill_Page_Buttons.p1)) {
                    runOnUiThread(new PartViewTask(this, linearLayout, aF_Fill_Page_Buttons, 1));
                }
                if (aF_Fill_Bonds_Buttons != null && checkPartMain((String[]) aF_Fill_Bonds_Buttons.p1)) {
                    runOnUiThread(new PartViewTask(this, linearLayout, aF_Fill_Bonds_Buttons, 2));
                }
                if (aF_Fill_List_Buttons != null && checkPartMain((String[]) aF_Fill_List_Buttons.p1)) {
                    runOnUiThread(new PartViewTask(this, linearLayout, aF_Fill_List_Buttons, 3));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc161", e);
        }
    }
}
