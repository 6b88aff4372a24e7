package com.obtevia.android.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Receives the adapter events of a BluetoothConnection.
 */
public interface BluetoothCallback {
	void onCheckAvailability(boolean enabled);

	void onChangeBluetoothState(boolean enabled);

	void onDiscoveryStarting();

	void onDiscovered(BluetoothDevice device);
}
