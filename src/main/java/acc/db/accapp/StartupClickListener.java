/*
 * Handles clicks for an AppMenuBase: mode picks one of three behaviours, and the clicked view's
 * Integer tag chooses the action. Mode 0 opens a database item by tag and button label, and mode 1
 * routes menu buttons. Every other mode completes the start-database dialog. Each branch logs its
 * own error code instead of throwing.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

public final class StartupClickListener implements View.OnClickListener {
    public final AppMenuBase owner;
    public final int mode;

    public StartupClickListener(AppMenuBase owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0:
                try {

                    // The view must be a Button carrying an Integer tag; otherwise the cast fails
                    // and is logged as DB092.
                    Button b = (Button) view;
                    int id = (Integer) view.getTag();
                    AppMenuBase.openDbItem(owner, id, b.getText().toString());

                } catch (Exception e) {
                    ArbGlobal.addError("DB092", e);
                }
                break;
            case 1: {
                try {

                    int id = (Integer) view.getTag();
                    AppMenuBase dbSession = owner;

                    // Only tags 12, 13, 0, 1, 6, 7 and 10 do anything; other tags fall through
                    // silently.
                    if (id == 12) {
                        dbSession.openActive1();

                    } else if (id == 13) {
                        dbSession.clickChat(view);

                    } else if (id == 0) {
                        dbSession.showMenu(view);

                    } else if (id == 1) {
                        dbSession.showStyle(view);

                    } else if (id == 6) {
                        dbSession.clickSocket();

                    } else if (id == 7) {
                        dbSession.showSetting();

                    } else if (id == 10) {
                        dbSession.reloadBalance("balanceID");

                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB076", e);
                }
                break;
            }

            default:
                AppMenuBase dbSession = owner;
                try {
                    dbSession.spinnerCurrencySetup.saveCurrency();
                    int id;

                    // The currency and print-mode choices are saved before the tag is read, so
                    // they persist whichever start button was pressed.
                    SettingsStore.indexPrintMode = dbSession.spinnerTypePos.getIndex();
                    SettingsStore.saveIntOption(SettingsStore.indexPrintMode, "partPosType", "00000000-0000-0000-0000-000000000000");
                    dbSession.isDialogStartDB = false;

                    id = (Integer) view.getTag();

                    // Tag 2 defines accounts with both flags false and then loads the demo
                    // database; tag 1 passes (true, false) and tag 3 (true, true).
                    if (id == 2) {
                        dbSession.startAccountDef(false, false);
                        dbSession.startDemoDB(dbSession);

                    } else if (id == 1) {
                        dbSession.startAccountDef(true, false);

                    } else if (id == 3) {

                        dbSession.startAccountDef(true, true);
                    }

                    dbSession.dialogStartDB.dismiss();
                    dbSession.showStartHelp();
                    // Runs after the dialog closes, whatever the tag, including unknown tags: the
                    // options just saved are read back.
                    dbSession.reloadLanguageDB();
                } catch (Exception e) {
                    ArbGlobal.addError("DB090", e);
                }
                break;

        }
    }
}
