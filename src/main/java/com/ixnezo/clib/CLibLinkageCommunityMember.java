package com.ixnezo.clib;

/**
 * A member of a linkage home; times are in seconds.
 */
public class CLibLinkageCommunityMember {
	public int user_id;
	public String desc;
	public boolean is_admin;
	public int role_id;
	public int join_time;
	public int lastlogin_time;
	public String phone;
}
