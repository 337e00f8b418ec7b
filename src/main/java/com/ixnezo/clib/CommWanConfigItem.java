package com.ixnezo.clib;

/**
 * One connect mode of a WAN port (network_type 1: static, 2: dhcp, 3: pppoe) with its addresses.
 */
public class CommWanConfigItem {
	public int network_type;
	public String name;
	public String pwd;
	public String peer_ip;
	public String ip;
	public String getway_ip;
	public String mask;
	public String main_dns;
	public String sub_dns;
}
