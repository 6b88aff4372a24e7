/*
 * Base header state for a data set: title, comment, model name and model, saved time, and the
 * version and data type read from a file. The title and comment getters turn null into an empty
 * string and the model fields start empty, so these four never reach writeHeader as null.
 * getDataType is left to subclasses.
 */
package com.obtevia.enigma.io;

public abstract class AbstractInOutData implements InOutData {
	
	private static final String APPLICATION_NAME = "andriod-enigma";
	
	private String title;
	private String comment;
	private String modelName = "";
	private String model = "";
	private String savedTime;
	private String inVersion;
	private String inModelName;
	private String inDataType;
	
	@Override
	public String getModelName() {
		return modelName;
	}
	
	@Override
	public String getModel() {
		return model;
	}
	
	@Override
	public String getVersion() {
		return inVersion;
	}

	@Override
	public String getComment() {
		return comment == null ? "" : comment;
	}

	@Override
	public String getTitle() {
		return title == null ? "" : title;
	}

	@Override
	public void setVersion(String version) {
		this.inVersion = version;
	}

	@Override
	public void setModelName(String modelName) {
		// Also records the name as read from a file; getModelName returns only modelName.
		this.inModelName = modelName;
		this.modelName = modelName;
	}
	
	@Override
	public void setModel(String modelResourceID) {
		model = modelResourceID;
	}

	
	@Override
	public void setDataType(String dataType) {
		inDataType = dataType;
	}
	
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}
	

	@Override
	public boolean isValidVersion() {
		return inVersion != null && inVersion.equals(getVersion());
	}

	@Override
	public boolean isValidModelName() {
		return true;
	}
	
	@Override
	public boolean isValidDataType() {
		// True only when a data type was read and it equals the subclass's own getDataType.
		return inDataType != null && inDataType.equals(getDataType());
	}
	
	@Override
	public String getSavedTime() {
		return savedTime;
	}
	
	@Override
	public void setSavedTime(String savedTime) {
		this.savedTime = savedTime;
	}
	
	@Override
	public String getApplicationName() {
		return APPLICATION_NAME;
	}
	
}
