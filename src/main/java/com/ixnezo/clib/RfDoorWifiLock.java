package com.ixnezo.clib;

/**
 * Automatic disarm (don_) and arm (doff_) periods of a door lock, by the hour.
 */
public class RfDoorWifiLock {
	public boolean don_enable;
	public byte don_starthour;
	public byte don_endhour;
	public boolean doff_enable;
	public byte doff_starthour;
	public byte doff_endhour;
}
