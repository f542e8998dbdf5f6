/*
 * Runs one UI action chosen by an integer kind against a target object whose expected type depends
 * on that kind. Callers post it to the UI thread, as DatabaseSyncStarter does with kind 14. Kinds
 * 0 to 23 each have a case, and any other kind shuts down a printer. Kinds 3, 6 and 17 keep a
 * repeating tick alive: each tick uses scheduleOnce to schedule a fresh DelayedPostTask, so the
 * tick stops as soon as one run declines to schedule the next. Most cases catch exceptions and log
 * them with ArbGlobal.addError, but cases 7, 9, 19 and 22 let exceptions escape from run.
 */
package acc.db.accapp;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.printer.Printer;

import java.util.Timer;
import java.util.TimerTask;

import app.printer.LegacyEpsonPrinter;
import app.printer.DiscoveryHandler;
import acc.db.tasks.BackgroundTaskRunner;

/**
 * Runs one of several UI actions, selected by kind, against the given target.
 */
public final class UiRunnable implements Runnable {
    /**
     * Selects the switch branch; it is fixed at construction, so each instance performs exactly
     * one action.
     */
    public final int kind;
    /**
     * Untyped on purpose: each branch casts it to its own expected class. A kind paired with the
     * wrong target type throws ClassCastException, which is logged only where that branch's cast
     * sits inside a try.
     */
    public final Object target;

    /**
     * The argument order is target first, then kind, which is the reverse of the field order.
     */
    public UiRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Runs the task once after the delay, then cancels its Timer so no idle timer thread is left
    // behind by each tick.
    public static void scheduleOnce(final TimerTask task, long delay) {
        // A new Timer is created per call and owns one background thread, so the task runs on that
        // thread rather than on the caller's thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The finally block cancels the timer even when the task throws, so a failing
                    // tick cannot leave the timer thread alive.
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    // Posted by AsyncTaskRunner 9 with the sales screen that asked for the password.
                    PosSalesBase owner = (PosSalesBase) this.target;
                    // The cast sits inside the try, so a target of the wrong type is logged rather
                    // than thrown.
                    owner.showNotesDialog();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1084", e);
                }
                break;
            case 1: {
                try {
                    // Kinds 1, 12 and 23 run identical code, refreshing a DataListAdapter.
                    DataListAdapter owner = (DataListAdapter) this.target;
                    owner.notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
            }
            break;
            case 2: {
                ItemEditor owner = (ItemEditor) this.target;
                try {
                    owner.notifyDataSetChanged();
                    // The data-change notification comes before onBeforeSave, so host2 is called
                    // after the editor's own views have been refreshed.
                    owner.host2.onBeforeSave();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
            }
            break;
            case 3: {
                DelayedPostTask owner = (DelayedPostTask) this.target;
                try {
                    PosCustomerPresentation innerOwner = (PosCustomerPresentation) owner.target;
                    if (!innerOwner.orderEnabled) {
                        ArbGlobal.addMes("Exit isEnableOrder: False");
                        // This break leaves the switch without scheduling another tick, so
                        // disabling orders also stops the page counter loop.
                        break;
                    }
                    innerOwner.pageIndex++;
                    // The screen restarts on any tick where the counter is above ten times
                    // timerScreenSaver. For example, with timerScreenSaver 3 the threshold is 30,
                    // so the first restart happens when pageIndex reaches 31.
                    if (innerOwner.pageIndex > (AccountSelection.timerScreenSaver * 10)) {
                        innerOwner.restartScreen();
                    }
                    PosCustomerPresentation nextOwner = (PosCustomerPresentation) owner.target;
                    Handler h2 = new Handler();
                    // The next tick is queued one second later; without this the counter would
                    // advance only once.
                    scheduleOnce(new DelayedPostTask(nextOwner, h2, 4), 1000L);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc696", ex);
                }
            }
            break;
            case 4: {
                AlignedDialog owner = (AlignedDialog) this.target;
                try {
                    if (owner.isShowing()) {
                        owner.cancel();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc503", ex);
                }
            }
            break;
            case 5: {
                BackgroundTask2 owner = (BackgroundTask2) this.target;
                try {
                    ((PosOrder) owner.target).partList.setAdapter(((PosOrder) owner.target).lineAdapter);
                    if (owner.blocking) {
                        PosOrderAdapter adapter = ((PosOrder) owner.target).lineAdapter;
                        SelectionRunnable action = new SelectionRunnable(adapter, 0);
                        adapter.activity.runOnUiThread(action);
                    } else {
                        PosOrderAdapter adapter = ((PosOrder) owner.target).lineAdapter;
                        // An empty adapter gets no selection action in the non-blocking path,
                        // while the blocking path always posts kind 0.
                        if (adapter.count != 0) {
                            SelectionRunnable action = new SelectionRunnable(adapter, 1);
                            adapter.activity.runOnUiThread(action);
                        }
                    }
                    if (((PosOrder) owner.target).lineAdapter.hasHighlight) {
                        // The completion listener releases the player after the sound finishes, so
                        // each highlighted add creates a player and disposes of it.
                        MediaPlayer mp = MediaPlayer.create((PosOrder) owner.target, R.raw.newadd);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer p) {
                                p.release();
                            }
                        });
                        mp.start();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc270", ex);
                }
            }
            break;
            case 6: {
                DelayedPostTask owner = (DelayedPostTask) this.target;
                try {
                    PosOrder posOrder = (PosOrder) owner.target;
                    if (posOrder.autoRefresh) {
                        posOrder.pendingCount++;
                        // The refresh fires once pendingCount exceeds updateTime and then resets
                        // the counter. For example, with updateTime 5 the sixth tick posts
                        // ActionRunnable kind 10 and the count returns to 0.
                        if (posOrder.pendingCount > AccountSelection.updateTime) {
                            posOrder.pendingCount = 0;
                            // The refresh is posted rather than run inline, so the autoRefresh
                            // check below sees the flag as it stands now, not after the refresh.
                            posOrder.runOnUiThread(new ActionRunnable(false, 10, posOrder));
                        }
                        PosOrder nextOwner = (PosOrder) owner.target;
                        // autoRefresh is checked again before rescheduling, so clearing it ends
                        // the one-second loop at the next tick.
                        if (nextOwner.autoRefresh) {
                            Handler h2 = new Handler();
                            scheduleOnce(new DelayedPostTask(nextOwner, h2, 5), 1000L);
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc270", ex);
                }
            }
            break;
            case 7: {
                // There is no try here, so a failing cast or refresh propagates out of run.
                PosSales owner = (PosSales) ((UiUpdateTask3) this.target).source;
                owner.refreshScreen();
            }
            break;
            case 8: {
                try {
                    AsyncTaskRunner owner = (AsyncTaskRunner) this.target;
                    ((PosSearch) owner.target).barcodeEdit.requestFocus();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1015", ex);
                }
            }
            break;
            case 9: {
                PosTouchBase owner = (PosTouchBase) ((UiUpdateTask3) this.target).source;
                owner.refreshScreen();
            }
            break;
            case 10: {
                try {
                    ReportData owner = (ReportData) this.target;
                    owner.notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
            }
            break;
            case 11: {
                BackgroundTask4 task = (BackgroundTask4) this.target;
                // The target here is a BackgroundTask4 wrapper, and the screen comes from its
                // owner field rather than from target directly.
                ReconciliationBalance owner = (ReconciliationBalance) task.owner;
                try {
                    owner.listView.setAdapter(owner.listAdapter);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc805", ex);
                }
            }
            break;
            case 12: {
                try {
                    DataListAdapter owner = (DataListAdapter) this.target;
                    owner.notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
            }
            break;
            case 13: {
                ProgressWaitThread owner = (ProgressWaitThread) this.target;
                try {
                    ArbGlobal.addMes("ExportDatabase: Start------------------------------------------------------");
                    ArbGlobal.addMes("ExportDatabase: End------------------------------------------------------");
                    // The database is closed before the message is built and the activity is
                    // finished, so nothing on the finishing screen can still use the connection.
                    AppContext.mainActivity.closeDB();
                    AppContext.mainActivity.showDatabaseManagementTime(false, RecyclingDatabase.buildMessageLine(owner.activity, owner.activity.isVerified));
                    owner.activity.finish();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1146", ex);
                }
            }
            break;
            case 14:
                // This is the MSSQL path from DatabaseSyncStarter, so the check thread is created
                // and started from the UI thread.
                new SqliteCheckThread(0).start();
                break;
            case 15: {
                BackgroundTaskRunner task;
                task = (BackgroundTaskRunner) this.target;
                try {
                    ((ReportPreview) task.target).findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
                    ((ReportPreview) task.target).listView.setAdapter(((ReportPreview) task.target).reportSearch);
                    // An empty result disables the PDF, Excel, copy, email and print buttons. The
                    // list itself has already been made visible above.
                    if (((ReportPreview) task.target).reportSearch.rowCount == 0) {
                        ((ReportPreview) task.target).findViewById(R.id.btnPDF).setEnabled(false);
                        ((ReportPreview) task.target).findViewById(R.id.btnExcel).setEnabled(false);
                        ((ReportPreview) task.target).findViewById(R.id.btnCopy).setEnabled(false);
                        ((ReportPreview) task.target).findViewById(R.id.btnEmail).setEnabled(false);
                        ((ReportPreview) task.target).findViewById(R.id.btnPrint).setEnabled(false);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1051", ex);
                }
            }
            break;
            case 16: {
                try {
                    RoleSystem owner = (RoleSystem) this.target;
                    owner.roleList.setAdapter(owner.roleListTask);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc464", ex);
                }
            }
            break;
            case 17: {
                DelayedPostTask owner = (DelayedPostTask) this.target;
                try {
                    RoleSystemScreen roleSystemScreen = (RoleSystemScreen) owner.target;
                    if (roleSystemScreen.running) {
                        RoleSystemScreen.refreshNumbers(roleSystemScreen);
                        RoleSystemScreen nextOwner = (RoleSystemScreen) owner.target;
                        Handler h2 = new Handler();
                        // The delay is timerScreenSaver times 100 milliseconds, so a value of 3
                        // gives 300 ms. The product is computed as an int and then widened to
                        // long.
                        scheduleOnce(new DelayedPostTask(nextOwner, h2, 6), AccountSelection.timerScreenSaver * 100);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1201", ex);
                }
            }
            break;
            case 18: {
                try {
                    // Shutdown order: close the database, show the exit message, then quit the
                    // settings screen.
                    AppContext.mainActivity.closeDB();
                    AppContext.mainActivity.showDatabaseManagementTime(false, AppContext.getLang(R.string.exit_try));
                    BackgroundTask4 task = (BackgroundTask4) this.target;
                    SettingMain owner = (SettingMain) task.owner;
                    owner.quit();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc935", ex);
                }
            }
            break;
            case 19: {
                SettingRename owner;
                BackgroundTaskRunner task = (BackgroundTaskRunner) this.target;
                owner = (SettingRename) task.target;
                // There is no try here, so a wrong target type or a missing view propagates to the
                // caller.
                owner.listView.setAdapter(owner.adapter);
            }
            break;
            case 20: {
                try {
                    ItemListAdapter owner = (ItemListAdapter) this.target;
                    owner.notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
            }
            break;
            case 21: {
                try {
                    // This is the same check thread as kind 14 but built with argument 4, and here
                    // a failure to start it is logged.
                    SqliteCheckThread thread = new SqliteCheckThread(4);
                    thread.start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc276", ex);
                }
            }
            break;
            case 22: {
                VisitedList owner;
                BackgroundTaskRunner task = (BackgroundTaskRunner) this.target;
                owner = (VisitedList) task.target;
                // This mirrors kind 19, attaching the VisitedList adapter to its list without
                // catching exceptions.
                owner.listView.setAdapter(owner.adapter);
            }
            break;
            case 23: {
                try {
                    DataListAdapter owner = (DataListAdapter) this.target;
                    owner.notifyDataSetChanged();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc345", ex);
                }
            }
            break;
            // Every kind not listed above, including 24 and negative values, falls through to
            // here, which casts target to DiscoveryHandler.
            default: {
                DiscoveryHandler discovery = (DiscoveryHandler) this.target;
                LegacyEpsonPrinter owner = (LegacyEpsonPrinter) discovery.holder;
                Printer printer = owner.printer;
                // A null printer makes this branch do nothing. A failure in endTransaction is only
                // logged, and the port is still closed, the printer released and receiving
                // cleared.
                if (printer != null) {
                    try {
                        printer.endTransaction();
                    } catch (Exception e) {
                        ArbGlobal.addError("Printer006", e);
                    }
                    owner.closePort();
                    owner.releasePrinter();
                    owner.receiving = false;
                }
            }
            break;
        }
    }
}
