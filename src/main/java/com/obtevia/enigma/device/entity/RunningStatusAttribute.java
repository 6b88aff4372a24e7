/*
 * Plain snapshot of live sensor readings and a status bit word, with helpers that round readings
 * and test single status bits.
 */
package com.obtevia.enigma.device.entity;

public class RunningStatusAttribute {
	public static final int MAX_TPS_ANALOG = 4095;
	public static final float MAX_TPS_ANALOG_VOLT = 5;
	public int runningStatus;
	public int throttlePosition;
	public int injiAnalog;
	public int resAnalog;
	public int tpsAnalog;
	public int tempAnalog;
	public int revLimitValue;
	public int engineSpeed;

	public int getScaledThrottlePosition() {
		// Rounds to the nearest multiple of 5 by integer division: 47 gives 45 and 48 gives 50.
		return (throttlePosition + 2) / 5 * 5;
	}

	public int getScaledEngineSpeed() {
		// Same for multiples of 500: 1249 gives 1000 and 1250 gives 1500.
		return (engineSpeed + 250) / 500 * 500;
	}

	public int getScaledEngineSpeed250() {
			return (engineSpeed + 125) / 250 * 250;
	}

	public boolean revLimitSwitch() {
		return (runningStatus & 0x01) == 0x01;
	}

	public boolean injectionSignOn() {
		return (runningStatus & 0x80) != 0;
	}

	public boolean ignitionSignOn() {
		return (runningStatus & 0x100) != 0;
	}

	public boolean engineRun() {
		return (runningStatus & 0x08) == 0x08;
	}
}
