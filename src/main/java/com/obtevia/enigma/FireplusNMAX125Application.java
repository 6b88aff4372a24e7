/*
 * Provides the fixed settings for model code YF05 and names its data model "NMAX125" at data
 * version "2.0". Every override returns a constant and no fields exist, so call order does not
 * matter. getTemperatureConstant builds a new object on each call from the application context
 * with the "temperature-nmax" key, and water temperature is selected. The VVA display is on with
 * its own start and bounds, while the replacer and pit-in limit displays are off.
 */
package com.obtevia.enigma;

import com.obtevia.enigma.entity.TemperatureConstant;

public class FireplusNMAX125Application extends BaseApplication {

    @Override
    public Boolean showReplacer() {
        return false;
    }

    @Override
    public Boolean showPitInLimit() {
        return false;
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
        return new TemperatureConstant(getApplicationContext(), "temperature-nmax");
    }

    @Override
    public Boolean showVVA() { return true; }

    @Override
    public String[] getModels() {
        return new String[] { "YF05" };
    }

    @Override
    public int whichTemperature() {
        return TemperatureConstant.WATER_TEMPERATURE;
    }

    @Override
    public String getDataVersion() {
        return "2.0";
    }

    @Override
    public String getDataModelName() {
        return "NMAX125";
    }

    @Override
    public int getMaxInjectionSub() {
        return 2500;
    }
    @Override
    public int getMinInjectionSub() {
        return -7500;
    }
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
        return 650;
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
        return 384;
    }
    @Override
    public int getTPS_LowUpper(){
        return 1535;
    }
    @Override
    public int getTPS_LowUnder() { return 0; }

    @Override
    public int getTPS_HiDefault() { return 3603; }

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
        return 200;
    }

    @Override
    public int getInitVVA() {
        return 6000;
    }

    @Override
    public int getMaxVVA() {
        return 8000;
    }

    @Override
    public int getMinVVA() {
        return 5000;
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
