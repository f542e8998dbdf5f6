/*
 * Opens a link taken from a TextView when clicked. Mode 0 treats the text as a host name and
 * builds an http URL ending in a slash, adding an hl=ar query when defaultIndex is 1. Any other
 * mode opens the text exactly as given.
 */
package acc.db.accapp;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbInternet;

public final class UrlClickListener implements View.OnClickListener {

    public final int mode;
    public final TextView textView;
    public final Context context;

    public UrlClickListener(Context context, TextView textView, int mode) {
        this.mode = mode;
        this.context = context;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                String lan="";
                if((SettingsStore.defaultIndex == 1))
                    lan="?hl=ar";
                String url = "http://" + textView.getText().toString() + "/"+lan;
                ArbInternet.openURL(context, url);
                break;
            default:
                url = textView.getText().toString();
                ArbInternet.openURL(context, url);
        }

    }
}
