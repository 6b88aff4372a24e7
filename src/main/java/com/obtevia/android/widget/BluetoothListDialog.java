package com.obtevia.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtevia.android.bluetooth.BluetoothCallback;
import com.obtevia.android.bluetooth.BluetoothConnection;
import com.obtevia.enigma.R;

import java.util.ArrayList;

/**
 * Lists the paired devices and those that discovery finds; a tap on one closes the dialog and
 * passes the device to the callback. Discovery runs while the dialog is shown, on a connection of
 * its own, so the found devices come back here.
 */
public class BluetoothListDialog extends Dialog implements BluetoothCallback, AdapterView.OnItemClickListener {

	public interface Callback {
		void onDeviceSelected(BluetoothDevice device);
	}

	private Callback callback;
	private BluetoothConnection bluetoothConnection;
	private BluetoothDeviceAdapter bluetoothDeviceAdapter;

	private BluetoothListDialog(Activity activity) {
		super(activity);
	}

	/**
	 * The only way to build the dialog; it sets the title and the list of paired devices.
	 */
	public static BluetoothListDialog getDialog(Activity activity) {
		BluetoothListDialog dialog = new BluetoothListDialog(activity);
		dialog.setTitle(R.string.title_bluetooth_list);
		dialog.setContentView(R.layout.bluetooth_list);
		dialog.bluetoothConnection = new BluetoothConnection(activity);
		dialog.bluetoothConnection.setCallback(dialog);
		dialog.bluetoothDeviceAdapter = new BluetoothDeviceAdapter(activity,
				new ArrayList<BluetoothDevice>(dialog.bluetoothConnection.getPairedDevices()));
		ListView listView = (ListView) dialog.findViewById(R.id.bluetooth_list_view);
		listView.setAdapter(dialog.bluetoothDeviceAdapter);
		listView.setOnItemClickListener(dialog);
		return dialog;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void show() {
		super.show();
		bluetoothConnection.startDiscovery();
	}

	/**
	 * Runs however the dialog closes, by a tap or by back.
	 */
	@Override
	protected void onStop() {
		bluetoothConnection.stopDiscovery();
		super.onStop();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		BluetoothDevice device = bluetoothDeviceAdapter.getItem(position);
		dismiss();
		if (callback != null) {
			callback.onDeviceSelected(device);
		}
	}

	@Override
	public void onCheckAvailability(boolean enabled) {
	}

	@Override
	public void onChangeBluetoothState(boolean enabled) {
	}

	@Override
	public void onDiscoveryStarting() {
	}

	/**
	 * Devices already listed are skipped.
	 */
	@Override
	public void onDiscovered(BluetoothDevice device) {
		if (bluetoothDeviceAdapter.getPosition(device) < 0) {
			bluetoothDeviceAdapter.add(device);
		}
	}
}
