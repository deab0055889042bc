// Stand-in for MPAndroidChart's IRadarDataSet (library not served here): what a radar chart reads
// from one of its data sets.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;

public interface IRadarDataSet {
	List<RadarEntry> getValues();

	RadarEntry getEntryForIndex(int index);

	int getEntryCount();

	String getLabel();

	int getColor();

	int getFillColor();

	int getFillAlpha();

	boolean isDrawFilledEnabled();

	float getLineWidth();
}
