package com.ixnezo.clib;

/**
 * One remote (TV or set-top box) of an air plug: its fixed keys fk and user keys uk.
 */
public class RcInfo {
	public byte d_id;
	public boolean is_matched;
	public byte user_def_key_num;
	public RcFixedKeyInfo[] fk;
	public RcUserKeyInfo[] uk;
}
