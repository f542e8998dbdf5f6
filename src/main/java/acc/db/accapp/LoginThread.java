/*
 * Runs login checks on a background thread in a fixed order and stops at the first failure,
 * showing its message. The checks are a set license flag, cancellation, a blocked activation and
 * an expired trial under the database-version rules. It may then log in as Admin automatically, or
 * log in with the saved auto-login user. If neither succeeds, it posts a login dialog task to the
 * main activity's UI thread. The progress dialog is cancelled on every exit, including the early
 * returns.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class LoginThread extends Thread
{
public final FingerprintDialog session;
public final ProgressDialog progressDialog;

@Override
public final void run()
{
FingerprintDialog session = this.session;
Dialog progressDialog = this.progressDialog;
try
{
// The running flag is set before any check runs.
session.running = true;
AppContext.mainActivity.runOnUiThread(new DeferredAction(1));
// Stays true until a setUserSql call succeeds; if it is still true at the end, the login dialog
// task is posted.
boolean needsCheckAdmins = true;
try
{
// A set license flag ends the login with an empty message.
if (LicenseHelper.readLicenseFlag())
{
FingerprintDialog.finishWithMessage("");
return;
}
}
catch (Exception err)
{
ArbGlobal.addError("DB405", err);
}
//cancel after get fingerPrint
if (FingerprintDialog.checkCancelled(session)) return;
//check blocked
if (LicenseHelper.activationState.isBlocked)
{
FingerprintDialog.finishWithMessage(AppContext.getLang(R.string.blocked));
return;
}
//check trial version
if (AccountUtils.getDbVersion() == 2 && LicenseHelper.isTrialExpired())
{
FingerprintDialog.finishWithMessage(AppContext.getLang(R.string.trialExpired));
return;
}
// With any nonzero version and an expired trial, login also stops, unless the database is SQLite2
// and no license is required. The message adds the free-version note.
if (AccountUtils.getDbVersion() != 0 && LicenseHelper.isTrialExpired()
&& (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.SQLite2 || LicenseHelper.requiresLicense()))
{
FingerprintDialog.finishWithMessage(AppContext.getLang(R.string.trialExpired) + "\n" + AppContext.getLang(R.string.trialExpiredFree));
return;
}
//check Admin
int count;
//if AdminMode
if (AccountUtils.allBranches)
if (LicenseHelper.isTrialExpired())
{
count = AppContext.getDb().getCount("Users");
// With no users, the create-admin message is shown ten times and needsCheckAdmins stays true. With
// two or more users, nothing happens here.
if (count == 0)
{
for (int i = 0; i < 10; i++)
AppContext.showMessage(R.string.createAdmin);
}
else if (count == 1)
{
//create Auto, just by set User-Pass empty
ArbGlobal.addMes("ArbDbLogin: Admin");
// With exactly one user, this logs in as Admin with an empty password; success clears
// needsCheckAdmins.
needsCheckAdmins = !AppContext.mainActivity.setUserSql("Admin", "مدير", "");
}
}
//check users
if (needsCheckAdmins)
{
// Auto-login needs both a saved user name and the auto flag. The stored password is decrypted
// first.
if (!SettingsStore.loginUserName.equals("")
&& SettingsStore.isLoginUserAuto)
{
String user = SettingsStore.loginUserName;
String pass = ArbSQLGlobal.decrypt(SettingsStore.loginUserPass);
needsCheckAdmins = !AppContext.mainActivity.setUserSql(user, user, pass);
}
}
// Runs even when login failed, before the dialog task is posted.
FingerprintDialog.onLoginDone(session);
//Login Dialog if Error Login Auto
if (needsCheckAdmins)
AppContext.mainActivity.runOnUiThread(new acc.db.tasks.TaskRunner(this, 7));
} catch (Exception err)
{
ArbGlobal.addError("DB042", err);
} finally
{
// Runs after early returns as well, since it sits in finally.
progressDialog.cancel();
}
}

public LoginThread(FingerprintDialog session, ProgressDialog progressDialog)
{
this.session = session;
this.progressDialog = progressDialog;
}
}
