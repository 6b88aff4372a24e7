/*
 * Adapts an array of pump-quantity entries to a chart, with one X point per element at its
 * throttle position. Y values are capped at 2000 on both read and write, so a larger stored value
 * shows as 2000. The axis has five ticks, from 0 to 2000 in steps of 500.
 */
package com.obtevia.enigma.model;

import com.obtevia.android.model.ChartModel;
import com.obtevia.enigma.entity.PumpQuantityData;

public class PumpQuantityModel implements ChartModel {
	private PumpQuantityData[] datas;

	public PumpQuantityModel(PumpQuantityData[] datas) {
		this.datas = datas;
	}
	
	@Override
	public int getXScaleCount() {
		return datas.length;
	}

	@Override
	public int getX(int index) {
		return datas[index].throttlePosition;
	}

	@Override
	public int getYWithX(int x) {
		// x is used as an array index here.
		if (datas[x].quantity > getYMax()) {
			return getYMax();
		} else {
			return datas[x].quantity;
		}
	}

	@Override
	public void setYWithX(int value, int index) {
		int max = getYMax();
		if (value > max) {
			value = max;
		}
		datas[index].quantity = value;
	}

	@Override
	public Object getXScaleTitle(int index) {
		return datas[index].throttlePosition + "";
	}

	@Override
	public int getYScaleCount() {
		return 5;
	}

	@Override
	public int getYWithIndex(int index) {
		return index * 500;
	}

	@Override
	public Object getYScaleTitle(int index) {
		return getYWithIndex(index) + "";
	}

	public static int getYMax() {
		return 2000;
	}
}
