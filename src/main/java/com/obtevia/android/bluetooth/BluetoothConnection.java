package com.obtevia.android.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.obtevia.android.net.SocketConnectCallback;
import com.obtevia.android.net.SocketTransmitCallback;
import com.obtevia.android.net.SocketWriter;
import com.obtevia.enigma.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A serial link to one device over an RFCOMM socket with the serial-port profile UUID. connect
 * opens the socket on its own thread, which then reads; each received line goes whole, with its
 * "\n", to the transmit callback set last. Every callback runs on the main thread. Adapter events
 * (Bluetooth turned on, devices found by discovery) come from broadcasts.
 */
public class BluetoothConnection implements SocketWriter {

	private static final String LOG_TAG = "BluetoothConnection";
	public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private Context context;
	private BluetoothAdapter adapter;
	private Handler handler = new Handler(Looper.getMainLooper());

	private BluetoothCallback callback;
	private SocketConnectCallback connectCallback;
	private volatile SocketTransmitCallback transmitCallback;

	private BluetoothSocket socket;
	private OutputStream outputStream;
	private Thread readerThread;
	private volatile boolean opened = false;

	private BroadcastReceiver stateReceiver;
	private BroadcastReceiver discoveryReceiver;

	public BluetoothConnection(Context context) {
		this.context = context;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void setCallback(BluetoothCallback callback) {
		this.callback = callback;
	}

	public void setConnectCallback(SocketConnectCallback callback) {
		this.connectCallback = callback;
	}

	public boolean isAvailable() {
		return adapter != null;
	}

	public boolean isEnabled() {
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Asks the user to turn Bluetooth on; onChangeBluetoothState reports the new state once. False
	 * only when there is no adapter.
	 */
	public boolean enableDevice() {
		if (adapter == null) {
			return false;
		}
		if (callback != null) {
			callback.onCheckAvailability(adapter.isEnabled());
		}
		if (adapter.isEnabled() || stateReceiver != null) {
			return true;
		}
		stateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
					return;
				}
				context.unregisterReceiver(this);
				stateReceiver = null;
				if (callback != null) {
					callback.onChangeBluetoothState(state == BluetoothAdapter.STATE_ON);
				}
			}
		};
		context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isPairedDevice(BluetoothDevice device) {
		return getPairedDevices().contains(device);
	}

	public Set<BluetoothDevice> getPairedDevices() {
		Set<BluetoothDevice> devices = adapter == null ? null : adapter.getBondedDevices();
		return devices == null ? new HashSet<BluetoothDevice>() : devices;
	}

	public BluetoothDevice getDevice(String address) {
		return adapter == null ? null : adapter.getRemoteDevice(address);
	}

	/**
	 * Returns at once. The socket is opened on a new thread, which reports onConnected or
	 * onFailedToOpenConnection and then reads until the link ends.
	 */
	public void connect(final BluetoothDevice device) {
		if (connectCallback != null) {
			connectCallback.onOpenConnection();
		}
		new Thread(new Runnable() {
			public void run() {
				post(new Runnable() {
					public void run() {
						if (connectCallback != null) {
							connectCallback.onConnecting();
						}
					}
				});
				BluetoothSocket s = null;
				InputStream in;
				try {
					if (adapter != null) {
						adapter.cancelDiscovery();
					}
					s = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
					s.connect();
					in = s.getInputStream();
					synchronized (BluetoothConnection.this) {
						socket = s;
						outputStream = s.getOutputStream();
						readerThread = Thread.currentThread();
						opened = true;
					}
				} catch (IOException e) {
					Logger.e(LOG_TAG, "connect", e);
					if (s != null) {
						try {
							s.close();
						} catch (IOException closeError) {
							Logger.e(LOG_TAG, "close", closeError);
						}
					}
					post(new Runnable() {
						public void run() {
							if (connectCallback != null) {
								connectCallback.onFailedToOpenConnection();
							}
						}
					});
					return;
				}
				post(new Runnable() {
					public void run() {
						if (connectCallback != null) {
							connectCallback.onConnected(true);
						}
					}
				});
				read(s, in);
			}
		}).start();
	}

	/**
	 * Collects bytes into lines. When the link ends without disconnect, the current transmit is
	 * told of the error.
	 */
	private void read(final BluetoothSocket s, InputStream in) {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int length;
			while ((length = in.read(buffer)) >= 0) {
				for (int i = 0; i < length; i++) {
					line.write(buffer[i]);
					if (buffer[i] == '\n') {
						deliver(s, line.toByteArray());
						line.reset();
					}
				}
			}
		} catch (IOException e) {
			Logger.v(LOG_TAG, "read ended: " + e.getMessage());
		}
		lost(s);
	}

	private void deliver(final BluetoothSocket s, final byte[] data) {
		post(new Runnable() {
			public void run() {
				SocketTransmitCallback transmit = transmitCallback;
				if (socket == s && opened && transmit != null) {
					transmit.onDataArrived(data.length, data);
				}
			}
		});
	}

	/**
	 * If s is still the open link, closes it and tells the current transmit of the error.
	 */
	private void lost(BluetoothSocket s) {
		synchronized (this) {
			if (socket != s || !opened) {
				return;
			}
			disconnect();
		}
		post(new Runnable() {
			public void run() {
				SocketTransmitCallback transmit = transmitCallback;
				if (transmit != null) {
					transmit.onErrorOccured();
				}
			}
		});
	}

	/**
	 * Closes the socket and stops the reader; no error is reported for it.
	 */
	public synchronized void disconnect() {
		opened = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Logger.e(LOG_TAG, "close", e);
			}
		}
		if (readerThread != null && readerThread != Thread.currentThread()) {
			readerThread.interrupt();
		}
		socket = null;
		outputStream = null;
		readerThread = null;
	}

	public void startDiscovery() {
		if (adapter == null) {
			return;
		}
		if (discoveryReceiver == null) {
			discoveryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (callback == null) {
						return;
					}
					if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
						callback.onDiscovered((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
					} else {
						callback.onDiscoveryStarting();
					}
				}
			};
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			context.registerReceiver(discoveryReceiver, filter);
		}
		adapter.startDiscovery();
	}

	public void stopDiscovery() {
		if (adapter == null) {
			return;
		}
		adapter.cancelDiscovery();
		if (discoveryReceiver != null) {
			context.unregisterReceiver(discoveryReceiver);
			discoveryReceiver = null;
		}
	}

	/**
	 * Sends the bytes as given and flushes them. A failure closes the link and tells the current
	 * transmit.
	 */
	public boolean write(byte[] bytes) {
		BluetoothSocket s;
		synchronized (this) {
			if (!opened) {
				return false;
			}
			try {
				outputStream.write(bytes);
				outputStream.flush();
				return true;
			} catch (IOException e) {
				Logger.e(LOG_TAG, "write", e);
				s = socket;
			}
		}
		lost(s);
		return false;
	}

	public void setTrasmitCallback(SocketTransmitCallback callback) {
		this.transmitCallback = callback;
	}

	private void post(Runnable runnable) {
		handler.post(runnable);
	}
}
