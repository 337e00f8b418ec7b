package com.ixnezo.clib;

/**
 * Alarm times of a detector: time[0] is when the current alarm ends (seconds), time[2] the alarm
 * duration in seconds.
 */
public class CommDetectorAlarmTime {
	public int[] time;
}
