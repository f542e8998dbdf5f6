/*
 * List adapter with three row layouts, chosen by which constructor ran. Types 0 and 1 show
 * label/value pairs from EntityKey entries; type 2 shows host rows from IpScanner entries with an
 * enabled or disabled icon. Each constructor copies only the usable input entries into a compact
 * items array and records count. It also reads the stripe and selection colors from resources and
 * attaches an ItemClickDispatcher with a code per type. getView reuses rows through a holder kept
 * in the view tag and colors each row by selectedIndex and by position.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemListAdapter2 extends ArbBaseAdapter {
    /**
     * Holds an EntityKey[] for types 0 and 1 and a StringBoolHolder[] for type 2; getView casts it
     * back by viewType, so the two must agree.
     */
    public Object[] items;
    public BaseActivity2 context;
    /**
     * Number of compacted entries, equal to items.length once a constructor completes; getCount
     * reports it for every type.
     */
    public int count = 0;
    /**
     * Background for odd rows that are not selected; even rows are white.
     */
    public int normalColor = 0;

    /**
     * 0, 1 or 2, fixed by the constructor and never changed, so one adapter always draws one kind
     * of row.
     */
    public final int viewType;

    /**
     * -1 means no row is highlighted. getView compares this to position while binding, so a new
     * value shows only on rows drawn afterwards.
     */
    public int selectedIndex = -1;
    public int selectedColor = -1;

    @Override
    public Object getItem(int i) {
        switch (viewType) {
            case 0: return i;
            case 1: return i;
            default: return i;
        }
    }

    @Override
    public long getItemId(int i) {
        switch (viewType) {
            case 0: return i;
            case 1: return i;
            default: return i;
        }
    }

    @Override
    public int getCount() {
        // All three branches report count, which stays 0 when the IpScanner constructor got null.
        switch (viewType) {
            case 0: {
                return count;
            }
            case 1: {
                return count;
            }
            default: {
                return count;
            }
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (viewType) {
            case 0: {
                EntityKey[] listItems = (EntityKey[]) this.items;
                BaseActivity2 context = this.context;
                try {
                    LabelValueViews holder = null;
                    LayoutInflater inflater = context.getLayoutInflater();
                    // A null view means there is no row to reuse: label_value is inflated, both
                    // text views are sized, and they are kept in a LabelValueViews holder in the
                    // tag. A reused view takes that holder and skips the lookups.
                    if (view == null) {
                        holder = new LabelValueViews();
                        view = inflater.inflate(R.layout.label_value, null);
                        holder.labelView = (TextView) view.findViewById(R.id.labelText);
                        AppContext.applyTextSize(holder.labelView);
                        holder.valueView = (TextView) view.findViewById(R.id.valueText);
                        AppContext.applyTextSize(holder.valueView);
                        view.setTag(holder);
                    } else {
                        holder = (LabelValueViews) view.getTag();
                    }

                    // A null slot shows as an empty row instead of failing.
                    if (listItems[position] != null) {
                        holder.labelView.setText(listItems[position].text);
                        holder.valueView.setText(listItems[position].extra);
                    } else {
                        holder.labelView.setText("");
                        holder.valueView.setText("");
                    }

                    // Selection wins over striping. For example, with selectedIndex 3, row 3 gets
                    // selectedColor, rows 0 and 2 are white and row 1 gets normalColor.
                    if (selectedIndex == position) {
                        holder.labelView.setBackgroundColor(selectedColor);
                        holder.valueView.setBackgroundColor(selectedColor);
                    } else if ((position % 2) == 0) {
                        holder.labelView.setBackgroundColor(Color.WHITE);
                        holder.valueView.setBackgroundColor(Color.WHITE);
                    } else {
                        holder.labelView.setBackgroundColor(normalColor);
                        holder.valueView.setBackgroundColor(normalColor);
                    }
                    // Text color is set on every bind, so a reused row always ends up black.
                    holder.labelView.setTextColor(Color.BLACK);
                    holder.valueView.setTextColor(Color.BLACK);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc324", e);
                }
                // Called outside the try, so it runs even when binding threw.
                this.refreshSystem(context);
                return view;
            }
            case 1: {
                EntityKey[] listItems = (EntityKey[])this.items;
                // Only the MapDelivery constructor sets type 1, and it stores that MapDelivery as
                // the context, so this cast matches it.
                MapDelivery delivery = (MapDelivery)this.context;

                try {
                    TextViewHolder3 holder = null;
                    LayoutInflater flater = delivery.getLayoutInflater();
                    if (view == null) {
                        holder = new TextViewHolder3();
                        // Type 1 uses the item_currency layout and a TextViewHolder3, with the
                        // same label and value ids as type 0.
                        view = flater.inflate(R.layout.item_currency, null);
                        holder.primaryView = (TextView)view.findViewById(R.id.labelText);
                        AppContext.applyTextSize(holder.primaryView);
                        holder.secondaryView = (TextView)view.findViewById(R.id.valueText);
                        AppContext.applyTextSize(holder.secondaryView);
                        view.setTag(holder);
                    } else {
                        holder = (TextViewHolder3)view.getTag();
                    }

                    if (listItems[position] != null) {
                        holder.primaryView.setText(listItems[position].text);
                        holder.secondaryView.setText(listItems[position].extra);
                    } else {
                        holder.primaryView.setText("");
                        holder.secondaryView.setText("");
                    }

                    // Same coloring rule as type 0: the selected row first, then white for even
                    // rows and normalColor for odd ones.
                    if (selectedIndex == position) {
                        holder.primaryView.setBackgroundColor(selectedColor);
                        holder.secondaryView.setBackgroundColor(selectedColor);
                    } else if (position % 2 == 0) {
                        holder.primaryView.setBackgroundColor(Color.WHITE);
                        holder.secondaryView.setBackgroundColor(Color.WHITE);
                    } else {
                        holder.primaryView.setBackgroundColor(normalColor);
                        holder.secondaryView.setBackgroundColor(normalColor);
                    }
                    holder.primaryView.setTextColor(Color.BLACK);
                    holder.secondaryView.setTextColor(Color.BLACK);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc324", e);
                }
                this.refreshSystem(delivery);
                return view;
            }
            default: {
                // The context must be a AppMenuBase, as only that constructor sets type 2.
                AppMenuBase session = (AppMenuBase) this.context;

                // Type 2 entries are StringBoolHolder objects built from scanners by the third
                // constructor.
                StringBoolHolder[] boolMap = (StringBoolHolder[]) this.items;

                try {
                    ItemViewHolder holder;
                    LayoutInflater inflater = session.getLayoutInflater();
                    if (view == null) {
                        holder = new ItemViewHolder();
                        view = inflater.inflate(R.layout.item_row, null);
                        holder.numberText = (TextView) view.findViewById(R.id.itemRowNumber);
                        AppContext.applyTextSize(holder.numberText);
                        holder.nameText = (TextView) view.findViewById(R.id.itemRowName);
                        AppContext.applyTextSize(holder.nameText);
                        holder.icon = (ImageView) view.findViewById(R.id.itemRowIcon);
                        holder.container = (LinearLayout) view.findViewById(R.id.itemRowMain);
                        holder.quantityText = (TextView) view.findViewById(R.id.valueText);
                        AppContext.applyTextSize(holder.quantityText);
                        // The name column is hidden and the icon shown only at inflation; binding
                        // never changes either, so reused rows keep them.
                        holder.nameText.setVisibility(View.GONE);
                        holder.icon.setVisibility(View.VISIBLE);
                        view.setTag(holder);
                    } else {
                        holder = (ItemViewHolder) view.getTag();
                    }

                    if (boolMap[position] != null) {
                        holder.numberText.setText(boolMap[position].first);
                        holder.quantityText.setText(boolMap[position].second);
                        // A true flag shows the host drawable and a false one hostdis; the flag is
                        // copied from the scanner's cancelled field.
                        if (boolMap[position].flag) {
                            holder.icon.setImageResource(R.drawable.host);
                        } else {
                            holder.icon.setImageResource(R.drawable.hostdis);
                        }
                    } else {
                        holder.numberText.setText("");
                        holder.quantityText.setText("");
                    }

                    // The container is painted too, so the icon area matches the row color.
                    if (selectedIndex == position) {
                        holder.numberText.setBackgroundColor(selectedColor);
                        holder.container.setBackgroundColor(selectedColor);
                        holder.quantityText.setBackgroundColor(selectedColor);
                    } else if (position % 2 == 0) {
                        holder.numberText.setBackgroundColor(Color.WHITE);
                        holder.container.setBackgroundColor(Color.WHITE);
                        holder.quantityText.setBackgroundColor(Color.WHITE);
                    } else {
                        holder.numberText.setBackgroundColor(normalColor);
                        holder.container.setBackgroundColor(normalColor);
                        holder.quantityText.setBackgroundColor(normalColor);
                    }
                    holder.numberText.setTextColor(Color.BLACK);
                    holder.quantityText.setTextColor(Color.BLACK);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc324", e);
                }

                this.refreshSystem(session);
                return view;
            }
        }
    }

    /**
     * Keeps only keys whose extra is non-empty and copies their text, extra and type into new
     * EntityKey objects. For example, extras {"5","","7"} give count 2, with copies of keys[0] and
     * keys[2] at 0 and 1.
     */
    public ItemListAdapter2(BaseActivity2 activity, ListView listView, EntityKey[] keys) {
        super();
        this.viewType = 0;
        int filled = 0;

        try {
            // A null array, key or extra throws here, before any field is set, so the adapter
            // stays at count 0 but still gets its click listener.
            for (int i = 0; i < keys.length; ++i) {
                if (!keys[i].extra.equals("")) {
                    ++filled;
                }
            }

            this.selectedIndex = -1;
            this.context = activity;
            int resId = activity.getResources().getColor(R.color.dashLight);
            this.normalColor = resId;
            resId = activity.getResources().getColor(R.color.MyLavender);
            this.selectedColor = resId;
            this.count = filled;
            this.items = new EntityKey[filled];
            int index = -1;

            // filled is reused here as the source index; its count has already gone into count.
            for (filled = 0; filled < keys.length; ++filled) {
                if (!keys[filled].extra.equals("")) {
                    // index is the next write slot in items, which advances only for kept keys.
                    ++index;
                    ((EntityKey[]) this.items)[index] = new EntityKey(1);
                    EntityKey[] target = (EntityKey[]) this.items;
                    EntityKey source = keys[filled];

                    target[index].text = source.text;
                    ((EntityKey[]) this.items)[index].extra = keys[filled].extra;
                    ((EntityKey[]) this.items)[index].type = keys[filled].type;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc417", e);
        }

        // Attached outside the try, so the list gets the handler even after a logged error; the
        // constructors pass 5 here, 6 for MapDelivery and 16 for scanners.
        listView.setOnItemClickListener(new ItemClickDispatcher(this, 5));
    }

    /**
     * Same compaction as the first constructor, but the context is a MapDelivery and viewType 1
     * selects the item_currency layout.
     */
    public ItemListAdapter2(MapDelivery delivery, ListView listView, EntityKey[] keys) {
        super();
        this.viewType = 1;
        int filled = 0;

        try {
            for (int i = 0; i < keys.length; ++i) {
                if (!keys[i].extra.equals("")) {
                    ++filled;
                }
            }

            this.selectedIndex = -1;
            this.context = delivery;
            int resId = delivery.getResources().getColor(R.color.dashLight);
            this.normalColor = resId;
            resId = delivery.getResources().getColor(R.color.MyLavender);
            this.selectedColor = resId;
            this.count = filled;
            this.items = new EntityKey[filled];
            int index = -1;

            for (filled = 0; filled < keys.length; ++filled) {
                if (!keys[filled].extra.equals("")) {
                    ++index;
                    ((EntityKey[]) this.items)[index] = new EntityKey(1);
                    EntityKey[] target = (EntityKey[]) this.items;
                    EntityKey source = keys[filled];

                    target[index].text = source.text;
                    ((EntityKey[]) this.items)[index].extra = keys[filled].extra;
                    ((EntityKey[]) this.items)[index].type = keys[filled].type;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc417", e);
        }

        // Code 6 marks clicks from this MapDelivery list.
        listView.setOnItemClickListener(new ItemClickDispatcher(this, 6));
    }

    public ItemListAdapter2(AppMenuBase session, ListView listView, IpScanner[] scanners) {
        super();
        this.viewType = 2;
        int aACounter = 0;

        try {
            // Null scanners leave count at 0 and return from inside the try, skipping the context,
            // the colors and the click listener below.
            if (scanners == null) {
                this.count = 0;
                return;
            }

            // Only non-null scanners count; for example, {s0, null, s2} gives 2 entries, filled
            // from s0 and s2 in order.
            for (int kk = 0; kk < scanners.length; ++kk) {
                if (scanners[kk] != null) {
                    ++aACounter;
                }
            }

            this.selectedIndex = -1;
            this.context = session;
            int resId = session.getResources().getColor(R.color.dashLight);
            this.normalColor = resId;
            resId = session.getResources().getColor(R.color.MyLavender);
            this.selectedColor = resId;
            this.count = aACounter;
            this.items = new StringBoolHolder[aACounter];
            int i = -1;

            for (int idx = 0; idx < scanners.length; ++idx) {
                if (scanners[idx] != null) {
                    ++i;
                    ((StringBoolHolder[]) this.items)[i] = new StringBoolHolder();
                    ((StringBoolHolder[]) this.items)[i].first = "";
                    ((StringBoolHolder[]) this.items)[i].flag = true;
                    ((StringBoolHolder[]) this.items)[i].second = "";
                    ((StringBoolHolder[]) this.items)[i].first = (String) scanners[idx].listener;
                    ((StringBoolHolder[]) this.items)[i].flag = scanners[idx].cancelled;
                    ((StringBoolHolder[]) this.items)[i].second = AppContext.mainActivity.getLang(scanners[idx].port);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc417", e);
        }

        // Code 16 marks clicks from the scanner list.
        listView.setOnItemClickListener(new ItemClickDispatcher(this, 16));
    }
}
