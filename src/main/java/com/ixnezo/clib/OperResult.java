package com.ixnezo.clib;

/**
 * Result of a user operation (CLib.ClUserAddDev): ret is the error code, int_out the handle
 * created.
 */
public class OperResult {
	public int ret;
	public int int_out;
}
