/*
 * Runnable keyed by an int: mode 0 shows the string resource as a message, and other modes open a
 * failure notice that shows the number.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbstandard.ArbGlobal;

public final class MessageRunnable implements Runnable {
    public final int resId;
    public final int mode;

    public MessageRunnable(int res, int mode) {
        this.mode = mode;
        this.resId = res;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    ArbLang lang = AppContext.lang;
                    int id = this.resId;
                    // With a language loaded the ID is looked up through it; otherwise Android's
                    // own string resources are used.
                    if (lang != null) {
                        AppContext.showMessage(AppContext.getLang(id));
                    } else {
                        AppContext.showMessage(AppContext.mainActivity.getString(id));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB483", e);
                }

                return;
            default:
                try {
                    // The number follows the failure text after a space, so 42 gives that text
                    // plus " 42".
                    new ActivationHelper(AppContext.mainActivity, AppContext.getLang(R.string.failed), AppContext.getLang(R.string.failed_handle_request) + " " + Integer.toString(resId), false);
                } catch (Exception e) {
                    ArbGlobal.addError("DB407", e);
                }
                break;
        }

    }
}
