/*
 * A DataFile that adds nothing, passing the title and context straight up.
 */
package com.obtevia.enigma.io;

import android.content.Context;

public class InjectionDataFile extends DataFile {

	public InjectionDataFile(String title, Context context) {
		super(title, context);
	}
}
