package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * Water heater state as read from the device. capactity is 1 (half tank) or 2 (full tank);
 * temperatures are whole degrees, timer in minutes.
 */
public class IaWaterHeater {
	public boolean work;
	public int temp_set;
	public int temp_current;
	public int capactity;
	public int power;
	public int timer;

	public String getCapDesp(Context context) {
		if (capactity == 2) {
			return context.getString(R.string.appli_water_cap_full);
		}
		return context.getString(R.string.appli_water_cap_half);
	}
}
