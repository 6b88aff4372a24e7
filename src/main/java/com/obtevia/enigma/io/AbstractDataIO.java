/*
 * Shared CSV helpers for data readers and writers: writeHeader emits eight two-cell key/value rows
 * from an InOutData, and readHeaderLine maps one parsed row back onto the matching setter.
 * getSavedTime stamps the current local time. The InOutDataIO read and write methods are left to
 * subclasses.
 */
package com.obtevia.enigma.io;

import au.com.bytecode.opencsv.CSVWriter;

import com.obtevia.enigma.Logger;

import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractDataIO implements InOutDataIO {
	
	private static final String LOG_TAG = "AbstractDataIO";
	/**
	 * Hour, minute and second are not padded, so a time of 9:05:03 formats as 9:5:3.
	 */
	private static final String DATE_FORMAT = "yyyy/MM/dd H:m:s";
	private static final String VERSION = "1.0";
	private static final String APPLICATION_NAME = "andriod-injecton";

	protected String getSavedTime() {
		return formatDate(new Date());
			
	}

	private  String formatDate(Date date) {
		return  new SimpleDateFormat(DATE_FORMAT).format(date);
	}
	
	protected void writeHeader(InOutData data, Writer writer) {
		// Rows use opencsv's default comma separator and double-quote quoting; the CSVWriter is
		// neither flushed nor closed here, so the caller's writer stays open for more rows.
		CSVWriter csvWriter = new CSVWriter(writer);
		csvWriter.writeNext(new String[] {"Application", data.getApplicationName()});
		csvWriter.writeNext(new String[] {"Version", data.getVersion()});
		csvWriter.writeNext(new String[] {"Title", data.getTitle()});
		csvWriter.writeNext(new String[] {"Comment", data.getComment()});
		csvWriter.writeNext(new String[] {"ModelName", data.getModelName()});
		csvWriter.writeNext(new String[] {"Model", data.getModel()});
		csvWriter.writeNext(new String[] {"DataType", data.getDataType()});
		csvWriter.writeNext(new String[] {"SavedTime", data.getSavedTime()});
	}
	
	protected void readHeaderLine(InOutData data, String[] line) {
		// Rows with fewer than two cells are skipped and cells after the second are ignored; keys
		// match case-sensitively, and the Application row from writeHeader matches no branch, so
		// it is dropped.
		if(line.length < 2)
			return;
		Logger.v(LOG_TAG, "read " + line[0] +" = " + line[1]);
		
		if("Title".equals(line[0])) {
			data.setTitle(line[1]);
		} else if("Comment".equals(line[0])) {
			data.setComment(line[1]);
		} else if("ModelName".equals(line[0])) {
			data.setModelName(line[1]);
		} else if("Model".equals(line[0])) {
			data.setModel(line[1]);
		} else if("DataType".equals(line[0])) {
			data.setDataType(line[1]);
		} else if("Version".equals(line[0])) {
			data.setVersion(line[1]);
		} else if("SavedTime".equals(line[0])) {
			data.setSavedTime(line[1]);
		}
	}
	
}
