/*
 * Holds a wall-hung boiler's reported state (power and working flags, heating and water
 * temperatures, water pressure, fault code and timer) and offers static wrappers that forward
 * control requests to the native library with a device handle. The constants give the temperature
 * and pressure limits and a timer layout of 7 days with 8 sections each. The wrappers do not check
 * arguments against these limits themselves.
 */
package com.ixnezo.clib;

public class ChiffoWall
{
	public static final int CHIFFO_TIMER_DAYS_CNT = 7;
	public static final int CHIFFO_TIMER_SECTION_PER_DAY = 8;

	public static final int CHIFFO_TEMPER_HEATER_MAX = 60;
	public static final int CHIFFO_TEMPER_HEATER_MIN = 25;
	public static final int CHIFFO_TEMPER_HEATER_RADITOR_MAX = 80;
	public static final int CHIFFO_TEMPER_HEATER_RADITOR_MIN = 30;
	public static final int CHIFFO_TEMPER_WATER_MAX = 65;
	public static final int CHIFFO_TEMPER_WATER_MIN = 35;
	public static final int CHIFFO_WATERPERSS_LEGAL_MAX_100 = 300;
	public static final int CHIFFO_WATERPERSS_LEGAL_MIN_100 = 100;
	
	public boolean is_on;
	
	public boolean is_radiator_working;
	
	public boolean is_floor_heat_working;
	
	public boolean is_heater_mode_on;
	
	public boolean is_water_mode_on;
	
	public boolean is_water_working; 
	
	public boolean is_pump_working;
	
	public boolean is_fire_working;
	
	public boolean is_fan_working;
	
	public int heater_current_temp;
	
	public int heater_setting_temp;
	
	public int water_current_temp;
	
	public int water_setting_temp;
	
	public int cur_water_pressure;
	
	public int fault_code;
	
	public int next_heat_time;
	
	public ChiffoDayTimer timer_info[];
	
	/**
	 * Steps the water-mode temperature; the boolean selects the direction and is passed through
	 * unchanged.
	 */
	public static int ChiffoCtrlDecWaterModeTemper(int handle, boolean isIncresed)
	{
		return CLib.ClChiffoCtrlDecWaterModeTemper(handle, isIncresed);
	}
	
	public static int ChiffoCtrlDecHeaterModeTemper(int handle, boolean isIncresed)
	{
		return CLib.ClChiffoCtrlDecHeaterModeTemper(handle, isIncresed);
	}
	
	public static int ChiffoCtrlOnOff(int handle, boolean isOn)
	{
		return CLib.ClChiffoCtrlOnoff(handle, isOn);
	}
	
	public static int ChiffoCtrlHeaterModeTemp(int handle, int val)
	{
		return CLib.ClChiffoCtrlHeaterModeTemp(handle, val);
	}
	
	public static int ChiffoCtrlWaterModeTemp(int handle, int val)
	{
		return CLib.ClChiffoCtrlWaterModeTemp(handle, val);
	}
	
	public static int ChiffoCtrlMode(int handle, boolean heater_mode, boolean isOn)
	{
		return CLib.ClChiffoCtrlMode(handle, heater_mode, isOn);
	}
	
	/**
	 * Sends the sections for one day; like every wrapper here it returns the native result code as
	 * is.
	 */
	public static int ChiffoCtrlTimer(int handle, ChiffoSectionTimer section[], int day)
	{
		return CLib.ClChiffoCtrlTimer(handle, section, day);
	}
	
	/**
	 * Asks the native side to refresh the stored timer for the given day.
	 */
	public static int ChiffoRefreshTimerByDay(int handle, int day)
	{
		return CLib.ClChiffoRefreshTimerByDay(handle, day);
	}
	

}
