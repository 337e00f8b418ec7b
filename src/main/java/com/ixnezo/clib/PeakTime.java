package com.ixnezo.clib;

/**
 * A peak or valley tariff period: start minute of the day and length in minutes.
 */
public class PeakTime {
	public int begin_minute;
	public int last_minute;
}
