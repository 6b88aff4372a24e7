package com.obtevia.enigma.io;

import android.content.Context;

/**
 * A named data set of a DataManager. The name is the file name without its extension; the
 * display name is the same, except that the default data shows none, so screens use their own
 * title for it.
 */
public class DataFile {
	private String name;
	protected Context context;

	public DataFile(String name, Context context) {
		this.name = name;
		this.context = context;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return DataManager.DEFAULT_DATA.equals(name) ? "" : name;
	}
}
