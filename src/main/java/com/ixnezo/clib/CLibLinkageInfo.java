package com.ixnezo.clib;

/**
 * Linkage (smart home) state of the logged-in user: the user's ids and name, the manifest
 * the rules are built from, and the homes (communities).
 */
public class CLibLinkageInfo {
	public byte language;
	public String user_name;
	public int[] user_id;
	public int manifest_time;
	public String manifest_url;
	public CLibLinkageCommunity[] communities;
}
