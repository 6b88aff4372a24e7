/*
 * Carries one integer error category, taken unchecked at construction, to
 * DeviceTransmitCallback.onErrored. The verifier and writer use the protocol, password,
 * socket-in-use, read-address, read-length and checksum types; e.g. the verifier reports an
 * address echo that still differs after all retries as TYPE_READ_ADDRESS.
 */
package com.obtevia.enigma.device;

public class DeviceTransmitError {

	public static final int TYPE_CONNECTION = 0x01;
	public static final int TYPE_PROTOCAL = 0x02;
	public static final int TYPE_PASSWORD = 0x03;
	public static final int TYPE_SOCKET_USED = 0x04;
	public static final int TYPE_MODEL = 0x05;
	public static final int TYPE_VERSION = 0x06;
	public static final int TYPE_READ_ADDRESS = 0x07;
	public static final int TYPE_READ_LENGTH = 0x08;
	public static final int TYPE_READ_VERIFY = 0x09;
	public static final int TYPE_VERIFY = 0x0A;
	public static final int TYPE_CHECKSUM = 0x0B;
	
	
	private int errorType;
	
	public DeviceTransmitError(int errorType) {
		this.errorType = errorType;
	}
	
	public int getErrorType() {
		return this.errorType;
	}
}
