/*
 * Decays a fling step by step: each update turns the current velocity into a move over the elapsed
 * time, reports it to the listener, and then scales both velocities by factor.
 */
package arb.mhm.arbimagezoom;

public class FlingAnimation implements Animation
{
    private float factor = 0.95f;
    private float threshold = 10;

    private float velocityX, velocityY;

    private FlingAnimationListener listener;

    public void setFactor(float f)
    {
        factor = f;
    }

    public void setListener(FlingAnimationListener listener)
    {
        this.listener = listener;
    }

    public void setVelocityX(float velocityX)
    {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY)
    {
        this.velocityY = velocityY;
    }

    @Override
    public boolean update(GestureImageView view, long duration)
    {
        // Example: velocityX 1000 over 32 ms gives tx 32, after which velocityX becomes 950 with
        // the default factor of 0.95.
        float seconds = duration / 1000f;

        float tx = velocityX * seconds;
        float ty = velocityY * seconds;

        velocityX *= factor;
        velocityY *= factor;

        // The fling continues while either axis stays above the threshold of 10.
        boolean active = (Math.abs(velocityX) > threshold || Math.abs(velocityY) > threshold);

        if(listener != null)
        {
            listener.onMove(tx, ty);
            // onComplete follows the final onMove, in the same step where update returns false.
            if(!active) listener.onComplete();
        }

        return active;
    }
}
