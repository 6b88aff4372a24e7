/*
 * Describes one fixed product configuration. Every override here returns a constant and reads no
 * preferences, so the values do not depend on any model selection. Other hooks fall back to
 * BaseApplication.
 */
package com.obtevia.enigma;

import com.obtevia.enigma.entity.TemperatureConstant;

public class FireplusCygnus23Application extends BaseApplication
{
    /**
     * The only model offered is "YF00".
     */
    @Override
    public String[] getModels()
    {
        return new String[]{"YF00"};
    }

    @Override
    public Boolean showReplacer()
    {
        return true;
    }

    @Override
    public Boolean showTemperature()
    {
        return true;
    }

    @Override
    public int whichTemperature()
    {
        return TemperatureConstant.OIL_TEMPERATURE;
    }

    /**
     * Constructs a new TemperatureConstant named "temperature-cygnus" on each call.
     */
    @Override
    public TemperatureConstant getTemperatureConstant()
    {
        return new TemperatureConstant(getApplicationContext(), "temperature-cygnus");
    }

    @Override
    public int maxEngineRPM()
    {
        return 16000;
    }

    @Override
    public int getMaxAvailabelVersion()
    {
        return 210;
    }

    @Override
    public int getMaxIgnitionFull()
    {
        return 650;
    }

    @Override
    public int getMinIgnitionFull()
    {
        return 0;
    }

    @Override
    public int getMaxIgnitionSub()
    {
        return 200;
    }

    @Override
    public int getMinIgnitionSub()
    {
        return -200;
    }

    @Override
    public int getMaxInjectionSub()
    {
        return 2500;
    }

    /**
     * The injection sub range is asymmetric, from -7500 to 2500.
     */
    @Override
    public int getMinInjectionSub()
    {
        return -7500;
    }

    @Override
    public int getMaxDwellSetting()
    {
        return 100;
    }

    @Override
    public int getMinDwellSetting()
    {
        return 0;
    }

    @Override
    public int getMaxDwellAdjust()
    {
        return 100;
    }

    @Override
    public int getMinDwellAdjust()
    {
        return -100;
    }

    @Override
    public int getNoRevLimitHis()
    {
        return 10;
    }

    /**
     * Each TPS default lies inside its window: 3292 within 3104 to 3849, and 568 within 401 to
     * 982.
     */
    @Override
    public int getTPS_HiDefault()
    {
        return 3292;
    }

    @Override
    public int getTPS_LowDefault()
    {
        return 568;
    }

    @Override
    public int getTPS_HiUnder()
    {
        return 3104;
    }

    @Override
    public int getTPS_HiUpper()
    {
        return 3849;
    }

    @Override
    public int getTPS_LowUnder()
    {
        return 401;
    }

    @Override
    public int getTPS_LowUpper()
    {
        return 982;
    }

    @Override
    public int getSubFullSWHis()
    {
        return 100;
    }

    /**
     * programDate is unused, so the value is 8000 for every date.
     */
    @Override
    public int getSubFullSWRpm(String programDate)
    {
        return 8000;
    }

    @Override
    public String getDataVersion()
    {
        return "2.0";
    }

    @Override
    public boolean isTrial() { return false; }
}
