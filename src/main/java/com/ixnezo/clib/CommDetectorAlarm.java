package com.ixnezo.clib;

/**
 * The last alarm of a common detector.
 */
public class CommDetectorAlarm {
	public byte info_type;
	public byte value;
}
