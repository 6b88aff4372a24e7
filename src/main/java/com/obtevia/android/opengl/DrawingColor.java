/*
 * Mutable RGBA color with alpha defaulting to 1; toArrayRef refills and returns the same
 * per-instance array on every call, so a later call overwrites values an earlier caller holds.
 */
package com.obtevia.android.opengl;

public class DrawingColor {
	public DrawingColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.blue = blue;
		this.green = green;
		this.alpha = alpha;
	}
	public DrawingColor(float red, float green, float blue) {
		this(red, green, blue, 1f);
	}
	public float red;
	public float green;
	public float blue;
	public float alpha;
	private float[] arrayRef = new float[4];
	public float[] toArrayRef() {
		arrayRef[0] = this.red;
		arrayRef[1] = this.green;
		arrayRef[2] = this.blue;
		arrayRef[3] = this.alpha;
		return arrayRef;
	}
}
