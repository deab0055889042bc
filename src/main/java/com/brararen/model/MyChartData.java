/*
 * A chart series: min and max bounds plus a fixed 32-slot string array, large enough for hours
 * 0-23 or days 1-31 so a day can serve directly as its index.
 */
package com.brararen.model;

import java.io.Serializable;

public class MyChartData implements Serializable {
	private static final long serialVersionUID = 1L;

	//按小时(0-23)或按日(1-31)存放的数据
	private String[] datas = new String[32];
	private int min;
	private int max;

	public String[] getDatas() {
		return datas;
	}

	/**
	 * No bounds check: an index outside 0-31 throws ArrayIndexOutOfBoundsException, and any slot
	 * never set stays null.
	 */
	public void setData(int index, String data) {
		datas[index] = data;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
