/*
 * Builds the launcher directly, without Jobs, so no model is chosen and no controller is paired.
 * It checks the application class, the bar's title and subtitle, and the top menu.
 */
package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MeterActivityTest {

	@Test
	public void launcherShowsDisconnectedMeterWithTopMenu() {
		MeterActivity activity = Robolectric.buildActivity(MeterActivity.class).setup().get();

		assertTrue(activity.getApplication() instanceof MyApplication);
		assertEquals("Meter", activity.getSupportActionBar().getTitle());
		// No model is chosen yet, so the name is the first model's.
		assertEquals("disconnected - ADDRESS V125K9L0", activity.getSupportActionBar().getSubtitle());

		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The top menu holds five items. The items for the screen already shown and for Injection
		// are disabled without a chosen model and connection.
		assertEquals(5, menu.size());
		assertEquals("Injection", menu.getItem(0).getTitle());
		assertFalse(menu.getItem(0).isEnabled());
		assertEquals("Ignition", menu.getItem(1).getTitle());
		assertEquals("Meter", menu.getItem(2).getTitle());
		assertFalse(menu.getItem(2).isEnabled());
		assertEquals("Option", menu.getItem(3).getTitle());
		assertEquals("Settings", menu.getItem(4).getTitle());
		// The Settings item opens a submenu of seven entries.
		assertEquals(7, menu.getItem(4).getSubMenu().size());
	}
}
