/*
 * Reads injection data: binds an InjectionDataModel as the device data and maps indexes to
 * addresses in four-character hex via to4HexString. Value index i maps to 10240 + 2i and byte-data
 * index i to 11776 + i, so value index 3 gives 10246.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.model.InjectionDataModel;

/**
 * for read injection value from device
 *
 */
public class InjectionReader extends DeviceDataReader {
	
	public InjectionReader(SocketStringTransmit socket, DeviceTransmitCallback onDeviceTransmitCallback, String connectionSocketNo) {
		super(socket, onDeviceTransmitCallback, connectionSocketNo);
	}

	public void setInjectionData(InjectionDataModel injectionData) {
		this.setDeviceData(injectionData);
	}
	
	protected String getAddress(int index) {
		return to4HexString(index * 2 + 10240);
	}

	protected String getByteDataAddress(int index) {
		return to4HexString(index + 11776);
	}
}
