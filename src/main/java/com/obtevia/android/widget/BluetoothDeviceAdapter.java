package com.obtevia.android.widget;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Declared so that its callers compile; its own issue fills it in.
 */
public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {

	public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> devices) {
		super(context, 0, devices);
	}
}
