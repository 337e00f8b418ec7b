package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * Oil heater state as read from the device. Temperatures are whole degrees, times in minutes
 * (time_on counts down to power off, time to power on); gear is 2 (low) to 4 (high), mode takes
 * the MODE_* values.
 */
public class IaAirHeaterYcyt {
	public static final int MODE_COMFORT = 1;
	public static final int MODE_FASTHOT = 2;
	public static final int MODE_SLEEP = 3;
	public static final int MODE_SAVE = 4;
	public static final int MODE_TEMPER = 5;

	public boolean onoff;
	public int mode;
	public int gear;
	public int set_temp;
	public int cur_temp;
	public int time_on;
	public int time;

	public int getModeImg() {
		switch (mode) {
		case MODE_FASTHOT:
			return R.drawable.appli_air_heater_quick;
		case MODE_SLEEP:
			return R.drawable.appli_air_heater_sleep;
		case MODE_SAVE:
			return R.drawable.appli_air_heater_save;
		case MODE_TEMPER:
			return R.drawable.appli_air_heater_temper;
		default:
			return R.drawable.appli_air_heater_comfort;
		}
	}

	public String getModeDesp(Context context) {
		switch (mode) {
		case MODE_COMFORT:
			return context.getString(R.string.appli_airheater_mode_comfot);
		case MODE_FASTHOT:
			return context.getString(R.string.appli_airheater_mode_fasthot);
		case MODE_SLEEP:
			return context.getString(R.string.appli_airheater_mode_sleep);
		case MODE_SAVE:
			return context.getString(R.string.appli_airheater_mode_save);
		case MODE_TEMPER:
			return context.getString(R.string.appli_airheater_mode_temper);
		default:
			return context.getString(R.string.appli_airheater_mode_no);
		}
	}

	public String getGearDesp(Context context) {
		switch (gear) {
		case 3:
			return context.getString(R.string.appli_mid);
		case 4:
			return context.getString(R.string.appli_hi);
		default:
			return context.getString(R.string.appli_low);
		}
	}
}
