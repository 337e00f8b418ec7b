package com.ixnezo.clib;

/**
 * The air conditioner state carried in an alarm's err_data: byte 0 is on/off, byte 1 the mode,
 * byte 2 the set temperature.
 */
public class AirPlugAlarmInfo {
	public byte onoff;
	public byte mode;
	public byte temp;

	public AirPlugAlarmInfo(int err_data) {
		onoff = (byte) (err_data & 0xff);
		mode = (byte) ((err_data >> 8) & 0xff);
		temp = (byte) ((err_data >> 16) & 0xff);
	}
}
