package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * Timers of a device or RF slave. The native library fills timer (the array) and timers (the same
 * entries as a list); getTimerList gives the list, built from the array when only that is set.
 * The next_* fields tell the next on and off action, in effect when on_effect/off_effect is set.
 */
public class CommTimerInfo {
	public int max_timer_count;
	public CommTimer[] timer;
	public ArrayList<CommTimer> timers;
	public boolean on_effect;
	public boolean off_effect;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;

	public ArrayList<CommTimer> getTimerList() {
		if (timers != null) {
			return timers;
		}
		ArrayList<CommTimer> list = new ArrayList<CommTimer>();
		if (timer != null) {
			for (CommTimer t : timer) {
				if (t != null) {
					list.add(t);
				}
			}
		}
		return list;
	}

	/**
	 * "<day><HH:MM><action>" of the next timer that changes the current state: the next off time
	 * while on, the next on time while off. Day 0 gives no prefix, 1 "tomorrow", any other value
	 * a week day. "" when no such timer is in effect.
	 */
	public String getTimerNextAction(Context ctx, boolean cur_on_off) {
		String timestr, daystr, actionstr;
		int day;
		if (cur_on_off && off_effect) {
			timestr = String.format("%02d:%02d", next_off_hour, next_off_min);
			day = next_off_day;
			actionstr = ctx.getString(R.string.timer_poweroff);
		} else if (!cur_on_off && on_effect) {
			timestr = String.format("%02d:%02d", next_on_hour, next_on_min);
			day = next_on_day;
			actionstr = ctx.getString(R.string.timer_poweron);
		} else {
			return "";
		}
		if (day == 0) {
			daystr = "";
		} else if (day == 1) {
			daystr = ctx.getString(R.string.e_plug_task_tomorrow);
		} else {
			daystr = TimeUtils.getWeekDay(ctx, day);
		}
		return daystr + timestr + actionstr;
	}
}
