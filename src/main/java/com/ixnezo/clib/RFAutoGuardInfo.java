package com.ixnezo.clib;

/**
 * Automatic arm or disarm setting of an RF door sensor or lock (CLib.ClRFCtrlAutoGuard).
 */
public class RFAutoGuardInfo {
	public boolean enable;
}
