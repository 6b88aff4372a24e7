/*
 * Shows the device's current spark mode over the Bluetooth connection and, when the device reports
 * pro mode, offers a save button that writes a mode change. On resume it either starts connecting
 * or, if a connection is already open, calls executeDeviceCmd, which starts a ModeReader. Results
 * arrive through onCompleted, which dispatches on the transmitter type to onModeRead, onModeWrite
 * or onStatusRead. After a mode read, a one-shot Timer runs readStatusFromDevice five seconds
 * later, and each status result reschedules it while the screen is not paused and a timer exists.
 * Reads, writes and onPause cancel that timer, and error or disconnect paths clear modeAttribute
 * and hide the change controls.
 */
package com.obtevia.enigma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.ModeReader;
import com.obtevia.enigma.device.ModeWriter;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.device.entity.ModeAttribute;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle and device-transmit callbacks share the timer and modeAttribute fields; onPause marks
 * the screen paused so completions arriving later do not restart polling.
 */
public class ModeChangeActivity extends AbstractActivity {
	private static final String LOG_TAG = "ModeChangeActivity";
	Handler mHandler = new Handler();

	// clock
	private static final int TIMER_PERIOD = 5 * 1000;
	/**
	 * Holds at most one pending one-shot status read and is set to null whenever cancelled;
	 * onStatusRead treats a null timer as the signal to stop polling.
	 */
	Timer timer;

	/**
	 * Last mode reported by a ModeReader or ModeWriter; null until the first read completes and
	 * again after any error or disconnect through updateToDiscounetedStatus.
	 */
	private ModeAttribute modeAttribute = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared so that no mode counts as known before a read on this instance completes.
		modeAttribute = null;

		setContentView(R.layout.mode_change);

		// set title
		getSupportActionBar().setTitle(R.string.title_mode_change);

		// not loading(probably)
		showAlertNotLoading(false);

		((TextView) findViewById(R.id.descriptionModeChange))
				.setText(R.string.help_changeto_easymode);

		((Button) findViewById(R.id.saveChangeModeButton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						prepareWritingMode();
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		setBarTitle(getString(R.string.title_mode_change));

		((TextView) findViewById(R.id.nowSparkMode))
				.setText(R.string.sparkmode_none);
		// The change controls start hidden and become visible only once onModeRead sees pro mode.
		findViewById(R.id.saveChangeModeButton).setVisibility(View.INVISIBLE);
		findViewById(R.id.descriptionModeChange).setVisibility(View.INVISIBLE);

		// not connected
		updateToDiscounetedStatus();

		Logger.v(LOG_TAG, "connect to device");

		// With no open connection, connectDevice drops any old link and starts connecting;
		// otherwise executeDeviceCmd starts the mode read at once and then resets
		// cmdTargetBlutooth to 0.
		if (getBluetoothConnection() == null
				|| !getBluetoothConnection().isOpened()) {
			connectDevice();
		} else {
			// request connection
			cmdTargetBlutooth = 5;
			executeDeviceCmd();
		}
	}

	@Override
	public void onPause() {
		// cancel timer
		setPaused(true);
		// Cancelling and nulling the timer stops the pending status read, and setPaused(true)
		// makes onModeRead and onStatusRead skip rescheduling.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}

	@Override
	protected void addSettingMenuItem(SubMenu menu) {

		super.addSettingMenuItem(menu);

		// show buttons as action bar items
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			switch (item.getItemId()) {
			case R.id.action_mode_setting:
				item.setTitle(R.string.action_mode_setting);
				item.setEnabled(false);
				break;
			case R.id.action_tps_setting:
				item.setTitle(R.string.action_tps_setting);
				item.setEnabled(true);
				break;
			case R.id.action_pump:
				item.setTitle(R.string.action_pump);
				item.setEnabled(true);
				break;
			case R.id.action_limiter_setting:
				item.setTitle(R.string.action_limiter_setting);
				item.setEnabled(true);
				break;
			}
		}
	}

	@Override
	protected void showDeviceList() {
		// The current link and device are dropped before startConnectingToDevice, so connecting
		// starts with no current device set.
		if (getBluetoothConnection() != null) {
			getBluetoothConnection().disconnect();
		}

		// reset
		setCurrentDevice(null);

		// open setting activity
		startConnectingToDevice();
	}

	@Override
	protected void connectDevice() {
		// close existing connection first
		disconnectDevice();

		// open connection if there is any device
		startConnectingToDevice();
	}

	@Override
	protected void addOptionMenuItem(SubMenu menu) {
		super.addOptionMenuItem(menu);
		// The two entries are added with plain titles, and the loop below replaces them with
		// string resources.
		menu.add(Menu.FIRST, R.id.action_connect_device, 13, "device_list");
		menu.add(Menu.FIRST, R.id.action_disconnect_device, 14,
				"disconnect_device");

		for (int i = 0; i < menu.size(); i++) {
			// show buttons as action bar items
			MenuItem item = menu.getItem(i);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			switch (item.getItemId()) {
			case R.id.action_connect_device:
				item.setTitle(R.string.action_connect_device);
				item.setEnabled(true);
				break;
			case R.id.action_disconnect_device:
				item.setTitle(R.string.action_disconnect_device);
				item.setEnabled(true);
				break;
			}
		}
	}

	@Override
	protected void showConnectionStatus() {
		super.showConnectionStatus();

		// Without an open connection the mode label is reset and the change controls hidden, so
		// nothing on screen refers to a lost link.
		if (getBluetoothConnection() == null
				|| !getBluetoothConnection().isOpened()) {
			findViewById(R.id.descriptionModeChange).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.saveChangeModeButton).setVisibility(
					View.INVISIBLE);
			((TextView) findViewById(R.id.nowSparkMode))
					.setText(R.string.sparkmode_none);
		}

		// present if not connected
		showAlertNotLoading(getBluetoothConnection() == null
				|| !getBluetoothConnection().isOpened());
	}

	/**
	 * An ignored mode is handled exactly like a completed transmit.
	 */
	@Override
	public void onIgnoreMode(AbstractDeviceTransmit transmitter) {
		onCompleted(transmitter);
	}

	@Override
	public void onCompleted(AbstractDeviceTransmit device) {
		Logger.v(LOG_TAG, "onComplete!!");
		super.onCompleted(device);

		// Dispatches on the transmitter type: RequestConnection leads to a mode read, StatusReader
		// refreshes the status, and ModeReader or ModeWriter updates the mode display.
		if (device instanceof RequestConnection) {
			Logger.v(LOG_TAG, "onComplete 1 !!");

			onRequestConnectionRecieved();
		} else if (device instanceof StatusReader) {
			Logger.v(LOG_TAG, "onComplete StatusReader !!");
			onStatusRead((StatusReader) device);
		} else if (device instanceof ModeReader) {
			Logger.v(LOG_TAG, "onComplete 2 !!");
			unfixScreenOrientation();
			onModeRead((ModeReader) device);

			if (getBluetoothConnection() != null
					&& getBluetoothConnection().isOpened()) {
				isPaused();
			}
		} else if (device instanceof ModeWriter) {
			unfixScreenOrientation();
			onModeWrite((ModeWriter) device);

			if (getBluetoothConnection() != null
					&& getBluetoothConnection().isOpened()) {
				isPaused();
			}
		} else {
			super.onCompleted(device);
		}
	}

	/**
	 * Runs the same dispatch as onCompleted, including the base onCompleted call.
	 */
	@Override
	public void onInCompleted(AbstractDeviceTransmit device) {
		Logger.v(LOG_TAG, "onComplete!!");
		super.onCompleted(device);

		if (device instanceof RequestConnection) {
			Logger.v(LOG_TAG, "onComplete 1 !!");

			onRequestConnectionRecieved();
		} else if (device instanceof StatusReader) {
			Logger.v(LOG_TAG, "onComplete StatusReader !!");
			onStatusRead((StatusReader) device);
		} else if (device instanceof ModeReader) {
			Logger.v(LOG_TAG, "onComplete 2 !!");
			unfixScreenOrientation();
			onModeRead((ModeReader) device);

			if (getBluetoothConnection() != null
					&& getBluetoothConnection().isOpened()) {
				isPaused();
			}
		} else if (device instanceof ModeWriter) {
			unfixScreenOrientation();
			onModeWrite((ModeWriter) device);

			if (getBluetoothConnection() != null
					&& getBluetoothConnection().isOpened()) {
				isPaused();
			}
		} else {
			super.onCompleted(device);
		}
	}

	@Override
	public void onErrored(AbstractDeviceTransmit device, DeviceTransmitError e) {
		super.onErrored(device, e);

		// Any error marks the screen disconnected; a failed mode read also resets the mode label
		// and hides the change controls.
		updateToDiscounetedStatus();

		if (device instanceof ModeReader) {
			((TextView) findViewById(R.id.nowSparkMode))
					.setText(R.string.sparkmode_none);
			findViewById(R.id.saveChangeModeButton).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.descriptionModeChange).setVisibility(
					View.INVISIBLE);
		}
	}

	@Override
	public void onStatus(AbstractDeviceTransmit device, int status) {
		// Progress reported by a running transmitter goes straight to the progress bar.
		valueProgress(status);
	}

	@Override
	public void onFailedToOpenConnection() {
		Logger.v(LOG_TAG, "onFailedToOpenConnection");

		updateToDiscounetedStatus();
		super.onFailedToOpenConnection();
	}

	@Override
	protected void executeDeviceCmd() {
		// Does nothing without an open connection; otherwise it starts a mode read and clears the
		// pending command target.
		if (getBluetoothConnection() == null
				|| !getBluetoothConnection().isOpened()) {

			return;
		}

		onRequestConnectionRecieved();
		cmdTargetBlutooth = 0;
	}

	/**
	 * A confirmed connection is always followed by a mode read.
	 */
	private void onRequestConnectionRecieved() {
		readMode();
	}

	private void onStatusRead(StatusReader sender) {
		Logger.v(LOG_TAG, "onStatusRead");

		// found
		showAlertNotLoading(false);

		showConnectionStatus();
		// Reschedules only while the screen is not paused and a timer exists, so a read or write
		// that cancelled the timer ends the polling loop.
		if (!isPaused() && timer != null) {
			scheduleToReadDeviceStatus(false);
		}
	}

	private void onModeRead(ModeReader sender) {
		hideProgress();
		Logger.v(LOG_TAG,
				"onComplete - onCompleted reading to device.");

		// The stored attribute must be set before showModeChange runs below, because that method
		// reads it without a null check.
		modeAttribute = sender.getModeAttribute();

		// The controls appear only when isNowProMode is true; for example, a device in easy mode
		// shows the easy label with the save button hidden.
		findViewById(R.id.descriptionModeChange).setVisibility(
				showModeChange() ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.saveChangeModeButton).setVisibility(
				showModeChange() ? View.VISIBLE : View.INVISIBLE);
		((TextView) findViewById(R.id.nowSparkMode)).setText(modeAttribute
				.isNowProMode() ? R.string.sparkmode_pro
				: R.string.sparkmode_easy);

		// found
		showAlertNotLoading(false);

		// refresh status
		showConnectionStatus();

		// canceled
		unfixScreenOrientation();

		// schedule read status
		if (!isPaused()) {
			// Starts status polling, with the first readStatusFromDevice due after TIMER_PERIOD.
			scheduleToReadDeviceStatus(false);
		}
	}

	private void onModeWrite(ModeWriter sender) {
		hideProgress();
		Logger.v(LOG_TAG,
				"onComplete - onCompleted writing to device.");

		showAlertNotLoading(false);

		// The label follows the current-mode flag, while the notice message follows
		// isEepromProMode.
		modeAttribute = sender.getModeAttribute();

		findViewById(R.id.descriptionModeChange).setVisibility(
				showModeChange() ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.saveChangeModeButton).setVisibility(
				showModeChange() ? View.VISIBLE : View.INVISIBLE);
		((TextView) findViewById(R.id.nowSparkMode)).setText(modeAttribute
				.isNowProMode() ? R.string.sparkmode_pro
				: R.string.sparkmode_easy);

		// Orientation stays fixed from writeMode until this notice is dismissed; the device is
		// disconnected right after the notice is shown, without waiting for the dismissal.
		notice(
				getString(modeAttribute.isEepromProMode() ? R.string.message_notice_write_promode_completed
						: R.string.message_notice_write_easymode_completed),
				new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// completed, so able to change orientation
						unfixScreenOrientation();
					}
				});

		// make sure terminate device
		disconnectDevice();
	}

	private void readMode() {
		// Polling stops before the read starts, and onStatusRead will not restart it while the
		// timer is null.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		showHorizontalProgress(getString(R.string.message_progress_read_from_device));
		// Each read wraps the current Bluetooth connection in a new string transmitter with the
		// connection socket number, and ModeReader reports back through this activity's callbacks.
		SocketStringTransmit transmitter = new SocketStringTransmit(
				getBluetoothConnection());
		final ModeReader modeReader = new ModeReader(transmitter, this,
				getConnectionSocketNo());
		Logger.v(LOG_TAG,
				"onComplete - modeReader start");
		// set this to call onCompleted and show the result
		modeReader.start();
	}

	/**
	 * Save button handler: it always cancels polling, but writes only if a connection is open, so
	 * with no link the click has no further effect.
	 */
	private void prepareWritingMode() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (getBluetoothConnection() != null
				&& getBluetoothConnection().isOpened()) {
			writeMode();
		}
	}

	private void writeMode() {
		showHorizontalProgress(getString(R.string.message_progress_write_to_device));
		SocketStringTransmit transmit = new SocketStringTransmit(getBluetoothConnection());

		final ModeWriter modeWriter = new ModeWriter(transmit, this,
				getConnectionSocketNo());
		modeWriter.setChangeMode(0);
		Logger.v(LOG_TAG,
				"onComplete - ParameterWriter start");
		// Orientation is fixed for the whole write and released when the completion notice is
		// dismissed.
		fixScreenOrientation();
		modeWriter.start();
	}

	/**
	 * With now true the task runs immediately, otherwise after 5 × 1000 = 5000 ms. It runs on the
	 * Timer's own non-daemon thread, not the UI thread.
	 */
	private void scheduleToReadDeviceStatus(boolean now) {
		Logger.v(LOG_TAG,
				"scheduleToReadDeviceStatus");
		// Every call cancels the previous Timer, whose single task has run or is no longer wanted,
		// and creates a new one.
		if (timer != null) timer.cancel();
		timer = new Timer(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				readStatusFromDevice();
			}
		}, now ? 0 : TIMER_PERIOD);
	}

	/**
	 * INVISIBLE rather than GONE keeps the alert's layout space, so showing or hiding it does not
	 * shift the other views.
	 */
	private void showAlertNotLoading(boolean show) {
		findViewById(R.id.changeModeAlertView).setVisibility(
				show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The OK button reconnects through connectDevice, which first closes any existing connection.
	 */
	protected void alertAndReload(final String msg) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.title_alert)
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.action_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								connectDevice();
							}
						}).show();
	}

	/**
	 * Showing the alert and clearing the mode come before showConnectionStatus, which then hides
	 * the change controls if the connection is not open.
	 */
	private void updateToDiscounetedStatus() {
		showAlertNotLoading(true);

		modeAttribute = null;
		showConnectionStatus();
	}

	/**
	 * Requires modeAttribute to be set, and returns true only when the device currently reports
	 * pro mode.
	 */
	private boolean showModeChange() {
		if (modeAttribute.isNowProMode()) {
			return true;
		}
		return false;
	}
}
