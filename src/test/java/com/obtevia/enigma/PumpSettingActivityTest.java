package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;

import com.obtevia.enigma.io.PumpData;
import com.obtevia.enigma.io.PumpDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PumpSettingActivityTest {

	@Before
	public void selectModel() {
		((BaseApplication) RuntimeEnvironment.getApplication()).setModel("S000");
	}

	/** Opens the screen as a user does: Settings, then Pump on the launcher screen. */
	static Intent openFromMeter(int settingId) {
		MeterActivity meter = Robolectric.buildActivity(MeterActivity.class).setup().get();
		Menu menu = new RoboMenu(meter);
		meter.onCreateOptionsMenu(menu);
		MenuItem settings = menu.findItem(R.id.action_settings);
		meter.onOptionsItemSelected(settings);
		meter.onOptionsItemSelected(settings.getSubMenu().findItem(settingId));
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
		Intent intent = openFromMeter(R.id.action_pump);
		assertEquals(PumpSettingActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PumpSettingActivity> controller = Robolectric.buildActivity(PumpSettingActivity.class, intent).setup();
		PumpSettingActivity activity = controller.get();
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

		controller.pause().stop().destroy();
		PumpSettingActivity again = Robolectric.buildActivity(PumpSettingActivity.class, intent).setup().get();
		assertEquals("40", cell(again, R.id.pumpPercentGridView, 2).getText().toString());
		assertEquals("1500", cell(again, R.id.pumpQuantityGridView, 9).getText().toString());
	}

	@Test
	public void saveAsKeepsANamedCopy() {
		PumpSettingActivity activity = Robolectric.buildActivity(PumpSettingActivity.class, openFromMeter(R.id.action_pump)).setup().get();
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
		PumpSettingActivity activity = Robolectric.buildActivity(PumpSettingActivity.class, openFromMeter(R.id.action_pump)).setup().get();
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

	@Test
	public void editorsRefuseValuesAboveTheChartTop() {
		PumpSettingActivity activity = Robolectric.buildActivity(PumpSettingActivity.class, openFromMeter(R.id.action_pump)).setup().get();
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
