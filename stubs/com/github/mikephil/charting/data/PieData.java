// Stand-in for MPAndroidChart's PieData (library not served here): the one slice set of a pie
// chart and the formatter of its value texts.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
	private PercentFormatter valueFormatter;

	public PieData(PieDataSet dataSet) {
		super(Collections.singletonList(dataSet));
	}

	public void setValueFormatter(PercentFormatter formatter) {
		valueFormatter = formatter;
	}
}
