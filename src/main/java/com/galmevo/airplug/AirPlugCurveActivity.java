/*
 * Shows a device's current temperature and humidity and draws their history as two curves on one
 * chart. onCreate reads the device handle from the intent. onResume calls refreshCurve, and so
 * does each UE_INFO_MODIFY callback for this handle (or for any handle when the user is a phone
 * user). refreshCurve looks the device up, copies its readings and history lines into fields
 * through getCurveData, then builds axis labels and scaled point arrays for the chart.
 * Temperatures are scaled into 0..80 against a left axis rounded to steps of five, humidity is
 * scaled by 0.8 into the same band, and slots without data keep the 120 marker.
 */
package com.galmevo.airplug;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.views.charts.CurveChartViewAirPlug;

import java.text.DecimalFormat;
import java.util.Calendar;

public class AirPlugCurveActivity extends BaseActivity {
	
	/**
	 * Device handle from the intent extra "handle"; it stays 0 when the intent carries no extras.
	 */
	private int handle;
	private DevInfo dev;
	
	private CurveChartViewAirPlug chart_a;
	
	/**
	 * History lines from the last refresh that offered a valid line; getCurveData only ever
	 * replaces them, so an invalid line leaves the previous one in use.
	 */
	private Line24Hour lh_tempers;
	private Line24Hour lh_hums;
	
	private float currTemp;
	private byte currHumidity;
	
	/**
	 * Marker for a missing sample, 127 - 7 = 120; it is copied into the point arrays unscaled and
	 * skipped when the axis bounds are found.
	 */
	private static final int CURVE_POINT_DEFUALT_ERR = 0x7f - 7;
	/**
	 * Number of chart slots, 6 * 24 = 144; only the last 144 history entries are drawn, and a
	 * shorter history leaves the upper slots marked missing.
	 */
	private static final int CURVE_MAX_POINT = 6 * 24;
	
	/**
	 * Step in display degrees used to round the left axis bounds and to split it into five label
	 * intervals.
	 */
	private static final int CURVE_TEMPER_MIN_INTER = 5;
	private TextView txt_temper;
	private TextView txt_weet;
	/**
	 * Formats hours with two digits, so 9 becomes "09".
	 */
	private DecimalFormat nf = new DecimalFormat("00");
	private Bundle Extras;
	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#CallbackHandler(int, int, int)
	 */
	@Override
	protected void CallbackHandler(int event, int handle, int result) {
		super.CallbackHandler(event, handle, result);
		// Events for other devices are ignored unless the user is a phone user, in which case
		// every event is handled.
		if (this.handle != handle && isPhoneUser == false) {
			return;
		}
		switch (event) {
		case CLib.UE_INFO_MODIFY:
			refreshCurve();
			break;
		default:
			break;
		}
	}

	private View lin_weet;

	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#initSubView()
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		chart_a = (CurveChartViewAirPlug) findViewById(R.id.chart_air_plug);
		
		lin_weet = findViewById(R.id.lin_weet);
		
		txt_temper = (TextView) findViewById(R.id.txt_curve_temper);
		txt_weet = (TextView) findViewById(R.id.txt_curve_weet);
		
		TextView temDesp = (TextView) findViewById(R.id.txt_curve_temper_desp);
		TextView weetDesp = (TextView) findViewById(R.id.txt_curve_weet_desp);
		
		// Text sizes derive from the screen width less 40dp: an eighth of it for the readings and
		// a sixteenth for the captions.
		int width = MyUtils.getGuideScreenWidth() - MyUtils.dip2px(this, 40f);
		
		txt_temper.setTextSize(MyUtils.px2dip(this, width / 8));
		txt_weet.setTextSize(MyUtils.px2dip(this, width / 8));
		temDesp.setTextSize(MyUtils.px2dip(this, width / 16));
		weetDesp.setTextSize(MyUtils.px2dip(this, width / 16));
		
		setCurveStyle(chart_a);
	}
	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_plug_curve);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		
		setTitle(getString(R.string.curve_title));
	}
	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}
	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshCurve();
	}
	
	/**
	 * Fills currTemp, currHumidity and the two history lines from the device and returns false
	 * when neither source is present. A thermostat of ext_type 0x09 reports house temperature in
	 * tenths, so 235 becomes 23.5; other devices with airPlug data give the reading as is.
	 */
	private boolean getCurveData() {
		boolean ret = false;
		if(dev!=null && Slave.IJ_THERMOTAT==dev.sub_type && 0x09==dev.ext_type && dev.com_udp_info!=null && dev.com_udp_info.device_info != null) {
			LinkonThermostatInfo ltinfo = (LinkonThermostatInfo)dev.com_udp_info.device_info;
			currTemp = ltinfo.stat.house_temp / 10.0f;
			currHumidity = ltinfo.stat.humidity;
			ret = true;
			if(dev.com_udp_info.room_temp_line != null && dev.com_udp_info.room_temp_line.is_valid) {
				lh_tempers = dev.com_udp_info.room_temp_line;
			}
			if(dev.com_udp_info.humi_line != null && dev.com_udp_info.humi_line.is_valid) {
				lh_hums = dev.com_udp_info.humi_line;
			}
		}
		else if (dev != null && dev.airPlug != null) {
			currTemp = dev.airPlug.room_temp;
			currHumidity = dev.airPlug.temp_humidity;
			ret = true;
			
			if (dev.airPlug.room_temp_line != null 
					&& dev.airPlug.room_temp_line.is_valid) {
				lh_tempers = dev.airPlug.room_temp_line;
			}
			if (dev.airPlug.humi_line != null 
					&& dev.airPlug.humi_line.is_valid) {
				lh_hums = dev.airPlug.humi_line;
			}
		}
		return ret;
	}
	
	/**
	 * Wraps a negative hour into the previous day, so -6 becomes 18; callers pass no less than
	 * -18.
	 */
	private int getHourDesp(int hour) {
		if (hour < 0) {
			hour = 24 + hour;
		}
		return hour;
	}
	
	private void refreshCurve() {
		// An offline or unknown device goes to checkStatus and nothing is drawn; an online device
		// without readings also leaves the chart untouched.
		dev = WukongDev.getAirDev(isPhoneUser, handle);
		if (dev != null && dev.is_online == true) {
			if (getCurveData() == false) {
				return;
			}
		}
		else {
			checkStatus(0, handle, dev);
			return;
		}
		
		txt_temper.setText(String.valueOf(MyUtils.getDisplayTemp(this, currTemp)) + MyUtils.getTempUintString(this));
		txt_weet.setText(String.valueOf(currHumidity) + "%");
	
		byte leftMin = 100;
		byte leftMax = -100;
		float leftRange;
		
		float[] temps = new float[CURVE_MAX_POINT];
		float[] weets = new float[CURVE_MAX_POINT];
		
		if (lh_tempers != null && lh_tempers.data != null) {
			// Slots are filled in reverse: temps[0] takes the last history entry, and temps[i]
			// takes the entry i places before it.
			for (int i = CURVE_MAX_POINT-1; i >= 0; i --) {
				if (i < lh_tempers.data.length) {
					byte tmp = lh_tempers.data[lh_tempers.data.length-1-i];
					if (tmp == CURVE_POINT_DEFUALT_ERR) {
						temps[i] = CURVE_POINT_DEFUALT_ERR;
					}
					else {
						System.out.println("---temp: " + (int)tmp);
						// Readings are converted to the display unit before the bounds are
						// tracked, so the axis matches the shown unit; the result is narrowed to a
						// byte.
						byte dispTemp = (byte)MyUtils.getDisplayTemp(this, tmp);
						if (leftMin >= dispTemp && dispTemp != CURVE_POINT_DEFUALT_ERR) {
							leftMin = dispTemp;
						}
						if (leftMax <= dispTemp && dispTemp != CURVE_POINT_DEFUALT_ERR) {
							leftMax = dispTemp;
						}
						temps[i]= dispTemp;
					}
				}
				else {
					temps[i] = CURVE_POINT_DEFUALT_ERR;
				}
			}
			
			// Round leftMin down to a multiple of five. Java division truncates toward zero, so a
			// negative value first steps back by five: -3 gives (-8 / 5) * 5 = -5, while 23 gives
			// 20.
			if (leftMin % CURVE_TEMPER_MIN_INTER != 0) {
				if (leftMin < 0) {
					leftMin = (byte)((leftMin - CURVE_TEMPER_MIN_INTER) / CURVE_TEMPER_MIN_INTER * CURVE_TEMPER_MIN_INTER);
				}
				else {
					leftMin = (byte)((leftMin) / CURVE_TEMPER_MIN_INTER * CURVE_TEMPER_MIN_INTER);
				}
			}
			
			// Round leftMax up to the next multiple of five, e.g. 27 gives (32 / 5) * 5 = 30.
			if (leftMax %CURVE_TEMPER_MIN_INTER != 0) {
				leftMax = (byte)(((leftMax + CURVE_TEMPER_MIN_INTER) / CURVE_TEMPER_MIN_INTER) * CURVE_TEMPER_MIN_INTER);
			}
			
			leftRange = leftMax - leftMin;
			
			// A flat history, e.g. all readings 20, gives range 0, so the axis is widened to
			// 20..25 and the scaling below never divides by zero.
			if (leftRange == 0) {
				leftMax = (byte)(leftMin + CURVE_TEMPER_MIN_INTER);
				leftRange = leftMax - leftMin;
			}
			
			else if (leftRange <= CURVE_TEMPER_MIN_INTER * 3f){
				// For spans up to 15 degrees, leftMax is rebuilt as leftMin plus the span counted
				// in steps of five, with one extra step when the span is not a multiple of five.
				if (leftRange % (1f*CURVE_TEMPER_MIN_INTER) == 0f) {
					leftMax = (byte)(leftMin + leftRange / (1f*CURVE_TEMPER_MIN_INTER) * (1f*CURVE_TEMPER_MIN_INTER));
				}
				else {
					leftMax = (byte)(leftMin + (leftRange / (1f*CURVE_TEMPER_MIN_INTER) + 1) * (1f*CURVE_TEMPER_MIN_INTER));
				}
				
				leftRange = leftMax - leftMin;
			}
			
			// Maps each known reading onto 0..80 relative to the axis: with an axis of 20..30, a
			// reading of 25 becomes 80 / 10 * 5 = 40. Markers and slots past the history length
			// are left as they are.
			for (int i = 0; i < CURVE_MAX_POINT; i ++) {
				if (i < lh_tempers.data.length) {
					if (temps[i] != CURVE_POINT_DEFUALT_ERR && leftRange != 0) {
						temps[i] = (80f / leftRange) * (temps[i]- leftMin);
					}
				}
			}
		}
		else {
			// default Y axis range
			leftMin = -10;
			leftMax = 40;
			leftRange = 50;
			temps = null;
		}

		// Six left labels split the axis into five equal steps: 20..30 reads 20, 22.0, 24.0, 26.0,
		// 28.0 and 30, with the middle ones printed as floats.
		chart_a.setYAxisDesps(new String[] {String.valueOf(leftMin), 
				String.valueOf(leftMin + leftRange / (1f*CURVE_TEMPER_MIN_INTER)),
				String.valueOf(leftMin + leftRange/(1f*CURVE_TEMPER_MIN_INTER) * 2f), 
				String.valueOf(leftMin + leftRange/(1f*CURVE_TEMPER_MIN_INTER) * 3f),
				String.valueOf(leftRange/(1f*CURVE_TEMPER_MIN_INTER) * 4f + leftMin), 
				String.valueOf(leftMax) });
		
		Calendar ca = Calendar.getInstance();
		int currHour = ca.get(Calendar.HOUR_OF_DAY);
		
		// X labels mark 18, 12 and 6 hours ago and the current hour, after a blank first label; at
		// 03:00 they read 09:00, 15:00, 21:00 and 03:00.
		chart_a.setXAxisDesps(new String[] {"", 
				nf.format((getHourDesp(currHour-18))) + ":00", 
				nf.format((getHourDesp(currHour-12))) + ":00", 
				nf.format((getHourDesp(currHour-6))) + ":00",
				nf.format((currHour)) + ":00"});
		
		chart_a.setData(0, temps);
		
		// Humidity is reversed the same way as temperature and multiplied by 0.8, so 0..100 %
		// shares the 0..80 band and 50 % is drawn at 40. The humidity caption row appears only
		// once a humidity line exists.
		if (lh_hums != null) {
			for (int i = CURVE_MAX_POINT-1; i >= 0; i --) {
				if (i < lh_hums.data.length) {
					weets[i] = lh_hums.data[lh_hums.data.length-1-i];
					if (weets[i] != CURVE_POINT_DEFUALT_ERR) {
						weets[i] = weets[i]*0.8f;
					}
				}
				else {
					weets[i] = CURVE_POINT_DEFUALT_ERR;
				}
			}
			chart_a.setData(1, weets);
			lin_weet.setVisibility(View.VISIBLE);
		}
		chart_a.setRightYDesp(true);
		chart_a.invalidate();
	}
	
	/**
	 * Sets up two curves on a 0..100 data scope with fixed right-hand labels from 0 to 100 %RH,
	 * and sizes the chart text at a twentieth of the screen width.
	 */
	private void setCurveStyle(CurveChartViewAirPlug chart) {
		int width = MyUtils.getGuideScreenWidth();
		chart.setCurveCount(2);
		chart.setCurveStatic(true);
		chart.setCalibrationLeft(true);
		chart.setMaxHarizonLineCount(8);
		chart.setBackgroundColor(Color.TRANSPARENT);
		chart.setGridColor(Color.WHITE);
		chart.setShowHorizontalGridLine(false);
		chart.setShowVerticalGridLine(false);
		chart.setShowNoneLines(false);
		chart.setCurveColor(0, getResources().getColor(R.color.airplug_curve_blue));
		chart.setCurveColor(1, getResources().getColor(R.color.airplug_curve_green));
		chart.setDataScope(0, 100);
		chart.setXAxisDataScope(0, 60);
		chart.setXAxisUnit("T");
		chart.setYAxisUnit(MyUtils.getTempUintString(this));
		chart.setYRightAxisUnit("%RH");
		chart.setDynamicXAxisDesp(false);
		
		chart.setTextSize(width / 20);
		chart.setYRightAxisDesps(new String[] {String.valueOf(0), 
				String.valueOf(20), 
				String.valueOf(40), 
				String.valueOf(60),
				String.valueOf(80), 
				String.valueOf(100)});
	}
	
}
