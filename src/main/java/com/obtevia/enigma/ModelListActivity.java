package com.obtevia.enigma;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevia.enigma.entity.modelList;

/**
 * Two-level picker. The first level lists makers and the second lists that maker's models.
 * `models` being non-null marks the second level. Products whose models come from files
 * (listModel() not null) get one level instead: those entries, the free trial first.
 */
public class ModelListActivity extends AppCompatActivity
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG_LOG = "ModelListActivity";
	public static int RESULT_SELECT_MODEL = 1;
	
	private String maker;
	private String[] models;
	private modelList[] entries;
	ArrayAdapter<String> adapter;
	private Integer selectedIndex = null;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_list);

		listView = (ListView) findViewById(R.id.listview);

		// first layer
		String[] makers = ((BaseApplication)getApplication()).getMakers();
		entries = ((BaseApplication)getApplication()).listModel();
		if (entries != null) {
			makers = new String[entries.length];
			for (int ii = 0; ii < entries.length; ++ii) {
				makers[ii] = entries[ii].name;
			}
		}
		adapter = new ArrayAdapter<String>(this, R.layout.parent_row,
				R.id.row_textview1, makers);

		listView.addHeaderView(makeHeaderView());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		registerForContextMenu(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// Position 0 is the header view, so list indices are shifted by one. For example, position
		// 3 is item 2.
		if (position <= 0) {
			// header
			return;
		}
		// offset by 1 header
		final int index = position - 1;

		Logger.d("onItemClick", "position: "
				+ String.valueOf(index));

		BaseApplication application = (BaseApplication)getApplication();

		if (models == null && entries == null) {
			// get models
			maker = application.getMakers()[index];

			// exist model
			models = application.getModels(maker);

            String[] modelNames = new String[models.length];
			for (int ii = 0; ii < models.length; ++ii) {
				// The list shows display names, but the code at setModel uses the raw
				// models[index], so both arrays must keep the same order.
				modelNames[ii] = application.modelToModelName(models[ii]);
			}

            // second layer
            ArrayAdapter<String> adp2 = new ArrayAdapter<String>(this,
                    R.layout.row, R.id.row_textview1, modelNames);
			this.adapter = adp2;
			listView.setAdapter(adp2);

		} else {
			application.setModel(entries != null ? entries[index].model : models[index]);

			// data_list to main activity
			Intent intent = new Intent();
			// The result carries no extras. The chosen model is stored in the application instead.
			setResult(RESULT_SELECT_MODEL, intent);

			// close this activity
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On the second level, Back returns to the maker list instead of closing the screen.
		// Returning false still reports the key as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && models != null) {
			// this is the second layer, but not the first layer.

			String[] makers = ((BaseApplication)getApplication()).getMakers();
			// The maker list is rebuilt with R.layout.parent_row, as onCreate built it.
			ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
					R.layout.parent_row, R.id.row_textview1, makers);

			this.adapter = adp;
			listView.setAdapter(adp);

			models = null;

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		// Unlike onItemClick, only 0 is rejected here. Returning false lets the context menu still
		// open.
		if (position == 0) {
			// header
			return false;
		}
		// offset by 1 header
		final int index = position - 1;

		Logger.d("onItemLongClick",
				"position: " + String.valueOf(index));

		selectedIndex = index;
		return false;
	}

	private View makeHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_header, null);

		TextView titleView = (TextView) view
				.findViewById(R.id.listview_header_text);
		titleView.setText(getString(R.string.action_select_model));

		return view;
	}

}
