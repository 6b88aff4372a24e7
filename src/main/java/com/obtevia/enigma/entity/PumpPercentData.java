/*
 * Mutable pair of engine speed and percent; when only the speed is given, the constructor sets
 * percent to 0.
 */
package com.obtevia.enigma.entity;

public class PumpPercentData {
	
	public int	engineSpeed;
	public int	percent;
	
	public PumpPercentData(int engineSpeed) {
		this(engineSpeed, 0);
	}
	
	public PumpPercentData(int engineSpeed, int percent) {
		this.engineSpeed = engineSpeed;
		this.percent = percent;
	}
}
