/*
 * Routes a single printer connection through one of five transports, chosen by a device-type
 * string: Bluetooth, BLE, TCP network, USB and Wi-Fi Direct. connect() builds a Callable for the
 * chosen transport. The Callable stops any earlier service of that kind, creates a fresh one wired
 * to the caller's read queue, and connects it on a new single-thread executor while the caller
 * waits. connectionType is the shared state. write, disconnect, getDeviceName and
 * setConnectionFlag switch on it to reach the live service, and disconnect resets it to NONE.
 * getInstance hands every caller the same object, so all of them share these fields.
 */
package com.fenvilia.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenvilia.services.CommonService;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jpos.JavaPOSContext;
import jpos.events.JposEvent;

public class ConnectivityManager {
	private final static String TAG = ConnectivityManager.class.getSimpleName();
	private static ConnectivityManager instance;
	private BluetoothService mBluetoothService;
	private UsbService mUsbService;
	private BluetoothLEService mBleService;
	private NetworkService mNetworkService;
	private WifiP2pService mWifiP2pService;
	private ExecutorService executorService;
	/**
	 * Milliseconds taken from the last connect call. A value of zero or less means connect waits
	 * without limit, and disconnect then uses 100 ms slices when awaiting the executor.
	 */
	private int timeout;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int mBleIntervalTime = 20;

	public enum ConnectionType {
		NONE, BLUETOOTH, BLUETOOTH_LE, NETWORK, USB,WIFI_DIRECT
	}

	private ConnectionType connectionType = ConnectionType.NONE;
	
	private ConnectivityManager() {

	}

	/**
	 * Synchronized lazy creation, so two threads making the first call still get one shared
	 * instance.
	 */
	public synchronized static ConnectivityManager getInstance() {
		if (instance == null) {
			instance = new ConnectivityManager();
		}
		return instance;
	}

	/**
	 * An unrecognized deviceType builds no Callable, leaves connectionType as it was, and returns
	 * without error. On timeout or interrupt it disconnects and rethrows. On a failure inside the
	 * Callable it disconnects and throws the underlying cause.
	 */
	public void connect(final CommonService service,
			final BlockingQueue<byte[]> readQueue,
			final BlockingQueue<JposEvent> events, String deviceType, String deviceName,
			final boolean secureMode, int timeout, String networkPort) throws Exception {

		// The device-name argument carries the address: a Bluetooth MAC, a host with an optional
		// ":port", or a Wi-Fi Direct peer address.
		final String address = deviceName;
		this.timeout = timeout;
		Callable<Void> connectCallable = null;

		if (deviceType.equals("Bluetooth")) {
			connectionType = ConnectionType.BLUETOOTH;

			connectCallable = new Callable<Void>() {
				@Override
				public Void call() throws IOException, InterruptedException, ExecutionException {

					if (mBluetoothService != null) {
						mBluetoothService.stop();
						mBluetoothService = null;
					}

					mBluetoothService = new BluetoothService(JavaPOSContext.getInstance().getContext(), service, readQueue);

					// Android's getRemoteDevice accepts only upper-case hex MAC strings, so a
					// lower-case address would be rejected here.
					BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.toUpperCase(Locale.getDefault()));
					mBluetoothService.connect(device, secureMode);
					return null;
				}
			};
		} else if (deviceType.equals("Bluetooth Low Energy")) {

			connectionType = ConnectionType.BLUETOOTH_LE;

			connectCallable = new Callable<Void>() {
				@Override
				public Void call() throws InterruptedException {
					
					if (mBleService != null) {
						mBleService.disconnect();
						mBleService = null;
					}
					mBleService = new BluetoothLEService(JavaPOSContext.getInstance().getContext(), service, readQueue);
					mBleService.connect(address.toUpperCase(Locale.getDefault()));

					// wait until the BLE service reports the connected state
					while (mBleService.getState() != 2) {
						// This poll has no limit of its own. The get timeout in connect, or the
						// interrupt from disconnect's shutdownNow waking this sleep, is what ends
						// it.
						Thread.sleep(500);
					}
					return null;
				}
			};
		} else if (deviceType.equals("Ethernet") || deviceType.equals("Wi-Fi")) {

			connectionType = ConnectionType.NETWORK;

			connectCallable = new Callable<Void>() {
				@Override
				public Void call() throws InterruptedException, ExecutionException {

					if (mNetworkService != null) {
						mNetworkService.stop();
						mNetworkService = null;
					}

					mNetworkService = new NetworkService(service, readQueue);
					
					String split_str[] = address.split(":");
					if(split_str.length>1) {
						mNetworkService.connect(split_str[0], Integer.valueOf(split_str[1]));
					} else {
						mNetworkService.connect(address, 9100);
					}

					return null;
				}
			};
		} else if (deviceType.equals("USB")) {

			connectionType = ConnectionType.USB;

			connectCallable = new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					if (mUsbService != null) {
						mUsbService.disconnect();
						mUsbService = null;
					}

					mUsbService = new UsbService(JavaPOSContext.getInstance().getContext(), service, readQueue);
					mUsbService.connect();
					return null;
				}
			};
		} else if (deviceType.equals("Wi-Fi Direct")){

			connectionType = ConnectionType.WIFI_DIRECT;

			connectCallable = new Callable<Void>() {
				@Override
				public Void call() {
					if(mWifiP2pService != null) {
						mWifiP2pService.disconnect();
						mWifiP2pService = null;
					}
					mWifiP2pService = new WifiP2pService(JavaPOSContext.getInstance().getContext(), service, readQueue, events);
					// Unlike the Bluetooth paths, the peer address is lower-cased here, and the
					// port is fixed at 9100 with the timeout passed through.
					mWifiP2pService.connect(address.toLowerCase(Locale.getDefault()), 9100, timeout);
					return null;
				}
			};
		}

		if(connectCallable != null) {

			// A new executor is created for each connect; disconnect shuts it down and drops it.
			executorService = Executors.newSingleThreadExecutor();
			try {
				if (this.timeout > 0) {
					executorService.submit(connectCallable).get(timeout, TimeUnit.MILLISECONDS);
				} else {
					executorService.submit(connectCallable).get();
				}
			} catch (InterruptedException | TimeoutException e) {
				disconnect();
				throw e;
			} catch (ExecutionException e) {
				disconnect();
				// Unwrapping lets callers see the transport's own exception, such as an
				// IOException, rather than the executor's wrapper.
				throw (Exception) e.getCause();
			}
		}
	}

	/**
	 * For Bluetooth, BLE and network, it stops the service and spins until its state reads 0
	 * before dropping the reference. USB and Wi-Fi Direct are released directly. With NONE, only
	 * the executor cleanup runs.
	 */
	public void disconnect() {
		switch (connectionType) {
		case BLUETOOTH:
			mBluetoothService.stop();
			while (mBluetoothService.getState() != 0);
			mBluetoothService = null;
			break;
		case USB:
			mUsbService.disconnect();
			mUsbService = null;
			break;
		case BLUETOOTH_LE:
			mBleService.stop();
			while (mBleService.getState() != 0);
			mBleService = null;
			break;
		case NETWORK:
			mNetworkService.stop();
			while (mNetworkService.getState() != NetworkService.STATE_NONE);
			mNetworkService = null;
			break;
		case WIFI_DIRECT:
			mWifiP2pService.disconnect();
			mWifiP2pService = null;
			break;
		default:
			break;
		}
		connectionType = ConnectionType.NONE;

		// Stopping the service first lets a connect task blocked inside it return. shutdownNow
		// then interrupts whatever is still running on the executor.
		if (executorService != null) {
			executorService.shutdownNow();
			try {
				// Waits in timeout-sized slices until the thread ends; an interrupt just stops the
				// waiting.
				while (!executorService.awaitTermination(timeout > 0 ? timeout : 100,
						TimeUnit.MILLISECONDS))
					;
			} catch (InterruptedException e) {
			}
			executorService = null;
		}
	}

	public int getBleIntervalTime() {
		return mBleIntervalTime;
	}

	public ConnectionType getConnectionType() {
		return this.connectionType;
	}

	/**
	 * Only Bluetooth and BLE report a name; every other type, including NONE, returns null.
	 */
	public String getDeviceName() {

		String deviceName = null;
		switch (connectionType) {
		case BLUETOOTH:
			deviceName = mBluetoothService.getDeviceName();
			break;
		case BLUETOOTH_LE:
			deviceName = mBleService.getDeviceName();
			break;
		case NETWORK:
		case WIFI_DIRECT:
			break;
		case USB:
			break;
		default:
			break;
		}
		return deviceName;
	}

	public void setBleIntervalTime(int intervalTime) {
		mBleIntervalTime = intervalTime;
	}

	/**
	 * Forwarded only for Bluetooth, network and USB, each null-checked. BLE and Wi-Fi Direct
	 * ignore the flag.
	 */
	public void setConnectionFlag(boolean bIsConnected){
		switch (connectionType) {
			case BLUETOOTH:
				if(mBluetoothService != null)
					mBluetoothService.setConnectionFlag(bIsConnected);
				break;
			case NETWORK:
				if(mNetworkService != null)
					mNetworkService.setConnectionFlag(bIsConnected);
				break;
			case USB:
				if(mUsbService!= null)
					mUsbService.setConnectionFlag(bIsConnected);
				break;
			default:
				break;
		}
	}

	/**
	 * With connectionType NONE the data is dropped without error.
	 */
	public void write(byte[] data) {
		switch (connectionType) {
		case BLUETOOTH:
			mBluetoothService.write(data);
			break;
		case USB:
			mUsbService.write(data);
			break;
		case BLUETOOTH_LE:
			mBleService.write(data);
			break;
		case NETWORK:
			mNetworkService.write(data);
			break;
		case WIFI_DIRECT:
			mWifiP2pService.write(data);
			break;
		default:
			break;
		}
	}
}
