package com.ixnezo.clib;

/**
 * Private data of an RF wall plug (RFDevStatu.dev_priv_data).
 */
public class KateRfEPlug {
	public KateRfEPlugStat stat;

	public static class KateRfEPlugStat {
		public boolean onoff;
	}
}
