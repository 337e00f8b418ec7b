/*
 * Lists values starting at minValue in steps of stepSize. Item i is minValue + i × stepSize,
 * formatted with the given format string in the US locale. getItemsCount uses integer division, so
 * 0 to 10 with step 3 gives 10 / 3 + 1 = 4 items (0, 3, 6, 9). The constructor never sets type, so
 * getType returns 0 unless another class in the package writes the field.
 */
package com.ixnezo.utils.wheel;

import java.util.Locale;

public class StepNumericWheelAdapter implements WheelAdapter {
	private int stepSize;
	private int minValue;
	private int maxValue;

	private String format;
	int type;

	public StepNumericWheelAdapter(int minValue, int maxValue, int stepSize,
								   String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.stepSize = stepSize;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		int tmpVal = minValue + index * stepSize;
		return String.format(Locale.US, format, tmpVal);
	}

	@Override
	public int getItemsCount() {
		return (maxValue - minValue) / stepSize + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0)
			maxLen++;
		return maxLen;
	}

	@Override
	public int getType() {
		return type;
	}
}
