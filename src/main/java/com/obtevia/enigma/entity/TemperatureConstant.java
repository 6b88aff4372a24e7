/*
 * Converts a raw analog reading from a thermistor voltage divider into degrees using the
 * B-parameter equation, and smooths raw readings with a clamped moving average. The constructor
 * loads six constants from the default shared preferences, or from a JSON asset when the
 * preferences hold no positive 25 degree resistance; temperatureWithVolt reads only those fields.
 * balanceVold does not use the constants: the caller keeps the returned average and passes it back
 * in with the next reading.
 */
package com.obtevia.enigma.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import com.obtevia.enigma.Logger;

public class TemperatureConstant {

	static final float	MAX_VOLT = 4095f;
	static final float	MIN_VOLT = 50f;
	static final String LOG_TAG = "TemperatureConstant";

	public float	resistanceWhenThermistor25;
	public float	thermistorB;
	public float	absoluteTempareture;
	public float	resistanceBetweenSourceAndThermistor;
	public float	vMaxAfterADConversion;
	public float	resistanceWhenEngineStop;
	protected Context context;
	private String name;
	
	/**
	 * Preferences are read here, so a change made later takes effect only in a newly built
	 * instance. When they hold no 25 degree resistance (no model file set one), the constants
	 * come from the asset named name + ".json".
	 */
	public TemperatureConstant(Context context, String name) {
		super();
		this.context = context;
		this.name = name;
		// This call sits outside the try, so a preference string that is not a number makes
		// parseFloat throw NumberFormatException out of the constructor.
		setPropertiesWithSharedPreferences(context);
		if(resistanceWhenThermistor25 <= 0) {
			// A missing asset, bad JSON or absent required key is only logged; fields are assigned
			// one at a time, so a key missing part way leaves the earlier fields from JSON and the
			// later ones from preferences.
			try {
				setPropertiesWithJson(readJsonObject());
			} catch (Exception e) {
				Logger.e(LOG_TAG, "no constants in " + filename(), e);
			}
		}
	}
	
	/**
	 * Returns 0 when the 25 degree resistance or B constant is not positive, that is when neither
	 * preferences nor the asset gave one.
	 */
	public float temperatureWithVolt(float v, boolean ignoreStoped) {
		
		if(resistanceWhenThermistor25 <= 0 || thermistorB <= 0)
			return 0;
		
		float rth;
		// The reading is taken as the thermistor's share of a divider, v / vMax = Rth / (Rseries +
		// Rth), which solves to Rth = Rseries / (vMax / v - 1); resistanceWhenEngineStop replaces
		// the series resistor only when it is positive and ignoreStoped is false, and the -1
		// default fails that test.
		if(ignoreStoped || !(resistanceWhenEngineStop > 0))
			rth = resistanceBetweenSourceAndThermistor / (vMaxAfterADConversion / v - 1);
		else
			rth = resistanceWhenEngineStop / (vMaxAfterADConversion / v - 1);
		
		// This is 1/T = ln(Rth/R25)/B + 1/(T0 + 25) with T0 = absoluteTempareture. With vMax 4092,
		// series 1500 and R25 1500, v = 2046 gives Rth = 1500, ln(1) = 0 and a result of about 25;
		// with v equal to vMax the divisor is 0, Rth becomes infinite and the result is
		// -absoluteTempareture.
		float temp = 1 / thermistorB * (float)Math.log(rth / resistanceWhenThermistor25) + 1 / (absoluteTempareture + 25);
		return 1 / temp - absoluteTempareture;
	}
	
	private void setPropertiesWithSharedPreferences(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The "000" default parses to 0, which makes the constructor fall back to the JSON asset.
		resistanceWhenThermistor25 = Float.parseFloat(preferences.getString("resistanceWhenThermistor25", "000"));
		thermistorB = Float.parseFloat(preferences.getString("thermistorB", "4100"));
		absoluteTempareture = Float.parseFloat(preferences.getString("absoluteTempareture", "273.15"));
		resistanceBetweenSourceAndThermistor = Float.parseFloat(preferences.getString("resistanceBetweenSourceAndThermistor", "1500"));
		vMaxAfterADConversion = Float.parseFloat(preferences.getString("vMaxAfterADConversion", "4092"));
		resistanceWhenEngineStop = Float.parseFloat(preferences.getString("resistanceWhenEngineStop", "-1"));
	}
	
	private void setPropertiesWithJson(JSONObject json) throws JSONException {
		resistanceWhenThermistor25 = (float)json.getDouble("resistanceWhenThermistor25");
		thermistorB = (float)json.getDouble("thermistorB");
		absoluteTempareture = (float)json.getDouble("absoluteTempareture");
		resistanceBetweenSourceAndThermistor = (float)json.getDouble("resistanceBetweenSourceAndThermistor");
		vMaxAfterADConversion = (float)json.getDouble("vMaxAfterADConversion");
		// Optional key; -1 keeps temperatureWithVolt on the series resistor.
		if(json.has("resistanceWhenEngineStop"))
			resistanceWhenEngineStop = (float)json.getDouble("resistanceWhenEngineStop");
		else
			resistanceWhenEngineStop = -1f;
	}

	private JSONObject readJsonObject() throws IOException, JSONException {
    	AssetManager am = context.getResources().getAssets();
        BufferedReader reader = null;
        
        try {
        	char[] in = new char[256];
        	int read = 0;
        	StringBuffer sb = new StringBuffer();
        	
        	InputStream is = am.open(filename());
        	reader = new BufferedReader(new InputStreamReader(is));
            while (0 < (read = reader.read(in))) {
                sb.append(in, 0, read);
            }
            return (new JSONObject(sb.toString()));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
	}
	
	   private String filename() {
		        return name+".json";
	    }
	

	public static final int		NO_TEMPERATURE = 0;
	public static final int		WATER_TEMPERATURE = 1;
	public static final int		OIL_TEMPERATURE = 2;
	public static final int		ENGINE_TEMPERATURE = 3;
	public static final int  	DIRECT_WATER_TEMPERATURE = 4;
	public static final int  	DIRECT_OIL_TEMPERATURE = 5;
	public static final int  	DIRECT_ENGINE_TEMPERATURE = 6;
	
	public float balanceVold(float voltIn, float voltAverage) {
		if(voltIn < MIN_VOLT) {
			voltIn = MIN_VOLT;
		}
		if(voltIn > MAX_VOLT) {
			voltIn = MAX_VOLT;
		}
		// A non-positive or NaN average, as on a first call, is seeded with the clamped reading,
		// so that call returns the reading itself.
		if(!(voltAverage > 0)) {
			voltAverage = voltIn;
		}
		// The average moves a tenth of the way toward the reading: average 1000 and reading 2000
		// give 1100, and average 5000 with reading 4095 gives 4909.5, which the second clamp
		// brings down to 4095.
		float result = voltAverage + (voltIn - voltAverage) * 0.1f; // 平均値をつくる。
		if(result < MIN_VOLT) {
			result = MIN_VOLT;
		}
		if(result > MAX_VOLT) {
			result = MAX_VOLT;
		}
		return result;
	}
}
