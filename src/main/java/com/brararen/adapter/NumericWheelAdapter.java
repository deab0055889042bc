/*
 * Maps wheel positions to whole numbers, where position i shows minValue + i, and reports the
 * widest label for sizing.
 */
package com.brararen.adapter;

/**
 * Wheel items for the whole numbers minValue..maxValue, in order; item 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Counts both ends, so 0..59 gives 60. If min is above max, the count is zero or negative.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Any index outside the range gives null.
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Uses the larger magnitude plus one for a minus sign. For example, -5..12 gives
		// "12".length() = 2, plus 1, so 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
