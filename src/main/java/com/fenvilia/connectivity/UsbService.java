/*
 * Scans the attached USB devices for the first one with the given vendor ID that exposes an
 * interface matching the class, subclass and protocol constants. It opens and claims that
 * interface, then starts a WaiterThread that drains the bulk-in endpoint into readQueue while
 * write sends through bulk-out. setUsbInterface releases any previously claimed pair before
 * opening a new one, so disconnect is just setUsbInterface(null, null). bIsConnected is static,
 * set true by the WaiterThread constructor, and keeps the reader looping while true.
 */
package com.fenvilia.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.fenvilia.services.CommonService;
import com.fenvilia.util.BXLUtility;

import java.util.concurrent.BlockingQueue;

import jpos.JposConst;

public class UsbService {
	private final static String TAG = UsbService.class.getSimpleName();

	private final static int VENDOR_ID = 0x1504;
	private final static int INTERFACE_CLASS = 0x07;
	private final static int INTERFACE_SUBCLASS = 0x01;
	private final static int INTERFACE_PROTOCOL = 0x02;

	private final UsbManager usbManager;

	private UsbInterface usbInterface;
	private UsbDeviceConnection usbDeviceConnection;
	
	public static boolean bIsConnected = false;


	public UsbService(Context context, CommonService service,
			BlockingQueue<byte[]> readQueue) {
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		this.service = service;
		this.readQueue = readQueue;
		bIsConnected = false;
	}

	/**
	 * Returns null for other vendors or when no interface matches; the first matching interface
	 * wins.
	 */
	private UsbInterface findUsbInterface(UsbDevice usbDevice) {
		UsbInterface foundUsbInterface = null;

		if (usbDevice.getVendorId() == VENDOR_ID) {
			int count = usbDevice.getInterfaceCount();

			for (int i = 0; i < count; i++) {
				UsbInterface usbInterface = usbDevice.getInterface(i);

				if (usbInterface.getInterfaceClass() == INTERFACE_CLASS && 
						usbInterface.getInterfaceSubclass() == INTERFACE_SUBCLASS &&
						usbInterface.getInterfaceProtocol() == INTERFACE_PROTOCOL) {

					foundUsbInterface = usbInterface;
					break;
				}
			}
		}
		
		return foundUsbInterface;
	}

	/**
	 * Returns true only when the device opened and the interface was claimed. The true argument
	 * asks Android to detach any kernel driver holding the interface. A failed claim closes the
	 * new connection.
	 */
	private boolean setUsbInterface(UsbDevice usbDevice, UsbInterface usbInterface) {
		boolean isSucceeded = false;

		if (usbDeviceConnection != null) {
			if (this.usbInterface != null) {
				usbDeviceConnection.releaseInterface(this.usbInterface);
				this.usbInterface = null;
			}
			usbDeviceConnection.close();
			usbDeviceConnection = null;
		}

		if (usbDevice != null && usbInterface != null) {
			UsbDeviceConnection connection = usbManager.openDevice(usbDevice);

			if (connection != null) {
				if (connection.claimInterface(usbInterface, true)) {
					isSucceeded = true;
					usbDeviceConnection = connection;
					this.usbInterface = usbInterface;

					// The constructor throws IllegalArgumentException when either bulk endpoint is
					// missing, and that exception leaves connect().
					waiterThread = new WaiterThread(usbDeviceConnection,
							this.usbInterface);
					waiterThread.start();
				} else {
					connection.close();
				}
			}
		}

		// Runs when nothing ended up open, including the disconnect path; it interrupts the old
		// reader.
		if (usbDeviceConnection == null) {
			if (waiterThread != null) {
				waiterThread.interrupt();
				waiterThread = null;
			}
		}

		return isSucceeded;
	}

	private final BlockingQueue<byte[]> readQueue;
	private final CommonService service;

	private WaiterThread waiterThread;

	public void connect() throws Exception {

		UsbInterface usbInterface;

		// Stops at the first device claimed successfully. A non-matching device passes a null
		// interface, so the call only releases any earlier claim and returns false.
		for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {

			usbInterface = findUsbInterface(usbDevice);

			if (setUsbInterface(usbDevice, usbInterface) == true) {
				break;
			}
		}

		// Also thrown when the device list is empty.
		if (usbDeviceConnection == null) {
			throw new Exception("open failed");
		}
	}

	public void disconnect() {

		// Clearing the flag first makes the reader loop exit after its current transfer returns.
		bIsConnected = false;
		setUsbInterface(null, null);
	}

	public void setConnectionFlag(boolean bIsConnectedFlag){
		bIsConnected = bIsConnectedFlag;
	}
	public void write(byte[] out) {
		// Writes before a successful connect, or after disconnect, are ignored.
		if (waiterThread != null) {
			waiterThread.write(out);
		}
	}

	public class WaiterThread extends Thread {
		/**
		 * Each bulk-out transfer carries at most 16384 bytes.
		 */
		final int MAX_PACKET_SIZE = 0x4000;
		final UsbEndpoint endpointOut;
		final UsbEndpoint endpointIn;
		final UsbDeviceConnection deviceConnection;
		final String serial;

		public WaiterThread(UsbDeviceConnection deviceConnection, UsbInterface usbInterface) {

			UsbEndpoint endpointOut = null;
			UsbEndpoint endpointIn = null;

			this.deviceConnection = deviceConnection;

			this.serial = deviceConnection.getSerial();

			// If several bulk endpoints share a direction, the last one found is used.
			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);

				if (usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
						endpointOut = usbEndpoint;
					} else {
						endpointIn = usbEndpoint;
					}
				}
			}

			if (endpointOut == null || endpointIn == null) {
				throw new IllegalArgumentException("not all endpoints found");
			}

			this.endpointOut = endpointOut;
			this.endpointIn = endpointIn;
			
			bIsConnected = true;
		}

		public void run() {

			final int SIZE = 1024;
			byte[] bytes = new byte[SIZE];
			int size;

			try {
				do {
					if (Thread.currentThread().isInterrupted()) {
						break;
					}

					// A timeout of 0 waits until data arrives. A negative result, meaning a failed
					// transfer, ends the loop, while 0 just loops again.
					size = deviceConnection.bulkTransfer(endpointIn, bytes, SIZE, 0);

					if (size > 0) {
						byte[] data = BXLUtility.copyOfRange(bytes, 0, size);
						readQueue.put(data);
					} else if (size < 0) {
						break;
					}
				} while (bIsConnected);

				// Unread input is discarded when the loop ends normally.
				readQueue.clear();

			} catch (InterruptedException e) {
				// Only an interrupt during put() reports the device offline.
				service.setPowerState(JposConst.JPOS_PS_OFF_OFFLINE,true);
			}
		}

		public void write(byte[] data) {
			int pos = 0;
			int size;
			while (pos < data.length) {
				// For 40000 bytes, the chunks are 16384, 16384 and 7232. A failed transfer drops
				// the remaining chunks.
				size = pos + MAX_PACKET_SIZE > data.length ? data.length - pos : MAX_PACKET_SIZE;
				
				byte[] bytes = BXLUtility.copyOfRange(data, pos, pos+size);
				if (deviceConnection.bulkTransfer(endpointOut, bytes, bytes.length, 0) < 0) {
					break;
				}
				pos += size;
			}
		}
	}

}
