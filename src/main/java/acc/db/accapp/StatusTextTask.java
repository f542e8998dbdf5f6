package acc.db.accapp;

import android.widget.TextView;

/**
 * Shows a text in the status line at the top of the main menu (the logged-in user).
 */
public final class StatusTextTask implements Runnable {

    public final AppMenuBase menu;
    public final String text;

    public StatusTextTask(AppMenuBase menu, String text) {
        this.menu = menu;
        // A menu layout without the status view is left as it is, with no error.
        this.text = text;
    }

    @Override
    public final void run() {
        TextView status = (TextView) menu.findViewById(R.id.top_progressMes);
        if (status != null)
            status.setText(text);
    }
}
