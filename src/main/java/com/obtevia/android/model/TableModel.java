/*
 * Declares an editable table: row and column header names, per-row and per-column names, counts,
 * cell values and editability, per-cell colors (a null active color means the default), a per-cell
 * running flag and value adjustment hook, and TableModelListener registration.
 */
package com.obtevia.android.model;

import com.obtevia.android.event.TableModelListener;

public interface TableModel {
	public Object getRowHeaderName();
	public Object getColumnHeaderName();
	public Object getRowName(int row);
	public Object getColumnName(int column);
	public int getColumnCount();
	public int getRowCount();
	public Object getValueAt(int row, int column);
	public boolean isCellEditable(int row, int column);

	public void setValueAt(Object value, int row, int column);
	/**
	 * 
	 * @return null - confirm with default color
	 */
	public Integer activeCellColor(int row, int column);
	
	public boolean hasRowHeader();
	
	public Integer colorFor(int row, int column);

	public boolean isRunningAt(int row, int column);

	public Object adjustValue(Object object, int row, int column);

	void addTableModelListener(TableModelListener listener);
	void removeTableModelListener(TableModelListener listener);
}
