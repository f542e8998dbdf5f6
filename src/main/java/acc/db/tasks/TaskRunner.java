/*
 * Bundles many small follow-up actions into one Runnable, picked by the kind given at
 * construction, each acting on a target of a type specific to that kind. Callers hand instances to
 * runOnUiThread or similar schedulers. BillColorAdapter posts kind 0 after coloring, and kind 28
 * reposts itself as kind 27 on the printer screen's UI thread. Several kinds reach their real
 * object through fields of the target (owner, target, first, second, payload), so the target must
 * be built with those fields set. Some branches catch and log failures under a code; the rest let
 * exceptions leave run.
 */
package acc.db.tasks;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AlignedDialog;
import acc.db.accapp.AppContext;
import acc.db.accapp.ArbDBEditText;
import acc.db.accapp.ArbDbProcessorActivity;
import acc.db.accapp.AssembleMaterialsAdapter;
import acc.db.accapp.AsyncTaskRunner;
import acc.db.accapp.BackgroundTask4;
import acc.db.accapp.BackupFiles;
import acc.db.accapp.BaseActivity;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.BaseRecordActivity;
import acc.db.accapp.BillActivity;
import acc.db.accapp.BillItemAdapter;
import acc.db.accapp.Bonds;
import acc.db.accapp.CardBranchs;
import acc.db.accapp.CardMaterials;
import acc.db.accapp.CardPrinters;
import acc.db.accapp.CodedSpinner;
import acc.db.accapp.CursorUiTask;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.AppMenuBase;
import acc.db.accapp.DbUpdateThread;
import acc.db.accapp.DelayedPostTask;
import acc.db.accapp.DialogClickListener;
import acc.db.accapp.DialogClickListener4;
import acc.db.accapp.DismissAction;
import acc.db.accapp.FingerprintDialog;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.LicenseInfo;
import acc.db.accapp.LoginClickListener;
import acc.db.accapp.LoginThread;
import acc.db.accapp.LongClickHandler4;
import acc.db.accapp.OfflineSync;
import acc.db.accapp.PermissionActivity;
import acc.db.accapp.PosGuidCheckThread;
import acc.db.accapp.PosScreen;
import acc.db.accapp.R;
import acc.db.accapp.ReportSettings;
import acc.db.accapp.SearchDialog;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.SyncThread;
import acc.db.accapp.UiRunnable;
import acc.db.accapp.UiTaskRunnable;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.printer.EpsonPrinter;
import app.printer.LegacyEpsonPrinter;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;


// Runs one of several small actions, chosen by kind, on the given target.
public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run. Any value other than 0 through 28, negatives included, falls to
     * the default branch.
     */
    public final int kind;
    /**
     * Its required runtime type depends on kind. A mismatch throws ClassCastException, which is
     * logged only in branches wrapped in try.
     */
    public final Object target;

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Redraws a BillColorAdapter after applyBillColors has written new item colors.
            case 0:
                try {
                    BillColorAdapter adapter = (BillColorAdapter) target;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc018", e);
                }
                break;
            case 1:
                DelayedPostTask task = (DelayedPostTask) target;
                try {
                    PosScreen posScreen = (PosScreen) task.target;
                    // Keeps a repeating cycle alive. While the screen is showing, it advances only
                    // if active and schedules a fresh DelayedPostTask 15000 ms (15 s) later. Once
                    // showing turns false, nothing is rescheduled and the cycle ends.
                    if (posScreen.showing) {
                        if (posScreen.active) {
                            posScreen.showNextItem();
                        }

                        Handler handler = new Handler();
                        UiRunnable.scheduleOnce(new DelayedPostTask(posScreen, handler, 0), 15000L);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1197", e);
                }
                break;
            // The record activity is the owner of a DbUpdateThread.
            case 2:
                ((BaseRecordActivity) ((DbUpdateThread) target).owner).startNewRecord();
                break;
            // The record activity is the target of a BackgroundTaskRunner.
            case 3:
                ((BaseRecordActivity) ((BackgroundTaskRunner) target).target).showSearchDialog();
                break;
            case 4: {
                AsyncTaskRunner runner = (AsyncTaskRunner) target;
                // The three calls run in this order. If one throws, the later ones are skipped and
                // the error is logged as DB009.
                try {
                    ((BaseRecordActivity) runner.target).onPreLoad();
                    ((BaseRecordActivity) runner.target).clearForm();
                    ((BaseRecordActivity) runner.target).refreshControls();
                } catch (Exception e) {
                    ArbGlobal.addError("DB009", e);
                }
                break;
            }
            case 5: {
                BaseActivity activity = (BaseActivity) target;

                // Starts an AsyncTaskRunner of kind 1 for the given activity.
                new AsyncTaskRunner(activity, 1).start();
                break;
            }
            case 6: {
                FingerprintDialog dialog = (FingerprintDialog) target;

                try {
                    if (dialog.alertDialog != null) {
                        dialog.alertDialog.dismiss();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB083", e);
                }

                // Runs even when the dismiss above failed, so the keyboard is hidden either way.
                AppContext.mainActivity.hideKeyboard();
                break;
            }
            case 7: {
                // Builds a new login dialog each time this runs and stores it on the LoginThread's
                // session, replacing any earlier one.
                FingerprintDialog fingerhandler = ((LoginThread) target).session;

                try {
                    fingerhandler.alertDialog = new AlignedDialog(AppContext.mainActivity, R.layout.setting_login, 0);
                    String title = AppContext.getLang(R.string.login);

                    // In demo mode the title becomes the login text followed by " / " and the demo
                    // text.
                    if (LicenseInfo.isDemo()) {
                        title += " / " + AppContext.getLang(R.string.demo);
                    }

                    fingerhandler.alertDialog.setTitleText(title);

                    ArbDBEditText usernameEdit = fingerhandler.alertDialog.findViewById(R.id.ed_loginIdLogin);
                    ArbDBEditText passwordEdit = fingerhandler.alertDialog.findViewById(R.id.ed_PWLogin);

                    // The default user is the first fixed name when pendingCount is 1, else Admin.
                    // A limited user, outside billingMode 10, gets the second pair instead.
                    // Example: pendingCount 2, limited user, billingMode 1 gives General.
                    String defaultUser;
                    if (SettingsStore.pendingCount == 1) {
                        defaultUser = "مدير";
                    } else {
                        defaultUser = "Admin";
                    }

                    if (AppContext.isLimitedUser() && AccountUtils.billingMode != 10) {
                        if (SettingsStore.pendingCount == 1) {
                            defaultUser = "عام";
                        } else {
                            defaultUser = "General";
                        }
                    }

                    String loginUser = SettingsStore.loginUser;
                    // A stored login user always wins over the defaults; an empty one falls back
                    // to them.
                    if (loginUser.equals("")) {
                        loginUser = defaultUser;
                    }
                    usernameEdit.setText(loginUser);

                    Button btnLogin = fingerhandler.alertDialog.findViewById(R.id.btnLogin);
                    // Login and cancel share listener kind 0 and carry tags 1 and 0.
                    btnLogin.setTag(1);
                    btnLogin.setOnClickListener(new LoginClickListener(fingerhandler, 0));

                    Button btnCancel = fingerhandler.alertDialog.findViewById(R.id.btnCancelLogin);
                    btnCancel.setTag(0);
                    btnCancel.setOnClickListener(new LoginClickListener(fingerhandler, 0));

                    // A long press on cancel is handled separately, by LongClickHandler4 kind 5.
                    btnCancel.setOnLongClickListener(new LongClickHandler4(fingerhandler, 5));

                    TextView textViewPolicy = fingerhandler.alertDialog.findViewById(R.id.txtPrivacyPolcy);
                    boolean startUser;
                    try {
                        // Shows the users row only when billingMode is 1, 11, 12 or 13, the trial
                        // has not expired, the app is not in demo mode and the database is SQLite2
                        // or MySQL. Any exception in these checks counts as false.
                        int mode = AccountUtils.billingMode;
                        startUser = (mode == 1
                                || mode == 12
                                || mode == 13
                                || mode == 11)
                                && !LicenseHelper.isTrialExpired()
                                && !LicenseInfo.isDemo()
                                && (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2
                                || AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MySQL);
                    } catch (Exception e) {
                        ArbGlobal.addError("DB084", e);
                        startUser = false;
                    }

                    if (startUser) {
                        fingerhandler.alertDialog.findViewById(R.id.llUsers).setVisibility(View.VISIBLE);

                        TextView txtUsers = fingerhandler.alertDialog.findViewById(R.id.txtUsersLogin);
                        txtUsers.setOnClickListener(new LoginClickListener(fingerhandler, 1));
                    }

                    // The dismiss listener and refreshView are set up before show, so the dialog
                    // is complete when it appears.
                    fingerhandler.alertDialog.setOnDismissListener(new DismissAction(fingerhandler, 1));

                    fingerhandler.refreshView();

                    // Don't close if the user taps outside
                    fingerhandler.alertDialog.setCanceledOnTouchOutside(false);
                    fingerhandler.alertDialog.show();
                } catch (Exception e) {
                    ArbGlobal.addError("DB331", e);
                }

                break;
            }
            case 8: {
                // Undoes a busy state: the view held in payload is re-enabled and the progress
                // dialog cancelled. Failures here are ignored.
                BackgroundTask4 backgroundTask = (BackgroundTask4) target;

                try {
                    ((View) backgroundTask.payload).setEnabled(true);
                    ((ProgressDialog) backgroundTask.progressDialog).cancel();
                } catch (Exception e) {
                }
                break;
            }
            case 9: {
                // After a failed lookup the field is emptied and a not-found message is shown.
                ArbDBEditText holder = (ArbDBEditText) target;
                holder.setText("");
                AppContext.showMessage(R.string.not_found);
                break;
            }
            case 10:
                try {
                    // The SyncThread carries the menu in first, the activity class in second and
                    // the report settings array in fifth.
                    SyncThread syncThread = (SyncThread) target;
                    ((AppMenuBase) syncThread.first).showActivity((Class) syncThread.second, (ReportSettings[]) syncThread.fifth);
                } catch (Exception e) {
                    ArbGlobal.addError("DB351", e);
                }
                break;
            case 11: {
                // The runner's argument is passed as the String to showDatabaseManagement,
                // together with false.
                BackgroundTaskRunner runner = (BackgroundTaskRunner) target;
                ((AppMenuBase) runner.target).showDatabaseManagement(false, (String) runner.argument);
                break;
            }
            case 12: {
                final PermissionActivity activity = (PermissionActivity) target;

                // Opens ArbDbProcessorActivity from the permission screen. A failure to start it
                // is ignored.
                try {
                    Intent intent = new Intent(activity, ArbDbProcessorActivity.class);
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            }
            case 13: {
                // Marks the search field initialized.
                DbSearchEditText searchEdit = (DbSearchEditText) target;
                if (!searchEdit.initialized) {
                    searchEdit.initialized = true;
                }
                break;
            }
            case 14: {
                try {
                    // Cases 14 and 15 read the same PosGuidCheckThread fields. They differ only in
                    // the owner: a DbSearchEditText opens a record intent, a SearchDialog opens a
                    // card.
                    PosGuidCheckThread posGuidThread = (PosGuidCheckThread) target;
                    DbSearchEditText searchEdit = (DbSearchEditText) posGuidThread.owner;
                    searchEdit.openRecordIntent(posGuidThread.guid, posGuidThread.targetGuid, (Class) posGuidThread.extra);
                } catch (Exception e) {
                    ArbGlobal.addError("DB358", e);
                }
                break;
            }
            case 15: {
                try {
                    PosGuidCheckThread posGuidThread = (PosGuidCheckThread) target;
                    ((SearchDialog) posGuidThread.owner).openCard(posGuidThread.guid, posGuidThread.targetGuid, (Class) posGuidThread.extra);
                } catch (Exception e) {
                    ArbGlobal.addError("DB358", e);
                }
                break;
            }
            case 16: {
                CodedSpinner spinner = (CodedSpinner) target;
                // Enables event handling on the spinner with value 2.
                spinner.enableEvent(2);
                break;
            }
            case 17: {
                final SyncThread syncThread = (SyncThread) target;
                // Cleared when no backup was shared, so the offline tables get dropped
                boolean exported = true;

                try {
                    final BaseActivity2 activity = (BaseActivity2) syncThread.first;
                    // A backup is shared only when isShowReports is set, mainDb exists and there
                    // are local offline records. If sharing fails, the error is shown but exported
                    // stays true, so the offline tables are kept.
                    if (SettingsStore.isShowReports && AppContext.mainDb != null
                            && OfflineSync.countLocalRecords().hasAny()) {
                        try {
                            AccountUtils.shareBackup(activity,
                                    BackupFiles.createBackupFile(activity, AppContext.mainDb, true, true));
                        } catch (Exception e) {
                            ArbGlobal.addError("DB400", e);
                            AppContext.showMessage(e.getMessage());
                        }
                    } else {
                        exported = false;
                    }

                    // The sync alert is passed to showMessage and also shown in a dialog that
                    // cannot be cancelled; its OK and Close buttons use DialogClickListener4 kinds
                    // 17 and 18.
                    AppContext.showMessage(R.string.sync_alert);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(AppContext.getLang(R.string.sync_alert));
                    builder.setCancelable(false);
                    builder.setPositiveButton(AppContext.getLang(R.string.acc_ok), new DialogClickListener4(17));
                    builder.setNeutralButton(AppContext.getLang(R.string.close), new DialogClickListener4(18));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The drop runs right after show returns, without waiting for a button press.
                    if (!exported) {
                        OfflineSync.dropOfflineTables();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB400", e);
                }
                break;
            }
            case 18: {
                try {
                    SyncThread syncThread = (SyncThread) target;
                    ((BaseActivity2) syncThread.second).quit();
                } catch (Exception e) {
                    ArbGlobal.addError("DB197", e);
                }
                break;
            }
            case 19:
                try {
                    // Redraws the materials list once its data has changed.
                    AssembleMaterialsAdapter adapter = (AssembleMaterialsAdapter) target;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                break;
            case 20:
                try {
                    // Redraws the bill items list once its data has changed.
                    BillItemAdapter adapter = (BillItemAdapter) target;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                break;
            case 21:
                // The DialogClickListener is reached through the AsyncTaskRunner's target. There
                // is no try, so a failure leaves run.
                DialogClickListener clickListener = (DialogClickListener) ((AsyncTaskRunner) target).target;
                clickListener.owner.createNewRecord();
                break;
            case 22:
                ((BillActivity) ((CursorUiTask) target).target).createNewRecord();
                break;
            case 23:
                ((Bonds) ((CursorUiTask) target).target).createNewRecord();
                break;
            case 24: {
                CardBranchs cardBranchs = (CardBranchs) target;
                // Loads the screen image and the three photos from the GUIDs already stored on the
                // card.
                cardBranchs.loadScreenImage(cardBranchs.screenGuid);
                cardBranchs.loadPhoto00Image(cardBranchs.photo00Guid);
                cardBranchs.loadPhoto01Image(cardBranchs.photo01Guid);
                cardBranchs.loadPhoto02Image(cardBranchs.photo02Guid);

                break;
            }
            case 25:
                try {
                    CardMaterials activity = (CardMaterials) target;
                    // Attaches the already built list adapter to the result list.
                    activity.resultList.setAdapter(activity.listAdapter);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                break;
            case 26:
                // Resets the printer screen after a search: the server field is emptied and
                // enabled, and the progress bar is hidden.
                AsyncTaskRunner monitor = (AsyncTaskRunner) target;
                ((CardPrinters) monitor.target).serverEdit.setText("");
                ((CardPrinters) monitor.target).serverEdit.setEnabled(true);
                ((CardPrinters) monitor.target).progressBar.setVisibility(View.GONE);
                break;
            case 27: {
                // The target is the kind 28 runner, whose own target is a BackgroundTask4 holding
                // the CardPrinters screen in owner and a LegacyEpsonPrinter in payload.
                TaskRunner taskRunner = (TaskRunner) target;
                ((CardPrinters) ((BackgroundTask4) taskRunner.target).owner).serverEdit.setText(((LegacyEpsonPrinter) ((BackgroundTask4) taskRunner.target).payload).deviceTarget);
                int type = ((LegacyEpsonPrinter) ((BackgroundTask4) taskRunner.target).payload).portType;
                // Port type 1 selects spinner entry 0, type 2 selects entry 1, type 3 selects
                // entry 2, and any other type also selects entry 1. For type 2 the server field is
                // rewritten without "TCP:", so TCP:abc becomes abc.
                if (type == 1) {
                    ((CardPrinters) ((BackgroundTask4) taskRunner.target).owner).contactSpinner.setSelection(0);
                    ArbGlobal.addMes("TypeConnection: Bluetooth");
                } else if (type == 2) {
                    ((CardPrinters) ((BackgroundTask4) taskRunner.target).owner).contactSpinner.setSelection(1);
                    ArbGlobal.addMes("TypeConnection: Network");
                    ((CardPrinters) ((BackgroundTask4) taskRunner.target).owner).serverEdit.setText(((LegacyEpsonPrinter) ((BackgroundTask4) taskRunner.target).payload).deviceTarget.replace("TCP:", ""));
                } else if (type == 3) {
                    ((CardPrinters) ((BackgroundTask4) taskRunner.target).owner).contactSpinner.setSelection(2);
                    ArbGlobal.addMes("TypeConnection: USB");
                } else {
                    ((CardPrinters) ((BackgroundTask4) taskRunner.target).owner).contactSpinner.setSelection(1);
                    ArbGlobal.addMes("TypeConnection: None");
                }

                break;
            }
            case 28:
                try {
                    BackgroundTask4 backgroundTask = (BackgroundTask4) target;
                    ((CardPrinters) backgroundTask.owner).runOnUiThread(new TaskRunner(this, 27));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc452", e);
                }
                break;
            default:
                // Every kind not matched above lands here, so the target must be a UiTaskRunnable
                // wrapping a BackgroundTask4 with an EpsonPrinter payload.
                UiTaskRunnable uiTask = (UiTaskRunnable) target;
                ((CardPrinters) ((BackgroundTask4) uiTask.target).owner).serverEdit.setText(((EpsonPrinter) ((BackgroundTask4) uiTask.target).payload).deviceTarget);
                ArbGlobal.addMes("modelPrinter: " + String.valueOf(((EpsonPrinter) ((BackgroundTask4) uiTask.target).payload).billCount));
                ((CardPrinters) ((BackgroundTask4) uiTask.target).owner).modelSpinner.setSelection(((EpsonPrinter) ((BackgroundTask4) uiTask.target).payload).billCount);
                int type = ((EpsonPrinter) ((BackgroundTask4) uiTask.target).payload).portType;
                if (type == 1) {
                    ((CardPrinters) ((BackgroundTask4) uiTask.target).owner).contactSpinner.setSelection(0);
                    ArbGlobal.addMes("TypeConnection: Bluetooth");
                } else if (type == 2) {
                    ((CardPrinters) ((BackgroundTask4) uiTask.target).owner).contactSpinner.setSelection(1);
                    ArbGlobal.addMes("TypeConnection: Network");
                    ((CardPrinters) ((BackgroundTask4) uiTask.target).owner).serverEdit.setText(((EpsonPrinter) ((BackgroundTask4) uiTask.target).payload).deviceTarget.replace("TCP:", ""));
                } else if (type == 3) {
                    ((CardPrinters) ((BackgroundTask4) uiTask.target).owner).contactSpinner.setSelection(2);
                    ArbGlobal.addMes("TypeConnection: USB");
                } else {
                    ((CardPrinters) ((BackgroundTask4) uiTask.target).owner).contactSpinner.setSelection(1);
                    ArbGlobal.addMes("TypeConnection: None");
                }
        }
    }
}
