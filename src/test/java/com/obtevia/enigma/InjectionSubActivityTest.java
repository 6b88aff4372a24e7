/*
 * Opens the injection sub sheet from the meter's sheet item before each test. The tests check the
 * table's headers, size and colours, and cell edits through the value dialog, including range
 * clamping. They also check saving, overwriting, refusing duplicate names and resetting, and
 * reading, writing and verifying the map on the controller from Jobs. The last test checks that
 * the running cell follows the engine while connected.
 */
package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obtevia.android.widget.TableView;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.InjectionSubDataManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The injection sub map sheet, opened from the launcher with a model chosen.
 */
public class InjectionSubActivityTest extends Jobs {

	InjectionSubActivity sheet;

	@Before
	public void openSheetFromMeter() {
		// Only the activity is kept, so the sheet stays resumed for menu and dialog use.
		sheet = open(meter(), R.id.action_sheet, InjectionSubActivity.class).get();
	}

	@Test
	public void showsTheModelsMapWithHeadersAndColours() {
		assertEquals("Injection", sheet.getSupportActionBar().getTitle());
		assertFalse(item(sheet, R.id.action_sheet).isEnabled());
		ViewGroup header = (ViewGroup)sheet.tableView.getChildAt(0);
		// The header row has one corner label plus 64 engine speed columns, and the last column is
		// 15750.
		assertEquals(65, header.getChildCount());
		assertEquals("TPS/rpm", ((TextView)header.getChildAt(0)).getText().toString());
		assertEquals("15750", ((TextView)header.getChildAt(64)).getText().toString());
		// The table's second child wraps the rows. Each row starts with its label, which is why
		// cell adds one to the column.
		ViewGroup grid = (ViewGroup)((ViewGroup)sheet.tableView.getChildAt(1)).getChildAt(0);
		assertEquals(21, grid.getChildCount());
		assertEquals("100% ", ((TextView)((ViewGroup)grid.getChildAt(0)).getChildAt(0)).getText().toString());
		// Row 20, column 63 is the bottom-right cell, and it is 0 in the default map.
		assertEquals("0", text(sheet, 20, 63));
		int colour = ((ColorDrawable)cell(sheet.tableView, 3, 5).getBackground()).getColor();
		// Each cell's background must match the colour the model gives for its value.
		assertEquals((int)sheet.injectionSubDataModel.colorFor(3, 5), colour);
	}

	@Test
	public void editsSelectedCellsWithinTheInjectionRange() {
		TableView table = sheet.tableView;
		tap(table, 0, 0);
		edit("12", R.id.action_input_value);
		assertEquals("12", text(sheet, 0, 0));
		// Row 0, column 0 is read back from the model as getInjecton(100, 0).
		assertEquals(12, sheet.injectionSubDataModel.getInjecton(100, 0));

		// Drag over three cells of the next row, then tap inside the selection.
		touch(table, MotionEvent.ACTION_DOWN, 1, 0);
		touch(table, MotionEvent.ACTION_MOVE, 1, 2);
		touch(table, MotionEvent.ACTION_UP, 1, 2);
		// Tapping inside the selection keeps all three cells selected, so dec applies to each of
		// them.
		tap(table, 1, 1);
		edit("100", R.id.action_dec);
		assertEquals("-100", text(sheet, 1, 0));
		assertEquals("-100", text(sheet, 1, 2));
		// Each selected cell goes from 0 to 0 - 100 = -100, while column 3 and the earlier cell at
		// 0, 0 stay as they were.
		assertEquals("0", text(sheet, 1, 3));
		assertEquals("12", text(sheet, 0, 0));
	}

	@Test
	public void keepsValuesInTheInjectionRange() {
		tap(sheet.tableView, 0, 0);
		edit("9999", R.id.action_input_value);
		// 9999 is clamped to the upper end, 2500.
		assertEquals("2500", text(sheet, 0, 0));
		tap(sheet.tableView, 0, 0);
		edit("-9999", R.id.action_input_value);
		// -9999 is clamped to the lower end, -7500.
		assertEquals("-7500", text(sheet, 0, 0));
		tap(sheet.tableView, 0, 0);
		// A decimal past the end of the range is kept in it as well.
		edit("1.5", R.id.action_dec);
		assertEquals("-7500", text(sheet, 0, 0));
	}

	@Test
	public void savesAsNewNameOverwritesRefusesDuplicatesAndResets() throws Exception {
		DataManager manager = new InjectionSubDataManager(sheet, (BaseApplication)sheet.getApplication());
		tap(sheet.tableView, 5, 5);
		edit("7", R.id.action_input_value);

		// "default" offers only a new name.
		select(sheet, R.id.action_save_data);
		// The unnamed data offers only a name entry, so the dialog's view is the EditText itself.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
		saveAs("mine");
		assertEquals("mine", sheet.getSupportActionBar().getTitle());
		assertEquals("mine", manager.getCurrentDataName());
		assertTrue(manager.isExistWithName("mine"));
		// Reading the name leaves no file open.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) manager.getCurrentDataName();
		assertTrue(new File("/proc/self/fd").list().length < open + 5);

		select(sheet, R.id.action_save_data);
		click(DialogInterface.BUTTON_POSITIVE);
		// The data is now named, so the positive button overwrites "mine" and reports completion.
		assertEquals(sheet.getString(R.string.message_notice_save_data_completed), message());

		select(sheet, R.id.action_save_data);
		// Neutral asks for a new name instead, and the existing "mine" is refused as a duplicate.
		click(DialogInterface.BUTTON_NEUTRAL);
		saveAs("mine");
		assertEquals(sheet.getString(R.string.message_alert_not_uniq_data_name), message());

		select(sheet, R.id.action_init_data);
		click(DialogInterface.BUTTON_POSITIVE);
		// Init returns to the "default" data, and the edited cell goes back to 0.
		assertEquals("default", manager.getCurrentDataName());
		assertEquals("0", text(sheet, 5, 5));
	}

	@Test
	public void readsWritesAndVerifiesTheMapOnTheController() {
		// 0 % throttle at 7750 and 15750 rpm, in the left and the right half of the device rows
		controller.setWord(0x2800 + 2 * 31, 14);
		// Word 31 of the second window is column 63 of row 20. It is read at half its value, so -6
		// shows as -3, as 14 shows as 7 in column 31.
		controller.setWord(0x6800 + 2 * 31, -6);
		select(sheet, R.id.action_read);
		pickController();
		waitFor(() -> "7".equals(text(sheet, 20, 31)));
		assertEquals("-3", text(sheet, 20, 63));
		// The progress indicator is hidden once the read completes.
		assertFalse(sheet.progressShown());

		tap(sheet.tableView, 0, 0);
		edit("25", R.id.action_input_value);
		select(sheet, R.id.action_write);
		waitFor(() -> sheet.getString(R.string.message_notice_write_completed).equals(message()));
		// 100 % throttle at 0 rpm is value 20 * 32 on the device, two units per table unit
		assertEquals(50, controller.word(0x2800 + 2 * 20 * 32));

		select(sheet, R.id.action_verify);
		waitFor(() -> sheet.getString(R.string.message_notice_verify_completed).equals(message()));
	}

	@Test
	public void verifyReportsADifferentMap() {
		// An erased controller reads -1 where the default map has 0.
		select(sheet, R.id.action_verify);
		// The controller's contents differ from the default map, so verify reports an error and
		// hides the progress indicator.
		pickController();
		waitFor(() -> sheet.getString(R.string.message_error_verify).equals(message()));
		assertFalse(sheet.progressShown());
	}

	@Test
	public void runningCellFollowsTheEngineWhileConnected() {
		// These are the values the controller reports to the sheet's status polls once it is
		// connected.
		controller.runningStatus = 0x80;
		controller.throttle = 500;
		controller.engineSpeed = 3000;
		select(sheet, R.id.action_connect_device);
		pickController();
		// 50 % is row 10 from the top, 3000 rpm column 12
		waitFor(() -> sheet.injectionSubDataModel.isRunningAt(10, 12));
		controller.engineSpeed = 4000;
		// Raising the engine speed to 4000 moves the running mark in row 10 to column 16.
		waitFor(() -> sheet.injectionSubDataModel.isRunningAt(10, 16));

		select(sheet, R.id.action_disconnect_device);
		// Disconnecting clears the running mark at once, with no wait.
		assertFalse(sheet.injectionSubDataModel.isRunningAt(10, 16));
	}
}
