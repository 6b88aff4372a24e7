/*
 * Drives a screen that loads rev-limiter, pit-in limiter, idle adjust, VVA switch and loopback
 * values from a device over a Bluetooth socket, lets the user edit them, then writes and verifies
 * them. Each device operation is a transmit object (RequestConnection, StatusReader,
 * ParameterReader, ParameterWriter, ParameterVerifyer) started with this activity as listener, and
 * its completion comes back to onCompleted or onInCompleted, which dispatch on the transmit type.
 * The integer cmdTargetBlutooth records which operation to run once a connection request
 * completes: 5 reads, 4 writes, 9 verifies. Loaded values are kept in the shared device
 * parameters, which are null while disconnected. Between operations a one-shot timer polls device
 * status every five seconds.
 */
package com.obtevia.enigma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.ParameterReader;
import com.obtevia.enigma.device.ParameterVerifyer;
import com.obtevia.enigma.device.ParameterWriter;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.device.entity.DeviceParameters;

import java.util.Timer;
import java.util.TimerTask;

public class LimiterSettingActivity extends AbstractActivity {
    private static final String LOG_TAG = "LimiterSettingActivity";
    /**
     * Delay in milliseconds before each status poll; scheduleToReadDeviceStatus waits this long
     * unless it is asked to run immediately.
     */
    private static final int TIMER_PERIOD = 5000;
    Handler mHandler = new Handler();
    /**
     * One-shot polling timer, null when no poll is pending. Every read, write and verify cancels
     * and clears it first, so a pending poll cannot fire during that transfer, and onStatusRead
     * only reschedules while it is still set.
     */
    Timer timer;

    /**
     * Wires the listeners and hides the sections the connected device type does not support; no
     * device data is loaded here, that happens in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // UIの初期化
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limiter_setting);

        getSupportActionBar().setTitle(R.string.title_limiter_setting);

        ((CheckBox) findViewById(R.id.limiterCutOnCheckBox)).setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The on and off checkboxes form one two-state choice; onChangeLimiterCut keeps
                // them opposite.
                onChangeLimiterCut((CheckBox) buttonView, isChecked);
            }
        });
        ((CheckBox) findViewById(R.id.limiterCutOffCheckBox)).setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onChangeLimiterCut((CheckBox) buttonView, isChecked);
            }
        });

        ((Button) findViewById(R.id.saveLimiterCutButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates first; the write itself only starts after a new connection request
                // completes.
                prepareWritingParameters();
            }
        });

        // Inputs start enabled; onResume disables them again when no parameters are held.
        showAlertNotLoading(false);

        // Both pit-in sections and their listeners exist only when showPitInLimit is true, so
        // pit-in values are also skipped in validate and writeParameters otherwise.
        findViewById(R.id.pitInLimiterArea).setVisibility(showPitInLimit() ? View.VISIBLE : View.GONE);
        findViewById(R.id.pitInLimitArea).setVisibility(showPitInLimit() ? View.VISIBLE : View.GONE);
        if (showPitInLimit()) {
            ((CheckBox) findViewById(R.id.pitInLimiterOnCheckBox)).setOnCheckedChangeListener(new CompoundButton
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onChangePitInLimiter((CheckBox) buttonView, isChecked);
                }
            });
            ((CheckBox) findViewById(R.id.pitInLimiterOffCheckBox)).setOnCheckedChangeListener(new
                                                                                                       CompoundButton.OnCheckedChangeListener() {
                                                                                                           @Override
                                                                                                           public void onCheckedChanged(CompoundButton buttonView,
                                                                                                                   boolean isChecked) {
                                                                                                               onChangePitInLimiter((CheckBox) buttonView,
                                                                                                                       isChecked);
                                                                                                           }
                                                                                                       });
        }
        findViewById(R.id.idleAdjustArea).setVisibility(showReplacer() ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.idleAdjustText)).setText(showReplacerSync() ? R.string.name_idle_sync :
                R.string.name_idle_adjust);

        findViewById(R.id.limiterValueAlertView).setVisibility(View.INVISIBLE);

        // The warning label and its text watcher are only set up when a positive RPM warning
        // threshold is configured; with zero or less the label stays hidden.
        if (getRPMWarning() > 0) {
            ((TextView) findViewById(R.id.limiterValueAlertView)).setText(getString(R.string
                    .message_caution_ecu_error, getRPMWarning()));

            ((EditText) findViewById(R.id.revLimitEditText)).addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    try {
                        // The field holds hundreds of RPM, so typing 92 checks 9200 against the
                        // threshold; text that does not parse as an integer leaves the label as it
                        // was.
                        Integer value = Integer.valueOf(s.toString());
                        showCoutionECUError(value * 100);
                    } catch (NumberFormatException e) {
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        findViewById(R.id.loopbackArea).setVisibility(showLoopback() ? View.VISIBLE : View.GONE);
        ((RadioGroup) findViewById(R.id.loopbackFunctionRadioGroup)).check(0);
        // The closed-loop slider only applies to the control mode, so it starts hidden;
        // onChangeLoopbackFunction and onParametersRead reveal it.
        findViewById(R.id.closedloopArea).setVisibility(View.INVISIBLE);

        findViewById(R.id.vvaArea).setVisibility(showVVA() ? View.VISIBLE : View.GONE);

        ((RadioGroup) findViewById(R.id.loopbackFunctionRadioGroup)).setOnCheckedChangeListener(new
                                                                                                        RadioGroup.OnCheckedChangeListener() {
                                                                                                            @Override
                                                                                                            public void
                                                                                                            onCheckedChanged(RadioGroup group, int checkedId) {
                                                                                                                onChangeLoopbackFunction(group, checkedId);
                                                                                                            }
                                                                                                        });
    }

    /**
     * Either requests a device read when no parameters are held, or refills the form from the
     * parameters already kept by the application.
     */
    @Override
    public void onResume() {
        super.onResume();
        setBarTitle(getString(R.string.title_limiter_setting));

        // The save button shows as soon as a connection object exists; showConnectionStatus
        // narrows this to an open connection.
        findViewById(R.id.saveLimiterCutButton).setVisibility(getBluetoothConnection() != null ? View.VISIBLE :
                View.INVISIBLE);
        ((CheckBox) findViewById(R.id.limiterCutOffCheckBox)).setChecked(true);
        ((CheckBox) findViewById(R.id.pitInLimiterOffCheckBox)).setChecked(true);

        // Without held parameters the form is disabled and a read is requested: directly when the
        // socket is already open, otherwise through a fresh connection whose completion runs the
        // read because the command code is 5.
        if (getDeviceParameters() == null) {
            updateToDiscounetedStatus();
            Logger.v(LOG_TAG, "connect to device");
            if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
                cmdTargetBlutooth = CMD_BLUETOOTH_READ_PARAMETERS;
                executeDeviceCmd();
            } else {
                connectDevice();
            }
        } else {
            // Values are stored in RPM but shown in hundreds, so a rev limit of 8500 shows as 85;
            // zero or below leaves the field blank.
            DeviceParameters parameter = getDeviceParameters();
            ((CheckBox) findViewById(R.id.limiterCutOnCheckBox)).setChecked(parameter.isLimiterCut());
            ((EditText) findViewById(R.id.revLimitEditText)).setText(parameter.getRevLimit() > 0 ?
                    String.valueOf(parameter.getRevLimit() / 100) : "");
            ((CheckBox) findViewById(R.id.pitInLimiterOnCheckBox)).setChecked(parameter.isPitInLimitter());
            ((EditText) findViewById(R.id.pitInLimitEditText)).setText(parameter.getPitInLimit() > 0 ?
                    String.valueOf(parameter.getPitInLimit() / 100) : "");
            ((EditText) findViewById(R.id.vvaSwitchEditText)).setText(parameter.getVVASwitch() > 0 ?
                    String.valueOf(parameter.getVVASwitch() / 100) : "");

            showCoutionECUError(parameter.getRevLimit());
            showAlertNotLoading(false);
        }
    }


    /**
     * Stops polling and copies the limiter checkbox and typed rev limit into the held parameters,
     * so onResume shows them again when the screen returns.
     */
    @Override
    public void onPause() {
        setPaused(true);
        Integer revValue = null;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        try {
            // Text that is not an integer leaves revValue null, so the stored rev limit is kept.
            revValue = Integer.valueOf(((EditText) findViewById(R.id.revLimitEditText)).getText().toString()) * 100;
        } catch (NumberFormatException e) {
        }

        if (getDeviceParameters() != null) {
            getDeviceParameters().setLimiterCut(((CheckBox) findViewById(R.id.limiterCutOnCheckBox)).isChecked());
            if (revValue != null) getDeviceParameters().setRevLimit(revValue);
        }

        super.onPause();
    }

    /**
     * This screen's own entry is shown but disabled, while the pump and TPS entries stay enabled
     * for navigation.
     */
    protected void addSettingMenuItem(SubMenu subMenu) {
        super.addSettingMenuItem(subMenu);
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            switch (item.getItemId()) {
                case R.id.action_limiter_setting:
                    item.setTitle(R.string.action_limiter_setting);
                    item.setEnabled(false);
                    break;
                case R.id.action_pump:
                    item.setTitle(R.string.action_pump);
                    item.setEnabled(true);
                    break;
                case R.id.action_tps_setting:
                    item.setTitle(R.string.action_tps_setting);
                    item.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Drops the current connection and device, then connects anew with command code 5 so the new
     * device's parameters are read once the connection request completes.
     */
    protected void showDeviceList() {
        if (getBluetoothConnection() != null) {
            getBluetoothConnection().disconnect();
        }
        setCurrentDevice(null);
        cmdTargetBlutooth = CMD_BLUETOOTH_READ_PARAMETERS;
        startConnectingToDevice();
    }

    /**
     * Reconnects from scratch with command code 5, which makes the completed connection request
     * start a parameter read.
     */
    protected void connectDevice() {
        disconnectDevice();
        cmdTargetBlutooth = CMD_BLUETOOTH_READ_PARAMETERS;
        startConnectingToDevice();
    }

    /**
     * Adds connect and disconnect entries in group 1 with order 13 and 14, then forces every entry
     * to show as an action.
     */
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
                    item.setEnabled(true);
                    break;
                case R.id.action_disconnect_device:
                    item.setTitle(R.string.action_disconnect_device);
                    item.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Editing and saving are only possible while the socket is open; otherwise the save button
     * hides and the not-loaded alert disables all inputs.
     */
    protected void showConnectionStatus() {
        super.showConnectionStatus();

        findViewById(R.id.saveLimiterCutButton).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.saveLimiterCutButton)).setVisibility(getBluetoothConnection() != null &&
                getBluetoothConnection().isOpened() ? View.VISIBLE : View.INVISIBLE);
        showAlertNotLoading(getBluetoothConnection() == null || !getBluetoothConnection().isOpened());
    }

    /**
     * Dispatches a successful transmit: a connection request runs the pending command, a status
     * poll updates status or triggers the first read, and read, write and verify each unfix the
     * screen orientation before handling their result.
     */
    @Override
    public void onCompleted(AbstractDeviceTransmit transmit) {
        Logger.v(LOG_TAG, "onComplete!!");
        super.onCompleted(transmit);
        if (transmit instanceof RequestConnection) {
            Logger.v(LOG_TAG, "onComplete 1 !!");
            onRequestConnectionRecieved();
        } else if (transmit instanceof StatusReader) {
            Logger.v(LOG_TAG, "onComplete StatusReader !!");
            // A status poll with no parameters held means the device is reachable but nothing is
            // loaded, so a full read runs instead of a status update.
            if (getDeviceParameters() == null) {
                readParameters();
            } else {
                onStatusRead((StatusReader) transmit);
            }
        } else if (transmit instanceof ParameterReader) {
            Logger.v(LOG_TAG, "onComplete 2 !!");
            unfixScreenOrientation();
            onParametersRead((ParameterReader) transmit);
            if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
                isPaused();
            }
        } else if (transmit instanceof ParameterWriter) {
            //　書き込み終了
            unfixScreenOrientation();
            onParameterWrite((ParameterWriter) transmit);
            if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
                isPaused();
            }
        } else if (transmit instanceof ParameterVerifyer) {
            unfixScreenOrientation();
            // Only this path passes true, so a successful verify lists the written values.
            onParameterVerify((ParameterVerifyer) transmit, true);
            if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
                isPaused();
            }
        } else {
            super.onCompleted(transmit);
        }
    }

    /**
     * Same dispatch as onCompleted; the only difference is that a finished verify here reports the
     * verify error message instead of the written values.
     */
    public void onInCompleted(AbstractDeviceTransmit transmit) {
        Logger.v(LOG_TAG, "onComplete!!");
        super.onCompleted(transmit);
        if (transmit instanceof RequestConnection) {
            Logger.v(LOG_TAG, "onComplete 1 !!");
            onRequestConnectionRecieved();
        } else if (transmit instanceof StatusReader) {
            Logger.v(LOG_TAG, "onComplete StatusReader !!");
            if (getDeviceParameters() == null) {
                readParameters();
            } else {
                onStatusRead((StatusReader) transmit);
            }
        } else if (transmit instanceof ParameterReader) {
            Logger.v(LOG_TAG, "onComplete 2 !!");
            unfixScreenOrientation();
            onParametersRead((ParameterReader) transmit);
            if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
                isPaused();
            }
        } else if (transmit instanceof ParameterWriter) {
            //　書き込み終了
            unfixScreenOrientation();
            onParameterWrite((ParameterWriter) transmit);
            if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
                isPaused();
            }
        } else if (transmit instanceof ParameterVerifyer) {
            unfixScreenOrientation();
            onParameterVerify((ParameterVerifyer) transmit, false);
            if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
                isPaused();
            }
        } else {
            super.onCompleted(transmit);
        }
    }

    /**
     * Any transmit error clears the held parameters and disables the form; a failed read also
     * resets the limiter checkbox and rev field so no stale values remain.
     */
    @Override
    public void onErrored(AbstractDeviceTransmit transmit, DeviceTransmitError e) {
        super.onErrored(transmit, e);
        updateToDiscounetedStatus();
        if (transmit instanceof ParameterReader) {
            ((CheckBox) findViewById(R.id.limiterCutOnCheckBox)).setChecked(false);
            ((EditText) findViewById(R.id.revLimitEditText)).setText("");
        }
    }

    @Override
    public void onStatus(AbstractDeviceTransmit transmit, int progress) {
        // Forwards transfer progress to the horizontal progress display.
        valueProgress(progress);
    }

    @Override
    public void onFailedToOpenConnection() {
        Logger.v(LOG_TAG, "onFailedToOpenConnection");
        // Marks the screen as disconnected before the inherited handling runs.
        updateToDiscounetedStatus();

        super.onFailedToOpenConnection();
    }

    /**
     * Runs the pending command at once when the socket is already open, then sets the code to 0,
     * which matches no branch in onRequestConnectionRecieved, so a later completion does not
     * repeat it.
     */
    protected void executeDeviceCmd() {
        if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
            onRequestConnectionRecieved();
            cmdTargetBlutooth = 0;
        }
    }

    /**
     * Runs the command chosen before connecting: 5 reads, 4 writes, 9 verifies; any other code
     * does nothing. The idle adjust area is refreshed first because showReplacer can change once a
     * device is connected.
     */
    private void onRequestConnectionRecieved() {
        findViewById(R.id.idleAdjustArea).setVisibility(showReplacer() ? View.VISIBLE : View.GONE);

        if (cmdTargetBlutooth == CMD_BLUETOOTH_READ_PARAMETERS) {
            readParameters();
        } else if (cmdTargetBlutooth == CMD_BLUETOOTH_WRITE_PARAMETERS) {
            writeParameters();
        } else if (cmdTargetBlutooth == CMD_BLUETOOTH_VERIFY_PARAMETERS) {
            verifyParameters();
        }
    }

    /**
     * Only reached with parameters held; re-enables the form and keeps polling while the screen is
     * active and the timer has not been cancelled by a transfer.
     */
    private void onStatusRead(StatusReader transmit) {
        Logger.v(LOG_TAG, "onStatusRead");
        showAlertNotLoading(false);
        showConnectionStatus();
        if (!isPaused() && timer != null) {
            scheduleToReadDeviceStatus(false);
        }
    }

    /**
     * Fills the form from the values read, stores them as the held parameters and restarts status
     * polling.
     */
    private void onParametersRead(ParameterReader reader) {
        hideProgress();
        Logger.v(LOG_TAG, "onComplete - onCompleted reading to device.");
        DeviceParameters param = reader.getParameters();
        ((CheckBox) findViewById(R.id.limiterCutOnCheckBox)).setChecked(param.isLimiterCut());
        ((EditText) findViewById(R.id.revLimitEditText)).setText(param.getRevLimit() > 0 ?
                String.valueOf(param.getRevLimit() / 100) : "");
        ((CheckBox) findViewById(R.id.pitInLimiterOnCheckBox)).setChecked(param.isPitInLimitter());
        ((EditText) findViewById(R.id.pitInLimitEditText)).setText(param.getPitInLimit() > 0 ?
                String.valueOf(param.getPitInLimit() / 100) : "");
        ((EditText) findViewById(R.id.vvaSwitchEditText)).setText(param.getVVASwitch() > 0 ?
                String.valueOf(param.getVVASwitch() / 100) : "");

        showCoutionECUError(param.getRevLimit());
        // Adjust values outside -100..100 are treated as 0, and the seek bar holds the value plus
        // 100, so -20 shows as progress 80 and 150 shows as 100.
        Integer idleAdjust = param.getIdleAdjust();
        if (idleAdjust > 100) {
            idleAdjust = 0;
        }
        if (idleAdjust < -100) {
            idleAdjust = 0;
        }
        ((SeekBar) findViewById(R.id.idle_adjust)).setProgress(idleAdjust + 100);

        // Device code 1 selects the control mode, 2 the stop mode and any other code the normal
        // mode; only control mode shows the closed-loop slider, which uses the same plus-100
        // mapping as idle adjust.
        if (showLoopback()) {
            int loopbackButtonId;
            switch (param.getLoopbackSwitch()) {
                case 1:
                    loopbackButtonId = R.id.radio_control;
                    break;
                case 2:
                    loopbackButtonId = R.id.radio_stop;
                    break;
                default:
                    loopbackButtonId = R.id.radio_normal;
                    break;
            }
            ((RadioGroup) findViewById(R.id.loopbackFunctionRadioGroup)).check(loopbackButtonId);
            if (loopbackButtonId == R.id.radio_control) {
                findViewById(R.id.closedloopArea).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.closedloopArea).setVisibility(View.INVISIBLE);
            }
            Integer closedlook = param.getClosedLoopAdjust();
            if (closedlook > 100) {
                closedlook = 0;
            }
            if (closedlook < -100) {
                closedlook = 0;
            }
            ((SeekBar) findViewById(R.id.closedloop)).setProgress(closedlook + 100);
        }

        // Stored only after the form is filled; from here onResume and the status path treat the
        // device as loaded.
        setDeviceParameters(param);

        showAlertNotLoading(false);
        showConnectionStatus();
        unfixScreenOrientation();
        // Polling only restarts while the screen is active, so a read finishing after onPause
        // leaves no timer running.
        if (!isPaused()) {
            scheduleToReadDeviceStatus(false);
        }
    }

    /**
     * A finished write is always followed by a verify read-back over the same connection, without
     * a new connection request.
     */
    private void onParameterWrite(ParameterWriter writer) {
        hideProgress();
        Logger.v(LOG_TAG, "onComplete - onCompleted writing to device.");
        showAlertNotLoading(false);
        verifyParameters();
    }

    /**
     * Re-enables the form, then shows either the values read back or the verify error in a dialog,
     * and resumes polling if the screen is active.
     */
    private void onParameterVerify(ParameterVerifyer reader, boolean ok) {
        hideProgress();
        showAlertNotLoading(false);
        showConnectionStatus();

        if (ok) {
            Logger.v(LOG_TAG, "onComplete - onCompleted Verifying to device.");
            DeviceParameters param = reader.getParameters();
            String mesage;
            // The message is built from the parameters the verifier returns, with pit-in and VVA
            // lines only when those sections are shown.
            if (param.isLimiterCut()) {
                mesage = getString(R.string.message_notice_write_limiter_on_completed, param.getRevLimit());
            } else {
                mesage = getString(R.string.message_notice_write_limiter_off_completed, param.getRevLimit());
            }
            if (showPitInLimit()) {
                if (param.isPitInLimitter()) {
                    mesage += "\n" + getString(R.string.message_notice_write_pitin_limiter_on_completed,
                            param.getPitInLimit());
                } else {
                    mesage += "\n" + getString(R.string.message_notice_write_pitin_limiter_off_completed,
                            param.getPitInLimit());
                }
            }
            if (showVVA()) {
                mesage += "\n" + getString(R.string.message_notice_write_vva_switch_completed, param.getVVASwitch());
            }
            // The orientation is unfixed again when the dialog is dismissed.
            notice(mesage, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    unfixScreenOrientation();
                }
            });
        } else {
            Logger.v(LOG_TAG, "onInCompleted verifying from device.");
            notice(getString(R.string.message_error_verify), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    unfixScreenOrientation();
                }
            });
        }
        if (!isPaused()) {
            scheduleToReadDeviceStatus(false);
        }
    }

    // 端末からの値の読み込み
    private void readParameters() {
        // Reads into a fresh DeviceParameters object; the held parameters are only replaced when
        // onParametersRead stores the result.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        showHorizontalProgress(getString(R.string.message_progress_read_from_device));
        SocketStringTransmit stringTransmit = new SocketStringTransmit(getBluetoothConnection());
        ParameterReader reader = new ParameterReader(stringTransmit, this, getConnectionSocketNo());
        reader.setParameters(new DeviceParameters());
        Logger.v(LOG_TAG, "onComplete - ParameterReader start");
        reader.start();
    }

    /**
     * On a validation error the limiter-on box is cleared and the message shown, and nothing is
     * sent. Otherwise polling stops and the write is queued as command 4 behind a new connection
     * request.
     */
    private void prepareWritingParameters() {
        String errorMessage = validate();
        if (errorMessage != null) {
            ((CheckBox) findViewById(R.id.limiterCutOnCheckBox)).setChecked(false);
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
     * Copies the form into the held parameters and starts the writer. It dereferences
     * getDeviceParameters without a check, so parameters must already be loaded. A field that does
     * not parse as an integer keeps its stored value.
     */
    private void writeParameters() {
        SocketStringTransmit stringTransmit = new SocketStringTransmit(getBluetoothConnection());
        ParameterWriter writer = new ParameterWriter(stringTransmit, this, getConnectionSocketNo());
        Integer revValue = null;
        Integer idleAdjust = null;
        Integer vvaSwitchValue = null;
        Integer closedloopValue = null;
        Integer pitInValue = null;
        try {
            revValue = Integer.valueOf(((EditText) findViewById(R.id.revLimitEditText)).getText().toString()) * 100;
        } catch (NumberFormatException e) {
        }
        getDeviceParameters().setLimiterCut(((CheckBox) findViewById(R.id.limiterCutOnCheckBox)).isChecked());
        if (revValue != null) getDeviceParameters().setRevLimit(revValue);

        if (showPitInLimit()) {
            try {
                pitInValue = Integer.valueOf(((EditText) findViewById(R.id.pitInLimitEditText)).getText().toString())
                        * 100;
            } catch (NumberFormatException e) {
            }
            getDeviceParameters().setPitInLimitter(((CheckBox) findViewById(R.id.pitInLimiterOnCheckBox)).isChecked());
            if (pitInValue != null) {
                getDeviceParameters().setPitInLimit(pitInValue);
            }
        }

        if (showReplacer()) {
            try {
                // Reverses the read mapping, so progress 80 becomes -20, and clamps the result to
                // -100..100.
                idleAdjust = Integer.valueOf(((SeekBar) findViewById(R.id.idle_adjust)).getProgress()) - 100;
                if (idleAdjust > 100) {
                    idleAdjust = 100;
                }
                if (idleAdjust < -100) {
                    idleAdjust = -100;
                }
            } catch (NumberFormatException e) {
            }
            if (idleAdjust != null) {
                getDeviceParameters().setIdleAdjust(idleAdjust);
            }
        }

        if (showVVA()) {
            try {
                vvaSwitchValue = Integer.valueOf(((EditText) findViewById(R.id.vvaSwitchEditText)).getText().toString
                        ()) * 100;
            } catch (NumberFormatException e) {
            }
            if (vvaSwitchValue != null) getDeviceParameters().setVVASwitch(vvaSwitchValue);
        }

        // Maps the selected radio button back to device codes 1, 2 or 0, the inverse of the
        // mapping in onParametersRead.
        if (showLoopback()) {
            switch (((RadioGroup) findViewById(R.id.loopbackFunctionRadioGroup)).getCheckedRadioButtonId()) {
                case R.id.radio_control:
                    getDeviceParameters().setLoopbackSwitch(1);
                    break;
                case R.id.radio_stop:
                    getDeviceParameters().setLoopbackSwitch(2);
                    break;
                default:
                    getDeviceParameters().setLoopbackSwitch(0);
                    break;
            }

            try {
                closedloopValue = Integer.valueOf(((SeekBar) findViewById(R.id.closedloop)).getProgress()) - 100;
                if (closedloopValue > 100) {
                    closedloopValue = 100;
                }
                if (closedloopValue < -100) {
                    closedloopValue = -100;
                }
            } catch (NumberFormatException e) {
            }
            if (closedloopValue != null) getDeviceParameters().setClosedLoopAdjust(closedloopValue);
        }
        // These three values come from inherited getters, not from the form, and are refreshed on
        // every write.
        getDeviceParameters().setSubFullSWRpm(getSubFullSWRpm());
        getDeviceParameters().setSubFullSWHis(getSubFullSWHis());
        getDeviceParameters().setNoRevLimitHis(getNoRevLimitHis());

        showHorizontalProgress(getString(R.string.message_progress_write_to_device));
        writer.setParameters(getDeviceParameters());
        Logger.v(LOG_TAG, "onComplete - ParameterWriter start");
        // The orientation stays fixed while the write runs; the write completion unfixes it.
        fixScreenOrientation();
        writer.start();
    }

    /**
     * Reads the device back and compares it with the held parameters that were just written;
     * completion through onCompleted reports the written values, through onInCompleted the verify
     * error.
     */
    private void verifyParameters() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        showHorizontalProgress(getString(R.string.message_progress_verify_from_device));
        SocketStringTransmit stringTransmit = new SocketStringTransmit(getBluetoothConnection());
        ParameterVerifyer reader = new ParameterVerifyer(stringTransmit, this, getConnectionSocketNo());
        reader.setParameters(getDeviceParameters());
        Logger.v(LOG_TAG, "onComplete - ParameterVerifyer start");
        reader.start();

    }

    /**
     * Keeps the on and off boxes opposite. Checking on while off is checked unchecks off; that
     * change calls back here with false, and since on is already checked the second call changes
     * nothing, so the recursion stops after one step.
     */
    private void onChangeLimiterCut(CheckBox checkBox, boolean checked) {
        CheckBox onCheckbox = (CheckBox) findViewById(R.id.limiterCutOnCheckBox);
        CheckBox offCheckbox = (CheckBox) findViewById(R.id.limiterCutOffCheckBox);

        if (checkBox == onCheckbox) {
            if ((offCheckbox.isChecked() == checked)) {
                offCheckbox.setChecked(!checked);
            }
        } else {
            if ((onCheckbox.isChecked() == checked)) {
                onCheckbox.setChecked(!checked);
            }
        }
    }

    /**
     * Same opposite-pair rule as onChangeLimiterCut, applied to the pit-in limiter boxes.
     */
    private void onChangePitInLimiter(CheckBox checkBox, boolean checked) {
        CheckBox onCheckbox = (CheckBox) findViewById(R.id.pitInLimiterOnCheckBox);
        CheckBox offCheckbox = (CheckBox) findViewById(R.id.pitInLimiterOffCheckBox);

        if (checkBox == onCheckbox) {
            if ((offCheckbox.isChecked() == checked)) {
                offCheckbox.setChecked(!checked);
            }
        } else {
            if ((onCheckbox.isChecked() == checked)) {
                onCheckbox.setChecked(!checked);
            }
        }
    }

    /**
     * The closed-loop slider is visible only while the control mode is selected.
     */
    private void onChangeLoopbackFunction(RadioGroup group, int checkId) {
        if (checkId != R.id.radio_control) {
            findViewById(R.id.closedloopArea).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.closedloopArea).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first error message found, or null when everything passes. The rev limit is
     * checked first, then pit-in, then VVA, and each stage returns early on failure.
     */
    private String validate() {
        String mesage = null;
        Integer revValue = null;
        boolean limtterCut = ((CheckBox) findViewById(R.id.limiterCutOnCheckBox)).isChecked();
        try {
            revValue = Integer.valueOf(((EditText) findViewById(R.id.revLimitEditText)).getText().toString()) * 100;
        } catch (NumberFormatException e) {
        }

        int maxRev = getMaxEngineRPM();
        int minRev = DeviceParameters.minRevLimit();

        // With the limiter on, a rev limit that is missing or outside minRev..maxRev fails; with
        // it off, only a value that is present and out of range fails, so an unparseable field is
        // accepted.
        if (limtterCut) {
            if (revValue == null ||
                    !DeviceParameters.isValidRevLimit(revValue.intValue(), maxRev, minRev)
                    ) {
                mesage = getString(R.string.message_alert_outof_rev_limit, minRev, maxRev);
            }
        } else {
            if (revValue != null &&
                    !DeviceParameters.isValidRevLimit(revValue.intValue(), maxRev, minRev)) {
                mesage = getString(R.string.message_alert_outof_rev_limit_when_off, minRev, maxRev);
            }
        }

        if (mesage != null) {
            return mesage;
        }

        // Pit-in follows the same rule as the rev limit, using the fixed pit-in range from
        // DeviceParameters.
        if (showPitInLimit()) {
            Integer pitInLimit = null;
            boolean pitInLimitOn = ((CheckBox) findViewById(R.id.pitInLimiterOnCheckBox)).isChecked();
            try {
                pitInLimit = Integer.valueOf(((EditText) findViewById(R.id.pitInLimitEditText)).getText().toString())
                        * 100;
            } catch (NumberFormatException e) {
            }
            if (pitInLimitOn) {
                if (pitInLimit == null || !DeviceParameters.isValidPitInLimit(pitInLimit.intValue())
                        ) {
                    mesage = getString(R.string.message_alert_outof_pit_in_limit, DeviceParameters.minPitInLimit(),
                            DeviceParameters.maxPitInLimit());
                }
            } else {
                if (pitInLimit != null && !DeviceParameters.isValidPitInLimit(pitInLimit.intValue())) {
                    mesage = getString(R.string.message_alert_outof_pit_in_limit_when_off,
                            DeviceParameters.minPitInLimit(), DeviceParameters.maxPitInLimit());
                }
            }

        }

        if (mesage != null) {
            return mesage;
        }

        // The VVA value is required whenever the section is shown, regardless of any checkbox;
        // e.g. typing 50 checks 5000 against getMinVVA..getMaxVVA.
        if (showVVA()) {
            Integer vvaSwitchValue = null;
            try {
                vvaSwitchValue = Integer.valueOf(((EditText) findViewById(R.id.vvaSwitchEditText)).getText().toString()
                ) * 100;
            } catch (NumberFormatException e) {
            }
            if (vvaSwitchValue == null ||
                    vvaSwitchValue > getMaxVVA() || vvaSwitchValue < getMinVVA()) {
                mesage = getString(R.string.message_alert_outof_vva_switch, getMinVVA(), getMaxVVA());
            }
        }

        return mesage;
    }

    /**
     * Schedules a single poll on a new non-daemon timer thread, after cancelling the last timer;
     * readStatusFromDevice runs on that thread, not the UI thread, and the next poll is only
     * scheduled after this one's result arrives.
     */
    private void scheduleToReadDeviceStatus(boolean immediately) {
        Logger.v(LOG_TAG, "scheduleToReadDeviceStatus");
        if (timer != null) timer.cancel();
        timer = new Timer(false);
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        readStatusFromDevice();
                    }
                },
                immediately ? 0 : TIMER_PERIOD
        );
    }

    /**
     * True shows the not-loaded alert and disables every input; false hides it and enables them
     * all, including the controls of sections that are hidden.
     */
    private void showAlertNotLoading(boolean show) {
        findViewById(R.id.limiterSettingAlertView).setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.limiterCutOnCheckBox).setEnabled(!show);
        findViewById(R.id.limiterCutOffCheckBox).setEnabled(!show);
        findViewById(R.id.revLimitEditText).setEnabled(!show);

        findViewById(R.id.pitInLimiterOnCheckBox).setEnabled(!show);
        findViewById(R.id.pitInLimiterOffCheckBox).setEnabled(!show);
        findViewById(R.id.pitInLimitEditText).setEnabled(!show);

        findViewById(R.id.imageViewDown).setEnabled(!show);
        findViewById(R.id.idle_adjust).setEnabled(!show);
        findViewById(R.id.imageViewUp).setEnabled(!show);
        findViewById(R.id.radio_stop).setEnabled(!show);
        findViewById(R.id.radio_normal).setEnabled(!show);
        findViewById(R.id.radio_control).setEnabled(!show);
        findViewById(R.id.closedloop).setEnabled(!show);
        findViewById(R.id.vvaSwitchEditText).setEnabled(!show);
    }

    /**
     * The warning shows only when a positive threshold exists and the value in RPM reaches it;
     * e.g. threshold 9000 with 9000 shows it, with 8900 hides it.
     */
    private void showCoutionECUError(int revValue) {
        findViewById(R.id.limiterValueAlertView).setVisibility(
                getRPMWarning() > 0 ?
                        (revValue >= getRPMWarning() ? View.VISIBLE : View.INVISIBLE) : View.INVISIBLE);

    }

    /**
     * Shows the message, and pressing OK reconnects, which reloads the parameters because
     * connectDevice sets command code 5.
     */
    protected void alertAndReload(String message) {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.title_alert)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener
                        () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connectDevice();
                    }
                }).show();

    }

    /**
     * Disables the form and clears the held parameters, so the next onResume or status poll starts
     * a fresh read.
     */
    private void updateToDiscounetedStatus() {
        showAlertNotLoading(true);
        setDeviceParameters(null);
        showConnectionStatus();
    }
}
