/*
 * Builds dialogs that hide the window title, load a given layout, apply the app's dialog and
 * layout styles and can set a translated header. Text alignment of plain text and choice widgets
 * can then be flipped by walking the layout tree, but only when the auto-Arabic setting is on.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

public final class AlignedDialog extends Dialog {
    public Context dialogContext;

    public AlignedDialog(Context context, int viewId, int headerRes) {
        super(context);
        initDialog(context, viewId, headerRes);
    }

    /**
     * Recurses into nested LinearLayouts. Plain TextViews get left gravity when isRtl is true and
     * right gravity otherwise, while RadioButtons and CheckBoxes always get right gravity. Any
     * exception stops the walk silently, so children changed before it keep their new gravity.
     */
    public static void setTextAlignment(LinearLayout parent, boolean isRtl) {
        try {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof LinearLayout) {
                    setTextAlignment((LinearLayout) child, isRtl);
                } else {
                    TextView textView;
                    // RadioButton and CheckBox are Button subclasses, so they must be tested
                    // before the Button skip below, or they would be passed over.
                    if (child instanceof RadioButton) {
                        textView = (RadioButton) child;
                    } else if (child instanceof CheckBox) {
                        textView = (CheckBox) child;
                    } else {
                        if (child instanceof Button) {
                            continue;
                        }
                        // EditText and Button both extend TextView, so they are excluded before
                        // the TextView cast.
                        if (child instanceof EditText) {
                            continue;
                        }
                        if (!(child instanceof TextView)) {
                            continue;
                        }
                        textView = (TextView) child;
                        if (isRtl) {
                            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            continue;
                        }
                    }
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when auto-Arabic is on and the linear1 layout was processed; a failure is
     * logged and gives false.
     */
    public final boolean applyAutoArabicLayout(boolean isHidden) {
        try {
            if (ArbInfo.isAutoArabic(dialogContext)) {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear1);
                setTextAlignment(linearLayout, isHidden);
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB325", e);
        }
        return false;
    }

    public final void setTitleText(String text) {
        TextView titleView = (TextView) findViewById(R.id.textMessage);
        titleView.setText(AppContext.getLang(text));
    }

    /**
     * Runs before the dialog is shown, and the content view must be set before findViewById can
     * locate textMessage. A header resource of 0 leaves the title text as the layout defines it.
     */
    public final void initDialog(Context context, int viewId, int headerRes) {
        dialogContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(viewId);
        AppContext.applyDialogStyle(this);
        AppContext.setLayoutStyle(null, this, R.id.linearLayout, false);
        if (headerRes != 0) {
            TextView titleView = (TextView) findViewById(R.id.textMessage);
            titleView.setText(AppContext.getLang(headerRes));
        }
    }

    /**
     * Same setup, but the dialog uses a full-screen light theme without an action bar.
     */
    public AlignedDialog(Context context, int viewId, int headerRes, int fullscreen) {
        super(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        initDialog(context, viewId, headerRes);
    }
}
