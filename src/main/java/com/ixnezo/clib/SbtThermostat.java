package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * Thermostat state. mode and fan_speed 0..3, auto_mode 1 = smart program; room_temp in tenths
 * of a degree, the other temperatures in whole degrees; scm_* is the device clock.
 */
public class SbtThermostat {
	public boolean is_data_valid;
	public boolean onoff;
	public byte temp;
	public byte mode;
	public byte fan_speed;
	public byte auto_mode;
	public int room_temp;
	public byte min_temp;
	public byte max_temp;
	public byte temp_adjust;
	public byte low_temp;
	public byte valve_mode;
	public byte return_temp;
	public boolean is_low_temp_guard;
	public byte scm_weekday;
	public byte scm_hour;
	public byte scm_min;
	public byte scm_sec;
	public SbtSmartInfo smart_info;

	public void sbtinfoPrint() {
		Log.Activity.d("sbt onoff=" + onoff + ",temp=" + temp + ",mode=" + mode + ",fan_speed="
				+ fan_speed + ",auto_mode=" + auto_mode + ",room_temp=" + room_temp + ",valid="
				+ is_data_valid);
	}
}
