package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Runs the action of one button of a ButtonPartBase screen (ButtonPartBase.startButtonAction):
 * the button at index in the screen's buttons goes to clickPart.
 */
public final class ButtonActionThread extends Thread {

    public final ButtonPartBase activity;
    public final int index;

    public ButtonActionThread(ButtonPartBase activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        try {
            // Any exception, including an index outside buttons, is logged as DB102 and ends the
            // thread without telling the screen.
            activity.clickPart(activity.buttons[index]);
        } catch (Exception e) {
            ArbGlobal.addError("DB102", e);
        }
    }
}
