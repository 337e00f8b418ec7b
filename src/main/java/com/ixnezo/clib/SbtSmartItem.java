package com.ixnezo.clib;

/**
 * One time point of a thermostat smart day: from hour on, keep temp degrees.
 */
public class SbtSmartItem {
	public byte hour;
	public byte temp;
}
