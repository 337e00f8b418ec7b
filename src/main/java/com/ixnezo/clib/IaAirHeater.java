package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * Heater state as read from the device. temp is in tenths of a degree, time in minutes; gear is
 * 1 (low) to 3 (high), mode takes the MODE_* values.
 */
public class IaAirHeater {
	public static final int MODE_SLEEP = 1;
	public static final int MODE_SAVE = 2;
	public static final int MODE_COMFORT = 3;
	public static final int MODE_FASTHOT = 4;

	public boolean onoff;
	public int gear;
	public int mode;
	public int temp;
	public int power;
	public int time;

	public int getModeImg() {
		switch (mode) {
		case MODE_SLEEP:
			return R.drawable.appli_air_heater_sleep;
		case MODE_SAVE:
			return R.drawable.appli_air_heater_save;
		case MODE_FASTHOT:
			return R.drawable.appli_air_heater_quick;
		default:
			return R.drawable.appli_air_heater_comfort;
		}
	}

	public String getModeDesp(Context context) {
		switch (mode) {
		case MODE_SLEEP:
			return context.getString(R.string.appli_airheater_mode_sleep);
		case MODE_SAVE:
			return context.getString(R.string.appli_airheater_mode_save);
		case MODE_COMFORT:
			return context.getString(R.string.appli_airheater_mode_comfot);
		case MODE_FASTHOT:
			return context.getString(R.string.appli_airheater_mode_fasthot);
		default:
			return context.getString(R.string.appli_airheater_mode_no);
		}
	}

	public String getGearDesp(Context context) {
		switch (gear) {
		case 2:
			return context.getString(R.string.appli_mid);
		case 3:
			return context.getString(R.string.appli_hi);
		default:
			return context.getString(R.string.appli_low);
		}
	}
}
