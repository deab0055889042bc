// Stand-in for MPAndroidChart's PieDataSet (library not served here): the slices of a pie chart
// with their colours and spacing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
	private float sliceSpace;
	private float selectionShift = 18f;
	private boolean drawIcons = true;
	private MPPointF iconsOffset = new MPPointF(0, 0);

	public PieDataSet(List<PieEntry> values, String label) {
		super(values, label);
	}

	/** Gap between slices in dp. */
	public void setSliceSpace(float space) {
		sliceSpace = space;
	}

	public float getSliceSpace() {
		return sliceSpace;
	}

	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public void setDrawIcons(boolean enabled) {
		drawIcons = enabled;
	}

	public void setIconsOffset(MPPointF offset) {
		iconsOffset = offset;
	}
}
