/*
 * Provides a shared activity base with message and question dialogs, logging helpers, typed
 * readers for launch-intent extras and keyboard handling. Question dialogs are posted to the UI
 * thread, and their answers go to whatever listener was registered through setOnSetDBQuestion. The
 * extra readers swallow failures and fall back to false, 0, an empty string or the all-zero GUID.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class BaseDbActivity extends ArbCompatActivity {

    /**
     * Receives question answers; while it is null, answers are dropped.
     */
    public OnStateChangeListener mOnSetDBQuestion;

    /**
     * Shows a non-cancellable message with only a close button; any failure while building or
     * showing the dialog is logged instead of thrown.
     */
    public static void _access$000(BaseDbActivity activity, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setNegativeButton(AppContext.getLang(R.string.acc_close), new DialogButtonListener(0));
            builder.create().show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 010", e);
        }
    }

    /**
     * Both buttons carry the same parameter. The positive one is tagged 0 and the negative one 1,
     * so the listener can tell them apart. Unlike the message variant, exceptions propagate to the
     * caller.
     */
    public static void _access$100(BaseDbActivity activity, String message, String yesText, String noText,
                                   int parameter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(yesText, new QuestionAnswerListener(activity, parameter, 0));
        builder.setNegativeButton(noText, new QuestionAnswerListener(activity, parameter, 1));
        builder.create().show();
    }

    /**
     * Forwards a question result to the registered listener, if there is one.
     */
    public static void _access$200(BaseDbActivity activity, boolean answer, int parameter) {
        OnStateChangeListener listener = activity.mOnSetDBQuestion;
        if (listener != null) {
            listener.onStateChanged(answer, parameter);
        }
    }

    public void startSetting() {

    }

    /**
     * Depth-first search for the first ArbDBEditTotal marked required. The break ends only the
     * current layout's loop, so enclosing layouts keep scanning their later children and may focus
     * another field.
     */
    public static void focusFirstRequiredField(LinearLayout linearLayout) {
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = linearLayout.getChildAt(i);
            if (childView instanceof LinearLayout) {
                focusFirstRequiredField((LinearLayout) childView);
            } else if (childView instanceof ArbDBEditTotal) {
                ArbDBEditTotal editText = (ArbDBEditTotal) childView;
                if (editText.isRequired) {
                    editText.requestFocus();
                    break;
                }
            }
        }
    }

    public void showMes(int stringId) {
        try {
            AppContext.showMessage(stringId);
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void showMesDialog(int messageId) {
        showMesDialog(AppContext.getLang(messageId));
    }

    public void showQuestion(String message, int parameter) {
        showQuestion(message, AppContext.getLang(arb.mhm.arbstandard.R.string.arb_ok),
                AppContext.getLang(arb.mhm.arbstandard.R.string.arb_cancel), parameter);
    }

    public void showMes(String message) {
        try {
            AppContext.showMessage(message);
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void showMesDialog(int message, String parameter) {
        showMesDialog(AppContext.getLang(message) + "\n" + parameter);
    }

    /**
     * Dialogs must be created on the UI thread, so the work is posted through runOnUiThread and
     * may run after this method returns.
     */
    public void showQuestion(String message, String yesText, String noText, int parameter) {
        runOnUiThread(new NameEdit(this, message, yesText, noText, parameter));
    }

    public void showMesDialog(Exception e) {
        showMesDialog(AppContext.getLang("Error") + "\n" + e.getMessage());
    }

    public void showMesDialog(String message) {
        // Posted to the UI thread so it can be called from worker threads.
        runOnUiThread(new CursorUiTask(this, message, 2));
    }

    public void showMesDialog(String baseMessage, int suffixId) {
        showMesDialog(TextBuilder.newBuilder2(baseMessage, "\n").append(AppContext.getLang(suffixId)).toString());
    }

    public void showMesDialog(String left, String right) {
        showMesDialog(left + "\n" + right);
    }

    public void addError(String category, Exception e) {
        ArbGlobal.addError(category, e);
    }

    public void addMes(String message) {
        ArbGlobal.addMes(message);
    }

    /**
     * Returns false when there are no extras, the key is absent or reading fails.
     */
    public boolean getExtrasBool(String key) {
        boolean defaultValue = false;
        try {
            if (getIntent().getExtras() != null) {
                return getIntent().getExtras().getBoolean(key);
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * A value is accepted only if it is non-null, non-empty, not the all-zero GUID and passes
     * ArbSQLGlobal.isValueGUID. Otherwise the all-zero GUID is returned, so callers never get
     * null.
     */
    public String getExtrasGUID(String key) {
        try {
            if (getIntent().getExtras() != null) {
                String value = getIntent().getExtras().getString(key);
                if (value != null && !value.equals("") && !value.equals("00000000-0000-0000-0000-000000000000")
                        && (ArbSQLGlobal.isValueGUID(value))) {
                    return value;
                }
            }
        } catch (Exception ignored) {
        }
        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Returns 0 when the extras are missing or reading fails.
     */
    public int getExtrasInt(String key) {
        int defaultValue = 0;
        try {
            if (getIntent().getExtras() != null) {
                return getIntent().getExtras().getInt(key);
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    /**
     * Never returns null: missing extras, a missing key or an error all give an empty string.
     */
    public String getExtrasStr(String key) {
        try {
            if (getIntent().getExtras() != null) {
                String value = getIntent().getExtras().getString(key);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * When SettingsStore.isNotifyEnabled is set, focus first moves to the first required field, so
     * the keyboard is hidden from that view's window. Hiding needs a focused view for its window
     * token; with none, nothing is hidden.
     */
    public void hideKeyboard() {
        if (SettingsStore.isNotifyEnabled) {
            try {
                ArbGlobal.addMes("setHideKeybordLayout:00");
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
                focusFirstRequiredField(linearLayout);
            } catch (Exception e) {
                ArbGlobal.addError("DB043", e);
            }
        }
        try {
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 001", e);
        }
    }

    public void hideKeyboardStart() {
        try {
            // Asks that the soft keyboard stay hidden when the window opens; errors are ignored.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception ignored) {
        }
    }

    public void setOnSetDBQuestion(OnStateChangeListener listener) {
        mOnSetDBQuestion = listener;
    }

}
