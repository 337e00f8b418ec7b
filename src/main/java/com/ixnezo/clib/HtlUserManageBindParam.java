package com.ixnezo.clib;

/**
 * Binds a lock entry (cindex) to a user (index) of a Hutlon lock, or unbinds it.
 */
public class HtlUserManageBindParam {
	public short index;
	public short cindex;
}
