package com.ixnezo.clib;

/**
 * State of an RF door lock. battary is in percent (values above 100 are charging codes);
 * unlock_timeout is the unlocked-too-long alarm time in minutes.
 */
public class RFDoorLockState {
	public boolean is_guard;
	public boolean is_door_open;
	public boolean is_look_open;
	public byte battary;
	public int last_controller_id;
	public boolean has_open_passwd;
	public byte unlock_timeout;
	public boolean unlock_timeout_enable;
	public boolean has_moto_fault;
	public boolean has_limit_fault;
}
