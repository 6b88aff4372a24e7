/*
 * Declares a 2D chart with counted, titled X and Y scales, where Y values are read by X or by
 * index and set by X.
 */
package com.obtevia.android.model;

public interface ChartModel {
	public int getXScaleCount();
	public int getX(int index);
	public Object getXScaleTitle(int index);

	public int getYScaleCount();
	public int getYWithX(int x);
	public int getYWithIndex(int index);
	public Object getYScaleTitle(int index);
	public void  setYWithX(int x, int y);

}
