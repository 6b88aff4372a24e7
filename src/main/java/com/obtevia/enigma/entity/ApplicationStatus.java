/*
 * Serializable holder for a single nullable Integer, incOrDecValue, with no behavior.
 */
package com.obtevia.enigma.entity;

import java.io.Serializable;

public class ApplicationStatus implements Serializable {
	
	public Integer		incOrDecValue;
}
