/*
 * Builds and shows a material search dialog whose list is filled by an SQL query assembled from
 * the dialog's fields. The constructor stores the store, price column and group, inflates the
 * dialog and wires the four search-mode buttons plus add and edit. It then calls setSearchType
 * with the mode restored from AccountSelection.defSearchMaterialPOS. setSearchType sets mode,
 * disables the active mode's button, reloads through loadMaterials with the current name text and
 * saves the mode as a setting. loadMaterials reads mode, warehouseGuid, defaultPriceField,
 * selectedGroupGuid, invertVisibility and the group picker, and hands the query to a new
 * ItemAdapter.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

// Material search
// Handles material search with multiple filter types
// And group based selection
public final class MaterialSearchDialog {

    public BaseActivity2 activity;
    public String warehouseGuid;
    public boolean invertVisibility;
    public String defaultPriceField;
    public ArbDBEditText materialName;
    public GroupsEdit materialGroup;

    // 2 code, 3 name, 4 barcode, 5 price
    public int mode;
    public AlignedDialog object;
    public ListView materialListView;
    public Button codeButton;
    public Button nameButton;
    public Button barcodeButton;
    public Button priceButton;
    public StringCallback2 priceUpdateListener;
    public String selectedGroupGuid;

    // Constructor
    public MaterialSearchDialog(BaseActivity2 activity,
                                String priceField,
                                String storeGuid,
                                String groupGuid,
                                boolean invertVisibility) {
        // Set before the try, so mode holds name search (3) even if building the dialog fails.
        this.mode = 3;

        try {
            warehouseGuid = storeGuid;
            this.invertVisibility = invertVisibility;
            this.activity = activity;

            defaultPriceField = priceField;
            selectedGroupGuid = groupGuid;

            if (object != null)
                if (object.isShowing())
                    return;

            object = new AlignedDialog(activity,
                    R.layout.layout_dialog_search_material,
                    0);

            materialListView = object.findViewById(R.id.list_b152);

            codeButton = object.findViewById(R.id.bt_code_b152);
            // Each search button's tag equals the mode number setSearchType uses for it, and add
            // and edit get tags 0 and 1. All six buttons share listener code 1, with only the tag
            // differing.
            codeButton.setTag(2);
            codeButton.setOnClickListener(new ActionClickListener(this, 1));

            nameButton = object.findViewById(R.id.bt_name_b152);
            nameButton.setTag(3);
            nameButton.setOnClickListener(new ActionClickListener(this, 1));

            barcodeButton = object.findViewById(R.id.bt_barcode_b152);
            barcodeButton.setTag(4);
            barcodeButton.setOnClickListener(new ActionClickListener(this, 1));

            priceButton = object.findViewById(R.id.bt_price_b152);
            priceButton.setTag(5);
            priceButton.setOnClickListener(new ActionClickListener(this, 1));

            View v = object.findViewById(R.id.btnAdd);
            v.setTag(0);
            v.setOnClickListener(new ActionClickListener(this, 1));

            v = object.findViewById(R.id.btnEdit);
            v.setTag(1);
            v.setOnClickListener(new ActionClickListener(this, 1));

            materialName = object.findViewById(R.id.edt_name_b152);
            materialName.addTextChangedListener(new TextChangeHandler(this, 13));

            materialGroup = object.findViewById(R.id.grp_group_b152);
            materialGroup.applyFilter(activity, true);
            materialGroup.addTextChangedListener(new EmptyTextWatcher(1));

            object.setCanceledOnTouchOutside(false);
            object.show();

            // setSearchType must run after the list, name field and group picker above are found,
            // because it calls loadMaterials, which uses all three. The stored setting maps to a
            // mode as follows: 0 gives code (2), 2 gives barcode (4), 3 gives price (5), and
            // anything else gives name (3).
            if (AccountSelection.defSearchMaterialPOS == 0) {
                setSearchType(2);

            } else if (AccountSelection.defSearchMaterialPOS == 2)
                setSearchType(4);
            else if (AccountSelection.defSearchMaterialPOS == 3) {
                setSearchType(5);

            } else
                setSearchType(3);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc298", ex);
        }
    }

    // Loads material list according to search criteria
    // Applies filters by name, code, barcode, price, and group
    // Uses composed SQL with stock join and dialog adapter
    public final void loadMaterials(String searchText) {
        String sql;
        ItemAdapter adapter;
        ListView list;
        String priceField;
        boolean useDefaultGroups;
        FilterSettings filter;
        String groupGuid;
        StringBuilder sb;

        list = materialListView;
        String storeGuid = warehouseGuid;
        try {
            priceField = defaultPriceField;
            // When SettingsStore.isConfirmEnabled is set, the PriceNull column replaces the
            // configured price in the selected Price and in the mode 5 filter below.
            if (SettingsStore.isConfirmEnabled) {

                priceField = "PriceNull";
            }

            // Both joins and both Coalesce terms use this store, so Qty is the StoresInventory
            // quantity plus the StoresPos quantity there, with a missing row counted as 0.
            // Example: 5 and no POS row gives 5.
            sql = "select Materials.GUID, Materials.Code, Materials." + AppContext.getNameField() + " as Name, Materials." + priceField
                    + " as Price, Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Qty  from Materials  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"
                    + storeGuid
                    + "')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '"
                    + storeGuid + "') ";

            // Only materials with both IsView and IsViewPos equal to 1 are listed, and every later
            // filter is appended with and.
            sql = sql + " where (Materials.IsView = 1) and (Materials.IsViewPos = 1) ";

            useDefaultGroups = AccountSelection.groupsPosDef.equals("00000000-0000-0000-0000-000000000000");

            groupGuid = selectedGroupGuid;
            // Restrict to the given groups, or to the POS groups setting
            try {
                // A group clause is added unless both selectedGroupGuid and
                // AccountSelection.groupsPosDef equal the all-zero literal. If selectedGroupGuid
                // differs from the literal, it wins and limits the list to its guidTree. Otherwise
                // groupsPosDef is the one that differs, and isNotShowGroups picks between
                // excluding and including its tree.
                if (useDefaultGroups == false || groupGuid.equals("00000000-0000-0000-0000-000000000000") == false) {

                    if (!groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        sb = new StringBuilder();
                        sb.append(sql);
                        sb.append(" and (GroupGUID in (");
                        sb.append(AppContext.guidTree("Groups", groupGuid));
                        sb.append("))");
                        sql = sb.toString();

                    } else if (AccountSelection.isNotShowGroups) {
                        sb = new StringBuilder();
                        sb.append(sql);
                        sb.append(" and (GroupGUID not in (");
                        sb.append(AppContext.guidTree("Groups", AccountSelection.groupsPosDef));
                        sb.append("))");
                        sql = sb.toString();

                    } else {
                        sb = new StringBuilder();
                        sb.append(sql);
                        sb.append(" and (GroupGUID in (");

                        sb.append(AppContext.guidTree("Groups", AccountSelection.groupsPosDef));
                        sb.append("))");
                        sql = sb.toString();
                    }
                }
                filter = AccountUtils.helper;
                // Separate from the clause above: when AccountUtils.helper is locked, allBranches
                // is off and customerGuid differs from the literal, a second IN clause on that
                // GUID's tree is added, so both clauses must hold.
                if (filter.isLocked && (!AccountUtils.allBranches) && (!filter.customerGuid.equals("00000000-0000-0000-0000-000000000000"))) {
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(" and (GroupGUID in (");
                    sb.append(AppContext.guidTree("Groups", AccountUtils.helper.customerGuid));
                    sb.append("))");
                    sql = sb.toString();
                }

                // With the hide setting on and invertVisibility false, materials whose summed
                // quantity in the store is 0 or less are dropped. With invertVisibility true, they
                // are kept.
                if (AccountSelection.isMatWarehouseHidden() && invertVisibility == false) {
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(" and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ");
                    sql = sb.toString();
                }

                String materialGroupGuid = materialGroup.getGUID();

                // The group picked in the dialog adds an exact GroupGUID match on top of the tree
                // filters; the literal adds nothing.
                if (!materialGroupGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    sb = new StringBuilder();
                    sb.append(sql);
                    sb.append(" and (GroupGUID = '");
                    sb.append(materialGroupGuid);
                    sb.append("') ");
                    sql = sb.toString();
                }

                // apply name code barcode price filters
                if (!searchText.equals("")) {
                    // quotes doubled so the text stays inside the SQL literal
                    String quotedText = searchText.replace("'", "''");

                    // Only the branch equal to mode adds a clause. Code and name use like with %
                    // on both sides, so "ab" matches "xabx". Barcode needs an exact match in any
                    // of five columns.
                    if (this.mode == 2) {
                        sb = new StringBuilder();
                        sb.append(sql);
                        sb.append(" and (Code like '%");
                        sb.append(quotedText);
                        sb.append("%') ");
                        sql = sb.toString();
                    }

                    if (this.mode == 3) {

                        sb = new StringBuilder();
                        sb.append(sql);
                        sb.append(" and (");
                        sb.append(AppContext.getNameField());
                        sb.append(" like '%");
                        sb.append(quotedText);
                        sb.append("%') ");
                        sql = sb.toString();

                    }
                    if (this.mode == 4) {
                        sb = new StringBuilder();
                        sb.append(sql);
                        sb.append(" and (Barcode = '");
                        sb.append(quotedText);
                        sb.append("' or Barcode2 = '");
                        sb.append(quotedText);
                        sb.append("' or Barcode3 = '");
                        sb.append(quotedText);
                        sb.append("' or Barcode4 = '");
                        sb.append(quotedText);
                        sb.append("' or Barcode5 = '");
                        sb.append(quotedText);
                        sb.append("') ");
                        sql = sb.toString();
                    }
                    if (this.mode == 5) {
                        // Price mode parses the raw text, not the quoted copy. Non-numeric text
                        // throws NumberFormatException, which is logged below as Acc103 before
                        // setAdapter, so the list keeps its previous adapter. Example: " 12.5 "
                        // becomes 12.5 and adds = 12.5.
                        double price = Double.parseDouble(searchText.trim());
                        sb = new StringBuilder();
                        sb.append(sql);
                        sb.append(" and (");
                        sb.append(priceField);
                        sb.append(" = ");
                        sb.append(price);
                        sb.append(") ");
                        sql = sb.toString();
                    }
                }

                // A fresh adapter is built on every call, with the dialog passed along. A new
                // click router with code 1 ties list taps back to this dialog and adapter.
                adapter = new ItemAdapter(this.activity, object, sql);

                list.setAdapter(adapter);

                list.setOnItemClickListener(new ItemClickRouter(this, adapter, 1));
            } catch (Exception ex) {
                ArbGlobal.addError("Acc103", ex);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc103", ex);
        }
    }

    // Updates the selected search mode
    // Enables or disables buttons based on active filter
    // Triggers reloading of materials using current search text
    // Stores default search type
    public final void setSearchType(int searchType) {
        try {
            View codeButtonView = codeButton;
            // Only the active mode's button is disabled, so the other three stay clickable; an
            // unknown searchType leaves all four enabled.
            boolean enabled = (searchType != 2);
            int filterType;
            codeButtonView.setEnabled(enabled);
            nameButton.setEnabled(searchType != 3);
            barcodeButton.setEnabled(searchType != 4);
            priceButton.setEnabled(searchType != 5);
            mode = searchType;
            // The reload runs before the setting is stored. loadMaterials catches and logs its own
            // errors, so a failed load does not stop the save.
            loadMaterials(materialName.getStr());

            // Mode maps to the stored setting as follows: 2 gives 0, 4 gives 2, 5 gives 3, and 3
            // or any other value gives 1. Example: mode 4 saves 2, which the constructor turns
            // back into mode 4.
            if (mode == 2)

                filterType = 0;
            else if (mode != 4) {

                filterType = 1;
                // price filter
                if (mode == 5)
                    filterType = 3;
            } else
                filterType = 2;
            // Save default search mode
            if (AccountSelection.defSearchMaterialPOS != filterType) {
                // The in-memory value and the per-user option are written only when the value
                // changes, so reselecting the same mode writes nothing.
                AccountSelection.defSearchMaterialPOS = filterType;
                SettingsStore.saveIntOptionForUser("defSearchMaterialPOS", filterType);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc299", ex);
        }
    }
}
