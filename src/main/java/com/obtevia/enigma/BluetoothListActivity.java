/*
 * Shows the paired Bluetooth devices in a list under a header row and adds devices that discovery
 * finds, skipping any already shown. Tapping a device stops discovery and finishes the screen,
 * returning the device address under BUNDLE_ADDRESS with result code RESULT_SELECTED. Discovery
 * starts in onResume and stops on a selection or on Back.
 */
package com.obtevia.enigma;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevia.android.bluetooth.BluetoothCallback;
import com.obtevia.android.bluetooth.BluetoothConnection;
import com.obtevia.android.widget.BluetoothDeviceAdapter;

import java.util.ArrayList;

public class BluetoothListActivity extends AppCompatActivity
	implements BluetoothCallback
	, AdapterView.OnItemClickListener
{

	private static final String LOG_TAG = "BluetoothListActivirty";
	public static final int REQUEST_SELECT = 1;
	public static final String BUNDLE_ADDRESS = "address";
	public static final int RESULT_SELECTED = 1;
	BluetoothDeviceAdapter bluetoothDeviceAdapter;
	BluetoothConnection bluetoothConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	// The activity is being created.
		super.onCreate(savedInstanceState);
		// Bind View
		setContentView(R.layout.bluetooth_list);
        ListView listView = (ListView) findViewById(R.id.bluetooth_list_view);

        // This activity registers itself as the callback, so discovery results arrive in
        // onDiscovered.
        bluetoothConnection = new BluetoothConnection(this);
        bluetoothConnection.setCallback(this);
        // When Bluetooth cannot be enabled, only an alert is shown, and the adapter, header and
        // click listener are never set up.
        if( bluetoothConnection.enableDevice() == false ){
        	alert(getString(R.string.message_alert_bluetooth_not_available));
        }
        else{
        	bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, new ArrayList<BluetoothDevice>(bluetoothConnection.getPairedDevices()));
	        // The header takes list position 0, so every device row sits one position after its
	        // adapter index.
	        listView.addHeaderView( makeHeaderView() );
	        listView.setAdapter( bluetoothDeviceAdapter );
	        listView.setOnItemClickListener( this );
        }
	}

	@Override
	public void onResume() {
		// Runs on every resume, including the first one after onCreate, so discovery restarts
		// whenever the screen returns to the front.
		bluetoothConnection.startDiscovery();
		super.onResume();
	}
	@Override
	public void onStop() {
		Logger.v(LOG_TAG, "onStop!");
		super.onStop();
	}
	@Override
	public void onPause() {
		Logger.v(LOG_TAG, "onPause!");
		super.onPause();
	}
	/**
	 * Back opens InjectionSubActivity instead of finishing this screen, and stops discovery first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			bluetoothConnection.stopDiscovery();
			Intent i = new Intent(this, InjectionSubActivity.class);
			startActivity(i);
			// Returning true consumes Back. Other keys return false and are not handled here.
			return true;
		}
		return false;
	}

	@Override
	public void onCheckAvailability(boolean enableDevice) {
		Logger.v(LOG_TAG, "onCheckAvailability");
	}

	@Override
	public void onChangeBluetoothState(boolean enabled) {
		Logger.v(LOG_TAG, "onChangeBluetoothState enabled?="+enabled);
	}

	@Override
	public void onDiscoveryStarting() {
		Logger.v(LOG_TAG, "onDiscoveryStarting");
	}

	@Override
	public void onDiscovered(BluetoothDevice bluetoothDevice) {
		Logger.v(LOG_TAG, "onDiscovered");
		// A negative position means the adapter does not hold the device yet, so a device that is
		// already paired or reported again does not add a second row.
		if(bluetoothDeviceAdapter.getPosition(bluetoothDevice) < 0){
			bluetoothDeviceAdapter.add(bluetoothDevice);
		}
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		// Position 0 is the header row, which has no device.
		if(position == 0){
			return;
		}
    	// Subtracts one to undo the header offset, so tapping position 3 selects adapter item 2.
    	BluetoothDevice bluetoothDevice = bluetoothDeviceAdapter.getItem(position-1);
    	// Discovery is stopped before the screen finishes, so scanning does not go on after a
    	// device is chosen.
    	bluetoothConnection.stopDiscovery();
    	Intent retIntent = new Intent();
    	Bundle  bundle = new Bundle();
    	bundle.putString(BUNDLE_ADDRESS, bluetoothDevice.getAddress());
    	retIntent.putExtras( bundle );
    	// RESULT_SELECTED is 1, which matches Activity.RESULT_FIRST_USER, so it does not clash
    	// with RESULT_OK or RESULT_CANCELED.
    	setResult(RESULT_SELECTED, retIntent);
    	finish();
    	Logger.v(LOG_TAG, "finishi activity");
    }
    protected void alert(String message) {
    	// The OK listener is empty, so pressing the button only closes the dialog.
    	new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.title_alert)
        .setMessage(message)
        .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .show();

	}
	private View makeHeaderView(){
		LayoutInflater layoutInflater =  (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the ListView lays the header out when addHeaderView
		// attaches it.
		View headerView = layoutInflater.inflate(R.layout.list_header, null);
        TextView  textView = (TextView)headerView.findViewById(R.id.listview_header_text);
        textView.setText(getString(R.string.title_bluetooth_list));
		return headerView;
	}
}
