/*
 * Writes pump data to the device by wrapping PumpData in a PumpDeviceData prepared for writing,
 * with word data based at 0x4000.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.PumpDeviceData;
import com.obtevia.enigma.io.PumpData;

public class PumpWriter extends DeviceDataWriter {

	public PumpWriter(SocketStringTransmit stringTransmit,
			DeviceTransmitCallback callback,
			String socketNo) 
	{
		super(stringTransmit, callback, socketNo);
	}

	public void setPump(
			PumpData data) 
	{
		PumpDeviceData pumpDeviceData = new PumpDeviceData(data);
		setDeviceData(pumpDeviceData);
		pumpDeviceData.prepareWritingToDevice();	
	}

	@Override
	protected String getAddress() {
		return super.to4HexString(0x4000);
	}

	@Override
	protected Integer getByteDataAddress() {
		// 0x4000 + 0x600 = 0x4600, the byte-data base used by PumpReader and PumpVerifyer.
		return 0x600;
	}

}
