/*
 * Supplies per-model settings, mostly read from the default SharedPreferences after setModel has
 * copied them from a model's data package. Most getters parse stored strings and fall back to a
 * built-in default when a key is absent, and feature flags are "YES"/"NO" strings. A few values
 * are fixed constants. listModel builds the selectable list with the free-trial entry first.
 * setModel either copies the chosen model's known keys or, when no model matches, removes them all
 * so every getter returns its default.
 */
package com.obtevia.enigma;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtevia.enigma.entity.TemperatureConstant;
import com.obtevia.enigma.entity.modelList;

import java.util.ArrayList;
import java.util.Map;

public class EnigmaLCApplication extends BaseApplication {
    /**
     * Single-model app, so DwellActivity's doInitData leaves the title as loadData set it.
     */
    public Boolean isMultiModel(){ return false; }

    public String[] getModels(){
        // A one-element array holding an empty string.
        return new String[] {""};
    }

	public String getModel(){ 
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Null until setModel has stored a model; showTemperature relies on this to tell whether a
		// model is selected.
		return preferences.getString("enigma_model", null);
	}

	public String getModelName(){
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getString("model_name", "FREE TRIAL");
	}

	public String getEnigmaType(){ 
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getString("enigma_type", null);
	}

	public int getMaxAvailabelVersion(){ 
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Numbers are stored as strings; Integer.parseInt throws NumberFormatException if a stored
		// value is not a decimal integer.
		return Integer.parseInt(preferences.getString("connectMaxVersion","300"));
	}

	public Boolean showVVA(){
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);	 
		String useVVAstr = preferences.getString("hasVVA","NO");
		// True only for exactly "YES", case-sensitive; a missing key reads as "NO".
		return useVVAstr.equals("YES");
	}

	public Boolean showPitInLimit(){
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String hasPitInLimit = preferences.getString("hasPitInLimit", "NO"); 
		return hasPitInLimit.equals("YES");
	}    

	/**
	 * The TPS defaults and ranges come from the model data; without it they are 0 and 1023 for the
	 * low range and 2048 and 4095 for the high range.
	 */
	public int getTPS_LowDefault(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("tps_low_default", "0"));
	}

	public int getTPS_HiDefault(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("tps_hi_default", "2048"));
	}

	public int getTPS_LowUnder(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("tps_low_under", "0"));
	}

	public int getTPS_LowUpper(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("tps_low_upper", "1023"));
	}

	public int getTPS_HiUnder(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("tps_hi_under", "2048"));
	}

	public int getTPS_HiUpper(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("tps_hi_upper", "4095"));
	}

	public int getMaxInjectionSub(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Injection bounds default to plus and minus 2500 when the model supplies none.
		return Integer.parseInt(preferences.getString("injectionSubMax", "2500"));
	}

	public int getMinInjectionSub(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("injectionSubMin", "-2500"));
	}

	public int getMaxInjectionSubForColor(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("injectionSubMaxForColor", "2500"));
	}

	public int getMinInjectionSubForColor(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("injectionSubMinForColor", "-2500"));
	}

    public int maxEngineRPM() {
        // Fixed value, not read from preferences.
        return 14000;
    }

    public int getMinVVA(){ 
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("minVVASwitch","5000")); 
	}

	public int getMaxVVA(){ 
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("maxVVASwitch","8000")); 
	}

	public int getRPMWarning(){ 
		SharedPreferences  preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(preferences.getString("RPMWarning","0")); 
	}

    public Boolean showReplacer(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String hasReplacer = preferences.getString("hasReplacer", "NONE");
        Integer replacerVersion = Integer.parseInt(preferences.getString("hasReplacerVersion","0"));

        // "ALL" enables the replacer outright; "Version" defers to a stored boolean; any other
        // value, including the default "NONE", disables it.
        if (hasReplacer.equals("ALL")){
            return true;
        }

        if (hasReplacer.equals("Version")) {
            return preferences.getBoolean("replacer", false);
        } else {
            return false;
        }
    }

    public Boolean showReplacerSync(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String idleSync = preferences.getString("idleSync","NO");
        // True only for an exact "YES"; a missing key reads as "NO".
        if(idleSync.equals("YES")){
            return true;
        } else {
            return false;
        }

    }

	public Boolean showLoopback(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		String Loopback = preferences.getString("hasLoopback","NO");
		if(Loopback.equals("YES")){
		    return true;
		} else {
			return false;	
		}

	}

	public Boolean showInjectionRate(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		String hasIRate = preferences.getString("hasInjectionRate","NO");
		if(hasIRate.equals("YES")){
		    return true;
		} else {
			return false;	
		}

	}

    public Boolean showTemperature(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String hasTemperature = preferences.getString("hasWaterTemperature", "NONE");
        Integer temperatureVersion =
                Integer.parseInt(preferences.getString("hasTemperatureVersion","0"));

        // True when a model is selected and the version is 0, or when the version is above 0 and
        // the "temperature" flag is set. Example: version "2" with the flag set gives true even
        // with no model.
        if((getModel() != null && temperatureVersion == 0)
                || (temperatureVersion > 0 && preferences.getBoolean("temperature",false))) {
            return true;
        } else {
            return false;
        }
    }

	public int whichTemperature(){
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String hasTemperature = preferences.getString("hasWaterTemperature", "NONE");
        Integer temperatureVersion =
                Integer.parseInt(preferences.getString("hasTemperatureVersion","0"));

        // Returns 2 for oil, 1 for water, and 0 for anything else or when the version gate fails.
        // Unlike showTemperature, version 0 passes here without a selected model.
        if(temperatureVersion == 0 || (temperatureVersion > 0 && preferences.getBoolean("temperature",false))) {
            if (hasTemperature.equals("oilTemperature")) {
                return TemperatureConstant.OIL_TEMPERATURE;
            }
            if (hasTemperature.equals("waterTemperature")) {
                return TemperatureConstant.WATER_TEMPERATURE;
            }
        }
        return TemperatureConstant.NO_TEMPERATURE;
	}

    public TemperatureConstant getTemperatureConstant(){
        // A new instance is built on every call from the "temperature-nmax" entry.
        return new TemperatureConstant(this.getApplicationContext(), "temperature-nmax");
    }

    public int getInitVVA(){
        return 6000;
    }

    public int getNoRevLimitHis(){
        return 10;
    }

    public int getSubFullSWHis(){
        return 100;
    }

    public int getSubFullSWRpm(String programDate){
        return 8500;
    }

	public PurchaseList[] listPurchase(){
		// One fixed purchasable entry.
		PurchaseList[] array = {new PurchaseList("HONDA","CROSS CUB 110","ebd370")};
		return array;
	}

	public String getDataVersion(){
		return "1.0";
	}

	public modelList[] listModel(){
		// The result has list.size()+1 slots: index 0 is the free-trial entry with a null model,
		// followed by the packaged models in ZipUtil's order.
		ArrayList<modelList> list = ZipUtil.fileList(this);
		modelList[] array = new modelList[list.size()+1];
		array[0] = new modelList(null, this.getString(R.string.model_select_free_trial), null, null, null);

		for(int i = 0; i < list.size() ; i++){
			array[i+1] = list.get(i);
		}
		return array;
	}

	public boolean isTrial(){ return false; }

	/**
	 * Copies only the keys in entries. The first listed model whose name matches and whose data
	 * loads wins.
	 */
	public void setModel(String enigmaModel){ 
		String[] entries = {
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
                "resistanceWhenEngineStop"
		};
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		// A null value, no match, or a match whose data fails to load all fall through to clearing
		// every key.
		if (enigmaModel != null){
			for(modelList item : this.listModel()){
				if (item.model != null && item.model.equals(enigmaModel)){
					// copy the model's data into the preferences
					Map<String,String> data =
							ZipUtil.getModelData(item.filename);
					if (data != null){
						for(String key : entries){
							// Keys missing from the model data are removed, so their getters
							// return the defaults rather than the previous model's values.
							if(data.containsKey(key)){
								editor.putString(key,data.get(key));
							} else {
								editor.remove(key);
							}
						}
						// commit writes synchronously, and the return skips the clearing below.
						editor.commit();
						return;
					}
				}
			}	
		}

		// no matching model: clear all model settings
		for(String key : entries){
			// After clearing, every getter returns its default and getModel returns null.
			editor.remove(key);
		}
		editor.commit();
	}
}
