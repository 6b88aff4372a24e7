package com.obtevia.android.text;

import android.text.InputFilter;
import android.text.Spanned;

public class IntRangeInputFilter implements InputFilter {
    private int maxValue;
    private int minValue;

    public IntRangeInputFilter(int max, int min) {
        this.setMaxValue(max);
        this.setMinValue(min);
    }
    public IntRangeInputFilter(int max) {
    	this(max, 0);
    }

    public void setMaxValue(int max) {
        this.maxValue = max;
    }

    public void setMinValue(int min) {
        this.minValue = min;
    }

	@Override
	public CharSequence filter(CharSequence src, int start, int end,
			Spanned dest, int dstart, int dend) {
        String wstrOld = dest.toString();
        String wstrAdded = wstrOld.substring(0, dstart)
                + src + wstrOld.substring(dend);

        try {
            // Digits only, with an optional minus; an empty result is rejected, so the field
            // cannot be cleared.
            if (!wstrAdded.toString().matches("^-{0,1}[0-9]+$")) return "";
            // Ten or more digits can overflow int, which throws and rejects the edit.
            int iValue = Integer.valueOf(wstrAdded);
            // An accepted edit keeps src as typed; any other returns "", dropping the whole
            // change. A positive minimum counts as 0, since the first digits of a value in range
            // are below it.
            if (iValue >= Math.min(minValue, 0) && iValue <= maxValue) return src;
        } catch (NumberFormatException nfe) {}
		return "";
	}
}
