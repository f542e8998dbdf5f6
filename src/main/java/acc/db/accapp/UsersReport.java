/*
 * Builds a per-user sales summary query from the filter widgets and places it in an Intent aimed
 * at UsersPreview. startReport binds the filter widgets, and loadReportData declares the columns
 * in select order. refreshCodes reads both to assemble one SQL statement grouped by user, and by
 * day when chosen. Quantity columns come from correlated subqueries. The same bill filters are
 * written twice, against the subquery alias Pos2 and against the outer Pos table, so a change to
 * one set must be repeated in the other.
 */
package acc.db.accapp;

import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class UsersReport extends ReportBaseActivity {
    /**
     * This field and the six that follow are assigned only in startReport, and refreshCodes
     * dereferences all of them.
     */
    public StateBillSpinner stateBillSpinner;
    public WaitersEdit waitersEdit;
    public UsersEdit usersEdit6;
    public PosPatternsEdit posPatternsEdit;
    public CheckBox includeExport;
    public CheckBox groupByDate;
    public CheckBox hideZeroPrice;

    @Override
    public final void refreshCodes(boolean exportMode) {
        // The base refresh runs first; after that, every exception in this method is logged as
        // "Acc288".
        super.refreshCodes(exportMode);
        try {
            boolean isExportChecked = includeExport.isChecked();
            boolean isGroupByDate = groupByDate.isChecked();
            // Qty and QtyGift are hidden by default in loadReportData. Their current visibility
            // decides whether the costly subqueries are emitted or replaced by a constant 0.
            boolean isShowQty = findItemByKey("Qty").visible;
            boolean isShowQtyGift = findItemByKey("QtyGift").visible;
            boolean isHideZeroPrice = hideZeroPrice.isChecked();

            String editorGuid = usersEdit6.getGUID();
            String tableAlias = posPatternsEdit.getGUID();
            // Without date grouping the Date column is hidden, because the query then selects an
            // empty string for it.
            if (!isGroupByDate) {
                findItemByKey("Date").visible = false;
            }
            ReportPreview.setRowsFrom(reportItems);
            applyUserFilter(usersEdit, usersEdit6, waitersEdit);

            String nameExpr = AppContext.getNameField();
            // Export mode selects the alternate name field. Grouping and ordering further down
            // always use getNameField.
            if (exportMode) {
                nameExpr = AppContext.getAltNameField();
            }

            this.dateFrom = this.fromDate.getDate();
            this.dateTo = this.toDate.getDateEnd();

            String userGuid = this.usersEdit.getGUID();
            int stateIndex = this.stateBillSpinner.getIndex();
            String waiterGuid = this.waitersEdit.getGUID();

            // These filters serve the quantity subquery and use the alias Pos2; the outer query
            // repeats them against Pos.
            String baseFilter = " where Pos2.Date >= '" + this.dateFrom + "'";
            baseFilter = baseFilter + " and Pos2.Date <= '" + this.dateTo + "'";
            // This condition and the waiter and pattern ones are added only when the chosen GUID
            // differs from the all-zero GUID.
            if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                baseFilter = baseFilter + " and (Pos2.UserGUID = '" + userGuid + "' or Pos2.EditorGUID = '" + userGuid + "')";
            }
            if (!waiterGuid.equals("00000000-0000-0000-0000-000000000000")) {
                baseFilter = baseFilter + " and Pos2.HostGUID = '" + waiterGuid + "' ";
            }
            if (!tableAlias.equals("00000000-0000-0000-0000-000000000000")) {
                baseFilter = baseFilter + " and Pos2.PosPatternsGUID = '" + tableAlias + "' ";
            }
            baseFilter = baseFilter + this.posPatternsEdit.buildPatternFilter("Pos2");
            // A spinner index of 0 adds no state filter, and index n filters StateBill = n − 1.
            // For example, index 3 gives StateBill = 2.
            if (stateIndex > 0) {
                baseFilter = baseFilter + " and Pos2.StateBill = " + Integer.toString(stateIndex - 1);
            }
            if (!isExportChecked) {
                baseFilter = baseFilter + " and Pos2.IsExport = 0 ";
            }
            // Recycle-bin bills are always excluded. The editor filter is added after that line,
            // so it also reaches the subquery.
            String filterSuffix = baseFilter + " and (Pos2.IsRecycleBin = 0) ";
            if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                filterSuffix = filterSuffix + " and Pos2.EditorGUID = '" + editorGuid + "' ";
            }
            String qtyFilter = filterSuffix;
            // Billing mode 7 further limits the subquery to bills where the current app user is
            // the user or the editor. The outer query repeats this at the later mode-7 check.
            if (AccountUtils.billingMode == 7) {
                qtyFilter = filterSuffix + " and (Pos2.UserGUID = '" + AppContext.userGuid + "' or Pos2.EditorGUID = '" + AppContext.userGuid + "') ";
            }
            // Sub-query summing item quantities of the bills matching the same filters
            String qtyFilterLine = " select sum(PosItems.Qty *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) from Pos as Pos2 inner join PosItems on PosItems.ParentGUID = Pos2.GUID inner join PosPatterns on PosPatterns.GUID = Pos2.PosPatternsGUID "
                    + qtyFilter;


            // Every sum is multiplied by −1 when the bill's pattern has TypeMerge 1, so those
            // bills subtract. For example, Disc 5 on such a bill contributes −5.
            String base = "";
            base = base + "select  Users." + nameExpr + " as Name, ";
            base = base + " Users.GUID, ";
            base = isGroupByDate ? base + "Pos.Date as Date, " : base + "'' as Date, ";
            base = base + "sum(Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc, ";
            base = base + "sum(Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra, ";
            base = base + "sum(Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Tax, ";
            // Box adds TotalNet only for PayType 0, plus PayCash on every bill. For example, a
            // PayType 0 bill with TotalNet 100 and PayCash 20 adds 120.
            base = base + "sum(( ";
            base = base + "    case PayType ";
            base = base + "      when 0 then TotalNet ";
            base = base + "      else 0 ";
            base = base + "      end + PayCash ";
            base = base + ") *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Box, ";
            // Futures counts TotalNet only for PayType 1, with no partial-payment column added.
            base = base + "sum( ";
            base = base + "    case PayType ";
            base = base + "      when 1 then TotalNet ";
            base = base + "      else 0 ";
            base = base + "    end ";
            base = base + " *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Futures, ";
            // Bank adds TotalNet only for PayType 2, plus PayBank on every bill.
            base = base + "sum(( ";
            base = base + "    case PayType ";
            base = base + "       when 2 then TotalNet ";
            base = base + "       else 0 ";
            base = base + "    end + PayBank ";
            base = base + ") *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Bank, ";
            base = base + "sum(PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash, ";
            base = base + "sum(PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank, ";
            // The subquery text already ends in a where clause, so each extra condition starts
            // with "and". Leaving hideZeroPrice unchecked adds Price <> 0; checking it leaves all
            // prices in.
            if (isShowQty) {
                String priceFilter = "";
                if (!isHideZeroPrice) {
                    priceFilter = " and PosItems.Price <> 0 ";
                }
                // The subquery is correlated to the outer row through Pos2.EditorGUID =
                // Users.GUID. With date grouping it also matches Pos2.Date = Pos.Date, so each
                // user-day row gets its own quantity.
                base = isGroupByDate
                        ? base + "(" + qtyFilterLine + priceFilter + " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date) as Qty, "
                        : base + "(" + qtyFilterLine + priceFilter + " and Pos2.EditorGUID = Users.GUID) as Qty, ";
            } else {
                // A constant 0 keeps the column count and order the same whether or not the
                // subquery runs.
                base = base + " 0 as Qty, ";
            }
            // The gift quantity counts only items whose Price is exactly 0.
            if (isShowQtyGift) {
                base = isGroupByDate
                        ? base + "(" + qtyFilterLine + " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date and PosItems.Price = 0) as QtyGift "
                        : base + "(" + qtyFilterLine + " and Pos2.EditorGUID = Users.GUID and PosItems.Price = 0) as QtyGift ";
            } else {
                base = base + " 0 as QtyGift ";
            }
            base = base + "from Pos ";
            // Rows are credited to the bill's editor, not to its user.
            base = base + "inner join Users on Users.Guid = Pos.EditorGUID ";
            base = base + "inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";

            // From here on, the subquery's filters are repeated for the outer table, in the same
            // order.
            base = base + " where Pos.Date >= '" + this.dateFrom + "'";
            base = base + " and Pos.Date <= '" + this.dateTo + "'";
            String sql = base;
            if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and (Pos.UserGUID = '" + userGuid + "' or Pos.EditorGUID = '" + userGuid + "')";
            }
            if (!waiterGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and Pos.HostGUID = '" + waiterGuid + "' ";
            }
            if (!tableAlias.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and Pos.PosPatternsGUID = '" + tableAlias + "' ";
            }
            sql = sql + this.posPatternsEdit.buildPatternFilter("Pos");
            if (stateIndex > 0) {
                sql = sql + " and Pos.StateBill = " + Integer.toString(stateIndex - 1);
            }
            if (!isExportChecked) {
                sql = sql + " and Pos.IsExport = 0 ";
            }
            sql = sql + " and (Pos.IsRecycleBin = 0) ";
            if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and Pos.EditorGUID = '" + editorGuid + "' ";
            }
            if (AccountUtils.billingMode == 7) {
                sql = sql + " and (Pos.UserGUID = '" + AppContext.userGuid + "' or Pos.EditorGUID = '" + AppContext.userGuid + "') ";
            }

            // Date grouping adds Pos.Date to both group by and order by, so each user gets one row
            // per day, sorted by name and then date.
            sql = sql + " group by Users." + AppContext.getNameField() + " , Users.GUID ";
            if (isGroupByDate) {
                sql = sql + ",Pos.Date ";
            }
            sql = sql + " order by Users." + AppContext.getNameField();
            if (isGroupByDate) {
                sql = sql + ",Pos.Date ";
            }

            // The finished SQL travels as the "sql" extra. putReportExtras receives the Intent
            // together with the export flag.
            reportType = translate(R.string.users_report_title);
            Intent intent = new Intent(this, UsersPreview.class);
            intent.putExtra("sql", sql);
            putReportExtras(intent, exportMode);
        } catch (Exception e) {
            ArbGlobal.addError("Acc288", e);
        }
    }

    @Override
    public final int getLayoutId() {
        // Sets prefix as a side effect each time the layout id is requested.
        prefix = "users_report";
        return R.layout.actionaccounts_38_setting;
    }

    @Override
    public final int getTitleResId() {
        return R.string.actionAccounts_38;
    }

    @Override
    public final void loadReportData() {
        // Items are added in the same order as the select columns Name, GUID, Date, Disc, Extra,
        // Tax, Box, Bank, Futures, PayCash, PayBank, Qty, QtyGift. UsersPreview addresses cells by
        // that position.
        addItem(1.5, 2, R.string.UserOrWaiterForReport, "Name");
        addNoteItem("GUID");
        addDateItem(1.0);

        addSwitchItem(R.string.discount, "Disc");
        addSwitchItem(R.string.extra, "Extra");
        addSwitchItem(R.string.tax, "Tax");
        addSwitchItem(R.string.total_box, "Box");
        addSwitchItem(R.string.total_bank, "Bank");
        addSwitchItem(R.string.total_futures, "Futures");

        // These four start hidden. Qty and QtyGift visibility is read back in refreshCodes to
        // decide whether their subqueries are built.
        addItem(1.0, 5, R.string.PayCashValue, "PayCash").visible = false;
        addItem(1.0, 5, R.string.PayBankValue, "PayBank").visible = false;
        addItem(1.0, 5, R.string.Qty, "Qty").visible = false;
        addItem(1.0, 5, R.string.qty_gift, "QtyGift").visible = false;
    }

    @Override
    public void startReport(View v) {
        // Binds and configures the filter widgets after the base setup. refreshCodes reads these
        // fields, so this must have run first.
        super.startReport(v);
        this.waitersEdit = (WaitersEdit) v.findViewById(R.id.idHosts);
        this.waitersEdit.configure(this);
        this.usersEdit6 = (UsersEdit) v.findViewById(R.id.Edit6_id);
        this.usersEdit6.configure(this);
        this.stateBillSpinner = (StateBillSpinner) v.findViewById(R.id.spinnerStateData_id);
        this.stateBillSpinner.populate(this, true);
        this.posPatternsEdit = (PosPatternsEdit) v.findViewById(R.id.posPatternsEdit);
        this.posPatternsEdit.applyFilter(this);
        this.posPatternsEdit.appendGuidFilter();
        this.includeExport = (CheckBox) v.findViewById(R.id.IsExportView);
        this.groupByDate = (CheckBox) v.findViewById(R.id.groupByDateCheck);
        this.hideZeroPrice = (CheckBox) v.findViewById(R.id.hideZeroPrice);
        // The print-mode control stays visible only when the single print mode is set.
        if (!SettingsStore.isPrintModeSingle()) {
            v.findViewById(R.id.print_mode).setVisibility(View.GONE);
        }
    }
}
