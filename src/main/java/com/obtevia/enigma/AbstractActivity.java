/*
 * Base screen for the app's activities: it builds the action-bar menu, turns menu taps into
 * navigation, data saves and device operations, and drives a Bluetooth link to the device.
 * Connection state lives in BaseApplication fields, not in the activity, so every screen sees the
 * same connection, device, socket number and paused flag. A read, write or verify tap sets
 * cmdTargetBlutooth and inOutMode, then calls startConnectingToDevice. That method does one of
 * four things: it alerts, enables Bluetooth, opens the device list, or connects. After the socket
 * opens, onConnected sends a RequestConnection, and its result arrives in onCompleted, onErrored
 * or onIgnoreMode. getDataManager, getInOutData, the get*CMD methods and addOptionMenuItem return
 * null, return 1 or do nothing here, and the save, load and navigation code calls into what they
 * return.
 */
package com.obtevia.enigma;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;

import com.obtevia.android.bluetooth.BluetoothCallback;
import com.obtevia.android.bluetooth.BluetoothConnection;
import com.obtevia.android.net.SocketConnectCallback;
import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.android.widget.BluetoothListDialog;
import com.obtevia.android.widget.SaveDialog;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitCallback;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.RequestDisconnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.device.entity.DeviceParameters;
import com.obtevia.enigma.entity.TemperatureConstant;
import com.obtevia.enigma.io.DataFile;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.InOutData;
import com.obtevia.enigma.model.IgnitionFullDataModel;
import com.obtevia.enigma.model.IgnitionSubDataModel;
import com.obtevia.enigma.model.InjectionDataModel;
import com.obtevia.enigma.model.InjectionSubDataModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Implements all the Bluetooth, socket, transmit and dialog callback interfaces, so each
 * connection object and dialog is pointed back at whichever instance is currently running.
 */
public abstract class AbstractActivity extends AppCompatActivity implements BluetoothCallback, SocketConnectCallback,
		 DeviceTransmitCallback, SaveDialog.Callback, BluetoothListDialog.Callback{

											// Bluetooth connection

	static final int CMD_BLUETOOTH_REQUEST  = 1;

	/**
	 * Read, write and verify codes come in three sets: data, parameters and pump. No code in this
	 * class reads these constants; the get*CMD hooks below return 1, which is the value of
	 * CMD_BLUETOOTH_REQUEST.
	 */
	static final int CMD_BLUETOOTH_READ     = 3;
	static final int CMD_BLUETOOTH_WRITE    = 2;
	static final int CMD_BLUETOOTH_VERIFY   = 8;
	
	static final int CMD_BLUETOOTH_READ_PARAMETERS  = 5;
	static final int CMD_BLUETOOTH_WRITE_PARAMETERS = 4;
	static final int CMD_BLUETOOTH_VERIFY_PARAMETERS = 9;
	
	static final int CMD_BLUETOOTH_READ_PUMP = 7;
	static final int CMD_BLUETOOTH_WRITE_PUMP = 6;
	static final int CMD_BLUETOOTH_VERIFY_PUMP = 10;
	
											// realtime status
	static final int CMD_BLUETOOTH_STATUS  = 11;
	
	/**
	 * These models are only passed to toGraph and toDwell, which read getDataType from them; this
	 * class never assigns them.
	 */
	InjectionDataModel dataModel;
	InjectionSubDataModel injectionSubDataModel;
	IgnitionSubDataModel ignitionSubDataModel;
	IgnitionFullDataModel ignitionFullDataModel;

	protected String version;
	private static final String LOG_TAG = "AbstractActivity";

	protected Menu menu;
	private ProgressDialog progressDialog;
	/**
	 * The Handler is built when the activity is constructed, which Android does on the main
	 * thread, so posted runnables run on the UI thread after the current message finishes.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Holds the most recently started status reader; onPause cancels this one.
	 */
	StatusReader statusReader;
	/**
	 * The pending device command, set just before startConnectingToDevice. executeDeviceCmd
	 * consumes it once the link is open, and resets it to 0 only after starting a status read.
	 */
	int cmdTargetBlutooth;
	
	/**
	 * Static, so one value is shared by every screen in the process. It stays null until a
	 * RequestConnection succeeds or ends in ignore mode, and getSubFullSWRpm passes it on.
	 */
	protected static String programDate = null;
	
	/**
	 * Records whether the last device operation was a write or a read; verify also records onRead.
	 */
	protected InOutMode inOutMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.v(LOG_TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_AppCompat);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Shows an info dialog with one OK button whose listener is empty, so OK only dismisses it.
	 * The title is the title_alert string.
	 */
	protected void alert(String msg){
		new AlertDialog.Builder( this )
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.title_alert)
		.setMessage(msg)
		.setPositiveButton(getResources().getString(R.string.action_ok),new  DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}

	protected void notice(String msg){
		new AlertDialog.Builder( this )
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.title_notice)
		.setMessage(msg)
		.setPositiveButton(getResources().getString(
				R.string.action_ok),new  DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/**
	 * Built with create() rather than show() so the dismiss listener can be attached first. The
	 * listener runs however the dialog closes, by OK or by back.
	 */
	protected void notice(String msg, DialogInterface.OnDismissListener onDismisslistener){
		AlertDialog alertDialog =  new AlertDialog.Builder( this )
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.title_notice)
		.setMessage(msg)
		.setPositiveButton(getResources().getString(
				R.string.action_ok),new  DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		
		alertDialog.setOnDismissListener(onDismisslistener);
		alertDialog.show();
	}

	/**
	 * Same pattern as notice with a listener, under the error title, so a caller can react after
	 * the user closes the error.
	 */
	protected void error(String msg, DialogInterface.OnDismissListener onDismisslistener){
		AlertDialog alertDialog =  new AlertDialog.Builder( this )
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.title_error)
		.setMessage(msg)
		.setPositiveButton(getResources().getString(
				R.string.action_ok),new  DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		
		alertDialog.setOnDismissListener(onDismisslistener);
		alertDialog.show();
	}
	
	/**
	 * Error dialog without a follow-up action; used for save failures and device error messages.
	 */
	protected void error(String msg){
		new AlertDialog.Builder( this )
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.title_error)
		.setMessage(msg)
		.setPositiveButton(getResources().getString(
				R.string.action_ok),new  DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	private void clearBeforeChangeActivity() {
	
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the menu so addMenuItem can fill it. Returning true tells Android to display it.
		this.menu = menu;
		addMenuItem();
		return true;
	}
	
	/**
	 * Adds five top-level items with order values 1 to 5, then gives each its real title, icon and
	 * enabled state. The placeholder titles passed to add are always replaced in the loop below.
	 */
	protected Menu addMenuItem() {
		int id = 1;
		menu.add(0, R.id.action_sheet, id++, "sheet");
		menu.add(0, R.id.action_chart, id++, "chart");
		menu.add(0, R.id.action_meter, id++, "meter");
		menu.addSubMenu(0, R.id.action_option, id++, "option");
		menu.addSubMenu(0, R.id.action_settings, id++, "setting");

		// With no model chosen in BaseApplication, the sheet and chart items are disabled and
		// their icons dimmed; the meter item does not depend on a model.
		Boolean selected = true;
 		
 		if(((BaseApplication)this.getApplication()).getModel() == null){
 			selected = false;
 		}

		MenuItem item;

		for(int ix = 0; ix < menu.size(); ++ix){
			// Every top-level item is forced into the action bar instead of the overflow menu.
			menu.getItem(ix).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item =menu.getItem(ix);
			switch(item.getItemId()){
			case R.id.action_sheet:
				item.setEnabled(selected);
				// Uses an exact class match, so only the InjectionSubActivity screen itself greys
				// out its own entry; a subclass of it would not.
				if(getClass().equals(InjectionSubActivity.class)){
					item.setEnabled(false);
				}
				item.setIcon(R.drawable.injector);
				item.setTitle(R.string.action_injectionSub);
				// Alpha 255 is fully opaque and 100 is dimmed, giving a disabled look. It is
				// applied to the drawable set just above.
				item.getIcon().setAlpha(selected?255:100);
				break;

			case R.id.action_chart:
				item.setEnabled(selected);
				if(getClass().equals(IgnitionSubActivity.class)){
					item.setEnabled(false);
				}
				item.setIcon(R.drawable.plug);
				item.setTitle(R.string.action_ignitionSub);
				item.getIcon().setAlpha(selected?255:100);
				break;

			case R.id.action_meter:
				if(getClass().equals(MeterActivity.class)){
					item.setEnabled(false);
				}
				item.setIcon(R.drawable.gauge);
				item.setTitle(R.string.action_meter);
				break;

			case R.id.action_option:
				item.setTitle(R.string.action_option);
				item.setIcon(R.drawable.inout);
				// The option submenu's contents come from the addOptionMenuItem hook, which adds
				// nothing in this class.
				addOptionMenuItem(item.getSubMenu());
			break;

			case R.id.action_settings:
				item.setTitle(R.string.action_settings);
				item.setIcon(android.R.drawable.ic_menu_manage);
				addSettingMenuItem(item.getSubMenu());
				break;
			}
		}
		
		// trial version
		setDisableToMenuItemIfTrial(menu);
		
		return menu;
	}

    /**
     * Order values trace as limiter 1, tps 2, pump 3, select 4. The map item is given a literal 4
     * and id is not incremented for it, so mode gets 5 and licence gets 6. Map and select
     * therefore share order 4.
     */
    protected void addSettingMenuItem(SubMenu subMenu) {
    	
    	int id = 1;
    	subMenu.add(1,R.id.action_limiter_setting, id++,  "limiter");
    	subMenu.add(1,R.id.action_tps_setting,     id++, "tps");
    	subMenu.add(1,R.id.action_pump,            id++, "pump");
    	subMenu.add(1,R.id.action_select_model,    id++, "select");
    	
    	BaseApplication app = (BaseApplication)this.getApplication(); 
    	
    	// The map entry exists only for multi-model applications, so later code that looks up
    	// action_map may find nothing.
    	if(app.isMultiModel()){
    		subMenu.add(4,R.id.action_map,                 4, "map");
    	}
    	
    	subMenu.add(5,R.id.action_mode_setting,    id++, "mode");
    	subMenu.add(1,R.id.action_licence,         id++, "Licence");


		// Same model check as addMenuItem: every setting except model selection and licence needs
		// a chosen model.
		Boolean selected = true;
 		
 		if(app.getModel() == null){
 			selected = false;
 		}
 		
		
		MenuItem item;
		
		for(int ix = 0; ix < subMenu.size(); ++ix){
			
			item = subMenu.getItem(ix);
			
	    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			switch(item.getItemId()){
			case R.id.action_limiter_setting:
				item.setTitle(R.string.action_limiter_setting);
				item.setEnabled(selected);
				break;

			case R.id.action_tps_setting:
				item.setTitle(R.string.action_tps_setting);
				item.setEnabled(selected);
				break;
				
			case R.id.action_pump:
				item.setTitle(R.string.action_pump);
				item.setEnabled(selected);
				break;
	
			// Model selection and licence stay enabled even without a model, so a user can always
			// pick one.
			case R.id.action_select_model:
				item.setTitle(R.string.action_model_select);
				item.setEnabled(true);
				break;
				
			case R.id.action_map:
				item.setTitle(R.string.action_map);
				item.setEnabled(selected);
				break;

			case R.id.action_mode_setting:
				item.setTitle(R.string.action_mode_setting);
				item.setEnabled(selected);
				break;
				
			case R.id.action_licence:
				item.setTitle(R.string.action_licence);
				item.setEnabled(true);
				break;
			}
		}
	}
	

	/**
	 * Dispatches every menu id this class knows about. It returns true for all ids, including
	 * unknown ones, so Android treats each tap as handled and never passes it to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final  MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save_data: {
			fixData();
			break;
		}
		// The home icon closes this screen and returns to the one below it.
		case android.R.id.home:
		{
			finish();
			break;
		}

		case R.id.action_read: {
			startToReadDataFromDevice();
			break;
		}
		
		case R.id.action_write: {
			startToWriteDataToDevice();
			break;
		}
		case R.id.action_verify: {
			startToVerifyDataFromDevice();
			break;
		}

		case R.id.action_device_list:{
			showDeviceList();
			break;
		}
		case R.id.action_connect_device:{
			connectDevice();
			break;
		}

		case R.id.action_init_data:{
			initData();
			break;
		}
			
// MENU
		
		
		case R.id.action_datalist:{
			toDataList();
			break;
		}
		case R.id.action_detail:{
			toMapDetail();
			break;
		}

		// sheet
		case R.id.action_sheet:{
			toInjectionSub();
			break;
		}

		// chart
		case R.id.action_chart:{
			toIgnitionSub();
			break;
		}
		
		// meter
		case R.id.action_meter:{
			toMeter();
			break;
		}
	
		case R.id.action_disconnect_device:{
			disconnectDevice();
			break;
		}
		// Tapping a submenu parent re-applies enabled flags before the submenu opens, because
		// connection and trial state can change after the menu was built.
		case R.id.action_option:{
			updateOptionMenuStatus(item.getSubMenu());
			break;
		}
		
		case R.id.action_limiter_setting:{
			toLimiterSetting();
			break;
		}
		case R.id.action_tps_setting:{
			toTpsSetting();
			break;
		}
		case R.id.action_pump:{
			toPumpSetting();
			break;
		}
		case R.id.action_mode_setting:{
			toModeChange();
			break;
		}

		case R.id.action_select_model:{
			toSelectModel();
			break;
		}
		case R.id.action_map:{
			toChangeMap();
			break;
		}
		case R.id.action_settings:{
			updateSettingMenuStatus(item.getSubMenu());
			break;
		}
		case R.id.action_licence:{
			// The fragment is created fresh on each tap and shown under the "Licence" tag.
			new displayLicenceDialogFragment().show(getFragmentManager(), "Licence");
			break;
		}

		
		case R.id.action_to_celsius:{
			toCelsius();
			break;
		}
		case R.id.action_to_fahrenheit:{
			toFahrenheit();
			break;
		}
// for subMenu
		
	    case R.id.action_graphIgnitionFull:{
			toGraph(ignitionFullDataModel);
			break;			
		}
	    
		case R.id.action_graphIgnitionSub:{
			toGraph(ignitionSubDataModel);
			break;			
		}
		
    	// Dwell adjust opens the dwell screen for the ignition sub model, while dwell setting
    	// opens it for the ignition full model.
    	case R.id.action_dwelladjust:{
			toDwell(ignitionSubDataModel);
			break;			
		}
    	
    	case R.id.action_dwellSetting:{
			toDwell(ignitionFullDataModel);
			break;			
		}
    	
		case R.id.action_graphInjectionSub:{
			toGraph(injectionSubDataModel);
			break;			
		}
		
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	
	/**
	 * DataOperation 
	 */
	protected DataManager getDataManager(){
		// Returns null in this class. onClickOverwrite, onClickSaveAs, loadData, saveData, fixData
		// and the navigation extras all call methods on the result, so they need a screen that
		// returns a real manager.
		return null;
	}

	/**
	 * Writes the on-screen data, then commits it under the current name. The success notice
	 * appears only if both steps succeed; any exception shows the generic save error.
	 */
	@Override
	public void onClickOverwrite(SaveDialog dlg) {
		Logger.v(LOG_TAG,"overwrite ");		
		DataManager dataManager = getDataManager();
		try {
			dataManager.writeCurrentData(getInOutData());
			dataManager.fixCurrentData();
			notice(getString(R.string.message_notice_save_data_completed));
		} catch (Exception e) {
			Logger.e("Activity","failed in writing current data",e);
			error(getString(R.string.message_error_save));
		}
	}

	/**
	 * A duplicate name stops the save with an alert and writes nothing. Otherwise the order is:
	 * write, commit under the new name, switch the current name, then retitle the bar.
	 */
	@Override
	public void onClickSaveAs(SaveDialog dlg, String inputText) {
		DataManager dataManager = getDataManager();
		try {
			Logger.v(LOG_TAG,"save as " + inputText);		
			if(dataManager.isExistWithName(inputText)){
				alert(getString(R.string.message_alert_not_uniq_data_name));
				return;
			}
			dataManager.writeCurrentData(getInOutData());
			dataManager.fixCurrentData(inputText);
			dataManager.setCurrentDataName(inputText);
			setBarTitle(inputText);
			notice(getString(R.string.message_notice_save_data_completed));
		} catch (Exception e) {
			Logger.e("Activity","failed in writing current data",e);
			error(getString(R.string.message_error_save));
		}
	}

	/**
	 * Reads the current data into the InOutData object, then titles the bar with the file's
	 * display name. An empty or null display name falls back to the injection title. A failure is
	 * only logged; no dialog appears and the title is left as it was.
	 */
	protected void loadData() {
		DataManager dataManager = getDataManager();
		try {
			dataManager.readCurrentData(getInOutData());
			DataFile dataFile = dataManager.getCurrentDataFile();
			if(dataFile.getDisplayName() != null && dataFile.getDisplayName().length()>0){
				this.setBarTitle(dataFile.getDisplayName());
			}else{
				this.setBarTitle(getString(R.string.title_injection));
			}
		} catch (Exception e) {
			Logger.e("Activity","failed in reading current data",e);
		}
		
	}

	/**
	 * Writes the working data without committing it under a name, unlike the save dialog paths.
	 */
	protected void saveData() {
		DataManager dataManager = getDataManager();
		try {
			dataManager.writeCurrentData(getInOutData());
		} catch (Exception e) {
			Logger.e("Activity","failed in writing current data",e);
			error(getString(R.string.message_error_save));
		}
	}

	protected InOutData getInOutData(){
		// Null in this class; every read and write above passes this value to the data manager.
		return null;
	}

	protected void initData(){
	}
	
	private void toChart() {
		clearBeforeChangeActivity();
		Intent intent = new Intent(this,GraphActivity.class);
		// startActivityIfNeeded with request code 0 starts the target only when the current
		// activity would not handle the intent itself. It also allows a result to reach
		// onActivityResult.
		startActivityIfNeeded(intent, 0);
	}

	/**
	 * Passes the model's data type, plus the Class objects of this screen and of its data manager.
	 * Class is Serializable, so putExtra accepts it.
	 */
	private void toGraph(InjectionDataModel model) {
		clearBeforeChangeActivity();
		Intent intent = new Intent(this,GraphActivity.class);
		intent.putExtra("datatype", model.getDataType());
		intent.putExtra("SrcActivity", this.getClass());
		intent.putExtra("DataManager", this.getDataManager().getClass());
		startActivityIfNeeded(intent, 0);
	}
	private void toDwell(InjectionDataModel model) {
		clearBeforeChangeActivity();
		Intent intent = new Intent(this,DwellActivity.class);
		intent.putExtra("datatype", model.getDataType());
		intent.putExtra("SrcActivity", this.getClass());
		intent.putExtra("DataManager", this.getDataManager().getClass());
		startActivityIfNeeded(intent, 0);
	}
	
	private void toMeter() {
		clearBeforeChangeActivity();
		Intent intent = new Intent(this,MeterActivity.class);
		// CLEAR_TOP together with NEW_TASK brings an existing meter screen forward and drops the
		// activities above it, rather than stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityIfNeeded(intent, 0);
	}



	protected void toSheet(){
		clearBeforeChangeActivity();
		Intent intent = new Intent(this, InjectionSubActivity.class);
		startActivityIfNeeded(intent, 0);
	}

	protected void toInjectionSub(){
		clearBeforeChangeActivity();
		Intent intent = new Intent(this, InjectionSubActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityIfNeeded(intent, 0);
	}

	protected void toIgnitionSub(){
		clearBeforeChangeActivity();
		Intent intent = new Intent(this, IgnitionSubActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityIfNeeded(intent, 0);
	}

	protected void toIgnitionFull(){
		clearBeforeChangeActivity();
		Intent intent = new Intent(this, IgnitionFullActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityIfNeeded(intent, 0);
	}
	
	protected void toDataList() {
		clearBeforeChangeActivity();
		Intent intent = new Intent(this,DataListActivity.class);
		intent.putExtra("SrcActivity", this.getClass());
		intent.putExtra("DataManager", this.getDataManager().getClass());
		startActivityIfNeeded(intent, 0);
	}

	/**
	 * Unlike the other navigation methods, this one skips clearBeforeChangeActivity; it passes the
	 * same SrcActivity and DataManager extras.
	 */
	protected void toDataDetail() {
		Intent intent = new Intent(this,MapDetailActivity.class);
		intent.putExtra("SrcActivity", this.getClass());
		intent.putExtra("DataManager", this.getDataManager().getClass());
		startActivityIfNeeded(intent,0);
	}
	
	protected void toMapDetail() {
		Intent intent = new Intent(this,MapDetailActivity.class);
		intent.putExtra("SrcActivity", this.getClass());
		intent.putExtra("DataManager", this.getDataManager().getClass());
		startActivityIfNeeded(intent,0);
	}

	protected  void toChangeMap(){
		clearBeforeChangeActivity();
		Intent intent = new Intent(this, MapListActivity.class);
		startActivityIfNeeded(intent, 0);
	}
	
	/**
	 * When the current data is named "default", the overwrite choice is turned off and the
	 * name-entry dialog opens directly. So "default" can only be saved under a new name here; any
	 * other name gets the full save dialog.
	 */
	private void fixData() {
		DataManager dataManager = getDataManager();
		SaveDialog dialog = SaveDialog.getDialog(this);
		dialog.setCallback(this);
		if("default".equals(dataManager.getCurrentDataName())){
			dialog.setCanOverwrite(false);
			dialog.showTextInputDialog();
		}else {
			dialog.show();
		}
	}

	private void toTpsSetting(){
		Logger.v(LOG_TAG,"toTpsSetting");
		
		clearBeforeChangeActivity();
		// Clears the parameters held in BaseApplication before opening the screen, so it does not
		// start from values read earlier. The limiter screen does the same; pump and mode change
		// do not.
		setDeviceParameters(null);
		Intent intent = new Intent(this, TpsSettingActivity.class);
		startActivity(intent);
	}

	private void toLimiterSetting(){
		Logger.v(LOG_TAG,"toLimiterSetting");
		
		clearBeforeChangeActivity();
		setDeviceParameters(null);
		Intent intent = new Intent(this, LimiterSettingActivity.class);
		startActivity(intent);
	}

	
	protected void toPumpSetting(){
		Logger.v(LOG_TAG,"toPumpSetting");
		
		clearBeforeChangeActivity();
		Intent intent = new Intent(this, PumpSettingActivity.class);
		startActivity(intent);
	}

	protected void toModeChange(){
		Logger.v(LOG_TAG,"toModeChange");
		
		clearBeforeChangeActivity();
		Intent intent = new Intent(this, ModeChangeActivity.class);
		startActivity(intent);
	}

	protected void toSelectModel(){
		Logger.v(LOG_TAG,"toSelectModel");
		// Drops any device connection before the model list opens, since the connection request
		// was sent for the previously chosen model.
		disconnectDevice();
		clearBeforeChangeActivity();
		Intent intent = new Intent(this, ModelListActivity.class);
		startActivityIfNeeded(intent,0);
	}

	protected void addOptionMenuItem(SubMenu subMenu) {
	}
	
	/**
	 * If a link is open, a disconnection request is sent first and then the socket is closed. The
	 * shared connection, device and reading flag are cleared whether or not a link was open, and
	 * the subtitle is refreshed to show the disconnected state.
	 */
	protected void disconnectDevice(){
		
		if(getBluetoothConnection() != null && getBluetoothConnection().isOpened()){
			// disconnect
			sendRequestDisconnectionCmd();
    		getBluetoothConnection().disconnect();
		}
		setBluetoothConneciton(null);
		setCurrentDevice(null);
		setReadingStatus(false);
		showConnectionStatus();
	}
	
	
	
	// disables option items not available in the trial version
	private void setDisableToMenuItemIfTrial(Menu menu) {
		// Non-trial builds keep every item as addMenuItem set it. In a trial build only
		// option-submenu items change; the chart and meter cases do nothing.
		if(!isTrialApplication()){
			return;
		}
		SubMenu  optionSubMenu  = null;
		
		MenuItem item;


		for(int ix = 0; ix < menu.size(); ++ix){
			item =menu.getItem(ix);
			switch(item.getItemId()){
			case R.id.action_chart:
				break;
			case R.id.action_meter:
				break;
			case R.id.action_option:
				optionSubMenu  = item.getSubMenu();
				break;
			}
		}

		if(optionSubMenu != null){
			for(int ix = 0; ix < optionSubMenu.size(); ++ix){
				item = optionSubMenu.getItem(ix);
				switch(item.getItemId()){

				case R.id.action_write:{
					item.setEnabled(false);
					break;
				}
				case R.id.action_read:{
					item.setEnabled(false);
					break;
				}
				case R.id.action_verify:{
					item.setEnabled(false);
					break;
				}
				case R.id.action_device_list:{
					item.setEnabled(false);
					break;
				}
				case R.id.action_connect_device:{
					item.setEnabled(false);
					break;
				}
				case R.id.action_disconnect_device:{
					item.setEnabled(false);
					break;
				}
				case R.id.action_save_data:{
					item.setEnabled(false);
					break;
				}
				case R.id.action_datalist:{
					item.setEnabled(false);
					break;
				}

		    	// Detail, init and dwell adjust stay usable in the trial. updateOptionMenuStatus
		    	// applies the same trial rules again whenever the option parent is tapped.
		    	case R.id.action_detail:{
					item.setTitle(R.string.action_detail);
					item.setEnabled(true);
		    		break;
				}
		    	
		    	case R.id.action_init_data:{
					item.setEnabled(true);
		    		break;
				}
		    	case R.id.action_dwelladjust:{
					item.setEnabled(true);
		    		break;
				}

				}
			}
		}
	}
	protected int getDeviceReadCMD(){
		// This class returns 1 for read, write and verify. executeDeviceCmd acts only on
		// CMD_BLUETOOTH_STATUS, so with these values a command that reaches executeDeviceCmd
		// starts nothing.
		return 1;
	}
	protected int getDeviceWriteCMD(){
		return 1;
	}
	protected int getDeviceVerifyCMD(){
		return 1;
	}
	
	public Boolean  showPitInLimit(){
		// This and the accessors that follow read their values from BaseApplication, so every
		// screen shares one setting source.
		return ((BaseApplication)this.getApplication()).showPitInLimit();
	}
	
	public Boolean  showReplacer(){
		return ((BaseApplication)this.getApplication()).showReplacer();
	}
	
	public Boolean  showReplacerSync(){
		return ((BaseApplication)this.getApplication()).showReplacerSync();
	}

	public Boolean  showTemperature(){
		return ((BaseApplication)this.getApplication()).showTemperature();
	}
	
	public  int whichTemperature(){
		return ((BaseApplication)this.getApplication()).whichTemperature();
	}
	
	public TemperatureConstant getTemperatureConstant(){
		return ((BaseApplication)this.getApplication()).getTemperatureConstant();
	}
	
	public int getMaxAvailableVersion(){
		return ((BaseApplication)this.getApplication()).getMaxAvailabelVersion(); 
	}
	
	public String getDataVersion(){
		return ((BaseApplication)this.getApplication()).getDataVersion();
	}

	public String[] getModels(){
		return ((BaseApplication)this.getApplication()).getModels();
	}

	public int getHasTemperatureVersion(){
		return ((BaseApplication)this.getApplication()).getHasTemperatureVersion();
	}
	
	public int getHasReplacerVersion(){
		return ((BaseApplication)this.getApplication()).getHasReplacerVersion();
	}
	
	public Boolean  showLoopback(){
		return ((BaseApplication)this.getApplication()).showLoopback();
	}
	
	public Boolean  showInjectionRate(){
		return ((BaseApplication)this.getApplication()).showInjectionRate();
	}
	
	public int getRPMWarning(){
		return ((BaseApplication)this.getApplication()).getRPMWarning();
	}
	   public int getSubFullSWRpm(){
		// Hands over the static programDate, which is null until a device connection has reported
		// one in this process.
		return ((BaseApplication)this.getApplication()).getSubFullSWRpm(programDate);
	}
	
	   public int getSubFullSWHis(){
		return ((BaseApplication)this.getApplication()).getSubFullSWHis();
	}
	   
	public int getNoRevLimitHis(){
		return ((BaseApplication)this.getApplication()).getNoRevLimitHis();
	}
	

	public int getTPS_LowUnder(){
		return ((BaseApplication)this.getApplication()).getTPS_LowUnder();
	}
	public int getTPS_LowUpper(){
		return ((BaseApplication)this.getApplication()).getTPS_LowUpper();
	}
	
	public int getTPS_LowDefault(){
		return ((BaseApplication)this.getApplication()).getTPS_LowDefault();
	}
	
	public int getTPS_HiUnder(){
		return ((BaseApplication)this.getApplication()).getTPS_HiUnder();
	}
	public int getTPS_HiUpper(){
		return ((BaseApplication)this.getApplication()).getTPS_HiUpper();
	}
	
	public int getTPS_HiDefault(){
		return ((BaseApplication)this.getApplication()).getTPS_HiDefault();
	}

	
	public int getMaxEngineRPM(){
		return ((BaseApplication)this.getApplication()).maxEngineRPM();
	}

	public int getMaxInjectionSub(){
		return ((BaseApplication)this.getApplication()).getMaxInjectionSub();
	}

	public int getMinInjectionSub(){
		return ((BaseApplication)this.getApplication()).getMinInjectionSub();
	}
	
	public int getMaxIgnitionSub(){
		return ((BaseApplication)this.getApplication()).getMaxIgnitionSub();
	}
	
	public int getMinIgnitionSub(){
		return ((BaseApplication)this.getApplication()).getMinIgnitionSub();
	}

	public int getMaxIgnitionFull(){
		return ((BaseApplication)this.getApplication()).getMaxIgnitionFull();
	}
	
	public int getMinIgnitionFull(){
		return ((BaseApplication)this.getApplication()).getMinIgnitionFull();
	}
	
	public int getMaxDwellAdjust(){
		return ((BaseApplication)this.getApplication()).getMaxDwellAdjust();
	}
	
	public int getMinDwellAdjust(){
		return ((BaseApplication)this.getApplication()).getMinDwellAdjust();
	}

	public int getMaxDwellSetting(){
		return ((BaseApplication)this.getApplication()).getMaxDwellSetting();
	}
	
	public int getMinDwellSetting(){
		return ((BaseApplication)this.getApplication()).getMinDwellSetting();
	}
	
	public Boolean  showVVA(){
		return ((BaseApplication)this.getApplication()).showVVA();
	}
	
	public int getMinVVA(){
		return ((BaseApplication)this.getApplication()).getMinVVA();
	}
	
	public int getInitVVA(){
		return ((BaseApplication)this.getApplication()).getInitVVA();
	}
	
	public int getMaxVVA(){
		return ((BaseApplication)this.getApplication()).getMaxVVA();
	}

	
	public Boolean  hasTemplate(){
		return ((BaseApplication)this.getApplication()).hasTemplate();
	}
	
	
	public String getConnectionSocketNo() {
		// The socket number lives on BaseApplication and goes into every request. It is
		// overwritten from the RequestConnection result on success, on error and in ignore mode.
		return ((BaseApplication)this.getApplication()).connectionSocketNo;
	}

	public void setConnectionSocketNo( 
			String connectionSocketNo) {
		((BaseApplication)this.getApplication()).connectionSocketNo = connectionSocketNo;
	}

	
	protected boolean isTrialApplication(){
		return ((BaseApplication)this.getApplication()).isTrial();
	}
	
	public boolean isPaused() {
		// The paused flag is shared by all screens. When switching screens, the old screen's
		// onPause runs before the new one's onResume, so the flag ends false while any screen is
		// in front.
		return ((BaseApplication)getApplication()).paused;
	}
	
	public String getModel() {
		return ((BaseApplication)getApplication()).getModel();
	}

	public String getDataModelName() {
		return ((BaseApplication)getApplication()).getDataModelName();
	}
	
	public void setPaused(boolean paused) {
		((BaseApplication)getApplication()).paused = paused;
	}

	
	protected void setCurrentDevice(BluetoothDevice device){
		((BaseApplication)this.getApplication()).device = device;
	}
	
	protected BluetoothDevice getCurrentDevice(){
		return ((BaseApplication)this.getApplication()).device;
	}
	
	
	protected void setDeviceParameters(DeviceParameters deviceParameters){
		((BaseApplication)this.getApplication()).deviceParameters = deviceParameters;
	}

	protected DeviceParameters getDeviceParameters(){
		return ((BaseApplication)this.getApplication()).deviceParameters;
	}
	
	
	protected Class prevActivityClass(){
		// Holds the Class of the screen that most recently paused; onPause writes it.
		return ((BaseApplication)this.getApplication()).prevActivity;
	}
	protected void setPrevActivityClass(Class activity){
		((BaseApplication)this.getApplication()).prevActivity = activity;
	}

	
	// just for representation of temperature unit
	protected Boolean  swTemperature(){
		SharedPreferences sharedPref = 
				PreferenceManager.getDefaultSharedPreferences(this);
		// True means Fahrenheit and false, the default, means Celsius; toFahrenheit and toCelsius
		// write this key.
		return sharedPref.getBoolean("sw_temp", false);
	}

	
	protected void toCelsius(){
		SharedPreferences sharedPref = 
				PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("sw_temp", false);
		// commit writes synchronously, so the next swTemperature call already sees the new unit.
		editor.commit();
	}

	protected void toFahrenheit(){
		SharedPreferences sharedPref = 
				PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("sw_temp", true);
		editor.commit();
	}
	protected void fixScreenOrientation(){
		final AbstractActivity that = this;
		// Posted so it runs after the current callback. It locks the screen to its present
		// orientation so a rotation cannot recreate the activity during a device operation.
		// DeviceUtils.isScreenReverse picks reverse landscape; orientations other than landscape
		// or portrait are left unlocked.
		mHandler.post(new Runnable(){
			public void run() {
				Logger.v(LOG_TAG,"fixScreenOrientation");
				Configuration config = getResources().getConfiguration();
        	    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	      			if(DeviceUtils.isScreenReverse(that)){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	      			}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	      			}
        	    }else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	    }
			}
		});
	}
	
	protected void unfixScreenOrientation(){
		
		// A zero delay still queues the reset behind anything already posted, including a pending
		// lock from fixScreenOrientation. It only changes the orientation when a lock is in place.
		mHandler.postDelayed(new Runnable(){
			public void run() {
				if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
					Logger.v(LOG_TAG,"unfixScreenOrientation - run");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
		}, 0);
	}

	/**
	 * A static nested class, so the framework can recreate the fragment without an outer activity
	 * instance.
	 */
	@SuppressLint("ValidFragment")
	public static class displayLicenceDialogFragment extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	
			String text = "";

			AssetManager assetManager = getResources().getAssets();
			InputStream licenceStream = null;
			BufferedReader in = null;
			try {
				// The licence text comes from a bundled asset and is read line by line; each line
				// gets a newline added back.
				licenceStream = assetManager.open("licence/iabhelper.txt");
				in = new BufferedReader(new InputStreamReader(licenceStream));
				String line;
	              while ((line = in.readLine()) != null) {
	                  text += line + "\n";
	              }
			} catch (Exception e) {
				// show whatever could be read
			} finally {
				try {
					if(licenceStream != null){
						licenceStream.close();
					}
					if(in != null) {
						licenceStream.close();
					}
				}catch (Exception e){
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.title_licence)
			.setMessage(text)
			.setPositiveButton(
					getString(R.string.action_close), null);

			return builder.create();
		}
		@Override
		public void onPause() {
				super.onPause();
			// Dismisses on pause, so the dialog does not survive leaving the screen or a rotation.
			dismiss();
		}
	}
	
	
	@Override
	protected void onPause() {
		// Order matters here. The paused flag and status-reader cancel come first so device
		// callbacks can see the screen is leaving. The progress dialog is closed before the window
		// goes away. This class is recorded as the previous activity last.
		setPaused(true);
		
		if(statusReader != null){
			statusReader.setCanceled(true);
		}
		
		Logger.v(LOG_TAG,"onPause - paused - " + isPaused());
		
		hideProgress();

		// Keeps the soft keyboard hidden when this window comes back.
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setPrevActivityClass(this.getClass());
		super.onPause();
	}

	protected void setBluetoothConneciton(BluetoothConnection bluetoothConnection) {
		((BaseApplication)this.getApplication()).bluetoothConnection = bluetoothConnection;
	}
	
	protected BluetoothConnection getBluetoothConnection() {
		return ((BaseApplication)this.getApplication()).bluetoothConnection;
	}

	
	/**
	 * Set true when a status reader starts and false in disconnectDevice; onPause cancels the
	 * reader but does not clear this flag.
	 */
	protected void setReadingStatus(boolean readingStatus) {
		((BaseApplication)this.getApplication()).readingStatus = readingStatus;
	}

	protected boolean isReadingStatus() {
		return ((BaseApplication)this.getApplication()).readingStatus;
	}
	
	
	@Override
	protected void onResume() {
		setPaused(false);
		super.onResume();
		// Makes Android rebuild the options menu, so model, trial and connection state changed on
		// another screen show up in the items.
		invalidateOptionsMenu();
	
		showConnectionStatus();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.v(LOG_TAG, "onActivityResult :resultCode = " + resultCode );
	
		// Only result code 1 with an "address" extra is handled; the model list returns code 1
		// without extras, and the next onResume shows the new model. The shared connection is
		// created on first use, the device is looked up by address, and connecting starts behind
		// a spinner that a connection callback later closes.
		switch(resultCode){
		case 1:
			{
				Bundle bundle = data.getExtras();
				if(bundle == null) break;
				String address = bundle.getString("address");
				if(getBluetoothConnection() == null){
					setBluetoothConneciton(new BluetoothConnection(this));
					getBluetoothConnection().setCallback(this);
					getBluetoothConnection().setConnectCallback(this);
				}
				setCurrentDevice(getBluetoothConnection().getDevice(address));
				showProgress(getString(R.string.message_progress_connection_device));
				getBluetoothConnection().connect(getCurrentDevice());
			}
		}
	}

	
	protected void executeDeviceCmd() {
		// Does nothing unless a connection is open. A status command starts the reader and resets
		// the target to 0, so a repeat call cannot start a second reader for the same request.
		if(getBluetoothConnection() == null || ! getBluetoothConnection().isOpened()){
			return ;
		}
		
		if(cmdTargetBlutooth == CMD_BLUETOOTH_STATUS){
			readStatusFromDevice();
			cmdTargetBlutooth = 0;
		}
	}

	protected void sendRequestDisconnectionCmd(){
		if(getBluetoothConnection() == null || ! getBluetoothConnection().isOpened()){
			return;
		}
		// The request is built on a string transmitter over the shared connection, with the
		// current socket number, and its outcome comes back through the DeviceTransmitCallback
		// methods.
		SocketStringTransmit socketTransmit = new SocketStringTransmit(getBluetoothConnection());
		RequestDisconnection requestDisconnection = 
				new RequestDisconnection(socketTransmit, this, getConnectionSocketNo());
		requestDisconnection.start();
	}

	protected void sendRequestConnectionCmd(){
		if(getBluetoothConnection() == null || ! getBluetoothConnection().isOpened()){
			return;
		}
		SocketStringTransmit socketTransmit = new SocketStringTransmit(getBluetoothConnection());
		// The request carries a one-element model list holding the current model, plus the highest
		// supported version. Its result arrives in onCompleted, onErrored or onIgnoreMode.
		String models[] = new String[1];
		models[0] = getModel(); 
		RequestConnection requestConnection = 
				new RequestConnection(
					socketTransmit, this, getConnectionSocketNo(),models,
					getMaxAvailableVersion());
		requestConnection.start();
	}

	protected void readStatusFromDevice() {
		if(getBluetoothConnection() == null || ! getBluetoothConnection().isOpened()){
			return ;
		}
		
		// Records the status command and replaces the statusReader field with the new reader,
		// which is the one onPause cancels.
		cmdTargetBlutooth = CMD_BLUETOOTH_STATUS;
		SocketStringTransmit socketTransmit = new SocketStringTransmit(getBluetoothConnection());
		statusReader = new StatusReader(socketTransmit,this, getConnectionSocketNo());

		this.statusReader.start();
		setReadingStatus(true);
	}

	/**
	 * For the poll timers: starts the status read on the main thread, where transfers start, and
	 * not while a transfer's progress shows, since the read would take the transfer's replies.
	 */
	protected void pollStatusFromDevice() {
		mHandler.post(new Runnable() {
			public void run() {
				if (!progressShown()) {
					readStatusFromDevice();
				}
			}
		});
	}
	
	
	/**
	 * Locks orientation, then records the command and mode, then starts connecting. The command
	 * must be set before startConnectingToDevice, because an already open link runs
	 * executeDeviceCmd at once.
	 */
	protected void startToWriteDataToDevice(){
		fixScreenOrientation();
		cmdTargetBlutooth = this.getDeviceWriteCMD();
		inOutMode = InOutMode.onWrite;
		startConnectingToDevice();
	}
	
	protected void startToReadDataFromDevice(){
		fixScreenOrientation();
		cmdTargetBlutooth = this.getDeviceReadCMD();
		inOutMode = InOutMode.onRead;
		startConnectingToDevice();
	}
	
	protected void startToVerifyDataFromDevice(){
		fixScreenOrientation();
		cmdTargetBlutooth = this.getDeviceVerifyCMD();
		// Verify records onRead, because it reads data back from the device.
		inOutMode = InOutMode.onRead;
		startConnectingToDevice();
	}
	
	protected void showDeviceList() {
		// disconnectDevice already clears the device. startConnectingToDevice then builds a new
		// connection with no device, so on an enabled adapter the device list dialog opens.
		disconnectDevice();
		setCurrentDevice(null);
		cmdTargetBlutooth = CMD_BLUETOOTH_REQUEST;
		startConnectingToDevice();
	}

	protected void connectDevice() {
		// Like showDeviceList: the disconnect clears the device, so the user picks a device again
		// before a link opens.
		disconnectDevice();
		cmdTargetBlutooth = CMD_BLUETOOTH_STATUS;
		startConnectingToDevice();
	}


	
	protected void updateOptionMenuStatus(SubMenu subMenu) {
		int id;
		MenuItem item;
		
		// Re-evaluated on every tap of the option parent. Connect is enabled only with no open
		// link and disconnect only with one; both, and the data and device items, are off in a
		// trial build.
		for(int ix =0; ix < subMenu.size(); ++ix){
			item = subMenu.getItem(ix);
			
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			Boolean selected = true;


			id = item.getItemId();
			switch(id){
				case R.id.action_device_list:{
					item.setEnabled(!this.isTrialApplication());
					break;
				}
				case R.id.action_connect_device:{
					selected = ((getBluetoothConnection() == null || ! getBluetoothConnection().isOpened()))?true:false;
					if(this.isTrialApplication()){
						selected = false;
					}
					item.setEnabled(selected);
					break;
				}
				case R.id.action_disconnect_device:{
					selected = ((getBluetoothConnection() == null || ! getBluetoothConnection().isOpened()))?false:true;
					if(this.isTrialApplication()){
						selected = false;
					}
					item.setEnabled(selected);
					break;
				}
				case R.id.action_read:{
					item.setEnabled(!this.isTrialApplication());
					break;
				}
				
				case R.id.action_write:{
					item.setEnabled(!this.isTrialApplication());
					break;
				}
				
				case R.id.action_verify:{
					item.setEnabled(!this.isTrialApplication());
					break;
				}
				
				case R.id.action_save_data:{
					item.setEnabled(!this.isTrialApplication());
					break;
				}
				case R.id.action_datalist:{
					item.setEnabled(!this.isTrialApplication());
					break;
				}
		    	case R.id.action_detail:{
					item.setTitle(R.string.action_detail);
					item.setEnabled(true);
		    		break;
				}
		    	
		    	case R.id.action_init_data:{
					item.setEnabled(true);
		    		break;
				}
		    	
		    	// Both unit items are visible only when the application shows temperatures.
		    	// Celsius is enabled only while Fahrenheit is stored, and the reverse, so only a
		    	// switch to the other unit can be chosen.
		    	case R.id.action_to_celsius:{
	  				item.setVisible(this.showTemperature());
	 				item.setEnabled(this.swTemperature());
		    		break;
				}
		    	case R.id.action_to_fahrenheit:{
	  				item.setVisible(this.showTemperature());
	 				item.setEnabled(!this.swTemperature());
		    		break;
				}
		    	case R.id.action_dwelladjust:{
					item.setEnabled(true);
		    		break;
				}
		    	case R.id.action_dwellSetting:{
					item.setEnabled(true);
		    		break;
				}

			}
		}
	}

	protected void updateSettingMenuStatus(SubMenu subMenu) {
		MenuItem item;
				
		// Model selection and licence are not touched here, so they keep the enabled state given
		// in addSettingMenuItem.
		for(int ix =0; ix < subMenu.size(); ++ix){
			item = subMenu.getItem(ix);
			Boolean selected = true;
	 		
	 		if(((BaseApplication)this.getApplication()).getModel() == null){
	 			selected = false;
	 		}

			switch(item.getItemId()){
			// Limiter and TPS need a model and a non-trial build; pump, map and mode need only a
			// model.
			case R.id.action_limiter_setting:{
				if(this.isTrialApplication()){
					selected = false;
				}
				item.setEnabled(selected);
				break;
			}
			case R.id.action_tps_setting:{
				if(this.isTrialApplication()){
					selected = false;
				}
				item.setEnabled(selected);
				break;
			}
			case R.id.action_pump:{
				item.setEnabled(selected);
				break;
			}	
			case R.id.action_map:{
				item.setEnabled(selected);
				break;
			}	
			case R.id.action_mode_setting:{
				item.setEnabled(selected);
				break;
			}	
			}
		}
	}

	protected void showProgress(String message) {
		// A spinner the user cannot cancel; it stays up until hideProgress or a callback closes
		// it.
		progressDialog = new ProgressDialog(this);
	    progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * A cancelable bar dialog whose value valueProgress sets. Cancelling tears down the
	 * connection, clears the shared device, refreshes the subtitle and shows a canceled warning.
	 */
	protected void showHorizontalProgress(String message) {
			progressDialog = new ProgressDialog(this);
		    progressDialog.setCancelable(true);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
				public void onCancel(DialogInterface dialog) {
					disconnectDevice();
					setBluetoothConneciton(null);
					setCurrentDevice(null);
					showConnectionStatus();
					AbstractActivity.this.error(AbstractActivity.this.getString(R.string.message_warning_connection_canceled_device));
				}
			});
			progressDialog.show();
			
	}

	/**
	 * Safe to call when nothing is shown. The field is set to null afterwards, so valueProgress
	 * and progressShown report no dialog.
	 */
	protected void hideProgress(){
		if(progressDialog == null){
			return;
		}
		if(progressDialog.isShowing()){
			Logger.v(LOG_TAG,"hide progress");
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	protected void valueProgress(int progressValue) {
		if(progressDialog == null || ! progressDialog.isShowing()){
			return;
		}
		
		// over 100
		progressValue = (progressValue > 100)?100:progressValue;
		progressDialog.setProgress(progressValue);
	}

	protected boolean progressShown(){
		if(progressDialog == null || ! progressDialog.isShowing()){
			return false;
		}
		return true;
	}
	
	/**
	 * Shown from onIgnoreMode. The positive button opens the mode change screen and the negative
	 * one disconnects from the device.
	 */
	protected void modeSelect(){
		new AlertDialog.Builder( this )
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(R.string.title_mode_error)
		.setMessage(R.string.message_mode_pro)
		.setPositiveButton(getResources().getString(R.string.action_mode_change),new  DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				toModeChange();
			}
		})
		.setNegativeButton(getResources().getString(R.string.action_mode_notchange),new  DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				disconnectDevice();
			}
		})
		.show();
	}
	
	/**
	 * BluetoothListDialog.Callback
	 */

	@Override
	public void onDeviceSelected(BluetoothDevice device) {
		Logger.v(LOG_TAG,"onDeviceSelected");
		// Creates the shared connection if none exists and points its callbacks at this screen.
		// The orientation is locked and a spinner shown before connecting.
		if(getBluetoothConnection() == null){
			setBluetoothConneciton(new BluetoothConnection(this));
			getBluetoothConnection().setCallback(this);
			getBluetoothConnection().setConnectCallback(this);
		}
		fixScreenOrientation();
		showProgress(getString(R.string.message_progress_connection_device));
		setCurrentDevice(device);
	
		// The connect call is posted rather than made directly, so it runs after the device
		// dialog's callback has returned.
		mHandler.post(new Runnable(){
	
		public void run() {
				getBluetoothConnection().connect(getCurrentDevice());
			}
		});
	}


	/**
	 * BluetoothCallback implements
	 */

	public void onChangeBluetoothState(boolean enabled) {
		Logger.v(LOG_TAG,"onChangeBluetoothState enabled? " + enabled);
		// Reached after enableDevice turns the adapter on; the flow goes straight to device
		// selection instead of rechecking the stored device.
		if(enabled){
			selectDevice();
		}
	}

	public void onDiscoveryStarting() {
		
	}

	public void onDiscovered(BluetoothDevice device) {
	}

	public void onCheckAvailability(boolean enabled) {
	}


	/**
	 * SocketConnectCallback implements
	 */

	public void onConnecting() {
		Logger.v(LOG_TAG,"onConnecting");
	}

	/**
	 * The completed flag is not checked. Any connected event with a live connection object sends
	 * the connection request, which later closes the spinner in onCompleted or onErrored.
	 */
	public void onConnected(boolean completed) {
		Logger.v(LOG_TAG,"onConnected");
		if(getBluetoothConnection() != null){
			sendRequestConnectionCmd();
		}
	}

	public void onOpenConnection() {
		Logger.v(LOG_TAG,"onOpenConnection");
	}

	/**
	 * Closes the spinner and forgets the device and connection, so the next attempt starts from a
	 * new connection and the device list.
	 */
	public void onFailedToOpenConnection() {
		Logger.v(LOG_TAG,"onFailedToOpenConnection");
		hideProgress();
		setCurrentDevice(null);
		setBluetoothConneciton(null);
		error(getString(R.string.message_error_connection_to_device));
	}


	/**
	 * previous stage
	 */
	protected void startConnectingToDevice() {
		// Callbacks are re-registered even on an existing connection, because the connection is
		// shared across screens and events must reach the screen now in front.
		if(getBluetoothConnection() == null){
			setBluetoothConneciton(new BluetoothConnection(this));
			getBluetoothConnection().setCallback(this);
			getBluetoothConnection().setConnectCallback(this);
		}else{
			getBluetoothConnection().setCallback(this);
			getBluetoothConnection().setConnectCallback(this);
		}

		boolean isAvailable = getBluetoothConnection().isAvailable();
		// A stored device that is no longer paired is dropped here, so the following branch sends
		// the user to the device list.
		if(getCurrentDevice() != null && ! getBluetoothConnection().isPairedDevice(getCurrentDevice())){
			setCurrentDevice(null);
		}

		Logger.v(LOG_TAG,"enableDevice - available? - " + isAvailable);
		
		// Decision order: with no adapter, alert; with Bluetooth on and no device, pick one; with
		// an unopened link, connect behind a spinner; with an open link, run the pending command.
		// With Bluetooth off, ask to enable it, and onChangeBluetoothState continues from there.
		if(! isAvailable){
			alert(getString(R.string.message_alert_bluetooth_not_available));
		}else if(getBluetoothConnection().isEnabled()){
			if (getCurrentDevice() == null){
				fixScreenOrientation();
				selectDevice();
			}else{
				if(! getBluetoothConnection().isPairedDevice(getCurrentDevice())){
					fixScreenOrientation();
					setCurrentDevice(null);
					selectDevice();
				}else if(! getBluetoothConnection().isOpened()){
					fixScreenOrientation();
					showProgress(getString(R.string.message_progress_connection_device));
					getBluetoothConnection().connect(getCurrentDevice());
				}else{
					executeDeviceCmd();
				}
			}
		}else{
			getBluetoothConnection().enableDevice();
		}
	}

	/**
	 * The dialog calls back onDeviceSelected with the chosen device.
	 */
	protected void selectDevice() {
		BluetoothListDialog dialog = BluetoothListDialog.getDialog(this);
		dialog.setCallback(this);		
		dialog.show();
	}

	protected void showConnectionStatus() {
		BaseApplication app = (BaseApplication)getApplication();
		ActionBar actionBar = getSupportActionBar();
		
		// The subtitle reads as the connected or disconnected string followed by " - " and the
		// model name, for example "connected - " plus the name from getModelName.
		if(getBluetoothConnection() != null && getBluetoothConnection().isOpened()){
			
			String subtitle = getString(R.string.subtitle_connected);
			subtitle += " - " + app.getModelName();
			actionBar.setSubtitle(subtitle);
		}else{
			String subtitle = getString(R.string.subtitle_disconnected);
			subtitle += " - " + app.getModelName();
			actionBar.setSubtitle(subtitle);
		}
		
		String motor = app.getEnigmaType();

		Boolean isFireplus = false;
		if(motor != null){
			isFireplus = (motor.equals("Fireplus") || motor.equals("FIREPLUS"));
		}
		actionBar.setIcon(R.mipmap.ic_launcher_easy);
	}

	protected void setBarTitle(String title){
		// A null title is shown as an empty bar title instead of being passed on.
		if(title == null){
			title = "";
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
	}


	/**
	 * DeviceTransmitCallback implement
	 */
	@Override
	public void onCompleted(AbstractDeviceTransmit transmit) {
		// Only a finished RequestConnection changes state here: the spinner closes, and the socket
		// number, capability flags and program date are stored. Any other finished transmit just
		// refreshes the subtitle.
		if(transmit instanceof RequestConnection){
			hideProgress();
			RequestConnection req =(RequestConnection) transmit;
			
			this.setConnectionSocketNo(req.getConnectionSocketNo());
			
			SharedPreferences sharedPref = 
					PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			// Version and minor version are combined as version times 100 plus minor: version 2
			// with minor 5 gives 205. A result at or above the threshold stores true for the
			// "temperature" flag, and likewise for the "replacer" flag.
			if(req.version * 100 + req.minorVersion >=  this.getHasTemperatureVersion()){
				editor.putBoolean("temperature", true);
			}else{
				editor.putBoolean("temperature", false);
			}
			if(req.version * 100 + req.minorVersion >=  this.getHasReplacerVersion()){
				editor.putBoolean("replacer", true);
			}else{
				editor.putBoolean("replacer", false);
			}
			editor.commit();
			
			// Stored in the static field, so every screen and getSubFullSWRpm see the device's
			// program date.
			programDate = req.programDate;
		}
		showConnectionStatus();
	}
	
	@Override
	public void onShutdown(AbstractDeviceTransmit transmit, boolean completed) {
	}

	@Override
	public void onErrored(AbstractDeviceTransmit transmit,
			DeviceTransmitError deviceTransmitError) {
		// Unlocks the orientation and closes the spinner before the message appears. Error types 1
		// to 11 each map to one message; any other type shows no dialog.
		unfixScreenOrientation();
		hideProgress();

		switch(deviceTransmitError.getErrorType()){
		case 1:
			this.error(this.getString(R.string.message_error_inout_to_device));
			break;
		case 2:
			this.error(this.getString(R.string.message_error_protocol_to_device));
			break;
		case 3:
			this.error(this.getString(R.string.message_error_password_to_device));
			break;
		case 4:
			this.error(this.getString(R.string.message_error_socket_used));
			break;
		case 5:
			this.error(this.getString(R.string.message_error_invalid_model));
			break;
		case 6:
			this.error(this.getString(R.string.message_error_invalid_version));
			break;
		case 7:
			this.error(this.getString(R.string.message_error_read_address));
			break;
		case 8:
			this.error(this.getString(R.string.message_error_read_length));
			break;
		case 9:
			this.error(this.getString(R.string.message_error_read_verify));
			break;
		case 10:
			this.error(this.getString(R.string.message_error_verify));
			break;
		case 11:
			this.error(this.getString(R.string.message_error_checksum));
			break;
		}
		// The socket number is kept even from a failed connection request, and the link is then
		// fully torn down and the subtitle refreshed.
		if(transmit instanceof RequestConnection){
			RequestConnection req =(RequestConnection) transmit;
			this.setConnectionSocketNo(req.getConnectionSocketNo());
		}
		disconnectDevice();
		setBluetoothConneciton(null);
		setCurrentDevice(null);
		showConnectionStatus();
	}

	@Override
	public void onIgnoreMode(AbstractDeviceTransmit transmit) {
		// Stores the same connection results and flags as onCompleted, then asks whether to change
		// the device mode instead of refreshing the subtitle.
		if(transmit instanceof RequestConnection){
			hideProgress();
			RequestConnection req =(RequestConnection) transmit;
			this.setConnectionSocketNo(req.getConnectionSocketNo());
			
			SharedPreferences sharedPref = 
					PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			if(req.version * 100 + req.minorVersion >=  this.getHasTemperatureVersion()){
				editor.putBoolean("temperature", true);
			}else{
				editor.putBoolean("temperature", false);
			}
			if(req.version * 100 + req.minorVersion >=  this.getHasReplacerVersion()){
				editor.putBoolean("replacer", true);
			}else{
				editor.putBoolean("replacer", false);
			}
			editor.commit();
			
			programDate = req.programDate;
		}
		
		modeSelect();
	}
	
	/**
	 * Records the direction of the last data operation; both read and verify set onRead.
	 */
	enum InOutMode{
		onWrite,
		onRead
	}
}
