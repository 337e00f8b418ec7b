package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * Gas water heater state as read from the device. mode is 1..5 (auto, bath, dishes, vegetables,
 * clothes), fire_level 0 means all burners; count is the water used in litres.
 */
public class IaWaterHeaterA9 {
	public boolean work;
	public boolean wind_on;
	public boolean fire_on;
	public boolean is_first;
	public boolean little_on;
	public boolean large_on;
	public boolean is_t1;
	public boolean is_t2;
	public int temp_set;
	public int temp_current;
	public int mode;
	public int fire_level;
	public int count;
	public int gas;

	public String getMode(Context context) {
		switch (mode) {
		case 2:
			return context.getString(R.string.appli_water_a9_mode_bath);
		case 3:
			return context.getString(R.string.appli_water_a9_mode_dishes);
		case 4:
			return context.getString(R.string.appli_water_a9_mode_vwge);
		case 5:
			return context.getString(R.string.appli_water_a9_mode_cloth);
		default:
			return context.getString(R.string.appli_water_a9_mode_auto);
		}
	}

	public String getFireMode(Context context) {
		if (fire_level <= 0) {
			return context.getString(R.string.appli_water_a9_fire_all);
		}
		return String.valueOf(fire_level);
	}
}
