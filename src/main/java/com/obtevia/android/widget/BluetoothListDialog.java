package com.obtevia.android.widget;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

/**
 * Declared so that its callers compile; its own issue fills it in.
 */
public class BluetoothListDialog {

	public interface Callback {
		void onDeviceSelected(BluetoothDevice device);
	}

	public static BluetoothListDialog getDialog(Activity activity) {
		return new BluetoothListDialog();
	}

	public void setCallback(Callback callback) {
	}

	public void show() {
	}
}
