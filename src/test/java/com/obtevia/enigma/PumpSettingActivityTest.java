package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obtevia.android.widget.BluetoothListDialog;
import com.obtevia.stubs.ControllerStandIn;

import com.obtevia.enigma.io.PumpData;
import com.obtevia.enigma.io.PumpDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PumpSettingActivityTest {

	private final ControllerStandIn controller = new ControllerStandIn();

	@Before
	public void setUp() {
		((BaseApplication) RuntimeEnvironment.getApplication()).setModel("S000");
		controller.pair();
	}

	@After
	public void tearDown() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		if (app.bluetoothConnection != null) {
			app.bluetoothConnection.disconnect();
		}
		controller.switchOff();
	}

	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Replies reach the app on the main looper, so it is idled until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out: " + message(), System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Opens a setting screen as a user does: from the launcher screen, connected to the stand-in
	 * through the device list or not, with Settings and then the item. The launcher is paused as it
	 * goes to the background, which stops its status polls.
	 */
	static Intent openFromMeter(int settingId, boolean connected) {
		ActivityController<MeterActivity> launcher = Robolectric.buildActivity(MeterActivity.class).setup();
		MeterActivity meter = launcher.get();
		if (connected) {
			shadowOf(meter).clickMenuItem(R.id.action_connect_device);
			BluetoothListDialog dialog = (BluetoothListDialog) ShadowDialog.getLatestDialog();
			((ListView) dialog.findViewById(R.id.bluetooth_list_view)).performItemClick(null, 0, 0);
			waitFor(() -> String.valueOf(meter.getSupportActionBar().getSubtitle()).startsWith("connected"));
		}
		Menu menu = new RoboMenu(meter);
		meter.onCreateOptionsMenu(menu);
		MenuItem settings = menu.findItem(R.id.action_settings);
		meter.onOptionsItemSelected(settings);
		meter.onOptionsItemSelected(settings.getSubMenu().findItem(settingId));
		launcher.pause();
		return shadowOf(meter).getNextStartedActivity();
	}

	private static void select(PumpSettingActivity activity, int itemId) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.action_option).getSubMenu().findItem(itemId));
	}

	private static EditText cell(PumpSettingActivity activity, int gridId, int position) {
		GridView grid = (GridView) activity.findViewById(gridId);
		return (EditText) grid.getAdapter().getView(position, null, grid).findViewById(R.id.pumpPercentEditText);
	}

	@Test
	public void editedPumpDataIsChartedAndKeptInTheCurrentFile() {
		Intent intent = openFromMeter(R.id.action_pump, false);
		assertEquals(PumpSettingActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PumpSettingActivity> screen = Robolectric.buildActivity(PumpSettingActivity.class, intent).setup();
		PumpSettingActivity activity = screen.get();
		assertEquals("Pump setting", activity.getSupportActionBar().getTitle());

		// The default asset: quantity 0 and percent 100 at every point.
		assertEquals(10, ((GridView) activity.findViewById(R.id.pumpPercentGridView)).getAdapter().getCount());
		EditText percent = cell(activity, R.id.pumpPercentGridView, 2);
		assertEquals("100", percent.getText().toString());
		percent.setText("40");
		cell(activity, R.id.pumpQuantityGridView, 9).setText("1500");
		shadowOf(Looper.getMainLooper()).idle();
		// The charts draw the arrays that the editors change.
		PumpData data = (PumpData) activity.getInOutData();
		assertEquals(40, data.getPercent(2));
		assertEquals(1500, data.getQuantity(9));

		screen.pause().stop().destroy();
		PumpSettingActivity again = Robolectric.buildActivity(PumpSettingActivity.class, intent).setup().get();
		assertEquals("40", cell(again, R.id.pumpPercentGridView, 2).getText().toString());
		assertEquals("1500", cell(again, R.id.pumpQuantityGridView, 9).getText().toString());
	}

	@Test
	public void saveAsKeepsANamedCopy() {
		PumpSettingActivity activity = Robolectric.buildActivity(PumpSettingActivity.class, openFromMeter(R.id.action_pump, false)).setup().get();
		cell(activity, R.id.pumpPercentGridView, 0).setText("55");
		shadowOf(Looper.getMainLooper()).idle();
		// The save dialog hands the typed name to this callback.
		activity.onClickSaveAs(null, "street");

		PumpDataManager manager = new PumpDataManager(activity, (BaseApplication) activity.getApplication());
		assertEquals("street", manager.getCurrentDataName());
		assertEquals("street", activity.getSupportActionBar().getTitle());
		assertEquals(1, manager.dataList().size());
	}

	@Test
	public void resetAsksThenRestoresTheDefault() {
		PumpSettingActivity activity = Robolectric.buildActivity(PumpSettingActivity.class, openFromMeter(R.id.action_pump, false)).setup().get();
		cell(activity, R.id.pumpPercentGridView, 0).setText("55");
		shadowOf(Looper.getMainLooper()).idle();

		select(activity, R.id.action_init_data);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("100", cell(activity, R.id.pumpPercentGridView, 0).getText().toString());
		assertEquals(100, ((PumpData) activity.getInOutData()).getPercent(0));
		assertEquals("New data", activity.getInOutData().getTitle());
	}

	private PumpSettingActivity writtenPump() {
		PumpSettingActivity activity = Robolectric.buildActivity(PumpSettingActivity.class, openFromMeter(R.id.action_pump, true)).setup().get();
		cell(activity, R.id.pumpPercentGridView, 0).setText("55");
		cell(activity, R.id.pumpQuantityGridView, 9).setText("1500");
		shadowOf(Looper.getMainLooper()).idle();
		select(activity, R.id.action_write);
		waitFor(() -> activity.getString(R.string.message_notice_verify_completed).equals(message()));
		ShadowAlertDialog.reset();
		return activity;
	}

	@Test
	public void writeSendsThePumpDataAndTheVerifyAfterItPasses() {
		PumpSettingActivity activity = writtenPump();
		// Words 16-25 hold the quantities and 32-41 the percents.
		assertEquals(1500, controller.word(0x4000 + 2 * 25));
		assertEquals(55, controller.word(0x4000 + 2 * 32));
		assertEquals(100, controller.word(0x4000 + 2 * 33));
		select(activity, R.id.action_verify);
		waitFor(() -> activity.getString(R.string.message_notice_verify_completed).equals(message()));
	}

	@Test
	public void verifyFindsAChangedDeviceAndAReadTakesItsData() {
		PumpSettingActivity activity = writtenPump();
		controller.setWord(0x4000 + 2 * 32, 30);
		select(activity, R.id.action_verify);
		waitFor(() -> activity.getString(R.string.message_error_verify).equals(message()));

		select(activity, R.id.action_read);
		// The progress dialog of the read closes when it ends.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(30, ((PumpData) activity.getInOutData()).getPercent(0));
		assertEquals("30", cell(activity, R.id.pumpPercentGridView, 0).getText().toString());
		ShadowAlertDialog.reset();
		select(activity, R.id.action_verify);
		waitFor(() -> activity.getString(R.string.message_notice_verify_completed).equals(message()));
	}

	@Test
	public void editorsRefuseValuesAboveTheChartTop() {
		PumpSettingActivity activity = Robolectric.buildActivity(PumpSettingActivity.class, openFromMeter(R.id.action_pump, false)).setup().get();
		EditText percent = cell(activity, R.id.pumpPercentGridView, 0);
		percent.setText("10");
		percent.append("1");
		assertEquals("10", percent.getText().toString());
		EditText quantity = cell(activity, R.id.pumpQuantityGridView, 0);
		quantity.setText("200");
		quantity.append("1");
		assertEquals("200", quantity.getText().toString());
	}
}
