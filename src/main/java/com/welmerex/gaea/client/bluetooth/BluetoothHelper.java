package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;

/**
 * The Bluetooth state shared by the client: the adapter, the one printer connection, and the
 * print job waiting for a device to be picked.
 */
public class BluetoothHelper {
	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public static BluetoothConnection connection;
	/** The last state the connection reported (BluetoothConnection.STATE_*). */
	public static int state = BluetoothConnection.STATE_NONE;
	/** Takes the connection's state messages on the main thread. */
	public static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			state = msg.arg1;
		}
	};
	/** Whether the pending job goes to a printer under the client's control. */
	public static boolean ctrlPrinter;
	/** The text of the pending job. */
	public static String content;
	public static int printType;

	/**
	 * Sends the text to the connected printer in the printers' GBK encoding, ending the line.
	 */
	public static void printContent(Context context, String content) {
		if (connection == null || content == null)
			return;
		try {
			connection.write((content + "\n").getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			connection.write((content + "\n").getBytes());
		}
	}
}
