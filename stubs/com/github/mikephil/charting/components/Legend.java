// Stand-in for MPAndroidChart's Legend (library not served here): where the colour key of the data
// sets goes and how it is spaced (dp). The stand-in charts draw it as one row.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
	public enum LegendVerticalAlignment {
		TOP
	}

	public enum LegendHorizontalAlignment {
		CENTER
	}

	public enum LegendOrientation {
		HORIZONTAL
	}

	private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
	private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.CENTER;
	private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
	private boolean drawInside;
	private float xEntrySpace = 6f;
	private float yEntrySpace;

	public void setVerticalAlignment(LegendVerticalAlignment alignment) {
		verticalAlignment = alignment;
	}

	public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
		horizontalAlignment = alignment;
	}

	public void setOrientation(LegendOrientation orientation) {
		this.orientation = orientation;
	}

	public void setDrawInside(boolean inside) {
		drawInside = inside;
	}

	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public float getXEntrySpace() {
		return xEntrySpace;
	}

	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}
}
