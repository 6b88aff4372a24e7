package com.obtevia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obtevia.android.widget.table.CellValueConverter;

/**
 * Declared so that its callers compile; its own issue fills it in.
 */
public class TableView extends LinearLayout {

	public static class Selected {
	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean setValue(String value, CellValueConverter converter) {
		return false;
	}

	public void openContextMenu() {
	}
}
