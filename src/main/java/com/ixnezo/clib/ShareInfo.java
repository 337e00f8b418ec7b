package com.ixnezo.clib;

/**
 * Sharing state of an air plug: whether this phone is the super user and the phones shared
 * with.
 */
public class ShareInfo {
	public boolean is_share_data_valid;
	public boolean is_super_user;
	public int record_num;
	public ShareRecord[] records;
}
