package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * Air conditioner state as read from the device. Temperatures are in tenths of a degree except
 * temp, the set temperature in whole degrees; mode takes the MODE_* values.
 */
public class IaAircondition {
	public static final int MODE_AUTO = 0;
	public static final int MODE_HOT = 1;
	public static final int MODE_COLD = 2;
	public static final int MODE_DEDUM = 3;
	public static final int MODE_WIND = 4;

	public boolean onoff;
	public int mode;
	public int temp;
	public int cur_temp;
	public int power;
	public int timer;

	public int getModeImg() {
		switch (mode) {
		case MODE_HOT:
			return R.drawable.appli_air_con_mode_hot;
		case MODE_COLD:
			return R.drawable.appli_air_con_mode_cold;
		case MODE_DEDUM:
			return R.drawable.appli_air_con_mode_hum;
		case MODE_WIND:
			return R.drawable.appli_air_con_mode_wind;
		default:
			return R.drawable.appli_air_con_mode_auto;
		}
	}

	public String getModeDesp(Context context) {
		switch (mode) {
		case MODE_HOT:
			return context.getString(R.string.appli_air_mode_hot);
		case MODE_COLD:
			return context.getString(R.string.appli_air_mode_cold);
		case MODE_DEDUM:
			return context.getString(R.string.appli_air_mode_dedum);
		case MODE_WIND:
			return context.getString(R.string.appli_air_mode_wind);
		default:
			return context.getString(R.string.appli_air_mode_auto);
		}
	}
}
