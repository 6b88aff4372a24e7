package com.obtevia.android.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.obtevia.android.net.SocketConnectCallback;
import com.obtevia.android.net.SocketTransmitCallback;
import com.obtevia.android.net.SocketWriter;

import java.util.HashSet;
import java.util.Set;

/**
 * Declared so that its callers compile; its own issue fills it in.
 */
public class BluetoothConnection implements SocketWriter {

	public BluetoothConnection(Context context) {
	}

	public void setCallback(BluetoothCallback callback) {
	}

	public void setConnectCallback(SocketConnectCallback callback) {
	}

	public boolean isAvailable() {
		return false;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean enableDevice() {
		return false;
	}

	public boolean isOpened() {
		return false;
	}

	public boolean isPairedDevice(BluetoothDevice device) {
		return false;
	}

	public Set<BluetoothDevice> getPairedDevices() {
		return new HashSet<BluetoothDevice>();
	}

	public BluetoothDevice getDevice(String address) {
		return null;
	}

	public void connect(BluetoothDevice device) {
	}

	public void disconnect() {
	}

	public void startDiscovery() {
	}

	public void stopDiscovery() {
	}

	public boolean write(byte[] bytes) {
		return false;
	}

	public void setTrasmitCallback(SocketTransmitCallback callback) {
	}
}
