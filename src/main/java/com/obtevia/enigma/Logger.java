package com.obtevia.enigma;

import android.util.Log;

/**
 * Static front for android.util.Log, used by every class of the app with its own tag.
 */
public class Logger {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
