package com.ixnezo.clib;

/**
 * Bath heater state as read from the device. wind is 0 (off), 1 (weak) or 2 (strong); timer is
 * in minutes.
 */
public class IaBathHeaterAupu {
	public boolean onoff;
	public int wind;
	public boolean anion;
	public boolean light;
	public boolean ventilat;
	public boolean dry;
	public int timer;

	/* 有任一功能在工作时，电源键可关闭 */
	public boolean isPowerEnable() {
		return onoff || wind != 0 || anion || light || ventilat || dry;
	}
}
