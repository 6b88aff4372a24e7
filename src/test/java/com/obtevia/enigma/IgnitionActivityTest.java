/*
 * Opens the ignition sub sheet from the meter's chart item before each test, under
 * FireplusCygnus23Application, whose maps clamp entered values. The full sheet and the dwell
 * screens are opened from that sheet through Jobs.open, which pauses the screen being left. The
 * tests check clamping, separate saved data and resets for each map, and reading, writing and
 * verifying each map at its own controller addresses. They also check that dwell edits survive
 * reopening the screen, a second screen and a decimal-comma locale.
 */
package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.obtevia.android.model.ChartModel;
import com.obtevia.enigma.io.IgnitionFullDataManager;
import com.obtevia.enigma.io.IgnitionSubDataManager;
import com.obtevia.enigma.widget.DwellAdjustAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ignition sub and full sheets and the dwell screens, each from the launcher, under a build
 * whose ignition maps have real limits (sub -200 to 200, full 0 to 650).
 */
@Config(application = FireplusCygnus23Application.class)
public class IgnitionActivityTest extends Jobs {

	/**
	 * Child screens are opened from this controller, so their starting intents come from the sub
	 * activity.
	 */
	ActivityController<IgnitionSubActivity> subScreen;
	IgnitionSubActivity sub;

	@Before
	public void openIgnitionSubFromMeter() {
		subScreen = open(meter(), R.id.action_chart, IgnitionSubActivity.class);
		sub = subScreen.get();
	}

	/** Leaves the sub map for the full map, as its option item does. */
	ActivityController<IgnitionFullActivity> full() {
		// Each call selects the full-map item on the sub screen and builds the full sheet, leaving
		// the sub screen paused.
		return open(subScreen, R.id.action_ignitionFull, IgnitionFullActivity.class);
	}

	/** The editor of the first engine speed's dwell. */
	static EditText dwell(DwellActivity activity) {
		GridView grid = (GridView)activity.findViewById(R.id.dwellGridView);
		// Child 0 of the grid is the first dwell row, and its percent editor is the field the
		// tests type into.
		return (EditText)grid.getChildAt(0).findViewById(R.id.dwellPercentEditText);
	}

	@Test
	public void chartOpensTheSubMapWhoseOptionLeadsToTheFullMap() {
		assertEquals("Ignition sub", sub.getSupportActionBar().getTitle());
		assertFalse(item(sub, R.id.action_chart).isEnabled());
		// The sub map has 21 rows by 32 columns, which is 672 cells.
		assertEquals(21 * 32, sub.dataModel.getCount());
		tap(sub.tableView, 0, 0);
		edit("250", R.id.action_input_value);
		// 250 is above the sub map's upper limit of 200, so it is stored as 200.
		assertEquals("200", text(sub, 0, 0));

		IgnitionFullActivity full = full().get();
		assertEquals("Ignition full", full.getSupportActionBar().getTitle());
		assertTrue(item(full, R.id.action_chart).isEnabled());
		tap(full.tableView, 20, 31);
		edit("700", R.id.action_input_value);
		// Cell 20, 31 is the bottom-right cell. 700 is clamped to 650, and the model reads that
		// same cell as getInjecton(0, 15500).
		assertEquals("650", text(full, 20, 31));
		assertEquals(650, full.ignitionFullDataModel.getInjecton(0, 15500));
	}

	@Test
	public void eachMapIsSavedAsItsOwnDataAndReset() throws Exception {
		BaseApplication app = (BaseApplication)sub.getApplication();
		tap(sub.tableView, 3, 3);
		edit("-20", R.id.action_input_value);
		select(sub, R.id.action_save_data);
		// The data is still unnamed, so saving asks for a name, and "advance" is entered.
		saveAs("advance");
		assertEquals("advance", sub.getSupportActionBar().getTitle());
		assertTrue(new IgnitionSubDataManager(sub, app).isExistWithName("advance"));
		// The two maps keep separate saved names, so "advance" exists only for the sub map.
		assertFalse(new IgnitionFullDataManager(sub, app).isExistWithName("advance"));
		select(sub, R.id.action_save_data);
		// A named set now gets the overwrite dialog, and the positive button saves over it.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(sub.getString(R.string.message_notice_save_data_completed), message());

		IgnitionFullActivity full = full().get();
		// The sub map's edit at 3, 3 does not reach the full map.
		assertEquals("0", text(full, 3, 3));
		tap(full.tableView, 3, 3);
		edit("300", R.id.action_input_value);
		select(full, R.id.action_init_data);
		click(DialogInterface.BUTTON_POSITIVE);
		// Init replaces the 300 with the default 0.
		assertEquals("0", text(full, 3, 3));
	}

	@Test
	public void readsWritesAndVerifiesEachMapInItsOwnDeviceWindow() {
		controller.model = "YF00";
		// Two bytes per word, so this is word 20 * 32 + 1 of the window at 0x3000. After reading,
		// it is expected in row 0, column 1, unscaled.
		controller.setWord(0x3000 + 2 * (20 * 32 + 1), -150);
		// 1344 bytes are the 672 map words. Dwell words follow them, and this one is dwell index
		// 2.
		controller.setWord(0x3000 + 1344 + 2 * 2, 35);
		select(sub, R.id.action_read);
		pickController();
		// Reading finishes on the looper, so the test waits for the cell to change.
		waitFor(() -> "-150".equals(text(sub, 0, 1)));
		assertEquals(35, sub.ignitionSubDataModel.getDwellWithIndex(2));

		IgnitionFullActivity full = full().get();
		tap(full.tableView, 0, 0);
		edit("420", R.id.action_input_value);
		full.ignitionFullDataModel.setDwellWithIndex(60, 31);
		select(full, R.id.action_write);
		waitFor(() -> full.getString(R.string.message_notice_write_completed).equals(message()));
		// Cell 0, 0 is word 20 * 32 of the full window at 0x3800, and it is written unscaled as
		// 420.
		assertEquals(420, controller.word(0x3800 + 2 * 20 * 32));
		assertEquals(60, controller.word(0x3800 + 1344 + 2 * 31));
		// The same offset in the 0x2800 window still reads 0xFFFF, so the write stayed in the full
		// map's window.
		assertEquals(0xFFFF, controller.word(0x2800 + 2 * 20 * 32));

		select(full, R.id.action_verify);
		// Verify compares the controller with the map that was just written, so it reports
		// success.
		waitFor(() -> full.getString(R.string.message_notice_verify_completed).equals(message()));
	}

	@Test
	public void dwellAdjustIsEditedKeptResetAndReturns() {
		ActivityController<DwellActivity> screen = open(subScreen, R.id.action_dwelladjust, DwellActivity.class);
		DwellActivity dwell = screen.get();
		assertEquals("Dwell adjust", dwell.getSupportActionBar().getTitle());
		dwell(dwell).setText("-2.5");
		// Idling lets the edit reach the model, where -2.5 is kept in tenths as -25.
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing and stopping the screen, then reopening it from the resumed sub sheet, shows
		// that the edit was stored.
		screen.pause().stop();
		subScreen.resume();
		screen = open(subScreen, R.id.action_dwelladjust, DwellActivity.class);
		dwell = screen.get();
		assertEquals("-2.5", dwell(dwell).getText().toString());
		assertEquals(-25, dwell.dataModel.getDwellWithIndex(0));

		select(dwell, R.id.action_init_data);
		click(DialogInterface.BUTTON_POSITIVE);
		// Init resets both the editor text and the model to zero.
		assertEquals("0.0", dwell(dwell).getText().toString());
		assertEquals(0, dwell.dataModel.getDwellWithIndex(0));

		select(dwell, R.id.action_chart);
		// The chart item closes the dwell screen and starts the sub sheet, which start then
		// checks.
		assertTrue(dwell.isFinishing());
		start(screen, IgnitionSubActivity.class);
	}

	@Test
	public void dwellSettingOfTheFullMapIsKeptInItsData() {
		ActivityController<DwellActivity> screen = open(full(), R.id.action_dwellSetting, DwellActivity.class);
		assertEquals("Dwell setting", screen.get().getSupportActionBar().getTitle());
		dwell(screen.get()).setText("8.5");
		shadowOf(Looper.getMainLooper()).idle();
		// the line chart draws the same values
		assertEquals(85, ((ChartModel)ReflectionHelpers.getField(screen.get(), "dwellModel")).getYWithX(0));

		select(screen.get(), R.id.action_chart);
		screen.pause().stop();
		// A fresh full sheet built with no intent reads the stored data, so the dwell of 85 was
		// saved with it.
		IgnitionFullActivity full = Robolectric.buildActivity(IgnitionFullActivity.class).setup().get();
		assertEquals(85, full.ignitionFullDataModel.getDwellWithIndex(0));
	}

	@Test
	public void aDwellEditIsReportedOnce() {
		DwellActivity dwell = open(subScreen, R.id.action_dwelladjust, DwellActivity.class).get();
		DwellAdjustAdapter adapter = (DwellAdjustAdapter)((GridView)dwell.findViewById(R.id.dwellGridView)).getAdapter();
		int[] reports = {0};
		adapter.setOnValueChanged((value, position) -> reports[0]++);
		dwell(dwell).setText("1.5");
		// A single setText must trigger the listener exactly once.
		assertEquals(1, reports[0]);
	}

	@Test
	@Config(qualifiers = "fr")
	public void dwellIsKeptUnderADecimalCommaLocale() {
		ActivityController<DwellActivity> screen = open(subScreen, R.id.action_dwelladjust, DwellActivity.class);
		dwell(screen.get()).setText("-2.5");
		screen.pause().stop();
		subScreen.resume();
		DwellActivity dwell = open(subScreen, R.id.action_dwelladjust, DwellActivity.class).get();
		assertEquals("-2.5", dwell(dwell).getText().toString());
		assertEquals(-25, dwell.dataModel.getDwellWithIndex(0));
	}
}
