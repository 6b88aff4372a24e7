/*
 * Callback for a Chart3DMOdelEvent, which carries the changed chart model.
 */
package com.obtevia.android.event;

public interface Chart3DModelListener {
	void chartModelChanged(Chart3DMOdelEvent event);
}
