/*
 * Keeps one integer grid of throttle rows by engine-speed columns and serves it three ways: as a
 * table whose row 0 is the highest throttle, as a 3D chart sampled by throttle and engine speed,
 * and as flat device indices counted row by row from the lowest throttle. Edits made through the
 * table are clamped by adjustValue and stored, and then table listeners and after them chart
 * listeners are told. For device transfer, the header fields are copied into dataProperties and
 * turned into bytes before a write or verify, and the bytes are decoded and copied back after a
 * read or compared field by field after a verify. The grid, the dwell array and all limits come
 * from methods that subclasses override.
 */
package com.obtevia.enigma.model;

import android.content.Context;
import android.graphics.Color;

import com.obtevia.android.event.Chart3DMOdelEvent;
import com.obtevia.android.event.Chart3DModelListener;
import com.obtevia.android.event.TableModelEvent;
import com.obtevia.android.event.TableModelListener;
import com.obtevia.android.model.Chart3DModel;
import com.obtevia.android.model.TableModel;
import com.obtevia.android.opengl.ColorProvider;
import com.obtevia.android.opengl.DrawingColor;
import com.obtevia.android.util.ColorUtilsFirePlus;
import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.Logger;
import com.obtevia.enigma.R;
import com.obtevia.enigma.device.entity.DeviceData;
import com.obtevia.enigma.device.entity.DeviceDataProperty;
import com.obtevia.enigma.entity.DwellData;
import com.obtevia.enigma.io.AbstractInOutData;
import com.obtevia.enigma.io.InjectionData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Injection map of throttle position (rows, 0 to 100 % in steps of 5) by engine speed (columns,
 * 0 to 15500 rpm in steps of 500), exposed as a 2D table, a 3D chart and the device's value
 * layout. Values are stored as whole numbers by throttle index and engine-speed index from their
 * minimums; the table shows the highest throttle in row 0. The ignition maps extend it with their
 * own limits, data type, dwell and device window.
 */
public class InjectionDataModel extends AbstractInOutData implements InjectionData, TableModel, Chart3DModel,
		DeviceData, ColorProvider {

	private final String LOG_TAG = "InjectionDataModel";

	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	/**
	 * HUE_FOR_MIN and HUE_WIDTH go with the color limits to ColorUtilsFirePlus for both table
	 * cells and chart heights, so the two views color a value the same way.
	 */
	private static final int HUE_FOR_MIN = 240;
	private static final int HUE_WIDTH = 240;

	/**
	 * Subclasses use these to reach string resources and their own limits.
	 */
	protected Context context;
	protected BaseApplication application;

	/**
	 * Sized on first use: a subclass's fields are not set yet while this constructor runs.
	 */
	private int[][] values;
	private DwellData[] dwellDatas;

	/**
	 * Header fields plus the byte buffer that is exchanged with the device; toBytes and fromBytes
	 * convert between the two.
	 */
	private DeviceDataProperty dataProperties = new DeviceDataProperty();
	/**
	 * Table cell (row * column count + column) of the engine's running point, or null.
	 */
	private Integer runningPosition;

	/**
	 * Sets, so adding the same listener twice registers it once; the order in which listeners are
	 * told is unspecified.
	 */
	private Set<TableModelListener> tableModelListeners = new HashSet<TableModelListener>();
	private Set<Chart3DModelListener> chart3DModelListeners = new HashSet<Chart3DModelListener>();

	public InjectionDataModel(Context context, BaseApplication application) {
		this.context = context;
		this.application = application;
	}

	/**
	 * With the base limits the grid is 21 rows (0 to 100 in steps of 5) by 32 columns (0 to 15500
	 * in steps of 500).
	 */
	private int[][] values() {
		if (values == null) {
			values = new int[getRowCount()][getColumnCount()];
		}
		return values;
	}

	/**
	 * The value at a throttle index (row) and an engine-speed index (column), both from the
	 * minimum.
	 */
	public Object getValue(int row, int column) {
		// Returns a boxed Integer; callers read it back with toString and Integer.valueOf.
		return values()[row][column];
	}

	public void setValue(float value, int row, int column) {
		// Math.round rounds half up: 2.5 is stored as 3 and -2.5 as -2.
		values()[row][column] = Math.round(value);
	}

	public String nowDateString() {
		// A new formatter is built for each call and uses the default time zone.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	public void setRunningPosition(Integer runningPosition) {
		// Compared in table coordinates by isRunningAt, where row 0 is the highest throttle.
		this.runningPosition = runningPosition;
	}

///////////////////////////////////////////////////////////////////////////////////////
// InjectionData
///////////////////////////////////////////////////////////////////////////////////////

	public String getDataType() {
		return InjectionData.DATA_TYPE_SUB;
	}

	public int getCount() {
		// 21 * 32 = 672 cells with the base limits.
		return getRowCount() * getColumnCount();
	}

	public int minEngineSpeed() {
		return 0;
	}

	public int maxEngineSpeed() {
		return 15500;
	}

	public int scaleOfEngineSpeed() {
		return 500;
	}

	public int minThrottlePosition() {
		return 0;
	}

	public int maxThrottlePosition() {
		return 100;
	}

	public int scaleOfThrottlePosition() {
		return 5;
	}

	public int minInjection() {
		return application.getMinInjectionSub();
	}

	public int maxInjection() {
		return application.getMaxInjectionSub();
	}

	public int getInjecton(int throttlePosition, int engineSpeed) {
		// Truncating division picks the grid point at or below: throttle 12 and 1499 rpm read row
		// 2, column 2. Nothing checks the range here, so callers must pass points that lie on the
		// grid.
		return Integer.valueOf(getValue((throttlePosition - minThrottlePosition()) / scaleOfThrottlePosition(),
				(engineSpeed - minEngineSpeed()) / scaleOfEngineSpeed()).toString());
	}

	/**
	 * A point off the grid is ignored.
	 */
	public void setInjection(int inject, int throttlePosition, int engineSpeed) {
		// Java division truncates toward zero, so throttle -3 still maps to row 0 and is kept; a
		// row only goes negative from -5 on. Throttle 105 gives row 21 and is dropped.
		int row = (throttlePosition - minThrottlePosition()) / scaleOfThrottlePosition();
		int column = (engineSpeed - minEngineSpeed()) / scaleOfEngineSpeed();
		if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount()) {
			return;
		}
		setValue(inject, row, column);
	}

	public int getInjectionWithIndex(int index) {
		// Row-major from the lowest throttle: index 33 is row 1, column 1. An index of 672 or more
		// reads as 0.
		if (index >= getRowCount() * getColumnCount()) {
			return 0;
		}
		return Integer.valueOf(getValue(index / getColumnCount(), index % getColumnCount()).toString());
	}

	public void setInjectionWithIndex(int injection, int index) {
		if (index >= getRowCount() * getColumnCount()) {
			return;
		}
		setValue(injection, index / getColumnCount(), index % getColumnCount());
	}

	public boolean hasDwell() {
		return false;
	}

	/**
	 * One dwell value per engine-speed column. The array is kept for the model's life, so charts
	 * and adapters built over it see every later change.
	 */
	public DwellData[] getDwellDatas() {
		// Column i gets engine speed minEngineSpeed() + i * 500, so column 3 is 1500 rpm.
		if (dwellDatas == null) {
			dwellDatas = new DwellData[getColumnCount()];
			for (int i = 0; i < dwellDatas.length; i++) {
				dwellDatas[i] = new DwellData(minEngineSpeed() + i * scaleOfEngineSpeed());
			}
		}
		return dwellDatas;
	}

	public int getDwellWithIndex(int i) {
		// Valid for i from 0 to the column count minus 1, whether or not hasDwell is true.
		return getDwellDatas()[i].percent;
	}

	public void setDwellWithIndex(int dwell, int i) {
		getDwellDatas()[i].percent = dwell;
	}

///////////////////////////////////////////////////////////////////////////////////////
// DeviceData
///////////////////////////////////////////////////////////////////////////////////////

	public Integer getValueWithIndex(int index) {
		// Device indices use grid rows, with the lowest throttle first, not the flipped table
		// rows.
		return getInjectionWithIndex(index);
	}

	public void setValueWithIndex(Integer value, int index) {
		setInjectionWithIndex(value, index);
	}

	public int getDwellCount() {
		// 32 for a model whose hasDwell is true, and 0 for the base injection map.
		return hasDwell() ? getColumnCount() : 0;
	}

	/**
	 * Slots past the dwell count read as 0, since the device transfers whole blocks.
	 */
	public Integer getDwellValueWithIndex(int index) {
		return index < getDwellCount() ? getDwellWithIndex(index) : 0;
	}

	public void setDwellValueWithIndex(Integer value, int index) {
		if (index < getDwellCount()) {
			setDwellWithIndex(value, index);
		}
	}

	public byte[] getByteValueWithOffset(int offset, int lenght) {
		// Turns the fields into bytes again on each read, so the bytes match whatever fields were
		// last set.
		dataProperties.toBytes();
		return dataProperties.getBytes(offset, lenght);
	}

	public void setByteValueWithOffset(byte[] value, int offset, int lenght) {
		// The bytes only become fields once fromBytes runs in afterReadingFromDevice or
		// afterVerifyingFromDevice.
		dataProperties.setBytes(value, offset, lenght);
	}

	public int getByteDataCount() {
		return dataProperties.length();
	}

	public void prepareWritingToDevice() {
		// A write stamps the current time on the data too, so a verify after it compares equal.
		setSavedTime(nowDateString());
		// The time must be set before the header is copied, or the old time would be sent.
		prepareVerifyingToDevice();
	}

	public void prepareVerifyingToDevice() {
		// This snapshot becomes the bytes that are sent; afterVerifyingFromDevice later compares
		// the model's fields with what comes back.
		dataProperties.version = getVersion();
		dataProperties.modelName = getModelName();
		dataProperties.dataType = getDataType();
		dataProperties.title = getTitle();
		dataProperties.comment = getComment();
		dataProperties.savedTime = getSavedTime();

		dataProperties.toBytes();
	}

	public void afterReadingFromDevice() {
		// Decode first, then copy the fields into the model.
		dataProperties.fromBytes();

		setVersion(dataProperties.version);
		setModelName(dataProperties.modelName);
		setDataType(dataProperties.dataType);
		setTitle(dataProperties.title);
		setComment(dataProperties.comment);
		setSavedTime(dataProperties.savedTime);
	}

	/**
	 * Returns false at the first header field that differs from what the device holds.
	 */
	public boolean afterVerifyingFromDevice() {
		dataProperties.fromBytes();

		String[][] fields = {
				{"Version", getVersion(), dataProperties.version},
				{"modelName", getModelName(), dataProperties.modelName},
				{"DataType", getDataType(), dataProperties.dataType},
				{"Title", getTitle(), dataProperties.title},
				{"Comment", getComment(), dataProperties.comment},
				{"SavedTime", getSavedTime(), dataProperties.savedTime}};
		for (String[] field : fields) {
			// A null local field counts as the empty string, so a null comment matches an empty
			// one from the device; a null received field never matches.
			if (!(field[1] == null ? "" : field[1]).equals(field[2])) {
				Logger.e(LOG_TAG, field[0] + " get = " + field[1] + " receive = " + field[2]);
				return false;
			}
		}
		return true;
	}

	public String getDeviceSavedTime() {
		return dataProperties.savedTime;
	}

	/**
	 * The map, its dwell and its header lie from 0x2800 on, by byte offset.
	 */
	public String getEEpromAddress(int dataIdex) {
		// dataIdex 0x10 gives "2810".
		return to4HexString(0x2800 + dataIdex);
	}

	protected String to4HexString(int v) {
		// The cast keeps the low 16 bits, and Formatter shows a negative short as its unsigned
		// value, so the result is always four hex digits: 0x12800 gives "2800" and 0xFFFF gives
		// "FFFF".
		return String.format("%1$04x", (short)v).toUpperCase();
	}

///////////////////////////////////////////////////////////////////////////////////////
// TableModel
///////////////////////////////////////////////////////////////////////////////////////

	public int getColumnCount() {
		return (maxEngineSpeed() - minEngineSpeed()) / scaleOfEngineSpeed() + 1;
	}

	public int getRowCount() {
		return (maxThrottlePosition() - minThrottlePosition()) / scaleOfThrottlePosition() + 1;
	}

	/**
	 * Row 0 of the table is the highest throttle.
	 */
	public Object getValueAt(int row, int column) {
		// Table row 0 maps to grid row 20, which is 100 % throttle.
		return getValue(getRowCount() - row - 1, column);
	}

	/**
	 * Takes any number (the cell dialogs give BigDecimal or Integer), kept within the map's range.
	 */
	public void setValueAt(Object value, int row, int column) {
		// A non-numeric value comes back from adjustValue unchanged, fails to parse, and nothing
		// is stored or reported.
		Object adjusted = adjustValue(value, row, column);
		try {
			// "12.6" is stored as 13.
			setValue(Float.parseFloat(adjusted.toString()), getRowCount() - row - 1, column);
		} catch (NumberFormatException e) {
			return;
		}
		// Table listeners are told first, then chart listeners through noticeChanged.
		for (TableModelListener listener : tableModelListeners) {
			listener.tableChanged(new TableModelEvent(this));
		}
		noticeChanged();
	}

	public boolean isCellEditable(int row, int column) {
		return true;
	}

	/**
	 * Clamps to the value limits: with a maximum of 300, an input of 350 returns the Integer 300.
	 * Text that does not parse is returned as it is.
	 */
	public Object adjustValue(Object value, int rowIndex, int columnIndex) {
		try {
			float number = Float.parseFloat(value.toString());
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
		// Column 3 is named "1500".
		return minEngineSpeed() + scaleOfEngineSpeed() * columnIndex + "";
	}

	public Object getRowName(int rowIndex) {
		// Row 0 is named "100%" and row 20 "0%".
		return minThrottlePosition() + scaleOfThrottlePosition() * (getRowCount() - rowIndex - 1) + "%";
	}

	public Object getColumnHeaderName() {
		return "TPS";
	}

	public Object getRowHeaderName() {
		return "rpm";
	}

	public boolean hasRowHeader() {
		return true;
	}

	public boolean isRunningAt(int row, int column) {
		// Row 1, column 2 matches a running position of 34.
		return runningPosition != null && runningPosition == row * getColumnCount() + column;
	}

	public void addTableModelListener(TableModelListener listener) {
		tableModelListeners.add(listener);
	}

	public void removeTableModelListener(TableModelListener listener) {
		tableModelListeners.remove(listener);
	}

	/**
	 * The color range is separate from the value range, so colors can span a narrower band than
	 * the values.
	 */
	protected int minForColor() {
		return application.getMinInjectionSubForColor();
	}

	protected int maxForColor() {
		return application.getMaxInjectionSubForColor();
	}

	public Integer colorFor(int row, int column) {
		int valueInt;
		try {
			// Reads in table coordinates; a value that cannot be read counts as 0.
			valueInt = Integer.valueOf(getValueAt(row, column).toString());
		} catch (Exception e) {
			valueInt = 0;
		}
		return ColorUtilsFirePlus.valueToARGB(maxForColor(), minForColor(), valueInt, HUE_FOR_MIN, HUE_WIDTH);
	}

	public Integer activeCellColor(int row, int column) {
		int v = 0;
		try {
			v = Integer.valueOf(getValueAt(row, column).toString());
		} catch (NumberFormatException e) {
		}
		// Non-negative values, and values that cannot be read, get the blue color; negative values
		// get the red one.
		if (v >= 0)
			return Color.argb(255, 0, 51, 204);
		else
			return Color.argb(255, 204, 51, 0);
	}

///////////////////////////////////////////////////////////////////////////////////////
// Chart3DModel
///////////////////////////////////////////////////////////////////////////////////////

	public DrawingColor colorForY(int yValue) {
		// Color channels from 0 to 255 are scaled to floats from 0 to 1.
		int[] rgbs = ColorUtilsFirePlus.valueToRGBArray(maxForColor(), minForColor(), yValue, HUE_FOR_MIN, HUE_WIDTH);
		return new DrawingColor(rgbs[0]/255f, rgbs[1]/255f, rgbs[2]/255f);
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

	/**
	 * Axis tick spacing, which is separate from the grid steps returned by the ScaleForValue
	 * methods.
	 */
	public int getAxisXScale() {
		return 1000;
	}

	public int getAxisYScale() {
		return 500;
	}

	public int getAxisZScale() {
		return 20;
	}

	public int getAxisXScaleForValue() {
		return scaleOfEngineSpeed();
	}

	public int getAxisZScaleForValue() {
		return scaleOfThrottlePosition();
	}

	/**
	 * x is engine speed and z is throttle, while getInjecton takes throttle first.
	 */
	public int getY(int x, int z) {
		// x is engine speed and z is throttle; getInjecton takes them in the other order.
		return getInjecton(z, x);
	}

	public String getAxisXName(int x) {
		// Thousands of rpm, two wide: 15500 is shown as "15".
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

	public void addChart3DModelListener(Chart3DModelListener listener) {
		chart3DModelListeners.add(listener);
	}

	public void removeChart3DModelListener(Chart3DModelListener listener) {
		chart3DModelListeners.remove(listener);
	}

	public void noticeChanged() {
		// Each listener gets its own event.
		for (Chart3DModelListener listener : chart3DModelListeners) {
			listener.chartModelChanged(new Chart3DMOdelEvent(this));
		}
	}
}
