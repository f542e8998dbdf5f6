package printer;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.widget.ArrayAdapter;

import app.printer.BluetoothPickerDialog;
import com.taldavik.admin.R;

/**
 * <p><b>What it does:</b></p>
 * <ul>
 *   <li><b>Type 0 (USB):</b> Receives USB permission results and device-detached
 *       events. On a permission result, stores the {@link UsbDevice} in the
 *       owning {@link PrinterConnection} and marks it connected.</li>
 *   <li><b>Other types (Bluetooth discovery):</b> Receives Bluetooth device-found and
 *       discovery-finished events. On an unbonded device found, adds it to the
 *       dialog's device adapter. On discovery finished, hides the progress spinner
 *       and adds a placeholder entry if no devices were found.</li>
 * </ul>
 */
public final class PrinterReceiver extends BroadcastReceiver {

    /**
     * 0 selects USB handling, and any other value selects Bluetooth discovery; this decides how
     * owner gets cast.
     */
    public final int type;
    /**
     * Cast to PrinterConnection for type 0 and to BluetoothPickerDialog otherwise, so it must
     * match type.
     */
    public final Object owner;

    public PrinterReceiver(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

        @Override
        public final void onReceive(Context context, Intent intent) {
        switch (this.type) {
            case 0:
                try {
                    String action = intent.getAction();
                    if ("com.android.example.USB_PERMISSION".equals(action)) {
                        // Both fields are set under one lock so that readers holding the same
                        // monitor see the device and the connected flag together.
                        synchronized (this) {
                            // The device is stored and marked connected only when access was granted.
                            if (intent.getBooleanExtra("permission", false)) {
                                ((PrinterConnection) this.owner).usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                                ((PrinterConnection) this.owner).connected = true;
                            }
                        }
                    } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                        UsbDevice detached = (UsbDevice) intent.getParcelableExtra("device");
                        // When the stored device is detached, it is cleared and the connection is
                        // marked disconnected.
                        synchronized (this) {
                            if (detached != null && detached.equals(((PrinterConnection) this.owner).usbDevice)) {
                                ((PrinterConnection) this.owner).usbDevice = null;
                                ((PrinterConnection) this.owner).connected = false;
                            }
                        }
                    }
                } catch (Exception result) {
                    ((PrinterConnection) this.owner).logError("EroroPrn02", result);
                }
                return;
            default: {
                String action;
                boolean found;
                try {
                    action = intent.getAction();
                    found = "android.bluetooth.device.action.FOUND".equals(action);
                } catch (Exception ex) {
                    // Leaves without touching the dialog if the intent cannot be read.
                    return;
                }
                BluetoothPickerDialog dialog = (BluetoothPickerDialog) this.owner;
                try {
                    ArrayAdapter adapter;
                    String entry;
                    if (found) {
                        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        // Already bonded devices are skipped
                        if (device.getBondState() == 12) {
                            return;
                        }
                        adapter = dialog.pairedAdapter;
                        // Name and address go on separate lines of one entry; the name can be null
                        // and would then show as "null".
                        entry = device.getName() + "\n" + device.getAddress();
                    } else {
                        if (!"android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
                            return;
                        }
                        dialog.activity.setProgressBarIndeterminateVisibility(false);
                        dialog.activity.setTitle(R.string.select_device);
                        // The placeholder entry is added only when discovery found nothing, so it
                        // never appears mixed in with real devices.
                        if (dialog.pairedAdapter.getCount() != 0) {
                            return;
                        }
                        entry = dialog.activity.getResources().getText(R.string.none_found).toString();
                        adapter = dialog.pairedAdapter;
                    }
                    adapter.add(entry);
                } catch (Exception ex) {
                    // ignored
                }
                return;
            }
        }
        }
}
