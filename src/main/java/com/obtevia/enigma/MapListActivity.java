package com.obtevia.enigma;

import com.obtevia.enigma.device.AbstractDeviceTransmit;

/**
 * Declared so that the screens that open it compile; its own issue fills it in.
 */
public class MapListActivity extends AbstractActivity {

	@Override
	public void onInCompleted(AbstractDeviceTransmit transmit) {
	}

	@Override
	public void onStatus(AbstractDeviceTransmit transmit, int status) {
	}
}
