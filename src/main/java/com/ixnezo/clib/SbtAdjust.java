package com.ixnezo.clib;

/**
 * Clock setting of a thermostat (CLib.ClSbtAdjustScmTime); scm_weekday is 1..7.
 */
public class SbtAdjust {
	public byte scm_weekday;
	public byte scm_hour;
	public byte scm_min;
	public byte scm_sec;
}
