package com.ixnezo.clib;

/**
 * Parameters of a thermostat (CLib.ClSbtSetParam). Temperatures in whole degrees; temp_adjust
 * is the sensor correction (-5..5); valve_mode 1 = normally open.
 */
public class SbtParam {
	public boolean auto_mode;
	public byte temp_adjust;
	public byte low_temp;
	public byte valve_mode;
	public byte return_temp;
	public boolean is_low_temp_guard;
	public byte max_temp;
	public byte min_temp;
}
