package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TpsSettingActivityTest {

	@Before
	public void selectModel() {
		((BaseApplication) RuntimeEnvironment.getApplication()).setModel("S000");
	}

	private static String alertAfterSaving(TpsSettingActivity activity, String low, String high) {
		((EditText) activity.findViewById(R.id.tpsLowEditText)).setText(low);
		((EditText) activity.findViewById(R.id.tpsHighEditText)).setText(high);
		activity.findViewById(R.id.saveTpsButton).performClick();
		return ShadowAlertDialog.getShownDialogs().isEmpty() ? null
				: String.valueOf(shadowAlert().getMessage());
	}

	private static ShadowAlertDialog shadowAlert() {
		return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void valuesOutsideTheProductLimitsAreRefusedWithTheirMessage() {
		Intent intent = PumpSettingActivityTest.openFromMeter(R.id.action_tps_setting);
		assertEquals(TpsSettingActivity.class.getName(), intent.getComponent().getClassName());
		TpsSettingActivity activity = Robolectric.buildActivity(TpsSettingActivity.class, intent).setup().get();
		assertEquals("TPS low (401 to 982)", ((EditText) activity.findViewById(R.id.tpsLowEditText)).getHint());
		ShadowAlertDialog.reset();

		assertEquals("Enter a TPS low value from 401 to 982.", alertAfterSaving(activity, "400", "3292"));
		assertEquals("Enter a TPS low value from 401 to 982.", alertAfterSaving(activity, "983", "3292"));
		assertEquals("Enter a TPS low value from 401 to 982.", alertAfterSaving(activity, "", "3292"));
		assertEquals("Enter a TPS high value from 3104 to 3849.", alertAfterSaving(activity, "401", "3103"));
		assertEquals("Enter a TPS high value from 3104 to 3849.", alertAfterSaving(activity, "982", "3850"));

		// The limits themselves pass, and so do the defaults.
		ShadowAlertDialog.reset();
		assertPasses(alertAfterSaving(activity, "401", "3849"));
		ShadowAlertDialog.reset();
		assertPasses(alertAfterSaving(activity, "982", "3104"));
		ShadowAlertDialog.reset();
		activity.findViewById(R.id.tpsDefaultButton).performClick();
		assertEquals("568", ((EditText) activity.findViewById(R.id.tpsLowEditText)).getText().toString());
		assertEquals("3292", ((EditText) activity.findViewById(R.id.tpsHighEditText)).getText().toString());
		activity.findViewById(R.id.saveTpsButton).performClick();
		assertPasses(ShadowAlertDialog.getShownDialogs().isEmpty() ? null : String.valueOf(shadowAlert().getMessage()));
	}

	private static void assertPasses(String message) {
		assertFalse(message, message != null && message.startsWith("Enter a TPS"));
	}
}
