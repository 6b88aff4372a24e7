/*
 * Byte-level callback; SocketStringTransmit implements it, returning true from onDataArrived once
 * a chunk completes a reply.
 */
package com.obtevia.android.net;

public interface SocketTransmitCallback {


	public abstract boolean onDataArrived(int length, byte[] response);

	public Boolean isCanceled();
	public void setCanceled(Boolean isCanceled);

	public void onErrorOccured();
}
