/*
 * Receives each offset step of a fling, then its end.
 */
package arb.mhm.arbimagezoom;

public interface FlingAnimationListener
{
    void onMove(float x, float y);

    void onComplete();
}
