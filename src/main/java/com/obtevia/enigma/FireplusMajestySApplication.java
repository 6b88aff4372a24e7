/*
 * Defines the fixed per-model values for model code YF02 through overrides that each return a
 * constant, with no fields and no required order between calls. getTemperatureConstant creates a
 * fresh object from the application context using the "temperature-majesty" key. whichTemperature
 * selects water rather than oil temperature, unlike the YF04, HF01 and HF03 classes. Replacer and
 * temperature displays are switched on.
 */
package com.obtevia.enigma;

import com.obtevia.enigma.entity.TemperatureConstant;

public class FireplusMajestySApplication extends BaseApplication {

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
        return new TemperatureConstant(getApplicationContext(), "temperature-majesty");
    }

    @Override
    public String[] getModels() {
        return new String[] { "YF02" };
    }
    @Override
    public int whichTemperature() {
        return TemperatureConstant.WATER_TEMPERATURE;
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
    public int getNoRevLimitHis() {
        return 10;
    }

    @Override
    public int getSubFullSWHis() {
        return 100;
    }

    @Override
    public int getSubFullSWRpm(String programDate) {
        // Returns 8000 whatever programDate holds, between the 7500 of YF04 and the 8500 of HF01,
        // HF03 and YF05.
        return 8000;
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
    public int getMinIgnitionFull() {
        return 0;
    }

    @Override
    public int getMaxIgnitionSub() {
        return 200;
    }

    @Override
    public int getMinIgnitionSub() {
        return -200;
    }

    @Override
    public int getTPS_LowDefault() {
        // The low default 522 lies in 0..1535 and the high default 3188 in 2560..4000, the same
        // bounds as the HF01, HF03 and YF05 classes use.
        return 522;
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
        return 3188;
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
