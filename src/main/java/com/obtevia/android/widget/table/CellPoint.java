/*
 * Mutable row and column pair naming one table cell; two points are equal when both coordinates
 * match.
 */
package com.obtevia.android.widget.table;

public class CellPoint {
    public int row;
    public int column;

    public CellPoint(int row, int column) {
        this.row = row;
        this.column = column;
    }
	
	@Override
	public boolean equals(Object anotherObject) {
        // Any object that is not a CellPoint, including null, is unequal instead of failing the
        // cast.
        if (anotherObject instanceof CellPoint == false) {
            return false;
        }
		CellPoint anotherCellPoint = (CellPoint)anotherObject;
        return this.row == anotherCellPoint.row && this.column == anotherCellPoint.column;
    }    
}
