package com.ixnezo.clib;

/**
 * Sets the name of a user of a Hutlon lock.
 */
public class HtlUserMangeNameParam {
	public short index;
	public String name;
}
