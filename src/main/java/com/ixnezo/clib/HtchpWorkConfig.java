package com.ixnezo.clib;

/**
 * Work parameters of a heat pump. sysfunc is a bit set of system functions (bit0..bit3).
 */
public class HtchpWorkConfig {
	public int fan_mode;
	public int return_diff_temp;
	public int heat_defrost_circle;
	public int start_heat_defrost_temp;
	public int stop_heat_defrost_temp;
	public int stop_heat_defrost_time;
	public int backlight_delay_time;
	public int sysfunc;
	public boolean return_cold_switch;
	public byte eheat_value;
}
