// Stand-in for MPAndroidChart's RadarDataSet (library not served here): one shape of a radar chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarDataSet extends LineRadarDataSet<RadarEntry> implements IRadarDataSet {
	private boolean drawHighlightCircle;
	private boolean drawHighlightIndicators = true;

	public RadarDataSet(List<RadarEntry> values, String label) {
		super(values, label);
	}

	public void setDrawHighlightCircleEnabled(boolean enabled) {
		drawHighlightCircle = enabled;
	}

	public void setDrawHighlightIndicators(boolean enabled) {
		drawHighlightIndicators = enabled;
	}
}
