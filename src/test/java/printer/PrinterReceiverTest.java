/*
 * Sends the USB permission broadcast straight to a USB printer connection's receiver and checks
 * that a refusal leaves it unconnected.
 */
package printer;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The answer to the USB permission request that PrinterConnection.open sends for a USB printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterReceiverTest {

    @Test
    public void usbPrinterStaysDisconnectedWhenTheUserDeniesAccess() {
        PrinterConnection usb = new PrinterConnection(null, PrinterConnection.MODE_USB, "", 0);
        // The extra "permission" is the key UsbManager uses for the granted flag; false stands for
        // the user's denial.
        usb.receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.example.USB_PERMISSION").putExtra("permission", false));
        assertFalse(usb.connected);
    }
}
