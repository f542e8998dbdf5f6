/*
 * Base activity that builds menu sections from parallel name and caption arrays, either as icon
 * buttons or as check boxes. restartButtonMain must run first: it resets both counters and
 * allocates 255 button slots and 255 check-box slots, which every later getPartMain call fills in
 * order across all sections. Each button carries its slot index as its tag, so startButtonAction
 * and clickFavorite read that index back from the clicked view. Check boxes carry their name as
 * tag, and getCheckBoxPart finds them again by that name. Favourite changes go through a worker
 * thread and a confirmation dialog.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class ButtonPartBase extends BaseActivity2 {
    /**
     * Last used slot in buttons, with -1 meaning none; getPartMain pre-increments it, so the first
     * button takes slot 0.
     */
    private int indexButton = -1;
    /**
     * Same scheme for checkBox: getPartMain increments it before addCheckBoxPart writes into that
     * slot.
     */
    private int indexCheck = -1;
    public boolean isEnableFAV = false;
    /**
     * Name and caption for each button slot, indexed by the tag set in getButtonMain; a slot is
     * used even when its caption is a "-" separator.
     */
    TextPair[] buttons;
    private CheckBox[] checkBox;

    public ButtonPartBase() {
    }

    // Starts the action of the button whose index is stored in the view's tag.
    public static void startButtonAction(ButtonPartBase activity, View view) {
        // The tag is the Integer slot that getButtonMain stored, the same index used into buttons.
        int index = (Integer) view.getTag();
        new ButtonActionThread(activity, index).start();
    }

    public static void confirmFavorite(ButtonPartBase activity, boolean isAdd, int index) {
        try {
            String message = isAdd ? activity.getLang(R.string.mes_add_favorite) : activity.getLang(R.string.mes_remove_favorite);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            // Not cancelable, so the dialog closes only through OK or Cancel.
            builder.setCancelable(false);
            builder.setPositiveButton(AppContext.getLang(R.string.acc_ok), new DialogConfirmListener(activity, isAdd, index));
            builder.setNeutralButton(AppContext.getLang(R.string.acc_cancel), new DialogClickListener4(13));
            builder.create().show();
        } catch (Exception e) {
            ArbGlobal.addError("DB102", e);
        }
    }

    public static void startFavoriteUpdate(ButtonPartBase activity, boolean isAdd, int index) {
        // The worker receives the inverse of isAdd.
        new DbWorkerThread(activity, !isAdd, index).start();
    }

    /**
     * Long click with favourites on: looks up whether the button (its index in the view's tag) is
     * already a favourite; runDeferred then asks to add or to remove it.
     */
    public static void clickFavorite(ButtonPartBase activity, View view) {
        int index = (Integer) view.getTag();
        new FavoriteCheckThread(activity, index).start();
    }

    public static void runDeferred(ButtonPartBase activity, boolean isFavorite, int index) {
        // A button that is already a favourite leads to the remove prompt; otherwise the add
        // prompt is shown.
        confirmFavorite(activity, !isFavorite, index);
    }

    public View getPartMain(String title, String[] names, String[] captions, boolean asButtons, boolean fullWidth) {
        try {
            // Every icon id is 0, so getButtonMain loads no icons for this section.
            int length = names.length;
            int[] icons = new int[length];

            for(int i = 0; i < length; ++i) {
                icons[i] = 0;
            }

            return this.getPartMain(title, names, captions, asButtons, icons, fullWidth);
        } catch (Exception e) {
            ArbGlobal.addError("DB099", e);
            return null;
        }
    }

    public final View addCheckBoxPart(String name, String caption) {
        try {
            // Relies on getPartMain having advanced indexCheck. A null checkBox array, or an index
            // past its 255 slots, throws; the error is logged and null is returned, so getPartMain
            // adds no view.
            View view = this.getLayoutInflater().inflate(R.layout.button_part_base_view, null);
            this.checkBox[this.indexCheck] = (CheckBox) view.findViewById(R.id.button_part_base_check_box);
            this.checkBox[this.indexCheck].setText(caption);
            this.checkBox[this.indexCheck].setTag(name);
            this.checkBox[this.indexCheck].setChecked(true);
            return view;
        } catch (Exception e) {
            ArbGlobal.addError("DB095", e);
            return null;
        }
    }

    public View getPartMain(String title, String[] names, String[] captions, boolean asButtons, int[] icons, boolean fullWidth) {
        try {
            LayoutInflater inflater = this.getLayoutInflater();
            View partView = null;
            if (fullWidth) {
                partView = inflater.inflate(R.layout.main_part_2, null);
            } else {
                partView = inflater.inflate(R.layout.main_part, null);
            }

            TextView titleView = (TextView)partView.findViewById(R.id.textView2);
            titleView.setText(title.toUpperCase());
            LinearLayout buttonPart = (LinearLayout)partView.findViewById(R.id.mainButtonPart);
            LinearLayout.LayoutParams params;
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so a full-width part spans the row.
            // Otherwise width 0 with weight 1 makes side-by-side parts share the row equally.
            if (fullWidth) {
                params = new LinearLayout.LayoutParams(-1, -2);
            } else {
                params = new LinearLayout.LayoutParams(0, -1);
                params.weight = 1.0F;
            }

            buttonPart.setLayoutParams(params);

            for(int i = 0; i < names.length; ++i) {
                if (asButtons) {
                    // Empty names are skipped and use no slot, so slots count only real entries;
                    // for example, names {"a","","b"} take slots 0 and 1.
                    if (!names[i].equals("")) {
                        LinearLayout layoutPart = (LinearLayout)partView.findViewById(R.id.mainLayoutPart);
                        ++this.indexButton;
                        // The view is built before its slot is filled. If restartButtonMain never
                        // allocated buttons, the fill line throws and the whole part comes back
                        // null.
                        layoutPart.addView(this.getButtonMain(captions[i], this.indexButton, icons[i], fullWidth));
                        this.buttons[this.indexButton].first = names[i];
                        this.buttons[this.indexButton].second = captions[i];
                    }
                } else if (!names[i].equals("")) {
                    LinearLayout layoutPart = (LinearLayout)partView.findViewById(R.id.mainLayoutPart);
                    ++this.indexCheck;
                    View checkView = this.addCheckBoxPart(names[i], captions[i]);
                    if (checkView != null) {
                        layoutPart.addView(checkView);
                    }
                }
            }

            return partView;
        } catch (Exception e) {
            ArbGlobal.addError("DB170", e);
            return null;
        }
    }

    public View getPartMain(String title, String[] names, String[] captions, int[] icons, boolean fullWidth) {
        try {
            return this.getPartMain(title, names, captions, true, icons, fullWidth);
        } catch (Exception e) {
            ArbGlobal.addError("DB098", e);
            return null;
        }
    }

    /**
     * Returns true if any name is neither empty nor a "-" separator; a null array is logged and
     * yields false.
     */
    public boolean checkPartMain(String[] names) {
        try {
            for(int i = 0; i < names.length; ++i) {
                if (!names[i].equals("") && !names[i].equals("-")) {
                    return true;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB096", e);
        }

        return false;
    }

    /**
     * The base implementations do nothing and return true.
     */
    public boolean clickLongPart(TextPair button) {
        return true;
    }

    public boolean clickPart(TextPair button) {
        return true;
    }

    public View getButtonMain(String caption, int index, int iconId, boolean fullWidth) {
        try {
            // A "-" caption gives a plain horizontal line with no tag and no listeners.
            if (caption.equals("-")) {
                return this.getLayoutInflater().inflate(R.layout.line_horizental, null);
            } else {
                LayoutInflater inflater = this.getLayoutInflater();
                View view = null;
                // Billing mode 14 uses the favourites layout, whatever the width.
                if (AccountUtils.billingMode == 14) {
                    view = inflater.inflate(R.layout.icon_button_fav, null);
                } else if (fullWidth) {
                    view = inflater.inflate(R.layout.icon_button_2, null);
                } else {
                    view = inflater.inflate(R.layout.icon_button, null);
                }

                ArbDbButton button = (ArbDbButton)view.findViewById(R.id.mainButtonPartIconButton);
                button.setText(caption);
                button.setTag(index);
                // Only portrait, non-full-width buttons outside mode 14 get a fixed height from
                // the control_width dimension; all others keep the layout's own size.
                if (!fullWidth) {
                    boolean landscape = this.isScreenLandscape();
                    if (!landscape && AccountUtils.billingMode != 14) {
                        int height = (int)this.getResources().getDimension(R.dimen.control_width);
                        button.setLayoutParams(new LinearLayout.LayoutParams(-1, height));
                    }
                }

                button.setOnClickListener(new ViewClickHandler(this, 2));
                button.setOnLongClickListener(new LongClickHandler4(this, 7));
                // An icon needs the search setting and a non-zero id. It sits on top in full width
                // or in mode 14. It is skipped only for modes 1 and 12 in portrait, non-full-width
                // parts.
                if (SettingsStore.isSearchEnabled && iconId != 0) {
                    if (fullWidth || AccountUtils.billingMode == 14) {
                        button.topIcon = true;
                    }

                    int mode = AccountUtils.billingMode;
                    if (mode != 1 && mode != 12 || fullWidth || this.isScreenLandscape()) {
                        button.loadIcon(iconId);
                    }
                }

                return view;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB094", e);
            return null;
        }
    }

    public CheckBox getCheckBoxPart(String name, String caption) {
        try {
            int i;
            // The tag (name) is matched first across all boxes, ignoring case; only then is the
            // visible caption tried. No match returns null.
            for(i = 0; i < this.checkBox.length; ++i) {
                if (this.checkBox[i] != null && this.checkBox[i].getTag() != null && this.checkBox[i].getTag().toString().toLowerCase().equals(name.toLowerCase())) {
                    return this.checkBox[i];
                }
            }

            for(i = 0; i < this.checkBox.length; ++i) {
                if (this.checkBox[i] != null && this.checkBox[i].getText().toString().toLowerCase().equals(caption.toLowerCase())) {
                    return this.checkBox[i];
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB101", e);
        }

        return null;
    }

    public View getPartMainButton(String title, String[] names, String[] captions, boolean fullWidth) {
        try {
            int length = names.length;
            int[] icons = new int[length];

            for(int i = 0; i < length; ++i) {
                icons[i] = 0;
            }

            // Same result as the button-only getPartMain overload, with no icons.
            return this.getPartMain(title, names, captions, true, icons, fullWidth);
        } catch (Exception e) {
            ArbGlobal.addError("DB097", e);
            return null;
        }
    }

    public void restartButtonMain() {
        try {
            // Must run before parts are built. The counters restart at -1 and fresh arrays replace
            // the old ones, so slots from earlier parts are dropped.
            this.indexCheck = -1;
            this.indexButton = -1;
            this.buttons = new TextPair[255];
            this.checkBox = new CheckBox[255];

            int i;
            // Every button slot gets a TextPair with an empty name and caption, so reading an
            // unused slot returns blanks rather than null.
            for(i = 0; i < this.buttons.length; ++i) {
                this.buttons[i] = new TextPair();
                this.buttons[i].first = "";
                this.buttons[i].second = "";
            }

            for(i = 0; i < 25; ++i) {
                this.checkBox[i] = null;
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB093", e);
        }
    }
}
