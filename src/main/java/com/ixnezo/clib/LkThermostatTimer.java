package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * Linkon thermostat timer: besides the common timer fields it carries the temperature in tenths
 * of a degree and the wind, running and scene modes, indexes into R.array.linkon_wind,
 * linkon_mode and linkon_scene.
 */
public class LkThermostatTimer extends CommTimer {
	public short tmp;
	public byte wind_speed;
	public byte run_mode;
	public byte scene_mode;

	public LkThermostatTimer() {
		super();
		// 新建定时器默认26度
		tmp = 260;
	}

	public String getTemp(Context c) {
		return MyUtils.getDisplayTemp(c, tmp / 10.0f) + MyUtils.getTempUintString(c);
	}

	public String getWindSpeed(Context c) {
		return getArrayItem(c, R.array.linkon_wind, wind_speed);
	}

	public String getRunningMode(Context c) {
		return getArrayItem(c, R.array.linkon_mode, run_mode);
	}

	public String getWorkMode(Context c) {
		return getArrayItem(c, R.array.linkon_scene, scene_mode);
	}

	private static String getArrayItem(Context c, int arrayId, int index) {
		String[] items = c.getResources().getStringArray(arrayId);
		if (index < 0 || index >= items.length) {
			return "";
		}
		return items[index];
	}
}
