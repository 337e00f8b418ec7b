package com.ixnezo.clib;

/**
 * WAN settings of a gateway, one per physical port.
 */
public class CommWanConfig {
	public CommWanPhyConfig[] config;
}
