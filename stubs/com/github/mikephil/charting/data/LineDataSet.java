// Stand-in for MPAndroidChart's LineDataSet (library not served here): a line's entries and style.
// The stand-in chart joins points with straight lines whatever the Mode.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet extends LineRadarDataSet<Entry> {
	public enum Mode {
		HORIZONTAL_BEZIER
	}

	private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
	private int circleColor;
	private float circleRadius = 4f;
	private boolean drawCircleHole = true;
	private int highLightColor;
	private Mode mode;

	public LineDataSet(List<Entry> values, String label) {
		super(values, label);
		circleColor = getColor();
		highLightColor = getColor();
	}

	/**
	 * The dependency is kept but has no getter, so nothing reads it here; MPAndroidChart plots the
	 * set against the axis it names.
	 */
	public void setAxisDependency(YAxis.AxisDependency dependency) {
		axisDependency = dependency;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	/** Radius in dp. */
	public void setCircleRadius(float radius) {
		circleRadius = radius;
	}

	public float getCircleRadius() {
		return circleRadius;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}

	public boolean isDrawCircleHoleEnabled() {
		return drawCircleHole;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public int getHighLightColor() {
		return highLightColor;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}
}
