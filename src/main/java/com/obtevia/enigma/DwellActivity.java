/*
 * Shows and edits a table of dwell values against engine speed, as a line chart and as a grid of
 * editors. The "datatype" intent extra picks the mode: "IGNITION" uses the full data model with
 * DwellSettingModel and DwellSettingAdapter, and any other value uses the sub data model with
 * DwellAdjustModel and DwellAdjustAdapter. onCreate builds the models and the chart. onResume
 * reloads the data and rebuilds the grid adapter, and the first window focus after each resume
 * sizes the grid and chart from their measured views. Grid edits reach dwellChanged, which updates
 * the chart model on the UI thread. While a Bluetooth connection is open, a status read runs, then
 * another is scheduled five seconds after each completes, until onPause cancels the Timer.
 */
package com.obtevia.enigma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtevia.android.model.ChartModel;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.android.widget.LineChartView;
import com.obtevia.android.widget.ObservableScrollView;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.io.DataFile;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.InOutData;
import com.obtevia.enigma.model.DwellAdjustModel;
import com.obtevia.enigma.model.DwellSettingModel;
import com.obtevia.enigma.model.IgnitionFullDataModel;
import com.obtevia.enigma.model.IgnitionSubDataModel;
import com.obtevia.enigma.widget.DwellAdjustAdapter;
import com.obtevia.enigma.widget.DwellSettingAdapter;
import com.obtevia.enigma.widget.PumpAdapter;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DwellActivity extends AbstractActivity implements ObservableScrollView.ScrollViewListener,
        DwellAdjustAdapter.OnValueChanged, DwellSettingAdapter.OnValueChanged {
    /**
     * Chart height as a fraction of its width: a 600 px wide chart gets 300 px in landscape and
     * 450 px in portrait.
     */
    private static final float CHART_ASPECT_RATIO_WHEN_LANDSCAPE = 0.5f;
    private static final float CHART_ASPECT_RATIO_WHEN_PORTRAIT = 0.75f;
    /**
     * Margins on each side of a grid cell, converted to pixels in layoutGridView before the column
     * count and height are computed.
     */
    private static final int DWELL_EDIT_VER_MARGIN = 5; //dp
    private static final int DWELL_EDIT_HOR_MARGIN = 5; //dp
    /**
     * Charts wider than this many dp are narrowed to it, and their height is taken from the
     * narrowed width.
     */
    private static final int MAX_CHART_VIEW_WIDTH = 750; //dp
    private static final String LOG_TAG = "DwellActivity";
    /**
     * Delay between one finished status read and the next scheduled one.
     */
    private static final int TIMER_PERIOD = 5000; //msec
    public final static String SRC_ACTIVITY = "SrcActivity";
    /**
     * The extra under this key holds a Class, not an instance; getDataManager creates a new object
     * from it on every call.
     */
    public final static String DATA_MANAGER = "DataManager";
    public final static String DATA_MODEL = "DataModel";

    private InOutData inoutData;

    /**
     * Cleared on every resume so the next window focus measures and resizes the grid and chart
     * exactly once.
     */
    private boolean isLayouted = false;

    /**
     * Built over the same dwell data list that the grid adapter edits, so both views show one set
     * of values.
     */
    private ChartModel dwellModel;

    private LineChartView dwellChartView;

    /**
     * One-shot status read timer; null when none is pending, after onPause, or after a status
     * error.
     */
    Timer timer;
    /**
     * Created with the activity on the UI thread; dwellChanged posts chart updates through it.
     */
    Handler handler = new Handler();

    /**
     * "IGNITION" selects setting mode and any other value selects adjust mode; read once in
     * onCreate and tested by most methods below.
     */
    String datatype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            datatype = intent.getStringExtra("datatype");
        }

        setContentView(R.layout.dwell);

        // dataModel is inherited; the chart model wraps that model's dwell data, so the model must
        // exist before the chart model is built.
        if(datatype.equals("IGNITION")) {
            dataModel = new IgnitionFullDataModel(getApplicationContext(),(BaseApplication) getApplication());
            dwellModel = new DwellSettingModel(dataModel.getDwellDatas(),(BaseApplication) getApplication() );
            TextView noticeText = (TextView)findViewById(R.id.editDwellNoticeView);
            noticeText.setText(R.string.message_notice_edit_setting);
            TextView quantityTitle = (TextView)findViewById(R.id.dwellQuantityTitle);
            quantityTitle. setText(R.string.name_dwell_setting);
        } else {
            dataModel = new IgnitionSubDataModel(getApplicationContext(),(BaseApplication) getApplication());
            dwellModel = new DwellAdjustModel(dataModel.getDwellDatas(),(BaseApplication) getApplication() );
            TextView noticeText = (TextView)findViewById(R.id.editDwellNoticeView);
            noticeText.setText(R.string.message_notice_edit_adjust);
            TextView quantityTitle = (TextView)findViewById(R.id.dwellQuantityTitle);
            quantityTitle. setText(R.string.name_dwell_adjust);
        }

        ActionBar bar = getSupportActionBar();
        if(datatype.equals("IGNITION")){
            bar.setTitle(R.string.title_dwellSetting);
        } else {
            bar.setTitle(getString(R.string.title_dwellAdjust));
        }

        // The scroll listener only logs the chart position.
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.dwellScrollView);
        scrollView.setOnScrollViewListener(this);

        dwellChartView = (LineChartView)findViewById(com.obtevia.enigma.R.id.dwellChartView);
        dwellChartView.setModel(dwellModel);
        // Sizes are given in dp and converted to pixels for this screen's density.
        dwellChartView.setFontSize(DeviceUtils.dpiToPx(16, this));
        dwellChartView.setXAxisNote(getString(R.string.note_chart_engine_speed));
        if(datatype.equals("IGNITION")) {
            dwellChartView.setYAxisNote(getString(R.string.note_chart_dwell_setting));
        } else {
            dwellChartView.setYAxisNote(getString(R.string.note_chart_dwell_adjust));
        }
        dwellChartView.setAxisNoteTextSize(DeviceUtils.dpiToPx(16, this));
    }

    @Override
    public void onResume(){
        super.onResume();
        // Makes onWindowFocusChanged lay out the grid and chart again after this resume.
        isLayouted = false;
        // Polling starts only with an open connection; the completion callbacks then keep it
        // going.
        if (this.getBluetoothConnection() != null && this.getBluetoothConnection().isOpened()){
            readStatusFromDevice();
        }

        if(datatype.equals("IGNITION")){
            setBarTitle(getString(R.string.title_dwellSetting));
        } else {
            setBarTitle(getString(R.string.title_dwellAdjust));
        }

        // The adapter is rebuilt on every resume over dataModel's dwell list after loadData has
        // run.
        loadData();
        GridView mGridView = (GridView) findViewById(R.id.dwellGridView);
        if(datatype.equals("IGNITION")) {
            DwellSettingAdapter adapter = new DwellSettingAdapter(DwellActivity.this,
                    R.layout.edit_dwell, dataModel.getDwellDatas());
            // Each value edited in a cell calls back into dwellChanged.
            adapter.setOnValueChanged(this);
            mGridView.setAdapter(adapter);
        } else {
            DwellAdjustAdapter adapter = new DwellAdjustAdapter(DwellActivity.this,
                    R.layout.edit_dwell, dataModel.getDwellDatas());
            adapter.setOnValueChanged(this);
            mGridView.setAdapter(adapter);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onPause() {
       // Saves edits, then stops any pending status read so none fires while paused.
       saveData();
       if (timer != null){
            timer.cancel();
            // A cancelled Timer cannot schedule again; scheduleToReadDeviceStatus always creates a
            // new one.
            timer = null;
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data){
        // Returning from model selection resets the data to "default" without the confirmation
        // dialog.
        if(resCode == ModelListActivity.RESULT_SELECT_MODEL){
            doInitData();
        } else {
            super.onActivityResult(reqCode, resCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs after views have real sizes. The cast requires both dwell adapters to be
        // PumpAdapter subtypes, or it throws ClassCastException.
        if (hasFocus && !isLayouted){
            GridView gridView = (GridView) findViewById(R.id.dwellGridView);
            PumpAdapter adapter = (PumpAdapter) gridView.getAdapter();
            layoutGridView(gridView, adapter);
            layoutSurfaceView(dwellChartView);
            isLayouted = true;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        DataFile currentData = getDataManager().getCurrentDataFile();
        // The title is the current data file's display name when it is non-empty; otherwise it is
        // the title for the current mode.
        if (currentData.getDisplayName() != null && currentData.getDisplayName().length() > 0){
            setBarTitle(currentData.getDisplayName());
        } else {
           if(datatype.equals("IGNITION")){
                setBarTitle(getString(R.string.title_dwellSetting));
            } else {
                setBarTitle(getString(R.string.title_dwellAdjust));
            }
        }

    }

    @Override
    protected void addOptionMenuItem(SubMenu menu){
        super.addOptionMenuItem(menu);
        // The "return" item gets group 1 and order 1. Every item is then pinned to the action bar,
        // and the chart and sheet items are relabelled as return.
        menu.add(1, R.id.action_chart, 1, "return");
        menu.add(1, R.id.action_init_data, 2, R.string.action_init_data);

        for(int i=0; i< menu.size(); i++){
            MenuItem item = menu.getItem(i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            final int itemId = item.getItemId();
            if ((itemId == R.id.action_chart) || (itemId == R.id.action_sheet)){
                item.setTitle(R.string.action_return);
                item.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        final int itemId = item.getItemId();
        switch (itemId){
            // Any of these navigation items just closes this screen and returns to the caller, and
            // the item still goes on to the superclass handler.
            case R.id.action_meter:
            case R.id.action_pump:
            case R.id.action_chart:
            case R.id.action_limiter_setting:
            case R.id.action_mode_setting:
            case R.id.action_sheet:
            case R.id.action_tps_setting:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before resetting: OK runs doInitData and Cancel does nothing.
     */
    protected void initData() {
        final String message;
        message = getString(R.string.message_confirm_init_pump_data);

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.title_confirm_delete).setMessage(message)
        .setPositiveButton(this.getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doInitData();
            }
        })
        .setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // donothing
            }
        })
        .show();
    }

    protected void doInitData(){
        BaseApplication app = (BaseApplication) getApplication();
        DataManager dataManager = this.getDataManager();
        try {
            // Switches to the "default" data set; if that throws IOException, an error is shown
            // and nothing is reloaded.
            dataManager.setCurrentDataName("default");
        } catch (IOException e) {
           error(getString(R.string.message_error_read));
           return;
        }

        this.loadData();
        // The grid cells and the chart show the reloaded values only once rebound and redrawn.
        ((ArrayAdapter) ((GridView) findViewById(R.id.dwellGridView)).getAdapter()).notifyDataSetChanged();
        dwellChartView.invalidate();
        // Clears the saved time and sets the model name and a new title, so the reloaded defaults
        // show as unsaved new data.
        this.getInOutData().setSavedTime("");
        this.getInOutData().setModelName(this.getModel());
        this.getInOutData().setTitle(getString(R.string.new_pump_title));
        // toPumpSetting does nothing here.
        this.toPumpSetting();

        // In multi-model apps this replaces the display-name title that loadData set with the
        // title for the current mode.
        if (app.isMultiModel() ){
            if(datatype.equals("IGNITION")){
               setBarTitle(getString(R.string.title_dwellSetting));
            } else {
               setBarTitle(getString(R.string.title_dwellAdjust));
            }
        }
    }

    /**
     * Builds a fresh DataManager on every call by instantiating the Class stored under
     * DATA_MANAGER, then binds it to this activity and the application. If reflection fails, it
     * shows an error and returns null.
     */
    protected DataManager getDataManager(){
        try {
             Bundle extras = getIntent().getExtras();
             DataManager manager = (DataManager)(((Class)extras.getSerializable(DATA_MANAGER)).newInstance());
            manager.setContext(this);
            manager.setApplication((BaseApplication)getApplication());
            return manager;
        } catch (IllegalAccessException e)  {
            error(getString(R.string.message_error));
            return null;
        } catch (InstantiationException e) {
            error(getString(R.string.message_error));
            return null;
        }
    }

    /**
     * Returns dataModel itself, so changes made through this view alter the model that is shown.
     */
    protected InOutData getInOutData(){
        return dataModel;
    }

    @Override
    public void onCompleted(AbstractDeviceTransmit transmitter){
        // Only status reads drive polling: each completed read releases the screen orientation
        // and, unless the activity is paused, schedules the next read five seconds later.
        super.onCompleted(transmitter);

        if (transmitter instanceof StatusReader){
            this.unfixScreenOrientation();

            if (!isPaused()){
                scheduleToReadDeviceStatus(false);
            }
        }
        showConnectionStatus();
    }

    @Override
    public void onInCompleted(AbstractDeviceTransmit transmitter){
        // Handled the same way as a completed read, so polling continues.
        super.onCompleted(transmitter);

        if (transmitter instanceof StatusReader){
            this.unfixScreenOrientation();

            if (!isPaused()){
                scheduleToReadDeviceStatus(false);
            }
        }
        showConnectionStatus();
    }

    @Override
    public void onErrored(AbstractDeviceTransmit transmitter, DeviceTransmitError error){
        // A failed status read disconnects and clears the connection and the device. This ends
        // polling, because nothing reschedules here and onResume polls only with an open
        // connection.
        super.onErrored(transmitter, error);

        if (transmitter instanceof StatusReader){
            if (this.getBluetoothConnection() != null){
                this.getBluetoothConnection().disconnect();
                this.setBluetoothConneciton(null);
            }
            // The reference is dropped and no new read is scheduled.
            timer = null;
            this.setCurrentDevice(null);
        }
    }

    public void onStatus(AbstractDeviceTransmit transmitter, int status){
    }

    protected void toPumpSetting(){
        //do nothing
    }

    @Override
    public void dwellChanged(final Integer value, final int position) {
        // Stored at once: a grid re-measure before a posted store would rebind the cell from the
        // old value and undo the edit.
        dwellModel.setYWithX(value == null ? 0 : value, position);
        handler.post(new Runnable() {
            @Override
            public void run() {
                dwellChartView.invalidate();
            }
        });
    }

    /**
     * Columns are the number of margined cells that fit across the scroll view; rows are the item
     * count divided by columns, rounded up. Example: width 1080 px, cell 200 px, 5 dp margin = 15
     * px gives 1080/230 = 4 columns; 17 items give 5 rows.
     */
    private void layoutGridView(GridView gridView, PumpAdapter gridAdapter){
        ScrollView scrollView = (ScrollView) findViewById(R.id.dwellScrollView);
        int scrollViewHeight = scrollView.getHeight();
        int scrollViewWidth = scrollView.getWidth();
        Logger.v(LOG_TAG, "scrollView height/width = " + scrollViewHeight + "/" + scrollViewWidth);

        int cW = gridAdapter.getWidth();
        int cH = gridAdapter.getHeight();
        int hMargin = DeviceUtils.dpiToPx(DWELL_EDIT_HOR_MARGIN, this);
        int vMargin = DeviceUtils.dpiToPx(DWELL_EDIT_VER_MARGIN, this);

        int numColumns = scrollViewWidth / (cW + hMargin * 2);
        int itemCount = gridAdapter.getCount();

        gridView.setNumColumns(numColumns);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gridView.getLayoutParams();

        // Each row adds 12 px and the whole grid adds 10 px of slack. With the example above and a
        // 100 px cell, the height is 5 * (100 + 12 + 30) + 10 = 720 px.
        params.height = ((itemCount / numColumns) + (itemCount % numColumns > 0? 1 : 0)) * (cH + 12 + vMargin * 2) + 10;
        gridView.setLayoutParams(params);
    }

    private void layoutSurfaceView(View chartView){
        int surfaceViewHeight = chartView.getHeight();
        int surfaceViewWidth = chartView.getWidth();

        Logger.v(LOG_TAG, "chart view height/width = " + surfaceViewHeight + "/" + surfaceViewWidth);

        // Orientation is judged from the chart's own measured size, not the device's.
        boolean isLandscape = surfaceViewWidth > surfaceViewHeight;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)chartView.getLayoutParams();
        if (isLandscape){
            // Example: a 2400 px wide chart at density 3 is 800 dp, over 750, so the width becomes
            // 2250 px and the landscape height 1125 px; narrower charts keep their width.
            if (DeviceUtils.pxTpDpi(surfaceViewWidth, this) > MAX_CHART_VIEW_WIDTH) {
                //Max Width DP / Surface View Width dp is already ratio. just use DP unit;
                params.width = DeviceUtils.dpiToPx(MAX_CHART_VIEW_WIDTH, this);
                params.height = (int)(params.width * (CHART_ASPECT_RATIO_WHEN_LANDSCAPE));
            } else {
                params.height = (int)(surfaceViewWidth * CHART_ASPECT_RATIO_WHEN_LANDSCAPE);
            }
        } else {
            if (DeviceUtils.pxTpDpi(surfaceViewWidth, this) > MAX_CHART_VIEW_WIDTH) {
                params.width = DeviceUtils.dpiToPx(MAX_CHART_VIEW_WIDTH, this);
                params.height = (int)(params.width * (CHART_ASPECT_RATIO_WHEN_PORTRAIT));
            } else {
                params.height = (int)(surfaceViewWidth * CHART_ASPECT_RATIO_WHEN_PORTRAIT);
            }
        }

        chartView.setLayoutParams(params);
    }

    /**
     * Schedules a single read, not a repeating one; the next read is scheduled only after this one
     * completes. Timer(false) uses a non-daemon thread, and readStatusFromDevice runs on that
     * thread. Every call in this class passes false, so the read waits TIMER_PERIOD.
     */
    private void scheduleToReadDeviceStatus(boolean showImmediately){
        Logger.v(LOG_TAG, "scheduleToReadDeviceStatus");
        if (timer != null) timer.cancel();
        timer = new Timer(false);
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               readStatusFromDevice();
                           }
                       }, showImmediately ? 0 : TIMER_PERIOD   //msec
        );
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Only logs the chart bounds and the scroll offset.
        LineChartView chartView = dwellChartView;

        int top = chartView.getTop();
        int bottom = chartView.getBottom();
        Logger.v(LOG_TAG, "chartView top/bottom = " + top + "/" + bottom);
        Logger.v(LOG_TAG, "scroll to  = " + y);
    }
}
