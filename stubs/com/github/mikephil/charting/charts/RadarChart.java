// Stand-in for MPAndroidChart's RadarChart (library not served here; a renderer is not rebuilt): a
// View that keeps its RadarData and axes and draws them plainly: the web (one spoke per entry
// index, the y axis's label count of rings), each data set as a closed shape (filled when asked),
// the x axis labels (through its formatter) at the spoke ends, and the legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the web, then each data set as a closed shape scaled between the y axis minimum and
 * maximum, then the x labels at the spoke ends. Unlike MPAndroidChart's renderer, drawData here
 * writes no entry values on the shapes.
 */
public class RadarChart extends Chart<RadarData> {
	private final XAxis xAxis = new XAxis();
	private final YAxis yAxis = new YAxis();
	private float webLineWidth = 2.5f;
	private float webLineWidthInner = 1.5f;
	private int webColor = 0xFF7A7A7A;
	private int webColorInner = 0xFF7A7A7A;
	private int webAlpha = 150;
	/**
	 * This flag is stored but never read, so touch never turns the web here, unlike
	 * MPAndroidChart.
	 */
	private boolean rotationEnabled = true;

	public RadarChart(Context context) {
		super(context);
	}

	public RadarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getYAxis() {
		return yAxis;
	}

	/** Width in dp of the spokes. */
	public void setWebLineWidth(float width) {
		webLineWidth = width;
	}

	/** Width in dp of the rings. */
	public void setWebLineWidthInner(float width) {
		webLineWidthInner = width;
	}

	public void setWebColor(int color) {
		webColor = color;
	}

	public void setWebColorInner(int color) {
		webColorInner = color;
	}

	public void setWebAlpha(int alpha) {
		webAlpha = alpha;
	}

	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	private int spokeCount() {
		int n = 0;
		for (IRadarDataSet set : getData().getDataSets()) {
			n = Math.max(n, set.getEntryCount());
		}
		return n;
	}

	@Override
	protected boolean hasEntries() {
		return spokeCount() > 0;
	}

	@Override
	protected void drawData(Canvas canvas) {
		RadarData data = getData();
		int n = spokeCount();
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		float max = -Float.MAX_VALUE;
		for (IRadarDataSet set : data.getDataSets()) {
			labels.add(set.getLabel());
			colors.add(set.getColor());
			for (int i = 0; i < set.getEntryCount(); i++) {
				max = Math.max(max, set.getEntryForIndex(i).getY());
			}
		}
		float min = yAxis.getAxisMinimum() != null ? yAxis.getAxisMinimum() : 0f;
		if (yAxis.getAxisMaximum() != null) max = yAxis.getAxisMaximum();
		if (max <= min) max = min + 1;

		float top = drawLegend(canvas, labels, colors) + dp(extraTop) / 2f;
		textPaint.setTypeface(xAxis.getTypeface());
		textPaint.setTextSize(dp(xAxis.getTextSize()));
		textPaint.setColor(xAxis.getTextColor());
		textPaint.setTextAlign(Paint.Align.CENTER);
		float cx = getWidth() / 2f, cy = (top + getHeight()) / 2f;
		float radius = Math.max(0, Math.min(getWidth(), getHeight() - top) / 2f - textPaint.getTextSize() * 2);

		// web: spokes, then rings
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(webLineWidth));
		paint.setColor(webColor);
		paint.setAlpha(webAlpha);
		for (int i = 0; i < n; i++) {
			canvas.drawLine(cx, cy, cx + dx(i, n, radius), cy + dy(i, n, radius), paint);
		}
		paint.setStrokeWidth(dp(webLineWidthInner));
		paint.setColor(webColorInner);
		paint.setAlpha(webAlpha);
		int rings = Math.max(yAxis.getLabelCount() - 1, 1);
		for (int r = 1; r <= rings; r++) {
			canvas.drawPath(shape(cx, cy, n, null, radius * r / rings), paint);
		}

		for (IRadarDataSet set : data.getDataSets()) {
			float[] values = new float[n];
			for (int i = 0; i < set.getEntryCount(); i++) {
				values[i] = (set.getEntryForIndex(i).getY() - min) / (max - min);
			}
			Path path = shape(cx, cy, n, values, radius);
			if (set.isDrawFilledEnabled()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(set.getFillColor());
				paint.setAlpha(set.getFillAlpha());
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(set.getLineWidth()));
			paint.setColor(set.getColor());
			canvas.drawPath(path, paint);
		}

		if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
			float labelRadius = radius + textPaint.getTextSize();
			for (int i = 0; i < n; i++) {
				canvas.drawText(xAxis.getFormattedLabel(i), cx + dx(i, n, labelRadius),
						cy + dy(i, n, labelRadius) + textPaint.getTextSize() / 3f, textPaint);
			}
		}
	}

	private static float dx(int i, int n, float r) {
		return (float) Math.cos(Math.toRadians(-90 + 360.0 * i / n)) * r;
	}

	private static float dy(int i, int n, float r) {
		return (float) Math.sin(Math.toRadians(-90 + 360.0 * i / n)) * r;
	}

	/** The closed shape through the spokes at fraction values[i] of radius (all 1 when null). */
	private static Path shape(float cx, float cy, int n, float[] values, float radius) {
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			float r = values == null ? radius : radius * values[i];
			if (i == 0) path.moveTo(cx + dx(i, n, r), cy + dy(i, n, r));
			else path.lineTo(cx + dx(i, n, r), cy + dy(i, n, r));
		}
		path.close();
		return path;
	}
}
