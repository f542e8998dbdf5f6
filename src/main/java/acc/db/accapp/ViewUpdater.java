/*
 * Performs one record-screen update chosen by action. 0 and 6 start a new record, 1 refreshes the
 * buttons after showing a record, 2 enables the save or edit controls, 3 clears the view and 4
 * updates the state icon. 5 shows a dialog saying an option is off and where to turn it on, 7
 * clears the form, and any other value prints a pending document or quits. Actions 1 and 3 post
 * action 2 back onto the screen's UI thread.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ViewUpdater implements Runnable {
    public final BaseRecordActivity screen;
    public final int action;

    public ViewUpdater(BaseRecordActivity task, int action) {
        this.action = action;
        this.screen = task;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                this.screen.startNewRecord();
                break;

            case 1:
            case 2:
            case 3:
            case 4: {
                BaseRecordActivity p = this.screen;

                try {
                    switch (action) {
                        case 1:
                            updateViewAfterShowRecord(p);
                            break;

                        case 2:
                            updateRecordState(p);
                            break;

                        case 3:
                            clearView(p);
                            break;

                        case 4:
                            p.updateStateIcon(p.securityId);
                            break;
                    }
                } catch (Exception ex) {
                    // The logged code follows the action: 3 logs DB149, 1 and 2 log DB014, and 4
                    // logs DB189.
                    String errCode;
                    if (action == 3) {
                        errCode = "DB149";
                    } else if (action == 1 || action == 2) {
                        errCode = "DB014";
                    } else {
                        errCode = "DB189";
                    }

                    ArbGlobal.addError(errCode, ex);
                }
                break;
            }

            case 5: {
                BaseRecordActivity p = this.screen;

                // The message puts the disabled-option text, the turn-on hint and the settings
                // path on three lines, with the path parts joined by ">>".
                String message = TextBuilder.newBuilder2(TextBuilder.newBuilder2(p.getLang(R.string.mes_option_off),
                        "\n").
                        append(p.getLang(R.string.mes_turn_on_at)).toString(), "\n").
                        append(p.getLang(R.string.path_settings)).append(">>").
                        append(p.getLang(R.string.path_company)).append(">>").
                        append(p.getLang(R.string.path_closing_day)).toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(p);
                builder.setMessage(message);

                // Because the dialog is not cancelable, it closes only through one of its two
                // buttons.
                builder.setCancelable(false);
                builder.setPositiveButton(p.getLang(R.string.go_button),
                        new DialogButtonListener2(p, 4));

                builder.setNegativeButton(p.getLang(R.string.close),
                        new DialogClickListener4(3));

                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            }

            case 6:
                this.screen.startNewRecord();
                break;

            case 7:
                this.screen.clearForm();
                break;

            default:
                boolean printMode;
                try {
                    // The setting is read first; if reading it throws, the error is logged and the
                    // screen neither prints nor quits.
                    printMode = SettingsStore.isPrintPending;
                } catch (Exception ex) {
                    ArbGlobal.addError("DB031", ex);
                    return;
                }

                BaseRecordActivity p = this.screen;

                try {
                    // With printing pending and the page ready, the flag is cleared and the print
                    // icon is clicked instead of quitting, so a later run quits. A page that is
                    // pending but not ready falls through to quit.
                    if (printMode && p.printPending) {
                        if (p.printReady) {
                            p.printPending = false;
                            p.printIcon.performClick();
                            break;
                        }
                    }

                    p.quit();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB031", ex);
                }
                break;
        }
    }

    private void updateRecordState(final BaseRecordActivity p) {
        // A negative index means no record is loaded
        boolean isNew = false;
        if (p.currentPosition < 0) {
            isNew = true;
        }

        // A new record allows only save; a loaded one allows only edit and cancel.
        p.saveIcon.setEnabled(isNew);
        p.editIcon.setEnabled(!isNew);
        p.cancelIcon.setEnabled(!isNew);
    }

    private void clearView(final BaseRecordActivity p) {
        // Posts action 2 instead of calling updateRecordState directly, so the save, edit and
        // cancel icons are set in a later UI-thread pass.
        p.runOnUiThread(new ViewUpdater(p, 2));
        p.findViewById(R.id.tblButtons).setVisibility(View.GONE);
        p.findViewById(R.id.spaceLine2).setVisibility(View.GONE);
        p.findViewById(R.id.txtStatusCaption3).setVisibility(View.GONE);
        p.findViewById(R.id.linearSyncStatus).setVisibility(View.GONE);
        p.findViewById(R.id.txtStatusCaption1).setVisibility(View.GONE);

        // Step back is disabled only when browsePermission is exactly 1.
        if (p.browsePermission == 1) {
            p.stepBackIcon.setEnabled(false);

        } else {
            p.stepBackIcon.setEnabled(true);
        }
    }

    private void updateViewAfterShowRecord(final BaseRecordActivity p) {
        p.runOnUiThread(new ViewUpdater(p, 2));

        // History and print follow hasPrevious, add and delete follow hasNext, and step back is
        // enabled when either is true.
        p.historyIcon.setEnabled(p.hasPrevious);
        p.printIcon.setEnabled(p.hasPrevious);

        p.addIcon.setEnabled(p.hasNext);
        p.deleteIcon.setEnabled(p.hasNext);

        p.stepBackIcon.setEnabled(p.hasPrevious || p.hasNext);
    }
}
