/*
 * Configures a fixed variant in which every setting is a constant rather than a preference lookup.
 * getModels reports one code, the temperature is always shown as oil temperature, and the replacer
 * is always hidden. The limits for throttle position, injection, ignition and dwell are
 * hard-coded, so changing a value means editing the method that returns it.
 */
package com.obtevia.enigma;

import com.obtevia.enigma.entity.TemperatureConstant;

public class FireplusZ125Application extends BaseApplication {

	@Override
	public String[] getModels() {
		return new String[] {"KF00"};
	}

	@Override
	public Boolean showPitInLimit() { return true; }

	@Override
	public Boolean showReplacer() { return false; }

	@Override
	public int getMaxAvailabelVersion() { return 200; }

	@Override
	public Boolean showTemperature() { return true; }

	@Override
	public int whichTemperature() { return TemperatureConstant.OIL_TEMPERATURE; }

	@Override
	public int maxEngineRPM() { return 16000; }

	/**
	 * Each default sits inside its range: the low default 384 is within 0 to 1535, and the high
	 * default 3603 is within 2560 to 4000.
	 */
	@Override
	public int getTPS_LowDefault() { return 384; }

	@Override
	public int getTPS_HiDefault() { return 3603; }

	@Override
	public int getTPS_LowUnder() { return 0; }

	@Override
	public int getTPS_LowUpper() { return 1535; }

	@Override
	public int getTPS_HiUnder() { return 2560; }

	@Override
	public int getTPS_HiUpper() { return 4000; }

	@Override
	public TemperatureConstant getTemperatureConstant() {
		// Uses the "temperature-z125" table, where the preference-driven variant uses
		// "temperature-nmax".
		return new TemperatureConstant(getApplicationContext(), "temperature-z125");
	}

	@Override
	public int getMaxInjectionSub() {
		return 2500;
	}

	@Override
	public int getMinInjectionSub() {
		return -7500;
	}

	@Override
	public int getMaxIgnitionSub() {
		return 200;
	}

	@Override
	public int getMinIgnitionSub() {
		return -200;
	}

	@Override
	public int getMaxIgnitionFull() {
		return 700;
	}

	@Override
	public int getMinIgnitionFull() {
		return 0;
	}

	@Override
	public int getMaxDwellAdjust() { return 100; }

	@Override
	public int getMinDwellAdjust() { return -100; }

	@Override
	public int getMaxDwellSetting() {
		return 200;
	}

	@Override
	public int getMinDwellSetting() {
		return 0;
	}

	@Override
	public int getRPMWarning() {
		// The warning fires at 11000, below the 16000 returned by maxEngineRPM.
		return 11000;
	}

	@Override
	public String getDataModelName() {
		return "Z125";
	}

	@Override
	public String getDataVersion() {
		return "2.0";
	}

	@Override
	public int getNoRevLimitHis() {
		return 10;
	}

	@Override
	public int getSubFullSWRpm(String programDate) {
		// The programDate argument is ignored, so every date uses 9000.
		return 9000;
	}

	@Override
	public int getSubFullSWHis() {
		return 100;
	}

	@Override
	public boolean isTrial() {
		return false;
	}
}
