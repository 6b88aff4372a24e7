/*
 * Callback that receives a TableModelEvent from the table model it is registered with.
 */
package com.obtevia.android.event;

public interface TableModelListener {
	void tableChanged(TableModelEvent event);
}
