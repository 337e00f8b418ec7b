/*
 * Edits a plug's daily peak or valley electricity period with four wheels (start and end hour and
 * minute) and pushes it to the device when the user backs out. onCreate reads "handle" and
 * "setting_action" (SETTING_PEAK or SETTING_VALLEY). initData resolves the device and converts the
 * cached begin_minute/last_minute into start and end hour and minute, and the wheels are then
 * positioned from those fields. A single shared scroll listener copies wheel values into the four
 * fields and refreshes the time texts. On back, setTimeInBackEvent converts the fields to minutes
 * and sets the chosen period, plus the other period as its complement over the rest of the day.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

/**
 * 插座峰电和谷电的设置
 */
public class AirplugElecTimeSetActivity extends BaseActivity {

	// 时间选择轮
	private WheelView hourWheelStart;
	private WheelView hourWheelEnd;
	private WheelView minuWheelStart;
	private WheelView minuWheelEnd;
	// 时间显示框
	private TextView txtvBegin;
	private TextView txtvEnd;

	/**
	 * Pixel sizes computed in onCreate from dimension resources, before any wheel is initialised.
	 */
	private int itemHeight, txtSize;

	private int handle;
	private int action;
	private AirPlug airPlug;
	private OnWheelScrollListener scrollListener;

	private int startHour = 0;
	private int startMinu = 0;
	private int endHour = 0;
	private int endMinu = 0;

	public static final int SETTING_PEAK = 1;
	public static final int SETTING_VALLEY = 2;

	/**
	 * Set once the delayed wheel scroll in onResume has run, so later resumes do not repeat it.
	 */
	private boolean isAdjusted = false;

	// 获取缓存的时间信息
	private void getAirplugTime() {
		int begin_time, last_time;
		if (action == SETTING_PEAK) {
			begin_time = (airPlug.elec_stat_info.peak_time.begin_minute);
			last_time = airPlug.elec_stat_info.peak_time.last_minute;
		} else {
			begin_time = (airPlug.elec_stat_info.valley_time.begin_minute);
			last_time = airPlug.elec_stat_info.valley_time.last_minute;
		}

		// Example: begin 1320 (22:00) with last 600 gives end 1920 minutes, hour 32 becomes 8 and
		// minute 0, so the end shows 08:00 the next day.
		int start_hour = begin_time / 60;
		int end_hour = (begin_time + last_time) / 60;

		int start_minu = begin_time % 60;
		int end_minu = (begin_time + last_time) % 60;

		// Only one day is subtracted, which covers begin and end values below 48 hours.
		if (end_hour >= 24) {
			end_hour = end_hour - 24;
		}

		if (start_hour >= 24) {
			start_hour = start_hour - 24;
		}

		startHour = start_hour;
		startMinu = start_minu;
		endHour = end_hour;
		endMinu = end_minu;
	}

	private DevInfo devInfo;

	// 初始化界面标题和设备信息
	private void initData() {

		if (action == SETTING_PEAK) {
			setTitle("峰电设置");

		} else {
			setTitle("谷电设置");
		}

		if (isPhoneUser) {
			devInfo = CLib.DevLookup(handle);
		} else {
			UserInfo user_info = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user_info != null) {
				devInfo = user_info.getMasterDeviceInfo();
			}
		}

		if ((devInfo != null) && (devInfo.airPlug != null)) {
			airPlug = devInfo.airPlug;
		}

		// Reached both when no device is found and when it has no airPlug; finish() does not stop
		// onCreate, so the wheels are still set up with the zero defaults.
		if (airPlug == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			getAirplugTime();
		}
	}

	// 初始化小时滚轮的效果
	private void initTimeHourWheels(WheelView wheel) {
		wheel.SetTimerWheel(-1);
		// Values 0 to 23 are shown zero-padded, and the cyclic wheel wraps from 23 back to 0.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(0, 23, "%02d");
		wheel.setAdapter(numericWheelAdapter);
		wheel.setCyclic(true);
		// scrollListener is created in initSubView and must already exist here, or a null listener
		// is registered.
		wheel.addScrollingListener(scrollListener);
		wheel.setTextSize(txtSize);
		wheel.setItemHeight(itemHeight);
	}

	// 初始化分钟滚轮的效果
	private void initTimeMinuWheels(WheelView wheel) {
		wheel.SetTimerWheel(-1);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(0, 59, "%02d");
		wheel.setAdapter(numericWheelAdapter);
		wheel.setCyclic(true);
		wheel.addScrollingListener(scrollListener);
		wheel.setTextSize(txtSize);
		wheel.setItemHeight(itemHeight);
	}

	// 显示结束时间
	private void setEndTime(int hour, int minute) {
		StringBuffer sb = new StringBuffer();
		// The locals shadow the fields: a negative argument keeps the stored value, and callers
		// pass -1 for the part that did not change.
		int endHour = this.endHour;
		int endMinu = this.endMinu;
		if (hour >= 0) {
			endHour = hour;
		}
		if (endHour < 10) {
			sb.append("0").append(endHour);
		} else {
			sb.append(endHour);
		}
		sb.append(":");
		if (minute >= 0) {
			endMinu = minute;
		}
		if (endMinu < 10) {
			sb.append("0").append(endMinu);
		} else {
			sb.append(endMinu);
		}

		// The check uses the fields, which the listener has already updated. When start equals
		// end, the start minute wheel moves back one item so the period never has zero length.
		if ((this.startHour == this.endHour) && (this.startMinu == this.endMinu)) {
			// 结束时间与开始时间相同时，开始分钟回拨一格
			minuWheelStart.scroll(-1, 1000);
		}
		txtvEnd.setText(sb);
	}

	// 显示开始时间
	private void setStartTime(int hour, int minute) {
		StringBuffer sb = new StringBuffer();
		int startHour = this.startHour;
		int startMinu = this.startMinu;
		if (hour >= 0) {
			startHour = hour;
		}
		if (startHour < 10) {
			sb.append("0").append(startHour);
		} else {
			sb.append(startHour);
		}
		sb.append(":");
		if (minute >= 0) {
			startMinu = minute;
		}
		if (startMinu < 10) {
			sb.append("0").append(startMinu);
		} else {
			sb.append(startMinu);
		}

		// Mirror of setEndTime: equal start and end push the end minute wheel forward one item.
		if ((this.startHour == this.endHour) && (this.startMinu == this.endMinu)) {
			// 开始时间与结束时间相同时，结束分钟后移一格
			minuWheelEnd.scroll(1, 1000);
		}
		txtvBegin.setText(sb);
	}

	// 设置峰谷电的时间
	private void setTimeInBackEvent() {

		System.out.println("处理返回保存问题");
		// Nothing is sent while the device is offline, and the edits are then lost.
		if (null == airPlug || !devInfo.is_online) {
			return;
		}

		int minutesStart = startHour * 60;
		int begin_time = startMinu + minutesStart;

		int minutesend = endHour * 60;
		int end_time = endMinu + minutesend;

		// Example: start 22:00 (1320) and end 06:00 (360) give 360 - 1320 + 1440 = 480; equal
		// times give 1440, a full day.
		int last_time = end_time > begin_time ? (end_time - begin_time) : (end_time - begin_time + 24 * 60);

		if (action == SETTING_PEAK) {
			// Only the chosen period is written back to the cached elec_stat_info; the
			// complementary period's cache is left as it was.
			airPlug.elec_stat_info.peak_time.begin_minute = begin_time;
			airPlug.elec_stat_info.peak_time.last_minute = last_time;

			CLib.ClSaAirSetPeakTime(handle, (short) begin_time, (short) last_time);
			// The other period starts where this one ends and fills the rest of the day. For
			// example, peak 08:00 to 22:00 (480, 840) makes the valley begin at 1320 for 600
			// minutes.
			CLib.ClSaAirSetValleyTime(handle, (short) end_time, (short) (24 * 60 - last_time));
		} else {
			airPlug.elec_stat_info.valley_time.begin_minute = begin_time;
			airPlug.elec_stat_info.valley_time.last_minute = last_time;

			CLib.ClSaAirSetValleyTime(handle, (short) begin_time, (short) last_time);
			CLib.ClSaAirSetPeakTime(handle, (short) end_time, (short) (24 * 60 - last_time));
		}
	}
	
	@Override
	protected void initSubView() {
		hourWheelStart = (WheelView) findViewById(R.id.hour_selector_start);
		hourWheelEnd = (WheelView) findViewById(R.id.hour_selector_end);
		minuWheelStart = (WheelView) findViewById(R.id.min_selector_start);
		minuWheelEnd = (WheelView) findViewById(R.id.min_selector_end);

		txtvBegin = (TextView) findViewById(R.id.txtv_begin_time);
		txtvEnd = (TextView) findViewById(R.id.txtv_end_time);
		// A single listener serves all four wheels, telling them apart by identity, and stores the
		// value before formatting so the equality checks see it.
		scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {

			}

			public void onScrollingFinished(WheelView wheel) {
				if (wheel.equals(hourWheelStart)) {
					startHour = hourWheelStart.getCurrentItems();
					setStartTime(startHour, -1);
				} else if (wheel.equals(hourWheelEnd)) {
					endHour = hourWheelEnd.getCurrentItems();
					setEndTime(endHour, -1);
				} else if (wheel.equals(minuWheelStart)) {
					startMinu = minuWheelStart.getCurrentItems();
					setStartTime(-1, startMinu);
				} else if (wheel.equals(minuWheelEnd)) {
					endMinu = minuWheelEnd.getCurrentItems();
					setEndTime(-1, endMinu);
				}
			}
		};
	}
	
	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		setTimeInBackEvent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airplug_elec_set);

		txtSize = getResources().getDimensionPixelSize(R.dimen.font_defualt) + 5;
		itemHeight = getResources().getDimensionPixelSize(R.dimen.wheel_height) - 34;

		Bundle arg = getIntent().getExtras();
		// 获取句柄和设置类型
		if (arg != null) {
			handle = arg.getInt("handle");
			action = arg.getInt("setting_action");
		}

		initData();

		initTimeHourWheels(hourWheelStart);
		initTimeHourWheels(hourWheelEnd);
		initTimeMinuWheels(minuWheelStart);
		initTimeMinuWheels(minuWheelEnd);

		// Wheel items are indices, and these equal the values because both adapters start at 0.
		hourWheelStart.setCurrentItem(startHour);
		hourWheelEnd.setCurrentItem(endHour);
		minuWheelStart.setCurrentItem(startMinu);
		minuWheelEnd.setCurrentItem(endMinu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is not consumed, so after saving, the superclass still handles back.
			setTimeInBackEvent();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isAdjusted) {
			// One second after the first resume, each wheel is asked for a zero-distance scroll,
			// once per activity instance.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isAdjusted = true;
					hourWheelStart.scroll(0, 1000);
					hourWheelEnd.scroll(0, 1000);
					minuWheelStart.scroll(0, 1000);
					minuWheelEnd.scroll(0, 1000);
				}
			}, 1000);
		}
	}
}
