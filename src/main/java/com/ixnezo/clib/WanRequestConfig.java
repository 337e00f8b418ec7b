package com.ixnezo.clib;

/**
 * WAN setting sent to a gateway (CLib.ClSetWanConfig). wan_type 1 = static IP, 2 = PPPoE
 * (name, pwd, peer_ip); index is the WAN port.
 */
public class WanRequestConfig {
	public byte index;
	public byte wan_type;
	public String ip;
	public String getway_ip;
	public String mask;
	public String main_dns;
	public String sub_dns;
	public String name;
	public String pwd;
	public String peer_ip;
}
