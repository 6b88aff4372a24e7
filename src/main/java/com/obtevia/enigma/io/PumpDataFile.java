/*
 * Adds no behaviour; the file name and Android context go straight to the DataFile constructor.
 */
package com.obtevia.enigma.io;

import android.content.Context;

public class PumpDataFile extends DataFile {

	public PumpDataFile(String filename, Context context) {
		super(filename, context);
	}
}
