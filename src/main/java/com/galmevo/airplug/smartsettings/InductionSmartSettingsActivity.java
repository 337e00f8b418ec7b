/*
 * Shows and sets the detect time of an HmBodyInfo slave, next to the alarm setting item from the
 * parent class. initDevInfo takes alarm_time from the slave's private data, and the item shows
 * time[2] seconds as minute and second text. Selecting the item opens a wheel of ten fixed
 * durations, preselected by matching that text. Confirming sends the choice through
 * ClRFDevComCtrl, stores it in time[2] and refreshes the list.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InductionSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {
	/**
	 * Only index 2 of its time array is read and written here.
	 */
	private CommDetectorAlarmTime alarm_time = null;
	/**
	 * Pads minutes and seconds to two digits so shown texts match the wheel labels, e.g. 5 becomes
	 * 05.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("00");

	private String getHMBodyDetectTimeDesp() {
		String second = getString(R.string.timeformat_seconds_full);// "秒";

		// Defaults to 10 seconds when no time is stored or time[2] is 0.
		String s = "10" + second;
		if (alarm_time != null 
				&& alarm_time.time != null 
				&& alarm_time.time.length >= 3) {
			int t = alarm_time.time[2];
			if (t != 0) s = getHmBodyShowTime(t);
		}
		return s;
	}
	
	private String getHmBodyShowTime(int time) {
		int min, second;
		String minUnit = getString(R.string.timeformat_mins_full);//"分";
		String secondUnit = getString(R.string.timeformat_seconds_full);//"秒";
		String showTime = "";
		// Splits seconds into minutes and remainder, e.g. 90 gives 01 minutes 30 seconds. Whole
		// minutes omit the seconds, so 60 gives just 01 with the minute unit, and 0 gives an empty
		// string.
		min = time / 60;
		second = time % 60;
		if((min == 0) && (second == 0)) {
			showTime = "";
		} else if((min == 0) && (second != 0)) {
			showTime = decimalFormat.format(second) + secondUnit;
		} else if((min != 0) && (second == 0)) {
			showTime = decimalFormat.format(min) + minUnit;
		} else {
			showTime = decimalFormat.format(min) + minUnit + decimalFormat.format(second) + secondUnit;
		}
		
		return showTime;
	}
	
	private boolean initDevInfo() {
		if (initDefaultSlaveInfo()) {
			if (slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
				alarm_time = ((HmBodyInfo) slaveInfo.rfdev.dev_priv_data).alarm_time;
			}
		}
		// Items are built only when alarm_time was found; otherwise the list stays empty.
		return alarm_time != null;
	}

	private void showHMBodyDetectTimeDialog(String time) {
		ArrayList<String> mList = new ArrayList<String>();
		mList.add("05"+getString(R.string.timeformat_seconds_full));//"秒");
		mList.add("10"+getString(R.string.timeformat_seconds_full));
		mList.add("30"+getString(R.string.timeformat_seconds_full));
		mList.add("45"+getString(R.string.timeformat_seconds_full));
		mList.add("01"+getString(R.string.timeformat_mins_full));
		mList.add("02"+getString(R.string.timeformat_mins_full));
		mList.add("03"+getString(R.string.timeformat_mins_full));
		mList.add("05"+getString(R.string.timeformat_mins_full));
		mList.add("10"+getString(R.string.timeformat_mins_full));
		mList.add("15"+getString(R.string.timeformat_mins_full));

		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = 
				new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach. centerView.setVisibility(View.GONE);
		wheelDialogAttach.initWheelVisibleItems(5);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setLabel("");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(mList, 1));
		wheelDialogAttach.wheel2.setVisibility(View.GONE);
		// The wheel starts at the label equal to the current description, e.g. a stored 45 matches
		// "45" with the seconds unit at index 3.
		int id = mList.indexOf(time);
		wheelDialogAttach.wheel1.setCurrentItem(id);
		UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int time = 5;
				// Wheel positions map to seconds in the same order as the labels; position 0, and
				// any position not listed, keeps the default of 5.
				switch (wheelDialogAttach.wheel1.getCurrentItems()) {
				case 1:
					time = 10;
					break;
				case 2:
					time = 30;
					break;
				case 3:
					time = 45;
					break;
				case 4:
					time = 60;
					break;
				case 5:
					time = 120;
					break;
				case 6:
					time = 180;
					break;
				case 7:
					time = 300;
					break;
				case 8:
					time = 600;
					break;
				case 9:
					time = 900;
					break;
				}

				// The time is sent divided by 5, so 30 seconds goes out as 6.
				int ret = CLib.ClRFDevComCtrl(mHandle,(byte)0, (byte)0, (byte)2, (byte)(time/5));

				Log.Activity.i("----set (byte) (time / 5): " + (byte) (time /5) + ", ret: " + ret);

				// time[2] is updated locally without waiting for the device, with the array grown
				// to three entries if it is shorter; the refresh then shows the new value.
				if(alarm_time.time == null || alarm_time.time.length < 3){
					//时间数组至少需要3个元素
					alarm_time.time = new int[3];
				}

				alarm_time.time[2] = time;

				cmdHandler.doRefreshNow();

			}
		}, getString(R.string.rf_induction_settime_set));
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> mList = new ArrayList<SmartSettingsItem>();
		if (initDevInfo()) {
			SmartSettingsItem<String> timeItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_induction_settime), null,
					getHMBodyDetectTimeDesp(), new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View v, String lastValue,String newValue) {
							showHMBodyDetectTimeDialog(newValue);
						}
					});
			timeItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			mList.add(timeItem);
			mList.add(obtainAlarmSetItem());
		}
		
		return mList;
	}
}
