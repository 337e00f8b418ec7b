package com.ixnezo.clib;

/**
 * One phone the device is shared with: its index (0 = the owner), remark and share time in UTC
 * seconds.
 */
public class ShareRecord {
	public int phone_index;
	public String phone_desc;
	public int phone_share_time;
}
