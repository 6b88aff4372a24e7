/*
 * Keeps engine parameters in a 16-slot Integer array, with typed accessors for the named slots and
 * range checks for rev and pit-in limits. Slot 0 is a flag word: bit 0 is limiter cut and bit 1 is
 * the pit-in limiter. The class carries no raw byte block. Its byte, dwell and device-hook methods
 * do nothing or return zero or empty values, and verification always passes. EEPROM addresses
 * start at 0x2000.
 */
package com.obtevia.enigma.device.entity;

public class DeviceParameters implements DeviceData {
	private static final int IDX_LIMITER_CUT = 0;
	private static final int IDX_REV_LIMIT = 1;
	private static final int IDX_TPS_LOW = 2;
	private static final int IDX_TPS_HIGH = 3;
	private static final int IDX_SUBFULLSWRPM = 4;
	private static final int IDX_SUBFULLSWHIS = 5;
	private static final int IDX_NOREVLIMITHIS = 6;
	private static final int IDX_PIT_IN_LIMIT = 7;
	private static final int IDX_MAP = 8;
	private static final int IDX_IDLE_ADJUST = 9;
	private static final int IDX_VVA_SWITCH = 10;
	private static final int IDX_LOOPBACK_SWITCH = 11;
	private static final int IDX_CLOSEDLOOP_ADJUST = 12;

	private final static int COUNT = 16;

	/**
	 * Slots start as null. getValueWithIndex reports a null slot as 0, but the int getters and
	 * flag setters unbox directly and need the slot to be set first.
	 */
	private Integer[] parameters = new Integer[COUNT];

	public static int maxPitInLimit() {
		return 9000;
	}

	public static int minPitInLimit() {
		return 4000;
	}

	public static int maxRevLimit() {
		return 14000;
	}

	public static int minRevLimit() {
		return 5000;
	}

	public static boolean isValidRevLimit(int value) {
		return isValidRevLimit(value, maxRevLimit(), minRevLimit());
	}

	public static boolean isValidPitInLimit(int value) {
		// Reuses the three-argument check with the 4000..9000 pit-in bounds.
		return isValidRevLimit(value, maxPitInLimit(), minPitInLimit());
	}

	/**
	 * Both bounds are inclusive: with the rev defaults, 5000 and 14000 pass, while 4999 and 14001
	 * fail.
	 */
	public static boolean isValidRevLimit(int value, int max, int min) {
		if (value <= max && value >= min) {
			return true;
		}
		return false;
	}

	@Override
	public void setValueWithIndex(Integer value, int index) {
		parameters[index] = value;
	}

	@Override
	public Integer getValueWithIndex(int index) {
		return parameters[index] != null ? parameters[index]
				: 0;
	}

	public int getRevLimit() {
		return parameters[IDX_REV_LIMIT];
	}

	public void setRevLimit(int revLimit) {
		
		parameters[IDX_REV_LIMIT] = revLimit;
	}

	public boolean isLimiterCut() {
		return (parameters[IDX_LIMITER_CUT] & 0x01) != 0;
	}

	public void setLimiterCut(boolean limiterCut) {
		if (limiterCut) {
			// Only bit 0 changes here, so the pit-in limiter bit in the same slot is kept.
			parameters[IDX_LIMITER_CUT] |= 0x01;
		} else {
			parameters[IDX_LIMITER_CUT] &= ~0x01;
		}
	}

	public int getTpsLow() {
		return parameters[IDX_TPS_LOW];
	}

	public void setTpsLow(int tpsLow) {
		parameters[IDX_TPS_LOW] = tpsLow;
	}


	public int getTpsHigh() {
		// A stored 0 is read as 4095, the same value as RunningStatusAttribute.MAX_TPS_ANALOG.
		if (parameters[IDX_TPS_HIGH] == 0) {
			return 4095;
		}
		return parameters[IDX_TPS_HIGH];
	}

	public void setTpsHigh(int tpsHigh) {
		parameters[IDX_TPS_HIGH] = tpsHigh;
	}

	public boolean isPitInLimitter() {
		// Reads bit 1 of slot 0, which is shared with the limiter-cut flag.
		return (parameters[IDX_LIMITER_CUT] & 0x02) != 0;
	}

	public void setPitInLimitter(boolean pitInLimitterOn) {
		if (pitInLimitterOn) {
			parameters[IDX_LIMITER_CUT] |= 0x02;
		} else {
			parameters[IDX_LIMITER_CUT] &= ~0x02;
		}
	}

	public int getPitInLimit() {
		return parameters[IDX_PIT_IN_LIMIT];
	}

	public void setPitInLimit(int pitInLimit) {
		parameters[IDX_PIT_IN_LIMIT] = pitInLimit;
	}

	public int getMap() {
		return parameters[IDX_MAP];
	}

	public void setMap(int map) {
		parameters[IDX_MAP] = map;
	}

	public int getIdleAdjust() {
		return parameters[IDX_IDLE_ADJUST];
	}

	public void setIdleAdjust(int idleAdjust) {
		parameters[IDX_IDLE_ADJUST] = idleAdjust;
	}

	public int getVVASwitch() {
		return parameters[IDX_VVA_SWITCH];
	}

	public void setVVASwitch(int vvaSwitch) {
		parameters[IDX_VVA_SWITCH] = vvaSwitch;
	}

	public int getLoopbackSwitch() {
		return parameters[IDX_LOOPBACK_SWITCH];
	}

	public void setLoopbackSwitch(int loopbackSwitch) {
		parameters[IDX_LOOPBACK_SWITCH] = loopbackSwitch;
	}

	public int getClosedLoopAdjust() {
		return parameters[IDX_CLOSEDLOOP_ADJUST];
	}

	public void setClosedLoopAdjust(int closedLoopAdjust) {
		parameters[IDX_CLOSEDLOOP_ADJUST] = closedLoopAdjust;
	}

	public void setSubFullSWRpm(int subFullSWRpm) {
		parameters[IDX_SUBFULLSWRPM] = subFullSWRpm;
	}
	public void setSubFullSWHis(int subFullSWHis) {
		parameters[IDX_SUBFULLSWHIS] = subFullSWHis;
	}
	public void setNoRevLimitHis(int noRevLimitHis) {
		parameters[IDX_NOREVLIMITHIS] = noRevLimitHis;
	}

	@Override
	public int getCount() {
		return COUNT;
	}

	@Override
	public byte[] getByteValueWithOffset(int offset, int length) {
		return new byte[0];
	}

	@Override
	public void setByteValueWithOffset(byte[] value, int offset, int length) {

	}

	@Override
	public int getByteDataCount() {
		// Zero means parameters exchange no header byte block.
		return 0;
	}

	@Override
	public void prepareWritingToDevice() {

	}

	@Override
	public void prepareVerifyingToDevice() {

	}

	@Override
	public void afterReadingFromDevice() {

	}

	@Override
	public boolean afterVerifyingFromDevice() {
		return true;
	}

	@Override
	public String getDeviceSavedTime() {
		return "";
	}

	@Override
	public String getEEpromAddress(int index) {
		// Index 12 gives 0x200C, returned as "200C".
		return to4HexString(index + 0x2000);
	}

	protected String to4HexString(int value) {
		// The cast keeps the low 16 bits, which are zero-padded to four hex digits and
		// upper-cased.
		return String.format("%1$04x", (short) value).toUpperCase();
	}

	@Override
	public int getDwellCount() {
		return 0;
	}

	@Override
	public Integer getDwellValueWithIndex(int index) {
		return 0;
	}

	@Override
	public void setDwellValueWithIndex(Integer value, int index) {

	}
}
