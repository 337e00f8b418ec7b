package com.ixnezo.clib;

/**
 * History records an RF slave has sent (RFDevStatu.chi): the newest index, how many the device
 * keeps, and the items of the last query starting at index.
 */
public class RfCommHistoryInfo {
	public int index;
	public int index_current;
	public int max_count;
	public RfCommHistoryItem[] items;
}
