package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevia.android.widget.BluetoothListDialog;
import com.obtevia.enigma.model.EngineSpeedMeterParams;
import com.obtevia.stubs.ControllerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;

/**
 * The jobs that run over the Bluetooth link, each from the launcher (the meter) against the
 * controller stand-in, with the model S000 chosen.
 */
public class ControllerJobsTest extends Jobs {

	@Test
	public void meterConnectsToPairedDeviceAndDisconnects() {
		MeterActivity meter = meter().get();
		ListView list = openDeviceList(meter);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(ControllerStandIn.NAME, ((TextView) row.findViewById(android.R.id.text1)).getText());
		assertEquals(ControllerStandIn.ADDRESS, ((TextView) row.findViewById(android.R.id.text2)).getText());
		list.performItemClick(row, 0, 0);
		waitFor(() -> "connected - ADDRESS V125K9L0".equals(subtitle(meter)));

		shadowOf(meter).clickMenuItem(R.id.action_disconnect_device);
		assertEquals("disconnected - ADDRESS V125K9L0", subtitle(meter));
		waitFor(() -> controller.received.contains("q" + meter.getConnectionSocketNo()));
	}

	@Test
	public void deviceListOffersDiscoveredDevice() throws Exception {
		controller.switchOff();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
		controller.switchOn();
		MeterActivity meter = meter().get();
		ListView list = openDeviceList(meter);
		assertEquals(0, list.getAdapter().getCount());

		controller.announce();
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(null, 0, 0);
		waitFor(() -> "connected - ADDRESS V125K9L0".equals(subtitle(meter)));
	}

	@Test
	public void bluetoothOffIsTurnedOnThenDeviceListOpens() {
		// With the adapter off, connecting asks the system to enable Bluetooth and opens no
		// dialog; the list opens only after the STATE_ON broadcast.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MeterActivity meter = meter().get();
		shadowOf(meter).clickMenuItem(R.id.action_connect_device);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(meter).getNextStartedActivity().getAction());
		assertEquals(null, ShadowDialog.getLatestDialog());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		meter.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof BluetoothListDialog);
	}

	@Test
	@Config(application = FireplusMajestySApplication.class)
	public void meterShowsLiveStatus() {
		// The readings checked below are these raw values divided by ten with the remainder
		// dropped: 535 shows as 53, 853 as 85, and 127 as 12.
		controller.model = "YF02";
		controller.version = "02.10";
		controller.engineSpeed = 10500;
		controller.throttle = 535;
		controller.injectionAnalog = 127;
		controller.temperature = 853;
		MeterActivity meter = connectedMeter().get();

		waitFor(() -> Integer.valueOf(10500).equals(ReflectionHelpers.getField(meter.engineSppedRenderer, "value")));
		assertEquals(53, (int) ReflectionHelpers.getField(meter.throttlePositionRenderer, "value"));
		assertEquals("53", text(meter, R.id.thtottlePositionMeterValue));
		assertEquals(10000, (int) ((EngineSpeedMeterParams) meter.engineSppedRenderer.params).getRedZoneValue());
		assertEquals("10000", text(meter, R.id.revLimitValue));
		// At 10500 rpm, above the 10000 limit, the lamp is red; at 3000 it turns dark.
		assertEquals(Color.RED, ((ColorDrawable) meter.findViewById(R.id.revLimit).getBackground()).getColor());
		assertEquals("85", text(meter, R.id.waterTemperatureValue));
		assertEquals("12", text(meter, R.id.injectionRateValue));

		// polled again every 100 ms
		controller.engineSpeed = 3000;
		waitFor(() -> Integer.valueOf(3000).equals(ReflectionHelpers.getField(meter.engineSppedRenderer, "value")));
		assertEquals(Color.argb(255, 63, 0, 0), ((ColorDrawable) meter.findViewById(R.id.revLimit).getBackground()).getColor());

		// each poll's timer thread ends when the next is scheduled
		long timers = timerThreads();
		int polls = controller.received.size();
		waitFor(() -> controller.received.size() > polls + 20);
		assertTrue(timerThreads() <= timers + 1);
	}

	@Test
	public void programModeAsksAndModeChangeSwitchesToEasy() {
		// With both modes set to 1, connecting shows the PRO mode message, and the positive button
		// leads to the mode change screen.
		controller.nowMode = 1;
		controller.eepromMode = 1;
		ActivityController<MeterActivity> launcher = meter();
		MeterActivity meter = launcher.get();
		openDeviceList(meter).performItemClick(null, 0, 0);
		waitFor(() -> meter.getString(R.string.message_mode_pro).equals(message()));
		click(DialogInterface.BUTTON_POSITIVE);
		ModeChangeActivity modeChange = start(launcher, ModeChangeActivity.class).get();
		waitFor(() -> "PRO mode".equals(text(modeChange, R.id.nowSparkMode)));

		// A reply cut short on the line is asked for again.
		controller.cutOnce.add("m:0000");
		modeChange.findViewById(R.id.saveChangeModeButton).performClick();
		waitFor(() -> controller.eepromMode == 0 && "disconnected - ADDRESS V125K9L0".equals(subtitle(modeChange)));
		assertEquals(modeChange.getString(R.string.message_notice_write_easymode_completed), message());
	}

	@Test
	public void limiterReadsEditsWritesAndVerifies() {
		LimiterSettingActivity limiter = openLimiter();
		EditText revLimit = limiter.findViewById(R.id.revLimitEditText);
		// The field shows hundreds of rpm: 100 here, and 95 is written as 9500 at 0x2002; 60
		// becomes 6000 at 0x200E.
		assertEquals("100", revLimit.getText().toString());
		assertTrue(((CheckBox) limiter.findViewById(R.id.limiterCutOnCheckBox)).isChecked());
		assertEquals("50", text(limiter, R.id.pitInLimitEditText));

		revLimit.setText("95");
		((CheckBox) limiter.findViewById(R.id.pitInLimiterOnCheckBox)).setChecked(true);
		((EditText) limiter.findViewById(R.id.pitInLimitEditText)).setText("60");
		limiter.findViewById(R.id.saveLimiterCutButton).performClick();
		String written = limiter.getString(R.string.message_notice_write_limiter_on_completed, 9500);
		waitFor(() -> message().startsWith(written));
		assertEquals(9500, controller.word(0x2002));
		assertEquals(6000, controller.word(0x200E));
		// With both limiter boxes checked, the flags word reads 3.
		assertEquals(3, controller.word(0x2000));
	}

	@Test
	public void limiterRefusesRevLimitOutOfRangeAndReportsVerifyMismatch() {
		LimiterSettingActivity limiter = openLimiter();
		EditText revLimit = limiter.findViewById(R.id.revLimitEditText);
		revLimit.setText("200");
		limiter.findViewById(R.id.saveLimiterCutButton).performClick();
		assertEquals(limiter.getString(R.string.message_alert_outof_rev_limit, 5000, 14000), message());
		assertFalse(controller.received.stream().anyMatch(c -> c.startsWith("i")));

		controller.writeProtected = true;
		((CheckBox) limiter.findViewById(R.id.limiterCutOnCheckBox)).setChecked(true);
		revLimit.setText("95");
		limiter.findViewById(R.id.saveLimiterCutButton).performClick();
		waitFor(() -> limiter.getString(R.string.message_error_verify).equals(message()));
		assertEquals(10000, controller.word(0x2002));
	}

	@Test
	public void controllerRefusalsShowTheirMessages() {
		MeterActivity meter = meter().get();
		// Each refusal is set up, checked, and then undone before the next one.
		controller.password = "0123456789ABCDEF";
		assertConnectRefused(meter, R.string.message_error_password_to_device);
		controller.password = "                ";

		controller.openSession("77");
		assertConnectRefused(meter, R.string.message_error_socket_used);
		controller.openSession(null);

		controller.model = "Y000";
		assertConnectRefused(meter, R.string.message_error_invalid_model);
		controller.model = "S000";

		controller.version = "00.02";
		assertConnectRefused(meter, R.string.message_error_invalid_version);
		controller.version = "00.01";

		// a reply with a character of two bytes
		controller.model = "S\u00e900";
		assertConnectRefused(meter, R.string.message_error_protocol_to_device);
	}

	@Test
	public void connectToSwitchedOffDeviceFails() throws Exception {
		controller.switchOff();
		MeterActivity meter = meter().get();
		assertConnectRefused(meter, R.string.message_error_connection_to_device);
	}

	@Test
	public void bluetoothListActivityReturnsAddressThatConnects() {
		BluetoothListActivity list = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.bluetooth_list_view);
		// Position 1 is picked; its result is then passed to the meter by hand, as the system
		// would do.
		listView.performItemClick(null, 1, 0);
		assertEquals(BluetoothListActivity.RESULT_SELECTED, shadowOf(list).getResultCode());

		MeterActivity meter = meter().get();
		meter.onActivityResult(BluetoothListActivity.REQUEST_SELECT, shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
		waitFor(() -> "connected - ADDRESS V125K9L0".equals(subtitle(meter)));

		BluetoothListActivity again = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
		// Back from a fresh list starts the injection sub screen.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(InjectionSubActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	private LimiterSettingActivity openLimiter() {
		LimiterSettingActivity limiter = open(connectedMeter(), R.id.action_limiter_setting, LimiterSettingActivity.class).get();
		// The screen is ready only once the parameters have been read over the link.
		waitFor(() -> limiter.getDeviceParameters() != null);
		return limiter;
	}

	private void assertConnectRefused(MeterActivity meter, int message) {
		waitFor(controller::isWaitingForLink);
		openDeviceList(meter).performItemClick(null, 0, 0);
		waitFor(() -> meter.getString(message).equals(message()));
		// Dismissing and resetting clears the latest dialog, so the next check sees only its own
		// message.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();
		assertEquals("disconnected - ADDRESS V125K9L0", subtitle(meter));
	}

	private static long timerThreads() {
		// java.util.Timer names its threads "Timer-" followed by a number by default.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private static ListView openDeviceList(AbstractActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_connect_device);
		return deviceList();
	}
}
