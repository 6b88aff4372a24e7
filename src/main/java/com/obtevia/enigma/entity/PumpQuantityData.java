/*
 * Mutable pair of throttle position and quantity; the one-argument constructor delegates with
 * quantity 0, and both fields stay public.
 */
package com.obtevia.enigma.entity;

public class PumpQuantityData {
	
	public int	throttlePosition;
	public int quantity;
	
	public PumpQuantityData(int throttlePosition) {
		this(throttlePosition, 0);
	}
	
	public PumpQuantityData(int throttlePosition, int quantity) {
		this.throttlePosition = throttlePosition;
		this.quantity = quantity;
	}
	
}
