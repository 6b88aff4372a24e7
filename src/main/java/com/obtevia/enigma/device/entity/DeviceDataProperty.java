/*
 * Holds a 512-byte text header of six fixed-width fields, stored as 1024 ASCII hex characters.
 * toBytes encodes the public string fields into the buffer and fromBytes decodes them back, while
 * getBytes and setBytes move raw hex slices in and out between those calls. Each field is
 * space-padded UTF-8 whose bytes are swapped in pairs before hex encoding and swapped back when
 * decoded.
 */
package com.obtevia.enigma.device.entity;

import com.obtevia.enigma.Logger;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;

public class DeviceDataProperty {
	public String version;
	public String modelName;
	public String savedTime;
	public String dataType;
	public String title;
	public String comment;

	/**
	 * Total header size in data bytes; the six offset and length pairs below tile 0..511 without
	 * gaps, with the comment field ending at 256+256=512.
	 */
	private final static int LENGTH = 512;
	private final static int LENGTH_VERSION = 32;
	private final static int OFFSET_VERSION = 0;
	private final static int LENGTH_MODEL_NAME = 32;
	private final static int OFFSET_MODEL_NAME = 32;
	private final static int LENGTH_SAVED_TIME = 32;
	private final static int OFFSET_SAVED_TIME = 64;
	private final static int LENGTH_DATA_TYPE = 32;
	private final static int OFFSET_DATA_TYPE = 96;
	private final static int LENGTH_TITLE = 128;
	private final static int OFFSET_TITLE = 128;
	private final static int LENGTH_COMMENT = 256;
	private final static int OFFSET_COMMENT = 256;

	// Each data byte is held as two ASCII hex characters
	private byte[] bytes;
	/**
	 * Reused output buffer of getBytes, grown only when a larger slice is asked for.
	 */
	private byte[] slicedBytes;

	public DeviceDataProperty() {
		this.bytes = new byte[LENGTH * 2];
	}

	public int length() {
		return LENGTH;
	}

	/**
	 * Returns length data bytes from offset as hex characters. The array is shared between calls
	 * and may be longer than length*2, so callers should read only the first length*2 entries and
	 * copy them before the next call. Example: offset 510, length 4 copies the last 4 characters
	 * and fills positions 4..7 with "20".
	 */
	public byte[] getBytes(int offset, int length) {
		Logger.v("DeviceDataProperty", "Start offset= "+offset+" length= "+length);
		if (slicedBytes == null || slicedBytes.length < length * 2) {
			slicedBytes = new byte[length * 2];
		}
		System.arraycopy(bytes, offset * 2, slicedBytes, 0, (offset + length) * 2 > bytes.length ? bytes.length - offset*2 : length * 2);
		if ((offset + length) * 2 > bytes.length) {
			// Pad past the end with "20" (space)
			for (int i = bytes.length - offset*2; i < length*2; i+=2) {
				slicedBytes[i] = '2';
				slicedBytes[i+ 1] = '0';
			}
		}
		return slicedBytes;
	}

	public void setBytes(byte[] bytes, int offset, int length) {
		if (length > bytes.length) {
			length = bytes.length;
		}
		// offset and length count data bytes, so both are doubled to index hex characters; the
		// copy stops at the end of the 1024-character buffer.
		System.arraycopy(bytes, 0, this.bytes, offset * 2, (offset + length)*2 > this.bytes.length ? this.bytes.length-offset*2 : length * 2);
	}

	public void fromBytes() {
		version = getStringFromBytes(OFFSET_VERSION, LENGTH_VERSION);
		modelName = getStringFromBytes(OFFSET_MODEL_NAME, LENGTH_MODEL_NAME);
		savedTime = getStringFromBytes(OFFSET_SAVED_TIME, LENGTH_SAVED_TIME);
		dataType = getStringFromBytes(OFFSET_DATA_TYPE, LENGTH_DATA_TYPE);
		title = getStringFromBytes(OFFSET_TITLE, LENGTH_TITLE);
		comment = getStringFromBytes(OFFSET_COMMENT, LENGTH_COMMENT);
	}

	public void toBytes() {
		setBytesFromString(version, OFFSET_VERSION, LENGTH_VERSION);
		setBytesFromString(modelName, OFFSET_MODEL_NAME, LENGTH_MODEL_NAME);
		setBytesFromString(savedTime, OFFSET_SAVED_TIME, LENGTH_SAVED_TIME);
		setBytesFromString(dataType, OFFSET_DATA_TYPE, LENGTH_DATA_TYPE);
		setBytesFromString(title, OFFSET_TITLE, LENGTH_TITLE);
		setBytesFromString(comment, OFFSET_COMMENT, LENGTH_COMMENT);
	}

	private void setBytesFromString(String s, int offset, int length) {
		if (s == null) {
			s = "";
		}
		byte[] bytes = stringToBytes(s, length);
		for (int i = 0; i < bytes.length; i++) {
			// Integer.toHexString sign-extends negative bytes, so 0xE3 gives "ffffffe3" and only
			// the last two characters are copied below; leftPad turns 0x05 into "05".
			String hex = StringUtils.leftPad(Integer.toHexString(bytes[i]), 2, '0');
			if ((offset + i)*2 > this.bytes.length-2) {
				break;
			}
			System.arraycopy(hex.getBytes(), hex.getBytes().length-2, this.bytes, (offset+i)*2, 2);
		}
	}

	private String getStringFromBytes(int offset, int length) {
		byte[] slicedBytes = new byte[length*2];
		System.arraycopy(bytes, offset*2, slicedBytes, 0, slicedBytes.length);
		byte[] bytesTmp = new byte[length];
		byte[] charBuf = new byte[4];
		String s = null;
		// Each pass turns four hex characters into two bytes, so i steps by 2 through the byte
		// array while reading from position i*2.
		for (int i = 0; i < bytesTmp.length; i+=2) {
			charBuf[0] = slicedBytes[i*2];
			charBuf[1] = slicedBytes[i*2+1];
			charBuf[2] = slicedBytes[i*2+2];
			charBuf[3] = slicedBytes[i*2+3];
			s = "";
			try {
				s = new String(charBuf, "UTF-8");
				// Erased content "ffff" is read as two spaces, which the final trim removes.
				if ("ffff".equalsIgnoreCase(s)) {
					s = "2020";
				}
				bytesTmp[i] = (byte) Integer.parseInt(s.substring(0, 2), 16);
				bytesTmp[i+1] = (byte) Integer.parseInt(s.substring(2, 4), 16);
			} catch (UnsupportedEncodingException e) {
			} catch (NumberFormatException e) {
				// A non-hex group is replaced by two spaces instead of aborting the field.
				Logger.e("DeviceDataProperty", "format error - offset/length/s - "+offset+"/"+length+"/"+s);
				bytesTmp[i] = (byte) Integer.parseInt( "2020".substring(0, 2), 16);
				bytesTmp[i + 1] = (byte) Integer.parseInt(  "2020".substring(2, 4), 16);
			}
		}
		// Undoes the pair swap applied by stringToBytes, then trims the padding.
		return bytesToString(swapBytes(bytesTmp));
	}

	private byte[] stringToBytes(String s, int length) {
		// Pads with spaces to the field length; a string already that long is left as is.
		String strTmp = StringUtils.rightPad(s, length, ' ');
		byte[] data = null ;
		try {
			data = strTmp.getBytes("UTF-8");
			return swapBytes(data);
		} catch (UnsupportedEncodingException e) {
		}
		return new byte[0];
	}

	private String bytesToString(byte[] bytes) {
		String value = "";
		try {
			value = new String(bytes, "UTF-8");
			value = StringUtils.trim(value);
		} catch (UnsupportedEncodingException e) {
		}
		return value;
	}

	/**
	 * Swaps each adjacent byte pair, so {A,B,C,D} becomes {B,A,D,C}; with an odd length the last
	 * result byte stays zero.
	 */
	protected byte[] swapBytes(byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length-1; i+=2) {
			result[i] = data[i+1];
			result[i+1] = data[i];
		}
		return result;
	}
}
