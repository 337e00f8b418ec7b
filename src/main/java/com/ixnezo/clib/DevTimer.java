/*
 * Base timer model holding the hour, minute, weekday mask, enable flag and on/off action, with
 * default behaviour for subclasses. del and modify return -1, and the on/off descriptions stay
 * empty until overridden. compareTo orders timers by time of day only, and the description methods
 * turn the fields into localized strings from Android resources.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.HashMap;
import java.util.Map;

public class DevTimer implements Comparable<DevTimer> {
	public int hour; //hour of timer
	public int minute; //minute of timer
	public int week; //repeat ,bitoffset 1- Monday, 2-Tuesday ......6-saturday, 0-Sunday
	public boolean enable; //whether the timer is enable
	public boolean onoff; //does the device turn on when the timer wakeup
	public int id;
	
	public DevTimer(){};
	/**
	 * Copies every field. clone uses this constructor, so a subclass that does not override clone
	 * gets back a plain DevTimer.
	 */
	public DevTimer(DevTimer src) {
		this.id = src.id;
		this.enable = src.enable;
		this.week = src.week;
		this.hour = src.hour;
		this.minute = src.minute;
		this.onoff = src.onoff;
	}
    /**
     * A result of -1 is the default for timers that cannot be deleted or modified.
     */
    public int del(int h) {return -1;}
    public int modify(int h) {return -1;}
    /**
     * The map keys match the field names, with primitives boxed.
     */
    public Map<String,Object> generateMap() {
    	Map<String, Object> map =  new HashMap<String,Object>();
		
		map.put("hour", hour);
		map.put("minute", minute);
		map.put("week", week);
		map.put("enable", enable);
		map.put("onoff", onoff);
		map.put("id", id);
		return map;
    }

	@Override
	public DevTimer clone() {
		return new DevTimer(this);
	}
    
	@Override
	public int compareTo(DevTimer arg0) {
		// Compares minutes since midnight and ignores week, enable and id. So 07:30 (450) sorts
		// before 08:00 (480), and two timers at the same time compare equal.
		int curTime = hour * 60 + minute;
		int dstTime = arg0.hour * 60 + arg0.minute;
		if(curTime > dstTime)
			return 1;
		else if(curTime == dstTime)
			return 0;
		else
			return -1;
	}

	public String getRepeatDesc(Context ctx) {
		return TimeUtils.getWeek(week, ctx);
	}
	public String getOnDesc(Context ctx) {
		return "";
	}
	public String getOffDesc(Context ctx) {
		return "";
	}
	public String getEditOnDesc(Context ctx) {
		return getOnDesc(ctx);
	}
	public String getEditOffDesc(Context ctx) {
		return getOffDesc(ctx);
	}
	public String getAction(Context ctx)
	{
		if(onoff)
			return ctx.getString(R.string.timer_on);
		else 
			return ctx.getString(R.string.timer_off);
	}
	public String getTimerDesc(Context ctx) {return String.format("%02d:%02d", hour, minute);}

	public String getRepeatDescV2(Context context) {
		String weektxt[] = {
			context.getString(R.string.week_sun),
			context.getString(R.string.week_mon),
			context.getString(R.string.week_tues),
			context.getString(R.string.week_wedn),
			context.getString(R.string.week_thur),
			context.getString(R.string.week_fri),
			context.getString(R.string.week_sat)
		};

		String ret = context.getString(R.string.week);
		// Bit n stands for day n, with 0 as Sunday. So 127 sets all seven bits, 62 sets Monday
		// through Friday, and 65 sets Sunday and Saturday; each of these maps to a single phrase.
		if (this.week == 0)
			return context.getString(R.string.timer_week_no_day);
		else if (this.week == 127)
			return context.getString(R.string.timer_week_every_day);
		else if (this.week == 62)
			return context.getString(R.string.timer_week_workday);
		else if (this.week == 65)
			return context.getString(R.string.timer_week_weekend);
		else {
			// list days starting from Monday, Sunday last
			for (int i = 0; i < 7; ++i) {
				// i runs from 0 to 6 but offset runs from 1 to 6 and then 0, so Sunday is listed
				// last.
				int offset = i + 1;
				if (offset == 7)
					offset = 0;
				if ((this.week & ((1) << offset)) > 0)
					ret += weektxt[offset] + " ";
			}
			// Drops the trailing space. For example, week 10 (bits 1 and 3) yields the week prefix
			// followed by the Monday and Wednesday names.
			ret = ret.substring(0, ret.length() - 1);
		}
		return ret;
	}
}
