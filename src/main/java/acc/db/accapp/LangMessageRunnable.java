/*
 * Runnable with two modes: mode 0 shows its text as a message, and other modes pass the text to
 * setDemo on the main activity.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbstandard.ArbGlobal;

public final class LangMessageRunnable implements Runnable {
    public final int mode;
    public final String text;

    public LangMessageRunnable(String text, int mode) {
        this.mode = mode;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    ArbLang lang = AppContext.lang;
                    String message = this.text;
                    // The text is treated as a language key only once a language is loaded;
                    // otherwise it is shown as it is.
                    if (lang != null) {
                        AppContext.showMessage(AppContext.getLang(message));
                    } else {
                        AppContext.showMessage(message);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB132", e);
                }

                return;
            default:
                AppContext.mainActivity.setDemo(this.text);
        }
    }
}
