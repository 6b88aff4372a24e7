package com.obtevia.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtevia.android.model.TableModel;
import com.obtevia.android.util.DeviceUtils;
import com.obtevia.android.widget.table.CellPoint;
import com.obtevia.android.widget.table.CellValueConverter;
import com.obtevia.android.widget.table.DrawView;
import com.obtevia.android.widget.table.TableAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a TableModel through a TableAdapter: the corner label and the column headers on top, the
 * row headers on the left, every cell in the model's colour, and a DrawView over the cells that
 * outlines the selection and the running cell. A tap or a drag selects cells; a touch that ends
 * without a drag clicks the view, where the screen opens its cell dialog.
 */
public class TableView extends LinearLayout {

	/**
	 * A rectangle of cells between two corners, given in either order.
	 */
	public static class Selected {
		public final CellPoint start;
		public final CellPoint end;

		public Selected(CellPoint start, CellPoint end) {
			this.start = start;
			this.end = end;
		}

		public boolean contains(int row, int column) {
			return Math.min(start.row, end.row) <= row && row <= Math.max(start.row, end.row)
					&& Math.min(start.column, end.column) <= column && column <= Math.max(start.column, end.column);
		}

		/**
		 * CellPoint has no hashCode of its own, so both are built from the four numbers.
		 */
		@Override
		public boolean equals(Object another) {
			return another instanceof Selected && start.equals(((Selected)another).start)
					&& end.equals(((Selected)another).end);
		}

		@Override
		public int hashCode() {
			return ((start.row * 31 + start.column) * 31 + end.row) * 31 + end.column;
		}
	}

	private static final int CELL_WIDTH = 52; //dp
	private static final int CELL_HEIGHT = 24; //dp

	private TableAdapter adapter;
	/**
	 * One horizontal row per model row: the row header (when the model has one), then the cells.
	 */
	private LinearLayout grid;
	private DrawView drawView;
	private Set<Selected> selectedSet = new HashSet<Selected>();
	private CellPoint touchStart;
	private boolean dragged;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			refresh();
		}
	};

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Builds the headers and cells; a notifyDataSetChanged on the adapter shows the model again.
	 */
	public void setAdapter(TableAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);

		removeAllViews();
		Context context = getContext();
		int width = DeviceUtils.dpiToPx(CELL_WIDTH, context);
		int height = DeviceUtils.dpiToPx(CELL_HEIGHT, context);

		LinearLayout header = new LinearLayout(context);
		if (adapter.hasRowHeader()) {
			TextView corner = new TextView(context);
			corner.setText(adapter.getColumnHeaderName() + "/" + adapter.getRowHeaderName());
			corner.setTextSize(11); // sp: small enough for the whole header to fit its cell
			header.addView(corner, cellParams(width, height));
		}
		for (int c = 0; c < adapter.getColumnCount(); c++) {
			header.addView(adapter.getColumnHeaderAdapter().getView(c, null, header), cellParams(width, height));
		}
		addView(header);

		grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		for (int r = 0; r < adapter.getRowCount(); r++) {
			LinearLayout row = new LinearLayout(context);
			if (adapter.hasRowHeader()) {
				row.addView(adapter.getRowHeaderAdapter().getView(r, null, row), cellParams(width, height));
			}
			for (int c = 0; c < adapter.getColumnCount(); c++) {
				row.addView(adapter.getView(adapter.getPositionFromRowColumn(r, c), null, row), cellParams(width, height));
			}
			grid.addView(row);
		}
		FrameLayout body = new FrameLayout(context);
		body.addView(grid);
		drawView = new DrawView(context, true);
		// A FrameLayout without a background is not drawn unless told otherwise.
		drawView.setWillNotDraw(false);
		body.addView(drawView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(body);
		refresh();
	}

	private LinearLayout.LayoutParams cellParams(int width, int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.setMargins(1, 1, 0, 0);
		return params;
	}

	private View cellView(int row, int column) {
		return ((ViewGroup)grid.getChildAt(row)).getChildAt(column + (adapter.hasRowHeader() ? 1 : 0));
	}

	/**
	 * Shows every cell's value and colour again, and redraws the selection and the running cell.
	 */
	public void refresh() {
		TableModel model = adapter.getModel();
		for (int r = 0; r < adapter.getRowCount(); r++) {
			for (int c = 0; c < adapter.getColumnCount(); c++) {
				View cell = cellView(r, c);
				adapter.getView(adapter.getPositionFromRowColumn(r, c), cell, grid);
				Integer color = model.colorFor(r, c);
				if (color != null) {
					cell.setBackgroundColor(color);
				}
			}
		}
		updateDrawView();
	}

	private Rect rectOf(int top, int left, int bottom, int right) {
		View first = cellView(top, left);
		View last = cellView(bottom, right);
		return new Rect(first.getLeft(), grid.getChildAt(top).getTop() + first.getTop(),
				last.getRight(), grid.getChildAt(bottom).getTop() + last.getBottom());
	}

	private void updateDrawView() {
		TableModel model = adapter.getModel();
		drawView.clearRects();
		for (Selected s : selectedSet) {
			// A selection kept from a larger sheet may lie partly outside this one.
			if (Math.max(s.start.row, s.end.row) >= adapter.getRowCount()
					|| Math.max(s.start.column, s.end.column) >= adapter.getColumnCount()) {
				continue;
			}
			drawView.addRect(rectOf(Math.min(s.start.row, s.end.row), Math.min(s.start.column, s.end.column),
					Math.max(s.start.row, s.end.row), Math.max(s.start.column, s.end.column)));
		}
		for (int r = 0; r < adapter.getRowCount(); r++) {
			for (int c = 0; c < adapter.getColumnCount(); c++) {
				if (model.isRunningAt(r, c)) {
					drawView.setActiveRect(rectOf(r, c, r, c));
					Integer color = model.activeCellColor(r, c);
					if (color != null) {
						drawView.setActivceCellColor(color);
					}
				}
			}
		}
		drawView.invalidate();
	}

	/**
	 * The outlines need the cells' places, which are known only after layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (adapter != null) {
			updateDrawView();
		}
	}

	private CellPoint cellAt(float x, float y) {
		float top = getChildAt(1).getTop();
		for (int r = 0; r < adapter.getRowCount(); r++) {
			View row = grid.getChildAt(r);
			if (y < top + row.getTop() || y >= top + row.getBottom()) {
				continue;
			}
			for (int c = 0; c < adapter.getColumnCount(); c++) {
				View cell = cellView(r, c);
				if (x >= cell.getLeft() && x < cell.getRight()) {
					return new CellPoint(r, c);
				}
			}
		}
		return null;
	}

	/**
	 * A touch that starts on a cell keeps the scroll views from taking the drag; the headers
	 * scroll the table.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		CellPoint cell = cellAt(event.getX(), event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (cell == null) {
				return false;
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			touchStart = cell;
			dragged = false;
			if (!isSelected(cell.row, cell.column)) {
				select(cell, cell);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touchStart != null && cell != null && (dragged || !cell.equals(touchStart))) {
				dragged = true;
				select(touchStart, cell);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (touchStart != null && !dragged) {
				performClick();
			}
			touchStart = null;
			return true;
		default:
			touchStart = null;
			return true;
		}
	}

	private void select(CellPoint start, CellPoint end) {
		selectedSet.clear();
		selectedSet.add(new Selected(start, end));
		updateDrawView();
	}

	private boolean isSelected(int row, int column) {
		for (Selected s : selectedSet) {
			if (s.contains(row, column)) {
				return true;
			}
		}
		return false;
	}

	public Set<Selected> getSelectedSet() {
		return selectedSet;
	}

	public void setSelectedSet(Set<Selected> selectedSet) {
		this.selectedSet = selectedSet;
		updateDrawView();
	}

	/**
	 * Gives each selected editable cell converter.convert(its value, value), kept in range by the
	 * model's adjustValue. False when nothing is selected.
	 */
	public boolean setValue(String value, CellValueConverter converter) {
		if (adapter == null || selectedSet.isEmpty()) {
			return false;
		}
		TableModel model = adapter.getModel();
		for (int r = 0; r < adapter.getRowCount(); r++) {
			for (int c = 0; c < adapter.getColumnCount(); c++) {
				if (isSelected(r, c) && model.isCellEditable(r, c)) {
					Object converted = converter.convert(adapter.getItemAt(r, c), value);
					adapter.setItemAt(model.adjustValue(converted, r, c), r, c);
				}
			}
		}
		refresh();
		return true;
	}

	/**
	 * Shows the context menu that the screen registered for this view.
	 */
	public void openContextMenu() {
		showContextMenu();
	}
}
