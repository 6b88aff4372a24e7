/*
 * FrameLayout overlay that paints blue outlines for a list of rectangles, with optional dots at
 * two corners, and one active rectangle in its own color. Callers add or clear rectangles and set
 * the active one. None of the setters calls invalidate, so a redraw has to be requested
 * separately.
 */
package com.obtevia.android.widget.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends FrameLayout {
	private List<Rect> rects;
	private boolean hasDragPoint;
	private Rect activeRect;
	private int activceCellColor;
	/**
	 * When false, the rectangle list is never painted; only the active rectangle appears.
	 */
	private boolean canSelectByDrag = true;
	
	public DrawView(Context context, boolean canSelectByDrag) {
		super(context);
		this.rects = new ArrayList<Rect>();
		this.hasDragPoint = false;
		this.activeRect = null;
		this.activceCellColor = Color.argb(0xFF, 0x00, 0x33, 0xCC);
		this.canSelectByDrag = canSelectByDrag;
	}

	public void addRect(Rect rect) {
		rects.add(rect);
	}

	public void setActiveRect(Rect activeRect) {
		this.activeRect = activeRect;
	}

	public void clearRects() {
		rects.clear();
		activeRect = null;
	}

	public void setHasDragPoint(boolean hasDragPoint) {
		this.hasDragPoint = hasDragPoint;
	}

	public void setActivceCellColor(int activceCellColor) {
		this.activceCellColor = activceCellColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background is reset to transparent on every draw, so the views beneath stay visible.
		setBackgroundColor(Color.TRANSPARENT);
		if (canSelectByDrag) {
			for (Rect rect : rects) {
				drawRect(rect, canvas);
			}
		}
		// The active rectangle is drawn last so it sits on top; null draws nothing.
		drawActiveRect(activeRect, canvas);
	}
	
	private void drawRect(Rect rect, Canvas canvas) {
        Paint p = new Paint();
		if (canSelectByDrag) {
			// List rectangles always use this fixed blue, never activceCellColor.
			p.setColor(Color.argb(0xFF, 0x00, 0x33, 0xCC));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(5);
			canvas.drawRect(rect, p);
			if (hasDragPoint) {
				p.setStyle(Paint.Style.FILL);
				// Radius-6 dots mark the top-left and bottom-right corners.
				canvas.drawCircle(rect.left, rect.top, 6, p);
				canvas.drawCircle(rect.right, rect.bottom, 6, p);
			}
		}
	}
	private void drawActiveRect(Rect rect, Canvas canvas) {
		if (rect != null) {
	        Paint p = new Paint();
			p.setColor(activceCellColor);
			p.setStyle(Paint.Style.STROKE);
			// A stroke of 6 against 5 makes the active outline slightly thicker than the list
			// outlines.
			p.setStrokeWidth(6);
			canvas.drawRect(rect, p);
		}
	}
}
