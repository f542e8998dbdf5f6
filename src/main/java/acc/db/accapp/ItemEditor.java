/*
 * Backs a point-of-sale ListView with editable invoice lines kept in the inherited rows array,
 * whose first rowCount entries are the lines shown. configure copies display and permission flags
 * from PosSettings and calls loadItems_A, which fills rows from PosItems joined with Materials,
 * stores and taxes, dividing money columns by the host's default rate and quantities by the unit
 * factor; saveSales and insertItems reverse those conversions when writing lines back. User
 * actions (tap, quantity step, price, total, note, size, color, tax) change the row at
 * selectedRowIndex and then call notifyTotalsChanged, often with onRowsChanged and onCancelled, so
 * the host redraws the list and refreshes its totals. parseItems and serializeItems turn rows into
 * and back from a semicolon-separated text, which onRowsChanged sends to the main activity, and
 * getView draws each row, hiding panels and coloring text and background from the same flags.
 */
package acc.db.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Row fields are used under names that differ from their contents: loadItems_A puts the material
 * GUID in note, the unit price in tax, the line notes in barcode, the unit barcode in unitName,
 * the unit factor in rate, the unit number in sequence, size in category and color in brand, and
 * the save methods map them back to the same columns.
 */
public final class ItemEditor extends InvoiceItemAdapter {
    /**
     * Layout resource inflated for each new row view in getView; configure sets it, so rows cannot
     * be drawn as intended before configure has run.
     */
    public int itemLayoutId = 0;
    /**
     * When true, getView attaches none of the edit listeners to the row panels, leaving only the
     * icon and panelV listeners.
     */
    public boolean readOnly = false;
    /**
     * Chooses which value getView passes to applyVisibility for each row; configure clears it when
     * billingMode is 9.
     */
    public boolean showRowMarker = true;
    /**
     * When false, getView hides panelZ on every row it binds; configure also clears it when
     * billingMode is 9.
     */
    public boolean showExtraRow = true;
    /**
     * Switches getView to the expanded layout: it looks up iconS and iconT and shows each optional
     * panel only when its row value is set.
     */
    public boolean showExpandedView = false;
    /**
     * Only read together with showExpandedView; when both hold, getView hides the three action
     * icons.
     */
    public boolean hideActions = false;
    /**
     * Lets decreaseQty bring a quantity to exactly zero; when false a step is applied only while
     * the result stays positive.
     */
    public boolean removeOnZero = true;
    /**
     * When false the size panel is hidden at inflation, and it also decides whether tapping that
     * panel sends action code 7 or the generic code 2.
     */
    public boolean showTaxColumn = false;
    /**
     * Same role as showTaxColumn for the color panel, switching its click code between 0 and 2.
     */
    public boolean showExtraColumn = false;
    /**
     * When 1, loadItems_A stores negative quantities read from the database as positive values.
     */
    public int signMode = 0;
    /**
     * One above the highest NumberOrder loaded, used as the status of extra rows appended by
     * loadItems_A; configure resets it to 1 and a database load starts it at 0.
     */
    public int maxLineNumber = 1;
    /**
     * When true, getView shows panelM and paints rows whose qty differs from their mode field with
     * their own background.
     */
    public boolean showQtyCheck = false;

    /**
     * Keeps the list view and host, reads the text color getView uses for some rows, and wires the
     * list's item clicks; failures while wiring are logged under Acc817 instead of thrown, so the
     * editor is still built.
     */
    public ItemEditor(final PosSalesBase host, final ListView posDetail) {
        super();

        this.listView = posDetail;
        this.host2 = host;
        this.host = host;
        this.textColor = AppContext.mainActivity.getResources().getColor(R.color.text_color);

        try {
            this.listView.setOnItemClickListener(new ItemClickDispatcher(this, 14));

            // Row click wiring is left to the base class, given the host.
            this.bindRowClick(host);
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc817", ex);
        }

    }

    /**
     * Same object as the inherited host field but typed as PosSalesBase, so this class can reach
     * the sales calls it needs: default rate and GUIDs, dialogs, totals refresh, save hooks and
     * UI-thread posting.
     */
    public final PosSalesBase host2;


    /**
     * Checks each row for which findRowIndex returns -1, in order, and stops at the first failing
     * row, showing a message with that row's name and returning false. Returns true when all rows
     * pass; zero-price rows that are allowed are gathered and, when the worthless-warning setting
     * is on, listed in one dialog just before returning true.
     */
    public final boolean validateItems() {
        int index = 0;

        // Names of zero-price rows that are allowed but warned about; shown once after the loop,
        // and only when not empty.
        String message = "";

        while (true) {
            PosMenuHooks activity = this.host2;
            // Loop end: every row has passed, so the warning list, if any, is shown and the method
            // succeeds.
            if (index >= this.rowCount) {
                if (!message.equals("")) {
                    activity.showMesDialog(AppContext.getLang(R.string.msg_items_without_tax) + message);
                }

                return true;
            }

            ItemRecord2 item = this.rows[index];
            // Rows for which findRowIndex finds a match skip every check below, in the same way
            // sumQty, serializeItems and both save methods skip them.
            if (this.findRowIndex(item.guid) == -1) {
                // A unit factor of zero or less fails; the database loader never stores zero here
                // because it replaces a zero Fact with 1.
                if (this.rows[index].rate <= 0.0D) {
                    StringBuilder builder = new StringBuilder();
                    TextBuilder.appendNamed(" ", R.string.msg_invalid_unit_rate, builder);
                    activity.showMesDialog(builder.append(this.rows[index].name).toString());
                    break;
                }

                // Fails on a negative price, or on a negative total, stock or volume while qty is
                // positive; with qty zero or negative only the price test applies.
                if (this.rows[index].tax < 0.0D || (this.rows[index].total < 0.0D && this.rows[index].qty > 0.0D) || (this.rows[index].stock < 0.0D && this.rows[index].qty > 0.0D) || this.rows[index].qty > 0.0D && this.rows[index].volume < 0.0D) {
                    StringBuilder builder = new StringBuilder();
                    TextBuilder.appendNamed(" ", R.string.msg_negative_value, builder);
                    activity.showMesDialog(builder.append(this.rows[index].name).toString());
                    break;
                }

                // Effective unit price is price plus (stock minus total) spread over the quantity:
                // tax 10, stock 2, total 1 and qty 4 give 10 + 1/4 = 10.25. With qty zero it stays
                // 0.
                double price = 0.0D;
                if (this.rows[index].qty != 0.0D) {
                    price = this.rows[index].tax + (this.rows[index].stock - this.rows[index].total) / this.rows[index].qty;
                }

                // Sums base-unit quantity over all rows with the same material, unit number and
                // exactly the same effective price, so one line may be negative as long as the
                // matching group is not: lines of 3 and -1 at rate 1 sum to 2 and pass.
                double soldQty = this.sumQty(this.rows[index].note, this.rows[index].sequence, price, true);
                if (soldQty < 0.0D) {
                    StringBuilder builder = new StringBuilder();
                    TextBuilder.appendNamed(" ", R.string.msg_negative_quantity, builder);
                    activity.showMesDialog(builder.append(this.rows[index].name).append(": ").append(AccountUtils.formatPrice(soldQty, false)).toString());
                    break;
                }

                // The barcode field holds the line notes loaded from Notes, so this limits notes
                // to 100 characters.
                if (this.rows[index].barcode.length() > 100) {
                    activity.showMesDialog(R.string.msg_barcode_too_long);
                    break;
                }

                // For type 1 materials when typeMatTaxSa25 is set, stock per unit must reach 25,
                // or 28.75 when adjust is negative; stock 100 over qty 5 is 20 and fails.
                // applyRowDiscount enforces the same limits when a row is priced.
                if (AccountSelection.typeMatTaxSa25 != 0 && this.rows[index].type == 1) {
                    double minExtraRatio;
                    if (this.rows[index].adjust < 0.0D) {
                        minExtraRatio = 28.75D;
                    } else {
                        minExtraRatio = 25.0D;
                    }

                    if (this.rows[index].qty != 0.0D && this.rows[index].stock / this.rows[index].qty < minExtraRatio) {
                        StringBuilder builder = new StringBuilder();
                        TextBuilder.appendNamed(" ", R.string.msg_extra_ratio_low, builder);
                        activity.showMesDialog(builder.append(this.rows[index].name).toString());
                        break;
                    }
                }

                // A nonzero quantity at zero price fails unless the sales_zero_price view id is
                // present; when it is present the row passes and its name is only collected for
                // the warning.
                if (this.rows[index].qty != 0.0D && this.rows[index].tax == 0.0D) {
                    if (!AccountUtils.hasViewId("sales_zero_price")) {
                        StringBuilder builder = new StringBuilder();
                        TextBuilder.appendNamed(" ", R.string.msg_zero_price, builder);
                        activity.showMesDialog(builder.append(this.rows[index].name).toString());
                        break;
                    }

                    if (AccountSelection.isMatWorthlessWarning) {
                        message = TextBuilder.newBuilder2(message, "\n").append(this.rows[index].name).toString();
                    }
                }

            }

            ++index;
        }

        // Reached only through a break, after a failure dialog has been shown.
        return false;
    }

    /**
     * The tapped view's tag carries the row index that getView stored. A first tap on a row moves
     * the selection and repaints; a tap on the row that is already selected opens the edit dialog
     * and then asks the host to refresh its totals. Null rows and rows whose guid is empty or the
     * all-zero GUID are ignored.
     */
    public final void onRowTap(final View row) {
        try {
            final int tappedIndex = (Integer) row.getTag();
            if (tappedIndex >= 0 && this.rows[tappedIndex] != null && !this.rows[tappedIndex].guid.equals("") && !this.rows[tappedIndex].guid.equals("00000000-0000-0000-0000-000000000000")) {
                if (this.selectedRowIndex != tappedIndex) {
                    this.selectedRowIndex = tappedIndex;
                    this.notifyTotalsChanged();
                } else {
                    this.showEditDialog();
                    this.onCancelled();
                }
            }
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc069", ex);
        }

    }

    /**
     * Rebuilds rows with index trailing slots for the first index entries of itemsExtra_1. Three
     * cases: the all-zero GUID or a closing state gives only those slots; isLoadNeed false keeps
     * the first visibleRowCount current rows and grows the array; otherwise the lines are read
     * from the database. In every case the extras are then appended after the last filled row.
     */
    public final void loadItems_A(final ItemRecord2[] itemsExtra_1, int index, final String guid_1, final String filter, final boolean isLoadNeed) throws Exception {
        this.filterText = filter;
        // index of the last filled row
        int lastRow = -1;
        if (guid_1.equals("00000000-0000-0000-0000-000000000000") || this.isClosing) {
            // No lines are loaded, so lastRow stays -1 and the extras fill the array from slot 0;
            // maxLineNumber keeps its previous value.
            this.rowCount = index;
            this.rows = new ItemRecord2[index];
        } else if (!isLoadNeed) {
            // Copies each field of the kept rows into new records and then again into the larger
            // array, so the grown array holds none of the old record objects.
            final ItemRecord2[] savedRows = new ItemRecord2[this.visibleRowCount];

            for (int row = 0; row < this.visibleRowCount; ++row) {
                savedRows[row] = new ItemRecord2();
                savedRows[row].kind = this.rows[row].kind;
                savedRows[row].status = this.rows[row].status;
                savedRows[row].guid = this.rows[row].guid;
                savedRows[row].note = this.rows[row].note;
                savedRows[row].code = this.rows[row].code;
                savedRows[row].name = this.rows[row].name;
                savedRows[row].qty = this.rows[row].qty;
                savedRows[row].rate = this.rows[row].rate;
                savedRows[row].tax = this.rows[row].tax;
                savedRows[row].barcode = this.rows[row].barcode;
                savedRows[row].printer = this.rows[row].printer;
                savedRows[row].enabled = this.rows[row].enabled;
                savedRows[row].sequence = this.rows[row].sequence;
                savedRows[row].label2 = this.rows[row].label2;
                savedRows[row].unitName = this.rows[row].unitName;
                savedRows[row].category = this.rows[row].category;
                savedRows[row].brand = this.rows[row].brand;
                savedRows[row].price = this.rows[row].price;
                savedRows[row].groupId = this.rows[row].groupId;
                savedRows[row].type = this.rows[row].type;
                savedRows[row].margin = this.rows[row].margin;
                savedRows[row].level = this.rows[row].level;
                savedRows[row].min = this.rows[row].min;
                savedRows[row].max = this.rows[row].max;
                savedRows[row].tolerance = this.rows[row].tolerance;
                savedRows[row].adjust = this.rows[row].adjust;
                savedRows[row].creditLimit = this.rows[row].creditLimit;
                savedRows[row].version = this.rows[row].version;
                savedRows[row].total = this.rows[row].total;
                savedRows[row].cost = this.rows[row].cost;
                savedRows[row].stock = this.rows[row].stock;
                savedRows[row].paid = this.rows[row].paid;
                savedRows[row].discount = this.rows[row].discount;
                savedRows[row].mode = this.rows[row].mode;
                savedRows[row].locked = this.rows[row].locked;
                savedRows[row].weight = this.rows[row].weight;
                savedRows[row].volume = this.rows[row].volume;
                savedRows[row].balance = this.rows[row].balance;
            }

            // Kept rows plus room for the extras: 5 kept rows and index 2 give 7 slots, with the
            // extras landing in slots 5 and 6.
            this.rowCount = savedRows.length + index;

            ItemRecord2[] newRows = new ItemRecord2[this.rowCount];
            for (int row = 0; row < this.visibleRowCount; ++row) {
                ++lastRow;
                newRows[lastRow] = new ItemRecord2();
                newRows[lastRow].kind = savedRows[row].kind;
                newRows[lastRow].status = savedRows[row].status;
                newRows[lastRow].guid = savedRows[row].guid;
                newRows[lastRow].note = savedRows[row].note;
                newRows[lastRow].code = savedRows[row].code;
                newRows[lastRow].name = savedRows[row].name;
                newRows[lastRow].qty = savedRows[row].qty;
                newRows[lastRow].rate = savedRows[row].rate;
                newRows[lastRow].tax = savedRows[row].tax;
                newRows[lastRow].barcode = savedRows[row].barcode;
                newRows[lastRow].printer = savedRows[row].printer;
                newRows[lastRow].enabled = savedRows[row].enabled;
                newRows[lastRow].sequence = savedRows[row].sequence;
                newRows[lastRow].label2 = savedRows[row].label2;
                newRows[lastRow].unitName = savedRows[row].unitName;
                newRows[lastRow].category = savedRows[row].category;
                newRows[lastRow].brand = savedRows[row].brand;
                newRows[lastRow].price = savedRows[row].price;
                newRows[lastRow].type = savedRows[row].type;
                newRows[lastRow].groupId = savedRows[row].groupId;
                newRows[lastRow].margin = savedRows[row].margin;
                newRows[lastRow].level = savedRows[row].level;
                newRows[lastRow].min = savedRows[row].min;
                newRows[lastRow].max = savedRows[row].max;
                newRows[lastRow].tolerance = savedRows[row].tolerance;
                newRows[lastRow].adjust = savedRows[row].adjust;
                newRows[lastRow].version = savedRows[row].version;
                newRows[lastRow].creditLimit = savedRows[row].creditLimit;
                newRows[lastRow].total = savedRows[row].total;
                newRows[lastRow].cost = savedRows[row].cost;
                newRows[lastRow].stock = savedRows[row].stock;
                newRows[lastRow].paid = savedRows[row].paid;
                newRows[lastRow].discount = savedRows[row].discount;
                newRows[lastRow].mode = savedRows[row].mode;
                newRows[lastRow].locked = savedRows[row].locked;
                newRows[lastRow].weight = savedRows[row].weight;
                newRows[lastRow].volume = savedRows[row].volume;
                newRows[lastRow].balance = savedRows[row].balance;
            }

            this.rows = newRows;

        } else {

            // Reset so the loop below can track the highest NumberOrder it reads.
            this.maxLineNumber = 0;
            String string_1 = AppContext.getNameField();
            String string_2 = AppContext.getNameField();
            // Fetches each line of the parent with its material, then the unit name, factor and
            // barcode chosen by the Unity column (values 1 to 4 pick a secondary unit; any other
            // value uses the base unit with factor 1), stock from StoresInventory plus StoresPos
            // for the store given by getEmptyGuid, and tax columns, ordered by Number then
            // NumberOrder.
            String query = " select it.Number as Number, it.NumberOrder as NumberOrder, Materials.IncQty  , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse  , it.Printer, it.VATInclusive, it.VATExclusive, it.VATCelsius, it.IndexOffer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials.Code as MaterialCode, Materials." + string_1 + " as MaterialName, it.Price as Price, it.Qty as Qty, it.Notes as Notes  , it.Unity as UnityID  ,case it.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as UnityName  ,case it.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact  ,case it.Unity    When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as Barcode  , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes." + string_2 + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  , it.Disc, it.DiscCelsius, it.Extra, it.ExtraCelsius, it.BonusQty  , it.VatGUID, Materials.Type as MatType, it.Size as SizeItems, it.Color as ColorItems  from PosItems as it  inner join Materials on Materials.GUID = it.MaterialGUID  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + this.host2.getEmptyGuid() + "')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + this.host2.getEmptyGuid() + "')  left join Taxes on Taxes.GUID = TaxGUID  where it.ParentGUID = '" + guid_1 + "'  order by it.Number, it.NumberOrder ";
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(query);
                // visibleRowCount counts only database lines, so a later call with isLoadNeed
                // false keeps exactly those rows and leaves the old extras behind.
                this.rowCount = cursor.getCountRow() + index;
                this.visibleRowCount = this.rowCount - index;

                this.rows = new ItemRecord2[this.rowCount];
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ++lastRow;
                    this.rows[lastRow] = new ItemRecord2();
                    // kind is the 1-based position in the array, not the stored Number.
                    this.rows[lastRow].kind = lastRow + 1;
                    this.rows[lastRow].status = cursor.getInt("NumberOrder");
                    this.rows[lastRow].guid = cursor.getGuid("GUID");
                    this.rows[lastRow].note = cursor.getGuid("MaterialGUID");
                    this.rows[lastRow].code = cursor.getStr("MaterialCode");
                    this.rows[lastRow].name = cursor.getStr("MaterialName");
                    double fact = cursor.getDouble("Fact");
                    // A zero factor is treated as 1 so the divisions below stay finite.
                    if (fact == 0.0D) {
                        fact = 1.0D;
                    }

                    // Quantities are kept in the line's unit: Qty 24 with Fact 12 gives 2, and
                    // rate keeps 12 so saving multiplies back to 24.
                    this.rows[lastRow].qty = cursor.getDouble("Qty") / fact;
                    this.rows[lastRow].rate = fact;
                    // Money columns are divided by the host's default rate here and multiplied by
                    // it again in saveSales and insertItems.
                    this.rows[lastRow].tax = cursor.getDouble("Price") / this.host2.getDefaultRate();
                    this.rows[lastRow].barcode = cursor.getStr("Notes");
                    this.rows[lastRow].printer = cursor.getInt("Printer");
                    this.rows[lastRow].sequence = cursor.getInt("UnityID");
                    this.rows[lastRow].label2 = cursor.getStr("UnityName");
                    this.rows[lastRow].unitName = cursor.getStr("Barcode");
                    this.rows[lastRow].category = cursor.getStr("SizeItems");
                    this.rows[lastRow].brand = cursor.getStr("ColorItems");
                    this.rows[lastRow].price = cursor.getDouble("IncQty");
                    if (this.signMode == 1 && this.rows[lastRow].qty < 0.0D) {
                        this.rows[lastRow].qty = this.rows[lastRow].qty * -1.0D;
                    }

                    this.rows[lastRow].type = cursor.getInt("MatType");
                    // tolerance keeps net VAT, exclusive minus inclusive, in rate-divided units;
                    // the save methods split it back by its sign and the quantity's sign.
                    this.rows[lastRow].tolerance = (cursor.getDouble("VATExclusive") - cursor.getDouble("VATInclusive")) / this.host2.getDefaultRate();
                    this.rows[lastRow].adjust = cursor.getDouble("VATCelsius");
                    this.rows[lastRow].version = cursor.getInt("IndexOffer");
                    this.rows[lastRow].creditLimit = cursor.getDouble("Warehouse");
                    this.rows[lastRow].total = cursor.getDouble("Disc") / this.host2.getDefaultRate();
                    this.rows[lastRow].cost = cursor.getDouble("DiscCelsius");
                    this.rows[lastRow].stock = cursor.getDouble("Extra") / this.host2.getDefaultRate();
                    this.rows[lastRow].paid = cursor.getDouble("ExtraCelsius");
                    // Bonus quantity is converted to the line's unit with the same factor as Qty.
                    this.rows[lastRow].discount = cursor.getDouble("BonusQty") / fact;
                    if (this.rows[lastRow].status > this.maxLineNumber) {
                        this.maxLineNumber = this.rows[lastRow].status;
                    }

                    // Printed lines become read-only unless changes after printing are allowed,
                    // and every loaded line becomes read-only when changes after save are not
                    // allowed; isEditable reads this flag.
                    if (!AccountSelection.isAllowModifyAfterPrinting && this.rows[lastRow].printer > 0) {
                        this.rows[lastRow].enabled = false;
                    }

                    if (!AccountSelection.isAllowModifyAfterSave) {
                        this.rows[lastRow].enabled = false;
                    }

                    // Tax data is loaded only when editing is locked; VatGUID is kept unless it
                    // equals the all-zero GUID, in which case the material's tax GUID from the
                    // join is used.
                    if (this.isEditingLocked) {
                        this.rows[lastRow].margin = cursor.getDouble("TaxPrice");
                        this.rows[lastRow].level = cursor.getInt("TaxType");
                        cursor.getDouble("TaxPrice");
                        cursor.getInt("TaxType");
                        this.rows[lastRow].groupId = cursor.getGuid("VatGUID");
                        cursor.getStr("TaxName");
                        if (this.rows[lastRow].groupId.equals("00000000-0000-0000-0000-000000000000")) {
                            this.rows[lastRow].groupId = cursor.getGuid("TaxGUID");
                        }
                    }

                    // balance starts equal to the loaded cost value.
                    this.rows[lastRow].balance = this.rows[lastRow].cost;
                    cursor.moveToNext();
                }

                // Extras appended below get the number after the highest NumberOrder read; with no
                // database lines this gives 1.
                this.maxLineNumber = this.maxLineNumber + 1;
            } finally {

                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        // itemsExtra_1 must hold at least index records; the records are placed into rows by
        // reference, so later edits through rows also change the caller's array entries.
        if (itemsExtra_1 != null) {
            for (int extra = 0; extra < index; ++extra) {
                ++lastRow;
                this.rows[lastRow] = itemsExtra_1[extra];
                // Extras are numbered by position after the loaded lines, all share maxLineNumber
                // as status, and carry the deleted flag that getView checks when coloring rows in
                // sales mode.
                this.rows[lastRow].kind = lastRow + 1;
                this.rows[lastRow].status = this.maxLineNumber;
                this.rows[lastRow].deleted = true;
            }
        }
    }

    /**
     * Resets the selection and line counter, copies each display and edit flag from posSettings
     * and the row colors from AppContext, then loads the lines of guid_1 from the database; with
     * index 0 no extras are appended. Must run before getView, since the panel flags it sets are
     * applied when row views are first inflated.
     */
    public final void configure(ItemRecord2[] itemsExtra_1, String guid_1, int itemLayoutId_1, String filter, boolean readOnly, PosSettings posSettings, boolean showExpandedView, boolean isSalesMode)
            throws Exception {
        this.maxLineNumber = 1;
        this.showExpandedView = showExpandedView;
        this.readOnly = readOnly;
        this.isSalesMode = isSalesMode;
        // Editing needs both the settings flag and the allow_price_change view id.
        this.allowQtyEdit = posSettings.allowChangePrice && AccountUtils.hasViewId("allow_price_change");
        this.allowPriceEdit = !AccountSelection.isEditTotalReadOnly;
        // Billing mode 9 clears both the row marker and the extra row flags before the settings
        // below are copied.
        if (AccountUtils.billingMode == 9) {
            this.showRowMarker = false;
            this.showExtraRow = false;
        }

        // No row is selected after configuring, so the step, price and text setters do nothing
        // until a row is chosen.
        this.selectedRowIndex = -1;

        this.maxIndex = -1;
        this.itemLayoutId = itemLayoutId_1;
        this.showUnitSpinner = posSettings.showUnitSpinner;
        this.isReadOnlyRows = posSettings.isReadOnlyRows;
        this.showTaxColumn = posSettings.showTaxColumn;
        this.showExtraColumn = posSettings.showExtraColumn;
        this.showStoreFields = posSettings.showStoreFields;
        this.showBonusFields = posSettings.showBonusFields;
        this.showSecondBonus = posSettings.showSecondBonus;
        this.showExtraPercentFields = posSettings.showExtraPercentFields;
        this.showDiscountFields = posSettings.showDiscountFields;
        this.showDiscountAmountFields = posSettings.showDiscountAmountFields;
        this.showDiscountPercentFields = posSettings.showDiscountPercentFields;
        this.showExtraAmountFields = posSettings.showExtraAmountFields;
        this.isEditingLocked = posSettings.isEditingLocked;
        this.isWholesaleMode = posSettings.isWholesaleMode;
        this.removeOnZero = posSettings.removeOnZero;
        this.allowStoreChange = posSettings.allowStoreChange;
        this.signMode = posSettings.signMode;
        this.filterText = filter;
        // defaultRowIndex colors odd rows and taxIndex colors the selected row in getView.
        this.defaultRowIndex = AppContext.getRowColor();
        this.taxIndex = AppContext.getSelectedColor();

        this.loadItems_A(itemsExtra_1, 0, guid_1, filter, true);
    }

    /**
     * Returns the row's enabled flag; callers pass selectedRowIndex only after checking it is not
     * -1.
     */
    public final boolean isEditable(final int index) {
        return this.rows[index].enabled;
    }

    /**
     * Doubles single quotes so a value can sit inside an SQL string literal: a'b becomes a''b;
     * null gives an empty string.
     */
    private static String quoteText(final String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Replaces rows with items parsed from the text that serializeItems writes: each item ends in
     * a semicolon and holds kind, material GUID, qty, price, unit name and unit barcode, each
     * followed by a comma. Each row gets a new GUID and its name from Materials. Returns the
     * material GUID of the row at rowsext_1, with -1 meaning row 0, or the all-zero GUID when no
     * row matches or parsing throws.
     */
    public final String parseItems(int rowsext_1, String s_items) {

        try {

            // The selection is stored as passed, so -1 stays -1 even though row 0's material GUID
            // is returned.
            this.selectedRowIndex = rowsext_1;
            String defCellGUID = "00000000-0000-0000-0000-000000000000";


            String remaining = s_items;
            int rowsext = -1;
            this.rowCount = 0;
            // Counts items for the array size; a semicolon at position 0 ends the count, as it
            // also ends the parse loop below. For example a;b; counts 2.
            while (remaining.indexOf(";") > 0) {
                remaining = remaining.substring(remaining.indexOf(";") + 1, remaining.length());
                this.rowCount++;
            }

            this.rows = new ItemRecord2[this.rowCount];
            String rest = s_items;

            int pos_0;

            while (rest.indexOf(";") > 0) {

                pos_0 = rest.indexOf(";");
                String curcel_str = rest.substring(0, pos_0).trim();
                rest = rest.substring(pos_0 + 1, rest.length());
                int pos_1 = curcel_str.indexOf(",");
                // kind also becomes status, so a parsed row's line order equals its kind.
                int now_item_kind = ArbConvert.StrToInt(curcel_str.substring(0, pos_1).trim());
                curcel_str = curcel_str.substring(pos_1 + 1, curcel_str.length());
                pos_1 = curcel_str.indexOf(",");
                String materialGUID = curcel_str.substring(0, pos_1).trim();
                curcel_str = curcel_str.substring(pos_1 + 1, curcel_str.length());

                pos_1 = curcel_str.indexOf(",");
                double qty = ArbConvert.StrToDouble(curcel_str.substring(0, pos_1).trim());
                curcel_str = curcel_str.substring(pos_1 + 1, curcel_str.length());
                pos_1 = curcel_str.indexOf(",");
                double price = ArbConvert.StrToDouble(curcel_str.substring(0, pos_1).trim());
                curcel_str = curcel_str.substring(pos_1 + 1, curcel_str.length());
                pos_1 = curcel_str.indexOf(",");
                String unity_name = curcel_str.substring(0, pos_1).trim();
                curcel_str = curcel_str.substring(pos_1 + 1, curcel_str.length());
                // The last field needs its trailing comma too; without it indexOf returns -1,
                // substring throws and the method ends in the catch.
                String unity_barcode = curcel_str.substring(0, curcel_str.indexOf(",")).trim();

                rowsext++;

                this.rows[rowsext] = new ItemRecord2();
                this.rows[rowsext].guid = ArbSQLGlobal.newGuid();
                this.rows[rowsext].kind = now_item_kind;
                this.rows[rowsext].status = now_item_kind;
                this.rows[rowsext].note = materialGUID;
                this.rows[rowsext].name = AppContext.getDb().getValueStr("Materials", AppContext.getNameField(), "GUID = '" + quoteText(materialGUID) + "'", "");
                this.rows[rowsext].qty = qty;
                this.rows[rowsext].tax = price;
                this.rows[rowsext].label2 = unity_name;
                this.rows[rowsext].barcode = unity_barcode;

                // Only the local copy is changed, so -1 selects row 0's GUID as the return value
                // without changing selectedRowIndex.
                if (rowsext_1 == -1) {
                    rowsext_1 = 0;
                }

                if (rowsext_1 == rowsext) {
                    defCellGUID = materialGUID;
                }

            }

            return defCellGUID;

        } catch (final Exception ex) {
            ArbGlobal.addError("Acc561", ex);
        }


        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Writes each non-null row for which findRowIndex returns -1 as kind, material GUID, qty,
     * price, unit name and barcode field, each followed by a comma, then a semicolon; kind 1, qty
     * 2, price 5, unit pcs and empty notes give 1,G,2.0,5.0,pcs,,; for material G. Returns an
     * empty string when no row qualifies or on error.
     */
    public final String serializeItems() {
        int index = 0;
        String x_result = "";
        try {

            for (; index < this.rowCount; index++) {
                if ((this.rows[index] != null) && (this.findRowIndex(this.rows[index].guid) == -1)) {
                    x_result += Integer.toString(this.rows[index].kind) + ",";
                    x_result += this.rows[index].note + ",";
                    x_result += Double.toString(this.rows[index].qty) + ",";
                    x_result += Double.toString(this.rows[index].tax) + ",";
                    x_result += this.rows[index].label2 + ",";
                    x_result += this.rows[index].barcode + ",";
                    x_result += ";";
                }
            }

        } catch (final Exception ex) {
            ArbGlobal.addError("Acc267", ex);
            return "";
        }

        return x_result;
    }

    /**
     * Returns total base-unit quantity (qty times rate, or qty alone when rate is 0) over rows for
     * which findRowIndex returns -1, whose material GUID matches ignoring case and whose unit
     * number equals unitNumber. With needIncCheck a row counts only when its effective price,
     * computed as in validateItems, equals price_inc exactly. Two matching rows of qty 2 and 3 at
     * rate 12 give 60.
     */
    public final double sumQty(final String matGuid, final int unitNumber, final double price_inc, final boolean needIncCheck) {
        double sum = 0.0D;

        for (int index = 0; index < this.rowCount; ++index) {
            if (this.findRowIndex(this.rows[index].guid) == -1 && matGuid.toUpperCase().equals(this.rows[index].note.toUpperCase())
                    && this.rows[index].sequence == unitNumber) {
                if (needIncCheck) {
                    double incPrice = 0.0D;
                    if (this.rows[index].qty != 0.0D) {
                        incPrice = this.rows[index].tax + (this.rows[index].stock - this.rows[index].total) / this.rows[index].qty;
                    }

                    if (incPrice != price_inc) {
                        continue;
                    }
                }

                double rowQty = this.rows[index].qty;
                if (this.rows[index].rate != 0.0D) {
                    rowQty *= this.rows[index].rate;
                }

                sum += rowQty;
            }
        }

        return sum;
    }

    /**
     * Step used by increaseQty and decreaseQty: the selected row's price field, loaded from
     * IncQty, when nonzero, else the numberAddQty setting, else 1; also 1 when nothing is selected
     * or the lookup throws.
     */
    public final double unitFactor() {
        if (this.selectedRowIndex == -1) {
            return 1.0D;
        } else {

            try {
                if (this.rows[this.selectedRowIndex].price != 0.0D) {
                    return this.rows[this.selectedRowIndex].price;
                } else {
                    return AccountSelection.numberAddQty != 0.0D ? AccountSelection.numberAddQty : 1.0D;
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc732", ex);
                return 1.0D;
            }


        }
    }

    /**
     * Sums base-unit quantity of rows for which findRowIndex returns -1 and whose version, loaded
     * from IndexOffer, is 0. When materialGroup is not the all-zero GUID, a row counts only if its
     * material is in that group or a group whose parent is that group, and is not listed in
     * OffersFormWithout for guid_1; this runs one database count per row. On an error the sum
     * reached so far is returned.
     */
    public final double sumOffers(final String materialGroup, final String guid_1) {
        double sum = 0.0D;
        int index = 0;


        try {
            for (; index < this.rowCount; ++index) {
                if (this.findRowIndex(this.rows[index].guid) == -1 && this.rows[index].version == 0) {
                    if (!materialGroup.equals("00000000-0000-0000-0000-000000000000")) {
                        String materialGuidWhereStatement = "select OffersFormWithout.MaterialGUID from OffersFormWithout where OffersFormWithout.ParentGUID = '" + guid_1 + "'";
                        String whereStatement = "GUID not in (" + materialGuidWhereStatement + ")" + (" and GUID = '" + quoteText(this.rows[index].note) + "' and " +
                                "(GroupGUID = '" + materialGroup + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + materialGroup + "'))");
                        if (AppContext.getDb().getCount("Materials", whereStatement) == 0) {
                            continue;
                        }
                    }

                    sum += this.rows[index].qty * this.rows[index].rate;
                }
            }
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc730", ex);
        }

        return sum;
    }

    /**
     * Reads each non-null row's material tax and stores its GUID, price and type; adjust becomes
     * minus the price for type 0 and the price itself otherwise, so type 0 at 15 gives -15.
     * Because of the inner join, a material without a tax leaves that row's tax fields as they
     * were. Repaints once after all rows.
     */
    public final void loadTaxes() {
        int index = 0;


        try {
            for (; index < this.rowCount; ++index) {
                if (this.rows[index] != null) {

                    String query_0
                            = " select Taxes.GUID as TaxGUID"
                            + ", Taxes.Price as TaxPrice"
                            + ", Taxes.Type as TaxType"
                            + " from Materials "
                            + " inner join Taxes on Taxes.GUID = Materials.TaxGUID "
                            + " where Materials.GUID = '" + quoteText(this.rows[index].note) + "'";

                    ArbDbCursor cursor = AppContext.getDb().rawQuery(query_0);
                    try {
                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            this.rows[index].groupId = cursor.getGuid("TaxGUID");
                            this.rows[index].margin = cursor.getDouble("TaxPrice");
                            this.rows[index].level = cursor.getInt("TaxType");
                            if (this.rows[index].level == 0) {
                                this.rows[index].adjust = -1.0D * this.rows[index].margin;
                            } else {
                                this.rows[index].adjust = this.rows[index].margin;
                            }
                        }

                    } finally {


                        if (cursor != null) {
                            cursor.close();
                        }

                    }

                }
            }

            this.notifyTotalsChanged();
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc236", ex);
        }

    }

    /**
     * Forwards to the host's onBeforeSave; does nothing without a host.
     */
    @Override
    public final void onSaved() {
        if (this.host2 != null) {
            this.host2.onBeforeSave();
        }

    }

    /**
     * Writes each row for which findRowIndex returns -1 and that has a nonzero quantity or bonus
     * through savePosItems, keeping the row's own kind and status as Number and NumberOrder, and
     * undoing the loader's conversions: money times the default rate and quantities times the unit
     * factor.
     */
    public final void saveSales(final String guid_1) throws Exception {
        ArrayList itemsList = new ArrayList();

        for (int index = 0; index < this.rowCount; ++index) {
            if (this.findRowIndex(this.rows[index].guid) == -1 && (this.rows[index].qty != 0.0D || this.rows[index].discount != 0.0D)) {
                // Splits tolerance (net VAT) by sign: with qty positive, a positive value is
                // exclusive and a negative one becomes positive inclusive; with qty negative, a
                // negative value stays exclusive and a positive one becomes negative inclusive;
                // with qty zero (bonus only) both are 0. Qty 2 with tolerance -1.5 gives inclusive
                // 1.5 and exclusive 0.
                double inclusiveVat = 0.0D;
                double exclusiveVat;
                if (this.rows[index].qty > 0.0D) {
                    double vat = this.rows[index].tolerance;
                    exclusiveVat = vat > 0.0D ? vat : 0.0D;
                    if (vat < 0.0D) {
                        inclusiveVat = vat * -1.0D;
                    }
                } else if (!(this.rows[index].qty < 0.0D)) {
                    exclusiveVat = 0.0D;
                } else {
                    double vat = this.rows[index].tolerance;
                    exclusiveVat = vat < 0.0D ? vat : 0.0D;
                    if (vat > 0.0D) {
                        inclusiveVat = vat * -1.0D;
                    }
                }

                ItemTotals totals = new ItemTotals();
                totals.number = this.rows[index].kind;
                totals.numberOrder = this.rows[index].status;
                totals.guid = this.rows[index].guid;
                totals.materialGuid = this.rows[index].note;

                totals.price = this.rows[index].tax * this.host2.getDefaultRate();
                // Back to base units: qty 2 at rate 12 is saved as 24, and the bonus likewise.
                totals.qty = this.rows[index].qty * this.rows[index].rate;
                totals.bonusQty = this.rows[index].discount * this.rows[index].rate;
                totals.unity = this.rows[index].sequence;
                totals.unityFactor = this.rows[index].rate;
                totals.vatInclusive = inclusiveVat * this.host2.getDefaultRate();
                totals.vatExclusive = exclusiveVat * this.host2.getDefaultRate();
                totals.vatCelsius = this.rows[index].adjust;
                totals.vatGuid = this.rows[index].groupId;
                totals.indexOffer = this.rows[index].version;
                totals.notes = this.rows[index].barcode;
                totals.size = this.rows[index].category;
                totals.color = this.rows[index].brand;
                totals.printer = this.rows[index].printer;
                totals.disc = this.rows[index].total * this.host2.getDefaultRate();
                totals.discCelsius = this.rows[index].cost;
                totals.extra = this.rows[index].stock * this.host2.getDefaultRate();
                totals.extraCelsius = this.rows[index].paid;
                itemsList.add(totals);
            }
        }

        AccountUtils.savePosItems(guid_1, itemsList, false, this.isReturnMode, this.host2.getEmptyGuid());
    }


    /**
     * Only when SettingsStore.tableCount is 1 or 4, sends the selected index and the serialized
     * rows to the main activity; an empty serialization is not sent.
     */
    public final void onRowsChanged() {
        try {
            if (SettingsStore.tableCount == 1 || SettingsStore.tableCount == 4) {
                String items = this.serializeItems();
                if (!items.equals("")) {

                    AppContext.mainActivity.sendCustomer1(this.selectedRowIndex, items);

                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc214", ex);
        }
    }

    /**
     * Appends the unlocked rows for which findRowIndex returns -1 and that have a nonzero quantity
     * or bonus as new lines of guid_1, then raises the parent's totals. New lines continue
     * numbering after the highest existing Number and all share NumberOrder one above the highest
     * existing one: with max Number 7 and max NumberOrder 2, three rows get Numbers 8, 9 and 10
     * with NumberOrder 3.
     */
    public final void insertItems(final String guid_1) throws Exception {
        int lineNumber;
        int lineOrder;
        double matsTotal = 0.0D;
        double total = 0.0D;


        String query_0 = TextBuilder.concat3(" select Max(Number) as Number, Max(NumberOrder) as NumberOrder from PosItems where ParentGUID = '", guid_1, "' ");
        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(query_0);
            cursor.moveToFirst();
            // With no result row, numbering starts at 1 for both Number and NumberOrder.
            if (!cursor.isAfterLast()) {
                lineNumber = cursor.getInt("Number");
                lineOrder = cursor.getInt("NumberOrder") + 1;
            } else {
                lineNumber = 0;
                lineOrder = 1;
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }

        }

        ArrayList itemsList = new ArrayList();

        for (int index = 0; index < this.rowCount; ++index) {
            if (this.findRowIndex(this.rows[index].guid) == -1 && (this.rows[index].qty != 0.0D || this.rows[index].discount != 0.0D)
                    && !this.rows[index].locked) {
                double exclusiveVat;
                double inclusiveVat;
                // Same sign split of tolerance as in saveSales.
                if (this.rows[index].qty > 0.0D) {
                    double vat = this.rows[index].tolerance;
                    exclusiveVat = vat > 0.0D ? vat : 0.0D;
                    if (!(vat < 0.0D)) {
                        inclusiveVat = 0.0D;
                    } else {
                        inclusiveVat = vat * -1.0D;
                    }
                } else if (!(this.rows[index].qty < 0.0D)) {
                    inclusiveVat = 0.0D;
                    exclusiveVat = 0.0D;
                } else {
                    double vat = this.rows[index].tolerance;
                    exclusiveVat = vat < 0.0D ? vat : 0.0D;
                    if (!(vat > 0.0D)) {
                        inclusiveVat = 0.0D;
                    } else {
                        inclusiveVat = vat * -1.0D;
                    }
                }

                ++lineNumber;
                ItemTotals totals = new ItemTotals();
                totals.number = lineNumber;
                totals.numberOrder = lineOrder;
                totals.guid = this.rows[index].guid;
                totals.materialGuid = this.rows[index].note;

                totals.price = this.rows[index].tax * this.host2.getDefaultRate();
                totals.qty = this.rows[index].qty * this.rows[index].rate;
                totals.bonusQty = this.rows[index].discount * this.rows[index].rate;
                totals.unity = this.rows[index].sequence;
                totals.unityFactor = this.rows[index].rate;
                totals.vatInclusive = inclusiveVat * this.host2.getDefaultRate();
                totals.vatExclusive = exclusiveVat * this.host2.getDefaultRate();
                totals.vatCelsius = this.rows[index].adjust;
                totals.vatGuid = this.rows[index].groupId;
                totals.indexOffer = this.rows[index].version;
                totals.notes = this.rows[index].barcode;
                totals.size = this.rows[index].category;
                totals.color = this.rows[index].brand;
                totals.printer = this.rows[index].printer;
                totals.disc = this.rows[index].total * this.host2.getDefaultRate();
                totals.discCelsius = this.rows[index].cost;
                totals.extra = this.rows[index].stock * this.host2.getDefaultRate();
                totals.extraCelsius = this.rows[index].paid;
                itemsList.add(totals);
                // Running totals of the inserted lines, added to the parent record below.
                matsTotal = matsTotal + totals.getMatsTotal();
                total = total + totals.getTotal();
            }
        }

        // Unlike saveSales, passes true for the third argument to savePosItems.
        AccountUtils.savePosItems(guid_1, itemsList, true, this.isReturnMode, this.host2.getEmptyGuid());

        String sql = "";
        // Either the recalculation procedure recomputes the parent totals, or the amounts are
        // added directly; the direct update touches only a bill that is not recycled or exported,
        // has no cash or bank payment, discount, extra or tax, and has StateBill below 2, so any
        // other bill keeps its totals.
        if (SettingsStore.usesProcedures()) {

            sql = TextBuilder.newBuilder3(" execute proPosRecalculateTotal '", guid_1, "', ").append(Integer.toString(2)).append(", ").append(Integer.toString(AppContext.getDeviceSave())).append(" ;").toString();
        } else {
            sql = " update Pos set "
                    + " TotalMats = TotalMats + " + Double.toString(matsTotal) + ", "
                    + " Total = Total + " + Double.toString(total) + ", "
                    + " TotalFinal = TotalFinal + " + Double.toString(total) + ", "
                    + " TotalNet = TotalNet + " + Double.toString(total) + ", "
                    + " DeviceSave = " + Integer.toString(AppContext.getDeviceSave()) + ", "
                    + " ModifiedDate = '" + AppContext.getDateTimeNow() + "' "
                    + " where GUID = '" + guid_1 + "' "
                    + " and IsRecycleBin = 0 "
                    + " and IsExport = 0 "
                    + " and PayCash = 0 "
                    + " and PayBank = 0 "
                    + " and Disc = 0 "
                    + " and Extra = 0 "
                    + " and Tax = 0 "
                    + " and StateBill < " + Integer.toString(2);
        }
        AppContext.getDb().execSQL(sql);

    }

    /**
     * Adds one step from unitFactor to the selected editable row, lets the row recompute itself,
     * pushes the rows to the main activity, repaints and refreshes the host totals. For rows whose
     * version is 0 the host's onAfterSave2 runs as well.
     */
    public final void increaseQty() {
        if (this.selectedRowIndex == -1) {
            return;
        }

        try {
            if (this.isEditable(this.selectedRowIndex)) {
                this.rows[this.selectedRowIndex].qty += this.unitFactor();
                this.rows[this.selectedRowIndex].adjustIfNeeded(this.isEditingLocked, this.isWholesaleMode);
                this.onRowsChanged();
                this.notifyTotalsChanged();
                this.onCancelled();
                if (this.rows[this.selectedRowIndex].version == 0) {
                    this.host2.onAfterSave2();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc732", ex);
        }


    }

    /**
     * Subtracts one step from the selected editable row. A quantity of exactly 1 is left alone
     * unless negative stock is allowed. The new value is stored only when it is positive, or zero
     * with removeOnZero: qty 3 with step 1 gives 2, while qty 0.5 with step 1 stays 0.5. Past the
     * first check the row is recomputed and redrawn either way.
     */
    public final void decreaseQty() {
        if (this.selectedRowIndex == -1) {
            return;
        }


        try {
            if (!this.isEditable(this.selectedRowIndex)) {
                return;
            }

            if (!(this.rows[this.selectedRowIndex].qty == 1.0D && !AccountSelection.isAllowNegativeStocks)) {
                double newQty = this.rows[this.selectedRowIndex].qty - this.unitFactor();
                if (this.removeOnZero && newQty == 0.0D) {
                    this.rows[this.selectedRowIndex].qty = newQty;
                } else if (newQty > 0.0D) {
                    this.rows[this.selectedRowIndex].qty = newQty;
                }

                this.rows[this.selectedRowIndex].adjustIfNeeded(this.isEditingLocked, this.isWholesaleMode);
                this.onRowsChanged();
                this.notifyTotalsChanged();

                // Host hooks below have their own error handler, so a failure there is logged
                // after the quantity change has already been applied.
                int offerIndex = this.rows[this.selectedRowIndex].version;
                try {
                    if (offerIndex == 0) {
                        this.host2.onAfterSave2();
                    }

                    // A negative quantity with an empty notes field makes the host handle the
                    // row's material GUID.
                    if (this.rows[this.selectedRowIndex].qty < 0.0D && this.rows[this.selectedRowIndex].barcode.equals("")) {
                        this.host2.onGuidChanged(this.rows[this.selectedRowIndex].note);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc731", ex);
                }


            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc731", ex);
        }
    }

    /**
     * Selects and scrolls to the first row whose guid equals guid_1, then pushes rows to the main
     * activity; nothing changes when no row matches.
     */
    public final void selectItem(final String guid_1) {
        try {
            for (int index = 0; index < this.rowCount; ++index) {
                if (this.rows[index].guid.equals(guid_1)) {
                    this.selectedRowIndex = index;
                    this.listView.setSelection(index);
                    this.onRowsChanged();
                    break;
                }
            }
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc258", ex);
        }

    }

    /**
     * Adds text to the selected editable row's notes (barcode field), joined with a slash when it
     * already holds text: a then b gives a / b. Empty input and no selection are ignored.
     */
    public final void appendNote(final String barcode_1) {
        if (this.selectedRowIndex == -1) {
            return;
        }

        try {
            if (barcode_1.equals("")) {
                return;
            }

            if (this.isEditable(this.selectedRowIndex)) {
                if (this.rows[this.selectedRowIndex].barcode.equals("")) {
                    this.rows[this.selectedRowIndex].barcode = barcode_1;
                } else {
                    this.rows[this.selectedRowIndex].barcode = this.rows[this.selectedRowIndex].barcode + " / " + barcode_1;
                }

                this.onRowsChanged();
                this.notifyTotalsChanged();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc724", ex);
        }


    }

    /**
     * Loads one tax by GUID and applies its GUID, price and type to every non-null row, with
     * adjust signed as in loadTaxes. A tax that is not found, or whose price is 0, leaves all rows
     * unchanged.
     */
    public final void applyTax(final String taxGuid) {
        try {
            String foundTaxGuid = "00000000-0000-0000-0000-000000000000";
            double taxPrice = 0.0D;
            int index = 0;
            int taxType = 0;


            String query_0
                    = " select Taxes.GUID as TaxGUID"
                    + ", Taxes.Price as TaxPrice"
                    + ", Taxes.Type as TaxType"
                    + " from Taxes "
                    + " where GUID = '" + taxGuid + "'";


            ArbDbCursor cursor = AppContext.getDb().rawQuery(query_0);

            try {
                // If several result rows came back, the last one's values are used.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    foundTaxGuid = cursor.getGuid("TaxGUID");
                    taxPrice = cursor.getDouble("TaxPrice");
                    taxType = cursor.getInt("TaxType");
                }
            } finally {


                if (cursor != null) {
                    cursor.close();
                }

            }

            if (taxPrice == 0.0D) {
                return;
            }

            for (; index < this.rowCount; ++index) {
                if (this.rows[index] != null) {
                    this.rows[index].groupId = foundTaxGuid;
                    this.rows[index].margin = taxPrice;
                    this.rows[index].level = taxType;
                    if (taxType == 0) {
                        this.rows[index].adjust = -1.0D * taxPrice;
                    } else {
                        this.rows[index].adjust = taxPrice;
                    }
                }
            }

            this.notifyTotalsChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc236", ex);
        }


    }

    /**
     * Sets the selected editable row's unit price (the tax field) and lets the row recompute; no
     * selection or a read-only row is ignored.
     */
    public final void setPrice(final double newPrice) {
        if (this.selectedRowIndex == -1) {
            return;
        }

        try {
            if (this.isEditable(this.selectedRowIndex)) {
                this.rows[this.selectedRowIndex].tax = newPrice;
                this.rows[this.selectedRowIndex].adjustIfNeeded(this.isEditingLocked, this.isWholesaleMode);
                this.notifyTotalsChanged();

            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc729", ex);
        }

    }

    /**
     * Derives the quantity from a target line total: total 50 at price 12.5 gives qty 4. Rows with
     * price 0 are left unchanged, which avoids dividing by zero.
     */
    public final void setTotal(final double newTotal) {
        if (this.selectedRowIndex == -1) {
            return;
        }
        try {


            if (this.isEditable(this.selectedRowIndex)) {
                if (this.rows[this.selectedRowIndex].tax != 0.0D) {
                    this.rows[this.selectedRowIndex].qty = newTotal / this.rows[this.selectedRowIndex].tax;
                    this.rows[this.selectedRowIndex].adjustIfNeeded(this.isEditingLocked, this.isWholesaleMode);
                    this.notifyTotalsChanged();

                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1099", ex);
        }

    }

    /**
     * Stores the color in the selected editable row's brand field, which getView shows in labelI
     * and the save methods write as the line color.
     */
    public final void setColor(final String color) {
        if (this.selectedRowIndex == -1) {
            return;
        }

        try {
            if (this.isEditable(this.selectedRowIndex)) {
                this.rows[this.selectedRowIndex].brand = color;
                this.notifyTotalsChanged();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc729", ex);

        }


    }

    /**
     * Stores the size in the selected editable row's category field, shown in labelH and saved as
     * the line size.
     */
    public final void setSize(final String size) {
        if (this.selectedRowIndex == -1) {
            return;
        }


        try {
            if (this.isEditable(this.selectedRowIndex)) {
                this.rows[this.selectedRowIndex].category = size;
                this.notifyTotalsChanged();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc729", ex);
        }

    }

    /**
     * Asks the host to refresh its totals with the argument true; used after quantity steps and
     * after the edit dialog closes.
     */
    @Override
    public final void onCancelled() {
        if (this.host2 != null) {
            this.host2.refreshTotals(true);
        }

    }

    /**
     * For type 1 rows when typeMatTaxSa25 is set and the host is not skipping the check, sets the
     * row's stock to qty_after_disc minus price, clears paid and returns true; otherwise leaves
     * the row alone and returns false. In mode 2 with nonzero qty, stock is raised to at least 25
     * per unit, or 28.75 when adjust is negative: qty 4 and 80 give 20 per unit, so stock becomes
     * 100.
     */
    @Override
    public final boolean applyRowDiscount(final int index, final double qty, final double qty_after_disc, final double price) {
        if (AccountSelection.typeMatTaxSa25 != 0 && !this.host2.skipTaxCheck && this.rows[index].type == 1) {
            double extra = qty_after_disc - price;
            if (AccountSelection.typeMatTaxSa25 == 2 && qty != 0.0D) {
                double minExtraRatio;
                if (this.rows[index].adjust < 0.0D) {
                    minExtraRatio = 28.75D;
                } else {
                    minExtraRatio = 25.0D;
                }

                if (extra / qty < minExtraRatio) {
                    extra = minExtraRatio * qty;
                }
            }

            this.rows[index].paid = 0.0D;
            this.rows[index].stock = extra;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a row view and its DetailRowStyler holder on first use, then binds the row's values,
     * attaches click listeners whose codes select the action in ItemClickListener, colors text by
     * enabled, deleted, printer and locked state, and picks one background. Errors are logged and
     * the current view is returned.
     */
    @Override
    public final View getView(final int index, View convertView, final ViewGroup parent) {
        View rowView = convertView;

        try {
            LayoutInflater inflater;
            // Prefers the host's inflater and falls back to the main activity's.
            if (this.host2 != null) {
                inflater = this.host2.getLayoutInflater();
            } else {
                inflater = AppContext.mainActivity.getLayoutInflater();
            }

            DetailRowStyler holder = null;
            if (convertView == null) {
                holder = new DetailRowStyler(this);
                rowView = inflater.inflate(this.itemLayoutId, null);

                AppContext.applyTextSize(holder.labelA = rowView.findViewById(R.id.bill_item_adapter_cell1));

                AppContext.applyTextSize(holder.labelB = rowView.findViewById(R.id.item_editor_label_b));

                AppContext.applyTextSize(holder.labelC = rowView.findViewById(R.id.bill_item_adapter_cell3));

                AppContext.applyTextSize(holder.labelD = rowView.findViewById(R.id.bill_item_adapter_cell4));

                AppContext.applyTextSize(holder.labelF = rowView.findViewById(R.id.bill_item_adapter_cell6));

                AppContext.applyTextSize(holder.labelG = rowView.findViewById(R.id.item_editor_label_g));

                AppContext.applyTextSize(holder.labelH = rowView.findViewById(R.id.item_editor_label_h));

                AppContext.applyTextSize(holder.labelI = rowView.findViewById(R.id.item_editor_label_i));

                AppContext.applyTextSize(holder.labelE = rowView.findViewById(R.id.bill_item_adapter_cell5));

                AppContext.applyTextSize(holder.labelJ = rowView.findViewById(R.id.bill_item_adapter_cell7));

                AppContext.applyTextSize(holder.labelK = rowView.findViewById(R.id.bill_item_adapter_cell8));

                AppContext.applyTextSize(holder.labelL = rowView.findViewById(R.id.bill_item_adapter_cell9));

                AppContext.applyTextSize(holder.labelM = rowView.findViewById(R.id.bill_item_adapter_cell10));

                AppContext.applyTextSize(holder.labelN = rowView.findViewById(R.id.bill_item_adapter_cell13));

                AppContext.applyTextSize(holder.labelO = rowView.findViewById(R.id.bill_item_adapter_cell14));

                AppContext.applyTextSize(holder.labelP = rowView.findViewById(R.id.bill_item_adapter_cell15));

                AppContext.applyTextSize(holder.labelQ = rowView.findViewById(R.id.bill_item_adapter_cell16));

                AppContext.applyTextSize(holder.labelR = rowView.findViewById(R.id.bill_item_adapter_cell17));

                holder.iconU = (ImageView) rowView.findViewById(R.id.cell_image);


                // iconS and iconT are looked up only in expanded view, and every later use of them
                // is guarded by the same flag.
                if (this.showExpandedView) {
                    holder.iconS = (ImageView) rowView.findViewById(R.id.item_editor_icon_s);

                    holder.iconT = (ImageView) rowView.findViewById(R.id.item_editor_icon_t);

                }

                holder.panelW = (LinearLayout) rowView.findViewById(R.id.item_editor_panel_w);

                holder.panelX = (LinearLayout) rowView.findViewById(R.id.item_editor_panel_x);

                holder.panelY = (LinearLayout) rowView.findViewById(R.id.row_layout3);

                holder.panelZ = (LinearLayout) rowView.findViewById(R.id.item_taxes_panel);

                holder.panelA = (LinearLayout) rowView.findViewById(R.id.layoutUnityAdapter);

                holder.panelB = (LinearLayout) rowView.findViewById(R.id.layoutBarcodeAdapter);

                holder.panelC = (LinearLayout) rowView.findViewById(R.id.layoutSizeAdapter);

                holder.panelD = (LinearLayout) rowView.findViewById(R.id.layoutColorAdapter);

                holder.panelE = (LinearLayout) rowView.findViewById(R.id.layoutNotesAdapter);

                holder.panelF = (LinearLayout) rowView.findViewById(R.id.layoutVATAdapter);

                holder.panelG = (LinearLayout) rowView.findViewById(R.id.layoutVATCelsiusAdapter);

                holder.panelH = (LinearLayout) rowView.findViewById(R.id.layoutDiscAdapter);

                holder.panelI = (LinearLayout) rowView.findViewById(R.id.layoutDiscCelsiusAdapter);

                holder.panelJ = (LinearLayout) rowView.findViewById(R.id.layoutExtraAdapter);

                holder.panelK = (LinearLayout) rowView.findViewById(R.id.layoutExtraCelsiusAdapter);

                holder.panelL = (LinearLayout) rowView.findViewById(R.id.layoutBonusQtyAdapter);

                holder.panelM = (LinearLayout) rowView.findViewById(R.id.row_layout1);

                // These panels are hidden only when a view is first inflated; a recycled view
                // keeps what was set here, apart from the panels the expanded-view block sets
                // again for each row.
                if (!this.showUnitSpinner) {
                    rowView.findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
                }

                if (!this.isReadOnlyRows) {
                    rowView.findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
                }

                if (!this.showTaxColumn) {
                    rowView.findViewById(R.id.layoutSizeAdapter).setVisibility(View.GONE);
                }

                if (!this.showExtraColumn) {
                    rowView.findViewById(R.id.layoutColorAdapter).setVisibility(View.GONE);
                }

                if (!this.showStoreFields) {
                    rowView.findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
                }

                if (!this.showBonusFields) {
                    rowView.findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
                }

                if (!this.showSecondBonus) {
                    rowView.findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
                }

                if (!this.showDiscountFields) {
                    rowView.findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
                }

                if (!this.showDiscountAmountFields) {
                    rowView.findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
                }

                if (!this.showDiscountPercentFields) {
                    rowView.findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
                }

                if (!this.showExtraAmountFields) {
                    rowView.findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
                }

                if (!this.showExtraPercentFields) {
                    rowView.findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
                }

                if (!this.showQtyCheck) {
                    rowView.findViewById(R.id.row_layout1).setVisibility(View.GONE);
                }

                holder.panelV = (LinearLayout) rowView.findViewById(R.id.row_layout2);

                // The cell image starts visible; only the expanded view with hideActions hides it
                // later.
                holder.iconU.setVisibility(View.VISIBLE);


                // The holder is kept as the view's tag so recycled views skip the lookups above.
                rowView.setTag(holder);
            } else {
                holder = (DetailRowStyler) rowView.getTag();
            }

            if (this.rows[index] != null) {
                holder.labelA.setText(Integer.toString(this.rows[index].kind));
                holder.labelB.setText(this.rows[index].name);
                holder.labelC.setText(AccountUtils.formatPrice(this.rows[index].qty, false));
                holder.labelD.setText(AccountUtils.formatAmount(this.rows[index].tax));
                // The line amount shown is price times qty, without discount, extra or tax.
                holder.labelE.setText(AccountUtils.formatAmount(this.rows[index].tax * this.rows[index].qty));
                holder.labelF.setText(this.rows[index].label2);
                holder.labelG.setText(this.rows[index].unitName);
                holder.labelH.setText(this.rows[index].category);
                holder.labelI.setText(this.rows[index].brand);
                holder.labelJ.setText(this.rows[index].barcode);
                holder.labelK.setText(AccountUtils.formatAmount(this.rows[index].tolerance));
                holder.labelL.setText(AccountUtils.formatAmount(this.rows[index].adjust));
                holder.labelM.setText(AccountUtils.formatAmount(this.rows[index].total));
                holder.labelN.setText(AccountUtils.formatAmount(this.rows[index].cost));
                holder.labelO.setText(AccountUtils.formatAmount(this.rows[index].stock));
                holder.labelP.setText(AccountUtils.formatAmount(this.rows[index].paid));
                holder.labelQ.setText(AccountUtils.formatAmount(this.rows[index].discount));
                holder.labelR.setText(AccountUtils.formatAmount(this.rows[index].mode));
                // Tags carry the row index so click handlers such as onRowTap can find their row.
                holder.panelV.setTag(index);
                holder.iconU.setTag(index);
                holder.iconU.setOnClickListener(new ItemClickListener(this, 6));
                holder.panelV.setOnClickListener(new ItemClickListener(this, 6));
                if (this.showExpandedView) {
                    holder.iconT.setTag(index);
                    holder.iconS.setTag(index);
                    holder.iconT.setOnClickListener(new ItemClickListener(this, 3));
                    holder.iconS.setOnClickListener(new ItemClickListener(this, 1));
                }

                // Edit listeners, each with an action code, are attached only when not read-only;
                // the unit, size and color panels take their own codes when their columns are
                // shown and use code 2 otherwise.
                if (!this.readOnly) {
                    holder.panelW.setTag(index);
                    holder.panelW.setOnClickListener(new ItemClickListener(this, 2));
                    holder.panelX.setTag(index);
                    holder.panelX.setOnClickListener(new ItemClickListener(this, 5));
                    holder.panelY.setTag(index);
                    holder.panelY.setOnClickListener(new ItemClickListener(this, 4));
                    holder.panelZ.setTag(index);
                    holder.panelZ.setOnClickListener(new ItemClickListener(this, 2));
                    holder.panelA.setTag(index);
                    if (this.showUnitSpinner) {
                        holder.panelA.setOnClickListener(new ItemClickListener(this, 8));
                    } else {
                        holder.panelA.setOnClickListener(new ItemClickListener(this, 2));
                    }

                    holder.panelB.setTag(index);
                    holder.panelB.setOnClickListener(new ItemClickListener(this, 2));
                    holder.panelC.setTag(index);
                    holder.panelD.setTag(index);
                    if (this.showTaxColumn) {
                        holder.panelC.setOnClickListener(new ItemClickListener(this, 7));
                    } else {
                        holder.panelC.setOnClickListener(new ItemClickListener(this, 2));
                    }

                    if (this.showExtraColumn) {
                        holder.panelD.setOnClickListener(new ItemClickListener(this, 0));
                    } else {
                        holder.panelD.setOnClickListener(new ItemClickListener(this, 2));
                    }

                    holder.panelE.setTag(index);
                    holder.panelE.setOnClickListener(new ItemClickListener(this, 2));
                }

                if (!this.showExtraRow) {
                    holder.panelZ.setVisibility(View.GONE);
                }

                // Text color is chosen in order: disabled rows get one color; enabled rows get
                // textColor when they are deleted extras in sales mode, not in return mode and not
                // allowed for sale, else a fixed color, and an enabled row with printer 0 then
                // gets another; a locked row finally overrides all of these.
                if (!this.rows[index].enabled) {
                    holder.applyTextColor(-16738752);
                    if (this.showRowMarker) {
                        holder.applyVisibility(4);
                    } else {
                        holder.applyVisibility(8);
                    }
                } else {
                    if (this.rows[index].deleted && !this.isReturnMode && this.isSalesMode && !this.rows[index].isSaleAllowed()) {
                        holder.applyTextColor(this.textColor);
                    } else {
                        holder.applyTextColor(-16777216);
                    }

                    if (this.showRowMarker) {
                        holder.applyVisibility(0);
                    } else {
                        holder.applyVisibility(8);
                    }

                    if (this.rows[index].printer == 0) {
                        holder.applyTextColor(-16776961);
                        if (this.showRowMarker) {
                            holder.applyVisibility(0);
                        } else {
                            holder.applyVisibility(8);
                        }
                    }
                }

                if (this.rows[index].locked) {
                    holder.applyTextColor(-65536);
                }

                // In expanded view each optional panel shows only when its value is nonzero and
                // its flag is on; the notes panel needs only non-empty text, and the unit panel
                // needs a unit name with the unit spinner on.
                if (this.showExpandedView) {
                    if (this.rows[index].barcode.equals("")) {
                        holder.panelE.setVisibility(View.GONE);
                    } else {
                        holder.panelE.setVisibility(View.VISIBLE);
                    }

                    if (!this.rows[index].label2.equals("") && this.showUnitSpinner) {
                        holder.panelA.setVisibility(View.VISIBLE);
                    } else {
                        holder.panelA.setVisibility(View.GONE);
                    }

                    if (this.rows[index].tolerance != 0.0D && this.showBonusFields) {
                        holder.panelF.setVisibility(View.VISIBLE);
                    } else {
                        holder.panelF.setVisibility(View.GONE);
                    }

                    if (this.rows[index].adjust != 0.0D && this.showSecondBonus) {
                        holder.panelG.setVisibility(View.VISIBLE);
                    } else {
                        holder.panelG.setVisibility(View.GONE);
                    }

                    if (this.rows[index].total != 0.0D && this.showDiscountFields) {
                        holder.panelH.setVisibility(View.VISIBLE);
                    } else {
                        holder.panelH.setVisibility(View.GONE);
                    }

                    if (this.rows[index].cost != 0.0D && this.showDiscountAmountFields) {
                        holder.panelI.setVisibility(View.VISIBLE);
                    } else {
                        holder.panelI.setVisibility(View.GONE);
                    }

                    if (this.rows[index].stock != 0.0D && this.showDiscountPercentFields) {
                        holder.panelJ.setVisibility(View.VISIBLE);
                    } else {
                        holder.panelJ.setVisibility(View.GONE);
                    }

                    if (this.rows[index].paid != 0.0D && this.showExtraAmountFields) {
                        holder.panelK.setVisibility(View.VISIBLE);
                    } else {
                        holder.panelK.setVisibility(View.GONE);
                    }

                    if (this.rows[index].discount != 0.0D && this.showExtraPercentFields) {
                        holder.panelL.setVisibility(View.VISIBLE);
                    } else {
                        holder.panelL.setVisibility(View.GONE);
                    }
                }

                // Unlike the inflation-time hiding, this runs on each bind, so toggling
                // showQtyCheck also reaches recycled views.
                if (!this.showQtyCheck) {
                    holder.panelM.setVisibility(View.GONE);
                } else {
                    holder.panelM.setVisibility(View.VISIBLE);
                }

                if (this.showExpandedView && this.hideActions) {
                    holder.iconT.setVisibility(View.GONE);
                    holder.iconS.setVisibility(View.GONE);
                    holder.iconU.setVisibility(View.GONE);
                }
            }

            // Background precedence: a row found by findRowIndex, then a qty that differs from
            // mode when showQtyCheck is on, then the selected row, then even rows with
            // taxRateIndex, and odd rows with defaultRowIndex.
            if (this.findRowIndex(this.rows[index].guid) != -1) {
                holder.applyBackground(-65536);
            } else if (this.showQtyCheck && this.rows[index].qty != this.rows[index].mode) {
                holder.applyBackground(-345692);
            } else if (this.selectedRowIndex == index) {
                holder.applyBackground(this.taxIndex);
            } else if (index % 2 == 0) {
                holder.applyBackground(this.taxRateIndex);
            } else {
                holder.applyBackground(this.defaultRowIndex);
            }

            return rowView;
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc972", ex);
            return rowView;
        }
    }

    /**
     * Reports the host's default GUID.
     */
    @Override
    public final String getLabel() {
        return this.host2.getDefaultGuid();
    }

    /**
     * Reports the host's default rate, the same value used to divide and restore money fields.
     */
    @Override
    public final double getTotalValue() {
        return this.host2.getDefaultRate();
    }

    /**
     * Posts UiRunnable with code 2 through the host's runOnUiThread; does nothing without a host.
     */
    @Override
    public final void notifyTotalsChanged() {
        try {
            if (this.host2 != null) {
                this.host2.runOnUiThread(new UiRunnable(this, 2));
            }
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc1226", ex);
        }

    }

    /**
     * Moves the selection and scrolls the list, without repainting or pushing rows to the main
     * activity.
     */
    @Override
    public final void onRowSelected(final int index) {
        try {
            this.selectedRowIndex = index;
            this.listView.setSelection(index);
        } catch (final Exception ex) {
            ArbGlobal.addError("Acc258", ex);
        }
    }

    /**
     * Counts all slots, extras included, which is how far getView may be asked to index.
     */
    @Override
    public final int getCount() {
        return this.rowCount;
    }

    /**
     * Returns the position itself rather than the row record.
     */
    @Override
    public final Object getItem(final int index) {
        return index;
    }

    @Override
    public final long getItemId(final int index) {
        return (long) index;
    }
}
