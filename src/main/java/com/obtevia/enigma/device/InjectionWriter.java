/*
 * Writes an InjectionDataModel to the device, with a word-data base of 0x2800 and a byte-data base
 * returned as a plain number rather than a hex string.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.model.InjectionDataModel;

public class InjectionWriter extends DeviceDataWriter {

	public InjectionWriter(SocketStringTransmit stringTransmit,
			DeviceTransmitCallback callback,
			String socketNo) 
	{
		super(stringTransmit, callback, socketNo);
	}
	
	public void setInjectionData(InjectionDataModel model) {
		setDeviceData(model);
		model.prepareWritingToDevice();
	}

	@Override
	protected String getAddress() {
		return super.to4HexString(0x2800);
	}

	@Override
	protected Integer getByteDataAddress() {
		// 0x2800 + 0x600 = 0x2E00, the byte-data base InjectionVerifyer uses.
		return 0x600;
	}

	
}
