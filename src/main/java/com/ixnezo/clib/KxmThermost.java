package com.ixnezo.clib;

/**
 * Thermostat (VRV panel) state as read from the device. mode is 1 (cool), 2 (fan heat),
 * 3 (water heat) or 4 (heat); fan_speed 1..4; temperatures in whole degrees. The control
 * fields are bytes as the ClKxmTherCtrl native takes them.
 */
public class KxmThermost {
	public boolean onoff;
	public byte mode;
	public byte setting_temp;
	public byte fan_speed;
	public boolean energy_cons;
	public int room_temp;
}
