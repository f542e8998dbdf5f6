/*
 * Turns a finger lift on the icon area of a NumberEditText into a clickButton call; the area is a
 * square as wide as the field is tall, at its left or right edge. Every path returns false, so the
 * field still handles the touch itself.
 */
package acc.db.accapp;

import android.view.MotionEvent;
import android.view.View;

public final class ButtonTouchListener implements View.OnTouchListener {
    public final NumberEditText button;

    public final boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        if (action != 1) return false;

        boolean buttonOnLeft = button.iconOnLeft;

        float x = event.getX();

        if (!buttonOnLeft) {
            // Example: with width 300, right padding 10 and height 48, lifts at x above 242 count
            // as clicks.
            if (x > button.getWidth() - button.getPaddingRight() - button.getHeight()) {
                button.clickButton();
                return false;
            }
        } else if (x < button.getHeight() + button.getPaddingLeft()) {
            button.clickButton();
            return false;
        }
        return false;
    }

    public ButtonTouchListener(NumberEditText numberEditText) {
        button = numberEditText;
    }
}
