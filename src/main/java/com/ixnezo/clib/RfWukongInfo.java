package com.ixnezo.clib;

/**
 * Private data of an RF air conditioner remote (RFDevStatu.dev_priv_data).
 */
public class RfWukongInfo {
	public RfWukongStat stat;
	public RfWukongPair match_stat;
}
