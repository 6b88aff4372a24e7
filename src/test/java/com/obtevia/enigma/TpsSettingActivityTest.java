/*
 * Checks the TPS setting screen against a connected controller. On entry it reads the low and high
 * values and shows the live TPS input. It writes and verifies a new pair, and refuses values
 * outside 401–982 and 3104–3849 without sending any page load. Each save clears old dialogs, so
 * message() returns the one that save caused.
 */
package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TpsSettingActivityTest extends Jobs {

	/** Opens the screen connected, and waits for the parameters it reads on entry. */
	private static TpsSettingActivity openTps() {
		TpsSettingActivity activity = open(connectedMeter(), R.id.action_tps_setting, TpsSettingActivity.class).get();
		// getDeviceParameters stays null until the entry read ends.
		waitFor(() -> activity.getDeviceParameters() != null);
		return activity;
	}

	private static void save(TpsSettingActivity activity, String low, String high) {
		ShadowAlertDialog.reset();
		((EditText) activity.findViewById(R.id.tpsLowEditText)).setText(low);
		((EditText) activity.findViewById(R.id.tpsHighEditText)).setText(high);
		activity.findViewById(R.id.saveTpsButton).performClick();
	}

	@Test
	public void readsShowsTheLiveValueThenWritesAndVerifies() {
		controller.tpsAnalog = 1234;
		TpsSettingActivity activity = openTps();
		// 568 and 3500 are the controller's stored low and high words at 0x2004 and 0x2006.
		assertEquals("568", text(activity, R.id.tpsLowEditText));
		assertEquals("3500", text(activity, R.id.tpsHighEditText));
		waitFor(() -> "1234".equals(text(activity, R.id.tpsAnalogValueView)));

		save(activity, "568", "3600");
		waitFor(() -> "Written: TPS low 568, high 3600.".equals(message()));
		// The high value is word 0x2006, so the write reached the device.
		assertEquals(3600, controller.word(0x2006));
	}

	@Test
	public void valuesOutsideTheProductLimitsAreRefusedWithTheirMessage() {
		TpsSettingActivity activity = openTps();
		assertEquals("TPS low (401 to 982)", ((EditText) activity.findViewById(R.id.tpsLowEditText)).getHint());

		String low = "Enter a TPS low value from 401 to 982.";
		String high = "Enter a TPS high value from 3104 to 3849.";
		// The high value 3292 is valid, so each refusal here comes from the low value, including
		// an empty field.
		save(activity, "400", "3292");
		assertEquals(low, message());
		save(activity, "983", "3292");
		assertEquals(low, message());
		save(activity, "", "3292");
		assertEquals(low, message());
		// With a valid low, the high bound is checked: 3103 and 3850 fall just outside it.
		save(activity, "401", "3103");
		assertEquals(high, message());
		save(activity, "982", "3850");
		assertEquals(high, message());
		// "i" starts a page load on the controller; none was sent, so no refused pair reached it.
		assertFalse(controller.received.stream().anyMatch(c -> c.startsWith("i")));

		// The defaults pass, and so do the limits themselves.
		activity.findViewById(R.id.tpsDefaultButton).performClick();
		assertEquals("568", text(activity, R.id.tpsLowEditText));
		// The default high 3292 differs from the device's 3500.
		assertEquals("3292", text(activity, R.id.tpsHighEditText));
		save(activity, "401", "3849");
		waitFor(() -> "Written: TPS low 401, high 3849.".equals(message()));
		save(activity, "982", "3104");
		waitFor(() -> "Written: TPS low 982, high 3104.".equals(message()));
	}
}
