package com.obtevia.enigma;

import android.view.SubMenu;

import com.obtevia.enigma.device.entity.RunningStatusAttribute;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.IgnitionFullDataManager;
import com.obtevia.enigma.model.IgnitionFullDataModel;
import com.obtevia.enigma.model.InjectionDataModel;

/**
 * The ignition full map sheet, reached from the ignition sub sheet: the injection sheet's jobs
 * over the ignition full map and its IgnitionFullDataManager, with its own graph and the dwell
 * setting. Its "chart" item leads back to the ignition sub sheet.
 */
public class IgnitionFullActivity extends InjectionSubActivity {

	@Override
	protected InjectionDataModel newDataModel() {
		// The inherited field is what the graph and dwell setting items open.
		return ignitionFullDataModel = new IgnitionFullDataModel(getApplicationContext(), (BaseApplication)getApplication());
	}

	@Override
	protected DataManager getDataManager() {
		return new IgnitionFullDataManager(getApplicationContext(), (BaseApplication)getApplication());
	}

	/**
	 * The default data has no name of its own, so the bar then shows this map's title.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		if (getDataManager().getCurrentDataFile().getDisplayName().length() == 0) {
			setBarTitle(getString(R.string.title_ignitionFull));
		}
	}

	@Override
	protected boolean mapInUse(RunningStatusAttribute attribute) {
		return attribute.ignitionSignOn();
	}

	@Override
	protected void addOptionMenuItem(SubMenu subMenu) {
		super.addOptionMenuItem(subMenu);
		subMenu.removeItem(R.id.action_graphInjectionSub);
		subMenu.add(3, R.id.action_graphIgnitionFull, 8, R.string.action_graph);
		subMenu.add(3, R.id.action_dwellSetting, 8, R.string.title_dwellSetting);
		updateOptionMenuStatus(subMenu);
	}
}
