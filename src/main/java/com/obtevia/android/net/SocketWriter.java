/*
 * Sends raw bytes and takes the byte callback; SocketStringTransmit registers itself when
 * constructed.
 */
package com.obtevia.android.net;

public interface SocketWriter {


	public boolean write(byte[] bytes);

	public void setTrasmitCallback(SocketTransmitCallback callback);


}
