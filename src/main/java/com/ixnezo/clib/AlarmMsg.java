package com.ixnezo.clib;

/**
 * One alarm log of a device; alarm_id and alarm_type name the equipment (its local_id and
 * dev_type), alarm_time is in seconds and alarm_duration in seconds.
 */
public class AlarmMsg {
	public long dev_sn;
	public int alarm_uuid;
	public boolean is_read;
	public int alarm_type;
	public int alarm_id;
	public int alarm_time;
	public int alarm_duration;
	public String alarm_name;
	public String alarm_msg;
}
