/*
 * Supplies one header TextView per model column, labelled with that column's name. Count and
 * labels are read from the model on every call, so they follow changes to the model.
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
import com.obtevia.enigma.R;

public class ColumnHeaderAdapter extends BaseAdapter {
    private Context mContext;
    private TableModel mModel;
    
    private int textSize;
    
    public ColumnHeaderAdapter(Context context, TableModel model, int textSize) {
        mContext = context;
        mModel = model;
        this.textSize = textSize;
    }

    public int getCount() {
        return mModel.getColumnCount();
    }

    public Object getItem(int position) {
        return mModel.getColumnName(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view keeps the styling set when it was built, so only its text is refreshed; new
     * views get colors, padding, centering and the header drawable.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        if (convertView != null) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(mContext);
            tv.setBackgroundColor(Color.GRAY);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(1, 0, 1, 1);
            // textSize is applied as raw pixels, not scaled units.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.header_cell );
        }

        // The column name must be non-null, because toString is called on it.
        tv.setText(getItem(position).toString());
        
        return tv;
    }
}
