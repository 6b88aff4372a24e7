package com.obtevia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obtevia.android.model.ChartModel;

/**
 * Draws a ChartModel as a line chart. Points are spaced evenly by index, each labelled with
 * getXScaleTitle, and their heights are getYWithX(index). The y axis has getYScaleCount grid
 * lines at getYWithIndex, labelled with getYScaleTitle; the first and last of them are the bottom
 * and top of the plot. Only labels that fit inside the view without overlapping are drawn. The
 * chart is drawn from the model on every onDraw, so a caller that changes the model only needs to
 * invalidate the view.
 */
public class LineChartView extends View {

	private ChartModel model;
	private String xAxisNote = "";
	private String yAxisNote = "";
	private Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint gridPaint = new Paint();
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scalePaint.setColor(Color.WHITE);
		notePaint.setColor(Color.WHITE);
		gridPaint.setColor(Color.GRAY);
		linePaint.setColor(Color.YELLOW);
		linePaint.setStrokeWidth(4);
		setFontSize(20);
		setAxisNoteTextSize(20);
	}

	public void setModel(ChartModel model) {
		this.model = model;
		invalidate();
	}

	/**
	 * Text size in pixels of the scale labels.
	 */
	public void setFontSize(int size) {
		scalePaint.setTextSize(size);
		invalidate();
	}

	public void setXAxisNote(String note) {
		xAxisNote = note == null ? "" : note;
		invalidate();
	}

	public void setYAxisNote(String note) {
		yAxisNote = note == null ? "" : note;
		invalidate();
	}

	/**
	 * Text size in pixels of the two axis notes.
	 */
	public void setAxisNoteTextSize(int size) {
		notePaint.setTextSize(size);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.DKGRAY);
		if (model == null || model.getXScaleCount() == 0 || model.getYScaleCount() < 2) {
			return;
		}
		int yCount = model.getYScaleCount();
		float labelWidth = 0;
		for (int j = 0; j < yCount; j++) {
			labelWidth = Math.max(labelWidth, scalePaint.measureText(String.valueOf(model.getYScaleTitle(j))));
		}
		float scaleHeight = scalePaint.getTextSize();
		float noteHeight = notePaint.getTextSize();
		// The y note sits above the plot, the x labels and the x note below it.
		float left = labelWidth + scaleHeight;
		float right = getWidth() - scaleHeight * 1.5f;
		float top = noteHeight * 1.5f;
		float bottom = getHeight() - scaleHeight * 1.5f - noteHeight * 1.5f;
		if (right <= left || bottom <= top) {
			return;
		}
		int yMin = model.getYWithIndex(0);
		int yMax = model.getYWithIndex(yCount - 1);
		float yScale = yMax == yMin ? 0 : (bottom - top) / (yMax - yMin);

		scalePaint.setTextAlign(Paint.Align.RIGHT);
		// A y label is drawn only a text height or more above the last one drawn.
		float labelY = Float.MAX_VALUE;
		for (int j = 0; j < yCount; j++) {
			float y = bottom - (model.getYWithIndex(j) - yMin) * yScale;
			canvas.drawLine(left, y, right, y, gridPaint);
			if (labelY - y >= scaleHeight) {
				canvas.drawText(String.valueOf(model.getYScaleTitle(j)), left - scaleHeight / 2, y + scaleHeight / 3, scalePaint);
				labelY = y;
			}
		}

		int xCount = model.getXScaleCount();
		float xStep = xCount > 1 ? (right - left) / (xCount - 1) : 0;
		float xLabelWidth = 0;
		for (int i = 0; i < xCount; i++) {
			xLabelWidth = Math.max(xLabelWidth, scalePaint.measureText(String.valueOf(model.getXScaleTitle(i))));
		}
		// Every xEvery-th x label is drawn, so that drawn labels keep half a text height apart.
		int xEvery = xStep == 0 ? 1 : (int) Math.ceil((xLabelWidth + scaleHeight / 2) / xStep);
		scalePaint.setTextAlign(Paint.Align.CENTER);
		float prevX = 0;
		float prevY = 0;
		for (int i = 0; i < xCount; i++) {
			float x = left + i * xStep;
			float y = bottom - (model.getYWithX(i) - yMin) * yScale;
			canvas.drawLine(x, top, x, bottom, gridPaint);
			String label = String.valueOf(model.getXScaleTitle(i));
			float half = scalePaint.measureText(label) / 2;
			if (i % xEvery == 0 && x >= half && x + half <= getWidth()) {
				canvas.drawText(label, x, bottom + scaleHeight * 1.2f, scalePaint);
			}
			if (i > 0) {
				canvas.drawLine(prevX, prevY, x, y, linePaint);
			}
			canvas.drawCircle(x, y, 5, linePaint);
			prevX = x;
			prevY = y;
		}

		notePaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(yAxisNote, left, noteHeight, notePaint);
		notePaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(xAxisNote, (left + right) / 2, getHeight() - noteHeight / 3, notePaint);
	}
}
