/*
 * Exercises the pump settings screen opened from the meter's menu. It edits the percent and
 * quantity grids, checks that the edits reach the PumpData behind the charts, and rebuilds the
 * screen to see that they were kept. Save-as and reset go through their dialogs. With a connected
 * meter, write, verify and read run against the controller, whose words from 0x4000 on hold the
 * pump data, and status polling is checked against reads. Each edit is followed by idling the main
 * looper before data or device is checked.
 */
package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.obtevia.enigma.io.PumpData;
import com.obtevia.enigma.io.PumpDataManager;
import com.obtevia.enigma.widget.PumpPercentAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The controller field and helpers such as waitFor, message and saveAs come from Jobs.
 */
public class PumpSettingActivityTest extends Jobs {

	/** Opens the screen from the launcher's settings, connected to the stand-in or not. */
	private static ActivityController<PumpSettingActivity> pump(boolean connected) {
		// connectedMeter or meter decides whether the screen has a device to read from and write
		// to.
		return open(connected ? connectedMeter() : meter(), R.id.action_pump, PumpSettingActivity.class);
	}

	private static EditText cell(PumpSettingActivity activity, int gridId, int position) {
		GridView grid = (GridView) activity.findViewById(gridId);
		// Asks the adapter for a fresh view instead of a laid-out child, so a cell can be reached
		// before layout; the tests rely on edits in that view reaching the data.
		return (EditText) grid.getAdapter().getView(position, null, grid).findViewById(R.id.pumpPercentEditText);
	}

	@Test
	public void editedPumpDataIsChartedAndKeptInTheCurrentFile() {
		ActivityController<PumpSettingActivity> screen = pump(false);
		PumpSettingActivity activity = screen.get();
		assertEquals("Pump setting", activity.getSupportActionBar().getTitle());

		// The default asset: quantity 0 and percent 100 at every point.
		assertEquals(10, ((GridView) activity.findViewById(R.id.pumpPercentGridView)).getAdapter().getCount());
		EditText percent = cell(activity, R.id.pumpPercentGridView, 2);
		assertEquals("100", percent.getText().toString());
		percent.setText("40");
		cell(activity, R.id.pumpQuantityGridView, 9).setText("1500");
		// Idling runs the tasks the edits posted before the data is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The charts draw the arrays that the editors change.
		PumpData data = (PumpData) activity.getInOutData();
		// Percent point 2 and quantity point 9 each reached the PumpData, so the two grids feed
		// separate arrays.
		assertEquals(40, data.getPercent(2));
		assertEquals(1500, data.getQuantity(9));

		screen.pause().stop().destroy();
		// A new activity with the same intent loads the current file, so the edits show only if
		// they were saved by the time of destroy.
		PumpSettingActivity again = Robolectric.buildActivity(PumpSettingActivity.class, activity.getIntent()).setup().get();
		assertEquals("40", cell(again, R.id.pumpPercentGridView, 2).getText().toString());
		assertEquals("1500", cell(again, R.id.pumpQuantityGridView, 9).getText().toString());
	}

	@Test
	public void saveAsKeepsANamedCopy() {
		PumpSettingActivity activity = pump(false).get();
		cell(activity, R.id.pumpPercentGridView, 0).setText("55");
		shadowOf(Looper.getMainLooper()).idle();
		select(activity, R.id.action_save_data);
		// saveAs answers the name dialog that the save item opened.
		saveAs("street");

		// A new manager reads back what was stored, so these checks cover the saved state and not
		// the screen's memory; a list of one means only the named copy is listed.
		PumpDataManager manager = new PumpDataManager(activity, (BaseApplication) activity.getApplication());
		assertEquals("street", manager.getCurrentDataName());
		assertEquals("street", activity.getSupportActionBar().getTitle());
		assertEquals(1, manager.dataList().size());
	}

	@Test
	public void resetAsksThenRestoresTheDefault() {
		PumpSettingActivity activity = pump(false).get();
		cell(activity, R.id.pumpPercentGridView, 0).setText("55");
		((CompoundButton) activity.findViewById(R.id.pumpSwitch)).performClick();
		((Spinner) activity.findViewById(R.id.pumpTimeSpinner)).setSelection(0);
		// Percent, switch and spinner are all changed first, so the reset has something to undo in
		// each.
		shadowOf(Looper.getMainLooper()).idle();

		select(activity, R.id.action_init_data);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The reset runs only after the positive button; the idle then lets it finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("100", cell(activity, R.id.pumpPercentGridView, 0).getText().toString());
		assertEquals(100, ((PumpData) activity.getInOutData()).getPercent(0));
		assertFalse(((CompoundButton) activity.findViewById(R.id.pumpSwitch)).isChecked());
		// Reset restores a time of 500 and the title "New data".
		assertEquals(500, ((PumpData) activity.getInOutData()).getTime());
		assertEquals("New data", activity.getInOutData().getTitle());
	}

	@Test
	public void switchAndTimeGoThroughSaveLoadWriteAndRead() {
		ActivityController<PumpSettingActivity> screen = pump(true);
		PumpSettingActivity activity = screen.get();
		((CompoundButton) activity.findViewById(R.id.pumpSwitch)).performClick();
		((Spinner) activity.findViewById(R.id.pumpTimeSpinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		select(activity, R.id.action_save_data);
		saveAs("street");
		select(activity, R.id.action_write);
		// The write ends with a verify, so its completion notice means the data went out and
		// matched.
		waitFor(() -> activity.getString(R.string.message_notice_verify_completed).equals(message()));
		// Info words 0 and 1: the switch and the time.
		assertEquals(1, controller.word(0x4000));
		// Words take two bytes, so word 1 sits at 0x4002: the switch is 1 and the time 300.
		assertEquals(300, controller.word(0x4002));

		screen.pause().stop().destroy();
		PumpSettingActivity again = Robolectric.buildActivity(PumpSettingActivity.class, activity.getIntent()).setup().get();
		CompoundButton pumpSwitch = again.findViewById(R.id.pumpSwitch);
		Spinner time = again.findViewById(R.id.pumpTimeSpinner);
		// The rebuilt screen shows the switch and time that were saved.
		assertTrue(pumpSwitch.isChecked());
		assertEquals("300 ms", time.getSelectedItem());

		// Once the device's words change, only the read below can make the screen show off and
		// 700.
		controller.setWord(0x4000, 0);
		controller.setWord(0x4002, 700);
		select(again, R.id.action_read);
		// The read's progress dialog closing marks its end.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(pumpSwitch.isChecked());
		assertEquals("700 ms", time.getSelectedItem());
		assertEquals(700, ((PumpData) again.getInOutData()).getTime());
	}

	/** Waits, without running the main looper, until the poll timer hands it a status read. */
	private static void waitForDuePoll() throws InterruptedException {
		// Ten seconds, checked on each 2 ms pass.
		long deadline = System.currentTimeMillis() + 10000;
		// An idle main looper has no queued task. The loop leaves once a timer thread posts the
		// poll and never runs it, so the poll stays due.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("no status poll", System.currentTimeMillis() < deadline);
			Thread.sleep(2);
		}
	}

	@Test
	public void readsStartedWhileAStatusPollIsDueOrInFlightEnd() throws Exception {
		PumpSettingActivity activity = pump(true).get();
		// The status read of onResume ends and schedules the next poll.
		waitFor(() -> activity.timer != null);
		waitForDuePoll();
		// The read starts before the due poll runs.
		select(activity, R.id.action_read);
		// The read must end even though the due poll is still queued.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// Polling goes on after the read; this time the status request is sent first.
		int sent = controller.received.size();
		// Commands sent so far are counted; then the next poll is awaited.
		waitForDuePoll();
		// Tasks run one at a time until the controller logs a new command, so the first command
		// after the read is the one checked.
		while (controller.received.size() == sent) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(2);
		}
		// "s" is the letter the controller answers with its status frame.
		assertTrue(controller.received.get(sent).startsWith("s"));
		// A second read must still end once polling has resumed.
		select(activity, R.id.action_read);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private PumpSettingActivity writtenPump() {
		PumpSettingActivity activity = pump(true).get();
		cell(activity, R.id.pumpPercentGridView, 0).setText("55");
		cell(activity, R.id.pumpQuantityGridView, 9).setText("1500");
		shadowOf(Looper.getMainLooper()).idle();
		select(activity, R.id.action_write);
		waitFor(() -> activity.getString(R.string.message_notice_verify_completed).equals(message()));
		// Clears the recorded dialogs so a later message check cannot match the write's notice.
		ShadowAlertDialog.reset();
		return activity;
	}

	@Test
	public void writeSendsThePumpDataAndTheVerifyAfterItPasses() {
		PumpSettingActivity activity = writtenPump();
		// Words 16-25 hold the quantities and 32-41 the percents.
		assertEquals(1500, controller.word(0x4000 + 2 * 25));
		assertEquals(55, controller.word(0x4000 + 2 * 32));
		// Percent point 1 was not edited and keeps the default 100.
		assertEquals(100, controller.word(0x4000 + 2 * 33));
		// A verify after a good write matches.
		select(activity, R.id.action_verify);
		waitFor(() -> activity.getString(R.string.message_notice_verify_completed).equals(message()));
	}

	@Test
	public void verifyFindsAChangedDeviceAndAReadTakesItsData() {
		PumpSettingActivity activity = writtenPump();
		// Percent point 0 on the device now differs from the screen's 55, so the verify reports an
		// error.
		controller.setWord(0x4000 + 2 * 32, 30);
		select(activity, R.id.action_verify);
		waitFor(() -> activity.getString(R.string.message_error_verify).equals(message()));

		// Replies cut short on the line, one in each of four blocks, are asked for again.
		List<String> noise = Arrays.asList("r:4000", "r:4100", "r:4200", "r:4300");
		// Each key is the read letter plus an address; the controller cuts its next reply to a
		// read of that address to two characters, once.
		controller.cutOnce.addAll(noise);
		select(activity, R.id.action_read);
		// The progress dialog of the read closes when it ends.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The read retried the cut blocks and took 30 from the device into both the data and the
		// grid.
		assertEquals(30, ((PumpData) activity.getInOutData()).getPercent(0));
		assertEquals("30", cell(activity, R.id.pumpPercentGridView, 0).getText().toString());
		ShadowAlertDialog.reset();
		// The same cuts are armed again, so the verify must also retry them before it matches.
		controller.cutOnce.addAll(noise);
		select(activity, R.id.action_verify);
		waitFor(() -> activity.getString(R.string.message_notice_verify_completed).equals(message()));
	}

	@Test
	public void editorsRefuseValuesAboveTheChartTop() {
		PumpSettingActivity activity = pump(false).get();
		EditText percent = cell(activity, R.id.pumpPercentGridView, 0);
		percent.setText("10");
		percent.append("1");
		// 101 is refused, so the text stays 10.
		assertEquals("10", percent.getText().toString());
		EditText quantity = cell(activity, R.id.pumpQuantityGridView, 0);
		quantity.setText("200");
		quantity.append("1");
		// 2001 is refused too, while 1500 at point 9 in the other tests is accepted.
		assertEquals("200", quantity.getText().toString());
	}

	@Test
	public void aPercentEditIsReportedOnce() {
		GridView grid = (GridView) pump(false).get().findViewById(R.id.pumpPercentGridView);
		// A one-element array lets the lambda count.
		int[] reports = {0};
		((PumpPercentAdapter) grid.getAdapter()).setOnValueChanged((value, position) -> reports[0]++);
		((EditText) grid.getChildAt(0).findViewById(R.id.pumpPercentEditText)).setText("40");
		// One setText on a laid-out cell is reported once, not once per watcher pass.
		assertEquals(1, reports[0]);
	}
}
