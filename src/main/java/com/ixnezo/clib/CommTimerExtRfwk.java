/*
 * Timer subclass with a mode byte and a whole-degree temperature byte. It overrides CommTimer's
 * empty temperature and mode hooks so callers can read and set them, with a 16 to 30 range. clone
 * keeps the subclass, and the list text adds the mode name and temperature for types other than on
 * and period.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtRfwk extends CommTimer {
	public byte mode;
	public byte tmp;
	public CommTimerExtRfwk() {
	}
	
	/**
	 * New timers default to mode 0, shown as auto, and 26 degrees, on top of the base start time
	 * and duration.
	 */
	public CommTimerExtRfwk(int type) {
		super(type);
		this.mode = 0;
		tmp = 26;
	}
	
	public CommTimerExtRfwk(CommTimerExtRfwk c) {
		super(c);
		this.mode = c.mode;
		this.tmp = c.tmp;
	}
	
	public String getListTimerOnDesc(Context c) {
		String value = "";
        if(type==UT_TYPE_ON||type==UT_TYPE_PERIOD_ONOFF) {
            value = " "+ c.getString(R.string.plug_power_on);
        } else {
            value = " "+ c.getString(R.string.plug_power_on) + " " + getModeName(c) + " " + getTempStr(c);
        }
		return value;
	}
	
	public String getModeName(Context c) {
        return c.getString(getStringIdByMode(mode));
    }
	
	public String getTempStr(Context c) {
        StringBuffer tmp;
        // Unlike the heating timer, the display value is printed with String.valueOf, not
        // formatted to one decimal.
        tmp = new StringBuffer(String.valueOf(MyUtils.getDisplayTemp(c, this.tmp)));
        tmp.append(MyUtils.getTempUintString(c));
        return tmp.toString();
    }
	
	public int getCurTempVal() {
    	return tmp;
    }
    public int getMaxTempVal() {
    	return 30;
    }
    public int getMinTempVal() {
    	return 16;
    }
    public byte getTimerMode() {
    	return mode;
    }
    public void setCurTempVal(int val) {
    	tmp = (byte)val;
    }
    public void setTimerMode(byte mode) {
    	this.mode = mode;
    }
    
    public CommTimer clone() {
    	return new CommTimerExtRfwk(this);
    }
    
	/**
	 * Modes 0 to 4 map to their own labels; any other value falls back to the auto label.
	 */
	public static int getStringIdByMode(byte value){
		int strid = R.string.eq_air_btn_auto;
		switch (value) {
		case 0:
			strid = R.string.eq_air_btn_auto;
			break;
		case 1:
			strid = R.string.eq_air_btn_cold;
			break;
		case 2:
			strid = R.string.eq_air_btn_hum;
			break;
		case 3:
			strid = R.string.eq_air_btn_wind;
			break;
		case 4:
			strid = R.string.eq_air_btn_hot;
			break;
		}
		return strid;
	}
}
