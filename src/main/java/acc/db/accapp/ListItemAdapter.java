/*
 * Binds an array of ListItem entries to two-line rows, inflating them with the dialog's inflater
 * when one is set and the host activity's otherwise. getView reuses rows through a holder stored
 * in the view tag. It shows the name above a code, date or time, and paints even rows white and
 * odd rows with altColor unless an item color applies. The row count comes from the count field,
 * not from the array length.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class ListItemAdapter extends ArbBaseAdapter {

    /** 上下文引用。 */
    public BaseActivity2 host;
    /** ListItem 数组。 */
    public ListItem[] items;
    /** 对话框引用（可选）。 */
    public Dialog dialog;
    /** 列表项总数。 */
    public int count;
    /** 奇数行背景色。 */
    public int altColor;
    /** 替代文本 1 开关。 */
    public boolean useAltText1;
    /** 替代文本 2 标志。 */
    public boolean useAltText2;
    /** 列表项颜色重写开关。 */
    public boolean useItemColor;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder3 holder;
        BaseActivity2 parentActivity = this.host;

        LayoutInflater inflater;
        try {
            if (dialog != null) {
                inflater = dialog.getLayoutInflater();
            } else {
                inflater = parentActivity.getLayoutInflater();
            }

            ListItem[] currentItems = this.items;

            // The layout is picked from SettingsStore.isPrintingCopies only when a row is
            // inflated; recycled rows keep the layout they were made with.
            if (convertView == null) {
                holder = new TextViewHolder3();

                // 根据 SettingsStore.isPrintingCopies 选择列表布局
                if (SettingsStore.isPrintingCopies) {
                    convertView = inflater.inflate(R.layout.list_item_card, null);
                } else {
                    convertView = inflater.inflate(R.layout.list_item_card_bottom,
                            null);
                }

                holder.primaryView = (TextView) convertView.findViewById(R.id.text1);
                // Text size is applied once per inflated row, not on reuse.
                AppContext.applyTextSize(parentActivity, holder.primaryView);
                holder.secondaryView = (TextView) convertView.findViewById(R.id.text2);
                AppContext.applyTextSize(parentActivity, holder.secondaryView);

                // 如果 name 为空则隐藏主视图
                ListItem item = currentItems[position];
                // A null item or empty name hides the primary text; visibility is set again for
                // each position when the row is bound below.
                if (item == null || item.name.equals("")) {
                    holder.primaryView.setVisibility(View.GONE);
                }

                // The holder tag lets later calls skip findViewById for recycled rows.
                convertView.setTag(holder);
            } else {
                holder = (TextViewHolder3) convertView.getTag();
            }

            int oddColor;
            // Example: position 0 is white and position 3 takes altColor.
            if (position % 2 == 0) {
                oddColor = Color.WHITE;
            } else {
                oddColor = altColor;
            }

            // position indexes items directly, so count must not exceed items.length.
            ListItem currentItem = currentItems[position];
            holder.primaryView.setVisibility(currentItem == null || currentItem.name.equals("")
                    ? View.GONE : View.VISIBLE);
            if (currentItem != null) {
                holder.primaryView.setText(currentItem.name);

                // The date or time replaces only an empty code, and the date wins when both
                // switches are on.
                if (useAltText1 && currentItems[position].code.equals("")) {
                    holder.secondaryView.setText(currentItems[position].date);
                } else if (useAltText2 && currentItems[position].code.equals("")) {
                    holder.secondaryView.setText(currentItems[position].time);
                } else {
                    holder.secondaryView.setText(currentItems[position].code);
                }

                if (useItemColor) {
                    // A color of -1 keeps the stripe color, and any other value replaces it.
                    // Example: an odd row with color -1 stays altColor.
                    oddColor = currentItems[position].color == -1 ? oddColor : currentItems[position].color;

                }
            } else {
                // A null entry gets blank texts so a recycled row shows nothing left over from an
                // earlier item.
                holder.primaryView.setText("");
                holder.secondaryView.setText("");
            }

            // Background and black text are set on every bind, overwriting what a recycled row
            // carried.
            holder.primaryView.setBackgroundColor(oddColor);
            holder.secondaryView.setBackgroundColor(oddColor);

            holder.primaryView.setTextColor(Color.BLACK);
            holder.secondaryView.setTextColor(Color.BLACK);
        } catch (Exception e) {
            ArbGlobal.addError("DB136", e);
        }

        // refreshSystem runs after every bind, even a failed one, and falls back to the main
        // activity when no host is set.
        if (parentActivity == null) {
            this.refreshSystem(AppContext.mainActivity);
        } else {
            this.refreshSystem(parentActivity);
        }

        return convertView;
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position, not the ListItem.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
