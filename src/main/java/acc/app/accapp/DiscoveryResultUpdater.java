/*
 * Runs on the UI thread once a SeriesPrinter search has ended. It copies the discovered address
 * into the server field and moves the contact spinner to the position for the discovered
 * connection type. It reaches the form through the poster and its waiter.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

final class DiscoveryResultUpdater implements Runnable {
    final private DiscoveryUiPoster poster;

    DiscoveryResultUpdater(DiscoveryUiPoster poster) {
    this.poster = poster;
}

    public void run() {
        poster.waiter.printers.serverEdit.setText(poster.waiter.seriesPrinter.address);

        // Connection types 1, 2 and 3 select contact positions 0, 1 and 2; any other value falls
        // back to position 1.
        if (poster.waiter.seriesPrinter.connectionType==1)
        {
            poster.waiter.printers.contactSpinner.setSelection(0);
            ArbGlobal.addMes("TypeConnection: Bluetooth");
        }
        else if (poster.waiter.seriesPrinter.connectionType==2)
        {
            poster.waiter.printers.contactSpinner.setSelection(1);
            ArbGlobal.addMes("TypeConnection: Network");

            // Network results overwrite the address set above with the text that remains after
            // removing "TCP:".
            poster.waiter.printers.serverEdit.setText(poster.waiter.seriesPrinter.address.replace("TCP:", ""));
        }
        else  if (poster.waiter.seriesPrinter.connectionType==3)
        {
            poster.waiter.printers.contactSpinner.setSelection(2);
            ArbGlobal.addMes("TypeConnection: USB");
        }
        else
        {
            poster.waiter.printers.contactSpinner.setSelection(1);
            ArbGlobal.addMes("TypeConnection: None");
        }
    }
}
