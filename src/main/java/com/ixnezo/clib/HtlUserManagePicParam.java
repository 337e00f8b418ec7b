package com.ixnezo.clib;

/**
 * Sets the picture of a user of a Hutlon lock.
 */
public class HtlUserManagePicParam {
	public short index;
	public byte pic_id;
}
