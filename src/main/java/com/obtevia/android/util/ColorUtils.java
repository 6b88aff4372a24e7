/*
 * Converts HSV colours to RGB triples or opaque ARGB ints, and maps a value in a range to a hue.
 * That hue is then turned into a colour at full saturation and brightness. Hue is in degrees and
 * saturation runs from 0 to 255.
 */
package com.obtevia.android.util;

import android.graphics.Color;

public class ColorUtils {
	/**
	 * HSVのHをRGB配列を返す
	 * hue(hsv) : red(rgb) ,  yellow, green, cyan, blue, magenta, red
	 * @param h
	 * @param s
	 * @param v
	 * @return int[3]
	 */
	public static int[] HSVToRGBArray(int h, int s, int v) {
		int [] result = new int[3];
		float h1 = h / 60f;
		double floor = Math.floor(h1);
		// The sector 0 to 5 picks which channel gets v. For example, h 90 with s and v at 255
		// gives sector 1, fraction 0.5 and RGB (128, 255, 0). A negative h gives a negative
		// sector, matches no case and returns zeros.
		int i = (int) floor % 6;
		float f1 = h1 - (float)Math.floor(h1);

		float s1 = s / 255f;

		int v1 = v;

		int v2 = Math.round(v1 * (1 - s1));
		int v3 = Math.round(v1 * (1 - s1 * f1));
		int v4 = Math.round(v1 * (1 - s1 * (1 - f1)));
		switch(i) {
			case 0:
				result[0] = v1; result[1] = v4; result[2] = v2; break;
			case 1:
				result[0] = v3; result[1] = v1; result[2] = v2; break;
			case 2:
				result[0] = v2; result[1] = v1; result[2] = v4; break;
			case 3:
				result[0] = v2; result[1] = v3; result[2] = v1; break;
			case 4:
				result[0] = v4; result[1] = v2; result[2] = v1; break;
			case 5:
				result[0] = v1; result[1] = v2; result[2] = v3; break;
		}
		return result;
	}
	public static int HSVToARGB(int h, int s, int v) {
		int [] result = HSVToRGBArray(h, s, v);
		return Color.argb(255, result[0], result[1], result[2]);
	}
	public static int valueToARGB(int value, int minValue, int maxValue, int scale, int maxHue) {
		int [] result = HSVToRGBArray(valueToHue(value, minValue, maxValue, scale, maxHue), 255, 255);
		return Color.argb(255, result[0], result[1], result[2]);
	}

	public static int[] valueToRGBArray(int value, int minValue, int maxValue, int scale, int maxHue) {
		return HSVToRGBArray(valueToHue(value, minValue, maxValue, scale, maxHue), 255, 255);
	}

	private static int valueToHue(int value, int minValue, int maxValue, int scale,
			int maxHue) {
		// With min 0, max 100, scale 100 and value 50: 100 / 0.5 = 200 is taken off maxHue. A
		// value equal to min divides by zero, and the cast gives Integer.MAX_VALUE.
		int gauge = (int) ((maxValue - minValue) / ((float)(value - minValue) / (float)scale));
		int hue = maxHue - gauge;
		// Any hue below 0 becomes 0, the red end.
		if (hue < 0) {
			hue = 0;
		}
		return hue;
	}

}
