/*
 * Exposes printing to page scripts: property setters fill static fields that describe one print
 * job, and print() opens the device picker with that job, or first asks to turn Bluetooth on.
 * Because every field is static, all script instances share one job and one connection. The
 * connection reports its state to the main-thread handler, which records it in state.
 */
package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.js.JSWindowValue;

import org.mozilla.javascript.ScriptableObject;

import java.io.UnsupportedEncodingException;

/**
 * The Bluetooth state shared by the client: the adapter, the one printer connection, and the
 * print job waiting for a device to be picked, which a page script sets and prints.
 */
public class BluetoothHelper extends ScriptableObject {
	/**
	 * getDefaultAdapter returns null on devices without Bluetooth.
	 */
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

	public BluetoothHelper(JSWindowValue window, Object[] args) {
	}

	/**
	 * Rhino calls jsSet_ methods when a script assigns the property, and the value lands in the
	 * shared static field.
	 */
	public void jsSet_ctrlPrinter(boolean ctrlPrinter) {
		BluetoothHelper.ctrlPrinter = ctrlPrinter;
	}

	public void jsSet_content(String content) {
		BluetoothHelper.content = content;
	}

	public void jsSet_printType(int printType) {
		BluetoothHelper.printType = printType;
	}

	/**
	 * Opens the device list for the pending job (request 1910); with Bluetooth off, first asks
	 * to turn it on (request 1911), after which the list opens.
	 */
	public void jsFunction_print() {
		Activity activity = AppContext.getAttachedActivity();
		// The job travels as intent extras, so DeviceListActivity can hand it back together with
		// the chosen address.
		if (adapter.isEnabled())
			activity.startActivityForResult(new Intent(activity, DeviceListActivity.class)
					.putExtra("isCtrlPrinter", ctrlPrinter).putExtra("content", content)
					.putExtra("type", printType), 1910);
		else
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1911);
	}

	/**
	 * Sends the text to the connected printer in the printers' GBK encoding, ending the line.
	 */
	public static void printContent(Context context, String content) {
		if (connection == null || content == null)
			return;
		try {
			// Example: "abc" is sent as the bytes of "abc\n"; when GBK is unavailable the
			// platform's default charset is used instead. Before the connection is up, write()
			// queues the bytes.
			connection.write((content + "\n").getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			connection.write((content + "\n").getBytes());
		}
	}
}
