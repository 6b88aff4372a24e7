/*
 * Adapts a PumpData to DeviceData. A 48-value index space is mapped onto PumpData's info, quantity
 * and percent lists, and a DeviceDataProperty holds the 512-byte text header. Before writing or
 * verifying, header strings are copied from PumpData and encoded. After a read, the decoded header
 * is copied back into PumpData, and after a verify it is compared with PumpData field by field.
 * EEPROM addresses start at 0x4000.
 */
package com.obtevia.enigma.device.entity;

import com.obtevia.enigma.Logger;
import com.obtevia.enigma.io.PumpData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PumpDeviceData implements DeviceData {

	private final String LOG_TAG = "PumpDeviceData";
	private final static int COUNT = 48;
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	private final static int INDEX_QUANTITY = 16;
	/**
	 * Indices 0..15 map to info, 16..31 to quantity and 32..47 to percent.
	 */
	private static final int INDEX_PERCENT = INDEX_QUANTITY * 2;

	private DeviceDataProperty dataProperties;

	PumpData pumpData;
	
	public PumpDeviceData(PumpData pumpData) {
		dataProperties = new DeviceDataProperty();
		this.pumpData = pumpData;
	}

	@Override
	public Integer getValueWithIndex(int index) {
		if (index < INDEX_QUANTITY) {
			return pumpData.getInfo(index);
		} else if (index >= INDEX_QUANTITY && index < INDEX_PERCENT) {
			// Index 20 reads quantity 4, or 0 when PumpData holds fewer than 5 quantities.
			int qIndex = index - INDEX_QUANTITY;
			return qIndex < pumpData.getQuantityDataCount() ? pumpData.getQuantity(qIndex) : 0;
		} else if (index >= INDEX_PERCENT && index < COUNT) {
			int pIndex = index - INDEX_PERCENT;
			return pIndex < pumpData.getPercentDataCount() ? pumpData.getPercent(pIndex) : 0;
		} else {
			// Indices 48 and above end here.
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	@Override
	public void setValueWithIndex(Integer value, int index) {
		if (index < INDEX_QUANTITY) {
			pumpData.setInfo(index, value);
		} else if (index >= INDEX_QUANTITY && index < INDEX_PERCENT) {
			int qIndex = index - INDEX_QUANTITY;
			// Writes past PumpData's quantity count are dropped without error.
			if (qIndex < pumpData.getQuantityDataCount()){
				pumpData.setQuantity(qIndex, value);
			}
		} else if (index >= INDEX_PERCENT && index < COUNT) {
			int pIndex = index - INDEX_PERCENT;
			if (pIndex < pumpData.getPercentDataCount()){
				pumpData.setPercent(pIndex, value);
			}
		} else {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public byte[] getByteValueWithOffset(int offset, int length) {
		return dataProperties.getBytes(offset, length);
	}

	@Override
	public void setByteValueWithOffset(byte[] value, int offset, int length) {
		dataProperties.setBytes(value, offset, length);
	}

	@Override
	public int getByteDataCount() {
		return dataProperties.length();
	}

	@Override
	public int getDwellCount() {
		return 0;
	}

	@Override
	public Integer getDwellValueWithIndex(int index) {
		return 0;
	}

	@Override
	public void setDwellValueWithIndex(Integer value, int index) {

	}

	@Override
	public void prepareWritingToDevice() {
		dataProperties.version = pumpData.getVersion();
		dataProperties.dataType = pumpData.getDataType();
		dataProperties.title = pumpData.getTitle();
		dataProperties.comment = pumpData.getComment();
		// Stamps the current local time as yyyy/MM/dd HH:mm:ss, unlike the verify path.
		dataProperties.savedTime =  nowDateString();
		dataProperties.modelName = pumpData.getModelName();
		dataProperties.toBytes();
	}

	@Override
	public void prepareVerifyingToDevice() {
		dataProperties.version = pumpData.getVersion();
		dataProperties.dataType = pumpData.getDataType();
		dataProperties.title = pumpData.getTitle();
		dataProperties.comment = pumpData.getComment();
		// Uses PumpData's stored time, so the encoded header can match bytes read back from the
		// device.
		dataProperties.savedTime =  pumpData.getSavedTime();
		dataProperties.modelName = pumpData.getModelName();
		dataProperties.toBytes();
	}

	@Override
	public void afterReadingFromDevice() {
		DeviceDataProperty dp = dataProperties;
		// Decodes whatever raw hex was last placed by setByteValueWithOffset, so the header bytes
		// must be loaded before this is called.
		dp.fromBytes();
		pumpData.setVersion(dp.version);
		pumpData.setModelName(dp.modelName);
		pumpData.setDataType(dp.dataType);
		pumpData.setTitle(dp.title);
		pumpData.setComment(dp.comment);
		pumpData.setSavedTime(dp.savedTime);
		
	}

	@Override
	public boolean afterVerifyingFromDevice() {
		DeviceDataProperty dp = dataProperties;
		dp.fromBytes();
		// Checks stop at the first mismatch, which is logged before returning false. Decoded
		// values are trimmed, so a PumpData value with surrounding spaces, or one longer than its
		// field, does not match.
		if (!pumpData.getVersion().equals(dp.version)) {
			Logger.e(LOG_TAG, "Version get = "+pumpData.getVersion()+" receive = "+dp.version);
		} else if (!pumpData.getModelName().equals(dp.modelName)) {
			Logger.e(LOG_TAG, "modelName get = "+pumpData.getModelName()+" receive = "+dp.modelName);
		} else if (!pumpData.getDataType().equals(dp.dataType)) {
			Logger.e(LOG_TAG, "DataType get = "+pumpData.getDataType()+" receive = "+dp.dataType);
		} else if (!pumpData.getTitle().equals(dp.title)) {
			Logger.e(LOG_TAG, "Title get = "+pumpData.getTitle()+" receive = "+dp.title);
		} else if (!pumpData.getComment().equals(dp.comment)) {
			Logger.e(LOG_TAG, "Comment get = "+pumpData.getComment()+" receive = "+dp.comment);
		} else if (!pumpData.getSavedTime().equals(dp.savedTime)) {
			Logger.e(LOG_TAG, "SavedTime get = "+pumpData.getSavedTime()+" receive = "+dp.savedTime);
		} else {
			return true;
		}
		return false;
	}

	@Override
	public String getDeviceSavedTime() {
		// Holds a value only after a prepare or after hook has filled the header fields.
		return dataProperties.savedTime;
	}

	protected String nowDateString() {
		return formatDate(new Date());
	}

	private String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(date);
	}

	@Override
	public String getEEpromAddress(int index) {
		// Index 16 gives 0x4010, returned as "4010".
		return to4HexString(0x4000+index);
	}

	protected String to4HexString(int value) {
		return String.format("%1$04x", (short) value).toUpperCase();
	}

	

}
