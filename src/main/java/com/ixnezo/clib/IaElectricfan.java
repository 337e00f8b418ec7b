/*
 * Holds a fan's state and turns its gear into localized text through Android string resources.
 * Gear values 1 to 4 pick the sleep, low, mid and high strings, and the remaining fields are plain
 * state.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class IaElectricfan {
	//wheel item type
	final public static short WHEEL_ITEM_TYPE_FAN_30M = 0x0005;
	
	public static final int ELECTRICFAN_GEAR_SLEEP = 1;
	public static final int ELECTRICFAN_GEAR_LOW = 2;
	public static final int ELECTRICFAN_GEAR_MID = 3;
	public static final int ELECTRICFAN_GEAR_HI = 4;
	
	public int timer;
	/**
	 * Read by both description methods, and expected to be one of the ELECTRICFAN_GEAR constants.
	 */
	public int gear;
	public int power;
	public boolean work;
	public boolean shake;
	
	public String getGearDesp(Context context) {
	    // Starts from the sleep label, so a gear outside 1 to 4, including the default 0, still
	    // shows sleep.
	    String val = context.getString(R.string.appli_fan_gear_sleep);
        switch(gear) {
        case ELECTRICFAN_GEAR_SLEEP:
            val = context.getString(R.string.appli_fan_gear_sleep);
            break;
        case ELECTRICFAN_GEAR_LOW:
            val = context.getString(R.string.appli_fan_gear_low);
            break;
        case ELECTRICFAN_GEAR_MID:
            val = context.getString(R.string.appli_fan_gear_mid);
            break;
        case ELECTRICFAN_GEAR_HI:
            val = context.getString(R.string.appli_fan_gear_hi);
            break;
        }
        return val;
	}
	
	public String getGearCenterDesp(Context context) {
        // Same mapping as getGearDesp but with the desp strings, and unmatched gears again fall
        // back to sleep.
        String val = context.getString(R.string.appli_fan_desp_sleep);
        switch(gear) {
        case ELECTRICFAN_GEAR_SLEEP:
            val = context.getString(R.string.appli_fan_desp_sleep);
            break;
        case ELECTRICFAN_GEAR_LOW:
            val = context.getString(R.string.appli_fan_desp_low);
            break;
        case ELECTRICFAN_GEAR_MID:
            val = context.getString(R.string.appli_fan_desp_mid);
            break;
        case ELECTRICFAN_GEAR_HI:
            val = context.getString(R.string.appli_fan_desp_hi);
            break;
        }
        return val;
    }
}
