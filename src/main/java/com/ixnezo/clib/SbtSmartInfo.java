package com.ixnezo.clib;

/**
 * Smart (program) mode of a thermostat: the time points of work days, Saturday and Sunday
 * (CLib.ClSbtSetSmartSetting).
 */
public class SbtSmartInfo {
	public SbtSmartDay work_day;
	public SbtSmartDay sat_day;
	public SbtSmartDay sun_day;

	public static class SbtSmartDay {
		public SbtSmartItem[] si;
	}
}
