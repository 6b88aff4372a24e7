/*
 * Reads and writes an injection map as CSV text. The file holds header rows of key/value pairs, a
 * marker row, then one row per throttle position: the first cell is a percentage such as "25%",
 * and the other cells are injection values for rising engine speeds. read hands rows to
 * readHeaderLine until it meets the marker, then fills the map through InjectionData.setInjection.
 * write emits the header through writeHeader, then the marker, then rows built by getDataArray
 * from the minimum to the maximum throttle position.
 */
package com.obtevia.enigma.io;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnigmaFileDataIO extends AbstractDataIO implements InOutDataIO {

	/**
	 * Marker row that ends the header. read and write share it, so a file written here reads back.
	 */
	private String MARK = "MAP0";

	/**
	 * ファイルからdataを読み込む
	 */
	@Override
	public void read(InOutData data, Reader in) throws IOException {
		InjectionData injectionData = (InjectionData)data;
		Pattern throttlePositionPattern = throttlePositionPattern();
		Pattern injectionQuentityPattern = injectionQuentityPattern();
		// The reader is not closed here, so the caller keeps ownership of in.
		CSVReader reader = new CSVReader(in);
		String[] line = null;
		boolean readData = false;
		while((line = reader.readNext()) != null) {
			if (!readData) {
				if (MARK.equals(line[0])) {
					readData = true;
					continue;
				}
				readHeaderLine(data, line);
			} else {
				Matcher throttlePositionMatcher = throttlePositionPattern.matcher(line[0]);
				// Rows whose first cell is not a percentage are skipped and reading goes on, so
				// stray rows inside the map are tolerated.
				if (!throttlePositionMatcher.find()) continue;
				// The group holds one to three digits, so the value is within 0..999.
				int throttlePosition = Integer.valueOf(throttlePositionMatcher.group(1));
				// Column i maps to minEngineSpeed + (i - 1) * scaleOfEngineSpeed; with min 1000
				// and step 500, cell 3 is stored at 2000.
				int engineSpeed = injectionData.minEngineSpeed();
				for (int i=1; i<line.length; i++) {
					Matcher injectionQuentityMatcher = injectionQuentityPattern.matcher(line[i]);
					// A cell that fails the pattern is skipped, but engine speed still advances, so
					// later values stay in their own columns.
					if (injectionQuentityMatcher.find()) {
						// The pattern allows one decimal digit. "12.5" parses to 12.5f and the
						// cast truncates it to 12, and "-3.7" becomes -3; if parsing throws, 0 is
						// stored.
						float injQ = 0.0f;
						try {
							injQ = Float.valueOf(injectionQuentityMatcher.group(1));
						} catch(Exception e) {
							// ignore
						}					
						injectionData.setInjection((int)injQ, throttlePosition, engineSpeed);
					}
					engineSpeed += injectionData.scaleOfEngineSpeed();
					// Once the speed passes the maximum, any further cells in the row are ignored.
					if (engineSpeed > injectionData.maxEngineSpeed()) break;
				}
			}
		}
	}

	/**
	 * dataをenigmaファイルに書き込む
	 */
	@Override
	public void write(InOutData data, Writer out) throws IOException {
		InjectionData injectionData = (InjectionData)data;
		// writeHeader wraps the same out in its own CSVWriter, so the header rows come before the
		// marker and the map rows.
		CSVWriter writer = new CSVWriter(out);
		writeHeader(data, out);
		writer.writeNext(new String[] {MARK});
		int throttlePosition = injectionData.minThrottlePosition();
		// The bound is inclusive: min 0, max 100 and step 10 give 11 rows.
		while(throttlePosition <= injectionData.maxThrottlePosition()) {
			writer.writeNext(getDataArray(injectionData, throttlePosition));
			throttlePosition += injectionData.scaleOfThrottlePosition();
		}
	}

	/**
	 * Mapデータ一行分を作成する
	 */
	private String[] getDataArray(InjectionData injectionData, int throttlePosition) {
		// The row holds the throttle label plus getColumnCount cells. Speeds step from the minimum
		// with no check against the maximum, so the column count sets the width.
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
	 * 負荷率の書式チェックパターンを取得
	 */
	private Pattern throttlePositionPattern() {
		// Matches the "NN%" labels that formatThrottlePosition writes.
		return Pattern.compile("^([0-9]{1,3})%$");
	}

	/**
	 * 噴射量の書式チェックパターンを取得
	 */
	private Pattern injectionQuentityPattern() {
		// An optional minus, one to five digits, an optional dot and at most one decimal digit:
		// "-120.5" matches, "1.25" does not.
		return Pattern.compile("^(-{0,1}[0-9]{1,5}\\.{0,1}[0-9]{0,1})$");
	}

	private String formatThrottlePosition(int throttlePosition) {
		return throttlePosition + "%"; // 負荷率は1%刻みに対応
	}

	private String formatInjectionQuentity(int injection) {
		// Values are written as integers, so the decimal parts accepted on reading do not survive
		// a save.
		return "" + injection;
	}

	@Override
	protected void writeHeader(InOutData data, Writer out) {
		CSVWriter writer = new CSVWriter(out);
		// readHeaderLine takes the version from the third cell, which matches this row layout.
		writer.writeNext(new String[]{"Version", data.getApplicationName(), data.getVersion(), data.getModelName(), data.getDataType()});
		// NewDate and SaveDate both receive the saved time. readHeaderLine reads only SaveDate
		// back.
		writer.writeNext(new String[]{"NewDate", data.getSavedTime()});
		writer.writeNext(new String[]{"SaveDate", data.getSavedTime()});
		writer.writeNext(new String[]{"Title", data.getTitle()});
		writer.writeNext(new String[]{"Comment", data.getComment()});
	}

	@Override
	protected void readHeaderLine(InOutData data, String[] line) {
		// Rows with fewer than two cells, and keys not listed below such as NewDate, are ignored.
		if (line.length < 2) return;
		if ("Title".equals(line[0])) {
			data.setTitle(line[1]);
		} else if ("Comment".equals(line[0])) {
			data.setComment(line[1]);
		} else if ("ModelName".equals(line[0])) {
			data.setModelName(line[1]);
		} else if ("Model".equals(line[0])) {
			data.setModel(line[1]);
		} else if ("Version".equals(line[0])) {
			data.setVersion(line[2]);
		} else if ("SaveDate".equals(line[0])) {
			data.setSavedTime(line[1]);
		}
	}
}
