/*
 * Verifies an InjectionDataModel against device memory, supplying the base verifier with word
 * addresses from 0x2800 and byte addresses from 0x2E00.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.model.InjectionDataModel;

public class InjectionVerifyer extends DeviceDataVerifyer {

	public InjectionVerifyer(SocketStringTransmit stringTransmit,
			DeviceTransmitCallback callback,
			String socketNo) 
	{
		super(stringTransmit, callback, socketNo);
	}

	public void setInjectionData(InjectionDataModel model, boolean checkNote) {
		setDeviceData(model);
		model.prepareVerifyingToDevice();
		setCheckNote(checkNote);
	}
	
	@Override
	protected String getAddress(int offset) {
		// Each word offset spans two bytes, so offset 3 maps to 0x2806.
		return super.to4HexString(0x2800 + offset * 2);
	}

	@Override
	protected String getByteDataAddress(int index) {
		return super.to4HexString(0x2E00 + index);
	}
	
}
