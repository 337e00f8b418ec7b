package com.ixnezo.clib;

/**
 * One hour point of an air conditioner temperature curve: hour of day, mode flag and
 * temperature in whole degrees.
 */
public class TempCurve {
	public byte time;
	public byte flag;
	public byte tmp;
}
