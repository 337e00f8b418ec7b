package com.ixnezo.clib;

/**
 * One group key (A..D) of a lamp remote: the lamps bound to it.
 */
public class RFRmtCtrlKeyInfo {
	public int lamp_type;
	public int real_count;
	public int[] slave_handle;
}
