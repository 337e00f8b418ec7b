package com.ixnezo.clib;

/**
 * History records a device has sent: the newest index, how many the device keeps, and the items
 * of the last query starting at index.
 */
public class CommDevHistoryInfo {
	public int index;
	public int index_current;
	public int max_count;
	public CommDevHistoryItem[] items;
}
