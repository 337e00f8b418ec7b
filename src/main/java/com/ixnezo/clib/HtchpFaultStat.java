package com.ixnezo.clib;

/**
 * Fault state of a heat pump: dev_fault and dev_guard are bit sets of faults (E01~E09) and
 * protections (P01~P19); load_state and slave_onoff are bit sets of the running loads.
 * faultValidBit and protectValidBit list the bits that have a description.
 */
public class HtchpFaultStat {
	public static final int[] faultValidBit = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	public static final int[] protectValidBit = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};

	public int dev_fault;
	public int dev_guard;
	public int load_state;
	public int slave_onoff;
}
