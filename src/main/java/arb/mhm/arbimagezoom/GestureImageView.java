/*
 * Touch events go to a pinch detector, which scales the matrix, and to a fling detector. A
 * single-finger move translates the matrix by the offset from the previous event. Lifting after a
 * fling passes the fling's velocities to a FlingAnimation on the Animator thread, whose onMove
 * translates the same matrix. The matrix is therefore changed only under its own lock. redraw
 * posts a copy of it to the view and flags the draw, so waitForDraw can block until it is shown.
 */
package arb.mhm.arbimagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view and then zooms with two fingers, moves with one and keeps moving
 * after a fling (FlingAnimation played by Animator).
 */
public class GestureImageView extends ImageView
{
    /**
     * Changed from the UI and animator threads, so every access synchronizes on this object.
     */
    private final Matrix matrix = new Matrix();
    private final Animator animator;
    private final FlingAnimation flingAnimation = new FlingAnimation();
    private final FlingListener flingListener = new FlingListener();
    private final GestureDetector flingDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Set after every event, so each move is measured from the previous event.
     */
    private float lastX, lastY;
    /**
     * Guarded by the view's monitor; it is false from a redraw call until the posted copy is
     * applied.
     */
    private boolean drawn = false;

    public GestureImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The image matrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        flingDetector = new GestureDetector(context, flingListener);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                synchronized (matrix)
                {
                    // Scaling about the focus keeps the point between the fingers fixed on screen.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                redraw();
                return true;
            }
        });
        flingAnimation.setListener(new FlingAnimationListener()
        {
            @Override
            public void onMove(float x, float y)
            {
                synchronized (matrix)
                {
                    matrix.postTranslate(x, y);
                }
            }

            @Override
            public void onComplete()
            {
                redraw();
            }
        });
        // Started here as a daemon thread, so it does not hold the process open;
        // onDetachedFromWindow finishes it.
        animator = new Animator(this, "GestureImageViewAnimator");
        animator.setDaemon(true);
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        Drawable drawable = getDrawable();
        // The image is refitted only when the bounds change, so a plain relayout keeps the user's
        // zoom. A drawable without an intrinsic size is skipped.
        if (changed && drawable != null && drawable.getIntrinsicWidth() > 0)
        {
            synchronized (matrix)
            {
                // Example: a 200x100 image in a 400x400 view scales by 2 to 400x200 and is offset
                // 100 down.
                matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                        new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
            }
            redraw();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        animator.finish();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The scale detector sees each event first, so isInProgress below is current.
        scaleDetector.onTouchEvent(event);
        boolean isFling = flingDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            // A new touch stops any running fling.
            animator.cancel();
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress())
        {
            synchronized (matrix)
            {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            }
            redraw();
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_UP && isFling)
        {
            // Hands over the velocities that flingListener holds from the detector's fling.
            flingAnimation.setVelocityX(flingListener.getVelocityX());
            flingAnimation.setVelocityY(flingListener.getVelocityY());
            animator.play(flingAnimation);
        }
        // These are stored on every event, including the down, so the first move is measured from
        // the touch point.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    /**
     * Shows the current matrix; may be called from any thread.
     */
    public void redraw()
    {
        synchronized (this)
        {
            // Cleared before posting, so a waiter cannot mistake an earlier draw for this one.
            drawn = false;
        }
        post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (matrix)
                {
                    // Handing the view a copy keeps later matrix changes out until the next
                    // redraw.
                    setImageMatrix(new Matrix(matrix));
                }
                synchronized (GestureImageView.this)
                {
                    drawn = true;
                    GestureImageView.this.notifyAll();
                }
            }
        });
    }

    /**
     * Waits up to timeout milliseconds for the last redraw to be shown; true once it is.
     */
    public synchronized boolean waitForDraw(long timeout) throws InterruptedException
    {
        // Waits once: a timeout returns false, and a timeout of 0 waits with no limit.
        if (!drawn)
        {
            wait(timeout);
        }
        return drawn;
    }
}
