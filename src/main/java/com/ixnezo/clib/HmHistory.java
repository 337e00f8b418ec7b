package com.ixnezo.clib;

/**
 * One hourly history point of a temperature-humidity sensor; 127 means no data.
 */
public class HmHistory {
	public byte temp;
	public byte hum;
}
