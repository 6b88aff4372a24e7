/*
 * Forwards the scroll view's own scroll-change hook to an optional listener, passing the view
 * itself along with the new and previous offsets.
 */
package com.obtevia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every change of its scroll position to one listener.
 */
public class ObservableScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
	}

	private ScrollViewListener listener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(ScrollViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// The platform's own handling runs first, and while no listener is set nothing is
		// reported.
		if (listener != null) {
			listener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
