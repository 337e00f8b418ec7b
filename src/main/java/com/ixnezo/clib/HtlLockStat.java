package com.ixnezo.clib;

/**
 * State of a Hutlon lock: battery percentage, volume (1~4) and language (1~2).
 */
public class HtlLockStat {
	public byte battery;
	public byte vol;
	public byte lang;
}
