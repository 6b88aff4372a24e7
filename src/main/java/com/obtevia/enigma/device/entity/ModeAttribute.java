/*
 * Plain holder of three mode words; bit 0 of nowMode or eepromMode marks pro mode.
 */
package com.obtevia.enigma.device.entity;

public class ModeAttribute {
	public int nowMode;
	public int changeMode;
	public int eepromMode;
	public boolean isNowProMode() {
		return (nowMode & 0x00000001) != 0;
	}

	public boolean isEepromProMode() {
		return (eepromMode & 0x00000001) == 1;
	}

}
