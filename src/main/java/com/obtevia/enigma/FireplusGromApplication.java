/*
 * Gives model code HF01 its fixed settings through overrides that each return a constant, and
 * names its data model "GROM" at data version "2.0". No fields are held, so the methods may be
 * called in any order. getTemperatureConstant alone builds a new object on each call from the
 * application context, keyed "temperature-pcx", a key FireplusMonkeyApplication also uses.
 * Replacer, temperature and pit-in limit displays are enabled, and oil temperature is the reading
 * chosen.
 */
package com.obtevia.enigma;

import com.obtevia.enigma.entity.TemperatureConstant;

public class FireplusGromApplication extends BaseApplication {

    @Override
    public Boolean showReplacer() {
        return true;
    }

    @Override
    public Boolean showTemperature() {
        return true;
    }

    /**
     * Change this definition only when the model has the temperature sensor
     */
    @Override
    public TemperatureConstant getTemperatureConstant() {
        return new TemperatureConstant(getApplicationContext(), "temperature-pcx");
    }

    @Override
    public String[] getModels() {
        return new String[] { "HF01" };
    }
    @Override
    public Boolean showPitInLimit() {
        return true;
    }

    @Override
    public int whichTemperature() {
        return TemperatureConstant.OIL_TEMPERATURE;
    }

    @Override
    public String getDataVersion() {
        return "2.0";
    }

    @Override
    public String getDataModelName() {
        return "GROM";
    }

    @Override
    public int getMaxInjectionSub() {
        return 2500;
    }
    @Override
    public int getMinInjectionSub() {
        return -7500;
    }
    /**
     * The maximum dwell setting is 200 here, double the 100 returned for YF04.
     */
    @Override
    public int getMaxDwellSetting() {
        return 200;
    }
    @Override
    public int getMinDwellSetting() {
        return 0;
    }

    @Override
    public int getMaxDwellAdjust() {
        return 100;
    }
    @Override
    public int getMinDwellAdjust() {
        return -100;
    }

    @Override
    public int getMaxIgnitionFull() {
        return 700;
    }
    @Override
    public int getMaxIgnitionSub() { return 200; }
    @Override
    public int getMinIgnitionFull() {
        return 0;
    }
    @Override
    public int getMinIgnitionSub() { return -200; }


    @Override
    public int getTPS_LowDefault() {
        // The low default 423 lies within 0..1535 and the high default 3581 within 2560..4000;
        // keep each default inside its bounds when editing them.
        return 423;
    }
    @Override
    public int getTPS_LowUpper(){
        return 1535;
    }
    @Override
    public int getTPS_LowUnder() { return 0; }

    @Override
    public int getTPS_HiDefault() { return 3581; }

    @Override
    public int getTPS_HiUpper(){
        return 4000;
    }

    @Override
    public int getTPS_HiUnder() {
        return 2560;
    }

    @Override
    public int getSubFullSWRpm(String programDate) {
        return 8500;
    }

    @Override
    public int getSubFullSWHis() {
        return 100;
    }
    @Override
    public int getNoRevLimitHis() {
        return 10;
    }

    @Override
    public int getMaxAvailabelVersion() {
        return 210;
    }


    @Override
    public boolean isTrial() {
        return false;
    }

    @Override
    public int maxEngineRPM() {
        return 16000;
    }

}
