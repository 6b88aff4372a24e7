/*
 * Reads pump data from the device by wrapping a PumpData in a PumpDeviceData, with word addresses
 * from 0x4000 and byte addresses from 0x4600.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.PumpDeviceData;
import com.obtevia.enigma.io.PumpData;

public class PumpReader extends DeviceDataReader {

	public PumpReader(SocketStringTransmit stringTransmit,
			DeviceTransmitCallback callback,
			String socketNo) 
	{
		super(stringTransmit, callback, socketNo);
	}

	/**
	 * 	読み込むDeviceDataを設定します。
	 * 
	 * @param data
	 */
	public void setPump(
			PumpData data) 
	{

		// Each call replaces the device data with a new wrapper. Unlike PumpVerifyer and
		// PumpWriter, no prepare step runs here.
		setDeviceData(new PumpDeviceData(data));	
	}
	
	/**
	 *  アドレス開始位置を定義します。
	 *  
	 * @return
	 */
	@Override
	protected String getAddress(int offset) {
		return super.to4HexString(0x4000 + offset * 2);
	}

	@Override
	protected String getByteDataAddress(int index) {
		return super.to4HexString(0x4600 + index);
	}
	
}
