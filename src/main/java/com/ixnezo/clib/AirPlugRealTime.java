package com.ixnezo.clib;

/**
 * Real-time reading of an air plug.
 */
public class AirPlugRealTime {
	public float cur_power;
}
