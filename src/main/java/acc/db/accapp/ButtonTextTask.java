/*
 * Sets a button's label when run as a Runnable. Mode 0 logs any exception under "Acc790"; every
 * other mode lets the exception propagate to whoever runs the task.
 */
package acc.db.accapp;

import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

public final class ButtonTextTask implements Runnable {

    public final Button button;
    public final String text;
    public final int mode;

    public ButtonTextTask(Button value, String label, int type) {
        mode = type;
        button = value;
        text = label;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                try {
                    button.setText(text);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc790", ex);
                }
                break;
            default:
                button.setText(text);
                break;
        }
    }
}
