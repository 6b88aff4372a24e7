/*
 * Callback through which a device transmit reports progress as a percentage, success, an
 * incomplete result such as the verifier's data mismatch, or a DeviceTransmitError, plus shutdown
 * and ignore-mode notices.
 */
package com.obtevia.enigma.device;

public interface DeviceTransmitCallback {

	public void onStatus(AbstractDeviceTransmit transmit, int percentage);

	public void onCompleted(AbstractDeviceTransmit transmit);
	public void onInCompleted(AbstractDeviceTransmit transmit);

	public void onErrored(AbstractDeviceTransmit transmit, DeviceTransmitError error);

	public void onShutdown(AbstractDeviceTransmit transmit, boolean retry);

	public void onIgnoreMode(AbstractDeviceTransmit transmit);
	
}
