/*
 * Reads and writes pump settings as CSV rows keyed by their first cell: an on/off switch, an
 * interval, a quantity row and a percent row. read dispatches each row by its key, and every other
 * row goes to readHeaderLine, so the rows can come in any order and a repeated key overwrites the
 * earlier one. write emits the header, then the four rows in a fixed order. The interval is held
 * in milliseconds but stored in the file as seconds.
 */
package com.obtevia.enigma.io;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;
import java.util.regex.Pattern;

public class EnigmaPumpDataIO extends AbstractDataIO implements InOutDataIO {

	/**
	 * Row keys shared by read and write, so files written here read back through the same
	 * dispatch.
	 */
	private String SWITCH = "Switch";
	private String BETWEEN = "Between";
	private String QUANTITY = "MAP0";
	private String PERCENT = "MAP1";
	
	private static Pattern[] patterns = new Pattern[] {
		null,
		switchPattern(),
		quentityPattern()
	};
		
	/**
	 * ファイルからdataを読み込む
	 */
	@Override
	public void read(InOutData data, Reader in) throws IOException {
		PumpData pumpData = (PumpData)data;
		CSVReader reader = new CSVReader(in);
		String[] line = null;
		while((line = reader.readNext()) != null) {
			if (SWITCH.equals(line[0])) {
				readSwitch(pumpData, line);
			} else if (BETWEEN.equals(line[0])) {
				readBetween(pumpData, line);
			} else if (QUANTITY.equals(line[0])) {
				readQuantity(pumpData, line);
			} else if (PERCENT.equals(line[0])) {
				readPercent(pumpData, line);
			} else {
				readHeaderLine(data, line);
			}
		}
	}

	/**
	 * dataをenigmaファイルに書き込む
	 */
	@Override
	public void write(InOutData data, Writer out) throws IOException {
		PumpData pumpData = (PumpData)data;
		CSVWriter writer = new CSVWriter(out);
		writeHeader(data, out);
		writer.writeNext(new String[] {SWITCH, pumpData.isSwitchOn() ? "1" : "0" });
		// Milliseconds are written as seconds with one decimal. Locale.US keeps the decimal mark a
		// dot whatever the device locale, so 1500 is written as "1.5".
		writer.writeNext(new String[] {BETWEEN, String.format(Locale.US, "%.1f", pumpData.getTime() / 1000.0f)});
		writer.writeNext(getPumpQuantityArray(pumpData));
		writer.writeNext(getPumpPercentArray(pumpData));
	}

	private void readSwitch(PumpData data, String[] line) {
		// Only the exact cell "1" turns the switch on, and any other value turns it off.
		if ("1".equals(line[1])) {
			data.setSwitchOn(true);
		} else {
			data.setSwitchOn(false);
		}
	}

	private void readBetween(PumpData data, String[] line) {
		// If the row has no value cell, the stored time is left unchanged.
		if (line.length > 1) {
			try {
				// Seconds are scaled to milliseconds and truncated, so "0.75" becomes 750. An
				// unparsable value falls back to 500 ms.
				data.setTime((int)(Float.parseFloat(line[1]) * 1000.0f));
			} catch(Exception e) {
				data.setTime(500);
			}
		}		
	}

	private void readQuantity(PumpData data, String[] line) {
		// Entries are zeroed first, so cells missing from a short row end up as 0 rather than
		// keeping old values.
		for (int i=0; i<data.getPercentDatas().length; i++) {
			data.setQuantity(i, 0);
		}
		for (int i=0; i<data.getQuantityDataCount(); i++) {
			if ((i + 1) >= line.length) break;
			try {
				// Fractional cells are truncated, so "12.9" becomes 12, and a non-numeric cell
				// stores 0.
				data.setQuantity(i, (int)Float.valueOf(line[i + 1]).floatValue());
			} catch(Exception e) {
				data.setQuantity(i, 0);
			}
		}
	}

	private void readPercent(PumpData data, String[] line) {
		for (int i=0; i<data.getPercentDatas().length; i++) {
			data.setPercent(i, 0);
		}
		// Reads at most getPercentDataCount cells, stopping early when the row runs out.
		for (int i=0; i<data.getPercentDataCount(); i++) {
			if ((i + 1) >= line.length) break;
			try {
				// Same conversion as readQuantity: truncated to an int, with 0 for a non-numeric
				// cell.
				data.setPercent(i, (int)Float.valueOf(line[i + 1]).floatValue());
			} catch(Exception e) {
				data.setPercent(i, 0);
			}
		}
	}

	private String[] getPumpQuantityArray(PumpData data) {
		// The row holds the key cell plus one cell per quantity entry, which is the layout
		// readQuantity reads back.
		int len = data.getQuantityDataCount();
		String[] ret = new String[len + 1];
		ret[0] = QUANTITY;
		for (int i=0; i<len; i++) {
			ret[i + 1] = String.valueOf(data.getQuantity(i));
		}
		return ret;
	}

	private String[] getPumpPercentArray(PumpData data) {
		// The row holds the key cell plus one cell per percent entry, matching readPercent.
		int len = data.getPercentDataCount();
		String[] ret = new String[len + 1];
		ret[0] = PERCENT;
		for (int i=0; i<len; i++) {
			ret[i + 1] = String.valueOf(data.getPercent(i));
		}
		return ret;
	}

	private static Pattern switchPattern() {
		return Pattern.compile("^([01]{1})$");
	}
	
	/**
	 * 噴射量の書式チェックパターンを取得
	 */
	private static Pattern quentityPattern() {
		return Pattern.compile("^(-{0,1}[0-9]{1,5}\\.{0,1}[0-9]{0,1})$");
	}

	@Override
	protected void writeHeader(InOutData data, Writer out) {
		CSVWriter writer = new CSVWriter(out);
		// The version sits in the third cell, where readHeaderLine looks for it.
		writer.writeNext(new String[]{"Version", data.getApplicationName(), data.getVersion(), data.getModelName(), data.getDataType()});
		writer.writeNext(new String[]{"NewDate", data.getSavedTime()});
		writer.writeNext(new String[]{"SaveDate", data.getSavedTime()});
		writer.writeNext(new String[]{"Title", data.getTitle()});
		writer.writeNext(new String[]{"Comment", data.getComment()});
	}

	@Override
	protected void readHeaderLine(InOutData data, String[] line) {
		// Rows with fewer than two cells, and unknown keys, leave the data unchanged.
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
