/*
 * String-level callback; SocketStringTransmit hands each completed reply text to onDataArrived and
 * forwards errors.
 */
package com.obtevia.android.net;

public interface SocketStringTransmitCallback {


	public abstract void onDataArrived(String response);

	public Boolean isCanceled();
	public void setCanceled(Boolean isCanceled);


	public void onErrorOccured();
}
