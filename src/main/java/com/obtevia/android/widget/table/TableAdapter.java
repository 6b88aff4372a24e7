/*
 * Flattens a TableModel grid into one row-major list of cells for an adapter view, mapping each
 * position to a row and column. It builds row and column header adapters on the same model and
 * text size, and keeps a set of validators that callers consult through validate.
 */
package com.obtevia.android.widget.table;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtevia.android.model.TableModel;
import com.obtevia.android.model.Validator;
import com.obtevia.enigma.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TableAdapter extends BaseAdapter {
    private Context mContext;
    private TableModel mModel;
    private Set<Validator> validators = new HashSet<Validator>();
    /**
     * Applied as pixels; a null value would fail on unboxing.
     */
    private Integer textSize;
    
    private BaseAdapter columnHeaderAdapter;
    private BaseAdapter rowHeaderAdapter;

    /**
     * Defaults the text size to 14.
     */
    protected TableAdapter(Context context, TableModel model) {
    	this(context, model, 14);
    }
    /**
     * The header adapters share this model and text size; the setters may replace them later.
     */
    public TableAdapter(Context context, TableModel model, Integer textSize) {
        mContext = context;
        mModel = model;
        this.textSize = textSize;
        {
	    	BaseAdapter columnHeaderAdapter = new ColumnHeaderAdapter(mContext, mModel, textSize);
	    	setColumnHeaderAdapter(columnHeaderAdapter);
        }
        {
        	BaseAdapter rowHeaderAdapter = new RowHeaderAdapter(mContext, mModel, textSize);
        	setRowHeaderAdapter(rowHeaderAdapter);
        }
    }
    
    public BaseAdapter getColumnHeaderAdapter() {
		return columnHeaderAdapter;
	}
	public void setColumnHeaderAdapter(BaseAdapter columnHeaderAdapter) {
		this.columnHeaderAdapter = columnHeaderAdapter;
	}

	public BaseAdapter getRowHeaderAdapter() {
		return rowHeaderAdapter;
	}

	public void setRowHeaderAdapter(BaseAdapter rowHeaderAdapter) {
		this.rowHeaderAdapter = rowHeaderAdapter;
	}

    public int getCount() {
        
        // For example, 3 rows and 4 columns give 12 cells.
        return mModel.getRowCount() * mModel.getColumnCount();
    }

    public Object getItem(int position) {
        return mModel.getValueAt(
        						getRowIndexFromPosition(position),
        						getColumnIndexFromPosition(position));
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView != null) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(mContext);
            tv.setBackgroundColor(Color.WHITE);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(1, 0, 1, 1);
            tv.setGravity(Gravity.TOP);
            tv.setBackgroundResource(R.drawable.cell);
            tv.setTextSize(textSize);
            // This pixel size overrides the scaled size set on the line above.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        

        // Cell values must be non-null, because toString is called on them.
        tv.setText(getItem(position).toString());

        return tv;
    }
    
    public int getRowCount() {
    	return mModel.getRowCount();
    }
    public int getColumnCount() {
    	return mModel.getColumnCount();
    }
    public Object getColumnHeaderName() {
    	return mModel.getColumnHeaderName();
    }

	public Object getRowHeaderName() {
		return mModel.getRowHeaderName();
	}
    public boolean hasRowHeader() {
    	return mModel.hasRowHeader();
    }
    
    /**
     * Row-major mapping: with 4 columns, position 9 is row 2, column 1, and
     * getPositionFromRowColumn(2, 1) returns 9. Zero columns makes these divisions throw.
     */
    public int getRowIndexFromPosition(int position) {
    	return position / mModel.getColumnCount();
    }
    public int getColumnIndexFromPosition(int position) {
    	return position % mModel.getColumnCount();
    }
    public int getPositionFromRowColumn(int row, int column) {
    	return row * getColumnCount() + column;
    }

    public Object getItemAt(int rowIndex, int columnIndex) {
    	return mModel.getValueAt(rowIndex, columnIndex);
    }
    public void setItemAt(Object value, int rowIndex, int columnIndex) {
    	// This compares references, so the identical object skips the write, while an equal but
    	// distinct object is still written.
    	if (value != mModel.getValueAt(rowIndex, columnIndex)) {
    		mModel.setValueAt(value, rowIndex, columnIndex);
    	}
    }
    
    public TableModel getModel() {
		return mModel;
	}

	/**
	 * Validators run in the HashSet's unspecified order and the first non-null message wins. Null
	 * means every validator passed or none is registered.
	 */
	public String validate(Object value) {
    	Iterator<Validator> it = validators.iterator();
    	while (it.hasNext()) {
    		
    		Validator validator = it.next();
    		String ng = validator.validate(value);
    		if (ng != null) {
    			return ng;
    		}
    	}
    	return null;
    }
    /**
     * Set semantics mean adding an equal validator twice keeps only one.
     */
    public void addValidator(Validator validator) {
    	validators.add(validator);
    }
    public void removeValidator(Validator validator) {
    	validators.remove(validator);
    }
    public int validatorCount() {
    	return validators.size();
    }
    public Iterator<Validator> validatorIterator() {
    	return validators.iterator();
    }
}
