package com.ixnezo.clib;

/**
 * Working state sent to a thermostat (CLib.ClSbtCtrlStat).
 */
public class SbtCtrlWork {
	public boolean onoff;
	public byte temp;
	public byte mode;
	public byte fan_speed;
}
