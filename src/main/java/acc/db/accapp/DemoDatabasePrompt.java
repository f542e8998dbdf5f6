package acc.db.accapp;

import android.app.AlertDialog;

/**
 * Asks whether the demo data shall be cleared from the database (menu item "clear demo data");
 * yes runs the removal through DialogActionListener, no closes the question.
 */
public final class DemoDatabasePrompt {

    public final BaseActivity2 activity;

    /**
     * The constructor itself shows the question; creating the object is enough.
     */
    public DemoDatabasePrompt(BaseActivity2 activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getLang(R.string.clear_demo_data));
        // The question cannot be cancelled, so only a button closes it; no just closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getLang(R.string.acc_ok), new DialogActionListener(this, activity));
        builder.setNegativeButton(activity.getLang(R.string.cancel), null);
        builder.create().show();
    }
}
