/*
 * Runs on the UI thread after an EpsonPrinter search. It copies the discovered address and model
 * position into the form and maps the connection type onto the contact spinner. The mapping is the
 * same one DiscoveryResultUpdater uses: types 1, 2 and 3 select positions 0, 1 and 2, and any
 * other type selects 1.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

final class EpsonDiscoveryResultUpdater implements Runnable {
    final private EpsonDiscoveryUiPoster poster;

    EpsonDiscoveryResultUpdater(EpsonDiscoveryUiPoster poster) {
    this.poster = poster;
}

    public void run() {
        poster.waiter.printers.serverEdit.setText(poster.waiter.epsonPrinter.address);

        ArbGlobal.addMes("modelPrinter: "+poster.waiter.epsonPrinter.modelIndex);
        // The model position is applied to whatever list the model spinner holds; discovery of
        // this kind is started only while company 2 is selected, so that is EpsonPrinter's list.
        poster.waiter.printers.modelSpinner.setSelection(poster.waiter.epsonPrinter.modelIndex);

        if (poster.waiter.epsonPrinter.connectionType==1)
        {
            poster.waiter.printers.contactSpinner.setSelection(0);
            ArbGlobal.addMes("TypeConnection: Bluetooth");
        }
        else if (poster.waiter.epsonPrinter.connectionType==2)
        {
            poster.waiter.printers.contactSpinner.setSelection(1);
            ArbGlobal.addMes("TypeConnection: Network");

            poster.waiter.printers.serverEdit.setText(poster.waiter.epsonPrinter.address.replace("TCP:", ""));
        }
        else  if (poster.waiter.epsonPrinter.connectionType==3)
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
