/*
 * Extends the Android Application object to keep state for the app's lifetime and to describe the
 * supported vehicle models. Subclasses supply the model codes and the device limits through the
 * abstract methods, and the overridable getters give default ranges. The model chosen on
 * multi-model builds is stored in the default SharedPreferences and read back by getModel, and the
 * static tables turn a model code into a display name or a maker. ApplicationStatus is restored
 * from a private serialized file in onCreate and written back in onTerminate, which also ends the
 * Bluetooth link.
 */
package com.obtevia.enigma;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtevia.android.bluetooth.BluetoothConnection;
import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.widget.TableView;
import com.obtevia.enigma.device.RequestDisconnection;
import com.obtevia.enigma.device.entity.DeviceParameters;
import com.obtevia.enigma.entity.ApplicationStatus;
import com.obtevia.enigma.entity.TemperatureConstant;
import com.obtevia.enigma.entity.modelList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseApplication extends Application {

    public static final String LOG_TAG = "MyApplicaton";

    private static final String PREF_KEY = "preference";
    SharedPreferences preferences;
    /**
     * Public fields on the Application instance, so any component holding it can read and change
     * them.
     */
    public Set<TableView.Selected> selectedSetOnSheet;
    /**
     * Starts at 1.0, meaning no zoom.
     */
    public float scaleFactorOfSheet = 1.0f;
    public BluetoothDevice device;
    public ApplicationStatus applicationStatus;
    protected boolean readingStatus = false;
    protected boolean paused = false;
    public BluetoothConnection bluetoothConnection;
    public String connectionSocketNo;
    public DeviceParameters deviceParameters;
    protected Class prevActivity = null;
    /**
     * Builds a new array on each call, so a caller that changes it affects no other caller.
     */
    public String[] getMakers() {
        return new String[]{"YAMAHA", "HONDA","SUZUKI"};
    }
    public abstract String[] getModels();
    public abstract boolean isTrial();
    /**
     * Reads the model code through getModel and looks up its display name. When no model has been
     * saved yet, it falls back to the first entry of getModels(). For example, with no "Model"
     * preference and getModels() returning {"HW01", "H002"}, the result is "GROM".
     */
    public String getModelName(){
        String model = getModel();
        if(model != null) {
            return modelToModelNameMap.get(model);
        }
        else{
            return modelToModelNameMap.get(getModels()[0]);
        }
    }
    public String getDataModelName() {
        return getModelName();
    }
    /**
     * When isMultiModel is true, the code comes from the "Model" preference and is null until
     * setModel has run. Otherwise it is the single entry in getModels(), and the preferences are
     * never read.
     */
    public String getModel() {
        String  model=null;

        if(isMultiModel()) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            model = preferences.getString("Model", null);
        }
        else{
            model = getModels()[0];
        }
        return model;
    }
    /**
     * Does nothing on single-model builds, because getModel ignores the preference there. commit()
     * writes synchronously, so a getModel call right after this sees the new value.
     */
    public void setModel(String model){
        if(isMultiModel()) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Model", model);
            editor.commit();
        }

    }
    static Boolean        isDebug = BuildConfig.DEBUG;
    /**
     * Several codes share one display name, such as "Y002" and "YF02". An unknown code gives null.
     */
    static Map<String, String> modelToModelNameMap = new HashMap<String, String>();
    /**
     * Holds fewer codes than modelToModelNameMap, and getModels(String) drops any code that is
     * missing here.
     */
    static Map<String, String> modelToMakerMap;
    static {
    	modelToModelNameMap.put("Y000", "CYGNUS-X");
    	modelToModelNameMap.put("YF00", "CYGNUS-X");
    	modelToModelNameMap.put("YW00",   "CYGNUS-X");
    	modelToModelNameMap.put("YW01",   "JOG-ZR");
    	modelToModelNameMap.put("YW02",   "MAJESTY-S");
    	modelToModelNameMap.put("Y001",   "JOG-ZR/VOX");
    	modelToModelNameMap.put("Y002",   "MAJESTY-S/SMAX");
    	modelToModelNameMap.put("YF02",   "MAJESTY-S/SMAX");
  		modelToModelNameMap.put("Y003",   "TRICITY125");
    	modelToModelNameMap.put("YF04",   "CYGNUS-X-4");
        modelToModelNameMap.put("Y005",   "NAMX125");
        modelToModelNameMap.put("YF05",   "NMAX125");
        modelToModelNameMap.put("SW00",   "ADDRESS V125K9L0");
    	modelToModelNameMap.put("S000",   "ADDRESS V125K9L0");
    	modelToModelNameMap.put("H000",   "PCX125-JF28");
    	modelToModelNameMap.put("HW00",   "PCX125");
    	modelToModelNameMap.put("HW01",   "GROM");
        modelToModelNameMap.put("HW02",   "PCX150");
        modelToModelNameMap.put("HW03",   "MONKEY-FI");
        modelToModelNameMap.put("HW04",   "ZOOMER-X");
        modelToModelNameMap.put("HW05",   "CUB50");

    	modelToModelNameMap.put("H001",   "GROM/MSX125");
    	modelToModelNameMap.put("HF01",   "GROM/MSX125");

        modelToModelNameMap.put("H002",   "PCX150-KF12");
    	modelToModelNameMap.put("H003",   "MONKEY-FI");
    	modelToModelNameMap.put("HF03",   "MONKEY-FI");
        modelToModelNameMap.put("H004",   "ZOOMER-X");
        modelToModelNameMap.put("H005",   "CUB50");
        modelToModelNameMap.put("H006",   "APE50");
        modelToModelNameMap.put("H007",   "PCX125-JF56");
        modelToModelNameMap.put("H008",   "PCX150-KF18");
        modelToModelNameMap.put("HE01",   "ENDURANCE-GROM");
        modelToModelNameMap.put("KF00",   "Z125/Z125Pro");
        modelToModelNameMap.put("KT00",   "FI CON Z125");

        // Created inside the static block, before its puts, because the declaration leaves it
        // null.
        modelToMakerMap = new HashMap<String, String>();
        modelToMakerMap.put("Y000",  "YAMAHA");
        modelToMakerMap.put("YW00",  "YAMAHA");
        modelToMakerMap.put("YW01",  "YAMAHA");
        modelToMakerMap.put("YW02",  "YAMAHA");
        modelToMakerMap.put("SW00",  "SUZUKI");
        modelToMakerMap.put("S000",  "SUZUKI");
        modelToMakerMap.put("H000",  "HONDA");
        modelToMakerMap.put("HW00",  "HONDA");
        modelToMakerMap.put("HW01",  "HONDA");
        modelToMakerMap.put("HW02",  "HONDA");
        modelToMakerMap.put("HW03",  "HONDA");
        modelToMakerMap.put("HW04",  "HONDA");
        modelToMakerMap.put("HW05",  "HONDA");
        modelToMakerMap.put("HE01",  "HONDA");
    }

    public String modelToModelName(String model){
        return modelToModelNameMap.get(model);
    }
	@Override
	public void onCreate(){
		super.onCreate();
        // Both streams are closed by try-with-resources. Any failure, such as the file not
        // existing or holding an incompatible class, leaves applicationStatus null.
        try (FileInputStream fileInputStream = openFileInput("application_status.ser");
             ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
            applicationStatus = (ApplicationStatus) objectInputStream.readObject();
        }
        catch (Exception e) {
            // no saved status yet; a fresh one is created below
        }
        // Ensures the rest of the app always finds a status object after onCreate.
        if(applicationStatus == null){
            applicationStatus = new ApplicationStatus();
        }

	}
	@Override
	public void onTerminate(){
        super.onTerminate();

        // The status is written before the Bluetooth steps, so an exception from those steps
        // cannot stop it from being saved. Every failure is only logged.
        try {
            FileOutputStream fileOutputStream = openFileOutput("application_status.ser",
                Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(applicationStatus);
            objectOutputStream.close();

            // The disconnection request goes out first, while the socket is still open, and then
            // the link is closed.
            sendRequestDisconnectionCmd();
            bluetoothConnection.disconnect();
        }
        catch (Exception e) {

            Logger.e(LOG_TAG, "Error", e);
        }
	}

    /**
     * Sends nothing unless the socket is open; start() writes the request at once, so it is out
     * before disconnect is called next.
     */
    protected void sendRequestDisconnectionCmd() {
        if(bluetoothConnection != null && bluetoothConnection.isOpened()){
            SocketStringTransmit transmit = new SocketStringTransmit(bluetoothConnection);
            RequestDisconnection requestDisconnection = new RequestDisconnection(transmit, null, connectionSocketNo);
            requestDisconnection.start();
        }

    }
	public String getApplicationName() {
        return "Enigma";
    }
    abstract public int getSubFullSWRpm(String programDate);

    abstract public int getSubFullSWHis();

    abstract public int getNoRevLimitHis();

	/**
	 * Default limits for a subclass to override. The initial VVA of 6000 lies inside the range of
	 * getMinVVA (5000) and getMaxVVA (8000).
	 */
	public int maxEngineRPM(){ return 14000;}
    public int getInitVVA(){return 6000;}

    public String getDataVersion() {
        return "1.0";
    }

    abstract public int getTPS_LowDefault();

    abstract public int getTPS_HiDefault();

    abstract public int getTPS_LowUpper();

    abstract public int getTPS_LowUnder();

    abstract public int getTPS_HiUpper();

    abstract public int getTPS_HiUnder();

    public Boolean showInjectionRate(){
		return false;
	}

	public Boolean hasTemplate(){
        return false;
    }

    public Boolean showLoopback(){
        return false;
    }

	public Boolean showReplacer(){
		return false;
	}

	public Boolean showReplacerSync(){
		return false;
	}
    public Boolean showPitInLimit() {
        return false;
    }
    public PurchaseList[] listPurchase(){
        return null;
    }

    public Boolean showVVA(){
        return false;
    }


    public int getHasReplacerVersion(){
        return 210;
    }

    public int getRPMWarning(){
        return 0;
    }

    public modelList[] listModel(){
        return null;
    }

    public int whichTemperature(){
        return 0;
    }


    public TemperatureConstant getTemperatureConstant(){
        return new TemperatureConstant(getApplicationContext(), "temperature-majesty");
    }

    public Boolean showTemperature(){
        return false;
    }

    public int getHasTemperatureVersion(){
        return 200;
    }

    public int getMaxInjectionSub(){
        return 2500;
    }

    /**
     * The ForColor variants default to the same bound as the editing limit, and a subclass may
     * override either one on its own. By default the injection sub range runs from -7500 to 2500.
     */
    public int getMaxInjectionSubForColor(){
        return getMaxInjectionSub();
    }

    public int getMinInjectionSub(){
        return -7500;
    }

    public int getMinInjectionSubForColor(){ return getMinInjectionSub(); }

    public int getMaxIgnitionSub(){
        return 0;
    }

    public int getMaxIgnitionSubForColor(){ return getMaxIgnitionSub(); }

    public int getMinIgnitionSub(){
        return 0;
    }

    public int getMinIgnitionSubForColor(){ return getMinIgnitionSub(); }

    public int getMaxIgnitionFull(){
        return  0;
    }

    public int getMaxIgnitionFullForColor(){ return getMaxIgnitionFull(); }

    public int getMinIgnitionFull(){
        return 0;
    }

    public int getMinIgnitionFullForColor(){ return getMinIgnitionFull(); }

    /**
     * The default dwell table is a comma-separated list of zeros.
     */
    public  String getDwellInit(){
        return "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
    }

	public  String getEnigmaType(){
        return null;
    }

    abstract public int getMaxAvailabelVersion();


    /**
     * Dwell settings run from 0 to 100, while adjustments are signed and run from -100 to 100.
     */
    public int getMaxDwellSetting(){ return 100; }

    public int getMaxDwellAdjust(){ return 100; }

    public int getMinDwellSetting(){ return 0; }

    public int getMinDwellAdjust(){ return -100; }


    public int getMaxVVA() {
        return 8000;
    }

    public int getMinVVA() {
        return 5000;
    }

    /**
     * A null model list also counts as multi-model, so the model is then read from the preference.
     * A list such as {"HW01"} gives false.
     */
    public Boolean isMultiModel(){
        return getModels() == null || getModels().length > 1;
    }

    /**
     * Keeps the order of getModels(). For example, with models {"YW00", "Y001", "HW01"}, asking
     * for "YAMAHA" returns {"YW00"}: "Y001" has no maker entry and "HW01" maps to "HONDA".
     */
    public String[] getModels(String maker){
        List<String> models = new ArrayList<String>();
        for ( String model: getModels() ){
            // The containsKey check comes first, so models without a maker entry are skipped
            // rather than compared.
            if (modelToMakerMap.containsKey(model)){
                if(maker.equals(modelToMakerMap.get(model))){
                    models.add(model);
                }
            }
        }
        return models.toArray(new String[0]);
    }
}
