/*
 * Runs on the UI thread after a balance update finishes, and refreshes the thread's list row only
 * when the thread asked for a refresh.
 */
package acc.app.accapp;

public final class BalanceUpdateDone implements Runnable
{
    public final BalanceUpdateThread thread;

    public BalanceUpdateDone(BalanceUpdateThread thread)
    {
        this.thread = thread;
    }

    @Override
    public final void run()
    {
        if (thread.refresh)
            thread.videBalance.refreshRow(thread.rowIndex);
    }
}
