// Stand-in for MPAndroidChart's ChartData (library not served here): the data sets of one chart
// and the value text settings shared by them.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.List;

public abstract class ChartData<T> {
	private final List<T> dataSets;
	private Typeface valueTypeface;
	private float valueTextSize = 10f;
	private int valueTextColor = Color.BLACK;
	private boolean drawValues = true;
	private boolean highlightEnabled = true;

	public ChartData(List<T> dataSets) {
		this.dataSets = dataSets;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	/** Nothing is cached from the entries (the charts read them when drawing), so nothing to redo. */
	public void notifyDataChanged() {
	}

	public void setValueTypeface(Typeface typeface) {
		valueTypeface = typeface;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}
}
