/*
 * Supplies DataManager with the settings for the "SUB" injection data, choosing between two file
 * formats through application.hasTemplate(). With a template it uses the "egm" extension, the
 * default.egm asset and EnigmaFileDataIO. Otherwise it uses "ebd", default.ebd and
 * InjectionDataIO. The check runs on every call, so the extension, asset and reader agree as long
 * as hasTemplate gives the same answer between those calls.
 */
package com.obtevia.enigma.io;

import android.content.Context;

import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.model.InjectionDataModel;

public class InjectionDataManager extends DataManager {

	private static final String TYPE = "SUB";
	private static final String ASSET_DATA = "default.ebd";
	private static final String ASSET_DATA_ENIGMA = "default.egm";
	private static final String EXT = "ebd";
	private static final String EXT_ENIGMA = "egm";
	private static final String CURRENT_DATA = "current";

	private BaseApplication application;
	
	public InjectionDataManager(Context applicationContext, BaseApplication application) {
		super(applicationContext);
		this.application = application;
	}

	/**
	 * Passes a null context and leaves application unset. Every method below except getType uses
	 * one or both of them.
	 */
	public InjectionDataManager() {
		super(null);
	}

	@Override
	protected String dataDirPath() {
		// Resolves to the app data directory, then the current model, then "SUB". The directory is
		// the same for both file formats.
		return context.getApplicationInfo().dataDir + "/" + application.getModel() + "/" + getType();
	}

	@Override
	protected String getAssetData() {
		return application.hasTemplate() ? ASSET_DATA_ENIGMA : ASSET_DATA;
	}

	@Override
	protected String getFileExt() {
		return application.hasTemplate() ? EXT_ENIGMA : EXT;
	}

	@Override
	public com.obtevia.enigma.io.DataFile newDataFile(String title) {
		return new InjectionDataFile(title, context);
	}

	@Override
	public InOutDataIO newDataIO() {
		return application.hasTemplate() ? new EnigmaFileDataIO() : new InjectionDataIO();
	}

	@Override
	public InOutData newData() {
		return new InjectionDataModel(context, application);
	}
	
	@Override
	protected String getType() {
		return TYPE;
	}
}
