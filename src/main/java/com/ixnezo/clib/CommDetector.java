package com.ixnezo.clib;

/**
 * Common detector (sos, smoke, water, gas, co sensors) held in an RF slave's dev_priv_data.
 */
public class CommDetector {
	public CommDetectorStat stat;
	public CommDetectorAlarmTime alarm_time;
	public CommDetectorHistory[] his;
	public CommDetectorAlarm alarm_info;
}
