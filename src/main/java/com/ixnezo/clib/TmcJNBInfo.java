/*
 * Holds a thermostat's reported temperatures, hold times, holiday settings and weekly schedule,
 * with static setters that each pass their arguments to one CLib control call and return its
 * result code. The setters take the device handle explicitly and never read or write the instance
 * fields.
 */
package com.ixnezo.clib;

public class TmcJNBInfo {

	public final static int JT_MODE_OFF = 0;
	public final static int JT_MODE_DEFORST = 1;		// 除霜模式
	public final static int JT_MODE_HOLD_COMFORTABLE = 2;		// 保持舒适
	public final static int JT_MODE_HOLD_ECONOMY = 3;	// 保持节能
	public final static int JT_MODE_AUTO = 4;			// 自动模式
	public final static int JT_MODE_HOLIDAY =5;		// 假日模式
	/**
	 * One past the last mode value, usable as an upper bound when looping over or checking modes.
	 */
	public final static int JT_MODE_MAX = 6;
	
	/**
	 * Setpoint range 5 to 30; the setters pass temperatures through without checking it.
	 */
	public final static int JNB_TEMP_MIN = 5;
	public final static int JNB_TEMP_MAX = 30;
	
	public int env_temperature;			// 环境温度
	public int comfort_temperaute;		// 舒适温度
	public int economic_temperature;	// 节能温度
	public int temp_temperature;		// 临时温度
	public int vacation_temperature;	// 假日温度
	
	public int comfort_hold_time;		// 舒适保持时长
	public int economic_hold_time;		// 节能保持时长
	public int vacation_days;			// 假日天数
	public int vacation_remain_days;
	public int[] scheduler;				// 每周调度
	
	public int work_status;

	public static int SetTmcHoldTime(int handle, int mode, int time) {
		return CLib.ClCtrlTmcJNBHoldTime(handle, mode, time);
	}

	public static int SetTmcHolidaydays(int handle, int days, int temp) {
		return CLib.ClCtrlTmcJNBHolidaydays(handle, days, temp);
	}

	public static int SetTmcMode(int handle, int mode) {
		return CLib.ClCtrlTmcJNBMode(handle, mode);
	}

	public static int SetTmcOnoff(int handle, boolean onoff) {
		return CLib.ClCtrlTmcJNBOnoff(handle, onoff);
	}

	public static int SetTmcParam(int handle, int comfortTemp, int economicTemp) {
		return CLib.ClCtrlTmcJNBParam(handle, comfortTemp, economicTemp);
	}

	public static int SetTmcScheduler(int handle, int[] scheduler) {
		return CLib.ClCtrlTmcJNBScheduler(handle, scheduler);
	}

	public static int SetTmcTemp(int handle, int temp) {
		return CLib.ClCtrlTmcJNBTemp(handle, temp);
	}
	
}
