package com.ixnezo.clib;

/**
 * Wi-Fi hotspot setting of a gateway. channle_mode 0 is automatic, 1 manual on channel.
 */
public class CommApConfig {
	public byte enable;
	public String ssid;
	public String pwd;
	public byte is_enc;
	public byte pow;
	public byte channle_mode;
	public byte channel;
}
