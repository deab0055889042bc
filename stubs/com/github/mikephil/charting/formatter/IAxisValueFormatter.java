// Stand-in for MPAndroidChart's IAxisValueFormatter (library not served here, v3.0.x shape): the
// text of an axis label for a value on that axis.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
	String getFormattedValue(float value, AxisBase axis);
}
