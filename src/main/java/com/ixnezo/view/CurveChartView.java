package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The curve chart as the electricity pages name it; see com.ixnezo.views.charts.CurveChartView.
 */
public class CurveChartView extends com.ixnezo.views.charts.CurveChartView {

    public CurveChartView(Context context) {
        super(context);
    }

    public CurveChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurveChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
