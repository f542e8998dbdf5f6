/*
 * Shared base for form activities. It shows and hides wait dialogs on the UI thread, walks a
 * form's view tree to attach change and click listeners to its inputs, and decides how leaving the
 * screen works. setupLayout wires the tree under form_root and then calls startTask, which clears
 * confirmExit and starts loading. finish, onBackPressed and quit all lead through confirmExit and
 * quitFinish, where the confirmExit flag decides whether a yes/no/cancel dialog appears first.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import acc.db.tasks.TaskRunner;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class BaseActivity extends BaseActivity2 {
    
    /**
     * When true, finish asks the user before closing instead of quitting at once.
     */
    public boolean confirmExit = false;

    /**
     * Gate for setConfirmExit; while it is false, calls to setConfirmExit leave confirmExit
     * unchanged.
     */
    public boolean canSetConfirmExit = true;
    
    /**
     * When set, quitFinish asks the main activity to reload its balance before this activity
     * closes.
     */
    public boolean reloadBalanceOnQuit = false;

    public ProgressDialog progressDialog;

    /**
     * Copied once from SettingsStore.isPrintPending in the constructor, so later changes to that
     * setting do not reach an activity that already exists; while true, every show or hide dialog
     * call is sent with cancel set.
     */
    public boolean printPending;

    public BaseActivity() {
        super();
        this.printPending = SettingsStore.isPrintPending;
    }

    public final void showMessageById(final int messageCodeId) {
        
        // No form is passed here, so cancel depends only on printPending.
        showDialogMessage(null, messageCodeId, false);
    }

    
    public final void showDialogMessage(final View form, final int messageCodeId,
            final boolean cancelPending) {
        try {
            
            // The dialog work is posted with runOnUiThread, so worker threads can call this; on
            // the UI thread Android runs the runnable at once.
            final boolean cancel = this.printPending || cancelPending;
            runOnUiThread(new DialogRunnable(this, form, cancel, messageCodeId));

        } catch (Exception err) {
            ArbGlobal.addError("DB202", err);
        }
    }

    
    public final void hideDialog(final View form, final boolean cancelPending) {
        final boolean cancel = this.printPending || cancelPending;
        try {
            // BackgroundTask with code 0 is posted to the UI thread in the same way as the show
            // dialog, and it follows the same cancel rule.
            runOnUiThread(new BackgroundTask(this, form, cancel, 0));
        } catch (Exception err) {
            ArbGlobal.addError("DB218", err);
        }
    }

    
    public void onUiReady() {
    }

    public void setConfirmExit(boolean confirmExit) {
        if (this.canSetConfirmExit)
            this.confirmExit = confirmExit;
    }

    public void closeDialogWait(View form) {
        this.hideDialog(form, false);
    }

    
    /**
     * Only the frame's direct LinearLayout children are visited, and any other view in a frame is
     * skipped; the recursion continues through applyToLayout.
     */
    public final void applyToFrame(FrameLayout te) {
        try {
            int frameCount = te.getChildCount();
            for (int z = 0; z < frameCount; z++) {
                View frameItem = te.getChildAt(z);
                if (frameItem instanceof LinearLayout) {
                    
                    applyToLayout((LinearLayout) frameItem);
                }
            }

        } catch (Exception err) {
            ArbGlobal.addError("DB040", err);
        }
    }

    /**
     * Recurses through nested containers and wires leaf inputs: each NumberEditText gets a
     * TextChangeHandler, and each CheckBox and RadioButton gets a ReloadClickListener with mode 0
     * or 1. Calling this twice on the same form adds a second text handler to each NumberEditText,
     * because addTextChangedListener adds a listener, while setOnClickListener replaces the old
     * one.
     */
    public final void applyToLayout(LinearLayout layout) {
        try {
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View item = layout.getChildAt(i);
                
                // The order of the checks matters. TabHost extends FrameLayout and TabWidget
                // extends LinearLayout, so testing the general types first would send them to the
                // wrong branch.
                if (item instanceof TabHost) {
                    try {
                        TabHost tabHost = (TabHost) item;
                        int frameCount = tabHost.getChildCount();
                        for (int z = 0; z < frameCount; z++) {
                            View hostItem = tabHost.getChildAt(z);
                            if (hostItem instanceof TabWidget) {
                                
                                // The tab strip gets setElement, and the tab content frame goes
                                // back through applyToFrame.
                                setElement((TabWidget) hostItem);
                            } else if (hostItem instanceof FrameLayout) {
                                
                                applyToFrame((FrameLayout) hostItem);
                            }
                        }
                    } catch (Exception err) {
                        ArbGlobal.addError("DB041", err);
                    }
                    
                } else if (item instanceof FrameLayout) {
                    
                    applyToFrame((FrameLayout) item);
                } else if (item instanceof TabWidget) {
                    try {
                        TabWidget tabWidget = (TabWidget) item;
                        int frameCount = tabWidget.getChildCount();
                        for (int z = 0; z < frameCount; z++) {
                            View hostItem = tabWidget.getChildAt(z);
                            if (hostItem instanceof FrameLayout) {
                                
                                applyToFrame((FrameLayout) hostItem);
                            }
                        }
                    } catch (Exception err) {
                        ArbGlobal.addError("DB039", err);
                    }
                } 
                else if (item instanceof ScrollView) {
                    try {
                        ScrollView sc = (ScrollView) item;
                        int frameCount = sc.getChildCount();
                        for (int z = 0; z < frameCount; z++) {
                            View hostItem = sc.getChildAt(z);
                            if (hostItem instanceof LinearLayout) {
                                
                                applyToLayout((LinearLayout) hostItem);
                            }
                        }
                    } catch (Exception err) {
                        ArbGlobal.addError("DB038", err);
                    }
                } 
                else if (item instanceof LinearLayout) {
                    applyToLayout((LinearLayout) item);
                } 
                else if (item instanceof NumberEditText) {
                    try {
                        ((NumberEditText) item).addTextChangedListener(new TextChangeHandler(this, 1));
                    } catch (Exception err) {
                        ArbGlobal.addError("DB021", err);
                    }
                } else if (item instanceof CheckBox) {
                    try {
                        ((CheckBox) item).setOnClickListener(new ReloadClickListener(this, 0));
                    } catch (Exception err) {
                        
                    }
                } else if (item instanceof RadioButton) {
                    try {
                        ((RadioButton) item).setOnClickListener(new ReloadClickListener(this, 1));
                    } catch (Exception err) {
                        
                    }
                }
            }
        } catch (Exception err) {
            ArbGlobal.addError("DB020", err);
        }
    }

    public final void setupLayout(BaseActivity baseActivity) {
        try {
            // If form_root is of another type, the cast throws, DB043 is logged and startTask is
            // skipped. A null view fails inside applyToLayout's own catch instead, so startTask
            // still runs.
            LinearLayout ll = (LinearLayout) baseActivity.findViewById(R.id.form_root);
            applyToLayout(ll);

            startTask();

        } catch (Exception err) {
            ArbGlobal.addError("DB043", err);
        }
    }

    public final void startTask() {
        try {
            
            // Cleared before loading starts, as long as canSetConfirmExit allows it, so a back
            // press during the load closes the screen without the prompt.
            setConfirmExit(false);

            // On a non-main thread the load is handed to the UI thread as TaskRunner mode 5; on
            // the main thread an AsyncTaskRunner with mode 1 is started directly.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new TaskRunner(this, 5));
            } else {
                AsyncTaskRunner task = new AsyncTaskRunner(this, 1);
                task.start();
            }

        } catch (Exception err) {
            ArbGlobal.addError("DB038", err);
        }
    }

    @Override
    public boolean quit() {
        // Every close goes through quitFinish, and this always reports true.
        quitFinish();
        return true;
    }
    
    @Override
    public final void quitFinish() {
        try {
            if (reloadBalanceOnQuit){
                
               AppContext.mainActivity.reloadBalance("quit");
            }
            // super.finish is called directly because this class's own finish leads to confirmExit
            // and quit, which would come back here without end.
            super.finish();
        } catch (Exception err) {
            ArbGlobal.addError("DB202", err);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // With confirmExit set, finish shows the confirmation dialog instead of the platform's
            // back handling.
            if (!confirmExit)
                super.onBackPressed();
            else
                finish();
        } catch (Exception err) {
            ArbGlobal.addError("DB202", err);
        }
    }

    @Override
    public void finish() {
        // Every finish request, including those from the platform, goes through confirmExit.
        confirmExit();
    }

    public void confirmExit() {
        try {
            if (!confirmExit) {
                quit();
                return;
            }


            // The dialog cannot be cancelled, so the user must press a button: yes and no use
            // ExitDialogClickListener modes 1 and 0, and cancel uses DialogClickListener4.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(AppContext.getLang(R.string.confirm_exit));
            builder.setCancelable(false);
            builder.setPositiveButton(AppContext.getLang(R.string.yes),
                    new ExitDialogClickListener(this, 1));
            builder.setNeutralButton(AppContext.getLang(R.string.cancel),
                    new DialogClickListener4(5));
            builder.setNegativeButton(AppContext.getLang(R.string.no),
                    new ExitDialogClickListener(this, 0));

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception err) {
            ArbGlobal.addError("DB432", err);

        }
    }
    
    
    
    
}
