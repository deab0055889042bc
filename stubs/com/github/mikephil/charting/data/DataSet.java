// Stand-in for MPAndroidChart's DataSet (library not served here): the entries, label, colours and
// value flags shared by every data set.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
	private List<T> values;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private boolean drawValues = true;

	public DataSet(List<T> values, String label) {
		this.values = values;
		this.label = label;
		colors.add(Color.rgb(140, 235, 255));
	}

	public List<T> getValues() {
		return values;
	}

	public void setValues(List<T> values) {
		this.values = values;
	}

	public T getEntryForIndex(int index) {
		return values.get(index);
	}

	public int getEntryCount() {
		return values == null ? 0 : values.size();
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		colors = new ArrayList<Integer>();
		colors.add(color);
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public List<Integer> getColors() {
		return colors;
	}

	public int getColor() {
		return colors.get(0);
	}

	/** Colours repeat when there are fewer colours than entries. */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
