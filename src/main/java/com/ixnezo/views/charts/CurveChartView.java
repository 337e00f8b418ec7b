package com.ixnezo.views.charts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The curve chart of the live readings (current, voltage, power): the same chart as
 * CurveChartViewAirPlug, which already draws the curves, axes and scrolling samples.
 */
public class CurveChartView extends CurveChartViewAirPlug {

	public CurveChartView(Context context) {
		super(context);
	}

	public CurveChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurveChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Turns the calibration (the scale marks and their values) of both axes on or off.
	 */
	public void setCalibrationOn(boolean on) {
		setHorizontalCalibrationOn(on);
		setVerticalCalibrationOn(on);
	}
}
