// Stand-in for MPAndroidChart's Entry (library not served here): one point of a chart, its x and y
// and an optional object attached to it (getData).
package com.github.mikephil.charting.data;

public class Entry {
	private float x;
	private float y;
	private Object data;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Object getData() {
		return data;
	}
}
