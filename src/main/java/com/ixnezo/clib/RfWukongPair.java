package com.ixnezo.clib;

/**
 * Code pairing state of an RF air conditioner remote (CLib.ClRfAirGetPairStat).
 */
public class RfWukongPair {
	public int error;
}
