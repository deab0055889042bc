// Stand-in for MPAndroidChart's LineRadarDataSet (library not served here): line width and the
// fill under a line or inside a radar shape.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class LineRadarDataSet<T extends Entry> extends DataSet<T> {
	private int fillColor;
	private int fillAlpha = 85;
	private Drawable fillDrawable;
	private boolean drawFilled;
	private float lineWidth = 2.5f;

	public LineRadarDataSet(List<T> values, String label) {
		super(values, label);
		fillColor = getColor();
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public int getFillAlpha() {
		return fillAlpha;
	}

	public void setFillDrawable(Drawable drawable) {
		fillDrawable = drawable;
	}

	public Drawable getFillDrawable() {
		return fillDrawable;
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	/** Width in dp. */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
