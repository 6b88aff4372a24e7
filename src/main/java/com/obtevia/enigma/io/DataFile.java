package com.obtevia.enigma.io;

import android.content.Context;

/**
 * A named data set of a DataManager. The name is the file name without its extension; the
 * display name is the same, except that the default data shows none, so screens use their own
 * title for it.
 */
public class DataFile {
	private String name;

	public DataFile(String name, Context context) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return DataManager.DEFAULT_DATA.equals(name) ? "" : name;
	}
}
