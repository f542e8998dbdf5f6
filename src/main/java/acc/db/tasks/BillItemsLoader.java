/*
 * A list adapter whose behavior is chosen by the integer mode fixed at construction, with every
 * overridden hook switching on it. loadData sends most modes to the base loader with no activity,
 * an empty caption column and a per-mode image for an empty list. Mode 14 then rebuilds items
 * itself from the raw query, one item per non-zero Price0 to Price14 column, padded to whole pages
 * of columnCount. onBeforeLoad sets columnCount for modes 14 and 19, bindExtra colors rows for
 * modes 10 and 16, and getDatabase and usesExtendedBinding pick their answers for a fixed set of
 * modes.
 */
package acc.db.tasks;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AccountSelection;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.ListItem;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Arrays;
import com.taldavik.admin.R;

public final class BillItemsLoader extends ItemListAdapter4 {
    /**
     * Set once in the constructor and read by every override; a value no case lists goes to a
     * switch's default branch or, where there is none, changes nothing.
     */
    public final int mode;

    public BillItemsLoader(int mode) {
        this.mode = mode;
    }

    /**
     * Modes 4, 9, 11, 12 and 15 always report true; every other mode keeps the base class answer.
     */
    @Override
    public boolean usesExtendedBinding() {
        switch (mode) {
            case 4:
            case 9:
            case 11:
            case 12:
            case 15:
                return true;
            default:
                return super.usesExtendedBinding();
        }
    }

    // Adds the price column with the given number as an item when its value is not zero
    public boolean addPriceItem(ArbDbCursor cursor, int position, int zeroBased) {
        // The column name is built from the number, so zeroBased 3 reads column Price3.
        double price = cursor.getDouble("Price" + Integer.toString(zeroBased));
        // A zero price leaves the slot at position untouched and returns false, which the mode 14
        // loop uses to step its position back.
        if (price != 0) {
            ListItem item = new ListItem();
            // The caller must already have made position a valid index; this method does not grow
            // the array.
            items[position] = item;
            String text = AccountUtils.formatAmountDigits(price, false);
            // The code holds the column number as text, e.g. "3" for Price3, next to the numeric
            // number field.
            String id = Integer.toString(zeroBased);
            item.number = zeroBased;
            item.title = "";
            item.name = text;
            item.code = id;
            items[position].color = -1;
            return true;
        }

        return false;
    }

    /**
     * Only modes 14 and 19 change anything here; the columnCount that mode 14 takes from
     * AccountSelection.priceCount is what the mode 14 branch of loadData later divides by.
     */
    @Override
    public void onBeforeLoad() {
        switch (mode) {
            case 14:
                columnCount = AccountSelection.priceCount;
                break;
            case 19:
                highlightSelected = true;
                try {
                    // The column count is the number of showrooms with IsView = 1; if the count
                    // query throws, columnCount keeps whatever value it already had.
                    columnCount = AppContext.getDb().getCount("Showrooms", "IsView = 1");
                } catch (Exception ex) {
                }
                break;
        }

    }

    /**
     * Colors the item just bound at index from bill columns. A failed read is logged and leaves
     * that item's color as it was, and other modes leave items unchanged.
     */
    @Override
    public void bindExtra(ArbDbCursor cursor, int index) {
        switch (mode) {
            case 10:
                try {
                    int state = cursor.getInt("StateBill");
                    // Mode 10 only tells StateBill 2 apart from every other state.
                    if (state == 2)
                        items[index].color = -5453599;
                    else
                        items[index].color = -1;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc508", ex);
                }
                break;
            case 16:
                try {
                    int state = cursor.getInt("StateBill");
                    int type = cursor.getInt("TypeBill");
                    int paper = cursor.getInt("Printer");
                    // StateBill picks the color first; only state 0 then looks at TypeBill 3 and,
                    // failing that, at a Printer value above zero.
                    switch (state) {
                        case 0:
                            if (type == 3) {
                                items[index].color = -3430795;
                            } else if (paper > 0) {
                                items[index].color = -814592;
                            } else {
                                items[index].color = -1;
                            }
                            break;
                        case 1:
                            items[index].color = -4730521;
                            break;
                        case 2:
                            items[index].color = -5453599;
                            break;
                        default:
                            items[index].color = -1;
                            break;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc356", ex);
                }
                break;
        }
    }


    /**
     * Most modes pass a null activity, an empty caption column and -1 as the scale argument to the
     * base loader, then set the empty-list image. Only modes 10 and 19 pass the activity, only 0,
     * 9, 10, 11, 12 and 19 pass captionCol, modes 9 to 12, 14 and 15 fix closeable, and modes 9 to
     * 12 and 14 to 16 sort by Name instead of sortCol.
     */
    @Override
    public final void loadData(BaseActivity2 activity, Dialog dialog, ArbDbSQL db, String sql, boolean closeable,
                         String captionCol, String sortCol, int barMailScale, boolean fillGaps) {
        switch (mode) {
            case 0:
                super.loadData(null, dialog, db, sql, closeable,
                        captionCol, sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_accounts;
                break;
            case 1:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_stores;
                break;
            case 2:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_customers;
                break;
            case 3:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_employees;
                break;
            case 4:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_groups;
                break;
            case 5:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_materials;
                break;
            case 6:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_parts;
                break;
            case 7:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_patients;
                break;
            // Modes 8, 10 and 16 set no empty-list image, so emptyImageRes keeps its earlier
            // value.
            case 8:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                break;
            case 9:
                // Mode 9 is the only mode that also forces fillGaps to false.
                super.loadData(null, dialog, db, sql, false,
                        captionCol, "Name", -1, false);
                emptyImageRes = R.drawable.list_calls;
                break;
            case 10:
                // Mode 10 passes the activity and no dialog, the reverse of most modes.
                super.loadData(activity, null, db, sql, true,
                        captionCol, "Name", -1, fillGaps);
                break;
            case 11:
                super.loadData(null, dialog, db, sql, false,
                        captionCol, "Name", -1, fillGaps);
                emptyImageRes = R.drawable.list_materials;
                break;
            case 12:
                super.loadData(null, dialog, db, sql, true,
                        captionCol, "Name", -1, fillGaps);
                emptyImageRes = R.drawable.list_calls;
                break;
            case 13:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_pos_patterns;
                break;
            case 14:
                super.loadData(null, dialog, db, sql, true,
                        "", "Name", -1, fillGaps);
                emptyImageRes = R.drawable.list_calls;
                // Every non-zero price column of every row becomes an item; the rest of the last page is left empty
                int pos = -1;
                try {
                    // Clears the selection before the item array is rebuilt.
                    selectedPos = -1;
                    ArbDbCursor cursor = null;
                    try {
                        // The same sql runs again, this time to read its price columns directly.
                        cursor = db.rawQuery(sql);
                        // The array starts with columnCount + 12 slots and grows when more
                        // non-zero prices are found across all rows.
                        selectedIndex = columnCount + 12;
                        items = new ListItem[selectedIndex];
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Exactly 15 columns, Price0 to Price14, are read from each row,
                            // whatever columnCount is.
                            for (int i = 0; i < 15; i++) {
                                // Growing to pos + 2 before the pre-increment makes sure slot pos
                                // + 1 exists; e.g. with 17 slots and pos 16 the array doubles to
                                // 34.
                                ensureItemCapacity(pos + 2);
                                if (addPriceItem(cursor, ++pos, i)) {
                                } else {
                                    // A zero price stored nothing, so pos steps back and the next
                                    // column reuses the same slot.
                                    --pos;
                                }
                                // loadedCount follows the last stored item after every column, so it
                                // is correct even if a later row throws.
                                loadedCount = pos + 1;
                            }

                            cursor.moveToNext();
                        }
                    } finally {
                        // The cursor is closed whether the loop ends normally or throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc664", ex);
                    // On a query failure the method returns at once with a page count of 0 and
                    // skips the padding below.
                    selectedIndex = 0;
                    return;
                }

                try {
                    // pos becomes the number of stored items, e.g. 7 items with columnCount 5
                    // gives selectedIndex 1, rounded up to 2.
                    ++pos;
                    selectedIndex = pos / columnCount;
                    if (selectedIndex * columnCount < pos) {
                        ++selectedIndex;
                    }

                    // Slots up to selectedIndex * columnCount are nulled, e.g. slots 7 to 9 for 7
                    // items in pages of 5; a columnCount of 0 throws and lands in Acc666.
                    ensureItemCapacity(selectedIndex * columnCount);
                    while (selectedIndex * columnCount > pos)
                        items[pos++] = null;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc666", ex);
                }

                // With no items pos is 0 and selectedIndex stays 0; this also clamps any negative
                // value.
                if (selectedIndex < 1)
                    selectedIndex = 0;
                break;
            case 15:
                super.loadData(null, dialog, db, sql, false,
                        "", "Name", -1, fillGaps);
                emptyImageRes = R.drawable.list_empty;
                break;
            case 16:
                super.loadData(null, dialog, db, sql, closeable,
                        "", "Name", -1, fillGaps);
                break;
            case 17:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_groups;
                break;
            case 18:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_printers;
                break;
            case 19:
                super.loadData(activity, dialog, db, sql, closeable,
                        captionCol, sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_showrooms;
                break;
            case 20:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_stores;
                break;
            case 21:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_taxes;
                break;
            case 22:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_branches;
                break;
            default:
                super.loadData(null, dialog, db, sql, closeable,
                        "", sortCol, -1, fillGaps);
                emptyImageRes = R.drawable.list_waiters;
                break;
        }
    }

    /**
     * Grows items to at least size, taking double the current length when that is larger so
     * one-slot requests don't copy every time; a size within the current length does nothing.
     * items must already be non-null.
     */
    private void ensureItemCapacity(int size) {
        if (items.length < size)
            items = Arrays.copyOf(items, Math.max(size, items.length * 2));
    }

    /**
     * Modes 9, 11, 12, 14 and 15 use the database from AppContext.getDb(); every other mode keeps
     * the base class database.
     */
    @Override
    public ArbDbSQL getDatabase() {
        switch (mode) {
            case 9:
                return AppContext.getDb();
            case 11:
            case 12:
            case 14:
                return AppContext.getDb();
            case 15:
                return AppContext.getDb();
            default:
                return super.getDatabase();
        }
    }
}
