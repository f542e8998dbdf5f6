/*
 * Builds the users report: one grouped SQL query over POS bills with a row per user matched on the
 * bill's EditorGUID, and per date when the daily box is checked. Each row holds signed sums of
 * discount, extra, tax and the payment split, plus optional item quantities from correlated
 * subqueries. startReport binds and loads the filter views, setupColumns declares thirteen
 * columns, and runReport reads the filters, composes the SQL and passes it to UsersPreview in an
 * Intent. The bill filters are written twice, once for the Pos2 subquery alias and once for the
 * outer Pos table, so quantities and sums cover the same bills.
 */
package acc.app.accapp;

import a.SqlUtils;

import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AppContext;
import d.AppSettings;

public class UsersReport extends BaseReportActivity {
    @Override
    public final int getTitleResId() {
        return R.string.users_report;
    }

    public WaitersEdit waitersEdit;
    public UsersEdit editorEdit;
    public PosPatternsEdit patternsEdit;
    public StateBillSpinner stateBillSpinner;
    public CheckBox showIntegratedBillsCheck;
    public CheckBox showDailyCheck;
    public CheckBox showGiftMaterialCheck;
    
    @Override
    public final void setupColumns() {
        // The thirteen columns match the thirteen values the query selects; GUID is hidden and the
        // two payment and two quantity columns start invisible.
        setColumnCount(13);
        addTextColumn(1.5, "Name", R.string.user);
        hideColumn("GUID");
        addDateColumn(1.0, "Date", R.string.acc_date);
        addNumberColumn(1.0, "Disc", R.string.discount);
        addNumberColumn(1.0, "Extra", R.string.acc_extra);
        addNumberColumn(1.0, "Tax", R.string.tax);
        addNumberColumn(1.0, "Box", R.string.box);
        addNumberColumn(1.0, "Bank", R.string.bank);
        addNumberColumn(1.0, "Futures", R.string.futures);
        addNumberColumn(1.0, "PayCash", R.string.cash_payment).visible = false;
        addNumberColumn(1.0, "PayBank", R.string.bank_payment).visible = false;
        addNumberColumn(1.0, "Qty", R.string.qty).visible = false;
        addNumberColumn(1.0, "QtyGift", R.string.gift_qty).visible = false;
    }

    @Override
    public final void runReport(boolean isPreview) {
        String giftFilter = "";
        super.runReport(isPreview);

        try {
            boolean showIntegratedBills = showIntegratedBillsCheck.isChecked();
            boolean showHours = showDailyCheck.isChecked();
            boolean showGiftMaterial = showGiftMaterialCheck.isChecked();

            // showQty and showGift follow the columns' current visible flags; when a flag is
            // false, the query selects a literal 0 instead of running the quantity subquery.
            ReportColumn qtyTag = findColumn("Qty");
            boolean showQty = qtyTag.visible;

            ReportColumn giftTag = findColumn("QtyGift");
            boolean showGift = giftTag.visible;

            String editorGuid = editorEdit.getGUID();
            String patterns = patternsEdit.getGUID();

            // Without the daily breakdown the Date column is hidden, and the query selects an
            // empty string in its slot.
            if (!showHours)
                findColumn("Date").visible = false;

            ReportPreview.setSharedRows(reportRows);
            bindEdits(userEdit, editorEdit, waitersEdit);
            String nameColumn = AppContext.getNameColumn();
            // Preview runs select the alternative name column, while the group by and order by
            // below always use getNameColumn().
            if(isPreview){
                nameColumn = AppContext.getAltNameColumn();
            }

            dateFrom = dateFromPicker.getDate();
            dateTo = dateToPicker.getDateEnd();

            String userGUID = userEdit.getGUID();
            // Index 0 adds no state filter; index n filters StateBill = n - 1, so index 2 gives
            // StateBill = 1.
            int stateInt = stateBillSpinner.getIndex();
            String hostGUID = waitersEdit.getGUID();

            // Quantity subquery template. The Pos2 alias keeps it separate from the outer Pos, so
            // the correlation conditions appended later can compare the two; each item quantity is
            // negated when its bill's pattern has TypeMerge 1.
            String posItemsQty
                    = " select sum(PosItems.Qty"
                    + " *  case PosPatterns.TypeMerge" +
                    "    when 1 then -1" +
                    "    else 1" +
                    "  end)"
                    + " from Pos as Pos2"
                    + " inner join PosItems on PosItems.ParentGUID = Pos2.GUID"
                    + " inner join PosPatterns on PosPatterns.GUID = Pos2.PosPatternsGUID "
                    ;
            // The template ends inside its where clause, so every later condition, including the
            // gift and correlation ones added when it is embedded, is joined with " and".
            String posItemsQtyWhere
                    = " where Pos2.Date >= '" + dateFrom + "'"
                    + " and Pos2.Date <= '" + dateTo + "'"
                    ;

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                posItemsQtyWhere += " and (Pos2.UserGUID = '" + userGUID + "' or Pos2.EditorGUID = '" + userGUID + "')";
            }

            if (!hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
                posItemsQtyWhere += " and Pos2.HostGUID = '" + hostGUID + "' ";
            }

            if (!patterns.equals("00000000-0000-0000-0000-000000000000")) {
                posItemsQtyWhere += " and Pos2.PosPatternsGUID = '" + patterns + "' ";
            }
            // appendPatternFilter receives the table alias to use: Pos2 here, Pos for the outer
            // query.
            posItemsQtyWhere += patternsEdit.appendPatternFilter("Pos2");

            if (stateInt > 0)
                posItemsQtyWhere += " and Pos2.StateBill = " + Integer.toString(stateInt - 1);

            // Unless integrated bills are requested, only bills with IsExport = 0 are counted.
            if (!showIntegratedBills) {
                posItemsQtyWhere += " and Pos2.IsExport = 0 ";
            }

            posItemsQtyWhere += " and (Pos2.IsRecycleBin = 0) ";

            if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                posItemsQtyWhere += " and Pos2.EditorGUID = '" + editorGuid + "' ";
            }

            // This application type only sees the current user's bills
            if (SqlUtils.appType == 7) {
                posItemsQtyWhere += " and (Pos2.UserGUID = '" + AppContext.currentUserGuid + "' or Pos2.EditorGUID = '" + AppContext.currentUserGuid + "') ";
            }

            String sql1 = "";
            sql1 += posItemsQty;
            sql1 += posItemsQtyWhere;

            String sql = "";
            sql += "select ";

            sql += " Users." + nameColumn + " as Name, ";

            sql += " Users.GUID, ";

            // Pos.Date is selected only in daily mode, matching the grouping and ordering by it
            // below; otherwise a constant keeps the column slot.
            if (showHours) {
                sql += "Pos.Date as Date, ";
            } else {
                sql += "'' as Date, ";
            }

            // Each money sum uses the same sign factor: a bill whose pattern has TypeMerge 1
            // subtracts and any other adds, so Disc 5 on such a bill contributes -5.
            sql += "sum(Disc *"
                    + "  case PosPatterns.TypeMerge"
                    + "    when 1 then -1"
                    + "    else 1"
                    + "  end) as Disc, ";
            sql += "sum(Extra *"
                    + "  case PosPatterns.TypeMerge"
                    + "    when 1 then -1"
                    + "    else 1"
                    + "  end) as Extra, ";
            sql += "sum(Tax *"
                    + "  case PosPatterns.TypeMerge"
                    + "    when 1 then -1"
                    + "    else 1"
                    + "  end) as Tax, ";

            // Payment split: TotalNet goes to Box for PayType 0, to Futures for 1 and to Bank for
            // 2, and Box and Bank also add PayCash and PayBank. For example, PayType 2, TotalNet
            // 100 and PayCash 20 give Box 20, Bank 100 and Futures 0.
            sql += "sum(( ";
            sql += "    case PayType ";
            sql += "      when 0 then TotalNet ";
            sql += "      else 0 ";
            sql += "      end + PayCash ";
            sql += ") *";
            sql += "  case PosPatterns.TypeMerge"
                    + "    when 1 then -1"
                    + "    else 1"
                    + "  end) as Box, ";

            sql += "sum( ";
            sql += "    case PayType ";
            sql += "      when 1 then TotalNet ";
            sql += "      else 0 ";
            sql += "    end ";
            sql += " *"
                    + "  case PosPatterns.TypeMerge"
                    + "    when 1 then -1"
                    + "    else 1"
                    + "  end) as Futures, ";

            sql += "sum(( ";
            sql += "    case PayType ";
            sql += "       when 2 then TotalNet ";
            sql += "       else 0 ";
            sql += "    end + PayBank ";
            sql += ") *";
            sql += "  case PosPatterns.TypeMerge"
                    + "    when 1 then -1"
                    + "    else 1"
                    + "  end) as Bank, ";

            sql += "sum(PayCash"
                    + " *"
                    + "  case PosPatterns.TypeMerge"
                    + "    when 1 then -1"
                    + "    else 1"
                    + "  end) as PayCash, ";

            sql += "sum(PayBank"
                    + " *"
                    + "  case PosPatterns.TypeMerge"
                    + "    when 1 then -1"
                    + "    else 1"
                    + "  end) as PayBank, ";

            // Without gift material, zero-price items are left out of Qty through Price <> 0.
            if (showQty) {
                if (!showGiftMaterial)
                    giftFilter = " and PosItems.Price <> 0 ";

                if (showHours) {
                    // The subquery is tied to the outer row by editor GUID and, in daily mode, by
                    // equal dates; giftFilter must follow sql1 because sql1 ends inside its where
                    // clause.
                    sql += "(" + sql1 + giftFilter + " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date) as Qty, ";
                } else {
                    sql += "(" + sql1 + giftFilter + " and Pos2.EditorGUID = Users.GUID) as Qty, ";
                }
            } else {
                sql += " 0 as Qty, ";
            }

            // QtyGift counts only zero-price items and has no trailing comma because it is the
            // last selected column before "from".
            if (showGift) {
                if (showHours) {
                    sql += "(" + sql1 + " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date and PosItems.Price = 0) as QtyGift ";
                } else {
                    sql += "(" + sql1 + " and Pos2.EditorGUID = Users.GUID and PosItems.Price = 0) as QtyGift ";
                }
            } else {
                sql += " 0 as QtyGift ";
            }


            sql += "from Pos ";
            // Rows are attributed by the bill's EditorGUID, even though the user filter below also
            // admits bills matched only through UserGUID.
            sql += "inner join Users on Users.Guid = Pos.EditorGUID ";
            sql += "inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";

            sql += " where Pos.Date >= '" + dateFrom + "'";
            sql += " and Pos.Date <= '" + dateTo + "'";

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '" + userGUID + "')";
            }

            if (!hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and Pos.HostGUID = '" + hostGUID + "' ";
            }

            if (!patterns.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and Pos.PosPatternsGUID = '" + patterns + "' ";
            }
            sql += patternsEdit.appendPatternFilter("Pos");

            if (stateInt > 0) {
                sql += " and Pos.StateBill = " + Integer.toString(stateInt - 1);
            }

            if (!showIntegratedBills) {
                sql += " and Pos.IsExport = 0 ";
            }

            sql += " and (Pos.IsRecycleBin = 0) ";

            if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and Pos.EditorGUID = '" + editorGuid + "' ";
            }

            if (SqlUtils.appType == 7) {
                sql += " and (Pos.UserGUID = '" + AppContext.currentUserGuid + "' or Pos.EditorGUID = '" + AppContext.currentUserGuid + "') ";
            }

            // Grouping by name and GUID, plus Pos.Date in daily mode, yields one row per user or
            // per user and date.
            sql += " group by Users." + AppContext.getNameColumn() + " , Users.GUID ";

            if (showHours) {
                sql += ",Pos.Date ";
            }

            sql += " order by Users." + AppContext.getNameColumn();
            if (showHours) {
                sql += ",Pos.Date ";
            }

            title = getLabel(R.string.users_preview);

            // Only the main query is sent, as the "sql" extra; quantities are already embedded in
            // it as subqueries.
            Intent intent = new Intent(this, UsersPreview.class);
            intent.putExtra("sql", sql);
            openPreview(intent, isPreview);
        } catch (Exception ex) {
            // Any exception while reading filters or building SQL is logged under code Acc288, and
            // no preview is opened.
            ArbGlobal.addError("Acc288", ex);
        }
    }
    
    @Override
    public void startReport(View root){
        // Assigns and loads every filter field that runReport later reads.
        super.startReport(root);
        waitersEdit = root.findViewById(R.id.editWaiters);
        waitersEdit.setupWaitersData(this);

        editorEdit = root.findViewById(R.id.editEditor);
        editorEdit.setupUsersData(this);
        stateBillSpinner = root.findViewById(R.id.spinnerState);
        stateBillSpinner.loadStateBillItems(this, true);
        patternsEdit = root.findViewById(R.id.editPatterns);
        patternsEdit.initPatternsEdit(this);
        patternsEdit.appendGuidFilter();
        showIntegratedBillsCheck = root.findViewById(R.id.checkShowIntegratedBills);
        showDailyCheck = root.findViewById(R.id.checkShowDaily);
        showGiftMaterialCheck = root.findViewById(R.id.checkShowGiftMaterial);
        // With waiters disabled the waiter row is hidden; waitersEdit is still bound and read by
        // runReport.
        if(!AppSettings.isWaiterEnabled()){
            root.findViewById(R.id.layoutWaiter).setVisibility(View.GONE);
        }
    }
    
    @Override
    public final int getLayout(){
        // Records layoutName as a side effect before returning the layout resource id.
        layoutName = "users_report";
        return R.layout.users_report;
    }
}
