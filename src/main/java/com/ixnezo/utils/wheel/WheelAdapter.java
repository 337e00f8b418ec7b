package com.ixnezo.utils.wheel;

/**
 * Supplies the items a WheelView shows.
 */
public interface WheelAdapter {

	/**
	 * Gets the text of the item at index, or null when index is out of range.
	 */
	String getItem(int index);

	/**
	 * Gets the number of items.
	 */
	int getItemsCount();

	/**
	 * Gets the length of the longest item text, in characters, so the wheel can size itself.
	 */
	int getMaximumLength();

	/**
	 * Gets the adapter's display type (its meaning is up to each adapter).
	 */
	int getType();
}
