/*
 * Runnable that starts loading PosTouchBase materials for one GUID. run shows the loading wait
 * message, then hands the work to a new PosTouchBaseLoadThread so that loading runs off the
 * calling thread.
 */
package acc.app.accapp;

import com.taldavik.admin.R;

public final class PosTouchBaseLoadTask implements Runnable {

    public final PosTouchBase base;
    public final String guid;

    //========================================================================
    public PosTouchBaseLoadTask(PosTouchBase base, String guid) {
        this.base = base;
        this.guid = guid;
    }

    //===========================================================================
    @Override
    public final void run() {
        base.showWait(null, R.string.loading_please_wait, true);
        PosTouchBaseLoadThread thread = new PosTouchBaseLoadThread(this);
        thread.start();
    }


}
