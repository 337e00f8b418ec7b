package com.ixnezo.clib;

/**
 * A notification message of a device (CLib.ClGetNotifyMsg, ClGetCmtMsgArray): the device sn,
 * the message and its details (text, URL or HTML after format), time in UTC seconds.
 */
public class NotifyMsg {
	public long report_id;
	public long sn;
	public int type;
	public int format;
	public int time;
	public String msg;
	public String detail;
}
