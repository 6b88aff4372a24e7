/*
 * Reads DeviceParameters from the device through the base reader, mapping each word index to an
 * address from 0x2000 upward.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.DeviceParameters;

/**
 *	Parameters読み込みのためのクラス。
 *
 */
public class ParameterReader extends DeviceDataReader {

	/**
	 * 	コンストラクタ。
	 * 
	 * @param transmit
	 * @param callback
	 * @param connectionSocketNo
	 */
	public ParameterReader(SocketStringTransmit transmit, DeviceTransmitCallback callback, String connectionSocketNo) {
		super(transmit, callback, connectionSocketNo);
	}
	
	/**
	 * 	読み込むDeviceDataを設定します。
	 * 
	 * @param data
	 */
	public void setParameters(DeviceParameters data) {
		setDeviceData(data);
	}
	
	/**
	 * 	読み込まれたDeviceDataを戻します。
	 *  
	 * @return
	 */
	public DeviceParameters getParameters() {
		// The cast holds when the data was set through setParameters.
		return (DeviceParameters) getDeviceData();
	}

	/**
	 *  アドレス開始位置を定義します。
	 *  
	 * @return
	 */
	@Override
	protected String getAddress(int index) {
		// Each index is one two-byte word: index 5 gives 0x200A.
		return super.to4HexString(0x2000 + index * 2);
	}

}
