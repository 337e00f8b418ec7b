package com.ixnezo.clib;

/**
 * One device error: its type, the value that raised it and when (seconds).
 */
public class DevErrItem {
	public int err_type;
	public int err_data;
	public int err_time;

	@Override
	public String toString() {
		return "DevErrItem [err_type=" + err_type + ", err_data=" + err_data + ", err_time=" + err_time + "]";
	}
}
