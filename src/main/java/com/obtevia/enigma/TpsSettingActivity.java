/*
 * Drives the throttle-position sensor (TPS) screen: it reads the TPS low and high values from
 * the device parameters, shows them with the live TPS value from the status polls on a bar chart,
 * lets the user set both within the product's limits, then writes and verifies them. It follows
 * LimiterSettingActivity: the device parameters are shared through the application and are null
 * while nothing is loaded, and cmdTargetBlutooth chooses what a completed connection request runs:
 * 5 reads, 4 writes, 9 verifies. Between operations a one-shot timer polls the status every
 * second.
 */
package com.obtevia.enigma;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.ParameterReader;
import com.obtevia.enigma.device.ParameterVerifyer;
import com.obtevia.enigma.device.ParameterWriter;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.device.entity.DeviceParameters;
import com.obtevia.enigma.device.entity.RunningStatusAttribute;
import com.obtevia.enigma.opengl.TpsChartRenderer;

import java.util.Timer;
import java.util.TimerTask;

public class TpsSettingActivity extends AbstractActivity {
    private static final String LOG_TAG = "TpsSettingActivity";
    /**
     * Delay between status polls; shorter than the limiter screen's five seconds because the bar
     * follows the throttle live.
     */
    private static final int TIMER_PERIOD = 1000;
    /**
     * One-shot polling timer, null when no poll is pending; every transfer cancels it first.
     */
    Timer timer;
    private GLSurfaceView tpsChartView;
    private TpsChartRenderer tpsChartRenderer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tps_setting);
        getSupportActionBar().setTitle(R.string.title_tps_setting);

        tpsChartView = (GLSurfaceView) findViewById(R.id.tpsChartView);
        tpsChartView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        tpsChartRenderer = new TpsChartRenderer();
        tpsChartRenderer.setMinChartValue(0);
        tpsChartRenderer.setMaxChartValue(RunningStatusAttribute.MAX_TPS_ANALOG);
        tpsChartRenderer.setFontSize(DeviceUtils.dpiToPx(14, this));
        tpsChartView.setRenderer(tpsChartRenderer);
        tpsChartView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        ((EditText) findViewById(R.id.tpsLowEditText)).setHint(getString(R.string.hint_tps_low, getTPS_LowUnder(),
                getTPS_LowUpper()));
        ((EditText) findViewById(R.id.tpsHighEditText)).setHint(getString(R.string.hint_tps_high, getTPS_HiUnder(),
                getTPS_HiUpper()));

        findViewById(R.id.tpsDefaultButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.tpsLowEditText)).setText(String.valueOf(getTPS_LowDefault()));
                ((EditText) findViewById(R.id.tpsHighEditText)).setText(String.valueOf(getTPS_HiDefault()));
            }
        });
        findViewById(R.id.saveTpsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareWritingParameters();
            }
        });

        showAlertNotLoading(false);
    }

    /**
     * Requests a device read when no parameters are held, otherwise shows the held ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        setBarTitle(getString(R.string.title_tps_setting));
        tpsChartView.onResume();

        if (getDeviceParameters() == null) {
            updateToDiscounetedStatus();
            if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
                cmdTargetBlutooth = CMD_BLUETOOTH_READ_PARAMETERS;
                executeDeviceCmd();
            } else {
                connectDevice();
            }
        } else {
            showParameters(getDeviceParameters());
            showAlertNotLoading(false);
        }
    }

    @Override
    public void onPause() {
        setPaused(true);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tpsChartView.onPause();
        super.onPause();
    }

    /**
     * This screen's own entry is shown but disabled.
     */
    protected void addSettingMenuItem(SubMenu subMenu) {
        super.addSettingMenuItem(subMenu);
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            if (item.getItemId() == R.id.action_tps_setting) {
                item.setEnabled(false);
            }
        }
    }

    protected void connectDevice() {
        disconnectDevice();
        cmdTargetBlutooth = CMD_BLUETOOTH_READ_PARAMETERS;
        startConnectingToDevice();
    }

    protected void addOptionMenuItem(SubMenu subMenu) {
        super.addOptionMenuItem(subMenu);

        subMenu.add(1, R.id.action_connect_device, 13, "device_list");
        subMenu.add(1, R.id.action_disconnect_device, 14, "disconnect_device");

        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            switch (item.getItemId()) {
                case R.id.action_connect_device:
                    item.setTitle(R.string.action_connect_device);
                    break;
                case R.id.action_disconnect_device:
                    item.setTitle(R.string.action_disconnect_device);
                    break;
            }
        }
    }

    /**
     * Setting is only possible while the socket is open.
     */
    protected void showConnectionStatus() {
        super.showConnectionStatus();
        boolean opened = getBluetoothConnection() != null && getBluetoothConnection().isOpened();
        findViewById(R.id.saveTpsButton).setVisibility(opened ? View.VISIBLE : View.INVISIBLE);
        showAlertNotLoading(!opened);
    }

    @Override
    public void onCompleted(AbstractDeviceTransmit transmit) {
        super.onCompleted(transmit);
        onTransmitEnded(transmit, true);
    }

    /**
     * Same dispatch as onCompleted; a verify ending here found a difference.
     */
    @Override
    public void onInCompleted(AbstractDeviceTransmit transmit) {
        super.onCompleted(transmit);
        onTransmitEnded(transmit, false);
    }

    private void onTransmitEnded(AbstractDeviceTransmit transmit, boolean completed) {
        if (transmit instanceof RequestConnection) {
            onRequestConnectionRecieved();
        } else if (transmit instanceof StatusReader) {
            if (getDeviceParameters() == null) {
                readParameters();
            } else {
                onStatusRead((StatusReader) transmit);
            }
        } else if (transmit instanceof ParameterReader) {
            unfixScreenOrientation();
            onParametersRead((ParameterReader) transmit);
        } else if (transmit instanceof ParameterWriter) {
            unfixScreenOrientation();
            hideProgress();
            verifyParameters();
        } else if (transmit instanceof ParameterVerifyer) {
            unfixScreenOrientation();
            onParameterVerify((ParameterVerifyer) transmit, completed);
        }
    }

    @Override
    public void onErrored(AbstractDeviceTransmit transmit, DeviceTransmitError e) {
        super.onErrored(transmit, e);
        updateToDiscounetedStatus();
    }

    @Override
    public void onStatus(AbstractDeviceTransmit transmit, int progress) {
        valueProgress(progress);
    }

    @Override
    public void onFailedToOpenConnection() {
        updateToDiscounetedStatus();
        super.onFailedToOpenConnection();
    }

    protected void executeDeviceCmd() {
        if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
            onRequestConnectionRecieved();
            cmdTargetBlutooth = 0;
        }
    }

    private void onRequestConnectionRecieved() {
        if (cmdTargetBlutooth == CMD_BLUETOOTH_READ_PARAMETERS) {
            readParameters();
        } else if (cmdTargetBlutooth == CMD_BLUETOOTH_WRITE_PARAMETERS) {
            writeParameters();
        } else if (cmdTargetBlutooth == CMD_BLUETOOTH_VERIFY_PARAMETERS) {
            verifyParameters();
        }
    }

    /**
     * Moves the live TPS bar and keeps polling while the screen is active.
     */
    private void onStatusRead(StatusReader transmit) {
        int tpsAnalog = transmit.getRunningStatusAttribute().tpsAnalog;
        ((TextView) findViewById(R.id.tpsAnalogValueView)).setText(String.valueOf(tpsAnalog));
        tpsChartRenderer.setTpsAnalog(tpsAnalog);
        tpsChartView.requestRender();
        showAlertNotLoading(false);
        showConnectionStatus();
        if (!isPaused() && timer != null) {
            scheduleToReadDeviceStatus(false);
        }
    }

    private void onParametersRead(ParameterReader reader) {
        hideProgress();
        DeviceParameters param = reader.getParameters();
        showParameters(param);
        setDeviceParameters(param);
        showAlertNotLoading(false);
        showConnectionStatus();
        // The live value shows at once after a read.
        if (!isPaused()) {
            scheduleToReadDeviceStatus(true);
        }
    }

    private void onParameterVerify(ParameterVerifyer reader, boolean ok) {
        hideProgress();
        showConnectionStatus();
        if (ok) {
            DeviceParameters param = reader.getParameters();
            showParameters(param);
            notice(getString(R.string.message_notice_write_tps_completed, param.getTpsLow(), param.getTpsHigh()));
        } else {
            notice(getString(R.string.message_error_verify));
        }
        if (!isPaused()) {
            scheduleToReadDeviceStatus(false);
        }
    }

    /**
     * Fills the two fields and marks low and high on the chart, where they are the 0% and 100%
     * points of the throttle.
     */
    private void showParameters(DeviceParameters param) {
        ((EditText) findViewById(R.id.tpsLowEditText)).setText(String.valueOf(param.getTpsLow()));
        ((EditText) findViewById(R.id.tpsHighEditText)).setText(String.valueOf(param.getTpsHigh()));
        tpsChartRenderer.setTpsLow(param.getTpsLow());
        tpsChartRenderer.setMinValue(param.getTpsLow());
        tpsChartRenderer.setTpsHigh(param.getTpsHigh());
        tpsChartRenderer.setMaxValue(param.getTpsHigh());
        tpsChartView.requestRender();
    }

    private void readParameters() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        showHorizontalProgress(getString(R.string.message_progress_read_from_device));
        ParameterReader reader = new ParameterReader(new SocketStringTransmit(getBluetoothConnection()), this,
                getConnectionSocketNo());
        reader.setParameters(new DeviceParameters());
        reader.start();
    }

    /**
     * Refuses values out of range with the message; otherwise queues the write as command 4
     * behind a new connection request.
     */
    private void prepareWritingParameters() {
        String errorMessage = validate();
        if (errorMessage != null) {
            alert(errorMessage);
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        cmdTargetBlutooth = CMD_BLUETOOTH_WRITE_PARAMETERS;
        startConnectingToDevice();
    }

    /**
     * Puts low and high into the held parameters, which must already be loaded, and writes the
     * whole parameter block, refreshing the three values the limiter screen also refreshes.
     */
    private void writeParameters() {
        getDeviceParameters().setTpsLow(Integer.parseInt(((EditText) findViewById(R.id.tpsLowEditText)).getText().toString()));
        getDeviceParameters().setTpsHigh(Integer.parseInt(((EditText) findViewById(R.id.tpsHighEditText)).getText().toString()));
        getDeviceParameters().setSubFullSWRpm(getSubFullSWRpm());
        getDeviceParameters().setSubFullSWHis(getSubFullSWHis());
        getDeviceParameters().setNoRevLimitHis(getNoRevLimitHis());

        showHorizontalProgress(getString(R.string.message_progress_write_to_device));
        ParameterWriter writer = new ParameterWriter(new SocketStringTransmit(getBluetoothConnection()), this,
                getConnectionSocketNo());
        writer.setParameters(getDeviceParameters());
        fixScreenOrientation();
        writer.start();
    }

    private void verifyParameters() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        showHorizontalProgress(getString(R.string.message_progress_verify_from_device));
        ParameterVerifyer verifyer = new ParameterVerifyer(new SocketStringTransmit(getBluetoothConnection()), this,
                getConnectionSocketNo());
        verifyer.setParameters(getDeviceParameters());
        verifyer.start();
    }

    /**
     * Returns the message for the first value that is missing or outside its limits, low first,
     * or null when both pass. Both limits are inclusive.
     */
    private String validate() {
        Integer low = null;
        Integer high = null;
        try {
            low = Integer.valueOf(((EditText) findViewById(R.id.tpsLowEditText)).getText().toString());
        } catch (NumberFormatException e) {
        }
        try {
            high = Integer.valueOf(((EditText) findViewById(R.id.tpsHighEditText)).getText().toString());
        } catch (NumberFormatException e) {
        }
        if (low == null || low < getTPS_LowUnder() || low > getTPS_LowUpper()) {
            return getString(R.string.message_alert_outof_tps_low, getTPS_LowUnder(), getTPS_LowUpper());
        }
        if (high == null || high < getTPS_HiUnder() || high > getTPS_HiUpper()) {
            return getString(R.string.message_alert_outof_tps_high, getTPS_HiUnder(), getTPS_HiUpper());
        }
        return null;
    }

    private void scheduleToReadDeviceStatus(boolean immediately) {
        Logger.v(LOG_TAG, "scheduleToReadDeviceStatus");
        if (timer != null) timer.cancel();
        timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pollStatusFromDevice();
            }
        }, immediately ? 0 : TIMER_PERIOD);
    }

    /**
     * True shows the not-loaded alert and disables the inputs; false hides it and enables them.
     */
    private void showAlertNotLoading(boolean show) {
        findViewById(R.id.tpsSettingAlertView).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tpsLowEditText).setEnabled(!show);
        findViewById(R.id.tpsHighEditText).setEnabled(!show);
        findViewById(R.id.tpsDefaultButton).setEnabled(!show);
    }

    private void updateToDiscounetedStatus() {
        showAlertNotLoading(true);
        setDeviceParameters(null);
        showConnectionStatus();
    }
}
