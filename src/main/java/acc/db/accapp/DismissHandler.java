/*
 * Reacts to a dialog closing according to the mode given at construction. Mode 0 reopens the
 * owner's start-database dialog when isDialogStartDB is set. Any other mode resets the stored
 * database and user language options, clears startLangDB, then shows the login screen.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DismissHandler implements DialogInterface.OnDismissListener {

    public final int mode;
    public final AppMenuBase owner;

    public DismissHandler(AppMenuBase o, int pos) {
        this.mode = pos;
        this.owner = o;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0:
                if (owner.isDialogStartDB) {
                    owner.dialogStartDB.show();
                }
                break;

            default:
                SettingsStore.saveIntOption(SettingsStore.pendingCount, "indexLangDB", "00000000-0000-0000-0000-000000000000");
                SettingsStore.saveIntOptionForUser("indexLangUser", SettingsStore.defaultIndex);
                SettingsStore.saveOption("startLangDB", Boolean.toString(false), "00000000-0000-0000-0000-000000000000");
                owner.showLogin();
                break;
        }
    }
}
