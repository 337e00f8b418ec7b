package com.ixnezo.clib;

/**
 * One section of a Chiffo day timer: whether it is on, and its water temperature in degrees.
 */
public class ChiffoSectionTimer {
	public boolean is_enable;
	public int temp;
}
