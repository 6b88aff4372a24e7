package com.obtevia.enigma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.io.DataFile;
import com.obtevia.enigma.io.DataManager;

import java.io.IOException;
import java.util.List;

/**
 * Lists the saved data sets of the calling screen's DataManager, whose Class comes in the
 * "DataManager" extra. A tap makes the set current and closes the list, so the calling screen
 * loads it when it resumes; a long press opens a context menu that deletes the set after a
 * confirmation.
 */
public class DataListActivity extends AbstractActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView;
	private List<DataFile> dataFiles;
	private Integer selectedIndex = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_list);

		listView = (ListView) findViewById(R.id.listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.list_header, null);
		((TextView) header.findViewById(R.id.listview_header_text)).setText(R.string.title_data_list);
		listView.addHeaderView(header);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		registerForContextMenu(listView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		setBarTitle(getString(R.string.title_data_list));
		showList();
	}

	private void showList() {
		dataFiles = getDataManager().dataList();
		String[] names = new String[dataFiles.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = dataFiles.get(i).getDisplayName();
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.row, R.id.row_textview1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// position 0 is the header
		if (position <= 0) {
			return;
		}
		try {
			getDataManager().setCurrentDataName(dataFiles.get(position - 1).getName());
		} catch (IOException e) {
			error(getString(R.string.message_error_read));
			return;
		}
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
		// Returning false lets the context menu open.
		selectedIndex = position <= 0 ? null : position - 1;
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (selectedIndex != null) {
			menu.add(0, R.id.action_delete_data, 0, R.string.action_delete);
		}
	}

	/**
	 * Asks before deleting; OK deletes the file and shows the list again, Cancel does nothing.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_delete_data || selectedIndex == null) {
			return super.onContextItemSelected(item);
		}
		final DataFile dataFile = dataFiles.get(selectedIndex);
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.title_confirm_delete)
		.setMessage(getString(R.string.message_confirm_delete_data, dataFile.getDisplayName()))
		.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getDataManager().deleteData(dataFile.getName());
				showList();
			}
		})
		.setNegativeButton(getString(R.string.action_cancel), null)
		.show();
		return true;
	}

	@Override
	protected DataManager getDataManager() {
		return dataManagerOf(this);
	}

	/**
	 * Builds the calling screen's manager from the Class in the "DataManager" extra and binds it to
	 * the screen and the application, as DwellActivity does; shows an error and returns null if
	 * the Class cannot be instantiated. The screens opened with that extra share it.
	 */
	static DataManager dataManagerOf(AbstractActivity activity) {
		try {
			DataManager manager = (DataManager) ((Class) activity.getIntent().getSerializableExtra(DwellActivity.DATA_MANAGER)).newInstance();
			manager.setContext(activity);
			manager.setApplication((BaseApplication) activity.getApplication());
			return manager;
		} catch (IllegalAccessException e) {
			activity.error(activity.getString(R.string.message_error));
			return null;
		} catch (InstantiationException e) {
			activity.error(activity.getString(R.string.message_error));
			return null;
		}
	}

	@Override
	public void onInCompleted(AbstractDeviceTransmit transmit) {
	}

	@Override
	public void onStatus(AbstractDeviceTransmit transmit, int status) {
	}
}
