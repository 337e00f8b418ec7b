package com.ixnezo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnezo.utils.adapters.NumericWheelAdapter;

/**
 * The wheel used by the electricity counter: the same wheel as com.ixnezo.utils.wheel.WheelView,
 * fed with an adapter that also brings its own text size.
 */
public class WheelView extends com.ixnezo.utils.wheel.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		if (adapter != null && adapter.getTextSize() > 0) {
			setTextSize(adapter.getTextSize());
		}
		setAdapter(adapter);
	}
}
