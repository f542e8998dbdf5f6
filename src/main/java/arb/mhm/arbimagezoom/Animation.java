package arb.mhm.arbimagezoom;

/**
 * One step of an animation played by Animator: it moves the view for the time passed and returns
 * false when the animation has ended.
 */
public interface Animation
{
    /**
     * Returning true asks Animator to keep calling for the next step.
     */
    boolean update(GestureImageView view, long time);
}
