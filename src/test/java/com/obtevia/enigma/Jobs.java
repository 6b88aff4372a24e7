package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevia.android.widget.BluetoothListDialog;
import com.obtevia.android.widget.TableView;
import com.obtevia.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the model S000 chosen and the controller stand-in paired before each
 * test, and switched off after it, and the steps a user takes through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {

	final ControllerStandIn controller = new ControllerStandIn();

	@Before
	public void pairController() {
		((BaseApplication) RuntimeEnvironment.getApplication()).setModel("S000");
		controller.pair();
	}

	@After
	public void switchOffController() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		if (app.bluetoothConnection != null) {
			app.bluetoothConnection.disconnect();
		}
		controller.switchOff();
	}

	/**
	 * Replies reach the app on the main looper, and status polls run on timer threads in real
	 * time, so the looper is idled until the condition holds.
	 */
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

	static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	static String subtitle(AbstractActivity activity) {
		return String.valueOf(activity.getSupportActionBar().getSubtitle());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The item on the bar, or in the option or the settings menu. */
	static MenuItem item(AbstractActivity activity, int id) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		if (item == null) {
			item = menu.findItem(R.id.action_option).getSubMenu().findItem(id);
		}
		return item != null ? item : menu.findItem(R.id.action_settings).getSubMenu().findItem(id);
	}

	static void select(AbstractActivity activity, int id) {
		MenuItem item = item(activity, id);
		assertTrue(item.isEnabled());
		activity.onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen that the one left has just started, pausing the one left as Android does. */
	static <T extends Activity> ActivityController<T> start(ActivityController<? extends Activity> from, Class<T> type) {
		from.pause();
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	/** Taps the item and builds the screen it opens. */
	static <T extends Activity> ActivityController<T> open(ActivityController<? extends AbstractActivity> from, int id, Class<T> type) {
		select(from.get(), id);
		return start(from, type);
	}

	static ActivityController<MeterActivity> meter() {
		return Robolectric.buildActivity(MeterActivity.class).setup();
	}

	/** The launcher, connected to the stand-in through the device list. */
	static ActivityController<MeterActivity> connectedMeter() {
		ActivityController<MeterActivity> meter = meter();
		select(meter.get(), R.id.action_connect_device);
		pickController();
		waitFor(() -> subtitle(meter.get()).startsWith("connected"));
		return meter;
	}

	/** The list of the device list dialog that connecting opens. */
	static ListView deviceList() {
		return ((BluetoothListDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.bluetooth_list_view);
	}

	static void pickController() {
		deviceList().performItemClick(null, 0, 0);
	}

	static View cell(TableView table, int row, int column) {
		ViewGroup grid = (ViewGroup) ((ViewGroup) table.getChildAt(1)).getChildAt(0);
		return ((ViewGroup) grid.getChildAt(row)).getChildAt(column + 1);
	}

	static String text(InjectionSubActivity sheet, int row, int column) {
		return ((TextView) cell(sheet.tableView, row, column)).getText().toString();
	}

	static void touch(TableView table, int action, int row, int column) {
		View cell = cell(table, row, column);
		float y = table.getChildAt(1).getTop() + ((View) cell.getParent()).getTop() + cell.getTop() + 2;
		long now = SystemClock.uptimeMillis();
		table.dispatchTouchEvent(MotionEvent.obtain(now, now, action, cell.getLeft() + 2, y, 0));
	}

	static void tap(TableView table, int row, int column) {
		touch(table, MotionEvent.ACTION_DOWN, row, column);
		touch(table, MotionEvent.ACTION_UP, row, column);
	}

	/** Types into the cell dialog and presses one of its buttons. */
	static void edit(String value, int button) {
		ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.input_inc_or_dec).setText(value);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the name into the save dialog's name entry and confirms it. */
	static void saveAs(String name) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
		click(DialogInterface.BUTTON_POSITIVE);
	}
}
