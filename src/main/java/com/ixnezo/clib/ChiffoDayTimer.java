package com.ixnezo.clib;

/**
 * The section timers of one day of a Chiffo wall heater.
 */
public class ChiffoDayTimer {
	public ChiffoSectionTimer[] items;
}
