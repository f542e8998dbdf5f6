/*
 * Maps a tap on the RoleSystem screen to an action by code. Codes 0 and 1 start role sync with
 * true and false, and any other code first asks for confirmation in a dialog.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;

public final class RoleClickListener implements View.OnClickListener {

    public final RoleSystem v;
    public final int code;

    @Override
    public final void onClick(View view) {

        final RoleSystem screen = v;

        switch (code) {

            case 0:
            screen.startRoleSync(true);
            break;

            case 1:
            screen.startRoleSync(false);
            break;

            default:
            AlertDialog.Builder builder = new AlertDialog.Builder(screen);
            builder.setMessage(screen.getLang(acc.db.financiall.R.string.notice02));
            // The dialog cannot be dismissed with the back key, so one of its two buttons must be
            // chosen. The positive button hands this listener to DialogActionListener with code
            // 11, and the negative one uses DialogButtonListener with code 8.
            builder.setCancelable(false);
            builder.setPositiveButton(
                                screen.getLang(acc.db.financiall.R.string.res2),
                                new DialogActionListener(this,11)
                                );
            builder.setNegativeButton(
                               screen.getLang(acc.db.financiall.R.string.str988),
                                new DialogButtonListener(8)
                        );

            AlertDialog dialog = builder.create();
            dialog.show();
            break;

        }
    }

    public RoleClickListener(RoleSystem screen, int code) {

        this.code = code;
        this.v = screen;
    }
}
