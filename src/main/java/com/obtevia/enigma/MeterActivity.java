/*
 * Shows live engine data from a Bluetooth-connected device. An analog engine-speed meter and a
 * peak-style throttle meter are each drawn by their own GLSurfaceView, with text views for rev
 * limit, temperature and injection rate. Once a RequestConnection finishes, a StatusReader is
 * started over the Bluetooth socket. Each finished read updates the views in onStatusRead and then
 * schedules the next read on a fresh Timer, which forms a repeating chain that the paused flag set
 * in onPause stops. A StatusReader error drops the connection, blanks every view and clears the
 * current device.
 */
package com.obtevia.enigma;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtevia.android.bluetooth.BluetoothCallback;
import com.obtevia.android.net.SocketConnectCallback;
import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.opengl.AnalogMeter;
import com.obtevia.android.opengl.PeakMeter;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitCallback;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.device.entity.RunningStatusAttribute;
import com.obtevia.enigma.entity.TemperatureConstant;
import com.obtevia.enigma.model.EngineSpeedMeterParams;
import com.obtevia.enigma.model.InjectionDataModel;
import com.obtevia.enigma.model.ThrottlePositionMeterParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives the Bluetooth, socket and device-transmit callbacks itself: onCompleted, onInCompleted
 * and onErrored drive the read chain, while onStatus ignores progress codes.
 */
public class MeterActivity extends AbstractActivity implements BluetoothCallback, SocketConnectCallback, DeviceTransmitCallback {

	private static final String LOG_TAG = "MeterActivity";

	GLSurfaceView engineSpeedView;
	TextView engineSpeedValueView;
	GLSurfaceView throttlePositionView;
	TextView throttlePositionValueView;

	Handler mHandler = new Handler();

	/**
	 * Holds the Timer for the next pending status read. Each scheduling call cancels and replaces
	 * it, and onPause and disconnectDevice cancel it to end the chain.
	 */
	Timer timer;

	PeakMeter throttlePositionRenderer;
	AnalogMeter engineSppedRenderer;

	/**
	 * Delay in milliseconds between one finished status read and the start of the next.
	 */
	private static final int TIMER_PERIOD = 100;
	private static final int MAX_ERROR_COUNT = 3;

	/**
	 * Counts StatusReader errors. It is set back to 0 on resume and after every successful read.
	 */
	private int errorCount = 0;
	/**
	 * Previous result of balanceVold, fed back in with each new resistance reading so the value
	 * carries state from reply to reply. It is reset to 0 on resume and on any error.
	 */
	private float currentVoltForTemperature;
	/**
	 * Fade phase for the temperature text, kept in 0..511. setWaterTemperatureValue folds it into
	 * an alpha of 0..255.
	 */
	private int temperatureAlpha = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dataModel = new InjectionDataModel(getApplicationContext(), (BaseApplication)getApplication());

		// The layout is chosen once, here, by orientation. onConfigurationChanged only resizes
		// views inside it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.meter);
		} else {
			setContentView(R.layout.meter_horizontal);
		}

		engineSpeedView = (GLSurfaceView)findViewById(R.id.engineSpeedView);
		// Requests 8 bits each for RGBA, a 16-bit depth buffer and no stencil. GLSurfaceView
		// requires this before setRenderer.
		engineSpeedView.setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
		
		throttlePositionView = (GLSurfaceView)findViewById(R.id.thtottlePositionView);
		throttlePositionView.setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
		throttlePositionValueView = (TextView)findViewById(R.id.thtottlePositionMeterValue);

		// Places the GL surface above the activity window so the meter is drawn over the layout.
		engineSpeedView.setZOrderOnTop(true);
		engineSppedRenderer = createEngineSpeedRenderer();
		engineSppedRenderer.setNoteText(getString(R.string.note_rev_limit));
		engineSpeedView.setRenderer(engineSppedRenderer);
		// RENDERMODE_WHEN_DIRTY draws only on requestRender, so every renderer setValue in this
		// class is followed by requestRender. The mode can only be set after setRenderer.
		engineSpeedView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		throttlePositionView.setZOrderOnTop(true);
		throttlePositionRenderer = createThrottlePositionRenderer();
		throttlePositionView.setRenderer(throttlePositionRenderer);
		throttlePositionView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Runs after the views are found, because it rewrites their layout params.
		adjustLayouts();

	}


	@Override
	public void onResume() {
		super.onResume();

		// onPause cancels and nulls the Timer, and a cancelled Timer accepts no new tasks, so a
		// new one is made on each resume.
		timer = new Timer();

		LinearLayout layout = (LinearLayout)findViewById(R.id.waterTemperatureLayout);
		layout.setVisibility( this.showTemperature() ? View.VISIBLE : View.GONE );

		TextView label = (TextView)findViewById(R.id.waterTemperatureCaption);
		// Codes 1/4 label water, 2/5 oil and 3/6 engine temperature. Any other code hides the row
		// even when showTemperature is true.
		switch (this.whichTemperature()) {
		case 1:
		case 4:
			label.setText(this.getString(R.string.name_water_temperature));
			break;
		case 2:
		case 5:
			label.setText(this.getString(R.string.name_oil_temperature));
			break;
		case 3:
		case 6:
			label.setText(this.getString(R.string.name_engine_temperature));
			break;
		default:
			layout.setVisibility(View.GONE);
		}

		TextView unit = (TextView)findViewById(R.id.waterTemperatureUnit);
		unit.setText(this.getString(this.swTemperature() ? R.string.unit_temperatureF : R.string.unit_temperature));

		LinearLayout layoutInjectionRate = (LinearLayout)findViewById(R.id.injectionRateLayout);
		layoutInjectionRate.setVisibility( this.showInjectionRate() ? View.VISIBLE : View.GONE );

		// Meter parameters are rebuilt on every resume. onStatusRead casts this field back to
		// EngineSpeedMeterParams to set the red zone and read the max value.
		engineSppedRenderer.params
		 = new EngineSpeedMeterParams((BaseApplication)getApplication());

		throttlePositionRenderer.params
		 = new ThrottlePositionMeterParams();

		setRevLimit(false);
		setRevLimitValue(null);
		setWaterTemperatureValue(null, true);
		setInjectionRateValue(null);

		errorCount = 0;

		// Reading starts only when a device is chosen. With an open connection the first read
		// comes after 500 ms; otherwise a connection is started, and reading begins in onCompleted
		// once the RequestConnection finishes.
		if (getCurrentDevice() != null) {
			if (getBluetoothConnection() != null) {
				scheduleToReadDeviceStatus(500);
			} else {
				connectDevice();
			}
		}

		this.setBarTitle(this.getString(R.string.title_meter));

		currentVoltForTemperature = 0;

		this.resetViews();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    this.adjustLayouts();
	}

	@Override
	public void onPause() {
		// The paused flag is set before the Timer is cancelled, so a reply arriving during
		// teardown neither updates views nor schedules another read.
		this.setPaused(true);
		Logger.v(LOG_TAG, "onPause!");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		super.onPause();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}
	@Override
	public void onCompleted(AbstractDeviceTransmit transmitter) {
		Logger.v(LOG_TAG, "onComplete!! - paused - " + this.isPaused());
		super.onCompleted(transmitter);

		// A finished connection request starts the first StatusReader on that connection's socket
		// number. Its completion then lands in the StatusReader branch below.
		if (transmitter instanceof RequestConnection) {
			SocketStringTransmit socketTransmit = new SocketStringTransmit(this.getBluetoothConnection());
			StatusReader connectionStatusCheck = new StatusReader(socketTransmit, this, this.getConnectionSocketNo());
			connectionStatusCheck.start();

			// Visibility is refreshed here because the connection has just been established.
			LinearLayout layout = (LinearLayout)findViewById(R.id.waterTemperatureLayout);
			layout.setVisibility( this.showTemperature() ? View.VISIBLE : View.GONE );
		} else if (transmitter instanceof StatusReader) {
			this.unfixScreenOrientation();

			onStatusRead((StatusReader)transmitter);
			// A good reply clears the error count before the next read is scheduled.
			errorCount = 0;
			// Checked here as well as in onStatusRead, so a reply after onPause does not restart
			// the Timer chain.
			if (!this.isPaused()) {
				this.scheduleToReadDeviceStatus(false);
			}
		}

		// Runs for every transmitter type, including ones neither branch handles.
		this.showConnectionStatus();

	}

	@Override
	public void onInCompleted(AbstractDeviceTransmit transmitter) {
		Logger.v(LOG_TAG, "onInComplete!! - paused - " + this.isPaused());
		// Handled like onCompleted, including the superclass onCompleted call, except that the
		// temperature row visibility is not refreshed after a connection.
		super.onCompleted(transmitter);
		if (transmitter instanceof RequestConnection) {
			SocketStringTransmit socketTransmit = new SocketStringTransmit(this.getBluetoothConnection());
			StatusReader connectionStatusCheck = new StatusReader(socketTransmit, this, this.getConnectionSocketNo());
			connectionStatusCheck.start();
		} else if (transmitter instanceof StatusReader) {
			this.unfixScreenOrientation();

			onStatusRead((StatusReader)transmitter);
			errorCount = 0;
			if (!this.isPaused()) {
				this.scheduleToReadDeviceStatus(false);
			}
		}

		this.showConnectionStatus();

	}

	@Override
	public void onErrored(AbstractDeviceTransmit transmitter, DeviceTransmitError err) {

		super.onErrored(transmitter, err);

		// Only StatusReader errors tear the connection down. Other transmitters reach just the
		// voltage reset below.
		if (transmitter instanceof StatusReader) {
			++errorCount;
			if (this.getBluetoothConnection() != null) {
				this.getBluetoothConnection().disconnect();
				this.setBluetoothConneciton(null);
			}

			resetViews();
			setRevLimit(false);
			setRevLimitValue(null);
			setWaterTemperatureValue(null, true);
			setInjectionRateValue(null);

			// With the current device cleared, the next onResume neither connects nor schedules a
			// read until a device is chosen again.
			timer = null;
			this.setCurrentDevice(null);
		}
		currentVoltForTemperature = 0;

	}

	@Override
	protected void showDeviceList() {

		// Clearing the device first makes the connect flow start from device selection.
		// connectDevice keeps the current device.
		this.setCurrentDevice(null);
		this.cmdTargetBlutooth = CMD_BLUETOOTH_STATUS;
		this.startConnectingToDevice();

	}

	@Override
	protected void connectDevice() {
		this.cmdTargetBlutooth = CMD_BLUETOOTH_STATUS;
		this.startConnectingToDevice();
	}

	@Override
	protected void disconnectDevice() {
		super.disconnectDevice();
		
		// Stops any pending read so no reply is requested after disconnecting.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Logger.v(LOG_TAG, "disconnectDevice");
		this.resetViews();

		engineSpeedView.requestRender();
		throttlePositionView.requestRender();

	}

	@Override
	protected void toCelsius() {
		// Only the unit label changes here. The value text is converted on the next
		// setWaterTemperatureValue call, which reads swTemperature.
		super.toCelsius();

		TextView unit = (TextView)findViewById(R.id.waterTemperatureUnit);
		unit.setText(this.getString(R.string.unit_temperature));
	}

	@Override
	protected void toFahrenheit() {
		super.toFahrenheit();
		TextView unit = (TextView)findViewById(R.id.waterTemperatureUnit);
		unit.setText(this.getString(R.string.unit_temperatureF));
	}

	@Override
	protected void addOptionMenuItem(SubMenu menu) {
		super.addOptionMenuItem(menu);

		// Lower order values are listed first, so to_fahrenheit (11) comes before
		// disconnect_device (14). The literal titles are replaced from string resources in the
		// loop below.
		menu.add(Menu.FIRST, R.id.action_disconnect_device, 14, "disconnect_device");
		menu.add(Menu.FIRST, R.id.action_connect_device, 13, "connect_device");
		menu.add(Menu.FIRST, R.id.action_to_celsius, 12, "to_celsius");
		menu.add(Menu.FIRST, R.id.action_to_fahrenheit, 11, "to_fahrenheit");

		// Walks every item in the submenu, including those the superclass added, and forces each
		// into the action bar.
		for (int index = 0; index < menu.size(); index++) {
			MenuItem action = menu.getItem(index);
			action.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			switch (action.getItemId()) {
			case R.id.action_connect_device:
				action.setTitle(R.string.action_connect_device);
				action.setEnabled(true);
				break;
			case R.id.action_disconnect_device:
				action.setTitle(R.string.action_disconnect_device);
				action.setEnabled(true);
				break;
			case R.id.action_to_celsius:
				action.setTitle(R.string.action_to_celsius);
				action.setEnabled(true);
				break;

			case R.id.action_to_fahrenheit:
				action.setTitle(R.string.action_to_fahrenheit);
				action.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Pushes one status reply into all views. It returns at once while paused, so a late reply
	 * leaves the blanked views alone.
	 */
	private void onStatusRead(StatusReader transmit) {

		if (this.isPaused())
			return;

		RunningStatusAttribute attribute = transmit.getRunningStatusAttribute();
		Logger.v(LOG_TAG, "onStatusRead - value =  " + attribute.engineSpeed);

		EngineSpeedMeterParams engineSpeedMeterParams = (EngineSpeedMeterParams)engineSppedRenderer.params;

		// The red zone follows the rev-limit value reported by the device on each reply.
		engineSpeedMeterParams.setRedZoneValue(attribute.revLimitValue);
		// Clamps the needle to the scale. For example, a reading of 12000 against a max of 10000
		// is drawn as 10000.
		if (attribute.engineSpeed > engineSpeedMeterParams.getMaxValue())
			attribute.engineSpeed = engineSpeedMeterParams.getMaxValue();
		engineSppedRenderer.setValue(attribute.engineSpeed);
		engineSpeedView.requestRender();

		throttlePositionRenderer.setValue(attribute.throttlePosition);
		throttlePositionView.requestRender();
		throttlePositionValueView.setText(String.valueOf(attribute.throttlePosition));

		this.setRevLimit(attribute.revLimitSwitch());
		this.setRevLimitValue(attribute.revLimitValue);

		Float waterTemperature;
		// Direct codes report tenths of a degree, so a tempAnalog of 853 becomes 85.3. Other codes
		// derive the temperature from a resistance reading.
		if (this.hasDirectTemperature()) {
			waterTemperature = attribute.tempAnalog / 10f;
		} else {
			float resAnalog = attribute.resAnalog;
			TemperatureConstant temperatureConstant = this.getTemperatureConstant();
			currentVoltForTemperature = temperatureConstant.balanceVold(resAnalog, currentVoltForTemperature);
			waterTemperature = temperatureConstant.temperatureWithVolt(currentVoltForTemperature, attribute.engineRun());
		}
		// engineRun() is passed as onNew, so the text stays steady when it is true and fades in
		// and out otherwise.
		this.setWaterTemperatureValue(waterTemperature, attribute.engineRun());
		this.setInjectionRateValue(attribute.injiAnalog);

	}

	/**
	 * Null values make each renderer show its none text; the engine meter shows the not-connected
	 * string set in createEngineSpeedRenderer.
	 */
	private void resetViews() {
		engineSppedRenderer.setValue(null);
		engineSpeedView.requestRender();

		throttlePositionRenderer.setValue(null);
		throttlePositionView.requestRender();
		throttlePositionValueView.setText(getString(R.string.value_none));
		this.setWaterTemperatureValue(null, true);

		setRevLimit(false);
		setRevLimitValue(null);
		setInjectionRateValue(null);
	}


	/**
	 * Each call cancels the last Timer, whose task has run, and creates a new non-daemon Timer
	 * with a single task. When called with false the read is delayed by TIMER_PERIOD, 100 ms,
	 * after the last reply.
	 */
	private void scheduleToReadDeviceStatus(boolean immediat) {
		if (timer != null) timer.cancel();
		// The task runs on the Timer's own thread, not the main thread.
		timer = new Timer(false);
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				readStatusFromDevice();
			}
		}, immediat ? 0 : TIMER_PERIOD);
	}


	/**
	 * Same as the boolean form but with an explicit delay in milliseconds. onResume passes 500
	 * when a connection already exists.
	 */
	private void scheduleToReadDeviceStatus(int interval) {
		if (timer != null) timer.cancel();
		timer = new Timer(false);
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				readStatusFromDevice();
			}
		}, interval);
	}

	/**
	 * Progress status codes are ignored here.
	 */
	@Override
	public void onStatus(AbstractDeviceTransmit transmit, int status) {

	}



	/**
	 * Sizes the engine meter as a square and the throttle meter as a strip, then gives the
	 * throttle border, head, rev-limit, temperature and injection rows the same width as the
	 * throttle meter.
	 */
	private void adjustLayouts() {

		Configuration config = getResources().getConfiguration();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);

		int screenWidth = size.x;
		int screenHeight = size.y;


		int meterWidth;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.v(LOG_TAG, "adjustLayouts portrait");
			// Portrait uses 70% of the screen width; for example, 1080 px wide gives 756.
			meterWidth = (int)(screenWidth * 0.7f);
		} else {
			Logger.v(LOG_TAG, "adjustLayouts landscape");
			// Landscape uses 64% of the height; for example, 1920x1080 gives (int)691.2 = 691.
			meterWidth = (int)(screenHeight * 0.64f);
		}

		Logger.v(LOG_TAG, "adjustLayouts width/ height -" + meterWidth + "/" + screenHeight);

		LinearLayout.LayoutParams layoutParamEngine
		 = new LinearLayout.LayoutParams(meterWidth, meterWidth);
		layoutParamEngine.gravity = Gravity.CENTER;
		engineSpeedView.setLayoutParams(layoutParamEngine);

		int rightMeterWidth;
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.v(LOG_TAG, "adjustLayouts portrait");
			rightMeterWidth = (int)(size.x * 0.6f);
		} else {
			// Takes the width left beside the engine meter, less 20 px, capped at 80% of the
			// height. For 1920x1080: 1920-691-20 = 1209, which exceeds 864, so 864 is used.
			float calculatedWidth = size.x - meterWidth - 20;

			if (calculatedWidth > (screenHeight * 0.8f)) {
				rightMeterWidth = (int)(screenHeight * 0.8f);
			} else {
				rightMeterWidth = size.x - meterWidth - 20;
			}
		}

		LinearLayout.LayoutParams layoutParamThtottlePosition = new LinearLayout.LayoutParams(rightMeterWidth, rightMeterWidth);
		// The strip is 40% as tall as it is wide, so 864 wide gives 345 high.
		layoutParamThtottlePosition.height
		 = (int)(layoutParamThtottlePosition.width * 0.4f);

		throttlePositionView.setLayoutParams(layoutParamThtottlePosition);

		LinearLayout.LayoutParams layoutParamThtottlePositionMeterBorder = 
				(LinearLayout.LayoutParams)findViewById(R.id.thtottlePositionMeterBorder).getLayoutParams();

		// The side rows take the throttle meter's width so they line up under it.
		layoutParamThtottlePositionMeterBorder.width = rightMeterWidth;
		findViewById(R.id.thtottlePositionMeterBorder).setLayoutParams(layoutParamThtottlePositionMeterBorder);

		LinearLayout.LayoutParams layoutParamThtottlePositionMeterHead = 
				(LinearLayout.LayoutParams)findViewById(R.id.thtottlePositionMeterHead).getLayoutParams();

		layoutParamThtottlePositionMeterHead.width = rightMeterWidth;
		findViewById(R.id.thtottlePositionMeterHead).setLayoutParams(layoutParamThtottlePositionMeterHead);

		LinearLayout.LayoutParams layoutRevLimitArea = 
				(LinearLayout.LayoutParams)findViewById(R.id.revLimitArea).getLayoutParams();

		layoutRevLimitArea.width = rightMeterWidth;
		findViewById(R.id.revLimitArea).setLayoutParams(layoutRevLimitArea);

		LinearLayout.LayoutParams layoutWaterTemp = 
				(LinearLayout.LayoutParams)findViewById(R.id.waterTemperatureLayout).getLayoutParams();

		layoutWaterTemp.width = rightMeterWidth;
		findViewById(R.id.waterTemperatureLayout).setLayoutParams(layoutWaterTemp);

		LinearLayout.LayoutParams layoutInjectionRate = 
				(LinearLayout.LayoutParams)findViewById(R.id.injectionRateLayout).getLayoutParams();

		layoutInjectionRate.width = rightMeterWidth;
		findViewById(R.id.injectionRateLayout).setLayoutParams(layoutInjectionRate);

	}

	private void setRevLimit(boolean isActive) {
		TextView revLimit = (TextView)findViewById(R.id.revLimit);

		revLimit.getLayoutParams();

		if (isActive) {
			// Bright red when the limiter is active, dark red (63,0,0) otherwise.
			revLimit.setBackgroundColor(Color.RED);
		} else {
			revLimit.setBackgroundColor(Color.argb(255, 63, 0, 0));
		}
	}

	private void setRevLimitValue(Integer value) {
		TextView revLimit = (TextView)findViewById(R.id.revLimitValue);
		// Null shows the no-content string, used when disconnected or resetting.
		if (value == null) {
			revLimit.setText(R.string.no_content);
		} else {
			revLimit.setText(String.valueOf(value));
		}
	}

	private void setWaterTemperatureValue(Float value, boolean onNew) {
		TextView temperature = (TextView)findViewById(R.id.waterTemperatureValue);
		if (value == null) {
			temperature.setText("");
		} else {
			// Clamps to -40..180 before conversion. For example, 200 is shown as 180.
			if (value > 180)
				value = 180f;
			if (value < -40)
				value = -40f;
			// Fahrenheit is value*1.8+32, rounded: 100 gives 212, and -40 stays -40.
			temperature.setText(String.valueOf(
					(this.swTemperature())
					? Math.round((value * 1.8f) + 32)
					: Math.round(value)));
			// steady when new, otherwise the text fades in and out
			if (onNew) {
				this.temperatureAlpha = 255;
			} else {
				// Adds 50 to the phase per reply and wraps past 511 to 0. Starting from 255: 305,
				// 355, ... 505, then 555 wraps to 0.
				this.temperatureAlpha += 50;
				if (this.temperatureAlpha > 511) {
					this.temperatureAlpha = 0;
				}
			}
			// Folds the 0..511 phase into a triangle wave: a phase of 305 gives 206 and 505 gives
			// 6, so the text fades out, then back in.
			int displayAlpha = (this.temperatureAlpha > 255) ? 511 - this.temperatureAlpha : this.temperatureAlpha;
			temperature.setTextColor(Color.argb(displayAlpha, 0, 0, 0));
		}

		// The unit label is refreshed on every call, so it follows the current unit setting even
		// when the value is null.
		TextView unit = (TextView)findViewById(R.id.waterTemperatureUnit);
		unit.setText(this.getString(this.swTemperature() ? R.string.unit_temperatureF : R.string.unit_temperature));
	}

	private void setInjectionRateValue(Integer value) {
		TextView injectionRate = (TextView)findViewById(R.id.injectionRateValue);
		if (value == null) {
			injectionRate.setText(R.string.no_content);
		} else {
			// Integer division drops the last digit, so 57 is shown as 5.
			injectionRate.setText(String.valueOf(value / 10));
		}
	}


	private AnalogMeter createEngineSpeedRenderer() {
		// Returns the existing renderer if one is already set.
		if (engineSppedRenderer != null)
			return engineSppedRenderer;

		AnalogMeter renderer = new AnalogMeter();

		// Font sizes are given in dp and converted to pixels for this device.
		renderer.setScaleFontSize(pxFromDpi(16));
		renderer.setValueFontSize(pxFromDpi(24));

		renderer.setNoneValue(this.getString(R.string.not_connected));

		return renderer;
	}

	private PeakMeter createThrottlePositionRenderer() {
		if (throttlePositionRenderer != null)
			return throttlePositionRenderer;

		PeakMeter renderer = new PeakMeter();
		renderer.setScaleFontSize(pxFromDpi(16));

		return renderer;
	}

	private int pxFromDpi(int dpi) {
		return DeviceUtils.dpiToPx(dpi, this);
	}


	/**
	 * Codes 1, 4, 5 and 6 read tempAnalog directly. Codes 2 and 3 take the resistance path in
	 * onStatusRead.
	 */
	private boolean hasDirectTemperature() {
		switch (this.whichTemperature()) {
		case 1:
		case 4:
		case 5:
		case 6:
			return true;
		default:
		}
		return false;
	}
}
