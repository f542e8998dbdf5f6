/*
 * Lists POS orders that still have unprinted items as a grid, with several cells per list row. The
 * constructor runs one query, stores each order in the orders array, and flags orders whose day
 * number is above the one remembered from the previous load; getCount then reports grid rows, not
 * orders. getView inflates a row holding up to five cells, each built by createHolder, and bindRow
 * fills a cell or blanks it when its slot is null. The static maxDay is shared by all instances
 * and carries the highlight threshold from one load to the next.
 */
package acc.db.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosOrderAdapter extends BaseAdapter {

    // highest day number seen on the previous load
    public static int maxDay;
    /**
     * Holds the zero GUID string.
     */
    public static String emptyGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * After construction, count holds grid rows; selectedPosition is the highlighted cell index,
     * and -1 means none.
     */
    public int count, selectedPosition, columns, highlightColor;
    public final int blankColor, itemLayout, groupLayout;
    public boolean hasHighlight;
    /**
     * One slot per cell in grid order; slots past the last order stay null and show as blank
     * cells.
     */
    public ItemData[] orders;

    public final PosOrder activity;

    public PosOrderAdapter(PosOrder activity) {
        this.blankColor = 0xffeeeeee; // gray
        this.selectedPosition = -1;
        this.count = 0;
        this.columns = 3;
        this.highlightColor = 0;
        this.itemLayout = R.layout.list_item_order;
        this.groupLayout = R.layout.list_group_order;
        this.hasHighlight = false;
        // The column count comes from the shared setting. Zero or a negative value is forced to 1,
        // so the divisions below never divide by zero.
        this.columns = AccountSelection.screenCountOrder;
        if (this.columns <= 0) {
            this.columns = 1;
        }

        this.selectedPosition = -1;
        this.activity = activity;

        int i = 0;
        ArbDbCursor arbCursor = null;
        int iColumns = this.columns;
        try {
            String temp = " select Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Tables." + AppContext.getNameField() + ", '') as TableName, Pos.Notes from Pos ";
            // Joining PosItems gives one row per item; the group by below folds them back into one
            // row per order.
            temp += " inner join PosItems on PosItems.ParentGUID = Pos.GUID ";
            temp += " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
            temp += " left join Tables on Tables.GUID = TableGUID ";
            // Takes only orders that have an item with Printer 0 and are neither exported nor in
            // the recycle bin. StateBill 2 is added only when closed orders are to be shown.
            temp += " where (PosItems.Printer = 0) and (Pos.IsExport = 0) and (Pos.IsRecycleBin = 0) ";
            if (AccountSelection.isShowClosePos) {
                temp += " and (Pos.StateBill = " + Integer.toString(0) + " or Pos.StateBill = " + Integer.toString(2) + ")";
            } else {
                temp += " and (Pos.StateBill = " + Integer.toString(0) + ")";
            }

            // A partDef other than the zero GUID limits the list to orders holding a material from
            // the parts tree that guidTree builds for it.
            if (!AccountSelection.partDef.equals("00000000-0000-0000-0000-000000000000")) {
                temp += " and (Materials.PartGUID in (" + AppContext.guidTree("Parts", AccountSelection.partDef, true) + ")) ";
            }
            temp += " group by Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Tables." + AppContext.getNameField() + ", Pos.Notes ";
            temp += " order by Pos.DateTime, Pos.NumberDay  ";
            this.highlightColor = AppContext.getSelectedColor();

            try {
                arbCursor = AppContext.getDb().rawQuery(temp);
                // The array gets columns extra slots beyond the row count, so the last grid row
                // can be padded; count is replaced later by the number of grid rows.
                this.count = arbCursor.getCountRow() + iColumns;
                this.orders = new ItemData[this.count];

                int highestDay = 0;
                arbCursor.moveToFirst();
                while (true) {
                    if (arbCursor.isAfterLast())
                        break;

                    this.orders[i] = new ItemData();
                    this.orders[i].type = 0;
                    this.orders[i].code = "";
                    this.orders[i].title = "";
                    this.orders[i].subtitle = "";
                    this.orders[i].extra = "";
                    this.orders[i].enabled = false;


                    // name holds the order GUID, type the day number, code the date, title the
                    // time, subtitle the table name and extra the notes.
                    this.orders[i].name = arbCursor.getGuid("GUID");
                    this.orders[i].type = arbCursor.getInt("NumberDay");
                    this.orders[i].code = AccountUtils.truncateToDate(arbCursor.getDate("Date"));
                    this.orders[i].title = AccountUtils.extractTime(arbCursor.getDateTime("DateTime"));
                    this.orders[i].subtitle = arbCursor.getStr("TableName");
                    this.orders[i].extra = arbCursor.getStr("Notes");

                    // max
                    if (this.orders[i].type > highestDay) {
                        highestDay = this.orders[i].type;
                    }

                    // orders added since the previous load
                    if (this.orders[i].type > PosOrderAdapter.maxDay && PosOrderAdapter.maxDay != 0) {
                        this.orders[i].enabled = true;
                        this.hasHighlight = true;
                    }

                    arbCursor.moveToNext();
                    i++;
                }

                // remember the highest day number for the next load
                PosOrderAdapter.maxDay = highestDay;
            } finally {
                // رهاسازی حافظه
                if (arbCursor != null) {
                    arbCursor.close();
                }
            }
        }
        catch (Exception arbExp) {
            // A query failure leaves count at 0, so the list shows nothing. maxDay keeps its old
            // value, because it is set only after the loop ends.
            ArbGlobal.addError("Acc496", arbExp);
            this.count = 0;
            return;
        }

        try {
            // محاسبه تعداد آیتم ها
            this.count = i / iColumns;
            if ((this.count * iColumns) < i) {
                this.count++;
            }

            // خالی کردن ارزش بندها
            for (i = i; (i + 0) < (this.count * iColumns); i++) {
                this.orders[i] = null;
            }
        }
        catch (Exception ex) {
            ArbGlobal.addError("DB027", ex);
        }
    }

    /**
     * Inflates one cell with no parent, finds its views and hides the date view. footerLayout and
     * tag are not set here; getView must fill them before bindRow uses them.
     */
    public final ItemViews createHolder() {
        ItemViews holder = new ItemViews();
        try {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            View convertView = inflater.inflate(this.itemLayout, null);
            holder.container = convertView.findViewById(R.id.item_container);
            holder.titleView = convertView.findViewById(R.id.order_day);
            holder.subtitleView = convertView.findViewById(R.id.order_date);
            holder.valueView = convertView.findViewById(R.id.order_time);
            holder.countView = convertView.findViewById(R.id.order_table);
            holder.actionView = convertView.findViewById(R.id.order_details);
            holder.divider = (Button) convertView.findViewById(R.id.divider);

            AppContext.applyTextSize(holder.titleView);
            AppContext.applyTextSize(holder.subtitleView);
            AppContext.applyTextSize(holder.valueView);
            AppContext.applyTextSize(holder.countView);
            AppContext.applyTextSize((TextView) holder.actionView);
            AppContext.applyTextSize((Button) holder.divider);

            holder.subtitleView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc074", ex);
        }
        return holder;
    }

    /**
     * index is the cell's slot in orders and becomes the tag of both clickable views, so
     * SelectionClickListener can find the order.
     */
    public final void bindRow(ItemViews holder, ItemData data, int index) {
        try {
            if (data != null) {
                holder.titleView.setText(AppContext.getLang(R.string.order_day) + ": " + Integer.toString(data.type));
                holder.subtitleView.setText(data.code);
                holder.valueView.setText(data.title);
                holder.countView.setText(data.subtitle);
                ((TextView) holder.actionView).setText(data.extra);
                ((Button) holder.divider).setText(AppContext.getLang(R.string.btn_new_order));
                holder.divider.setTag(index);
                holder.divider.setOnClickListener(new SelectionClickListener(this, 1));
                holder.container.setTag(index);
                holder.container.setOnClickListener(new SelectionClickListener(this, 0));
                holder.container.setBackgroundResource(R.drawable.empty_rect_background);

                // The selected cell takes the highlight colour on every view except the divider,
                // whose background stays as an earlier bind left it.
                if (Integer.valueOf(selectedPosition).equals(index)) {
                    holder.container.setBackgroundColor(this.highlightColor);
                    ((LinearLayout) holder.tag).setBackgroundColor(this.highlightColor);
                    holder.titleView.setBackgroundColor(this.highlightColor);
                    holder.subtitleView.setBackgroundColor(this.highlightColor);
                    holder.valueView.setBackgroundColor(this.highlightColor);
                    holder.countView.setBackgroundColor(this.highlightColor);
                    holder.actionView.setBackgroundColor(this.highlightColor);
                } else {
                    holder.container.setBackgroundColor(0xFFFFFFFF);
                    ((LinearLayout) holder.tag).setBackgroundColor(0xFFFFFFFF);
                    holder.titleView.setBackgroundColor(0xFFFFFFFF);
                    holder.subtitleView.setBackgroundColor(0xFFFFFFFF);
                    holder.valueView.setBackgroundColor(0xFFFFFFFF);
                    holder.countView.setBackgroundColor(0xFFFFFFFF);
                    holder.actionView.setBackgroundColor(0xFFFFFFFF);

                    // In unselected cells a new order gets the red divider. Otherwise the colour
                    // follows SettingsStore.appMode: 1 is green, 2 red, 3 orange, 4 gray, and any
                    // other value blue.
                    if (data.enabled) {
                        holder.divider.setBackgroundResource(R.drawable.divider_background_red);
                    } else {
                        int mode = SettingsStore.appMode;
                        if (mode == 1) {
                            holder.divider.setBackgroundResource(R.drawable.divider_background_green);
                        }
                        else if (mode == 2) {
                            holder.divider.setBackgroundResource(R.drawable.divider_background_red);
                        }
                        else if (mode == 3) {
                            holder.divider.setBackgroundResource(R.drawable.divider_background_orange);
                        }
                        else if (mode == 4) {
                            holder.divider.setBackgroundResource(R.drawable.divider_background_gray);
                        }
                        else {
                            holder.divider.setBackgroundResource(R.drawable.divider_background_blue);
                        }
                    }
                }
            } else {
                // clean all views
                holder.titleView.setText("");
                holder.subtitleView.setText("");
                holder.valueView.setText("");
                holder.countView.setText("");
                ((TextView) holder.actionView).setText("");

                ((Button) holder.divider).setText("");
                holder.divider.setTag(-1);

                holder.titleView.setBackgroundColor(this.blankColor);
                holder.subtitleView.setBackgroundColor(this.blankColor);
                holder.valueView.setBackgroundColor(this.blankColor);
                holder.countView.setBackgroundColor(this.blankColor);
                holder.actionView.setBackgroundColor(this.blankColor);
                holder.divider.setBackgroundColor(this.blankColor);

                // Tag -1 marks an empty slot. The container still gets a listener, so a tap on a
                // blank cell arrives with -1.
                holder.container.setTag(-1);
                holder.container.setOnClickListener(new SelectionClickListener(this, 0));
                holder.container.setBackgroundColor(this.blankColor);
                holder.footerLayout.setBackgroundColor(this.blankColor);
                ((LinearLayout) holder.tag).setBackgroundColor(this.blankColor);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc074", ex);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result;
        SlotGroup group;
        LayoutInflater inflater = this.activity.getLayoutInflater();

        int cols = this.columns;
        // A new row gets its cells built and its SlotGroup stored in the view tag; a recycled row
        // reuses that group, so cells are inflated only for new rows.
        if (convertView == null) {
            group = new SlotGroup();
            result = inflater.inflate(this.groupLayout, null);

            group.valueA = createHolder();
            group.valueA.footerLayout = result.findViewById(R.id.item_owner_left);
            group.valueA.tag = result.findViewById(R.id.order_left);
            ((LinearLayout) group.valueA.tag).addView(group.valueA.container);

            // Each further cell is added to its own slot layout, and that slot is made visible
            // only when the column count reaches it.
            if (cols >= 2) {
                group.valueB = createHolder();
                group.valueB.footerLayout = result.findViewById(R.id.item_owner_center_left);
                group.valueB.tag = result.findViewById(R.id.order_center_left);
                ((LinearLayout) group.valueB.tag).addView(group.valueB.container);
                result.findViewById(R.id.item_owner_center_left).setVisibility(View.VISIBLE);
            }

            if (cols >= 3) {
                group.valueC = createHolder();
                group.valueC.footerLayout = result.findViewById(R.id.item_owner_center);
                group.valueC.tag = result.findViewById(R.id.order_center);
                ((LinearLayout) group.valueC.tag).addView(group.valueC.container);
                result.findViewById(R.id.item_owner_center).setVisibility(View.VISIBLE);
            }

            if (cols >= 4) {
                group.valueD = createHolder();
                group.valueD.footerLayout = result.findViewById(R.id.item_owner_center_right);
                group.valueD.tag = result.findViewById(R.id.order_center_right);
                ((LinearLayout) group.valueD.tag).addView(group.valueD.container);
                result.findViewById(R.id.item_owner_center_right).setVisibility(View.VISIBLE);
            }

            if (cols >= 5) {
                group.valueE = createHolder();
                group.valueE.footerLayout = result.findViewById(R.id.item_owner_right);
                group.valueE.tag = result.findViewById(R.id.order_right);
                ((LinearLayout) group.valueE.tag).addView(group.valueE.container);
                result.findViewById(R.id.item_owner_right).setVisibility(View.VISIBLE);
            }
            result.setTag(group);
        } else {
            result = convertView;
            group = (SlotGroup) result.getTag();
        }

        // The first cell of a row is position * cols; for example, row 2 in 3 columns binds slots
        // 6, 7 and 8. Only the first five cells of a row are bound.
        int index = (position * cols);

        ItemData dataA = this.orders[index];
        bindRow(group.valueA, dataA, index);

        if (cols >= 2) {
            index++;
            ItemData dataB = this.orders[index];
            bindRow(group.valueB, dataB, index);
        }
        if (cols >= 3) {
            index++;
            ItemData dataC = this.orders[index];
            bindRow(group.valueC, dataC, index);
        }
        if (cols >= 4) {
            index++;
            ItemData dataD = this.orders[index];
            bindRow(group.valueD, dataD, index);
        }
        if (cols >= 5) {
            index++;
            ItemData dataE = this.orders[index];
            bindRow(group.valueE, dataE, index);
        }
        return result;
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, as getItemId does.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
