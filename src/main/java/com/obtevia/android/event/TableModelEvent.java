package com.obtevia.android.event;

import com.obtevia.android.model.TableModel;

import java.util.EventObject;

/**
 * Event carrying the TableModel that changed; the model is also the EventObject source.
 */
public class TableModelEvent extends EventObject {
	private TableModel model;

	public TableModelEvent(TableModel source) {
		super(source);
		this.model = source;
	}

	public TableModel getModel() {
		return this.model;
	}
}
