package com.obtevia.enigma.model;

import android.content.Context;

import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.R;

/**
 * Ignition sub map: the injection map's grid holding an ignition timing adjustment, within the
 * application's ignition sub limits, with a dwell adjustment per engine speed. On the device it
 * lies in its own window from 0x3000 on, clear of the injection map's.
 */
public class IgnitionSubDataModel extends InjectionDataModel {

	private static final String DATA_TYPE = "IGNITIONSUB";

	public IgnitionSubDataModel(Context context, BaseApplication application) {
		super(context, application);
	}

	@Override
	public String getDataType() {
		return DATA_TYPE;
	}

	@Override
	public int minInjection() {
		return application.getMinIgnitionSub();
	}

	@Override
	public int maxInjection() {
		return application.getMaxIgnitionSub();
	}

	@Override
	protected int minForColor() {
		return application.getMinIgnitionSubForColor();
	}

	@Override
	protected int maxForColor() {
		return application.getMaxIgnitionSubForColor();
	}

	@Override
	public boolean hasDwell() {
		return true;
	}

	@Override
	public int getAxisYScale() {
		return 100;
	}

	@Override
	public String getAxisYTitle() {
		return context.getResources().getString(R.string.axis_name_ignition_timing);
	}

	/**
	 * The map, its dwell and its header lie from 0x3000 on, by byte offset.
	 */
	@Override
	public String getEEpromAddress(int dataIdex) {
		return to4HexString(0x3000 + dataIdex);
	}
}
