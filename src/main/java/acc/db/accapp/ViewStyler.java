/*
 * Restyles a LinearLayout tree, found by id in an activity or a dialog, in two separate passes.
 * The color pass swaps backgrounds that match ColorPair entries and recolors plain buttons; the
 * size pass applies a small, medium or large text appearance to text-bearing views. Both passes
 * recurse through nested LinearLayouts and through the LinearLayout children of FrameLayouts,
 * TabHosts and TabWidgets, and they log failures instead of throwing. The size setters keep each
 * view's text color and typeface across the appearance change, then apply the font chosen by
 * getThemeFont. setStyleView lets subclasses take over coloring of single views.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class ViewStyler extends LangBaseActivity {
    /**
     * Only a ColorDrawable background yields a real color; any other background, including none,
     * is compared as 0. Every pair is tested against the color read once at the start, so when two
     * pairs share a backgroundColor the later pair's textColor is the one left. Example: a
     * 0xFFFFFFFF background with the pair (0xFFFFFFFF, 0xFF000000) becomes 0xFF000000.
     */
    public static void replaceBackgroundColors(LinearLayout linearLayout, ColorPair[] colorPairs) {
        try {
            Drawable drawable = linearLayout.getBackground();
            int backgroundColor = drawable instanceof ColorDrawable
                    ? ((ColorDrawable) drawable).getColor()
                    : 0;
            for (ColorPair colorPair : colorPairs) {
                if (colorPair.backgroundColor == backgroundColor) {
                    linearLayout.setBackgroundColor(colorPair.textColor);
                }
            }
        } catch (Exception exception) {
            ArbGlobal.addError("DB293", exception);
        }
    }

    /**
     * defaultIndex 1 picks from one set of four font resources; any other value picks from the
     * courier set. Within a set, isSalesEnabled 1 to 4 gives regular, italic, bold and bold
     * italic. Any other isSalesEnabled returns null, and the size setters then keep the view's own
     * typeface.
     */
    public final Typeface getThemeFont() {
        if (SettingsStore.defaultIndex == 1) {
            return SettingsStore.isSalesEnabled == 1 ? ResourcesCompat.getFont(this, R.font.alyamamah)
                    : SettingsStore.isSalesEnabled == 2 ? ResourcesCompat.getFont(this, R.font.cart_italic)
                    : SettingsStore.isSalesEnabled == 3 ? ResourcesCompat.getFont(this, R.font.cart_bold)
                    : SettingsStore.isSalesEnabled == 4 ? ResourcesCompat.getFont(this, R.font.cart_italic_bold)
                    : null;
        }
        return SettingsStore.isSalesEnabled == 1 ? ResourcesCompat.getFont(this, R.font.courier)
                : SettingsStore.isSalesEnabled == 2 ? ResourcesCompat.getFont(this, R.font.courier_italic)
                : SettingsStore.isSalesEnabled == 3 ? ResourcesCompat.getFont(this, R.font.courier_bold)
                : SettingsStore.isSalesEnabled == 4 ? ResourcesCompat.getFont(this, R.font.courier_bold_italic)
                : null;
    }

    /**
     * Only direct LinearLayout children of the frame are recursed into; other children are left as
     * they are.
     */
    public final void applyColorsToFrame(FrameLayout frameLayout, ColorPair[] colorPairs) {
        try {
            int childCount = frameLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = frameLayout.getChildAt(i);
                if (child instanceof LinearLayout) {
                    applyColorsToLayout((LinearLayout) child, colorPairs);
                }
            }
        } catch (Exception exception) {
            ArbGlobal.addError("DB292", exception);
        }
    }

    public final void applyColorsToLayout(LinearLayout linearLayout, ColorPair[] colorPairs) {
        try {
            // The layout's own background is matched before its children are visited.
            replaceBackgroundColors(linearLayout, colorPairs);
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = linearLayout.getChildAt(i);
                // TabHost is tested before FrameLayout because a TabHost is a FrameLayout. Inside
                // it, the TabWidget goes to setElement and each FrameLayout child is colored.
                if (child instanceof TabHost) {
                    TabHost tabHost = (TabHost) child;
                    try {
                        int tabChildCount = tabHost.getChildCount();
                        for (int j = 0; j < tabChildCount; j++) {
                            View tabChild = tabHost.getChildAt(j);
                            if (tabChild instanceof TabWidget) {
                                setElement((TabWidget) tabChild);
                            } else if (tabChild instanceof FrameLayout) {
                                applyColorsToFrame((FrameLayout) tabChild, colorPairs);
                            }
                        }
                    } catch (Exception exception) {
                        ArbGlobal.addError("DB301", exception);
                    }
                } else if (child instanceof FrameLayout) {
                    applyColorsToFrame((FrameLayout) child, colorPairs);
                } else if (child instanceof TabWidget) {
                    TabWidget tabWidget = (TabWidget) child;
                    try {
                        int tabChildCount = tabWidget.getChildCount();
                        for (int j = 0; j < tabChildCount; j++) {
                            View tabChild = tabWidget.getChildAt(j);
                            if (tabChild instanceof FrameLayout) {
                                applyColorsToFrame((FrameLayout) tabChild, colorPairs);
                            }
                        }
                    } catch (Exception exception) {
                        ArbGlobal.addError("DB302", exception);
                    }
                } else if (child instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) child;
                    // the scroll view's content is colored on the UI thread
                    DbTaskRunnable task =
                            new DbTaskRunnable(this, scrollView, colorPairs, 2);
                    runOnUiThread(task);
                } else if (child instanceof LinearLayout) {
                    LinearLayout child2 = (LinearLayout) child;
                    replaceBackgroundColors(child2, colorPairs);
                    applyColorsToLayout(child2, colorPairs);
                } else if (!setStyleView(child)) {
                    if (child instanceof RadioButton) {
                        continue;
                    } else if (child instanceof CheckBox) {
                        continue;
                    } else if (child instanceof RadioGroup) {
                        continue;
                    } else if (child instanceof Button) {
                        Button button = (Button) child;
                        try {
                            // buttons take the first pair's value as background color
                            button.setBackgroundColor(colorPairs[0].textColor);
                        } catch (Exception exception) {
                            // An empty colorPairs array makes the index above fail; the error is
                            // logged and the walk goes on with the next child.
                            ArbGlobal.addError("DB294", exception);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // A failure outside the inner handlers stops coloring the rest of this layout's
            // children and is logged.
            ArbGlobal.addError("DB295", exception);
        }
    }

    /**
     * The size-pass counterpart of applyColorsToFrame: only LinearLayout children are visited.
     */
    public final void applySizeToFrame(FrameLayout frameLayout, FontSize fontSize) {
        try {
            int childCount = frameLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = frameLayout.getChildAt(i);
                if (child instanceof LinearLayout) {
                    applySizeToLayout((LinearLayout) child, fontSize);
                }
            }
        } catch (Exception exception) {
            ArbGlobal.addError("DB298", exception);
        }
    }

    /**
     * Unlike the color pass, this walk never touches backgrounds; it only changes text appearance
     * and typefaces.
     */
    public final void applySizeToLayout(LinearLayout linearLayout, FontSize fontSize) {
        try {
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = linearLayout.getChildAt(i);
                // Branches follow the same order as in the color pass, TabHost before FrameLayout
                // and TabWidget before LinearLayout, because each former type is a subclass of the
                // latter.
                if (child instanceof TabHost) {
                    TabHost tabHost = (TabHost) child;
                    try {
                        int tabChildCount = tabHost.getChildCount();
                        for (int j = 0; j < tabChildCount; j++) {
                            View tabChild = tabHost.getChildAt(j);
                            if (tabChild instanceof TabWidget) {
                                setElement((TabWidget) tabChild);
                            } else if (tabChild instanceof FrameLayout) {
                                applySizeToFrame((FrameLayout) tabChild, fontSize);
                            }
                        }
                    } catch (Exception exception) {
                        ArbGlobal.addError("DB299", exception);
                    }
                } else if (child instanceof FrameLayout) {
                    applySizeToFrame((FrameLayout) child, fontSize);
                } else if (child instanceof TabWidget) {
                    TabWidget tabWidget = (TabWidget) child;
                    try {
                        int tabChildCount = tabWidget.getChildCount();
                        for (int j = 0; j < tabChildCount; j++) {
                            View tabChild = tabWidget.getChildAt(j);
                            if (tabChild instanceof FrameLayout) {
                                applySizeToFrame((FrameLayout) tabChild, fontSize);
                            }
                        }
                    } catch (Exception exception) {
                        ArbGlobal.addError("DB297", exception);
                    }
                } else if (child instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) child;
                    try {
                        int scrollChildCount = scrollView.getChildCount();
                        for (int j = 0; j < scrollChildCount; j++) {
                            View scrollChild = scrollView.getChildAt(j);
                            if (scrollChild instanceof LinearLayout) {
                                applySizeToLayout((LinearLayout) scrollChild, fontSize);
                            }
                        }
                    } catch (Exception exception) {
                        ArbGlobal.addError("DB296", exception);
                    }
                } else if (child instanceof LinearLayout) {
                    applySizeToLayout((LinearLayout) child, fontSize);
                } else if (child instanceof RadioButton) {
                    setSizeRadioButton((RadioButton) child, fontSize);
                } else if (child instanceof CheckBox) {
                    setSizeCheckBox((CheckBox) child, fontSize);
                } else if (child instanceof RadioGroup) {
                    // radio groups keep their size
                } else if (child instanceof Button) {
                    setSizeButton((Button) child, fontSize);
                } else if (child instanceof TextView) {
                    setSizeTextView((TextView) child, fontSize);
                }
            }
        } catch (Exception exception) {
            ArbGlobal.addError("DB303", exception);
        }
    }

    /**
     * A missing id yields null here. The resulting exceptions are caught and logged inside the
     * walk, so nothing reaches the caller.
     */
    public void setColorLayout(LangBaseActivity baseActivity, int linearLayoutId, ColorPair[] colorPairs) {
        applyColorsToLayout((LinearLayout) baseActivity.findViewById(linearLayoutId), colorPairs);
    }

    public void setSizeLayout(LangBaseActivity baseActivity, int linearLayoutId, FontSize fontSize) {
        applySizeToLayout((LinearLayout) baseActivity.findViewById(linearLayoutId), fontSize);
    }

    /**
     * Same as the activity overload, but the id is looked up in the dialog's content.
     */
    public void setColorLayout(Dialog dialog, int linearLayoutId, ColorPair[] colorPairs) {
        applyColorsToLayout((LinearLayout) dialog.findViewById(linearLayoutId), colorPairs);
    }

    public void setSizeLayout(Dialog dialog, int linearLayoutId, FontSize fontSize) {
        applySizeToLayout((LinearLayout) dialog.findViewById(linearLayoutId), fontSize);
    }

    /**
     * setTextAppearance replaces the text color and typeface from the style, so both are read
     * first and put back. The theme font, when not null, then replaces the typeface. A fontSize
     * other than the three listed skips the appearance change but still applies the theme font.
     */
    public void setSizeButton(Button button, FontSize fontSize) {
        try {
            ColorStateList textColors = button.getTextColors();
            Typeface typeface = button.getTypeface();
            if (fontSize == FontSize.Large) {
                button.setTextAppearance(this, android.R.style.TextAppearance_Large);
            } else if (fontSize == FontSize.Medium) {
                button.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else if (fontSize == FontSize.Small) {
                button.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }
            button.setTextColor(textColors);
            button.setTypeface(typeface);
            Typeface themeFont = getThemeFont();
            if (themeFont != null) {
                button.setTypeface(themeFont);
            }
        } catch (Exception exception) {
            ArbGlobal.addError("DB306", exception);
        }
    }

    /**
     * Same steps as setSizeButton, applied to a check box.
     */
    public void setSizeCheckBox(CheckBox checkBox, FontSize fontSize) {
        try {
            ColorStateList textColors = checkBox.getTextColors();
            Typeface typeface = checkBox.getTypeface();
            if (fontSize == FontSize.Large) {
                checkBox.setTextAppearance(this, android.R.style.TextAppearance_Large);
            } else if (fontSize == FontSize.Medium) {
                checkBox.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else if (fontSize == FontSize.Small) {
                checkBox.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }
            checkBox.setTextColor(textColors);
            checkBox.setTypeface(typeface);
            Typeface themeFont = getThemeFont();
            if (themeFont != null) {
                checkBox.setTypeface(themeFont);
            }
        } catch (Exception exception) {
            ArbGlobal.addError("DB305", exception);
        }
    }

    /**
     * Same steps as setSizeButton, applied to a radio button.
     */
    public void setSizeRadioButton(RadioButton radioButton, FontSize fontSize) {
        try {
            ColorStateList textColors = radioButton.getTextColors();
            Typeface typeface = radioButton.getTypeface();
            if (fontSize == FontSize.Large) {
                radioButton.setTextAppearance(this, android.R.style.TextAppearance_Large);
            } else if (fontSize == FontSize.Medium) {
                radioButton.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else if (fontSize == FontSize.Small) {
                radioButton.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }
            radioButton.setTextColor(textColors);
            radioButton.setTypeface(typeface);
            Typeface themeFont = getThemeFont();
            if (themeFont != null) {
                radioButton.setTypeface(themeFont);
            }
        } catch (Exception exception) {
            ArbGlobal.addError("DB304", exception);
        }
    }

    /**
     * Same steps as setSizeButton, for any other TextView reached by the size pass.
     */
    public void setSizeTextView(TextView textView, FontSize fontSize) {
        try {
            ColorStateList textColors = textView.getTextColors();
            Typeface typeface = textView.getTypeface();
            if (fontSize == FontSize.Large) {
                textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
            } else if (fontSize == FontSize.Medium) {
                textView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            } else if (fontSize == FontSize.Small) {
                textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
            }
            textView.setTextColor(textColors);
            textView.setTypeface(typeface);
            Typeface themeFont = getThemeFont();
            if (themeFont != null) {
                textView.setTypeface(themeFont);
            }
        } catch (Exception exception) {
            ArbGlobal.addError("DB307", exception);
        }
    }

    /**
     * Returning true tells applyColorsToLayout the view is already styled and skips its default
     * handling; this base version always returns false.
     */
    public boolean setStyleView(View view) {
        return false;
    }
}
