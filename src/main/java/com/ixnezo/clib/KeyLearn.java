package com.ixnezo.clib;

/**
 * State of an infrared key learn (CLib.ClKeyLearnGetStat): seconds left, the last error and the
 * allowed range of the pulse-width adjustment.
 */
public class KeyLearn {
	public boolean is_narrow_plus_width;
	public int remain_time;
	public int last_error;
	public int max_ajust_value;
	public int min_ajust_value;
}
