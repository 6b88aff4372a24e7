/*
 * Base ArrayAdapter for the pump and dwell rows: it keeps a LayoutInflater and the row layout id
 * for subclasses to inflate in getView. It also records a row's layout width and height when
 * setLayoutSize is called.
 */
package com.obtevia.enigma.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obtevia.enigma.Logger;

public abstract class PumpAdapter<T> extends ArrayAdapter<T> {
	private static final String LOG_TAG = "PumpAdapter";

	LayoutInflater inflater;
	int layoutId;
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param resourceId
	 * @param objects
	 */
	public PumpAdapter(Context context, int resourceId, T[] objects) {
		// 0 is passed because subclasses inflate layoutId themselves.
		super(context, 0, objects);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutId = resourceId;
	}

	int width;
	int height;
	protected void setLayoutSize(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		width = params.width;
		height = params.height;
		Logger.v(LOG_TAG, "pump edit-width/height = " + params.width + "/" + params.height);
	}
}
