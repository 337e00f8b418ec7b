/*
 * Mirrors the status of a heating controller and turns each control request into one native CLib
 * call keyed by the user handle. Most ctrl methods send the value already held in a field
 * (is_auto_sync, eco_mode, speed, self_learn, mode), so a caller sets that field first and then
 * calls the method. ctrlOff, ctrlTemp and settingTimer take their value as an argument instead.
 * Every method returns the native result code unchanged.
 */
package com.ixnezo.clib;

public class TeLinHeating {

	public static final int TLH_M_HAND = 0;
	public static final int TLH_M_PROGRAM = 1;
	//enum{
	public static final int MIN_TEMP = 5;
	public static final int MAX_TEMP = 35;
	//}

	public boolean is_data_valid;
	public boolean onoff;
	public boolean time_on;
	public boolean charge_enable;
	public byte mode;
	public byte temp;
	public byte speed;
	public boolean fan_under_control;
	public boolean is_auto_sync;
	public boolean eco_mode;
	public boolean self_learn;
	public byte hot_valve_stat;
	public byte cool_valve_stat;
	public int dev_time ;
	public int local_update_time ;
	public TelinTimerItem[] time;
	public int high_gear_time;
	public int high_gear_time_cal;
	public int mid_gear_time;
	public int low_gear_time;
	public short room_temp;
	public byte  valve_stat;
	public final static int VALVE_STAT_OPEN = 1;

	public short state;
	public short lock_flags;
	public short charge_factor_low;
	public short charge_factor_mid;
	
	public short temp_bandwidth;

	public int ctrlAutoSync(int UserHandle)
	{
		return CLib.ClTelinCtrlAutoSync(UserHandle, is_auto_sync);
	}
	public int ctrlEco(int UserHandle)
	{
		return CLib.ClTelinCtrlEco(UserHandle, eco_mode);
	}
	public int ctrlFanSpeed(int UserHandle)
	{
		return CLib.ClTelinCtrlFanSpeed(UserHandle, speed);
	}
	public int ctrlLearn(int UserHandle)
	{
		return CLib.ClTelinCtrlLearn(UserHandle, self_learn);
	}
	public int ctrlMode(int UserHandle)
	{
		return CLib.ClTelinCtrlMode(UserHandle,  mode);
	}
	public int ctrlOff(int UserHandle, boolean isoff)
	{
		return CLib.ClTelinCtrlOff(UserHandle, isoff);
	}
	public int ctrlRefreshDevTime(int UserHandle)
	{
		return CLib.ClTelinCtrlRefreshDevTime(UserHandle);
	}
	public int ctrlSync(int UserHandle)
	{
		return CLib.ClTelinCtrlSync(UserHandle);
	}
	public int ctrlTemp(int UserHandle, byte t)
	{
		return CLib.ClTelinCtrlTemp(UserHandle, t);
	}

	public int settingTimer(int UserHandle, TelinTimerItem[] time)
	{
		return CLib.ClTelinSettingTimer(UserHandle, time);
	}
	
}
