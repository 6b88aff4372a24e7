/*
 * Gives the analog meter its engine speed scale, from 0 up to the application's maximum RPM. Major
 * ticks fall every 1000, medium ticks every 500 and minor ticks every 200, and labels are shown in
 * thousands at each major tick. The red zone stays null until setRedZoneValue is called.
 */
package com.obtevia.enigma.model;

import com.obtevia.android.opengl.AnalogMeter;
import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.io.InjectionData;

public class EngineSpeedMeterParams implements AnalogMeter.Params {
	private InjectionData data;
	private BaseApplication application;
	private Integer redZoneValue = null;

	public EngineSpeedMeterParams(BaseApplication application) {
		this.application = application;
	}

	private void setInjectionData(InjectionData data) {
		this.data = data;
	}

	@Override
	public int getMaxValue() {
		return application.maxEngineRPM();
	}

	@Override
	public int getMinValue() {
		return 0;
	}

	@Override
	public int getScale() {
		return getLargeScale()/5;
	}

	@Override
	public int getMediumScale() {
		return getLargeScale()/2;
	}

	@Override
	public int getLargeScale() {
		return 1000;
	}

	@Override
	public Integer getRedZoneValue() {
		return this.redZoneValue;
	}

	@Override
	public String getScaleText(int value) {
		// Integer division drops the remainder: 7500 becomes "7".
		return ""+value/1000;
	}

	@Override
	public int scaleTextInterval() {
		return getLargeScale();
	}

	public void setRedZoneValue(Integer redZoneValue) {
		this.redZoneValue = redZoneValue;
	}
}
