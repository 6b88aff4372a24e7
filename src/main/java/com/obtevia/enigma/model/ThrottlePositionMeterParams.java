package com.obtevia.enigma.model;

import com.obtevia.android.opengl.PeakMeter;

/**
 * Throttle position meter in percent, from 0 to 100, with a label every 20.
 */
public class ThrottlePositionMeterParams implements PeakMeter.Params {

	@Override
	public int getMinValue() {
		return 0;
	}

	@Override
	public int getMaxValue() {
		return 100;
	}

	@Override
	public int getScale() {
		return 10;
	}

	@Override
	public int scaleTextInterval() {
		return 20;
	}

	@Override
	public String getScaleText(int value) {
		return "" + value;
	}
}
