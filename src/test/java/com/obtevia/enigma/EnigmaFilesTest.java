/*
 * Tests two file formats directly, without Android screens. EnigmaFileDataIO reads a map into an
 * InjectionDataModel, and EnigmaPumpDataIO writes PumpData and reads it back.
 */
package com.obtevia.enigma;

import static org.junit.Assert.assertEquals;

import com.obtevia.enigma.io.EnigmaFileDataIO;
import com.obtevia.enigma.io.EnigmaPumpDataIO;
import com.obtevia.enigma.io.PumpData;
import com.obtevia.enigma.model.InjectionDataModel;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Locale;

/**
 * The data files of the apps with templates: the injection map after "MAP0" and the pump rows.
 */
public class EnigmaFilesTest {

	@Test
	public void mapCellThatIsNoNumberKeepsLaterCellsInTheirColumns() throws Exception {
		InjectionDataModel map = new InjectionDataModel(null, null);
		// The second cell is empty, yet 3.5 still lands at 1000 and reads as 3. So an empty cell
		// keeps its column.
		new EnigmaFileDataIO().read(map, new StringReader("MAP0\n50%,1,,3.5\n"));
		assertEquals(1, map.getInjecton(50, 0));
		assertEquals(3, map.getInjecton(50, 1000));
	}

	@Test
	public void pumpTimeReadsBackWhereCommasMarkDecimals() throws Exception {
		Locale locale = Locale.getDefault();
		// German formatting writes decimals with a comma. The locale is restored in finally, so
		// later tests run under the previous default.
		Locale.setDefault(Locale.GERMANY);
		try {
			PumpData pump = new PumpData();
			pump.setTime(300);
			StringWriter file = new StringWriter();
			// A time of 300 is written, then parsed into a fresh PumpData, and must come back
			// unchanged.
			new EnigmaPumpDataIO().write(pump, file);
			PumpData read = new PumpData();
			new EnigmaPumpDataIO().read(read, new StringReader(file.toString()));
			assertEquals(300, read.getTime());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
