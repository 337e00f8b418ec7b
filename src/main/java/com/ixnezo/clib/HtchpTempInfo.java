package com.ixnezo.clib;

/**
 * Measured values of a heat pump. Temperatures carry an offset of 30 (value - 30 is degrees).
 */
public class HtchpTempInfo {
	public int inwater_temp;
	public int outwater_temp;
	public int env_temp;
	public int coil_temp;
	public int tankbottom_temp;
	public int heat_capacity;
	public int heat_time;
	public int saving_power;
}
