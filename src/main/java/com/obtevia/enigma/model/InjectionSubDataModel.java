/*
 * Holds the sub-injection map as a grid of 64 engine-speed columns (0 to 15750 rpm in steps of
 * 250) by 21 throttle rows (0 to 100% in steps of 5). It serves that grid to a 2D table and a 3D
 * chart through axis, name and color methods. Device transfer uses a flat index that folds each
 * row into two 32-cell halves, and scales values by two between device and model. Header fields
 * travel in a separate byte buffer: call a prepare method before reading bytes out, and write
 * bytes in before calling afterReadingFromDevice or afterVerifyingFromDevice, which parse them.
 * Listeners are kept in sets, so adding one twice registers it once.
 */
package com.obtevia.enigma.model;

import android.content.Context;
import android.graphics.Color;

import com.obtevia.android.event.Chart3DMOdelEvent;
import com.obtevia.android.event.Chart3DModelListener;
import com.obtevia.android.event.TableModelListener;
import com.obtevia.android.opengl.DrawingColor;
import com.obtevia.android.util.ColorUtilsFirePlus;
import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.Logger;
import com.obtevia.enigma.R;
import com.obtevia.enigma.device.entity.DeviceDataProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InjectionSubDataModel extends InjectionDataModel {

	private final String LOG_TAG = "InjectionSubDataModel";

	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Hue used at the lower color limit, and the width of the hue band that the color range spans.
	 */
	private static final int HUE_FOR_MIN = 240;
	private static final int HUE_WIDTH = 240;

	private Context context;
	private BaseApplication application;

	/**
	 * Width of a device row: 64 cells, stored as two halves of 32, which is why the index math
	 * below divides this by two.
	 */
	private int NUM_ENGINE_SPEED_PER_ROW_ON_DEVICE = 64;
	/**
	 * A model value is multiplied by 0.5 to store it, and a stored value is multiplied by 2 (the
	 * integer part of 1/0.5) to read it.
	 */
	private float UNIT_INJECTION_ON_DEVICE = (float)(0.5);
	private int NUM_THOROTTLE_PER_COLUMN_ON_DEVICE = 21;

	private List<Integer> values = new ArrayList<Integer>();

	private DeviceDataProperty dataProperties = new DeviceDataProperty();
	private Integer runningPosition;
	private String dataType = "ADJUST";

	private Set<TableModelListener> tableModelListeners = new HashSet<TableModelListener>();
	private Set<Chart3DModelListener> chart3DModelListeners = new HashSet<Chart3DModelListener>();

	public InjectionSubDataModel(Context context, BaseApplication application) {
		super(context, application);
		this.application = application;
		this.context = context;
	}

	private int countOfEngineSpeed() {
		return NUM_ENGINE_SPEED_PER_ROW_ON_DEVICE;
	}

	private int countOfThtottlePosision() {
		// (100 - 0) / 5 + 1 = 21 throttle rows.
		return (maxThrottlePosition() - minThrottlePosition())/scaleOfThrottlePosition() + 1;
	}

	public int getCount() {
		// 64 * 21 = 1344 cells.
		return countOfEngineSpeed() * countOfThtottlePosision();
	}
	public int maxInjection() {
		return application.getMaxInjectionSub();
	}

	public int minInjection() {
		return application.getMinInjectionSub();
	}

	public int maxEngineSpeed() {
		// 16000 - 250 = 15750, the speed of the last of the 64 columns.
		return 16000 - scaleOfEngineSpeed();
	}

	public String getDataType() {
		return dataType;
	}

	public int getAxisXMax() {
		return maxEngineSpeed();
	}

	public int getAxisXMin() {
		return minEngineSpeed();
	}

	public int getAxisYMax() {
		return maxInjection();
	}

	public int getAxisYMin() {
		return minInjection();
	}

	public int getAxisZMax() {
		return maxThrottlePosition();
	}

	public int getAxisZMin() {
		return minThrottlePosition();
	}

	public int getAxisXScaleForValue() {
		return scaleOfEngineSpeed();
	}

	public int getAxisZScaleForValue() {
		return scaleOfThrottlePosition();
	}	
	
	public int getY(int x, int z) {
		// Passes z (throttle) before x (speed) to the inherited lookup.
		return getInjecton(z, x);
	}

	public String getAxisXName(int x) {
		// Labels in thousands, right-aligned in two places: 2500 gives " 2".
		return String.format("%1$2d", x/1000);
	}

	public String getAxisYName(int y) {
		return String.format("%-4d", y);
	}

	public String getAxisZName(int z) {
		return String.format("%1$3d", z);
	}

	public String getAxisXTitle() {
		return context.getResources().getString(R.string.axis_name_engine_speed);
	}

	public String getAxisYTitle() {
		return context.getResources().getString(R.string.axis_name_injection_quantity);
	}

	public String getAxisZTitle() {
		return context.getResources().getString(R.string.axis_name_throttle_position);
	}

	@Override
	public void addChart3DModelListener(Chart3DModelListener listener) {
		chart3DModelListeners.add(listener);
	}

	@Override
	public void removeChart3DModelListener(Chart3DModelListener listener) {
		chart3DModelListeners.remove(listener);
	}

	@Override
	public void noticeChanged() {
		for (Chart3DModelListener listener : chart3DModelListeners) {
			// Each listener gets its own event, with this model as the source.
			listener.chartModelChanged(new Chart3DMOdelEvent(this));
		}
	}

///////////////////////////////////////////////////////////////////////////////////////

	// The device stores each row in two halves; indexes past the first block of rows map to the right half
	public int getInjectionWithIndex(int index) {
		// Example: index 700 gives col 700 % 32 = 28 and row 700 / 32 = 21. Because 21 reaches the
		// 21 device rows, it becomes col 60 of row 0. So indexes 0 to 671 fill the left 32 columns
		// row by row, and 672 to 1343 fill the right 32.
		int col = index%(NUM_ENGINE_SPEED_PER_ROW_ON_DEVICE/2); // 0 ~ 31
		int row = index/(NUM_ENGINE_SPEED_PER_ROW_ON_DEVICE/2);
		if (row >= NUM_THOROTTLE_PER_COLUMN_ON_DEVICE) {
			col = col + (NUM_ENGINE_SPEED_PER_ROW_ON_DEVICE/2);
			row = row - NUM_THOROTTLE_PER_COLUMN_ON_DEVICE;
		}

		if (col >= getColumnCount()) {
			// Cells beyond the model's column count read as 0.
			return 0;
		} else {
			// The stored value is doubled: a cell holding 10 returns 20.
			return Integer.valueOf(getValue(row, col).toString())*(int)(1/UNIT_INJECTION_ON_DEVICE);
		}
	}

	public Integer getValueWithIndex(int index) {
		return getInjectionWithIndex(index);
	}

	public void setInjectionWithIndex(int value, int index) {
		// Same folding as getInjectionWithIndex, so a read and a write at one index reach the same
		// cell.
		int col = index%(NUM_ENGINE_SPEED_PER_ROW_ON_DEVICE/2); // 0 ~ 31
		int row = index/(NUM_ENGINE_SPEED_PER_ROW_ON_DEVICE/2);
		if (row >= NUM_THOROTTLE_PER_COLUMN_ON_DEVICE) {
			col = col + (NUM_ENGINE_SPEED_PER_ROW_ON_DEVICE/2);
			row = row - NUM_THOROTTLE_PER_COLUMN_ON_DEVICE;
		}
		if (col >= getColumnCount()) {
			// Writes past the model's column count are dropped.
			return;
		} else {
			// Halved on the way in: 20 is stored as 10.0.
			setValue(value*UNIT_INJECTION_ON_DEVICE, row, col);
		}
	}

	public void setValueWithIndex(Integer value, int index) {
		setInjectionWithIndex(value, index);
	}

	public byte[] getByteValueWithOffset(int offset, int lenght) {
		// Re-encodes the header fields first, so the slice reflects their current values.
		dataProperties.toBytes();
		return dataProperties.getBytes(offset, lenght);
	}

	public void setByteValueWithOffset(byte[] value, int offset, int lenght) {
		// Only fills the buffer; afterReadingFromDevice or afterVerifyingFromDevice parses it.
		dataProperties.setBytes(value, offset, lenght);
	}

	public int getByteDataCount() {
		return dataProperties.length();
	}

	public void prepareWritingToDevice() {
		// Copies the header into the property object and encodes it, ready for
		// getByteValueWithOffset to hand out.
		dataProperties.version = getVersion();
		dataProperties.modelName = getModelName();
		dataProperties.dataType = getDataType();
		dataProperties.title = getTitle();
		dataProperties.comment = getComment();
		// A write stamps the current time on the data too, so a verify after it compares equal.
		setSavedTime(nowDateString());
		dataProperties.savedTime = getSavedTime();

		dataProperties.toBytes();
	}

	public void prepareVerifyingToDevice() {
		// Same as the write path, but keeps the existing saved time, so the encoded bytes match
		// what was written.
		dataProperties.version = getVersion();
		dataProperties.modelName = getModelName();
		dataProperties.dataType = getDataType();
		dataProperties.title = getTitle();
		dataProperties.comment = getComment();
		dataProperties.savedTime = getSavedTime();

		dataProperties.toBytes();
	}

	public void afterReadingFromDevice() {
		// Decodes the buffer filled by setByteValueWithOffset and overwrites this model's header
		// fields with the result.
		dataProperties.fromBytes();

		setVersion(dataProperties.version);
		setModelName(dataProperties.modelName);
		setDataType(dataProperties.dataType);
		setTitle(dataProperties.title);
		setComment(dataProperties.comment);
		setSavedTime(dataProperties.savedTime);
	}

	public boolean afterVerifyingFromDevice() {
		// Checks the fields in order and stops at the first mismatch, logging both values; returns
		// true only when all six match.
		dataProperties.fromBytes();

		if (!getVersion().equals(dataProperties.version)) {
			Logger.e(LOG_TAG, "Version get = " + getVersion() + " receive = " + dataProperties.version);
			return false;
		}
		if (!getModelName().equals(dataProperties.modelName)) {
			Logger.e(LOG_TAG, "modelName get = " + getModelName() + " receive = " + dataProperties.modelName);
			return false;
		}
		if (!getDataType().equals(dataProperties.dataType)) {
			Logger.e(LOG_TAG, "DataType get = " + getDataType() + " receive = " + dataProperties.dataType);
			return false;
		}
		if (!getTitle().equals(dataProperties.title)) {
			Logger.e(LOG_TAG, "Title get = " + getTitle() + " receive = " + dataProperties.title);
			return false;
		}
		if (!getComment().equals(dataProperties.comment)) {
			Logger.e(LOG_TAG, "Comment get = " + getComment() + " receive = " + dataProperties.comment);
			return false;
		}
		if (!getSavedTime().equals(dataProperties.savedTime)) {
			Logger.e(LOG_TAG, "SavedTime get = " + getSavedTime() + " receive = " + dataProperties.savedTime);
			return false;
		}
		return true;
	}

	public String getDeviceSavedTime() {
		return dataProperties.savedTime;
	}

///////////////////////////////////////////////////////////////////////////////////////
// TableModel (2Dコントロール用)
///////////////////////////////////////////////////////////////////////////////////////

	public int getColumnCount() {
		// (15750 - 0) / 250 + 1 = 64 columns.
		return (maxEngineSpeed() - minEngineSpeed())/scaleOfEngineSpeed() + 1;
	}

	public int getRowCount() {
		return (maxThrottlePosition() - minThrottlePosition())/scaleOfThrottlePosition() + 1;
	}

	@Override
	public Object adjustValue(Object value, int rowIndex, int columnIndex) {
		// Clamps a numeric entry to the injection range and returns the bound itself when
		// clamping. An entry that fails to parse, or one already in range, comes back as the same
		// object.
		try {
			@SuppressWarnings("unused")
			Float number = Float.valueOf(value.toString());
			if (number > maxInjection()) {
				return maxInjection();
			} else if (number < minInjection()) {
				return minInjection();
			}
		} catch (Exception e) {
			return value;
		}
		return value;
	}

	public Object getColumnName(int columnIndex) {
		int startValue = minEngineSpeed();
		int scaleValue = scaleOfEngineSpeed();		
		// Column 3 gives 0 + 250 * 3 = 750.
		return startValue + scaleValue*columnIndex + "";
	}

	public Object getRowName(int rowIndex) {
		// Rows run top-down from the highest throttle: row 0 gives 5 * 20 = 100%, and row 20 gives
		// 0%.
		int offsetTotal = scaleOfThrottlePosition()*(getRowCount() - rowIndex - 1);
		return offsetTotal + "%";
	}

	public Object getColumnHeaderName() {
		return "TPS";
	}

	public Object getRowHeaderName() {
		return "rpm";
	}

	public Integer colorFor(int row, int column) {
		int valueInt;
		Object value =getValueAt(row, column);
		try {
			// A cell that fails to parse as an integer, including a null one, is colored as 0.
			valueInt = Integer.valueOf(value.toString()).intValue();
		} catch (Exception e) {
			valueInt = 0;
		}
		
		int min = application.getMinInjectionSubForColor();
		int max = application.getMaxInjectionSubForColor();
		// Maps the value onto the hue band between the application's color limits, which are
		// separate from the clamp limits used by adjustValue.
		return ColorUtilsFirePlus.valueToARGB(max, min, valueInt, HUE_FOR_MIN, HUE_WIDTH);
	}

	public Integer activeCellColor(int row, int column) {
		Object value =getValueAt(row, column);
		int v = 0;
		try {
			// Text that fails to parse as an integer leaves v at 0, so the cell gets the
			// non-negative color.
			v = Integer.valueOf(value.toString());
		} catch (NumberFormatException e) {
		}
		
		// Non-negative cells get blue, negative ones red.
		if (v >= 0)
			return Color.argb(255, 0, 51, 204);
		else
			return Color.argb(255, 204, 51, 0);
	}

///////////////////////////////////////////////////////////////////////////////////////
// ChartModel 3Dコントロール用
///////////////////////////////////////////////////////////////////////////////////////

	public DrawingColor colorForY(int yValue) {
		int min = application.getMinInjectionSubForColor();
		int max = application.getMaxInjectionSubForColor();
		int[] rgbs = ColorUtilsFirePlus.valueToRGBArray(max, min, yValue, HUE_FOR_MIN, HUE_WIDTH);
		// Scales the 0 to 255 channels into the 0 to 1 floats that DrawingColor takes.
		return new DrawingColor(rgbs[0]/255f, rgbs[1]/255f, rgbs[2]/255f);
	}

///////////////////////////////////////////////////////////////////////////////////////

	public String getEEpromAddress(int dataIdex) {
		int address;
		// Indexes below 2048 map upward from 10240; later ones continue from 26624, so index 2048
		// gives 26624.
		if (dataIdex < 2048) {
			address = 10240 + dataIdex;
		} else {
			address = 26624 + dataIdex - 2048;
		}
		return to4HexString(address);
	}

	protected String to4HexString(int v) {
		// The short cast keeps at most 16 bits, and Java prints a negative short as its unsigned
		// 16-bit hex. The result is therefore at most four upper-case digits: 10240 gives "2800".
		return String.format("%1$04x", (short)v).toUpperCase();
	}

///////////////////////////////////////////////////////////////////////////////////////

	public int getAxisXScale() {
		return 1000;
	}

	public int getAxisYScale() {
		return 500;
	}

	public int getAxisZScale() {
		return 20;
	}

	public int maxThrottlePosition() {
		return 100;
	}

	public int minEngineSpeed() {
		return 0;
	}
	public int minThrottlePosition() {
		return 0;
	}
	public int scaleOfEngineSpeed() {
		return 250;
	}
	public int scaleOfThrottlePosition() {
		return 5;
	}
}
