/*
 * Builds the preset list once when the screen is created, with a header row above it, and closes
 * the screen after a tap that copies and selects without error.
 */
package com.obtevia.enigma;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.InjectionSubDataManager;

import java.io.IOException;

/**
 * Lists the preset injection maps shipped as assets under map/&lt;model&gt;/ for the chosen model.
 * A tap copies the preset in as the default data and selects the default data, so the injection
 * screen shows the preset when it resumes.
 */
public class MapListActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

	private String[] maps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_list);

		ListView listView = (ListView) findViewById(R.id.listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.list_header, null);
		((TextView) header.findViewById(R.id.listview_header_text)).setText(R.string.title_map_list);
		listView.addHeaderView(header);

		// The array index is one less than the list position, because the header takes position 0.
		maps = getDataManager().assetList(assetDirectory());
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.row, R.id.row_textview1, maps));
		listView.setOnItemClickListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		setBarTitle(getString(R.string.title_map_list));
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// position 0 is the header
		if (position <= 0) {
			return;
		}
		DataManager dataManager = getDataManager();
		try {
			// With the header shown, a tap on the third row arrives as position 3 and copies
			// maps[2].
			dataManager.copyDataFromAssets(assetDirectory(), maps[position - 1]);
			// This comes after the copy, so the default data it selects already holds the preset.
			dataManager.setCurrentDataName(DataManager.DEFAULT_DATA);
		} catch (IOException e) {
			// If either the copy or the selection fails, the list stays open so another map can be
			// tapped.
			error(getString(R.string.message_error_read));
			return;
		}
		finish();
	}

	private String assetDirectory() {
		// Both the listing and the copy build this path from the model the application holds when
		// they run.
		return "map/" + ((BaseApplication) getApplication()).getModel();
	}

	@Override
	protected DataManager getDataManager() {
		// This is always the injection sub map manager, so presets go into that map's data.
		return new InjectionSubDataManager(getApplicationContext(), (BaseApplication) getApplication());
	}

	@Override
	public void onInCompleted(AbstractDeviceTransmit transmit) {
	}

	@Override
	public void onStatus(AbstractDeviceTransmit transmit, int status) {
	}
}
