/*
 * Shared contract for any data that the CSV readers and writers move. It consists of header fields
 * with getters and setters, plus validity checks. The IO classes call the getters to write header
 * rows and the setters while parsing them.
 */
package com.obtevia.enigma.io;

public interface InOutData {
	boolean isValidModelName();
	boolean isValidVersion();
	String getDataType();
	boolean isValidDataType();
	String getApplicationName();
	String getComment();
	String getModelName();
	String getModel();
	String getSavedTime();
	String getTitle();
	String getVersion();
	void setComment(String comment);
	void setModelName(String name);
	void setModel(String model);
	void setSavedTime(String time);
	void setTitle(String title);
	void setVersion(String version);
	void setDataType(String dataType);
}
