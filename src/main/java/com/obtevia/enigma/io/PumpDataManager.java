/*
 * Supplies the pump-specific pieces that DataManager needs: storage directory, bundled asset name,
 * file extension, data object and CSV reader/writer. Every choice except newDataFile and newData
 * depends on application.hasTemplate(). With a template, files live under a per-model subdirectory
 * with the "egp" extension, default.egp is the asset and EnigmaPumpDataIO does the I/O. Without a
 * template, "ebd", pump.ebd and PumpDataIO are used.
 */
package com.obtevia.enigma.io;

import android.content.Context;

import com.obtevia.enigma.BaseApplication;

public class PumpDataManager extends DataManager {
	private static final String TYPE = "PUMP";
	private static final String ASSET_DATA = "pump.ebd";
	private static final String ASSET_DATA_ENIGMA = "default.egp";
	private static final String CURRENT_DATA = "current";
	private static final String EXT = "ebd";
	private static final String EXT_ENIGMA = "egp";
	private BaseApplication application;

	public PumpDataManager(Context c,BaseApplication application) {
		super(c);
		this.application = application;
	}

	/**
	 * This leaves both application and context null, so any method here that reads them throws
	 * NullPointerException.
	 */
	public PumpDataManager() {
		super(null);
	}

	@Override
	protected String dataDirPath() {
		if(application.hasTemplate()) {
			// Example: with a template the path is dataDir/<model>/PUMP, and without one it is
			// dataDir/PUMP.
			return context.getApplicationInfo().dataDir+"/"+application.getModel()+"/"+getType();
		} else {
			return context.getApplicationInfo().dataDir+"/"+getType();
		}
	}

	@Override
	protected String getType() {
		return TYPE;
	}

	@Override
	protected String getAssetData() {
		return application.hasTemplate()?ASSET_DATA_ENIGMA:ASSET_DATA;
	}

	@Override
	protected String getFileExt() {
		return application.hasTemplate()?EXT_ENIGMA:EXT;
	}

	@Override
	public DataFile newDataFile(String name) {
		return new InjectionDataFile(name,context);
	}

	@Override
	public InOutDataIO newDataIO() {
		return application.hasTemplate()?new EnigmaPumpDataIO():new PumpDataIO();
	}

	@Override
	public InOutData newData() {
		return new PumpData();
	}
}
