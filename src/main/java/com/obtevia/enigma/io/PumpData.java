/*
 * Holds the accelerator pump settings: two fixed ten-entry tables of quantity and percent records,
 * and a sparse slot array in which slot 0 is the on/off switch and slot 1 is the pump time.
 * Readers such as PumpDataIO fill the tables and slots through the setters, and writers read them
 * back through the getters. The getters replace slots that were never set with defaults: the
 * switch reads as off and the time as 100. getTime also replaces any stored time below the
 * smallest table entry with the table's default entry.
 */
package com.obtevia.enigma.io;

import com.obtevia.enigma.Logger;
import com.obtevia.enigma.entity.PumpPercentData;
import com.obtevia.enigma.entity.PumpQuantityData;

public class PumpData extends AbstractInOutData {
	private static final int DEFAULT_TIME = 100;
	private static final int IDX_TIME = 1;
	private static final int IDX_SWITCH = 0;

	/**
	 * Shared by every instance and handed out by reference from getPumpTimeEntries, so a change to
	 * the returned array changes the table for all callers and for getTime.
	 */
	private static int pumpTimes[] = {100, 200, 300, 400, 500, 600, 700, 800, 900, 1000};
	
	private PumpQuantityData[] quantityDatas = {
			new PumpQuantityData(10), new PumpQuantityData(20), new PumpQuantityData(30),
			new PumpQuantityData(40), new PumpQuantityData(50), new PumpQuantityData(60),
			new PumpQuantityData(70), new PumpQuantityData(80), new PumpQuantityData(90),
			new PumpQuantityData(100)
	};

	private PumpPercentData[] percentDatas = {
			new PumpPercentData(1000), new PumpPercentData(2000), new PumpPercentData(3000),
			new PumpPercentData(4000), new PumpPercentData(5000), new PumpPercentData(6000),
			new PumpPercentData(7000), new PumpPercentData(8000), new PumpPercentData(9000),
			new PumpPercentData(10000)
	};

	/**
	 * Null means the slot was never set, which is how getInfo knows to return a default; an index
	 * of 16 or more throws ArrayIndexOutOfBoundsException in both getInfo and setInfo.
	 */
	private Integer[] datas = new Integer[16];

	@Override
	public String getDataType() {
		return "ACCELPUMP";
	}
	
	public static int[] getPumpTimeEntries() {
		return pumpTimes;
	}

	public PumpQuantityData[] getQuantities() {
		// Logs only the first four entries, so this needs at least four quantity records.
		Logger.v("PumpData","getQuantities = "
				+quantityDatas[0]+","
				+quantityDatas[1]+","
				+quantityDatas[2]+","
				+quantityDatas[3]+".."
			);
		return quantityDatas;
	}

	public PumpPercentData[] getPercentDatas() {
		return percentDatas;
	}

	public void setQuantity(int index,int value) {
		quantityDatas[index].quantity = value;
	}

	public int getQuantity(int index) {
		return quantityDatas[index].quantity;
	}

	public int getQuantityDataCount() {
		return quantityDatas.length;
	}
	
	public void setPercent(int index,int value) {
		percentDatas[index].percent = value;
	}

	public int getPercent(int index) {
		return percentDatas[index].percent;
	}

	public int getPercentDataCount() {
		return percentDatas.length;
	}

	/**
	 * Defaults for unset slots: 0 for the switch, DEFAULT_TIME (100) for the time, and 0 for every
	 * other slot.
	 */
	public int getInfo(int index) {
		switch(index) {
		case IDX_SWITCH:
			if(datas[IDX_SWITCH] == null) return 0;
			return datas[index];
		case IDX_TIME:
			if(datas[IDX_TIME] == null) return DEFAULT_TIME;
			return datas[index];
		default:
			if(datas[index] == null) return 0;
			return datas[index];
		}
	}

	public void setInfo(int index,int data) {
		datas[index] = data;
	}
	
	public void setSwitchOn(boolean b) {
		datas[IDX_SWITCH] = (b)?1:0;
	}

	public boolean isSwitchOn() {
		if(datas[IDX_SWITCH] == null) return false;
		// Only the exact value 1 counts as on; any other stored value, such as 2 from setInfo,
		// reads as off.
		return (datas[IDX_SWITCH].intValue() == 1)?true:false;
	}

	public void setTime(int i) {
		setInfo(IDX_TIME, i);
	}

	public int getTime() {
		int time = getInfo(IDX_TIME);
		// Example: after setTime(0), 0 is below pumpTimes[0] = 100, so this returns pumpTimes[4] =
		// 500. An unset time comes back from getInfo as 100, which is not below 100, so it is
		// returned as 100.
		return (time < pumpTimes[0])?pumpTimes[getDefaultPumpTimeIndex()]:time;
	}

	public static int getDefaultPumpTimeIndex() {
		return 4;
	}
}
