/*
 * Plain data holder for one home in the linkage feature: its identifiers, timestamps, password
 * bytes and name, and arrays of member shares, rules, shortcuts, labels and devices.
 */
package com.ixnezo.clib;

public class CLibLinkageCommunity
{
	public int handle;

	public int home_id;

	public int last_template_time;

	public int last_rule_time;

	public byte[] home_passwd;

	public String home_name;

	public String share;
	
	public boolean is_def_home;

	public String url_array[];

	public CLibLinkageCommunityMember share_desc_array[];

	public CLibLinkageRule rule_array[];

	public ClibLnkgShortcut la_sc_key[];
	
	public ClibLnkgLabel lables[];
	
	public DevInfo dev[];
	
	public boolean online;
}
