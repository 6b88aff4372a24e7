/*
 * Compares DeviceParameters set by setParameters with device memory through the base verifier,
 * using word addresses that start at 0x2000.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.DeviceParameters;

/**
 *	Parameters照合のためのクラス。
 *
 */
public class ParameterVerifyer extends DeviceDataVerifyer {
	
	/**
	 * 	コンストラクタ。
	 * 
	 * @param stringTransmit
	 * @param callback
	 * @param socketNo
	 */
	public ParameterVerifyer(SocketStringTransmit stringTransmit,
			DeviceTransmitCallback callback, String socketNo) {
		super(stringTransmit, callback, socketNo);
	}
	
	/**
	 * 	照合するDeviceDataを設定します。
	 * 
	 * @param data
	 */
	public void setParameters(DeviceParameters data) {
		super.setDeviceData(data);
	}

	/**
	 * 読み込まれたDeviceDataを戻します。
	 * @return
	 */
	public DeviceParameters getParameters() {
		// Returns the object given to setParameters, cast back to DeviceParameters.
		return (DeviceParameters) getDeviceData();
	}

	/**
	 * 	アドレス開始位置を定義します。
	 * 
	 * @return
	 */
	@Override
	protected String getAddress(int offset) {
		// Uses the same mapping as ParameterReader, so offset 5 verifies the word at 0x200A.
		return super.to4HexString(0x2000 + offset * 2);
	}

}
