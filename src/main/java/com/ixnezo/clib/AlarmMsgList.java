package com.ixnezo.clib;

/**
 * Alarm logs of one device, as ClGetAlarmMsg returns them.
 */
public class AlarmMsgList {
	public long dev_sn;
	public AlarmMsg[] msg;
}
