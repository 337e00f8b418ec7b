package com.ixnezo.clib;

/**
 * Last alarm of an RF door sensor or lock. info_type 0 = door open/close (value 1 = opened),
 * 1 = vibration; time_stamp in UTC seconds, 0 when no alarm has been recorded.
 */
public class RFDoorAlarmInfo {
	public byte info_type;
	public byte value;
	public int time_stamp;
}
