/*
 * Mutable pair of engine speed and percent; the one-argument constructor sets percent to 0.
 */
package com.obtevia.enigma.entity;

public class DwellData {

	public int	engineSpeed;
	public int	percent;
	
	public DwellData(int engineSpeed) {
		this(engineSpeed, 0);
	}
	
	public DwellData(int engineSpeed, int percent) {
		this.engineSpeed = engineSpeed;
		this.percent = percent;
	}
}
