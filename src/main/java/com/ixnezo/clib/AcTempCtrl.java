package com.ixnezo.clib;

/**
 * Smart temperature control of an air conditioner: between begin_hour and end_hour on the days in
 * week, the device keeps the room between temp_min and temp_max in the given mode.
 */
public class AcTempCtrl {
	public boolean enable;
	public byte mode;
	public byte temp_min;
	public byte temp_max;
	public byte week;		//bit0->周日...bit6->周六
	public byte begin_hour;
	public byte end_hour;
}
