package com.ixnezo.clib;

/**
 * Errors a device reports: all it keeps, and the new ones to push to the user.
 */
public class DevErrInfo {
	public DevErrItem[] err_items;
	public DevErrItem[] push_err_items;
}
