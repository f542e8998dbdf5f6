package com.fenvilia.connectivity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.fenvilia.services.CommonService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

import jpos.JposConst;

/**
 * Stand-in for the Bixolon SDK's Bluetooth (serial port profile) transport: it connects an RFCOMM
 * socket, reads what the printer answers into the read queue on its own thread and writes the
 * output. State 0 none, 1 connecting, 2 connected, as in NetworkService.
 */
public class BluetoothService {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static boolean bIsConnected = false;

    private final BlockingQueue<byte[]> readQueue;
    private final CommonService service;
    private int state;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    private Thread readThread;
    private String deviceName;

    public BluetoothService(Context context, CommonService service, BlockingQueue<byte[]> readQueue) {
        this.service = service;
        this.readQueue = readQueue;
        this.state = 0;
    }

    public synchronized void connect(BluetoothDevice device, boolean secure) throws IOException {
        stop();
        state = 1;
        try {
            socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                    : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            stop();
            throw e;
        }
        deviceName = device.getName();
        final InputStream in = socket.getInputStream();
        bIsConnected = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    while (bIsConnected) {
                        int size = in.read(buffer);
                        if (size < 0)
                            break;
                        if (size > 0)
                            readQueue.put(Arrays.copyOf(buffer, size));
                    }
                } catch (IOException e) {
                    service.setPowerState(JposConst.JPOS_PS_OFF_OFFLINE, true);
                } catch (InterruptedException ignored) {
                }
            }
        });
        readThread.start();
        state = 2;
    }

    public synchronized int getState() {
        return state;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setConnectionFlag(boolean connected) {
        bIsConnected = connected;
    }

    public synchronized void write(byte[] data) {
        if (state != 2)
            return;
        try {
            outputStream.write(data);
        } catch (IOException ignored) {
        }
    }

    public synchronized void stop() {
        bIsConnected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        outputStream = null;
        state = 0;
    }
}
