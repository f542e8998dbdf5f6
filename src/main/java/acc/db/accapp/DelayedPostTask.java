package acc.db.accapp;

import android.os.Handler;

import acc.db.tasks.TaskRunner;

import java.util.TimerTask;

/**
 * Posts a task to the UI thread using a {@link Handler}, chosen by the mode.
 */
public final class DelayedPostTask extends TimerTask {
    /**
     * Selects which runnable, and which of its codes, gets posted when the timer fires.
     */
    public final int mode;
    public final Object target;
    public final Handler handler;

    public DelayedPostTask(Object target, Handler handler, int mode) {
        this.mode = mode;
        this.target = target;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Modes 0 to 5 map to fixed runnable and code pairs; any other value falls back to
        // UiRunnable with code 17.
        switch (mode) {
            case 0:
                handler.post(new TaskRunner(this, 1));
                break;

            case 1:
                handler.post(new UiTaskRunnable(this, 5));
                break;

            case 2:
                handler.post(new UiTaskRunnable(this, 16));
                break;

            case 3:
                handler.post(new UiTaskRunnable(this, 24));
                break;

            case 4:
                handler.post(new UiRunnable(this, 3));
                break;

            case 5:
                handler.post(new UiRunnable(this, 6));
                break;

            default:
                handler.post(new UiRunnable(this, 17));
                break;
        }
    }
}
