/*
 * A TCP client transport. connect opens a Socket on the internal single-thread executor while the
 * caller waits, then runs a ConnectedThread on that same executor to copy incoming bytes into
 * readQueue. state moves from NONE to CONNECTING to CONNECTED, and write sends only in CONNECTED.
 * stop cancels everything and shuts the executor down for good, so an instance serves one
 * connection lifetime. bIsConnected is static, so every instance shares it.
 */
package com.fenvilia.connectivity;

import com.fenvilia.services.CommonService;
import com.fenvilia.util.BXLUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;

public class NetworkService {
	private final static String TAG = NetworkService.class.getSimpleName();

	private final BlockingQueue<byte[]> readQueue;
	private final CommonService service;
	private final ExecutorService executorService;

	// Current connection state
	private int state;;
	static final int STATE_NONE = 0;
	static final int STATE_CONNECTING = 1;
	static final int STATE_CONNECTED = 2;
	
	/**
	 * Set true when a reader is built, and false by the constructor and by stop. The reader ends
	 * after its next successful read once this is false.
	 */
	public static boolean bIsConnected = false;

	/**
	 * The Socket is created up front so that cancel(), called from another thread, can close it
	 * while connect blocks, making call() throw. No connect timeout is given, so the wait is
	 * bounded only by the OS or by cancel.
	 */
	public class ConnectCallable implements Callable<Socket> {
		final Socket socket;
		final String address;
		final int port;

		public ConnectCallable(String address, int port) {
			this.address = address;
			this.port = port;
			socket = new Socket();
		}

		public Socket call() throws IOException {
			try {
				InetSocketAddress socketAddr = new InetSocketAddress(address, port);
				socket.connect(socketAddr);
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException e2) {
				}
				throw e;
			}
			return socket;
		}

		public void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private volatile ConnectCallable connectCallable;

	private ConnectedThread connectedThread;

	private String connectedAddress = null;

	public NetworkService(CommonService service,
			BlockingQueue<byte[]> readQueue) {
		this.readQueue = readQueue;
		this.service = service;
		this.executorService = Executors.newSingleThreadExecutor();
		this.state = STATE_NONE;
		bIsConnected = false;
	}

	private synchronized void connected(Socket socket) {
		if (connectCallable != null) {
			connectCallable = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		connectedThread = new ConnectedThread(socket);
		executorService.execute(connectedThread);
		connectedAddress = socket.getInetAddress().toString();

		setState(STATE_CONNECTED);
	}

	private synchronized void setState(int state) {
		this.state = state;
	}

	public void connect(String address, int port)
			throws InterruptedException, ExecutionException {
		// A connect still pending from an earlier call is abandoned by closing its socket.
		if (state == STATE_CONNECTING && connectCallable != null) {
			connectCallable.cancel();
			connectCallable = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		setState(STATE_CONNECTING);

		connectCallable = new ConnectCallable(address,port);
		Socket socket;
		try {
			// Blocks the caller until the connect finishes. This monitor is not held here, so a
			// stop() call from another thread can cancel the connect.
			socket = executorService.submit(connectCallable).get();
		} catch (InterruptedException | ExecutionException e) {
			// ExecutionException wraps the IOException thrown by call(). stop() closes the
			// sockets, shuts the executor down and resets state to NONE before the exception
			// propagates.
			stop();
			throw e;
		}

		connectCallable = null;

		connected(socket);
	}

	public synchronized int getState() {
		return state;
	}

	public void setConnectionFlag(boolean bIsConnectedFlag){
		bIsConnected = bIsConnectedFlag;
	}
	public synchronized void stop() {

		bIsConnected = false;

		if (connectCallable != null) {
			connectCallable.cancel();
			connectCallable = null;
		}

		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}

		executorService.shutdownNow();
		try {
			while (!executorService.awaitTermination(100, TimeUnit.MILLISECONDS))
				;
		} catch (InterruptedException e) {
		}

		setState(STATE_NONE);
	}

	public void write(byte[] out) {
		synchronized (this) {
			// Outside CONNECTED the bytes are dropped without error. Holding the monitor keeps
			// stop() from clearing connectedThread mid-write.
			if (state != STATE_CONNECTED)
				return;
			connectedThread.write(out);
		}
	}

	public class ConnectedThread extends Thread {
		final Socket socket;
		final InputStream inputStream;
		final OutputStream outputStream;

		public ConnectedThread(Socket socket) {
			this.socket = socket;

			OutputStream tmpOut = null;
			InputStream tmpIn = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
			}

			inputStream = tmpIn;
			outputStream = tmpOut;

			// The shared flag turns true as soon as a reader is built, before run() starts.
			bIsConnected = true;
		}

		public void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		/**
		 * It runs as a task on the executor's pool thread, so the interrupt check sees shutdownNow
		 * from stop(). A read of 37 bytes queues a new 37-byte array. put() blocks while the queue
		 * is full, and an interrupt there ends the loop without an offline report.
		 */
		public void run() {
			byte[] readBuffer = new byte[1024];
			int size;
			try {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						size = inputStream.read(readBuffer);
						// A return of -1 means end of stream and is handled like a read error.
						if (size < 0)
							throw new IOException();
						if (size > 0) {
							byte[] bytes = BXLUtility.copyOfRange(readBuffer, 0, size);
							readQueue.put(bytes);
						}
						// This check runs only after a read returns data, so clearing the flag
						// takes effect only on the next incoming data.
						if (!bIsConnected)
							break;
					} catch (IOException e) {
						// Any read error or end of stream, including the one caused by cancel(),
						// reports the device offline.
						service.setPowerState(JposConst.JPOS_PS_OFF_OFFLINE,true);
						break;
					}
				}
			} catch (InterruptedException e) {

			}

		}

		/**
		 * Write errors are swallowed; a broken socket shows up through the reader's offline report
		 * instead.
		 */
		public void write(byte[] buffer) {
			try {
				outputStream.write(buffer);
			} catch (IOException e) {
			}
		}
	}
}
