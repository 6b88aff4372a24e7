/*
 * The injection sub map sheet: the map of the chosen model in a TableView, edited cell by cell
 * through IncOrDecCellDialog, kept in the "current" file of an InjectionSubDataManager (loaded on
 * resume, written on pause), and read from, written to and verified against the device. A write
 * is followed by a verify over the same link. While the link is open a status read runs, then
 * another TIMER_PERIOD after each completes, and the running cell follows the engine.
 */
package com.obtevia.enigma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.SubMenu;
import android.view.View;

import com.obtevia.android.net.SocketStringTransmit;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.android.widget.TableView;
import com.obtevia.android.widget.table.IncOrDecCellDialog;
import com.obtevia.android.widget.table.TableAdapter;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.device.DeviceTransmitError;
import com.obtevia.enigma.device.InjectionReader;
import com.obtevia.enigma.device.InjectionVerifyer;
import com.obtevia.enigma.device.InjectionWriter;
import com.obtevia.enigma.device.RequestConnection;
import com.obtevia.enigma.device.StatusReader;
import com.obtevia.enigma.device.entity.RunningStatusAttribute;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.InOutData;
import com.obtevia.enigma.io.InjectionSubDataManager;
import com.obtevia.enigma.model.InjectionDataModel;
import com.obtevia.enigma.model.InjectionSubDataModel;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class InjectionSubActivity extends AbstractActivity {
	private static final String LOG_TAG = "InjectionSubActivity";
	/**
	 * Delay between one finished status read and the next.
	 */
	private static final int TIMER_PERIOD = 1000; //msec
	private static final int TEXT_SIZE = 12; //dp

	TableView tableView;
	TableAdapter tableAdapter;
	/**
	 * One-shot status read timer; null when none is pending. Every read, write and verify cancels
	 * it first, so no status read runs during the transfer.
	 */
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.injection_sub);

		dataModel = newDataModel();
		tableAdapter = new TableAdapter(this, dataModel, DeviceUtils.dpiToPx(TEXT_SIZE, this));
		tableView = (TableView)findViewById(R.id.tableView);
		tableView.setAdapter(tableAdapter);
		// A tap on the cells opens the editor for the selected ones.
		tableView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IncOrDecCellDialog.getDilog(InjectionSubActivity.this, tableView).show();
			}
		});
	}

	/**
	 * The map this sheet shows; the ignition sheets give theirs.
	 */
	protected InjectionDataModel newDataModel() {
		// The inherited field is also what the 3D graph item opens.
		return injectionSubDataModel = new InjectionSubDataModel(getApplicationContext(), (BaseApplication)getApplication());
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
		tableAdapter.notifyDataSetChanged();
		BaseApplication app = (BaseApplication)getApplication();
		if (app.selectedSetOnSheet != null) {
			tableView.setSelectedSet(app.selectedSetOnSheet);
		}
		if (getBluetoothConnection() != null && getBluetoothConnection().isOpened()) {
			readStatusFromDevice();
		}
	}

	@Override
	public void onPause() {
		saveData();
		cancelTimer();
		((BaseApplication)getApplication()).selectedSetOnSheet = tableView.getSelectedSet();
		super.onPause();
	}

	@Override
	protected DataManager getDataManager() {
		return new InjectionSubDataManager(getApplicationContext(), (BaseApplication)getApplication());
	}

	@Override
	protected InOutData getInOutData() {
		return dataModel;
	}

	@Override
	protected int getDeviceReadCMD() {
		return CMD_BLUETOOTH_READ;
	}

	@Override
	protected int getDeviceWriteCMD() {
		return CMD_BLUETOOTH_WRITE;
	}

	@Override
	protected int getDeviceVerifyCMD() {
		return CMD_BLUETOOTH_VERIFY;
	}

	/**
	 * Asks before resetting: OK runs doInitData and Cancel does nothing.
	 */
	@Override
	protected void initData() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.title_confirm_delete)
		.setMessage(R.string.message_confirm_init_pump_data)
		.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doInitData();
			}
		})
		.setNegativeButton(R.string.action_cancel, null)
		.show();
	}

	/**
	 * Selects "default" again and shows it as new, unsaved data of the chosen model.
	 */
	protected void doInitData() {
		try {
			getDataManager().setCurrentDataName(DataManager.DEFAULT_DATA);
		} catch (IOException e) {
			error(getString(R.string.message_error_read));
			return;
		}
		loadData();
		getInOutData().setSavedTime("");
		getInOutData().setModelName(getModel());
		getInOutData().setTitle(getString(R.string.new_pump_title));
		tableAdapter.notifyDataSetChanged();
	}

	@Override
	protected void addOptionMenuItem(SubMenu subMenu) {
		super.addOptionMenuItem(subMenu);
		int id = 1;
		subMenu.add(1, R.id.action_read, id++, R.string.action_read);
		subMenu.add(1, R.id.action_write, id++, R.string.action_write);
		subMenu.add(1, R.id.action_verify, id++, R.string.action_verify);
		subMenu.add(2, R.id.action_save_data, id++, R.string.action_save_data);
		subMenu.add(2, R.id.action_datalist, id++, R.string.action_datalist);
		subMenu.add(2, R.id.action_detail, id++, R.string.action_detail);
		subMenu.add(2, R.id.action_init_data, id++, R.string.action_init_data);
		subMenu.add(3, R.id.action_graphInjectionSub, id++, R.string.action_graph);
		subMenu.add(4, R.id.action_device_list, id++, R.string.action_device_list);
		subMenu.add(4, R.id.action_connect_device, id++, R.string.action_connect_device);
		subMenu.add(4, R.id.action_disconnect_device, id++, R.string.action_disconnect_device);
		// Pins the items and enables them as the connection and trial state allow.
		updateOptionMenuStatus(subMenu);
	}

	/**
	 * Starts the pending read (3), write (2) or verify (8) once the link is open; any other
	 * command starts the status reads.
	 */
	@Override
	protected void executeDeviceCmd() {
		if (getBluetoothConnection() == null || !getBluetoothConnection().isOpened()) {
			return;
		}
		switch (cmdTargetBlutooth) {
		case CMD_BLUETOOTH_READ: {
			cancelTimer();
			InjectionReader reader = new InjectionReader(new SocketStringTransmit(getBluetoothConnection()), this, getConnectionSocketNo());
			reader.setInjectionData(dataModel);
			showHorizontalProgress(getString(R.string.message_progress_read_from_device));
			reader.start();
			break;
		}
		case CMD_BLUETOOTH_WRITE: {
			cancelTimer();
			InjectionWriter writer = new InjectionWriter(new SocketStringTransmit(getBluetoothConnection()), this, getConnectionSocketNo());
			writer.setInjectionData(dataModel);
			showHorizontalProgress(getString(R.string.message_progress_write_to_device));
			writer.start();
			break;
		}
		case CMD_BLUETOOTH_VERIFY:
			verifyData();
			break;
		default:
			cmdTargetBlutooth = CMD_BLUETOOTH_STATUS;
			super.executeDeviceCmd();
			return;
		}
		cmdTargetBlutooth = 0;
	}

	private void verifyData() {
		cancelTimer();
		InjectionVerifyer verifyer = new InjectionVerifyer(new SocketStringTransmit(getBluetoothConnection()), this,
				getConnectionSocketNo());
		verifyer.setInjectionData(dataModel, true);
		showHorizontalProgress(getString(R.string.message_progress_verify_from_device));
		verifyer.start();
	}

	@Override
	public void onCompleted(AbstractDeviceTransmit transmit) {
		super.onCompleted(transmit);
		if (transmit instanceof RequestConnection) {
			executeDeviceCmd();
		} else if (transmit instanceof StatusReader) {
			showRunningCell(((StatusReader)transmit).getRunningStatusAttribute());
			unfixScreenOrientation();
			scheduleToReadDeviceStatus();
		} else if (transmit instanceof InjectionReader) {
			hideProgress();
			unfixScreenOrientation();
			tableAdapter.notifyDataSetChanged();
			scheduleToReadDeviceStatus();
		} else if (transmit instanceof InjectionWriter) {
			// A write is always checked by reading it back over the same link.
			hideProgress();
			verifyData();
		} else if (transmit instanceof InjectionVerifyer) {
			hideProgress();
			unfixScreenOrientation();
			notice(getString(inOutMode == InOutMode.onWrite ? R.string.message_notice_write_completed
					: R.string.message_notice_verify_completed));
			scheduleToReadDeviceStatus();
		}
	}

	/**
	 * A verify that found a difference.
	 */
	@Override
	public void onInCompleted(AbstractDeviceTransmit transmit) {
		hideProgress();
		unfixScreenOrientation();
		error(getString(R.string.message_error_verify));
		scheduleToReadDeviceStatus();
	}

	@Override
	public void onErrored(AbstractDeviceTransmit transmit, DeviceTransmitError error) {
		cancelTimer();
		super.onErrored(transmit, error);
	}

	@Override
	public void onStatus(AbstractDeviceTransmit transmit, int status) {
		valueProgress(status);
	}

	/**
	 * Without an open link no cell is running.
	 */
	@Override
	protected void showConnectionStatus() {
		super.showConnectionStatus();
		if (getBluetoothConnection() == null || !getBluetoothConnection().isOpened()) {
			dataModel.setRunningPosition(null);
			tableAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the cell of the scaled throttle position and engine speed while the device reports
	 * that the sub map is in use; row 0 is the highest throttle.
	 */
	private void showRunningCell(RunningStatusAttribute attribute) {
		InjectionDataModel model = dataModel;
		Integer position = null;
		if (mapInUse(attribute)) {
			int row = (model.maxThrottlePosition() - attribute.getScaledThrottlePosition()) / model.scaleOfThrottlePosition();
			int engineSpeed = model.scaleOfEngineSpeed() == 500 ? attribute.getScaledEngineSpeed() : attribute.getScaledEngineSpeed250();
			int column = (engineSpeed - model.minEngineSpeed()) / model.scaleOfEngineSpeed();
			if (row >= 0 && row < model.getRowCount() && column >= 0 && column < model.getColumnCount()) {
				position = row * model.getColumnCount() + column;
			}
		}
		model.setRunningPosition(position);
		tableAdapter.notifyDataSetChanged();
	}

	/**
	 * Whether the device reports this sheet's map in use; the ignition sheets read their own flag.
	 */
	protected boolean mapInUse(RunningStatusAttribute attribute) {
		return attribute.injectionSignOn();
	}

	/**
	 * A single read on a non-daemon timer thread, only while the screen is in front; the next
	 * one is scheduled when this one completes.
	 */
	private void scheduleToReadDeviceStatus() {
		if (isPaused()) {
			return;
		}
		Logger.v(LOG_TAG, "scheduleToReadDeviceStatus");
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
