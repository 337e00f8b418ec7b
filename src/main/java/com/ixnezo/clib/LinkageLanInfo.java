package com.ixnezo.clib;

/**
 * Linkage (home) information a device announces on the LAN.
 */
public class LinkageLanInfo {
	public boolean is_valid;
	public boolean is_la_new;
	public int home_id;
}
