package acc.db.accapp;

import acc.db.tasks.TaskRunner;

import android.app.ProgressDialog;
import android.widget.Button;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The login of the main menu. LoginThread checks the licence and logs in by itself where the
 * program allows it; otherwise TaskRunner 7 builds the login dialog (alertDialog) on this object.
 * The user name and password typed there are checked on a background thread (runInBackground,
 * through BackgroundTask4); a device with a registered fingerprint can fill them by a scan.
 */
public final class FingerprintDialog {

    /** The login name is remembered for the next login. */
    public static boolean isSaveUser = true;
    /** A fingerprint scan is running. */
    public static boolean authInProgress = false;

    public final AppMenuBase activity;
    public AlignedDialog alertDialog;
    /** The login check is running; an option chosen meanwhile clears it to stop the login. */
    public boolean running = false;
    /** The login dialog comes back when it is closed while nobody is logged in. */
    public boolean shouldShow = true;
    /** This device has a fingerprint registered for the saved user, so the login waits for it. */
    public boolean awaitingFingerprint;

    public FingerprintDialog(AppMenuBase activity) {
        this.activity = activity;
        // Both a stored fingerprint GUID and a saved login name are needed before the dialog waits
        // for a scan. Without either, the login is by password only.
        awaitingFingerprint = !SettingsStore.fingerprintGUID.equals("00000000-0000-0000-0000-000000000000")
                && !SettingsStore.loginUserName.equals("");
    }

    /** The login ends without a user: the reason is shown and the database list comes back. */
    public static void finishWithMessage(String message) {
        // An empty message skips the popup, but the database list is still shown and is passed the
        // same message.
        AppMenuBase menu = AppContext.mainActivity;
        if (!message.equals(""))
            AppContext.showMessage(message);
        menu.showDatabaseManagement(false, message);
    }

    /** True when the login was stopped (an option of the dialog was chosen) while it ran. */
    public static boolean checkCancelled(FingerprintDialog session) {
        // Any code that sets running to false counts here as a cancel, including the normal end in
        // onLoginDone.
        return !session.running;
    }

    public static void onLoginDone(FingerprintDialog session) {
        // After this, checkCancelled reports true for this session.
        session.running = false;
    }

    /** Restarts the fingerprint scan of the login dialog. */
    public static void retryScan(FingerprintDialog dialog) {
        dialog.awaitingFingerprint = true;
        dialog.startFingerprint();
    }

    /**
     * Checks the user name and password of the dialog; runs on BackgroundTask4 0, which enables
     * the login button again afterwards. A wrong pair is refused with a message and the dialog
     * stays.
     */
    public static void runInBackground(FingerprintDialog dialog) {
        try {
            // The dialog views are looked up on this background thread. If alertDialog is not
            // built yet, the exception is logged as DB084.
            ArbDBEditText userEdit = dialog.alertDialog.findViewById(R.id.ed_loginIdLogin);
            ArbDBEditText passwordEdit = dialog.alertDialog.findViewById(R.id.ed_PWLogin);
            // The name is trimmed but the password is not, so spaces in a password count.
            String user = userEdit.getText().toString().trim();
            String pass = passwordEdit.getText().toString();
            if (dialog.activity.setUserSql(user, user, pass)) {
                // The name and password are saved only after a successful check, and only when
                // automatic login is on. The password is stored in its encrypted form.
                if (SettingsStore.isLoginUserAuto) {
                    SettingsStore.loginUserName = user;
                    SettingsStore.loginUserPass = ArbSQLGlobal.encrypt(pass);
                    SettingsStore.saveSettings();
                }
                // shouldShow is cleared first so closing the dialog does not bring it back.
                // TaskRunner 6 is posted because this method runs off the UI thread.
                dialog.shouldShow = false;
                dialog.activity.runOnUiThread(new TaskRunner(dialog, 6));
            } else {
                // shouldShow stays true here, so the dialog remains for another try.
                AppContext.showMessage(R.string.error_login);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB084", ex);
        }
    }

    /** The login button: the check runs behind a wait dialog, the button is off meanwhile. */
    public void submit(Button button) {
        try {
            // The button is disabled before the task starts so a second press cannot start a
            // second check. BackgroundTask4 enables it again.
            button.setEnabled(false);
            ProgressDialog pd = ProgressDialog.show(activity, "", activity.getLang(R.string.loading_please_wait), true);
            new BackgroundTask4(this, button, pd, 0).start();
        } catch (Exception ex) {
            ArbGlobal.addError("DB084", ex);
        }
    }

    /** The option to log in by password instead of the fingerprint. */
    public void onTagSelected(android.view.View view) {
        // authInProgress is static, so clearing it here ends the scan state for every login
        // dialog.
        awaitingFingerprint = false;
        authInProgress = false;
        alertDialog.findViewById(R.id.ed_PWLogin).requestFocus();
    }

    /** Fills the login dialog: the password gets the focus when a name is given, and a device
     * with a registered fingerprint starts its scan. */
    public void refreshView() {
        try {
            ArbDBEditText userEdit = alertDialog.findViewById(R.id.ed_loginIdLogin);
            // A name that is already filled in sends the focus straight to the password.
            if (!userEdit.getText().toString().equals(""))
                alertDialog.findViewById(R.id.ed_PWLogin).requestFocus();
            if (awaitingFingerprint)
                startFingerprint();
        } catch (Exception ex) {
            ArbGlobal.addError("DB331", ex);
        }
    }

    // the scan runs on one helper; its result goes to a second one, whose onFinished fills the
    // saved name and password and presses login
    public void startFingerprint() {
        try {
            // The flag is set before the helpers are made. The catch clears it again so a failed
            // start does not leave a scan marked as running.
            authInProgress = true;
            // result holds the dialog views and the saved name and stored password that its
            // onFinished fills in. Its field names are used for these values as they stand.
            FingerprintAuthHelper result = new FingerprintAuthHelper();
            result.dialogHolder = this;
            result.keyStore = alertDialog.findViewById(R.id.textMessage);
            result.cipher = alertDialog.findViewById(R.id.fingerprintImage);
            result.callback = alertDialog.findViewById(R.id.btnLogin);
            result.keyGenerator = alertDialog.findViewById(R.id.ed_loginIdLogin);
            result.cryptoObject = alertDialog.findViewById(R.id.ed_PWLogin);
            result.fingerprintManager = SettingsStore.loginUserName;
            result.keyguardManager = SettingsStore.loginUserPass;
            // This second helper runs the scan and hands its outcome to result through callback.
            FingerprintAuthHelper helper = new FingerprintAuthHelper();
            helper.callback = result;
            helper.startAuth(activity);
        } catch (Exception ex) {
            authInProgress = false;
            ArbGlobal.addError("DB083", ex);
        }
    }
}
