/*
 * Ends a device session by sending "q" followed by the socket number. Replies are ignored, so
 * onDataArrived produces no completion or error callback.
 */
package com.obtevia.enigma.device;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.Logger;

public class RequestDisconnection extends AbstractDeviceTransmit {

	static final String LOG_TAG = "RequestDiscnnection";
	
	public RequestDisconnection(SocketStringTransmit stringTransmit,
			String connectionSocketNo) {
		super(stringTransmit, connectionSocketNo);
	}

	public RequestDisconnection(SocketStringTransmit stringTransmit,
			DeviceTransmitCallback callback, String connectionSocketNo) {
		super(stringTransmit, callback, connectionSocketNo);
	}

	public String getConnectionSocketNo() {
		return connectionSocketNo;
	}
	
	@Override
	public boolean start() {
		// The result is whatever write returns for the "q" command; it does not wait for any
		// device reply.
		return write(getCmd());
	}

	private String getCmd() {
		Logger.v(LOG_TAG, "send disconnect - " + "q" + connectionSocketNo);
		return "q" + connectionSocketNo;
	}

	
	@Override
	public void onDataArrived(String val) {
		return;
	}

}
