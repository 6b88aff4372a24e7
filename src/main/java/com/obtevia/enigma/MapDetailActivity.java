package com.obtevia.enigma;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.InOutData;

/**
 * Shows the header of the calling screen's current data: title, comment, model name and saved
 * time. The title and comment can be edited; Save writes them into the current data and closes the
 * screen, so the calling screen reads them back when it resumes.
 */
public class MapDetailActivity extends AbstractActivity {

	private InOutData data;
	private EditText titleText;
	private EditText commentText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_detail);
		data = getDataManager().newData();
		titleText = (EditText) findViewById(R.id.detailTitle);
		commentText = (EditText) findViewById(R.id.detailComment);
		findViewById(R.id.detailSaveButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				data.setTitle(titleText.getText().toString());
				data.setComment(commentText.getText().toString());
				saveData();
				finish();
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
		titleText.setText(data.getTitle());
		commentText.setText(data.getComment());
		((TextView) findViewById(R.id.detailModelName)).setText(getString(R.string.label_model_name, data.getModelName()));
		String savedTime = data.getSavedTime();
		((TextView) findViewById(R.id.detailSavedTime)).setText(getString(R.string.label_saved_time,
				savedTime == null || savedTime.length() == 0 ? getString(R.string.value_none) : savedTime));
	}

	@Override
	protected DataManager getDataManager() {
		return DataListActivity.dataManagerOf(this);
	}

	@Override
	protected InOutData getInOutData() {
		return data;
	}

	@Override
	public void onInCompleted(AbstractDeviceTransmit transmit) {
	}

	@Override
	public void onStatus(AbstractDeviceTransmit transmit, int status) {
	}
}
