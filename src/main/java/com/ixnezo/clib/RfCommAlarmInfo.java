package com.ixnezo.clib;

/**
 * Common alarm record of an RF slave: alarm type, its value (for unlock alarms the user id in
 * the low 16 bits) and record_time in UTC seconds.
 */
public class RfCommAlarmInfo {
	public int type;
	public int value;
	public int record_time;
}
