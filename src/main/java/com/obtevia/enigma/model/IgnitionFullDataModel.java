package com.obtevia.enigma.model;

import android.content.Context;

import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.R;

/**
 * Ignition full map: the injection map's grid holding the ignition timing, within the
 * application's ignition full limits, with a dwell time per engine speed that starts from the
 * application's initial dwell. Its data type "IGNITION" puts the dwell screen in setting mode. On
 * the device it lies in its own window from 0x3800 on, clear of the injection map's.
 */
public class IgnitionFullDataModel extends InjectionDataModel {

	private static final String DATA_TYPE = "IGNITION";

	public IgnitionFullDataModel(Context context, BaseApplication application) {
		super(context, application);
		String[] dwells = application.getDwellInit().split(",");
		for (int i = 0; i < dwells.length && i < getColumnCount(); i++) {
			setDwellWithIndex(Integer.parseInt(dwells[i].trim()), i);
		}
	}

	@Override
	public String getDataType() {
		return DATA_TYPE;
	}

	@Override
	public int minInjection() {
		return application.getMinIgnitionFull();
	}

	@Override
	public int maxInjection() {
		return application.getMaxIgnitionFull();
	}

	@Override
	protected int minForColor() {
		return application.getMinIgnitionFullForColor();
	}

	@Override
	protected int maxForColor() {
		return application.getMaxIgnitionFullForColor();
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
	 * The map, its dwell and its header lie from 0x3800 on, by byte offset.
	 */
	@Override
	public String getEEpromAddress(int dataIdex) {
		return to4HexString(0x3800 + dataIdex);
	}
}
