/*
 * Runnable that performs one UI step on an AppMenuBase, chosen by the action code passed to the
 * constructor. Codes 0 to 10 each map to one step, and any other code schedules the periodic
 * check. Cases 1, 6 and 7 catch their exceptions and log them under their own codes; the other
 * cases let exceptions leave run.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;

public final class UiActionTask
    implements Runnable {
    public final int action;
    public final AppMenuBase activity;

    public UiActionTask(AppMenuBase ui, int what) {
        action = what;
        activity = ui;
    }

    @Override
    public final void run() {

        switch(action) {

            case 0:
                AppMenuBase.showConfirmDialog(activity);
                break;

            case 1:
                try{
                    activity.showMesDialog(activity.getLang(R.string.mes_unavailable));
                }catch(Exception ex){
                    ArbGlobal.addError("Acc1007", ex);
                }
                break;

            case 2:
                activity.reloadLang();
                break;

            case 3:
                activity.reloadStyle();
                break;

            case 4:
                activity.findViewById(R.id.headPan).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
                break;

            case 5:
                // The findViewById result is cast without a check, so btnTool must be an ImageView
                // or run throws ClassCastException.
                ImageView imageview = (ImageView)activity.findViewById(R.id.btnTool);
                imageview.setOnClickListener(new ViewClickHandler(activity, 21));
                imageview.setOnLongClickListener(new LongClickHandler2(activity, 0));
                break;

            case 6:
                try {
                    activity.startActivity(new Intent(activity, NewWhatActivity.class));
                } catch(Exception ex){
                    ArbGlobal.addError("Acc1027", ex);
                }
                break;


            case 7: {
                try{
                    // The login controls switch to their progress state before startLogin. The
                    // sync-running message is shown afterwards only when isSyncRunning is set.
                    activity.findViewById(R.id.btnLoginTxt).setVisibility(View.GONE);
                    activity.findViewById(R.id.progLogin).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
                    activity.startLogin();

                    if(SettingsStore.isSyncRunning) activity.showMesDialog(R.string.rcsSyncRunning);

                }catch(Exception ex){
                    ArbGlobal.addError("Acc1003", ex);
                }
            }
            break;

            case 8: {
                // Auto backup starts only when isAutoBackup2 is set; the random database check
                // runs every time.
                if(AccountSelection.isAutoBackup2) AppMenuBase.startBackgroundTask(activity);
                AppMenuBase.runRandomDbCheck(activity);
            }
            break;


            case 9:
                AppMenuBase.openStartScreen(activity);
                break;


            case 10:
                activity.checkUpdate(UpdateSource.Auto);
                break;

            default:
                // Reached by any code other than 0 to 10.
                AppMenuBase.schedulePeriodicCheck(activity);
        }

    }

}
