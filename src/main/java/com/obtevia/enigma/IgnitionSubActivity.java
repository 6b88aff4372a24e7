package com.obtevia.enigma;

import android.view.MenuItem;
import android.view.SubMenu;

import com.obtevia.enigma.device.entity.RunningStatusAttribute;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.IgnitionSubDataManager;
import com.obtevia.enigma.model.IgnitionSubDataModel;
import com.obtevia.enigma.model.InjectionDataModel;

/**
 * The ignition sub map sheet (menu "chart"): the injection sheet's jobs over the ignition sub map
 * and its IgnitionSubDataManager, with its own graph, the dwell adjustment, and the way to the
 * ignition full map.
 */
public class IgnitionSubActivity extends InjectionSubActivity {

	@Override
	protected InjectionDataModel newDataModel() {
		// The inherited field is what the graph and dwell adjust items open.
		return ignitionSubDataModel = new IgnitionSubDataModel(getApplicationContext(), (BaseApplication)getApplication());
	}

	@Override
	protected DataManager getDataManager() {
		return new IgnitionSubDataManager(getApplicationContext(), (BaseApplication)getApplication());
	}

	/**
	 * The default data has no name of its own, so the bar then shows this map's title.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		if (getDataManager().getCurrentDataFile().getDisplayName().length() == 0) {
			setBarTitle(getString(R.string.title_ignitionSub));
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
		subMenu.add(3, R.id.action_graphIgnitionSub, 8, R.string.action_graph);
		subMenu.add(3, R.id.action_dwelladjust, 8, R.string.title_dwellAdjust);
		subMenu.add(3, R.id.action_ignitionFull, 8, R.string.title_ignitionFull);
		updateOptionMenuStatus(subMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_ignitionFull) {
			toIgnitionFull();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
