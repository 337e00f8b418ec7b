/*
 * Holds a smart plug's state: power on/off, electricity info, its timers, the next scheduled
 * on/off time and the LED settings. It implements TimerApi by switching on
 * is_support_period_timer, which picks between period timers and plain one-shot timers for
 * creation, listing and the edit screen. The next_* fields and the on_effect/off_effect flags are
 * turned into localized status text, picking the next off time when the plug is on and the next on
 * time when it is off.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;

public class EPlug implements TimerApi {
	/**
	 * The four set-work and set-timer result codes fall strictly between EBE_BEGIN (1800) and
	 * EBE_END (1899).
	 */
	public static final short EBE_BEGIN = 1800;
	public static final short EBE_SET_WORK_OK = 1801;
	public static final short EBE_SET_WORK_FAULT = 1802;
	public static final short EBE_SET_TIMER_OK = 1803;
	public static final short EBE_SET_TIMER_FAULT = 1804;
	public static final short EBE_END = 1899;
	public static final byte EPLUG_LED_STYLE_GREEN = 0;
	public static final byte EPLUG_LED_STYLE_RED = 1;
	public static final byte EPLUG_LED_STAUT_OFF = 0;
	public static final byte EPLUG_LED_STAUT_ON = 1;
	
	public boolean is_support_ctrl_led;
	public boolean on_off_valid;
	public boolean on_off;
	public CommElecInfo elec_info;

	/**
	 * When true, getTimers, generateTimer and gotoTimerEditPage use period timers, and
	 * getPeriodTimers returns null when it is false.
	 */
	public boolean is_support_period_timer;
	public int timer_count;
	public EplugPeriodTimer[] period_timers;
	public EPlugTimer[] timers;

	public boolean on_effect;
	public boolean off_effect;
	/**
	 * Day offsets in the next_* fields read as 0 for today and 1 for tomorrow; setStr prints any
	 * larger value as a count of days, and getTimerNextAction passes it to TimeUtils.getWeekDay.
	 */
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;

	public byte led_onoff;// 1:开 0：关
	public byte led_color_mode;// 0：绿色 1：红色

	/**
	 * Only on_off is compared, so two plugs with the same on/off state are equal even if their
	 * timers or other fields differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof EPlug) {
			EPlug temp = (EPlug) obj;
			if (this == temp || on_off == temp.on_off)
				return true;
		}
		return false;
	}

	/**
	 * Returns an empty string when a schedule exists but none matches the current state, e.g. the
	 * plug is on and only on_effect is set.
	 */
	public String getNextTimeStr(Context context) {
		String task_mess = "";
		if (off_effect == false && on_effect == false) {
			task_mess = context.getString(R.string.e_plug_no_task);
		} else if (on_off == true && off_effect == true) {
			// 已开且设置了定时关
			task_mess = setStr(next_off_day, next_off_hour, next_off_min,
					false, context);
		} else if (on_off == false && on_effect == true) {
			// 已关且设置了定时开
			task_mess = setStr(next_on_day, next_on_hour, next_on_min, true,
					context);
		}
		return task_mess;
	}

	/**
	 * Builds the prefix from the on/off name and appends the time; for day 3, hour 7, min 5 the
	 * suffix is "3" plus the day-later text plus "07:05 ".
	 */
	private String setStr(int day, int hour, int min, boolean is_on,
			Context context) {
		String tempStateName = is_on ? context
				.getString(R.string.eplug_power_on) : context
				.getString(R.string.eplug_power_off);
		String task_mess_pre = String.format(
				context.getString(R.string.e_plug_task_pre_format),
				tempStateName);
		String task_mess_suf = "";
		if (day == 0) {// 今天
			task_mess_suf = String.format("%02d:%02d ", hour, min);
		} else if (day == 1) {
			task_mess_suf = context.getString(R.string.e_plug_task_tomorrow)
					+ String.format("%02d:%02d ", hour, min);
		} else // n天后
		{
			task_mess_suf = day
					+ context.getString(R.string.e_plug_task_day_later)
					+ String.format("%02d:%02d ", hour, min);
		}
		return task_mess_pre + task_mess_suf;
	}

	/**
	 * Returns null when period timers are not supported, so callers must check before use.
	 */
	@Override
	public PeriodTimer generatePeriodTimer() {
		PeriodTimer timerInfo = null;
		if (isPeriodTimer()){
			timerInfo = new EplugPeriodTimer();
		}
		return timerInfo;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return is_support_period_timer ? period_timers : null;
	}

	@Override
	public boolean isPeriodTimer() {
		return is_support_period_timer;
	}

	/**
	 * Does nothing and always reports 0 regardless of handle.
	 */
	@Override
	public int refreshTimer(int handle) {
		return 0;
	}

	@Override
	public DevTimer generateTimer() {
		DevTimer destTimer = null;
		if (isPeriodTimer() == true) {
			destTimer = new EplugPeriodTimer();
		} else {
			destTimer = new EPlugTimer();
		}
		return destTimer;
	}

	@Override
	public boolean isLedTimer() {
		return false;
	}

	/**
	 * The bundle keys handle, id and style are what the target activity reads; the result comes
	 * back to currActivity with request code 0xff.
	 */
	@Override
	public void gotoTimerEditPage(Activity currActivity, int handle, int id,
			int style) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("id", id);
		bundle.putInt("style", style);
		intent.putExtras(bundle);
		if( isPeriodTimer() ){
			intent.setClass(currActivity, PeriodTimerEditActivity.class);
		}else{
			intent.setClass(currActivity, SmartSocketAddTimerActivity.class);
		}
		currActivity.startActivityForResult(intent, 0xff);
	}

	@Override
	public DevTimer[] getTimers() {
		return is_support_period_timer ? period_timers : timers;
	}
	

	/**
	 * Only checks mDevInfo for null, then uses this plug's own on_off state.
	 */
	@Override
	public String getTimerNextAction(Context context, DevInfo mDevInfo) {
		if (mDevInfo == null) {
			return "";
		}
		return getTimerNextAction(context, on_off);
	}
	
	@Override
	public int[] getSupportTimerSytle() {
		int[] actionArr = {0, 1};
		return actionArr;
	}

	/**
	 * For a plug that is on, next_off_day 1 and 22:30, a non-Chinese locale gives tomorrow text +
	 * "  22:30  " + the off text; Chinese joins the parts without spaces. Returns "" when the
	 * matching effect flag is false.
	 */
	public String getTimerNextAction(Context context, boolean cur_on_off) {
		String nextStateStr = "";
		String timeDue = null;
		String strStateContent = null;
		String tempStrWeek = null;
		if (cur_on_off == true && off_effect == true) {
			timeDue = String.format("%02d:%02d", next_off_hour, next_off_min);
			if (next_off_day == 0) {
				tempStrWeek = "";
			} else if (next_off_day == 1) {
				tempStrWeek = context.getString(R.string.e_plug_task_tomorrow);
			} else {
				tempStrWeek = TimeUtils.getWeekDay(context, next_off_day);
			}
			strStateContent = context.getString(R.string.state_off);
			// 判断是否为中文
			if (LanguageManager.getInstance().isLanguage(
					LanguageManager.LanguageId.LANG_ZH))// 中文语言时
			{
				nextStateStr = tempStrWeek + timeDue + strStateContent;
			} else {
				nextStateStr = tempStrWeek + "  " + timeDue + "  "
						+ strStateContent;
			}
		} else if (cur_on_off == false && on_effect == true) {
			timeDue = String.format("%02d:%02d", next_on_hour, next_on_min);
			if (next_on_day == 0) {
				tempStrWeek = "";
			} else if (next_on_day == 1) {
				tempStrWeek = context.getString(R.string.e_plug_task_tomorrow);
			} else {
				tempStrWeek = TimeUtils.getWeekDay(context, next_on_day);
			}
			strStateContent = context.getString(R.string.state_on);
			// 判断是否为中文
			if (LanguageManager.getInstance().isLanguage(
					LanguageManager.LanguageId.LANG_ZH))// 中文语言时
			{
				nextStateStr = tempStrWeek + timeDue + strStateContent;
			} else {
				nextStateStr = tempStrWeek + "  " + timeDue + "  "
						+ strStateContent;
			}

		}

		return nextStateStr;
	}

}
