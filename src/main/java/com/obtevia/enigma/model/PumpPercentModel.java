/*
 * Adapts an array of pump-percent entries to a chart. Each element is one X point at its engine
 * speed, and its percent is the Y value, which is edited in place. The Y axis shows five ticks
 * from 0 to 100 in steps of 25.
 */
package com.obtevia.enigma.model;

import com.obtevia.android.model.ChartModel;
import com.obtevia.enigma.entity.PumpPercentData;

public class PumpPercentModel implements ChartModel {
	private PumpPercentData[] datas;

	public PumpPercentModel(PumpPercentData[] datas) {
		this.datas = datas;
	}
	
	@Override
	public int getXScaleCount() {
		return datas.length;
	}

	@Override
	public int getX(int index) {
		return datas[index].engineSpeed;
	}

	@Override
	public int getYWithX(int x) {
		// Despite its name, x is used as an array index.
		return datas[x].percent;
	}

	@Override
	public void setYWithX(int value, int index) {
		datas[index].percent = value;
	}

	@Override
	public Object getXScaleTitle(int index) {
		return datas[index].engineSpeed/1000 + "";
	}

	@Override
	public int getYScaleCount() {
		return 5;
	}

	@Override
	public int getYWithIndex(int index) {
		return index * 25;
	}

	@Override
	public Object getYScaleTitle(int index) {
		return getYWithIndex(index) + "";
	}

	public static int getYMax() {
		return 100;
	}
}
