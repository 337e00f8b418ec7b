package com.ixnezo.clib;

/**
 * State of the car air plug, held in CommUdpInfo.device_info; on_keep_time is in minutes.
 */
public class CarInfo {
	public boolean on;
	public int temp;
	public int on_keep_time;
	public String debug_info;	//空格分隔的调试信息
	public CarAlarm[] car_alarm;
}
