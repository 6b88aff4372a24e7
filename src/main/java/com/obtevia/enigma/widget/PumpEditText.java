/*
 * An EditText whose focusSearch returns null in every direction, so directional focus moves from
 * it find no target.
 */
package com.obtevia.enigma.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class PumpEditText extends EditText {
	public PumpEditText(Context context) {
		super(context);
	}

	public PumpEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PumpEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View focusSearch(int direction) {
		// フォーカスの自動移動を行わない
		return null;
	}
}
