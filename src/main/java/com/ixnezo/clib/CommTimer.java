/*
 * Models one device timer: an id, an enable flag, a type, a start hour and minute, a weekday
 * bitmask, a duration in minutes and an optional extInfo object. Most methods turn these fields
 * into localized strings through a Context, and the end time is derived from the start plus the
 * duration. The temperature and mode getters and setters are empty hooks here, and
 * CommTimerExtRfwk overrides them. del and modify pass the id or the whole object to CLib with the
 * caller's key and device, and return CLib's int result.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommTimer implements Comparable<CommTimer>{

    public static final int TYPE_ON = 1;
    public static final int TYPE_OFF = 2;
    public static final int TYPE_PERIOD_ONOFF = 3;
    public static final int TYPE_PERIOD_CONSTANT_TEMP = 4;
    public static final int TYPE_PERIOD_TEMP_CURVE = 5;

    public static final byte UT_TYPE_ON = 1;        /* 开机定时器 */
    public static final byte UT_TYPE_OFF = 2;       /* 关机定时器 */
    public static final byte UT_TYPE_PERIOD_ONOFF = 3;
    public static final byte UT_TYPE_ADVANCE_TIMER = 4;
    public static final byte UT_TYPE_ON_ADVANCE_TIMER = 5;

    public byte id;
    public boolean enable;
    public byte type;
    public byte hour;      		//0-23
    public byte min;        	//0-59
    public byte week;           //bit0->周日...bit6->周六
    public short duration;    	//持续时间，单位分钟

    public Object extInfo;

    
    /**
     * Only TYPE_ON and TYPE_OFF have an action label; every other type yields an empty string.
     */
    public String getAction(Context context){
        if(type==TYPE_ON){
            return context.getString(R.string.timer_on);
        }
        if(type==TYPE_OFF){
            return context.getString(R.string.timer_off);
        }
        return "";
    }
    public CommTimer() {

	}
    
    /**
     * An off timer starts one hour from now with duration 0 and stays disabled; any other type
     * starts now, enabled, for 60 minutes. Calendar rolls the hour over, so at 23:30 an off timer
     * gets 00:30.
     */
    public CommTimer(int type) {
    	Calendar tmpCal = Calendar.getInstance(Locale.getDefault());
    	this.type = (byte)type;
    	
    	if (type == TYPE_OFF) {
    		this.duration = 0;
    		Date tmpDate = tmpCal.getTime();
    		tmpDate.setTime(tmpDate.getTime()+60*60*1000);
    		tmpCal.setTime(tmpDate);
    		this.hour = (byte)tmpCal.get(Calendar.HOUR_OF_DAY);
    		this.min = (byte)tmpCal.get(Calendar.MINUTE);
    	} else {
			this.hour = (byte)tmpCal.get(Calendar.HOUR_OF_DAY);
    		this.min = (byte)tmpCal.get(Calendar.MINUTE);
    		this.enable = true;
    		this.duration = 60;
		}
    	
	}
    
    public CommTimer(CommTimer timer) {
		this.id = timer.id;
		this.enable = timer.enable;
		this.type = timer.type;
		this.hour = timer.hour;
		this.min = timer.min;
		this.week = timer.week;
		this.duration = timer.duration;
		// Only a CommTimerExtZykt extInfo is copied, into a new object; any other extInfo is not
		// carried over.
		if(null != timer.extInfo) {
    		if(timer.extInfo instanceof CommTimerExtZykt) {
    			this.extInfo = new CommTimerExtZykt((CommTimerExtZykt)timer.extInfo);
    		}
    	}
	}
    
    public CommTimer clone() {
    	return new CommTimer(this);
    }
    public String getTimerDesc(Context context){
        return String.format("%02d:%02d",hour, min);
    }

    public String getRepeatDesc(Context context){
        return TimeUtils.getWeek(week, context);
    }

    public String getRepeatDescV2(Context c) {
        String desc = "";
        String[] weeks = {c.getString(R.string.week_sun), c.getString(R.string.week_mon), c.getString(R.string.week_tues),
                c.getString(R.string.week_wedn), c.getString(R.string.week_thur), c.getString(R.string.week_fri),
                c.getString(R.string.week_sat)};
        // Bit 0 is Sunday, so 0b111110 is Monday to Friday and 0b1000001 is Saturday plus Sunday;
        // other masks list the days that are set.
        if(week==0) {
            desc = c.getString(R.string.timer_week_no_day);
        } else if(week == (byte)0b1111111){
            desc = c.getString(R.string.timer_week_every_day);
        } else if(week==(byte)0b111110) {
            desc = c.getString(R.string.timer_week_workday);
        } else if(week==(byte)0b1000001) {
            desc = c.getString(R.string.timer_week_weekend);
        } else {
            desc = c.getString(R.string.week);
            // Monday first, Sunday last
            for(int i=0;i<7;i++) {
                // Maps i 0..5 to bits 1..6 and i 6 to bit 0, so Sunday comes last; e.g. week
                // 0b0000101 gives Tuesday, then Sunday.
                int val = i+1>6?0:i+1;
                if((week&(1 << val))>0) {
                    desc += weeks[val]+" ";
                }
            }
            // Drops the trailing space added after the last day name.
            desc = desc.substring(0, desc.length() - 1);
        }

        return desc;
    }
    public int getCurTempVal() {
    	return 0;
    }
    public int getMaxTempVal() {
    	return 0;
    }
    public int getMinTempVal() {
    	return 0;
    }
    public void setCurTempVal(int val) {
    	
    }
    public String getListTimerOnDesc(Context c) {
        String value;
        // Uses the UT_ constants, which share the values 1 and 3 with TYPE_ON and
        // TYPE_PERIOD_ONOFF. Other types show the mode and temperature only when extInfo is a
        // CommTimerExtZykt.
        if(type==UT_TYPE_ON || type==UT_TYPE_PERIOD_ONOFF) {
            value = " "+ c.getString(R.string.plug_power_on);
        } else {
        	if (extInfo != null && extInfo instanceof CommTimerExtZykt) {
	        	CommTimerExtZykt zyktExt = (CommTimerExtZykt)extInfo;
	            value = " "+ c.getString(R.string.plug_power_on) + " " + zyktExt.getModeName(c) + " " + zyktExt.getTempStr(c);
			} else {
				value = " " + c.getString(R.string.timer_poweron);
			}
            
        }
        return value;
    }

    public String getEditOnDesc(Context c) {
        return getOnDesc(c);
    }

    public String getEditOffDesc(Context c) {
        return getOffDesc(c);
    }
    public String getOnDesc(Context c) {
        return " "+ c.getString(R.string.timer_poweron);
    }
    public String getOffDesc(Context c) {
        return " "+c.getString(R.string.timer_poweroff);
    }
    public boolean isCrossDay() {
        // A timer counts as crossing the day when its end lands exactly on midnight: 23:00 with 60
        // minutes gives 1380 + 60 = 1440.
        return (hour*60+min+duration)>=24*60;
    }
    public String getOffTimeDesc(Context c) {

        return String.format("%02d:%02d", getOffHour(), getOffMin());
    }

    public int getOffHour() {
        // Carries whole hours from min + duration and wraps at 24. E.g. 22:50 plus 80 minutes
        // gives 130 minutes, so 2 hours carry and 24 % 24 = 0; getOffMin gives 10, so the result
        // is 00:10.
        return (int) ((hour + (min + duration) / 60) % 24);
    }

    public int getOffMin() {
        return (min + duration) % 60;
    }

    @Override
    public int compareTo(CommTimer other) {

        // Orders by start minute of the day only, so timers at the same time compare equal
        // whatever their type, weekdays or duration.
        int thisTime = hour * 60 + min;
        int otherTime = other.hour * 60 + other.min;
        if(thisTime>otherTime)
            return 1;
        if(thisTime==otherTime)
            return 0;
        return -1;
    }

    public int del(int aeskey,int defDev){
        return CLib.ClRfTimerDel(aeskey, id, defDev);
    }
    public int modify(int aeskey,int defDev){
        return CLib.ClRfTimerSet(aeskey, this, defDev);
    }
    public byte getTimerMode() {
    	return 0;
    }
    public void setTimerMode(byte mode) {
    	
    }
}
