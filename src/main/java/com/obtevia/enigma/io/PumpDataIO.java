/*
 * Reads and writes PumpData as CSV. Rows before one whose first cell is "PUMP" go to the shared
 * header reader. After that marker, read expects three rows in order: switch and time, then
 * quantities, then percents. A stage cursor moves on only when a row's first cell matches that
 * stage's pattern, so rows that don't match are skipped, and reading stops once the percent row is
 * taken. write emits the header, the marker and the same three rows in that order, so its output
 * can be read back.
 */
package com.obtevia.enigma.io;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Pattern;

public class PumpDataIO extends AbstractDataIO implements InOutDataIO {
	private static final int TYPE_SWITCH = 1;
	private static final int TYPE_QUANTITY = 2;
	private static final int TYPE_PERCENT = 3;
	/**
	 * Slot 0 is a placeholder so the stage cursor (1 to 3) indexes TYPES and patterns directly;
	 * when the cursor reaches 4, which is TYPES.length, the read loop ends.
	 */
	private static final int[] TYPES = {0, TYPE_SWITCH, TYPE_QUANTITY, TYPE_PERCENT};
	private String mark = "PUMP";
	private static Pattern[] patterns = {null, switchPattern(), quentityPattern(), percentPattern()};

	@Override
	public void read(InOutData data, Reader r) throws IOException {
		PumpData d = (PumpData)data;
		CSVReader reader = new CSVReader(r);
		String[] line;
		int type = 0;
		while( (line = reader.readNext()) != null ) {
			if( type > 0 ) {
				// Only the first cell is tested: for example, a quantity row "10,20,…" passes
				// because "10" has one to four digits. Which pattern applies depends on the
				// cursor, not on the row's content.
				if( patterns[type].matcher(line[0]).find() ) {
					switch(TYPES[type]) {
					case TYPE_PERCENT:
						readPercent(d, line);
						type++;
						break;
					case TYPE_SWITCH:
						readSwitch(d, line);
						type++;
						break;
					case TYPE_QUANTITY:
						readQuantity(d, line);
						type++;
						break;
					}
				}
			} else if( mark.equals(line[0])) {
				type = 1;
			} else {
				// Every row before the marker is handed to readHeaderLine, including blank or
				// unrelated rows.
				readHeaderLine(data, line);
			}
			if( type >= TYPES.length ) break;
		}
	}

	@Override
	public void write(InOutData data, Writer w) throws IOException {
		PumpData d = (PumpData)data;
		CSVWriter writer = new CSVWriter(w);
		// The header goes straight to w, and the marker and data rows then follow through the
		// CSVWriter.
		writeHeader(data, w);
		writer.writeNext(new String[] {mark});
		writer.writeNext(new String[] {(d.isSwitchOn())? "1":"0", String.valueOf(d.getTime())});
		writer.writeNext(getPumpQuantityArray(d));
		writer.writeNext(getPumpPercentArray(d));
	}

	private void readSwitch(PumpData d,String[] line) {
		if( "1".equals(line[0]) ) {
			d.setSwitchOn(true);
		} else {
			d.setSwitchOn(false);
		}
		// The time cell is optional: a missing cell keeps the earlier time, and a cell that
		// doesn't parse stores 0, which getTime later reports as 500.
		if( line.length > 1 ) {
			try {
				d.setTime(Integer.parseInt(line[1]));
			} catch( Exception e ) {
				d.setTime(0);
			}
		}
	}

	private void readQuantity(PumpData d,String[] line) {
		for( int i = 0; i < d.getQuantityDataCount() && i < line.length; i++) {
			// Only the first cell was checked against the pattern, so a non-numeric later cell
			// throws NumberFormatException out of read. Cells beyond the ten entries are ignored,
			// and a short row keeps the earlier values for the rest.
			d.setQuantity(i,Integer.valueOf(line[i]));
		}
	}

	private void readPercent(PumpData d,String[] line) {
		// Percents are zeroed first, so a short row leaves the remaining entries at 0 rather than
		// at their earlier values.
		for( int i = 0; i < d.getPercentDatas().length; i++) {
			d.setPercent(i, 0);
		}
		for( int i = 0; i < d.getPercentDataCount() && i < line.length; i++) {
			d.setPercent(i,Integer.valueOf(line[i]));
		}
	}

	private String[] getPumpQuantityArray(PumpData d) {
		String[] line = new String[d.getQuantityDataCount()];
		for( int i = 0; i < d.getQuantityDataCount(); i++ ) {
			line[i] = String.valueOf(d.getQuantity(i));
		}
		return line;
	}

	private String[] getPumpPercentArray(PumpData d) {
		String[] line = new String[d.getPercentDataCount()];
		for( int i = 0; i < d.getPercentDataCount(); i++ ) {
			line[i] = String.valueOf(d.getPercent(i));
		}
		return line;
	}

	private static Pattern switchPattern() {
		return Pattern.compile("^([01]{1})$");
	}

	private static Pattern quentityPattern() {
		return Pattern.compile("^([0-9]{1,4})$");
	}
	
	private static Pattern percentPattern() {
		return Pattern.compile("^([0-9]{1,3})$");
	}
}
