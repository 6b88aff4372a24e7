/*
 * Holds the fixed settings for model code HF03 and names its data model "MONKEY" at data version
 * "2.0", each override returning a constant with no shared state or call order.
 * getTemperatureConstant builds a new object per call from the application context with the
 * "temperature-pcx" key, the same key as the HF01 class. Oil temperature is selected, and
 * replacer, replacer sync and temperature displays are on while the pit-in limit display is off.
 */
package com.obtevia.enigma;

import com.obtevia.enigma.entity.TemperatureConstant;

public class FireplusMonkeyApplication extends BaseApplication {

    @Override
    public Boolean showReplacer() {
        return true;
    }

    /**
     * Among the model classes in this set, only this one overrides replacer sync, and it turns it
     * on.
     */
    @Override
    public Boolean showReplacerSync() { return true; }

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
        return new String[] { "HF03" };
    }

    @Override
    public Boolean showPitInLimit() {
        return false;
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
        return "MONKEY";
    }

    @Override
    public int getMaxInjectionSub() { return 2500; }
    @Override
    public int getMinInjectionSub() {
        return -7500;
    }
    @Override
    public int getMaxDwellSetting() {
        return 200;
    }
    @Override
    public int getMinDwellSetting() { return 0; }

    @Override
    public int getMaxDwellAdjust() {
        return 100;
    }
    @Override
    public int getMinDwellAdjust() { return -100; }

    @Override
    public int getMaxIgnitionFull() {
        return 700;
    }
    @Override
    public int getMaxIgnitionSub() {
        return 200;
    }
    @Override
    public int getMinIgnitionFull() {
        return 0;
    }
    @Override
    public int getMinIgnitionSub() { return -200; }


    @Override
    public int getTPS_LowDefault() {
        return 409;
    }

    @Override
    public int getTPS_LowUpper() {
        return 1535;
    }

    @Override
    public int getTPS_LowUnder() {
        return 0;
    }

    @Override
    public int getTPS_HiDefault() {
        return 3653;
    }

    @Override
    public int getTPS_HiUpper() {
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
