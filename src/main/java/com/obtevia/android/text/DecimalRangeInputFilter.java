package com.obtevia.android.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.math.BigDecimal;

public class DecimalRangeInputFilter implements InputFilter {
    private BigDecimal maxValue;
    private BigDecimal minValue;

    public DecimalRangeInputFilter(BigDecimal max, BigDecimal min) {
        this.setMaxValue(max);
        this.setMinValue(min);
    }
    public DecimalRangeInputFilter(BigDecimal max) {
    	this(max, BigDecimal.valueOf(0));
    }

    public void setMaxValue(BigDecimal max) {
        this.maxValue = max;
    }

    public void setMinValue(BigDecimal min) {
        this.minValue = min;
    }

	@Override
	public CharSequence filter(CharSequence src, int start, int end,
			Spanned dest, int dstart, int dend) {
        String wstrOld = dest.toString();
        String wstrAdded = wstrOld.substring(0, dstart)
                + src + wstrOld.substring(dend);

        try {
            // Allows an optional minus and at most one decimal place, so "-12.5" passes and "1.25"
            // is rejected; an empty field is also rejected, so the last character cannot be
            // deleted.
            if (!wstrAdded.toString().matches("^\\-{0,1}[0-9]+(\\.{0,1}[0-9]{0,1}){0,1}?$")){
                return "";
            }
            BigDecimal decimalAdded = new BigDecimal(wstrAdded);
            // Both bounds are inclusive, but a positive minimum counts as 0, since the first digits
            // of a value in range are below it; a null bound throws NullPointerException, not
            // NumberFormatException.
            if (decimalAdded.compareTo(minValue.min(BigDecimal.ZERO)) >= 0 && decimalAdded.compareTo(maxValue) <= 0) {
                return src;
            }
        } catch (NumberFormatException nfe) {}
		return "";
	}
}
