/*
 * Wraps one RFCOMM socket: connect() opens it on a new thread and then flushes whatever write()
 * queued meanwhile, after which write() sends directly. The object's lock guards the socket, the
 * stream and the queue.
 */
package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A serial-port connection to one device. Connecting runs on its own thread; data written before
 * the connection is up is sent once it is. State changes go to the handler as message arg1.
 */
public class BluetoothConnection {
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_FAILED = 3;
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	private Handler handler;
	public BluetoothSocket socket;
	private OutputStream out;
	private ArrayList pending = new ArrayList();
	private int state = STATE_NONE;

	public BluetoothConnection(Context context, Handler handler) {
		this.handler = handler;
	}

	/**
	 * Drops any earlier connection and connects to the device.
	 */
	public void connect(final BluetoothDevice device) {
		// close() also empties the queue, so bytes written before this call are discarded rather
		// than sent to the new device.
		close();
		setState(STATE_CONNECTING);
		new Thread("BluetoothConnection") {
			public void run() {
				try {
					BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
					s.connect();
					// Flushing under the same lock that write() takes makes new writes wait until
					// the queued bytes have gone out, so order is kept.
					synchronized (BluetoothConnection.this) {
						socket = s;
						out = s.getOutputStream();
						for (int i = 0; i < pending.size(); i++)
							out.write((byte[]) pending.get(i));
						out.flush();
						pending.clear();
					}
					setState(STATE_CONNECTED);
				} catch (IOException e) {
					Log.e("BluetoothConnection", "connect(): " + e.getMessage());
					setState(STATE_FAILED);
				}
			}
		}.start();
	}

	/**
	 * Sends the bytes now, or once connected.
	 */
	public synchronized void write(byte[] data) {
		// A null stream means no connection is up; the bytes wait in the queue, which only a
		// successful connect flushes and which close() or the next connect() empties.
		if (out == null) {
			pending.add(data);
			return;
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			// On a failure the data is logged and dropped; it is not queued again.
			Log.e("BluetoothConnection", "write(): " + e.getMessage());
		}
	}

	public synchronized void close() {
		pending.clear();
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		out = null;
		// Set directly rather than through setState, so the handler gets no message for this
		// change.
		state = STATE_NONE;
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int newState) {
		state = newState;
		handler.obtainMessage(0, newState, 0).sendToTarget();
	}
}
