/*
 * Maps an integer Y value to the DrawingColor used to draw it.
 */
package com.obtevia.android.opengl;

public interface ColorProvider {
	public DrawingColor colorForY(int y);
}
