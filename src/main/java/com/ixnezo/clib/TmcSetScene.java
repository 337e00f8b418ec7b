package com.ixnezo.clib;

/**
 * Temperature and gear of one scene of a heater controller; set_tmp 0 means not set.
 */
public class TmcSetScene {
	public int set_tmp;
	public int gear;
}
