package com.ixnezo.clib;

/**
 * A message of the car air plug; time is in seconds.
 */
public class CarAlarm {
	public int id;
	public int time;
}
