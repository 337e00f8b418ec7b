package com.ixnezo.clib;

/**
 * Name of one way of a multi-way RF switch; valid is 1 when the name is set.
 */
public class RFSwitchName {
	public int valid;
	public String name;
}
