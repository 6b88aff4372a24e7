/*
 * Shows and edits the accelerator pump data: the pump switch and time, the pump quantity per
 * throttle position and the pump percent per engine speed, each as a line chart over a grid of
 * editors. The data is the "current" file of PumpDataManager: onResume loads it and onPause writes
 * it back, the option menu saves it under a name, resets it to the default, and reads, writes and
 * verifies it with the device. Device commands run as in the other screens: the command code is
 * set, a connection is made if none is open, and the completed RequestConnection runs
 * executeDeviceCmd. A write is followed by a verify, as on the limiter screen. Status polls pause
 * while a transfer runs and resume when it ends.
 */
package com.obtevia.enigma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.obtevia.android.model.ChartModel;
import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.android.widget.LineChartView;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.PumpReader;
import com.obtevia.enigma.device.PumpVerifyer;
import com.obtevia.enigma.device.PumpWriter;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.io.DataFile;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.InOutData;
import com.obtevia.enigma.io.PumpData;
import com.obtevia.enigma.io.PumpDataManager;
import com.obtevia.enigma.model.PumpPercentModel;
import com.obtevia.enigma.model.PumpQuantityModel;
import com.obtevia.enigma.widget.PumpAdapter;
import com.obtevia.enigma.widget.PumpPercentAdapter;
import com.obtevia.enigma.widget.PumpQuantityAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PumpSettingActivity extends AbstractActivity implements PumpPercentAdapter.OnValueChanged,
        PumpQuantityAdapter.OnValueChanged {
    /**
     * Chart height as a fraction of its width, as on the dwell screen.
     */
    private static final float CHART_ASPECT_RATIO = 0.5f;
    private static final int PUMP_EDIT_MARGIN = 5; //dp
    private static final int TIMER_PERIOD = 5000; //msec

    /**
     * Loaded in place by loadData and by the device reader, so the charts and grids built over its
     * arrays always show its values.
     */
    private PumpData pumpData;
    private ChartModel quantityModel;
    private ChartModel percentModel;
    private LineChartView quantityChartView;
    private LineChartView percentChartView;

    /**
     * Cleared on every resume so the next window focus sizes the grids and charts once.
     */
    private boolean isLayouted = false;
    Timer timer;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_setting);
        getSupportActionBar().setTitle(R.string.title_pump_setting);

        pumpData = (PumpData) getDataManager().newData();
        quantityModel = new PumpQuantityModel(pumpData.getQuantities());
        percentModel = new PumpPercentModel(pumpData.getPercentDatas());

        quantityChartView = (LineChartView) findViewById(R.id.pumpQuantityChartView);
        quantityChartView.setModel(quantityModel);
        quantityChartView.setXAxisNote(getString(R.string.note_chart_throttle_position));
        quantityChartView.setYAxisNote(getString(R.string.note_chart_pump_quantity));
        percentChartView = (LineChartView) findViewById(R.id.pumpPercentChartView);
        percentChartView.setModel(percentModel);
        percentChartView.setXAxisNote(getString(R.string.note_chart_engine_speed_1000));
        percentChartView.setYAxisNote(getString(R.string.note_chart_pump_percent));
        for (LineChartView chartView : new LineChartView[] {quantityChartView, percentChartView}) {
            chartView.setFontSize(DeviceUtils.dpiToPx(16, this));
            chartView.setAxisNoteTextSize(DeviceUtils.dpiToPx(16, this));
        }

        // The switch and the time are stored at once, as the grids are.
        ((CompoundButton) findViewById(R.id.pumpSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pumpData.setSwitchOn(isChecked);
            }
        });
        List<String> times = new ArrayList<String>();
        for (int time : PumpData.getPumpTimeEntries()) {
            times.add(time + " " + getString(R.string.unit_million_second));
        }
        Spinner timeSpinner = (Spinner) findViewById(R.id.pumpTimeSpinner);
        timeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, times));
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pumpData.setTime(PumpData.getPumpTimeEntries()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isLayouted = false;
        if (this.getBluetoothConnection() != null && this.getBluetoothConnection().isOpened()) {
            readStatusFromDevice();
        }
        loadData();
        showPumpData();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
        saveData();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Returning from model selection resets the data to "default" without asking.
        if (resCode == ModelListActivity.RESULT_SELECT_MODEL) {
            doInitData();
        } else {
            super.onActivityResult(reqCode, resCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isLayouted) {
            layoutGridView((GridView) findViewById(R.id.pumpQuantityGridView));
            layoutGridView((GridView) findViewById(R.id.pumpPercentGridView));
            layoutChartView(quantityChartView);
            layoutChartView(percentChartView);
            isLayouted = true;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        DataFile currentData = getDataManager().getCurrentDataFile();
        if (currentData.getDisplayName() != null && currentData.getDisplayName().length() > 0) {
            setBarTitle(currentData.getDisplayName());
        } else {
            setBarTitle(getString(R.string.title_pump_setting));
        }
    }

    /**
     * Shows the switch and the time, a time that is no entry as the default entry, builds both
     * grid adapters over the pump data arrays and redraws the charts.
     */
    private void showPumpData() {
        ((CompoundButton) findViewById(R.id.pumpSwitch)).setChecked(pumpData.isSwitchOn());
        int timeIndex = PumpData.getDefaultPumpTimeIndex();
        for (int i = 0; i < PumpData.getPumpTimeEntries().length; i++) {
            if (PumpData.getPumpTimeEntries()[i] == pumpData.getTime()) {
                timeIndex = i;
            }
        }
        ((Spinner) findViewById(R.id.pumpTimeSpinner)).setSelection(timeIndex);
        PumpQuantityAdapter quantityAdapter = new PumpQuantityAdapter(this, R.layout.pump_row, pumpData.getQuantities());
        quantityAdapter.setOnValueChanged(this);
        ((GridView) findViewById(R.id.pumpQuantityGridView)).setAdapter(quantityAdapter);
        PumpPercentAdapter percentAdapter = new PumpPercentAdapter(this, R.layout.pump_row, pumpData.getPercentDatas());
        percentAdapter.setOnValueChanged(this);
        ((GridView) findViewById(R.id.pumpPercentGridView)).setAdapter(percentAdapter);
        quantityChartView.invalidate();
        percentChartView.invalidate();
    }

    @Override
    protected void addOptionMenuItem(SubMenu subMenu) {
        super.addOptionMenuItem(subMenu);
        subMenu.add(1, R.id.action_read, 1, "read");
        subMenu.add(1, R.id.action_write, 2, "write");
        subMenu.add(1, R.id.action_verify, 3, "verify");
        subMenu.add(1, R.id.action_save_data, 4, "save");
        subMenu.add(1, R.id.action_init_data, 5, "init");
        subMenu.add(1, R.id.action_connect_device, 13, "device_list");
        subMenu.add(1, R.id.action_disconnect_device, 14, "disconnect_device");

        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            switch (item.getItemId()) {
                case R.id.action_read:
                    item.setTitle(R.string.action_read);
                    break;
                case R.id.action_write:
                    item.setTitle(R.string.action_write_to_device);
                    break;
                case R.id.action_verify:
                    item.setTitle(R.string.action_verify);
                    break;
                case R.id.action_save_data:
                    item.setTitle(R.string.action_save_data);
                    break;
                case R.id.action_init_data:
                    item.setTitle(R.string.action_init_data);
                    break;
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
     * This screen's own entry is shown but disabled.
     */
    @Override
    protected void addSettingMenuItem(SubMenu subMenu) {
        super.addSettingMenuItem(subMenu);
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            if (item.getItemId() == R.id.action_pump) {
                item.setEnabled(false);
            }
        }
    }

    /**
     * Asks before resetting: OK runs doInitData and Cancel does nothing.
     */
    @Override
    protected void initData() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.title_confirm_delete)
                .setMessage(getString(R.string.message_confirm_init_pump_data))
                .setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doInitData();
                    }
                })
                .setNegativeButton(getString(R.string.action_cancel), null)
                .show();
    }

    /**
     * Selects the "default" data set, which overwrites "current", and shows it as new unsaved
     * data for the current model.
     */
    protected void doInitData() {
        try {
            getDataManager().setCurrentDataName(DataManager.DEFAULT_DATA);
        } catch (IOException e) {
            error(getString(R.string.message_error_read));
            return;
        }
        loadData();
        pumpData.setSavedTime("");
        pumpData.setModelName(getModel());
        pumpData.setTitle(getString(R.string.new_pump_title));
        showPumpData();
    }

    @Override
    protected DataManager getDataManager() {
        return new PumpDataManager(getApplicationContext(), (BaseApplication) getApplication());
    }

    @Override
    protected InOutData getInOutData() {
        return pumpData;
    }

    @Override
    protected int getDeviceReadCMD() {
        return CMD_BLUETOOTH_READ_PUMP;
    }

    @Override
    protected int getDeviceWriteCMD() {
        return CMD_BLUETOOTH_WRITE_PUMP;
    }

    @Override
    protected int getDeviceVerifyCMD() {
        return CMD_BLUETOOTH_VERIFY_PUMP;
    }

    /**
     * Runs the pending pump command on the open link and clears it; any other command goes to the
     * base class.
     */
    @Override
    protected void executeDeviceCmd() {
        if (getBluetoothConnection() == null || !getBluetoothConnection().isOpened()) {
            return;
        }
        if (cmdTargetBlutooth == CMD_BLUETOOTH_READ_PUMP) {
            cancelTimer();
            showHorizontalProgress(getString(R.string.message_progress_read_from_device));
            PumpReader reader = new PumpReader(new SocketStringTransmit(getBluetoothConnection()), this,
                    getConnectionSocketNo());
            reader.setPump(pumpData);
            reader.start();
        } else if (cmdTargetBlutooth == CMD_BLUETOOTH_WRITE_PUMP) {
            cancelTimer();
            showHorizontalProgress(getString(R.string.message_progress_write_to_device));
            PumpWriter writer = new PumpWriter(new SocketStringTransmit(getBluetoothConnection()), this,
                    getConnectionSocketNo());
            writer.setPump(pumpData);
            writer.start();
        } else if (cmdTargetBlutooth == CMD_BLUETOOTH_VERIFY_PUMP) {
            verifyPump();
        } else {
            super.executeDeviceCmd();
            return;
        }
        cmdTargetBlutooth = 0;
    }

    private void verifyPump() {
        cancelTimer();
        showHorizontalProgress(getString(R.string.message_progress_verify_from_device));
        PumpVerifyer verifyer = new PumpVerifyer(new SocketStringTransmit(getBluetoothConnection()), this,
                getConnectionSocketNo());
        verifyer.setPump(pumpData, true);
        verifyer.start();
    }

    @Override
    public void onCompleted(AbstractDeviceTransmit transmitter) {
        super.onCompleted(transmitter);
        if (transmitter instanceof RequestConnection) {
            executeDeviceCmd();
        } else if (transmitter instanceof StatusReader) {
            unfixScreenOrientation();
            scheduleToReadDeviceStatus();
        } else if (transmitter instanceof PumpReader) {
            hideProgress();
            unfixScreenOrientation();
            showPumpData();
            saveData();
            scheduleToReadDeviceStatus();
        } else if (transmitter instanceof PumpWriter) {
            hideProgress();
            // The writer stamps the time into the device header only; the data takes it over so
            // that the verify below, and any later one, compares equal headers.
            pumpData.setSavedTime(((PumpWriter) transmitter).getDaticeData().getDeviceSavedTime());
            saveData();
            verifyPump();
        } else if (transmitter instanceof PumpVerifyer) {
            hideProgress();
            unfixScreenOrientation();
            notice(getString(R.string.message_notice_verify_completed));
            scheduleToReadDeviceStatus();
        }
    }

    /**
     * A verify that finds a difference ends here; anything else is handled as completed.
     */
    @Override
    public void onInCompleted(AbstractDeviceTransmit transmitter) {
        if (transmitter instanceof PumpVerifyer) {
            hideProgress();
            unfixScreenOrientation();
            notice(getString(R.string.message_error_verify));
            scheduleToReadDeviceStatus();
        } else {
            onCompleted(transmitter);
        }
    }

    @Override
    public void onErrored(AbstractDeviceTransmit transmitter, DeviceTransmitError error) {
        super.onErrored(transmitter, error);
        cancelTimer();
    }

    @Override
    public void onStatus(AbstractDeviceTransmit transmitter, int status) {
        valueProgress(status);
    }

    /**
     * The pump screen is already open; opening it again would stack a second copy.
     */
    @Override
    protected void toPumpSetting() {
        //do nothing
    }

    @Override
    public void pumpPercentChanged(final Integer value, final int position) {
        // Stored at once, as on the dwell screen; only the redraw is posted.
        percentModel.setYWithX(value == null ? 0 : value, position);
        handler.post(new Runnable() {
            @Override
            public void run() {
                percentChartView.invalidate();
            }
        });
    }

    @Override
    public void pumpQuantityChanged(final Integer value, final int position) {
        // Stored at once, as on the dwell screen; only the redraw is posted.
        quantityModel.setYWithX(value == null ? 0 : value, position);
        handler.post(new Runnable() {
            @Override
            public void run() {
                quantityChartView.invalidate();
            }
        });
    }

    /**
     * Sets as many columns as fit across the scroll view and a height that shows every row, since
     * a grid inside a scroll view does not scroll by itself.
     */
    private void layoutGridView(GridView gridView) {
        PumpAdapter adapter = (PumpAdapter) gridView.getAdapter();
        int width = ((ScrollView) findViewById(R.id.pumpScrollView)).getWidth();
        int margin = DeviceUtils.dpiToPx(PUMP_EDIT_MARGIN, this);
        int numColumns = Math.max(1, width / (adapter.getWidth() + margin * 2));
        int numRows = (adapter.getCount() + numColumns - 1) / numColumns;
        gridView.setNumColumns(numColumns);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        params.height = numRows * (adapter.getHeight() + 12 + margin * 2) + 10;
        gridView.setLayoutParams(params);
    }

    private void layoutChartView(View chartView) {
        if (chartView.getWidth() == 0) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chartView.getLayoutParams();
        params.height = (int) (chartView.getWidth() * CHART_ASPECT_RATIO);
        chartView.setLayoutParams(params);
    }

    /**
     * One poll after TIMER_PERIOD, only while the screen is in front; a finished status read or
     * transfer schedules the next.
     */
    private void scheduleToReadDeviceStatus() {
        if (isPaused()) {
            return;
        }
        cancelTimer();
        timer = new Timer(false);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pollStatusFromDevice();
            }
        }, TIMER_PERIOD);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
