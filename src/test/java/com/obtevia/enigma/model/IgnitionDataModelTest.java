package com.obtevia.enigma.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.FireplusCygnus23Application;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.IgnitionFullDataManager;
import com.obtevia.enigma.io.IgnitionSubDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class IgnitionDataModelTest {

	@Test
	@Config(application = FireplusCygnus23Application.class)
	public void eachMapKeepsItsOwnLimitsTypeAndDeviceWindow() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		InjectionDataModel sub = new IgnitionSubDataModel(app, app);
		InjectionDataModel full = new IgnitionFullDataModel(app, app);

		sub.setValueAt(300, 0, 0);
		sub.setValueAt(-300, 1, 0);
		full.setValueAt(900, 0, 0);
		full.setValueAt(-5, 1, 0);
		assertEquals(200, sub.getValueAt(0, 0));
		assertEquals(-200, sub.getValueAt(1, 0));
		assertEquals(650, full.getValueAt(0, 0));
		assertEquals(0, full.getValueAt(1, 0));

		assertEquals("IGNITION", full.getDataType());
		assertFalse("IGNITION".equals(sub.getDataType()));

		// Each 2 KiB window (values, dwell, header) stays clear of the parameters, the injection
		// map (0x2000-0x2FFF), the pump (0x4000-0x47FF) and the other ignition map.
		int subStart = Integer.parseInt(sub.getEEpromAddress(0), 16);
		int fullStart = Integer.parseInt(full.getEEpromAddress(0), 16);
		for (int start : new int[] {subStart, fullStart}) {
			assertTrue(start >= 0x3000 && start + 2047 < 0x4000 || start >= 0x4800 && start + 2047 < 0x6800);
		}
		assertTrue(Math.abs(subStart - fullStart) >= 2048);
		assertEquals(subStart + 2047, Integer.parseInt(sub.getEEpromAddress(2047), 16));
	}

	@Test
	public void dwellGoesThroughTheFileFromTheDefaultAsset() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.setModel("S000");
		for (DataManager manager : new DataManager[] {new IgnitionSubDataManager(app, app),
				new IgnitionFullDataManager(app, app)}) {
			InjectionDataModel model = (InjectionDataModel) manager.newData();
			model.setDwellWithIndex(7, 31);
			manager.readCurrentData(model);
			assertEquals(0, model.getDwellWithIndex(31));
			assertEquals(32, model.getDwellDatas().length);

			model.setDwellWithIndex(-12, 0);
			model.setDwellWithIndex(85, 31);
			manager.writeCurrentData(model);
			InjectionDataModel reread = (InjectionDataModel) manager.newData();
			manager.readCurrentData(reread);
			assertEquals(-12, reread.getDwellWithIndex(0));
			assertEquals(85, reread.getDwellDatas()[31].percent);
		}
	}
}
