/*
 * Input filter that accepts an edit only if the text it would produce is an optional minus, up to
 * maxFigure integer digits, and an optional decimal point with fraction digits.
 */
package com.obtevia.android.widget.table;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalInputFilter implements InputFilter {
    private int maxFigure;
    private int scale = 0;

    public DecimalInputFilter(int maxFigure, int scale) {
        this.maxFigure = maxFigure;
        this.scale = scale; 
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Text as it would read after the edit
        String s = dest.toString();
        String ns = 
            new StringBuilder()
                .append(s.substring(0, dstart))
                .append(source)
                .append(s.substring(dend))
            .toString();

        // With scale 0 any number of fraction digits passes, but at least one must follow the
        // point, so typing "12." is rejected.
        if (scale == 0) {
            if (ns.toString().matches("^-{0,1}[0-9]{0," + maxFigure + "}$")) {
                return source;
            } else if (ns.toString().matches("^-{0,1}[0-9]{0," + maxFigure + "}\\.[0-9]+$")) {
                return source;
            }
        } else {
            // With maxFigure 4 and scale 1, "123.4" and "12." pass, while "123.45" and "12345" are
            // rejected.
            if (ns.toString().matches("^-{0,1}[0-9]{0," + maxFigure + "}$")) {
                return source;
            } else if (ns.toString().matches(
                    "^-{0,1}[0-9]{0," + maxFigure + "}\\.[0-9]{0," + (scale) + "}+$")) {
                return source;
            }
        }
        // An empty replacement drops the inserted text, so the field keeps its old content.
        return "";
    }
}
