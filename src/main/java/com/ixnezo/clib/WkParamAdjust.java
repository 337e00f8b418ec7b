package com.ixnezo.clib;

/**
 * Code adjustments of an air plug remote: on and off share one code, all fan speeds share one
 * code, fan speeds are in reverse order.
 */
public class WkParamAdjust {
	public boolean is_same_onoff_code;
	public boolean is_same_fan;
	public boolean is_fan_speed_opposite;
}
