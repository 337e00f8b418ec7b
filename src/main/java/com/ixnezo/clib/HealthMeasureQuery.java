package com.ixnezo.clib;

/**
 * Asks for a member's measurements of kind hdt between begin_time and end_time (seconds).
 */
public class HealthMeasureQuery {
	public int fm_id;
	public int hdt;
	public int begin_time;
	public int end_time;
}
