/*
 * Backs an Android list with one of three row sources, fixed by which constructor runs and
 * recorded in mode: 0 is a built-in table of currencies with English and Arabic names and
 * subunits, 1 is rows built from parallel arrays the caller passes, and 2 is the Translation table
 * read from the app database. Each constructor fills items with an array whose element type
 * matches its mode. getCount and getView switch on mode and read that array back with the matching
 * cast. In mode 2 the roles of selectedIndex and itemCount swap, and refreshUi and
 * showConfirmDialog expect the activity to be a SettingRename.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The list loaders and getView catch exceptions and log them with a code through
 * ArbGlobal.addError instead of throwing, so a failure leaves a partly filled or empty list rather
 * than a crash.
 */
public final class ItemListAdapter extends BaseAdapter {

    /**
     * Set once by the constructor (0 currencies, 1 caller arrays, 2 translations) and never
     * changed, so a recycled row view always carries the holder type that its own branch of
     * getView created.
     */
    public final int mode;

    /**
     * Supplies the layout inflater and text sizing for rows; the mode 2 code, refreshUi and
     * showConfirmDialog cast it to SettingRename.
     */
    public final BaseActivity2 activity;
    /**
     * Holds CurrencyCard[] in mode 0, SerialHolder[] in mode 1 and ConfigValues[] in mode 2, and
     * getView casts by mode, so storing another array type breaks binding; the array can be longer
     * than the count shown.
     */
    public Object[] items;
    // Selected position; when listing translations it holds the row count instead.
    public int selectedIndex = -1;
    /**
     * Text colour of unselected rows in modes 0 and 1; in mode 2 it is instead the background
     * colour of the highlighted row.
     */
    public int textColor = Color.BLACK;
    // Number of items; when listing translations it holds the highlighted row instead.
    public int itemCount = 0;

    /**
     * Builds the fixed currency table: each entry holds a symbol, English and Arabic names,
     * subunit names and how many subunits make one unit, for example 100 cents to the dollar and
     * 1000 fils to the Kuwaiti dinar.
     */
    public ItemListAdapter(BaseActivity2 activity) {
        super();
        mode = 0;
        this.activity = activity;
        try {
            // Fixed capacity of 25 slots; a 26th entry would throw ArrayIndexOutOfBoundsException
            // before itemCount is set, and the catch below would log it and leave the list empty.
            CurrencyCard[] cards = new CurrencyCard[25];
            this.items = cards;
            // n counts the filled slots and becomes itemCount, so the unused tail of the array is
            // never shown.
            int n = 0;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "$";
            cards[n].englishName = "US Dollar";
            cards[n].arabicName = "دولار أمريكي";
            cards[n].subunitEnglish = "Cent";
            cards[n].subunitArabic = "سنت";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "€";
            cards[n].englishName = "Euro";
            cards[n].arabicName = "يورو";
            cards[n].subunitEnglish = "Cent";
            cards[n].subunitArabic = "سنت";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "ر.س.";
            cards[n].englishName = "Saudi Riyal";
            cards[n].arabicName = "ريال سعودي";
            cards[n].subunitEnglish = "Halalat";
            cards[n].subunitArabic = "هللة";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "ل.ت";
            cards[n].englishName = "Turkish Lira";
            cards[n].arabicName = "ليرة تركية";
            cards[n].subunitEnglish = "Piasters";
            cards[n].subunitArabic = "قرش";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "د.ع";
            cards[n].englishName = "Iraq Dinar";
            cards[n].arabicName = "دينار عراقي";
            cards[n].subunitEnglish = "Fils";
            cards[n].subunitArabic = "فلس";
            cards[n].subunitFactor = 1000;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "د.أ";
            cards[n].englishName = "Jordanian Dinar";
            cards[n].arabicName = "دينار أردني";
            cards[n].subunitEnglish = "Fils";
            cards[n].subunitArabic = "فلس";
            cards[n].subunitFactor = 1000;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "د.هـ.";
            cards[n].englishName = "UAE Dirham";
            cards[n].arabicName = "درهم إماراتي";
            cards[n].subunitEnglish = "Fils";
            cards[n].subunitArabic = "فلس";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "ل.س.";
            cards[n].englishName = "Syrian Pound";
            cards[n].arabicName = "ليرة سورية";
            cards[n].subunitEnglish = "Piasters";
            cards[n].subunitArabic = "قرش";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "ل.ل";
            cards[n].englishName = "Lebanon Pound";
            cards[n].arabicName = "ليرة لبنانية";
            cards[n].subunitEnglish = "Piastres";
            cards[n].subunitArabic = "قرش";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "ر.ي.";
            cards[n].englishName = "Yemen Riyal";
            cards[n].arabicName = "ريال يمني";
            cards[n].subunitEnglish = "Fils";
            cards[n].subunitArabic = "هللة";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "جـ.م.";
            cards[n].englishName = "Egypt Pound";
            cards[n].arabicName = "جنيه مصري";
            cards[n].subunitEnglish = "Piasters";
            cards[n].subunitArabic = "قرش";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "ر.ع.";
            cards[n].englishName = "Omani Rial";
            cards[n].arabicName = "ريال عماني";
            cards[n].subunitEnglish = "baizas";
            cards[n].subunitArabic = "بيسة";
            cards[n].subunitFactor = 1000;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "د.ك.";
            cards[n].englishName = "Kuwait Dinar";
            cards[n].arabicName = "دينار كويتي";
            cards[n].subunitEnglish = "Fils";
            cards[n].subunitArabic = "فلس";
            cards[n].subunitFactor = 1000;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "د.ب";
            cards[n].englishName = "Bahrain Dinar";
            cards[n].arabicName = "دينار بحريني";
            cards[n].subunitEnglish = "Fils";
            cards[n].subunitArabic = "فلس";
            cards[n].subunitFactor = 1000;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "ر.ق.";
            cards[n].englishName = "Qatar Riyal";
            cards[n].arabicName = "ريال قطري";
            cards[n].subunitEnglish = "Dirhams";
            cards[n].subunitArabic = "هللة";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "MYR";
            cards[n].englishName = "Malaysian ringgit";
            cards[n].arabicName = "رينجت ماليزي";
            cards[n].subunitEnglish = "Sen";
            cards[n].subunitArabic = "سن";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "₹";
            cards[n].englishName = "Indian rupee";
            cards[n].arabicName = "روبية هندية";
            cards[n].subunitEnglish = "Paise";
            cards[n].subunitArabic = "بايز";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "MAD";
            cards[n].englishName = "Moroccan Dirham";
            cards[n].arabicName = "درهم مغربي";
            cards[n].subunitEnglish = "Paise";
            cards[n].subunitArabic = "فلس";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "MAD";
            cards[n].englishName = "Moroccan dirham";
            cards[n].arabicName = "درهم مغربي";
            cards[n].subunitEnglish = "Paise";
            cards[n].subunitArabic = "فلس";
            cards[n].subunitFactor = 100;
            n++;

            cards[n] = new CurrencyCard();
            cards[n].symbol = "DZD";
            cards[n].englishName = "Algerian dinar";
            cards[n].arabicName = "دينار جزائري";
            cards[n].subunitEnglish = "Paise";
            cards[n].subunitArabic = "فلس";
            cards[n].subunitFactor = 100;
            n++;

            // With the entries above n is 20, so getCount reports 20 and slots 20 to 24, still
            // null, are never bound.
            itemCount = n;
        } catch (Exception ex) {
            // itemCount is assigned only after the last entry, so any failure here leaves it at 0
            // and the list shows no currencies.
            ArbGlobal.addError("DB061", ex);
        }
    }

    /**
     * Builds one SerialHolder per row from parallel arrays, each of which must be at least as long
     * as the row count. The count comes from index when given, otherwise from nm; if both are null
     * the NullPointerException is logged and itemCount stays 0, so the list is empty.
     */
    public ItemListAdapter(BaseActivity2 activity, final int[] id, final String[] code, final int[] index, final String[] nm,
            final String[] descr) {
        super();
        mode = 1;
        this.activity = activity;
        try {
            // n starts at -1 and is advanced first in every pass, so it always equals i.
            int n = -1;
            itemCount = index != null ? index.length : nm.length;
            SerialHolder[] holders = new SerialHolder[itemCount];
            this.items = holders;
            for (int i = 0; i < itemCount; i++) {
                n++;
                holders[n] = new SerialHolder();
                holders[n].kind = 0;
                holders[n].slot1 = "";
                holders[n].slot2 = "";
                holders[n].slot3 = "";
                // Label is AppContext.getLang of the index entry when index is given, in which
                // case nm is ignored; otherwise it is the nm entry.
                holders[n].slot1 = index != null ? AppContext.getLang(index[n]) : nm[n];
                // Without a code array the code slot repeats the label, so a row labelled Cash
                // also gets the code Cash.
                holders[n].slot2 =
                        code == null ? (String) holders[n].slot1 : code[n];
                if (descr != null) {
                    // With no descr array the description slot keeps its empty string.
                    holders[n].slot3 = descr[n];
                }
                // kind is the caller's id for the row, or the row position when no ids are passed,
                // so rows 0, 1, 2 get kinds 0, 1, 2.
                if (id != null) {
                    holders[n].kind = id[n];
                } else {
                    holders[n].kind = n;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB061", ex);
        }
    }

    /**
     * Replaces items with every row of the Translation table in Number order, storing GUID, Name
     * and Value in first, second and third. The row count goes into selectedIndex, which getCount
     * returns in mode 2. It does not call notifyDataSetChanged, so a caller reloading a list
     * already on screen must refresh it afterwards.
     */
    public void loadTranslations() {
        try {
            ArbDbCursor cursor = null;
            try {
                // If the query throws, selectedIndex and items keep their previous values and the
                // error is logged under Acc799.
                cursor = AppContext.getDb().rawQuery(" select * from Translation order by Number ");
                selectedIndex = cursor.getCountRow();
                ConfigValues[] rows = new ConfigValues[selectedIndex];
                this.items = rows;
                // rowIndex is advanced before each write, so the first row lands at index 0.
                int rowIndex = -1;
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                        .moveToNext()) {
                    rowIndex++;
                    // Slots are set to empty strings first, so a failing column read leaves empty
                    // text rather than null in the slots not yet read; later rows stay null, which
                    // getView shows as blank.
                    rows[rowIndex] = new ConfigValues(0);
                    rows[rowIndex].first = "";
                    rows[rowIndex].second = "";
                    rows[rowIndex].third = "";
                    rows[rowIndex].first = cursor.getGuid("GUID");
                    rows[rowIndex].second = cursor.getStr("Name");
                    rows[rowIndex].third = cursor.getStr("Value");
                }

                ArbGlobal.addMes("rowCount: " + Integer.toString(selectedIndex));

            } finally {
                // The cursor is closed on success and on failure, before the outer catch logs any
                // error.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc799", ex);
        }
    }

    /**
     * Mode 2 constructor. textColor is set to white and then overwritten by the app text colour,
     * which getView uses as the highlight background. The translator is reloaded (the main
     * screen's reloadLanguageLayout) before loadTranslations, and itemCount is -1 so no row starts
     * highlighted.
     */
    public ItemListAdapter(final SettingRename activity) {
        super();
        mode = 2;
        // Until loadTranslations succeeds, selectedIndex 0 makes getCount return 0, so a failed
        // query shows an empty list instead of reading a null items array.
        selectedIndex = 0;
        textColor = Color.WHITE;
        itemCount = -1;
        this.activity = activity;
        textColor = AppContext.getTextColor();
        AppContext.mainActivity.reloadLanguageLayout();
        loadTranslations();
    }

    /**
     * Posts a UiRunnable tagged 20 to the owning SettingRename's UI thread, so it may be called
     * off that thread; with any other activity the cast fails and the error is only logged.
     */
    public void refreshUi() {
        try {
            ((SettingRename) activity).runOnUiThread(new UiRunnable(this, 20));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1236", ex);
        }
    }

    /**
     * Shows a yes/close confirmation for the given document GUID: yes hands this adapter and
     * docGuid to ButtonClickHandler with action 8, close goes to DialogButtonListener with 11. The
     * cast sits before the try, so an activity that is not a SettingRename throws
     * ClassCastException to the caller instead of being logged.
     */
    public void showConfirmDialog(final String docGuid) {
        final SettingRename activity = (SettingRename) this.activity;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getLang(R.string.dialog_confirm_message));
            // Not cancelable, so a back press or a touch outside cannot dismiss it; the user must
            // pick a button.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getLang(R.string.dialog_yes), new ButtonClickHandler(this, docGuid, 8));
            builder.setNegativeButton(activity.getLang(R.string.dialog_close), new DialogButtonListener(11));
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB029", ex);
        }
    }

    @Override
    public int getCount() {
        // Modes 0 and 1 report itemCount; mode 2 reports selectedIndex, which loadTranslations
        // sets to the row count, so loading 12 translations shows 12 rows.
        switch (mode) {
            case 0:
                return itemCount;
            case 1:
                return itemCount;
            default:
                return selectedIndex;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the record, in every mode; callers read items
        // themselves.
        switch (mode) {
            case 0:
                return position;
            case 1:
                return position;
            default:
                return position;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow row order and change when a reload reorders rows.
        switch (mode) {
            case 0:
                return position;
            case 1:
                return position;
            default:
                return position;
        }
    }

    /**
     * Stores the colour and redraws the visible rows through notifyDataSetChanged; in mode 2 this
     * recolours the highlighted row's background rather than any text.
     */
    public void setTextColor(int color) {
        textColor = color;
        try {
            notifyDataSetChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("DB060", ex);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (mode) {
            case 0: {
                TextViewHolder holder;
                BaseActivity2 activity = this.activity;
                try {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    if (convertView == null) {
                        holder = new TextViewHolder();
                        // Inflated without a parent so the list attaches it; the holder lookup and
                        // text sizing happen once here, and recycled views skip them.
                        convertView = inflater.inflate(R.layout.list_view_color_text_item, null);
                        holder.textView = convertView.findViewById(R.id.text_view);
                        AppContext.applyTextSize(activity, holder.textView);
                        convertView.setTag(holder);
                    } else {
                        holder = (TextViewHolder) convertView.getTag();
                    }
                    // Positions come from getCount, that is itemCount, so they stay inside the
                    // filled part of the array.
                    CurrencyCard record = ((CurrencyCard[]) items)[position];
                    if (record != null) {
                        // Arabic name when SettingsStore.pendingCount is 1, English name
                        // otherwise.
                        holder.textView.setText(SettingsStore.pendingCount == 1 ? record.arabicName : record.englishName);
                    } else {
                        holder.textView.setText("");
                    }
                    // Both branches set the colour, because a recycled view keeps the colour of
                    // the row it last showed; the selected position gets blue text.
                    if (selectedIndex == position) {
                        holder.textView.setTextColor(Color.BLUE);
                    } else {
                        holder.textView.setTextColor(textColor);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB366", ex);
                }
                return convertView;
            }
            case 1: {
                TextHolder holder;
                BaseActivity2 activity = this.activity;
                try {
                    LayoutInflater inflater = activity.getLayoutInflater();
                    if (convertView == null) {
                        holder = new TextHolder();
                        convertView = inflater.inflate(R.layout.list_view_color_text_item, null);
                        holder.textView = convertView.findViewById(R.id.text_view);
                        AppContext.applyTextSize(activity, holder.textView);
                        convertView.setTag(holder);
                    } else {
                        holder = (TextHolder) convertView.getTag();
                    }
                    // A position past the end of the array shows blank text instead of throwing.
                    if (position >= ((SerialHolder[]) items).length) {
                        holder.textView.setText("");
                    } else {
                        SerialHolder record = ((SerialHolder[]) items)[position];
                        // A slot left null by a failure partway through the constructor also shows
                        // blank.
                        if (record != null) {
                            holder.textView.setText((String) record.slot1);
                        } else {
                            holder.textView.setText("");
                        }
                    }
                    if (selectedIndex == position) {
                        holder.textView.setTextColor(Color.BLUE);
                    } else {
                        holder.textView.setTextColor(textColor);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB367", ex);
                }
                return convertView;
            }
            default: {
                ListItemHolder holder;
                try {
                    final SettingRename activity = (SettingRename) this.activity;
                    LayoutInflater inflater = activity.getLayoutInflater();
                    if (convertView == null) {
                        holder = new ListItemHolder();
                        convertView = inflater.inflate(R.layout.list_grid_item, null);
                        holder.titleView = convertView.findViewById(R.id.text_view);
                        AppContext.applyTextSize(holder.titleView);
                        holder.subtitleView = convertView.findViewById(R.id.text_second);
                        AppContext.applyTextSize(holder.subtitleView);
                        LinearLayout doubleBadge = convertView.findViewById(R.id.double_text);
                        LinearLayout iconLayout = convertView.findViewById(R.id.icon_layout);
                        holder.iconView = convertView.findViewById(R.id.icon_view);
                        holder.container = convertView.findViewById(R.id.layout);
                        // The icon is made visible once at inflation and later carries its own
                        // click handler.
                        holder.iconView.setVisibility(View.VISIBLE);
                        convertView.setTag(holder);
                    } else {
                        holder = (ListItemHolder) convertView.getTag();
                    }
                    ConfigValues record = ((ConfigValues[]) items)[position];
                    if (record != null) {
                        holder.titleView.setText(record.second);
                        holder.subtitleView.setText(((ConfigValues[]) items)[position].third);
                        // Both the row container and the icon carry the position as their tag and
                        // get action 4 of ActionClickListener, so a tap on either reports the same
                        // row number.
                        holder.container.setTag(Integer.valueOf(position));
                        holder.container.setOnClickListener(new ActionClickListener(this, 4));
                        holder.iconView.setTag(Integer.valueOf(position));
                        holder.iconView.setOnClickListener(new ActionClickListener(this, 4));
                        // Text colour and all three backgrounds are set on every bind, because
                        // recycled views keep the highlight of the row they last showed.
                        holder.titleView.setTextColor(Color.BLACK);
                        holder.subtitleView.setTextColor(Color.BLACK);
                        // Highlights the row whose position equals itemCount, painting textColor
                        // as background; itemCount starts at -1 so no row is highlighted until it
                        // is set, and itemCount 3 paints the fourth row.
                        if (itemCount == position) {
                            holder.container.setBackgroundColor(textColor);
                            holder.titleView.setBackgroundColor(textColor);
                            holder.subtitleView.setBackgroundColor(textColor);
                        } else {
                            holder.container.setBackgroundColor(Color.WHITE);
                            holder.titleView.setBackgroundColor(Color.WHITE);
                            holder.subtitleView.setBackgroundColor(Color.WHITE);
                        }
                    } else {
                        // A null record, a slot never filled because loading stopped early, is
                        // cleared to blank text on white.
                        holder.titleView.setText("");
                        holder.subtitleView.setText("");
                        holder.titleView.setTextColor(Color.BLACK);
                        holder.subtitleView.setTextColor(Color.BLACK);
                        holder.container.setBackgroundColor(Color.WHITE);
                        holder.titleView.setBackgroundColor(Color.WHITE);
                        holder.subtitleView.setBackgroundColor(Color.WHITE);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc976", ex);
                }
                return convertView;
            }
        }
    }
}
