/*
 * Builds a title-less dialog listing bonded Bluetooth devices as "name", newline, "address" rows,
 * with a placeholder row when none are bonded. Row clicks go to ItemClickDispatcher code 20, and
 * device-found and discovery-finished broadcasts go to a PrinterReceiver with code 1.
 */
package app.printer;

import acc.db.accapp.CallbackDispatcher;
import acc.db.accapp.ItemClickDispatcher;
import acc.db.accapp.R;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import arb.mhm.arbactivity.ArbCompatActivity;

import java.util.Set;

import printer.PrinterReceiver;

public final class BluetoothPickerDialog
{
  public Dialog dialog;
  public ArbCompatActivity activity;
  public ArrayAdapter pairedAdapter;
  public ArrayAdapter deviceAdapter;

  public BluetoothAdapter bluetoothAdapter;
  public CallbackDispatcher callback;

  /**
   * If any step throws, the dialog is dismissed; receivers registered before the failure stay
   * registered.
   */
  public BluetoothPickerDialog(final ArbCompatActivity activity)
  {
    final AdapterView.OnItemClickListener itemListener = new ItemClickDispatcher(this, 20);
    final BroadcastReceiver receiver = new PrinterReceiver(this, 1);

    try
    {
      this.activity = activity;
      dialog = new Dialog(activity);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.bluetooth_dialog);
      deviceAdapter = new ArrayAdapter(activity, R.layout.bold_line_txt);
      pairedAdapter = new ArrayAdapter(activity, R.layout.bold_line_txt);
      final ListView lv = (ListView) dialog.findViewById(R.id.lvpaired);
      lv.setAdapter(deviceAdapter);
      lv.setOnItemClickListener(itemListener);

      // One receiver instance is registered twice, once for each broadcast action.
      activity.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
      activity.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

      // getDefaultAdapter returns null on hardware without Bluetooth, and the resulting exception
      // dismisses the dialog through the catch.
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
      if (pairedDevices.size() > 0)
        for (BluetoothDevice device : pairedDevices)
          deviceAdapter.add(device.getName() + "\n" + device.getAddress());
      else
        deviceAdapter.add(activity.getResources().getText(R.string.none_paired).toString());

      dialog.show();
    }
    catch (Exception ex)
    {
      if (dialog != null)
        dialog.dismiss();
    }
  }
}
