package com.ixnezo.clib;

/**
 * State of a detector; abc_battery is the battery percentage, 103 meaning low.
 */
public class CommDetectorStat {
	public byte abc_battery;
	public boolean is_low_battery;
	public boolean is_alarm;
	public boolean is_alarm_once;
	public boolean is_pause_alarm;
	public boolean is_support_new_history;
}
