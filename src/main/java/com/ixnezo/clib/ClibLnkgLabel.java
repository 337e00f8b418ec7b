package com.ixnezo.clib;

/**
 * A label of a linkage home and the serial numbers of the devices carrying it.
 */
public class ClibLnkgLabel {
	public short id;
	public String name;
	public long[] sn;
}
