/*
 * Runs the data list, detail, 3D graph and map list screens under Robolectric. Each screen is
 * opened from the injection sheet, and the sheet is opened from the meter launcher through the
 * shared Jobs helpers. Saved data sets are written beforehand by an InjectionSubDataManager built
 * on the same application, so the screens see the same names and files. Each test takes the
 * sheet's controller into a child screen with open and acts there. It then checks that the child
 * is finishing, resumes the sheet, and only after that reads the sheet's data model to see what
 * came back.
 */
package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevia.android.opengl.Chart3D;
import com.obtevia.enigma.io.InjectionSubDataManager;
import com.obtevia.enigma.model.InjectionSubDataModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.Writer;

/**
 * The data list, detail, 3D graph and map list screens, each opened from the injection sheet
 * reached from the launcher with a model chosen.
 */
public class DataScreensTest extends Jobs {

	/**
	 * Built again before each test. It writes and queries the same saved data that the activities
	 * use, so a test can set up or check data without going through the screens.
	 */
	private InjectionSubDataManager manager;
	private ActivityController<InjectionSubActivity> sheet;

	@Before
	public void makeManager() {
		// The same application object fills both constructor parameters, cast to BaseApplication
		// as the manager requires.
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		manager = new InjectionSubDataManager(app, app);
	}

	private void openSheet() {
		sheet = open(meter(), R.id.action_sheet, InjectionSubActivity.class);
	}

	private InjectionSubDataModel sheetData() {
		// This reads the live activity's data and casts it to the injection sub model. It needs
		// openSheet to have run first, since sheet is null until then.
		return (InjectionSubDataModel) sheet.get().getInOutData();
	}

	/** Saves a data set under the name through the manager, as the sheet's Save as does. */
	private void save(String name, String title, int value) throws Exception {
		// The steps run in order: newData, fill the fields, writeCurrentData, then fixCurrentData.
		// Writing comes before fixing, so the named copy holds these fields. For example,
		// save("first", "First", 1) leaves the cell that getInjecton(50, 2000) reads at 1.
		InjectionSubDataModel data = (InjectionSubDataModel) manager.newData();
		data.setTitle(title);
		data.setComment("note");
		data.setModelName("ADDRESS V125K9L0");
		data.setSavedTime("2024/01/02 3:04:05");
		data.setInjection(value, 50, 2000);
		manager.writeCurrentData(data);
		manager.fixCurrentData(name);
	}

	@Test
	public void dataListChoosesAndDeletesSavedData() throws Exception {
		save("first", "First", 1);
		save("second", "Second", 2);
		openSheet();
		DataListActivity list = open(sheet, R.id.action_datalist, DataListActivity.class).get();
		ListView listView = (ListView) list.findViewById(R.id.listview);
		// There are three entries: the two saved names plus one more at position 0. This is why
		// the test looks for "first" only at position 1 or 2.
		assertEquals(3, listView.getCount());
		// The order of the two saved names is not assumed. If "first" is not at position 1, it is
		// at position 2.
		int first = "first".equals(listView.getItemAtPosition(1)) ? 1 : 2;

		// long press, Delete, OK
		list.onItemLongClick(listView, null, first, first);
		// The long press marks the item, and the context item then opens a confirmation dialog for
		// deleting it.
		list.onContextItemSelected(new RoboMenuItem(R.id.action_delete_data));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work that OK posted, before the manager and the list are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(manager.isExistWithName("first"));
		// With "first" gone, the count falls from 3 to 2, and "second" moves to position 1.
		assertEquals(2, listView.getCount());

		// Clicking the remaining saved item chooses it and closes the list.
		listView.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		// The sheet is resumed as Android would do when the list finishes. Its bar then shows the
		// data name "second", while the model holds the saved title "Second" and the cell value 2.
		sheet.resume();
		assertEquals("second", sheet.get().getSupportActionBar().getTitle());
		assertEquals("Second", sheetData().getTitle());
		assertEquals(2, sheetData().getInjecton(50, 2000));
	}

	@Test
	public void detailShowsAndSavesTitleAndComment() throws Exception {
		save("mine", "Old", 1);
		// Makes "mine" the current data, so the sheet opens with it instead of a new set.
		manager.setCurrentDataName("mine");
		openSheet();
		MapDetailActivity detail = open(sheet, R.id.action_detail, MapDetailActivity.class).get();
		EditText title = (EditText) detail.findViewById(R.id.detailTitle);
		EditText comment = (EditText) detail.findViewById(R.id.detailComment);
		assertEquals("Old", title.getText().toString());
		assertEquals("note", comment.getText().toString());
		assertEquals("Model: ADDRESS V125K9L0", ((TextView) detail.findViewById(R.id.detailModelName)).getText().toString());
		assertEquals("Saved: 2024/01/02 3:04:05", ((TextView) detail.findViewById(R.id.detailSavedTime)).getText().toString());

		title.setText("New");
		comment.setText("richer");
		// Save stores the edited fields and closes the detail screen. The resumed sheet's model
		// then holds "New" and "richer".
		detail.findViewById(R.id.detailSaveButton).performClick();
		assertTrue(detail.isFinishing());
		sheet.resume();
		assertEquals("New", sheetData().getTitle());
		assertEquals("richer", sheetData().getComment());
	}

	@Test
	public void sheetKeepsEachMapCellOfTheFileInItsOwnColumn() throws Exception {
		// Try-with-resources closes the writer before the sheet reads the file. The content is a
		// SUB header, then a 50% row with the cells 1, 2.5 and 3.
		try (Writer file = manager.getCurrentDataWriter()) {
			file.write("SUB\n50%,1,2.5,3\n");
		}
		openSheet();
		// 1 is expected at 0 and 3 at 500, so the decimal middle cell fills one column and does
		// not shift the cell after it.
		assertEquals(1, sheetData().getInjecton(50, 0));
		assertEquals(3, sheetData().getInjecton(50, 500));
	}

	@Test
	public void graphDrawsTheMapAndTurnsByDragging() throws Exception {
		save("mine", "Map", 123);
		manager.setCurrentDataName("mine");
		openSheet();
		GraphActivity graph = open(sheet, R.id.action_graphInjectionSub, GraphActivity.class).get();
		// The chart and its model are private, so they are read by reflection.
		Chart3D chart = ReflectionHelpers.getField(graph, "chart");
		InjectionSubDataModel model = ReflectionHelpers.getField(chart, "model");
		assertEquals(123, model.getInjecton(50, 2000));

		View view = graph.findViewById(R.id.graphView);
		long t = SystemClock.uptimeMillis();
		// Down at (100, 100) and move to (140, 120) make a drag of 40 across and 20 down. From 15
		// each, Y becomes 15 + 40 = 55 and X becomes 15 + 20 = 35.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 140, 120, 0));
		// from 15 degrees each, one degree per dp at density 1
		assertEquals(55, (int) ReflectionHelpers.getField(chart, "rotateByAngelY"));
		assertEquals(35, (int) ReflectionHelpers.getField(chart, "rotateByAngelX"));
	}

	@Test
	public void mapListCopiesPresetInAsDefaultData() throws Exception {
		openSheet();
		MapListActivity list = open(sheet, R.id.action_map, MapListActivity.class).get();
		ListView listView = (ListView) list.findViewById(R.id.listview);
		// The preset list has two entries, and "standard" is at position 1.
		assertEquals(2, listView.getCount());
		assertEquals("standard", listView.getItemAtPosition(1));
		// Choosing the preset copies it into the current data and closes the list. The resumed
		// sheet then holds title "Standard" and model "S000".
		listView.performItemClick(null, 1, 1);

		assertTrue(list.isFinishing());
		sheet.resume();
		assertEquals("Standard", sheetData().getTitle());
		assertEquals("S000", sheetData().getModel());
	}
}
