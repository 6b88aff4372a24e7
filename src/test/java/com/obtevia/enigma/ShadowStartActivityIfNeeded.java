package com.obtevia.enigma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric leaves startActivityIfNeeded, which the screens navigate with, unrecorded (it goes
 * straight to the task service). This shadow hands it to startActivityForResult, so
 * shadowOf(activity).getNextStartedActivity() sees the screen it opens. robolectric.properties
 * sets it for every test: set per class, it clashes with the plain shadow of activities made by
 * earlier tests in the same run.
 */
@Implements(Activity.class)
public class ShadowStartActivityIfNeeded extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		activity.startActivityForResult(intent, requestCode, options);
		return true;
	}
}
