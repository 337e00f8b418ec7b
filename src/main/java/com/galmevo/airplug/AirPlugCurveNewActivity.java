/*
 * Shows a device's current temperature and humidity with a chart of their history reduced to
 * eleven averaged points. onCreate reads the handle, then refreshDevInfo looks the device up and
 * getCurveData copies readings and history lines into fields. If that fails the page closes;
 * otherwise refreshUI fills the texts, the chart and the humidity views. Login, logout, error and
 * info-change callbacks repeat the same refresh. setChart averages blocks of 12 history samples,
 * scales temperatures against the range chosen by setYleftDesp, and writes the averages in reverse
 * order into a 14-slot array whose slots 0, 12 and 13 hold 0x7f.
 */
package com.galmevo.airplug;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.views.charts.ChartTemperHum;

import java.text.DecimalFormat;
import java.util.Calendar;

public class AirPlugCurveNewActivity extends BaseActivity {

	private int handle;
	private DevInfo dev;

	private Line24Hour lh_hums;
	private Line24Hour lh_tempers;

	private float currTemp;
	private byte currHumidity;

	private static final int CHART_LINE_INDEX_TEMPER = 0;
	private static final int CHART_LINE_INDEX_HUM = 1;

	private static final int CHART_Y_DESPS_HUM = 5;
	/**
	 * Padding in device degrees added below the lowest reading and above the highest before the
	 * axis is rounded to tens.
	 */
	private static final byte CHART_TEMPER_DELTA = (byte) 1;

	private TextView tv_battery;
	private ImageView img_battery;

	private TextView txt_temper;
	private TextView txt_hum;
	private TextView txt_temper_unit;
	private TextView txt_hum_unit;
	private ImageView img_mid_line;

	private ChartTemperHum chartViewTemperHum;

	private View rel_show;

	/**
	 * Number of history samples averaged into one chart point; 144 samples make 12 blocks.
	 */
	private static final int HISTORY_MAX_MUN = 12;
	/**
	 * Marker for a missing sample, 127 - 7 = 120; readings, averages and current values equal to
	 * it become blank text or 0x7f points.
	 */
	private static final int CURVE_POINT_DEFUALT_ERR = 0x7f - 7;
	private static final int CURVE_MAX_POINT = 6 * 24;

	private DecimalFormat nf = new DecimalFormat("00");

	private int colorLineTemper;
	private int colorLineHum;

	private Bundle Extras;
	private DevInfo devInfo = null;
	private Obj obj;


	/**
	 * Widens each byte to a float of the same signed value, so -5 stays -5.0.
	 */
	private float[] byte2float(byte[] data) {
		float[] temp = new float[data.length];
		for (int i = 0; i < data.length; i++) {
			temp[i] = data[i];
		}

		return temp;
	}

	// 获取每组（12个点）的平均值，如果全部没有值，则取补值0x7f-7
	private byte getAverageData(byte[] data, int index) {
		// Block index selects data[index * 12] through data[index * 12 + 11], so index 2 covers
		// entries 24..35. Only the 120 marker is excluded: readings of 20 and 21 with ten markers
		// average to 20.5 before MyUtils.getFormat with 0 places turns it into a byte.
		int sum = 0;
		int count = 0;
		// A history too short for the whole block yields the marker, e.g. 100 entries for index 8,
		// which needs 108.
		if (data.length < (index + 1) * HISTORY_MAX_MUN)
			return CURVE_POINT_DEFUALT_ERR;
		else {
			for (int i = 0; i < HISTORY_MAX_MUN; i++) {
				if (data[index * HISTORY_MAX_MUN + i] != CURVE_POINT_DEFUALT_ERR) {
					sum += data[index * HISTORY_MAX_MUN + i];
					count++;
				}
			}
		}
		if (count != 0) {
			// 四舍五入获取整数
			float res = sum / (count * 1.0f);
			return MyUtils.getFormat(res, 0).byteValue();
		} else {
			return CURVE_POINT_DEFUALT_ERR;
		}
	}

	/**
	 * Fills currTemp, currHumidity and the history lines, returning false when neither source
	 * exists. A thermostat of ext_type 0x09 reports tenths, so 235 becomes 23.5; an invalid line
	 * keeps the previously stored one.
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
	 * When the key is absent, getInt leaves handle at 0; handle must be set before refreshDevInfo
	 * runs.
	 */
	private void getExtraData() {

		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}

	}

	private void initRes() {
		Resources r = getResources();
		colorLineTemper = r.getColor(R.color.hm_curve_temper);
		colorLineHum = r.getColor(R.color.hm_curve_hum);
	}

	/**
	 * Returns true only when the device is online and getCurveData found readings. An offline or
	 * missing device is also passed to checkStatus, while an online device without readings just
	 * returns false.
	 */
	private boolean refreshDevInfo() {
		boolean ret = false;
		dev = WukongDev.getAirDev(isPhoneUser, handle);
		if (dev != null && dev.is_online == true) {
			if(getCurveData()){
			ret = true;
		}
		}else {
			checkStatus(0, handle, dev);
		}
		return ret;
	}

	/**
	 * Texts are set first, then setChart, which also recomputes the left axis labels, and last the
	 * humidity views are shown or hidden.
	 */
	private void refreshUI() {
		setTempData();
		setHumData();

		setChart();
		setHumVisible();
	}

	private void setChart() {
		// Fourteen slots: 0, 12 and 13 get 0x7f and 1..11 take the averages. When a history line
		// is not exactly 144 entries, its slots 1..11 stay at 0.
		float[] tempers = new float[14];
		float[] hums = new float[14];
		String[] times = new String[6];

		Calendar calendar = Calendar.getInstance();
		// Six labels four hours apart, ending at the current hour; adding 24 before the modulo
		// keeps them non-negative, so at 02:00 they read 06:00, 10:00, 14:00, 18:00, 22:00 and
		// 02:00.
		for (int i = 0; i < times.length; i++) {
			times[times.length - i - 1] = nf
					.format((calendar.get(Calendar.HOUR_OF_DAY) - i * 4 + 24) % 24) + ":00";
		}

		// setYleftDesp must run before the loop because the scaling uses its range; it also pushes
		// the left labels to the chart.
		TemperRange range = setYleftDesp();
		for (int i = 0; i < tempers.length; i++) {
			if (i == 13 || i == 0 || i == 12) {
				tempers[i] = 0x7f;
				hums[i] = 0x7f;
				continue;
			}

			if (lh_tempers != null && lh_tempers.data != null
					&& lh_tempers.data.length == 144) {
				// Block i - 1 goes to slot 12 - i, so block 0 (entries 0..11) lands in slot 11 and
				// block 10 (entries 120..131) lands in slot 1.
				byte temperItem = getAverageData(lh_tempers.data, i - 1);

				if (range == null || temperItem == CURVE_POINT_DEFUALT_ERR
						|| temperItem == 0x7f) {
					tempers[12 - i] = 0x7f;
				}

				else {
					// temper_range * 10 equals the axis span, so an average maps onto 0..100: on
					// an axis of 10..40, an average of 25 gives 15 * 100 / 30 = 50.
					tempers[12 - i] = (temperItem - range.temper_min)
							* (100f / ((range.temper_range) * 10f));
				}
			}
			if (lh_hums != null && lh_hums.data != null
					&& lh_hums.data.length == 144) {

				byte humItem = getAverageData(lh_hums.data, i - 1);
				System.out.println("----hhhh humItem:  " + (int) humItem);
				if (humItem == CURVE_POINT_DEFUALT_ERR || humItem == 0x7f) {
					hums[12 - i] = 0x7f;
				} else {
					// Humidity averages go in unscaled, as 0..100 values.
					hums[12 - i] = humItem;
				}
			}
		}

		chartViewTemperHum.setData(CHART_LINE_INDEX_TEMPER, tempers);
		chartViewTemperHum.setData(CHART_LINE_INDEX_HUM, hums);
		chartViewTemperHum.setXMainDesps(times);
		chartViewTemperHum.setLanguage(language);
		chartViewTemperHum.invalidate();
	}

	private void setChartStyle(ChartTemperHum mView) {
		mView.setCurveCount(2);
	}

	/**
	 * The humidity text is left blank when the current reading equals the 120 marker.
	 */
	private void setHumData() {
		txt_hum.setText(currHumidity == CURVE_POINT_DEFUALT_ERR ? ""
				: ("" + currHumidity));
	}

	/**
	 * Humidity text, unit, divider and right axis are shown only once a humidity history line has
	 * been stored.
	 */
	private void setHumVisible() {
		boolean show = lh_hums != null;
		chartViewTemperHum.setIsShowYRight(show);
		txt_hum.setVisibility(show ? View.VISIBLE : View.GONE);
		txt_hum_unit.setVisibility(lh_hums == null ? View.GONE : View.VISIBLE);
		img_mid_line.setVisibility(lh_hums != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Gives every view the same width and height; each view must already have layout params.
	 */
	private void setLayoutParams(int width, int height, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams layout = view.getLayoutParams();
			layout.height = height;
			layout.width = width;
			view.setLayoutParams(layout);
		}
	}

	/**
	 * A thermostat of ext_type 0x09 keeps the decimal, e.g. 23.5. Other devices pass through
	 * MyUtils.getFormat with 0 places and intValue before display conversion. The unit label is
	 * temp_unit_desp with X replaced by the unit.
	 */
	private void setTempData() {
		if(dev!=null && Slave.IJ_THERMOTAT==dev.sub_type && 0x09==dev.ext_type) {
			txt_temper.setText(currTemp == CURVE_POINT_DEFUALT_ERR ? (""): (MyUtils.getDisplayTemp(this, currTemp)+""));
		}else {
			txt_temper
				.setText(currTemp == CURVE_POINT_DEFUALT_ERR ? ("") : (""
						+ MyUtils.getDisplayTemp(this, MyUtils.getFormat(currTemp, 0).intValue())));
		}
		
		txt_temper_unit.setText(getString(R.string.temp_unit_desp).replace("X",
				MyUtils.getTempUintString(this)));
	}

	private void setViewsByScreen() {
		// Sizes derive from the content height below the action bar. The reading area is 40 % of
		// it and the text 28 % of that, so a 1000 px height gives 400 px and 112 px. The divider
		// is 1 dp wide and half the text size tall, 56 px.
		int height = SystemInfo.getInstance().containerHeight
				- SystemInfo.getInstance().actionBarHeight;
		MyUtils.getGuideScreenWidth();

		float temperShowRelH = 0.4f;
		float unitImgH = 0.5f;
		float statusLineLabelH = 0.28f;

		int imgHeight = (int) (height * temperShowRelH);
		int tempTextSize = (int) (imgHeight * statusLineLabelH);
		txt_temper.setTextSize(MyUtils.px2dip(this, tempTextSize));
		txt_hum.setTextSize(MyUtils.px2dip(this, tempTextSize));

		setLayoutParams(MyUtils.dip2px(this, 1),
				(int) (tempTextSize * unitImgH), img_mid_line);
	}

	/**
	 * Scans every history entry except 0x7f and the 120 marker, pads the extremes by one degree,
	 * then floors the minimum and ceils the maximum to tens. Readings of 18..27 become 17..28 and
	 * then an axis of 10..30 with temperRange 2.
	 */
	private TemperRange setYleftDesp() {
		byte temperMax;
		byte temperMin;
		byte temperRange;

		if (lh_tempers != null && lh_tempers.data != null) {
			byte min = 100;
			int max = -100;
			for (int i = 0; i < lh_tempers.data.length; i++) {
				byte tempVal = lh_tempers.data[i];
				if (min >= tempVal && tempVal != 0x7f && tempVal!=CURVE_POINT_DEFUALT_ERR) {
					min = tempVal;
				}
				if (max <= tempVal && tempVal != 0x7f && tempVal!=CURVE_POINT_DEFUALT_ERR) {
					max = tempVal;
				}
			}

			temperMin = (byte) (min - CHART_TEMPER_DELTA);
			temperMax = (byte) max;

			temperMax = (byte) (temperMax + CHART_TEMPER_DELTA);

			temperMin = (byte) (Math.floor(temperMin / 10f) * 10);
			temperMax = (byte) (Math.ceil(temperMax / 10f) * 10);

			// 没有有效数据时使用默认范围
			if (temperMin == 90 && temperMax == -90) {
				// With no valid entry, min stays 100 and max -100, and padding and rounding turn
				// them into 90 and -90; that pair is what selects the default -50..50 axis.
				temperMin = -50;
				temperMax = 50;
			}

		} else {
			temperMin = -50;
			temperMax = 50;
		}
		// Range in tens of degrees, e.g. 2 for an axis of 10..30.
		temperRange = (byte) ((temperMax - temperMin) / 10);

		// Five labels sit at min + 2k * temperRange for k = 1..5, so the top label equals the axis
		// maximum and the bottom of the axis is unlabeled. An axis of 10..30 gives 14, 18, 22, 26
		// and 30 before conversion to the display unit.
		String[] leftDesps = new String[] {
				(MyUtils.getDisplayTemp(
						this,
						(int) (temperRange * 2 * 1 + temperMin))
						+ MyUtils.getTempUintString(this)),
				(MyUtils.getDisplayTemp(this,
						(int) (temperRange * 2 * 2 + temperMin))
						+ MyUtils.getTempUintString(this)),
				(MyUtils.getDisplayTemp(this,
						(int) (temperRange * 2 * 3 + temperMin))
						+ MyUtils.getTempUintString(this)),
				(MyUtils.getDisplayTemp(this,
						(int) (temperRange * 2 * 4 + temperMin))
						+ MyUtils.getTempUintString(this)),
				(MyUtils.getDisplayTemp(this,
						(int) (temperRange * 2 * 5 + temperMin))
						+ MyUtils.getTempUintString(this))

		};
		chartViewTemperHum.setYLeftDesps(leftDesps);

		TemperRange range = new TemperRange();
		range.temper_min = temperMin;
		range.temper_max = temperMax;
		range.temper_range = temperRange;

		return range;
	}

	/**
	 * Axis bounds in device degrees before display conversion, plus the span in tens of degrees.
	 */
	public class TemperRange {
		byte temper_max;
		byte temper_min;
		byte temper_range;
	}


	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#CallbackHandler(int, int, int)
	 */
	@Override
	public void CallbackHandler(int event, int handle, int result) {
		// Events are not filtered by handle. Each login, logout, error or info-change event
		// rechecks status and redraws only when fresh readings are available.
		Log.CLib.i(String.format(
				"----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, handle, result));
		super.CallbackHandler(event, handle, result);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			checkStatus(event, handle, devInfo);
			if (refreshDevInfo()) {
				refreshUI();
			}
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
			default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#initSubView()
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		rel_show = findViewById(R.id.rel_show);
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		img_battery = (ImageView) findViewById(R.id.img_battery);
		txt_temper = (TextView) findViewById(R.id.txt_temper);
		txt_hum = (TextView) findViewById(R.id.txt_hum);
		txt_temper_unit = (TextView) findViewById(R.id.txt_temper_unit);
		txt_hum_unit = (TextView) findViewById(R.id.txt_hum_unit);
		img_mid_line = (ImageView) findViewById(R.id.img_mid_line);
		chartViewTemperHum = (ChartTemperHum) findViewById(R.id.chart_temperhum);

		// no_battery is fixed to true, so the battery icon and text are always hidden.
		boolean no_battery = true;
		img_battery.setVisibility(no_battery ? View.GONE : View.VISIBLE);
		tv_battery.setVisibility(no_battery ? View.GONE : View.VISIBLE);

		setChartStyle(chartViewTemperHum);

		setViewsByScreen();
	}

	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Colors are loaded before the layout is set, and getExtraData must come before
		// refreshDevInfo, which looks the device up by handle.
		initRes();
		setContentView(R.layout.page_rf_temperhum);
		getExtraData();
		setTitle(getString(R.string.curve_title));
		// An offline device, or one without readings, closes the page after a toast.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			refreshUI();
		}
		// The history query is sent with the handle even when finish was just called.
		CLib.ClRFDevQueryHistory(handle, 0);
		setTitleVisibility(true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.galmevo.airplug.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
