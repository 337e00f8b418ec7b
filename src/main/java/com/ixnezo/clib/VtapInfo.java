package com.ixnezo.clib;

/**
 * One recorded section on a camera's card: start in UTC seconds and length in seconds.
 */
public class VtapInfo {
	public int begin_time;
	public int duration;
}
