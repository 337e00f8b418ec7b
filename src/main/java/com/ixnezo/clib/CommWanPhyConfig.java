package com.ixnezo.clib;

/**
 * WAN setting of one physical port (wan_phy_type 1: wired, 2: wifi): the connect modes it offers
 * and the one selected.
 */
public class CommWanPhyConfig {
	public int wan_phy_type;
	public byte index;
	public int select_network_type;
	public CommWanConfigItem[] config;
}
