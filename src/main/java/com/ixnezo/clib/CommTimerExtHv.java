/*
 * Heating timer subclass that keeps each temperature as an integer byte plus a tenths byte: tmp
 * for on timers and a start and end pair for period timers, with max and min pairs copied
 * alongside. The description methods choose between plain on or off text and text with a
 * temperature, using isSimpleTimer and isTimerOff to spot sentinel values. Each temperature string
 * is built the same way: combine the two bytes, pass the result through MyUtils.limitalue with the
 * HeatingValveStat bounds, convert it with MyUtils.getDisplayTemp, format it to one decimal and
 * append the unit string.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtHv extends CommTimer {
	public byte tmp_int, tmp_dec, max_tmp_int, max_tmp_dec, min_tmp_int, min_tmp_dec;
	public byte start_tmp_int, start_tmp_dec, end_tmp_int, end_tmp_dec;
	public static final int UT_TIMER_HT_ONOFF = 1;
	public static final int UT_TIMER_HT_DURATION = 3;
	public static final int UT_TIMER_HT_CONST_TMP = 6;
	/**
	 * As a signed byte this is -1, so the temperature bytes must hold -1 to match it.
	 */
	public static final byte SIMPLE_TEMP_VALUE = (byte) 255;


	public CommTimerExtHv(){

	}
	public CommTimerExtHv(CommTimerExtHv src) {
		this.tmp_int = src.tmp_int;
		this.tmp_dec = src.tmp_dec;
		this.start_tmp_int = src.start_tmp_int;
		this.start_tmp_dec = src.start_tmp_dec;
		this.end_tmp_int = src.end_tmp_int;
		this.end_tmp_dec = src.end_tmp_dec;
		this.max_tmp_int = src.max_tmp_int;
		this.max_tmp_dec = src.max_tmp_dec;
		this.min_tmp_int = src.min_tmp_int;
		this.min_tmp_dec = src.min_tmp_dec;
	}

	/**
	 * Only a period timer with real temperatures appends the end temperature; every other case
	 * gives plain power-off text.
	 */
	public String getListTimerOffDesc(Context c) {
		String value = "";
		if(type == UT_TYPE_PERIOD_ONOFF) {
			if(isSimpleTimer()) {
				value = " " + c.getString(R.string.timer_poweroff);
			} else {
				value = " "+c.getString(R.string.timer_poweroff) + " " + getPeridEndTemp(c);
			}
		} else {
			value = " "+c.getString(R.string.timer_poweroff);
		}
		return value;
	}
	public String getListTimerOnDesc(Context c) {
		String value = "";
		if(type==UT_TYPE_ON) {
			// Checked before isSimpleTimer, so an on timer whose temperature equals
			// HEATING_TEMP_MIN is listed as power off.
			if(isTimerOff()) {
				value = " "+c.getString(R.string.timer_poweroff);
			} else if(isSimpleTimer()) {
				value = " "+c.getString(R.string.timer_poweron);
			} else {
				value = " "+c.getString(R.string.timer_poweron) + " " +getTempStr(c);
			}
		} else if(type == UT_TYPE_PERIOD_ONOFF) {
			if(isSimpleTimer()) {
				value = " "+c.getString(R.string.timer_poweron);
			} else {
				value = " "+c.getString(R.string.timer_poweron) + " " + getPeridStartTemp(c);
			}
		} else {
			value = " "+c.getString(R.string.timer_poweron);
		}
		return value;
	}

	public String getAction(Context c) {
		// Types other than on and period return a single space rather than an empty string.
		String value = " ";
		if(type == UT_TYPE_ON) {
			if(isTimerOff()) {
				value = c.getString(R.string.timer_off);
			} else {
				value = c.getString(R.string.heating_temp)+":"+getTempStr(c);
			}
		} else if(type == UT_TYPE_PERIOD_ONOFF) {
			value = c.getString(R.string.heating_temp)+":"+getPeridStartTemp(c)+"/"+c.getString(R.string.heating_temp)+":"+getPeridEndTemp(c);
		}
		return value;
	}

	public String getPeridStartTemp(Context c) {
		// The tenths byte is scaled and added, e.g. 21 and 5 give 21.5. The lower bound passed is
		// HEATING_TEMP_MIN plus HEATING_TEMP_STUP.
		float temp = start_tmp_int + start_tmp_dec/10.0f;
		temp = MyUtils.limitalue((HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP), HeatingValveStat.HEATING_TEMP_MAX, temp);
		float displayTemp = MyUtils.getDisplayTemp(c,temp);
		String displayTempFormat =  MyUtils.getFormat(displayTemp, 1).toString();
		return displayTempFormat+MyUtils.getTempUintString(c);
	}

	public String getPeridEndTemp(Context c) {
		float temp = end_tmp_int + end_tmp_dec/10.0f;
		temp = MyUtils.limitalue((HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP), HeatingValveStat.HEATING_TEMP_MAX, temp);
		float displayTemp = MyUtils.getDisplayTemp(c,temp);
		String displayTempFormat =  MyUtils.getFormat(displayTemp, 1).toString();
		return displayTempFormat+MyUtils.getTempUintString(c);
	}

	/**
	 * timerType is checked against UT_TYPE_ON and UT_TIMER_HT_DURATION (3); any other value
	 * returns an empty string.
	 */
	public String getTempStr(Context c, byte timerType) {
		String value = "";
		if(timerType == UT_TYPE_ON) {
			value = getTempStr(c);
		} else if(timerType == UT_TIMER_HT_DURATION) {
			value = getPeridStartTemp(c) + "~" + getPeridEndTemp(c);
		}
		return value;
	}
	public String getTempStr(Context c) {
		float temp = tmp_int + tmp_dec/10.0f;
		temp = MyUtils.limitalue((HeatingValveStat.HEATING_TEMP_MIN+HeatingValveStat.HEATING_TEMP_STUP), HeatingValveStat.HEATING_TEMP_MAX, temp);
		float displayTemp = MyUtils.getDisplayTemp(c,temp);
		String displayTempFormat =  MyUtils.getFormat(displayTemp, 1).toString();
		return displayTempFormat+MyUtils.getTempUintString(c);
	}
	
	public boolean isSimpleTimer() {
		// True when tmp holds the sentinel pair, or when start holds it and end equals
		// HEATING_TEMP_MIN split into its integer part and its tenths digit.
		return (tmp_int == SIMPLE_TEMP_VALUE && tmp_dec == SIMPLE_TEMP_VALUE) || (start_tmp_int == SIMPLE_TEMP_VALUE && start_tmp_dec == SIMPLE_TEMP_VALUE 
				&& end_tmp_int == (byte)HeatingValveStat.HEATING_TEMP_MIN && end_tmp_dec == (byte)((HeatingValveStat.HEATING_TEMP_MIN*10)%10));
	}
	public boolean isTimerOff() {
		// The list and action text treat an on timer set to exactly the minimum temperature as an
		// off action.
		return tmp_int == (byte)HeatingValveStat.HEATING_TEMP_MIN && tmp_dec == (byte)((HeatingValveStat.HEATING_TEMP_MIN*10)%10);
	}
}
