package com.ixnezo.clib;

/**
 * One averaged formaldehyde reading: time in UTC seconds, ch2o in the sensor's raw unit (see
 * RFCh2oStat.getDensityMgPerStereF).
 */
public class RFCh2oHistoryItem {
	public int time;
	public int ch2o;
}
