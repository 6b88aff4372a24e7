/*
 * Declares a 3D chart over X and Z: min, max and scale for X, Y and Z, an integer Y for each (x,
 * z) point, per-position axis names, axis titles, and listener registration with a change notice.
 */
package com.obtevia.android.model;

import com.obtevia.android.event.Chart3DModelListener;

public interface Chart3DModel {

	int getAxisXMin();
	int getAxisXMax();
	int getAxisXScale();
	int getAxisZMin();
	int getAxisZMax();
	int getAxisZScale();
	int getAxisYMin();
	int getAxisYMax();
	int getAxisYScale();
	int getY(int x, int z);

	int getAxisXScaleForValue();
	int getAxisZScaleForValue();
	
	String getAxisXName(int position);
	String getAxisYName(int position);
	String getAxisZName(int position);

	String getAxisXTitle();
	String getAxisYTitle();
	String getAxisZTitle();
	
	void addChart3DModelListener(Chart3DModelListener listener);
	void removeChart3DModelListener(Chart3DModelListener listener);
	void noticeChanged();


}
