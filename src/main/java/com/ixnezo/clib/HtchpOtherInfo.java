package com.ixnezo.clib;

/**
 * Other information of a heat pump; dev_info is the unit's type index.
 */
public class HtchpOtherInfo {
	public int dev_info;
}
