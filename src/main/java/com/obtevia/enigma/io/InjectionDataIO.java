/*
 * Reads and writes an injection map as CSV text: header rows, a "SUB" marker row, one row per
 * throttle position with integer cells, and optionally a final "dwell" row. It differs from
 * EnigmaFileDataIO in two ways. The map ends at the first row whose first cell is not a
 * percentage, and that row is then checked for dwell values. write emits the header, the marker,
 * the map rows and then the dwell row, in that order.
 */
package com.obtevia.enigma.io;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InjectionDataIO extends AbstractDataIO implements InOutDataIO {

	/**
	 * Marker row that ends the header, shared by read and write.
	 */
	private String mark = "SUB";

	/**
	 * ファイルからdataを読み込む
	 */
	@Override
	public void read(InOutData data, Reader in) throws IOException {
		InjectionData injectionData = (InjectionData)data;
		Pattern throttlePositionPattern = throttlePositionPattern();
		Pattern injectionQuentityPattern = injectionQuentityPattern();
		CSVReader reader = new CSVReader(in);
		String[] line = null;
		boolean readData = false;
		while((line = reader.readNext()) != null) {
			if (!readData) {
				if (mark.equals(line[0])) {
					readData = true;
					continue;
				}
				readHeaderLine(data, line);
			} else {
				Matcher throttlePositionMatcher = throttlePositionPattern.matcher(line[0]);
				// This break leaves the whole read loop and keeps that row in line for the dwell
				// check below. If the file ends first, line is null.
				if (!throttlePositionMatcher.find()) break;
				int throttlePosition = Integer.valueOf(throttlePositionMatcher.group(1));
				int engineSpeed = injectionData.minEngineSpeed();
				for (int i=1; i<line.length; i++) {
					Matcher injectionQuentityMatcher = injectionQuentityPattern.matcher(line[i]);
					// A cell that fails the pattern is skipped, but engine speed still advances, so
					// later values stay in their own columns.
					if (injectionQuentityMatcher.find()) {
						// The pattern admits only an optional minus and one to four digits, so
						// Integer.valueOf always gets a value within -9999..9999.
						injectionData.setInjection(Integer.valueOf(injectionQuentityMatcher.group(1)), throttlePosition, engineSpeed);
					}
					engineSpeed += injectionData.scaleOfEngineSpeed();
					if (engineSpeed > injectionData.maxEngineSpeed()) break;
				}
			}
		}
		// the first line after the map that is not a throttle row may hold the dwell values
		if (line != null && injectionData.hasDwell() && line[0].equals("dwell")) {
			// In this loop engineSpeed serves only to stop after as many cells as the speed axis
			// allows.
			int engineSpeed = injectionData.minEngineSpeed();
			for (int i=1; i<line.length; i++) {
				Matcher injectionQuentityMatcher = injectionQuentityPattern.matcher(line[i]);
				// A cell that does not match is skipped without advancing the speed, unlike the
				// map rows above.
				if (!injectionQuentityMatcher.find()) continue;
				// Dwell index is the column minus one, so cell 1 fills index 0.
				injectionData.setDwellWithIndex(Integer.valueOf(injectionQuentityMatcher.group(1)), i - 1);
				engineSpeed += injectionData.scaleOfEngineSpeed();
				if (engineSpeed > injectionData.maxEngineSpeed()) break;
			}			
		}
	}
	
	/**
	 * dataをenigmaファイルに書き込む
	 */
	@Override
	public void write(InOutData data, Writer out) throws IOException {
		InjectionData injectionData = (InjectionData)data;
		CSVWriter writer = new CSVWriter(out);
		writeHeader(data, out);
		writer.writeNext(new String[] {mark});
		int throttlePosition = injectionData.minThrottlePosition();
		while(throttlePosition <= injectionData.maxThrottlePosition()) {
			writer.writeNext(getDataArray(injectionData, throttlePosition));
			throttlePosition += injectionData.scaleOfThrottlePosition();
		}
		// The dwell row goes straight after the map so that read finds it as the first row that is
		// not a throttle row.
		if (injectionData.hasDwell()) {
			writer.writeNext(getDwellArray(injectionData));
		}
	}

	/**
	 * Mapデータ一行分を作成する
	 */
	private String[] getDataArray(InjectionData injectionData, int throttlePosition) {
		int columnCount = injectionData.getColumnCount();
		String[] data = new String[columnCount + 1];
		data[0] = formatThrottlePosition(throttlePosition);
		int engineSpeed = injectionData.minEngineSpeed();
		for(int i=0; i<columnCount; i++) {
			data[i + 1] = formatInjectionQuentity(injectionData.getInjecton(throttlePosition, engineSpeed));
			engineSpeed += injectionData.scaleOfEngineSpeed();
		}
		return data;
	}

	/**
	 * dwellデータ一行分を作成する
	 */
	private String[] getDwellArray(InjectionData injectionData) {
		// One dwell value per speed column, as a row headed by "dwell".
		int columnCount = injectionData.getColumnCount();
		String[] data = new String[columnCount + 1];
		data[0] = "dwell";
		for(int i=0; i<columnCount; i++) {
			data[i + 1] = formatInjectionQuentity(injectionData.getDwellWithIndex(i));
		}
		return data;
	}

	/**
	 * 負荷率の書式チェックパターンを取得
	 */
	private Pattern throttlePositionPattern() {
		return Pattern.compile("^([0-9]{1,3})%$");
	}

	/**
	 * 噴射量の書式チェックパターンを取得
	 */
	private Pattern injectionQuentityPattern() {
		// Integers only: "-9999" to "9999" match, while "12.5" and five-digit values are rejected
		// and their cells skipped.
		return Pattern.compile("^(-{0,1}[0-9]{1,4})$");
	}

	private String formatThrottlePosition(int throttlePosition) {
		return throttlePosition + "%";
	}

	private String formatInjectionQuentity(int injection) {
		return "" + injection;
	}
}
