package com.ixnezo.clib;

/**
 * The phone's LAN user identity handed to a device (CLib.ClLanuserSetUerInfo).
 */
public class LanUserInfo {
	public int uid;
	public String model;

	public LanUserInfo(int uid, String model) {
		this.uid = uid;
		this.model = model;
	}
}
