/*
 * Callback that computes a cell's stored value from its current value and an input.
 */
package com.obtevia.android.widget.table;

public interface CellValueConverter {
     public Object convert(Object oldValue, Object newValue);
}
