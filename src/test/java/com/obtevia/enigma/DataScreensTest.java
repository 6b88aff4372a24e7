package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.app.AlertDialog;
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
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {

	private BaseApplication app;
	private InjectionSubDataManager manager;

	@Before
	public void chooseModel() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Model", "S000").commit();
		manager = new InjectionSubDataManager(app, app);
	}

	/**
	 * Saves a data set through the manager as a data screen does: the working copy, then under
	 * the name (the default data set too when the name is "default").
	 */
	private InjectionSubDataModel save(String name, String title) throws Exception {
		InjectionSubDataModel data = (InjectionSubDataModel) manager.newData();
		data.setTitle(title);
		data.setComment("note");
		data.setModelName("ADDRESS V125K9L0");
		data.setSavedTime("2024/01/02 3:04:05");
		data.setInjection(123, 50, 2000);
		manager.writeCurrentData(data);
		manager.fixCurrentData(name);
		return data;
	}

	private InjectionSubDataModel current() throws Exception {
		InjectionSubDataModel data = (InjectionSubDataModel) manager.newData();
		manager.readCurrentData(data);
		return data;
	}

	/** The intent the injection screen's option item opens its data screen with. */
	private Intent fromInjectionScreen(Class<?> screen) {
		return new Intent(app, screen).putExtra("SrcActivity", InjectionSubActivity.class)
				.putExtra("DataManager", InjectionSubDataManager.class).putExtra("datatype", "ADJUST");
	}

	@Test
	public void dataListChoosesAndDeletesSavedData() throws Exception {
		save("first", "First");
		save("second", "Second");
		DataListActivity list = Robolectric.buildActivity(DataListActivity.class,
				fromInjectionScreen(DataListActivity.class)).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listview);
		assertEquals(3, listView.getCount());
		int first = "first".equals(listView.getItemAtPosition(1)) ? 1 : 2;

		// long press, Delete, OK
		list.onItemLongClick(listView, null, first, first);
		list.onContextItemSelected(new RoboMenuItem(R.id.action_delete_data));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(manager.isExistWithName("first"));
		assertEquals(2, listView.getCount());

		listView.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		assertEquals("second", manager.getCurrentDataName());
		assertEquals("Second", current().getTitle());
	}

	@Test
	public void detailShowsAndSavesTitleAndComment() throws Exception {
		save("default", "Old");
		MapDetailActivity detail = Robolectric.buildActivity(MapDetailActivity.class,
				fromInjectionScreen(MapDetailActivity.class)).setup().get();
		EditText title = (EditText) detail.findViewById(R.id.detailTitle);
		EditText comment = (EditText) detail.findViewById(R.id.detailComment);
		assertEquals("Old", title.getText().toString());
		assertEquals("note", comment.getText().toString());
		assertEquals("Model: ADDRESS V125K9L0", ((TextView) detail.findViewById(R.id.detailModelName)).getText().toString());
		assertEquals("Saved: 2024/01/02 3:04:05", ((TextView) detail.findViewById(R.id.detailSavedTime)).getText().toString());

		title.setText("New");
		comment.setText("richer");
		detail.findViewById(R.id.detailSaveButton).performClick();
		assertTrue(detail.isFinishing());
		assertEquals("New", current().getTitle());
		assertEquals("richer", current().getComment());
	}

	@Test
	public void graphDrawsTheMapAndTurnsByDragging() throws Exception {
		save("default", "Map");
		GraphActivity graph = Robolectric.buildActivity(GraphActivity.class,
				fromInjectionScreen(GraphActivity.class)).setup().get();
		Chart3D chart = ReflectionHelpers.getField(graph, "chart");
		InjectionSubDataModel model = ReflectionHelpers.getField(chart, "model");
		assertEquals(123, model.getInjecton(50, 2000));

		View view = graph.findViewById(R.id.graphView);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 140, 120, 0));
		// from 15 degrees each, one degree per dp at density 1
		assertEquals(55, (int) ReflectionHelpers.getField(chart, "rotateByAngelY"));
		assertEquals(35, (int) ReflectionHelpers.getField(chart, "rotateByAngelX"));
	}

	@Test
	public void mapListCopiesPresetInAsDefaultData() throws Exception {
		MeterActivity meter = Robolectric.buildActivity(MeterActivity.class).setup().get();
		Menu menu = new RoboMenu(meter);
		meter.onCreateOptionsMenu(menu);
		MenuItem map = menu.findItem(R.id.action_settings).getSubMenu().findItem(R.id.action_map);
		assertTrue(map.isEnabled());
		meter.onOptionsItemSelected(map);
		Intent intent = shadowOf(meter).getNextStartedActivity();
		assertEquals(MapListActivity.class.getName(), intent.getComponent().getClassName());

		MapListActivity list = Robolectric.buildActivity(MapListActivity.class, intent).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listview);
		assertEquals("standard", listView.getItemAtPosition(1));
		listView.performItemClick(null, 1, 1);

		assertTrue(list.isFinishing());
		InjectionSubDataModel data = (InjectionSubDataModel) manager.newData();
		manager.readCurrentData(data);
		assertEquals("Standard", data.getTitle());
		assertEquals("S000", data.getModel());
	}
}
