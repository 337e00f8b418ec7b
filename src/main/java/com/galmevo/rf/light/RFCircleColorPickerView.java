package com.galmevo.rf.light;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.ledelight.develop.CircleColorPickerView;

/**
 * The round colour picker of the RF light strip page; the same picker as the Lede lights'.
 */
public class RFCircleColorPickerView extends CircleColorPickerView {

    public RFCircleColorPickerView(Context context) {
        super(context);
    }

    public RFCircleColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
