package com.ixnezo.clib;

/**
 * Private data of an RF light sensor (RFDevStatu.dev_priv_data).
 */
public class LightSense {
	public LightSenseState stat;
}
