/*
 * Builds the materials inventory report. startReport binds the filter widgets and fills the order
 * spinner, and loadReportData declares the report columns. refreshCodes reads every filter and
 * builds one of two SQL texts: a positional call to proMaterialsInventoryReports for the simple
 * report, or a SELECT that nets posted bill quantities per material. It then hands that SQL and
 * the filter flags to MaterialsInventoryPreview in an Intent. The unit expression from X() picks,
 * in every CASE, which unit name, factor, price and barcode column is used. startReport has to run
 * before refreshCodes, because refreshCodes dereferences the fields it assigns.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.OrderReportSpinner;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsInventoryReport extends ReportBaseActivity {
    /**
     * Position that startReport selects in priceSpinner when the screen is built.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final int getLayoutId() {
        // prefix is set here as a side effect, so it is assigned whenever the layout id is
        // requested.
        prefix = "materials_inventory_report";
        return R.layout.materials_inventory_report;
    }

    @Override
    public final int getTitleResId() {
        return R.string.materials_inventory_report_title;
    }

    @Override
    public final void loadReportData() {
        // The order of these keys (Code, Name, GroupName, PartName, Unity, Qty, QtyPos, Price,
        // Total, UserName, MaterialGUID, UnitFact, MatBarcode, Notes, StoreName, ExpireDate)
        // mirrors the column aliases that refreshCodes emits in its SELECT, so a column added here
        // needs a matching alias there.
        addItem(1, 2, R.string.code, "Code");
        addItem(2, 2, R.string.name, "Name");
        addItem(1.5, 2, R.string.group, "GroupName").visible = false;
        addItem(1.5, 2, R.string.part, "PartName").visible = false;
        // Below access level 2, Unity is only registered as a note item; from level 2 up it
        // becomes a column that starts hidden.
        if (SettingsStore.getAccessLevel() < 2)
            addNoteItem("Unity");
        else
            addItem(1, 2, R.string.unity, "Unity").visible = false;
        addCheckItem(R.string.qty, "Qty");
        // QtyPos is offered as a column only in account-enabled mode, which is also the only mode
        // in which refreshCodes passes its check state to the stored procedure.
        if (SettingsStore.isAccountEnabledMode())
            addItem(1, 4, R.string.qty_pos, "QtyPos").visible = false;
        else
            addNoteItem("QtyPos");
        addSwitchItemWithState(R.string.price, "Price");
        addSwitchItemWithState(R.string.total, "Total");
        addItem(1, 2, R.string.user, "UserName").visible = false;
        addNoteItem("MaterialGUID");
        addNoteItem("UnitFact");
        addItem(1, 2, R.string.mat_barcode, "MatBarcode").visible = false;
        addItem(1, 2, R.string.mat_desc, "Notes").visible = false;
        // With billingMode 13, StoreName becomes a note item, and startReport also hides
        // storeNameCheckBox in that mode.
        if (AccountUtils.billingMode == 13)
            addNoteItem("StoreName");
        else
            addItem(1, 2, R.string.store, "StoreName").visible = false;
        // ExpireDate can be chosen as a column only in the simple report, because there its check
        // state reaches the stored procedure; the SELECT path always returns an empty ExpireDate.
        if (isSimpleReport)
            addItem(1, 9, R.string.date_expire, "ExpireDate").visible = false;
        else
            addNoteItem("ExpireDate");
    }

    /**
     * All of these widget fields are null until startReport looks them up in the inflated layout.
     */
    public TextView titleView;
    public UnitySpinner unitySpinner;
    public CurrencySpinner currencySpinner;
    public PriceSpinner priceSpinner;
    public PricePolicySpinner pricePolicySpinner;
    public OrderReportSpinner orderReportSpinner;
    public CheckBox includeTaxBox, storeMaterialsBox, serviceMaterialsBox;
    public CheckBox emptyMaterialsBox, balanceMaterialsBox;
    public UsersEdit usersEdit2;
    public MaterialsEdit materialsEdit;
    public GroupsEdit groupsEdit;
    public StoresEdit storesEdit;
    public PartsEdit partsEdit;
    public CostEdit costEdit;

    @Override
    public final void refreshCodes(boolean translate) {
        super.refreshCodes(translate);

        try {
            String currencyId = currencySpinner.getGUID();

            // When checkSelectionValid returns true for the chosen currency, no SQL is built and
            // no preview is started.
            if (checkSelectionValid(currencyId)) return;

            ArbGlobal.addMes("isShowPrices: " + previewPrices);

            // When previewPrices is false, Price and Total are forced hidden; when it is true,
            // their visibility is left as the user set it.
            if (!previewPrices) {
                findItemByKey("Price").visible = previewPrices;
                findItemByKey("Total").visible = previewPrices;
            }

            // Price index 0 has a second gate: the price-policy spinner must also allow a
            // selection, otherwise the report stops here.
            if (!priceSpinner.isSelectionAllowed())
                return;

            if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.isSelectionAllowed())
                return;

            dateFrom = fromDate.getDateBegin();
            dateTo = this.toDate.getDateEnd();
            String groupID = groupsEdit.getReportGUID();
            String matID = materialsEdit.getGUID();
            String storeID = storesEdit.getReportGUID();
            String userID = usersEdit2.getGUID();
            String costID = costEdit.getReportGUID();
            String partID = partsEdit.getGUID();
            boolean isIncludeTax = includeTaxBox.isChecked();
            boolean isBalance = balanceMaterialsBox.isChecked();
            boolean isEmpty = emptyMaterialsBox.isChecked();
            int indexPricePolicy = pricePolicySpinner.getIndex();
            // The order choice is parsed from the spinner's GUID text and falls back to 0 if
            // parsing fails; in the SELECT path, 0 and any value other than 1, 2 or 3 sort by
            // Materials.Code.
            int indexOrder = ArbConvert.StrToInt(orderReportSpinner.getGUID(), 0);

            applyGroupFilter(groupsEdit, materialsEdit, currencySpinner, costEdit);

            String fieldName = AppContext.getNameField();
            // fieldName is spliced into every name column, GROUP BY and ORDER BY below, so the
            // translated run groups and sorts by the alternate name.
            if (translate)
                fieldName = AppContext.getAltNameField();
            String fieldPrice = priceSpinner.getGUID();
            ArbGlobal.addMes("fieldPrice: " + priceSpinner.getGUID());
            boolean isCost = false;

            // Any value except "PriceNull" names a Materials price column and is qualified here;
            // "PriceNull" leaves fieldPrice unqualified and sets isCost, which is forwarded to the
            // preview.
            if (!fieldPrice.equals("PriceNull")) {
                fieldPrice = "Materials." + fieldPrice;
            }
            else
                isCost = true;

            ArbGlobal.addMes("fieldPrice: " + fieldPrice);
            boolean isStoreName = isItemChecked("StoreName");
            boolean isUserName = isItemChecked("UserName");
            String querySql = "";

            if (isSimpleReport) {
                int indexPrice = priceSpinner.getIndex();
                // Index 0 is remapped past the end of the price list using the policy index. For
                // example, with 5 price entries and policy index 2, typePrice becomes 0 + 5 + 2 =
                // 7, so one integer carries both choices.
                if (indexPrice == 0) indexPrice += priceSpinner.getCount() + pricePolicySpinner.getIndex();

                ArbGlobal.addMes("typePrice: " + indexPrice);

                // The stored procedure takes its arguments by position, so the order of the
                // appends below must match its parameter list exactly. The fixed false, -1 and 0.0
                // values fill positions that this screen never sets.
                querySql = "EXECUTE proMaterialsInventoryReports " +
                        "'" + dateFrom + "', " +
                        "'" + dateTo + "' ";

                querySql += ", " + SqlLiterals.quoteGuid(storeID);
                querySql += ", " + SqlLiterals.quoteGuid(groupID);
                querySql += ", " + SqlLiterals.quoteGuid(materialsEdit.getGUID());
                querySql += ", " + SqlLiterals.quoteGuid(usersEdit2.getGUID());

                querySql += ", " + SqlLiterals.toIntText(indexPrice);
                // The unity index is sent one lower than the spinner position, so the first
                // spinner entry is sent as -1.
                querySql += ", " + SqlLiterals.toIntText(unitySpinner.getIndex() - 1);
                querySql += ", " + SqlLiterals.quoteGuid(costID);
                querySql += ", " + SqlLiterals.quoteGuid(currencyId);
                querySql += ", " + SqlLiterals.toSqlBit(isBalance);
                querySql += ", " + SqlLiterals.toSqlBit(isStoreName);
                querySql += ", " + SqlLiterals.toSqlBit(isUserName);
                querySql += ", " + SqlLiterals.toSqlBit(isItemChecked("ExpireDate"));
                querySql += ", " + SqlLiterals.quoteUnicode(getCheckedGuids());
                querySql += ", " + SqlLiterals.toSqlBit(translate);
                querySql += ", " + SqlLiterals.quoteUnicode(getLang("Total material"));
                querySql += ", " + SqlLiterals.quoteUnicode(getLang("Total negative material"));
                querySql += ", " + SqlLiterals.quoteUnicode(getLang("Total Final"));
                querySql += ", " + SqlLiterals.toSqlBit(true);
                // In account-enabled mode the QtyPos check state fills two consecutive parameters;
                // in any other mode both are sent as false.
                if (SettingsStore.isAccountEnabledMode()) {
                    querySql += ", " + SqlLiterals.toSqlBit(isItemChecked("QtyPos"));
                    querySql += ", " + SqlLiterals.toSqlBit(isItemChecked("QtyPos"));
                } else {
                    querySql += ", " + SqlLiterals.toSqlBit(false);
                    querySql += ", " + SqlLiterals.toSqlBit(false);
                }
                querySql += ", " + SqlLiterals.toSqlBit(storeMaterialsBox.isChecked());
                querySql += ", " + SqlLiterals.toSqlBit(serviceMaterialsBox.isChecked());
                querySql += ", " + SqlLiterals.toSqlBit(false);
                querySql += ", " + SqlLiterals.quoteGuid(partsEdit.getGUID());
                querySql += ", " + SqlLiterals.toSqlBit(false);
                querySql += ", " + SqlLiterals.toSqlBit(false);
                querySql += ", " + SqlLiterals.toIntText(-1);
                querySql += ", " + Double.toString(0.0);
                querySql += ", " + SqlLiterals.toSqlBit(false);
                querySql += ", " + SqlLiterals.toSqlBit(false);
                querySql += ", " + SqlLiterals.toSqlBit(false);
                querySql += ", " + SqlLiterals.toSqlBit(false);
                querySql += ", " + SqlLiterals.toIntText(indexOrder);
                querySql += ", " + SqlLiterals.toSqlBit(AccountSelection.isUsePriceLastCardReport);
                querySql += ", " + SqlLiterals.toSqlBit(false);
                querySql += ", " + SqlLiterals.toSqlBit(false);
            } 
            else {
                // In the SELECT path, Qty is the sum over matching bill items of (Qty + BonusQty),
                // taken as negative for patterns whose IsInput is 0, divided by the chosen unit
                // factor. For example, an input line of 10 + 2 and an output line of 4 with factor
                // 12 give 12/12 − 4/12 ≈ 0.667. The SQL always sets Total to 0.
                querySql = " select " +
                        " Materials.Code, " +
                        " Materials." + fieldName + " as Name, " +
                        " Groups." + fieldName + " as GroupName, " +
                        " Coalesce(Parts." + fieldName + ", '') as PartName, " +
                        " Case " + X() + " " +
                        "  When 1 then Materials.Unit2 " +
                        "   When 2 then Materials.Unit3 " +
                        "   When 3 then Materials.Unit4 " +
                        "   When 4 then Materials.Unit5 " + 
                        "   else Materials.Unity " +
                        " end as Unity, " +
                        " sum( (BillItems.Qty + BillItems.BonusQty) * " +
                        " Case BillsPatterns.IsInput " +
                        "   When 0 then -1 " +
                        "   else 1 " +
                        " end " +
                        " / Case " + X() + " " +
                        "  When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1 " +
                        " end ) as Qty , Materials.QtyPos as QtyPos ," +
                        "Case " + X() + " " +
                        "  When 1 then " + fieldPrice + "2 " +
                        "  When 2 then " + fieldPrice + "3 " +
                        "  When 3 then " + fieldPrice + "4 " +
                        "  When 4 then " + fieldPrice + "5 " +
                        "  else " + fieldPrice +
                        " end as Price " +
                        " , " +
                        "0 as Total " ;

                // When a user or store column is not selected, a constant '' is still emitted, so
                // the column count and aliases do not change.
                if (isUserName)
                    querySql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
                else
                    querySql += " , '' as UserName ";

                querySql += " , Materials.Guid as MaterialGUID ";

                querySql += ",Case " + X() + " " +
                        "  When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1 " +
                        " end as UnitFact, ";

                querySql += " Case " + X() + " " +
                        "  When 1 then Materials.Barcode2 " +
                        "   When 2 then Materials.Barcode3 " +
                        "   When 3 then Materials.Barcode4 " +
                        "   When 4 then Materials.Barcode5 " +
                        "   else Materials.Barcode " +
                        " end as MatBarcode, ";

                querySql += " Materials.Notes as Notes, ";

                if (isStoreName)
                    querySql += " Coalesce(Stores." + fieldName + ", '') as StoreName ";
                else
                    querySql += " '' as StoreName ";

                querySql += " , '' as ExpireDate ";

                // The inner joins drop bill items that lack a bill, pattern, material, group or
                // store row. Parts and Users are left joins, so materials without a part or bills
                // without a user are kept, and their names are coalesced to ''.
                querySql += " from BillItems " +
                        " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                        " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                        " inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
                        " inner join Groups ON Groups.GUID = Materials.GroupGUID  " + 
                        " left join Parts ON Parts.GUID = Materials.PartGUID  " + 
                        " inner join Stores on Stores.Guid = BillItems.StoreGUID " +
                        " left join Users on Users.Guid = Bills.UserGUID ";

                // Both date bounds are inclusive and are pasted in as quoted text from
                // fromDate.getDateBegin and toDate.getDateEnd.
                querySql += " where Bills.Date >= '" + dateFrom + "'";
                querySql += " and Bills.Date <= '" + dateTo + "'";

                // Only bills that are posted and not in the recycle bin contribute to the
                // quantities.
                querySql += " and (Bills.IsRecycleBin = 0) ";

                querySql += " and (Bills.IsPosted = 1) ";

                // Each filter is added only when its GUID differs from the all-zero value. Group,
                // store and cost match against the list that AppContext.guidTree returns, while
                // material, user and part compare a single GUID.
                if (!groupID.equals("00000000-0000-0000-0000-000000000000"))
                    querySql += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", groupID) + ")) ";

                if (!matID.equals("00000000-0000-0000-0000-000000000000"))
                    querySql += " and BillItems.MaterialGUID = '" + matID + "'";

                if (!userID.equals("00000000-0000-0000-0000-000000000000"))
                    querySql += " and Bills.UserGUID = '" + userID + "'";

                if (!storeID.equals("00000000-0000-0000-0000-000000000000"))
                    querySql += " and (BillItems.StoreGUID in (" + AppContext.guidTree("Stores", storeID) + ")) ";

                if (!costID.equals("00000000-0000-0000-0000-000000000000"))
                    querySql += " and (BillItems.CostGUID in (" + AppContext.guidTree("Cost", costID) + ")) ";

                if (!partID.equals("00000000-0000-0000-0000-000000000000"))
                    querySql += " and Materials.PartGUID = '" + partID + "' ";

                // Both material-type checkboxes are written into the SQL as 0/1 literals, so the
                // type test is evaluated by the database rather than by branching in Java.
                querySql += " and (Materials.Type = 1 or " + SqlLiterals.toSqlBit(storeMaterialsBox.isChecked()) + " = 1) "; // Store Materials
                
                querySql += " and (Materials.Type = 0 or " + SqlLiterals.toSqlBit(serviceMaterialsBox.isChecked()) + " = 1) "; // Service Materials

                // Rows whose chosen unit factor is 0 are excluded, which also keeps the Qty
                // division in the SELECT from dividing by zero.
                querySql += "and (Case " + X() + " " +
                        "  When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1 " +
                        " end <> 0)";

                String patternFilter = getCheckedNames();

                // The pattern restriction is added only when getCheckedNames returns a non-empty
                // list.
                if (!patternFilter.equals(""))
                    querySql += " and BillsPatternsGUID in (" + patternFilter + ")";

                // The GROUP BY must list every non-aggregated SELECT expression. The CASE blocks
                // below repeat the SELECT's price, unit, barcode and factor expressions text for
                // text, so a change to one needs the same change in the other.
                querySql += " group by Materials.Guid, Materials.Code, Materials.Barcode, Materials.Notes, Materials.QtyPos, Materials." + fieldName;

                querySql += " , Groups." + fieldName;
                querySql += " , Parts." + fieldName;

                querySql += ",Case " + X() + " " +
                        "  When 1 then " + fieldPrice + "2 " +
                        "  When 2 then " + fieldPrice + "3 " +
                        "  When 3 then " + fieldPrice + "4 " +
                        "  When 4 then " + fieldPrice + "5 " +
                        "  else " + fieldPrice + " end ";

                querySql += ",Case " + X() + " " +
                        "  When 1 then Materials.Unit2 " +
                        "   When 2 then Materials.Unit3 " +
                        "   When 3 then Materials.Unit4 " +
                        "   When 4 then Materials.Unit5 " +
                        "   else Materials.Unity " +
                        " end ";

                querySql += ",Case " + X() + " " +
                        "  When 1 then Materials.Barcode2 " +
                        "   When 2 then Materials.Barcode3 " +
                        "   When 3 then Materials.Barcode4 " +
                        "   When 4 then Materials.Barcode5 " +
                        "   else Materials.Barcode " +
                        " end ";

                querySql += ",Case " + X() + " " +
                        "  When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1 " +
                        " end";

                // Users and Stores name columns are grouped only when they were selected, matching
                // the Coalesce columns above. Grouping by StoreGUID splits a material into one row
                // per store.
                if (isUserName)
                    querySql += " , Users." + fieldName;

                if (isStoreName)
                    querySql += " , BillItems.StoreGUID, Stores." + fieldName;

                // Order choices 1, 2 and 3 sort by material, group and part name in the active
                // language; anything else sorts by code.
                if (indexOrder == 1)
                    querySql += " order by Materials." + fieldName;
                else if (indexOrder == 2)
                    querySql += " order by Groups." + fieldName;
                else if (indexOrder == 3)
                    querySql += " order by Parts." + fieldName;
                else
                    querySql += " order by Materials.Code ";
            }
            // The preview receives the finished SQL together with the raw filter values. The unity
            // expression and fieldPrice are passed along as well, so the preview gets the same
            // column choices that shaped the query.
            reportType = translate(R.string.materials_inventory_report);
            Intent intent = new Intent(this, MaterialsInventoryPreview.class);
            intent.putExtra("sql", querySql);
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexPricePolicy);
            intent.putExtra("isIncludeTax", isIncludeTax);
            intent.putExtra("isBalanceMaterials", isBalance);
            intent.putExtra("isEmptyMaterials", isEmpty);
            intent.putExtra("fieldName", fieldName);
            intent.putExtra("unityName", X());
            intent.putExtra("fieldPrice", fieldPrice);
            intent.putExtra("indexOrder", indexOrder);
            intent.putExtra("groupGUID", groupID);
            intent.putExtra("materialGUID", matID);
            intent.putExtra("partGUID", partID);

            intent.putExtra("isStoreMaterials", storeMaterialsBox.isChecked());
            intent.putExtra("isServiceMaterials", serviceMaterialsBox.isChecked());

            putReportExtras(intent, translate);
        } catch (Exception e) {
            ArbGlobal.addError("Acc460", e);
        }
    }

    /**
     * The unit expression text from unitySpinner; it is spliced unchanged into each CASE and sent
     * to the preview as unityName.
     */
    public final String X() {
        return unitySpinner.getUnity();
    }

    @Override
    public void startReport(View rootView) {
        // Runs the base setup first, then binds every widget that refreshCodes later reads and
        // gives each one its data source.
        super.startReport(rootView);

        titleView = rootView.findViewById(R.id.titleView);
        usersEdit2 = rootView.findViewById(R.id.usersEdit2);
        usersEdit2.configure(this);
        groupsEdit = rootView.findViewById(R.id.groupsEdit);
        groupsEdit.applyFilter(this, false);
        materialsEdit = rootView.findViewById(R.id.materialsEdit);
        materialsEdit.applyFilter(this, false);
        storesEdit = rootView.findViewById(R.id.storesEdit);
        storesEdit.configure(this);
        partsEdit = rootView.findViewById(R.id.partsEdit);
        partsEdit.applyFilter(this);
        costEdit = rootView.findViewById(R.id.costEdit);
        costEdit.loadCosts(this);
        includeTaxBox = rootView.findViewById(R.id.includeTaxBox);
        storeMaterialsBox = rootView.findViewById(R.id.storeMaterialsBox);
        serviceMaterialsBox = rootView.findViewById(R.id.serviceMaterialsBox);
        emptyMaterialsBox = rootView.findViewById(R.id.emptyMaterialsBox);
        balanceMaterialsBox = rootView.findViewById(R.id.balanceMaterialsBox);

        // Initialize Spinners
        priceSpinner = rootView.findViewById(R.id.priceSpinner);
        priceSpinner.populate(this, true);
        priceSpinner.setSelection(DEFAULT_INDEX);

        orderReportSpinner = rootView.findViewById(R.id.orderMaterialsInventoryReportSpinner);

        // Options 4 through 11 are all switched off before the list is built, so the loop below
        // keeps only table indices other than 4–11.
        orderReportSpinner.showOption4 = false;
        orderReportSpinner.showOption9 = false;
        orderReportSpinner.showOption10 = false;
        orderReportSpinner.showOption11 = false;
        orderReportSpinner.showOption5 = false;
        orderReportSpinner.showOption6 = false;
        orderReportSpinner.showOption7 = false;
        orderReportSpinner.showOption8 = false;

        try {
            // The array size is the table length minus one for each of the eight options switched
            // off above. It must equal the number of entries kept, so changing any showOption flag
            // requires changing this subtraction too. For example, a 12-entry table leaves 4 slots
            // for indices 0–3.
            int count = LabelIdTables.labelIdsAe.length - 1 - 1 - 1 - 1 - 1 - 1 - 1 - 1;
            String[] itemLabels = new String[count];
            int[] itemValues = new int[count];
            int last = -1;

            for (int i = 0; i < LabelIdTables.labelIdsAe.length; ++i) {
                boolean show = true;

                if (!orderReportSpinner.showOption4 && i == 4)
                    show = false;

                if (!orderReportSpinner.showOption5 && i == 5)
                    show = false;

                if (!orderReportSpinner.showOption6 && i == 6)
                    show = false;

                if (!orderReportSpinner.showOption7 && i == 7)
                    show = false;

                if (!orderReportSpinner.showOption8 && i == 8)
                    show = false;

                if (!orderReportSpinner.showOption9 && i == 9)
                    show = false;

                if (!orderReportSpinner.showOption10 && i == 10)
                    show = false;

                if (!orderReportSpinner.showOption11 && i == 11)
                    show = false;

                if (show) {
                    ++last;
                    itemValues[last] = LabelIdTables.labelIdsAe[i];
                    // Each kept entry is labelled with its original table index as text, so its
                    // number does not shift when hidden entries before it are skipped.
                    itemLabels[last] = Integer.toString(i);
                }
            }
            orderReportSpinner.setSimpleItems(this, itemLabels, itemValues);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        // The first order entry is selected by default, and it remains selected when access level
        // is below 2, because the order row is hidden in that case.
        orderReportSpinner.setIndex(0);
        currencySpinner = rootView.findViewById(R.id.currencySpinner);
        currencySpinner.loadCurrencies(this, false, false);
        priceSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 13));
        unitySpinner = rootView.findViewById(R.id.unitySpinner);
        unitySpinner.populate(this);

        if (SettingsStore.getAccessLevel() < 2)
            rootView.findViewById(R.id.orderReportLinear).setVisibility(View.GONE);

        if (SettingsStore.isDemoMode)
            if (isSimpleReport)
                rootView.findViewById(R.id.expireDateCheckBox).setVisibility(View.VISIBLE);

        if (AccountUtils.billingMode == 13)
            rootView.findViewById(R.id.storeNameCheckBox).setVisibility(View.GONE);

        pricePolicySpinner = rootView.findViewById(R.id.pricePolicySpinner);
        pricePolicySpinner.populate(this);
        // The price policy starts at position 2; this only affects the SQL while the price spinner
        // is at index 0.
        pricePolicySpinner.setSelection(2);

        if (SettingsStore.isBusinessEnabled()) {
            rootView.findViewById(R.id.includeTaxLinear).setVisibility(View.VISIBLE);
        } else {
            costEdit.setTag(null);
        }

        openPatternPicker("", true, false, false, false, false);
    }

    @Override
    public final void setEndHistory() {
        // A non-zero materialGuid is applied after guid, so when both are set, materialGuid
        // decides the selected material.
        super.setEndHistory();

        if (!guid.equals("00000000-0000-0000-0000-000000000000"))
            materialsEdit.setGUID(guid);

        if (!materialGuid.equals("00000000-0000-0000-0000-000000000000"))
            materialsEdit.setGUID(materialGuid);
    }
}
