package com.ixnezo.utils.wheel;

/**
 * Called when a WheelView starts and stops scrolling (by touch, fling or scroll()).
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	/**
	 * Called once the wheel has come to rest on its current item.
	 */
	void onScrollingFinished(WheelView wheel);
}
