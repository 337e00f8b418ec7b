package com.ixnezo.clib;

/**
 * A temporary password of a Hutlon lock: valid for time minutes and cnt uses (both read
 * unsigned).
 */
public class HtlSetPinParam {
	public String pwd;
	public short time;
	public byte cnt;
}
