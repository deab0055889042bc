// Stand-in for MPAndroidChart's YAxis (library not served here): a y axis and whether a line is
// drawn at zero.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	public enum AxisDependency {
		LEFT
	}

	private boolean drawZeroLine;

	public void setDrawZeroLine(boolean enabled) {
		drawZeroLine = enabled;
	}

	public boolean isDrawZeroLineEnabled() {
		return drawZeroLine;
	}
}
