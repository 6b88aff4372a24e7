/*
 * Defines the shared contract for data blocks exchanged with a device: indexed integer values, a
 * raw hex-character byte block addressed by offset, hooks called before writing or verifying and
 * after reading or verifying, and per-index EEPROM address strings.
 */
package com.obtevia.enigma.device.entity;

public interface DeviceData {
	public void setValueWithIndex(Integer value, int index);
	public Integer getValueWithIndex(int index);

	public byte[] getByteValueWithOffset(int offset, int length);
	public void setByteValueWithOffset(byte[] value, int offset, int length);
	public int getByteDataCount();

	public void prepareWritingToDevice();
	public void prepareVerifyingToDevice();

	public void afterReadingFromDevice();

	//Return true if data is OK.
	public boolean afterVerifyingFromDevice();

	public String getDeviceSavedTime();

	public String getEEpromAddress(int index);

	public int getCount();

	public int getDwellCount();
	public Integer getDwellValueWithIndex(int index);
	public void setDwellValueWithIndex(Integer value, int index);

}
