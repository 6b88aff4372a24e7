/*
 * Supplies fixed settings to the base application: not a trial, two model codes, pit-in limit
 * shown, and a constant for each numeric getter; getSubFullSWRpm returns 8000 for any model.
 */
package com.obtevia.enigma;

public class MyApplication extends BaseApplication {

	@Override
	public boolean isTrial() {
		return false;
	}

	@Override
	public String[] getModels() {
		return new String[] {
				"S000", "Y000" 
		};
	}

	@Override
	public Boolean showPitInLimit() {
		return true;
	}

	@Override
	public int getMaxAvailabelVersion() {
		return 1;
	}
	
	@Override
	public int getNoRevLimitHis() {
		return 10;
	}

	@Override
	public int getSubFullSWHis() {
		return 100;
	}

	@Override
	public int getSubFullSWRpm(String model) {
		return 8000;
	}

	/**
	 * Each TPS default lies inside its bounds: 401 ≤ 568 ≤ 982 and 3104 ≤ 3292 ≤ 3849.
	 */
	@Override
	public int getTPS_LowDefault() {
		return 568;
	}

	@Override
	public int getTPS_LowUnder() {
		return 401;
	}

	@Override
	public int getTPS_LowUpper() {
		return 982;
	}

	@Override
	public int getTPS_HiDefault() {
		return 3292;
	}

	@Override
	public int getTPS_HiUnder() {
		return 3104;
	}

	@Override
	public int getTPS_HiUpper() {
		return 3849;
	}
	
}
