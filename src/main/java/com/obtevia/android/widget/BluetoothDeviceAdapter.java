/*
 * Adapts a device list for a list view by using the platform's two-line row layout. A row is
 * inflated only when no recycled view is offered. On every call the row's two text views are
 * filled from the device at that position.
 */
package com.obtevia.android.widget;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each device as two lines: its name, then its address.
 */
public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {

	public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> devices) {
		super(context, android.R.layout.simple_list_item_2, devices);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		BluetoothDevice device = getItem(position);
		// getName may return null, and the first line is then shown empty.
		String name = device.getName();
		((TextView) view.findViewById(android.R.id.text1)).setText(name == null ? "" : name);
		((TextView) view.findViewById(android.R.id.text2)).setText(device.getAddress());
		return view;
	}
}
