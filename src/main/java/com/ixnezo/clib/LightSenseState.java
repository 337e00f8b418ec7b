package com.ixnezo.clib;

/**
 * Light sensor reading. battery is in percent; values above 100 are charging codes (103 = low).
 * light_level is the 1..10 brightness step, light_val the measured lux.
 */
public class LightSenseState {
	public int battery;
	public int light_level;
	public int light_val;
}
