/*
 * STAND-IN, not app code: the fuel-injection controller that the app tunes over Bluetooth, a
 * device these machines lack. It is compiled into the test class path only (pom.xml adds stubs/
 * as a test source root) and used by the tests and the README's start command.
 *
 * It pairs itself with Robolectric's Bluetooth adapter as a bonded device and sits behind the
 * RFCOMM socket that ShadowBluetoothDevice hands out: a thread of its own takes the app's
 * commands from the socket's output sink and writes each reply, one line ending in "\n", into the
 * socket's input feeder. It answers every command of the app's transmit classes
 * (com.obtevia.enigma.device) from its store: the EEPROM bytes, the two mode words, its identity
 * (model, version, program date, password) and the live sensor inputs a test or the start command
 * sets. What a write puts there, a later read returns.
 *
 * Two rules are its own conventions, not read from the device: the status reports the rev limit
 * held in EEPROM (word 0x2002), and its rev-limit lamp bit lights when the limiter is on (bit 0 of
 * word 0x2000) and the engine speed has reached that limit.
 */
package com.obtevia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ControllerStandIn {

	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final String NAME = "CONTROLLER STAND-IN";
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// identity
	public volatile String model = "S000";
	/** major and minor, "MM.mm" */
	public volatile String version = "00.01";
	public volatile String programDate = "20170401";
	/** 16 characters */
	public volatile String password = "                ";

	// the two mode words; bit 0 set is pro (program) mode
	public volatile int nowMode = 0;
	public volatile int eepromMode = 0;

	// live sensor inputs
	public volatile int runningStatus = 0;
	public volatile int engineSpeed = 0;
	/** 0.1 % */
	public volatile int throttle = 0;
	public volatile int tpsAnalog = 0;
	public volatile int resAnalog = 0;
	public volatile int injectionAnalog = 0;
	/** 0.1 degree, or A/D */
	public volatile int temperature = 0;

	/** A worn EEPROM: a commit ("w") is answered but stores nothing. */
	public volatile boolean writeProtected = false;

	/**
	 * Noise on the line: the reply to the next command of each of these, named without its socket
	 * number (e.g. "r:4000"), comes cut to its first two characters.
	 */
	public final Set<String> cutOnce = Collections.synchronizedSet(new HashSet<String>());

	/** Every command received, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private final byte[] eeprom = new byte[65536];
	private final byte[] page = new byte[2048];
	/** The socket number of the open session, or null. */
	private volatile String session;

	private BluetoothDevice device;
	private volatile boolean on;
	/** A fresh socket waits for the app's connect. */
	private volatile boolean waiting;
	private Thread thread;

	public ControllerStandIn() {
		java.util.Arrays.fill(eeprom, (byte) 0xFF);
		// parameters: limiter on, rev limit, TPS low/high, sub-full rpm/his, no-rev-limit his,
		// pit-in limit, map, idle adjust, VVA, loopback, closed loop, 3 spare
		int[] parameters = {1, 10000, 568, 3500, 8500, 100, 10, 5000, 0, 0, 6000, 0, 0, 0, 0, 0};
		for (int i = 0; i < parameters.length; i++) {
			setWord(0x2000 + 2 * i, parameters[i]);
		}
	}

	/**
	 * Turns Bluetooth on, adds this controller to the bonded devices and switches it on.
	 */
	public BluetoothDevice pair() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = switchOn();
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	/**
	 * Switches on without pairing; the device answers a discovery through announce.
	 */
	public BluetoothDevice switchOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		ShadowBluetoothDevice.reset();
		on = true;
		thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "controller stand-in");
		thread.setDaemon(true);
		thread.start();
		return device;
	}

	/**
	 * Sends the discovery broadcast that a running inquiry delivers for this device.
	 */
	public void announce() {
		Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	/**
	 * Powers off: an open link drops and a new connect fails.
	 */
	public void switchOff() throws InterruptedException {
		on = false;
		if (thread != null) {
			thread.join(2000);
		}
	}

	/**
	 * True once a link the app closed has been dropped and a new connect can come, or when off (a
	 * connect then fails).
	 */
	public boolean isWaitingForLink() {
		return waiting || !on;
	}

	public int word(int address) {
		synchronized (eeprom) {
			return (eeprom[address] & 0xFF) | (eeprom[address + 1] & 0xFF) << 8;
		}
	}

	/** Words are stored low byte first. */
	public void setWord(int address, int value) {
		synchronized (eeprom) {
			eeprom[address] = (byte) value;
			eeprom[address + 1] = (byte) (value >> 8);
		}
	}

	/** Another client holds the device with this socket number. */
	public void openSession(String socketNo) {
		session = socketNo;
	}

	/**
	 * Serves one socket after another: when the app closes a link, the socket is dropped and a
	 * fresh one waits for the next connect.
	 */
	private void serve() {
		BluetoothSocket socket = null;
		PipedInputStream sink = null;
		PipedOutputStream feeder = null;
		boolean connected = false;
		try {
			while (on) {
				if (socket == null) {
					socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
					sink = shadowOf(socket).getOutputStreamSink();
					feeder = shadowOf(socket).getInputStreamFeeder();
					connected = false;
				}
				boolean open = socket.isConnected();
				connected |= open;
				waiting = !connected;
				// available() first: a read on an empty pipe whose last writer (a Timer thread of the
				// app) has ended would throw
				int available = sink.available();
				if (available == 0 && connected && !open) {
					// the app closed the link, after its last command was taken
					session = null;
					waiting = false;
					ShadowBluetoothDevice.reset();
					socket = null;
					continue;
				}
				if (available == 0) {
					Thread.sleep(2);
					continue;
				}
				byte[] bytes = new byte[available];
				int length = sink.read(bytes);
				for (String command : split(new String(bytes, 0, length))) {
					String reply = answer(command);
					if (reply == null) {
						continue;
					}
					if (command.length() >= 3 && cutOnce.remove(command.charAt(0) + command.substring(3))) {
						reply = reply.substring(0, 2);
					}
					try {
						feeder.write((reply + "\n").getBytes());
						feeder.flush();
					} catch (IOException e) {
						// the app's reader has gone; the reply is lost as on a dropped link
					}
				}
			}
			if (socket == null) {
				socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
			}
			socket.close();
			shadowOf(socket).getInputStreamFeeder().close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			return;
		}
	}

	/**
	 * Commands carry no terminator; several that arrive together are split by their fixed lengths.
	 */
	static List<String> split(String text) {
		List<String> commands = new ArrayList<String>();
		int start = 0;
		while (start < text.length()) {
			int length;
			switch (text.charAt(start)) {
			case 'v':
				length = 24;
				break;
			case 'm':
				length = text.indexOf(':', start) == start + 3 ? 8 : 3;
				break;
			case 'r':
			case 'i':
			case 'w':
				length = 8;
				break;
			case 'b':
				length = text.length() >= start + 11 ? 12 + 2 * Integer.parseInt(text.substring(start + 9, start + 11), 16) : 0;
				break;
			default:
				length = 3;
			}
			if (length <= 0 || start + length > text.length()) {
				length = text.length() - start;
			}
			commands.add(text.substring(start, start + length));
			start += length;
		}
		return commands;
	}

	/**
	 * The reply to one command, without its "\n"; null for none. "E1" refuses a command from
	 * another session than the open one, "E2" a wrong password, "E0" a malformed command.
	 */
	public synchronized String answer(String command) {
		received.add(command);
		try {
			char letter = command.charAt(0);
			String socketNo = command.substring(1, 3);
			if (letter == 'q') {
				if (socketNo.equals(session)) {
					session = null;
				}
				return null;
			}
			if (letter == 'v') {
				if (command.length() != 24) {
					return "E0";
				}
				if (!command.substring(8).equals(password)) {
					return "E2";
				}
				if (session != null && !session.equals(socketNo)) {
					return "E1";
				}
				session = socketNo;
				return "V:" + version + model + "A" + ((nowMode & 1) != 0 ? "P" : "E") + programDate;
			}
			if (!socketNo.equals(session)) {
				return "E1";
			}
			switch (letter) {
			case 's':
				return status();
			case 'm':
				if (command.length() == 8) {
					eepromMode = Integer.parseInt(command.substring(4, 8), 16);
				}
				return "M" + hex4(nowMode) + "," + hex4(eepromMode);
			case 'r': {
				int address = Integer.parseInt(command.substring(4, 8), 16);
				StringBuilder line = new StringBuilder("R").append(command.substring(4, 8)).append(':');
				for (int k = 0; k < 16; k++) {
					line.append(hex4(word(address + 2 * k)));
				}
				return line.append(hex4(sum(line.toString()))).toString();
			}
			case 'i': {
				int address = Integer.parseInt(command.substring(4, 8), 16);
				synchronized (eeprom) {
					System.arraycopy(eeprom, address, page, 0, page.length);
				}
				return "I" + command.substring(4, 8);
			}
			case 'b': {
				int offset = Integer.parseInt(command.substring(4, 8), 16);
				int count = Integer.parseInt(command.substring(9, 11), 16);
				String data = command.substring(12);
				if (data.length() != 2 * count || offset + count > page.length) {
					return "E0";
				}
				for (int k = 0; 4 * k < data.length(); k++) {
					int value = Integer.parseInt(data.substring(4 * k, 4 * k + 4), 16);
					page[offset + 2 * k] = (byte) value;
					page[offset + 2 * k + 1] = (byte) (value >> 8);
				}
				return "B" + command.substring(4, 8) + ":" + hex4(sum(command));
			}
			case 'w': {
				int address = Integer.parseInt(command.substring(4, 8), 16);
				if (!writeProtected) {
					synchronized (eeprom) {
						System.arraycopy(page, 0, eeprom, address, page.length);
					}
				}
				return "W" + command.substring(4, 8);
			}
			}
		} catch (RuntimeException e) {
			// malformed
		}
		return "E0";
	}

	private String status() {
		int revLimit = word(0x2002);
		int lamp = (word(0x2000) & 1) != 0 && engineSpeed >= revLimit ? 1 : 0;
		int running = engineSpeed > 0 ? 8 : 0;
		int[] fields = {runningStatus & ~9 | lamp | running, engineSpeed, throttle, tpsAnalog, 0, resAnalog,
				injectionAnalog, revLimit, 0, 0, 0, 0, 0, temperature};
		StringBuilder frame = new StringBuilder("S");
		for (int i = 0; i < fields.length; i++) {
			frame.append(i == 0 ? "" : ",").append(hex4(fields[i]));
		}
		return frame.toString();
	}

	private static String hex4(int value) {
		return String.format("%04X", value & 0xFFFF);
	}

	private static int sum(String text) {
		int sum = 0;
		for (int i = 0; i < text.length(); i++) {
			sum += text.charAt(i);
		}
		return sum & 0xFFFF;
	}
}
