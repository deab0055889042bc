// Stand-in for MPAndroidChart's AxisBase (library not served here): the range, labels, grid and
// formatter of an axis. A minimum or maximum not set is taken from the data.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
	private IAxisValueFormatter valueFormatter;
	private int labelCount = 6;
	private boolean forceLabels;
	private Float axisMinimum;
	private Float axisMaximum;
	private boolean drawLabels = true;
	private boolean drawGridLines = true;
	private boolean drawAxisLine = true;
	private boolean drawLimitLinesBehindData;
	private DashPathEffect gridDashPathEffect;

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public IAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setLabelCount(int count) {
		labelCount = count;
	}

	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		forceLabels = force;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	/** The minimum set, or null. */
	public Float getAxisMinimum() {
		return axisMinimum;
	}

	public void setAxisMaximum(float max) {
		axisMaximum = max;
	}

	/** The maximum set, or null. */
	public Float getAxisMaximum() {
		return axisMaximum;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setDrawLimitLinesBehindData(boolean enabled) {
		drawLimitLinesBehindData = enabled;
	}

	public void setGridDashedLine(DashPathEffect effect) {
		gridDashPathEffect = effect;
	}

	public DashPathEffect getGridDashPathEffect() {
		return gridDashPathEffect;
	}

	/** The label for value: the formatter's text, or the value with up to one decimal. */
	public String getFormattedLabel(float value) {
		if (valueFormatter != null) {
			return valueFormatter.getFormattedValue(value, this);
		}
		return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(Math.round(value * 10) / 10f);
	}
}
