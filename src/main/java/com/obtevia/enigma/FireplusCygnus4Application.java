/*
 * Supplies fixed per-model settings for the single model code YF04 by overriding base application
 * hooks with constants. No fields are kept and every method returns the same value each time, so
 * the calls can come in any order. Only getTemperatureConstant builds an object, from the
 * application context and the "temperature-cygnus" key, so it needs a context to be available. The
 * replacer and temperature views are switched on, and oil temperature is the reading selected.
 */
package com.obtevia.enigma;

import com.obtevia.enigma.entity.TemperatureConstant;

public class FireplusCygnus4Application extends BaseApplication {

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
        // A new instance is built on every call, so two calls never return the same object.
        return new TemperatureConstant(getApplicationContext(), "temperature-cygnus");
    }

    @Override
    public String[] getModels() {
        return new String[] { "YF04" };
    }

    @Override
    public int whichTemperature() {
        return TemperatureConstant.OIL_TEMPERATURE;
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
        return 100;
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
    public int getMaxIgnitionFull() { return 650; }
    @Override
    public int getMaxIgnitionSub() {
        return 200;
    }
    @Override
    public int getMinIgnitionFull() {
        return 0;
    }
    @Override
    public int getMinIgnitionSub() {
        return -200;
    }

    @Override
    public int getTPS_LowDefault() {
        // The low default 568 sits between the under value 401 and the upper value 982, and the
        // high triple keeps the same order (3104 < 3292 < 3849); keep each default inside its pair
        // when changing a bound.
        return 568;
    }
    @Override
    public int getTPS_LowUpper() {
        return 982;
    }
    @Override
    public int getTPS_LowUnder() {
        return 401;
    }
    @Override
    public int getTPS_HiDefault() {
        return 3292;
    }
    @Override
    public int getTPS_HiUpper() {
        return 3849;
    }
    @Override
    public int getTPS_HiUnder() {
        return 3104;
    }

    @Override
    public int getSubFullSWRpm(String programDate) {
        return 7500;
    }

    @Override
    public int getSubFullSWHis() {
        return 100;
    }
    @Override
    public int getNoRevLimitHis() { return 10; }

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
