/*
 * Input filter that builds the text an edit would produce and keeps the edit only if the Validator
 * returns null for that text. Any message from the Validator rejects the edit.
 */
package com.obtevia.android.widget.table;

import android.text.InputFilter;
import android.text.Spanned;

import com.obtevia.android.model.Validator;

public class InputFilterWrappingValidator implements InputFilter {
	private Validator validator;
	
	public InputFilterWrappingValidator(Validator validator) {
		this.validator = validator;
	}
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String s = dest.toString();
        String ns = 
            new StringBuilder()
                .append(s.substring(0, dstart))
                .append(source, start, end)
                .append(s.substring(dend))
            .toString();

        if (validator.validate(ns) == null) {
        	// Returning null keeps the edit exactly as typed.
        	return null;
        }
        return "";
	}
}
