/*
 * Feeds an array of DwellData to ChartModel for the dwell setting chart: one x column per entry,
 * labelled by engine speed, and 11 y grid lines between the application's minimum and maximum
 * dwell setting. Values are in tenths, as the axis labels show. The min and max are static fields
 * set by the constructor, so the most recently built instance decides them for every instance.
 */
package com.obtevia.enigma.model;

import com.obtevia.android.model.ChartModel;
import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.entity.DwellData;

public class DwellSettingModel implements ChartModel {
	private DwellData[] datas;
	private static int max;
	private static int min;
	private BaseApplication application;
		
	public DwellSettingModel(DwellData[] datas,BaseApplication application) {
		this.datas = datas;
		this.application = application;
		DwellSettingModel.max = application.getMaxDwellSetting();
		DwellSettingModel.min = application.getMinDwellSetting();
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
	public int getYWithIndex(int index) {
		return index * (int)((getYMax()-getYMin())/10.0f);
	}

	@Override
	public int getYWithX(int x) {
		// The result is relative to the minimum; setYWithX stores y as given, without adding the
		// minimum back.
		return datas[x].percent-getYMin();
	}

	@Override
	public void setYWithX(int y, int x) {
		datas[x].percent = y;
	}

	@Override
	public Object getXScaleTitle(int x) {
		if(x % 2 == 0) {
			// Every other column is left blank; even columns show speed/100, so 4500 becomes "45".
			return ""+datas[x].engineSpeed/100;
		} else {
			return "";
		}
	}

	@Override
	public Object getYScaleTitle(int y) {
		return ""+String.format("%5.1f", ((float)getYWithIndex(y)+getYMin())/10.0f);
	}

	@Override
	public int getYScaleCount() {
		return 11;
	}

	public static int getYMax() {
		return max;
	}
	
	public static int getYMin() {
		return min;
	}
}
