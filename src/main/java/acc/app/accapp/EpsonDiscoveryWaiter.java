/*
 * Background thread that waits for an EpsonPrinter search to end. It then posts an
 * EpsonDiscoveryUiPoster to the activity's UI thread so the result can reach the form widgets, and
 * it always closes the progress dialog.
 */
package acc.app.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import g.EpsonPrinter;

class EpsonDiscoveryWaiter extends Thread {
    final EpsonPrinter epsonPrinter;
    final CardPrinters printers;
    private final ProgressDialog dialog;

    EpsonDiscoveryWaiter(CardPrinters printers, EpsonPrinter seriesPrinter, ProgressDialog dialog) {
        this.printers = printers;
        this.epsonPrinter = seriesPrinter;
        this.dialog = dialog;
    }

    public void run() {
        try {
            int ii=0;
            try {
                // poll until discovery ends, forcing a timeout after many polls
                while (epsonPrinter.running) {
                    ii++;
                    Thread.sleep(1);

                    // Each pass sleeps at least 1 ms, so onTimeout is first called after more than
                    // 50000 passes, roughly 50 seconds or more.
                    if (ii > 50000) {
                        epsonPrinter.onTimeout();
                    }
                }

                // Posted via runOnUiThread because Android widgets may only be changed on the UI
                // thread; an exception in the loop skips this post.
                printers.runOnUiThread(new EpsonDiscoveryUiPoster(this));

            } catch (Exception e) {
                ArbGlobal.addError("Acc451", e);
            }
        } finally {
            // The finally block closes the dialog even when waiting fails, so the screen is never
            // left blocked.
            dialog.cancel();
        }
    }

}
