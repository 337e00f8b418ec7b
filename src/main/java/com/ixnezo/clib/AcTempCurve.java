package com.ixnezo.clib;

/**
 * Temperature curve: count points of curves, one every time_period minutes from begin_hour to
 * end_hour, on the days in week.
 */
public class AcTempCurve {
	public byte id;
	public boolean enable;
	public byte week;		//bit0->周日...bit6->周六
	public byte begin_hour;
	public byte end_hour;
	public byte time_period;	//单位分钟
	public byte count;
	public TempCurve[] curves;
}
