/*
 * Holds a fan-coil thermostat's room temperature, scene, mode, power, setpoint, fan gear and scene
 * table, and forwards control requests to CLib by user handle. Each control method takes its value
 * as an argument and returns the native result code without touching the fields. setSceneDesp
 * turns a scene number into display text.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class TmcYLInfo {

	public final static int YL_TS_MODE_FAN = 0;
	public final static int YL_TS_MODE_COOL = 1;
	public final static int YL_TS_MODE_HEAT = 2;
	/**
	 * Each MAX constant is one past its group's last value: modes 0 to 2, function modes 0 to 5,
	 * gears 0 to 3.
	 */
	public final static int YL_TS_MODE_MAX = 3;

	public final static int YL_TS_FUNC_MODE_HAND = 0;
	public final static int YL_TS_FUNC_MODE_PROG = 1;
	public final static int YL_TS_FUNC_MODE_COMF = 2;
	public final static int YL_TS_FUNC_MODE_SAVE = 3;
	public final static int YL_TS_FUNC_MODE_LEAVE = 4;
	public final static int YL_TS_FUNC_MODE_SMART = 5;
	public final static int YL_TS_FUNC_MODE_MAX = 6;
	
	public final static int YL_TS_GEAR_AUTO = 0;
	public final static int YL_TS_GEAR_LOW = 1;
	public final static int YL_TS_GEAR_MIDDLE = 2;
	public final static int YL_TS_GEAR_HIGH = 3;
	public final static int YL_TS_GEAR_MAX = 4;
	
	/**
	 * Setpoint bounds 10 to 30; LOW, MID and DEFAULT all lie inside that range.
	 */
	public final static int YL_TEMP_MIN = 10;
	public final static int YL_TEMP_MAX = 30;
	public final static int YL_TEMP_LOW = 17;
	public final static int YL_TEMP_MID = 24;
	public final static int YL_TEMP_DEFAULT = 23;
	
	public int room_temp;
	public int cur_scene;
	public int work_mode;
	public boolean onoff;
	public int temp;
	public int gear;
	public TmcSetScene[] scene;

	public int YLCtrlOnoff(int UserHandle, boolean onoff){
		return CLib.ClCtrlTmcYLOnoff(UserHandle, onoff);
	}
	public int YLCtrlScene(int UserHandle, int scene, int op){
		return CLib.ClCtrlTmcYLScene(UserHandle, scene, op);
	}
	public int YLCtrlMode(int UserHandle, int mode){
		return CLib.ClCtrlTmcYLMode(UserHandle, mode);
	}
	public int YLCtrlTemp(int UserHandle, int temp, int field){
		return CLib.ClCtrlTmcYLTemp(UserHandle, temp, field);
	}
	public int YLCtrlGear(int UserHandle, int gear, int field){
		return CLib.ClCtrlTmcYLGear(UserHandle, gear, field);
	}
	public int YLCtrlSceneParams(int UserHandle, int scene, int mask, TmcSetScene[] set){
		return CLib.ClCtrlTmcYLTempparams(UserHandle, scene, mask, set);
	}
	public static String setSceneDesp(Context ctx, int scene)
	{
		String str = "";
		
		// Only comfort, save, smart and leave have labels; hand, program and any other value fall
		// to default and return the empty string.
		switch (scene) {
		case YL_TS_FUNC_MODE_COMF:
			str = ctx.getString(R.string.tmc_yl_scene_comfort);
			break;
		case YL_TS_FUNC_MODE_SAVE:
			str = ctx.getString(R.string.tmc_yl_scene_save);
			break;
		case YL_TS_FUNC_MODE_SMART:
			str = ctx.getString(R.string.tmc_yl_scene_smart);
			break;
		case YL_TS_FUNC_MODE_LEAVE:
			str = ctx.getString(R.string.tmc_yl_scene_leave);
			break;
		default:
			break;
		}
		
		return str;
	}
}
