package com.ixnezo.utils.adapters;

import android.content.Context;

/**
 * A numeric wheel adapter that also carries the text size its wheel draws with.
 */
public class NumericWheelAdapter extends com.ixnezo.utils.wheel.NumericWheelAdapter {

	private int textSize = 0;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(minValue, maxValue);
	}

	/**
	 * Sets the text size, in px, that the wheel uses for these items.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}
}
