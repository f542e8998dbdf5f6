package com.fenvilia.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.fenvilia.services.CommonService;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import jpos.JposConst;

/**
 * Stand-in for the Bixolon SDK's Bluetooth Low Energy transport: a GATT client that writes the
 * output to the first writable characteristic of the printer and queues what it notifies. State 0
 * none, 1 connecting, 2 connected (services found).
 */
public class BluetoothLEService {

    /** Largest write a default ATT MTU carries. */
    private static final int CHUNK = 20;

    private final Context context;
    private final CommonService service;
    private final BlockingQueue<byte[]> readQueue;
    private volatile int state;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private String deviceName;

    public BluetoothLEService(Context context, CommonService service, BlockingQueue<byte[]> readQueue) {
        this.context = context;
        this.service = service;
        this.readQueue = readQueue;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (state == 2)
                    service.setPowerState(JposConst.JPOS_PS_OFF_OFFLINE, true);
                state = 0;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService s : g.getServices()) {
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    int p = c.getProperties();
                    if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
                        writeCharacteristic = c;
                    if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                        g.setCharacteristicNotification(c, true);
                }
            }
            state = writeCharacteristic != null ? 2 : 0;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (value != null)
                readQueue.offer(Arrays.copyOf(value, value.length));
        }
    };

    public synchronized void connect(String address) {
        disconnect();
        state = 1;
        android.bluetooth.BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        deviceName = device.getName();
        gatt = device.connectGatt(context, false, callback);
    }

    public int getState() {
        return state;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public synchronized void write(byte[] data) {
        if (state != 2)
            return;
        for (int pos = 0; pos < data.length; pos += CHUNK) {
            writeCharacteristic.setValue(Arrays.copyOfRange(data, pos, Math.min(data.length, pos + CHUNK)));
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    public synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        state = 0;
    }

    public void stop() {
        disconnect();
    }
}
