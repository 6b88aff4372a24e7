/*
 * Supplies configuration for a variant of the application in which nearly every setting is read
 * from default shared preferences, with a fixed fallback when a key is absent. setModel is the
 * only writer. It finds the chosen entry in listModel, loads that entry's key/value map through
 * ZipUtil.getModelData, and copies a fixed set of keys into preferences, or removes them all when
 * nothing loads. The getters only read, so their results reflect whichever model setModel last
 * stored. The numeric getters parse stored strings with Integer.parseInt, which throws
 * NumberFormatException on text that is not an integer.
 */
package com.obtevia.enigma;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtevia.enigma.entity.TemperatureConstant;
import com.obtevia.enigma.entity.modelList;

import java.util.List;
import java.util.Map;

public class FireplusTypeVApplication extends BaseApplication {

	@Override
	public String[] getModels() {
		// Returns a one-element array holding an empty string, not an empty array, so callers that
		// index element 0 still get a value.
		return new String[]{""};
	}

	@Override
	public Boolean isMultiModel() {
		return false;
	}

	@Override
	public int whichTemperature() {
		// Both values come from model data stored by setModel; with no model stored, the mode is
		// "NONE" and the version is 0.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String tempmode = pref.getString("hasWaterTemperature", "NONE");
		Integer tempver = Integer.parseInt(pref.getString("hasTemperatureVersion", "0"));
		int type = TemperatureConstant.NO_TEMPERATURE;

		// A version of 0 maps the mode directly, while a positive version also needs the
		// "temperature" flag to be true. A negative version passes neither test and leaves
		// NO_TEMPERATURE. For example, version "2" with the flag false returns NO_TEMPERATURE
		// whatever the mode is.
		if( tempver == 0 || (tempver > 0 && pref.getBoolean("temperature", false) == true) ) {
			// Any mode string not listed here, including the default "NONE", leaves type as
			// NO_TEMPERATURE.
			if( tempmode.equals("oilTemperature") ) {
				type = TemperatureConstant.OIL_TEMPERATURE;
			} else if( tempmode.equals("waterTemperature") ) {
				type = TemperatureConstant.WATER_TEMPERATURE;
			} else if( tempmode.equals("engineTemperature") ) {
				type = TemperatureConstant.ENGINE_TEMPERATURE;
			} else if( tempmode.equals("directOilTemperature") ) {
				type = TemperatureConstant.DIRECT_OIL_TEMPERATURE;
			} else if( tempmode.equals("directWaterTemperature") ) {
				type = TemperatureConstant.DIRECT_WATER_TEMPERATURE;
			} else if( tempmode.equals("directEngineTemperature") ) {
				type = TemperatureConstant.DIRECT_ENGINE_TEMPERATURE;
			}
		}

		return type;
	}

	@Override
	public Boolean showTemperature() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String tempmode = pref.getString("hasWaterTemperature", "NONE");
		Integer tempver = Integer.parseInt(pref.getString("hasTemperatureVersion", "0"));
		// Unlike whichTemperature, version 0 also requires a stored model. With no "enigma_model"
		// key, getModel returns null and the temperature is hidden; a positive version depends
		// only on the "temperature" flag.
		if( (getModel() != null && tempver == 0) || (tempver > 0 && pref.getBoolean("temperature", false) == true) )
			return true;
		return false;
	}

	@Override
	public Boolean showReplacer() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String replacer = pref.getString("hasReplacer", "NONE");
		Integer replacerver = Integer.parseInt(pref.getString("hasReplacerVersion", "0"));
		// "ALL" always shows the replacer, while "Version" defers to the device flag "replacer"
		// stored on connection.
		if( replacer.equals("ALL") ) {
			return true;
		} else if( replacer.equals("Version") ) {
			// The "replacer" key is not among those setModel writes or clears, so its value
			// survives model switches.
			return pref.getBoolean("replacer", false);
		}
		return false;
	}

	@Override
	public Boolean showLoopback() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( this );
		Boolean hasloopback = false;
		// Only the exact, case-sensitive string "YES" enables the feature, and every other value,
		// including the default "NO", returns false; the three getters below follow the same rule
		// with their own keys.
		if( preferences.getString("hasLoopback","NO").equals("YES") )
			hasloopback = true;
		return hasloopback;
	}

	@Override
	public Boolean showInjectionRate() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( this );
		Boolean hasinjectionrate = false;
		if( preferences.getString("hasInjectionRate","NO").equals("YES") )
			hasinjectionrate = true;
		return hasinjectionrate;
	}

	@Override
	public Boolean showReplacerSync() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads the "idleSync" key, so this result follows that model setting rather than any
		// replacer key.
		return pref.getString("idleSync","NO").equals("YES");
	}

	@Override
	public Boolean showVVA() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( this );
		Boolean hasvva = false;
		if( preferences.getString("hasVVA","NO").equals("YES") )
			hasvva = true;
		return hasvva;
	}

	@Override
	public Boolean showPitInLimit() {
		boolean pitinlimit = false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String hasPitInLimit = pref.getString("hasPitInLimit", "NO");
		if( hasPitInLimit.equals("YES") )
			pitinlimit = true;
		return pitinlimit;
	}

	@Override
	public String getEnigmaType() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns null when no model is stored, because setModel removes this key whenever loading
		// fails.
		return pref.getString("enigma_type", null);
	}

	@Override
	public int getMaxAvailabelVersion() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to 310 when the model data lacks "connectMaxVersion" or no model is stored.
		String max = pref.getString("connectMaxVersion", "310");
		return Integer.parseInt(max);
	}

	@Override
	public int maxEngineRPM() { return 16000; }

	@Override
	public int getTPS_LowDefault() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The throttle-position defaults and bounds come from model data. Without it, the low
		// range is 0 to 1023 with default 0, and the high range is 2048 to 4092 with default 2048.
		String val = pref.getString("tps_low_default", "0");
		return Integer.parseInt(val);
	}

	@Override
	public int getTPS_HiDefault() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("tps_hi_default", "2048");
		return Integer.parseInt(val);
	}

	@Override
	public int getTPS_LowUnder() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("tps_low_under", "0");
		return Integer.parseInt(val);
	}

	@Override
	public int getTPS_LowUpper() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("tps_low_upper", "1023");
		return Integer.parseInt(val);
	}

	@Override
	public int getTPS_HiUnder() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("tps_hi_under", "2048");
		return Integer.parseInt(val);
	}

	@Override
	public int getTPS_HiUpper() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("tps_hi_upper", "4092");
		return Integer.parseInt(val);
	}

	@Override
	public TemperatureConstant getTemperatureConstant() {
		// The table name is fixed and does not change with the stored model, unlike the
		// model-driven getters around it.
		return new TemperatureConstant(getApplicationContext(), "temperature-nmax");
	}

	@Override
	public int getMaxInjectionSub() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Without model data, injection substitution spans -7500 to 2500.
		String val = pref.getString("injectionSubMax", "2500");
		return Integer.parseInt(val);
	}

	@Override
	public int getMinInjectionSub() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("injectionSubMin", "-7500");
		return Integer.parseInt(val);
	}

	@Override
	public int getMaxInjectionSubForColor() {
		// The ForColor keys are stored separately from the plain limits. Their defaults match the
		// plain injection and ignition substitution defaults, but a model file may set them
		// differently.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("injectionSubMaxForColor", "2500");
		return Integer.parseInt(val);
	}

	@Override
	public int getMinInjectionSubForColor() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("injectionSubMinForColor", "-7500");
		return Integer.parseInt(val);
	}

	@Override
	public int getMaxIgnitionSub() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("ignitionSubMax", "200");
		return Integer.parseInt(val);
	}

	@Override
	public int getMinIgnitionSub() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("ignitionSubMin", "-200");
		return Integer.parseInt(val);
	}

	@Override
	public int getMaxIgnitionSubForColor() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("ignitionSubMaxForColor", "200");
		return Integer.parseInt(val);
	}

	@Override
	public int getMinIgnitionSubForColor() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("ignitionSubMinForColor", "-200");
		return Integer.parseInt(val);
	}

	@Override
	public int getMaxIgnitionFull() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Without model data, full ignition spans 0 to 700.
		String val = pref.getString("ignitionFullMax", "700");
		return Integer.parseInt(val);
	}

	@Override
	public int getMinIgnitionFull() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("ignitionFullMin", "0");
		return Integer.parseInt(val);
	}

	@Override
	public int getMaxIgnitionFullForColor() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// These color bounds default to -200 to 200, a different range from the 0 to 700 defaults
		// of getMaxIgnitionFull and getMinIgnitionFull.
		String val = pref.getString("ignitionFullMaxForColor", "200");
		return Integer.parseInt(val);
	}

	@Override
	public int getMinIgnitionFullForColor() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("ignitionFullMinForColor", "-200");
		return Integer.parseInt(val);
	}

	@Override
	public int getMaxDwellAdjust() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The dwell adjustment defaults to -100 to 100, and the full dwell setting to 0 to 200.
		String val = pref.getString("dwellSubMax", "100");
		return Integer.parseInt(val);
	}

	@Override
	public int getMinDwellAdjust() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("dwellSubMin", "-100");
		return Integer.parseInt(val);
	}

	@Override
	public int getMaxDwellSetting() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("dwellFullMax", "200");
		return Integer.parseInt(val);
	}

	@Override
	public int getMinDwellSetting() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("dwellFullMin", "0");
		return Integer.parseInt(val);
	}

	@Override
	public String getDwellInit() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The default is 32 comma-separated zeros. The string is returned as stored, without
		// parsing or checking how many values it holds.
		return pref.getString("dwellFullInit", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
	}

	@Override
	public int getMinVVA() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The switch range defaults to 5000 to 8000, and the fixed getInitVVA value of 6000 falls
		// inside it.
		String val = pref.getString("minVVASwitch", "5000");
		return Integer.parseInt(val);
	}

	@Override
	public int getMaxVVA() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("maxVVASwitch", "8000");
		return Integer.parseInt(val);
	}

	@Override
	public int getRPMWarning() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String val = pref.getString("RPMWarning", "0");
		return Integer.parseInt(val);
	}

	@Override
	public String getModelName() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// After setModel clears the keys, this returns "FREE TRIAL" because the key is gone.
		return pref.getString("model_name", "FREE TRIAL");
	}

	@Override
	public String getDataVersion() {
		return "2.0";
	}

	@Override
	public int getInitVVA() {
		return 6000;
	}

	@Override
	public int getNoRevLimitHis() {
		return 10;
	}

	@Override
	public int getSubFullSWRpm(String programDate) {
		// The programDate argument is ignored, so every date returns 8500.
		return 8500;
	}

	@Override
	public int getSubFullSWHis() {
		return 100;
	}

	@Override
	public String getModel() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns null until setModel has stored a model, and again after a failed or free-trial
		// selection; showTemperature relies on this null.
		return pref.getString("enigma_model", null);
	}

	@Override
	public void setModel(String enigmaModel) {
		// Lists every key that setModel writes or clears. Preference keys not listed here, such as
		// "temperature" and "replacer", are left untouched when the model changes.
		final String[] prefkey = {
			"enigma_model",
			"model_name",
			"enigma_type",
			"maker_name",
			"connectMinVersion",
			"connectMaxVersion",
			"hasPitInLimit",
			"hasTemperatureVersion",
			"hasWaterTemperature",
			"hasReplacer",
			"hasReplacerVersion",
			"idleSync",
			"hasLoopback",
			"hasInjectionRate",
			"hasVVA",
			"maxVVASwitch",
			"minVVASwitch",
			"RPMWarning",
			"injectionSubMax",
			"injectionSubMin",
			"injectionSubMaxForColor",
			"injectionSubMinForColor",
			"tps_low_default",
			"tps_hi_default",
			"tps_low_under",
			"tps_low_upper",
			"tps_hi_under",
			"tps_hi_upper",
			"resistanceWhenThermistor25",
			"thermistorB",
			"absoluteTempareture",
			"resistanceBetweenSourceAndThermistor",
			"vMaxAfterADConversion",
			"resistanceWhenEngineStop",
			"ignitionSubMax",
			"ignitionSubMin",
			"ignitionSubMaxForColor",
			"ignitionSubMinForColor",
			"dwellSubMax",
			"dwellSubMin",
			"ignitionFullMax",
			"ignitionFullMin",
			"ignitionFullMaxForColor",
			"ignitionFullMinForColor",
			"dwellFullMax",
			"dwellFullMin",
			"dwellFullInit"
		};

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = pref.edit();

		// Stays false when enigmaModel is null, when no entry matches, or when every matching file gives
		// null data; all of these cases fall through to the wipe below.
		boolean result = false;
		// A null model skips the lookup, so result stays false and the loop below wipes every key.
		if( enigmaModel != null ) {
			// listModel builds a new array from ZipUtil.fileList on each call. Entries whose model
			// is null never match.
			for( modelList item : listModel() ) {
				if( item.model != null && item.model.equals(enigmaModel) ) {
					// If getModelData returns null, the loop keeps searching later entries with
					// the same model.
					Map<String, String> mapData = ZipUtil.getModelData(item.filename);
					if( mapData != null ) {
						for( String key : prefkey ) {
							// A key missing from the file is removed, so its getter returns the
							// default rather than a previous model's value.
							if( mapData.containsKey(key) ) {
								ed.putString(key, mapData.get(key));
							} else {
								ed.remove(key);
							}
						}
						result = true;
						// The first entry with loadable data wins, and any later entries for the
						// same model are not read.
						break;
					}
				}
			}
		}

		if( !result ) {
			// Delete all keys at failed or free trial
			for( String key : prefkey ) {
				ed.remove(key);
			}
		}
		// commit applies the puts and removes together and writes them synchronously before
		// returning.
		ed.commit();

	}

	@Override
	public boolean isTrial() {
		return false;
	}

	@Override
	public modelList[] listModel() {
		List<modelList> list = ZipUtil.fileList(this);
		// Keeps one extra slot at index 0 for the free-trial choice; for example, three files give
		// an array of four, with the files at indexes 1 to 3.
		modelList[] array = new modelList[list.size() + 1];
		array[0] = new modelList(null, getString(R.string.model_select_free_trial), null, null, null);
		int i = 0;
		// Copies the files in the order fileList returns them, shifted up one place.
		for( ; i < list.size(); i++ ) {
			array[i + 1] = list.get(i);
		}
		return array;
	}

	@Override
	public PurchaseList[] listPurchase() {
		// A fixed table of four entries, built in code rather than read from preferences or model
		// files.
		PurchaseList[] hash = new PurchaseList[]{
				new PurchaseList("HONDA", "GROM JC75", "fpv335"),
				new PurchaseList("YAMAHA", "CYGNUS-X SED8J", "fpv213"),
				new PurchaseList("YAMAHA", "CYGNUS-X SEA5J", "fpv211"),
				new PurchaseList("HONDA", "GROM JC61", "fpv330")
		};
		return hash;
	}
}
