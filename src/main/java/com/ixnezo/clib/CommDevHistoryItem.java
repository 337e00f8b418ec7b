package com.ixnezo.clib;

/**
 * One record of CommDevHistoryInfo; u is the device specific CommDevHisItem.
 */
public class CommDevHistoryItem {
	public Object u;
}
