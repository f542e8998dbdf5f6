/*
 * A mode-0 instance is set on the login and cancel buttons, and any other mode reached through a
 * View click reads the user names and opens a list dialog. The taps in that list go to a second
 * instance built in showUsers, which holds the names array and reaches the same owner. All
 * instances work on the owner's alertDialog and its running and shouldShow flags.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Clicks of the login dialog. Mode 0: the login (tag 1) and cancel (tag 0) buttons; cancel closes
 * the login and shows the database list. Mode 1: the users link lists the users to pick a name
 * from. Mode 2 is the pick itself (a button of that list).
 */
public final class LoginClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public final FingerprintDialog owner;
    public final int mode;
    public String[] names;

    public LoginClickListener(FingerprintDialog owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (mode == 0) {
                // Cleared on every mode-0 click, before the tag is read, so checkCancelled reports
                // a check that is already running as stopped.
                owner.running = false;
                // A null or non-Integer tag throws here, and the error is logged as DB084.
                int tag = (Integer) view.getTag();
                if (tag == 1) {
                    owner.submit((Button) view);
                } else {
                    // Set before dismiss so that closing the dialog does not bring the login back.
                    owner.shouldShow = false;
                    owner.alertDialog.dismiss();
                    owner.activity.showDatabaseManagement(false, "");
                }
            } else {
                // Every mode other than 0 lands here, including a mode-2 instance if it is set as
                // a View listener.
                showUsers();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB084", ex);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index in names, which follows the query order (Number).
        ArbDBEditText userEdit = owner.alertDialog.findViewById(R.id.ed_loginIdLogin);
        userEdit.setText(names[which]);
        owner.alertDialog.findViewById(R.id.ed_PWLogin).requestFocus();
    }

    private void showUsers() throws Exception {
        ArrayList<String> list = new ArrayList<>();
        ArbDbCursor cursor = null;
        try {
            // The cursor is closed in finally even if reading fails, and the exception then passes
            // up to onClick.
            cursor = AppContext.getDb().rawQuery(" select Name from Users order by Number ");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getStr("Name"));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Shares this owner, so the picked name goes into the same login dialog.
        LoginClickListener pick = new LoginClickListener(owner, 2);
        pick.names = list.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setItems(pick.names, pick);
        builder.create().show();
    }
}
