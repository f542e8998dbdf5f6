/*
 * Loads the rows of an SQL query into a flat array of ListItem cells and shows them as a grid in a
 * list, columnCount cells per list row. loadData works out which optional fields to read from the
 * column aliases written in the query text. It fills items, pads the last grid row with null cells
 * and sets selectedIndex, which getCount reports as the number of grid rows. getView builds up to
 * ten cell holders per row with createRowHolder and fills each through bindRow. Clicks route a
 * cell index back through selectPosition or showOnMap, which update selectedPos and call the
 * overridable hooks. selectedPos, items and the show flags are shared by loading, binding and
 * selection, so binding reflects whatever the last load set.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

/**
 * Subclasses customize it through the empty hooks (onBeforeLoad, bindExtra, the onItem callbacks)
 * and the public fields, which should be set before loadData reads them.
 */
public class ItemListAdapter4 extends BaseDialogAdapter {

    public ArbDbSQL db;
    public BaseActivity2 activity;

    /**
     * Fill color for the null padding cells of a partial last row; bindRow paints it on their
     * container, footer and side views.
     */
    public final int emptyColor = -1118482;
    /**
     * Cell index into items of the highlighted entry; loadData resets it to -1, which
     * getSelectedGuid treats as no selection.
     */
    public int selectedPos = 0;
    public boolean highlightSelected = true;

    /**
     * Cells per grid row; loadData clamps it to 1..10 to match the ten cell slots getView can
     * build, and compactLast may lower it further.
     */
    public int columnCount = 4;

    /**
     * Set to rowIdx + 1 after each row, so it counts the filled cells, including the header cell
     * when hasHeaderRow is set.
     */
    public int loadedCount = 0;
    public int selectedColor = 0;
    public int emptyImageRes = 0;
    /**
     * A default image is loaded from this GUID at load time only when it differs from the all-zero
     * GUID it starts with.
     */
    public String imageGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Target currency passed to AppContext.convertToCurrency when convertCurrency is set.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Layout inflated for each cell; any value other than listitem_with_count sets
     * hasCustomLayout, which switches images to background drawables.
     */
    public int layoutRes = R.layout.listitem_with_count;
    /**
     * Layout of one grid row, holding the amountN_layout and amountN_side containers that the
     * cells are added into.
     */
    public final int itemLayoutRes = R.layout.item_table_row_merge4;

    public boolean showCode = true;
    public boolean showNotes = false;
    public boolean showNotes2 = false;
    public boolean showPrice = false;
    public boolean showQty = false;
    public boolean showDate = false;
    public boolean showTime = false;
    public boolean hasCustomLayout = false;
    public boolean showImages = true;

    public boolean showFact = false;
    public boolean showUnityId = false;
    public boolean showUnityName = false;

    public boolean hasHeaderRow = false;
    public boolean showIndicator = false;

    /**
     * Appended to the formatted price text in bindRow.
     */
    public String priceSuffix = "";
    public boolean convertCurrency = false;
    /**
     * When the result fits in a single grid row, narrows columnCount to the number of filled cells
     * so no empty padding cells are shown.
     */
    public boolean compactLast = false;

    public Bitmap defaultImage = null;

    /**
     * dateKey is not read here. A layoutRes of -1 keeps the current layoutRes. sortMode "Date"
     * reduces each title to its date part. On any failure the error is logged and selectedIndex is
     * set to 0, so the list shows no rows.
     */
    public void loadData(BaseActivity2 activity, Dialog dialog,
                         ArbDbSQL db,
                         String query,
                         boolean showCode,
                         String dateKey,
                         String sortMode,
                         int layoutRes, boolean showImages) {
        // Runs before any field is read, so a subclass can set columnCount, imageGuid,
        // convertCurrency or hasHeaderRow here and have them take effect in this load.
        onBeforeLoad();
        if (layoutRes != -1) {
            this.layoutRes = layoutRes;
        }
        this.showImages = showImages;
        this.hasCustomLayout = (this.layoutRes != R.layout.listitem_with_count);
        // Optional columns are found by searching the SQL text for the exact alias phrase, with
        // that case and single space. Because indexOf must return more than 0, a phrase at the
        // very start of the string is not found. "as Hold" is also a substring of every "as HoldN"
        // alias, which is why it is cleared below.
        boolean hasHold = query.indexOf("as Hold") > 0;
        boolean hasHold1 = query.indexOf("as Hold1") > 0;
        boolean hasHold2 = query.indexOf("as Hold2") > 0;
        boolean hasHold3 = query.indexOf("as Hold3") > 0;
        boolean hasHold4 = query.indexOf("as Hold4") > 0;
        boolean hasHold5 = query.indexOf("as Hold5") > 0;
        boolean hasHold6 = query.indexOf("as Hold6") > 0;
        boolean hasHoldDouble = query.indexOf("as HoldDouble") > 0;
        // The plain "Hold" column is only read when no numbered Hold column is present
        if (hasHold1 || hasHold2 || hasHold3 || hasHold4 || hasHold5 || hasHold6) {
            hasHold = false;
        }

        boolean hasExtra0Guid = query.indexOf("as Extra0GUID") > 0;
        boolean hasExtra1Guid = query.indexOf("as Extra1GUID") > 0;
        boolean hasExtra2Guid = query.indexOf("as Extra2GUID") > 0;
        // Per-row currency conversion needs both the currency GUID and the rate column, so both
        // aliases must be present.
        boolean hasCurrency = (query.indexOf("as CurrencyGUID") > 0) && (query.indexOf("as CurrencyVal") > 0);

        this.showNotes = query.indexOf("as Notes") > 0;
        this.showNotes2 = query.indexOf("as Notes2") > 0;
        this.showPrice = query.indexOf("as Price") > 0;
        this.showQty = query.indexOf("as Qty") > 0;
        this.showFact = query.indexOf("as Fact") > 0;
        this.showUnityId = query.indexOf("as UnityID") > 0;
        this.showUnityName = query.indexOf("as UnityName") > 0;
        this.showDate = query.indexOf("as Date") > 0;
        this.showTime = query.indexOf("as Time") > 0;
        boolean showColor = query.indexOf("as Color") > 0;
        // Clamped to 1..10 because getView has exactly ten cell slots and divides positions by
        // columnCount.
        if (this.columnCount <= 0) {
            this.columnCount = 1;
        }
        if (this.columnCount > 10) {
            this.columnCount = 10;
        }
        this.activity = activity;
        this.dialog = dialog;
        this.db = db;
        this.showCode = showCode;

        // Loaded once per load and shared by every cell that has no image of its own.
        if (!imageGuid.equals("00000000-0000-0000-0000-000000000000"))
            defaultImage = AccountUtils.loadImage(imageGuid, true);


        ArbDbCursor cur = null;
        try {
            // Reread on each load so a changed selection color takes effect on the next reload.
            selectedColor = AppContext.getSelectedColor();
            // Clears any previous selection, since cell indexes from an earlier result no longer
            // refer to the same rows.
            selectedPos = -1;
            // Index of the last filled cell; it starts at -1 so the first row lands at 0, or at 1
            // after a header cell.
            int rowIdx = -1;
            try {
                cur = getDatabase().rawQuery(query);
                // The array is sized to the row count plus one spare row of columnCount cells, so
                // the padding loop below always has room for a partial last row. The count the
                // list reads (selectedIndex) changes only at the end: a reload may run off the UI
                // thread while the list shows this adapter.
                int size = cur.getCountRow() + columnCount;
                if (hasHeaderRow) {
                    size++;
                }
                items = new ListItem[size];

                if (hasHeaderRow) {
                    // This second increment does not change the array or the final count.
                    size++;
                    // The header occupies cell 0 with number 0 and the all-zero GUID, and it is
                    // titled from the title_list_one string.
                    items[0] = new ListItem();
                    String parent = activity.getLang(R.string.title_list_one);
                    items[0].number = 0;
                    items[0].code = "";
                    items[0].name = parent;
                    items[0].guid = "00000000-0000-0000-0000-000000000000";
                    items[0].title = activity.getLang(R.string.title_list_one);
                    if (showImages)
                        items[0].image = ArbImage.getDrawable(activity, R.drawable.status_drive_busy);
                    rowIdx = 0;
                }
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    String guid = cur.getGuid("GUID");
                    int number = cur.getInt("Number");
                    String code = (showCode) ? cur.getStr("Code") : "";
                    String name = cur.getStr("Name").trim();
                    // A literal "/n" in the stored name becomes a real line break in the displayed
                    // title, while name keeps the raw trimmed text.
                    String title = cur.getStr("Name").trim().replace("/n", "\n").trim();
                    // With a Qty column the quantity is shown under the title on a second line as
                    // well as stored in qty.
                    if (showQty)
                        title += "\n" + AccountUtils.formatPrice(cur.getDouble("Qty"), false);
                    int color = -1;
                    if (showColor)
                        color = ArbConvert.getColorHexTrans(cur.getInt("Color"));
                    // sortMode is compared exactly, so only the string "Date" triggers truncation.
                    if (sortMode.equals("Date")) {
                        title = AccountUtils.truncateToDate(title);
                    }
                    rowIdx++;
                    items[rowIdx] = new ListItem();
                    items[rowIdx].number = number;
                    items[rowIdx].code = code;
                    items[rowIdx].name = name;
                    items[rowIdx].guid = guid;
                    items[rowIdx].title = title;
                    if (hasHold)
                        items[rowIdx].hold1 = cur.getStr("Hold");
                    if (hasHold1)
                        items[rowIdx].hold1 = cur.getStr("Hold1");
                    if (hasHold2)
                        items[rowIdx].hold2 = cur.getStr("Hold2");
                    if (hasHold3)
                        items[rowIdx].hold3 = cur.getStr("Hold3");
                    if (hasHold4)
                        items[rowIdx].hold4 = cur.getStr("Hold4");
                    if (hasHold5)
                        items[rowIdx].hold5 = cur.getStr("Hold5");
                    if (hasHold6)
                        items[rowIdx].hold6 = cur.getStr("Hold6");
                    if (hasHoldDouble)
                        items[rowIdx].holdDouble = cur.getDouble("HoldDouble");
                    if (hasExtra0Guid)
                        items[rowIdx].extra0Guid = cur.getGuid("Extra0GUID");
                    if (hasExtra1Guid)
                        items[rowIdx].extra1Guid = cur.getGuid("Extra1GUID");
                    if (hasExtra2Guid)
                        items[rowIdx].extra2Guid = cur.getGuid("Extra2GUID");
                    if (showNotes)
                        items[rowIdx].notes = cur.getStr("Notes");
                    if (showNotes2)
                        items[rowIdx].notes2 = cur.getStr("Notes2");
                    // With convertCurrency set, the price is converted to currencyGuid before it
                    // is formatted.
                    if (showPrice) {
                        double priceValue = cur.getDouble("Price");
                        if (convertCurrency) {
                            priceValue = AppContext.convertToCurrency(currencyGuid, priceValue);
                        }
                        items[rowIdx].price = AccountUtils.formatAmountDigits(priceValue, false);
                    }
                    if (showQty)
                        items[rowIdx].qty = AccountUtils.formatPrice(cur.getDouble("Qty"), false);
                    if (showFact)
                        items[rowIdx].fact = cur.getStr("Fact");
                    if (showUnityId)
                        items[rowIdx].unityId = cur.getStr("UnityID");
                    if (showUnityName)
                        items[rowIdx].unityName = cur.getStr("UnityName");
                    if (showDate)
                        items[rowIdx].date = AccountUtils.truncateToDate(cur.getDateTime("Date"));
                    if (showTime) {
                        items[rowIdx].time = AccountUtils.extractTime(cur.getDateTime("Time"));
                        if (items[rowIdx].time.equals("00:00")) {
                            items[rowIdx].time = "";
                        }
                    }
                    // When the row carries its own currency and rate and the confirm setting is
                    // on, the price is recomputed from that currency and overwrites the value set
                    // just above.
                    if ((hasCurrency) && (showPrice) && (SettingsStore.isConfirmEnabled)) {
                        String cGuid = cur.getGuid("CurrencyGUID");
                        double cVal = cur.getDouble("CurrencyVal");
                        double pVal = AppContext.convertCurrency(cGuid, cur.getDouble("Price"), cVal);
                        if (convertCurrency) {
                            pVal = AppContext.convertToCurrency(currencyGuid, pVal);
                        }
                        items[rowIdx].price = AccountUtils.formatAmountDigits(pVal, false);
                    }
                    // Per-item images are loaded only for the adapters that override
                    // usesExtendedBinding; other adapters rely on defaultImage or emptyImageRes.
                    if (usesExtendedBinding() && (showImages))
                        items[rowIdx].image = AccountUtils.loadImage(items[rowIdx].guid, true);
                    if (color == -1) {
                        color = -1;
                    }
                    items[rowIdx].color = color;
                    // Called with the cursor still on this row and before it is closed, after the
                    // standard fields are filled, so a subclass can read more columns into
                    // items[itemIdx].
                    bindExtra(cur, rowIdx);
                    loadedCount = rowIdx + 1;
                }
            } finally {
                if (cur != null)
                    cur.close();
            }
            try {
                // Turns the last index into a count of used cells. For example, 10 rows with
                // columnCount 4 give rowIdx 10, 10 / 4 = 2 and 8 < 10, so selectedIndex becomes 3
                // grid rows (a ceiling division).
                rowIdx++;
                selectedIndex = (rowIdx / columnCount);
                if ((selectedIndex * columnCount) < rowIdx) {
                    selectedIndex += 1;
                }
                // For example, 3 rows with columnCount 4 give selectedIndex 1 and 4 > 3, so
                // columnCount becomes 3 and the single grid row has no blank cells.
                if ((compactLast) && (selectedIndex == 1) && (columnCount > rowIdx)) {
                    columnCount = rowIdx;
                }
                // Pads the last grid row with null cells up to selectedIndex * columnCount. In the
                // 10-row example this sets items[10] and items[11], which is within the array of
                // 10 + 4 = 14. bindRow draws nulls as empty cells.
                while ((selectedIndex * columnCount) > rowIdx) {
                    items[rowIdx] = null;
                    rowIdx++;
                }
            } catch (Exception e) {
                ArbGlobal.addError("DB027", e);
            }

            // An empty result gives rowIdx 0 and selectedIndex 0, so the list shows no rows.
            if (selectedIndex < 1) {
                selectedIndex = 0;
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB334", e, query);
            selectedIndex = 0;
        }
    }

    /**
     * Whether each row loads its own image by GUID: the adapters whose rows carry images
     * (BranchReportPage, BillItemsLoader's image modes) override this.
     */
    public boolean usesExtendedBinding() {
        return false;
    }

    /**
     * Hook run at the very start of loadData, before flags or columnCount are read.
     */
    public void onBeforeLoad() {

    }

    /**
     * Hook called by selectPosition with the chosen non-null item, before the list is redrawn.
     */
    public void onItemSelected(ListItem item) {

    }

    /**
     * Hook for a pressed item; it has no caller in this class.
     */
    public void onItemPressed(ListItem item) {

    }

    /**
     * Hook called by showOnMap with the item at the given index, which may be a null padding cell.
     */
    public void onItemLongPressed(ListItem item) {

    }

    /**
     * Hook called once per query row inside loadData's loop; itemIdx is the cell index the row was
     * stored at.
     */
    public void bindExtra(ArbDbCursor cur, int itemIdx) {
    }

    /**
     * Query source used by loadData; subclasses may return a different database.
     */
    public ArbDbSQL getDatabase() {
        return db;
    }


    /**
     * Returns the number of grid rows, not the number of items, since each list row shows
     * columnCount cells.
     */
    @Override
    public final int getCount() {
        return selectedIndex;
    }

    /**
     * Returns the position itself; callers map it to cells through columnCount.
     */
    @Override
    public final Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * The state set for selectedColor is added first because StateListDrawable uses the first
     * matching entry. The empty state set matches any state, so it must come last as the fallback
     * showing the item color.
     */
    public final StateListDrawable makeRowBackground(int color) {
        StateListDrawable bg = new StateListDrawable();
        ColorDrawable d = new ColorDrawable(selectedColor);
        bg.addState(new int[]{16842919}, d);
        d = new ColorDrawable(color);
        bg.addState(new int[0], d);
        return bg;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        LedgerRow holder;
        try {
            // Inflates from the dialog when one is set, otherwise from the activity;
            // createRowHolder uses the same choice.
            if (dialog != null) {
                inflater = dialog.getLayoutInflater();
            } else {
                inflater = activity.getLayoutInflater();
            }
            // Recycled rows keep their LedgerRow in the view tag, so cell holders are created only
            // when a row view is first inflated, with the columnCount in force at that time.
            if (convertView != null) {
                holder = (LedgerRow) convertView.getTag();
            } else {
                holder = new LedgerRow();
                convertView = inflater.inflate(itemLayoutRes, null);

                // Slot 1 is always built. Each further slot is built and made visible only when
                // columnCount reaches its number.
                holder.amount1 = createRowHolder();

                holder.amount1.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount1_layout));

                holder.amount1.actionView = ((LinearLayout) convertView.findViewById(R.id.amount1_side));

                ((LinearLayout) holder.amount1.actionView).addView(holder.amount1.container);
                if (columnCount >= 2) {
                    holder.amount2 = createRowHolder();
                    holder.amount2.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount2_layout));

                    holder.amount2.actionView = ((LinearLayout) convertView.findViewById(R.id.amount2_side));
                    ((LinearLayout) holder.amount2.actionView).addView(holder.amount2.container);
                    convertView.findViewById(R.id.amount2_layout).setVisibility(View.VISIBLE);
                }
                if (columnCount >= 3) {
                    holder.amount3 = createRowHolder();
                    holder.amount3.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount3_layout));

                    holder.amount3.actionView = ((LinearLayout) convertView.findViewById(R.id.amount3_side));
                    ((LinearLayout) holder.amount3.actionView).addView(holder.amount3.container);
                    convertView.findViewById(R.id.amount3_layout).setVisibility(View.VISIBLE);
                }
                if (columnCount >= 4) {
                    holder.amount4 = createRowHolder();
                    holder.amount4.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount4_layout));

                    holder.amount4.actionView = ((LinearLayout) convertView.findViewById(R.id.amount4_side));
                    ((LinearLayout) holder.amount4.actionView).addView(holder.amount4.container);
                    convertView.findViewById(R.id.amount4_layout).setVisibility(View.VISIBLE);
                }
                if (columnCount >= 5) {
                    holder.amount5 = createRowHolder();
                    holder.amount5.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount5_layout));

                    holder.amount5.actionView = ((LinearLayout) convertView.findViewById(R.id.amount5_side));
                    ((LinearLayout) holder.amount5.actionView).addView(holder.amount5.container);
                    convertView.findViewById(R.id.amount5_layout).setVisibility(View.VISIBLE);
                }
                if (columnCount >= 6) {
                    holder.amount6 = createRowHolder();
                    holder.amount6.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount6_layout));

                    holder.amount6.actionView = ((LinearLayout) convertView.findViewById(R.id.amount6_side));
                    ((LinearLayout) holder.amount6.actionView).addView(holder.amount6.container);
                    convertView.findViewById(R.id.amount6_layout).setVisibility(View.VISIBLE);
                }
                if (columnCount >= 7) {
                    holder.amount7 = createRowHolder();
                    holder.amount7.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount7_layout));

                    holder.amount7.actionView = ((LinearLayout) convertView.findViewById(R.id.amount7_side));
                    ((LinearLayout) holder.amount7.actionView).addView(holder.amount7.container);

                    convertView.findViewById(R.id.amount7_layout).setVisibility(View.VISIBLE);
                }
                if (columnCount >= 8) {
                    holder.amount8 = createRowHolder();
                    holder.amount8.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount8_layout));

                    holder.amount8.actionView = ((LinearLayout) convertView.findViewById(R.id.amount8_side));
                    ((LinearLayout) holder.amount8.actionView).addView(holder.amount8.container);

                    convertView.findViewById(R.id.amount8_layout).setVisibility(View.VISIBLE);
                }
                if (columnCount >= 9) {
                    holder.amount9 = createRowHolder();
                    holder.amount9.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount9_layout));

                    holder.amount9.actionView = ((LinearLayout) convertView.findViewById(R.id.amount9_side));
                    ((LinearLayout) holder.amount9.actionView).addView(holder.amount9.container);

                    convertView.findViewById(R.id.amount9_layout).setVisibility(View.VISIBLE);
                }
                if (columnCount >= 10) {
                    holder.amount10 = createRowHolder();
                    holder.amount10.footerLayout = ((LinearLayout) convertView.findViewById(R.id.amount10_layout));

                    holder.amount10.actionView = ((LinearLayout) convertView.findViewById(R.id.amount10_side));
                    ((LinearLayout) holder.amount10.actionView).addView(holder.amount10.container);

                    convertView.findViewById(R.id.amount10_layout).setVisibility(View.VISIBLE);
                }
                // Stores the holder so later calls for recycled views skip the inflation above.
                convertView.setTag(holder);
            }

            try {
                // For example, with columnCount 4, grid row 2 binds cells 8 to 11.
                int posID = columnCount * position;
                // Guards positions whose first cell lies past the array; the padding in loadData
                // keeps the later cells of any counted row inside the array.
                if (posID >= items.length) {
                    return convertView;
                }
                // Each bindRow call gets the cell index as posID so the click listeners and the
                // selection highlight can refer back to items.
                bindRow(holder.amount1, items[posID], posID);
                if (columnCount >= 2) {
                    posID++;
                    bindRow(holder.amount2, items[posID], posID);
                }
                if (columnCount >= 3) {
                    posID++;
                    bindRow(holder.amount3, items[posID], posID);
                }

                if (columnCount >= 4) {
                    posID++;
                    bindRow(holder.amount4, items[posID], posID);
                }

                if (columnCount >= 5) {
                    posID++;
                    bindRow(holder.amount5, items[posID], posID);
                }

                if (columnCount >= 6) {
                    posID++;
                    bindRow(holder.amount6, items[posID], posID);
                }
                if (columnCount >= 7) {
                    posID++;
                    bindRow(holder.amount7, items[posID], posID);
                }

                if (columnCount >= 8) {
                    posID++;
                    bindRow(holder.amount8, items[posID], posID);
                }

                if (columnCount >= 9) {
                    posID++;
                    bindRow(holder.amount9, items[posID], posID);
                }

                if (columnCount >= 10) {
                    posID++;
                    bindRow(holder.amount10, items[posID], posID);
                }
            } catch (Exception e) {
                // Any failure while binding is logged with selectedIndex and columnCount, and the
                // partly bound view is still returned.
                ArbGlobal.addError("DB495", e, selectedIndex + "_" + columnCount);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB495", e, selectedIndex + "_" + columnCount);
        }
        // Falls back to the main activity when the adapter was given no activity.
        if (activity != null)
            refreshSystem(activity);
        else
            refreshSystem(AppContext.mainActivity);
        return convertView;
    }

    /**
     * Negative and out-of-range indexes are ignored. Otherwise the index becomes the selection and
     * the list is redrawn. When a listener is set, an all-zero extra0Guid reloads the listener's
     * table for its selected GUID, and any other GUID opens that bill with extra1Guid. A failure
     * there is logged under Acc464 and leaves the new selection in place.
     */
    public final void showOnMap(int selItem) {
        if (selItem < 0)
            return;
        try {
            if (selItem >= items.length)
                return;
            selectedPos = selItem;
            onItemLongPressed(items[selItem]);
            notifyDataSetChanged();
            ListItem regItem = items[selItem];
            if (listener != null) {
                MapTable mapTable = listener.table;
                try {
                    if (regItem.extra0Guid.equals("00000000-0000-0000-0000-000000000000")) {
                        mapTable.reloadTablesAsync(mapTable.selectedGuid);
                    } else {
                        MapTable.printAndOpenBill(mapTable, regItem.extra0Guid, regItem.extra1Guid);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc464", e);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB249", e);
        }
    }

    /**
     * Inflates one cell from layoutRes and collects its views. countView is looked up only when
     * showNotes2 is set, and divider only for a custom layout with showIndicator, so bindRow reads
     * them only under the same flags. Returns null if inflation or lookup fails.
     */
    public final ItemViews createRowHolder() {
        LayoutInflater inflater;
        try {
            ItemViews holder = new ItemViews();
            if (dialog != null) {
                inflater = dialog.getLayoutInflater();
            } else {
                inflater = activity.getLayoutInflater();
            }
            View convertView = inflater.inflate(layoutRes, null);
            holder.container = ((LinearLayout) convertView.findViewById(R.id.container));
            holder.titleView = ((TextView) convertView.findViewById(R.id.firstLine));
            holder.subtitleView = ((TextView) convertView.findViewById(R.id.secondLine));
            holder.valueView = ((TextView) convertView.findViewById(R.id.thirdLine));
            if (showNotes2) {
                holder.countView = ((TextView) convertView.findViewById(R.id.yearLine));
            }
            if (hasCustomLayout && showIndicator) {
                holder.divider = ((ImageView) convertView.findViewById(R.id.divImage));
                ((ImageView) holder.divider).setVisibility(View.VISIBLE);
            }
            // Applies the app's text size to each text line the cell may show.
            AppContext.applyTextSize(activity, holder.titleView);
            AppContext.applyTextSize(activity, holder.subtitleView);
            AppContext.applyTextSize(activity, holder.valueView);
            if (showNotes2) {
                AppContext.applyTextSize(activity, holder.countView);
            }
            // The second line is shown for notes or price and the third line for date or time;
            // otherwise they keep the layout's own visibility.
            if (showNotes || showPrice) {
                holder.subtitleView.setVisibility(View.VISIBLE);
            }
            if (showDate || showTime) {
                holder.valueView.setVisibility(View.VISIBLE);
            }
            if (showNotes2) {
                holder.countView.setVisibility(View.VISIBLE);
            }
            holder.tag = ((ImageView) convertView.findViewById(R.id.img));
            return holder;
        } catch (Exception e) {
            ArbGlobal.addError("DB107", e);
        }
        return null;
    }

    /**
     * A non-null item shows its title (or name when the title is empty), optional lines, image and
     * selection color. A null item is drawn as an empty cell with emptyColor backgrounds and tag
     * -1.
     */
    public final void bindRow(ItemViews holder, ListItem item, int posID) {
        int color = emptyColor;
        try {
            if (item != null) {
                // The code is prefixed only when it is not empty and showCode is set. For example,
                // code "12" and title "Tea" show as "12- Tea".
                if (item.code.equals("") || (!showCode)) {
                    holder.titleView.setText(item.title.equals("") ? item.name : item.title);
                } else {
                    holder.titleView.setText(item.code + "- " + (item.title.equals("") ? item.name : item.title));
                }
                if (showNotes) {
                    holder.subtitleView.setText(item.notes);
                }
                // Price and notes share the second line; when both flags are set the price,
                // written last, is what shows. Time likewise overrides date on the third line.
                if (showPrice) {
                    holder.subtitleView.setText(item.price + priceSuffix);
                }
                if (showDate) {
                    holder.valueView.setText(item.date);
                }
                if (showTime) {
                    holder.valueView.setText(item.time);
                }
                if (showNotes2) {
                    holder.countView.setText(item.notes2);
                }

                // The cell index stored in the tag lets the click listeners find the item; empty
                // cells get -1, which selectPosition and showOnMap ignore.
                holder.footerLayout.setTag(posID);
                holder.footerLayout.setOnClickListener(new ListItemClickListener(this, 1));
                holder.footerLayout.setOnLongClickListener(new LongClickHandler4(this, 3));

                if (hasCustomLayout && showIndicator) {
                    ((ImageView) holder.divider).setTag(posID);
                    ((ImageView) holder.divider).setOnClickListener(new ListItemClickListener(this, 0));
                }

                // Reset on each bind because cell views are recycled from other positions.
                holder.container.setBackgroundResource(R.drawable.rounded_bg_list_container_rect);

                // Visibility is set back to VISIBLE on each bind because a recycled cell may have
                // been hidden earlier. Image order: the item's own image, then defaultImage, then
                // emptyImageRes, otherwise the image is hidden.
                if (showImages) {
                    ((ImageView) holder.tag).setVisibility(View.VISIBLE);
                    // Custom layouts show the image as the view background, while the default
                    // layout sets the image content.
                    if (hasCustomLayout) {
                        if (item.image != null)
                            ((ImageView) holder.tag).setBackgroundDrawable(new BitmapDrawable(
                                AppContext.mainActivity.getResources(),
                                item.image
                            ));
                        else if (defaultImage == null) {
                            if (emptyImageRes != 0) {
                                ((ImageView) holder.tag).setBackgroundResource(emptyImageRes);
                            } else {
                                ((ImageView) holder.tag).setVisibility(View.GONE);
                            }

                        } else
                            ((ImageView) holder.tag).setBackgroundDrawable(new BitmapDrawable(
                                AppContext.mainActivity.getResources(),
                                defaultImage
                            ));
                    } else {
                        if (item.image != null)
                            ((ImageView) holder.tag).setImageBitmap(item.image);
                        else if (defaultImage == null) {
                            if (emptyImageRes != 0) {
                                ((ImageView) holder.tag).setImageResource(emptyImageRes);
                            } else {
                                ((ImageView) holder.tag).setVisibility(View.GONE);
                            }

                        } else
                            ((ImageView) holder.tag).setImageBitmap(defaultImage);
                    }
                } else {
                    ((ImageView) holder.tag).setVisibility(View.GONE);
                }

                // The selected cell gets a flat selectedColor. Every other cell gets a state
                // drawable built from the item color, so it also takes selectedColor only in that
                // drawable's listed state.
                if ((selectedPos == posID) && (highlightSelected)) {
                    holder.container.setBackgroundColor(selectedColor);
                    ((LinearLayout) holder.actionView).setBackgroundColor(selectedColor);
                    holder.titleView.setBackgroundColor(selectedColor);
                } else {
                    holder.container.setBackgroundDrawable(makeRowBackground(item.color));
                    ((LinearLayout) holder.actionView).setBackgroundDrawable(makeRowBackground(item.color));
                    holder.titleView.setBackgroundDrawable(makeRowBackground(item.color));
                }
                holder.footerLayout.setBackgroundResource(R.drawable.rounded_bg_main);
                return;
            }
            // Empty padding cell: clears any text left from a recycled item.
            holder.titleView.setText("");
            holder.subtitleView.setText("");
            holder.valueView.setText("");
            if (showNotes2) {
                holder.countView.setText("");
            }

            holder.titleView.setBackgroundColor(color);
            holder.subtitleView.setBackgroundColor(color);
            holder.valueView.setBackgroundColor(color);
            if (showNotes2) {
                holder.countView.setBackgroundColor(color);
            }

            // Empty cells show the simple_reg image only when an emptyImageRes is configured; the
            // configured resource itself is not used here.
            if (showImages) {
                if (emptyImageRes != 0) {
                    if (hasCustomLayout) {
                        ((ImageView) holder.tag).setBackgroundResource(R.drawable.simple_reg);
                    } else {
                        ((ImageView) holder.tag).setImageResource(R.drawable.simple_reg);
                    }
                } else {
                    ((ImageView) holder.tag).setVisibility(View.GONE);
                }
            } else {
                ((ImageView) holder.tag).setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the indicator's space so empty cells line up with
            // filled ones.
            if (hasCustomLayout && showIndicator) {
                ((ImageView) holder.divider).setVisibility(View.INVISIBLE);
            }

            // Listeners are attached here too, but tag -1 makes the selection handlers return
            // without acting.
            holder.footerLayout.setTag(-1);
            holder.footerLayout.setOnClickListener(new ListItemClickListener(this, 1));
            holder.footerLayout.setOnLongClickListener(new LongClickHandler4(this, 3));
            holder.container.setBackgroundColor(emptyColor);
            holder.footerLayout.setBackgroundColor(emptyColor);
            ((LinearLayout) holder.actionView).setBackgroundColor(emptyColor);
        } catch (Exception e) {
            ArbGlobal.addError("DB108", e);
        }
    }

    /**
     * Out-of-range indexes and null padding cells are ignored. Otherwise the selection moves and
     * the list is redrawn to show the highlight. When a menu is set it receives the chosen item.
     */
    public final void selectPosition(int selItem) {
        if (selItem < 0) {
            return;
        }
        try {
            if (selItem >= items.length) {
                return;
            }
            if (items[selItem] == null) {
                return;
            }
            selectedPos = selItem;
            onItemSelected(items[selItem]);
            notifyDataSetChanged();
            ListItem regItem = items[selItem];
            if (menu != null) {
                menu.onResult(regItem);
                return;
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB109", e);
        }
    }

    /**
     * Returns the all-zero GUID when nothing is selected, as after a reload sets selectedPos to
     * -1. It also returns it when the lookup throws, for example on a null padding cell, after
     * logging the error.
     */
    public final String getSelectedGuid() {
        try {
            if (selectedPos >= 0 && selectedPos < items.length) {
                return items[selectedPos].guid;
            }
            return "00000000-0000-0000-0000-000000000000";
        } catch (Exception e) {
            ArbGlobal.addError("DB248", e);
            return "00000000-0000-0000-0000-000000000000";
        }
    }
}
