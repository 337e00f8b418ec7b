package com.ixnezo.clib;

/**
 * Private data of an RF formaldehyde sensor (RFDevStatu.dev_priv_data): the current state and
 * the averaged history.
 */
public class RFCh2oInfo {
	public RFCh2oStat stat;
	public RFCh2oHistoryItem[] items;
}
