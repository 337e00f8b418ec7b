package com.ixnezo.clib;

/**
 * Firmware state of a device from ClGetDevStateInfo: the running and newest versions of the main
 * and the stm chip, whether each can be upgraded and where the images are, and the Wi-Fi it
 * joins.
 */
public class DevStateInfo {
	public String soft_version;
	public String new_version;
	public boolean can_update;
	public boolean can_auto_update;
	public String release_desc;
	public String release_url;
	public String release_date;
	public String stm_cur_version;
	public String stm_newest_version;
	public boolean stm_can_update;
	public String stm_release_url;
	public String ap_ssid;
	public String ap_passwd;
}
