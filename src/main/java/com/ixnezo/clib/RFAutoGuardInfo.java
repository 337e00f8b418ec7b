package com.ixnezo.clib;

/**
 * Automatic arm or disarm setting of an RF door sensor or lock (CLib.ClRFCtrlAutoGuard).
 */
public class RFAutoGuardInfo {
	/** Which setting the library filled this record from: 1 automatic arm (auto_on), 0 automatic disarm (auto_off). */
	public int type;
	public boolean enable;
}
