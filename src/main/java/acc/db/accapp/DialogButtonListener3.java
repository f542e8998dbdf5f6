/*
 * Handles a dialog button for AccountSelection by kind and ignores which button index was passed.
 * Kind 0 exits with the settings change, kind 1 synchronizes first when needed, and any other kind
 * quits.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import acc.db.tasks.BackgroundTaskRunner;

public final class DialogButtonListener3 implements DialogInterface.OnClickListener {
    public final AccountSelection owner;
    public final int kind;

    public DialogButtonListener3(AccountSelection owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        switch (kind) {
            case 0:
                owner.exitWithSettingsChange();
                break;
            case 1:
                AccountSelection act = owner;
                // With no modified id recorded for "setting", it shows the no-sync message and
                // exits directly. Otherwise an indeterminate progress dialog is shown and handed
                // to BackgroundTaskRunner kind 22, which is started.
                if (!AccountUtils.hasModifiedId("setting")) {
                    AppContext.showMessage(R.string.no_synchronization_required_message);
                    act.exitWithSettingsChange();
                } else {
                    ProgressDialog dialog = ProgressDialog.show(act, "",
                            act.getLang(R.string.info_start_synchronization), true);
                    (new BackgroundTaskRunner(act, dialog, 22)).start();
                }
                break;
            default:
                owner.quit();
                break;
        }
    }
}
