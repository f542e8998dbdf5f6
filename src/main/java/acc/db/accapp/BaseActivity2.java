/*
 * Base activity that mirrors form layouts for right-to-left use and applies shared window
 * settings. onCreate calls reloadOrientation, which may lock landscape and sets isUseRightAutoLang
 * from the device language or from a combination of stored settings. The int- and Dialog-based
 * gravity methods act only when that flag, or a passed flag, is true, and they walk LinearLayout
 * trees to realign labels and choice controls. The rest are hooks with empty or false defaults
 * (quit, getTitleHelp, setEndHistory, removeAfterFav) plus helpers that open the help page, a
 * close warning or the processor screen.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;

import java.util.Locale;

public abstract class BaseActivity2 extends ViewStyler {
    public BaseActivity2() {
        // isAutoHideIcon is inherited from ViewStyler; this base turns it off before any subclass
        // code runs.
        isAutoHideIcon = false;
    }

    public boolean isMainActivity = false;
    /**
     * Set in reloadOrientation and read by the int- and two-argument Dialog gravity overloads;
     * while false they do nothing.
     */
    public boolean isUseRightAutoLang = false;

    /**
     * Only direct children that are LinearLayouts are left-aligned and then walked by
     * gravityTextView; other direct children keep their gravity. Any exception is dropped
     * silently.
     */
    public void gravityLayoutView(LinearLayout v) {
        try {
            int count = v.getChildCount();
            for (int i = 0; i < count; i++) {
                View vv = v.getChildAt(i);
                if (vv instanceof LinearLayout) {
                    LinearLayout linear = (LinearLayout) vv;
                    linear.setGravity(Gravity.LEFT);

                    gravityTextView(linear);
                }
            }
        }
        catch (Exception ignore) {

        }
    }

    public void gravityTextView(LinearLayout v) {
        try {
            int count = v.getChildCount();
            for (int i = 0; i < count; i++) {
                View vv = v.getChildAt(i);
                // The checks run from the most specific type: RadioButton and CheckBox are
                // Buttons, and Button and EditText are TextViews, so moving the TextView branch up
                // would realign them too.
                if (vv instanceof LinearLayout) {
                    gravityTextView((LinearLayout) vv);
                } else if ((vv instanceof RadioButton) || (vv instanceof CheckBox)) {
                    if (vv instanceof RadioButton) {
                        RadioButton radio = (RadioButton) vv;
                        radio.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else {
                        CheckBox checkBox = (CheckBox) vv;
                        checkBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                } else if (vv instanceof Button || vv instanceof EditText) {
                    // buttons and edit fields keep their own gravity
                } else if (vv instanceof TextView) {
                    TextView textView = (TextView) vv;
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
        } catch (Exception ignore) {

        }
    }

    public void showMessageCloseWindow() {
        try {
            // show dialog from class
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity2.this);
            builder.setMessage(getLang(R.string.forceclose_warning_message));
            // Not cancelable, so the dialog closes only through its two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.ok), new DialogClickListener7(this, 1));
            builder.setNegativeButton(getLang(R.string.cancel), new DialogClickListener4(15));
            // create alert dialog
            AlertDialog alertDialog = builder.create();
            // show it
            alertDialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB239", ex);
        }
    }

    /**
     * Returns true only when the flag is set and the view was found and realigned; a missing id
     * throws on setGravity, which is logged and gives false.
     */
    public boolean gravityLayoutView(int viewID) {
        try {
            if (isUseRightAutoLang) {
                LinearLayout linear = findViewById(viewID);
                linear.setGravity(Gravity.LEFT);

                gravityLayoutView(linear);
                return true;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB327", ex);
        }
        return false;
    }

    /**
     * Unlike the LinearLayout overload, a missing id still returns true here when the flag is set,
     * because the recursive overload swallows its own exception.
     */
    public boolean gravityTextView(int viewID) {
        try {
            if (isUseRightAutoLang) {
                LinearLayout linear = findViewById(viewID);
                gravityTextView(linear);
                return true;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB322", ex);
        }
        return false;
    }

    /**
     * Always returns false, because the result of the three-argument call is not passed back; it
     * uses the activity's isUseRightAutoLang.
     */
    public boolean gravityTextView(Dialog dialog, int viewID) {
        try {
            gravityTextView(dialog, viewID, isUseRightAutoLang);
        } catch (Exception ex) {
            ArbGlobal.addError("DB326", ex);
        }
        return false;
    }

    /**
     * The parameter hides the field, so callers can force or skip realignment for one dialog
     * regardless of the activity's state.
     */
    public boolean gravityTextView(Dialog dialog, int viewID, boolean isUseRightAutoLang) {
        if (isUseRightAutoLang) {
            try {
                LinearLayout linear = dialog.findViewById(viewID);
                gravityTextView(linear);
                return true;
            } catch (Exception ex) {
                ArbGlobal.addError("DB321", ex);
            }
        }
        return false;
    }

    public void clickHelpForm() {
        // getTitleHelp returns an empty string here, so the help link does nothing until a
        // subclass supplies a title.
        String title = getTitleHelp();
        if (title.equals("")) {
            return;
        }
        String firstUrl = "https://help.example/support/search" + "?app=" + getPackageName().replace("com.example.", "") + "&act=" + SettingsStore.activityID + "&keyword=" + title;
        ArbInternet.openURL(this, firstUrl);
    }

    public void errorSettingClose() {
        try {
            showMes(R.string.fail_apply_changes);
            // quit does nothing here, so in a subclass without an override only the message
            // appears.
            quit();
        } catch (Exception ex) {
            ArbGlobal.addError("DB162", ex);
        }
    }

    public String getTitleHelp() {
        return "";
    }

    public boolean isScreenLandscape() {
        // The stored always-horizontal setting wins over the real orientation, matching the lock
        // set in reloadOrientation.
        if (SettingsStore.isAlwaysScreenHorizontally) {
            return true;
        }

        int orientation = this.getResources().getConfiguration().orientation;

        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }

        return true;
    }
    // #region override

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after the platform onCreate, so isUseRightAutoLang is ready for subclass code
        // that runs after super.onCreate.
        reloadOrientation();
        try {
            if (SettingsStore.isShowHeader) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB104", ex);
        }
        hideKeyboardStart();
    }


    public boolean quit() {
        return false;
    }

    public void quitFinish() {
        // Calls the parent finish directly, so any finish override in a subclass is skipped.
        super.finish();
    }

    public void reloadOrientation() {
        if (SettingsStore.isAlwaysScreenHorizontally) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } catch (Exception ex) {
                ArbGlobal.addError("DB104", ex);
            }
        }
        try {
            // Recomputed on each call rather than kept from a previous one.
            isUseRightAutoLang = ArbInfo.isAutoArabic(this);

            // Forcing right-to-left needs all four stored settings in this state, a device not
            // already detected as Arabic, and system auto-rotate on; the flag can therefore only
            // turn from false to true here.
            if (SettingsStore.isSearchRunning && SettingsStore.defaultIndex == 1 && SettingsStore.isShowNotes && !ArbInfo.isAutoArabic(this) && Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                Configuration config = getResources().getConfiguration();
                // Only the layout direction is taken from the Arabic locale; the configuration's
                // locale itself is not replaced.
                config.setLayoutDirection(new Locale("ar"));
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                isUseRightAutoLang = true;
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB104", ex);
        }
    }

    public void removeAfterFav() {
    }

    public void setEndHistory() {
    }

    public void setHidePortrait(int viewID) {
        // Posts the work to the UI thread, so it may be called from a background thread.
        runOnUiThread(new UiUpdateRunnable(this, viewID, 1));
    }

    public void setLayoutColorAndLang() {
        setLayoutMainLang();
        setLayoutMainColor();
    }


    public void setLayoutMainColor() {
        AppContext.setLayoutStyle(this, null, R.id.mainLayout, false);
    }

    public void setLayoutMainLang() {
        setLayoutLang((LinearLayout) findViewById(R.id.mainLayout));
    }


    public void showProcessorMes() {
        try {
            // When the trial has expired the processor screen is not opened and nothing is shown.
            if (LicenseHelper.isTrialExpired()) {
                return;
            }
            Intent intent = new Intent(this, ArbDbProcessorActivity.class);
            startActivity(intent);
        } catch (Exception ex07) {
            ArbGlobal.addError("DB074", ex07);
        }
    }
}
