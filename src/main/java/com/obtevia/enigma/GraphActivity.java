package com.obtevia.enigma;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obtevia.android.opengl.Chart3D;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.enigma.device.AbstractDeviceTransmit;
import com.obtevia.enigma.io.DataManager;
import com.obtevia.enigma.io.InOutData;
import com.obtevia.enigma.model.InjectionDataModel;

/**
 * Shows the calling screen's current map as a 3D surface drawn by Chart3D. The model comes from
 * the manager in the "DataManager" extra, so each map kind gets its own model class; it is read
 * again on every resume. Dragging turns the chart: sideways about its vertical axis, up and down
 * about its horizontal axis, one degree per dp.
 */
public class GraphActivity extends AbstractActivity implements View.OnTouchListener {

	private InjectionDataModel model;
	private GLSurfaceView graphView;
	private Chart3D chart;
	/**
	 * Where the turn applied last was measured from; only whole degrees are applied, so the rest
	 * of a small move is kept for the next one.
	 */
	private float lastX, lastY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph);
		model = (InjectionDataModel) getDataManager().newData();

		graphView = (GLSurfaceView) findViewById(R.id.graphView);
		graphView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		chart = new Chart3D(graphView, model, model);
		graphView.setRenderer(chart);
		graphView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		graphView.setOnTouchListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		graphView.onResume();
		loadData();
		graphView.requestRender();
	}

	/**
	 * Data with no name of its own gets the title that the ignition sheet which opened the graph
	 * gives it; the injection sheet's title is already loadData's fallback.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		Class<?> sheet = (Class<?>) getIntent().getSerializableExtra("SrcActivity");
		if (getDataManager().getCurrentDataFile().getDisplayName().length() == 0 && sheet != InjectionSubActivity.class) {
			setBarTitle(getString(sheet == IgnitionFullActivity.class ? R.string.title_ignitionFull : R.string.title_ignitionSub));
		}
	}

	@Override
	public void onPause() {
		graphView.onPause();
		super.onPause();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int degreeY = DeviceUtils.pxTpDpi((int) (event.getX() - lastX), this);
			int degreeX = DeviceUtils.pxTpDpi((int) (event.getY() - lastY), this);
			if (degreeY != 0) {
				chart.addRotateByAngleY(degreeY);
				lastX = event.getX();
			}
			if (degreeX != 0) {
				chart.addRotateByAngleX(degreeX);
				lastY = event.getY();
			}
			graphView.requestRender();
			return true;
		}
		return false;
	}

	@Override
	protected DataManager getDataManager() {
		return DataListActivity.dataManagerOf(this);
	}

	@Override
	protected InOutData getInOutData() {
		return model;
	}

	@Override
	public void onInCompleted(AbstractDeviceTransmit transmit) {
	}

	@Override
	public void onStatus(AbstractDeviceTransmit transmit, int status) {
	}
}
