package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnezo.utils.wheel.WheelView;

/**
 * The wheel of the single-value dialogs: a WheelView that also answers getCurrentItem().
 */
public class BetterWheelView extends WheelView {

    public BetterWheelView(Context context) {
        super(context);
    }

    public BetterWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetterWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentItem() {
        return getCurrentItems();
    }
}
