package com.ixnezo.clib;

/**
 * One client attached to the device's LAN. cliIp is an IPv4 address in host order.
 */
public class LanClient {
	public String cliName;
	public int cliIp;
	public String cliMacString;
	public boolean cliIsFromWifi;
}
