/*
 * Carries a question's text, its yes and no captions and an int parameter to the UI thread, where
 * run passes all four unchanged, in the same order, to BaseDbActivity._access$100 on the stored
 * activity.
 */
package acc.db.accapp;

/**
 * Shows BaseDbActivity's yes/no question on the UI thread (BaseDbActivity.showQuestion posts it).
 */
public final class NameEdit implements Runnable {
    public final BaseDbActivity activity;
    public final String message;
    public final String yesText;
    public final String noText;
    public final int parameter;

    public NameEdit(BaseDbActivity activity, String message, String yesText, String noText, int parameter) {
        this.activity = activity;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
        this.parameter = parameter;
    }

    @Override
    public final void run() {
        BaseDbActivity._access$100(activity, message, yesText, noText, parameter);
    }
}
