/*
 * Shows a device picker that is filled first with the bonded devices, then with each device a
 * discovery scan broadcasts. addresses holds each row's address at the same position as its label
 * in names, which is how a tap maps back to an address.
 */
package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the paired devices and those a scan finds. Tapping one returns its address with the print
 * job the list was opened with: "isCtrlPrinter" comes back as "isCtrlP", "content" as
 * "mycontent", and "type" as it was.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private ArrayAdapter names;
	private ArrayList addresses = new ArrayList();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null)
				addDevice(device);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so leaving by Back, or any way other than a pick, reports a cancel.
		setResult(Activity.RESULT_CANCELED);
		names = new ArrayAdapter(this, android.R.layout.simple_list_item_1);
		ListView listView = new ListView(this);
		listView.setAdapter(names);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				pick((String) addresses.get(position));
			}
		});
		setContentView(listView);

		BluetoothAdapter adapter = BluetoothHelper.adapter;
		// Without an adapter the list stays empty and no receiver is registered; onDestroy checks
		// the same condition before unregistering.
		if (adapter == null)
			return;
		// Bonded devices go in before the scan starts, so a bonded device the scan finds again is
		// skipped as a duplicate.
		Iterator it = adapter.getBondedDevices().iterator();
		while (it.hasNext())
			addDevice((BluetoothDevice) it.next());
		registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		adapter.startDiscovery();
	}

	void addDevice(BluetoothDevice device) {
		if (addresses.contains(device.getAddress()))
			return;
		addresses.add(device.getAddress());
		String name = device.getName();
		// A device without a name shows as an empty line followed by its address.
		names.add((name == null ? "" : name) + "\n" + device.getAddress());
	}

	void pick(String address) {
		if (BluetoothHelper.adapter != null)
			BluetoothHelper.adapter.cancelDiscovery();
		Intent request = getIntent();
		Intent result = new Intent();
		result.putExtra(EXTRA_DEVICE_ADDRESS, address);
		result.putExtra("isCtrlP", request.getBooleanExtra("isCtrlPrinter", false));
		result.putExtra("mycontent", request.getStringExtra("content"));
		result.putExtra("type", request.getIntExtra("type", 0));
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (BluetoothHelper.adapter != null) {
			BluetoothHelper.adapter.cancelDiscovery();
			unregisterReceiver(receiver);
		}
	}
}
