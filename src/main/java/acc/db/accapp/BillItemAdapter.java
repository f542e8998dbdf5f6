/*
 * Loads, shows and checks the item rows of one bill. queryItems runs a SQL query for the items
 * under a parent GUID and keeps the result in cursor. loadItems then fills the inherited rows
 * array and rowCount from that cursor, or from the rows it already holds, and appends the rows
 * added on the form. getView draws each row with colour cues, and validateItems checks the added
 * rows before the caller proceeds. For loadItems to read stored rows, queryItems must have set
 * cursor first; closeCursor then releases it.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import acc.db.tasks.TaskRunner;

/**
 * List adapter for bill items. Row data lives in the inherited rows array and rowCount; the
 * activity supplies the currency rate, the layout inflater, the UI thread and message dialogs.
 */
public final class BillItemAdapter extends InvoiceItemAdapter {
    /**
     * Must be set before getView, validateItems, loadItems or the currency getters run, since each
     * of them calls into it.
     */
    public BaseBillActivity activity;
    /**
     * Result of queryItems, read by loadItems. A null value makes loadItems keep only the extra
     * rows.
     */
    public ArbDbCursor cursor;
    public boolean loaded;
    // Stored rows read from the cursor; the rows added on the form follow them.
    public int fetchedCount = 0;
    /**
     * When true, loadItems drops stored rows and keeps only the extra rows it is given.
     */
    public boolean isDraft = false;
    /**
     * This flag and the show flags below are read only when getView inflates a new row view, so a
     * change affects rows inflated afterwards and not recycled ones.
     */
    public boolean showCode = true;
    public boolean showUnit = true;
    public boolean showWarehouse = false;
    public boolean showVat = false;
    /**
     * Text colour for an added row in sales mode that fails isSaleAllowed while negative stock is
     * not allowed.
     */
    public int highlightColor = Color.BLUE;
    /**
     * The selected row takes this colour; other rows alternate between the even and odd colours by
     * index.
     */
    public int selectedRowColor = Color.LTGRAY;
    public int evenRowColor = Color.WHITE;
    public int oddRowColor = Color.rgb(240, 240, 240);

    /**
     * Checks only the rows that findRowIndex does not find (it returns -1 for them). The first
     * hard error shows a dialog and returns false. Zero-price items that are allowed can still be
     * gathered into one warning, and the method then returns true.
     */
    public final boolean validateItems() {
        String msg = "";
        for (int i = 0; i < rowCount; i++) {
            if (findRowIndex(rows[i].guid) == -1) {
                // A unit rate of zero or less blocks saving. It is checked before the other rules,
                // so this message wins when a row breaks several of them.
                if (rows[i].rate <= 0) {
                    activity.showMesDialog(AppContext.getLang(R.string.msg_invalid_unit_rate) + " " + rows[i].name);
                    return false;
                } else if (rows[i].tax < 0 || rows[i].total < 0 || rows[i].stock < 0) {
                    activity.showMesDialog(AppContext.getLang(R.string.msg_negative_value) + " " + rows[i].name);
                    return false;
                } else if (rows[i].qty > 0 && rows[i].volume < 0) {
                    activity.showMesDialog(AppContext.getLang(R.string.msg_negative_value) + " " + rows[i].name);
                    return false;
                } else if (rows[i].barcode.length() > 100) {
                    activity.showMesDialog(R.string.msg_barcode_too_long);
                    return false;
                } else if (rows[i].qty != 0 && rows[i].tax == 0) {
                    if (!isSalesMode && !AccountUtils.hasViewId("purchas_zero_price")) {
                        activity.showMesDialog(AppContext.getLang(R.string.msg_zero_price) + " " + rows[i].name);
                        return false;
                    } else if (isSalesMode && !AccountUtils.hasViewId("sales_zero_price")) {
                        activity.showMesDialog(AppContext.getLang(R.string.msg_zero_price) + " " + rows[i].name);
                        return false;
                    } else if (isSalesMode && AccountSelection.isMatWorthlessWarning) {
                        msg = msg + "\n" + rows[i].name;
                    }
                }
            }
        }
        // The warning is shown only when at least one name was gathered, and it does not stop the
        // method from returning true.
        if (!msg.equals("")) {
            activity.showMesDialog(AppContext.getLang(R.string.msg_items_without_tax) + msg);
        }
        return true;
    }

    /**
     * Setting the field to null after closing makes a second call do nothing, and makes the next
     * loadItems with loadFromDB take the extras-only branch.
     */
    public final void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Rebuilds rows so that stored rows come first and the extraCount rows from additionalItems
     * follow, and sets rowCount to the array length. Example: 3 stored rows and 2 extras give a
     * length of 5, with stored rows at 0 to 2 and extras at 3 and 4. additionalItems must hold at
     * least extraCount entries. Those entries are placed by reference, and their kind and deleted
     * fields are overwritten. costCenterId and storeId must be non-null, because toUpperCase is
     * called on them.
     */
    public final void loadItems(ItemRecord2[] additionalItems, int extraCount,
                          String costCenterGuid, boolean loadFromDB,
                          String guid, String costCenterId, String storeId) throws Exception {
        parentGuid = guid;
        // rowIndex is pre-incremented before each write, so starting at -1 puts the first row at index
        // 0. Loaded rows and extra rows share this one counter, which places the extras directly
        // after the loaded ones.
        int rowIndex = -1;
        // When costCenterGuid equals the fixed GUID literal, or the bill is a draft, stored rows
        // are dropped and only the extras are kept.
        if (costCenterGuid.equals("00000000-0000-0000-0000-000000000000") || isDraft) {
            fetchedCount = 0;
            rowCount = extraCount;
            rows = new ItemRecord2[extraCount];
        } else if (!loadFromDB) {
            ItemRecord2[] preserved = new ItemRecord2[fetchedCount];
            for (int i = 0; i < fetchedCount; i++) {
                preserved[i] = new ItemRecord2();
                preserved[i].kind = rows[i].kind;
                preserved[i].guid = rows[i].guid;
                preserved[i].note = rows[i].note;
                preserved[i].code = rows[i].code;
                preserved[i].name = rows[i].name;
                preserved[i].qty = rows[i].qty;
                preserved[i].rate = rows[i].rate;
                preserved[i].tax = rows[i].tax;
                preserved[i].barcode = rows[i].barcode;
                preserved[i].printer = rows[i].printer;
                preserved[i].sequence = rows[i].sequence;
                preserved[i].label2 = rows[i].label2;
                preserved[i].unitName = rows[i].unitName;
                preserved[i].type = rows[i].type;
                preserved[i].groupId = rows[i].groupId;
                preserved[i].margin = rows[i].margin;
                preserved[i].level = rows[i].level;
                preserved[i].tolerance = rows[i].tolerance;
                preserved[i].min = rows[i].min;
                preserved[i].max = rows[i].max;
                preserved[i].adjust = rows[i].adjust;
                preserved[i].creditLimit = rows[i].creditLimit;
                preserved[i].total = rows[i].total;
                preserved[i].cost = rows[i].cost;
                preserved[i].stock = rows[i].stock;
                preserved[i].paid = rows[i].paid;
                preserved[i].discount = rows[i].discount;
                preserved[i].remark = rows[i].remark;
                preserved[i].customerId = rows[i].customerId;
                preserved[i].reference = rows[i].reference;
                preserved[i].supplierId = rows[i].supplierId;
                preserved[i].mode = rows[i].mode;
                preserved[i].balance = rows[i].balance;
            }

            int totalCount = fetchedCount + extraCount;
            rows = new ItemRecord2[totalCount];
            rowCount = totalCount;

            // Copies the kept rows back to indices 0 to fetchedCount-1, leaving rowIndex at the
            // last of them so the extras follow directly.
            for (int i = 0; i < fetchedCount; i++) {
                rowIndex++;
                rows[rowIndex] = new ItemRecord2();
                rows[rowIndex].kind = preserved[i].kind;
                rows[rowIndex].guid = preserved[i].guid;
                rows[rowIndex].note = preserved[i].note;
                rows[rowIndex].code = preserved[i].code;
                rows[rowIndex].name = preserved[i].name;
                rows[rowIndex].qty = preserved[i].qty;
                rows[rowIndex].rate = preserved[i].rate;
                rows[rowIndex].tax = preserved[i].tax;
                rows[rowIndex].barcode = preserved[i].barcode;
                rows[rowIndex].printer = preserved[i].printer;
                rows[rowIndex].sequence = preserved[i].sequence;
                rows[rowIndex].label2 = preserved[i].label2;
                rows[rowIndex].unitName = preserved[i].unitName;
                rows[rowIndex].type = preserved[i].type;
                rows[rowIndex].groupId = preserved[i].groupId;
                rows[rowIndex].margin = preserved[i].margin;
                rows[rowIndex].level = preserved[i].level;
                rows[rowIndex].max = preserved[i].max;
                rows[rowIndex].min = preserved[i].min;
                rows[rowIndex].tolerance = preserved[i].tolerance;
                rows[rowIndex].adjust = preserved[i].adjust;
                rows[rowIndex].creditLimit = preserved[i].creditLimit;
                rows[rowIndex].total = preserved[i].total;
                rows[rowIndex].cost = preserved[i].cost;
                rows[rowIndex].stock = preserved[i].stock;
                rows[rowIndex].paid = preserved[i].paid;
                rows[rowIndex].discount = preserved[i].discount;
                rows[rowIndex].remark = preserved[i].remark;
                rows[rowIndex].customerId = preserved[i].customerId;
                rows[rowIndex].reference = preserved[i].reference;
                rows[rowIndex].supplierId = preserved[i].supplierId;
                rows[rowIndex].mode = preserved[i].mode;
                rows[rowIndex].balance = preserved[i].balance;
            }
        } else if (cursor == null) {
            fetchedCount = 0;
            rowCount = extraCount;
            rows = new ItemRecord2[extraCount];
        } else {
            // The array is sized from getCountRow, so the read loop below must yield exactly that
            // many rows.
            fetchedCount = cursor.getCountRow();
            int totalCount = fetchedCount + extraCount;
            rows = new ItemRecord2[totalCount];
            rowCount = totalCount;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rowIndex++;
                rows[rowIndex] = new ItemRecord2();
                // kind holds the 1-based row number
                rows[rowIndex].kind = rowIndex + 1;
                rows[rowIndex].guid = cursor.getGuid("GUID");
                rows[rowIndex].note = cursor.getGuid("MaterialGUID");
                rows[rowIndex].code = cursor.getStr("MaterialCode");
                rows[rowIndex].name = cursor.getStr("MaterialName");
                // Fact is the unit factor chosen in the query. A zero is treated as 1 so the
                // divisions below stay finite. Example: Qty 24 with Fact 12 gives qty 2, and
                // BonusQty is divided the same way.
                double rate = cursor.getDouble("Fact");
                if (rate == 0) rate = 1;
                rows[rowIndex].qty = cursor.getDouble("Qty") / rate;
                rows[rowIndex].rate = rate;
                // Amounts are divided by the activity's currency rate. Example: Price 150 at a
                // rate of 1.5 gives a tax value of 100. tolerance, total and stock are divided the
                // same way, while the Celsius columns are kept as read.
                rows[rowIndex].tax = cursor.getDouble("Price") / activity.getCurrencyRate();
                rows[rowIndex].barcode = cursor.getStr("Notes");
                rows[rowIndex].printer = cursor.getInt("Printer");
                rows[rowIndex].sequence = cursor.getInt("UnityID");
                rows[rowIndex].label2 = cursor.getStr("UnityName");
                rows[rowIndex].type = cursor.getInt("MatType");
                // tolerance holds VATExclusive minus VATInclusive, converted by the currency rate.
                rows[rowIndex].tolerance = (cursor.getDouble("VATExclusive") - cursor.getDouble("VATInclusive")) / activity.getCurrencyRate();
                rows[rowIndex].adjust = cursor.getDouble("VATCelsius");
                rows[rowIndex].creditLimit = cursor.getDouble("Warehouse");
                rows[rowIndex].total = cursor.getDouble("Disc") / activity.getCurrencyRate();
                rows[rowIndex].cost = cursor.getDouble("DiscCelsius");
                rows[rowIndex].stock = cursor.getDouble("Extra") / activity.getCurrencyRate();
                rows[rowIndex].paid = cursor.getDouble("ExtraCelsius");
                rows[rowIndex].discount = cursor.getDouble("BonusQty") / rate;
                rows[rowIndex].customerId = cursor.getGuid("CostGUID");
                rows[rowIndex].remark = cursor.getStr("CostName");
                rows[rowIndex].supplierId = cursor.getGuid("StoreGUID");
                rows[rowIndex].reference = cursor.getStr("StoreName");

                // A cost or store GUID that matches the one passed in (the comparison ignores
                // case) is replaced by the fixed GUID literal, and its name is cleared.
                if (rows[rowIndex].customerId.toUpperCase().equals(costCenterId.toUpperCase())) {
                    rows[rowIndex].customerId = "00000000-0000-0000-0000-000000000000";
                    rows[rowIndex].remark = "";
                }
                if (rows[rowIndex].supplierId.toUpperCase().equals(storeId.toUpperCase())) {
                    rows[rowIndex].supplierId = "00000000-0000-0000-0000-000000000000";
                    rows[rowIndex].reference = "";
                }
                // Tax columns are read only when showTaxFields is set. groupId takes VatGUID and
                // falls back to TaxGUID when VatGUID equals the fixed GUID literal.
                if (showTaxFields) {
                    rows[rowIndex].margin = cursor.getDouble("TaxPrice");
                    rows[rowIndex].level = cursor.getInt("TaxType");
                    // values are read again without being used
                    cursor.getDouble("TaxPrice");
                    cursor.getInt("TaxType");
                    rows[rowIndex].groupId = cursor.getGuid("VatGUID");
                    cursor.getStr("TaxName");
                    if (rows[rowIndex].groupId.equals("00000000-0000-0000-0000-000000000000"))
                        rows[rowIndex].groupId = cursor.getGuid("TaxGUID");
                }
                // balance starts equal to cost, which is read from DiscCelsius.
                rows[rowIndex].balance = rows[rowIndex].cost;
                cursor.moveToNext();
            }
        }
        // Extras continue the numbering in kind, so with 3 stored rows the first extra gets 4.
        // They are marked deleted, which getView combines with isSaleAllowed to pick the highlight
        // colour.
        for (int i = 0; i < extraCount; i++) {
            rowIndex++;
            rows[rowIndex] = additionalItems[i];
            rows[rowIndex].kind = rowIndex + 1;
            rows[rowIndex].deleted = true;
        }
    }

    /**
     * Builds one query for every item whose ParentGUID equals guid, ordered by Number, and stores
     * the cursor. Single quotes in guid are doubled so the value stays inside its string literal.
     * Name columns come from AppContext.getNameField(). Coalesce gives the fixed GUID literal,
     * empty names or 0 when a joined row is missing, so loadItems reads non-null values. Warehouse
     * adds the two inventory quantities for the item's store. Unity values 1 to 4 pick Unit2 to
     * Unit5 and their factors, and any other value picks the base unit with factor 1.
     */
    public final void queryItems(String guid) throws Exception {
        String sql = " select it.Number as Number "
                + " , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse "
                + " , it.Printer"
                + ", it.GUID as GUID"
                + ", it.MaterialGUID as MaterialGUID"
                + ", Materials.Code as MaterialCode"
                + ", Materials." + AppContext.getNameField() + " as MaterialName"
                + ", it.Price as Price"
                + ", it.Qty as Qty"
                + ", it.VATInclusive"
                + ", it.VATExclusive"
                + ", it.VATCelsius"
                + ", it.Notes as Notes "
                + " ,it.Unity as UnityID "
                + " ,case it.Unity "
                + "   When 1 then Materials.Unit2 "
                + "   When 2 then Materials.Unit3 "
                + "   When 3 then Materials.Unit4 "
                + "   When 4 then Materials.Unit5 "
                + "   else Materials.Unity "
                + " end as UnityName "
                + " ,case it.Unity "
                + "   When 1 then Materials.Unit2Fact "
                + "   When 2 then Materials.Unit3Fact "
                + "   When 3 then Materials.Unit4Fact "
                + "   When 4 then Materials.Unit5Fact "
                + "   else 1 "
                + " end as Fact "
                + " , Coalesce(Cost.GUID, '00000000-0000-0000-0000-000000000000') as CostGUID "
                + " , Coalesce(Cost." + AppContext.getNameField() + ", '') as CostName "
                + " , Coalesce(Stores.GUID, '00000000-0000-0000-0000-000000000000') as StoreGUID "
                + " , Coalesce(Stores." + AppContext.getNameField() + ", '') as StoreName "
                + " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID "
                + " , Coalesce(Taxes." + AppContext.getNameField() + ", '') as TaxName "
                + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                + " , Coalesce(Taxes.Type, 0) as TaxType "
                + " , it.Disc"
                + ", it.DiscCelsius"
                + ", it.Extra"
                + ", it.ExtraCelsius"
                + ", it.BonusQty "
                + " , it.VatGUID"
                + ", Materials.Type as MatType "
                + " from BillItems as it "
                + " inner join Materials on Materials.GUID = it.MaterialGUID "
                + " left join Taxes on Taxes.GUID = TaxGUID "
                + " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = it.StoreGUID) "
                + " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = it.StoreGUID) "
                + " left join Cost on Cost.GUID = it.CostGUID "
                + " left join Stores on Stores.GUID = it.StoreGUID "
                + "  where it.ParentGUID = '" + String.valueOf(guid).replace("'", "''") + "' "
                + " order by it.Number ";
        // The column aliases in the query are the names loadItems reads, so renaming one side
        // breaks the other.
        cursor = AppContext.getDb().rawQuery(sql);
    }

    /**
     * Sets supplierId (the field loadItems fills from StoreGUID) on every row. Any exception, such
     * as one from a null row, is logged under Acc680 rather than thrown.
     */
    public final void setStoreGuid(String guid) {
        try {
            for (int i = 0; i < rowCount; i++) rows[i].supplierId = guid;
        } catch (Exception e) {
            ArbGlobal.addError("Acc680", e);
        }
    }

    /**
     * Inflates a row view once, applies the show flags and stores a RowViewHolder4 in its tag.
     * Recycled views reuse the holder, so the flags are not applied again to them. Exceptions are
     * logged under Acc036, and the row is returned as it stands.
     */
    @Override
    public final View getView(int index, View row, ViewGroup parent) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            RowViewHolder4 holder;
            if (row == null) {
                holder = new RowViewHolder4();
                row = inflater.inflate(R.layout.bill_item_adapter_row, null);
                holder.cell1 = (TextView) row.findViewById(R.id.bill_item_adapter_cell1);
                AppContext.applyTextSize(holder.cell1);
                holder.cell2 = (TextView) row.findViewById(R.id.bill_item_adapter_cell2);
                AppContext.applyTextSize(holder.cell2);
                holder.cell3 = (TextView) row.findViewById(R.id.bill_item_adapter_cell3);
                AppContext.applyTextSize(holder.cell3);
                holder.cell4 = (TextView) row.findViewById(R.id.bill_item_adapter_cell4);
                AppContext.applyTextSize(holder.cell4);
                holder.cell5 = (TextView) row.findViewById(R.id.bill_item_adapter_cell5);
                AppContext.applyTextSize(holder.cell5);
                holder.cell6 = (TextView) row.findViewById(R.id.bill_item_adapter_cell6);
                AppContext.applyTextSize(holder.cell6);
                holder.cell7 = (TextView) row.findViewById(R.id.bill_item_adapter_cell7);
                AppContext.applyTextSize(holder.cell7);
                holder.cell8 = (TextView) row.findViewById(R.id.bill_item_adapter_cell8);
                AppContext.applyTextSize(holder.cell8);
                holder.cell9 = (TextView) row.findViewById(R.id.bill_item_adapter_cell9);
                AppContext.applyTextSize(holder.cell9);
                holder.cell10 = (TextView) row.findViewById(R.id.bill_item_adapter_cell10);
                AppContext.applyTextSize(holder.cell10);
                holder.cell11 = (TextView) row.findViewById(R.id.bill_item_adapter_cell11);
                AppContext.applyTextSize(holder.cell11);
                holder.cell12 = (TextView) row.findViewById(R.id.bill_item_adapter_cell12);
                AppContext.applyTextSize(holder.cell12);
                holder.cell17 = (TextView) row.findViewById(R.id.bill_item_adapter_cell17);
                AppContext.applyTextSize(holder.cell17);
                holder.rowLayout3 = (LinearLayout) row.findViewById(R.id.row_layout3);
                holder.cell13 = (TextView) row.findViewById(R.id.bill_item_adapter_cell13);
                AppContext.applyTextSize(holder.cell13);
                holder.cell14 = (TextView) row.findViewById(R.id.bill_item_adapter_cell14);
                AppContext.applyTextSize(holder.cell14);
                holder.cell15 = (TextView) row.findViewById(R.id.bill_item_adapter_cell15);
                AppContext.applyTextSize(holder.cell15);
                holder.cell16 = (TextView) row.findViewById(R.id.bill_item_adapter_cell16);
                AppContext.applyTextSize(holder.cell16);
                holder.cellImage = (ImageView) row.findViewById(R.id.cell_image);
                // Each flag hides one container by its id, and the pairing of flags to containers
                // is fixed here; for example, showUnit hides layoutVATAdapter and showBonusFields
                // hides row_layout1.
                if (!showCode) row.findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
                if (!showTaxFields) {
                    row.findViewById(R.id.row_layout3).setVisibility(View.GONE);
                    row.findViewById(R.id.item_taxes_panel).setVisibility(View.GONE);
                }
                if (!showDiscountFields) row.findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
                if (!showUnit) row.findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
                if (!showCostFields) row.findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
                if (!showStoreFields) row.findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
                if (!showWarehouse) row.findViewById(R.id.item_warehouse_cell).setVisibility(View.GONE);
                if (!showVat) row.findViewById(R.id.item_vat_cell).setVisibility(View.GONE);
                if (!showDiscountAmountFields) row.findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
                if (!showDiscountPercentFields) row.findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
                if (!showExtraAmountFields) row.findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
                if (!showExtraPercentFields) row.findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
                if (!showBonusFields) row.findViewById(R.id.row_layout1).setVisibility(View.GONE);
                holder.rowLayout1 = (LinearLayout) row.findViewById(R.id.row_layout1);
                holder.rowLayout2 = (LinearLayout) row.findViewById(R.id.row_layout2);
                holder.cellImage.setVisibility(View.VISIBLE);
                row.setTag(holder);
            } else {
                holder = (RowViewHolder4) row.getTag();
            }

            if (rows[index] != null) {
                holder.cell1.setText(Integer.toString(rows[index].kind));
                holder.cell2.setText(rows[index].name);
                // Locked rows are formatted with formatNumber and a true flag, and other rows with
                // formatDecimalString and false. cell5 shows tax times qty; for example, 100 times
                // 2 gives 200.
                if (rows[index].locked) {
                    holder.cell3.setText(AccountUtils.formatNumber(rows[index].qty));
                    holder.cell4.setText(AccountUtils.formatAmountDigits(rows[index].tax, true));
                    holder.cell5.setText(AccountUtils.formatAmountDigits(rows[index].tax * rows[index].qty, true));
                } else {
                    holder.cell3.setText(AccountUtils.formatDecimalString(rows[index].qty, false));
                    holder.cell4.setText(AccountUtils.formatAmountDigits(rows[index].tax, false));
                    holder.cell5.setText(AccountUtils.formatAmountDigits(rows[index].tax * rows[index].qty, false));
                }
                holder.cell16.setText(AccountUtils.formatDecimalString(rows[index].discount, false));
                holder.cell8.setText(AccountUtils.formatAmountDigits(rows[index].tolerance, false));
                holder.cell9.setText(AccountUtils.formatAmountDigits(rows[index].adjust, false));
                holder.cell10.setText(AccountUtils.formatAmountDigits(rows[index].total, false));
                holder.cell13.setText(AccountUtils.formatAmountDigits(rows[index].cost, false));
                holder.cell14.setText(AccountUtils.formatAmountDigits(rows[index].stock, false));
                holder.cell15.setText(AccountUtils.formatAmountDigits(rows[index].paid, false));
                holder.cell11.setText(rows[index].remark);
                holder.cell12.setText(rows[index].reference);
                holder.cell6.setText(rows[index].label2);
                holder.cell7.setText(rows[index].barcode);
                holder.cell17.setText(AccountUtils.formatDecimalString(rows[index].mode, false));

                // Views are recycled for other positions, so the index tags and listeners are set
                // on every bind. The click target finds its row through the tag: action 1 for
                // rowLayout2 and the image, action 0 for rowLayout3.
                holder.rowLayout2.setTag(Integer.valueOf(index));
                holder.rowLayout2.setOnClickListener(new ItemClickListener2(this, 1));
                holder.cellImage.setTag(Integer.valueOf(index));
                holder.cellImage.setOnClickListener(new ItemClickListener2(this, 1));
                holder.rowLayout3.setTag(Integer.valueOf(index));
                holder.rowLayout3.setOnClickListener(new ItemClickListener2(this, 0));

                // rowLayout1 was hidden at inflation when showBonusFields was off, so it is shown
                // again only when the flag is on.
                if (showBonusFields) holder.rowLayout1.setVisibility(View.VISIBLE);
                // Black text is used when editing is locked, outside sales mode, or when negative
                // stock is allowed. Otherwise an added row that isSaleAllowed rejects gets
                // highlightColor.
                if (isEditingLocked || !isSalesMode || AccountSelection.isAllowNegativeStocks) {
                    holder.setTextColorAll(Color.BLACK);
                } else if (rows[index].deleted && !rows[index].isSaleAllowed()) {
                    holder.setTextColorAll(highlightColor);
                } else {
                    holder.setTextColorAll(Color.BLACK);
                }
            } else {
                holder.cell1.setText("");
                holder.cell2.setText("");
                holder.cell3.setText("");
                holder.cell4.setText("");
                holder.cell5.setText("");
                holder.cell6.setText("");
                holder.cell7.setText("");
                holder.cell8.setText("");
                holder.cell9.setText("");
                holder.cell10.setText("");
                holder.cell13.setText("");
                holder.cell14.setText("");
                holder.cell15.setText("");
                holder.cell16.setText("");
                holder.cell11.setText("");
                holder.cell12.setText("");
                holder.cell17.setText("");
                holder.rowLayout2.setTag(Integer.valueOf(index));
                holder.rowLayout2.setOnClickListener(new ItemClickListener2(this, 1));
                holder.cellImage.setTag(Integer.valueOf(index));
                holder.cellImage.setOnClickListener(new ItemClickListener2(this, 1));
            }

            // Background priority: red for rows that findRowIndex finds (the ones validateItems
            // skips); then the fixed colour constant when bonus fields are shown and qty differs
            // from mode; otherwise the selected colour or the alternating colour. Example:
            // unselected index 3 gets oddRowColor.
            if (findRowIndex(rows[index].guid) != -1) {
                holder.setBackgroundAll(Color.RED);
            } else {
                if (showBonusFields && rows[index].qty != rows[index].mode) {
                    holder.setBackgroundAll(-345692);
                } else {
                    holder.setBackgroundAll(selectedRowIndex == index ? selectedRowColor :
                            index % 2 == 0 ? evenRowColor : oddRowColor);
                }
            }
            return row;
        } catch (Exception e) {
            ArbGlobal.addError("Acc036", e);
            return row;
        }
    }

    /**
     * Posts a TaskRunner with code 20 to the UI thread, so it may be called from a background
     * thread. Failures are logged under Acc1225.
     */
    @Override
    public final void notifyTotalsChanged() {
        try {
            activity.runOnUiThread(new TaskRunner(this, 20));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1225", e);
        }
    }

    /**
     * Refreshes the activity's totals. onCancelled does the same, so both outcomes leave the
     * totals in step with the rows.
     */
    @Override
    public final void onSaved() {
        activity.refreshTotals();
    }

    @Override
    public final void onCancelled() {
        onSaved();
    }

    /**
     * Stores the index that getView paints with selectedRowColor, and scrolls the list to it.
     */
    @Override
    public final void onRowSelected(int index) {
        try {
            selectedRowIndex = index;
            listView.setSelection(index);
        } catch (Exception e) {
            ArbGlobal.addError("Acc258", e);
        }
    }

    /**
     * Counts rows that findRowIndex does not find and whose qty is not zero. If an exception is
     * thrown, it is logged and the count reached so far is returned.
     */
    @Override
    public final int countPricedRows() {
        int count = 0;
        try {
            for (int i = 0; i < rowCount; i++) {
                if (findRowIndex(rows[i].guid) == -1 && rows[i].qty != 0) count++;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc680", e);
        }
        return count;
    }

    /**
     * Returns the activity's currency GUID.
     */
    @Override
    public final String getLabel() {
        return activity.getCurrencyGuid();
    }

    /**
     * Returns the activity's currency rate, the same divisor loadItems uses.
     */
    @Override
    public final double getTotalValue() {
        return activity.getCurrencyRate();
    }

    /**
     * loadItems keeps rowCount equal to the length of rows, so every position up to it can be
     * indexed.
     */
    @Override
    public final int getCount() {
        return rowCount;
    }

    @Override
    public final Object getItem(int index) {
        // The item is its own index. Callers look up the data through rows[index].
        return index;
    }

    /**
     * The position doubles as the id, so ids follow the row order and change when loadItems
     * rebuilds rows.
     */
    @Override
    public final long getItemId(int index) {
        return index;
    }
}
