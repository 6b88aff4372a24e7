/*
 * Event object that carries the Chart3DModel it was built from, as both its source and its typed
 * model.
 */
package com.obtevia.android.event;

import com.obtevia.android.model.Chart3DModel;

import java.util.EventObject;

public class Chart3DMOdelEvent extends EventObject {
	private Chart3DModel model;

	public Chart3DMOdelEvent(Chart3DModel source) {
		super(source);
		this.model = source;
	}

	public Chart3DModel getModel() {
		return this.model;
	}
}
