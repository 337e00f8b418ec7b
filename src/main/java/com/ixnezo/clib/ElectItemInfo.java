package com.ixnezo.clib;

/**
 * Power used since begin_time (seconds): the whole, a period or the last switch-on.
 */
public class ElectItemInfo {
	public int begin_time;
	public int elec;
}
