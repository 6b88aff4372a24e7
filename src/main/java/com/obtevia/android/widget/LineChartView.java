package com.obtevia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obtevia.android.model.ChartModel;

/**
 * Declared so that its callers compile; its own issue fills it in.
 */
public class LineChartView extends View {

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setModel(ChartModel model) {
	}

	public void setFontSize(int size) {
	}

	public void setXAxisNote(String note) {
	}

	public void setYAxisNote(String note) {
	}

	public void setAxisNoteTextSize(int size) {
	}
}
