/*
 * Drives the meter screen under Robolectric to check that picking a model in ModelListActivity
 * stores it in the application, names it in the action-bar subtitle and enables the limiter
 * setting. It also checks that a model read from a JSON file in the app's files folder shapes the
 * limiter and sheet screens. A fresh meter is built before each test, and the helpers all work on
 * it. selectModel must finish the picker and hand its result back before the meter is checked.
 * Further tests cover the zip helpers, a fixed model's temperature reading and the licence dialog.
 */
package com.obtevia.enigma;

import static com.obtevia.enigma.Jobs.cell;
import static com.obtevia.enigma.Jobs.edit;
import static com.obtevia.enigma.Jobs.item;
import static com.obtevia.enigma.Jobs.meter;
import static com.obtevia.enigma.Jobs.open;
import static com.obtevia.enigma.Jobs.select;
import static com.obtevia.enigma.Jobs.start;
import static com.obtevia.enigma.Jobs.tap;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Model selection, product variants and the licence dialog, each from the meter. */
@RunWith(RobolectricTestRunner.class)
public class ModelSelectionTest {

	/**
	 * The meter under test, rebuilt by startApp before each test.
	 */
	private ActivityController<MeterActivity> meter;

	@Before
	public void startApp() {
		meter = meter();
	}

	/** Taps the settings item, taps the given rows of the picker it opens and returns to the meter. */
	private void selectModel(int... positions) {
		select(meter.get(), R.id.action_select_model);
		ModelListActivity picker = start(meter, ModelListActivity.class).get();
		ListView list = (ListView) picker.findViewById(R.id.listview);
		for (int position : positions) {
			shadowOf(list).performItemClick(position);
		}
		// Only the tap that picks a model finishes the picker, so positions that stop at the maker
		// list fail here.
		assertTrue(picker.isFinishing());
		// Robolectric does not route a finished activity's result back on its own, so the picker's
		// result code and intent are delivered to the meter by hand; without this the meter never
		// learns the choice.
		shadowOf(meter.get()).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Resuming lets the meter refresh its subtitle and menu as on a real return, before the
		// tests read them.
		meter.resume();
	}

	@Test
	public void makerThenModelIsStoredAndEnablesTheMenu() {
		// The limiter setting starts disabled, which gives the enabled check at the end its
		// meaning.
		assertFalse(item(meter.get(), R.id.action_limiter_setting).isEnabled());
		selectModel(1, 1); // YAMAHA, then its one model
		// The application keeps the model's code, while the subtitle shows its display name after
		// the connection state.
		assertEquals("Y000", ((BaseApplication) meter.get().getApplication()).getModel());
		assertEquals("disconnected - CYGNUS-X", meter.get().getSupportActionBar().getSubtitle());
		assertTrue(item(meter.get(), R.id.action_limiter_setting).isEnabled());
	}

	@Test
	@Config(application = FireplusTypeVApplication.class)
	public void fileModelsAreListedAndTheirSettingsReachTheLimiter() throws Exception {
		// The picker lists the model in m.json; its keys ask for a replacer and VVA.
		try (FileWriter out = new FileWriter(new File(meter.get().getFilesDir(), "m.json"))) {
			out.write("{\"model_name\":\"TEST-1\",\"maker_name\":\"HONDA\",\"enigma_model\":\"HX01\","
					+ "\"enigma_type\":\"typeV\",\"hasReplacer\":\"Version\",\"hasVVA\":\"YES\"}");
		}
		// the device flag stored on connection
		PreferenceManager.getDefaultSharedPreferences(meter.get()).edit().putBoolean("replacer", true).commit();
		selectModel(2); // the header, the free trial, then the file's model
		assertEquals("disconnected - TEST-1", meter.get().getSupportActionBar().getSubtitle());
		assertTrue(item(meter.get(), R.id.action_limiter_setting).isEnabled());

		select(meter.get(), R.id.action_limiter_setting);
		Activity limiter = Robolectric.buildActivity(LimiterSettingActivity.class,
				shadowOf(meter.get()).getNextStartedActivity()).create().get();
		// With the stored replacer flag and the hasReplacer key the idle-adjust area shows, hasVVA
		// "YES" shows the VVA area, and the pit-in limiter stays hidden.
		assertEquals(View.VISIBLE, limiter.findViewById(R.id.idleAdjustArea).getVisibility());
		assertEquals(View.VISIBLE, limiter.findViewById(R.id.vvaArea).getVisibility());
		assertEquals(View.GONE, limiter.findViewById(R.id.pitInLimiterArea).getVisibility());

		selectModel(1); // the free trial clears the model again
		// The free trial leaves no model and disables the limiter setting again.
		assertNull(((BaseApplication) meter.get().getApplication()).getModel());
		assertFalse(item(meter.get(), R.id.action_limiter_setting).isEnabled());
	}

	/** Writes the one model file that the picker lists after the free trial. */
	private void writeModel(String name, String keys) throws Exception {
		// Each call overwrites the same m.json, so picker row 2 is always the model written last.
		// keys goes just before the closing brace, so a non-empty value must start with a comma,
		// e.g. ",\"hasVVA\":\"YES\"".
		try (FileWriter out = new FileWriter(new File(meter.get().getFilesDir(), "m.json"))) {
			out.write("{\"model_name\":\"" + name + "\",\"maker_name\":\"HONDA\",\"enigma_model\":\"" + name
					+ "\",\"enigma_type\":\"typeV\"" + keys + "}");
		}
	}

	/** Picks a model with VVA, then one whose file has no VVA key, and opens the limiter. */
	private void switchToAModelWithoutVVA() throws Exception {
		// A is picked first with VVA, so a VVA setting left behind would still show when B's
		// limiter opens.
		writeModel("A", ",\"hasVVA\":\"YES\"");
		selectModel(2);
		// B's file has no hasVVA key; the subtitle check confirms B was picked before the limiter
		// is opened.
		writeModel("B", "");
		selectModel(2);
		assertEquals("disconnected - B", meter.get().getSupportActionBar().getSubtitle());
		select(meter.get(), R.id.action_limiter_setting);
		Activity limiter = Robolectric.buildActivity(LimiterSettingActivity.class,
				shadowOf(meter.get()).getNextStartedActivity()).create().get();
		// GONE shows that B's missing key was read as no VVA, rather than A's value being kept.
		assertEquals(View.GONE, limiter.findViewById(R.id.vvaArea).getVisibility());
	}

	@Test
	@Config(application = FICONTYPEeApplication.class)
	public void templateModelWithoutZipDropsTheLastModelsSettings() throws Exception {
		// The same switch as the next test, under FICONTYPEeApplication; only the application
		// class differs.
		switchToAModelWithoutVVA();
	}

	@Test
	@Config(application = EnigmatypeVApplication.class)
	public void fileModelDropsTheLastModelsSettings() throws Exception {
		switchToAModelWithoutVVA();
	}

	@Test
	@Config(application = EnigmaLCApplication.class)
	public void modelWithoutColourBoundsColoursItsSheetByValue() throws Exception {
		// No keys beyond name, maker, code and type, so the file gives no colour bounds.
		writeModel("A", "");
		selectModel(2);
		InjectionSubActivity sheet = open(meter, R.id.action_sheet, InjectionSubActivity.class).get();
		// Cell (0,0) gets 2000 through the input dialog while (0,1) keeps its value, so differing
		// backgrounds mean the colour follows the value.
		tap(sheet.tableView, 0, 0);
		edit("2000", R.id.action_input_value);
		assertNotEquals(((ColorDrawable) cell(sheet.tableView, 0, 0).getBackground()).getColor(),
				((ColorDrawable) cell(sheet.tableView, 0, 1).getBackground()).getColor());
	}

	@Test
	public void zipHelpersKeepToTheFolderAndAnswerNullForAMissingZip() throws Exception {
		File dir = meter.get().getFilesDir();
		// Two empty entries, one inside maps and one outside it.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "m.zip")))) {
			zip.putNextEntry(new ZipEntry("readme.txt"));
			zip.putNextEntry(new ZipEntry("maps/a.egm"));
		}
		// The helper is given the model path m.json with m.zip beside it. Only the maps entry
		// comes back, placed under folder x in the files folder, and readme.txt is left out.
		assertEquals(Arrays.asList(dir + "/x/a.egm"), ZipUtil.dataExtract(meter.get(), dir + "/m.json", "x", "maps"));
		// When no zip matches "none" the helper answers null instead of throwing.
		assertNull(ZipUtil.deleteZipContainFile(meter.get(), "none"));
	}

	@Test
	@Config(application = FireplusGromApplication.class)
	public void fixedModelShowsItsThermistorTemperature() {
		MeterActivity activity = meter.get();
		// This application has a fixed model, so the temperature row and its oil caption show at
		// start without any pick.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.waterTemperatureLayout).getVisibility());
		assertEquals("Oil temp.", ((TextView) activity.findViewById(R.id.waterTemperatureCaption)).getText());
		// 25 degrees is where the thermistor has its rated resistance, read from temperature-pcx.json
		BaseApplication app = (BaseApplication) activity.getApplication();
		// 4092 × 2000 / 3500 ≈ 2338.3, the reading that temperatureWithVolt must turn into 25
		// degrees within 0.1.
		float v = 4092f * 2000f / (1500f + 2000f);
		assertEquals(25f, app.getTemperatureConstant().temperatureWithVolt(v, true), 0.1f);
	}

	@Test
	public void licenceDialogShowsTheNotice() {
		select(meter.get(), R.id.action_licence);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// Passing the dialog text as the assert message shows what was displayed when the check
		// fails.
		assertTrue(text, text.contains("Apache License, Version 2.0"));
	}
}
