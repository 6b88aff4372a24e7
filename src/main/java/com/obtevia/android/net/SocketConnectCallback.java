/*
 * Declares four connection callbacks: open, failed to open, connecting, and connected with a
 * boolean result.
 */
package com.obtevia.android.net;

public interface SocketConnectCallback {

	public void onOpenConnection();
	public void onFailedToOpenConnection();
	public void onConnecting();
	public void onConnected(boolean connected);

}
