/*
 * Writes DeviceParameters to the device starting at word address 0x2000. It overrides the
 * byte-data step to send a fixed run of sixteen "20" pairs, whatever parameters are held.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.Logger;
import com.obtevia.enigma.device.entity.DeviceParameters;

import org.apache.commons.lang3.StringUtils;

/**
 *	Parameters書き込みのためのクラス。
 *
 */
public class ParameterWriter extends DeviceDataWriter {
	private final static String LOG_TAG = "ParameterWriter";

	/**
	 * パスワード長さ
	 */
	static final int LEN_PATHWORD = 16;

	/**
	 * Becomes true when writeByteToBuffer sends its command, and is not reset in this class.
	 */
	boolean writenByteData = false;

	/**
	 * 	コンストラクタ。
	 * 
	 * @param stringTransmit
	 * @param callback
	 * @param socketNo
	 */
	public ParameterWriter(SocketStringTransmit stringTransmit,
			DeviceTransmitCallback callback, String socketNo) {
		super(stringTransmit, callback, socketNo);
	}
	
	/**
	 * 	書き込むDeviceDataを設定します。
	 * 
	 * @param data
	 */
	public void setParameters(DeviceParameters data) {
		super.setDeviceData(data);
	}

	/**
	 * 書き込まれたDeviceDataを戻します。
	 * @return
	 */
	public DeviceParameters getParameters() {
		return (DeviceParameters) getDeviceData();
	}
	
	/**
	 * 	アドレス開始位置を定義します。
	 * 
	 * @return
	 */
	@Override
	protected String getAddress() {
		return super.to4HexString(0x2000);
	}

	@Override
	protected boolean writeByteToBuffer(int offset, int length) {
        currentByteOffset = offset;
        // The byte address is the byte-data base plus offset, and the offset is first kept in
        // currentByteOffset so it matches the address sent.
        int address = getByteDataAddress() + currentByteOffset;
		StringBuffer sb = new StringBuffer();
		sb.append("b" + connectionSocketNo);
		sb.append(":");
		sb.append(to4HexString(address));
		sb.append(":");
		sb.append(StringUtils.repeat("20", LEN_PATHWORD));

		// Drops "b", the socket number and ":" so that lastWriten starts at the address: with
		// socket "07", the command "b07:…" yields lastWriten from index 4.
		lastWriten = sb.toString().substring(connectionSocketNo.length() + 1 + 1);
		writenByteData = true;
		Logger.v(LOG_TAG, "write val - " + sb.toString());
		return write(sb.toString());
	}

	@Override
	protected boolean mustInitialize() {

		// Always true for parameter writes.
		return true;
	}
}
