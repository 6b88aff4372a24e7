package com.obtevia.enigma;

import static com.obtevia.enigma.InjectionSubActivityTest.click;
import static com.obtevia.enigma.InjectionSubActivityTest.edit;
import static com.obtevia.enigma.InjectionSubActivityTest.item;
import static com.obtevia.enigma.InjectionSubActivityTest.message;
import static com.obtevia.enigma.InjectionSubActivityTest.pickController;
import static com.obtevia.enigma.InjectionSubActivityTest.saveAs;
import static com.obtevia.enigma.InjectionSubActivityTest.select;
import static com.obtevia.enigma.InjectionSubActivityTest.tap;
import static com.obtevia.enigma.InjectionSubActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obtevia.android.model.ChartModel;
import com.obtevia.enigma.io.IgnitionFullDataManager;
import com.obtevia.enigma.io.IgnitionSubDataManager;
import com.obtevia.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ignition sub and full sheets and the dwell screens, each from the launcher, under a build
 * whose ignition maps have real limits (sub -200 to 200, full 0 to 650).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FireplusCygnus23Application.class)
public class IgnitionActivityTest {

	final ControllerStandIn controller = new ControllerStandIn();
	ActivityController<IgnitionSubActivity> subScreen;
	IgnitionSubActivity sub;

	@Before
	public void openIgnitionSubFromMeter() {
		MeterActivity meter = Robolectric.buildActivity(MeterActivity.class).setup().get();
		select(meter, R.id.action_chart);
		subScreen = start(meter, IgnitionSubActivity.class);
		sub = subScreen.get();
	}

	@After
	public void switchOffController() throws Exception {
		BaseApplication app = (BaseApplication)RuntimeEnvironment.getApplication();
		if (app.bluetoothConnection != null) {
			app.bluetoothConnection.disconnect();
		}
		controller.switchOff();
	}

	/** Builds the screen that the activity has just started. */
	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Leaves the sub map for the full map, as its option item does. */
	IgnitionFullActivity full() {
		select(sub, R.id.action_ignitionFull);
		subScreen.pause().stop();
		return start(sub, IgnitionFullActivity.class).get();
	}

	static String text(InjectionSubActivity sheet, int row, int column) {
		return ((TextView)InjectionSubActivityTest.cell(sheet.tableView, row, column)).getText().toString();
	}

	/** The editor of the first engine speed's dwell. */
	static EditText dwell(DwellActivity activity) {
		GridView grid = (GridView)activity.findViewById(R.id.dwellGridView);
		return (EditText)grid.getChildAt(0).findViewById(R.id.dwellPercentEditText);
	}

	@Test
	public void chartOpensTheSubMapWhoseOptionLeadsToTheFullMap() {
		assertEquals("Ignition sub", sub.getSupportActionBar().getTitle());
		assertFalse(item(sub, R.id.action_chart).isEnabled());
		assertEquals(21 * 32, sub.dataModel.getCount());
		tap(sub.tableView, 0, 0);
		edit("250", R.id.action_input_value);
		assertEquals("200", text(sub, 0, 0));

		IgnitionFullActivity full = full();
		assertEquals("Ignition full", full.getSupportActionBar().getTitle());
		assertTrue(item(full, R.id.action_chart).isEnabled());
		tap(full.tableView, 20, 31);
		edit("700", R.id.action_input_value);
		assertEquals("650", text(full, 20, 31));
		assertEquals(650, full.ignitionFullDataModel.getInjecton(0, 15500));
	}

	@Test
	public void eachMapIsSavedAsItsOwnDataAndReset() throws Exception {
		BaseApplication app = (BaseApplication)sub.getApplication();
		tap(sub.tableView, 3, 3);
		edit("-20", R.id.action_input_value);
		select(sub, R.id.action_save_data);
		saveAs("advance");
		assertEquals("advance", sub.getSupportActionBar().getTitle());
		assertTrue(new IgnitionSubDataManager(sub, app).isExistWithName("advance"));
		assertFalse(new IgnitionFullDataManager(sub, app).isExistWithName("advance"));
		select(sub, R.id.action_save_data);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(sub.getString(R.string.message_notice_save_data_completed), message());

		IgnitionFullActivity full = full();
		assertEquals("0", text(full, 3, 3));
		tap(full.tableView, 3, 3);
		edit("300", R.id.action_input_value);
		select(full, R.id.action_init_data);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", text(full, 3, 3));
	}

	@Test
	public void readsWritesAndVerifiesEachMapInItsOwnDeviceWindow() {
		controller.model = "YF00";
		controller.pair();
		controller.setWord(0x3000 + 2 * (20 * 32 + 1), -150);
		controller.setWord(0x3000 + 1344 + 2 * 2, 35);
		select(sub, R.id.action_read);
		pickController();
		waitFor(() -> "-150".equals(text(sub, 0, 1)));
		assertEquals(35, sub.ignitionSubDataModel.getDwellWithIndex(2));

		IgnitionFullActivity full = full();
		tap(full.tableView, 0, 0);
		edit("420", R.id.action_input_value);
		full.ignitionFullDataModel.setDwellWithIndex(60, 31);
		select(full, R.id.action_write);
		waitFor(() -> full.getString(R.string.message_notice_write_completed).equals(message()));
		assertEquals(420, controller.word(0x3800 + 2 * 20 * 32));
		assertEquals(60, controller.word(0x3800 + 1344 + 2 * 31));
		assertEquals(0xFFFF, controller.word(0x2800 + 2 * 20 * 32));

		select(full, R.id.action_verify);
		waitFor(() -> full.getString(R.string.message_notice_verify_completed).equals(message()));
	}

	@Test
	public void dwellAdjustIsEditedKeptResetAndReturns() {
		select(sub, R.id.action_dwelladjust);
		ActivityController<DwellActivity> screen = start(sub, DwellActivity.class);
		DwellActivity dwell = screen.get();
		assertEquals("Dwell adjust", dwell.getSupportActionBar().getTitle());
		dwell(dwell).setText("-2.5");
		shadowOf(Looper.getMainLooper()).idle();
		screen.pause().stop();
		select(sub, R.id.action_dwelladjust);
		dwell = start(sub, DwellActivity.class).get();
		assertEquals("-2.5", dwell(dwell).getText().toString());
		assertEquals(-25, dwell.dataModel.getDwellWithIndex(0));

		select(dwell, R.id.action_init_data);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0.0", dwell(dwell).getText().toString());
		assertEquals(0, dwell.dataModel.getDwellWithIndex(0));

		select(dwell, R.id.action_chart);
		assertTrue(dwell.isFinishing());
		start(dwell, IgnitionSubActivity.class);
	}

	@Test
	public void dwellSettingOfTheFullMapIsKeptInItsData() {
		IgnitionFullActivity full = full();
		select(full, R.id.action_dwellSetting);
		ActivityController<DwellActivity> screen = start(full, DwellActivity.class);
		assertEquals("Dwell setting", screen.get().getSupportActionBar().getTitle());
		dwell(screen.get()).setText("8.5");
		shadowOf(Looper.getMainLooper()).idle();
		// the line chart draws the same values
		assertEquals(85, ((ChartModel)ReflectionHelpers.getField(screen.get(), "dwellModel")).getYWithX(0));

		select(screen.get(), R.id.action_chart);
		screen.pause().stop();
		full = Robolectric.buildActivity(IgnitionFullActivity.class).setup().get();
		assertEquals(85, full.ignitionFullDataModel.getDwellWithIndex(0));
	}
}
