package com.ixnezo.clib;

/**
 * A partition of a device's flash, as ClDevFlashUpgradeQuery lists them.
 */
public class FlashBlock {
	public int flash_addr;
	public boolean valid;
	public int soft_ver;
	public int svn;
	public int len;
	public int crc;
	public boolean run;
}
