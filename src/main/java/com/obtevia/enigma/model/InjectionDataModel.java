package com.obtevia.enigma.model;

import android.content.Context;

import com.obtevia.android.event.Chart3DModelListener;
import com.obtevia.android.event.TableModelListener;
import com.obtevia.android.model.Chart3DModel;
import com.obtevia.android.model.TableModel;
import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.device.entity.DeviceData;
import com.obtevia.enigma.entity.DwellData;
import com.obtevia.enigma.io.AbstractInOutData;
import com.obtevia.enigma.io.InjectionData;

/**
 * Declared so that its callers compile; its own issue fills it in.
 */
public class InjectionDataModel extends AbstractInOutData implements InjectionData, TableModel, Chart3DModel, DeviceData {

	public InjectionDataModel(Context context, BaseApplication application) {
	}

	public int getCount() {
		return 0;
	}

	public int getColumnCount() {
		return 0;
	}

	public int minEngineSpeed() {
		return 0;
	}

	public int maxEngineSpeed() {
		return 0;
	}

	public int scaleOfEngineSpeed() {
		return 0;
	}

	public int minThrottlePosition() {
		return 0;
	}

	public int maxThrottlePosition() {
		return 0;
	}

	public int scaleOfThrottlePosition() {
		return 0;
	}

	public int getInjecton(int throttlePosition, int engineSpeed) {
		return 0;
	}

	public void setInjection(int inject, int throttlePosition, int engineSpeed) {
	}

	public boolean hasDwell() {
		return false;
	}

	public int getDwellWithIndex(int i) {
		return 0;
	}

	public void setDwellWithIndex(int dwell, int i) {
	}

	public int getInjectionWithIndex(int i) {
		return 0;
	}

	public void setInjectionWithIndex(int injection, int i) {
	}

	public int minInjection() {
		return 0;
	}

	public int maxInjection() {
		return 0;
	}

	public String getDataType() {
		return null;
	}

	public Object getRowHeaderName() {
		return null;
	}

	public Object getColumnHeaderName() {
		return null;
	}

	public Object getRowName(int row) {
		return null;
	}

	public Object getColumnName(int column) {
		return null;
	}

	public int getRowCount() {
		return 0;
	}

	public Object getValueAt(int row, int column) {
		return null;
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void setValueAt(Object value, int row, int column) {
	}

	public Integer activeCellColor(int row, int column) {
		return null;
	}

	public boolean hasRowHeader() {
		return false;
	}

	public Integer colorFor(int row, int column) {
		return null;
	}

	public boolean isRunningAt(int row, int column) {
		return false;
	}

	public Object adjustValue(Object object, int row, int column) {
		return null;
	}

	public void addTableModelListener(TableModelListener listener) {
	}

	public void removeTableModelListener(TableModelListener listener) {
	}

	public int getAxisXMin() {
		return 0;
	}

	public int getAxisXMax() {
		return 0;
	}

	public int getAxisXScale() {
		return 0;
	}

	public int getAxisZMin() {
		return 0;
	}

	public int getAxisZMax() {
		return 0;
	}

	public int getAxisZScale() {
		return 0;
	}

	public int getAxisYMin() {
		return 0;
	}

	public int getAxisYMax() {
		return 0;
	}

	public int getAxisYScale() {
		return 0;
	}

	public int getY(int x, int z) {
		return 0;
	}

	public int getAxisXScaleForValue() {
		return 0;
	}

	public int getAxisZScaleForValue() {
		return 0;
	}

	public String getAxisXName(int position) {
		return null;
	}

	public String getAxisYName(int position) {
		return null;
	}

	public String getAxisZName(int position) {
		return null;
	}

	public String getAxisXTitle() {
		return null;
	}

	public String getAxisYTitle() {
		return null;
	}

	public String getAxisZTitle() {
		return null;
	}

	public void addChart3DModelListener(Chart3DModelListener listener) {
	}

	public void removeChart3DModelListener(Chart3DModelListener listener) {
	}

	public void noticeChanged() {
	}

	public void setValueWithIndex(Integer value, int index) {
	}

	public Integer getValueWithIndex(int index) {
		return null;
	}

	public byte[] getByteValueWithOffset(int offset, int length) {
		return null;
	}

	public void setByteValueWithOffset(byte[] value, int offset, int length) {
	}

	public int getByteDataCount() {
		return 0;
	}

	public void prepareWritingToDevice() {
	}

	public void prepareVerifyingToDevice() {
	}

	public void afterReadingFromDevice() {
	}

	public boolean afterVerifyingFromDevice() {
		return false;
	}

	public String getDeviceSavedTime() {
		return null;
	}

	public String getEEpromAddress(int index) {
		return null;
	}

	public int getDwellCount() {
		return 0;
	}

	public Integer getDwellValueWithIndex(int index) {
		return null;
	}

	public void setDwellValueWithIndex(Integer value, int index) {
	}

	public Object getValue(int row, int column) {
		return null;
	}

	public void setValue(float value, int row, int column) {
	}

	public String nowDateString() {
		return null;
	}

	public DwellData[] getDwellDatas() {
		return null;
	}

}
