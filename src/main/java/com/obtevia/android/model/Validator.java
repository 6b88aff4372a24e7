package com.obtevia.android.model;

/**
 * Validate if given object meet certain requirement
 *
 */
public interface Validator {
	/**
	 * Validate given value
	 * @param object
	 * @return null if value is valid, string contains error message if otherwise
	 */
	String validate(Object object);
}
