package com.ixnezo.clib;

/**
 * LAN user management switch of a device.
 */
public class LanUserManage {
	public boolean enable;
}
