/*
 * Supplies one product's configuration to the rest of the app by overriding BaseApplication hooks,
 * mostly by reading strings from the default SharedPreferences and parsing them, with defaults
 * when a key is absent. setModel is the writer: for the chosen entry in listModel it reads the
 * model's map through ZipUtil.getModelData, extracts that archive's template data, and copies the
 * listed keys into preferences; when nothing applies, it removes them all. The getters reflect a
 * model only after setModel has committed; until then they give free-trial values such as "FREE
 * TRIAL" and a null model. This build also reports the fixed name "FICON" and always claims
 * template support.
 */
package com.obtevia.enigma;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtevia.enigma.entity.TemperatureConstant;
import com.obtevia.enigma.entity.modelList;

import java.util.ArrayList;
import java.util.Map;

public class FICONTYPEeApplication extends BaseApplication
{

    /**
     * One model per build: getModels returns a single empty string, and the model in use is read
     * from preferences by getModel.
     */
    @Override
    public Boolean isMultiModel() { return false; }

    @Override
    public String[] getModels()
    {
        return new String[] {""};
    }

    /**
     * Returns null in free trial, that is, before any model is set or after setModel clears the
     * keys.
     */
    @Override
    public String getModel() {
        return PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("enigma_model", null);
    }

    /**
     * "FREE TRIAL" is the fallback, which is what remains after setModel removes model_name.
     */
    @Override
    public String getModelName() {
        return PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("model_name", "FREE TRIAL");
    }

    /**
     * programDate is ignored, so the result is 8500 for any date.
     */
    @Override
    public int getSubFullSWRpm(String programDate)
    {
        return 8500;
    }

    @Override
    public boolean isTrial() { return false; }

    @Override
    public String getEnigmaType()
    {
        return PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("enigma_type", null);
    }

    /**
     * Returns 310 when connectMaxVersion is absent. A stored value that is not a decimal integer
     * makes parseInt throw NumberFormatException, as in every parsed getter here.
     */
    @Override
    public int getMaxAvailabelVersion()
    {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("connectMaxVersion", "310"));
    }

    @Override
    public String getApplicationName() { return "FICON"; }

    @Override
    public String getDataVersion() { return "1.0"; }

    @Override
    public int maxEngineRPM() { return 14000; }

    /**
     * Returns true unconditionally, even in free trial, when setModel has extracted no template.
     */
    @Override
    public Boolean hasTemplate() {
        return true;
    }

    /**
     * Only the exact string "YES" turns a flag on; any other value or a missing key gives false.
     * The same holds for every YES/NO flag below.
     */
    @Override
    public Boolean showPitInLimit() {
        return PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("hasPitInLimit", "NO").equals("YES");
    }

    /**
     * The TPS defaults are 0 and 2048, each at the bottom of its window: low 0 to 1023 and high
     * 2048 to 4092. A model may override any one key and keep the defaults for the others.
     */
    @Override
    public int getTPS_LowDefault() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("tps_low_default","0"));
    }

    @Override
    public int getTPS_HiDefault() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("tps_hi_default","2048"));
    }

    @Override
    public int getTPS_LowUnder() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("tps_low_under","0"));
    }

    @Override
    public int getTPS_LowUpper() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("tps_low_upper","1023"));
    }

    @Override
    public int getTPS_HiUnder() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("tps_hi_under","2048"));
    }

    @Override
    public int getTPS_HiUpper() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("tps_hi_upper","4092"));
    }


    /**
     * Values other than "ALL" and "Version", including the default "NONE", give false.
     */
    @Override
    public Boolean showReplacer() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this);
        String hasReplacer = preference.getString("hasReplacer", "NONE");
        Integer hasReplacerVersion = Integer.parseInt(preference.getString("hasReplacerVersion", "0"));
        if(hasReplacer.equals("ALL")) return true;
        // For "Version", the device flag "replacer" stored on connection is read.
        if(hasReplacer.equals("Version")) return preference.getBoolean("replacer", false);
        return false;
    }

    /**
     * Shows temperature when a model is selected and hasTemperatureVersion is 0 (its default), or
     * when the version is positive and the boolean "temperature" is true. With no model and
     * version 0, or with a negative version, the result is false.
     */
    @Override
    public Boolean showTemperature() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this);
        String hasTemperature = preference.getString("hasWaterTemperature", "NONE");
        Integer hasTemperatureVersion = Integer.parseInt(preference.getString("hasTemperatureVersion", "0"));
        if ((getModel() != null && hasTemperatureVersion == 0) || (hasTemperatureVersion > 0 && preference.getBoolean("temperature", false))) {
            return true;
        }
        return false;
    }

    /**
     * Turns the hasWaterTemperature string into a TemperatureConstant code once the version gate
     * passes, and this gate does not look at getModel. Example: version "0" with "oilTemperature"
     * returns OIL_TEMPERATURE, while version "1" with "temperature" false, or an unmatched string
     * such as "NONE", returns NO_TEMPERATURE.
     */
    @Override
    public int whichTemperature() {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this);
        String hasTemperature = preference.getString("hasWaterTemperature", "NONE");
        Integer hasTemperatureVersion = Integer.parseInt(preference.getString("hasTemperatureVersion", "0"));
        if(hasTemperatureVersion==0 || (hasTemperatureVersion>0 && preference.getBoolean("temperature", false)))
        {
            if (hasTemperature.equals("oilTemperature"))
                return TemperatureConstant.OIL_TEMPERATURE;
            if (hasTemperature.equals("waterTemperature"))
                return TemperatureConstant.WATER_TEMPERATURE;
            if (hasTemperature.equals("engineTemperature"))
                return TemperatureConstant.ENGINE_TEMPERATURE;
            if (hasTemperature.equals("directOilTemperature"))
                return TemperatureConstant.DIRECT_OIL_TEMPERATURE;
            if (hasTemperature.equals("directWaterTemperature"))
                return TemperatureConstant.DIRECT_WATER_TEMPERATURE;
            if (hasTemperature.equals("directEngineTemperature"))
                return TemperatureConstant.DIRECT_ENGINE_TEMPERATURE;
        }
        return TemperatureConstant.NO_TEMPERATURE;
    }

    /**
     * Creates a fresh TemperatureConstant named "temperature-nmax" from the application context on
     * each call.
     */
    @Override
    public TemperatureConstant getTemperatureConstant()
    {
        return new TemperatureConstant(getApplicationContext(), "temperature-nmax");
    }

    /**
     * Defaults span -2500 to 2500. The ForColor variants use their own keys, so a model can give
     * the color range bounds that differ from these limits.
     */
    @Override
    public int getMaxInjectionSub()
    {
        return Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("injectionSubMax","2500"));
    }

    @Override
    public int getMinInjectionSub()
    {
        return Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("injectionSubMin","-2500"));
    }

    @Override
    public int getMaxInjectionSubForColor()
    {
        return Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("injectionSubMaxForColor","2500"));
    }

    @Override
    public int getMinInjectionSubForColor()
    {
        return Integer.parseInt( PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("injectionSubMinForColor","-2500"));
    }

    @Override
    public Boolean showVVA() {
        return PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("hasVVA", "NO").equals("YES");
    }

    /**
     * Always 6000, inside the default 5000 to 8000 switch range, but it does not follow a model's
     * minVVASwitch or maxVVASwitch.
     */
    @Override
    public int getInitVVA() { return 6000; }

    @Override
    public int getMinVVA()
    {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("minVVASwitch", "5000"));
    }

    @Override
    public int getMaxVVA()
    {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("maxVVASwitch", "8000"));
    }

    @Override
    public int getRPMWarning()
    {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("RPMWarning", "0"));
    }

    @Override
    public int getNoRevLimitHis() { return 10; }

    @Override
    public int getSubFullSWHis() { return 100; }

    @Override
    public Boolean showLoopback()
    {
        return PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("hasLoopback", "NO").equals("YES");
    }

    @Override
    public Boolean showInjectionRate()
    {
        return PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("hasInjectionRate", "NO").equals("YES");
    }

    @Override
    public Boolean showReplacerSync()
    {
        return PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this).getString("idleSync", "NO").equals("YES");
    }

    /**
     * The free-trial entry with a null model always sits at index 0, and ZipUtil.fileList's
     * archives follow in order. Two archives give a three-entry array.
     */
    @Override
    public modelList[] listModel()
    {
        ArrayList<modelList> list = ZipUtil.fileList(FICONTYPEeApplication.this);
        modelList[] array = new modelList[1 + list.size()];
        array[0] = new modelList(null,getString(R.string.model_select_free_trial),null,null,null);
        for(int i=0;i<list.size();i++)
        {
            array[i+1] = list.get(i);
        }

        return array;
    }

    @Override
    public void setModel(String enigmaModel)
    {
        // setModel writes or removes exactly these keys and leaves other preferences alone. The
        // "replacer" and "temperature" booleans read by the getters are not among them.
        String keys[] = {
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

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(FICONTYPEeApplication.this);
        // Writes and removals accumulate on this editor and apply together at commit.
        SharedPreferences.Editor editor = preference.edit();
        boolean found=false;
        if(enigmaModel != null) {
            for (modelList model : listModel()) {
                if (model.model != null && model.model.equals(enigmaModel)) {
                    // A null map skips this entry with found still false, so neither templates nor
                    // keys come from it, and the search continues.
                    Map<String, String> config = ZipUtil.getModelData(model.filename);
                    if (config != null) {
                        // Templates are extracted only for the model whose data is applied.
                        ZipUtil.dataExtract(FICONTYPEeApplication.this,model.filename,"template","");
                        for (String key : keys) {
                            // Keys absent from the archive are removed, back to their defaults.
                            if (config.containsKey(key))
                                editor.putString(key, config.get(key));
                            else
                                editor.remove(key);
                        }
                        found = true;
                        break;
                    }
                }
            }
        }
        // A null enigmaModel, no match or no readable data clears every listed key, which returns the
        // app to free-trial defaults.
        if(!found)
        {
            // This path clears preferences only; it does not remove template data extracted by an
            // earlier call.
            for (String key : keys)
                editor.remove(key);
        }
        // commit writes synchronously, so getters called after setModel returns see the new
        // values.
        editor.commit();
    }


    /**
     * A new five-entry array is built on each call, so the caller may change it freely.
     */
    @Override
    public PurchaseList[] listPurchase()
    {
        PurchaseList[] list = new PurchaseList[] {
                new PurchaseList("HONDA","GROM JC61","evt330"),
                new PurchaseList("HONDA","GROM JC75","evt335"),
                new PurchaseList("HONDA","MONKEY125 JB02","evt380"),
                new PurchaseList("HONDA","CUB110 JA44","evt375"),
                new PurchaseList("HONDA","CUB125 JA48","evt377")
        };
        return list;
    }
}
