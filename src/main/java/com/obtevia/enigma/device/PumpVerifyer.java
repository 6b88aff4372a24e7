/*
 * Verifies pump data against the device, using the same 0x4000 word and 0x4600 byte address bases
 * as PumpReader.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.entity.PumpDeviceData;
import com.obtevia.enigma.io.PumpData;

/**
 * 	ポンプ制御データ照合クラス。
 *
 */
public class PumpVerifyer extends DeviceDataVerifyer {

	/**
	 * 	コンストラクタ。
	 * 
	 * @param stringTransmit
	 * @param callback
	 * @param socketNo
	 */
	public PumpVerifyer(SocketStringTransmit stringTransmit,
			DeviceTransmitCallback callback,
			String socketNo) 
	{
		super(stringTransmit, callback, socketNo);
	}

	/**
	 * 照合するMap情報を設定します。
	 * 
	 * @param data
	 * @param checkNote
	 */
	public void setPump(
			PumpData data,
			boolean checkNote) 
	{
		// A new PumpDeviceData is built on each call, so the registered device data is this
		// wrapper, not the PumpData passed in.
		PumpDeviceData pumpDeviceData = new PumpDeviceData(data);
		setDeviceData(pumpDeviceData);
		pumpDeviceData.prepareVerifyingToDevice();
		setCheckNote(checkNote);
	}
	
	/**
	 *  アドレス開始位置を定義します。
	 *  
	 * @return
	 */
	@Override
	protected String getAddress(int offset) {
		// Offsets count two-byte words: offset 3 gives 0x4006.
		return super.to4HexString(0x4000 + offset * 2);
	}

	@Override
	protected String getByteDataAddress(int index) {
		return super.to4HexString(0x4600 + index);
	}

}
