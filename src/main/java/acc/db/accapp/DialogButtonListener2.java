/*
 * Reacts to a dialog button on a record form, with the type fixed at construction choosing the
 * action. The actions are: show a cannot-delete message, close the form, validate and save it,
 * open the settings constants screen, or show the delete question and start a background task.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

// Dialog button listener
// Handles dialog answers for a record form
public final class DialogButtonListener2 implements DialogInterface.OnClickListener {

    public final int type;
    public final BaseRecordActivity form;

    // Constructor
    public DialogButtonListener2(BaseRecordActivity form, int type) {
        this.type = type;
        this.form = form;
    }

    @Override
    public void onClick(DialogInterface v, int i) {
        int id;
        BaseRecordActivity form;

        switch (type) {
            case 0:
                BaseRecordActivity act = this.form;
                id = R.string.msg_cannot_del;
                act.showMes(id);
                break;
            case 1:
                form = this.form;
                form.quit();
                break;
            case 2:
                BaseRecordActivity currentForm = this.form;
                // Saving starts only when validation passes. The saving message is shown before
                // the SaveTask thread starts, and a failed check does nothing.
                if (currentForm.validateForSave() == true) {
                    currentForm.showDialogMessage(null, R.string.saving, false);
                    new SaveTask(currentForm, null, false, false, true).start();
                }
                break;
            case 3:
                form = this.form;
                form.quit();
                break;
            case 4:
                try {
                    form = this.form;
                    AppContext.mainActivity.openSettingConstants(form);

                } catch (Exception ex) {
                    ArbGlobal.addError("DB189", ex);
                }
                break;

            // Any type other than 0 to 4 lands here.
            default:
                BaseActivity activity = this.form;
                activity.showMessageById(R.string.delete_question);
                new AsyncTaskRunner(activity, 0).start();
                break;
        }
    }
}
