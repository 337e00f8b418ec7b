package com.ixnezo.clib;

/**
 * What the lamp does when power returns. type 1 = always off, 3 = restore the last state.
 */
public class LedeLedOnStat {
	public boolean valid;
	public boolean enable;
	public int type;
}
