package com.ixnezo.clib;

/**
 * Air cleaner state as read from the device. temp is in tenths of a degree, rh in percent,
 * timer in minutes.
 */
public class IaAirCleaner {
	public boolean onoff;
	public boolean anion;
	public boolean ultra;
	public int speed;
	public int pm25;
	public int temp;
	public int rh;
	public int power;
	public int timer;
}
