/*
 * A two-dimensional injection map indexed by throttle position and engine speed. Each axis has a
 * minimum, a maximum and a step, so cell (tp, rpm) lies on those grids. An optional dwell row is
 * addressed by column index, and two data-type names are defined.
 */
package com.obtevia.enigma.io;

public interface InjectionData extends InOutData {
	String DATA_TYPE_FULL = "FULL";
	String DATA_TYPE_SUB = "SUB";

	int getCount();
	int getColumnCount();
	int minEngineSpeed();
	int maxEngineSpeed();
	int scaleOfEngineSpeed();
	int minThrottlePosition();
	int maxThrottlePosition();
	int scaleOfThrottlePosition();
	int getInjecton(int throttlePosition, int engineSpeed);
	void setInjection(int inject, int throttlePosition, int engineSpeed);
	boolean hasDwell();
	int getDwellWithIndex(int i);
	void setDwellWithIndex(int dwell, int i);
	int getInjectionWithIndex(int i);
	void setInjectionWithIndex(int injection, int i);
	int minInjection();
	int maxInjection();
	String getDataType();
}
