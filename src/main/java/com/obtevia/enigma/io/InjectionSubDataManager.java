/*
 * Supplies DataManager with the settings for injection-sub data: the storage directory, the
 * bundled default asset, the file extension and the type name. It also creates the file, IO and
 * model objects. The data moves through InjectionDataIO as integer CSV maps, and the model is
 * InjectionSubDataModel.
 */
package com.obtevia.enigma.io;

import android.content.Context;

import com.obtevia.enigma.BaseApplication;
import com.obtevia.enigma.model.InjectionSubDataModel;

public class InjectionSubDataManager extends DataManager {

	private static final String TYPE = "INJECTIONSUB";
	private static final String ASSET_DATA = "default_sub.ebd";
	private static final String EXT = "ebd";
	private static final String CURRENT_DATA = "current";

	private BaseApplication application;
	
	public InjectionSubDataManager(Context context, BaseApplication application) {
		super(context);
		this.application = application;
	}

	/**
	 * Passes a null context. Both context and application must be set before dataDirPath,
	 * newDataFile or newData are used.
	 */
	public InjectionSubDataManager() {
		super(null);
	}

	@Override
	protected String dataDirPath() {
		// Resolves to the app data directory, then the current model, then "INJECTIONSUB". The
		// model is read on every call, so the directory follows the application that is currently
		// set.
		return context.getApplicationInfo().dataDir + "/" + application.getModel() + "/" + getType();
	}

	@Override
	public com.obtevia.enigma.io.DataFile newDataFile(String title) {
		return new InjectionDataFile(title, context);
	}

	@Override
	public InOutDataIO newDataIO() {
		return new InjectionDataIO();
	}

	@Override
	public InOutData newData() {
		return new InjectionSubDataModel(context, application);
	}

	@Override
	public void setApplication(BaseApplication application) {
		this.application = application;
	}

	@Override
	protected String getAssetData() {
		return ASSET_DATA;
	}

	@Override
	protected String getFileExt() {
		return EXT;
	}

	@Override
	protected String getType() {
		return TYPE;
	}
}
