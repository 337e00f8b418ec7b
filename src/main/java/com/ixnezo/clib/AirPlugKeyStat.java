package com.ixnezo.clib;

/**
 * State of the air conditioner stored with a learned key: what the key switches the device to.
 */
public class AirPlugKeyStat {
	public boolean onoff;
	public int mode;
	public int temp;
	public int wind;
	public int wind_direct;

	public AirPlugKeyStat() {
	}

	/* 以当前空调状态生成按键状态 */
	public AirPlugKeyStat(AirPlug airPlug) {
		this.onoff = airPlug.onoff;
		this.mode = airPlug.mode;
		this.temp = airPlug.temp;
		this.wind = airPlug.wind;
		this.wind_direct = airPlug.wind_direct;
	}
}
