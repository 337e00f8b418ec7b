package com.ixnezo.clib;

/**
 * State of an RF door sensor. battary is in percent; values above 100 are charging codes.
 */
public class RFDoorMagnetState {
	public boolean is_guard;
	public boolean is_door_open;
	public byte battary;
	public boolean is_support_new_history;
}
