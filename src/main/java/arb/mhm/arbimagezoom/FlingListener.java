/*
 * Records the velocities of the most recent fling so other code can read them through the getters.
 */
package arb.mhm.arbimagezoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlingListener extends GestureDetector.SimpleOnGestureListener
{
    private float velocityX, velocityY;

    public float getVelocityX()
    {
        return velocityX;
    }

    public float getVelocityY()
    {
        return velocityY;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        this.velocityX = velocityX;
        this.velocityY = velocityY;

        // Returning true marks the fling as handled by this listener.
        return true;
    }
}
