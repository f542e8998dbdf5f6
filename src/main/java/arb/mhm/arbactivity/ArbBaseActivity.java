/*
 * Adds several helpers to the compat activity: message and yes/no dialogs, a staged startup
 * sequence counted by timeStart, runtime permission requests, keyboard helpers and an optional
 * two-press back exit. startTimer and indexTime work as a pair: each tick raises timeStart by one,
 * and indexTime fires hooks at fixed values. These are startSetting at 10, reloadLanguageReg at
 * 25, openConnection at 50 and reloadLanguageDB at 60, until showProgram runs at 100. Subclasses
 * override the empty hooks, openConnection and doubleClose to plug in their own work. Answers to
 * showQuestion reach the caller only through the OnSetQuestion listener.
 */
package arb.mhm.arbactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"UnusedReturnValue", "WeakerAccess", "unused"})
public class ArbBaseActivity extends ArbCompatActivity {
    // Armed for 2000 ms after the first back press when isDoubleClose is on.
    private boolean doubleBackToExitPressedOnce = false;
    // When true, leaving by back needs two presses within two seconds.
    public boolean isDoubleClose = false;
    // Set by the base showProgram once the startup counter reaches 100.
    public boolean isShowProgram = false;
    public OnSetQuestion mOnSetQuestion;
    // Startup progress from 0 to 100, raised one step per tick so each == check in indexTime
    // matches exactly once.
    public int timeStart = 0;

    public void showMes(int messageID) {
        try {
            ArbGlobal.showMes(this, messageID);
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }
    }

    public void showMesDialog(int messageID) {
        showMesDialog(getString(messageID));
    }

    public void showQuestion(String message) {
        showQuestion(message, getString(R.string.arb_ok), getString(R.string.arb_cancel));
    }

    public void startTimer() {
        // Default 14 ms between steps, so the 100 steps take roughly 1.4 s plus scheduling delay.
        startTimer(14);
    }

    public void showMes(String message) {
        try {
            ArbGlobal.showMes(this, message);
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }
    }

    public void showMesDialog(final String message) {
        // Posting to the UI thread lets callers on any thread request the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMesDialog2(message);
            }
        });
    }

    public void showQuestion(final String message, final String yesText, final String noText) {
        // Same UI-thread hop as showMesDialog, so questions can be asked from background threads.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                showQuestion2(message, yesText, noText);
            }
        });
    }

    // A Handler is created on the calling thread, so this must run on a thread with a Looper. Each
    // tick starts a new Timer thread, cancelled once its task runs, and posts its work back through
    // that Handler.
    public void startTimer(final int time) {
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        // With time 0 the single tick fires after 1 ms and then loops; otherwise the delay is time
        // milliseconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Time 0 runs all remaining steps inside one posted message. It raises
                            // timeStart and calls indexTime without rescheduling until indexTime
                            // returns false (at 100, or at 50 when openConnection fails). From 0
                            // that means steps 1 to 100 in one pass, ending in showProgram.
                            if (time == 0) {
                                do {
                                    if (timeStart >= 100) return;
                                    timeStart++;
                                } while (indexTime(time, false));
                                return;
                            }
                            // Timed mode does one step per tick; indexTime schedules the next tick
                            // itself, so the chain stops as soon as it returns early at 50 or 100.
                            timeStart++;
                            indexTime(time, true);
                        } catch (Exception ex) {
                            addError("ArbActivity 001", ex);
                        }
                    }
                });
            }
        }, time == 0 ? 1 : time);
    }

    private void setCurrentQuestion(boolean valQuestion) {
        // With no listener set, the answer is dropped.
        if (mOnSetQuestion != null) mOnSetQuestion.onSetQuestion(valQuestion);
    }

    private void showMesDialog2(String message) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(message);
            // Not cancelable, so back or an outside touch cannot close it; only the cancel button
            // can.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton(getString(R.string.arb_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbActivity 010", ex);
        }
    }

    private void showQuestion2(String message, String yesText, String noText) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        // Positive reports true and negative false to the listener; AlertDialog closes itself
        // after either button.
        alertDialogBuilder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    setCurrentQuestion(true);
                } catch (Exception ex) {
                    ArbGlobal.addError("ArbActivity 010", ex);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    setCurrentQuestion(false);
                } catch (Exception ex) {
                    ArbGlobal.addError("ArbActivity 010", ex);
                }
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void addError(String methodName, Exception ex) {
        ArbGlobal.addError(methodName, ex);
    }

    public void addMes(String message) {
        ArbGlobal.addMes(message);
    }

    public boolean checkPermission(@NonNull String permission) {
        try {
            // Requests only when the permission is missing and no rationale is suggested. It
            // returns true just in that case, and false when already granted, when a rationale
            // should be shown, or on error. The result arrives later under request code 23.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 23);
                return true;
            }
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }
        return false;
    }

    public void closeAll() {
        // Finishing alone would leave the process alive; System.exit(0) ends it too.
        super.finish();
        System.exit(0);
    }

    // Hook consulted before back navigation; a subclass returning false blocks leaving.
    public boolean doubleClose() {
        return true;
    }

    public void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }
    }

    public void hideKeyboardStart() {
        try {
            // Keeps the keyboard hidden when the window starts; errors are ignored.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception ex) {
        }
    }

    // Returns false to stop the startup loop, either at 50 when openConnection fails (later stages
    // never run) or at 100 after showProgram. The 75% toast only appears when time is above 1, so
    // fast modes skip it.
    public boolean indexTime(int time, boolean loopTime) {
        try {
            if (timeStart == 10) startSetting();
            if (timeStart == 25) reloadLanguageReg();
            if (timeStart == 50 && !openConnection()) return false;
            if (timeStart == 60) reloadLanguageDB();
            if (timeStart == 75 && time > 1) {
                ArbGlobal.showMes(this, getString(R.string.arb_loading) + " 75%");
            }
            if (timeStart >= 100) {
                showProgram();
                return false;
            }

            // Only the timed mode reschedules here; the time-0 loop in startTimer drives itself.
            if (loopTime) startTimer(time);
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }

        // Also true after an exception, so the time-0 loop keeps going past a failing hook.
        return true;
    }

    @Override
    public void onBackPressed() {
        // First press shows the press-again message and arms the flag for 2000 ms; a second press
        // inside that window goes to doubleClose and then the normal back handling.
        if (isDoubleClose) {
            if (doubleBackToExitPressedOnce) {
                if (doubleClose()) super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;

            ArbGlobal.showMes(this, R.string.arb_press_again_exit);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            if (doubleClose()) super.onBackPressed();
        }
    }

    public boolean openConnection() {
        return true;
    }

    public boolean permissionBLUETOOTH() {
        // Asks for both permissions but returns only the second request's result.
        checkPermission(Manifest.permission.BLUETOOTH);
        return checkPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }

    public boolean permissionFullWifi() {
        checkPermission(Manifest.permission.INTERNET);
        checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);
        checkPermission(Manifest.permission.CHANGE_WIFI_STATE);
        checkPermission(Manifest.permission.ACCESS_WIFI_STATE);
        // All five are requested in turn; only the last one's result is returned.
        return checkPermission(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    public boolean permissionREAD_PHONE_STATE() {
        return checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public boolean permissionWRITE_EXTERNAL_STORAGE() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void reloadLanguageDB() {
    }

    public void reloadLanguageReg() {
    }

    public void setOnSetQuestion(OnSetQuestion onSetQuesion) {
        mOnSetQuestion = onSetQuesion;
    }

    public void showKeyboard(EditText editText) {
        try {
            // Shows the keyboard only when some view already has focus; editText itself is not
            // given focus here.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        } catch (Exception ex) {
            addError("ArbActivity 001", ex);
        }
    }

    public void showProgram() {
        // Base version only records the flag; subclasses override it to reveal their content when
        // startup reaches 100.
        isShowProgram = true;
    }

    public void startAdsHeight(int height) {
    }

    public void startSetting() {
    }

    @SuppressWarnings({"EmptyMethod", "RedundantSuppression"})
    public interface OnSetQuestion {
        void onSetQuestion(boolean valQuestion);
    }
}
