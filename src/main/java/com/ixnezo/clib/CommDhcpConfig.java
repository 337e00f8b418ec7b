package com.ixnezo.clib;

/**
 * DHCP server setting of a gateway; time is the lease in seconds.
 */
public class CommDhcpConfig {
	public String getway_ip;
	public String start_ip;
	public String end_ip;
	public String mask;
	public int time;
}
