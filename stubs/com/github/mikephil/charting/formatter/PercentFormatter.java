// Stand-in for MPAndroidChart's PercentFormatter (library not served here): a value shown as a
// percentage with one decimal, e.g. "12.5 %".
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.Utils;

public class PercentFormatter {
	public String getFormattedValue(float value) {
		return Utils.formatNumber(value, 1, false) + " %";
	}
}
